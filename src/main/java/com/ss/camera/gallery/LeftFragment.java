/*
 * Builds the home page of MainActivity: a banner, a grid of feature buttons and a camera button
 * whose size depends on the screen's aspect ratio. Grid taps reach openPage, which stores the page
 * in pendingPage, checks the storage or camera runtime permission and, if it is missing, requests
 * it so that onRequestPermissionsResult or onResume can retry the same page. Pickers started from
 * openPage or onClick report back through onActivityResult, which opens the matching tool with a
 * new output file or handles reselect, go-to-camera and cancel results. A broadcast receiver
 * registered in onCreate lets other screens move the pager between page 0 and page 1. Shared
 * CameraState flags are set along the way.
 */
package com.ss.camera.gallery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.base.common.helper.AppReceivers;
import com.base.common.image.AppConfig;
import com.base.common.image.PhotoFileHelper;
import com.mibenex.blurphoto.activity.BlurStartActivity;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.calvofen.splash.colorsplash.activity.SplashStartActivity;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.gallery.editimagesingleselector.ImageSingleSelectorActivity;
import com.gallery.imageselector.ImageSelectorActivity;
import com.image.singleselector.util.AlbumLauncher;
import com.image.singleselector.util.RateHelper;
import com.melvozo.squarephoto.SquarePhotoActivity;
import com.pip.opencvglestest.PIPActivity;
import com.selfiecam.photoeditor.R;
import com.ss.camera.MainActivity;
import com.ss.camera.SettingActivity;
import com.ss.camera.UI.adapter.HomeButtonAdapter;
import com.ss.camera.UI.adapter.GridSpacingDecoration;
import com.ss.camera.media.CameraState;
import com.umeng.analytics.MobclickAgent;

import image.beauty.com.imagebeauty.BeautyActivity;

import java.io.File;
import java.util.ArrayList;

public final class LeftFragment extends Fragment implements View.OnClickListener {

    private final String TAG = "LeftFragment";
    /**
     * Page index from the latest openPage call, kept so that a permission grant, or a return from
     * the settings screen, reopens the same page.
     */
    public int pendingPage;
    /**
     * Host activity, set in onAttach and cleared in onDetach; the receiver, openPage and
     * onActivityResult check it for null before use.
     */
    MainActivity activity;
    private Uri settingsUri = null;
    /**
     * receiver_finish returns the pager to page 0 only when AppConfig.reverseOrder is set and page
     * 0 is not already shown; camera_x_to_camera sets both CameraState flags before switching to
     * page 1, so they are already set when the page changes.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (LeftFragment.this.activity != null) {
                String actionString = intent.getAction();
                if ("receiver_finish".equals(actionString)) {
                    if (AppConfig.reverseOrder && LeftFragment.this.activity.uiManager.getCurrentPage() != 0) {
                        LeftFragment.this.activity.uiManager.setCurrentPage(0);
                    }
                } else if ("camera_x_to_camera".equals(actionString)) {
                    CameraState.jumpToCamera = true;
                    CameraState.refreshCamera = true;
                    LeftFragment.this.activity.uiManager.setCurrentPage(1);
                }
            }

        }
    };
    /**
     * Set when the tip dialog sends the user to the app's system settings; onResume clears it once
     * and retries pendingPage.
     */
    private boolean permissionPending;
    /**
     * Inflated once and reused, so a later onCreateView returns the same view tree with its
     * listeners and sizes already applied.
     */
    private View homeView;
    private int screenRatioType = 1; // 0: up to 5:3, 1: up to 16:9, 2: taller than 16:9
    /**
     * Guards the one-time setup in onActivityCreated; because homeView is reused, running it again
     * would add a second spacing decoration to the grid.
     */
    private boolean firstLayout = true;
    private final int buttonColumns = 4, buttonRows = 5;

