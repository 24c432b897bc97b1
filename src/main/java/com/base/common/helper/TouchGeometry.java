package com.base.common.helper;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Two-finger gesture measures of a touch event: its first two pointers.
 */
public final class TouchGeometry {

    private TouchGeometry() {
    }

    /**
     * Callers must make sure at least two pointers are down; pointer index 1 is invalid otherwise.
     */
    public static float pointerDistance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public static PointF pointerMidpoint(MotionEvent event) {
        return new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    /** The angle of the line from the first to the second pointer, in degrees. */
    public static float getRotation(MotionEvent event) {
        double dx = event.getX(1) - event.getX(0);
        double dy = event.getY(1) - event.getY(0);
        // atan2 gives -180 to 180; screen y grows downward, so a second pointer straight below
        // reads 90.
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
