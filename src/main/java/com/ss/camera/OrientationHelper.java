package com.ss.camera;

import android.view.OrientationEventListener;

/**
 * The orientation listener the screen frees when it pauses.
 */
public class OrientationHelper {

    private final MainActivity activity;

    public OrientationHelper(MainActivity activity) {
        this.activity = activity;
    }

    public void release() {
        OrientationEventListener listener = activity.orientationListener;
        // The listener may not exist; then there is nothing to disable.
        if (listener != null) {
            listener.disable();
        }
    }
}
