package com.ss.camera;

/**
 * Helper the screen creates on first request; holds the activity.
 */
public class SensorHelper {
    /**
     * Set once by the constructor; the helper never changes which activity it holds.
     */
    final MainActivity activity;

    public SensorHelper(MainActivity activity) {
        this.activity = activity;
    }
}
