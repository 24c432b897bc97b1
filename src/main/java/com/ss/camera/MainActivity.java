package com.ss.camera;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.adx.custom.Util;
import com.base.common.image.AppConfig;
import com.selfiecam.photoeditor.R;
import com.seu.magicfilter.filter.helper.MagicFilterType;
import com.ss.camera.CameraController.CameraSupport;
import com.ss.camera.Preview.CameraPreview;
import com.ss.camera.Preview.beauty.BeautyPreviewView;
import com.ss.camera.Sticker.StickerView;
import com.ss.camera.UI.FolderChooserDialog;
import com.umeng.analytics.MobclickAgent;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Camera screen activity. Camera, UI and sensor set-up all happen in onCreate, and the order
 * matters: later steps read fields that earlier steps assign.
 */
public class MainActivity extends AppCompatActivity implements com.ss.camera.CameraSession.CameraListener {

    public boolean cameraBusy;
    public android.support.v7.app.a_2 actionBar;
    public RelativeLayout rootLayout;
    public CameraSession cameraController;

    public StickerView stickerView;

    OrientationEventListener orientationListener;
    private BitmapHolder mainHelper;

    public boolean keepScreenOn;
    public MyApplicationInterface appInterface;

    public CameraPreview preview;
    public com.ss.camera.UI.CameraMainPage uiManager;
    public boolean isCameraOpen;
    boolean faceDetection;
    public boolean supportsCamera2;
    SensorManager sensorManager;
    LocationHistory frontFolders;
    LocationHistory backFolders;
    GestureDetector gestureDetector;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private boolean isSettingUp;
    SparseIntArray iconMap;
    private RelativeLayout bottomBar;
    TextToSpeech textToSpeech;
    boolean isMuted;
    private boolean isLayoutReady;
    private int lastScreenHeight;
    public List<String> buttonStates;
    private boolean filterPanelShown;
    public boolean isCapturing;
    private ImageView filterComparisonView;
    private Timer hideTimer;
    private TimerTask hideTimerTask;
    private ObjectAnimator messageAnimator;
    private long lastTimerStartMillis;
    public volatile String lastSavedPath;
    public BroadcastReceiver receiver;

    Handler animationHandler;
    private int photoCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.seu.magicfilter.utils.a_2.a = this;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Util.initSDK();
        getWindow().setBackgroundDrawable(null);
        mainHelper = new BitmapHolder(this);

        // Passes false, so stored preferences are never reset to defaults once they have been
        // applied.
        PreferenceManager.setDefaultValues(this, com.selfiecam.photoeditor.R.id.cancel_action, false);

