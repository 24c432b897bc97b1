/*
 * Drives the camera screen's android.hardware.Camera device through a CameraDevice wrapper.
 * onResume opens the chosen camera, reads its capabilities into public fields, applies the stored
 * preferences and starts the preview. onPause stops any video, releases the camera and cancels a
 * timed shot. Photos go through takePicture, an optional timer and capture, whose callback hands
 * the JPEG to the application interface and repeats for a burst. In video mode the same shutter
 * starts and stops MediaRecorder recording. The flags previewStarted, previewPaused, takingPhoto
 * and timerShot are shared by these paths and must stay in step with the device.
 */
package com.ss.camera.Preview;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.SensorEvent;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import com.selfiecam.photoeditor.R;

import com.ss.camera.CameraController.CameraDevice;
import com.ss.camera.CameraController.CameraSupport;
import com.ss.camera.MainActivity;
import com.ss.camera.MyApplicationInterface;
import com.ss.camera.PrefKeys;
import com.ss.camera.Preview.beauty.BeautyPreviewView;
import com.ss.camera.media.CameraFlags;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The camera preview of the camera screen: opens the chosen camera into the preview view, reads
 * what it supports, applies the stored settings (picture size, flash) and takes pictures, which
 * it hands to the application interface.
 */
public class CameraPreview {

    public MyApplicationInterface applicationInterface;
    public Context context;
    public MainActivity activity;
    public GestureHelper gestureHelper;

    private final BeautyPreviewView cameraSurface;
    /**
     * Null whenever no camera is open. Most methods check it first and do nothing when it is null.
     */
    public CameraDevice cameraController;
    public final CameraSupport cameraControllerManager;

    // what the open camera supports
    public List<CameraDevice.CameraSize> supportedPreviewSizes = new ArrayList<>();
    /** picture sizes turned to portrait (width <= height), as the screen shows them */
    public List<CameraDevice.CameraSize> supportedPictureSizes = new ArrayList<>();
    /**
     * Flash modes in the app's form: "on" becomes flash_on and "red-eye" becomes flash_red_eye.
     * Null when the camera reports no flash modes.
     */
    public List<String> supportedFlashValues;
    public List<String> supportedFocusValues;
    public List<String> supportedSceneModes;
    public List<String> supportedWhiteBalances;
    public List<String> supportedColorEffects;
    /**
     * Split on commas from the camera's raw iso-values parameter. Null when the camera does not
     * report that parameter.
     */
    public List<String> supportedIsoModes;
    /**
     * Exposure compensation range in camera steps. Both bounds at zero means the camera has none
     * (see supportsExposureCompensation).
     */
    public int minExposure;
    public int maxExposure;
    public int minIso;
    public int maxIso;
    public boolean supportsIsoRange;
    public boolean supportsExposureTime;
    public boolean supportsWhiteBalanceTemperature;
    public boolean supportsVideoStabilization;
    public boolean supportsFaceDetection;
    public boolean supportsRaw;
    public boolean supportsExposureBracketing;
    public int maxExpoBracketingImages;
    public boolean canDisableShutterSound;
    public boolean supportsTorch;
    public boolean usingCamera2;

    // level sensor
    public boolean hasLevelSensor;
    /**
     * Tilt in degrees from the accelerometer. referenceAngle holds the stored calibration angle,
     * which applyLevelCalibration reads.
     */
    public double sensorAngle;
    public double referenceAngle;
    /**
     * Last magnetometer reading, overwritten in place on each event.
     */
    private final float[] geomagnetic = new float[3];

    // state
    public boolean videoMode;
    public boolean videoPaused;
    public MediaRecorder videoRecorder;
    private File videoFile;
    public long videoStartTime;
    public long videoAccumulatedTime;
    public int uiRotation;
    public boolean bottomBarLocked;
    /** degrees between two gyro targets */
    public float angleStep = 30.0f;
    public long ledTurnedOnTime;
    public final VideoQualityHandler videoQualityHandler = new VideoQualityHandler();

