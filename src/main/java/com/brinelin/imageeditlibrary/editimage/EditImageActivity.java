/*
 * Runs the general image editor. onCreate reads the source path, output path and origin, binds the
 * views, builds one prebuilt fragment per tool into a ViewPager, and loads the image in the
 * background. The top-right icon and back both dispatch on selectedIndex: applyEdit runs the open
 * tool's apply, and onBackPressed leaves the tool or, at the main menu, cancels the editor. Saving
 * goes through a lazily made EditorSaver. Two receivers let tool pages open the tag page and show
 * the tool title bar, and onDestroy unregisters them, the saver and any pending load.
 */
package com.brinelin.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.base.common.helper.AppReceivers;
import com.base.common.imageanim.MySeekBarView;
import com.base.common.save.EditorSaver;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.fragment.AdjustFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.ApplyVignetteRunnable;
import com.brinelin.imageeditlibrary.editimage.fragment.BackgroundFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.BorderFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.CropFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.DoodleFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.MainMenuFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.RotateFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.ShapeEditFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.StickerFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.TextFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.TextTagFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.TiltShiftFragment;
import com.brinelin.imageeditlibrary.editimage.fragment.VignetteFragment;
import com.brinelin.imageeditlibrary.editimage.utils.BitmapSaver;
import com.brinelin.imageeditlibrary.editimage.view.BorderView;
import com.brinelin.imageeditlibrary.editimage.view.ColorMatrixImageView;
import com.brinelin.imageeditlibrary.editimage.view.CropImageView;
import com.brinelin.imageeditlibrary.editimage.view.DoodleView;
import com.brinelin.imageeditlibrary.editimage.view.FrameView;
import com.brinelin.imageeditlibrary.editimage.view.RotateImageView;
import com.brinelin.imageeditlibrary.editimage.view.StickerView;
import com.brinelin.imageeditlibrary.editimage.view.TextStickerView;
import com.brinelin.imageeditlibrary.editimage.view.TiltShiftImageView;
import com.brinelin.imageeditlibrary.editimage.view.VignetteImageView;

/**
 * 图片编辑 主页面: the image shown over a bottom pager of tool pages (page index == mode).
 */
public class EditImageActivity extends BaseCommonActivity {
    /**
     * The start method writes these extras and onCreate reads them. EditorSaver puts the same
     * "file_path" and "extra_output" names on its result intent.
     */
    public static final String FILE_PATH = "file_path";
    public static final String EXTRA_OUTPUT = "extra_output";
    public static final String EXTRA_FROM = "from";

    // 编辑模式, the pager page of each tool
    public static final int MODE_NONE = 0;
    public static final int MODE_STICKERS = 1;
    public static final int MODE_FILTER = 2;
    public static final int MODE_CROP = 3;
    public static final int MODE_ROTATE = 4;
    public static final int MODE_TEXT = 5;
    public static final int MODE_PAINT = 6;
    public static final int MODE_TAG = 7;
    public static final int MODE_SHAPE = 8;
    public static final int MODE_COLOR_MATRIX = 9;
    public static final int MODE_TILT_SHIFT = 10;
    public static final int MODE_VIGNETTE = 11;
    public static final int MODE_BACKGROUND = 12;
    /**
     * MODE_BORDER is the last page, so the pager has 14 pages, numbered 0 through 13.
     */
    public static final int MODE_BORDER = 13;

    public String filePath;// 需要编辑图片路径
    public String saveFilePath;// 生成的新图片路径
    public String from;
    public String loadingMessage;

    public ColorMatrixImageView colorMatrixImage;
    public View dismissArea;
    public CropImageView cropPanel;
    public RotateImageView rotatePanel;
    public TextStickerView textStickerView;
    public StickerView stickerView;
    public DoodleView doodleView;
    public FrameLayout doodleLayout;
    public LinearLayout doodleOverlay;
    public MySeekBarView doodleSeekBar;
    public FrameView shapeView;
    public TiltShiftImageView tiltShiftView;
    public VignetteImageView vignetteView;
    public View vignetteContainer;
    public View bottomBar;
    public BorderView borderView;
    public LinearLayout borderOptionsLayout;
    public RecyclerView toolsRecyclerView;
    public View stickerContainer;
    public View stickerBackButton;
    public View stickerPanel;
    public RecyclerView stickerList;
    public View optionLayout;
    public View hintLayout;

