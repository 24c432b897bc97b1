package com.ss.camera;

import android.content.SharedPreferences;
import android.view.SurfaceView;

import com.ss.camera.Preview.beauty.BeautyPreviewView;
import com.ss.camera.UI.adapter.BeautyAdapter;

/**
 * A beauty level chosen in the beauty strip: handed to the preview, stored in preference_beauty,
 * shown on the beauty button and in a message.
 */
public class BeautyChangeListener implements BeautyAdapter.OnLevelSelectedListener {

    private final MainActivity activity;
    private final SurfaceView previewView;
    private final SharedPreferences.Editor editor;

    public BeautyChangeListener(MainActivity activity, SurfaceView previewView, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.previewView = previewView;
        this.editor = editor;
    }

    @Override
    public void onLevelSelected(int level) {
        // Level 0 means off: the button is unselected, the state is "beauty", and the message is
        // "Beauty Off".
        String value = String.valueOf(level);
        // Any other preview view gets no level, but the preference and the buttons still change.
        if (previewView instanceof BeautyPreviewView) {
            ((BeautyPreviewView) previewView).setBeauty(value);
        }
        editor.putString("preference_beauty", value);
        editor.apply();
        activity.uiManager.setBeautySelected(level != 0);
        // index 0 of buttonStates is the beauty entry
        activity.buttonStates.set(0, level == 0 ? "beauty" : "beauty_selected");
        activity.uiManager.refreshBeautyList();
        activity.showMessage(level == 0 ? "Beauty Off" : "Beauty " + value);
    }
}