    /**
     * Mirrors whether the device preview is running, so startPreview and stopPreview are each
     * called only once per transition.
     */
    private boolean previewStarted;
    /**
     * Set when the preview is deliberately held, either by pausePreview or by the
     * pause-after-photo option; cleared by startCameraPreview.
     */
    private boolean previewPaused;
    /**
     * True from capture until its picture callback runs. While true it blocks a second shot,
     * autofocus requests and camera switching.
     */
    private boolean takingPhoto;
    /** the photo that waits for the timer (preference_timer) */
    private Runnable timerShot;
    /**
     * Last preview size applied to the camera. A change raises CameraFlags.refreshNeeded.
     */
    private CameraDevice.CameraSize previewSize;
    private CameraDevice.CameraSize pictureSize;

    /**
     * The video qualities the camera offers (CamcorderProfile quality ids as strings) and their sizes.
     */
    public static class VideoQualityHandler {
        public List<String> videoQualities = new ArrayList<>();
        public List<CameraDevice.CameraSize> videoSizes = new ArrayList<>();
        /**
         * The stored quality for this camera, or else the first quality offered. Null when nothing
         * is stored and the camera has no 1080p, 720p or 480p profile.
         */
        String currentVideoQuality;

        public String getCurrentVideoQuality() {
            return currentVideoQuality;
        }
    }

