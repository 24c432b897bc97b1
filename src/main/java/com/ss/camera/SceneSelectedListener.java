/*
 * Routes a tap in the scene list to the shared select step, which stores and applies the value,
 * then redraws that list through refreshList.
 */
package com.ss.camera;

import com.ss.camera.UI.adapter.SceneAdapter;

import java.util.List;

/**
 * The scene mode chosen in its pro-mode list.
 */
public class SceneSelectedListener extends ProModeSelection implements SceneAdapter.OnSceneSelectedListener {

    public SceneSelectedListener(MainActivity activity, List<String> items) {
        // Both keys receive the same scene string, so pro mode can restore it later.
        super(activity, items, "preference_scene_mode", "preference_camera2_scene_record_value");
    }

    @Override
    public void onSceneSelected(int position) {
        select(position);
    }

    @Override
    void refreshList() {
        activity.uiManager.refreshSceneList();
    }
}
