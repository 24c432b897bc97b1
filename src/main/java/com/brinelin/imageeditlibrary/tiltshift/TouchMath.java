/*
 * Gives the straight-line distance between pointers 0 and 1 of a motion event, which must hold at
 * least two pointers.
 */
package com.brinelin.imageeditlibrary.tiltshift;

import android.view.MotionEvent;

public final class TouchMath {

    // Distance between the first two fingers.
    public static double distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return Math.sqrt(dx * dx + dy * dy);
    }
}
