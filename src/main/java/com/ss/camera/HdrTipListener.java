/*
 * Click handler for the HDR tip dialog: it stores false under preference_camera2_hdr_tip and
 * dismisses the dialog.
 */
package com.ss.camera;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

/**
 * OK of the HDR tip: the tip is not shown again.
 */
public class HdrTipListener implements DialogInterface.OnClickListener {

    private final MainActivity activity;

    public HdrTipListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The value of which is not checked, so every button with this listener does the same.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("preference_camera2_hdr_tip", false).apply();
        dialog.dismiss();
    }
}