    public CameraPreview(MyApplicationInterface applicationInterface, ViewGroup parent) {
        this.applicationInterface = applicationInterface;
        this.activity = applicationInterface.activity;
        this.context = activity;
        this.gestureHelper = new GestureHelper(context);
        this.cameraControllerManager = new CameraSupport(context);
        this.usingCamera2 = applicationInterface.isCamera2Mode();
        this.cameraSurface = new BeautyPreviewView(context);
        parent.addView(cameraSurface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // touch shot: with preference_touch_capture on, a tap on the camera page (the pager over the preview) takes a photo
        final GestureDetector tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // Shoots only on the pager's default page, and only when preference_touch_capture
                // is anything other than none.
                if (activity.uiManager.isOnDefaultPage() && !PreferenceManager.getDefaultSharedPreferences(context).getString("preference_touch_capture", "none").equals("none")) {
                    activity.takePicture();
                }
                return false;
            }
        });
        activity.findViewById(R.id.vp_fragment).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                tapDetector.onTouchEvent(event);
                // Returning false leaves the event unconsumed, so the pager still handles swipes
                // alongside the tap shot.
                return false;
            }
        });
    }

    public View getPreviewView() {
        return cameraSurface;
    }

    public Context getContext() {
        return context;
    }

    public void onResume() {
        // The surface is resumed and the calibration read before openCamera configures and starts
        // the preview on the device.
        cameraSurface.onResume();
        applyLevelCalibration();
        openCamera();
    }

    public void onPause() {
        // The camera is released before the surface pauses, the reverse of the order in onResume.
        closeCamera();
        cameraSurface.onPause();
    }

    public int getCameraId() {
        return applicationInterface.cameraId;
    }

    public boolean isOpen() {
        return cameraController != null;
    }

    public boolean canSwitchCamera() {
        // Switching needs at least two cameras and is refused while a shot is in progress.
        return !takingPhoto && cameraControllerManager.getCameraCount() > 1;
    }

    /**
     * Opens the current camera. Without the camera permission the activity asks for it and the
     * camera is opened again once it is granted (restartPreview).
     */
    public void openCamera() {
        // Calling this again while a camera is open does nothing.
        if (cameraController != null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissionWithRationale(0);
            return;
        }
        int cameraId = getCameraId();
        // A stored id out of range, such as 1 on a device with one camera, falls back to 0. It is
        // written back so that later calls agree.
        if (cameraId < 0 || cameraId >= cameraControllerManager.getCameraCount()) {
            cameraId = 0;
            applicationInterface.cameraId = 0;
        }
        try {
            cameraController = new CameraDevice(cameraId);
        } catch (RuntimeException e) {
            e.printStackTrace();
            cameraController = null;
            return;
        }
        // the mode last chosen, or set by the launching intent's action
        videoMode = applicationInterface.isVideoMode();
        activity.uiManager.updateTakePhotoButton();
        // Capabilities must be read before setupCamera, which checks the picture size, flash,
        // scene, white balance, ISO and exposure against them.
        readCapabilities();
        setupCamera(false);
        setupZoom();
        activity.uiManager.setupExposureBar();
        activity.cameraBusy = false;
    }

    /**
     * The zoom seek bar, which the volume and zoom keys move, zooms the camera over the camera's range.
     */
    private void setupZoom() {
        Camera.Parameters parameters = cameraController.getParameters();
        SeekBar zoom = (SeekBar) activity.findViewById(R.id.zoom_seekbar);
        // Without zoom support the seek bar keeps whatever listener and range it had before.
        if (!parameters.isZoomSupported()) {
            return;
        }
        // The listener is detached while max and progress change, so these updates do not zoom the
        // camera one by one. zoomTo is then called once at the end.
        zoom.setOnSeekBarChangeListener(null);
        zoom.setMax(parameters.getMaxZoom());
        // The saved zoom is clamped: a factor of 40 on a camera whose maximum is 30 starts at 30.
        zoom.setProgress(Math.min(applicationInterface.zoomFactor, parameters.getMaxZoom()));
        zoom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                zoomTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        zoomTo(zoom.getProgress());
    }

    /**
     * Each change gets and sets the full parameters and records the level in zoomFactor, which
     * setupZoom clamps when a camera opens.
     */
    private void zoomTo(int level) {
        if (cameraController != null) {
            Camera.Parameters parameters = cameraController.getParameters();
            parameters.setZoom(level);
            cameraController.setParameters(parameters);
            applicationInterface.zoomFactor = level;
        }
    }

    public void closeCamera() {
        // A recording is stopped before the camera is released, because the recorder holds the
        // camera.
        stopVideo(false);
        if (cameraController != null) {
            if (previewStarted) {
                cameraController.stopPreview();
                previewStarted = false;
            }
            cameraController.release();
            cameraController = null;
        }
        // Clears takingPhoto and removes a pending timer shot so that it cannot fire after the
        // camera is gone.
        cancelPendingCapture();
    }

    public void setCameraId(int cameraId) {
        closeCamera();
        applicationInterface.cameraId = cameraId;
        openCamera();
    }

    private void readCapabilities() {
        Camera.Parameters parameters = cameraController.getParameters();
        supportedPreviewSizes = cameraController.getSupportedPreviewSizes();
        supportedPictureSizes = new ArrayList<>();
        for (CameraDevice.CameraSize size : cameraController.getSupportedPictureSizes()) {
            // Landscape sizes are swapped, so 4000x3000 is kept as 3000x4000 to match how the
            // screen shows sizes.
            supportedPictureSizes.add(size.width > size.height ? new CameraDevice.CameraSize(size.height, size.width) : size);
        }
        supportedFlashValues = convertFlashModes(parameters.getSupportedFlashModes());
        supportsTorch = supportedFlashValues != null && supportedFlashValues.contains("flash_torch");
        supportedFocusValues = parameters.getSupportedFocusModes();
        supportedSceneModes = parameters.getSupportedSceneModes();
        supportedWhiteBalances = parameters.getSupportedWhiteBalance();
        supportedColorEffects = parameters.getSupportedColorEffects();
        minExposure = parameters.getMinExposureCompensation();
        maxExposure = parameters.getMaxExposureCompensation();
        // iso-values is not one of the typed Camera.Parameters getters, hence the raw string
        // lookup and the null case.
        String isoValues = parameters.get("iso-values");
        supportedIsoModes = isoValues == null ? null : new ArrayList<>(java.util.Arrays.asList(isoValues.split(",")));
        supportsFaceDetection = parameters.getMaxNumDetectedFaces() > 0;
        supportsVideoStabilization = parameters.isVideoStabilizationSupported();
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(getCameraId(), info);
        canDisableShutterSound = info.canDisableShutterSound;

        videoQualityHandler.videoQualities = new ArrayList<>();
        videoQualityHandler.videoSizes = new ArrayList<>();
        // Only these three qualities are probed, highest first, so the default (the first one
        // offered) is the largest available.
        for (int quality : new int[]{CamcorderProfile.QUALITY_1080P, CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_480P}) {
            if (CamcorderProfile.hasProfile(getCameraId(), quality)) {
                CamcorderProfile profile = CamcorderProfile.get(getCameraId(), quality);
                videoQualityHandler.videoQualities.add(String.valueOf(quality));
                videoQualityHandler.videoSizes.add(new CameraDevice.CameraSize(profile.videoFrameWidth, profile.videoFrameHeight));
            }
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        videoQualityHandler.currentVideoQuality = prefs.getString(PrefKeys.getVideoSizeKey(getCameraId()),
                videoQualityHandler.videoQualities.isEmpty() ? null : videoQualityHandler.videoQualities.get(0));
    }

    private static List<String> convertFlashModes(List<String> modes) {
        if (modes == null) {
            return null;
        }
        List<String> values = new ArrayList<>();
        for (String mode : modes) {
            // A mode such as "red-eye" becomes flash_red_eye, and "off" becomes flash_off.
            values.add("flash_" + mode.replace('-', '_'));
        }
        return values;
    }

    /**
     * Applies the stored picture size, flash and exposure to the open camera, sets the display
     * orientation and starts the preview.
     */
    public void setupCamera(boolean takePhoto) {
        if (cameraController == null) {
            return;
        }
        // Parameters are applied before startCameraPreview. If the preview is already running,
        // startCameraPreview leaves it running and only clears previewPaused.
        updatePreviewSettings();
        setDisplayOrientation();
        startCameraPreview();
        if (takePhoto) {
            // takePhoto lets a caller reconfigure and shoot in a single call.
            takePicture();
        }
    }

    /**
     * Picture size from the stored "width height" of this camera (in the portrait form the screen
     * uses), else the size of the stored ratio, else the largest; the preview size closest in aspect to it.
     */
    public void updatePreviewSettings() {
        if (cameraController == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        CameraDevice.CameraSize chosen = null;
        String stored = prefs.getString(PrefKeys.getPictureSizeKey(getCameraId()), "");
        // An empty or malformed value does not split into two parts and falls through to the ratio
        // lookup.
        String[] parts = stored.split(" ");
        if (parts.length == 2) {
            try {
                CameraDevice.CameraSize size = new CameraDevice.CameraSize(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
                // The stored size must be in the portrait form to match the swapped entries of
                // supportedPictureSizes.
                if (supportedPictureSizes.contains(size)) {
                    chosen = size;
                }
            } catch (NumberFormatException e) {
                // not a stored size: the size of the ratio is used
            }
        }
        if (chosen == null) {
            // When the stored ratio (preference_ratio_fs by default) has no preferred size, the
            // largest supported picture is used.
            chosen = activity.getPreferredPictureSizes().get(prefs.getString("preference_ratio", "preference_ratio_fs"));
        }
        if (chosen == null) {
            for (CameraDevice.CameraSize size : supportedPictureSizes) {
                // Sizes are compared by pixel count: 3000x4000 (12,000,000) beats 2448x3264
                // (7,990,272).
                if (chosen == null || size.width * size.height > chosen.width * chosen.height) {
                    chosen = size;
                }
            }
        }
        Camera.Parameters parameters = cameraController.getParameters();
        if (chosen != null) {
            pictureSize = chosen;
            // the camera takes the landscape form of the size
            parameters.setPictureSize(Math.max(chosen.width, chosen.height), Math.min(chosen.width, chosen.height));
            CameraDevice.CameraSize best = null;
            // Long side over short side: 4000/3000 gives 1.333. Given previews of 1920x1080
            // (1.778) and 1440x1080 (1.333), the loop below picks 1440x1080.
            double ratio = Math.max(chosen.width, chosen.height) / (double) Math.min(chosen.width, chosen.height);
            for (CameraDevice.CameraSize size : supportedPreviewSizes) {
                double r = size.width / (double) size.height;
                // The strict less-than keeps the earlier preview size when two are equally close.
                if (best == null || Math.abs(r - ratio) < Math.abs(best.width / (double) best.height - ratio)) {
                    best = size;
                }
            }
            if (best != null) {
                if (previewSize != null && !previewSize.equals(best)) {
                    // The first choice after construction does not raise the flag, because
                    // previewSize is still null at that point.
                    CameraFlags.refreshNeeded = true;
                }
                previewSize = best;
                parameters.setPreviewSize(best.width, best.height);
            }
        }
        String flash = applicationInterface.getFlashValue();
        if (supportedFlashValues != null && supportedFlashValues.contains(flash)) {
            // The app value is turned back into the camera's form: flash_red_eye becomes red-eye
            // and flash_on becomes on.
            parameters.setFlashMode(flash.substring("flash_".length()).replace('_', '-'));
        }
        // the scene, white balance and ISO chosen in pro mode, where the camera offers them
        String scene = prefs.getString("preference_scene_mode", "auto");
        if (supportedSceneModes != null && supportedSceneModes.contains(scene)) {
            parameters.setSceneMode(scene);
        }
        String whiteBalance = prefs.getString("preference_white_balance", "auto");
        if (supportedWhiteBalances != null && supportedWhiteBalances.contains(whiteBalance)) {
            parameters.setWhiteBalance(whiteBalance);
        }
        String iso = prefs.getString("preference_iso", "auto");
        String isoKey = cameraController.getIsoKey();
        // The ISO is set under the key the device itself reports. Nothing is set when that key is
        // empty.
        if (supportedIsoModes != null && supportedIsoModes.contains(iso) && !isoKey.isEmpty()) {
            parameters.set(isoKey, iso);
        }
        // preference_exposure must hold an integer string. A value outside the camera's range is
        // ignored, not clamped.
        int exposure = Integer.parseInt(prefs.getString("preference_exposure", "0"));
        if (supportsExposureCompensation() && exposure >= minExposure && exposure <= maxExposure) {
            parameters.setExposureCompensation(exposure);
        }
        cameraController.setParameters(parameters);
        cameraSurface.setGrid(prefs.getString("preference_grid", "preference_grid_none"));
    }

    public void setDisplayOrientation() {
        if (cameraController == null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(getCameraId(), info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // For a back camera mounted at 90 with the display at 90: (90 - 90 + 360) % 360 = 0. For a
        // front camera at 270 with the display at 0: (360 - 270) % 360 = 90.
        int result = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360;
        cameraController.setDisplayOrientation(result);
    }

    public void startCameraPreview() {
        if (cameraController != null && !previewStarted) {
            cameraController.startPreview();
            previewStarted = true;
            // Face detection starts only when the camera supports it and preference_face_detection
            // is on.
            if (supportsFaceDetection && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preference_face_detection", false)) {
                cameraController.startFaceDetection();
            }
        }
        // previewPaused is cleared even when no camera is open or the preview was already running.
        previewPaused = false;
    }

    public void pausePreview() {
        if (cameraController != null && previewStarted) {
            cameraController.stopPreview();
            previewStarted = false;
        }
        previewPaused = true;
    }

    public boolean isPreviewPaused() {
        return previewPaused;
    }

    public void restartPreview() {
        // A full close and reopen, which also re-reads capabilities and reapplies the stored
        // settings.
        closeCamera();
        openCamera();
    }

    public void handleConfigurationChanged() {
        // Only the display orientation is redone on a configuration change; the camera stays open.
        setDisplayOrientation();
    }

    public CameraDevice.CameraSize getCurrentPreviewSize() {
        return previewSize;
    }

    public CameraDevice.CameraSize getCurrentPictureSize() {
        return pictureSize;
    }

    public String getCurrentFocusValue() {
        return cameraController == null ? null : cameraController.getParameters().getFocusMode();
    }

    public void requestAutoFocus() {
        // No focus request is made while a shot is in flight or the preview is stopped. The null
        // callback means no result is reported back.
        if (cameraController != null && previewStarted && !takingPhoto) {
            cameraController.autoFocus(null);
        }
    }

    public boolean supportsExposureCompensation() {
        // Both bounds at zero is how the camera reports that it has no exposure compensation.
        return minExposure != 0 || maxExposure != 0;
    }

    // flash

    /**
     * Stores the flash value for this camera and applies it.
     */
    public void setFlashValue(String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PrefKeys.getFlashKey(getCameraId()), value).apply();
        applyFlash(value, false);
    }

    /**
     * Sets the flash mode on the camera without storing it; ignored when the camera has no such mode.
     */
    public void applyFlash(String value, boolean store) {
        if (store) {
            // store=true goes through setFlashValue, which calls back here with store=false, so
            // the two calls do not loop.
            setFlashValue(value);
            return;
        }
        // An unsupported value can still be stored by setFlashValue, but it is not applied to the
        // camera.
        if (cameraController == null || supportedFlashValues == null || !supportedFlashValues.contains(value)) {
            return;
        }
        Camera.Parameters parameters = cameraController.getParameters();
        parameters.setFlashMode(value.substring("flash_".length()).replace('_', '-'));
        cameraController.setParameters(parameters);
    }

    /**
     * 0 when the camera has a flash, 1 when it has none (a front camera: the screen lights up as
     * its flash, the LED button).
     */
    public int getFlashType() {
        // A camera counts as having a flash only with more than one mode, so a camera reporting
        // only flash_off gets type 1.
        return supportedFlashValues != null && supportedFlashValues.size() > 1 ? 0 : 1;
    }

    // capture

    public boolean isTakingPhoto() {
        return takingPhoto;
    }

    public boolean isTakingPhotoOrOnTimer() {
        return takingPhoto || timerShot != null;
    }

    public void cancelPendingCapture() {
        takingPhoto = false;
        cameraSurface.removeCallbacks(timerShot);
        timerShot = null;
    }

    /**
     * Takes a picture with the open camera, after the timer's seconds, as many as the burst count;
     * the JPEG goes to the application interface, and the preview starts again unless it is to
     * pause after a photo.
     */
    public void takePicture() {
        // A second shutter press while a photo or timer is pending is dropped, and it still clears
        // cameraBusy.
        if (cameraController == null || isTakingPhotoOrOnTimer()) {
            activity.cameraBusy = false;
            return;
        }
        if (videoMode) {
            // in video mode the shutter starts a video, and stops the one recording
            if (isVideoRecording()) {
                // While a recording runs, the shutter stops it instead of taking a photo.
                stopVideo(false);
            } else {
                startVideoRecording();
            }
            activity.cameraBusy = false;
            return;
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The burst preference counts every shot, so a preference of 3 leaves burstRemaining at 2,
        // the shots after the first.
        applicationInterface.imageSaver.burstRemaining = Integer.parseInt(prefs.getString("preference_burst_mode", "1")) - 1;
        int timer = Integer.parseInt(prefs.getString("preference_timer", "0"));
        if (timer > 0) {
            timerShot = new Runnable() {
                @Override
                public void run() {
                    // timerShot is cleared before capturing, so isTakingPhotoOrOnTimer then
                    // depends on takingPhoto alone.
                    timerShot = null;
                    capture(prefs);
                }
            };
            // The timer is in seconds: a timer of 10 posts the shot 10,000 ms later on the preview
            // view.
            cameraSurface.postDelayed(timerShot, timer * 1000L);
        } else {
            capture(prefs);
        }
    }

    private void capture(final SharedPreferences prefs) {
        takingPhoto = true;
        activity.cameraBusy = true;
        cameraController.takePicture(null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                takingPhoto = false;
                // The camera stops its preview when it takes a picture, so the flag is cleared to
                // let startCameraPreview start it again.
                previewStarted = false;
                applicationInterface.onPictureTaken(data);
                // "pause preview after taking a photo": the preview stays stopped, and the photo
                // can be shared or deleted (clickedShare, clickedTrash) before it starts again
                if (prefs.getBoolean("preference_pause_preview", false)) {
                    previewPaused = true;
                } else {
                    startCameraPreview();
                }
                // With shots left, the preview is restarted (even when pause-preview is on) and
                // the next shot is taken from inside this callback. For a burst of 3,
                // burstRemaining goes 2, 1, 0 over three shots.
                if (applicationInterface.isBurstActive()) {
                    applicationInterface.imageSaver.burstRemaining--;
                    startCameraPreview();
                    capture(prefs);
                }
            }
        }, prefs.getBoolean("preference_shutter_sound", false));
    }

    // video

    /**
     * Switches between photo and video mode.
     */
    public void setVideoMode(boolean duringStartup) {
        if (isVideoRecording()) {
            stopVideo(false);
        }
        // The mode flips on every call rather than being set to a given value. The new mode is
        // stored at once.
        videoMode = !videoMode;
        applicationInterface.setVideoPref(videoMode);
        activity.uiManager.updateTakePhotoButton();
        // duringStartup skips reconfiguring the camera; otherwise the open camera is set up again
        // for the new mode.
        if (!duringStartup && cameraController != null) {
            setupCamera(false);
        }
    }

    /**
     * Records a video of the current quality into a new VID_... file of the save folder.
     */
    private void startVideoRecording() {
        File file = applicationInterface.storageUtils.createOutputMediaFile(true);
        CamcorderProfile profile = getCurrentCamcorderProfile();
        // Nothing is recorded without an output file or a profile for the current quality.
        if (file == null || profile == null) {
            return;
        }
        MediaRecorder recorder = new MediaRecorder();
        // The camera is handed to the recorder before the sources are set. On any failure it is
        // locked back so that the preview can use it.
        cameraController.setRecorderCamera(recorder);
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // setProfile must follow the audio and video sources, as MediaRecorder requires.
            recorder.setProfile(profile);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            recorder.release();
            cameraController.lock();
            return;
        }
        videoRecorder = recorder;
        videoFile = file;
        // A fresh start time and a zeroed accumulated time begin the timing of each recording.
        videoStartTime = System.currentTimeMillis();
        videoAccumulatedTime = 0;
        activity.uiManager.updateTakePhotoButton();
        activity.findViewById(R.id.pause_video).setVisibility(View.VISIBLE);
    }

    public boolean isVideoRecording() {
        return videoRecorder != null;
    }

    public void stopVideo(boolean fromError) {
        if (videoRecorder != null) {
            try {
                // stop throws when no valid data was recorded, for example right after start. The
                // error is logged and cleanup still runs.
                videoRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            videoRecorder.release();
            videoRecorder = null;
            videoPaused = false;
            if (cameraController != null) {
                // Locking the camera back takes it from the recorder for the preview again.
                cameraController.lock();
            }
            applicationInterface.storageUtils.broadcastFile(videoFile, false, true, true);
            // The gallery thumbnail refresh is posted to the window so that it runs after this
            // call.
            applicationInterface.stoppedVideo();
            activity.uiManager.updateTakePhotoButton();
            activity.findViewById(R.id.pause_video).setVisibility(View.INVISIBLE);
        }
    }

    public CamcorderProfile getCamcorderProfile(String quality) {
        try {
            // quality is a CamcorderProfile constant written as a string. A non-number throws
            // NumberFormatException, which is caught here and returns null.
            return CamcorderProfile.get(getCameraId(), Integer.parseInt(quality));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public CamcorderProfile getCurrentCamcorderProfile() {
        String quality = videoQualityHandler.getCurrentVideoQuality();
        return quality == null ? null : getCamcorderProfile(quality);
    }

    /**
     * "width height" of a video quality, e.g. "1920 1080".
     */
    public String formatResolution(String quality) {
        CamcorderProfile profile = getCamcorderProfile(quality);
        // "0 0" stands for a quality with no profile.
        return profile == null ? "0 0" : profile.videoFrameWidth + " " + profile.videoFrameHeight;
    }

    /**
     * "4:3", "16:9", "1:1" ... for a size.
     */
    public static String describeAspectRatio(int width, int height) {
        int a = width, b = height;
        // Euclid's greatest common divisor: 4000x3000 gives 1000 and so "4:3", and 1920x1080 gives
        // 120 and so "16:9". 0x0 leaves a at 0 and gives an empty string.
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        return a == 0 ? "" : (width / a) + ":" + (height / a);
    }

    // level sensor

    /**
     * Reads the stored calibration angle as the reference of the level.
     */
    public void applyLevelCalibration() {
        referenceAngle = PreferenceManager.getDefaultSharedPreferences(context).getFloat("preference_calibrate_level_angle", 0.0f);
    }

    /**
     * The device's tilt about the viewing axis, in degrees, for the level.
     */
    public void onAccelerometerSensorChanged(SensorEvent event) {
        hasLevelSensor = true;
        // atan2(-x, y) in degrees: x=0, y=9.81 gives 0°, and x=-9.81, y=0 gives 90°.
        sensorAngle = Math.toDegrees(Math.atan2(-event.values[0], event.values[1]));
    }

    public void onMagneticSensorChanged(SensorEvent event) {
        // Only the first three values are copied, into the same array each time.
        System.arraycopy(event.values, 0, geomagnetic, 0, 3);
    }

    public void showToast(Toast toast, String message) {
        // Cancels a toast the caller still holds before showing the new message.
        if (toast != null) {
            toast.cancel();
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