        if (getIntent() != null && getIntent().getExtras() != null) {
            // Stays false when the launching intent has no extras.
            isCapturing = getIntent().getExtras().getBoolean("test_project");
        }

        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().getBoolean("net.sourceforge.opencamera.TAKE_PHOTO")
                && TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            // A nonzero count marks a launch that asked for a photo. It clears isNormalLaunch
            // below and is passed on to the view pager.
            photoCount = 1;
        }

        AppConfig.isNormalLaunch = photoCount == 0;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Both memory classes are in megabytes. These flags only turn on for large heaps, for
        // example a large memory class of 128 or more.
        if (activityManager.getLargeMemoryClass() >= 128) {
            isCameraOpen = true;
        }


        if (activityManager.getMemoryClass() >= 128 || activityManager.getLargeMemoryClass() >= 512) {
            faceDetection = true;
        }


        uiManager = new com.ss.camera.UI.CameraMainPage(this);
        appInterface = new MyApplicationInterface(this, savedInstanceState);


        if (appInterface.isCamera2Mode() && TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            View pro_mode_layout = findViewById(R.id.camera2_bottom_bar);
            pro_mode_layout.setVisibility(View.INVISIBLE);
        }

        // Camera2 counts as supported only on Lollipop or later, with at least one camera, and
        // only when every camera passes isCameraSupported. The loop stops at the first camera that
        // fails.
        supportsCamera2 = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CameraSupport camera_support = new CameraSupport(this);
            supportsCamera2 = true;
            if (camera_support.getCameraCount() == 0) {
                supportsCamera2 = false;
            }

            for (int i = 0; i < camera_support.getCameraCount() && supportsCamera2; i++) {
                if (!camera_support.isCameraSupported(i)) {
                    supportsCamera2 = false;
                }
            }
        }

        {
            applyWindowSettings();
        }
        frontFolders = new LocationHistory(this, "save_location_history",
                appInterface.storage.getSaveLocation());
        // backFolders stays null unless the storage uses SAF, so any reader of it must allow for
        // null.
        if (appInterface.storage.usesSaf()) {
            String saf_uri = appInterface.storage.getSafLocation();
            backFolders = new LocationHistory(this, "save_location_history_saf",
                    saf_uri);
        }

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            // success! we have an accelerometer
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
            // success! we have a magnetic sensor
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }
        // The preview must exist before the switch-camera button below reads its camera count.
        preview = new CameraPreview(appInterface, (ViewGroup) findViewById(R.id.preview));

        if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            long profile_time_s = System.currentTimeMillis();

            rootLayout = (RelativeLayout) findViewById(R.id.root);

            uiManager.setupViewPager(photoCount);
            long profile_time_e = System.currentTimeMillis();
            long sum = profile_time_e - profile_time_s;
            new StringBuilder("X layout time after ViewPage created : ").append(sum);
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = settings.edit();
            // The exposure-lock preference is reset to false on every launch, whatever it held
            // before.
            editor.putBoolean("preference_camera2_not_pro_mode_explock", false);
            editor.apply();

            {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                boolean showProMode = sp.getBoolean(
                        "preference_show_camera2_pro_mode", false);
                if (showProMode) {
                    uiManager.initProModeList();
                    findViewById(R.id.rv_camera2_pro).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_camera2_pro_mode).setVisibility(View.VISIBLE);
                    findViewById(R.id.camera2_bottom_bar).setVisibility(View.INVISIBLE);
                    findViewById(R.id.ib_exp_lock).setVisibility(View.GONE);
                }
                // The HDR panel is restored at start-up when the stored photo mode is HDR.
                String value = sp.getString("preference_photo_mode", "preference_photo_mode_std");
                if (value.equals("preference_photo_mode_hdr")) {
                    findViewById(R.id.rl_camera2_hdr_mode).setVisibility(View.VISIBLE);
                }
            }

            profile_time_e = System.currentTimeMillis();
            sum = profile_time_e - profile_time_s;
            new StringBuilder("X layout time after ProMode created : ").append(sum);

            filterComparisonView = (ImageView) findViewById(R.id.tv_camera2_filter_comparison);
            // The comparison filter stays switched on only while the finger is down. Returning
            // true consumes ACTION_DOWN, which is what lets this listener receive the matching
            // ACTION_UP.
            filterComparisonView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    BeautyPreviewView beautyPreviewView = (BeautyPreviewView) preview.getPreviewView();
                    switch (arg1.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            beautyPreviewView.filterStart = true;
                            filterComparisonView.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera2_filter));
                            break;
                        case MotionEvent.ACTION_UP:
                            beautyPreviewView.filterStart = false;
                            filterComparisonView.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera2_compare));
                            break;

                    }
                    return true;
                }
            });
            profile_time_e = System.currentTimeMillis();
            sum = profile_time_e - profile_time_s;
            new StringBuilder("X layout time after comparison created : ").append(sum);


            View view2 = (View) findViewById(R.id.rl_not_focus);
            view2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Tags the view on any touch. Returning false leaves the event free to reach
                    // other handlers.
                    view.setTag(1);
                    return false;
                }
            });

            ImageButton backBtn = (ImageButton) findViewById(R.id.back);
            backBtn.setImageResource(R.drawable.camera2_back);


        }

        View switchCameraButton = findViewById(R.id.switch_camera);
        // The switch-camera button is hidden when the device has fewer than two cameras.
        switchCameraButton.setVisibility(preview.cameraController.getCameraCount() > 1 ? View.VISIBLE : View.GONE);


        View pauseVideoButton = findViewById(R.id.pause_video);
        pauseVideoButton.setVisibility(View.INVISIBLE);

        orientationListener = new OrientationEventListener(MainActivity.this) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (uiManager != null) {
                    com.ss.camera.UI.BaseCameraPage page = uiManager;
                    if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
                        // react only after a turn of more than 60 degrees, then snap to a multiple of 90
                        int diff = Math.abs(orientation - page.currentOrientation);
                        if ((diff > 180 ? 360 - diff : diff) > 60) {
                            // Worked example: 290 is 70 degrees from 0, so it reacts and gives
                            // (335 / 90) * 90 = 270. The % 360 folds readings from 315 to 359 back
                            // to 0.
                            int snapped = (orientation + 45) / 90 * 90 % 360;
                            if (snapped != page.currentOrientation) {
                                page.currentOrientation = snapped;
                                page.onOrientationUpdated();
                            }
                        }
                    }
                }
            }
        };

        findViewById(R.id.gallery).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                openGallery();
                return true;
            }
        });
        gestureDetector = new GestureDetector(this, new GestureListener());

        final View rootView = getWindow().getDecorView();
        rootView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
                // Whenever the system bars reappear in immersive mode, a new hide is scheduled.
                if (isImmersiveModeEnabled() && (i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    scheduleImmersiveHide();
                }
            }
        });

        {
            // The test is whether the key exists, not its value. onFirstRun runs before the key is
            // written, so it runs once per install.
            boolean has_done_first_time = sharedPreferences.contains("done_first_time");
            if (!has_done_first_time) {
                onFirstRun();
            }

            if (!has_done_first_time) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putBoolean("done_first_time", true);
                editor.apply();
            }
        }

        handleIntentAction(savedInstanceState);

        TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
        isMuted = false;
        // TextToSpeech is built off the UI thread, so textToSpeech is null until that thread has
        // run. The volume is only applied when the engine reports SUCCESS.
        new Thread(new Runnable() {
            @Override
            public void run() {
                textToSpeech = new TextToSpeech(
                        getApplicationContext(), new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if (status == TextToSpeech.SUCCESS) {
                            updateMuteVol();
                        }

                    }
                });
            }
        }).start();

        buttonStates = new ArrayList<String>();
        String beauty_level = sharedPreferences.getString("preference_beauty", "0");
        // A beauty level of "0" means off. Any other value shows the selected icon.
        String beautystatus = (beauty_level != null && beauty_level.equals("0")) ? "beauty" : "beauty_selected";

        String grid_value = sharedPreferences.getString("preference_grid",
                "preference_grid_none");
        // Strips the 16-character "preference_grid_" prefix, so "preference_grid_none" gives
        // "none". A stored value shorter than 16 characters would throw.
        String grid_status = grid_value.substring(16, grid_value.length());

        String photomode = sharedPreferences.getString("preference_photo_mode",
                "preference_photo_mode_std");
        // Strips the 22-character "preference_photo_mode_" prefix, so "preference_photo_mode_hdr"
        // gives "hdr".
        String photomode_status = photomode.substring(22, photomode.length());

        String timer_status = sharedPreferences.getString("preference_timer", "0");

        String touchpause_status = sharedPreferences.getString("preference_touch_capture", "none");
        String touchpause_key = "touch_" + touchpause_status;

        String burst_status = sharedPreferences.getString("preference_burst_mode", "1");
        burst_status += "x";

        String scene_status = sharedPreferences.getString("preference_scene_mode",
                "auto");
        String scenestatus = (scene_status != null && scene_status.equals("auto")) ? "scene" : "scene_selected";

        String iso_status = sharedPreferences.getString("preference_iso", "auto");
        String isostatus = (iso_status != null && iso_status.equals("auto")) ? "iso" : "iso_selected";

        String whitebalance = sharedPreferences.getString("preference_white_balance",
                "auto");
        String whitebalance_status = (whitebalance != null && whitebalance.equals("auto")) ? "white_balance"
                : "white_balance_selected";

        // The order here fixes each state's index. cyclePhotoMode writes index 0 (beauty) and
        // index 3 (photo mode), so entries must not be reordered.
        buttonStates.add(beautystatus);
        buttonStates.add(grid_status);
        buttonStates.add(scenestatus);
        buttonStates.add(photomode_status);
        buttonStates.add(timer_status + "s");
        buttonStates.add(touchpause_key);
        buttonStates.add(burst_status);
        buttonStates.add(isostatus);
        buttonStates.add(whitebalance_status);

        TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
        uiManager.initAdapters();
        // Posting to the preview view defers onResume until that view has been attached to the
        // window.
        preview.getPreviewView().post(new Runnable() {
            @Override
            public void run() {
                preview.onResume();
            }
        });

        View contentView = findViewById(android.R.id.content);
        // The first height is recorded only after the first layout pass. Until then, the
        // global-layout listener below ignores changes.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                markLayoutReady();
                lastScreenHeight = ScreenUtils.getScreenSize(MainActivity.this)[1];
            }
        });
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The views are laid out again only when the reported screen height actually
                // changes, not on every layout pass.
                if (isLayoutReady) {
                    int[] result = ScreenUtils.getScreenSize(MainActivity.this);
                    int height = result[1];
                    if (height != lastScreenHeight) {
                        uiManager.layoutViews();
                        lastScreenHeight = height;
                    }
                }
            }
        });

        bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
        // Consumes every touch on the bottom bar so that none fall through to the views behind it.
        bottomBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        IntentFilter intentFilter = new IntentFilter("switch_camera_finished");
        intentFilter.addAction("receiver_camera_start_finished");
        intentFilter.addAction("all_download_successful");
        registerReceiver(receiver, intentFilter);

        com.umeng.analytics.c_2.a_2.a();
        com.umeng.analytics.a_2.e = false;
    }

    /**
     * Runs on the Timer thread, so the view work is posted to the UI thread. The gallery button
     * becomes invisible only once the scale animation has ended.
     */
    final class GalleryHideTask extends TimerTask {

        @Override
        public final void run() {
            MainActivity.this.runOnUiThread(new Runnable() {

                @Override
                public final void run() {
                    if (MainActivity.this.galleryHideTask != null) {
                        Animation scale_animation = AnimationUtils.loadAnimation(MainActivity.this,
                                R.anim.anim_gallery_scale_in);
                        final View gallery_button = findViewById(R.id.ll_gallery);
                        gallery_button.startAnimation(scale_animation);
                        scale_animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                gallery_button.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                }
            });

        }
    }

    /**
     * Cancels any pending timer and task first, so only one hide is ever pending and the 3-second
     * delay restarts from this call. The timer is a daemon, so it never keeps the process alive.
     * Only i == 0 hides anything: it hides the HDR-off label.
     */
    public final void scheduleAutoHide(final int i) {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        hideTimer = new Timer(true);
        final Timer timer = hideTimer;
        if (hideTimerTask != null) {
            hideTimerTask.cancel();
            hideTimerTask = null;
        }
        hideTimerTask = new TimerTask() {
            @Override
            public final void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (i == 0) {
                            findViewById(R.id.tv_camera2_hdr_off).setVisibility(View.INVISIBLE);
                            return;
                        }
                        return;
                    }
                });
                return;
            }
        };
        timer.schedule(hideTimerTask, 3000L);
        lastTimerStartMillis = System.currentTimeMillis();
    }

    /**
     * Each call restarts the 2.5-second fade from full opacity. Cancelling an ObjectAnimator also
     * fires onAnimationEnd, which sets the old text GONE. That is why VISIBLE must be set after
     * cancel(), not before.
     */
    public final void showMessage(String string) {
        if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            final TextView textView = (TextView) findViewById(R.id.tv_message);
            textView.setTextSize(16.0f);
            textView.setText(string);
            if (messageAnimator != null) {
                messageAnimator.cancel();
            }
            textView.setVisibility(View.VISIBLE);
            messageAnimator = ObjectAnimator.ofFloat(textView, "alpha", 1.0f, 0.0f);
            messageAnimator.setDuration(2500L);
            messageAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public final void onAnimationStart(Animator animator) {
                }

                @Override
                public final void onAnimationEnd(Animator animator) {
                    // The view is GONE once fully faded, so it no longer takes touches or layout
                    // space.
                    textView.setVisibility(View.GONE);
                }

                @Override
                public final void onAnimationCancel(Animator animator) {
                }

                @Override
                public final void onAnimationRepeat(Animator animator) {
                }
            });
            messageAnimator.start();
            return;
        }
        return;
    }

    /**
     * A single value makes the screen width the end point of translationX. The view moves from
     * where it is now to one screen width along x, and message 2 is sent to animationHandler when
     * it finishes.
     */
    private void animateSlideIn(View view) {
        ObjectAnimator slideInAnimator = ObjectAnimator.ofFloat(view, "translationX",
                (float) ScreenUtils.getScreenSize(this)[0]);
        slideInAnimator.setDuration(400L);
        slideInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationStart(Animator animator) {
            }

            @Override
            public final void onAnimationEnd(Animator animator) {
                Message message = Message.obtain();
                message.what = 2;
                animationHandler.sendMessage(message);
            }

            @Override
            public final void onAnimationCancel(Animator animator) {
            }

            @Override
            public final void onAnimationRepeat(Animator animator) {
            }
        });
        slideInAnimator.start();
    }

    /**
     * Restores the window settings, the overlay and the chosen save location before the base
     * dismiss runs. The host activity must be a MainActivity, or the cast throws.
     */
    public static final class DialogDismissFragment extends FolderChooserDialog {
        @Override
        public final void onDismiss(DialogInterface dialog) {
            final MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.applyWindowSettings();
            mainActivity.setHideOverlay(true);
            mainActivity.setSaveLocation(this.displayName);
            super.onDismiss(dialog);
        }
    }

    /**
     * Switches to the next supported photo mode. Stickers, filter and beauty are first reset to
     * their defaults, and any open panel is closed.
     */
    public final void cyclePhotoMode() {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String filter = sharedPreferences.getString("preference_filter", "Original");
        String beauty = sharedPreferences.getString("preference_beauty", "0");

        if (hasStickers()) {
            stickerView.clear();
        }
        // Each reset is written to preferences and to the preview, so the stored state and the
        // preview stay in step.
        if (!filter.equals("Original")) {
            editor.putString("preference_filter", "Original");
            editor.apply();
            BeautyPreviewView beautyview = (BeautyPreviewView) preview.getPreviewView();
            beautyview.setFilter(MagicFilterType.NONE);
            uiManager.resetPhotoMode();

        }
        if (!beauty.equals("0")) {
            editor.putString("preference_beauty", "0");
            editor.apply();
            BeautyPreviewView beautyview = (BeautyPreviewView) preview.getPreviewView();
            beautyview.setFilter(MagicFilterType.NONE);
            uiManager.applyGyroRotation();
            // Index 0 of buttonStates is the beauty entry added in onCreate.
            buttonStates.set(0, "beauty");
            TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");

        }

        // Any one of these open states is enough to reset the controls layout.
        boolean settingsInvisible = isSettingUp || filterPanelShown || keepScreenOn;
        if (settingsInvisible) {
            resetControlsLayout();

        }

        // Standard mode is always first, which makes it the mode the cycle wraps back to.
        List<String> supported = new ArrayList<String>();
        supported.add("preference_photo_mode_std");

        if (isCamera2Available()) {
            supported.add("preference_photo_mode_hdr");
        }
        if (isLollipop() && !TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            supported.add("preference_photo_mode_dro");
        }
        if (preview.supportsExposureBracketing && !TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            supported.add("preference_photo_mode_expo_bracketing");
        }

        // indexOf gives -1 for a stored mode not in the list, so the increment lands on index 0
        // (standard). Worked example: with [std, hdr] and hdr stored, index 1 equals size - 1, so
        // the cycle wraps to std.
        int index = supported.indexOf(sharedPreferences.getString("preference_photo_mode",
                "preference_photo_mode_std"));
        if (index == supported.size() - 1) {
            index = 0;
        } else {
            index++;
        }
        String new_mode = supported.get(index);
        editor.putString("preference_photo_mode", new_mode);
        editor.apply();
        // Index 3 is the photo-mode entry. The same 22-character prefix strip applies as in
        // onCreate.
        buttonStates.set(3, new_mode.substring(22, new_mode.length()));
        TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
        MobclickAgent.b(this, "main_click_mode_" + new_mode.substring(22, new_mode.length()));
        switch (new_mode) {
            case "preference_photo_mode_std":
                showMessageWithSize(getResources().getString(R.string.normal), 16);
                if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                    View vHdrMode = findViewById(R.id.rl_camera2_hdr_mode);
                    if (vHdrMode.isShown()) {
                        findViewById(R.id.rl_camera2_hdr_mode).setVisibility(View.GONE);
                    }
                    MobclickAgent.b(this, "main_clcik_hdr");
                }
                break;
            case "preference_photo_mode_hdr":
                showMessageWithSize(getResources().getString(R.string.hdr), 16);
                if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                    findViewById(R.id.rl_camera2_hdr_mode).setVisibility(View.VISIBLE);
                    if (actionBar != null && actionBar.isShowing()) {
                        actionBar.dismiss();
                    }
                    MobclickAgent.b(this, "main_click_hdroff");
                }
                break;
            case "preference_photo_mode_dro":
                showMessageWithSize(getResources().getString(R.string.dro), 16);
                break;
            case "preference_photo_mode_expo_bracketing":
                showMessageWithSize(getResources().getString(R.string.expo), 16);
                break;
            default:
                showMessageWithSize(getResources().getString(R.string.normal), 16);
                break;
        }
        TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
        applyPreferences();
        boolean is_std = new_mode.equals("preference_photo_mode_std");
        // In standard mode the switch-camera button is hidden unless the current page is 1.
        if (is_std && TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") && uiManager.getCurrentPage() != 1) {
            findViewById(R.id.switch_camera).setVisibility(View.INVISIBLE);
        }
    }
}
