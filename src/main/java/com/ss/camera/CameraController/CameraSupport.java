package com.ss.camera.CameraController;

import android.content.Context;
import android.hardware.Camera;

/**
 * The cameras the device has, and whether each one can be driven by this screen.
 */
public class CameraSupport {

    private final Context context;

    public CameraSupport(Context context) {
        this.context = context;
    }

    public int getCameraCount() {
        // Camera ids run from 0 to this count minus 1.
        return Camera.getNumberOfCameras();
    }

    public boolean isFrontFacing(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * A camera is supported when its description can be read.
     */
    public boolean isCameraSupported(int cameraId) {
        // getCameraInfo throws a RuntimeException for an id it cannot describe; that counts as
        // unsupported.
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
