package com.ss.camera;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import com.pip.opencvglestest.ShowImageActivity;
import com.selfiecam.photoeditor.R;
import com.seu.magicfilter.filter.helper.MagicFilterType;
import com.ss.camera.CameraController.CameraDevice;
import com.ss.camera.Preview.CameraPreview;
import com.ss.camera.Preview.beauty.BeautyPreviewView;
import com.ss.camera.Sticker.StickerView;
import com.ss.camera.UI.CameraMainPage;
import com.ss.camera.UI.FolderChooserDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements CameraSession.CameraListener
{
    public StickerView stickerView;
	private Sensor sensorAccelerometer;
	private Sensor sensorMagnetic;

    public CameraPreview preview;
    public MyApplicationInterface appInterface;
    public boolean hasRecentMedia;
    /**
     * volatile because this is read and written across threads.
     */
    public volatile float currentZoom;
	/**
	 * volatile because this is read and written across threads.
	 */
	public volatile String lastSavedPath;
    public List<String> buttonStates;
    SoundPool mSoundPool;
    public BroadcastReceiver broadcastReceiver;
    MagicFilterType currentFilter;
    private boolean filterPanelShown;
    public AppState sensorState;
    private boolean isSettingUp;

    public CameraMainPage cameraMainPage;
    boolean faceDetection;
    private TimerTask galleryHideTask;
    public boolean keepScreenOn;
    public boolean isCameraOpen;
    public boolean supportsCamera2;

    private void updateLocationListeners() {
        LocationTracker locationTracker = appInterface.locationTracker;
        boolean locationEnabled = PreferenceManager.getDefaultSharedPreferences(locationTracker.context).getBoolean("preference_location", false);
        // A null listeners array means nothing is registered yet, so repeated calls don't register
        // twice.
        if ((locationEnabled && locationTracker.listeners == null)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean 定位许可 = ContextCompat.checkSelfPermission(locationTracker.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                boolean 精确定位许可 = ContextCompat.checkSelfPermission(locationTracker.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                // Both coarse and fine location must be granted. Otherwise a request is made and
                // this returns; registration resumes from onRequestPermissionsResult under code 3.
                if (!定位许可 || !精确定位许可) {
                    // The system dialog is requested directly unless Android says a rationale
                    // should be shown first.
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
            locationTracker.listeners[0] = new LocationTracker.LocationUpdateListener((byte) 0);
            locationTracker.listeners[1] = new LocationTracker.LocationUpdateListener((byte) 0);
            if (locationTracker.locationManager.getAllProviders().contains("network")) {
                // Updates arrive at most every 1000 ms with no minimum distance. Each provider is
                // registered only if the device has it.
                locationTracker.locationManager.requestLocationUpdates("network", 1000L, 0.0F, locationTracker.listeners[1]);
            }
            if (locationTracker.locationManager.getAllProviders().contains("gps")) {
                locationTracker.locationManager.requestLocationUpdates("gps", 1000L, 0.0F, locationTracker.listeners[0]);
            }
        } else if (!locationEnabled) {
            // Turning the preference off stops tracking even if listeners were registered.
            locationTracker.stop();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    final void requestPermissionWithRationale(final int permissionCode) {

        // Before Android M permissions are granted at install, so no dialog is shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        String[] permissions = null; // required permissions
        int message_id = 0; // the message to display to the user
        boolean ok = true;
        // These codes must match the cases in onRequestPermissionsResult. An unknown code shows
        // nothing.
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
            // The request is made on dismiss, so closing the dialog by OK, back or an outside tap
            // always leads to the system prompt.
            new AlertDialog.Builder(this).setTitle(R.string.permission_rationale_title).setMessage(message_id).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.ok, null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ActivityCompat.requestPermissions(MainActivity.this, permissions_f, permissionCode);
                }
            }).show();
        }
    }

    public final void requestStoragePermission() {
        // Before API 23 nothing is requested.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissionWithRationale(1);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }switch (requestCode) {
            case 0: {
                // grantResults can be empty when the request is interrupted, hence the length
                // check.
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
                cameraMainPage.onPermissionsResult(requestCode, grantResults);
            }case 5: {
                cameraMainPage.onPermissionsResult(requestCode, grantResults);
                return;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    updateLocationListeners();
                } else {
                    // A denial switches the location preference off, so updateLocationListeners
                    // does not keep asking.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                    editor.putBoolean("preference_location", false);
                    editor.apply();
                }
            }
        }
    }


    public final boolean hasStickers() {
         StickerView stickerView = this.stickerView;
        // A missing sticker view counts as having no stickers.
        return (stickerView == null || stickerView.getBank().size() == 0) ? false : true;
    }

    public final void resetControlsLayout() {
        View controlsFlip = findViewById(R.id.hide_mode);
        WindowManager windowManager = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);


        if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
            controlsFlip.animate().translationY(controlsFlip.getHeight()).setDuration(400).start();
        } else {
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
            // A pending hide is cancelled first so it cannot hide the gallery again right after it
            // is restored.
            if (isGalleryHideScheduled())
                cancelGalleryHide();
            // A duration of 0 snaps the gallery back into place at once.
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
        // The 400 ms delay matches the animations above, so the stickers hide only after they
        // finish.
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

    public final void applyFilterPreferences() {
        // With filters disabled, the filter button is hidden and the preview is reset to no
        // filter.
        if (appInterface.isFilterDisabled()) {
            this.findViewById(R.id.filter).setVisibility(View.INVISIBLE);
            ((BeautyPreviewView) preview.getView()).setFilter(MagicFilterType.NONE);
        } else {
            findViewById(R.id.filter).setVisibility(View.VISIBLE);
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            final String filterName = defaultSharedPreferences.getString("preference_filter", "Original");
            final String beautyLevel = defaultSharedPreferences.getString("preference_beauty", "0");

            View view = preview.getView();
            if (view instanceof BeautyPreviewView) {
                // A beauty level of "0" means beauty is off, so only the named filter is applied.
                if (beautyLevel.equals("0")) {
                    ((BeautyPreviewView) view).setFilter(FilterHelper.getFilterTypeByName(filterName));
                    if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")
                            && !filterName.equals("Original")) {
                        cameraMainPage.setFilterIcon(true);
                        currentFilter = FilterHelper.getFilterTypeByName(filterName);
                    }
                } else {
                    ((BeautyPreviewView) view).setBeauty(beautyLevel);
                    // With beauty on, a named filter other than "Original" is applied on top and
                    // both icons are set.
                    if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")
                            && !filterName.equals("Original")) {
                        cameraMainPage.setFilterIcon(true);
                        currentFilter = FilterHelper.getFilterTypeByName(filterName);
                        ((BeautyPreviewView) view).setFilter(currentFilter);
                        cameraMainPage.setBeautyIcon(true);
                    }
                }
            }
        }
    }

    /**
     * Tries the Play Store app first, then the web page in any app that handles it, and finally
     * shows a toast.
     */
    public static void openPlayStore(Context context, String applicationId) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("market://details?id=" + applicationId));
        intent.setPackage("com.android.vending");
        if (!tryStartActivity(context, intent)) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + applicationId));
            // The package is cleared so the web link is not tied to the store app.
            intent.setPackage(null);
            if (!tryStartActivity(context, intent)) {
                Toast.makeText(context, context.getString(R.string.no_google_play_toast), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only ActivityNotFoundException is turned into false. Any other exception propagates.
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
         * Delegates to the private constructor. The byte argument is unused.
         */
        GestureListener(byte b) {
            this();
        }

        private GestureListener() {
        }

        @Override
        public final boolean onDown(MotionEvent e) {
            // Returning true from onDown is what lets the detector go on to deliver onFling for
            // this gesture.
            return true;
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                ViewConfiguration instance = ViewConfiguration.get(MainActivity.this);
                // 160 dp converted to pixels and rounded, e.g. density 2.0 gives 320 px. Squared
                // values are compared so no square root is needed.
                int i = (int) ((MainActivity.this.getResources().getDisplayMetrics().density * 160.0f) + 0.5f);
                int scaledMinimumFlingVelocity = instance.getScaledMinimumFlingVelocity();
                float x = e1.getX() - e2.getX();
                float y = e1.getY() - e2.getY();


                // A fling unlocks the screen only when the travel exceeds 160 dp and the speed
                // exceeds the system minimum fling velocity.
                if ((x * x) + (y * y) > ((float) (i * i)) && ((velocityX * velocityX) + (velocityY * velocityY) > ((float) (scaledMinimumFlingVelocity * scaledMinimumFlingVelocity)))) {
                    MainActivity.this.unlockScreen();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always returns false, so the fling is never reported as consumed, even after
            // unlocking.
            return false;
        }
    }

    public static final class DialogDismissFragment extends FolderChooserDialog {
        @Override
        public final void onDismiss(DialogInterface dialogInterface) {
            // Window settings and overlay are restored before the chosen folder is stored, and the
            // dialog's own dismissal runs last.
            MainActivity activity = (MainActivity) getActivity();
            activity.applyWindowSettings();
            activity.setHideOverlay(true);
            activity.setSaveLocation(displayName);
            super.onDismiss(dialogInterface);
        }
    }

    public final Map<String, CameraDevice.CameraSize> getPreferredPictureSizes() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int w = ScreenUtils.getScreenSize(this)[0];
        int h = ScreenUtils.getScreenSize(this)[1];
        List<CameraDevice.CameraSize> values = this.preview.supportedSizes;

        List<CameraDevice.CameraSize> s_1 = new ArrayList<>();
        List<CameraDevice.CameraSize> s_2 = new ArrayList<>();
        List<CameraDevice.CameraSize> s_3 = new ArrayList<>();

        if (values != null) {
            for (CameraDevice.CameraSize size : values) {
                // The ratio here is height/width, so a 4:3 size must be taller than wide, e.g.
                // 3000x4000 gives 1.333. Groups are tested in order with a 0.05 tolerance, so 1:1
                // wins over the others, and a size that fits no group is dropped.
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

        // Any value other than "medium" selects the largest size in each group.
        String preference = preferences.getString("preference_resolution_grade", "medium");
        CameraDevice.CameraSize size_1;
        CameraDevice.CameraSize size_2;
        CameraDevice.CameraSize size_3;

        if (preference.equals("medium")) {
            size_1 = chooseBestSize(s_1);
            size_2 = chooseBestSize(s_2);
            size_3 = chooseBestSize(s_3);
        } else {
            size_1 = findLargestSize(s_1);
            size_2 = findLargestSize(s_2);
            size_3 = findLargestSize(s_3);
        }

        // A key is present only when its group matched at least one size, so callers must handle a
        // missing ratio.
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

    public static CameraDevice.CameraSize findLargestSize(List<CameraDevice.CameraSize> sizes) {
        CameraDevice.CameraSize result;

        if (sizes.size() == 0) {
            result = null;
        } else {
            result = sizes.get(0);

            for (int j = 1; j < sizes.size(); j++) {
                CameraDevice.CameraSize size = sizes.get(j);
                // Compares width only, and the strict > keeps the first of equal widths. An empty
                // list gives null.
                if (size.width > result.width) {
                    result = size;
                }
            }
        }
        return result;
    }

    private String pickWidestResolution(List<String> values) {
        String str;
        if (values.size() == 0) {
            str = null;
        } else {
            str = values.get(0);

            for (int i = 1; i < values.size(); i++) {
                String value = values.get(i);
                // Widths come from the leading "WxH" token of each formatted resolution.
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

    public final CameraDevice.CameraSize chooseBestSize(List<CameraDevice.CameraSize> sizes) {
        if (sizes.size() == 0) {
            return null;
        }

        int w = ScreenUtils.getScreenSize(this)[0];
        // The target is half the widest width. Candidates must reach both that and the screen
        // width, and the one nearest the target wins. With widths 4000, 3264, 1920, 1280 and a
        // 1080 px screen, the target is 2000, the candidates are 4000 and 3264, and 3264 is
        // picked.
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
            // When no size qualifies, the fallback is the width nearest the screen width. Ties
            // keep the earlier entry.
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

    private Map<String, String> getPreferredResolutionStrings() {
        int w = ScreenUtils.getScreenSize(this)[0];
        int h = ScreenUtils.getScreenSize(this)[1];
        List<String> values = this.preview.supportedResolutions.values;

        List<String> s_1 = new ArrayList<>();
        List<String> s_2 = new ArrayList<>();
        List<String> s_3 = new ArrayList<>();

        if (values != null) {
            for (String v : values) {
                String format = preview.formatResolution(v);
                int wd;
                int hd;
                try {
                    // The first space-separated token of the formatted string is read as "WxH".
                    wd = Integer.valueOf(format.split(" ")[0].split("x")[0]);
                    hd = Integer.valueOf(format.split(" ")[0].split("x")[1]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    // One unparsable resolution makes the whole method return null instead of a
                    // partial map.
                    return null;
                }

                // Unlike the picture sizes, this ratio is compared against width-first values, so
                // 4000x3000 gives 0.75 and lands in the 4x3 group.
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
        Intent intent = new Intent(this, ShowImageActivity.class);
        intent.putExtra("extra_output", path);
        intent.putExtra("extra_from", "pip");
        startActivity(intent);
        overridePendingTransition(com.selfiecam.photoeditor.R.drawable.notification_tile_bg, R.anim.activity_stay_alpha_out);
    }

    final class GalleryHideTask extends TimerTask {
        @Override
        public final void run() {
            // Views may only be touched on the UI thread, and this runs on a timer thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If galleryHideTask is null by the time this runs on the UI thread, the
                    // gallery is left as it is.
                    if (galleryHideTask != null) {
                        Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.anim_gallery_scale_in);
                        final View galleryLayout = MainActivity.this.findViewById(R.id.ll_gallery);
                        galleryLayout.startAnimation(animation);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // INVISIBLE keeps the gallery's layout space, unlike GONE.
                                galleryLayout.setVisibility(View.INVISIBLE);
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
}
