/*
 * Lays out and runs the main camera screen. It positions the shutter, the bars and the preview
 * from the screen size and the saved aspect ratio, wires up the exposure bar, and drives a
 * three-page pager whose middle page is the camera. onSetup posts its work to the bottom bar so
 * views have measured sizes. It also writes margins into CameraState, which
 * updateExposureLockPosition later reads, so the exposure lock must be placed after those margins
 * exist. Page changes hide the camera controls away from page 1 and show them again on return;
 * settling on a side page pauses the preview and settling back restarts it. Pieces built on demand
 * (pager fragments, pro-mode adapter, more-menu adapter) stay null until their setup methods run,
 * and most accessors check for that.
 */
package com.ss.camera.UI;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.Toast;

import com.progress.loading.LoadingDialog;
import com.base.common.image.AppConfig;
import com.selfiecam.photoeditor.R;
import com.ss.camera.MainActivity;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.ss.camera.ScreenUtils;
import com.ss.camera.UI.adapter.LeftPanelAdapter;
import com.ss.camera.UI.adapter.MainPagerAdapter;
import com.ss.camera.UI.adapter.ProModeAdapter;
import com.ss.camera.gallery.GalleryFragment;
import com.ss.camera.gallery.LeftFragment;
import com.ss.camera.media.CameraFlags;
import com.ss.camera.media.CameraState;
import com.ss.camera.media.ImageRepository;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Reaches every view through the activity handed to the base class, by id. The fields below are
 * filled in by the setup methods, not by the constructor.
 */
public final class CameraMainPage extends CameraPageBase {
    /**
     * Created in setupViewPager as page 2. It is null until then, which the gallery accessors
     * check.
     */
    public GalleryFragment galleryFragment;
    /**
     * Created in setupViewPager as page 0; dispatchPermissionsResult hands permission results to
     * it.
     */
    public LeftFragment cameraFragment;
    /**
     * Created once by setupProModeAdapter. Exposure text and rotation are pushed into it, each
     * behind a null check.
     */
    public ProModeAdapter proModeAdapter;
    /**
     * Assigned in setupViewPager. Before that it is null, and the page accessors fall back to
     * defaults.
     */
    ViewPager viewPager;
    /**
     * True until the first posted onSetup pass ends. It gates one-time work: the off-screen
     * offsets, filter comparison sizing, the filter bar height, hiding the panel and
     * initFilterList.
     */
    boolean initialLayout = true;
    /**
     * Index of the camera page in the pager; 0 and 2 are the side pages.
     */
    int defaultPage = 1;
    /**
     * Inflated once and reused by every createMoreMenuDialog call, so the switch and list inside
     * keep their views from one dialog to the next.
     */
    private View moreMenuView;
    /**
     * Adapter and dialog from the most recent createMoreMenuDialog call; both are replaced on each
     * call.
     */
    private LeftPanelAdapter moreMenuAdapter;
    private AlertDialog moreMenuDialog;

    public CameraMainPage(MainActivity activity) {
        super(activity);
    }

