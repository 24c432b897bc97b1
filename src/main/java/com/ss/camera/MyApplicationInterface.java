package com.ss.camera;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.ss.camera.UI.PreviewOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * What the camera preview asks of the app: the stored settings (camera, flash, video mode), where
 * and how pictures are saved, and the state the preview shares with the screen.
 */
public class MyApplicationInterface {

    public MainActivity activity;
    /** the activity as the screen's clean-up sees it; the same object as activity */
    public MainActivity mainActivity;
    public final BitmapHolder storageUtils;
    public ImageSaver imageSaver;
    public DataSupplier dataSupplier;
    public final LocationTracker locationTracker;
    public final OrientationHelper orientationHelper;
    public final GyroTracker controller = new GyroTracker();
    public final PreviewOverlay uiController;
    public final AppState state = new AppState();

    public int cameraId = 0;
    public int zoomFactor = 0;
    public float focusDistance = 0.0f;
    /** gyro targets set so far */
    public int rotationCount = 0;
    public boolean saveToSaf;
    public final List<LastImage> lastImages = new ArrayList<>();

    /**
     * A file the last capture saved, for share and delete.
     */
    public static class LastImage {
        public final boolean share;
        public final Uri uri;
        public final String name;

        LastImage(Uri uri, String name, boolean share) {
            this.uri = uri;
            this.name = name;
            this.share = share;
        }
    }

    /**
     * Called when a gyro target is reached: clears the target and takes the next picture.
     */
    static final class TargetReachedListener implements GyroTracker.CompletionListener {
        final MyApplicationInterface applicationInterface;

        TargetReachedListener(MyApplicationInterface applicationInterface) {
            this.applicationInterface = applicationInterface;
        }

        @Override
        public final void onDone() {
            MyApplicationInterface mai = this.applicationInterface;
            GyroTracker gyroTracker = mai.controller;
            // The target and its marker are cleared before the next picture is taken.
            gyroTracker.hasTarget = false;
            gyroTracker.targetListener = null;
            mai.uiController.showTarget = false;
            this.applicationInterface.activity.takePicture();
        }
    }

    /**
     * Runnable that asks the activity to refresh the gallery button, so the refresh can be posted
     * and run later.
     */
    static final class ThumbnailRefresh implements Runnable {
        final MyApplicationInterface applicationInterface;

        ThumbnailRefresh(MyApplicationInterface applicationInterface) {
            this.applicationInterface = applicationInterface;
        }

        @Override
        public final void run() {
            this.applicationInterface.activity.updateGalleryThumbnail();
        }
    }

    public MyApplicationInterface(MainActivity activity, Bundle savedInstanceState) {
        this.activity = activity;
        this.mainActivity = activity;
        this.storageUtils = new BitmapHolder(activity);
        this.imageSaver = new ImageSaver(activity);
        this.dataSupplier = new DataSupplier(activity);
        this.locationTracker = new LocationTracker(activity);
        this.orientationHelper = new OrientationHelper(activity);
        this.uiController = new PreviewOverlay(activity);
        // The camera, zoom and focus distance survive a recreation of the activity. On a fresh
        // start they stay 0.
        if (savedInstanceState != null) {
            cameraId = savedInstanceState.getInt("cameraId", 0);
            zoomFactor = savedInstanceState.getInt("zoom_factor", 0);
            focusDistance = savedInstanceState.getFloat("focus_distance", 0.0f);
        }
    }

    /**
     * Read each time, so a setting changed elsewhere is seen at once.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    public String getFlashValue() {
        return prefs().getString(PrefKeys.getFlashKey(cameraId), "flash_off");
    }

    public boolean isVideoMode() {
        return prefs().getBoolean("is_video", false);
    }

    public void setVideoPref(boolean isVideo) {
        prefs().edit().putBoolean("is_video", isVideo).apply();
    }

    public boolean isVideoRecording() {
        return activity.preview != null && activity.preview.isVideoRecording();
    }

    public boolean isCamera2Mode() {
        // Both the device support and the stored choice are needed.
        return activity.supportsCamera2 && prefs().getBoolean("preference_use_camera2", false);
    }

    public boolean isBurstActive() {
        // burstRemaining counts the pictures still to take after the current one.
        return imageSaver != null && imageSaver.burstRemaining > 0;
    }

    public boolean isFilterDisabled() {
        return prefs().getBoolean("preference_disable_filter", false);
    }

    /**
     * Whether the stored scene mode asks for one other than auto.
     */
    public boolean isModeRequested() {
        // A missing preference counts as auto, so this is false until a scene mode is stored.
        return !prefs().getString("preference_scene_mode", "auto").equals("auto");
    }

    public boolean isSaveQueued() {
        return imageSaver != null && imageSaver.queued > 0;
    }

    public boolean isSaveRunning() {
        return imageSaver != null && imageSaver.running;
    }

    public void clearLastImages() {
        lastImages.clear();
    }

    /**
     * The camera's JPEG: saved into the save folder, and kept as the last image for share and delete.
     */
    public void onPictureTaken(byte[] data) {
        java.io.File file = imageSaver.saveImage(data);
        // The list holds at most the newest capture. When the save gives no file the list is left
        // empty, so share and delete never act on an older picture.
        clearLastImages();
        if (file != null) {
            lastImages.add(new LastImage(Uri.fromFile(file), file.getAbsolutePath(), true));
        }
    }

    public void stoppedVideo() {
        // Posted to the window's view, so the thumbnail refresh runs later on the main thread
        // rather than inside the stop.
        activity.getWindow().getDecorView().post(new ThumbnailRefresh(this));
    }
}
