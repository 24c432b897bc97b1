package com.ss.camera;

import android.hardware.SensorEventListener;

/**
 * Undoes what onResume started, after the pause: the sensor listeners, the orientation listener,
 * the camera, listening, location updates and the sound pool.
 */
final class PauseCleanupTask implements Runnable {

    private final MainActivity activity;

    PauseCleanupTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity a = activity;
        for (SensorEventListener listener : new SensorEventListener[]{a.accelListener, a.magnetListener}) {
            a.sensorManager.unregisterListener(listener);
        }
        a.orientationListener.disable();
        // Closes the camera, which stops any recording first.
        a.preview.onPause();
        a.stopListening();
        a.appInterface.locationTracker.stop();
        if (a.soundPool != null) {
            a.soundPool.release();
            // Nulled, with the map cleared, so a second run skips this block and the map keeps
            // nothing from the released pool.
            a.soundPool = null;
            a.iconMap.clear();
        }
    }
}
