/*
 * Routes a tap in the pro-mode ISO list to the shared ProModeSelection logic, giving it the two
 * preference keys it uses and the ISO list refresh as its refreshList hook.
 */
package com.ss.camera;

import com.ss.camera.UI.adapter.IsoAdapter;

import java.util.List;

/**
 * The ISO chosen in its pro-mode list.
 */
public class IsoSelectedListener extends ProModeSelection implements IsoAdapter.OnIsoSelectedListener {

    public IsoSelectedListener(MainActivity activity, List<String> items) {
        super(activity, items, "preference_iso", "preference_camera2_iso_record_value");
    }

    @Override
    public void onIsoSelected(int position) {
        select(position);
    }

    @Override
    void refreshList() {
        activity.uiManager.refreshIsoList();
    }
}
