package com.ss.camera;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.renderscript.RenderScript;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import com.selfiecam.photoeditor.R;
import com.ss.camera.Preview.CameraPreview;
import com.ss.camera.Preview.GestureHelper;
import com.ss.camera.Sticker.StickerView;
import com.ss.camera.UI.CameraMainPage;
import com.ss.camera.UI.CameraPageBase;
import com.ss.camera.UI.OverlayRenderer;
import com.ss.camera.media.CameraFlags;
import com.ss.camera.media.CameraState;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements AudioListener.CameraListener {
    public MyApplicationInterface appInterface;
    public CameraPreview preview;
    public CameraMainPage uiManager;
    public boolean inPreferences;
    public boolean firstResume;
    public List<String> buttonStates;
    public boolean hasRecentMedia;
    public boolean keepScreenOn;
    public boolean cameraBusy;
    public StickerView stickerView;
    private boolean beautyModeActive;
    private boolean focusLocked;
    private Timer hideTimer;
    private TimerTask hideTimerTask;
    private boolean animating;
    public BroadcastReceiver receiver;
    private int lastOrientation;
    private long gestureStartTime;
    private long lastNoiseTriggerTime;
    SettingsHelper backFolders;
    TextToSpeech textToSpeech;
    private final Map<Integer, Bitmap> bitmapCache = new Hashtable<>();
    private int lastSoundId = -1;

    /**
     * A TimerTask runs on the timer's thread, so the view work is posted to the UI thread.
     */
    final class GalleryHideTask extends TimerTask {
        @Override
        public final void run() {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (galleryHideTask != null) {
                        Animation hide = AnimationUtils.loadAnimation(MainActivity.this, R.anim.anim_gallery_scale_in);
                        final View btn_gallery = MainActivity.this.findViewById(R.id.ll_gallery);
                        btn_gallery.startAnimation(hide);
                        hide.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public final void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public final void onAnimationEnd(Animation animation) {
                                // A view animation does not change visibility, so without this the
                                // button would reappear once the scale animation finishes.
                                btn_gallery.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public final void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Shows exactly one of the six option panels and hides the other five. It also sets
     * hasRecentMedia, which the back key uses to call resetControlsLayout instead of leaving the
     * page.
     */
    public final void showPanel(int id) {
        switch (id) {
            case R.id. rv_scene:
                findViewById(R.id. rv_beauty).setVisibility(View.GONE);
                findViewById(R.id. rv_scene).setVisibility(View.VISIBLE);
                findViewById(R.id. rv_iso).setVisibility(View.GONE);
                findViewById(R.id. rv_white_balance).setVisibility(View.GONE);
                findViewById(R.id. rv_sticker_type).setVisibility(View.GONE);
                findViewById(R.id. rv_filter).setVisibility(View.GONE);
                break;
            case R.id. rv_iso:
                findViewById(R.id. rv_beauty).setVisibility(View.GONE);
                findViewById(R.id. rv_scene).setVisibility(View.GONE);
                findViewById(R.id. rv_iso).setVisibility(View.VISIBLE);
                findViewById(R.id. rv_white_balance).setVisibility(View.GONE);
                findViewById(R.id. rv_sticker_type).setVisibility(View.GONE);
                findViewById(R.id. rv_filter).setVisibility(View.GONE);
                break;
            case R. id.rv_white_balance:
                findViewById(R. id.rv_beauty).setVisibility(View.GONE);
                findViewById(R. id.rv_scene).setVisibility(View.GONE);
                findViewById(R. id.rv_iso).setVisibility(View.GONE);
                findViewById(R. id.rv_white_balance).setVisibility(View.VISIBLE);
                findViewById(R. id.rv_sticker_type).setVisibility(View.GONE);
                findViewById(R. id.rv_filter).setVisibility(View.GONE);
                break;
            case R. id.rv_filter:
                findViewById(R. id.rv_beauty).setVisibility(View.GONE);
                findViewById(R. id.rv_scene).setVisibility(View.GONE);
                findViewById(R. id.rv_iso).setVisibility(View.GONE);
                findViewById(R. id.rv_white_balance).setVisibility(View.GONE);
                findViewById(R. id.rv_sticker_type).setVisibility(View.GONE);
                findViewById(R. id.rv_filter).setVisibility(View.VISIBLE);
                break;
            case R. id.rv_sticker_type:
                findViewById(R. id.rv_beauty).setVisibility(View.GONE);
                findViewById(R. id.rv_scene).setVisibility(View.GONE);
                findViewById(R. id.rv_iso).setVisibility(View.GONE);
                findViewById(R. id.rv_white_balance).setVisibility(View.GONE);
                findViewById(R. id.rv_sticker_type).setVisibility(View.VISIBLE);
                findViewById(R. id.rv_filter).setVisibility(View.GONE);
                break;
            case R. id.rv_beauty:
                findViewById(R. id.rv_beauty).setVisibility(View.VISIBLE);
                findViewById(R. id.rv_scene).setVisibility(View.GONE);
                findViewById(R. id.rv_iso).setVisibility(View.GONE);
                findViewById(R. id.rv_white_balance).setVisibility(View.GONE);
                findViewById(R. id.rv_sticker_type).setVisibility(View.GONE);
                findViewById(R. id.rv_filter).setVisibility(View.GONE);
                if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                    // The sticker strip is hidden while the beauty panel is open.
                    findViewById(R.id.ll_stickers).setVisibility(View.GONE);
                }
                break;
        }
        if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            // rv_sticker is visible only with the sticker type panel, and is hidden for every
            // other id.
            View v_sticker = findViewById(R. id.rv_sticker);
            if (id == R. id.rv_sticker_type) {
                v_sticker.setVisibility(View.VISIBLE);
            } else {
                v_sticker.setVisibility(View.GONE);
            }
        }
        View hide_mode = findViewById(R. id.hide_mode);
        hide_mode.setVisibility(View.VISIBLE);

        WindowManager windowManager = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            hide_mode.animate().translationY(0).setDuration(400).start();
        }
        else {
            // Hides the exposure bar and lock and clears their CameraState flags so the saved
            // state matches what is on screen.
            if (findViewById(R.id.exposure_seekbar).isShown()) {
                findViewById(R.id.exposure_seekbar).setVisibility(View.GONE);
                CameraState.exposureBarVisible = false;
            }
            if (findViewById(R.id.ib_exp_lock).isShown()) {
                findViewById(R.id.ib_exp_lock).setVisibility(View.GONE);
                CameraState.exposureLockVisible = false;
            }
            // Cleared even when neither exposure view was showing, so the exposure panel is always
            // inactive after a panel opens.
            CameraState.exposurePanelActive = false;
            hide_mode.animate().translationX(0).setDuration(400).start();
        }

        View take_photo = findViewById(R. id.take_photo);
        // getHeight() is 0 until the view has been laid out, so before the first layout pass the
        // offsets below leave out the button height.
        int photoHeight = take_photo.getHeight();
        View rl_function = findViewById(R. id.rl_function);
        View v_bottom = findViewById(R. id.bottom_bar);
        RelativeLayout.LayoutParams lpTake = (RelativeLayout.LayoutParams) take_photo.getLayoutParams();
        RelativeLayout.LayoutParams lpFunction = (RelativeLayout.LayoutParams) rl_function.getLayoutParams();
        RelativeLayout.LayoutParams lpBottom = (RelativeLayout.LayoutParams) v_bottom.getLayoutParams();

        if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            if (firstResume || preview.videoMode) {
                take_photo.animate().translationY(-(lpTake.topMargin - lpBottom.topMargin + photoHeight)).setDuration(400).start();
            }
            else {
                take_photo.animate().translationY(-(lpTake.topMargin - lpFunction.topMargin + photoHeight)).setDuration(400).start();
            }
            take_photo.animate().scaleX(0.6666667f).setDuration(400).start();
            take_photo.animate().scaleY(0.6666667f).setDuration(400).start();
        } else {
            // Only the filter and sticker panels move the shutter and gallery buttons. The other
            // panels leave them in place.
            if (R. id.rv_filter == id || R. id.rv_sticker_type == id) {
                View tv_camera2_filter_comparison = findViewById(R.id.tv_camera2_filter_comparison);
                // The offsets below use the comparison label's margins, not rl_function's.
                lpFunction =  (RelativeLayout.LayoutParams) tv_camera2_filter_comparison.getLayoutParams();
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                if (!settings.getBoolean("preference_show_camera2_pro_mode", false)
                        && !beautyModeActive) {
                    // Lines up the shutter's vertical centre with the label's centre. For example,
                    // topMargin 1000 and height 200 give a centre of 1100. A label margin of 600
                    // and height 100 give a centre of 650, so translationY is -450. The halves use
                    // integer division.
                    take_photo.animate()
                            .translationY(-(lpTake.topMargin + photoHeight / 2  - (lpFunction.topMargin + lpFunction.height / 2))).setDuration(400).start();
                }
                take_photo.animate().scaleX(0.9f).setDuration(400).start();
                take_photo.animate().scaleY(0.9f).setDuration(400).start();
                View btn_gallery = findViewById(R.id.ll_gallery);
                // The gallery button is made INVISIBLE before it moves, so it is already in
                // position when it is shown again.
                btn_gallery.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams lpGallery = (RelativeLayout.LayoutParams) btn_gallery.getLayoutParams();
                btn_gallery.animate().translationY(-(lpGallery.topMargin + btn_gallery.getHeight() / 2 - (lpFunction.topMargin + lpFunction.height / 2))).setDuration(400).start();
            }
        }
        hasRecentMedia = true;
    }

    /**
     * Slides the beauty panel off to the right by the screen width. The bottom bar comes back only
     * after the slide ends.
     */
    public final void restoreLayout() {
        if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            // nothing
        } else {
            findViewById(R.id.rv_beauty).animate().translationX(ScreenUtils.getScreenSize(this)[0]).setDuration(400)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public final void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public final void onAnimationEnd(Animator animation) {
                            if (!findViewById(R.id.camera2_bottom_bar).isShown()) {
                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                // The bar stays hidden in pro mode, or when the user has left the
                                // default page during the animation.
                                if (!settings.getBoolean("preference_show_camera2_pro_mode", false)
                                        && uiManager.isOnDefaultPage()) {
                                    findViewById(R.id.camera2_bottom_bar).setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public final void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public final void onAnimationRepeat(Animator animation) {
                        }
                    }).start();
            // These flags are cleared at once and do not wait for the animation to end. A second
            // back press therefore goes on to the next case in onKeyDown.
            keepScreenOn = false;
            beautyModeActive = false;
        }
    }

    /**
     * Same result as restoreLayout, with zero duration and no listener. It does nothing unless
     * keepScreenOn is set. Unlike restoreLayout, it does not check for the default page.
     */
    private void restoreLayoutImmediately() {
        if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")){
            // nothing
        } else if (keepScreenOn) {
            findViewById(R.id.rv_beauty).animate().translationX(ScreenUtils.getScreenSize(this)[0]).setDuration(0).start();
            if (!findViewById(R.id.camera2_bottom_bar).isShown()) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                if (!settings.getBoolean("preference_show_camera2_pro_mode", false)) {
                    findViewById(R.id.camera2_bottom_bar).setVisibility(View.VISIBLE);
                }
            }
            keepScreenOn = false;
            beautyModeActive = false;
        }

    }

    // Samsung and OnePlus devices get the fake flash option switched on
    public final void applyFakeFlashForDevice() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Locale.US keeps the lowercase match the same in locales with different casing rules.
        boolean isSamsung = Build.MANUFACTURER.toLowerCase(Locale.US).contains("samsung");
        boolean isOnePlus = Build.MANUFACTURER.toLowerCase(Locale.US).contains("oneplus");
        // This only ever turns the option on. It never clears it on other devices.
        if (isSamsung || isOnePlus) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("preference_camera2_fake_flash", true);
            editor.apply();
        }
    }

    /**
     * Runs only on a fresh start, so a recreated activity keeps the mode it had instead of
     * applying the launching intent's action again.
     */
    private void handleIntentAction(Bundle savedInstanceState) {
        boolean isVideo = true;
        if (savedInstanceState == null) {
            String action = getIntent().getAction();
            // Video actions leave isVideo true and fall through to setVideoPref(true).
            if ("android.media.action.VIDEO_CAMERA".equals(action) || "android.media.action.VIDEO_CAPTURE".equals(action)) {
            } else {
                if ("android.media.action.IMAGE_CAPTURE".equals(action) || "android.media.action.IMAGE_CAPTURE_SECURE".equals(action) || "android.media.action.STILL_IMAGE_CAMERA".equals(action) || "android.media.action.STILL_IMAGE_CAMERA_SECURE".equals(action)) {
                    isVideo = false;
                } else if ("net.sourceforge.opencamera.TILE_CAMERA".equals(action)) {
                    isVideo = false;
                } else if ("net.sourceforge.opencamera.TILE_VIDEO".equals(action)) {
                } else {
                    // Picks the first front-facing camera and returns without changing the video
                    // preference. If no front camera exists, cameraId is left as it was.
                    if ("net.sourceforge.opencamera.TILE_FRONT_CAMERA".equals(action)) {
                        int cameraIndex = 0;
                        while (cameraIndex < this.preview.cameraControllerManager.getCameraCount()) {
                            if (this.preview.cameraControllerManager.isFrontFacing(cameraIndex)) {
                                this.appInterface.cameraId = cameraIndex;
                                return;
                            } else {
                                cameraIndex++;
                            }
                        }
                        return;
                    }
                    // Any other action leaves both the mode and the camera unchanged.
                    return;
                }
            }
            this.appInterface.setVideoPref(isVideo);
        }
    }

    /**
     * Clears the references from long-lived helpers back to this activity and its context, and
     * frees native memory held by bitmaps and RenderScript.
     */
    @Override
    protected void onDestroy() {
        if (CameraState.editingActive && CameraState.editingBusy) {
            CameraState.editingActive = false;
            CameraState.editingBusy = false;
        }
        if (this.receiver != null) {
            unregisterReceiver(this.receiver);
        }
        if (this.appInterface != null) {
            MyApplicationInterface applicationInterface = this.appInterface;
            if (applicationInterface.overlayRenderer != null) {
                OverlayRenderer overlayRenderer = applicationInterface.overlayRenderer;
                if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                    if (overlayRenderer.stickerBitmap != null) {
                        overlayRenderer.stickerBitmap.recycle();
                        overlayRenderer.stickerBitmap = null;
                    }
                    if (overlayRenderer.frameBitmap != null) {
                        overlayRenderer.frameBitmap.recycle();
                        overlayRenderer.frameBitmap = null;
                    }
                    if (overlayRenderer.filterBitmap != null) {
                        overlayRenderer.filterBitmap.recycle();
                        overlayRenderer.filterBitmap = null;
                    }
                    overlayRenderer.context = null;
                }
            }
            // This block must run before the second imageSaver block, which nulls hdrProcessor.
            // Otherwise the RenderScript context would not be destroyed.
            if (applicationInterface.imageSaver != null) {
                ImageSaver imageSaver = applicationInterface.imageSaver;
                if (imageSaver.hdrProcessor != null) {
                    HDRProcessor hdrProcessor = imageSaver.hdrProcessor;
                    if (hdrProcessor.renderScript != null) {
                        hdrProcessor.renderScript.destroy();
                        hdrProcessor.renderScript = null;
                    }
                    if (hdrProcessor.context != null) {
                        hdrProcessor.context = null;
                    }
                }
            }
            if (applicationInterface.dataSupplier != null) {
                DataSupplier dataSupplier = applicationInterface.dataSupplier;
                if (dataSupplier.context != null) {
                    dataSupplier.context = null;
                }
                applicationInterface.dataSupplier = null;
            }
            if (applicationInterface.mainActivity != null) {
                applicationInterface.mainActivity = null;
            }
            if (applicationInterface.imageSaver != null) {
                ImageSaver imageSaver = applicationInterface.imageSaver;
                if (imageSaver.mainActivity != null) {
                    imageSaver.mainActivity = null;
                }
                if (imageSaver.hdrProcessor != null) {
                    imageSaver.hdrProcessor = null;
                }
                applicationInterface.imageSaver = null;
            }
        }

        // releaseAllContexts exists only from API 23. On older versions only the context destroyed
        // above is freed.
        if (Build.VERSION.SDK_INT >= 23) {
            RenderScript.releaseAllContexts();
        }

        // A Hashtable cannot hold null values, so every entry here can be recycled without a null
        // check.
        if (bitmapCache != null) {
            for (Map.Entry<Integer, Bitmap> integerBitmapEntry : bitmapCache.entrySet()) {
                integerBitmapEntry.getValue().recycle();
            }
            bitmapCache.clear();
        }

        if (textToSpeech != null) {
            // stop() ends any speech in progress before shutdown() releases the engine.
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }

        if (preview!= null) {
            CameraPreview cameraPreview = preview;
            if (cameraPreview.applicationInterface != null) {
                cameraPreview.applicationInterface = null;
            }
            if (cameraPreview.context != null) {
                cameraPreview.context = null;
            }
            if (cameraPreview.activity != null) {
                cameraPreview.activity = null;
            }
            if (cameraPreview.gestureHelper != null) {
                GestureHelper gestureHelper = cameraPreview.gestureHelper;
                if (gestureHelper.context != null) {
                    gestureHelper.context = null;
                }
                cameraPreview.gestureHelper = null;
            }
            preview = null;
        }
        com.seu.magicfilter.utils.a_2.a = null;

        if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            // Cancelling both the Timer and the task keeps a pending hide from touching views
            // after the activity is gone.
            if (hideTimer!= null) {
                hideTimer.cancel();
                hideTimer = null;
            }
            if (hideTimerTask != null) {
                hideTimerTask.cancel();
                hideTimerTask = null;
            }
        }
        // super.onDestroy() is called last, after every reference has been released.
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Detects a rise in the reading followed by a fall within 1500 ms. A gestureStartTime of -1
     * means no rise is pending. For example, a rise at 1000 ms and a fall at 2200 ms (1200 ms
     * apart) fire the trigger.
     */
    @Override
    public final void onRotationChanged(int curTime) {
        boolean triggerFlag = false;

        if (lastOrientation == -1) {
            lastOrientation = curTime;
        } else {
            int delta = curTime - lastOrientation;
            // The threshold is lastSoundId, and a fall must pass its negation.
            if (delta > lastSoundId) {
                gestureStartTime = System.currentTimeMillis();
            } else if (delta < -lastSoundId && gestureStartTime != -1) {
                long duration = System.currentTimeMillis() - gestureStartTime;
                gestureStartTime = -1;
                if (duration < 1500) { triggerFlag = true; }
            }
            lastOrientation = curTime;

            if (triggerFlag) {
                long now = System.currentTimeMillis();
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                boolean flag = settings.getString("preference_audio_control", "none").equals("noise");
                // Fires at most once every 5000 ms, and only when audio control is set to "noise".
                // A trigger at 4000 ms after one at 2200 ms is dropped because only 1800 ms have
                // passed.
                if ((lastNoiseTriggerTime == -1 || now - lastNoiseTriggerTime >= 5000) && flag) {
                    lastNoiseTriggerTime = now;
                    onNoiseTrigger();
                }
            }
        }
    }

    private void onNoiseTrigger() {
        // Ignored while a menu is open, focus is locked, or a photo is being taken.
        // applyGyroRotation always runs on the UI thread.
        if (!uiManager.menuOpen && !focusLocked && !preview.isTakingPhoto()) {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    MainActivity.this.applyGyroRotation();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While CameraFlags reports busy, every key is swallowed by returning true.
        boolean handled = true;
        if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") || !CameraFlags.isBusy()) {
            if (this.uiManager.handleKeyDown(keyCode, event)) {
                return true;
            } else {
                // 4 is KEYCODE_BACK. Back closes the topmost state first: popup, option panel,
                // beauty layout, animation, sub-page, page level 2, then the default page. Only
                // after all of these does it reach the default handling.
                if (keyCode == 4) {
                    if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") && uiManager.isPopupShown()) {
                        uiManager.hidePopup();
                        return handled;
                    }
                    if (hasRecentMedia) {
                        resetControlsLayout();
                        return handled;
                    }
                    if (keepScreenOn) {
                        restoreLayout();
                        return handled;
                    }
                    // While editing is still busy, back is consumed and does nothing.
                    if (animating) {
                        if (!CameraState.editingBusy) {
                            animating = false;
                            CameraState.editingActive = false;
                            onBackPressed();
                            return handled;
                        }
                        return handled;
                    }
                    if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") && CameraState.subPageOpen) {
                        if (uiManager.timerControl != null) {
                            if (uiManager.timerControl.state != 4) {
                                if (uiManager.timerControl.state == 5) {
                                    uiManager.timerControl.applyState(uiManager.timerControl.state);
                                }
                            }
                        }
                        // handled is true here, so this records a pending back request for the
                        // sub-page to act on.
                        CameraState.backRequested = handled;
                        return handled;
                    }
                    if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") && uiManager.getPageLevel() == 2) {
                        uiManager.setPageLevel(1);
                        return handled;
                    }
                    if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") && uiManager.isOnDefaultPage()) {
                        uiManager.setPageLevel(0);
                        return handled;
                    }
                }

                // Keys the cases above do not handle go to the default handling, so back can still
                // close the activity.
                handled = super.onKeyDown(keyCode, event);
                return handled;
            }
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CameraPageBase page = this.uiManager;
        // 24 and 25 are the volume up and down keycodes. Releasing either one clears its held flag
        // on the page.
        if (keyCode == 24) {
            page.volumeUpPressed = false;
        } else {
            if (keyCode == 25) {
                page.volumeDownPressed = false;
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}
