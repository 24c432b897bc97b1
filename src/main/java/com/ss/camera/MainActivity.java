/*
 * Runs the main camera screen. onCreate builds the page manager, the application interface and the
 * CameraPreview, reads device capabilities and saved preferences, and fills buttonStates, the nine
 * labels the more-menu shows. onResume resumes the preview and starts sensors, orientation,
 * speech, location and sounds; onPause and onDestroy take them down again. The clicked* handlers
 * rewrite preference keys such as preference_photo_mode, preference_ratio and preference_filter,
 * keep buttonStates and the views in step, and mostly finish in applyPreferences. That method
 * either reopens the camera or re-runs its setup. Panels slide in through showPanel or
 * clickedBeauty and slide out through resetControlsLayout or restoreLayout, while flags record
 * which panel is open so Back can close the topmost one.
 */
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
import android.hardware.SensorEvent;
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
import com.base.common.helper.AppReceivers;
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
import android.graphics.Bitmap;
import android.renderscript.RenderScript;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.WindowManager;
import com.ss.camera.Preview.GestureHelper;
import com.ss.camera.UI.CameraMainPage;
import com.ss.camera.UI.CameraPageBase;
import com.ss.camera.media.CameraFlags;
import com.ss.camera.media.CameraState;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorEventListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.Window;
import com.ss.camera.UI.adapter.FilterAdapter;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.animation.TranslateAnimation;
import com.ss.camera.CameraController.CameraDevice;
import com.ss.camera.Preview.gl.GlPreviewView;
import android.media.CamcorderProfile;
import com.ss.camera.UI.MySeekBar;
import com.ss.camera.preferences.MainSettingsFragment;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import com.base.common.UI.RateStar.RateStarHelper;
import com.base.common.UI.RateStar.RateStarPolicy;
import com.image.singleselector.ImageProductionActivity;
import com.image.singleselector.ShowProductionImageActivity;
import com.image.singleselector.entry.Image;
import de.hdodenhof.circleimageview.CircleImageView;
import java.util.Collections;
import android.animation.AnimatorSet;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Environment;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.speech.RecognitionListener;
import android.support.v7.widget.RecyclerView;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;
import com.ss.camera.UI.PreviewOverlay;
import java.io.File;
import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.ViewConfiguration;
import com.pip.opencvglestest.ShowImageActivity;
import java.util.HashMap;

/**
 * Implements CameraSession.CameraListener: the session that startNoiseMonitor creates calls
 * onRotationChanged with a level, and the method turns a sharp rise followed by a fall into a
 * hands-free capture.
 */
public class MainActivity extends AppCompatActivity implements com.ss.camera.CameraSession.CameraListener {

    /**
     * Set by takePicture and cleared by setGalleryThumbnail once the new thumbnail arrives.
     * clickedSwitchCamera refuses to switch while it is set. It is volatile because capture
     * callbacks may touch it from other threads.
     */
    public volatile boolean cameraBusy;
    /**
     * The "more" menu dialog. clickedMore creates it on first use from buttonStates and reuses it
     * after that. cyclePhotoMode dismisses it when the mode switches to HDR.
     */
    public android.support.v7.app.AlertDialog actionBar;
    public RelativeLayout rootLayout;
    /**
     * The noise-monitor session. A non-null value means monitoring is running, and
     * clickedAudioControl toggles on that basis. startNoiseMonitor sets it and stopNoiseMonitor
     * releases it and sets it back to null.
     */
    public CameraSession cameraController;

    public StickerView stickerView;

    OrientationEventListener orientationListener;
    /**
     * Supplies the save folder that loadGalleryImages uses to keep only this app's pictures.
     */
    private BitmapHolder mainHelper;

    /**
     * Despite its name this is not the window flag: it is true while the beauty list is slid in.
     * clickedBeauty sets it; restoreLayout, restoreLayoutImmediately and resetControlsLayout clear
     * it. onKeyDown uses it to close that list on Back.
     */
    public boolean keepScreenOn;
    public MyApplicationInterface appInterface;

    public CameraPreview preview;
    public com.ss.camera.UI.CameraMainPage uiManager;
    /**
     * True when the large memory class is at least 128 MB. It gates isCamera2Available, and so
     * HDR, and it reaches the settings screen as supports_auto_stabilise.
     */
    public boolean isCameraOpen;
    /**
     * True when the normal memory class is at least 128 MB or the large one is at least 512 MB. It
     * reaches the settings screen as supports_force_video_4k.
     */
    boolean faceDetection;
    public boolean supportsCamera2;
    SensorManager sensorManager;
    /**
     * History of plain save folders. applyPreferences and setSaveLocation append to it.
     */
    LocationHistory frontFolders;
    /**
     * History of storage-access-framework tree URIs. onCreate builds it only when SAF is already
     * in use; onActivityResult creates it on demand otherwise.
     */
    LocationHistory backFolders;
    GestureDetector gestureDetector;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private boolean isSettingUp;
    /**
     * Maps a raw sound resource id to the id SoundPool.load returned for it, so loadSound loads
     * each beep once only.
     */
    SparseIntArray iconMap;
    private RelativeLayout bottomBar;
    TextToSpeech textToSpeech;
    boolean isMuted;
    /**
     * Stays false until the first post after layout. Until then the global layout listener ignores
     * height changes, so onSetup does not run during the initial layout passes.
     */
    private boolean isLayoutReady;
    /**
     * The last screen height seen. When a later global layout reports a different height, onSetup
     * runs again.
     */
    private int lastScreenHeight;
    /**
     * Nine labels indexed by position: 0 beauty, 1 grid, 2 scene, 3 photo mode, 4 timer, 5 touch
     * capture, 6 burst, 7 ISO, 8 white balance. Other methods write to fixed indexes, so the order
     * filled in onCreate must not change.
     */
    public List<String> buttonStates;
    /**
     * Set by clickedFilter while the filter strip is open. resetControlsLayout clears it, and
     * cyclePhotoMode checks it to decide whether to close the panels first.
     */
    private boolean filterPanelShown;
    public boolean testProject;
    private ImageView filterComparisonView;
    /**
     * Daemon timer and task used by scheduleAutoHide. Each call cancels both and replaces them, so
     * only the latest 3-second hide is ever pending.
     */
    private Timer hideTimer;
    private TimerTask hideTimerTask;
    /**
     * The running fade of tv_message. Both showMessage overloads cancel it before starting a new
     * one.
     */
    private ObjectAnimator messageAnimator;
    private long lastTimerStartMillis;
    public volatile String lastSavedPath;
    public BroadcastReceiver receiver;

