/*
 * Runs the filter page of the image editor. Tapping a category tile opens a horizontal list of
 * filter thumbnails, and choosing a thumbnail renders that filter from the full-size source bitmap
 * into the activity's main image view. Four built-in tiles get click handlers when the view is set
 * up: fruit and vintage need native support, while art and halo need asset packs that are
 * downloaded on demand. Eight store tiles are revealed from a preference flag, either at start-up
 * or when a download-complete broadcast arrives. Vintage, fruit and LUT results come from
 * AsyncTasks, and art and halo results are drawn inline; each becomes filteredBitmap, and the
 * shared strength bar blends it over the source into blendBitmap. onShow must run before a
 * category opens, and resetState ends the session.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.PhotoEditApplication;
import com.base.common.helper.AppReceivers;
import com.base.common.helper.PageScroller;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.image.AppConfig;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopActivity;
import com.brinelin.imageeditlibrary.editimage.assets.DownloadCallback;
import com.brinelin.imageeditlibrary.editimage.assets.FileDownloader;
import com.brinelin.imageeditlibrary.editimage.assets.FilterAssets;
import com.brinelin.imageeditlibrary.editimage.filter.adapter.FilterAdapter;
import com.brinelin.imageeditlibrary.editimage.filter.adapter.FruitFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.filter.adapter.HaldFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.filter.adapter.Releasable;
import com.brinelin.imageeditlibrary.editimage.filter.adapter.VintageFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.filterstore.ArchitectureMFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.filterstore.FoodieFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.filterstore.OutsideVFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.filterstore.PortraitBFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.filterstore.PortraitMFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.filterstore.SeasideAFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.filterstore.SeasonFilter;
import com.brinelin.imageeditlibrary.editimage.filterstore.StillLifeFilter;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;
import com.brinelin.imageeditlibrary.editimage.fliter.PhotoProcessing;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import com.filter.photofilters.imageprocessors.NativeImageProcessor;
import com.progress.loading.LoadingDialog;
import com.progress.loading.rotate.RotateLoading;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 滤镜处理主界面
 */
public class FilterListFragment extends BaseEditFragment implements View.OnClickListener, FilterCallback {
    public static final String TAG = FilterListFragment.class.getName();

    /**
     * Category whose filter is currently applied. None means nothing has been chosen since the
     * last reset, and reportFilterStatistics throws for None, so every selection callback sets the
     * mode before it reports.
     */
    private enum FilterMode {
        None, Vintage, Fruit, Art, Halo, Portrait_b, Portrait_m, Foodie_a, Seaside_a, Stilllife_c, Architecture_m, Outside_v, Season
    }

    private View rootView; // 根布局
    /**
     * Panel holding the thumbnail list. Category taps make it visible, and the back button and
     * resetState hide it again.
     */
    LinearLayout filtersLayout; // 下方滤镜layout
    private ImageView backButton; // 滤镜界面返回按钮
    private ImageView filterShopButton; // 滤镜商店按钮

    // 直接显示滤镜列表的四种滤镜
    private FrameLayout vintageLayout; // 老照片滤镜
    private FrameLayout fruitLayout; // 水果滤镜
    private FrameLayout artLayout; // 艺术滤镜
    private FrameLayout haloLayout; // 光晕滤镜

    // 从滤镜商店下载的滤镜
    private FrameLayout portraitBLayout;
    private FrameLayout portraitMLayout;
    private FrameLayout seasonLayout;
    private FrameLayout outsideLayout;
    private FrameLayout seasideLayout;
    private FrameLayout stillLifeLayout;
    private FrameLayout architectureLayout;
    private FrameLayout foodieLayout;

    /**
     * Spinners on the art and halo tiles while their asset pack downloads. isStart() is also
     * checked so that taps during a running download are ignored.
     */
    RotateLoading artLoading;
    RotateLoading haloLoading;

    /**
     * Download badges on the art and halo tiles. They are hidden once the pack exists locally or a
     * download starts, and shown again if the download fails.
     */
    ImageView artDownload;
    ImageView haloDownload;

    private RecyclerView filtersList; // 滤镜列表
    /**
     * Adapters opened in the current session, keyed by category. initFilterState creates the map
     * and resetState sets it to null, so the show methods check for null before registering; the
     * back button uses it to release the adapter of the active category.
     */
    private ArrayMap<FilterMode, Releasable> filterAdapters;

    private VintageFilterAdapter vintageAdapter;
    private FruitFilterAdapter fruitAdapter;
    private FilterAdapter artAdapter;
    private HaldFilterAdapter haloAdapter;

    private PortraitBFilterAdapter portraitBAdapter;
    private PortraitMFilterAdapter portraitMAdapter;
    private SeasideAFilterAdapter seasideAdapter;
    private FoodieFilterAdapter foodieAdapter;
    private StillLifeFilter stillLifeAdapter;
    private ArchitectureMFilterAdapter architectureAdapter;
    private OutsideVFilterAdapter outsideAdapter;
    private SeasonFilter seasonAdapter;

    /**
     * Same object as activity.sourceBitmap, assigned only in initFilterState; every filter reads
     * from it.
     */
    private Bitmap sourceBitmap; // 底图
    /**
     * Thumbnail built lazily by prepareScaledBitmap and handed to each adapter. It is recycled by
     * resetState and by the back button, which makes prepareScaledBitmap build a new one next
     * time.
     */
    private Bitmap scaledBitmap; // 用于预览的底图缩略图
    /**
     * Full result of the last chosen filter, kept unblended so the strength bar can mix it with
     * the source at any alpha.
     */
    private Bitmap filteredBitmap; // 经处理后的图片
    /**
     * Source-sized ARGB_8888 buffer into which the strength bar draws the source plus the filtered
     * image.
     */
    private Bitmap blendBitmap;
    /**
     * Bitmap currently in the main view and the one applyChanges saves: the source, filteredBitmap
     * or blendBitmap. applyChanges compares it by identity with activity.sourceBitmap to decide
     * whether anything needs saving.
     */
    public Bitmap displayBitmap;

    /**
     * Each selection stores a new task in one of these three fields, and resetState cancels
     * whatever they hold.
     */
    private FilterTask filterTask; // 老照片滤镜处理
    private ProcessorFilterTask processorTask; // 水果滤镜处理
    private LutFilterTask lutTask; // LUT滤镜处理
    private SaveTask saveTask; // 保存图片
    /**
     * LoadingDialog created once in onCreateView and attached to the activity in initFilterState.
     * Render tasks show it before their work and dismiss it afterwards.
     */
    private Dialog progressDialog;

    /**
     * filterMode and filterIndex together identify the applied thumbnail. A second tap on the same
     * non-zero position only toggles the strength bar, and the show methods use the pair to
     * re-highlight that thumbnail when its category is reopened.
     */
    private FilterMode filterMode = FilterMode.None;
    /**
     * -1 means no thumbnail is selected. Every selection callback treats position 0 as the
     * no-effect entry.
     */
    private int filterIndex = -1;

    /**
     * These four widgets belong to the activity and are shared with other tools. They are bound in
     * onActivityCreated and stay null if activity is not set then, hence the null checks around
     * them.
     */
    public LinearLayout adjustLayout; // 进度栏布局
    public FrameLayout touchLayout; // SeekBar触摸区域
    public SeekBar valueSeekBar;
    public TextView valueText;

    /**
     * Value the bar is reset to on each new selection, and the number the label shows when code
     * rather than the user moves the bar.
     */
    private int progressValue = 100; // 进度默认值
    /**
     * Non-null exactly while blendBitmap has a live canvas; SeekBarListener tests this field, not
     * blendBitmap, to decide whether to allocate.
     */
    private Canvas blendCanvas;
    private Paint blendPaint;

