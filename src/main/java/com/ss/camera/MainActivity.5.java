package com.ss.camera;
import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.media.CamcorderProfile;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import com.selfiecam.photoeditor.R;
import com.ss.camera.CameraController.CameraDevice;
import com.ss.camera.Preview.CameraPreview;
import com.ss.camera.UI.CameraMainPage;
import com.ss.camera.UI.MySeekBar;
import com.ss.camera.media.CameraState;
import com.ss.camera.preferences.MainSettingsFragment;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements CameraSession.CameraListener {

    /**
     * volatile so a write from one thread is seen by reads on other threads without locking.
     */
    public volatile boolean cameraBusy;
    public boolean isCameraOpen;
    private boolean cameraUpdating = false;

    public MyApplicationInterface appInterface;
    public CameraPreview preview;
    public CameraMainPage uiManager;

    boolean faceDetection;

    public RelativeLayout rootLayout;
    private Sensor primarySensor;
    private Sensor secondarySensor;

    public boolean keepScreenOn;
    TextToSpeech textToSpeech;
    public boolean supportsCamera2;
    public boolean firstResume;
    public boolean overlayVisible;
    public BroadcastReceiver broadcastReceiver;

    private boolean animating;
    SettingsHelper frontFolders;
    boolean ledAdjusted;

    /**
     * Runs on a timer thread, so all view work is posted to the UI thread. Clearing
     * galleryHideTask before this runs turns the task into a no-op.
     */
    final class GalleryHideTask extends TimerTask {
        @Override
        public final void run() {
            runOnUiThread(new Runnable() {
                public final void run() {
                    if (galleryHideTask != null) {
                        final Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.anim_gallery_scale_in);
                        final View view = findViewById(R.id.ll_gallery);
                        view.startAnimation(anim);
                        anim.setAnimationListener(new Animation.AnimationListener() {

                            public void onAnimationStart(Animation animation) {

                            }

                            public void onAnimationEnd(Animation animation) {
                                // INVISIBLE rather than GONE, so the gallery keeps its layout
                                // space. The view hides only after the scale animation finishes.
                                view.setVisibility(View.INVISIBLE);
                            }

                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Cancels pending capture and stops video and listening before the settings fragment opens.
     * The fragment then gets a snapshot of the camera's capabilities and current sizes in its
     * arguments.
     */
    public void clickedSettings(View view) {
        MobclickAgent.onEvent(this, "main_click_setting");

        releaseOrientationListener();

        preview.cancelPendingCapture();
        preview.stopVideo(false);
        stopListening();

        final Bundle bundle = new Bundle();
        bundle.putInt("cameraId", preview.getCameraId());
        bundle.putInt("nCameras", preview.cameraManager.getCameraCount());
        bundle.putString("camera_api", preview.cameraController == null ? "None" : preview.cameraController.getApiName());
        bundle.putBoolean("using_android_l", preview.usingAndroidL);
        bundle.putBoolean("supports_auto_stabilise", isCameraOpen);
        bundle.putBoolean("supports_force_video_4k", faceDetection);
        bundle.putBoolean("supports_camera2", supportsCamera2);
        bundle.putBoolean("supports_face_detection", preview.supportsFaceDetection);
        bundle.putBoolean("supports_raw", preview.supportsRaw);
        bundle.putBoolean("supports_hdr", isCamera2Available());
        bundle.putBoolean("supports_expo_bracketing", preview.supportsExpoBracketing);
        bundle.putInt("max_expo_bracketing_n_images", preview.maxExpoBracketingImages);
        bundle.putBoolean("supports_exposure_compensation", preview.supportsExposureCompensation());
        bundle.putBoolean("supports_iso_range", preview.supportsIsoRange);
        bundle.putBoolean("supports_exposure_time", preview.supportsExposureTime);
        bundle.putBoolean("supports_white_balance_temperature", preview.supportsWhiteBalanceTemperature);
        bundle.putBoolean("supports_video_stabilization", preview.supportsVideoStabilization);
        bundle.putBoolean("can_disable_shutter_sound", preview.canDisableShutterSound);
        putStringList(bundle, "color_effects", preview.colorEffects);
        putStringList(bundle, "scene_modes", preview.sceneModes);
        putStringList(bundle, "white_balances", preview.whiteBalances);
        putStringList(bundle, "isos", preview.isos);
        bundle.putString("iso_key", preview.cameraController == null ? "" : preview.cameraController.getIsoKey());

        if (preview.cameraController != null)
            bundle.putString("parameters_string", preview.cameraController.getParametersString());

        // Sizes are flattened into parallel width and height arrays with matching indices, because
        // a Bundle cannot hold CameraSize objects.
        List<CameraDevice.CameraSize> sizes = preview.supportedPreviewSizes;
        if (sizes != null) {
            int[] widths = new int[sizes.size()];
            int[] heights = new int[sizes.size()];
            int i = 0;
            for (CameraDevice.CameraSize size : sizes) {
                widths[i] = size.width;
                heights[i] = size.height;
                i++;
            }
            bundle.putIntArray("preview_widths", widths);
            bundle.putIntArray("preview_heights", heights);
        }

        bundle.putInt("preview_width", preview.getCurrentPreviewSize().width);
        bundle.putInt("preview_height", preview.getCurrentPreviewSize().height);

        List<CameraDevice.CameraSize> sizes2 = preview.supportedPictureSizes;
        if (sizes2 != null) {
            int[] widths = new int[sizes2.size()];
            int[] heights = new int[sizes2.size()];
            int i = 0;
            for (CameraDevice.CameraSize size : sizes2) {
                widths[i] = size.width;
                heights[i] = size.height;
                i++;
            }
            bundle.putIntArray("resolution_widths", widths);
            bundle.putIntArray("resolution_heights", heights);
        }

        // Picture size entries are added only when a current size exists. Without them, the
        // fragment sees no resolution_width or resolution_height keys.
        if (preview.getCurrentPictureSize() != null) {
            bundle.putInt("resolution_width", preview.getCurrentPictureSize().width);
            bundle.putInt("resolution_height", preview.getCurrentPictureSize().height);
        }

        List<String> videoQualities = preview.videoQualityHandler.videoQualities;
        if (videoQualities != null && preview.cameraController != null) {
            String[] video_quality = new String[videoQualities.size()];
            String[] video_quality_string = new String[videoQualities.size()];
            int i = 0;
            for (String str : videoQualities) {
                video_quality[i] = str;
                String description;
                if (preview.cameraController == null) {
                    description = "";
                } else {
                    CamcorderProfile profile = preview.getCamcorderProfile(str);
                    String highest = "";
                    // 1 is CamcorderProfile.QUALITY_HIGH, which gets the "Highest: " prefix.
                    if (profile.quality == 1) {
                        highest = "Highest: ";
                    }
                    String type = "";
                    // Only these exact frame sizes get a label. Any other size is described by its
                    // numbers alone.
                    if (profile.videoFrameWidth == 3840 && profile.videoFrameHeight == 2160) {
                        type = "4K Ultra HD ";
                    } else if (profile.videoFrameWidth == 1920 && profile.videoFrameHeight == 1080) {
                        type = "Full HD ";
                    } else if (profile.videoFrameWidth == 1280 && profile.videoFrameHeight == 720) {
                        type = "HD ";
                    } else if (profile.videoFrameWidth == 720 && profile.videoFrameHeight == 480) {
                        type = "SD ";
                    } else if (profile.videoFrameWidth == 640 && profile.videoFrameHeight == 480) {
                        type = "VGA ";
                    } else if (profile.videoFrameWidth == 352 && profile.videoFrameHeight == 288) {
                        type = "CIF ";
                    } else if (profile.videoFrameWidth == 320 && profile.videoFrameHeight == 240) {
                        type = "QVGA ";
                    } else if (profile.videoFrameWidth == 176 && profile.videoFrameHeight == 144) {
                        type = "QCIF ";
                    }
                    // For example, a high-quality 1920x1080 profile gives "Highest: Full HD
                    // 1920x1080 " followed by the describeAspectRatio text.
                    description = highest + type + profile.videoFrameWidth + "x" + profile.videoFrameHeight + " "
                            + CameraPreview.describeAspectRatio(profile.videoFrameWidth, profile.videoFrameHeight);
                }
                video_quality_string[i] = description;
                i++;
            }
            bundle.putStringArray("video_quality", video_quality);
            bundle.putStringArray("video_quality_string", video_quality_string);
        }

        if (preview.videoQualityHandler.getCurrentVideoQuality() != null)
            bundle.putString("current_video_quality", preview.videoQualityHandler.getCurrentVideoQuality());

        android.media.CamcorderProfile camcorderProfile = preview.getCurrentCamcorderProfile();
        bundle.putInt("video_frame_width", camcorderProfile.videoFrameWidth);
        bundle.putInt("video_frame_height", camcorderProfile.videoFrameHeight);
        bundle.putInt("video_bit_rate", camcorderProfile.videoBitRate);
        bundle.putInt("video_frame_rate", camcorderProfile.videoFrameRate);

        List<CameraDevice.CameraSize> sizes3 = preview.videoQualityHandler.videoSizes;
        if (sizes3 != null) {
            int[] widths = new int[sizes3.size()];
            int[] heights = new int[sizes3.size()];
            int i = 0;
            for (CameraDevice.CameraSize size : sizes3) {
                widths[i] = size.width;
                heights[i] = size.height;
                i++;
            }
            bundle.putIntArray("video_widths", widths);
            bundle.putIntArray("video_heights", heights);
        }

        putStringList(bundle, "flash_values", preview.supportedFlashValues);
        putStringList(bundle, "focus_values", preview.supportedFocusValues);
        applyCameraWindowFlags();
        final MainSettingsFragment fragment = new MainSettingsFragment();
        fragment.setArguments(bundle);
        // commitAllowingStateLoss does not throw if the activity state is already saved.
        // addToBackStack lets Back remove the fragment.
        getFragmentManager()
                .beginTransaction()
                .add(R.id.prefs_container, fragment, "PREFERENCE_FRAGMENT")
                .addToBackStack(null).
                commitAllowingStateLoss();
        animating = true;
        if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor"))
            CameraState.settingsOpened = true;
    }

    /**
     * Cycles flash through off, auto, on and back to off. A current value outside this list gives
     * index -1, which wraps to flash_off.
     */
    public void clickedFlash(View view) {
        ImageButton imageButton = (ImageButton) this.findViewById(R.id.flash);
        String currentFlashValue1 = this.appInterface.getFlashValue();

        List<String> flashOptions = new ArrayList<>();
        flashOptions.add("flash_off");
        flashOptions.add("flash_auto");
        flashOptions.add("flash_on");

        int indexOfOption = flashOptions.indexOf(currentFlashValue1);
        indexOfOption = indexOfOption == flashOptions.size() - 1 ? 0 : indexOfOption + 1;
        int flashDrawable;
        switch (flashOptions.get(indexOfOption)) {
            case "flash_off":
                // Both branches of each such ternary give the same drawable.
                flashDrawable = TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") ? R.drawable.flash_off : R.drawable.flash_off;
                break;
            case "flash_on":
                // Choosing flash_on logs this event as well as "main_click_flash_on" below.
                MobclickAgent.onEvent(this, "main_click_flash");
                flashDrawable = TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") ? R.drawable.flash_on : R.drawable.flash_on;
                break;
            case "flash_auto":
                flashDrawable = TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") ? R.drawable.flash_auto : R.drawable.flash_auto;
                break;
            default:
                flashDrawable = TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") ? R.drawable.flash_off : R.drawable.flash_off;
                break;
        }
        imageButton.setImageResource(flashDrawable);
        this.preview.setFlashValue(flashOptions.get(indexOfOption));

        MobclickAgent.onEvent(this, new StringBuilder("main_click_").append(flashOptions.get(indexOfOption)).toString());

        showMessage(CameraLabels.getFlashLabel(flashOptions.get(indexOfOption)), 0x10);

    }

    /**
     * Cycles the aspect ratio among those the camera offers, always in the order 4x3, 1x1, fs,
     * skipping any not offered. A stored ratio not in the list gives indexOf -1, so the first one
     * offered is chosen. For example, if [4x3, fs] is offered and fs is stored, 4x3 is chosen. The
     * new size is written to preferences and the camera is reopened 400 ms later.
     */
    public void clickedRatio(View view) {
        try {
            ImageButton button = (ImageButton) findViewById(R.id.ratio);

            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            String prefRatio = defaultSharedPreferences.getString("preference_ratio", "preference_ratio_fs");
            SharedPreferences.Editor editor = defaultSharedPreferences.edit();

            if (preview == null)
                return;

            if (preview.isVideo) {
                List<String> preferredPictureSizes2 = new ArrayList<>();
                Map<String, String> preferredResolutionStrings = getPreferredResolutionStrings();

                if (preferredResolutionStrings.containsKey("preference_ratio_4x3"))
                    preferredPictureSizes2.add("preference_ratio_4x3");
                if (preferredResolutionStrings.containsKey("preference_ratio_1x1"))
                    preferredPictureSizes2.add("preference_ratio_1x1");
                if (preferredResolutionStrings.containsKey("preference_ratio_fs"))
                    preferredPictureSizes2.add("preference_ratio_fs");

                if (preferredPictureSizes2.size() > 0) {
                    int ratioIndex = preferredPictureSizes2.indexOf(prefRatio);
                    // If nothing is offered, prefRatio stays unchanged and the lookup below
                    // returns null. Passing null to putString removes the video size key.
                    prefRatio = preferredPictureSizes2.get(ratioIndex == preferredPictureSizes2.size() - 1 ? 0 : ratioIndex + 1);
                    editor.putString("preference_ratio", prefRatio);
                    editor.apply();
                }

                // Handler created on the click's thread, so the reopen runs on the UI thread.
                // apply() updates the in-memory preferences at once, so the size written below is
                // already readable when the delayed reopen runs.
                final Handler handler = new Handler();
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        preview.closeCamera();
                        preview.openCamera();
                    }
                };

                final String resolution = preferredResolutionStrings.get(prefRatio);
                final String key2 = PrefKeys.getVideoSizeKey(this.preview.getCameraId());
                editor.putString(key2, resolution);
                editor.apply();

                handler.removeCallbacks(r);
                handler.postDelayed(r, 400);
            } else {
                Map<String, CameraDevice.CameraSize> preferredPictureSizes = getPreferredPictureSizes();
                List<String> preferredPictureSizes2 = new ArrayList<>();

                if (preferredPictureSizes.containsKey("preference_ratio_4x3"))
                    preferredPictureSizes2.add("preference_ratio_4x3");
                if (preferredPictureSizes.containsKey("preference_ratio_1x1"))
                    preferredPictureSizes2.add("preference_ratio_1x1");
                if (preferredPictureSizes.containsKey("preference_ratio_fs"))
                    preferredPictureSizes2.add("preference_ratio_fs");

                if (preferredPictureSizes2.size() > 0) {
                    int ratioIndex = preferredPictureSizes2.indexOf(prefRatio);
                    prefRatio = preferredPictureSizes2.get(ratioIndex == preferredPictureSizes2.size() - 1 ? 0 : ratioIndex + 1);
                    editor.putString("preference_ratio", prefRatio);
                    editor.apply();
                }

                int drawableRatio;
                switch (prefRatio) {
                    case "preference_ratio_fs":
                        drawableRatio = TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") ? R.drawable.ratio_none : R.drawable.ratio_none;
                        break;
                    case "preference_ratio_1x1":
                        drawableRatio = TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") ? R.drawable.ratio_1x1 : R.drawable.ratio_1x1;
                        break;
                    case "preference_ratio_4x3":
                        drawableRatio = TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") ? R.drawable.ratio_3x4 : R.drawable.ratio_3x4;
                        break;
                    default:
                        drawableRatio = TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") ? R.drawable.ratio_none : R.drawable.ratio_none;
                        break;
                }

                if (button != null)
                    button.setImageResource(drawableRatio);

                // Strips the prefix, e.g. "preference_ratio_1x1" logs "main_click_ratio_1x1".
                MobclickAgent.onEvent(this, "main_click_ratio_" + prefRatio.substring("preference_ratio_".length(), prefRatio.length()));

                if (prefRatio.equals("preference_ratio_4x3")) {
                    showMessage("Size 3:4", 0x10);
                } else if (prefRatio.equals("preference_ratio_1x1")) {
                    showMessage("Size 1:1", 0x10);
                } else {
                    showMessage("Full Screen", 0x10);
                }

                final Handler handler2 = new Handler();
                Runnable r2 = new Runnable() {
                    @Override
                    public void run() {
                        preview.closeCamera();
                        preview.openCamera();
                    }
                };

                // If no ratio is offered, size is null. The NullPointerException then lands in the
                // catch below, so the camera is not reopened and no message is shown.
                CameraDevice.CameraSize size = preferredPictureSizes.get(prefRatio);
                // Stored as "width height" with a single space, e.g. 4000x3000 becomes "4000
                // 3000".
                final String resolution = size.width + " " + size.height;
                final String resKey = PrefKeys.getPictureSizeKey(this.preview.getCameraId());

                editor.putString(resKey, resolution);
                editor.apply();

                handler2.removeCallbacks(r2);
                handler2.postDelayed(r2, 400);
            }

            // The full-screen surface scaling uses the same 400 ms delay and is skipped while
            // firstResume is set.
            if (prefRatio.equals("preference_ratio_fs") && !firstResume) {
                Handler handler2 = new Handler();
                Runnable r3 = new Runnable() {
                    @Override
                    public void run() {
                        scaleSurfaceView();
                    }
                };
                handler2.removeCallbacks(r3);
                handler2.postDelayed(r3, 400);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the LED button and moves the exposure seekbar. Both directions set ledAdjusted.
     */
    public void clickedLed(View view) {
        final MySeekBar exposureSeekbar = (MySeekBar) findViewById(R.id.exposure_seekbar);
        ledAdjusted = true;

        ImageButton button = (ImageButton) findViewById(R.id.led);
        if (button.isSelected()) {
            // Progress -minExposure, e.g. 12 when minExposure is -12.
            exposureSeekbar.setProgress(-preview.minExposure);
            button.setSelected(false);
            button.setImageResource(!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") ? R.drawable.led_off : R.drawable.led_off);
        } else {
            int progress;
            if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                progress = (int) Math.ceil((preview.maxExposure / 2.0) - preview.minExposure);
                exposureSeekbar.setProgress(progress);
            } else {
                progress = -preview.minExposure;
                exposureSeekbar.setProgress(progress);
            }
            button.setSelected(true);

            if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                button.setImageResource(R.drawable.led_on);
            } else {
                button.setImageResource(R.drawable.led_on);
                // Records when the LED was turned on. This is set only in this branch, since both
                // literals are equal.
                preview.ledTurnedOnTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Acts only when the LED button is selected. The exposure seekbar is left as it is.
     */
    public final void resetLedState() {
        if (((ImageButton) findViewById(R.id.led)).isSelected()) {
            ImageButton ledButton = (ImageButton) findViewById(R.id.led);
            ledButton.setImageResource(TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") ? R.drawable.led_off : R.drawable.led_off);
            ledButton.setSelected(false);
        }
    }

    /**
     * Flash is always restored from the stored flash value for camera 0, defaulting to flash_off,
     * even when the torch button was not selected.
     */
    public final void resetTorchState() {
        ImageButton torchButton = (ImageButton) findViewById(R.id.torch);
        if (torchButton.isSelected()) {
            torchButton.setImageResource(TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") ? R.drawable.flash_off : R.drawable.flash_off);
            torchButton.setSelected(false);
        }
        preview.setFlashValue(PreferenceManager.getDefaultSharedPreferences(this).getString(PrefKeys.getFlashKey(0), "flash_off"));
    }

    /**
     * The torch state is kept only in the button's selected flag. The stored flash preference is
     * left unchanged.
     */
    public void clickedTorch(View view) {
        ImageButton button = (ImageButton) findViewById(R.id.torch);
        if (button.isSelected()) {
            button.setSelected(false);
            button.setImageResource(TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") ? R.drawable.flash_off : R.drawable.flash_off);
            preview.applyFlash("flash_off", false);
        } else {
            button.setSelected(true);
            button.setImageResource(TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") ? R.drawable.flash_on : R.drawable.flash_on);
            preview.applyFlash("flash_torch", false);
        }
    }

    public void clickedPopupSettings(View view) {
    }

    /**
     * Order matters. The LED and torch are reset first, then the picture size is stored, and only
     * then is the preview updated and the camera reopened or reconfigured.
     */
    public final void applyPreferences() {
        resetLedState();
        resetTorchState();

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String prefRatio = defaultSharedPreferences.getString("preference_ratio", "preference_ratio_fs");
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();

        Map<String, CameraDevice.CameraSize> preferredPictureSizes = getPreferredPictureSizes();
        CameraDevice.CameraSize pictureSize = preferredPictureSizes.get(prefRatio);

        // A stored ratio the current camera does not offer falls back to full screen, and the
        // stored ratio is rewritten to match. If fs is also missing, no picture size is written.
        if (pictureSize == null) {
            pictureSize = preferredPictureSizes.get("preference_ratio_fs");
            editor.putString("preference_ratio", "preference_ratio_fs");
            editor.apply();
        }

        if (pictureSize != null) {
            final String resolution = pictureSize.width + " " + pictureSize.height;
            final String resKey = PrefKeys.getPictureSizeKey(this.preview.getCameraId());
            editor.putString(resKey, resolution);
            editor.apply();
        }

        preview.updatePreviewSettings();
        this.frontFolders.setFolder(this.appInterface.storage.getSaveFolder(), true);

        // Decide whether the camera has to be closed and opened again
        boolean cameraNeedReopen = false;
        // A reopen is needed when the stored scene mode (default "auto") differs from the
        // controller's current scene mode. When reopenOnModeChange is set, it is also needed when
        // the requested mode differs from the one enabled on the controller. Without a controller,
        // no check is made, and the camera is opened below.
        if (preview.cameraController != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String currentSceneMode = preview.cameraController.getSceneMode();
            if (!prefs.getString("preference_scene_mode", "auto").equals(currentSceneMode)) {
                cameraNeedReopen = true;
            } else if (appInterface.state.reopenOnModeChange) {
                boolean modeEnabled = preview.cameraController.isModeEnabled();
                if (appInterface.isModeRequested() != modeEnabled)
                    cameraNeedReopen = true;
            }
        }

        this.uiManager.onResume();
        String identifier = PreferenceManager.getDefaultSharedPreferences(this).getString("preference_audio_control", "none");
        identifier.equals("none");

        this.refreshControls();
        updateLocationListeners();
        // A full close and open is the only path when there is no controller. Otherwise the
        // existing camera keeps running and is only reoriented, paused and set up again.
        if (cameraNeedReopen || preview.cameraController == null) {
            preview.closeCamera();
            preview.openCamera();
        } else {
            preview.setDisplayOrientation();
            preview.pausePreview();
            preview.setupCamera(false);
        }

        // Cleared only after the reopen or reconfiguration has been requested.
        cameraUpdating = false;
    }
}
