/*
 * Sends a tap on the home screen's camera view to page 1 of the activity's pager and records an
 * analytics event.
 */
package com.ss.camera.gallery;

import android.view.View;

import com.umeng.analytics.MobclickAgent;

final class CameraClickListener implements View.OnClickListener {
    final LeftFragment fragment;

    CameraClickListener(LeftFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.activity.uiManager.setCurrentPage(1);
        MobclickAgent.onEvent(this.fragment.activity, "main_click_camera");
    }
}