    /**
     * Posts the whole layout to the bottom bar so it runs after a layout pass, when getHeight and
     * getWidth return measured sizes rather than 0. Each call recomputes every position from
     * scratch; only the work guarded by initialLayout happens once.
     */
    @Override
    public final void onSetup() {

        final RelativeLayout bottomBar = (RelativeLayout) this.activity.findViewById(R.id.bottom_bar);
        bottomBar.post(new Runnable() {
                           @Override
                           public void run() {
                               // Edits to these parameter objects take effect once they are passed
                               // to setLayoutParams, mostly after the branch below.
                               RelativeLayout.LayoutParams stickerFL, bottomBarFL, previewFL, hideModeFL, takePhotoFL;
                               //获取当前选中的照片比例
                               String ratio = PreferenceManager.getDefaultSharedPreferences(CameraMainPage.this.activity).getString(
                                       "preference_ratio", "preference_ratio_fs");
                               // Index 0 is used as the width and index 1 as the height in all the
                               // sums below.
                               int screen_width = ScreenUtils.getScreenSize(CameraMainPage.this.activity)[0];
                               int screen_height = ScreenUtils.getScreenSize(CameraMainPage.this.activity)[1];

                               //获取预览view
                               final View previewView = CameraMainPage.this.activity.findViewById(R.id.preview);
                               final View takePhotoView = CameraMainPage.this.activity.findViewById(R.id.take_photo);
                               // Both literals are equal, so the home view is the one picked. Its
                               // height is what the 4:3 fit test subtracts and what the first
                               // branch stores as CameraState.topBarHeight.
                               final View settingView = !TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") ?
                                       CameraMainPage.this.activity.findViewById(R.id.settings)
                                       : CameraMainPage.this.activity.findViewById(R.id.home);

                               View stickerView = CameraMainPage.this.activity.findViewById(R.id.sticker_view);
                               View hideModeView = CameraMainPage.this.activity.findViewById(R.id.hide_mode);
                               View rvBeauty = CameraMainPage.this.activity.findViewById(R.id.rv_beauty);
                               // Indicator height from resources, used to seat the shutter just
                               // above the page indicator.
                               int pageIndicatorHeight = (int) CameraMainPage.this.activity.getResources().getDimension(R.dimen.page_indicator_height);
                               int takePhotoHorizontalMargin = (int) CameraMainPage.this.activity.getResources().getDimension(R.dimen.take_photo_margin_horizontal);
                               View page_indicator = CameraMainPage.this.activity.findViewById(R.id.page_indicator);

                               final View animUpView;

                               int heightPx = ScreenUtils.getScreenSize(CameraMainPage.this.activity)[1];
                               animUpView = CameraMainPage.this.activity.findViewById(R.id.ll_switch_camera_anim_up);
                               final View animDownView = CameraMainPage.this.activity.findViewById(R.id.ll_switch_camera_anim_down);

                               int dimension = (int) CameraMainPage.this.activity.getResources().getDimension(R.dimen.page_indicator_height);
                               final View pageIndicator = CameraMainPage.this.activity.findViewById(R.id.page_indicator);
                               FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pageIndicator.getLayoutParams();
                               // Pins the page indicator to the bottom edge: on a 1920 px screen
                               // with a 96 px indicator its top margin is 1824.
                               params.height = dimension;
                               params.topMargin = (ScreenUtils.getScreenSize(CameraMainPage.this.activity)[1] - params.height);
                               pageIndicator.setLayoutParams(params);

                               FrameLayout.LayoutParams upLayoutParams = (FrameLayout.LayoutParams) animUpView.getLayoutParams();
                               // Each half gets half the screen height and is moved at once (zero
                               // duration) fully out of view, the upper one above the top edge and
                               // the lower one below the bottom. On 1920 px they are 960 px tall
                               // and shifted by -960 and +960.
                               upLayoutParams.height = (heightPx / 2);
                               animUpView.setLayoutParams(upLayoutParams);
                               animUpView.animate().translationY(-heightPx / 2).setDuration(0).start();

                               FrameLayout.LayoutParams downLayoutParams = (FrameLayout.LayoutParams) animDownView.getLayoutParams();
                               downLayoutParams.height = heightPx / 2;
                               animDownView.setLayoutParams(downLayoutParams);
                               animDownView.animate().translationY((heightPx / 2)).setDuration(0).start();

                               // On the first pass only, the hide-mode panel and the beauty list
                               // are shifted one screen width to the right so they start out of
                               // view, and their vertical offset is reset to 0. The two literals
                               // always match.
                               if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") && initialLayout) {
                                   hideModeView.animate().translationX(screen_width).start();
                                   hideModeView.animate().translationY(0).start();
                                   rvBeauty.animate().translationX(screen_width).start();
                                   rvBeauty.animate().translationY(0).start();
                               }

                               stickerFL = (RelativeLayout.LayoutParams) stickerView.getLayoutParams();
                               bottomBarFL = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
                               previewFL = (RelativeLayout.LayoutParams) previewView.getLayoutParams();
                               hideModeFL = (RelativeLayout.LayoutParams) hideModeView.getLayoutParams();
                               takePhotoFL = (RelativeLayout.LayoutParams) takePhotoView.getLayoutParams();
                               // Pro bar top from its measured height: three quarters down the
                               // screen, less the bar height and a quarter of it again. For 1920
                               // px and a 200 px bar: 1440 - 200 - 50 = 1190. Only the filter
                               // comparison button in the first branch uses it.
                               int rvCameraProTopMargin = screen_height * 3 / 4 - CameraMainPage.this.activity.findViewById(R.id.rv_camera2_pro).getHeight()
                                       - CameraMainPage.this.activity.findViewById(R.id.rv_camera2_pro).getHeight() / 4;

                               // 4:3 预览下方放不下拍照按钮时
                               if (takePhotoView.getHeight() > (screen_height - screen_width * 4 / 3 - settingView.getHeight())) {

                                   // Reached when the shutter is taller than the space left under
                                   // a 4:3 preview and the top view. On 1080 x 1920 a 4:3 preview
                                   // is 1440 tall; with a 120 px top view 360 px remain, so a 400
                                   // px shutter lands here. The else arm runs because the literals
                                   // match.
                                   if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                                       takePhotoFL.topMargin = screen_width * 4 / 3 + (screen_height - screen_width * 4 / 3 - takePhotoView.getHeight()) / 2;
                                       bottomBarFL.topMargin = screen_width * 4 / 3;
                                   } else {
                                       // The shutter sits right above the page indicator and the
                                       // bottom bar starts at the same top, for example 1920 - 400
                                       // - 96 = 1424.
                                       takePhotoFL.topMargin = screen_height - takePhotoView.getHeight() - pageIndicatorHeight;

                                       bottomBarFL.topMargin = takePhotoFL.topMargin;
                                   }


                                   // Stacks the pro list, the camera2 bottom bar and the beauty
                                   // list each directly above the shutter. Each top is the screen
                                   // height less the indicator, the shutter and that view's own
                                   // measured height.
                                   if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                                       final View rvCamera2Pro = CameraMainPage.this.activity.findViewById(R.id.rv_camera2_pro);

                                       RelativeLayout.LayoutParams rvCamera2ProLL = (RelativeLayout.LayoutParams) rvCamera2Pro.getLayoutParams();
                                       // For example, a 1920 px screen, 96 px indicator, 400 px
                                       // shutter and 160 px list give 1920 - 96 - 400 - 160 =
                                       // 1264.
                                       rvCamera2ProLL.topMargin = screen_height - page_indicator.getHeight() - takePhotoView.getHeight() - rvCamera2Pro.getHeight();
                                       rvCamera2Pro.setLayoutParams(rvCamera2ProLL);

                                       // Read by updateExposureLockPosition when pro mode is on.
                                       CameraState.proBarTopMargin = rvCamera2ProLL.topMargin;

                                       final View camera2BottomBar = CameraMainPage.this.activity.findViewById(R.id.camera2_bottom_bar);
                                       RelativeLayout.LayoutParams camera2BottomBarLL = (RelativeLayout.LayoutParams) camera2BottomBar.getLayoutParams();
                                       camera2BottomBarLL.topMargin = screen_height - page_indicator.getHeight() - takePhotoView.getHeight() - camera2BottomBar.getHeight();
                                       camera2BottomBar.setLayoutParams(camera2BottomBarLL);

                                       // Read by updateExposureLockPosition when pro mode is off.
                                       CameraState.bottomBarTopMargin = camera2BottomBarLL.topMargin;

                                       final View rv_beauty = CameraMainPage.this.activity.findViewById(R.id.rv_beauty);
                                       RelativeLayout.LayoutParams rv_beauty_LL = (RelativeLayout.LayoutParams) rv_beauty.getLayoutParams();
                                       rv_beauty_LL.topMargin = screen_height - page_indicator.getHeight() - takePhotoView.getHeight() - rv_beauty.getHeight();
                                       rv_beauty.setLayoutParams(rv_beauty_LL);

                                       final View ll_gallery = CameraMainPage.this.activity.findViewById(R.id.ll_gallery);
                                       RelativeLayout.LayoutParams ll_galleryLL = (RelativeLayout.LayoutParams) ll_gallery.getLayoutParams();
                                       // The gallery shortcut goes right of the shutter with a
                                       // fixed gap and is centred on it vertically. With a 1080 px
                                       // screen, a 200 px shutter width and a 40 px gap, its left
                                       // margin is 540 + 100 + 40 = 680. This uses the shutter's
                                       // layout-parameter width and height, not its measured size.
                                       ll_galleryLL.leftMargin = (screen_width / 2 + takePhotoFL.width / 2) + takePhotoHorizontalMargin;
                                       ll_galleryLL.topMargin = takePhotoFL.topMargin + takePhotoFL.height / 2 - ll_gallery.getHeight() / 2;
                                       ll_gallery.setLayoutParams(ll_galleryLL);

                                       final View ll_switch_video = CameraMainPage.this.activity.findViewById(R.id.ll_switch_video);
                                       RelativeLayout.LayoutParams ll_switch_videoLL = (RelativeLayout.LayoutParams) ll_switch_video.getLayoutParams();
                                       // Mirrors the gallery placement on the left: the video
                                       // switch's right edge stops the same gap before the
                                       // shutter, so its own measured width is subtracted. With
                                       // the numbers above and a 120 px view: 540 - 100 - 40 - 120
                                       // = 280.
                                       ll_switch_videoLL.leftMargin = (screen_width / 2 - takePhotoFL.width / 2) - takePhotoHorizontalMargin - ll_switch_video.getWidth();
                                       ll_switch_video.setLayoutParams(ll_switch_videoLL);


                                       final View tv_camera2_pro = CameraMainPage.this.activity.findViewById(R.id.tv_camera2_pro);
                                       LinearLayout.LayoutParams tv_camera2_proLL = (LinearLayout.LayoutParams) tv_camera2_pro.getLayoutParams();
                                       // The pro and HDR labels each take a third of the screen
                                       // width and sit one twelfth of the height down, which is
                                       // 160 px on a 1920 px screen.
                                       tv_camera2_proLL.topMargin = screen_height / 12;
                                       tv_camera2_proLL.width = screen_width / 3;
                                       tv_camera2_pro.setLayoutParams(tv_camera2_proLL);

                                       final View tv_camera2_hdr = CameraMainPage.this.activity.findViewById(R.id.tv_camera2_hdr);
                                       LinearLayout.LayoutParams tv_camera2_hdrLL = (LinearLayout.LayoutParams) tv_camera2_hdr.getLayoutParams();
                                       tv_camera2_hdrLL.topMargin = screen_height / 12;
                                       tv_camera2_hdrLL.width = screen_width / 3;
                                       tv_camera2_hdr.setLayoutParams(tv_camera2_hdrLL);

                                       // The filter comparison button is sized and placed once, as
                                       // a square of the dimension size. Later calls keep that
                                       // first position even if the pro bar moves.
                                       if (initialLayout) {
                                           final View tv_camera2_filter_comparison = CameraMainPage.this.activity.findViewById(R.id.tv_camera2_filter_comparison);
                                           int px = (int) CameraMainPage.this.activity.getResources().getDimension(R.dimen.filter_comparison_button_size);
                                           RelativeLayout.LayoutParams filterCompParams = (RelativeLayout.LayoutParams) tv_camera2_filter_comparison.getLayoutParams();
                                           filterCompParams.width = px;
                                           filterCompParams.height = px;
                                           final DisplayMetrics metrics = CameraMainPage.this.activity.getResources().getDisplayMetrics();
                                           // Its top is the pro bar top, less the button size and
                                           // 16 dp, plus the filter margin. With 1190, a 120 px
                                           // button, 16 dp at density 3 (48 px) and a 30 px
                                           // margin: 1190 - 120 - 48 + 30 = 1052.
                                           filterCompParams.topMargin = rvCameraProTopMargin - px - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics)
                                                   + (int) CameraMainPage.this.activity.getResources().getDimension(R.dimen.filter_top_margin);
                                           tv_camera2_filter_comparison.setLayoutParams(filterCompParams);
                                       }


                                       CameraState.topBarHeight = settingView.getHeight();
                                   }


                                   // Preview placement per saved ratio. 4:3 starts at the top with
                                   // a sticker area width*4/3 tall. 1:1 is centred between the top
                                   // edge and the bottom bar. Anything else, including the
                                   // full-screen default, uses the full screen height. For 1:1
                                   // with the bottom bar at 1424 and width 1080, the preview top
                                   // is (1424 - 1080) / 2 = 172.
                                   if (ratio.equals("preference_ratio_4x3")) {
                                       previewFL.topMargin = 0;
                                       stickerFL.height = screen_width * 4 / 3;

                                   } else if (ratio.equals("preference_ratio_1x1")) {
                                       previewFL.topMargin = (bottomBarFL.topMargin - screen_width) / 2;
                                       stickerFL.height = screen_width;

                                   } else {
                                       previewFL.topMargin = 0;
                                       stickerFL.height = screen_height;
                                   }
                               } else {
                                   // The shutter fits below a 4:3 preview. Here the pro bar height
                                   // comes from a dimension instead of a measurement, and the
                                   // shutter again sits just above the page indicator.
                                   final View settingsButton = CameraMainPage.this.activity.findViewById(R.id.settings);
                                   int proModeHeight = (int) CameraMainPage.this.activity.getResources().getDimension(R.dimen.pro_mode_height);
                                   // Same three-quarter formula as above: with 1920 px and a 160
                                   // px pro height, 1440 - 160 - 40 = 1240.
                                   int proBarTopMargin = screen_height * 3 / 4 - proModeHeight - proModeHeight / 4;
                                   takePhotoFL.topMargin = screen_height - takePhotoView.getHeight() - pageIndicatorHeight;
                                   bottomBarFL.topMargin = takePhotoFL.topMargin;
                                   if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {

                                       final View rvCamera2Pro = CameraMainPage.this.activity.findViewById(R.id.rv_camera2_pro);

                                       RelativeLayout.LayoutParams rvCamera2ProLL = (RelativeLayout.LayoutParams) rvCamera2Pro.getLayoutParams();
                                       // Same stacking as the other branch, but the pro list and
                                       // beauty list heights come from dimensions, so the result
                                       // does not depend on those views having been measured.
                                       rvCamera2ProLL.topMargin = screen_height - page_indicator.getHeight() - takePhotoView.getHeight() - proModeHeight;
                                       rvCamera2Pro.setLayoutParams(rvCamera2ProLL);

                                       CameraState.proBarTopMargin = rvCamera2ProLL.topMargin;

                                       final View camera2BottomBar = CameraMainPage.this.activity.findViewById(R.id.camera2_bottom_bar);
                                       RelativeLayout.LayoutParams camera2BottomBarLL = (RelativeLayout.LayoutParams) camera2BottomBar.getLayoutParams();
                                       camera2BottomBarLL.topMargin = screen_height - page_indicator.getHeight() - takePhotoView.getHeight() - camera2BottomBar.getHeight();
                                       camera2BottomBar.setLayoutParams(camera2BottomBarLL);

                                       CameraState.bottomBarTopMargin = camera2BottomBarLL.topMargin;

                                       int rvBeautyBarHeight = (int) CameraMainPage.this.activity.getResources().getDimension(R.dimen.rv_beauty_bar_height);
                                       final View rv_beauty = CameraMainPage.this.activity.findViewById(R.id.rv_beauty);
                                       RelativeLayout.LayoutParams rv_beauty_LL = (RelativeLayout.LayoutParams) rv_beauty.getLayoutParams();
                                       rv_beauty_LL.topMargin = screen_height - page_indicator.getHeight() - takePhotoView.getHeight() - rvBeautyBarHeight;
                                       rv_beauty.setLayoutParams(rv_beauty_LL);

                                       final View ll_gallery = CameraMainPage.this.activity.findViewById(R.id.ll_gallery);
                                       RelativeLayout.LayoutParams ll_galleryLL = (RelativeLayout.LayoutParams) ll_gallery.getLayoutParams();
                                       ll_galleryLL.leftMargin = (screen_width / 2 + takePhotoFL.width / 2) + takePhotoHorizontalMargin;
                                       ll_galleryLL.topMargin = takePhotoFL.topMargin + takePhotoFL.height / 2 - ll_gallery.getHeight() / 2;
                                       ll_gallery.setLayoutParams(ll_galleryLL);

                                       final View ll_switch_video = CameraMainPage.this.activity.findViewById(R.id.ll_switch_video);
                                       RelativeLayout.LayoutParams ll_switch_videoLL = (RelativeLayout.LayoutParams) ll_switch_video.getLayoutParams();
                                       ll_switch_videoLL.leftMargin = (screen_width / 2 - takePhotoFL.width / 2) - takePhotoHorizontalMargin - ll_switch_video.getWidth();
                                       ll_switch_video.setLayoutParams(ll_switch_videoLL);

                                       if (initialLayout) {
                                           final View tv_camera2_filter_comparison = CameraMainPage.this.activity.findViewById(R.id.tv_camera2_filter_comparison);
                                           int px = (int) CameraMainPage.this.activity.getResources().getDimension(R.dimen.filter_comparison_button_size);
                                           RelativeLayout.LayoutParams filterCompParams = (RelativeLayout.LayoutParams) tv_camera2_filter_comparison.getLayoutParams();
                                           filterCompParams.width = px;
                                           filterCompParams.height = px;
                                           final DisplayMetrics metrics = CameraMainPage.this.activity.getResources().getDisplayMetrics();
                                           filterCompParams.topMargin = proBarTopMargin - px - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics)
                                                   + (int) CameraMainPage.this.activity.getResources().getDimension(R.dimen.filter_top_margin);
                                           tv_camera2_filter_comparison.setLayoutParams(filterCompParams);
                                       }


                                       // In this branch the settings view, not the home view,
                                       // supplies the stored top bar height.
                                       CameraState.topBarHeight = settingsButton.getHeight();
                                   }

