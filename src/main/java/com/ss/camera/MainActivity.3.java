package com.ss.camera;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import com.selfiecam.photoeditor.R;
import com.seu.magicfilter.filter.helper.MagicFilterType;
import com.ss.camera.Callbacks.CameraListener;
import com.ss.camera.Preview.CameraPreview;
import com.ss.camera.Preview.view.BeautyPreviewView;
import com.ss.camera.UI.CameraMainPage;
import com.ss.camera.UI.FolderChooserDialog;
import com.ss.camera.UI.adapter.FilterAdapter;
import com.ss.camera.media.CameraState;
import com.umeng.analytics.MobclickAgent;
import java.util.List;
import java.util.TimerTask;

/**
 * 相机拍摄界面
 *
 */
public class MainActivity extends AppCompatActivity implements CameraListener {
    private String lastPreferenceKey;
    private int photoCount = 0;
    private int backPressCount = 0;
    private String packageKeyA;
    private String packageKeyB;

    public List<String> buttonStates;

    public MyApplicationInterface appInterface;
    public CameraPreview preview;
    /**
     * 主页面{@link com.ss.camera.UI.CameraMainPage}
     */
    public CameraMainPage uiManager;
    SettingsHelper backFolders;
    private boolean beautyModeActive;
    public boolean inPreferences;
    public android.support.v7.app.a_2 actionBar;

    public volatile boolean isProcessing;
    /*
   意图接收器
   */
    public BroadcastReceiver configReceiver;
    boolean faceDetection;

    public boolean supportsCamera2;
    public boolean inPhotoMode;
    public boolean keepScreenOn;
    public RelativeLayout rootLayout;

    TextToSpeech textToSpeech;
    SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    /**
     * 方向变化监听器
     */
    OrientationEventListener orientationListener;
    private boolean focusLocked;
    MagicFilterType currentFilter;