    /**
     * Handles the two actions registered in onCreate. A completed store download reveals the
     * matching tile, and the error broadcast from sendErrorBroadcast unwinds the whole session.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("all_download_successful".equals(action)) {
                String urlGroup = intent.getStringExtra("urlGroupName");
                // flag is both the category name and the preference key read just below. A missing
                // or zero preference leaves the tile hidden.
                String flag = intent.getStringExtra("flag");
                SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
                int statu = mPerferences.getInt(flag, 0);
                // Any non-zero status counts here, while onActivityCreated only reveals tiles
                // whose status is exactly 1.
                if (statu != 0) {
                    // The intent must carry a flag extra, since it is dereferenced directly. Each
                    // setup method binds the tile and its listener before the tile becomes
                    // visible, and flags matching none of the eight names are ignored.
                    if (flag.equals("foodie_a")) {
                        setupFoodieLayout();
                        foodieLayout.setVisibility(View.VISIBLE);
                    } else if (flag.equals("portrait_b")) {
                        setupPortraitBLayout();
                        portraitBLayout.setVisibility(View.VISIBLE);
                    } else if (flag.equals("portrait_m")) {
                        setupPortraitMLayout();
                        portraitMLayout.setVisibility(View.VISIBLE);
                    } else if (flag.equals("seaside_a")) {
                        setupSeasideLayout();
                        seasideLayout.setVisibility(View.VISIBLE);
                    } else if (flag.equals("stilllife_c")) {
                        setupStillLifeLayout();
                        stillLifeLayout.setVisibility(View.VISIBLE);
                    } else if (flag.equals("architecture_m")) {
                        setupArchitectureLayout();
                        architectureLayout.setVisibility(View.VISIBLE);
                    } else if (flag.equals("outside_v")) {
                        setupOutsideLayout();
                        outsideLayout.setVisibility(View.VISIBLE);
                    } else if (flag.equals("season")) {
                        setupSeasonLayout();
                        seasonLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else if ("edit error".equals(action)) {
                // The toast uses the application instance, so it does not depend on this fragment
                // still having a context.
                if (PhotoEditApplication.getInstance() != null) {
                    Toast.makeText(PhotoEditApplication.getInstance(), R.string.edit_error, Toast.LENGTH_SHORT).show();
                }

                // 延迟关闭加载框并重置状态
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Runs one second after the broadcast on the receiving thread's handler.
                        // resetState then cancels tasks, releases adapters and returns the
                        // activity to its main image.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        resetState();
                    }
                }, 1000);
            }
        }
    };

    /**
     * Fades the strength number out over 500 ms and then sets it GONE. onStopTrackingTouch
     * schedules this, and a new drag removes it before it runs.
     */
    private Runnable hideTextRunnable = new Runnable() {
        @Override
        public void run() {
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(500);
            if (valueText != null) {
                valueText.startAnimation(anim);
                valueText.setVisibility(View.GONE);
            }
        }
    };

    /**
     * No arguments are needed; all setup happens in lifecycle callbacks and in onShow.
     */
    public static FilterListFragment newInstance() {
        return new FilterListFragment();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 接收下载完成和错误的通知
        IntentFilter intentFilter = new IntentFilter();
        // Both actions are plain strings, and sendErrorBroadcast builds its intent from the same
        // "edit error" string, so the two must stay identical.
        intentFilter.addAction("all_download_successful");
        intentFilter.addAction("edit error");
        AppReceivers.register(getActivity(), receiver, intentFilter);
    }

    // 错误时发送广播
    public final void sendErrorBroadcast() {
        // Rendering, bitmap-allocation and missing-source failures all report through this
        // broadcast. They end in the receiver's delayed dismiss-and-reset rather than being
        // handled locally. getActivity() must be non-null when this is called.
        Intent intent = new Intent("edit error");
        getActivity().sendBroadcast(intent);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a recreated view hierarchy reuses the same root and the
        // widgets found in onActivityCreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_fliter, container, false);
        }

