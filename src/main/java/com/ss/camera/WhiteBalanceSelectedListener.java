/*
 * Routes a tap in the white balance list to the shared select step, which stores and applies the
 * value, then redraws that list through refreshList.
 */
package com.ss.camera;

import com.ss.camera.UI.adapter.WhiteBalanceAdapter;

import java.util.List;

/**
 * The white balance chosen in its pro-mode list.
 */
public class WhiteBalanceSelectedListener extends ProModeSelection implements WhiteBalanceAdapter.Listener {

    public WhiteBalanceSelectedListener(MainActivity activity, List<String> items) {
        // Both keys receive the same white balance string, so pro mode can restore it.
        super(activity, items, "preference_white_balance", "preference_camera2_white_balance_record_value");
    }

    @Override
    public void onSelected(int position) {
        select(position);
    }

    @Override
    void refreshList() {
        activity.uiManager.refreshWhiteBalanceList();
    }
}
