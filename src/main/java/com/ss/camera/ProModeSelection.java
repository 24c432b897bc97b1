package com.ss.camera;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.List;

/**
 * A value chosen in one of the pro-mode lists (white balance, scene, ISO): stored under its
 * preference and under the key pro mode restores it from, applied to the camera, and shown.
 */
abstract class ProModeSelection {

    final MainActivity activity;
    private final List<String> items;
    private final String preferenceKey;
    private final String recordKey;

    ProModeSelection(MainActivity activity, List<String> items, String preferenceKey, String recordKey) {
        this.activity = activity;
        this.items = items;
        this.preferenceKey = preferenceKey;
        this.recordKey = recordKey;
    }

    /**
     * Both keys get the same value in one apply, and only after that are preferences applied, so
     * the camera reads the new choice. position must be a valid index into items, or get throws.
     */
    final void select(int position) {
        String value = items.get(position);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putString(preferenceKey, value);
        editor.putString(recordKey, value);
        editor.apply();
        activity.applyPreferences();
        activity.uiManager.refreshProModeAdapter();
        activity.showMessage(CameraLabels.getLabel(value));
        refreshList();
    }

    /**
     * Redraws the subclass's own list so the new choice shows as selected.
     */
    abstract void refreshList();
}