                                   // In 4:3 the preview stays at 0 while the sticker area starts
                                   // below the settings view. In 1:1 both start so that their
                                   // bottom meets the pro bar top plus the filter margin, for
                                   // example 1240 + 30 - 1080 = 190. Otherwise both start at 0 and
                                   // the sticker area spans the screen.
                                   if (ratio.equals("preference_ratio_4x3")) {
                                       if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                                           previewFL.topMargin = settingsButton.getHeight();
                                       } else {
                                           previewFL.topMargin = 0;
                                           stickerFL.topMargin = settingsButton.getHeight();
                                       }

                                       stickerFL.height = screen_width * 4 / 3;

                                   } else if (ratio.equals("preference_ratio_1x1")) {
                                       if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                                           previewFL.topMargin = settingsButton.getHeight() + (bottomBarFL.topMargin - screen_width - settingsButton.getHeight()) / 2;
                                       } else {
                                           previewFL.topMargin = proBarTopMargin + (int) CameraMainPage.this.activity.getResources().getDimension(R.dimen.filter_top_margin) - screen_width;
                                           stickerFL.topMargin = previewFL.topMargin;
                                       }

                                       stickerFL.height = screen_width;

                                   } else {
                                       previewFL.topMargin = 0;
                                       stickerFL.height = screen_height;
                                       if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                                           stickerFL.topMargin = previewFL.topMargin;
                                       }


                                   }

                                   // Needs the CameraState margins set just above, so it must stay
                                   // after them; it runs only in this branch.
                                   updateExposureLockPosition();
                               }

                               //更新控件位置

                               takePhotoView.setLayoutParams(takePhotoFL);
                               // The parameter objects are handed back here, so the shutter,
                               // bottom bar, preview and sticker margins apply together.
                               bottomBar.setLayoutParams(bottomBarFL);
                               if (!TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                                   stickerFL.topMargin = previewFL.topMargin;
                               }


                               previewView.setLayoutParams(previewFL);
                               stickerView.setLayoutParams(stickerFL);
                               //控制底部浮动栏的位置
                               int screen_height1 = ScreenUtils.getScreenSize(CameraMainPage.this.activity)[1];
                               // Hide-mode panel: the pro list height is forced to the dimension.
                               // The panel starts at the three-quarter pro bar top and reaches a
                               // quarter of the pro height past the bottom edge. With 1920 px and
                               // 160 px: top 1240, height 1920 - (1440 - 160 - 80) = 720.
                               int rvCameraProHeight = (int) CameraMainPage.this.activity.getResources().getDimension(R.dimen.pro_mode_height);
                               final View rvCamera2Pro = CameraMainPage.this.activity.findViewById(R.id.rv_camera2_pro);
                               RelativeLayout.LayoutParams hideModeLL = (RelativeLayout.LayoutParams) hideModeView.getLayoutParams();
                               RelativeLayout.LayoutParams rvCamera2ProLL = (RelativeLayout.LayoutParams) rvCamera2Pro.getLayoutParams();
                               int rvCameraProTopMargin1 = screen_height1 * 3 / 4 - rvCameraProHeight - rvCameraProHeight / 4;
                               rvCamera2ProLL.height = rvCameraProHeight;
                               rvCamera2Pro.setLayoutParams(rvCamera2ProLL);

                               hideModeLL.height = screen_height1 - (screen_height1 * 3 / 4 - rvCameraProHeight - rvCameraProHeight / 2);
                               hideModeLL.topMargin = rvCameraProTopMargin1;

                               int pending_height = (int) CameraMainPage.this.activity.getResources().getDimension(R.dimen.rv_pro_mode_item_height);
                               // Shared top for the white balance, scene and ISO choosers inside
                               // the panel: the panel height less one item, the shutter, the
                               // indicator and the pro list. With a 720 px panel, 100 px item, 200
                               // px shutter, 96 px indicator and 160 px list: 720 - 556 = 164.
                               int rvCameraProChooserTopMargin = hideModeLL.height - (pending_height + takePhotoView.getHeight() + pageIndicator.getHeight() + rvCameraProHeight);
                               final View rvWhiteBalance = CameraMainPage.this.activity.findViewById(R.id.rv_white_balance);
                               RelativeLayout.LayoutParams rvWhiteBalanceLL = (RelativeLayout.LayoutParams) rvWhiteBalance.getLayoutParams();
                               rvWhiteBalanceLL.topMargin = rvCameraProChooserTopMargin;
                               rvWhiteBalance.setLayoutParams(rvWhiteBalanceLL);

                               final View rvScene = CameraMainPage.this.activity.findViewById(R.id.rv_scene);
                               RelativeLayout.LayoutParams rvSceneLL = (RelativeLayout.LayoutParams) rvScene.getLayoutParams();
                               rvSceneLL.topMargin = rvCameraProChooserTopMargin;
                               rvScene.setLayoutParams(rvSceneLL);

                               final View rvIso = CameraMainPage.this.activity.findViewById(R.id.rv_iso);
                               RelativeLayout.LayoutParams rvIsoLL = (RelativeLayout.LayoutParams) rvIso.getLayoutParams();
                               rvIsoLL.topMargin = rvCameraProChooserTopMargin;
                               rvIso.setLayoutParams(rvIsoLL);

                               hideModeView.setLayoutParams(hideModeFL);
                               // The filter bar height is the panel height less the filter list's
                               // top margin, computed on the first pass only.
                               if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") && initialLayout) {
                                   RelativeLayout.LayoutParams filterFrameLayoutParams = (RelativeLayout.LayoutParams) CameraMainPage.this.activity.findViewById(R.id.rv_filter).getLayoutParams();
                                   CameraState.filterBarHeight = hideModeFL.height - filterFrameLayoutParams.topMargin;
                               }

                               // First pass only: the panel is pushed down by its own height so it
                               // starts hidden below its place, and the filter list is built. The
                               // flag is then cleared, so later onSetup calls skip this block and
                               // the off-screen offsets above.
                               if (initialLayout) {
                                   hideModeView.setTranslationY(hideModeFL.height);
                                   if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor"))
                                       initFilterList();
                                   initialLayout = false;
                               }
                               applyRatioBackground();
                               //需要时重新刷新一次ui
                               if (CameraFlags.needRefreshUi) {
                                   // Runs the activity refresh at most once per request, because
                                   // the flag is cleared right after.
                                   CameraMainPage.this.activity.refreshUi();
                                   CameraFlags.needRefreshUi = false;
                               }
                           }
                       }
        );

    }

    /**
     * Places the exposure lock button vertically, relative to the preview and whichever bar is
     * active. It uses the margins that onSetup's posted pass stores in CameraState, so it must run
     * after that pass.
     */
    private void updateExposureLockPosition() {
        final View exposurelockButton = activity.findViewById(R.id.ll_lock_exp);
        int h = exposurelockButton.getHeight();
        final FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) exposurelockButton.getLayoutParams();
        boolean showCamera2ProMode = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("preference_show_camera2_pro_mode", false);
        String ratioSetting = PreferenceManager.getDefaultSharedPreferences(activity).getString("preference_ratio", "preference_ratio_fs");

        final View preview = activity.findViewById(R.id.preview);
        RelativeLayout.LayoutParams previewParams = (RelativeLayout.LayoutParams) preview.getLayoutParams();
        int layoutTop = previewParams.topMargin;
        int layoutBottom = preview.getHeight() + layoutTop;
        // Pro mode lines the button up against the pro list; otherwise it lines up against the
        // camera2 bottom bar.
        int bottomBarTop = !showCamera2ProMode ? CameraState.bottomBarTopMargin : CameraState.proBarTopMargin;

        // Full screen puts the button right on top of the bar. Otherwise it is centred in the gap
        // between the preview bottom and the bar; if the gap is shorter than the button, its
        // bottom is aligned to the preview bottom instead. A 1440 px preview bottom, a 100 px
        // button and the bar at 1500 give a 60 px gap, so the top is 1340. With the bar at 1700 it
        // is (1700 + 1440) / 2 - 50 = 1520.
        if ("preference_ratio_fs".equals(ratioSetting)) {
            flp.topMargin = bottomBarTop - h;
        } else {
            if (bottomBarTop - layoutBottom < h) {
                flp.topMargin = layoutBottom - h;
            } else {
                flp.topMargin = (bottomBarTop + layoutBottom) / 2 - h / 2;
            }
        }
        exposurelockButton.setLayoutParams(flp);
    }

    @Override
    public final void updateLayoutForRotation() {
        super.updateLayoutForRotation();
    }

    /**
     * Takes effect only once setupProModeAdapter has created the adapter. The new rotation is
     * stored on it and every item is rebound.
     */
    @Override
    protected final void onRotationChanged(float rotation) {
        if (TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor") && proModeAdapter != null) {
            proModeAdapter.rotation = rotation;
            proModeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Repositions the lock, sets the exposure bar width, places the lock button against the bar,
     * then rebinds the bar to the current camera range.
     */
    @Override
    protected final void onExposureLayout() {
        updateExposureLockPosition();
        int dimension = (int) CameraMainPage.this.activity.getResources().getDimension(R.dimen.lock_exp_width);

        View seekbar = activity.findViewById(R.id.exposure_seekbar);
        FrameLayout.LayoutParams seekbarFLP = (FrameLayout.LayoutParams) seekbar.getLayoutParams();
        seekbarFLP.width = dimension;
        seekbar.setLayoutParams(seekbarFLP);

        // The variable is reused for the lock button, which also has FrameLayout parameters.
        seekbar = activity.findViewById(R.id.ib_exp_lock);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) seekbar.getLayoutParams();
        // Puts the button's centre at the left end of a bar of that width centred on screen. With
        // a 1080 px screen, a 600 px bar and an 80 px button: 540 - 300 - 40 = 200, so the centre
        // is at 240, where the bar starts.
        lp.leftMargin = ScreenUtils.getScreenSize(CameraMainPage.this.activity)[0] / 2 - dimension / 2 - lp.width / 2;
        seekbar.setLayoutParams(lp);
        setupExposureBar();
    }

    /**
     * The exposure bar spans the camera's exposure compensation, least to greatest; a step stores
     * it in preference_exposure, applies it to the camera and shows it on the pro bar's Exp button.
     */
    public final void setupExposureBar() {
        SeekBar exposureBar = (SeekBar) activity.findViewById(R.id.exposure_seekbar);
        final int minExposure = activity.preview.minExposure;
        // The listener is removed first, so setting the range and the stored value does not fire
        // it and write the preference back.
        exposureBar.setOnSeekBarChangeListener(null);
        // Progress is the exposure minus the minimum. With a range of -12..12 the max is 24, a
        // stored "0" becomes progress 12, and progress 20 maps back to 8. parseInt throws if the
        // stored text is not an integer.
        exposureBar.setMax(activity.preview.maxExposure - minExposure);
        String exposure = PreferenceManager.getDefaultSharedPreferences(activity).getString("preference_exposure", "0");
        exposureBar.setProgress(Integer.parseInt(exposure) - minExposure);
        exposureBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Also fires for programmatic changes, since fromUser is not checked. Each step saves
            // the value, reapplies the preview settings and updates the pro bar's text when that
            // adapter exists.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String exposure = String.valueOf(progress + minExposure);
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("preference_exposure", exposure).apply();
                activity.preview.updatePreviewSettings();
                if (proModeAdapter != null) {
                    proModeAdapter.exposureText = exposure;
                    proModeAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Builds the pager with three pages: the left fragment at 0, a blank fragment at 1 for the
     * camera page, and the gallery at 2. The indicator gets one marker per page and is registered
     * as a listener ahead of the page listener below.
     */
    public final void setupViewPager(final int startPage) {
        final PageIndicator indicator = (PageIndicator) this.activity.findViewById(R.id.page_indicator);
        ArrayList<Fragment> fragments = new ArrayList<>();
        cameraFragment = LeftFragment.newInstance();
        fragments.add(cameraFragment);
        fragments.add(new Fragment());
        galleryFragment = GalleryFragment.newInstance();
        fragments.add(galleryFragment);

        for (int i = 0; i < fragments.size(); ++i) {
            // Each index is clamped into 0..current marker count, so on an empty indicator the
            // markers go in at 0, 1 and 2.
            indicator.addMarker(Math.max(0, Math.min(i, indicator.markers.size())));
        }

        this.viewPager = (ViewPager) this.activity.findViewById(R.id.vp_fragment);
        this.viewPager.setAdapter(new MainPagerAdapter(this.activity.getSupportFragmentManager(), fragments));
        // The current item is set before the listeners are added, so the start page reports no
        // selection to them.
        this.viewPager.setCurrentItem(startPage);
        this.viewPager.addOnPageChangeListener(indicator);
        final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
            // The last page the pager settled on. It starts at the start page, so settling there
            // first does nothing.
            private int lastPage = startPage;

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Away from the camera page every camera control is hidden. Returning shows them again
            // by rules that depend on flash type, torch support, video state and the saved
            // pro-mode and photo-mode settings. Each hide is skipped when the view is not shown.
            @Override
            public final void onPageSelected(int position) {
                // Gallery order is reversed on the left page, or while CameraState.keepPageZero is
                // set.
                AppConfig.reverseOrder = CameraState.keepPageZero || position == 0;
                if (position == 0) {
                    MobclickAgent.onEvent(CameraMainPage.this.activity, "main_swipe_left");
                }

                if (position == 2) {
                    // Reaching the gallery page always moves it to its first image.
                    CameraMainPage.this.galleryFragment.showImageAt(0);
                    MobclickAgent.onEvent(CameraMainPage.this.activity, "main_swipe_right");
                }

                if (position != CameraMainPage.this.defaultPage) {
                    View exposureSeekbar = CameraMainPage.this.activity.findViewById(R.id.exposure_seekbar);
                    if (exposureSeekbar.isShown()) {
                        exposureSeekbar.setEnabled(false);
                        exposureSeekbar.setVisibility(View.INVISIBLE);
                    }

                    CameraMainPage.this.activity.findViewById(R.id.page_indicator).setVisibility(View.INVISIBLE);
                    MainActivity mainActivity = CameraMainPage.this.activity;
                    View view;
                    // Flash type 0 uses the flash view and type 1 the LED view; the LED view is
                    // hidden again just below, whatever the type.
                    if (mainActivity.preview.getFlashType() == 0) {
                        view = mainActivity.findViewById(R.id.flash);
                        if (view.isShown()) {
                            view.setVisibility(View.INVISIBLE);
                        }
                    }

                    if (mainActivity.preview.getFlashType() == 1) {
                        view = mainActivity.findViewById(R.id.led);
                        if (view.isShown()) {
                            view.setVisibility(View.INVISIBLE);
                        }
                    }

                    view = mainActivity.findViewById(R.id.led);
                    if (view.isShown()) {
                        view.setVisibility(View.INVISIBLE);
                    }

                    view = mainActivity.findViewById(R.id.switch_camera);
                    if (view.isShown()) {
                        view.setVisibility(View.INVISIBLE);
                    }

                    view = mainActivity.findViewById(R.id.ratio);
                    if (view.isShown()) {
                        view.setVisibility(View.INVISIBLE);
                    }

                    view = mainActivity.findViewById(R.id.more);
                    if (view.isShown()) {
                        view.setVisibility(View.INVISIBLE);
                    }

                    view = mainActivity.findViewById(R.id.camera2_bottom_bar);
                    if (view.isShown()) {
                        view.setVisibility(View.INVISIBLE);
                    }

                    view = mainActivity.findViewById(R.id.rv_camera2_pro);
                    if (view.isShown()) {
                        view.setVisibility(View.INVISIBLE);
                    }

                    view = mainActivity.findViewById(R.id.bottom_bar);
                    if (view.isShown()) {
                        view.setVisibility(View.INVISIBLE);
                    }

                    view = mainActivity.findViewById(R.id.rl_take_photo);
                    if (view.isShown()) {
                        view.setVisibility(View.INVISIBLE);
                    }

                    view = mainActivity.findViewById(R.id.rl_camera2_pro_mode);
                    if (view.isShown()) {
                        view.setVisibility(View.INVISIBLE);
                    }

                    view = mainActivity.findViewById(R.id.torch);
                    if (view.isShown()) {
                        view.setVisibility(View.INVISIBLE);
                    }

                    view = mainActivity.findViewById(R.id.ib_exp_lock);
                    if (view.isShown()) {
                        view.setVisibility(View.INVISIBLE);
                    }

                    view = mainActivity.findViewById(R.id.rl_camera2_hdr_mode);
                    if (view.isShown()) {
                        view.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Only re-enables the exposure bar; it stays invisible until something else
                    // shows it.
                    CameraMainPage.this.activity.findViewById(R.id.exposure_seekbar).setEnabled(true);
                    CameraMainPage.this.activity.findViewById(R.id.page_indicator).setVisibility(View.VISIBLE);
                    MainActivity mainActivity = CameraMainPage.this.activity;
                    View flash = mainActivity.findViewById(R.id.flash);
                    // For flash type 0 the flash view is shown only when the camera has no torch;
                    // with a torch, the torch view below is shown instead.
                    if (mainActivity.preview.getFlashType() == 0 && !flash.isShown() && mainActivity.preview != null && !mainActivity.preview.supportsTorch) {
                        flash.setVisibility(View.VISIBLE);
                    }

                    flash = mainActivity.findViewById(R.id.led);
                    if (mainActivity.preview.getFlashType() == 1 && !flash.isShown()) {
                        flash.setVisibility(View.VISIBLE);
                    }

                    flash = mainActivity.findViewById(R.id.switch_camera);
                    if (!flash.isShown()) {
                        flash.setVisibility(View.VISIBLE);
                    }

                    flash = mainActivity.findViewById(R.id.ratio);
                    if (!flash.isShown()) {
                        flash.setVisibility(View.VISIBLE);
                    }

                    flash = mainActivity.findViewById(R.id.more);
                    if (!flash.isShown()) {
                        flash.setVisibility(View.VISIBLE);
                    }

                    flash = mainActivity.findViewById(R.id.bottom_bar);
                    // The bottom bar stays hidden while video is recording.
                    if (!flash.isShown() && !mainActivity.preview.isVideoRecording()) {
                        flash.setVisibility(View.VISIBLE);
                    }

                    flash = mainActivity.findViewById(R.id.rl_take_photo);
                    if (!flash.isShown()) {
                        flash.setVisibility(View.VISIBLE);
                    }

                    boolean useCamera2 = PreferenceManager.getDefaultSharedPreferences(mainActivity).getBoolean("preference_show_camera2_pro_mode", false);
                    View view = mainActivity.findViewById(R.id.camera2_bottom_bar);
                    // The camera2 bottom bar is hidden in pro mode, while recording, or in video
                    // mode. Otherwise it is shown, because the second preference read is false on
                    // that path.
                    if (useCamera2 || mainActivity.preview.isVideoRecording() || mainActivity.appInterface.isVideoMode()) {
                        view.setVisibility(View.INVISIBLE);
                    } else if (!PreferenceManager.getDefaultSharedPreferences(mainActivity).getBoolean("preference_show_camera2_pro_mode", false)) {
                        view.setVisibility(View.VISIBLE);
                    }


                    view = mainActivity.findViewById(R.id.rv_camera2_pro);
                    // The pro list and the pro mode layout come back only when pro mode is on;
                    // they are not hidden here when it is off.
                    if (!view.isShown() && useCamera2) {
                        view.setVisibility(View.VISIBLE);
                    }

                    view = mainActivity.findViewById(R.id.rl_camera2_pro_mode);
                    if (!view.isShown() && useCamera2) {
                        view.setVisibility(View.VISIBLE);
                    }

                    view = mainActivity.findViewById(R.id.torch);
                    if (mainActivity.preview != null && mainActivity.preview.getFlashType() == 0 && mainActivity.preview.supportsTorch) {
                        view.setVisibility(View.VISIBLE);
                    }

                    View rlCamera2HDRMOde = mainActivity.findViewById(R.id.rl_camera2_hdr_mode);

                    // The HDR layout is shown only when the saved photo mode is HDR; other modes
                    // leave its visibility as it is.
                    if (PreferenceManager.getDefaultSharedPreferences(mainActivity).getString("preference_photo_mode", "preference_photo_mode_std").equals(
                            "preference_photo_mode_hdr")) {
                        rlCamera2HDRMOde.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public final void onPageScrollStateChanged(int state) {
                // State 0 is ViewPager's idle state. The work runs only once the pager has
                // settled, and only when it settled on a page other than the last one.
                if (state == 0) {
                    int currentItem = CameraMainPage.this.viewPager.getCurrentItem();
                    if (this.lastPage != currentItem) {
                        // Settling on page 0 clears keepPageZero, which onPageSelected reads for
                        // the gallery order.
                        if (currentItem == 0 && state == 0 && CameraState.keepPageZero) {
                            CameraState.keepPageZero = false;
                        }

                        // The gallery is initialised on every settle onto page 2, not just the
                        // first.
                        if (currentItem == 2 && state == 0 && CameraMainPage.this.galleryFragment != null) {
                            CameraMainPage.this.galleryFragment.init();
                        }

                        // Side pages pause the preview and mark a refresh as pending. Returning
                        // to the camera page then starts the preview only if that flag is set, and
                        // clears it. Both runnables are posted to the decor view so they run after
                        // the current frame, and both re-check the controller.
                        if ((currentItem == 2 || currentItem == 0) && state == 0 && CameraMainPage.this.activity.preview != null) {
                            CameraMainPage.this.activity.getWindow().getDecorView().post(new Runnable() {
                                @Override
                                public final void run() {
                                    if (CameraMainPage.this.activity != null && CameraMainPage.this.activity.preview != null) {
                                        CameraMainPage.this.activity.preview.pausePreview();
                                        CameraMainPage.this.activity.pendingPreviewRefresh = true;
                                    }

                                }
                            });
                        }

                        // Moving straight from one side page to the other pauses again and leaves
                        // the flag set, so the next return to the camera page still restarts the
                        // preview.
                        if (currentItem == 1 && state == 0 && CameraMainPage.this.activity.pendingPreviewRefresh && CameraMainPage.this.activity.preview != null) {
                            CameraMainPage.this.activity.getWindow().getDecorView().post(new Runnable() {
                                @Override
                                public final void run() {
                                    if (CameraMainPage.this.activity != null && CameraMainPage.this.activity.preview != null) {
                                        CameraMainPage.this.activity.preview.startCameraPreview();
                                        CameraMainPage.this.activity.pendingPreviewRefresh = false;
                                    }

                                }
                            });
                        }

                        // Updated only when the page changes, so settling again on the same page
                        // repeats nothing.
                        this.lastPage = currentItem;
                    }
                }

            }
        };
        this.viewPager.addOnPageChangeListener(pageListener);
        // setCurrentItem above reports no page change for the start page, so a start away from the
        // camera page hides the camera controls once they are shown (the checks use isShown).
        if (startPage != this.defaultPage) {
            this.viewPager.post(new Runnable() {
                @Override
                public final void run() {
                    pageListener.onPageSelected(startPage);
                }
            });
        }
    }

    /**
     * Does nothing before setupViewPager has created the pager.
     */
    public final void setCurrentPage(int page) {
        if (this.viewPager != null) {
            this.viewPager.setCurrentItem(page);
        }

    }

    /**
     * False before the pager exists.
     */
    public final boolean isOnDefaultPage() {
        return this.viewPager != null && this.viewPager.getCurrentItem() == this.defaultPage;
    }

    /**
     * Falls back to 1, the camera page index, before the pager exists.
     */
    public final int getCurrentPage() {
        return this.viewPager != null ? this.viewPager.getCurrentItem() : 1;
    }

    /**
     * Forwards only to the left page's fragment; results are dropped if setupViewPager has not
     * run.
     */
    public final void dispatchPermissionsResult(int requestCode, int[] grantResults) {
        if (this.cameraFragment != null) {
            this.cameraFragment.onRequestPermissionsResult(requestCode, grantResults);
        }

    }

    /**
     * The flag lives on the gallery fragment, so it reads false, and writes are dropped, until
     * that fragment exists.
     */
    public final boolean isGalleryLoading() {
        return this.galleryFragment != null && this.galleryFragment.loading;
    }

    public final void setGalleryLoading(boolean loading) {
        if (this.galleryFragment == null) {
            return;
        }
        this.galleryFragment.loading = loading;
    }

    public final void setPageIndicatorVisibility(int visibility) {
        final PageIndicator indicator = (PageIndicator) this.activity.findViewById(R.id.page_indicator);
        indicator.setVisibility(visibility);
    }

    /**
     * Builds the horizontal list and its adapter on the first call only. Later calls keep the
     * existing adapter along with its rotation and exposure text.
     */
    public final void setupProModeAdapter() {
        if (proModeAdapter == null) {
            RecyclerView recyclerView = (RecyclerView) activity.findViewById(R.id.rv_camera2_pro);
            proModeAdapter = new ProModeAdapter(activity);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(proModeAdapter);
        }
    }

    /**
     * Does nothing until setupProModeAdapter has run.
     */
    public final void refreshProModeAdapter() {
        if (proModeAdapter != null) {
            proModeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a fresh dialog and adapter on each call around the one inflated content view, and
     * returns the dialog without showing it. The indicator arrow is moved to
     * CameraState.moreIndicatorLeftMargin.
     */
    public final AlertDialog createMoreMenuDialog(List<String> items) {
        if (moreMenuView == null) {
            moreMenuView = LayoutInflater.from(activity).inflate(R.layout.camera2_more_content, null);
        }

        moreMenuDialog = new AlertDialog.Builder(activity).create();
        ImageView indicatorView = (ImageView) moreMenuView.findViewById(R.id.iv_indicator);
        LinearLayout.LayoutParams ivIndicatorLL = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
        ivIndicatorLL.leftMargin = CameraState.moreIndicatorLeftMargin;
        indicatorView.setLayoutParams(ivIndicatorLL);

        RecyclerView recyclerView = (RecyclerView) moreMenuView.findViewById(R.id.rl_item);
        recyclerView.setLayoutManager(new SpeedLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        moreMenuAdapter = new LeftPanelAdapter(activity, items);
        recyclerView.setAdapter(moreMenuAdapter);
        moreMenuDialog.setView(moreMenuView);

        // 设置缓存大小
        recyclerView.setItemViewCacheSize(9);

        // Starts the item list at its first entry each time the dialog is built; up to 9
        // off-screen item views are kept cached.
        recyclerView.scrollToPosition(0);

        // The auto-save switch mirrors preference_camera2_auto_save, which defaults to true. Its
        // state is set before this call's listener is attached, and each later toggle writes the
        // preference immediately with apply.
        Switch switch_VV = (Switch) moreMenuView.findViewById(R.id.switch_view);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        switch_VV.setChecked(sharedPreferences.getBoolean("preference_camera2_auto_save", true));
        switch_VV.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                editor.putBoolean("preference_camera2_auto_save", isChecked);
                editor.apply();
            }
        });



        return moreMenuDialog;
    }

    /**
     * Rebinds the items of the last built menu; call it after setMoreMenuAudioOn, which only
     * stores the value.
     */
    public final void refreshMoreMenu() {
        if (moreMenuAdapter != null) {
            moreMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the flag without redrawing, and does nothing before a menu has been built.
     */
    public final void setMoreMenuAudioOn(boolean audioOn) {
        if (moreMenuAdapter != null) {
            moreMenuAdapter.audioOn = audioOn;
        }
    }

    /**
     * isShown is true only when this view and all its ancestors are visible and attached to a
     * window.
     */
    public final boolean isPreviewPageShown() {
        return ((PreviewPageView) activity.findViewById(R.id.preview_page)).isShown();
    }

    /**
     * Shows the preview page at full opacity with no fade, clearing any listener left from an
     * earlier animation. It then shows a loading dialog that is created once and reused.
     */
    public final void showPreviewPage() {
        PreviewPageView pageView = (PreviewPageView) activity.findViewById(R.id.preview_page);
        pageView.animate().alpha(1.0f).setDuration(0).setListener(null).start();
        pageView.setVisibility(View.VISIBLE);

        if (pageView.loadingDialog == null) {
            pageView.loadingDialog = new LoadingDialog(pageView.getContext());
        }
        pageView.loadingDialog.show();
    }

    /**
     * Delegates to the preview page, passing the activity.
     */
    public final void loadPreviewPage() {
        PreviewPageView pageView = (PreviewPageView) activity.findViewById(R.id.preview_page);
        pageView.show(this.activity);
    }

    /**
     * Decodes the latest saved image into the preview page, downsampled and turned upright from
     * its stored rotation. A missing path or a sample size of -1 shows the placeholder instead;
     * any exception while decoding shows an error toast.
     */
    public final void showLastImage() {
        PreviewPageView pageView = (PreviewPageView) activity.findViewById(R.id.preview_page);
        if (ImageRepository.filePath == null) {
            pageView.showPlaceholder();
        } else {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = pageView.computeSampleSize(opt);
            // Set to false before decoding, so decodeFile returns pixels at the computed sample
            // size rather than bounds only.
            opt.inJustDecodeBounds = false;

            if (opt.inSampleSize == -1) {
                pageView.showPlaceholder();
            } else {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(ImageRepository.filePath, opt);
                    Bitmap rotatedBitmap;
                    // When the file records a rotation, a rotated bitmap is displayed in place of
                    // the decoded one; with no rotation the decoded bitmap is used as it is.
                    int orientation = AppConfig.readPictureDegree(ImageRepository.filePath);
                    if (orientation != 0) {
                        rotatedBitmap = AppConfig.rotateBitmap(orientation, bitmap);
                    } else {
                        rotatedBitmap = bitmap;
                    }

                    // The decoded bitmap is recycled only when a different bitmap came back, so
                    // the one being displayed is never freed.
                    if (rotatedBitmap != bitmap && bitmap != null) {
                        bitmap.recycle();
                    }

                    pageView.previewImage.setImageBitmap(rotatedBitmap);
                } catch (Exception error) {
                    error.printStackTrace();
                    Toast.makeText(pageView.getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                }

                // Runs after both a successful decode and a caught failure.
                pageView.hideLoading();
            }
        }

    }

    /**
     * Mode 1 deletes the current image file and hides the page; any other mode leaves both
     * untouched.
     */
    public final void hidePreviewPage(int mode) {
        PreviewPageView pageView = (PreviewPageView) activity.findViewById(R.id.preview_page);
        if (1 == mode) {
            ImageRepository.deleteCurrentFile();
            pageView.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the beauty button icon between its selected and plain drawables. The next three
     * methods do the same for the filter, exposure lock and filter comparison buttons.
     */
    public final void setBeautySelected(boolean selected) {
        ImageButton button = (ImageButton) activity.findViewById(R.id.iv_beauty);
        if (selected) {
            button.setImageResource(R.drawable.beauty_slt);
        } else {
            button.setImageResource(R.drawable.beauty);
        }

    }

    public final void setFilterSelected(boolean selected) {
        ImageButton button = (ImageButton) activity.findViewById(R.id.filter);
        if (selected) {
            button.setImageResource(R.drawable.camera2_ic_filter_sel);
        } else {
            button.setImageResource(R.drawable.camera2_ic_filter);
        }
    }

    public final void setExposureLocked(boolean locked) {
        ImageButton button = (ImageButton) activity.findViewById(R.id.ib_exp_lock);
        if (locked) {
            button.setImageResource(R.drawable.focus_locked_slt);
        } else {
            button.setImageResource(R.drawable.focus_locked);
        }

    }

    public final void setFilterComparisonSelected(boolean show) {
        ImageView imageView = (ImageView) activity.findViewById(R.id.tv_camera2_filter_comparison);
        if (show) {
            imageView.setImageResource(R.drawable.camera2_filter_comparison_sel);
        } else {
            imageView.setImageResource(R.drawable.camera2_filter_comparison);
        }
    }
}