    private MainMenuFragment mainMenuFragment;// Menu
    public StickerFragment stickerFragment;// 贴图Fragment
    public FilterListFragment filterFragment;// 滤镜FliterListFragment
    public CropFragment cropFragment;// 图片剪裁Fragment
    public RotateFragment rotateFragment;// 图片旋转Fragment
    public TextFragment addTextFragment;// 图片添加文字
    public DoodleFragment paintFragment;// 绘制模式Fragment
    public TextTagFragment tagFragment;// 标签
    public ShapeEditFragment shapeFragment;// 形状
    public AdjustFragment colorMatrixFragment;// 调节
    public TiltShiftFragment tiltShiftFragment;// 移轴
    public VignetteFragment vignetteFragment;// 暗角
    public BackgroundFragment backgroundFragment;// 背景
    public BorderFragment borderFragment;// 边框

    /**
     * Kept so that a new load or onDestroy can cancel the previous load.
     */
    private LoadImageTask loadImageTask;
    /**
     * Stays null until the first save, then is reused, so its receiver is registered once and
     * unregistered only if it exists.
     */
    private EditorSaver saver;
    private BroadcastReceiver showTagReceiver;
    private BroadcastReceiver toolClickReceiver;

    /**
     * Opens the editor on srcPath; the edited image is written to outPath.
     */
    public static void start(Activity context, final String srcPath, final String outPath, final int requestCode,
                             String from) {
        // A null or empty source path shows a toast and opens nothing. outPath is not checked
        // here; saveImage checks it before saving.
        if (TextUtils.isEmpty(srcPath)) {
            Toast.makeText(context, R.string.no_choose, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent it = new Intent(context, EditImageActivity.class);
        it.putExtra(FILE_PATH, srcPath);
        it.putExtra(EXTRA_OUTPUT, outPath);
        it.putExtra(EXTRA_FROM, from);
        // The result that EditorSaver sets after a save reaches the caller's onActivityResult
        // under requestCode.
        context.startActivityForResult(it, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        // A missing extra stays null. saveImage refuses an empty saveFilePath, and a bad filePath
        // ends in the load error toast.
        filePath = getIntent().getStringExtra(FILE_PATH);
        saveFilePath = getIntent().getStringExtra(EXTRA_OUTPUT);
        from = getIntent().getStringExtra(EXTRA_FROM);
        loadingMessage = getString(R.string.loading);
        initView();
        loadImage(filePath);
    }

    private void initView() {
        topContainer = (FrameLayout) findViewById(R.id.topContainer);
        bannerLayout = findViewById(R.id.bannerLayout);
        topLeftIcon = findViewById(R.id.topLeftIcon);
        topRightIcon = findViewById(R.id.topRightIcon);
        leftLabel = findViewById(R.id.leftLabel);
        rightLabel = findViewById(R.id.rightLabel);
        mainImageView = findViewById(R.id.mainImageView);
        previewView = findViewById(R.id.previewView);
        stickerView = findViewById(R.id.stickerView);
        cropPanel = findViewById(R.id.cropPanel);
        rotatePanel = findViewById(R.id.rotatePanel);
        textStickerView = findViewById(R.id.textStickerView);
        doodleLayout = findViewById(R.id.doodleLayout);
        doodleView = findViewById(R.id.doodleView);
        shapeView = findViewById(R.id.shapeView);
        tiltShiftView = findViewById(R.id.tiltShiftView);
        tiltShiftView.setActivity(this);
        vignetteContainer = findViewById(R.id.vignetteContainer);
        vignetteView = findViewById(R.id.vignetteView);
        colorMatrixImage = findViewById(R.id.colorMatrixImage);
        borderView = findViewById(R.id.borderView);
        backgroundView = findViewById(R.id.backgroundView);
        tagStickerView = findViewById(R.id.tagStickerView);
        hintLayout = findViewById(R.id.hintLayout);
        compareButton = findViewById(R.id.compareButton);
        bottomToolbar = findViewById(R.id.bottomToolbar);
        dismissArea = findViewById(R.id.dismissArea);
        contentContainer = findViewById(R.id.contentContainer);
        seekBar = findViewById(R.id.seekBar);
        seekValueText = findViewById(R.id.seekValueText);
        doodleOverlay = findViewById(R.id.doodleOverlay);
        doodleSeekBar = findViewById(R.id.doodleSeekBar);
        borderOptionsLayout = findViewById(R.id.borderOptionsLayout);
        toolsRecyclerView = findViewById(R.id.toolsRecyclerView);
        stickerContainer = findViewById(R.id.stickerContainer);
        stickerBackButton = findViewById(R.id.stickerBackButton);
        stickerPanel = findViewById(R.id.stickerPanel);
        stickerList = findViewById(R.id.stickerList);
        optionLayout = findViewById(R.id.optionLayout);
        bottomBar = findViewById(R.id.bottomBar);
        viewPager = findViewById(R.id.viewPager);

        // One listener serves both back icons, so they act exactly like the system back key, tool
        // by tool.
        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        topLeftIcon.setOnClickListener(backListener);
        findViewById(R.id.bannerBackIcon).setOnClickListener(backListener);
        // The top-right icon applies the open tool's change to the image, while rightLabel saves
        // the whole image.
        topRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyEdit();
            }
        });
        rightLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });

        // Every page is created here and given its host before it attaches: nothing else sets
        // the fragments' activity fields.
        mainMenuFragment = MainMenuFragment.newInstance();
        mainMenuFragment.editActivity = this;
        stickerFragment = StickerFragment.newInstance();
        stickerFragment.activity = this;
        filterFragment = FilterListFragment.newInstance();
        cropFragment = CropFragment.newInstance();
        cropFragment.activity = this;
        rotateFragment = RotateFragment.newInstance();
        rotateFragment.activity = this;
        addTextFragment = TextFragment.newInstance();
        addTextFragment.editImageActivity = this;
        paintFragment = DoodleFragment.newInstance();
        paintFragment.activity = this;
        tagFragment = TextTagFragment.newInstance();
        // The tag page gets no activity field here; instead it is set as the controller of
        // tagStickerView.
        tagStickerView.setController(tagFragment);
        shapeFragment = ShapeEditFragment.newInstance();
        shapeFragment.editActivity = this;
        colorMatrixFragment = AdjustFragment.newInstance();
        colorMatrixFragment.activity = this;
        tiltShiftFragment = TiltShiftFragment.newInstance();
        tiltShiftFragment.activity = this;
        vignetteFragment = VignetteFragment.newInstance();
        vignetteFragment.activity = this;
        backgroundFragment = BackgroundFragment.newInstance();
        borderFragment = BorderFragment.newInstance();
        borderFragment.activity = this;

        // All pages stay attached, so each page's onActivityCreated wiring has run before the
        // main menu opens it.
        viewPager.setOffscreenPageLimit(13);
        // The adapter hands out the fragments built above instead of creating new ones.
        viewPager.setAdapter(new BottomGalleryAdapter(getSupportFragmentManager()));
        // The strength bar is shared by the filter, adjust and vignette pages; it drives the page
        // that is open.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only pages 9 and 11 rebind the bar here; selecting any other page leaves the
                // last listener in place.
                if (position == MODE_COLOR_MATRIX) {
                    seekBar.setOnSeekBarChangeListener(colorMatrixFragment);
                } else if (position == MODE_VIGNETTE) {
                    seekBar.setOnSeekBarChangeListener(vignetteFragment);
                }
            }
        });

        // Any sender of receiver_show_addtagfragment opens the tag page through the main menu
        // fragment.
        showTagReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mainMenuFragment.showTagFragment();
            }
        };
        AppReceivers.register(this, showTagReceiver, new IntentFilter("receiver_show_addtagfragment"));
        // A tool opened from the main menu: its title bar (with the apply button) covers the top bar
        // until the tool's reset hides it again.
        toolClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                bannerLayout.setVisibility(View.VISIBLE);
                // The btn_name extra carries the tool title shown in the bar.
                leftLabel.setText(intent.getStringExtra("btn_name"));
            }
        };
        AppReceivers.register(this, toolClickReceiver, new IntentFilter("receiver_btn_click"));
    }

    /**
     * Maps a pager position to its prebuilt fragment. For example, position 7 returns tagFragment,
     * while position 0 and any position without a case fall back to the main menu.
     */
    private final class BottomGalleryAdapter extends FragmentPagerAdapter {
        BottomGalleryAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            switch (index) {
                case MODE_STICKERS:
                    return stickerFragment;
                case MODE_FILTER:
                    return filterFragment;
                case MODE_CROP:
                    return cropFragment;
                case MODE_ROTATE:
                    return rotateFragment;
                case MODE_TEXT:
                    return addTextFragment;
                case MODE_PAINT:
                    return paintFragment;
                case MODE_TAG:
                    return tagFragment;
                case MODE_SHAPE:
                    return shapeFragment;
                case MODE_COLOR_MATRIX:
                    return colorMatrixFragment;
                case MODE_TILT_SHIFT:
                    return tiltShiftFragment;
                case MODE_VIGNETTE:
                    return vignetteFragment;
                case MODE_BACKGROUND:
                    return backgroundFragment;
                case MODE_BORDER:
                    return borderFragment;
                default:
                    return mainMenuFragment;
            }
        }

        @Override
        public int getCount() {
            // Fourteen pages, one for each MODE_ constant from MODE_NONE (0) to MODE_BORDER (13).
            return 14;
        }
    }

    /**
     * 异步载入编辑图片, at about half the screen in each direction
     */
    public void loadImage(String path) {
        // A task cancelled this way gets onCancelled instead of onPostExecute, so an older decode
        // cannot replace a newer one on screen.
        if (loadImageTask != null) {
            loadImageTask.cancel(true);
        }
        loadImageTask = new LoadImageTask();
        loadImageTask.execute(path);
    }

    private final class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The bounds are half the screen size, e.g. 540x960 on a 1080x1920 screen, passed as
            // the target width and height for the sampled decode.
            return BitmapSaver.decodeSampledBitmap(params[0], metrics.widthPixels / 2, metrics.heightPixels / 2);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A failed decode only shows a toast; the activity stays open with no image.
            if (result == null) {
                Toast.makeText(EditImageActivity.this, R.string.edit_error, Toast.LENGTH_SHORT).show();
                return;
            }
            showBitmap(result);
        }
    }

    /**
     * 应用当前工具的修改, by mode
     */
    public void applyEdit() {
        // selectedIndex is the open tool page, and each case hands the apply to that tool.
        // Sticker, filter, rotate, paint, tag, tilt-shift and background each need a single
        // fragment call.
        switch (selectedIndex) {
            case MODE_STICKERS:
                stickerFragment.applyStickers();
                break;
            case MODE_FILTER:
                filterFragment.applyChanges();
                break;
            case MODE_CROP:
                // A new CropTask is made on every apply because an AsyncTask instance can execute
                // only once; it runs on sourceBitmap.
                cropFragment.cropTask = cropFragment.new CropTask();
                cropFragment.cropTask.execute(sourceBitmap);
                break;
            case MODE_ROTATE:
                rotateFragment.applyRotateImage();
                break;
            case MODE_TEXT:
                // A fresh render task each time, given the main view's current image matrix before
                // it runs on sourceBitmap.
                addTextFragment.renderTask = addTextFragment.new TextRenderTask();
                addTextFragment.renderTask.setImageMatrix(mainImageView.getImageViewMatrix());
                addTextFragment.renderTask.execute(sourceBitmap);
                break;
            case MODE_PAINT:
                paintFragment.savePaintImage();
                break;
            case MODE_TAG:
                tagFragment.applyTags();
                break;
            case MODE_SHAPE:
                shapeFragment.bitmapTask = shapeFragment.new ShapeEditTaskCallback();
                // The shape task starts from shapeView's frame canvas bitmap, not from
                // sourceBitmap.
                shapeFragment.bitmapTask.execute(shapeView.getFrameCanvasBitmap());
                break;
            case MODE_COLOR_MATRIX:
                colorMatrixFragment.new ColorFilterTask((byte) 0).execute(sourceBitmap);
                break;
            case MODE_TILT_SHIFT:
                tiltShiftFragment.applyTiltShift();
                break;
            case MODE_VIGNETTE:
                // run() is called directly, so the vignette apply runs on the main thread rather
                // than a background thread.
                new ApplyVignetteRunnable(vignetteFragment).run();
                break;
            case MODE_BACKGROUND:
                backgroundFragment.applyComposedBackground();
                break;
            case MODE_BORDER:
                // The border apply is done inline: the flag is set, borderView's composed bitmap
                // is shown, and then the page is reset.
                borderFragment.bitmapModified = true;
                showBitmap(borderView.getCompoundBitmap());
                borderFragment.reset();
                break;
            // MODE_NONE is the main menu, where there is nothing to apply.
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Inside a tool, back only leaves that tool; each return keeps the activity open.
        switch (selectedIndex) {
            case MODE_STICKERS:
                stickerFragment.backToMain();
                return;
            case MODE_FILTER:
                filterFragment.resetState();
                return;
            case MODE_CROP:
                cropFragment.exitCropMode();
                return;
            case MODE_ROTATE:
                rotateFragment.backToMain();
                return;
            case MODE_TEXT:
                addTextFragment.closeTextEditor();
                return;
            case MODE_PAINT:
                paintFragment.resetDoodle();
                return;
            case MODE_TAG:
                tagFragment.discardTags();
                return;
            case MODE_SHAPE:
                shapeFragment.resetEditState();
                return;
            case MODE_COLOR_MATRIX:
                colorMatrixFragment.reset();
                return;
            case MODE_TILT_SHIFT:
                tiltShiftFragment.backToMain();
                return;
            case MODE_VIGNETTE:
                vignetteFragment.resetState();
                return;
            case MODE_BACKGROUND:
                backgroundFragment.clearBackground();
                return;
            case MODE_BORDER:
                borderFragment.reset();
                return;
            default:
                // At the main menu, back ends the editor and the caller receives RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
        }
    }

    /**
     * 保存图片: the save dialog, then saveFilePath is written, handed back to the caller and shared.
     */
    public void saveImage() {
        // With no loaded image or no output path there is nothing to save, so only a toast is
        // shown.
        if (sourceBitmap == null || TextUtils.isEmpty(saveFilePath)) {
            Toast.makeText(this, R.string.edit_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (saver == null) {
            // The prefix "edit" keeps this editor's remembered size and format apart from the
            // beauty editor's.
            saver = new EditorSaver(this, "edit", filePath, saveFilePath);
        }
        saver.save(sourceBitmap);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // initView registers both receivers and always runs from onCreate, so they are
        // unregistered unconditionally; the saver exists only after a save.
        unregisterReceiver(showTagReceiver);
        unregisterReceiver(toolClickReceiver);
        // A load that is still running is cancelled so that its result never arrives after
        // destroy.
        if (loadImageTask != null) {
            loadImageTask.cancel(true);
        }
        if (saver != null) {
            unregisterReceiver(saver);
        }
    }
}
