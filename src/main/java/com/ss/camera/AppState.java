package com.ss.camera;

/**
 * Settings state the screen checks when preferences are applied.
 */
public class AppState {
    /** the camera is opened again when the scene mode switches between auto and another */
    public boolean reopenOnModeChange = true;
}
