package com.ss.camera.Preview;

import android.content.Context;

/**
 * Touch gestures on the preview; holds the context it was made with.
 */
public class GestureHelper {
    /**
     * Set once by the constructor; nothing in this class replaces or clears it.
     */
    public Context context;

    public GestureHelper(Context context) {
        this.context = context;
    }
}