    public static LeftFragment newInstance() {
        return new LeftFragment();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The receiver only gets actions listed in this filter, so both actions it handles must be
        // added here.
        IntentFilter filter = new IntentFilter();
        filter.addAction("receiver_finish");
        filter.addAction("camera_x_to_camera");
        AppReceivers.register(this.getActivity(), this.actionReceiver, filter);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.getActivity() != null) {
            this.getActivity().unregisterReceiver(this.actionReceiver);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        this.activity = (MainActivity) context;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The screen is measured only on the first call, as height over width from getRealMetrics,
        // which counts the system bars. Example: 800x1280 gives 1.6, at most 5/3, so type 0;
        // 1080x1850 gives about 1.71, type 1; 1080x2160 gives 2.0, above 16/9, so type 2.
        if (homeView == null) {
            WindowManager windowManager = activity.getWindowManager();
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            int[] size = new int[]{metrics.widthPixels, metrics.heightPixels};
            float ratio = size[1] * 1.0f / size[0];
            if (ratio <= 5f / 3) {
                screenRatioType = 0;
            } else if (ratio <= 16f / 9) {
                screenRatioType = 1;
            } else {
                screenRatioType = 2;
            }
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            homeView = inflater.inflate(R.layout.camera2_fragment_home, container, false);
        }
        return homeView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.firstLayout) {
            this.firstLayout = false;
            View view = this.homeView.findViewById(R.id.banner);
            ImageView banner = (ImageView) view;
            banner.setImageResource(R.drawable.camera2_home_background);
            banner.setVisibility(View.VISIBLE);
            RecyclerView buttonList = (RecyclerView) this.homeView.findViewById(R.id.rv_home_btn);
            // The adapter is given the same ratio type that onCreateView computed for the camera
            // button sizing below.
            HomeButtonAdapter adapter = new HomeButtonAdapter(activity, screenRatioType);
            // The grid has three columns, with the left_button_margin dimension passed to the
            // spacing decoration.
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
            buttonList.setAdapter(adapter);
            buttonList.setLayoutManager(layoutManager);
            int margin = (int) activity.getResources().getDimension(R.dimen.left_button_margin);
            buttonList.addItemDecoration(new GridSpacingDecoration(margin));
            // The grid listener and the camera view's listener are both attached only while the
            // adapter has no listener yet.
            if (adapter.listener == null) {
                adapter.listener = new HomeItemClickListener(this);
                View cameraView = this.homeView.findViewById(R.id.camera);
                cameraView.setOnClickListener(new CameraClickListener(this));
            }
            // The settings entry is handled by onClick (R.id.setting).
            this.homeView.findViewById(R.id.setting).setOnClickListener(this);
            // From here on, margin holds the camera-specific bottom margin, replacing the grid
            // spacing value read above.
            View cameraButton = this.homeView.findViewById(R.id.camera);
            RelativeLayout.LayoutParams cameraLayoutParams = (RelativeLayout.LayoutParams) cameraButton.getLayoutParams();
            // The icon size and background start at 0, so the default branch leaves them at 0, and
            // setBackgroundResource(0) then removes the background.
            int backgroundResId = 0, cameraIconSize = 0, cameraButtonSize;
            Resources res = activity.getResources();
            // Camera button size and margin follow the screen aspect ratio
            switch (screenRatioType) {
                case 0:
                    margin = (int) res.getDimension(R.dimen.left_camera_margin_small);
                    cameraButtonSize = (int) res.getDimension(R.dimen.left_camera_size_smale);
                    cameraIconSize = (int) res.getDimension(R.dimen.left_camera_icon_size_smale);
                    backgroundResId = R.drawable.camera2_left_camera_background_small;
                    break;
                case 1:
                    margin = (int) res.getDimension(R.dimen.left_camera_margin);
                    cameraButtonSize = (int) res.getDimension(R.dimen.left_camera_size);
                    cameraIconSize = (int) res.getDimension(R.dimen.left_camera_icon_size);
                    backgroundResId = R.drawable.camera2_left_camera_background;
                    break;
                case 2:
                    margin = (int) res.getDimension(R.dimen.left_camera_margin_large);
                    cameraButtonSize = (int) res.getDimension(R.dimen.left_camera_size_large);
                    cameraIconSize = (int) res.getDimension(R.dimen.left_camera_icon_size_large);
                    backgroundResId = R.drawable.camera2_left_camera_background_large;
                    break;
                // onCreateView assigns only 0, 1 or 2, so this branch is a fallback that zeroes
                // the sizes.
                default:
                    margin = 0;
                    cameraButtonSize = 0;
                    break;
            }

            cameraLayoutParams.bottomMargin = margin;
            cameraLayoutParams.width = cameraButtonSize;
            cameraLayoutParams.height = cameraButtonSize;
            cameraButton.setLayoutParams(cameraLayoutParams);
            cameraButton.setBackgroundResource(backgroundResId);
            // The grid gets the same bottom margin as the camera button for each ratio type.
            RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) buttonList.getLayoutParams();
            buttonLayoutParams.bottomMargin = margin;
            buttonList.setLayoutParams(buttonLayoutParams);
            View buttonIcon = this.homeView.findViewById(R.id.camera_icon);
            // This cast only succeeds if the icon's parent is a FrameLayout; any other parent
            // throws at runtime.
            FrameLayout.LayoutParams cameraIconLayoutParams = (FrameLayout.LayoutParams) buttonIcon.getLayoutParams();
            cameraIconLayoutParams.width = cameraIconSize;
            cameraIconLayoutParams.height = cameraIconSize;
            buttonIcon.setLayoutParams(cameraIconLayoutParams);
            // The camera button is made visible only after its size, margin and background are
            // applied.
            cameraButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Works in two steps. The first switch records the page in pendingPage and checks the
     * permission it needs: storage for pages 0 to 5 and 7, camera for page 6, none for page 8 or
     * unknown pages. If that permission is missing, the method requests it with code 4 (storage)
     * or 5 (camera) and returns, and the later grant calls openPage again with pendingPage. The
     * second switch launches the page. Nothing happens while the fragment is detached.
     */
    public final void openPage(int page) {
        boolean granted;
        if (activity != null) {
            switch (this.pendingPage = page) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                    // Below API 23 permissions are granted at install, so the runtime check runs
                    // only on newer versions.
                    granted = Build.VERSION.SDK_INT < 23 || android.support.v4.content.ContextCompat.checkSelfPermission(this.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                    if (!granted) {
                        // This is true after an earlier denial without "don't ask again"; the
                        // explanation dialog is then shown first and requests the permission when
                        // it is dismissed.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                            this.showPermissionDialog(4);
                        } else {
                            ActivityCompat.requestPermissions(this.getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 4);
                        }
                        // Returning here keeps anything from opening until the permission result
                        // comes back.
                        return;
                    }
                    break;
                case 6:
                    granted = Build.VERSION.SDK_INT < 23 || android.support.v4.content.ContextCompat.checkSelfPermission(this.getContext(), "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
                    if (!granted) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(), "android.permission.CAMERA")) {
                            this.showPermissionDialog(5);
                        } else {
                            ActivityCompat.requestPermissions(this.getActivity(), new String[]{"android.permission.CAMERA"}, 5);
                        }
                        return;
                    }
                    break;
            }

            // Set for every page that passes the permission step, including page 8 and the
            // unsupported-PIP toast path.
            CameraState.fromHomePage = true;
            switch (page) {
                case 0:
                    // 274, 280, 275 and 279 are the request codes that onActivityResult turns into
                    // tool launches when RESULT_OK comes back.
                    ImageSingleSelectorActivity.start(activity, 274);
                    activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
                    MobclickAgent.onEvent(activity, "main_click_edit");
                    break;
                case 1:
                    ImageSingleSelectorActivity.start(activity, 280);
                    activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
                    MobclickAgent.onEvent(activity, "main_click_beauty");
                    break;
                case 2:
                    ImageSelectorActivity.start(activity, 275);
                    activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
                    MobclickAgent.onEvent(activity, "main_click_collage");
                    break;
                case 3:
                    ImageSingleSelectorActivity.start(activity, 279);
                    activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
                    MobclickAgent.onEvent(activity, "main_click_square");
                    break;
                case 4:
                    // Blur and splash are started directly and are not handled in
                    // onActivityResult.
                    startActivity(new Intent(activity, BlurStartActivity.class));
                    activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
                    MobclickAgent.onEvent(activity, "main_click_blur");
                    break;
                case 5:
                    startActivity(new Intent(activity, SplashStartActivity.class));
                    activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
                    MobclickAgent.onEvent(activity, "main_click_splash");
                    break;
                case 6:
                    // PIP needs API 19 or newer and a density below 560 dpi; for example, a 640
                    // dpi screen gets the toast and nothing opens.
                    if (Build.VERSION.SDK_INT < 19 || this.getResources().getDisplayMetrics().densityDpi >= 560) {
                        Toast.makeText(this.activity, "Sorry, the device does not support", Toast.LENGTH_LONG).show();
                        break;
                    }
                    activity.startActivity(new Intent(activity, PIPActivity.class));
                    activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
                    MobclickAgent.onEvent(activity, "main_click_PIP");
                    break;
                case 7:
                    CameraState.fromHomePage = true;
                    AlbumLauncher.open(getActivity(), null);
                    activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
                    MobclickAgent.onEvent(activity, "main_click_albums");
                    break;
                case 8:
                    // Opens a market listing for a fixed package name; page 8 needs no permission,
                    // so it skipped the first switch.
                    RateHelper.openMarket(activity, "com.camera.hd.photo");
                    MobclickAgent.onEvent(activity, "main_click_ad");
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public final void onResume() {
        // Runs when the user comes back from the settings screen opened by the tip dialog. The
        // flag is cleared before openPage, so a permission that is still missing leads to a new
        // request and not to repeated retries.
        super.onResume();
        if (this.permissionPending) {
            this.permissionPending = false;
            openPage(this.pendingPage);
        }
    }

    /**
     * Handles request code 4 (storage) and 5 (camera) as used by openPage and showPermissionDialog
     * and ignores any other code. Only the first grantResults entry is read, since each request
     * asks for a single permission. An empty array, which the platform delivers when a request is
     * interrupted, counts as a denial and shows the tip dialog.
     */
    public final void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode == 4) {
            boolean nonEmpty = grantResults.length > 0;
            if (nonEmpty && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.openPage(this.pendingPage);
            } else {
                this.showTipDialog("Storage read/write permission is required to save photos");
            }

        } else if (requestCode == 5) {
            boolean nonEmpty = grantResults.length > 0;
            if (nonEmpty && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.openPage(this.pendingPage);
            } else {
                this.showTipDialog("Camera permission is required to preview");
            }
        }

    }

    /**
     * Shown after a denial. Cancel only closes it, while Ok opens the app's system settings page
     * and sets permissionPending so onResume retries the page. Because the dialog is not
     * cancelable, back or an outside tap cannot dismiss it without a choice.
     */
    private void showTipDialog(String tip) {
        (new android.app.AlertDialog.Builder(this.getContext())).setCancelable(false).setTitle("Tip").setMessage(tip).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Open the app's system settings page and retry once the user returns
                Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // The package: URI points the settings intent at this app's own details page.
                settingsIntent.setData(Uri.parse("package:" + LeftFragment.this.getActivity().getPackageName()));
                LeftFragment.this.startActivity(settingsIntent);
                // Set after the settings screen starts; onResume reads it when the user returns.
                LeftFragment.this.permissionPending = true;
            }
        }).show();
    }

    /**
     * Explains why the permission is needed and requests it when the dialog is dismissed, so
     * pressing Ok or backing out both lead to the system prompt. Only codes 4 and 5 map to a
     * permission; any other code, or an API level below 23, shows nothing.
     */
    private void showPermissionDialog(final int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            final String permissions[];
            String tip;
            if (requestCode == 4) {
                permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
                tip = "Storage read/write permission is required to save photos";
            } else if (requestCode == 5) {
                permissions = new String[]{"android.permission.CAMERA"};
                tip = "Camera permission is required to preview";
            } else {
                tip = null;
                permissions = null;
            }

            if (permissions != null) {
                (new android.app.AlertDialog.Builder(this.getContext()))
                        .setTitle("Permission required")
                        .setMessage(tip)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.ok, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            // The request is made through the activity, so the system delivers its
                            // result to the activity's permission callback.
                            public final void onDismiss(DialogInterface dialog) {
                                ActivityCompat.requestPermissions(
                                        LeftFragment.this.getActivity(), permissions, requestCode
                                );
                            }
                        })
                        .show();
            }

        }
    }

    @Override
    public final void onClick(View view) {
        // Dispatches by view id. These branches launch features directly, without the permission
        // checks that openPage performs, and they use the same request codes, so their picker
        // results also arrive in onActivityResult. The setting branch is the one wired in
        // onActivityCreated.
        switch (view.getId()) {
            case R.id.ad:
                RateHelper.openMarket(activity, "com.camera.hd.photo");
                MobclickAgent.onEvent(activity, "main_click_ad");
                break;
            case R.id.beauty:
                ImageSingleSelectorActivity.start(activity, 280);
                activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
                MobclickAgent.onEvent(activity, "main_click_beauty");
                break;
            case R.id.blur:
                startActivity(new Intent(activity, BlurStartActivity.class));
                activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
                MobclickAgent.onEvent(activity, "main_click_blur");
                break;
            case R.id.camera:
                activity.uiManager.setCurrentPage(1);
                MobclickAgent.onEvent(activity, "main_click_camera");
                break;
            case R.id.collage:
                ImageSelectorActivity.start(activity, 275);
                activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
                MobclickAgent.onEvent(activity, "main_click_collage");
                break;
            case R.id.edit:
                ImageSingleSelectorActivity.start(activity, 274);
                activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
                MobclickAgent.onEvent(activity, "main_click_edit");
                break;
            case R.id.gallery:
                CameraState.fromHomePage = true;
                AlbumLauncher.open(getActivity(), null);
                activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
                MobclickAgent.onEvent(activity, "main_click_albums");
                break;
            case R.id.pip:
                // Same API and density limits as page 6 in openPage.
                if (Build.VERSION.SDK_INT < 19 || this.getResources().getDisplayMetrics().densityDpi >= 560) {
                    Toast.makeText(this.activity, "Sorry, the device does not support", Toast.LENGTH_LONG).show();
                    break;
                }

                this.activity.startActivity(new Intent(this.activity, PIPActivity.class));
                this.activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
                MobclickAgent.onEvent(this.activity, "main_click_PIP");
                break;
            case R.id.setting:
                startActivity(new Intent(activity, SettingActivity.class));
                activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
                MobclickAgent.onEvent(activity, "main_click_setting");
                break;
            case R.id.splash:
                startActivity(new Intent(activity, SplashStartActivity.class));
                activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
                MobclickAgent.onEvent(activity, "main_click_splash");
                break;
            case R.id.square:
                ImageSingleSelectorActivity.start(this.activity, 279);
                this.activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
                MobclickAgent.onEvent(this.activity, "main_click_square");
                break;
            default:
                break;
        }

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sorts results by resultCode into four groups: RESULT_OK opens the tool for the picker
        // that returned; 17 reopens a picker; 18 jumps to the camera page; any other code,
        // including a cancel, resets the shared selection and camera state. Nothing happens once
        // the fragment is detached.
        if (this.activity != null) {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case 274:
                        // select_result holds the chosen image paths. The editor gets the first
                        // path and a newly created photo file, and the 16 passed here matches the
                        // reselect case below that reopens the 274 selector.
                        ArrayList<String> fileList274 = data.getStringArrayListExtra("select_result");
                        File output274 = PhotoFileHelper.createPhotoFile();
                        EditImageActivity.start(this.activity, fileList274.get(0), output274.getAbsolutePath(), 16, "single_image_to_edit");
                        this.activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out_to_half_left);
                        break;
                    case 275:
                        ArrayList<String> fileList275 = data.getStringArrayListExtra("select_result");
                        // The collage screen receives the whole list of selected paths, not just
                        // the first.
                        PuzzleActivity.start(this.activity, fileList275);
                        this.activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out_to_half_left);
                        break;
                    case 279:
                        ArrayList<String> fileList279 = data.getStringArrayListExtra("select_result");
                        File output279 = PhotoFileHelper.createPhotoFile();
                        // The square tool gets the first selected path and a newly created output
                        // file.
                        SquarePhotoActivity.start(this.activity, fileList279.get(0), output279.getAbsolutePath());
                        this.activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out_to_half_left);
                        break;
                    case 280:
                        ArrayList<String> fileList280 = data.getStringArrayListExtra("select_result");
                        File output280 = PhotoFileHelper.createPhotoFile();
                        // The 18 passed here matches the reselect case below that reopens the 280
                        // selector.
                        BeautyActivity.start(this.activity, fileList280.get(0), output280.getAbsolutePath(), 18, "single_image_to_beauty");
                        this.activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out_to_half_left);
                        break;
                    default:
                        break;
                }
            } else if (17 == resultCode) {
                String action = data.getAction();
                if ("reselect_image_Action".equals(action)) {
                    switch (requestCode) {
                        case 16:
                            ImageSingleSelectorActivity.start(this.activity, 274);
                            this.activity.overridePendingTransition(R.anim.activity_in_from_left_to_screen, R.anim.activity_out);
                            break;
                        case 17:
                            ImageSingleSelectorActivity.start(this.activity, 279);
                            this.activity.overridePendingTransition(R.anim.activity_in_from_left_to_screen, R.anim.activity_out);
                            break;
                        case 18:
                            ImageSingleSelectorActivity.start(this.activity, 280);
                            this.activity.overridePendingTransition(R.anim.activity_in_from_left_to_screen, R.anim.activity_out);
                            break;
                        case 19:
                            ImageSelectorActivity.start(this.activity, 275);
                            this.activity.overridePendingTransition(R.anim.activity_in_from_left_to_screen, R.anim.activity_out);
                            break;
                        default:
                            break;
                    }
                }
            } else if (18 == resultCode) {
                String action = data.getAction();
                // Does the same as the camera_x_to_camera broadcast: sets both camera flags and
                // moves the pager to page 1.
                if ("go_to_camera_action".equals(action)) {
                    CameraState.jumpToCamera = true;
                    CameraState.refreshCamera = true;
                    this.activity.uiManager.setCurrentPage(1);
                }
            } else {
                // Clears the shared multi-select list so no selection carries over to the next
                // pick.
                if (ImageSelectorActivity.selectedImages.size() > 0) {
                    ImageSelectorActivity.selectedImages.clear();
                }

                if (CameraState.jumpToCamera) {
                    CameraState.jumpToCamera = false;
                }

                CameraState.refreshCamera = true;
                CameraState.refreshCamera = false;
                // returnToHome is a one-shot request: it moves the pager to page 0 if needed and
                // then clears the flag.
                if (CameraState.returnToHome) {
                    if (this.activity.uiManager.getCurrentPage() != 0) {
                        this.activity.uiManager.setCurrentPage(0);
                    }
                    CameraState.returnToHome = false;
                }
            }

        }
    }

}