        // Created once per fragment instance; initFilterState attaches it to the activity's top
        // container.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity());
        }

        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binds the activity's bottom toolbar, content container, value label and seek bar. If
        // activity is null here they stay null, and the strength controls are skipped by their
        // null checks.
        if (activity != null) {
            adjustLayout = activity.bottomToolbar;
            touchLayout = activity.contentContainer;
            valueText = activity.seekValueText;
            valueSeekBar = activity.seekBar;
        }

        filtersLayout = (LinearLayout) rootView.findViewById(R.id.filters_layout);

        backButton = (ImageView) rootView.findViewById(R.id.filters_back_to_type);
        filterShopButton = (ImageView) rootView.findViewById(R.id.filter_shop);

        vintageLayout = (FrameLayout) rootView.findViewById(R.id.filters_vintage);
        fruitLayout = (FrameLayout) rootView.findViewById(R.id.filters_fruit);
        artLayout = (FrameLayout) rootView.findViewById(R.id.filters_art);
        haloLayout = (FrameLayout) rootView.findViewById(R.id.filters_halo);

        artLoading = (RotateLoading) rootView.findViewById(R.id.loading_art);
        haloLoading = (RotateLoading) rootView.findViewById(R.id.loading_halo);

        artDownload = (ImageView) rootView.findViewById(R.id.download_art);
        haloDownload = (ImageView) rootView.findViewById(R.id.download_halo);
        // A tile's download badge is hidden when its asset pack is already on the device.
        boolean hasArt = FilterAssets.hasArtFilter(getContext().getApplicationContext());
        boolean hasHalo = FilterAssets.hasHaloFilter(getContext().getApplicationContext());
        if (hasArt) {
            artDownload.setVisibility(View.GONE);
        }
        if (hasHalo) {
            haloDownload.setVisibility(View.GONE);
        }

        fruitLayout.setOnClickListener(this);
        artLayout.setOnClickListener(this);
        vintageLayout.setOnClickListener(this);
        haloLayout.setOnClickListener(this);
        filterShopButton.setOnClickListener(this);

        backButton.setOnClickListener(this);

        if (touchLayout != null) {
            // Touches anywhere in the content container are redirected to the strength bar, so the
            // bar can be dragged without hitting its thin track.
            touchLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View v, MotionEvent event) {
                    // 扩大SeekBar的点击区域，把触摸事件转到SeekBar的中线上
                    Rect bounds = new Rect();
                    valueSeekBar.getHitRect(bounds);
                    // y is fixed to the vertical middle of the bar's hit rect, and x is made
                    // relative to its left edge and then clamped. Example: with bounds left 40 and
                    // width 600, a touch at x 20 becomes -20 and is clamped to 0, and a touch at x
                    // 700 becomes 660 and is clamped to 600.
                    float y = bounds.top + (bounds.height() / 2);
                    float x = event.getX() - bounds.left;
                    if (x < 0) {
                        x = 0;
                    } else if (x > bounds.width()) {
                        x = bounds.width();
                    }
                    // The synthetic event keeps the original action and times, so down, move and
                    // up reach the bar in order and it tracks the drag as usual.
                    MotionEvent newEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                            event.getAction(), x, y, event.getMetaState());
                    return valueSeekBar.onTouchEvent(newEvent);
                }
            });
        }

        // 初始化滤镜列表
        filtersList = (RecyclerView) rootView.findViewById(R.id.filters_list);
        // The list scrolls horizontally, and each category replaces the adapter instead of adding
        // rows.
        filtersList.setHasFixedSize(true);
        SpeedLinearLayoutManager layoutManager = new SpeedLinearLayoutManager(
                getContext(), LinearLayoutManager.HORIZONTAL, false);
        filtersList.setLayoutManager(layoutManager);

        // A store tile is shown at start only when its preference value is exactly 1; the default
        // 0 keeps it hidden.
        SharedPreferences mPerferences = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());

        int portrait_b = mPerferences.getInt("portrait_b", 0);
        int portrait_m = mPerferences.getInt("portrait_m", 0);
        int seaside_a = mPerferences.getInt("seaside_a", 0);
        int foodie_a = mPerferences.getInt("foodie_a", 0);
        int stilllife_c = mPerferences.getInt("stilllife_c", 0);
        int architecture_m = mPerferences.getInt("architecture_m", 0);
        int outside_v = mPerferences.getInt("outside_v", 0);
        int season = mPerferences.getInt("season", 0);

        // Each setup call must come before setVisibility, because the setup method is what assigns
        // the layout field used next.
        if (portrait_b == 1) {
            setupPortraitBLayout();
            portraitBLayout.setVisibility(View.VISIBLE);
        }
        if (portrait_m == 1) {
            setupPortraitMLayout();
            portraitMLayout.setVisibility(View.VISIBLE);
        }
        if (seaside_a == 1) {
            setupSeasideLayout();
            seasideLayout.setVisibility(View.VISIBLE);
        }
        if (foodie_a == 1) {
            setupFoodieLayout();
            foodieLayout.setVisibility(View.VISIBLE);
        }
        if (stilllife_c == 1) {
            setupStillLifeLayout();
            stillLifeLayout.setVisibility(View.VISIBLE);
        }
        if (architecture_m == 1) {
            setupArchitectureLayout();
            architectureLayout.setVisibility(View.VISIBLE);
        }
        if (outside_v == 1) {
            setupOutsideLayout();
            outsideLayout.setVisibility(View.VISIBLE);
        }
        if (season == 1) {
            setupSeasonLayout();
            seasonLayout.setVisibility(View.VISIBLE);
        }

        // 显示进度默认值
        if (valueText != null) {
            // Shows the default strength so the label is right before the first drag.
            valueText.setText(String.valueOf(progressValue));
        }
        if (valueSeekBar != null) {
            // onShow installs another new listener each time the page opens, because other tools
            // share this bar.
            valueSeekBar.setOnSeekBarChangeListener(new SeekBarListener());
        }
    }

    /**
     * 缩略图生成，用于优化图片处理显示
     */
    private void prepareScaledBitmap() {
        // Builds the thumbnail only when none exists or the last one was recycled, so categories
        // opened one after another reuse it. The target box is 46 by 60 dp, and each side is
        // doubled after being truncated to whole pixels.
        boolean hasException = false;
        if (scaledBitmap == null || scaledBitmap.isRecycled()) {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                int bw = sourceBitmap.getWidth();
                int bh = sourceBitmap.getHeight();
                int dw, dh;

                boolean bhl = false;
                // Only a strictly wider image counts as landscape; a square image takes the
                // portrait branch.
                if (bw > bh) {
                    bhl = true;  // 横图
                }

                DisplayMetrics dm = getResources().getDisplayMetrics();

                // The cast truncates before the doubling. Example at density 3.0: 46 dp is 138 px,
                // so dw is 276, and 60 dp is 180 px, so dh is 360.
                dw = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46, dm)) * 2;
                dh = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, dm)) * 2;

                float dsw = ((float) dw) / ((float) bw);
                float dsh = ((float) dh) / ((float) bh);
                float s = 1;
                // Scaling applies only when the source exceeds the box on either side, and then
                // one side alone sets the factor. Example with dw 276 and dh 360: a 4000 x 3000
                // landscape gets s = 360/3000 = 0.12 and a 480 x 360 thumbnail, and a 3000 x 4000
                // portrait gets s = 276/3000 = 0.092 and a 276 x 368 thumbnail.
                if (bw > dw || bh > dh) {
                    if (bhl) {
                        // 横图以高为准
                        s = dsh;
                    } else {
                        // 竖图和正方形以宽为准
                        s = dsw;
                    }
                }
                // s stays 1 when the source already fits the box, and then a full-size mutable
                // copy is made instead of a scaled one.
                if (s < 1) {
                    try {
                        Matrix sMatrix = new Matrix();
                        sMatrix.postScale(s, s);
                        // The final true turns on bilinear filtering while scaling.
                        scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, bw, bh, sMatrix, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        hasException = true;
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        hasException = true;
                    }
                } else {
                    try {
                        scaledBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        hasException = true;
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        hasException = true;
                    }
                }
            } else {
                // A missing or recycled source counts as a failure too.
                hasException = true;
            }

            // A failure is reported through the error broadcast, which resets the page after a
            // delay; the caller carries on with whatever scaledBitmap holds.
            if (hasException) {
                sendErrorBroadcast();
            }
        }
    }

    /**
     * Binds the foodie store tile and its click handler. Both the start-up preference check and
     * the download broadcast call this before making the tile visible.
     */
    private void setupFoodieLayout() {
        foodieLayout = (FrameLayout) rootView.findViewById(R.id.filters_foodie_a);
        foodieLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFoodieFilters();
                filtersLayout.setVisibility(View.VISIBLE);
                // Records which store category was opened; each setup method sends its own label.
                MobclickAgent.onEvent(getContext(), "edit_fliter_select_set", "FoodieA");
            }
        });
    }

    /**
     * Same pattern as setupFoodieLayout, for the portrait B tile.
     */
    private void setupPortraitBLayout() {
        portraitBLayout = (FrameLayout) rootView.findViewById(R.id.filters_portrait_b);
        portraitBLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPortraitBFilters();
                filtersLayout.setVisibility(View.VISIBLE);
                MobclickAgent.onEvent(getContext(), "edit_fliter_select_set", "PortraitB");
            }
        });
    }

    /**
     * Same pattern as setupFoodieLayout, for the portrait M tile.
     */
    private void setupPortraitMLayout() {
        portraitMLayout = (FrameLayout) rootView.findViewById(R.id.filters_portrait_m);
        portraitMLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPortraitMFilters();
                filtersLayout.setVisibility(View.VISIBLE);
                MobclickAgent.onEvent(getContext(), "edit_fliter_select_set", "PortraitM");
            }
        });
    }

    /**
     * Same pattern as setupFoodieLayout, for the seaside tile.
     */
    private void setupSeasideLayout() {
        seasideLayout = (FrameLayout) rootView.findViewById(R.id.filters_seaside_a);
        seasideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSeasideFilters();
                filtersLayout.setVisibility(View.VISIBLE);
                MobclickAgent.onEvent(getContext(), "edit_fliter_select_set", "SeasideA");
            }
        });
    }

    /**
     * Same pattern as setupFoodieLayout, for the still-life tile.
     */
    private void setupStillLifeLayout() {
        stillLifeLayout = (FrameLayout) rootView.findViewById(R.id.filters_stilllife_c);
        stillLifeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStillLifeFilters();
                filtersLayout.setVisibility(View.VISIBLE);
                MobclickAgent.onEvent(getContext(), "edit_fliter_select_set", "StilllifeC");
            }
        });
    }

    /**
     * Same pattern as setupFoodieLayout, for the architecture tile.
     */
    private void setupArchitectureLayout() {
        architectureLayout = (FrameLayout) rootView.findViewById(R.id.filters_architecture_m);
        architectureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showArchitectureFilters();
                filtersLayout.setVisibility(View.VISIBLE);
                MobclickAgent.onEvent(getContext(), "edit_fliter_select_set", "ArchitectureM");
            }
        });
    }

    /**
     * Same pattern as setupFoodieLayout, for the outside tile.
     */
    private void setupOutsideLayout() {
        outsideLayout = (FrameLayout) rootView.findViewById(R.id.filters_outside_v);
        outsideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOutsideFilters();
                filtersLayout.setVisibility(View.VISIBLE);
                MobclickAgent.onEvent(getContext(), "edit_fliter_select_set", "OutsideV");
            }
        });
    }

    /**
     * Same pattern as setupFoodieLayout, for the season tile.
     */
    private void setupSeasonLayout() {
        seasonLayout = (FrameLayout) rootView.findViewById(R.id.filters_season);
        seasonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSeasonFilters();
                filtersLayout.setVisibility(View.VISIBLE);
                MobclickAgent.onEvent(getContext(), "edit_fliter_select_set", "Season");
            }
        });
    }

    /**
     * 显示艺术滤镜
     */
    public final void showArtFilters() {
        // The thumbnail must exist before the adapter is built from it. Each call creates a new
        // adapter, registers it in the session map, restores the saved index when this is the
        // active category, and attaches it to the list.
        prepareScaledBitmap();
        artAdapter = new FilterAdapter(getContext(), scaledBitmap, this);
        artAdapter.previewView = activity.previewView;
        if (filterAdapters != null) {
            filterAdapters.put(FilterMode.Art, artAdapter);
        }
        // Reopening the active category re-highlights the thumbnail chosen earlier, because the
        // back button leaves filterMode and filterIndex unchanged.
        if (filterMode == FilterMode.Art) {
            artAdapter.selectedIndex = filterIndex;
            artAdapter.notifyDataSetChanged();
        }
        filtersList.setAdapter(artAdapter);
    }

    /**
     * 显示光晕滤镜
     */
    public final void showHaloFilters() {
        // Same flow as showArtFilters; this adapter exposes its selection as the field selected
        // and takes the preview view as maskView.
        prepareScaledBitmap();
        haloAdapter = new HaldFilterAdapter(getContext(), scaledBitmap, this);
        haloAdapter.maskView = activity.previewView;
        if (filterAdapters != null) {
            filterAdapters.put(FilterMode.Halo, haloAdapter);
        }
        if (filterMode == FilterMode.Halo) {
            haloAdapter.selected = filterIndex;
            haloAdapter.notifyDataSetChanged();
        }
        filtersList.setAdapter(haloAdapter);
    }

    /**
     * 显示美食滤镜
     */
    public final void showFoodieFilters() {
        // Store adapters take the preview view and the selection through setters; otherwise the
        // flow matches showArtFilters.
        prepareScaledBitmap();
        foodieAdapter = new FoodieFilterAdapter(getContext(), scaledBitmap, this);
        foodieAdapter.setPreviewView(activity.previewView);
        if (filterAdapters != null) {
            filterAdapters.put(FilterMode.Foodie_a, foodieAdapter);
        }
        if (filterMode == FilterMode.Foodie_a) {
            foodieAdapter.setSelectedIndex(filterIndex);
        }
        filtersList.setAdapter(foodieAdapter);
    }

    /**
     * 显示人像B滤镜
     */
    public final void showPortraitBFilters() {
        // Same flow as showFoodieFilters, for the portrait B category.
        prepareScaledBitmap();
        portraitBAdapter = new PortraitBFilterAdapter(getContext(), scaledBitmap, this);
        portraitBAdapter.setPreviewView(activity.previewView);
        if (filterAdapters != null) {
            filterAdapters.put(FilterMode.Portrait_b, portraitBAdapter);
        }
        if (filterMode == FilterMode.Portrait_b) {
            portraitBAdapter.setSelectedIndex(filterIndex);
        }
        filtersList.setAdapter(portraitBAdapter);
    }

    /**
     * 显示人像M滤镜
     */
    public final void showPortraitMFilters() {
        // Same flow as showFoodieFilters, for the portrait M category.
        prepareScaledBitmap();
        portraitMAdapter = new PortraitMFilterAdapter(getContext(), scaledBitmap, this);
        portraitMAdapter.setPreviewView(activity.previewView);
        if (filterAdapters != null) {
            filterAdapters.put(FilterMode.Portrait_m, portraitMAdapter);
        }
        if (filterMode == FilterMode.Portrait_m) {
            portraitMAdapter.setSelectedIndex(filterIndex);
        }
        filtersList.setAdapter(portraitMAdapter);
    }

    /**
     * 显示海边滤镜
     */
    public final void showSeasideFilters() {
        // Same flow as showFoodieFilters, for the seaside category.
        prepareScaledBitmap();
        seasideAdapter = new SeasideAFilterAdapter(getContext(), scaledBitmap, this);
        seasideAdapter.setPreviewView(activity.previewView);
        if (filterAdapters != null) {
            filterAdapters.put(FilterMode.Seaside_a, seasideAdapter);
        }
        if (filterMode == FilterMode.Seaside_a) {
            seasideAdapter.setSelectedIndex(filterIndex);
        }
        filtersList.setAdapter(seasideAdapter);
    }

    /**
     * 显示静物滤镜
     */
    public final void showStillLifeFilters() {
        // Same flow as showFoodieFilters, for the still-life category.
        prepareScaledBitmap();
        stillLifeAdapter = new StillLifeFilter(getContext(), scaledBitmap, this);
        stillLifeAdapter.setPreviewView(activity.previewView);
        if (filterAdapters != null) {
            filterAdapters.put(FilterMode.Stilllife_c, stillLifeAdapter);
        }
        if (filterMode == FilterMode.Stilllife_c) {
            stillLifeAdapter.setSelectedIndex(filterIndex);
        }
        filtersList.setAdapter(stillLifeAdapter);
    }

    /**
     * 显示建筑滤镜
     */
    public final void showArchitectureFilters() {
        // Same flow as showFoodieFilters, for the architecture category.
        prepareScaledBitmap();
        architectureAdapter = new ArchitectureMFilterAdapter(getContext(), scaledBitmap, this);
        architectureAdapter.setPreviewView(activity.previewView);
        if (filterAdapters != null) {
            filterAdapters.put(FilterMode.Architecture_m, architectureAdapter);
        }
        if (filterMode == FilterMode.Architecture_m) {
            architectureAdapter.setSelectedIndex(filterIndex);
        }
        filtersList.setAdapter(architectureAdapter);
    }

    /**
     * 显示户外滤镜
     */
    public final void showOutsideFilters() {
        // Same flow as showFoodieFilters, for the outside category.
        prepareScaledBitmap();
        outsideAdapter = new OutsideVFilterAdapter(getContext(), scaledBitmap, this);
        outsideAdapter.setPreviewView(activity.previewView);
        if (filterAdapters != null) {
            filterAdapters.put(FilterMode.Outside_v, outsideAdapter);
        }
        if (filterMode == FilterMode.Outside_v) {
            outsideAdapter.setSelectedIndex(filterIndex);
        }
        filtersList.setAdapter(outsideAdapter);
    }

    /**
     * 显示季节滤镜
     */
    public final void showSeasonFilters() {
        // Same flow as showFoodieFilters, for the season category.
        prepareScaledBitmap();
        seasonAdapter = new SeasonFilter(getContext(), scaledBitmap, this);
        seasonAdapter.setPreviewView(activity.previewView);
        if (filterAdapters != null) {
            filterAdapters.put(FilterMode.Season, seasonAdapter);
        }
        if (filterMode == FilterMode.Season) {
            seasonAdapter.setSelectedIndex(filterIndex);
        }
        filtersList.setAdapter(seasonAdapter);
    }

    /**
     * Only the compare button is checked with isShown() first; the top-right icon is made visible
     * unconditionally whenever it exists.
     */
    @Override
    public final void showCompareButton() {
        // 显示"比较"按钮和应用按钮
        if (activity.compareButton != null) {
            if (!activity.compareButton.isShown()) {
                activity.compareButton.setVisibility(View.VISIBLE);
            }
        }
        if (activity.topRightIcon != null) {
            activity.topRightIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化滤镜状态
     */
    public final void initFilterState() {
        // Shows the untouched source first, attaches the loading dialog, takes the source
        // reference, and then creates a fresh adapter map. The show methods run later and register
        // into that map.
        setupPreviewImage();
        if (activity != null) {
            ((LoadingDialog) progressDialog).attachTo(activity.topContainer);
        }
        boolean hasException = false;
        // A missing or recycled activity bitmap leaves sourceBitmap unchanged and reports an
        // error, but the map below is still created.
        if (activity.sourceBitmap != null && !activity.sourceBitmap.isRecycled()) {
            try {
                // Plain reference assignment: sourceBitmap and activity.sourceBitmap are one
                // bitmap, so recycling either recycles both.
                sourceBitmap = activity.sourceBitmap;
            } catch (Exception e) {
                e.printStackTrace();
                hasException = true;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                hasException = true;
            }
        } else {
            hasException = true;
        }
        if (hasException) {
            sendErrorBroadcast();
        }
        // resetState has already set any earlier map to null; a map left by a session that never
        // reset is simply replaced.
        filterAdapters = new ArrayMap<FilterMode, Releasable>();
    }

    /**
     * Puts the untouched source in the main view and records it as displayBitmap, so applyChanges
     * with nothing chosen only resets.
     */
    public void setupPreviewImage() {
        // 记录展示的图片
        displayBitmap = activity.sourceBitmap;
        // The filter mode holds while filtering, and restoreEditImage clears it.
        activity.selectedIndex = EditImageActivity.MODE_FILTER;
        activity.mainImageView.setImageBitmap(activity.sourceBitmap);
        // Fits the whole image in the view; the art and halo callbacks size their masks from this
        // view's bitmap rect.
        activity.mainImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        // 禁用缩放，避免seekbar拖动时同时触发ImageView的手势
        activity.mainImageView.setScaleEnabled(false);
        // Hidden at the start of each session; restoreEditImage hides it again on exit.
        activity.previewView.setVisibility(View.GONE);
        if (valueText != null) {
            valueText.setVisibility(View.GONE);
        }
    }

    /**
     * 返回时重置状态
     */
    public final void resetState() {
        // Recycled but not set to null; prepareScaledBitmap tests isRecycled() and rebuilds it in
        // the next session.
        recycleBitmap(scaledBitmap);
        displayBitmap = null;
        // filteredBitmap and displayBitmap are only dropped, not recycled, so a bitmap SaveTask
        // has just passed to activity.showBitmap stays valid.
        filteredBitmap = null;
        filterMode = FilterMode.None;
        filterIndex = -1;
        if (filtersLayout != null) {
            filtersLayout.setVisibility(View.GONE);
        }
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a late result cannot
        // overwrite the restored image.
        if (filterTask != null) {
            filterTask.cancel(true);
            filterTask = null;
        }
        if (processorTask != null) {
            processorTask.cancel(true);
            processorTask = null;
        }
        if (lutTask != null) {
            lutTask.cancel(true);
            lutTask = null;
        }
        // Selections are cleared while the adapter fields are still set; the release block below
        // then sets them to null.
        clearAdapterSelections();
        hideFilterLayout();
        if (valueText != null) {
            valueText.setVisibility(View.GONE);
        }

        // 释放adapter
        if (vintageAdapter != null) {
            // Each adapter field is released and set to null whether or not it is still registered
            // in filterAdapters.
            vintageAdapter.release();
            vintageAdapter = null;
        }
        if (fruitAdapter != null) {
            fruitAdapter.release();
            fruitAdapter = null;
        }
        if (artAdapter != null) {
            artAdapter.release();
            artAdapter = null;
        }
        if (haloAdapter != null) {
            haloAdapter.release();
            haloAdapter = null;
        }
        if (portraitBAdapter != null) {
            portraitBAdapter.release();
            portraitBAdapter = null;
        }
        if (portraitMAdapter != null) {
            portraitMAdapter.release();
            portraitMAdapter = null;
        }
        if (seasideAdapter != null) {
            seasideAdapter.release();
            seasideAdapter = null;
        }
        if (foodieAdapter != null) {
            foodieAdapter.release();
            foodieAdapter = null;
        }
        if (stillLifeAdapter != null) {
            stillLifeAdapter.release();
            stillLifeAdapter = null;
        }
        if (architectureAdapter != null) {
            architectureAdapter.release();
            architectureAdapter = null;
        }
        if (outsideAdapter != null) {
            outsideAdapter.release();
            outsideAdapter = null;
        }
        if (seasonAdapter != null) {
            seasonAdapter.release();
            seasonAdapter = null;
        }

        // Setting the map to null makes later show calls skip registration until initFilterState
        // runs again.
        if (filterAdapters != null) {
            filterAdapters.clear();
            filterAdapters = null;
        }
        // The last step restores the activity's main view through restoreEditImage.
        onBackToMain();
    }

    @Override
    public void onShow() {
        // the strength bar is shared with other tools: it drives the filter while this page is open
        if (valueSeekBar != null) {
            // A fresh listener starts with scale unset, so the factor is recomputed from the bar's
            // max on the first drag.
            valueSeekBar.setOnSeekBarChangeListener(new SeekBarListener());
        }
        initFilterState();
    }

    @Override
    protected void onBackToMain() {
        // Leaving the page only restores the activity's view; filter state is cleared separately
        // by resetState.
        restoreEditImage();
    }

    /**
     * 恢复图片状态
     */
    public void restoreEditImage() {
        // Undoes setupPreviewImage: source image, MODE_NONE, scaling enabled, preview hidden. It
        // also moves the pager to its first page, hides the banner and top-right icon and clears
        // the left label, and does nothing if activity is null.
        if (activity != null) {
            activity.mainImageView.setImageBitmap(activity.sourceBitmap);

            activity.selectedIndex = EditImageActivity.MODE_NONE;
            activity.viewPager.setCurrentItem(0);
            activity.mainImageView.setScaleEnabled(true);
            activity.bannerLayout.setVisibility(View.GONE);
            activity.topRightIcon.setVisibility(View.GONE);
            activity.leftLabel.setText("");
            activity.previewView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == fruitLayout) {
            // 不支持水果滤镜要提示
            if (!isViewSupported(fruitLayout)) {
                // When the native processor cannot run, a long toast is shown and no list opens.
                Toast.makeText(getContext(), R.string.unsupport_so_file, Toast.LENGTH_LONG).show();
            } else {
                // Same steps as the show methods: visible panel, thumbnail, new adapter,
                // registration, restored highlight, attach.
                filtersLayout.setVisibility(View.VISIBLE);
                prepareScaledBitmap();
                fruitAdapter = new FruitFilterAdapter(getContext(), scaledBitmap, this);
                fruitAdapter.maskView = activity.previewView;
                if (filterAdapters != null) {
                    filterAdapters.put(FilterMode.Fruit, fruitAdapter);
                }
                if (filterMode == FilterMode.Fruit) {
                    fruitAdapter.selected = filterIndex;
                    fruitAdapter.notifyDataSetChanged();
                }
                filtersList.setAdapter(fruitAdapter);
                // This event is logged only when the list actually opens.
                MobclickAgent.onEvent(getContext(), "edit_fliter_select_set", "Fruit");
            }
        }

        // art滤镜带有下载功能
        else if (v == artLayout) {
            // 判断本地有无滤镜包
            if (FilterAssets.hasArtFilter(getContext().getApplicationContext())) {
                // The pack is checked on every tap, so a pack downloaded earlier opens the list
                // directly.
                filtersLayout.setVisibility(View.VISIBLE);
                showArtFilters();
            } else if (!artLoading.isStart()) {
                // 判断网络状况
                if (AppConfig.isNetworkAvailable(getContext().getApplicationContext())) {
                    // Reached only while the spinner is idle, so each category has at most one
                    // download running. The pack is downloaded and unzipped into the art path
                    // under the first URL and name entries.
                    FileDownloader.downloadAndUnzip(
                            getContext().getApplicationContext(),
                            FilterAssets.filterUrls[0],
                            FilterAssets.getArtFilterPath(getContext().getApplicationContext()), "ArtFilters.zip",
                            FilterAssets.filterNames[0],
                            new DownloadCallback() {

                                @Override
                                public void onStart() {
                                    // The spinner replaces the badge; after a success the badge
                                    // stays hidden because the pack is now local.
                                    artLoading.start();
                                    artDownload.setVisibility(View.GONE);
                                }

                                @Override
                                public void onSuccess() {
                                    artLoading.stop();
                                    // The callback can arrive after the fragment is detached, so
                                    // the list opens only while it is still added.
                                    if (isAdded()) {
                                        filtersLayout.setVisibility(View.VISIBLE);
                                        showArtFilters();
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    // After a failure the badge reappears, and the next tap starts
                                    // a new download.
                                    if (PhotoEditApplication.getInstance() != null) {
                                        Toast.makeText(PhotoEditApplication.getInstance(), "error!", Toast.LENGTH_SHORT).show();
                                    }
                                    artLoading.stop();
                                    artDownload.setVisibility(View.VISIBLE);
                                }
                            }
                    );
                } else {
                    // Without a network nothing is downloaded and the badge stays as it was.
                    Toast.makeText(getContext(), "No network", Toast.LENGTH_SHORT).show();
                }
            }

            // Logged on every art tap, whether the list opened, a download started or the tap was
            // ignored.
            MobclickAgent.onEvent(getContext(), "edit_fliter_select_set", "Art");
        }

        // 老照片滤镜
        else if (v == vintageLayout) {
            // 不支持老照片滤镜要提示
            if (!isViewSupported(vintageLayout)) {
                // PhotoProcessing.isSupported gates the vintage category in the same way the
                // native processor gates fruit.
                Toast.makeText(getContext(), R.string.unsupport_so_file, Toast.LENGTH_LONG).show();
            } else {
                filtersLayout.setVisibility(View.VISIBLE);
                prepareScaledBitmap();
                vintageAdapter = new VintageFilterAdapter(getContext(), scaledBitmap, this);
                vintageAdapter.maskView = activity.previewView;
                if (filterAdapters != null) {
                    filterAdapters.put(FilterMode.Vintage, vintageAdapter);
                }
                if (filterMode == FilterMode.Vintage) {
                    vintageAdapter.selected = filterIndex;
                    vintageAdapter.notifyDataSetChanged();
                }
                filtersList.setAdapter(vintageAdapter);
                MobclickAgent.onEvent(getContext(), "edit_fliter_select_set", "Vintage");
            }
        }

        // 光晕滤镜
        else if (v == haloLayout) {
            // 判断本地有无滤镜包
            if (FilterAssets.hasHaloFilter(getContext().getApplicationContext())) {
                // Same download flow as the art tile, using the second URL and name entries and
                // the halo path.
                filtersLayout.setVisibility(View.VISIBLE);
                showHaloFilters();
            } else if (!haloLoading.isStart()) {
                // 判断网络状况
                if (AppConfig.isNetworkAvailable(getContext().getApplicationContext())) {
                    FileDownloader.downloadAndUnzip(
                            getContext().getApplicationContext(),
                            FilterAssets.filterUrls[1],
                            FilterAssets.getHaloFilterPath(getContext().getApplicationContext()), "HaloFilters.zip",
                            FilterAssets.filterNames[1],
                            new DownloadCallback() {

                                @Override
                                public void onStart() {
                                    haloLoading.start();
                                    haloDownload.setVisibility(View.GONE);
                                }

                                @Override
                                public void onSuccess() {
                                    haloLoading.stop();
                                    if (isAdded()) {
                                        filtersLayout.setVisibility(View.VISIBLE);
                                        showHaloFilters();
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    if (PhotoEditApplication.getInstance() != null) {
                                        Toast.makeText(PhotoEditApplication.getInstance(), "error!", Toast.LENGTH_SHORT).show();
                                    }
                                    haloLoading.stop();
                                    haloDownload.setVisibility(View.VISIBLE);
                                }
                            }
                    );
                } else {
                    Toast.makeText(getContext(), "No network", Toast.LENGTH_SHORT).show();
                }
            }

            // Logged on every halo tap, like the art event.
            MobclickAgent.onEvent(getContext(), "edit_fliter_select_set", "Halo");
        }

        else if (v == filterShopButton) {
            Intent intent = new Intent(getActivity(), FilterShopActivity.class);
            // Request code 1 is matched in onActivityResult, which also requires result code 1.
            startActivityForResult(intent, 1);

            // 切换动画
            getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);

            MobclickAgent.onEvent(getContext(), "edit_fliter_filter_store", "Filter Store");

        } else if (v == backButton) {
            // 返回滤镜类别列表
            if (filtersLayout != null) {
                // Returns to the category strip by hiding the list and the strength bar and
                // clearing highlights. filterMode, filterIndex and the image on screen are kept.
                filtersLayout.setVisibility(View.GONE);
            }
            clearAdapterSelections();
            hideFilterLayout();

            // Adapters are released only when more than one category has been opened. Example:
            // after opening Fruit and then Art and applying an Art filter, the Art adapter is
            // released and removed while Fruit stays in the map.
            if (filterAdapters.size() > 1) {
                List<Releasable> released = new ArrayList<Releasable>();
                for (Map.Entry<FilterMode, Releasable> entry : filterAdapters.entrySet()) {
                    FilterMode mode = entry.getKey();
                    // Matches are collected and removed after the loop, so the map is not changed
                    // while it is being iterated.
                    if (filterMode.equals(mode)) {
                        Releasable adapter = entry.getValue();
                        released.add(adapter);
                        adapter.release();
                    }
                }

                if (filterAdapters != null) {
                    filterAdapters.values().removeAll(released);
                    released.clear();
                }
            }

            // The thumbnail is recycled so the next category builds a fresh one through
            // prepareScaledBitmap.
            recycleBitmap(scaledBitmap);
        }
    }

    /**
     * Only the fruit and vintage tiles depend on native support; every other view counts as
     * supported.
     */
    private boolean isViewSupported(View view) {
        if (fruitLayout == view) {
            return NativeImageProcessor.isSupported();
        } else if (vintageLayout == view) {
            return PhotoProcessing.isSupported();
        }
        return true;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从滤镜商店返回时自动打开对应滤镜
        if (resultCode == 1 && 1 == requestCode && data != null) {
            // The store returns the chosen category under apply_filter; an unknown or absent value
            // leaves filterLayout null and nothing happens.
            String filter = data.getStringExtra("apply_filter");
            FrameLayout filterLayout = null;
            if ("portrait_b".equals(filter)) {
                // These fields are set only after the matching setup method has run, so a tile not
                // yet revealed also leaves filterLayout null.
                filterLayout = portraitBLayout;
            } else if ("portrait_m".equals(filter)) {
                filterLayout = portraitMLayout;
            } else if ("seaside_a".equals(filter)) {
                filterLayout = seasideLayout;
            } else if ("foodie_a".equals(filter)) {
                filterLayout = foodieLayout;
            } else if ("stilllife_c".equals(filter)) {
                filterLayout = stillLifeLayout;
            } else if ("architecture_m".equals(filter)) {
                filterLayout = architectureLayout;
            } else if ("outside_v".equals(filter)) {
                filterLayout = outsideLayout;
            } else if ("season".equals(filter)) {
                filterLayout = seasonLayout;
            }

            if (filterLayout != null) {
                // performClick runs the tile's listener, which opens that category's list just as
                // a tap would.
                filterLayout.performClick();
                if (rootView != null) {
                    // 让HorizontalScrollView滚动到对应的滤镜分类
                    HorizontalScrollView hsv = (HorizontalScrollView) rootView
                            .findViewById(R.id.filter_tab_layout);
                    // Scrolls the category strip so the tile's left edge is at the start of the
                    // view.
                    hsv.scrollTo(filterLayout.getLeft(), 0);
                }
            }
        }
    }

    /**
     * 滚动到选中的position处
     */
    private void scrollToPosition(int position) {
        // Delegates to PageScroller with the thumbnail list and the chosen position.
        PageScroller.scrollOneStepToward(filtersList, position);
    }

    @Override
    public final void onProcessorFilterSelected(com.filter.photofilters.imageprocessors.Filter processor, int position, String name) {
        // A repeated tap on the applied thumbnail only shows or hides the strength bar without
        // re-rendering. Position 0 is excluded, so tapping the no-effect entry again resets the
        // image again.
        if (filterMode == FilterMode.Fruit && this.filterIndex == position && position != 0) {
            // 再次点击同一滤镜时切换进度栏的显示
            toggleFilterLayout();
        } else {
            // The mode must be set before reportFilterStatistics, which maps it to an event key
            // and throws for None.
            if (filterMode != FilterMode.Fruit) {
                filterMode = FilterMode.Fruit;
            }

            // The index is stored before rendering starts, so another tap on it during rendering
            // counts as a repeat.
            this.filterIndex = position;

            // 切换滤镜时，恢复进度条默认值
            resetSeekBar();

            // 进行统计
            reportFilterStatistics(name);

            // 点击的是“无效果”
            if (position == 0) {
                // The no-effect entry shows the source and hides the strength bar, and no task
                // runs.
                resetToOriginal();
            } else {
                // Renders the full-size source off the main thread; the dialog appears in
                // onPreExecute and the result replaces filteredBitmap in onPostExecute.
                processorTask = new ProcessorFilterTask(processor);
                processorTask.execute(position);

                // The list scrolls while rendering runs, not after it.
                scrollToPosition(position);
            }
        }
    }

    @Override
    public final void onSeasonLutSelected(com.filter.easylut.filter.LutFilter filter, int position, String name) {
        // Same selection flow as the fruit callback, but rendering goes through a LutFilterTask.
        if (filterMode == FilterMode.Season && this.filterIndex == position && position != 0) {
            toggleFilterLayout();
        } else {
            if (filterMode != FilterMode.Season) {
                filterMode = FilterMode.Season;
            }

            this.filterIndex = position;

            resetSeekBar();

            reportFilterStatistics(name);

            if (position == 0) {
                resetToOriginal();
            } else {
                lutTask = new LutFilterTask();
                // The LUT filter is the task's only parameter and is applied to sourceBitmap in
                // the background.
                lutTask.execute(filter);

                scrollToPosition(position);
            }
        }
    }

    @Override
    public final void onVintageSelected(int position, String name) {
        // Same selection flow; for vintage, the list position itself is the filter index given to
        // PhotoProcessing.
        if (filterMode == FilterMode.Vintage && this.filterIndex == position && position != 0) {
            toggleFilterLayout();
        } else {
            if (filterMode != FilterMode.Vintage) {
                filterMode = FilterMode.Vintage;
            }

            this.filterIndex = position;

            resetSeekBar();

            reportFilterStatistics(name);

            if (position == 0) {
                resetToOriginal();
            } else {
                filterTask = new FilterTask();
                // position reaches FilterTask as the mode number for PhotoProcessing.applyFilter.
                filterTask.execute(position);

                scrollToPosition(position);
            }
        }
    }

    @Override
    public final void onArtSelected(LayerDrawable drawable, int position, String name) {
        // Same selection flow, but the art filter is a layer drawable, drawn at once on the main
        // thread without the loading dialog.
        if (filterMode == FilterMode.Art && this.filterIndex == position && position != 0) {
            toggleFilterLayout();
        } else {
            if (filterMode != FilterMode.Art) {
                filterMode = FilterMode.Art;
            }

            this.filterIndex = position;

            resetSeekBar();

            reportFilterStatistics(name);

            if (position == 0) {
                resetToOriginal();
            } else {
                boolean hasException = false;
                // The mask is sized to the image's on-screen rect, not to the source. Example: a
                // 4000 x 3000 source shown in a 1080 x 810 rect gives a 1080 x 810 mask, and the
                // strength bar later stretches it over the full source.
                RectF clipRect = activity.mainImageView.getBitmapRect();
                Bitmap maskBitmap = null;
                if (clipRect != null) {
                    maskBitmap = drawableToBitmap(drawable, (int) clipRect.width(), (int) clipRect.height());
                    if (maskBitmap != null) {
                        // The drawn mask becomes filteredBitmap directly and is shown as it is.
                        filteredBitmap = maskBitmap;
                        activity.mainImageView.setImageBitmap(maskBitmap);
                        displayBitmap = filteredBitmap;
                        // There is no onPostExecute on this path, so the strength bar is shown
                        // here.
                        showFilterLayout();

                        scrollToPosition(position);
                    } else {
                        hasException = true;
                    }
                } else {
                    // A null rect and a failed allocation both report through the error broadcast.
                    hasException = true;
                }
                if (hasException) {
                    sendErrorBroadcast();
                }
            }
        }
    }

    @Override
    public final void onHaloSelected(LayerDrawable drawable, int position, String name) {
        // Identical to onArtSelected, but for the halo mode.
        if (filterMode == FilterMode.Halo && this.filterIndex == position && position != 0) {
            toggleFilterLayout();
        } else {
            if (filterMode != FilterMode.Halo) {
                filterMode = FilterMode.Halo;
            }

            this.filterIndex = position;

            resetSeekBar();

            reportFilterStatistics(name);

            if (position == 0) {
                resetToOriginal();
            } else {
                boolean hasException = false;
                RectF clipRect = activity.mainImageView.getBitmapRect();
                Bitmap maskBitmap = null;
                if (clipRect != null) {
                    maskBitmap = drawableToBitmap(drawable, (int) clipRect.width(), (int) clipRect.height());
                    if (maskBitmap != null) {
                        filteredBitmap = maskBitmap;
                        activity.mainImageView.setImageBitmap(maskBitmap);
                        displayBitmap = filteredBitmap;
                        showFilterLayout();

                        scrollToPosition(position);
                    } else {
                        hasException = true;
                    }
                } else {
                    hasException = true;
                }
                if (hasException) {
                    sendErrorBroadcast();
                }
            }
        }
    }

    @Override
    public final void onFoodieLutSelected(com.filter.easylut.filter.LutFilter filter, int position, String name) {
        // Same flow as onSeasonLutSelected, for the foodie category.
        if (filterMode == FilterMode.Foodie_a && this.filterIndex == position && position != 0) {
            toggleFilterLayout();
        } else {
            if (filterMode != FilterMode.Foodie_a) {
                filterMode = FilterMode.Foodie_a;
            }

            this.filterIndex = position;

            resetSeekBar();

            reportFilterStatistics(name);

            if (position == 0) {
                resetToOriginal();
            } else {
                lutTask = new LutFilterTask();
                lutTask.execute(filter);

                scrollToPosition(position);
            }
        }
    }

    @Override
    public final void onPortraitBLutSelected(com.filter.easylut.filter.LutFilter filter, int position, String name) {
        // Same flow as onSeasonLutSelected, for the portrait B category.
        if (filterMode == FilterMode.Portrait_b && this.filterIndex == position && position != 0) {
            toggleFilterLayout();
        } else {
            if (filterMode != FilterMode.Portrait_b) {
                filterMode = FilterMode.Portrait_b;
            }

            this.filterIndex = position;

            resetSeekBar();

            reportFilterStatistics(name);

            if (position == 0) {
                resetToOriginal();
            } else {
                lutTask = new LutFilterTask();
                lutTask.execute(filter);

                scrollToPosition(position);
            }
        }
    }

    @Override
    public final void onPortraitMLutSelected(com.filter.easylut.filter.LutFilter filter, int position, String name) {
        // Same flow as onSeasonLutSelected, for the portrait M category.
        if (filterMode == FilterMode.Portrait_m && this.filterIndex == position && position != 0) {
            toggleFilterLayout();
        } else {
            if (filterMode != FilterMode.Portrait_m) {
                filterMode = FilterMode.Portrait_m;
            }

            this.filterIndex = position;

            resetSeekBar();

            reportFilterStatistics(name);

            if (position == 0) {
                resetToOriginal();
            } else {
                lutTask = new LutFilterTask();
                lutTask.execute(filter);

                scrollToPosition(position);
            }
        }
    }

    @Override
    public final void onSeasideLutSelected(com.filter.easylut.filter.LutFilter filter, int position, String name) {
        // Same flow as onSeasonLutSelected, for the seaside category.
        if (filterMode == FilterMode.Seaside_a && this.filterIndex == position && position != 0) {
            toggleFilterLayout();
        } else {
            if (filterMode != FilterMode.Seaside_a) {
                filterMode = FilterMode.Seaside_a;
            }

            this.filterIndex = position;

            resetSeekBar();

            reportFilterStatistics(name);

            if (position == 0) {
                resetToOriginal();
            } else {
                lutTask = new LutFilterTask();
                lutTask.execute(filter);

                scrollToPosition(position);
            }
        }
    }

    @Override
    public final void onStillLifeLutSelected(com.filter.easylut.filter.LutFilter filter, int position, String name) {
        // Same flow as onSeasonLutSelected, for the still-life category.
        if (filterMode == FilterMode.Stilllife_c && this.filterIndex == position && position != 0) {
            toggleFilterLayout();
        } else {
            if (filterMode != FilterMode.Stilllife_c) {
                filterMode = FilterMode.Stilllife_c;
            }

            this.filterIndex = position;

            resetSeekBar();

            reportFilterStatistics(name);

            if (position == 0) {
                resetToOriginal();
            } else {
                lutTask = new LutFilterTask();
                lutTask.execute(filter);

                scrollToPosition(position);
            }
        }
    }

    @Override
    public final void onArchitectureLutSelected(com.filter.easylut.filter.LutFilter filter, int position, String name) {
        // Same flow as onSeasonLutSelected, for the architecture category.
        if (filterMode == FilterMode.Architecture_m && this.filterIndex == position && position != 0) {
            toggleFilterLayout();
        } else {
            if (filterMode != FilterMode.Architecture_m) {
                filterMode = FilterMode.Architecture_m;
            }

            this.filterIndex = position;

            resetSeekBar();

            reportFilterStatistics(name);

            if (position == 0) {
                resetToOriginal();
            } else {
                lutTask = new LutFilterTask();
                lutTask.execute(filter);

                scrollToPosition(position);
            }
        }
    }

    @Override
    public final void onOutsideLutSelected(com.filter.easylut.filter.LutFilter filter, int position, String name) {
        // Same flow as onSeasonLutSelected, for the outside category.
        if (filterMode == FilterMode.Outside_v && this.filterIndex == position && position != 0) {
            toggleFilterLayout();
        } else {
            if (filterMode != FilterMode.Outside_v) {
                filterMode = FilterMode.Outside_v;
            }

            this.filterIndex = position;

            resetSeekBar();

            reportFilterStatistics(name);

            if (position == 0) {
                resetToOriginal();
            } else {
                lutTask = new LutFilterTask();
                lutTask.execute(filter);

                scrollToPosition(position);
            }
        }
    }

    /**
     * 还原为原图
     */
    private void resetToOriginal() {
        // Shows the source and records it as displayBitmap, so applyChanges then treats the page
        // as unchanged and only resets.
        activity.mainImageView.setImageBitmap(activity.sourceBitmap);
        displayBitmap = activity.sourceBitmap;
        hideFilterLayout();
        if (activity.compareButton != null && activity.compareButton.isShown()) {
            // 返回原图，隐藏compare按钮
            activity.compareButton.setVisibility(View.GONE);
        }
    }

    /**
     * 把Drawable绘制成指定大小的Bitmap, 内存不足时返回null
     */
    private static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        // -1 is the platform's PixelFormat.OPAQUE value. Opaque drawables get RGB_565 with no
        // alpha channel, and any other opacity gets ARGB_4444 so transparency is kept.
        Bitmap.Config config = drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_4444 : Bitmap.Config.RGB_565;
        Bitmap bitmap;
        try {
            // A width or height below 1, such as from a rect narrower than one pixel, makes
            // createBitmap throw; that lands in the Exception branch and returns null, as an
            // out-of-memory error does.
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        // The drawable's bounds are reset to fill the new bitmap, so every layer is stretched to
        // width by height.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Identity check: only the exact source object counts as unchanged. Anything else, including a
     * blend at full strength, goes through SaveTask, which hands displayBitmap to the activity and
     * then resets.
     */
    public final void applyChanges() {
        if (displayBitmap == activity.sourceBitmap) {
            resetState();
        } else {
            saveTask = new SaveTask();
            saveTask.execute(displayBitmap);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver through the activity, then recycles the bitmaps this class
        // allocates. Fields already set to null by resetState or SaveTask are skipped by
        // recycleBitmap's null check, so an image handed to the activity is left alone.
        getActivity().unregisterReceiver(receiver);
        recycleBitmap(filteredBitmap);
        recycleBitmap(scaledBitmap);
        recycleBitmap(blendBitmap);
    }

    private void reportFilterStatistics(String name) {
        String key;
        // Switches on the current mode, so callers must set filterMode first; None falls to the
        // default branch and throws.
        switch (filterMode) {
            case Fruit:
                key = "filter_fruit_select_para";
                break;
            case Vintage:
                key = "filter_vintage_select_para";
                break;
            case Art:
                key = "filter_art_select_para";
                break;
            case Halo:
                key = "filter_halo_select_para";
                break;
            case Portrait_b:
                key = "filter_portrait_b_select_para";
                break;
            case Portrait_m:
                key = "filter_portrait_m_select_para";
                break;
            case Foodie_a:
                key = "filter_foodie_a_select_para";
                break;
            case Seaside_a:
                key = "filter_seaside_a_select_para";
                break;
            case Stilllife_c:
                key = "filter_stilllife_c_select_para";
                break;
            case Architecture_m:
                key = "filter_architecture_m_select_para";
                break;
            case Outside_v:
                key = "filter_outside_v_select_para";
                break;
            case Season:
                key = "filter_season_select_para";
                break;
            default:
                throw new RuntimeException("filterStatistical(): mode upexception!");
        }

        // Example: mode Portrait_b and name "Soft" give "portrait_b_soft"; name must not be null.
        String value = filterMode.toString().toLowerCase() + "_" + name.toLowerCase();
        MobclickAgent.onEvent(getContext(), key, value);
    }

    /**
     * adjustLayout is the activity's bottom toolbar bound in onActivityCreated; this helper and
     * the two below do nothing while it is null.
     */
    private void showFilterLayout() {
        if (adjustLayout != null) {
            adjustLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideFilterLayout() {
        if (adjustLayout != null) {
            adjustLayout.setVisibility(View.GONE);
        }
    }

    private void toggleFilterLayout() {
        if (adjustLayout != null) {
            if (adjustLayout.getVisibility() == View.VISIBLE) {
                hideFilterLayout();
            } else {
                showFilterLayout();
            }
        }
    }

    /**
     * A setProgress from code reaches SeekBarListener with fromUser false, which only resets the
     * label to the default value.
     */
    private void resetSeekBar() {
        if (valueSeekBar != null) {
            valueSeekBar.setProgress(progressValue);
        }
    }

    /**
     * 清除所有adapter的选中状态
     */
    private void clearAdapterSelections() {
        // Built-in adapters mark no selection with -1 in a public field and are refreshed only
        // when they had a selection; store adapters clear through clearSelection().
        if (fruitAdapter != null && fruitAdapter.selected != -1) {
            fruitAdapter.selected = -1;
            fruitAdapter.notifyDataSetChanged();
        }
        if (artAdapter != null && artAdapter.selectedIndex != -1) {
            artAdapter.selectedIndex = -1;
            artAdapter.notifyDataSetChanged();
        }
        if (haloAdapter != null && haloAdapter.selected != -1) {
            haloAdapter.selected = -1;
            haloAdapter.notifyDataSetChanged();
        }
        if (vintageAdapter != null && vintageAdapter.selected != -1) {
            vintageAdapter.selected = -1;
            vintageAdapter.notifyDataSetChanged();
        }

        if (foodieAdapter != null) {
            foodieAdapter.clearSelection();
        }

        if (portraitBAdapter != null) {
            portraitBAdapter.clearSelection();
        }

        if (portraitMAdapter != null) {
            portraitMAdapter.clearSelection();
        }

        if (seasideAdapter != null) {
            seasideAdapter.clearSelection();
        }

        if (stillLifeAdapter != null) {
            stillLifeAdapter.clearSelection();
        }

        if (architectureAdapter != null) {
            architectureAdapter.clearSelection();
        }

        if (outsideAdapter != null) {
            outsideAdapter.clearSelection();
        }

        if (seasonAdapter != null) {
            seasonAdapter.clearSelection();
        }
    }

    /**
     * Null-safe and idempotent: null and already-recycled bitmaps are skipped, and the caller's
     * field is left as it was.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 水果滤镜处理
     */
    private final class ProcessorFilterTask extends AsyncTask<Integer, Void, Bitmap> {
        /**
         * Mutable copy that the processor works on; each selection creates a new task, so each
         * copy belongs to one render.
         */
        private Bitmap processedBitmap;
        private com.filter.photofilters.imageprocessors.Filter processor;

        public ProcessorFilterTask(com.filter.photofilters.imageprocessors.Filter processor) {
            this.processor = processor;
        }

        @Override
        protected final Bitmap doInBackground(Integer... params) {
            int position = params[0];
            Bitmap aBitmap = null;
            // Without a processor no copy is made and null is returned, which onPostExecute treats
            // as an error.
            if (processor != null) {
                recycleBitmap(processedBitmap);
                try {
                    // The processor receives a mutable copy, so sourceBitmap stays as it was for
                    // the strength bar and for later filters.
                    processedBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    return null;
                }
                aBitmap = processor.apply(processedBitmap);
            }
            return aBitmap;
        }

        @Override
        protected final void onPostExecute(Bitmap newBitmap) {
            // Runs on the main thread: the dialog is dismissed first, then the view either falls
            // back to the source with an error or shows the new result.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (newBitmap == null) {
                activity.mainImageView.setImageBitmap(activity.sourceBitmap);
                sendErrorBroadcast();
            } else {
                // The old result is recycled only on success; after a failure the view shows the
                // source and filteredBitmap keeps its previous value.
                recycleBitmap(filteredBitmap);
                filteredBitmap = newBitmap;
                activity.mainImageView.setImageBitmap(filteredBitmap);
                displayBitmap = filteredBitmap;
                showFilterLayout();
            }
        }

        @Override
        protected final void onPreExecute() {
            // The dialog appears before doInBackground starts.
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    /**
     * 处理LUT滤镜的AsyncTask
     */
    private final class LutFilterTask extends AsyncTask<com.filter.easylut.filter.LutFilter, Void, Bitmap> {

        @Override
        protected final Bitmap doInBackground(com.filter.easylut.filter.LutFilter... params) {
            // A null filter or a missing or recycled source returns null, and an exception from
            // the LUT is caught and also yields null.
            com.filter.easylut.filter.LutFilter mLutFilter = params[0];
            Bitmap aBitmap = null;
            if (mLutFilter != null && sourceBitmap != null && !sourceBitmap.isRecycled()) {
                try {
                    aBitmap = mLutFilter.apply(sourceBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return aBitmap;
        }

        @Override
        protected final void onPostExecute(Bitmap aBitmap) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Same main-thread handling as ProcessorFilterTask.
            if (aBitmap == null) {
                activity.mainImageView.setImageBitmap(activity.sourceBitmap);
                sendErrorBroadcast();
            } else {
                recycleBitmap(filteredBitmap);
                filteredBitmap = aBitmap;
                activity.mainImageView.setImageBitmap(filteredBitmap);
                displayBitmap = filteredBitmap;
                showFilterLayout();
            }
        }

        @Override
        protected final void onPreExecute() {
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    /**
     * 老照片滤镜处理
     */
    private final class FilterTask extends AsyncTask<Integer, Void, Bitmap> {
        /**
         * Mutable copy of the source that PhotoProcessing edits.
         */
        private Bitmap workBitmap;

        @Override
        protected final Bitmap doInBackground(Integer... params) {
            // mode is the list position chosen in onVintageSelected.
            int mode = params[0];
            if (workBitmap != null && !workBitmap.isRecycled()) {
                // 多次处理时先回收上一次的workBitmap
                workBitmap.recycle();
            }
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                try {
                    workBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    return null;
                }
            }

            // Whatever applyFilter returns goes to onPostExecute, where null shows the source and
            // sends the error broadcast.
            return PhotoProcessing.applyFilter(workBitmap, mode);
        }

        /**
         * Both onCancelled overloads dismiss the dialog; the one taking the result exists from API
         * 11.
         */
        @Override
        @TargetApi(11)
        protected final void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected final void onPostExecute(Bitmap newBitmap) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (newBitmap == null) {
                activity.mainImageView.setImageBitmap(activity.sourceBitmap);
                sendErrorBroadcast();
            } else {
                recycleBitmap(filteredBitmap);
                filteredBitmap = newBitmap;
                activity.mainImageView.setImageBitmap(filteredBitmap);
                displayBitmap = filteredBitmap;
                showFilterLayout();
            }
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected final void onPreExecute() {
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    /**
     * 应用结果并返回主界面
     */
    private final class SaveTask extends AsyncTask<Bitmap, Void, Boolean> {
        @Override
        protected final Boolean doInBackground(Bitmap... params) {
            // No background work is done, and returning true means onPostExecute always takes the
            // success branch.
            return true;
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // When displayBitmap is filteredBitmap instead, resetState drops that field
                // without recycling it, so the activity's image stays valid.
                if (displayBitmap == blendBitmap) {
                    // The activity now owns this buffer, so later drags allocate a new one.
                    blendBitmap = null;
                    blendCanvas = null;
                }
                // showBitmap must run before resetState, which sets displayBitmap to null.
                activity.showBitmap(displayBitmap);
                resetState();
            }
        }
    }

    /**
     * 调整滤镜透明度
     */
    private final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Factor from bar progress to paint alpha, computed on the first user change and kept for
         * this listener. Example: max 100 gives 2.55, so progress 50 gives alpha 127 and progress
         * 100 gives 255.
         */
        private float scale;

        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // 程序设置进度时只显示默认值
            if (!fromUser) {
                // A change made by code, such as resetSeekBar, leaves the image alone and shows
                // the default value rather than the actual progress.
                if (valueText != null) {
                    valueText.setText(String.valueOf(progressValue));
                }
            } else {
                if (scale == 0) {
                    scale = 255f / seekBar.getMax();
                }
                // Truncation can map small progress to 0. Example with max 1000: scale is 0.255,
                // so progress 3 gives 0.765, alpha 0, and the source is shown.
                int alpha = (int) (scale * progress);
                if (alpha == 0) {
                    // 显示底图
                    displayBitmap = activity.sourceBitmap;
                    // Alpha 0 shows the source object itself, so a later applyChanges treats the
                    // page as unchanged.
                    activity.mainImageView.setImageBitmap(displayBitmap);
                } else if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    // The blend bitmap, paint and canvas are built lazily on the first drag and
                    // reused for later drags until SaveTask hands the bitmap to the activity. They
                    // are sized to sourceBitmap, so they assume its size does not change meanwhile.
                    if (blendCanvas == null) {
                        try {
                            // Sized to the source. An allocation failure reports the error and
                            // returns before the label is updated.
                            blendBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            blendPaint = new Paint();
                            blendCanvas = new Canvas(blendBitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            sendErrorBroadcast();
                            return;
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            sendErrorBroadcast();
                            return;
                        }
                    }
                    int bw = sourceBitmap.getWidth();
                    int bh = sourceBitmap.getHeight();

                    // 底图上叠加带透明度的滤镜结果
                    Rect rect = new Rect(0, 0, bw, bh);
                    // Each change redraws from scratch: first the opaque source, then
                    // filteredBitmap at the chosen alpha. Example: alpha 127 gives roughly half
                    // source and half filter, and 255 gives the filter alone wherever it is
                    // opaque.
                    blendPaint.setAlpha(alpha);
                    blendCanvas.drawBitmap(sourceBitmap, null, rect, null);
                    // With no live filtered result the buffer holds only the source. A null source
                    // rect with rect as the destination stretches the whole filtered bitmap over
                    // the source size, which scales the screen-sized art and halo masks up.
                    if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
                        blendCanvas.drawBitmap(filteredBitmap, null, rect, blendPaint);
                    }
                    activity.mainImageView.setImageBitmap(blendBitmap);
                    // displayBitmap now points at the shared buffer, which is what SaveTask later
                    // hands to the activity.
                    displayBitmap = blendBitmap;
                } else {
                    // A missing or recycled source reports an error, but the label below is still
                    // updated.
                    sendErrorBroadcast();
                }

                if (valueText != null) {
                    // Cancels a pending fade and any running animation, so the label stays visible
                    // during the drag.
                    valueText.removeCallbacks(hideTextRunnable);
                    valueText.clearAnimation();
                    if (valueText.getVisibility() == View.GONE) {
                        valueText.setVisibility(View.VISIBLE);
                    }
                    valueText.setText(String.valueOf(progress));
                }
            }
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
            // Schedules the fade for 500 ms after the finger lifts; the next drag cancels it.
            if (valueText != null) {
                // 500ms后隐藏进度值
                valueText.postDelayed(hideTextRunnable, 500);
            }
        }
    }
}
