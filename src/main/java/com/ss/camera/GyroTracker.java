package com.ss.camera;

/**
 * A direction the camera is to be turned to (a unit vector), and who to tell when it is reached.
 */
public class GyroTracker {

    public interface CompletionListener {
        void onDone();
    }

    /**
     * hasTarget tells whether targetVector and targetListener hold a live target.
     */
    public boolean enabled;
    public boolean hasTarget;
    public final float[] targetVector = new float[3];
    /** how close, in radians, counts as reached */
    public float targetAngle;
    public CompletionListener targetListener;
}