    /**
     * 设置保存位置弹窗
     */
    public static final class DialogDismissFragment extends FolderChooserDialog {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // This assumes the hosting activity is MainActivity. The window, overlay and save
            // location are updated before the dialog finishes dismissing.
            final MainActivity activity = (MainActivity) getActivity();
            activity.applyWindowSettings();
            activity.setHideOverlay(true);
            activity.setSaveLocation(chosenFolder); // Sets the current value of the save location
            super.onDismiss(dialog);
        }
    }

    final class GalleryHideTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked on the UI thread when the posted runnable runs, so clearing
                    // galleryHideTask before then skips the hide animation.
                    if (galleryHideTask != null) {
                        Animation animationViewTwo = AnimationUtils.loadAnimation(MainActivity.this, R.anim.anim_gallery_scale_in);
                        final View view = findViewById(R.id.ll_gallery);
                        view.startAnimation(animationViewTwo);
                        animationViewTwo.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The gallery is hidden only after the scale animation ends, and
                                // INVISIBLE keeps its layout space.
                                view.setVisibility(View.INVISIBLE);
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

    /*
    传感器事件监听
     */
    final SensorEventListener accelListener;
    final SensorEventListener magnetListener;


    /**
     * Each zoom step moves the zoom seekbar by one unit in either direction.
     */
    public final void decreaseZoom() {
        this.uiManager.adjustSeekbar(R.id.zoom_seekbar, -1);
    }

    public final void increaseZoom() {
        this.uiManager.adjustSeekbar(R.id.zoom_seekbar, 1);
    }
    public final void setExposureProgress(int progress) {
        this.uiManager.adjustSeekbar(R.id.exposure_seekbar, progress);
    }





    @Override
    protected void onStart() {
        super.onStart();
        // Both literals are identical, so the condition is always false and the key always comes
        // from packageKeyB.
        lastPreferenceKey = !TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")
                ? packageKeyA
                : packageKeyB;
        // the stored key is the package name reversed
        if (!(new StringBuilder(lastPreferenceKey)).reverse().toString().equals(getPackageName())) {
            backPressCount++;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        getWindow().getDecorView().getRootView().setBackgroundColor(Color.BLACK);
        // This is posted to run after the current frame. Any exception is caught and printed,
        // which also skips every step after the one that threw.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                try {


                    // This compares identical literals, so it is always false and only the else
                    // branch runs.
                    if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                        preview.onResume();
                    } else {
                        // The preview resumes only outside photo mode or when exactly one photo
                        // has been counted; that count also restores the taken-photo state.
                        if (!inPhotoMode || photoCount == 1) {
                            preview.onResume();
                            if (photoCount == 1) {
                                setPhotoTaken();
                            }
                        }
                    }




                    sensorManager.registerListener(accelListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                    sensorManager.registerListener(magnetListener, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
                    orientationListener.enable();
                    restorePreviewState();
                    updateLocationListeners();
                    iniFaceDetection();
                    loadSound(R.raw.beep);
                    loadSound(R.raw.beep_hi);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        uiManager.onResume();
        updateGalleryThumbnail();
        com.umeng.analytics.MobclickAgent.a("MainActivity");
        com.umeng.analytics.MobclickAgent.b(this);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is refreshed only when focus is gained and focusLocked is not set.
        if (!focusLocked){
            if (hasFocus){
                refreshImmersiveMode();
            }
        }
    }






    @Override
    protected void onPause() {
        // The orientation helper is released before super.onPause. The rest of the cleanup is
        // posted to run after the pause completes.
        releaseOrientationListener();
        super.onPause();
        getWindow().getDecorView().post(new PauseCleanupTask(this));
        com.umeng.analytics.MobclickAgent.b("MainActivity");
        com.umeng.analytics.MobclickAgent.a(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The preview is told about the change before the framework handles the new configuration.
        preview.handleConfigurationChanged();
        super.onConfigurationChanged(newConfig);
    }

    private void releaseOrientationListener() {
        appInterface.orientationHelper.release();
    }


    public void clickedLockExp(View view) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor dialogEditor = sharedPreferences.edit();
        // This toggles the stored flag. apply() updates the in-memory preferences at once, so the
        // read below already sees the new value.
        dialogEditor.putBoolean("preference_camera2_not_pro_mode_explock", !sharedPreferences.getBoolean("preference_camera2_not_pro_mode_explock", false));
        dialogEditor.apply();
        final View exposure_seekbar = this.findViewById(R.id.exposure_seekbar);
        if (sharedPreferences.getBoolean("preference_camera2_not_pro_mode_explock", false)) {
            showMessage("Exp Lock", 25);
            uiManager.setExposureLockIcon(true);
            if (exposure_seekbar.isShown()) {
                exposure_seekbar.setVisibility(View.INVISIBLE);
            }
            MobclickAgent.b(this, "main_click_explock");
        } else {
            showMessage("Exp Unlock", 25);
            uiManager.setExposureLockIcon(false);
            // When unlocking, the seekbar is only made visible if it is currently hidden; an
            // already shown bar is left alone.
            if (exposure_seekbar.isShown()) {
            } else {
                exposure_seekbar.setVisibility(View.VISIBLE);
            }
            MobclickAgent.b(this, "main_click_explock_off");
        }
    }

    public void clickedHdr(View view) {
        // The HDR indicator is hidden before the mode cycles; the mode icons are refreshed
        // afterwards to match the new mode.
        findViewById(R.id.rl_camera2_hdr_mode).setVisibility(View.INVISIBLE);
        cyclePhotoMode();
        uiManager.updateModeIcons();

    }

    public void clickedMore(View view) {
        if(actionBar == null){
            actionBar = uiManager.createMoreDialog(buttonStates);
        }
        if(actionBar != null){
            Window window = actionBar.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams wl = window.getAttributes();
            // Without the dim the camera preview stays fully visible behind the dialog.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // This places the dialog 60 dp below the top; at density 3.0 that is 180 px.
            wl.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
            window.setAttributes(wl);
        }
        // The dismiss listener restores the pro and HDR indicators that are hidden just before
        // show, based on the stored preferences at dismiss time.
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
        // These indicators are hidden while the dialog is open and brought back by the dismiss
        // listener.
        if (findViewById(R.id.rl_camera2_pro_mode).isShown()) {
            findViewById(R.id.rl_camera2_pro_mode).setVisibility(View.GONE);
        }
        if (findViewById(R.id.rl_camera2_hdr_mode).isShown()) {
            findViewById(R.id.rl_camera2_hdr_mode).setVisibility(View.GONE);
        }
        actionBar.show();
        MobclickAgent.b(this, "main_click_more");
    }

    public void clickedTvPro(View view) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.edit().putBoolean("preference_show_camera2_pro_mode", false).apply();
        findViewById(R.id.rl_camera2_pro_mode).setVisibility(View.INVISIBLE);
        findViewById(R.id.rv_camera2_pro).setVisibility(View.INVISIBLE);
        final View hideModeView = this.findViewById(R.id.hide_mode);
        animateSlideIn(hideModeView);
        View view2 = findViewById(R.id.camera2_bottom_bar);
        if (!view2.isShown()) {
            // The bottom bar is re-shown only when the preview has not locked it.
            if (!preview.bottomBarLocked) {
                view2.setVisibility(View.VISIBLE);
            }
        }




        if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            uiManager.updateModeIcons();
        }
        if (uiManager.proModeAdapter != null) {
            uiManager.proModeAdapter.selectedValue = "0";
        }

        SharedPreferences.Editor editor;
        // All three values are read before any reset, so the later checks and the final
        // applyPreferences test use the values as they were on entry.
        String current_value = sharedPreferences.getString("preference_scene_mode", "auto");
        String current_value_two = sharedPreferences.getString("preference_iso", "auto");
        String preference_white_balance = sharedPreferences.getString("preference_white_balance", "auto");
        // Each setting is reset to auto only when the camera reports a non-empty list for it, so
        // unsupported settings keep their stored value.
        if (!"auto".equals(current_value)) {
            if (preview.sceneModes != null && preview.sceneModes.size() != 0) {
                editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                editor.putString("preference_scene_mode", "auto");
                editor.apply();
                uiManager.updateSceneModeIcon();
                // buttonStates must hold at least 9 entries, since slots 2, 7 and 8 are
                // overwritten here and List.set throws on an index past the end.
                buttonStates.set(2, "scene");
                TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
            }
        }
        if (!"auto".equals(current_value_two)) {
            if (preview.isoValues != null && preview.isoValues.size() != 0) {
                editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                editor.putString("preference_iso", "auto");
                editor.apply();
                uiManager.updateIsoIcon();
                buttonStates.set(7, "iso");
                TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
            }
        }
        if (!"auto".equals(preference_white_balance)) {
            List<String> whiteBalances = preview.whiteBalances;
            if (whiteBalances != null && whiteBalances.size() != 0) {
                editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                editor.putString("preference_white_balance", "auto");
                editor.apply();
                uiManager.updateWhiteBalanceIcon();
                buttonStates.set(8, "white_balance");
                TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
            }
        }
        // This is decided from the values read on entry. It runs when any of them was not auto,
        // even if its list was empty and nothing was rewritten.
        if (!"auto".equals(current_value) || !"auto".equals(current_value_two) || !"auto".equals(preference_white_balance)) {
            applyPreferences();
        }
        MobclickAgent.b(this, "main_click_pro_off");
    }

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

        // A second click while the panel is active closes it through restoreLayout instead of
        // opening it again.
        if (beautyModeActive) {//激活
            restoreLayout();
        } else {
            MobclickAgent.b(this, "main_click_beauty");
            if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                MobclickAgent.b(this, "main_click_skin");
            }
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
            final SurfaceView view2 = (SurfaceView) preview.getView();
            final SharedPreferences.Editor finalEditor = editor;
            BeautyChangeListener beautyListener = new BeautyChangeListener(this, view2, finalEditor);
            // The listener is attached only once; later clicks keep the first listener and its
            // editor.
            if (uiManager.beautyAdapter != null && uiManager.beautyAdapter.listener == null) {
                uiManager.beautyAdapter.listener = beautyListener;
            }
            TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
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
                        // The shared CameraState flags are kept in step with the views hidden
                        // here.
                        CameraState.exposureBarVisible = false;
                    }
                    if (this.findViewById(R.id.ib_exp_lock).isShown()) {
                        this.findViewById(R.id.ib_exp_lock).setVisibility(View.GONE);
                        CameraState.expLockVisible = false;
                    }
                    CameraState.controlsVisible = false;
                    // This slides the beauty panel back to its resting x position over 400 ms.
                    rv_beauty.animate().translationX(0).setDuration(400).setListener(null).start();
                    keepScreenOn = true;
                    beautyModeActive = true;
                }
            }
            uiManager.onBeautyPanelShown();
            keepScreenOn = true;
            beautyModeActive = true;
        }
    }


    public void clickedTakePhoto(View view) {
        MobclickAgent.b(this, "main_click_shutter");
        if(TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")){
            // The sticker panel is collapsed before capture is started.
            if(uiManager.isStickerPanelExpanded()){
                uiManager.setStickerPanelExpanded(false);
            }
        }
        applyGyroRotation();
    }

    public void clickedPauseVideo(View view) {
        if (preview.isVideoRecording()) {
            // Pausing and resuming the recorder is gated to API 24 and above; older devices only
            // get a log entry.
            if (Build.VERSION.SDK_INT < 24) {
                Log.e("Preview", "pauseVideo called but requires Android N");
            } else if (preview.isVideoRecording()) {
                if (preview.videoPaused) {
                    preview.videoRecorder.resume();
                    preview.videoPaused = false;
                    // The start time is reset on resume, so the next pause adds only the new
                    // segment and not the paused gap.
                    preview.videoStartTime = System.currentTimeMillis();
                    if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                        MobclickAgent.b(preview.getContext(), "main_click_video_on");
                    }
                } else {
                    preview.videoRecorder.pause();
                    preview.videoPaused = true;
                    // Adds the span since the last start or resume to the running total. For
                    // example, started at 10000 ms, paused at 13500 ms, with 2000 ms already
                    // stored, the total becomes 5500 ms.
                    preview.videoAccumulatedTime = System.currentTimeMillis() - preview.videoStartTime + preview.videoAccumulatedTime;
                    if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                        MobclickAgent.b(preview.getContext(), "main_click_video_off");
                    }
                }
            } else {
                Log.e("Preview", "pauseVideo called but not video recording");
            }
            uiManager.updatePauseVideoIcon();
        }
    }


    public void clickedHideMode(View view) {
        resetControlsLayout();
    }

    public void clickedFilter(View view) {
        MobclickAgent.b(this, "main_click_filter");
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
            uiManager.setIndicatorVisibility(View.GONE);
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
                        // Selecting the active filter again switches to filterTypes[1], so
                        // filterTypes needs at least two entries.
                        if (currentFilter == filterType) {
                            filterType = uiManager.filterTypes[1];
                        }
                    }
                    currentFilter = filterType;
                }




                SharedPreferences.Editor editor = prefs.edit();
                View root = preview.getView();
                if (root instanceof BeautyPreviewView) {
                    ((BeautyPreviewView) root).setFilter(filterType);
                }
                // The stored filter is the resolved display name. The checks against "Original"
                // only match when that resource text is exactly Original.
                String filterName = getResources().getString(FilterHelper.getNameRes(filterType));
                editor.putString("preference_filter", filterName);



                if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                    editor.putString("preference_beauty", "0");
                }
                // Any filter other than Original resets the photo mode.
                if (!filterName.equals("Original")) {
                    resetPhotoMode();
                    if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor"))
                        uiManager.setFilterIcon(true);
                } else {
                    if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor"))
                        uiManager.setFilterIcon(false);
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
                    // Selecting the active LUT filter again falls back to filterTypes[1], as in
                    // the plain filter path.
                    if (currentFilter == filterType) {
                        filterType = uiManager.filterTypes[1];
                    }
                }
                currentFilter = filterType;
                SharedPreferences.Editor editor = prefs.edit();

                // The LUT path is written synchronously with commit. The same editor later stores
                // the filter name and is saved with apply.
                editor.putString("preference_lut_filter_local_path", filterName).commit();
                View root = preview.getView();
                if (root instanceof BeautyPreviewView) {
                    ((BeautyPreviewView) root).setFilter(filterType);
                }
                String filterMode = getResources().getString(FilterHelper.getNameRes(filterType));
                editor.putString("preference_filter", filterMode);
                MainActivity.this.findViewById(R.id.filter);
                if (!filterMode.equals("Original")) {
                    resetPhotoMode();
                    uiManager.setFilterIcon(true);
                } else {
                    uiManager.setFilterIcon(false);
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
            // Only the first listener is attached; each later click builds a new one that is not
            // used if one is already set.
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
    private boolean filterPanelShown;
}
