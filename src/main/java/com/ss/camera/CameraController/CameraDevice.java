/*
 * Wraps one android.hardware.Camera, opened in the constructor, and passes parameter reads and
 * writes, preview, focus, capture and face detection to it. Each getter reads a fresh
 * Camera.Parameters, so it reflects whatever setParameters last applied. For video,
 * setRecorderCamera unlocks the camera and hands it to a MediaRecorder, and lock() takes it back;
 * release() frees it.
 */
package com.ss.camera.CameraController;

import android.hardware.Camera;
import android.media.MediaRecorder;

import java.util.ArrayList;
import java.util.List;

/**
 * One open camera (android.hardware.Camera): its parameters, preview and capture.
 */
public class CameraDevice {

    /**
     * A picture or preview size in pixels.
     */
    public static class CameraSize {
        public final int width;
        public final int height;

        public CameraSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object o) {
            // Sizes are equal when both dimensions match; hashCode agrees with this: 1920x1080
            // gives 1920*31+1080 = 60600.
            return o instanceof CameraSize && ((CameraSize) o).width == width && ((CameraSize) o).height == height;
        }

        @Override
        public int hashCode() {
            return width * 31 + height;
        }
    }

    public final int cameraId;
    /**
     * Package-visible, so other classes in this package can reach the camera directly.
     */
    final Camera camera;

    public CameraDevice(int cameraId) {
        this.cameraId = cameraId;
        // Camera.open throws a RuntimeException when the camera cannot be opened, so construction
        // fails then.
        this.camera = Camera.open(cameraId);
    }

    public Camera.Parameters getParameters() {
        return camera.getParameters();
    }

    public void setParameters(Camera.Parameters parameters) {
        camera.setParameters(parameters);
    }

    public String getApiName() {
        return "Camera";
    }

    public String getIsoKey() {
        Camera.Parameters parameters = getParameters();
        // The keys are tried in order and the first present wins; the result is empty when none is
        // present.
        for (String key : new String[]{"iso", "iso-speed", "nv-picture-iso"}) {
            if (parameters.get(key) != null) {
                return key;
            }
        }
        return "";
    }

    public String getParametersString() {
        return getParameters().flatten();
    }

    public String getSceneMode() {
        return getParameters().getSceneMode();
    }

    public int getZoom() {
        return getParameters().getZoom();
    }

    /**
     * Whether the camera runs a scene mode other than auto.
     */
    public boolean isModeEnabled() {
        String mode = getSceneMode();
        // A null scene mode counts as no scene mode.
        return mode != null && !mode.equals(Camera.Parameters.SCENE_MODE_AUTO);
    }

    public List<CameraSize> getSupportedPictureSizes() {
        return toSizes(getParameters().getSupportedPictureSizes());
    }

    public List<CameraSize> getSupportedPreviewSizes() {
        return toSizes(getParameters().getSupportedPreviewSizes());
    }

    private static List<CameraSize> toSizes(List<Camera.Size> sizes) {
        List<CameraSize> list = new ArrayList<>();
        // A null list from the camera gives an empty list.
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                list.add(new CameraSize(size.width, size.height));
            }
        }
        return list;
    }

    public void setDisplayOrientation(int degrees) {
        camera.setDisplayOrientation(degrees);
    }

    public void startPreview() {
        camera.startPreview();
    }

    public void stopPreview() {
        camera.stopPreview();
    }

    public void autoFocus(Camera.AutoFocusCallback callback) {
        camera.autoFocus(callback);
    }

    /**
     * Takes a picture, with the shutter sound on or off where the camera lets it be turned off.
     */
    public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback jpeg, boolean shutterSound) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // The shutter sound is only changed where the camera reports it can be disabled; elsewhere
        // the request is ignored.
        if (info.canDisableShutterSound) {
            camera.enableShutterSound(shutterSound);
        }
        // No raw callback is passed; only the shutter and JPEG callbacks run.
        camera.takePicture(shutter, null, jpeg);
    }

    public void startFaceDetection() {
        camera.startFaceDetection();
    }

    /**
     * Hands the camera to a recorder for a video; lock() takes it back.
     */
    public void setRecorderCamera(MediaRecorder recorder) {
        // The camera must be unlocked before the recorder takes it; call lock() afterwards before
        // this object uses it again.
        camera.unlock();
        recorder.setCamera(camera);
    }

    public void lock() {
        camera.lock();
    }

    public void release() {
        camera.release();
    }
}