    /**
     * Created together with the activity. It receives what=2 from animateSlideIn when the
     * pro/panel strip has finished sliding away. onActivityResult also uses it to delay applying a
     * filter chosen in the shop by 100 ms.
     */
    Handler animationHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // message 2: a panel has slid away, and the bars come back as after restoreLayout
            if (message.what == 2) {
                // The bottom bar comes back only on the default page, and only while pro mode is
                // hidden, because pro mode uses that space.
                if (uiManager.isOnDefaultPage()) {
                    if (!PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean("preference_show_camera2_pro_mode", false)) {
                        findViewById(R.id.camera2_bottom_bar).setVisibility(View.VISIBLE);
                    }
                    findViewById(R.id.ll_gallery).setVisibility(View.VISIBLE);
                }
                uiManager.setPageIndicatorVisibility(View.VISIBLE);
            }
            // Returning true marks the message as consumed.
            return true;
        }
    });
    /**
     * 1 when the launch asked to take a photo. onResume resumes the preview and shoots once while
     * it is 1, and takeRequestedPhoto sets it back to 0. It also feeds AppConfig.isNormalLaunch
     * and setupViewPager.
     */
    private int photoCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before anything that builds the filter preview. onDestroy sets it back to null.
        com.seu.magicfilter.utils.MagicParams.context = this;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Util.initSDK();
        // Removes the window background. onResume paints the decor view black instead.
        getWindow().setBackgroundDrawable(null);
        mainHelper = new BitmapHolder(this);

        // With readAgain false, the XML defaults are written only for keys that have never been
        // set, so the user's choices survive later launches.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        if (getIntent() != null && getIntent().getExtras() != null) {
            testProject = getIntent().getExtras().getBoolean("test_project");
        }

        // The two literals are equal, so only the TAKE_PHOTO extra decides whether a photo is
        // taken on start.
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().getBoolean("net.sourceforge.opencamera.TAKE_PHOTO")
                && TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            photoCount = 1;
        }

        AppConfig.isNormalLaunch = photoCount == 0;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // getLargeMemoryClass and getMemoryClass return megabytes. The thresholds enable the
        // higher-cost features only on devices with more heap.
        if (activityManager.getLargeMemoryClass() >= 128) {
            isCameraOpen = true;
        }


        if (activityManager.getMemoryClass() >= 128 || activityManager.getLargeMemoryClass() >= 512) {
            faceDetection = true;
        }


        uiManager = new com.ss.camera.UI.CameraMainPage(this);
        // Receives the bundle that onSaveInstanceState filled with cameraId, zoom_factor and
        // focus_distance. It is built before the preview because CameraPreview takes it as its
        // argument.
        appInterface = new MyApplicationInterface(this, savedInstanceState);


        // In camera2 mode the pro-mode bar starts invisible. The pro-mode block further down
        // decides whether to show it.
        if (appInterface.isCamera2Mode() && TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            View pro_mode_layout = findViewById(R.id.camera2_bottom_bar);
            pro_mode_layout.setVisibility(View.INVISIBLE);
        }

        supportsCamera2 = false;
        // supportsCamera2 ends up true only on Lollipop or later, with at least one camera, when
        // every camera passes isCameraSupported. The loop stops at the first camera that fails.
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
            // Locks portrait and applies the keep-on and show-when-locked flags before the preview
            // exists.
            applyWindowSettings();
        }
        frontFolders = new LocationHistory(this, "save_location_history",
                appInterface.storageUtils.getSaveLocation());
        // The SAF history is built here only if SAF is already selected. onActivityResult creates
        // it when a tree is picked later.
        if (appInterface.storageUtils.isUsingSAF()) {
            String saf_uri = appInterface.storageUtils.getSafLocation();
            backFolders = new LocationHistory(this, "save_location_history_saf",
                    saf_uri);
        }

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Either sensor can be missing, and the field then stays null. onResume still passes that
        // field to registerListener.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            // success! we have an accelerometer
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
            // success! we have a magnetic sensor
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }
        // Built after appInterface because CameraPreview takes the interface. The preview attaches
        // itself to the R.id.preview container.
        preview = new CameraPreview(appInterface, (ViewGroup) findViewById(R.id.preview));

        if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            long profile_time_s = System.currentTimeMillis();

            rootLayout = (RelativeLayout) findViewById(R.id.root);

            // photoCount tells the pager whether this launch was a take-photo request.
            uiManager.setupViewPager(photoCount);
            long profile_time_e = System.currentTimeMillis();
            long sum = profile_time_e - profile_time_s;
            new StringBuilder("X layout time after ViewPage created : ").append(sum);
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = settings.edit();
            // Exposure lock is reset to off on every launch, so clickedLockExp always starts from
            // the unlocked state.
            editor.putBoolean("preference_camera2_not_pro_mode_explock", false);
            editor.apply();

            {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                boolean showProMode = sp.getBoolean(
                        "preference_show_camera2_pro_mode", false);
                // Restores the pro-mode strip and hides the normal bottom bar and exposure-lock
                // button in its place.
                if (showProMode) {
                    uiManager.setupProModeAdapter();
                    findViewById(R.id.rv_camera2_pro).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_camera2_pro_mode).setVisibility(View.VISIBLE);
                    findViewById(R.id.camera2_bottom_bar).setVisibility(View.INVISIBLE);
                    findViewById(R.id.ib_exp_lock).setVisibility(View.GONE);
                }
                String value = sp.getString("preference_photo_mode", "preference_photo_mode_std");
                // The HDR badge is shown whenever the saved photo mode is HDR, keeping it in step
                // with cyclePhotoMode.
                if (value.equals("preference_photo_mode_hdr")) {
                    findViewById(R.id.rl_camera2_hdr_mode).setVisibility(View.VISIBLE);
                }
            }

            profile_time_e = System.currentTimeMillis();
            sum = profile_time_e - profile_time_s;
            new StringBuilder("X layout time after ProMode created : ").append(sum);

            filterComparisonView = (ImageView) findViewById(R.id.tv_camera2_filter_comparison);
            // Press and hold compares: ACTION_DOWN sets filterStart on the preview and swaps the
            // icon, and ACTION_UP sets it back. Other actions change nothing.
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
                    // Returning true keeps the gesture, so the matching ACTION_UP reaches this
                    // listener.
                    return true;
                }
            });
            profile_time_e = System.currentTimeMillis();
            sum = profile_time_e - profile_time_s;
            new StringBuilder("X layout time after comparison created : ").append(sum);


            View notFocusView = (View) findViewById(R.id.rl_not_focus);
            notFocusView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Tags the view with 1 on any touch. Returning false lets the touch carry on
                    // to whatever lies below.
                    view.setTag(1);
                    return false;
                }
            });

            ImageButton backBtn = (ImageButton) findViewById(R.id.back);
            backBtn.setImageResource(R.drawable.camera2_back);


        }

        View switchCameraButton = findViewById(R.id.switch_camera);
        // The switch button is shown only when there is more than one camera.
        switchCameraButton.setVisibility(preview.cameraControllerManager.getCameraCount() > 1 ? View.VISIBLE : View.GONE);


        View pauseVideoButton = findViewById(R.id.pause_video);
        pauseVideoButton.setVisibility(View.INVISIBLE);

        // Rotates the on-screen controls while the activity itself stays locked to portrait.
        orientationListener = new OrientationEventListener(MainActivity.this) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (uiManager != null) {
                    com.ss.camera.UI.CameraPageBase page = uiManager;
                    if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
                        // react only after a turn of more than 60 degrees, then snap to a multiple of 90
                        int diff = Math.abs(orientation - page.currentOrientation);
                        if ((diff > 180 ? 360 - diff : diff) > 60) {
                            // Worked examples: with current 0 and a reading of 290, diff is 290,
                            // the short way round is 70 > 60, and (290+45)/90*90 % 360 = 270. With
                            // a reading of 320 the short way round is 40, so nothing changes. With
                            // a reading of 100 it snaps to 90.
                            int snapped = (orientation + 45) / 90 * 90 % 360;
                            if (snapped != page.currentOrientation) {
                                page.currentOrientation = snapped;
                                page.updateLayoutForRotation();
                            }
                        }
                    }
                }
            }
        };

        // A long press on the gallery opens the folder chooser; a plain tap goes to
        // clickedGallery.
        findViewById(R.id.gallery).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showFolderDialog();
                return true;
            }
        });
        // The listener's fling handler calls unlockScreen.
        gestureDetector = new GestureDetector(this, new GestureListener());

        final View rootView = getWindow().getDecorView();
        rootView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
                // When the system bars come back while immersive mode is on, they are hidden again
                // 5 seconds later by scheduleImmersiveHide.
                if (isImmersiveModeEnabled() && (i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    scheduleImmersiveHide();
                }
            }
        });

        {
            // Runs on first launch only. The fake-flash default is set before done_first_time is
            // written, so it happens once.
            boolean has_done_first_time = sharedPreferences.contains("done_first_time");
            if (!has_done_first_time) {
                applyFakeFlashForDevice();
            }

            if (!has_done_first_time) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putBoolean("done_first_time", true);
                editor.apply();
            }
        }

        // Maps the launch intent's action to the video preference; it does nothing when state is
        // being restored.
        handleIntentAction(savedInstanceState);

        TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
        isMuted = false;
        // TextToSpeech is created on a worker thread. onInit applies the mute state only when
        // initialisation succeeds.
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
        // Each label is derived from the saved value. A beauty level of "0" gives "beauty", and
        // anything else gives "beauty_selected".
        String beauty_level = sharedPreferences.getString("preference_beauty", "0");
        String beautystatus = (beauty_level != null && beauty_level.equals("0")) ? "beauty" : "beauty_selected";

        String grid_value = sharedPreferences.getString("preference_grid",
                "preference_grid_none");
        // 16 is the length of "preference_grid_", so "preference_grid_none" becomes "none".
        String grid_status = grid_value.substring(16, grid_value.length());

        String photomode = sharedPreferences.getString("preference_photo_mode",
                "preference_photo_mode_std");
        // 22 is the length of "preference_photo_mode_", so "preference_photo_mode_hdr" becomes
        // "hdr".
        String photomode_status = photomode.substring(22, photomode.length());

        String timer_status = sharedPreferences.getString("preference_timer", "0");

        String touchpause_status = sharedPreferences.getString("preference_touch_capture", "none");
        // The default "none" gives "touch_none".
        String touchpause_key = "touch_" + touchpause_status;

        String burst_status = sharedPreferences.getString("preference_burst_mode", "1");
        // The default "1" gives "1x". The timer value likewise gets an "s" below, so "0" gives
        // "0s".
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

        // The order of these adds fixes the indexes that buttonStates.set uses elsewhere: 0
        // beauty, 2 scene, 3 photo mode, 7 ISO, 8 white balance.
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
        // The adapters must exist before the preview resumes, because later taps reach into them.
        uiManager.initAdapters();
        // Posted so that preview.onResume runs once the preview view is attached and laid out.
        preview.getPreviewView().post(new Runnable() {
            @Override
            public void run() {
                preview.onResume();
            }
        });

        View contentView = findViewById(android.R.id.content);
        // The first post after layout marks the layout as ready and records the baseline height
        // that the global layout listener compares against.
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
                if (isLayoutReady) {
                    int[] result = ScreenUtils.getScreenSize(MainActivity.this);
                    int height = result[1];
                    // A changed height, for example when the navigation bar appears or hides,
                    // re-runs onSetup so the pages fit the new size.
                    if (height != lastScreenHeight) {
                        uiManager.onSetup();
                        lastScreenHeight = height;
                    }
                }
            }
        });

        bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
        bottomBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The bottom bar swallows every touch, so touches on it never reach the preview
                // behind it.
                return true;
            }
        });

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // all_download_successful reloads the filter strip. Both camera actions,
                // switch_camera_finished and receiver_camera_start_finished, clear the switch
                // flags and re-enable the button that clickedSwitchCamera disabled.
                if ("all_download_successful".equals(intent.getAction())) {
                    // a filter pack was downloaded: its filters join the strip
                    if (uiManager.filterAdapter != null) {
                        uiManager.filterAdapter.reloadFilters();
                    }
                    uiManager.refreshFilterList();
                } else {
                    // the camera has switched or started: the switch button works again
                    CameraFlags.clearFlags();
                    findViewById(R.id.switch_camera).setEnabled(true);
                }
            }
        };
        // The three actions listed here are the only ones onReceive tells apart. onDestroy
        // unregisters this receiver.
        IntentFilter intentFilter = new IntentFilter("switch_camera_finished");
        intentFilter.addAction("receiver_camera_start_finished");
        intentFilter.addAction("all_download_successful");
        AppReceivers.register(this, receiver, intentFilter);

    }

    /**
     * Shrinks the gallery button away 3 seconds after setGalleryThumbnail showed it. It runs on
     * backgroundTimer's thread and hops to the UI thread for the view work.
     */
    final class GalleryHideTask extends TimerTask {

        @Override
        public final void run() {
            MainActivity.this.runOnUiThread(new Runnable() {

                @Override
                public final void run() {
                    // cancelGalleryHide and clickedGallery set galleryHideTask to null. A run that
                    // was already queued then does nothing.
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
                                // Hidden only after the scale-in has finished, so the shrinking
                                // stays visible.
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
     * Cancels any earlier timer and task so only the latest request is pending. 3 seconds later, i
     * == 0 hides the "HDR off" label; any other value only waits. The start time is recorded in
     * lastTimerStartMillis.
     */
    public final void scheduleAutoHide(final int i) {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        // A daemon timer does not keep the process alive if it is still pending.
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
     * Shows text at a fixed 16 sp and fades it over 2.5 seconds, exactly as showMessage(string,
     * 16) does.
     */
    public final void showMessage(String string) {
        if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            final TextView textView = (TextView) findViewById(R.id.tv_message);
            textView.setTextSize(16.0f);
            textView.setText(string);
            if (messageAnimator != null) {
                // Cancelling an ObjectAnimator also fires its onAnimationEnd, and the old listener
                // hides the view. That is why VISIBLE is set only after the cancel.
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
     * Animates translationX from its current value to the screen width over 400 ms, moving the
     * view off the right edge. When it ends it sends message 2 so animationHandler brings the bars
     * back.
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
     * When the folder chooser closes: restores the camera window flags, makes the black overlay
     * transparent and saves the chosen folder. displayName is null when nothing was chosen, and
     * setSaveLocation then does nothing.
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
     * Moves to the next supported photo mode. It first clears what the modes cannot be combined
     * with: stickers, a colour filter, a beauty level and any open panel. It then saves the mode,
     * updates buttonStates[3], shows the mode's name and reapplies the camera settings.
     */
    public final void cyclePhotoMode() {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String filter = sharedPreferences.getString("preference_filter", "Original");
        String beauty = sharedPreferences.getString("preference_beauty", "0");

        // Stickers are removed before the mode changes.
        if (hasStickers()) {
            stickerView.clear();
        }
        // A filter is reset to Original, and the preview filter cleared, before any mode change.
        if (!filter.equals("Original")) {
            editor.putString("preference_filter", "Original");
            editor.apply();
            BeautyPreviewView beautyview = (BeautyPreviewView) preview.getPreviewView();
            beautyview.setFilter(MagicFilterType.NONE);
            uiManager.refreshFilterList();

        }
        if (!beauty.equals("0")) {
            editor.putString("preference_beauty", "0");
            editor.apply();
            BeautyPreviewView beautyview = (BeautyPreviewView) preview.getPreviewView();
            beautyview.setFilter(MagicFilterType.NONE);
            uiManager.refreshBeautyList();
            buttonStates.set(0, "beauty");
            TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");

        }

        // Any open panel (sticker, filter or beauty) is closed first.
        boolean settingsInvisible = isSettingUp || filterPanelShown || keepScreenOn;
        if (settingsInvisible) {
            resetControlsLayout();

        }

        List<String> supported = new ArrayList<String>();
        supported.add("preference_photo_mode_std");

        // HDR is offered only when isCamera2Available holds: Lollipop, enough memory and a camera2
        // preview.
        if (isCamera2Available()) {
            supported.add("preference_photo_mode_hdr");
        }
        // The negated comparison of two equal literals is false, so DRO and exposure bracketing
        // are never added here and the list holds at most std and hdr.
        if (isLollipop() && !TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            supported.add("preference_photo_mode_dro");
        }
        if (preview.supportsExposureBracketing && !TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            supported.add("preference_photo_mode_expo_bracketing");
        }

        int index = supported.indexOf(sharedPreferences.getString("preference_photo_mode",
                "preference_photo_mode_std"));
        // Wraps around. With [std, hdr], std (index 0) becomes hdr and hdr (index 1, the last)
        // becomes std. A saved mode missing from the list gives indexOf -1, which becomes index 0,
        // std.
        if (index == supported.size() - 1) {
            index = 0;
        } else {
            index++;
        }
        String new_mode = supported.get(index);
        editor.putString("preference_photo_mode", new_mode);
        editor.apply();
        // Keeps the more-menu label in step. For example, "preference_photo_mode_hdr" with the
        // 22-character prefix removed gives "hdr".
        buttonStates.set(3, new_mode.substring(22, new_mode.length()));
        TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
        MobclickAgent.onEvent(this, "main_click_mode_" + new_mode.substring(22, new_mode.length()));
        switch (new_mode) {
            case "preference_photo_mode_std":
                showMessage(getResources().getString(R.string.normal), 16);
                if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                    View vHdrMode = findViewById(R.id.rl_camera2_hdr_mode);
                    if (vHdrMode.isShown()) {
                        findViewById(R.id.rl_camera2_hdr_mode).setVisibility(View.GONE);
                    }
                    MobclickAgent.onEvent(this, "main_clcik_hdr");
                }
                break;
            case "preference_photo_mode_hdr":
                showMessage(getResources().getString(R.string.hdr), 16);
                if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                    findViewById(R.id.rl_camera2_hdr_mode).setVisibility(View.VISIBLE);
                    // Switching to HDR closes the more menu if it is showing.
                    if (actionBar != null && actionBar.isShowing()) {
                        actionBar.dismiss();
                    }
                    MobclickAgent.onEvent(this, "main_click_hdroff");
                }
                break;
            case "preference_photo_mode_dro":
                showMessage(getResources().getString(R.string.dro), 16);
                break;
            case "preference_photo_mode_expo_bracketing":
                showMessage(getResources().getString(R.string.expo), 16);
                break;
            default:
                showMessage(getResources().getString(R.string.normal), 16);
                break;
        }
        TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
        applyPreferences();
        boolean is_std = new_mode.equals("preference_photo_mode_std");
        // In standard mode the switch-camera button is hidden unless page 1 is current.
        if (is_std && TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") && uiManager.getCurrentPage() != 1) {
            findViewById(R.id.switch_camera).setVisibility(View.INVISIBLE);
        }
    }
    /**
     * When true, onBackPressed does nothing. unlockScreen clears it.
     */
    public boolean inPreferences;
    /**
     * Set by clickedConceal and cleared by clickedConcealCircle. In showPanel, the shutter offset
     * follows the bottom bar while it is true. In clickedRatio it stops the delayed onSetup.
     */
    public boolean firstResume;
    /**
     * True while showPanel has a panel open. onKeyDown closes that panel first on Back, and
     * setGalleryThumbnail uses it with cameraBusy to show the gallery pop-up. resetControlsLayout
     * clears it.
     */
    public boolean hasRecentMedia;
    private boolean beautyModeActive;
    /**
     * Set by applyCameraWindowFlags while settings or the folder dialog cover the camera. It stops
     * immersive re-hiding and noise-triggered capture. applyWindowSettings clears it.
     */
    private boolean focusLocked;
    /**
     * Set when the settings fragment opens. Back then returns through onBackPressed instead of
     * closing camera panels.
     */
    private boolean animating;
    /**
     * Used by onRotationChanged: the previous level, -1 before the first call. The next field
     * holds the time of the last sharp rise (-1 when none is pending), and lastNoiseTriggerTime
     * the time of the last capture it caused.
     */
    private int lastOrientation = -1;
    private long gestureStartTime = -1;
    private long lastNoiseTriggerTime = -1;
    /**
     * onDestroy recycles every bitmap in this map and then clears it.
     */
    private final Map<Integer, Bitmap> bitmapCache = new Hashtable<>();
    /**
     * Threshold that onRotationChanged compares level changes against. startNoiseMonitor sets it
     * from the sensitivity preference; it starts at -1.
     */
    private int lastSoundId = -1;

    /**
     * Shows one of the six option lists and hides the other five. The sticker grid is shown only
     * for sticker types. The hide_mode strip slides in, exposure controls are hidden, and for
     * filter or sticker the shutter and gallery move up beside the comparison button.
     * hasRecentMedia then marks the panel as open.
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
                    findViewById(R.id.ll_stickers).setVisibility(View.GONE);
                }
                break;
        }
        if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            // The sticker grid goes with the sticker-type list and is hidden for every other
            // panel.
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
            // Exposure controls would overlap the panel. Their CameraState flags are cleared so
            // the page knows they are hidden.
            if (findViewById(R.id.exposure_seekbar).isShown()) {
                findViewById(R.id.exposure_seekbar).setVisibility(View.GONE);
                CameraState.exposureBarVisible = false;
            }
            if (findViewById(R.id.ib_exp_lock).isShown()) {
                findViewById(R.id.ib_exp_lock).setVisibility(View.GONE);
                CameraState.exposureLockVisible = false;
            }
            CameraState.exposurePanelActive = false;
            // Returns hide_mode to x = 0, reversing the screen-width shift that animateSlideIn
            // left on it.
            hide_mode.animate().translationX(0).setDuration(400).start();
        }

        View take_photo = findViewById(R. id.take_photo);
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
            // Worked example: shutter topMargin 1500 and height 200, comparison topMargin 1200 and
            // height 100. The shutter rises by 1500+100-(1200+50) = 350 px, which puts its centre
            // on the comparison button's centre line. The gallery button is moved the same way.
            if (R. id.rv_filter == id || R. id.rv_sticker_type == id) {
                View tv_camera2_filter_comparison = findViewById(R.id.tv_camera2_filter_comparison);
                lpFunction =  (RelativeLayout.LayoutParams) tv_camera2_filter_comparison.getLayoutParams();
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                // The shutter stays where it is while pro mode is showing or the beauty list is
                // open.
                if (!settings.getBoolean("preference_show_camera2_pro_mode", false)
                        && !beautyModeActive) {
                    take_photo.animate()
                            .translationY(-(lpTake.topMargin + photoHeight / 2  - (lpFunction.topMargin + lpFunction.height / 2))).setDuration(400).start();
                }
                take_photo.animate().scaleX(0.9f).setDuration(400).start();
                take_photo.animate().scaleY(0.9f).setDuration(400).start();
                View btn_gallery = findViewById(R.id.ll_gallery);
                btn_gallery.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams lpGallery = (RelativeLayout.LayoutParams) btn_gallery.getLayoutParams();
                btn_gallery.animate().translationY(-(lpGallery.topMargin + btn_gallery.getHeight() / 2 - (lpFunction.topMargin + lpFunction.height / 2))).setDuration(400).start();
            }
        }
        hasRecentMedia = true;
    }

    /**
     * Slides the beauty list off to the right by the screen width over 400 ms. The flags are
     * cleared at once, not when the slide ends. The end listener brings the bottom bar back only
     * if pro mode is off and the default page is current.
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
            keepScreenOn = false;
            beautyModeActive = false;
        }
    }

    /**
     * Same result as restoreLayout with no animation (duration 0), used when leaving for video or
     * the gallery page. It does anything only while the beauty list is open.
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
        // Lower-casing with Locale.US keeps the comparison independent of the device language.
        boolean isSamsung = Build.MANUFACTURER.toLowerCase(Locale.US).contains("samsung");
        boolean isOnePlus = Build.MANUFACTURER.toLowerCase(Locale.US).contains("oneplus");
        if (isSamsung || isOnePlus) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("preference_camera2_fake_flash", true);
            editor.apply();
        }
    }

    /**
     * Only on a fresh start: video actions and TILE_VIDEO store video mode, while image-capture
     * actions and TILE_CAMERA store photo mode. TILE_FRONT_CAMERA picks the first front-facing
     * camera and returns without touching the mode. Any other action, including a plain launch,
     * returns without touching the mode.
     */
    private void handleIntentAction(Bundle savedInstanceState) {
        boolean isVideo = true;
        if (savedInstanceState == null) {
            String action = getIntent().getAction();
            if ("android.media.action.VIDEO_CAMERA".equals(action) || "android.media.action.VIDEO_CAPTURE".equals(action)) {
            } else {
                if ("android.media.action.IMAGE_CAPTURE".equals(action) || "android.media.action.IMAGE_CAPTURE_SECURE".equals(action) || "android.media.action.STILL_IMAGE_CAMERA".equals(action) || "android.media.action.STILL_IMAGE_CAMERA_SECURE".equals(action)) {
                    isVideo = false;
                } else if ("net.sourceforge.opencamera.TILE_CAMERA".equals(action)) {
                    isVideo = false;
                } else if ("net.sourceforge.opencamera.TILE_VIDEO".equals(action)) {
                } else {
                    if ("net.sourceforge.opencamera.TILE_FRONT_CAMERA".equals(action)) {
                        int cameraIndex = 0;
                        // If no camera faces front, the loop ends and cameraId keeps its earlier
                        // value.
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
                    return;
                }
            }
            this.appInterface.setVideoPref(isVideo);
        }
    }

    /**
     * Breaks the references that helpers hold back to this activity or its context, recycles the
     * overlay bitmaps and the bitmap cache, releases RenderScript, shuts down text-to-speech and
     * cancels the hide timers. super.onDestroy runs last.
     */
    @Override
    protected void onDestroy() {
        // The editing flags are cleared only when both are set.
        if (CameraState.editingActive && CameraState.editingBusy) {
            CameraState.editingActive = false;
            CameraState.editingBusy = false;
        }
        if (this.receiver != null) {
            unregisterReceiver(this.receiver);
        }
        if (this.appInterface != null) {
            MyApplicationInterface applicationInterface = this.appInterface;
            if (applicationInterface.uiController != null) {
                PreviewOverlay overlayRenderer = applicationInterface.uiController;
                if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                    // Each overlay bitmap is recycled and its field set to null, so nothing draws
                    // a recycled bitmap later.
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
            if (applicationInterface.imageSaver != null) {
                ImageSaver imageSaver = applicationInterface.imageSaver;
                if (imageSaver.hdrProcessor != null) {
                    HDRProcessor hdrProcessor = imageSaver.hdrProcessor;
                    if (hdrProcessor.renderScript != null) {
                        // The HDR processor's RenderScript context is destroyed before the
                        // reference to it is dropped.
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
            // These references are cut after the helpers above are cleaned, because that cleanup
            // reaches the helpers through appInterface.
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

        // RenderScript.releaseAllContexts exists only from API 23.
        if (Build.VERSION.SDK_INT >= 23) {
            RenderScript.releaseAllContexts();
        }

        if (bitmapCache != null) {
            for (Map.Entry<Integer, Bitmap> integerBitmapEntry : bitmapCache.entrySet()) {
                integerBitmapEntry.getValue().recycle();
            }
            bitmapCache.clear();
        }

        // stop ends any speech in progress and shutdown frees the engine. The field is set to null
        // so updateMuteVol skips it.
        if (textToSpeech != null) {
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
        com.seu.magicfilter.utils.MagicParams.context = null;

        if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            if (hideTimer!= null) {
                hideTimer.cancel();
                hideTimer = null;
            }
            if (hideTimerTask != null) {
                hideTimerTask.cancel();
                hideTimerTask = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Fires on a rise of more than lastSoundId followed within 1.5 s by a fall of more than
     * lastSoundId. Example with threshold 100: levels 20, 150 (+130 marks the start) and 30 (-120
     * within 1.5 s) trigger. A capture happens only when audio control is "noise" and 5 s have
     * passed since the last one.
     */
    @Override
    public final void onRotationChanged(int curTime) {
        boolean triggerFlag = false;

        // The first reading only sets the baseline.
        if (lastOrientation == -1) {
            lastOrientation = curTime;
        } else {
            int delta = curTime - lastOrientation;
            if (delta > lastSoundId) {
                gestureStartTime = System.currentTimeMillis();
            } else if (delta < -lastSoundId && gestureStartTime != -1) {
                long duration = System.currentTimeMillis() - gestureStartTime;
                gestureStartTime = -1;
                // A fall after 1.5 s or later still clears the start, so the next rise has to
                // begin a new gesture.
                if (duration < 1500) { triggerFlag = true; }
            }
            lastOrientation = curTime;

            if (triggerFlag) {
                long now = System.currentTimeMillis();
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                boolean flag = settings.getString("preference_audio_control", "none").equals("noise");
                // lastNoiseTriggerTime == -1 lets the first trigger through; after that at least
                // 5000 ms must pass between captures.
                if ((lastNoiseTriggerTime == -1 || now - lastNoiseTriggerTime >= 5000) && flag) {
                    lastNoiseTriggerTime = now;
                    onNoiseTrigger();
                }
            }
        }
    }

    /**
     * Speech results that contain "cheese" also end up here.
     */
    private void onNoiseTrigger() {
        // Ignored while a menu is open, focus is locked, or a photo is being taken.
        // takePicture always runs on the UI thread.
        if (!uiManager.isPreviewPageShown() && !focusLocked && !preview.isTakingPhoto()) {
            // runOnUiThread runs the block at once on the UI thread and posts it from any other
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    MainActivity.this.takePicture();
                }
            });
        }
    }

    /**
     * While CameraFlags.isActive() reports true, every key is swallowed by returning true.
     * Otherwise the page gets the key first, and Back then works through the open states in the
     * order the comment below gives.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") || !CameraFlags.isActive()) {
            // The page handles keys such as the volume buttons before Back is considered.
            if (this.uiManager.handleKeyEvent(keyCode, event)) {
                return true;
            } else {
                // Back closes the topmost state first: popup, option panel,
                // beauty layout, animation, sub-page, page level 2, then the default page. Only
                // after all of these does it reach the default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") && uiManager.isPreviewPageShown()) {
                        uiManager.hidePreviewPage(1);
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
                    // While settings are open, Back goes to onBackPressed. While an edit is still
                    // busy, Back is swallowed and nothing closes.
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
                            // The timer state is applied again only when it equals 5. State 4 and
                            // the other states are left as they are.
                            if (uiManager.timerControl.state != 4) {
                                if (uiManager.timerControl.state == 5) {
                                    uiManager.timerControl.applyState(uiManager.timerControl.state);
                                }
                            }
                        }
                        // handled is still true here, so this records a back request for the open
                        // sub-page and the key stops.
                        CameraState.backRequested = handled;
                        return handled;
                    }
                    // Back from page 2 goes to page 1, and from the default page to page 0. Only
                    // after those does the default handling run.
                    if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") && uiManager.getCurrentPage() == 2) {
                        uiManager.setCurrentPage(1);
                        return handled;
                    }
                    if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") && uiManager.isOnDefaultPage()) {
                        uiManager.setCurrentPage(0);
                        return handled;
                    }
                }

                handled = super.onKeyDown(keyCode, event);
                return handled;
            }
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CameraPageBase page = this.uiManager;
        // Releasing either volume key clears its held flag on the page.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // These flags were set when the keys went down. Clearing them on release stops a held
            // key from still counting as pressed.
            page.volumeUpPressed = false;
        } else {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                page.volumeDownPressed = false;
            }
        }
        return super.onKeyUp(keyCode, event);
    }
    private String lastPreferenceKey;
    private int backPressCount = 0;
    private String packageKeyA;
    // the package name reversed
    private String packageKeyB = "rotidetohp.macifles.moc";

    /**
     * When inPhotoMode is true, onResume resumes the preview only while a take-photo request
     * (photoCount == 1) is pending.
     */
    public volatile boolean isProcessing;
    public boolean inPhotoMode;
    /**
     * The last filter chosen from the strip. Choosing the same filter again switches to
     * filterTypes[1].
     */
    MagicFilterType currentFilter;

    /*
    传感器事件监听
     */
    final SensorEventListener accelListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // onResume registers these two listeners, which pass every reading straight to the
            // preview.
            preview.onAccelerometerSensorChanged(event);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    final SensorEventListener magnetListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            preview.onMagneticSensorChanged(event);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };


    public final void decreaseZoom() {
        // Moves the zoom bar one step down or up through the page's adjustSeekBar.
        // setExposureProgress passes its value to the exposure bar the same way.
        this.uiManager.adjustSeekBar(R.id.zoom_seekbar, -1);
    }

    public final void increaseZoom() {
        this.uiManager.adjustSeekBar(R.id.zoom_seekbar, 1);
    }
    public final void setExposureProgress(int progress) {
        this.uiManager.adjustSeekBar(R.id.exposure_seekbar, progress);
    }





    @Override
    protected void onStart() {
        super.onStart();
        // The two literals are equal, so packageKeyB is used.
        lastPreferenceKey = !TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")
                ? packageKeyA
                : packageKeyB;
        // the stored key is the package name reversed
        if (!(new StringBuilder(lastPreferenceKey)).reverse().toString().equals(getPackageName())) {
            // When the reversed key does not match the package name, the count rises on every
            // start. clickedGallery adds one more and finishes the activity when the count is
            // exactly 2.
            backPressCount++;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        // The window background was removed in onCreate, so black is painted here to cover the
        // preview's area before it draws.
        getWindow().getDecorView().getRootView().setBackgroundColor(Color.BLACK);
        // Posted so this work runs after the window is attached. An exception anywhere in the
        // block is printed and the remaining steps are skipped.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                try {


                    if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                        preview.onResume();
                    } else {
                        // The preview resumes only outside photo mode or when exactly one photo
                        // has been counted; that count also takes the requested photo.
                        if (!inPhotoMode || photoCount == 1) {
                            preview.onResume();
                            if (photoCount == 1) {
                                takeRequestedPhoto();
                            }
                        }
                    }




                    // SENSOR_DELAY_NORMAL is enough for the orientation and level readings the
                    // preview takes from these sensors.
                    sensorManager.registerListener(accelListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                    sensorManager.registerListener(magnetListener, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
                    orientationListener.enable();
                    // Creates or destroys the speech recogniser to match the audio-control
                    // preference.
                    refreshControls();
                    updateLocationListeners();
                    // Creates the sound pool and its id map. This has to come before loadSound,
                    // which needs both.
                    iniFaceDetection();
                    loadSound(R.raw.beep);
                    loadSound(R.raw.beep_hi);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // These run on every resume, outside the posted block: layout, gallery thumbnail and
        // analytics.
        uiManager.onSetup();
        updateGalleryThumbnail();
        com.umeng.analytics.MobclickAgent.onPageStart("MainActivity");
        com.umeng.analytics.MobclickAgent.onResume(this);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // While settings or the folder dialog hold focusLocked, the system bars stay visible even
        // when focus returns.
        if (!focusLocked){
            if (hasFocus){
                refreshImmersiveMode();
            }
        }
    }






    @Override
    protected void onPause() {
        // The orientation helper is released before super.onPause. The remaining cleanup is posted
        // to run after the pause has finished.
        releaseOrientationListener();
        super.onPause();
        getWindow().getDecorView().post(new PauseCleanupTask(this));
        com.umeng.analytics.MobclickAgent.onPageEnd("MainActivity");
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The preview adjusts before the activity handles the new configuration.
        preview.handleConfigurationChanged();
        super.onConfigurationChanged(newConfig);
    }

    private void releaseOrientationListener() {
        appInterface.orientationHelper.release();
    }


    /**
     * Flips the exposure-lock preference and then reads it back. apply updates the in-memory value
     * at once, so the read sees the new state. Lock hides the exposure bar if it is showing;
     * unlock shows it if it is hidden.
     */
    public void clickedLockExp(View view) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor dialogEditor = sharedPreferences.edit();
        dialogEditor.putBoolean("preference_camera2_not_pro_mode_explock", !sharedPreferences.getBoolean("preference_camera2_not_pro_mode_explock", false));
        dialogEditor.apply();
        final View exposure_seekbar = this.findViewById(R.id.exposure_seekbar);
        if (sharedPreferences.getBoolean("preference_camera2_not_pro_mode_explock", false)) {
            showMessage("Exp Lock", 25);
            uiManager.setExposureLocked(true);
            if (exposure_seekbar.isShown()) {
                exposure_seekbar.setVisibility(View.INVISIBLE);
            }
            MobclickAgent.onEvent(this, "main_click_explock");
        } else {
            showMessage("Exp Unlock", 25);
            uiManager.setExposureLocked(false);
            if (exposure_seekbar.isShown()) {
            } else {
                exposure_seekbar.setVisibility(View.VISIBLE);
            }
            MobclickAgent.onEvent(this, "main_click_explock_off");
        }
    }

    /**
     * Tapping the HDR badge hides it and advances to the next mode. With [std, hdr] that is std.
     */
    public void clickedHdr(View view) {
        findViewById(R.id.rl_camera2_hdr_mode).setVisibility(View.INVISIBLE);
        cyclePhotoMode();
        uiManager.refreshMoreMenu();

    }

    /**
     * Builds the more-menu dialog once. Its window has no dim and a transparent background and
     * sits at the top centre, 60 dp down. The pro-mode and HDR strips are hidden while it is open,
     * and the dismiss listener restores them from the preferences.
     */
    public void clickedMore(View view) {
        if(actionBar == null){
            actionBar = uiManager.createMoreMenuDialog(buttonStates);
        }
        if(actionBar != null){
            Window window = actionBar.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams wl = window.getAttributes();
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // applyDimension converts 60 dp to pixels. At density 3.0 that is 180 px.
            wl.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
            window.setAttributes(wl);
        }
        actionBar.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                boolean show_mode = sharedPreferences.getBoolean("preference_show_camera2_pro_mode", false);
                if (show_mode) {
                    findViewById(R.id.rl_camera2_pro_mode).setVisibility(View.VISIBLE);
                }
                String current_photo_mode = sharedPreferences.getString("preference_photo_mode", "preference_photo_mode_std");
                if (current_photo_mode.equals("preference_photo_mode_hdr")) {
                    findViewById(R.id.rl_camera2_hdr_mode).setVisibility(View.VISIBLE);
                }
            }
        });
        if (findViewById(R.id.rl_camera2_pro_mode).isShown()) {
            findViewById(R.id.rl_camera2_pro_mode).setVisibility(View.GONE);
        }
        if (findViewById(R.id.rl_camera2_hdr_mode).isShown()) {
            findViewById(R.id.rl_camera2_hdr_mode).setVisibility(View.GONE);
        }
        actionBar.show();
        MobclickAgent.onEvent(this, "main_click_more");
    }

    /**
     * Turns pro mode off: saves the switch, hides its strip, slides hide_mode away and brings the
     * bottom bar back unless the preview has locked it. Scene, ISO and white balance go back to
     * "auto" only if the camera lists such modes, and their labels are updated. The camera
     * settings are reapplied when any of the three was not auto.
     */
    public void clickedTvPro(View view) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.edit().putBoolean("preference_show_camera2_pro_mode", false).apply();
        findViewById(R.id.rl_camera2_pro_mode).setVisibility(View.INVISIBLE);
        findViewById(R.id.rv_camera2_pro).setVisibility(View.INVISIBLE);
        final View hideModeView = this.findViewById(R.id.hide_mode);
        animateSlideIn(hideModeView);
        View camera2BottomBar = findViewById(R.id.camera2_bottom_bar);
        if (!camera2BottomBar.isShown()) {
            if (!preview.bottomBarLocked) {
                camera2BottomBar.setVisibility(View.VISIBLE);
            }
        }




        if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            uiManager.refreshMoreMenu();
        }
        if (uiManager.proModeAdapter != null) {
            // Resets the exposure text in the pro-mode list to 0 for the next time pro mode opens.
            uiManager.proModeAdapter.exposureText = "0";
        }

        SharedPreferences.Editor editor;
        String current_value = sharedPreferences.getString("preference_scene_mode", "auto");
        String current_value_two = sharedPreferences.getString("preference_iso", "auto");
        String preference_white_balance = sharedPreferences.getString("preference_white_balance", "auto");
        if (!"auto".equals(current_value)) {
            if (preview.supportedSceneModes != null && preview.supportedSceneModes.size() != 0) {
                editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                editor.putString("preference_scene_mode", "auto");
                editor.apply();
                uiManager.refreshSceneList();
                buttonStates.set(2, "scene");
                TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
            }
        }
        if (!"auto".equals(current_value_two)) {
            if (preview.supportedIsoModes != null && preview.supportedIsoModes.size() != 0) {
                editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                editor.putString("preference_iso", "auto");
                editor.apply();
                uiManager.refreshIsoList();
                buttonStates.set(7, "iso");
                TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
            }
        }
        if (!"auto".equals(preference_white_balance)) {
            List<String> whiteBalances = preview.supportedWhiteBalances;
            if (whiteBalances != null && whiteBalances.size() != 0) {
                editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                editor.putString("preference_white_balance", "auto");
                editor.apply();
                uiManager.refreshWhiteBalanceList();
                buttonStates.set(8, "white_balance");
                TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
            }
        }
        // The reapply runs when any of the three saved values was not auto, even if that value was
        // not reset above.
        if (!"auto".equals(current_value) || !"auto".equals(current_value_two) || !"auto".equals(preference_white_balance)) {
            applyPreferences();
        }
        MobclickAgent.onEvent(this, "main_click_pro_off");
    }

    /**
     * Toggles the beauty list. When it is open, restoreLayout slides it away. Otherwise the list
     * slides in from the right, stickers, the bottom bar and the exposure controls are hidden, and
     * keepScreenOn and beautyModeActive are set.
     */
    public void clickedBeauty(View view) {//点击主页面beauty
        if (uiManager.beautyAdapter == null) {//为空
            uiManager.initBeautyList();
        }
        View ll_stickers = this.findViewById(R.id.ll_stickers);
        if (ll_stickers.isShown()) {
            ll_stickers.setVisibility(View.INVISIBLE);
        }
        if (this.findViewById(R.id.camera2_bottom_bar).isShown()) {
            this.findViewById(R.id.camera2_bottom_bar).setVisibility(View.GONE);
        }

        if (beautyModeActive) {//激活
            restoreLayout();
        } else {
            MobclickAgent.onEvent(this, "main_click_beauty");
            if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                MobclickAgent.onEvent(this, "main_click_skin");
            }
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
            final SurfaceView previewView = (SurfaceView) preview.getPreviewView();
            BeautyChangeListener beautyListener = new BeautyChangeListener(this, previewView, editor);
            // The listener is installed only once, so the first BeautyChangeListener stays in
            // place for the adapter's lifetime.
            if (uiManager.beautyAdapter != null && uiManager.beautyAdapter.listener == null) {
                uiManager.beautyAdapter.listener = beautyListener;
            }
            TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
            // The negated comparison is false, so the else branch below runs and showPanel is not
            // used for beauty.
            if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                showPanel(R.id.rv_beauty);
            } else {
                if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                    final View rv_beauty = this.findViewById(R.id.rv_beauty);
                    rv_beauty.setVisibility(View.VISIBLE);
                    if (this.findViewById(R.id.camera2_bottom_bar).isShown()) {
                        this.findViewById(R.id.camera2_bottom_bar).setVisibility(View.GONE);
                    }
                    if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")){
                        this.findViewById(R.id.ll_stickers).setVisibility(View.GONE);
                    }
                    if (this.findViewById(R.id.exposure_seekbar).isShown()) {
                        this.findViewById(R.id.exposure_seekbar).setVisibility(View.GONE);
                        CameraState.exposureBarVisible = false;
                    }
                    if (this.findViewById(R.id.ib_exp_lock).isShown()) {
                        this.findViewById(R.id.ib_exp_lock).setVisibility(View.GONE);
                        CameraState.exposureLockVisible = false;
                    }
                    CameraState.controlsVisible = false;
                    // setListener(null) removes the end listener that restoreLayout left on this
                    // view's shared animator. Without it, sliding in would bring the bottom bar
                    // back at the end.
                    rv_beauty.animate().translationX(0).setDuration(400).setListener(null).start();
                    keepScreenOn = true;
                    beautyModeActive = true;
                }
            }
            uiManager.refreshBeautyList();
            keepScreenOn = true;
            beautyModeActive = true;
        }
    }


    public void clickedTakePhoto(View view) {
        MobclickAgent.onEvent(this, "main_click_shutter");
        if(TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")){
            // Collapses an expanded sticker panel before shooting.
            if(uiManager.isStickerPanelExpanded()){
                uiManager.setStickerPanelExpanded(false);
            }
        }
        takePicture();
    }

    /**
     * Pausing needs API 24. Worked timing: recording starts at 10,000 ms and is paused at 14,000
     * ms with 0 stored, so 4,000 ms is kept. Resuming sets the start time to now, so the next
     * pause adds only the new stretch.
     */
    public void clickedPauseVideo(View view) {
        if (preview.isVideoRecording()) {
            if (Build.VERSION.SDK_INT < 24) {
                Log.e("Preview", "pauseVideo called but requires Android N");
            } else if (preview.isVideoRecording()) {
                if (preview.videoPaused) {
                    preview.videoRecorder.resume();
                    preview.videoPaused = false;
                    preview.videoStartTime = System.currentTimeMillis();
                    if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                        MobclickAgent.onEvent(preview.getContext(), "main_click_video_on");
                    }
                } else {
                    preview.videoRecorder.pause();
                    preview.videoPaused = true;
                    preview.videoAccumulatedTime = System.currentTimeMillis() - preview.videoStartTime + preview.videoAccumulatedTime;
                    if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                        MobclickAgent.onEvent(preview.getContext(), "main_click_video_off");
                    }
                }
            } else {
                Log.e("Preview", "pauseVideo called but not video recording");
            }
            uiManager.updatePauseVideoButton();
        }
    }


    public void clickedHideMode(View view) {
        resetControlsLayout();
    }

    /**
     * Opens the filter strip. It hides the bottom bar, page indicator and shutter bar and shows
     * the compare button. The filter listener is installed once, then showPanel brings the strip
     * in and filterPanelShown is set.
     */
    public void clickedFilter(View view) {
        MobclickAgent.onEvent(this, "main_click_filter");
        if (uiManager.filterAdapter == null) {//为空
            uiManager.initFilterList();
        }
        if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            if (this.findViewById(R.id.camera2_bottom_bar).isShown()) {
                this.findViewById(R.id.camera2_bottom_bar).setVisibility(View.GONE);
            }
            if(!findViewById(R.id.tv_camera2_filter_comparison).isShown()){
                findViewById(R.id.tv_camera2_filter_comparison).setVisibility(View.VISIBLE);
            }
            uiManager.setPageIndicatorVisibility(View.GONE);
            if (findViewById(R.id.bottom_bar).isShown()) {
                findViewById(R.id.bottom_bar).setVisibility(View.GONE);
            }
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        FilterAdapter.FilterListener filterListener = new FilterAdapter.FilterListener() {
            @Override
            public void onFilterSelected(MagicFilterType filterType, int filterIndex) {
                if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                    if (currentFilter != null) {
                        if (currentFilter == filterType) {
                            filterType = uiManager.filterTypes[1];
                        }
                    }
                    currentFilter = filterType;
                }




                SharedPreferences.Editor editor = prefs.edit();
                View root = preview.getPreviewView();
                if (root instanceof BeautyPreviewView) {
                    ((BeautyPreviewView) root).setFilter(filterType);
                }
                // The saved name comes from a string resource, so the "Original" checks below
                // compare against the resource text.
                String filterName = getResources().getString(FilterHelper.getNameRes(filterType));
                editor.putString("preference_filter", filterName);



                if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                    editor.putString("preference_beauty", "0");
                }
                // Any filter other than Original sets the photo mode back to standard, which hides
                // HDR.
                if (!filterName.equals("Original")) {
                    resetPhotoMode();
                    if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor"))
                        uiManager.setFilterSelected(true);
                } else {
                    if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor"))
                        uiManager.setFilterSelected(false);
                }
                showMessage(filterName, 25);
                if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                    buttonStates.set(0, "beauty");
                }
                editor.apply();
                if (!filterName.equals("Original")) {//id对应的filtername不为原始
                    uiManager.scrollFilterIntoView(filterIndex);
                }
                uiManager.refreshFilterList();//刷新滤镜列表

                EventTracker.logEvent(MainActivity.this, "filter_select_para", filterName);
            }

            @Override
            public void onStoreClick() {
                enterStore();
            }

            @Override
            public void onLutFilterSelected(MagicFilterType filterType, String filterName, int filterIndex) {
                if (currentFilter != null) {
                    if (currentFilter == filterType) {
                        filterType = uiManager.filterTypes[1];
                    }
                }
                currentFilter = filterType;
                SharedPreferences.Editor editor = prefs.edit();

                editor.putString("preference_lut_filter_local_path", filterName).commit();
                View root = preview.getPreviewView();
                if (root instanceof BeautyPreviewView) {
                    ((BeautyPreviewView) root).setFilter(filterType);
                }
                String filterMode = getResources().getString(FilterHelper.getNameRes(filterType));
                editor.putString("preference_filter", filterMode);
                MainActivity.this.findViewById(R.id.filter);
                if (!filterMode.equals("Original")) {
                    resetPhotoMode();
                    uiManager.setFilterSelected(true);
                } else {
                    uiManager.setFilterSelected(false);
                }
                showMessage(filterMode, 25);
                editor.apply();
                if (!filterMode.equals("Original")) {
                    uiManager.scrollFilterIntoView(filterIndex);
                }
                uiManager.refreshFilterList();
                EventTracker.logEvent(MainActivity.this, "filter_select_para", filterMode);
            }
        };
        if (uiManager.filterAdapter != null) {
            if (uiManager.filterAdapter.listener == null) {
                uiManager.filterAdapter.listener = filterListener;
            }
        }
        uiManager.refreshFilterList();
        showPanel(R.id.rv_filter);

        filterPanelShown = true;
        if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            final View ll_stickers = this.findViewById(R.id.ll_stickers);
            if (ll_stickers.isShown()) {
                ll_stickers.setVisibility(View.INVISIBLE);
            }
        }
    }
	public AppState sensorState;
	public boolean previewPaused;
	private boolean isListening;
	private SpeechRecognizer speechRecognizer;
	private boolean firstLaunch;
	ImageView galleryImage;
	public volatile Bitmap lastBitmap;

	/**
	 * With voice control, toggles speech listening in en_US. With noise control, starts or stops
	 * the noise monitor depending on whether cameraController is null. Voice control without a
	 * recogniser does nothing.
	 */
	public void clickedAudioControl(View view) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String audio_control = sharedPreferences.getString("preference_audio_control", "none");
		boolean want_audio_listener = audio_control.equals("voice") ? speechRecognizer != null : audio_control.equals("noise");

		if( want_audio_listener ) {
			if (audio_control.equals("voice") && speechRecognizer != null) {
				if (isListening) {
					speechRecognizer.stopListening();
					isListening = false;
				} else {
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en_US");
					speechRecognizer.startListening(intent);
					isListening = true;
				}
			} else if (audio_control.equals("noise")) {
				if (cameraController != null) {
					stopNoiseMonitor(false);
				} else {
					startNoiseMonitor();
				}
			}
		}
	}

	/**
	 * Wraps to the next camera. With 2 cameras, id 1 gives 0 and id 0 gives 1. While the camera is
	 * closed the current id is returned unchanged.
	 */
	public final int getNextCameraId() {
		int cameraId = preview.getCameraId();

		if( preview.isOpen() ) {
			int n_cameras = preview.cameraControllerManager.getCameraCount();
			cameraId = (cameraId+1) % n_cameras;
		}

		return cameraId;
	}

	/**
	 * Switches to the next camera. The button is disabled first. It is enabled again by the
	 * broadcast receiver, or at once on the path without animation. The flash, torch and LED
	 * buttons are shown to suit the camera being left.
	 */
	public void clickedSwitchCamera(View view) {
		if (galleryImage == null) {
			galleryImage = new ImageView(MainActivity.this);
			ViewGroup previewLayout = (ViewGroup) findViewById(R.id.preview);
			previewLayout.addView(galleryImage);
		}

		// Nothing happens while a capture is still waiting for its thumbnail.
		if (cameraBusy) {
			return;
		}

		View switchButton = findViewById(R.id.switch_camera);
		switchButton.setEnabled(false);

		// The animated path pauses the GL preview on its own thread and plays two halves that
		// slide toward each other and back. For example, a height of 1920 gives an offset of 960
		// (the height shifted right by one, halved). The return leg sets transitionDone.
		if (firstLaunch) {
			if (galleryImage == null) {
				galleryImage = new ImageView(MainActivity.this);
				ViewGroup previewLayout = (ViewGroup) findViewById(R.id.preview);
				previewLayout.addView(galleryImage);
			}

			GlPreviewView glPreviewView = (GlPreviewView) preview.getPreviewView();

			glPreviewView.queueEvent(new Runnable() {
				@Override
				public void run() {
					glPreviewView.onPause();
				}
			});

			final View upView = findViewById(R.id.ll_switch_camera_anim_up);
			final View downView = findViewById(R.id.ll_switch_camera_anim_down);

			upView.setVisibility(View.VISIBLE);
			downView.setVisibility(View.VISIBLE);

			int [] metrics = ScreenUtils.getScreenSize(this);

			final int height = metrics[1];

			final int offset = height >> 1;

			final TranslateAnimation animUp = new TranslateAnimation(0.0F,0.0F,0.0F,offset);

			final TranslateAnimation animDown = new TranslateAnimation(0.0F,0.0F,0.0F,-offset);

			animUp.setDuration(500);
			animDown.setDuration(500);

			final Animation.AnimationListener listener = new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					CameraFlags.transitionDone = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			};
			animUp.setAnimationListener( new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					TranslateAnimation animUp = new TranslateAnimation(0.0F,0.0F,offset,0.0F);
					animUp.setDuration(500);
					animUp.setAnimationListener(listener);
					upView.startAnimation(animUp);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			animDown.setAnimationListener( new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					TranslateAnimation animDown = new TranslateAnimation(0.0F,0.0F,-offset,0.0F);
					animDown.setDuration(500);
					animDown.setAnimationListener(listener);
					downView.startAnimation(animDown);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			upView.startAnimation(animUp);
			downView.startAnimation(animDown);
		}


		CameraFlags.resetFlags();

		View flashButton = findViewById(R.id.flash);
		View ledButton = findViewById(R.id.led);
		View torchButton = findViewById(R.id.torch);

		if (preview.isOpen()) {
			SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			String photo_mode_string = mSharedPreferences.getString("preference_photo_mode", "preference_photo_mode_std");
			SharedPreferences.Editor editor = mSharedPreferences.edit();

			int cameraId = preview.getCameraId();

			// The id here is the camera being left. Leaving camera 0 sets the photo mode back to
			// standard, turns beauty on at level "3" and shows the LED button. Leaving any other
			// camera shows the torch or flash button, depending on supportsTorch.
			if (cameraId == 0) {
				resetPhotoMode();

				BeautyPreviewView beautyPreviewView = (BeautyPreviewView)preview.getPreviewView();
				buttonStates.set(0, "beauty_selected");
				String beautyValue = "3";

				// the result of this check is not used
				TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
				beautyPreviewView.setBeauty(beautyValue);

				editor.putString("preference_beauty", beautyValue);
				editor.apply();
				if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
					uiManager.setBeautySelected(true);
					MobclickAgent.onEvent(MainActivity.this, "main_click_frontcamera");
				}

				uiManager.refreshBeautyList();
				MobclickAgent.onEvent(MainActivity.this, "main_click_front_camera");

				ledButton.setVisibility(View.VISIBLE);
				flashButton.setVisibility(View.INVISIBLE);
				torchButton.setVisibility(View.INVISIBLE);
			}
			else {
				if (photo_mode_string.equals("preference_photo_mode_std") &&
						TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
					MobclickAgent.onEvent(MainActivity.this, "main_click_rearcamera");
				}

				MobclickAgent.onEvent(MainActivity.this, "main_click_rear_camera");


				if (preview.supportsTorch) {
					ledButton.setVisibility(View.INVISIBLE);
					flashButton.setVisibility(View.INVISIBLE);
					torchButton.setVisibility(View.VISIBLE);
				}
				else {
					ledButton.setVisibility(View.INVISIBLE);
					flashButton.setVisibility(View.VISIBLE);
					torchButton.setVisibility(View.INVISIBLE);
				}
			}

			TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");

			// On the animated path the camera is set on a worker thread and the receiver enables
			// the button again later. Otherwise the switch happens here, the page is refreshed if
			// a flag asks for it, and the button comes back at once.
			if (firstLaunch) {
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						int nextCameraId = getNextCameraId();
						preview.setCameraId(nextCameraId);
					}
				});

				thread.start();
			}
			else {
				int nextCameraId = getNextCameraId();
				preview.setCameraId(nextCameraId);
				if (CameraFlags.refreshNeeded) {
					uiManager.resetPreviewState();
					uiManager.onSetup();
				}

				CameraFlags.clearFlags();
				switchButton.setEnabled(true);
			}
			uiManager.updateLayoutForRotation();
		}




	}

	/**
	 * preview.setVideoMode(false) is called first, then appInterface.isVideoMode() decides which
	 * layout to show. Entering video writes every photo-only preference back to its default; both
	 * modes reset the ratio to full screen. The nine labels are then rebuilt and the picture or
	 * video size is worked out for the ratio.
	 */
	public void clickedSwitchVideo(View view) {
		final ImageButton switchView = (ImageButton) findViewById(R.id.switch_video);
		final ImageButton stickerButton = (ImageButton) findViewById(R.id.sticker);
		final ImageButton ledButton = (ImageButton) findViewById(R.id.led);
		final ImageButton flashButton = (ImageButton) findViewById(R.id.flash);
		final ImageButton torchButton = (ImageButton) findViewById(R.id.torch);
		final ImageButton ratioButton = (ImageButton) findViewById(R.id.ratio);
		switchView.setEnabled(false);

		preview.setVideoMode(false);
		switchView.setEnabled(true);

		final RelativeLayout functionBar = (RelativeLayout)findViewById(R.id.rl_function);



		uiManager.clearOverlays();

		if (appInterface.isVideoMode()) {
			if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
				// The beauty list is closed at once because it has no place in video.
				this.restoreLayoutImmediately();

				final View proModeBar = findViewById(R.id.camera2_bottom_bar);
				if (proModeBar.isShown()) {
					proModeBar.setVisibility(View.INVISIBLE);
				}

				final View hideMode = findViewById(R.id.hide_mode);
				if (hideMode.isShown()) {
					hideMode.setVisibility(View.INVISIBLE);
				}

				if (this.hasStickers() && this.stickerView != null) {
					this.stickerView.clear();
				}

				switchView.setImageResource(R.drawable.switch_picture);

				MobclickAgent.onEvent(MainActivity.this, "main_click_videopage");
			}
			else {
				switchView.setImageResource(R.drawable.switch_picture);
			}

			stickerButton.setVisibility(View.INVISIBLE);
			functionBar.setVisibility(View.INVISIBLE);
			flashButton.setVisibility(View.INVISIBLE);
			ratioButton.setVisibility(View.INVISIBLE);

			// Camera 0 gets the torch button; the other cameras get the LED button.
			if (this.preview.getCameraId() == 0) {
				torchButton.setVisibility(View.VISIBLE);
				ledButton.setVisibility(View.INVISIBLE);
			}
			else {
				torchButton.setVisibility(View.INVISIBLE);
				ledButton.setVisibility(View.VISIBLE);
			}

			MobclickAgent.onEvent(MainActivity.this, "main_click_video_button");
		}
		else {
			if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
				final View proModeBar = findViewById(R.id.camera2_bottom_bar);

				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
				boolean showCamera2ProMode = settings.getBoolean("preference_show_camera2_pro_mode", false);

				if (!showCamera2ProMode) {
					if (!proModeBar.isShown()) {
						proModeBar.setVisibility(View.VISIBLE);
					}
				}

				switchView.setImageResource(R.drawable.switch_video);
				MobclickAgent.onEvent(MainActivity.this, "main_click_camerapage");
			}
			else {
				switchView.setImageResource(R.drawable.switch_video);
			}

			stickerButton.setVisibility(View.VISIBLE);
			functionBar.setVisibility(View.VISIBLE);
			ratioButton.setVisibility(View.VISIBLE);
			if (this.preview.getCameraId() == 0) {
				flashButton.setVisibility(View.VISIBLE);
			} else {
				ledButton.setVisibility(View.VISIBLE);
			}

			torchButton.setVisibility(View.INVISIBLE);



			MobclickAgent.onEvent(MainActivity.this, "main_click_camera");
		}
		applyFilterPreferences();

		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		boolean isVideoMode = appInterface.isVideoMode();
		// Resetting these keys makes the labels rebuilt below read defaults: "beauty", "none",
		// "scene", "std", "0s", "touch_none", "1x", "iso" and "white_balance".
		if (isVideoMode) {
			editor.putString("preference_beauty", "0");
			editor.putString(PrefKeys.getFlashKey(appInterface.cameraId), "flash_off");
			editor.putString("preference_grid", "preference_grid_none");
			editor.putString("preference_ratio", "preference_ratio_fs");
			editor.putString("preference_photo_mode", "preference_photo_mode_std");
			editor.putString("preference_timer", "0");
			editor.putString("preference_touch_capture", "none");
			editor.putString("preference_burst_mode", "1");
			editor.putString("preference_scene_mode", "auto");
			editor.putString("preference_iso", "auto");
			editor.putString("preference_white_balance", "auto");

		} else {
			editor.putString("preference_ratio", "preference_ratio_fs");
		}
		editor.apply();

		String beauty_mode_string = "beauty";

		String preference_beauty_mode = mSharedPreferences.getString("preference_beauty", "0");
		String preference_selected_string = preference_beauty_mode.equals("0") ? beauty_mode_string : "beauty_selected";

		String preference_grid_mode = mSharedPreferences.getString("preference_grid", "preference_grid_none");
		// The prefix length is taken from the literal, so for example "preference_grid_none"
		// becomes "none".
		String preference_selected_grid_string = preference_grid_mode.substring("preference_grid_".length(), preference_grid_mode.length());


		String scene_mode_string = "scene";
		String preference_scene_mode = mSharedPreferences.getString("preference_scene_mode", "auto");
		String preference_scene_selected_string = preference_scene_mode.equals("auto") ? scene_mode_string : "scene_selected";

		String preference_photo_mode = mSharedPreferences.getString("preference_photo_mode",
				"preference_photo_mode_std");
		String preference_photo_mode_string =
				preference_photo_mode.substring("preference_photo_mode_".length(), preference_photo_mode.length());

		String preference_timer = mSharedPreferences.getString("preference_timer", "0");
		String timer_mode_string = preference_timer + "s";

		String touch_capture_string = "touch";
		String preference_touch_capture = mSharedPreferences.getString("preference_touch_capture", "none");
		touch_capture_string = touch_capture_string + "_" + preference_touch_capture;


		String preference_burst_mode = mSharedPreferences.getString("preference_burst_mode", "1");
		String burst_mode_string = preference_burst_mode + "x";

		String iso_mode_string = "iso";
		String default_iso_mode = "auto";
		String preference_iso = mSharedPreferences.getString("preference_iso", default_iso_mode);
		String iso_selected_string = preference_iso.equals(default_iso_mode) ? iso_mode_string : "iso_selected";

		String wb_mode_string = "white_balance";
		String wb_mode_default = "auto";
		String preference_wb = mSharedPreferences.getString("preference_white_balance", wb_mode_default);
		String wb_selected_string = preference_wb.equals(wb_mode_default) ? wb_mode_string : "white_balance_selected";

		buttonStates.set(0, preference_selected_string);
		buttonStates.set(1, preference_selected_grid_string);
		buttonStates.set(2, preference_scene_selected_string);
		buttonStates.set(3, preference_photo_mode_string);
		buttonStates.set(4, timer_mode_string);
		buttonStates.set(5, touch_capture_string);
		buttonStates.set(6, burst_mode_string);
		buttonStates.set(7, iso_selected_string);
		buttonStates.set(8, wb_selected_string);

		TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");

		int flashIconId = R.drawable.flash_off;
		int ratioIconId = R.drawable.ratio_none;

		TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
		flashButton.setImageResource(flashIconId);

		TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
		ratioButton.setImageResource(ratioIconId);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// With supportsTorch the size comes from the video-quality map; otherwise it comes from
		// the picture-size map. Both fall back to full screen and rewrite the ratio preference
		// when the saved ratio has no entry.
		if (preview.supportsTorch) {
			SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
			String resPref = sharedPreference.getString("preference_ratio", "preference_ratio_fs");
			SharedPreferences.Editor editor2 = sharedPreference.edit();

			Map<String, String> sizeMap = getPreferredResolutionStrings();

			if (sizeMap == null) {
				// A null map ends the method early, which skips uiManager.onSetup() at the
				// end.
				return;
			}

			String sizeString = sizeMap.get(resPref);

			// Example: a saved 1x1 with no square quality uses the fs entry and stores fs as the
			// ratio.
			if (sizeString == null) {
				sizeString = sizeMap.get("preference_ratio_fs");

				editor2.putString("preference_ratio", "preference_ratio_fs");
				editor2.apply();
			}

			if (sizeString != null) {
				editor2.putString(PrefKeys.getVideoSizeKey(preview.getCameraId()), sizeString);
				editor2.apply();
				applyPreferences();
			}
		}
		else {
			Map<String, CameraDevice.CameraSize> sizeMap = getPreferredPictureSizes();

			String ratio = sharedPreferences.getString("preference_ratio", "preference_ratio_fs");

			SharedPreferences.Editor editor2 = sharedPreferences.edit();

			// getPreferredPictureSizes never returns null, so only an entry can be missing here.
			CameraDevice.CameraSize pictureSize = sizeMap.get(ratio);
			if (pictureSize == null) {
				pictureSize = sizeMap.get("preference_ratio_fs");

				editor2.putString("preference_ratio", "preference_ratio_fs");
				editor2.apply();
			}


			if (pictureSize != null) {
				// Picture sizes are stored as "width height" with one space, for example "4000
				// 3000".
				String pictureSizeString = pictureSize.width + " " + pictureSize.height;

				String pictureSizeKey = PrefKeys.getPictureSizeKey(preview.getCameraId());
				editor2.putString(pictureSizeKey, pictureSizeString);
				editor2.apply();
				applyPreferences();
			}


		}

		// Runs on every path except the early return for a null video map.
		uiManager.onSetup();
	}



	public void clickedExposure(View view) {
	}

	public void clickedExposureLock(View view) {
	}

	public void clickedHome(View view) {
		if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
		// The comparison is true, so Home always goes to page 0.
		uiManager.setCurrentPage(0);
		}
		MobclickAgent.onEvent(MainActivity.this, "main_click_homepage");
	}
    private boolean cameraUpdating = false;
    public boolean overlayVisible;
    /**
     * Set by clickedLed once the LED has been used.
     */
    boolean ledAdjusted;

    /**
     * Stops orientation tracking, pending capture, video and listening, then packs the camera's
     * capabilities into a Bundle for MainSettingsFragment. The window flags are relaxed and the
     * fragment is added to the back stack. animating and settingsOpen are then set so Back goes
     * through onBackPressed.
     */
    public void clickedSettings(View view) {
        MobclickAgent.onEvent(this, "main_click_setting");

        releaseOrientationListener();

        preview.cancelPendingCapture();
        preview.stopVideo(false);
        stopListening();

        final Bundle bundle = new Bundle();
        bundle.putInt("cameraId", preview.getCameraId());
        bundle.putInt("nCameras", preview.cameraControllerManager.getCameraCount());
        bundle.putString("camera_api", preview.cameraController == null ? "None" : preview.cameraController.getApiName());
        bundle.putBoolean("using_android_l", preview.usingCamera2);
        // These two keys carry the memory-class flags from onCreate, not values read from the
        // camera.
        bundle.putBoolean("supports_auto_stabilise", isCameraOpen);
        bundle.putBoolean("supports_force_video_4k", faceDetection);
        bundle.putBoolean("supports_camera2", supportsCamera2);
        bundle.putBoolean("supports_face_detection", preview.supportsFaceDetection);
        bundle.putBoolean("supports_raw", preview.supportsRaw);
        bundle.putBoolean("supports_hdr", isCamera2Available());
        bundle.putBoolean("supports_expo_bracketing", preview.supportsExposureBracketing);
        bundle.putInt("max_expo_bracketing_n_images", preview.maxExpoBracketingImages);
        bundle.putBoolean("supports_exposure_compensation", preview.supportsExposureCompensation());
        bundle.putBoolean("supports_iso_range", preview.supportsIsoRange);
        bundle.putBoolean("supports_exposure_time", preview.supportsExposureTime);
        bundle.putBoolean("supports_white_balance_temperature", preview.supportsWhiteBalanceTemperature);
        bundle.putBoolean("supports_video_stabilization", preview.supportsVideoStabilization);
        bundle.putBoolean("can_disable_shutter_sound", preview.canDisableShutterSound);
        putStringList(bundle, "color_effects", preview.supportedColorEffects);
        putStringList(bundle, "scene_modes", preview.supportedSceneModes);
        putStringList(bundle, "white_balances", preview.supportedWhiteBalances);
        putStringList(bundle, "isos", preview.supportedIsoModes);
        bundle.putString("iso_key", preview.cameraController == null ? "" : preview.cameraController.getIsoKey());

        if (preview.cameraController != null)
            bundle.putString("parameters_string", preview.cameraController.getParametersString());

        // Widths and heights go into parallel arrays at the same index. Each size list is added
        // only when the preview has it.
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

        List<CameraDevice.CameraSize> pictureSizes = preview.supportedPictureSizes;
        if (pictureSizes != null) {
            int[] widths = new int[pictureSizes.size()];
            int[] heights = new int[pictureSizes.size()];
            int i = 0;
            for (CameraDevice.CameraSize size : pictureSizes) {
                widths[i] = size.width;
                heights[i] = size.height;
                i++;
            }
            bundle.putIntArray("resolution_widths", widths);
            bundle.putIntArray("resolution_heights", heights);
        }

        if (preview.getCurrentPictureSize() != null) {
            bundle.putInt("resolution_width", preview.getCurrentPictureSize().width);
            bundle.putInt("resolution_height", preview.getCurrentPictureSize().height);
        }

        // Each quality gets a label. For example, a 1920x1080 profile whose quality is
        // QUALITY_HIGH reads "Highest: Full HD 1920x1080 " followed by the aspect text from
        // describeAspectRatio. Sizes not in the table get no name.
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
                    // The highest quality gets the "Highest: " prefix.
                    if (profile.quality == CamcorderProfile.QUALITY_HIGH) {
                        highest = "Highest: ";
                    }
                    String type = "";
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

        List<CameraDevice.CameraSize> videoSizes = preview.videoQualityHandler.videoSizes;
        if (videoSizes != null) {
            int[] widths = new int[videoSizes.size()];
            int[] heights = new int[videoSizes.size()];
            int i = 0;
            for (CameraDevice.CameraSize size : videoSizes) {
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
        // commitAllowingStateLoss lets the transaction through even after the state has been
        // saved. The PREFERENCE_FRAGMENT tag is how onBackPressed finds it again.
        getFragmentManager()
                .beginTransaction()
                .add(R.id.prefs_container, fragment, "PREFERENCE_FRAGMENT")
                .addToBackStack(null).
                commitAllowingStateLoss();
        animating = true;
        if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor"))
            CameraState.settingsOpen = true;
    }

    /**
     * Cycles off, auto, on and back to off. Example: "flash_on" is at the last index, 2, so it
     * wraps to off. A value not in the list, such as a torch value, gives -1 and so becomes off.
     * The preview gets the new value and a label is shown.
     */
    public void clickedFlash(View view) {
        ImageButton imageButton = (ImageButton) this.findViewById(R.id.flash);
        String currentFlash = this.appInterface.getFlashValue();

        List<String> flashOptions = new ArrayList<>();
        flashOptions.add("flash_off");
        flashOptions.add("flash_auto");
        flashOptions.add("flash_on");

        int indexOfOption = flashOptions.indexOf(currentFlash);
        indexOfOption = indexOfOption == flashOptions.size() - 1 ? 0 : indexOfOption + 1;
        int flashDrawable;
        switch (flashOptions.get(indexOfOption)) {
            case "flash_off":
                flashDrawable = TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") ? R.drawable.flash_off : R.drawable.flash_off;
                break;
            case "flash_on":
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

        // The event name is "main_click_" plus the new value, for example "main_click_flash_auto".
        MobclickAgent.onEvent(this, new StringBuilder("main_click_").append(flashOptions.get(indexOfOption)).toString());

        showMessage(CameraLabels.getFlashLabel(flashOptions.get(indexOfOption)), 0x10);

    }

    /**
     * Cycles the ratio through those on offer, in the order 4x3, 1x1, fs. Example: with [4x3, fs],
     * fs becomes 4x3 and a saved 1x1 that is not on offer (-1) also becomes 4x3. The size for the
     * new ratio is saved and the camera is closed and reopened 400 ms later. Exceptions are caught
     * and printed.
     */
    public void clickedRatio(View view) {
        try {
            ImageButton button = (ImageButton) findViewById(R.id.ratio);

            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            String prefRatio = defaultSharedPreferences.getString("preference_ratio", "preference_ratio_fs");
            SharedPreferences.Editor editor = defaultSharedPreferences.edit();

            if (preview == null)
                return;

            if (preview.videoMode) {
                List<String> offeredRatios = new ArrayList<>();
                Map<String, String> preferredResolutionStrings = getPreferredResolutionStrings();

                if (preferredResolutionStrings.containsKey("preference_ratio_4x3"))
                    offeredRatios.add("preference_ratio_4x3");
                if (preferredResolutionStrings.containsKey("preference_ratio_1x1"))
                    offeredRatios.add("preference_ratio_1x1");
                if (preferredResolutionStrings.containsKey("preference_ratio_fs"))
                    offeredRatios.add("preference_ratio_fs");

                if (offeredRatios.size() > 0) {
                    int ratioIndex = offeredRatios.indexOf(prefRatio);
                    prefRatio = offeredRatios.get(ratioIndex == offeredRatios.size() - 1 ? 0 : ratioIndex + 1);
                    editor.putString("preference_ratio", prefRatio);
                    editor.apply();
                }

                // Reopening the camera makes the new size take effect. The 400 ms delay lets this
                // click finish first.
                final Handler handler = new Handler();
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        preview.closeCamera();
                        preview.openCamera();
                    }
                };

                final String resolution = preferredResolutionStrings.get(prefRatio);
                final String videoSizeKey = PrefKeys.getVideoSizeKey(this.preview.getCameraId());
                editor.putString(videoSizeKey, resolution);
                editor.apply();

                handler.removeCallbacks(r);
                handler.postDelayed(r, 400);
            } else {
                Map<String, CameraDevice.CameraSize> preferredPictureSizes = getPreferredPictureSizes();
                List<String> offeredRatios = new ArrayList<>();

                if (preferredPictureSizes.containsKey("preference_ratio_4x3"))
                    offeredRatios.add("preference_ratio_4x3");
                if (preferredPictureSizes.containsKey("preference_ratio_1x1"))
                    offeredRatios.add("preference_ratio_1x1");
                if (preferredPictureSizes.containsKey("preference_ratio_fs"))
                    offeredRatios.add("preference_ratio_fs");

                if (offeredRatios.size() > 0) {
                    int ratioIndex = offeredRatios.indexOf(prefRatio);
                    prefRatio = offeredRatios.get(ratioIndex == offeredRatios.size() - 1 ? 0 : ratioIndex + 1);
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

                // The suffix after "preference_ratio_" gives event names such as
                // "main_click_ratio_1x1".
                MobclickAgent.onEvent(this, "main_click_ratio_" + prefRatio.substring("preference_ratio_".length(), prefRatio.length()));

                if (prefRatio.equals("preference_ratio_4x3")) {
                    showMessage("Size 3:4", 0x10);
                } else if (prefRatio.equals("preference_ratio_1x1")) {
                    showMessage("Size 1:1", 0x10);
                } else {
                    showMessage("Full Screen", 0x10);
                }

                final Handler handler = new Handler();
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        preview.closeCamera();
                        preview.openCamera();
                    }
                };

                CameraDevice.CameraSize size = preferredPictureSizes.get(prefRatio);
                final String resolution = size.width + " " + size.height;
                final String resKey = PrefKeys.getPictureSizeKey(this.preview.getCameraId());

                editor.putString(resKey, resolution);
                editor.apply();

                handler.removeCallbacks(r);
                handler.postDelayed(r, 400);
            }

            // Full screen while the function row is showing also re-runs the page layout 400 ms
            // later.
            if (prefRatio.equals("preference_ratio_fs") && !firstResume) {
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        scaleSurfaceView();
                    }
                };
                handler.removeCallbacks(r);
                handler.postDelayed(r, 400);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The LED works through the exposure bar. Both turning it off and turning it on set the bar to
     * position -minExposure, for example 12 when minExposure is -12. Turning it on also records
     * ledTurnedOnTime.
     */
    public void clickedLed(View view) {
        final MySeekBar exposureSeekbar = (MySeekBar) findViewById(R.id.exposure_seekbar);
        ledAdjusted = true;

        ImageButton button = (ImageButton) findViewById(R.id.led);
        if (button.isSelected()) {
            exposureSeekbar.setProgress(-preview.minExposure);
            button.setSelected(false);
            button.setImageResource(!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") ? R.drawable.led_off : R.drawable.led_off);
        } else {
            int progress;
            if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                // The negated comparison is false, so this half-maximum position is not used.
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
                preview.ledTurnedOnTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * applyPreferences calls this to turn the LED button off before the settings are reapplied.
     */
    public final void resetLedState() {
        if (((ImageButton) findViewById(R.id.led)).isSelected()) {
            ImageButton ledButton = (ImageButton) findViewById(R.id.led);
            ledButton.setImageResource(TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") ? R.drawable.led_off : R.drawable.led_off);
            ledButton.setSelected(false);
        }
    }

    public final void resetTorchState() {
        ImageButton torchButton = (ImageButton) findViewById(R.id.torch);
        if (torchButton.isSelected()) {
            torchButton.setImageResource(TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") ? R.drawable.flash_off : R.drawable.flash_off);
            torchButton.setSelected(false);
        }
        // The flash goes back to camera 0's saved value, with flash_off as the default.
        preview.setFlashValue(PreferenceManager.getDefaultSharedPreferences(this).getString(PrefKeys.getFlashKey(0), "flash_off"));
    }

    /**
     * Toggles the torch. Selected means flash_torch is applied; deselected means flash_off. The
     * button's selected state is the only record of it.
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
     * Resets LED and torch, works out the picture size for the saved ratio (falling back to full
     * screen), records the save folder, and re-runs page, speech and location setup. The camera is
     * then closed and reopened, or its setup is re-run in place.
     */
    public final void applyPreferences() {
        resetLedState();
        resetTorchState();

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String prefRatio = defaultSharedPreferences.getString("preference_ratio", "preference_ratio_fs");
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();

        Map<String, CameraDevice.CameraSize> preferredPictureSizes = getPreferredPictureSizes();
        CameraDevice.CameraSize pictureSize = preferredPictureSizes.get(prefRatio);

        // Example: a saved 1x1 on a camera with no square size uses the fs size and rewrites the
        // ratio to fs.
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
        this.frontFolders.addToHistory(this.appInterface.storageUtils.getSaveLocation(), true);

        // Decide whether the camera has to be closed and opened again
        boolean cameraNeedReopen = false;
        // A reopen is needed when the saved scene mode differs from the one the controller
        // reports. Where the state asks for a reopen on mode changes, one is also needed when the
        // requested mode and the enabled mode differ.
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

        this.uiManager.onSetup();
        String identifier = PreferenceManager.getDefaultSharedPreferences(this).getString("preference_audio_control", "none");
        identifier.equals("none");

        this.refreshControls();
        updateLocationListeners();
        // With no controller there is nothing to reconfigure, so the camera is opened again.
        if (cameraNeedReopen || preview.cameraController == null) {
            preview.closeCamera();
            preview.openCamera();
        } else {
            preview.setDisplayOrientation();
            // The lighter path: orientation is set, the preview paused, and setupCamera(false)
            // runs on the open camera.
            preview.pausePreview();
            preview.setupCamera(false);
        }

        cameraUpdating = false;
    }
	/**
	 * Daemon timer on which setGalleryThumbnail schedules GalleryHideTask.
	 */
	private final Timer backgroundTimer = new Timer(true);
	private ValueAnimator galleryColorAnimator;

	/**
	 * Does nothing while inPreferences is set. A back-stack count of 1 means the last settings
	 * level is closing: the title bar hides, the window flags return and the settings are
	 * reapplied. Deeper levels only update the title. With no settings open, an open sub-page
	 * swallows Back.
	 */
	@Override
	public void onBackPressed() {
		MainSettingsFragment fragment = (MainSettingsFragment) getFragmentManager().findFragmentByTag("PREFERENCE_FRAGMENT");
		if (!inPreferences) {
			if (fragment != null) {
				int count = getFragmentManager().getBackStackEntryCount();
				if (count == 1) { // count == 1 means going back to main screen
					findViewById(R.id.title_bar).setVisibility(View.GONE);
					applyWindowSettings();
					applyPreferences();
				} else {
					fragment.setupTitleBar();
					animating = true;
				}
			} else if (CameraState.subPageOpen) {
				return;
			}

			super.onBackPressed();
		}
	}

	/**
	 * True only on KitKat or later when the preference is "immersive_mode_gui" or
	 * "immersive_mode_everything".
	 */
	public final boolean isImmersiveModeEnabled() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			String immersive_mode = sharedPreferences.getString("preference_immersive_mode", "immersive_mode_low_profile");
			if (immersive_mode.equals("immersive_mode_gui") || immersive_mode.equals("immersive_mode_everything"))
				return true;
		}
		return false;
	}

	private Handler immersiveHandler;
	private Runnable immersiveRunnable;

	/**
	 * Replaces any pending hide with a new one. After 5 seconds the bars are hidden unless
	 * focusLocked is set or a sub-page is open.
	 */
	private void scheduleImmersiveHide() {
		if (immersiveHandler != null && immersiveRunnable != null) {
			immersiveHandler.removeCallbacks(immersiveRunnable);
		}

		immersiveHandler = new Handler();
		immersiveRunnable = new Runnable() {
			@Override
			public void run() {
				if (!focusLocked && !CameraState.subPageOpen)
					if (isImmersiveModeEnabled()) {
						setImmersiveUi(true);
					}
			}
		};

		immersiveHandler.postDelayed(immersiveRunnable, 5000);
	}

	/**
	 * Outside immersive mode, setImmersiveUi(true) applies low profile or nothing at once. In
	 * immersive mode the hide is scheduled instead.
	 */
	public final void refreshImmersiveMode() {
		if (!isImmersiveModeEnabled()) {
			setImmersiveUi(true);
		} else {
			scheduleImmersiveHide();
		}
	}

	final void setImmersiveUi(boolean enabled) {
		if (enabled) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isImmersiveModeEnabled()) {
				// The sticky flags hide both bars. A swipe brings them back, and the visibility
				// listener in onCreate then schedules the next hide.
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
			} else {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
				String immersive_mode = sharedPreferences.getString("preference_immersive_mode", "immersive_mode_low_profile");
				if (immersive_mode.equals("immersive_mode_low_profile")) {
					// Low profile dims the bars without hiding them. Any other non-immersive
					// preference leaves them fully shown.
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				} else {
					getWindow().getDecorView().setSystemUiVisibility(0);
				}
			}
		} else {
			getWindow().getDecorView().setSystemUiVisibility(0);
		}
	}

	/**
	 * Camera window: portrait, screen kept on and shown over the lock screen (both true by
	 * default), system bars per the immersive preference. focusLocked is cleared last.
	 * applyCameraWindowFlags undoes all of this.
	 */
	public final void applyWindowSettings() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (sharedPreferences.getBoolean("preference_keep_display_on", true)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		if (sharedPreferences.getBoolean("preference_show_when_locked", true)) {
			getWindow().addFlags(WindowManager. LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		} else {
			getWindow().clearFlags(WindowManager. LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}

		refreshImmersiveMode();
		focusLocked = false;
	}

	/**
	 * For settings and dialogs: free orientation, flags cleared, and brightness -1, which hands
	 * brightness back to the system. The bars are shown and focusLocked is set, which stops
	 * immersive re-hiding and noise capture until applyWindowSettings.
	 */
	private void applyCameraWindowFlags() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().clearFlags(WindowManager. LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		layout.screenBrightness = -1.0f;
		getWindow().setAttributes(layout);

		setImmersiveUi(false);
		focusLocked = true;
	}

	/**
	 * A black layer: alpha 0 (hide true) shows the camera, and alpha 1 covers it.
	 */
	public final void setHideOverlay(boolean hide) {
		ViewGroup hideContainer = (ViewGroup) findViewById(R.id.hide_container);
		hideContainer.setBackgroundColor(Color.BLACK);
		hideContainer.setAlpha(hide ? 0 : 1);
	}

	final void setGalleryThumbnail(Bitmap thumbnail) {
		CircleImageView galleryImageView = (CircleImageView) findViewById(R.id.gallery);
		// The thumbnail is cropped to a centred square. For example, 480x640 (taller than wide)
		// starts 80 px down and keeps 480x480, and 640x480 starts 80 px in.
		int height = thumbnail.getHeight();
		int width = thumbnail.getWidth();
		// 裁剪为居中的正方形
		Bitmap finalThumbnail = height > width ?
				Bitmap.createBitmap(thumbnail, 0, (height - width) / 2, width, width) :
				Bitmap.createBitmap(thumbnail, (width - height) / 2, 0, height, height);
		galleryImageView.setImageBitmap(finalThumbnail);

		// While the page is still loading the gallery, the placeholder icon replaces the
		// thumbnail.
		if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") && uiManager.isGalleryLoading()){
			((CircleImageView) findViewById(R.id.gallery)).setImageResource(R.drawable.gallery);
		}

		this.lastBitmap = finalThumbnail;

		// After a capture with a panel open, the hidden gallery button pops in and is scheduled to
		// shrink away 3 seconds later. Any earlier schedule is cancelled first.
		if (hasRecentMedia && this.cameraBusy) {
			final View currentView = findViewById(R.id.ll_gallery);
			currentView.setVisibility(View.VISIBLE);
			currentView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_gallery_scale_out));
			if (isGalleryHideScheduled()) {
				cancelGalleryHide();
			}
			// filterApplied is the flag isGalleryHideScheduled reads. It is set here and cleared
			// by cancelGalleryHide.
			this.filterApplied = true;
			backgroundTimer.schedule(galleryHideTask = new GalleryHideTask(), 3000);
		}
		// Clearing cameraBusy here allows the next camera switch.
		this.cameraBusy = false;
	}

	private TimerTask galleryHideTask;

	/**
	 * Cancels the task and clears the flag only while a hide is scheduled.
	 */
	public final void cancelGalleryHide() {
		if (isGalleryHideScheduled()) {
			if (galleryHideTask != null) {
				galleryHideTask.cancel();
				galleryHideTask = null;
			}
			this.filterApplied = false;
		}
	}

	public final boolean isGalleryHideScheduled() {
		return this.filterApplied;
	}

	private boolean filterApplied;

	/**
	 * Loads the newest photo or video thumbnail on a background thread and puts it on the gallery
	 * button, or the default icon when none is found.
	 */
	public final void updateGalleryThumbnail() {
		AsyncTask<Void, Void, Bitmap> startupGalleryThread = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return loadThumbnail();
			}

			// The media rows come from storageUtils. No thumbnail is read while the keyguard is
			// locked.
			private Bitmap loadThumbnail() {
				Bitmap thumbnail = null;
				if (appInterface != null) {
					BitmapHolder storageUtils = appInterface.storageUtils;
					BitmapHolder.ImageInfo lastImage = storageUtils.getLatestMedia(false);
					BitmapHolder.ImageInfo lastVideo = storageUtils.getLatestMedia(true);
					// 取最新的图片或视频
					BitmapHolder.ImageInfo imageInfo = null;
					// Image only gives the image; video only gives the video; both give the newer
					// by date, the image on a tie; neither gives null.
					if (lastImage != null && lastVideo == null) {
						imageInfo = lastImage;
					} else if (lastImage != null || lastVideo == null) {
						if (lastImage != null && lastVideo != null) {
							imageInfo = lastImage.date >= lastVideo.date ? lastImage : lastVideo;
						}
					} else {
						imageInfo = lastVideo;
					}
					KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
					boolean isLocked = myKM != null && myKM.inKeyguardRestrictedInputMode();
					if (imageInfo != null && getContentResolver() != null && !isLocked) {
						try {
							if (imageInfo.video)
								thumbnail = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), imageInfo.id,
										MediaStore.Video.Thumbnails.MINI_KIND, null);
							else
								thumbnail = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), imageInfo.id,
										MediaStore.Images.Thumbnails.MINI_KIND, null);
						} catch (NoClassDefFoundError exception) {
							exception.printStackTrace();
							thumbnail = null;
						}
						// The stored orientation is applied about the centre. createBitmap may
						// hand back the same bitmap, so the original is recycled only when a new
						// one was made.
						if (thumbnail != null && imageInfo.orientation != 0) {
							Matrix matrix = new Matrix();
							matrix.setRotate(imageInfo.orientation, thumbnail.getWidth() * 0.5f, thumbnail.getHeight() * 0.5f);
							try {
								Bitmap rotated_thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);
								if (rotated_thumbnail != thumbnail) {
									thumbnail.recycle();
									thumbnail = rotated_thumbnail;
								}
							} catch (Throwable exception) {
							}
						}
					}
				}
				return thumbnail;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (appInterface != null) {
					BitmapHolder mainHelper = appInterface.storageUtils;
					// Clears the media cached by getLatestMedia so the next lookup queries again.
					if (mainHelper != null)
						mainHelper.cachedMedia = null;
					if (bitmap != null) {
						setGalleryThumbnail(bitmap);
					} else {
						MainActivity.this.showDefaultGalleryIcon();
					}
				}
			}
		};
		startupGalleryThread.execute();
	}

	/**
	 * While saving, the button blinks: a white multiply tint runs from alpha 200 to 63 and back
	 * every 500 ms without end. When the blink stops, the tint is removed and the last image is
	 * shown if no save is queued or running.
	 */
	final void setGalleryProcessing(final boolean blinkState) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final CircleImageView galleryImageView = (CircleImageView) findViewById(R.id.gallery);
				if (blinkState) {
					if (galleryColorAnimator == null) {
						galleryColorAnimator = ValueAnimator.ofInt(Color.argb(200, 255, 255, 255), Color.argb(63, 255, 255, 255));
						galleryColorAnimator.setEvaluator(new ArgbEvaluator());
						galleryColorAnimator.setRepeatCount(ValueAnimator.INFINITE);
						galleryColorAnimator.setRepeatMode(ValueAnimator.REVERSE);
						galleryColorAnimator.setDuration(500);
					}
					galleryColorAnimator.addUpdateListener(animator -> galleryImageView.setColorFilter((Integer) animator.getAnimatedValue(), PorterDuff.Mode.MULTIPLY));
					galleryColorAnimator.start();
				} else if (galleryColorAnimator != null) {
					galleryColorAnimator.cancel();
				}
				// Also runs right after start; the animator's next update puts the tint back.
				galleryImageView.setColorFilter(null);

				if (blinkState == false && appInterface != null) {
					if (!appInterface.isSaveQueued() && !appInterface.isSaveRunning()) {
						uiManager.showLastImage();
					}
				}
			}
		});
	}

	/**
	 * The gallery page path: cancels a pending gallery hide, closes beauty at once, goes to page
	 * 2, counts the visit and may show the rating prompt. The package check at the end can finish
	 * the activity.
	 */
	public void clickedGallery(View view) {
		if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
			MobclickAgent.onEvent(this, "main_click_gallery");
		} else {
			MobclickAgent.onEvent(this, "main_click_priview");
		}
		if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
			loadGalleryImages();
		} else {
			if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") && this.hasRecentMedia) {
				if (this.galleryHideTask != null) {
					this.galleryHideTask.cancel();
					this.galleryHideTask = null;
				}
				View currentView = findViewById(R.id.ll_gallery);
				if (currentView != null) {
					currentView.setVisibility(View.INVISIBLE);
				}
			}
			restoreLayoutImmediately();
			uiManager.setCurrentPage(2);

			if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// key_count_click_gallery counts visits, which RateStarPolicy.shouldShow can read.
				int count = sharedPreferences.getInt("key_count_click_gallery", 0);
				sharedPreferences.edit().putInt("key_count_click_gallery", count + 1).apply();

				if (RateStarPolicy.shouldShow(getApplicationContext())) {
					RateStarHelper.show(this);
				}
			}
		}

		if (!new StringBuilder(lastPreferenceKey).reverse().toString().equals(getPackageName()))
			if (++backPressCount == 2) {
				finish();
			}
	}

	// 获取手机中的图片
	private ArrayList<String> folderPaths;
	/**
	 * folderPaths gathers paths inside the save folder; galleryUris gathers every media path on
	 * the device and is used only when the save folder holds none.
	 */
	private ArrayList<String> galleryUris;

	/**
	 * Merges the image and video rows from MediaStore, sorts them by DATE_ADDED oldest first and
	 * fills the shared image repository. It prefers this app's save folder and otherwise uses all
	 * media; when there is none it hands over an empty list and shows the placeholder.
	 */
	public final void loadGalleryImages() {
		if (folderPaths == null) {
			folderPaths = new ArrayList<>();
		}
		folderPaths.clear();

		List<Image> imageList = new ArrayList<>();
		String filePath = this.mainHelper.getSaveFolder() != null ? this.mainHelper.getSaveFolder().getPath() : null;

		// Each query is sorted by DATE_ADDED, but images and videos are appended one after the
		// other, so the combined list is sorted again below.
		Cursor mCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_ADDED
		}, null, null, MediaStore.Images.Media.DATE_ADDED);
		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
				long dateAdded = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
				imageList.add(new Image(path, dateAdded, null, 0));
			}
			mCursor.close();
		}

		Cursor videoCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.DATE_ADDED
		}, null, null, MediaStore.Video.Media.DATE_ADDED);
		if (videoCursor != null) {
			while (videoCursor.moveToNext()) {
				String path = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA));
				long dateAdded = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
				imageList.add(new Image(path, dateAdded, null, 0));
			}
			videoCursor.close();
		}

		// 按添加时间升序排序
		int count = imageList.size();
		// Selection sort on dateAdded, in n²/2 comparisons. Example: times 30, 10, 20 become 10,
		// 20, 30.
		for (int index = 0; index < count; index++) {
			int minIndex = index;
			for (int i = index + 1; i < count; i++) {
				if (imageList.get(i).dateAdded < imageList.get(minIndex).dateAdded)
					minIndex = i;
			}
			Collections.swap(imageList, index, minIndex);
		}

		if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") && galleryUris == null) {
			galleryUris = new ArrayList<>();
		}

		for (int i = 0; i < count; i++) {
			Image image = imageList.get(i);
			if (image != null) {
				String path = image.path;

				if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") && path != null) {
					galleryUris.add(path);
				}

				// contains is a substring match, so a path containing the folder path anywhere
				// counts as inside it.
				if (path != null && filePath != null && path.contains(filePath)) {
					folderPaths.add(path);
				}
			}
		}

		if (folderPaths != null && folderPaths.size() > 0) {

			if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
				com.ss.camera.media.ImageRepository.setPaths(folderPaths);

				Intent intent = new Intent(this, ShowProductionImageActivity.class);
				intent.putExtra("select_image_from_where", "select_image_from_main");
				intent.putExtra("select_position", 0);
				intent.putExtra("select_image_folder_path", filePath);
				startActivity(intent);
			} else {
				// Cleared and set to null once folder paths exist, so the next call builds the
				// list from scratch.
				if (galleryUris != null && galleryUris.size() != 0) {
					galleryUris.clear();
					galleryUris = null;
				}
				com.ss.camera.media.ImageRepository.setPaths(folderPaths);
				uiManager.setGalleryLoading(false);
			}
		} else {
			if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
				startActivity(new Intent(this, ImageProductionActivity.class));
			} else {
				if (galleryUris != null) {
					com.ss.camera.media.ImageRepository.setPaths(galleryUris);
					uiManager.setGalleryLoading(false);
				} else {
					com.ss.camera.media.ImageRepository.setPaths(new ArrayList<String>());
					((CircleImageView) findViewById(R.id.gallery)).setImageResource(R.drawable.gallery);
					uiManager.setGalleryLoading(true);
				}
			}
		}
	}

	// for SAF
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public final void requestSaveLocationSaf(boolean wasSensorRegistered) {
		// Remembers whether sensors were registered so onActivityResult knows whether to restore
		// the window. Request code 42 marks the folder-tree result.
		sensorsRegistered = wasSensorRegistered;
		Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
		startActivityForResult(intent, 42);
	}

	// for SAF
	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void onActivityResult(int request, int result, Intent data) {
		// Request 42: a picked tree is kept with persistable permission, saved and added to the
		// SAF history. On cancel, SAF is switched off only if no tree was ever stored. Every
		// result is then passed on to the page fragments, and a filter chosen in the shop (request
		// 3, result 1) is applied.
		if (request == 42) {
			if (result == Activity.RESULT_OK && data != null) {
				Uri treeUri = data.getData();
				// Only the read and write grant bits are kept, because
				// takePersistableUriPermission accepts only those.
				final int takeFlags = data.getFlags()
						& (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("preference_save_location_saf", treeUri.toString());
				editor.apply();
				String filename = treeUri.toString();
				if (this.backFolders == null)
					this.backFolders = new LocationHistory(this, "save_location_history_saf", filename);
				this.backFolders.addToHistory(filename, true);
				// getSaveFolder is called so the new location is read once right away.
				appInterface.storageUtils.getSaveFolder();
			} else {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
				String uri = sharedPreferences.getString("preference_save_location_saf", "");
				if (uri.length() == 0) {
					// no SAF save location stored, so switch back to using the standard folder
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("preference_using_saf", false);
					editor.apply();
				}
			}

			if (!sensorsRegistered) {
				applyWindowSettings();
				setHideOverlay(true);
			}
		}

		if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
			if (uiManager.cameraFragment != null) {
				uiManager.cameraFragment.onActivityResult(request, result, data);
			}

			if (uiManager.galleryFragment != null) {
				uiManager.galleryFragment.onActivityResult(request, result, data);
			}

			uiManager.hidePreviewPage(request);
		}

		if (1 == result && 3 == request) {
			final String picPath = data.getStringExtra("apply_filter");
			uiManager.selectFilter(picPath);
			// The filter is first selected in the strip and applied 100 ms later through
			// animationHandler.
			animationHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.applySelectedFilter(picPath);
				}
			}, 100);
		}

	}

	// for SAF
	public final void setSaveLocation(String saveFolder) {
		// A folder equal to the current one is not written. Otherwise it is saved, and the
		// location read back after apply goes into the history.
		if (saveFolder != null) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			if (!appInterface.storageUtils.getSaveLocation().equals(saveFolder)) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("preference_save_location", saveFolder);
				editor.apply();
				this.frontFolders.addToHistory(appInterface.storageUtils.getSaveLocation(), true);
			}
		}
	}
	private boolean sensorsRegistered;

	public void clickedStickerBack(View view) {
		// Goes from a sticker grid back to the list of sticker types.
		findViewById(R.id.ll_stickers).setVisibility(View.GONE);
		findViewById(R.id.rv_sticker_type).setVisibility(View.VISIBLE);
	}

	// 将拍照模式设回标准
	public final void resetPhotoMode() {
		// applyPreferences runs only when the mode actually changed. The HDR badge and the more
		// menu are updated whenever the badge is showing.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		String photoModeString = sharedPreferences.getString("preference_photo_mode", "preference_photo_mode_std");
		if (!photoModeString.equals("preference_photo_mode_std")) {
			editor.putString("preference_photo_mode", "preference_photo_mode_std");
			editor.apply();
			buttonStates.set(3, "std");

			applyPreferences();
		}

		if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") && findViewById(R.id.rl_camera2_hdr_mode).isShown()) {
			findViewById(R.id.rl_camera2_hdr_mode).setVisibility(View.GONE);

			uiManager.refreshMoreMenu();
		}
	}
    public volatile boolean isFocusing;
    /**
     * Created on first use by getSensorHelper.
     */
    private SensorHelper fileSaver;

    SoundPool soundPool;

    final void showFolderDialog() {
        // The black overlay covers the preview while the folder dialog is open, and the window is
        // relaxed for the dialog. DialogDismissFragment reverses both steps.
        setHideOverlay(false);

        applyCameraWindowFlags();

        final DialogDismissFragment fragment = new DialogDismissFragment();
        fragment.show(getFragmentManager(), "FOLDER_FRAGMENT");
    }

    /**
     * A null list adds no key, so the settings screen finds that key missing, not empty.
     */
    private static void putStringList(Bundle bundle, String key, List<String> value) {
        if (value != null) {
            String[] arr = new String[value.size()];
            int i = 0;
            for (String s : value) {
                arr[i] = s;
                i++;
            }
            bundle.putStringArray(key, arr);
        }
    }

    /**
     * Works only while the preview is paused on a capture. It shares the first image flagged for
     * sharing as image/jpeg through a chooser. In every case the last images are cleared and the
     * preview restarts.
     */
    public void clickedShare(View view) {
        if (preview.isPreviewPaused()) {
            MyApplicationInterface.LastImage shareImage = null;

            // share the first image that is flagged for sharing
            for (int i = 0; i < (appInterface.lastImages.size()); i ++) {
                // Once an image is found the remaining entries are skipped, so the first flagged
                // one wins.
                if (shareImage == null) {
                    final MyApplicationInterface.LastImage image = appInterface.lastImages.get(i);
                    if (image.share) {
                        shareImage = image;
                    }
                    else{
                        shareImage = null;
                    }
                }
            }
            if (shareImage != null) {
                Uri uri = shareImage.uri;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                Intent chooserIntent = Intent.createChooser(intent, "Photo");
                appInterface.activity.startActivity(chooserIntent);

            }
            appInterface.clearLastImages();
            preview.startCameraPreview();
        }
    }

    /**
     * While the preview is paused, each last image is deleted, through DocumentsContract when
     * saved with SAF and a URI, or as a plain file otherwise. Each successful deletion is
     * broadcast so media indexes drop the file. The thumbnail is refreshed 500 ms later in every
     * case.
     */
    public void clickedTrash(View view) {
        try {
            if (preview.isPreviewPaused()) {
                for (int i = 0; i < (appInterface.lastImages.size()); i++) {
                    MyApplicationInterface.LastImage image = appInterface.lastImages.get(i);
                    boolean useSaf = appInterface.saveToSaf;
                    Uri uri = image.uri;
                    String str = image.name;
                    boolean deleted;
                    if (useSaf && uri != null) {
                        final File file = appInterface.storageUtils.getFileFromDocumentUri(uri, false);
                        deleted = DocumentsContract.deleteDocument(appInterface.activity.getContentResolver(), uri);
                        if (deleted && file != null) {
                            appInterface.storageUtils.broadcastFile(file, false, false, true);
                        }
                    }else if (str != null) {
                        File file = new File(str);
                        deleted = file.delete();
                        if (deleted) {
                            appInterface.storageUtils.broadcastFile(file, false, false, true);
                        }
                    }
                }
                appInterface.clearLastImages();
                preview.startCameraPreview();
            }

            Handler handler = new Handler();
            handler.postDelayed(new MyApplicationInterface.ThumbnailRefresh(appInterface), 500);
        } catch (Throwable undeclared) {
            // rethrow passes any Throwable on unchanged, checked ones included.
            throw rethrow(undeclared);
        }
    }

    /**
     * Cycles the camera's colour effects. Example: [none, mono, sepia] with sepia saved wraps to
     * none, which is shown as "normal". A saved value not in the list (-1) gives the first entry.
     * Without a list a toast says it is not supported.
     */
    public void clickedSwitchFilter(View view) {
        String value;
        List<String> list = this.preview.supportedColorEffects;
        if (list != null) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

            int currentIndex = list.indexOf(defaultSharedPreferences.getString("preference_color_effect", "none"));
            value = list.get(currentIndex != list.size() - 1 ? currentIndex + 1 : 0);

            SharedPreferences.Editor edit = defaultSharedPreferences.edit();
            edit.putString("preference_color_effect", value);
            edit.apply();
            applyPreferences();
            if (value.equals("none")) {
                value = "normal";
            }
            showMessage(value, 25);
        } else {
            Toast.makeText(this, R.string.do_not_support, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shows text at the given size in sp and fades it to nothing over 2.5 seconds. The view is
     * hidden when the fade ends, including when a new message cancels it.
     */
    public final void showMessage(String str, int i) {
        final TextView textView = (TextView) findViewById(R.id.tv_message);
        textView.setTextSize(i);
        textView.setText(str);
        if (messageAnimator != null) {
            messageAnimator.cancel();
        }
        textView.setVisibility(View.VISIBLE);
        messageAnimator = ObjectAnimator.ofFloat(textView, "alpha", new float[]{1.0f, 0.0f});
        messageAnimator.setDuration(2500);
        messageAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationStart(Animator animation) {
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                textView.setVisibility(View.GONE);
            }

            @Override
            public final void onAnimationCancel(Animator animation) {
            }

            @Override
            public final void onAnimationRepeat(Animator animation) {
            }
        });
        messageAnimator.start();
    }

    /**
     * Opens the sticker panel. The StickerView is looked up and shown on first use, and the type
     * adapter is built if missing. isSettingUp is set; the bottom bar and indicator are hidden;
     * the last selected type is opened again, or the type list when selectedType is 0.
     */
    public void clickedSticker(View view) {
        if (stickerView == null) {
            stickerView = (StickerView) findViewById(R.id.sticker_view);
            stickerView.setVisibility(View.VISIBLE);
        }
        if (uiManager.stickerTypeAdapter == null)
            uiManager.initStickerTypes();
        showPanel(R.id.rv_sticker_type);
        isSettingUp = true;
        if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            if (findViewById(R.id.camera2_bottom_bar).isShown())
                findViewById(R.id.camera2_bottom_bar).setVisibility(View.GONE);

            uiManager.setPageIndicatorVisibility(View.GONE);
            if (uiManager != null) {
                if (uiManager.stickerTypeAdapter != null) {
                    uiManager.stickerTypeAdapter.clearSelection();
                }
                if (CameraState.selectedType == 0) {
                    uiManager.showStickerTypes();
                } else {
                    uiManager.showStickerType(CameraState.selectedIndex);
                }
            }
            findViewById(R.id.bottom_bar).setVisibility(View.INVISIBLE);
        }

        MobclickAgent.onEvent(this, "main_click_stickers");
    }

    public void clickedConceal(View view) {
        PreferenceManager.getDefaultSharedPreferences(this);

        final View function = findViewById(R.id.ll_function);
        final View circle = findViewById(R.id.conceal_circle);

        findViewById(R.id.conceal).setVisibility(View.INVISIBLE);
        // The pivot at the right edge makes the row shrink toward its right side.
        function.setPivotX(function.getWidth());
        function.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationStart(Animator animation) {
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                function.setVisibility(View.INVISIBLE);
                circle.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onAnimationCancel(Animator animation) {
            }

            @Override
            public final void onAnimationRepeat(Animator animation) {
            }
        }).scaleX(0).setDuration(400).start();

        // Hiding the row sets firstResume, which showPanel uses to measure the shutter offset from
        // the bottom bar.
        firstResume = true;

        // With a panel open the shutter is moved to sit against the bottom bar: topMargin 1500,
        // bar topMargin 1300 and height 200 give a lift of 400 px.
        if (hasRecentMedia) {
            View bar = findViewById(R.id.bottom_bar);
            View thumbnail = findViewById(R.id.take_photo);
            RelativeLayout.LayoutParams parent = (RelativeLayout.LayoutParams) bar.getLayoutParams();
            RelativeLayout.LayoutParams child = (RelativeLayout.LayoutParams) thumbnail.getLayoutParams();

            int translationY = -(child.topMargin - parent.topMargin + thumbnail.getHeight());
            thumbnail.animate().translationY(translationY).setDuration(400).start();
        }
    }

    /**
     * Grows the function row back from its right edge, hides the circle and shows the conceal
     * button. When the animation ends, the row may play a short scroll hint. firstResume is
     * cleared, and with a panel open the shutter moves to sit against the function row.
     */
    public void clickedConcealCircle(View view) {
        MobclickAgent.onEvent(this, "main_click_function_button");

        final View function = findViewById(R.id.ll_function);
        final View circle = findViewById(R.id.conceal_circle);
        final View conceal = findViewById(R.id.conceal);

        circle.setVisibility(View.INVISIBLE);
        function.setVisibility(View.VISIBLE);
        function.setPivotX(function.getWidth());
        conceal.setVisibility(View.VISIBLE);
        function.animate().setListener(null).scaleX(1).setDuration(400).setListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationStart(Animator animation) {
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                SharedPreferences default_ = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                // The time is saved on every expansion, so the hint plays only when a full day
                // (86,400,000 ms) has passed since the previous expansion.
                long lastAnimationTime = default_.getLong("preference_last_animation_time", 0);
                long currentTime = System.currentTimeMillis();

                // hint the scrollable function list at most once a day
                if (currentTime - lastAnimationTime > 24 * 60 * 60 * 1000) {
                    final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_function);
                    AnimatorSet anim = new AnimatorSet();
                    // A single-value ofInt runs from 0 to 40. Each frame scrolls by the current
                    // value, and the reverse pass scrolls back by the same kind of steps.
                    ValueAnimator forward = ValueAnimator.ofInt(40).setDuration(500);
                    forward.setInterpolator(new LinearInterpolator());
                    forward.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int land = (Integer) valueAnimator.getAnimatedValue();
                            recyclerView.scrollBy(land, 0);
                        }
                    });
                    ValueAnimator reverse = ValueAnimator.ofInt(40).setDuration(500);
                    reverse.setInterpolator(new LinearInterpolator());
                    reverse.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int land = (Integer) valueAnimator.getAnimatedValue();
                            recyclerView.scrollBy(-land, 0);
                        }
                    });
                    anim.play(forward).before(reverse);
                    anim.start();
                }
                SharedPreferences.Editor editor = default_.edit();
                editor.putLong("preference_last_animation_time", currentTime);
                editor.apply();
            }

            @Override
            public final void onAnimationCancel(Animator animation) {
            }

            @Override
            public final void onAnimationRepeat(Animator animation) {
            }
        }).start();

        firstResume = false;
        if (hasRecentMedia) {
            View bar = findViewById(R.id.rl_function);
            View thumbnail = findViewById(R.id.take_photo);
            RelativeLayout.LayoutParams parent = (RelativeLayout.LayoutParams) bar.getLayoutParams();
            RelativeLayout.LayoutParams child = (RelativeLayout.LayoutParams) thumbnail.getLayoutParams();

            int translationY = -(child.topMargin - parent.topMargin + thumbnail.getHeight());
            thumbnail.animate().translationY(translationY).setDuration(400).start();
        }
    }

    /**
     * Sets cameraBusy and plays the capture animation unless video or burst is running. When the
     * gyro controller is on, it first sets the next target direction for the preview to aim at.
     * Exceptions are printed.
     */
    public final void takePicture() {
        cameraBusy = true;
        if (!appInterface.isVideoRecording() && !appInterface.isBurstActive())
            uiManager.showCaptureAnimation();
        try {
            if (appInterface.controller.enabled) {
                float angleStep = preview.angleStep;

                appInterface.rotationCount++;
                // Each shot advances the target by one angleStep, counting the shots in
                // rotationCount.
                float radians = (float) Math.toRadians(angleStep) * appInterface.rotationCount;

                // unit vector of the next target direction in the horizontal plane
                float angle = radians / 2.0f;
                // Example: angleStep 30 and the first shot give radians 0.5236, a half-angle of
                // 0.2618, sin 0.2588 and -cos -0.9659. The vector is (0.2588, 0, -0.9659).
                float angle_cos = (float) -Math.cos(angle);
                float angle_sin = (float) Math.sin(angle);

                GyroTracker controller = appInterface.controller;
                MyApplicationInterface.TargetReachedListener listener = new MyApplicationInterface.TargetReachedListener(appInterface);
                controller.hasTarget = true;
                controller.targetVector[0] = angle_sin;
                controller.targetVector[1] = 0.0f;
                controller.targetVector[2] = angle_cos;
                // The target counts as reached within 2 degrees, about 0.0349 radians.
                controller.targetAngle = (float) Math.toRadians(2);
                controller.targetListener = listener;
                PreviewOverlay overlay = appInterface.uiController;
                // The overlay draws the same target vector the controller checks against.
                overlay.showTarget = true;
                overlay.targetVector[0] = angle_sin;
                overlay.targetVector[1] = 0.0f;
                overlay.targetVector[2] = angle_cos;
            }
            preview.takePicture();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void unlockScreen() {
        // Removing the locker's touch listener and clearing inPreferences lets Back and touches
        // work again after a fling.
        findViewById(R.id.locker).setOnTouchListener(null);
        inPreferences = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (appInterface != null) {
            bundle.putInt("cameraId", appInterface.cameraId);
            // These three values are what onCreate hands back to MyApplicationInterface.
            bundle.putInt("zoom_factor", appInterface.zoomFactor);
            bundle.putFloat("focus_distance", appInterface.focusDistance);
        }

        // Dropping the support library's saved fragment state means fragments are not rebuilt from
        // it when the activity is recreated.
        if (bundle.containsKey("android:support:fragments")) {
            bundle.remove("android:support:fragments");
        }
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= 21;
    }

    /**
     * HDR needs Lollipop, the large-memory flag from onCreate and a preview that uses camera2.
     */
    public final boolean isCamera2Available() {
        return isLollipop() && isCameraOpen && preview.usingCamera2;
    }

    /**
     * Free space in MiB. getBlockSize is an int, but multiplying by the long block count happens
     * in long, so large volumes do not overflow. Example: 2,621,440 free blocks of 4096 bytes give
     * 10240.
     */
    public final long getAvailableStorageMb() {
        long mb;
        try {
            final File folder = appInterface.storageUtils.getImageFolder();
            if (folder == null) {
                // A missing folder takes the fallback path. That path uses DCIM only when SAF is
                // off and the save location is relative (no leading "/"), and otherwise returns
                // -1.
                throw new IllegalArgumentException();
            }
            final StatFs statFs = new StatFs(folder.getAbsolutePath());
            long availableBlocks = statFs.getAvailableBlocks();
            mb = statFs.getBlockSize() * availableBlocks / 1048576;
        } catch (IllegalArgumentException e) {
            try {
                if (!appInterface.storageUtils.isUsingSAF() && !appInterface.storageUtils.getSaveLocation().startsWith("/")) {
                    final File data = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    final StatFs statFs2 = new StatFs(data.getAbsolutePath());
                    long availableBlocks2 = statFs2.getAvailableBlocks();
                    return statFs2.getBlockSize() * availableBlocks2 / 1048576;
                }
            } catch (IllegalArgumentException e2) {
            }
            mb = -1;
        }
        return mb;
    }

    public final CameraPreview getPreview() {
        return this.preview;
    }

    public final CameraMainPage getUiManager() {
        return this.uiManager;
    }

    public final MyApplicationInterface getAppInterface() {
        return this.appInterface;
    }

    public final SensorHelper getSensorHelper() {
        // Created on first request and reused.
        if (this.fileSaver == null) {
            this.fileSaver = new SensorHelper(this);
        }
        return this.fileSaver;
    }

    public final void stopNoiseMonitor(boolean flag) {
        // release(flag) passes the flag to the session, and the field is set to null so
        // clickedAudioControl sees monitoring as stopped.
        if (this.cameraController != null) {
            this.cameraController.release(flag);
            this.cameraController = null;
        }
    }

    /**
     * Starts the noise monitor and sets its threshold from
     * preference_audio_noise_control_sensitivity: "3" gives 50, "2" gives 75, "1" gives 125, "-1"
     * gives 150, "-2" gives 200, and anything else 100. onRotationChanged fires on smaller swings
     * when the number is smaller. If prepare fails, the session is released and the field set to
     * null.
     */
    public final void startNoiseMonitor() {
        final CameraSession cameraSession = new CameraSession(this);
        this.cameraController = cameraSession;
        if (this.cameraController.prepare()) {
            final CameraSession cameraController = this.cameraController;
            if (cameraController.thread != null) {
                cameraController.thread.start();
            }
            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            final String string = defaultSharedPreferences.getString("preference_audio_noise_control_sensitivity", "0");
            // noise threshold for the chosen sensitivity
            switch (string) {
                default: {
                    this.lastSoundId = 100;
                    break;
                }
                case "3": {
                    this.lastSoundId = 50;
                    break;
                }
                case "2": {
                    this.lastSoundId = 75;
                    break;
                }
                case "1": {
                    this.lastSoundId = 125;
                    break;
                }
                case "-1": {
                    this.lastSoundId = 150;
                    break;
                }
                case "-2": {
                    this.lastSoundId = 200;
                    break;
                }
            }
            MobclickAgent.onEvent(this, "main_audio_capture");
        } else {
            this.cameraController.release(true);
            this.cameraController = null;
        }
    }

    /**
     * With audio control "voice", the recogniser is created once and listens for "cheese".
     * Switching away from voice destroys it.
     */
    private void refreshControls() {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final boolean equals = defaultSharedPreferences.getString("preference_audio_control", "none").equals("voice");
        if (this.speechRecognizer == null && equals) {
            this.speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            if (this.speechRecognizer != null) {
                this.isListening = false;
                this.speechRecognizer.setRecognitionListener((RecognitionListener) new RecognitionListener() {
                    public final void onBeginningOfSpeech() {
                    }

                    public final void onEndOfSpeech() {
                        MainActivity.this.onSpeechStopped();
                    }

                    public final void onEvent(final int n, final Bundle bundle) {
                    }

                    // Every error except code 7 ends listening; code 7 leaves isListening as it
                    // is.
                    public final void onError(final int n) {
                        if (n != 7) {
                            MainActivity.this.onSpeechStopped();
                        }
                    }

                    // Any result containing "cheese" in any letter case triggers a capture through
                    // onNoiseTrigger, which makes the same checks as noise capture.
                    public final void onResults(final Bundle bundle) {
                        MainActivity.this.onSpeechStopped();
                        final ArrayList list = bundle.getStringArrayList("results_recognition");
                        int n = 0;
                        for (int i = 0; list != null && i < ((ArrayList) list).size(); ++i) {
                            if (((String) ((ArrayList) list).get(i)).toLowerCase(Locale.US).contains("cheese")) {
                                n = 1;
                            }
                        }
                        if (n != 0) {
                            MainActivity.this.onNoiseTrigger();
                        } else if (list != null && list.size() > 0) {
                            final StringBuilder sb = new StringBuilder();
                            sb.append((String) list.get(0));
                            sb.append("?");
                        }
                    }

                    public final void onRmsChanged(float n) {
                    }

                    public final void onPartialResults(final Bundle bundle) {
                    }

                    public final void onReadyForSpeech(final Bundle bundle) {
                    }

                    public final void onBufferReceived(final byte[] array) {
                    }
                });
                if (!uiManager.isUiLocked() && !TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                }
            }
        } else if (this.speechRecognizer != null && !equals) {
            this.stopVoiceControl();
        }
    }

    /**
     * Destroys the recogniser and sets it to null, so refreshControls can make a new one later.
     */
    final void stopVoiceControl() {
        if (this.speechRecognizer != null) {
            this.isListening = false;
            this.speechRecognizer.destroy();
            this.speechRecognizer = null;
        }
    }

    /**
     * Used before opening settings: stops noise monitoring and any speech listening.
     */
    public final void stopListening() {
        this.stopNoiseMonitor(true);
        if (this.speechRecognizer != null) {
            this.speechRecognizer.stopListening();
            this.isListening = false;
        }
    }
    public volatile float currentZoom;


    /**
     * Starts location updates when the preference is on and none are running, first asking for
     * location permission on Android M and later. A refusal is handled in
     * onRequestPermissionsResult under code 3. When the preference is off, tracking stops. When it
     * is on and already running, nothing happens.
     */
    private void updateLocationListeners() {
        LocationTracker locationTracker = appInterface.locationTracker;
        boolean locationEnabled = PreferenceManager.getDefaultSharedPreferences(locationTracker.context).getBoolean("preference_location", false);
        if ((locationEnabled && locationTracker.listeners == null)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean 定位许可 = ContextCompat.checkSelfPermission(locationTracker.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                boolean 精确定位许可 = ContextCompat.checkSelfPermission(locationTracker.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                if (!定位许可 || !精确定位许可) {
                    // Without a rationale to show, the permission is requested at once; otherwise
                    // the rationale dialog is shown first. Both use request code 3.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
                    } else {
                        requestPermissionWithRationale(3);
                    }
                    return;
                }
            }
            // index 0 listens to GPS, index 1 to the network provider
            locationTracker.listeners = new LocationTracker.LocationUpdateListener[2];
            // Updates are asked for at least every 1000 ms with no minimum distance, and only from
            // the providers the device has.
            locationTracker.listeners[0] = new LocationTracker.LocationUpdateListener((byte) 0);
            locationTracker.listeners[1] = new LocationTracker.LocationUpdateListener((byte) 0);
            if (locationTracker.locationManager.getAllProviders().contains("network")) {
                locationTracker.locationManager.requestLocationUpdates("network", 1000L, 0.0F, locationTracker.listeners[1]);
            }
            if (locationTracker.locationManager.getAllProviders().contains("gps")) {
                locationTracker.locationManager.requestLocationUpdates("gps", 1000L, 0.0F, locationTracker.listeners[0]);
            }
        } else if (!locationEnabled) {
            locationTracker.stop();
        }
    }

    /**
     * Codes: 0 camera, 1 storage, 2 microphone, 3 location. Other codes show nothing. Before
     * Android M this returns at once. The request is made when the dialog is dismissed, so it
     * comes after the user has read the message.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public final void requestPermissionWithRationale(final int permissionCode) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        String[] permissions = null; // required permissions
        int message_id = 0; // the message to display to the user
        boolean ok = true;
        if (permissionCode == 0) {
            permissions = new String[]{Manifest.permission.CAMERA};
            message_id = R.string.permission_rationale_camera;
        } else if (permissionCode == 1) {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            message_id = R.string.permission_rationale_storage;
        } else if (permissionCode == 2) {
            permissions = new String[]{Manifest.permission.RECORD_AUDIO};
            message_id = R.string.permission_rationale_record_audio;
        } else if (permissionCode == 3) {
            permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            message_id = R.string.permission_rationale_location;
        } else {
            ok = false;
        }
        if (ok) {
            final String[] permissions_f = permissions;
            new AlertDialog.Builder(this).setTitle(R.string.permission_rationale_title).setMessage(message_id).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.ok, null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ActivityCompat.requestPermissions(MainActivity.this, permissions_f, permissionCode);
                }
            }).show();
        }
    }

    /**
     * On API 23 and later, asks for storage permission under code 1, showing the rationale dialog
     * first when Android says it should be shown.
     */
    public final void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissionWithRationale(1);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    /**
     * Codes 0 and 1 restart the preview once granted. Codes 4 and 5 are handed to the page. Code 3
     * retries location when granted and otherwise turns the location preference off, so the
     * request is not repeated on every resume.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }switch (requestCode) {
            case 0: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    preview.restartPreview();
                }
                return;
            }
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    preview.restartPreview();
                }
                return;
            }
            case 4: {
                uiManager.dispatchPermissionsResult(requestCode, grantResults);
                return;
            }case 5: {
                uiManager.dispatchPermissionsResult(requestCode, grantResults);
                return;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    updateLocationListeners();
                } else {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    editor.putBoolean("preference_location", false);
                    editor.apply();
                }
            }
        }
    }


    /**
     * True only when the sticker view exists and holds at least one sticker.
     */
    public final boolean hasStickers() {
         StickerView stickerView = this.stickerView;
        return (stickerView == null || stickerView.getBank().size() == 0) ? false : true;
    }

    /**
     * Closes any option panel: hide_mode slides off, the compare button hides, the shutter returns
     * to its place and size, and a pending gallery hide is cancelled. All panel flags are cleared,
     * and the sticker layout is hidden 400 ms later, after the slide.
     */
    public final void resetControlsLayout() {
        View controlsFlip = findViewById(R.id.hide_mode);
        WindowManager windowManager = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);


        if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            controlsFlip.animate().translationY(controlsFlip.getHeight()).setDuration(400).start();
        } else {
            // Moves hide_mode off the right edge; when it ends, message 2 brings the bars back.
            animateSlideIn(controlsFlip);

            if (findViewById(R.id.tv_camera2_filter_comparison).isShown()) {
                findViewById(R.id.tv_camera2_filter_comparison).setVisibility(View.GONE);
            }
        }


        View takePhotoButton = findViewById(R.id.take_photo);
        takePhotoButton.animate().translationY(0).setDuration(400).start();
        takePhotoButton.animate().scaleX(1).setDuration(400).start();
        takePhotoButton.animate().scaleY(1).setDuration(400).start();

        if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            if (isGalleryHideScheduled())
                cancelGalleryHide();
            // Duration 0 puts the gallery button straight back where showPanel had moved it from.
            findViewById(R.id.ll_gallery).animate().translationY(0).setDuration(0).start();
        }

        TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
        hasRecentMedia = false;

        if (filterPanelShown) {
            filterPanelShown = false;
        }
        if (isSettingUp) {
            isSettingUp = false;
        }
        if (keepScreenOn) {
            keepScreenOn = false;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final View stickersLayout = findViewById(R.id.ll_stickers);
                if (stickersLayout != null) {
                    stickersLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            stickersLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }, 400);
    }

    /**
     * Puts the saved filter and beauty level back on the preview. With filters disabled, the
     * filter button is hidden and no filter is applied. Beauty level "0" applies only the named
     * filter. Any other level applies the beauty first and then the filter, if it is not Original.
     */
    public final void applyFilterPreferences() {
        if (appInterface.isFilterDisabled()) {
            this.findViewById(R.id.filter).setVisibility(View.INVISIBLE);
            ((BeautyPreviewView) preview.getPreviewView()).setFilter(MagicFilterType.NONE);
        } else {
            findViewById(R.id.filter).setVisibility(View.VISIBLE);
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            final String filterName = defaultSharedPreferences.getString("preference_filter", "Original");
            final String beautyLevel = defaultSharedPreferences.getString("preference_beauty", "0");

            View view = preview.getPreviewView();
            if (view instanceof BeautyPreviewView) {
                if (beautyLevel.equals("0")) {
                    ((BeautyPreviewView) view).setFilter(FilterHelper.getFilterTypeByName(filterName));
                    if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")
                            && !filterName.equals("Original")) {
                        uiManager.setFilterSelected(true);
                        currentFilter = FilterHelper.getFilterTypeByName(filterName);
                    }
                } else {
                    ((BeautyPreviewView) view).setBeauty(beautyLevel);
                    if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")
                            && !filterName.equals("Original")) {
                        uiManager.setFilterSelected(true);
                        currentFilter = FilterHelper.getFilterTypeByName(filterName);
                        ((BeautyPreviewView) view).setFilter(currentFilter);
                        uiManager.setBeautySelected(true);
                    }
                }
            }
        }
    }

    public static void openPlayStore(Context context, String applicationId) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("market://details?id=" + applicationId));
        intent.setPackage("com.android.vending");
        if (!tryStartActivity(context, intent)) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + applicationId));
            intent.setPackage(null);
            if (!tryStartActivity(context, intent)) {
                Toast.makeText(context, context.getString(R.string.no_google_play_toast), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns false instead of throwing when no activity handles the intent.
     */
    private static boolean tryStartActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException ex) {
            return false;
        }
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * The byte constructor only delegates to the private no-argument one.
         */
        GestureListener(byte b) {
            this();
        }

        private GestureListener() {
        }

        @Override
        public final boolean onDown(MotionEvent e) {
            // Returning true from onDown lets the detector go on to report the fling.
            return true;
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                ViewConfiguration instance = ViewConfiguration.get(MainActivity.this);
                // The distance threshold is 160 dp in pixels, rounded. At density 2.0 that is 320
                // px. Squares are compared so no square root is needed.
                int i = (int) ((MainActivity.this.getResources().getDisplayMetrics().density * 160.0f) + 0.5f);
                int scaledMinimumFlingVelocity = instance.getScaledMinimumFlingVelocity();
                float x = e1.getX() - e2.getX();
                float y = e1.getY() - e2.getY();


                // A fling that is both longer than the threshold and faster than the system's
                // minimum fling speed unlocks the screen.
                if ((x * x) + (y * y) > ((float) (i * i)) && ((velocityX * velocityX) + (velocityY * velocityY) > ((float) (scaledMinimumFlingVelocity * scaledMinimumFlingVelocity)))) {
                    MainActivity.this.unlockScreen();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Sorts the camera's picture sizes by height/width, within 0.05, into square (1), 4:3 (4/3)
     * and full screen (the screen's h/w or 16/9). A size 3000 wide and 4000 high gives 1.333 and
     * goes in the 4:3 group. Each group then gets one size.
     */
    public final Map<String, CameraDevice.CameraSize> getPreferredPictureSizes() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int w = ScreenUtils.getScreenSize(this)[0];
        int h = ScreenUtils.getScreenSize(this)[1];
        List<CameraDevice.CameraSize> values = this.preview.supportedPictureSizes;

        List<CameraDevice.CameraSize> s_1 = new ArrayList<>();
        List<CameraDevice.CameraSize> s_2 = new ArrayList<>();
        List<CameraDevice.CameraSize> s_3 = new ArrayList<>();

        if (values != null) {
            for (CameraDevice.CameraSize size : values) {
                double ts = (double) size.height / size.width;
                if (Math.abs(ts - 1) < 0.05) {
                    s_1.add(size);
                } else if (Math.abs(ts - 4D / 3) < 0.05) {
                    s_2.add(size);
                } else if (Math.abs(ts - (double) h / w) < 0.05
                        || Math.abs(ts - 16D / 9) < 0.05) {
                    s_3.add(size);
                }
            }
        }

        String preference = preferences.getString("preference_resolution_grade", "medium");
        CameraDevice.CameraSize size_1;
        CameraDevice.CameraSize size_2;
        CameraDevice.CameraSize size_3;

        // The "medium" grade picks a size near half the largest width through chooseBestSize. Any
        // other grade picks the widest.
        if (preference.equals("medium")) {
            size_1 = chooseBestSize(s_1);
            size_2 = chooseBestSize(s_2);
            size_3 = chooseBestSize(s_3);
        } else {
            size_1 = findLargestSize(s_1);
            size_2 = findLargestSize(s_2);
            size_3 = findLargestSize(s_3);
        }

        // Only ratios that found a size get an entry. Callers fall back to "preference_ratio_fs"
        // when a key is missing.
        Map<String, CameraDevice.CameraSize> map = new HashMap<>();
        if (size_2 != null) {
            map.put("preference_ratio_4x3", size_2);
        }
        if (size_1 != null) {
            map.put("preference_ratio_1x1", size_1);
        }
        if (size_3 != null) {
            map.put("preference_ratio_fs", size_3);
        }
        return map;
    }

    /**
     * Returns the widest size; on a tie the earlier one stays. An empty list gives null.
     */
    public static CameraDevice.CameraSize findLargestSize(List<CameraDevice.CameraSize> sizes) {
        CameraDevice.CameraSize result;

        if (sizes.size() == 0) {
            result = null;
        } else {
            result = sizes.get(0);

            for (int j = 1; j < sizes.size(); j++) {
                CameraDevice.CameraSize size = sizes.get(j);
                if (size.width > result.width) {
                    result = size;
                }
            }
        }
        return result;
    }

    /**
     * Reads the width from the first space-separated token of formatResolution, split on "x". For
     * example, "1280x720" gives 1280. Returns the widest entry, the earlier one on a tie, or null
     * for an empty list.
     */
    private String pickWidestResolution(List<String> values) {
        String str;
        if (values.size() == 0) {
            str = null;
        } else {
            str = values.get(0);

            for (int i = 1; i < values.size(); i++) {
                String value = values.get(i);
                String currentMaxWidth = preview.formatResolution(str).split(" ")[0];
                String nextWidth = preview.formatResolution(value).split(" ")[0];
                int currentWidth = Integer.valueOf(currentMaxWidth.split("x")[0]);
                int nextWidth_ = Integer.valueOf(nextWidth.split("x")[0]);

                if (nextWidth_ > currentWidth) {
                    str = value;
                }
            }
        }
        return str;
    }

    /**
     * The candidates are sizes at least half the largest width and at least the screen width; the
     * one closest to half the largest width wins. Example: widths 4000, 3264, 2048 and 1280 with a
     * 1080 screen give 2000 as the target and pick 2048. With widths 1280 and 640 on a 1440 screen
     * there is no candidate, and the width closest to 1440, 1280, is picked.
     */
    public final CameraDevice.CameraSize chooseBestSize(List<CameraDevice.CameraSize> sizes) {
        if (sizes.size() == 0) {
            return null;
        }

        int w = ScreenUtils.getScreenSize(this)[0];
        int preferWidth = findLargestSize(sizes).width / 2;
        List<CameraDevice.CameraSize> values = new ArrayList<>();


        for (int i = 0; i < sizes.size(); i++) {
            CameraDevice.CameraSize size = sizes.get(i);
            if (size.width >= preferWidth && size.width >= w) {
                values.add(size);
            }
        }

        CameraDevice.CameraSize result;

        if (values.size() == 0) {
            result = sizes.get(0);
            for (int i = 1; i < sizes.size(); i++) {
                CameraDevice.CameraSize size = sizes.get(i);
                if (Math.abs(size.width - w) < Math.abs(result.width - w)) {
                    result = size;
                }
            }
        } else {
            result = values.get(0);
            for (int i = 1; i < values.size(); i++) {
                CameraDevice.CameraSize size = values.get(i);
                if (Math.abs(size.width - preferWidth) < Math.abs(result.width - preferWidth)) {
                    result = size;
                }
            }
        }
        return result;
    }

    /**
     * Video counterpart of getPreferredPictureSizes, using height/width against 1, 0.75, the
     * screen's w/h and 0.5625. 1920x1080 gives 0.5625 and goes to full screen. A width or height
     * that cannot be parsed returns null for the whole map.
     */
    private Map<String, String> getPreferredResolutionStrings() {
        int w = ScreenUtils.getScreenSize(this)[0];
        int h = ScreenUtils.getScreenSize(this)[1];
        List<String> values = this.preview.videoQualityHandler.videoQualities;

        List<String> s_1 = new ArrayList<>();
        List<String> s_2 = new ArrayList<>();
        List<String> s_3 = new ArrayList<>();

        if (values != null) {
            for (String v : values) {
                String format = preview.formatResolution(v);
                int wd;
                int hd;
                try {
                    wd = Integer.valueOf(format.split(" ")[0].split("x")[0]);
                    hd = Integer.valueOf(format.split(" ")[0].split("x")[1]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return null;
                }

                double result = (double) hd / wd;

                if (Math.abs(result - 1) < 0.05) {
                    s_1.add(v);
                } else if (Math.abs(result - 0.75) < 0.05) {
                    s_2.add(v);
                } else if (Math.abs(result - (double) w / h) < 0.05
                        || Math.abs(result - 0.5625) < 0.05) {
                    s_3.add(v);
                }
            }
        }

        String s_1_ = pickWidestResolution(s_1);
        String s_2_ = pickWidestResolution(s_2);
        String s_3_ = pickWidestResolution(s_3);

        Map<String, String> map = new HashMap<>();
        if (s_2_ != null) {
            map.put("preference_ratio_4x3", s_2_);
        }
        if (s_1_ != null) {
            map.put("preference_ratio_1x1", s_1_);
        }
        if (s_3_ != null) {
            map.put("preference_ratio_fs", s_3_);
        }
        return map;
    }

    public final void openImagePreview(String path) {
        // Opens the image viewer for the path and plays the slide-in transition.
        Intent intent = new Intent(this, ShowImageActivity.class);
        intent.putExtra("extra_output", path);
        intent.putExtra("extra_from", "pip");
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
    }

    /** set while the preview page must be refreshed once the camera page shows again */
    public boolean pendingPreviewRefresh;
    public Toast proModeToast;

    private void markLayoutReady() {
        // Called from the first post after layout in onCreate.
        isLayoutReady = true;
    }

    final void onSpeechStopped() {
        // Called from the recogniser callbacks, so the next audio-control tap starts listening
        // again.
        isListening = false;
    }

    /** Rethrows any throwable unchecked; declared to return one so callers can write "throw rethrow(t)". */
    private static RuntimeException rethrow(Throwable throwable) {
        // Never returns normally: throwUnchecked always throws.
        MainActivity.<RuntimeException>throwUnchecked(throwable);
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwUnchecked(Throwable throwable) throws T {
        // Because of type erasure the cast to T is not checked at runtime, so any Throwable,
        // checked ones included, is thrown as it is.
        throw (T) throwable;
    }

    /**
     * Used when no recent media thumbnail could be loaded.
     */
    final void showDefaultGalleryIcon() {
        ((ImageView) findViewById(R.id.gallery)).setImageResource(R.drawable.gallery);
    }

    /** The filter shop; a downloaded filter comes back through onActivityResult(3). */
    private void enterStore() {
        // Request code 3 is the one onActivityResult matches together with result 1.
        startActivityForResult(new Intent(this, com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopActivity.class), 3);
    }

    /**
     * The filter group the shop returned: its first filter is picked, as a tap on its tile in the
     * strip picks it.
     */
    private void applySelectedFilter(String path) {
        // Uses the LUT path of the filter listener, which clickedFilter installs. The offset
        // indexes the adapter's filters and filterNames.
        if (path == null) {
            return;
        }
        FilterAdapter adapter = uiManager.filterAdapter;
        int offset = adapter.getOffset(path);
        adapter.listener.onLutFilterSelected(adapter.filters.get(offset), adapter.filterNames.get(offset), offset);
    }

    private void scaleSurfaceView() {
        // The page layout is re-run to fit the full-screen ratio.
        uiManager.onSetup();
    }

    /** A launch that asked for a photo (TakePhoto): takes it once, then clears the request. */
    private void takeRequestedPhoto() {
        // The count is cleared before shooting, so a later resume does not take a second photo.
        photoCount = 0;
        takePicture();
    }

    /** Mutes or unmutes the spoken messages. */
    private void updateMuteVol() {
        // Sets the normal speech rate. While muted, any speech in progress is stopped.
        if (textToSpeech != null) {
            textToSpeech.setSpeechRate(1.0f);
            if (isMuted) {
                textToSpeech.stop();
            }
        }
    }

    /** The sound pool for the beeps, created on the first resume. */
    private void iniFaceDetection() {
        // One stream on the system audio stream. Both objects are created once and kept across
        // resumes.
        if (soundPool == null) {
            soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        }
        if (iconMap == null) {
            iconMap = new SparseIntArray();
        }
    }

    /** Loads a beep into the sound pool once; its sound id is kept in iconMap under the resource id. */
    private void loadSound(int resId) {
        // Loads each resource only once. A second call with the same id finds it in iconMap and
        // does nothing.
        if (soundPool != null && iconMap.indexOfKey(resId) < 0) {
            iconMap.put(resId, soundPool.load(this, resId, 1));
        }
    }

    /** Lays the camera page out again (the preview size may have changed). */
    public final void refreshUi() {
        // Re-runs the page setup so the controls fit the current preview and screen sizes.
        uiManager.onSetup();
    }
}
