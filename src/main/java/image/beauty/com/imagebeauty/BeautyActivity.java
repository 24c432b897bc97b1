/*
 * Runs the beauty editor. onCreate decodes the source at a capped size into sourceBitmap, binds
 * the views, puts twelve prebuilt pages into a ViewPager and registers a receiver for tool titles.
 * A tool is open while selectedIndex is non-zero: confirmEdit makes its result the new
 * sourceBitmap and recycles the old one, cancelEdit drops the result, and both end in backToMenu,
 * which resets the tool and restores the menus. Undo and redo use stroke lists, history bitmaps or
 * mesh history depending on the tool, and slim-face redraws return through resultHandler.
 * FaceDetectTask fills the shared facePoints, and save passes sourceBitmap to a lazily made
 * EditorSaver.
 */
package image.beauty.com.imagebeauty;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.helper.ActivityResults;
import com.base.common.helper.AppReceivers;
import com.base.common.save.EditorSaver;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.facedetect.asmlibrary.FaceDetector;
import com.facedetect.asmlibrary.FacePoint;

import image.beauty.com.imagebeauty.fragment.BeautyDecorFragment;
import image.beauty.com.imagebeauty.fragment.BeautyFilterFragment;
import image.beauty.com.imagebeauty.fragment.BeautyMainFragment;
import image.beauty.com.imagebeauty.fragment.BigEyesFragment;
import image.beauty.com.imagebeauty.fragment.BrightEyesFragment;
import image.beauty.com.imagebeauty.fragment.BrightSkinFragment;
import image.beauty.com.imagebeauty.fragment.HairColorFragment;
import image.beauty.com.imagebeauty.fragment.LipColorFragment;
import image.beauty.com.imagebeauty.fragment.RetouchFragment;
import image.beauty.com.imagebeauty.fragment.SkinToneFragment;
import image.beauty.com.imagebeauty.fragment.SlimFaceFragment;
import image.beauty.com.imagebeauty.fragment.SmootherFragment;
import image.beauty.com.imagebeauty.view.BigEyesView;
import image.beauty.com.imagebeauty.view.BrightEyesView;
import image.beauty.com.imagebeauty.view.HairAndLipColorView;
import image.beauty.com.imagebeauty.view.SlimFaceView;
import image.beauty.com.imagebeauty.view.sticker.StickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 美颜编辑：主菜单和各个工具页放在一个ViewPager里（页码见BeautyMainFragment），
 * 确认后工具的结果成为sourceBitmap，保存写到outPath。
 */
public class BeautyActivity extends BaseCommonActivity {
    /**
     * Extra keys read in onCreate; start writes the same three.
     */
    public static final String FILE_PATH = "file_path";
    public static final String EXTRA_OUTPUT = "extra_output";
    public static final String FROM = "from";
    /** 图片最长边 */
    private static final int MAX_SIZE = 1280;

    public String imagePath;
    private String outputPath;
    /**
     * Created on the first save and then reused, so its receiver is registered once; onDestroy
     * unregisters it only if it exists.
     */
    private EditorSaver saver;

    /** 人脸特征点，识别一次后各工具共用 */
    public ArrayList<FacePoint> facePoints;
    public boolean needDetectFace = true;
    /**
     * Set in FaceDetectTask.onPostExecute: true only when the detector returned a list.
     */
    public boolean faceDetected;
    /**
     * True from the detection's onPreExecute until its onPostExecute.
     */
    public boolean detecting;
    /**
     * Kept so that backToMenu can check whether detection is still running and onDestroy can stop
     * it.
     */
    public FaceDetectTask faceDetectTask;

    public FrameLayout rootLayout;
    public ImageView confirmButton;
    /**
     * Created once in onCreate. It is shown by face detection and dismissed by resultHandler,
     * backToMenu and the detection result.
     */
    public Dialog loadingDialog;
    public HairAndLipColorView colorView;
    public BigEyesView bigEyesView;
    public SlimFaceView slimFaceView;
    public BrightEyesView brightEyesView;
    public StickerView stickerView;
    public LinearLayout manualPanel;
    public ImageView undoButton;
    public ImageView redoButton;
    public ImageView optionsButton;
    public LinearLayout brushLayout;
    public LinearLayout lipOptionsLayout;
    public SeekBar brushSizeSeekBar;
    public TextView brushTextView;
    public ImageView brushImageView;
    public ImageView eraserImageView;
    public LinearLayout decorOptionsLayout;
    public FrameLayout decorStickerLayout;
    public TextView decorProgressText;
    public SeekBar decorSeekBar;
    public View stickerActionsView;

    public BeautyMainFragment mainFragment;
    public HairColorFragment hairColorFragment;
    public LipColorFragment lipColorFragment;
    public BrightSkinFragment brightSkinFragment;
    public SkinToneFragment skinToneFragment;
    public BigEyesFragment bigEyesFragment;
    public SmootherFragment smootherFragment;
    public RetouchFragment retouchFragment;
    public BeautyFilterFragment filterFragment;
    public SlimFaceFragment slimFaceFragment;
    public BrightEyesFragment brightEyesFragment;
    public BeautyDecorFragment decorFragment;

    /** 手动瘦脸在子线程算出的图片，what=1 */
    public Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only what 1 is acted on, and only while slimFaceView is bound; other messages are
            // ignored.
            if (msg.what == 1 && slimFaceView != null) {
                Bitmap old = slimFaceView.resultBitmap;
                slimFaceView.resultBitmap = (Bitmap) msg.obj;
                // The previous result is recycled unless it is the view's source bitmap, which
                // undo still draws from.
                if (old != null && old != slimFaceView.sourceBitmap) {
                    old.recycle();
                }
                slimFaceView.invalidate();
                // The dialog is dismissed whether or not it was showing.
                loadingDialog.dismiss();
            }
        }
    };

    /** 显示各工具发来的标题和确认栏，强度栏只在滤镜页显示 */
    private final BroadcastReceiver titleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver's filter uses the same fragment_name action; the extra of that name
            // carries the title.
            leftLabel.setText(intent.getStringExtra("fragment_name"));
            // At the main menu (0) only the title changes; inside a tool the three menu bars hide
            // and the confirm bar shows.
            if (selectedIndex != 0) {
                mainMenuLayout.setVisibility(View.GONE);
                mainToolLayout.setVisibility(View.GONE);
                subToolLayout.setVisibility(View.GONE);
                bannerLayout.setVisibility(View.VISIBLE);
                ((View) contentContainer.getParent()).setVisibility(selectedIndex == 9 ? View.VISIBLE : View.GONE);
            }
            if (selectedIndex == 10) {
                // 瘦脸：手动模式下由模式切换显示撤销按钮
                manualPanel.setVisibility(View.VISIBLE);
                undoButton.setVisibility(View.GONE);
                redoButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * inPath is not checked here; a null or unreadable path makes onCreate show the error toast
     * and finish.
     */
    public static void start(Activity context, String inPath, String outPath, int requestCode, String from) {
        Intent intent = new Intent(context, BeautyActivity.class);
        intent.putExtra(FILE_PATH, inPath);
        intent.putExtra(EXTRA_OUTPUT, outPath);
        intent.putExtra(FROM, from);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beauty);
        imagePath = getIntent().getStringExtra(FILE_PATH);
        outputPath = getIntent().getStringExtra(EXTRA_OUTPUT);
        // The image is decoded on the main thread, before any view is bound.
        sourceBitmap = loadBitmap(imagePath);
        // Returning here skips the view setup and the title receiver, so onDestroy has to cope
        // with an unregistered receiver and a null saver and task.
        if (sourceBitmap == null) {
            Toast.makeText(this, R.string.beauty_load_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // A failure to load the library is printed and ignored, so the editor still opens.
        try {
            // 亮眼用到OpenCV，先加载它的本地库
            nu.pattern.OpenCV.loadLocally();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        rootLayout = findViewById(R.id.beauty_root);
        mainToolLayout = findViewById(R.id.beauty_top_bar);
        subToolLayout = findViewById(R.id.beauty_sub_bar);
        mainMenuLayout = findViewById(R.id.beauty_menu_bar);
        bannerLayout = findViewById(R.id.beauty_confirm_bar);
        confirmButton = findViewById(R.id.iv_beauty_confirm);
        leftLabel = findViewById(R.id.tv_beauty_title);
        topContainer = findViewById(R.id.beauty_work);
        previewView = findViewById(R.id.beauty_preview);
        mainImageView = findViewById(R.id.beauty_image);
        colorView = findViewById(R.id.beauty_color_view);
        bigEyesView = findViewById(R.id.beauty_big_eyes_view);
        slimFaceView = findViewById(R.id.beauty_slim_face_view);
        brightEyesView = findViewById(R.id.beauty_bright_eyes_view);
        stickerView = findViewById(R.id.beauty_sticker_view);
        compareButton = findViewById(R.id.beauty_compare);
        manualPanel = findViewById(R.id.beauty_manual_panel);
        undoButton = findViewById(R.id.iv_beauty_undo);
        redoButton = findViewById(R.id.iv_beauty_redo);
        optionsButton = findViewById(R.id.iv_beauty_options);
        bottomToolbar = findViewById(R.id.beauty_adjust_layout);
        contentContainer = findViewById(R.id.beauty_adjust_touch_layout);
        seekBar = findViewById(R.id.sb_beauty_adjust);
        seekValueText = findViewById(R.id.tv_beauty_adjust_value);
        decorOptionsLayout = findViewById(R.id.beauty_decor_options);
        decorProgressText = findViewById(R.id.tv_beauty_decor_progress);
        decorSeekBar = findViewById(R.id.sb_beauty_decor);
        decorStickerLayout = findViewById(R.id.beauty_decor_sticker_layout);
        stickerActionsView = findViewById(R.id.beauty_sticker_actions);
        brushLayout = findViewById(R.id.beauty_brush_layout);
        lipOptionsLayout = findViewById(R.id.beauty_brush_options);
        brushImageView = findViewById(R.id.iv_beauty_brush);
        brushTextView = findViewById(R.id.tv_beauty_brush);
        eraserImageView = findViewById(R.id.iv_beauty_eraser);
        brushSizeSeekBar = findViewById(R.id.sb_beauty_brush_size);
        viewPager = findViewById(R.id.beauty_pager);
        loadingDialog = createLoadingDialog(this);
        // The main view starts on the decoded bitmap; confirmEdit and backToMenu point it at
        // sourceBitmap again later.
        mainImageView.setImageBitmap(sourceBitmap);

        // The back icon goes through onBackPressed, so it cancels an open tool, or leaves the
        // editor at the menu.
        findViewById(R.id.iv_beauty_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.tv_beauty_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.iv_beauty_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelEdit();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmEdit();
            }
        });
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undo();
            }
        });
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redo();
            }
        });
        brushImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBrushMode(true);
            }
        });
        eraserImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBrushMode(false);
            }
        });
        brushSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the brush. Width is at least 2 and radius at least 1,
                // e.g. progress 30 gives width 30 and radius 15, and progress 1 gives width 2 and
                // radius 1.
                if (fromUser) {
                    colorView.setPaintWidth(Math.max(2, progress));
                    colorView.setRadius(Math.max(1, progress / 2));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 每页在加入ViewPager之前设好activity
        mainFragment = BeautyMainFragment.newInstance();
        mainFragment.activity = this;
        hairColorFragment = HairColorFragment.newInstance();
        hairColorFragment.activity = this;
        lipColorFragment = LipColorFragment.newInstance();
        lipColorFragment.activity = this;
        brightSkinFragment = BrightSkinFragment.newInstance();
        brightSkinFragment.activity = this;
        skinToneFragment = SkinToneFragment.newInstance();
        skinToneFragment.activity = this;
        bigEyesFragment = BigEyesFragment.newInstance();
        bigEyesFragment.activity = this;
        smootherFragment = SmootherFragment.newInstance();
        smootherFragment.activity = this;
        retouchFragment = RetouchFragment.newInstance();
        retouchFragment.activity = this;
        // The filter page comes from a different factory and gets the activity through setActivity
        // instead of a field.
        filterFragment = BeautyFilterFragment.prepareScaledBitmap();
        filterFragment.setActivity(this);
        slimFaceFragment = SlimFaceFragment.newInstance();
        slimFaceFragment.activity = this;
        brightEyesFragment = BrightEyesFragment.newInstance();
        brightEyesFragment.activity = this;
        decorFragment = BeautyDecorFragment.newInstance();
        decorFragment.activity = this;
        // Array order is page order, with the main menu at position 0, which is where backToMenu
        // returns.
        final Fragment[] pages = { mainFragment, hairColorFragment, lipColorFragment, brightSkinFragment,
                skinToneFragment, bigEyesFragment, smootherFragment, retouchFragment, filterFragment,
                slimFaceFragment, brightEyesFragment, decorFragment };
        // 所有页都先创建好，主菜单直接使用各页的控件
        viewPager.setOffscreenPageLimit(pages.length - 1);
        // With 12 pages the offscreen limit is 11, so every page stays attached; the adapter
        // returns the prebuilt fragment at each position.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });

        IntentFilter filter = new IntentFilter("fragment_name");
        // Follows the same rule as AppReceivers.register: not exported from API 33, and before
        // that limited to holders of the app's signature permission.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(titleReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(titleReceiver, filter, AppReceivers.PERMISSION, null);
        }
    }

    /** 按屏幕大小采样读入图片，得到可修改的ARGB_8888图片 */
    private static Bitmap loadBitmap(String path) {
        // A null path returns null, which onCreate treats as a load failure.
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the image bounds, not the pixels.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size until the longer side fits MAX_SIZE. For 4000x3000, 4000 and
        // 2000 are over 1280 but 1000 is not, so sampleSize is 4 and the decode is about 1000x750.
        // Unreadable bounds are not positive, so the loop does not run.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // A mutable ARGB_8888 bitmap can be drawn into with a Canvas.
        options.inMutable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 进入涂抹类工具（染发、牙齿美白）：隐藏主菜单和顶栏
     */
    public void enterEditMode() {
        // Hides the three menu bars, shows the confirm bar and the manual panel, and always starts
        // in brush mode.
        mainToolLayout.setVisibility(View.GONE);
        subToolLayout.setVisibility(View.GONE);
        mainMenuLayout.setVisibility(View.GONE);
        bannerLayout.setVisibility(View.VISIBLE);
        manualPanel.setVisibility(View.VISIBLE);
        setBrushMode(true);
    }

    /** 画笔或橡皮擦 */
    private void setBrushMode(boolean paint) {
        // Brush mode refreshes the view's temporary paint colour and eraser mode resets it; the
        // two icons swap between their selected and normal images.
        colorView.setIsPaintMode(paint);
        if (paint) {
            colorView.refreshTempPaintColor();
        } else {
            colorView.resetTempPaint();
        }
        brushImageView.setImageResource(paint ? R.drawable.ic_edit_seclect : R.drawable.ic_edit_normal);
        eraserImageView.setImageResource(paint ? R.drawable.ic_eraser_beauty : R.drawable.ic_eraser_beauty_select);
    }

    /**
     * 切换到手动模式前清掉当前工具的编辑记录
     */
    public void clearHistory() {
        // Each history is checked for null separately because either may be unset; afterwards the
        // undo icon is greyed and disabled.
        if (bigEyesView.historyBitmaps != null) {
            bigEyesView.historyBitmaps.clear();
        }
        if (slimFaceView.meshHistory != null) {
            slimFaceView.meshHistory.clear();
        }
        undoButton.setImageResource(R.drawable.ic_undo_select_beauty);
        undoButton.setEnabled(false);
    }

    /**
     * 工具出错（多为内存不足）：回到主菜单并提示
     */
    public void onEditFailed() {
        backToMenu();
        Toast.makeText(this, R.string.beauty_edit_error, Toast.LENGTH_SHORT).show();
    }

    private void undo() {
        // Pages 1 to 3 share colorView's stroke list. Undo moves the last stroke to undoStrokes
        // and raises redoCount, e.g. two undos give redoCount 2.
        if (selectedIndex == 1 || selectedIndex == 2 || selectedIndex == 3) {
            List strokes = colorView.strokes;
            if (strokes != null && !strokes.isEmpty()) {
                if (colorView.undoStrokes == null) {
                    colorView.undoStrokes = new ArrayList();
                }
                List undoStrokes = colorView.undoStrokes;
                undoStrokes.add(strokes.remove(strokes.size() - 1));
                colorView.redoCount++;
                // The mask bitmaps are rebuilt from the strokes that remain before the view
                // redraws.
                colorView.rebuildMaskBitmaps();
                colorView.invalidate();
                redoButton.setEnabled(true);
            }
        } else if (selectedIndex == 6) {
            // Big eyes restores the last history bitmap as its result; nothing is kept for redo.
            if (bigEyesView.historyBitmaps != null && !bigEyesView.historyBitmaps.isEmpty()) {
                bigEyesView.resultBitmap = bigEyesView.historyBitmaps.remove(bigEyesView.historyBitmaps.size() - 1);
                bigEyesView.invalidate();
            }
        } else if (selectedIndex == 10) {
            if (slimFaceView.meshHistory != null && !slimFaceView.meshHistory.isEmpty()) {
                // Slim face pops the last mesh and draws the source through it into a new bitmap.
                // The handler later swaps that bitmap in on the main thread and recycles the old
                // result.
                slimFaceView.meshBackup = slimFaceView.meshHistory.remove(slimFaceView.meshHistory.size() - 1);
                Bitmap bitmap = Bitmap.createBitmap(slimFaceView.bitmapWidth, slimFaceView.bitmapHeight, Bitmap.Config.ARGB_8888);
                new Canvas(bitmap).drawBitmapMesh(slimFaceView.sourceBitmap, slimFaceView.meshCols, slimFaceView.meshRows,
                        slimFaceView.meshBackup, 0, null, 0, null);
                resultHandler.obtainMessage(1, bitmap).sendToTarget();
            }
        }
    }

    private void redo() {
        List undoStrokes = colorView.undoStrokes;
        // Redo works only on pages 1 to 3 and moves the last undone stroke back. The button stays
        // enabled while redoCount > 0: from 2, one redo leaves it on and the next turns it off.
        if ((selectedIndex == 1 || selectedIndex == 2 || selectedIndex == 3) && undoStrokes != null && !undoStrokes.isEmpty()) {
            List strokes = colorView.strokes;
            strokes.add(undoStrokes.remove(undoStrokes.size() - 1));
            colorView.redoCount--;
            colorView.rebuildMaskBitmaps();
            colorView.invalidate();
            redoButton.setEnabled(colorView.redoCount > 0);
        }
    }

    /**
     * 确认：当前工具的结果成为新的sourceBitmap
     */
    private void confirmEdit() {
        // Each case takes the result of the tool given by selectedIndex. Results held by a
        // fragment are copied, so that fragment's later cleanup cannot reach the new source.
        Bitmap result = null;
        switch (selectedIndex) {
            case 1:
            case 2:
            case 3:
                result = colorView.getSaveBitmap();
                break;
            case 4:
                result = copyOf(brightSkinFragment.srcBitmap);
                break;
            case 5:
                result = copyOf(skinToneFragment.tonedBitmap);
                break;
            case 6:
                result = bigEyesView.getSaveBitmap();
                break;
            case 7:
                result = copyOf(smootherFragment.smoothedBitmap);
                break;
            case 8:
                result = copyOf(retouchFragment.sourceBitmap);
                break;
            case 9:
                result = copyOf(filterFragment.displayBitmap);
                break;
            case 10:
                result = slimFaceView.getSaveBitmap();
                break;
            case 11:
                result = brightEyesView.getSaveBitmap();
                break;
            case 12:
                result = stickerView.getSaveBitmap();
                break;
            default:
                break;
        }
        // A null result, such as a missing or recycled bitmap, keeps the current sourceBitmap. The
        // old bitmap is recycled only after the view shows the new one, and only if it is a
        // different object.
        if (result != null) {
            Bitmap old = sourceBitmap;
            sourceBitmap = result;
            mainImageView.setImageBitmap(sourceBitmap);
            if (old != null && old != result) {
                old.recycle();
            }
        }
        // Confirm always ends in backToMenu, so confirming without a result behaves like cancel.
        backToMenu();
    }

    private static Bitmap copyOf(Bitmap bitmap) {
        // Null or recycled input gives null; anything else gives a mutable ARGB_8888 copy.
        return bitmap == null || bitmap.isRecycled() ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** 取消：丢弃当前工具的结果 */
    private void cancelEdit() {
        backToMenu();
    }

    /**
     * 收起当前工具，回到主菜单
     */
    private void backToMenu() {
        // The open mode is saved before selectedIndex is cleared, so the switch resets the tool
        // that was actually open.
        int mode = selectedIndex;
        selectedIndex = 0;
        // The main view is set back to sourceBitmap, which is either the confirmed result or,
        // after cancel, the unchanged image.
        mainImageView.setImageBitmap(sourceBitmap);
        mainImageView.setVisibility(View.VISIBLE);
        switch (mode) {
            case 1:
                hairColorFragment.resetState();
                break;
            case 2:
                lipColorFragment.resetState();
                break;
            case 3:
                // Page 3 has no fragment reset here; colorView itself is reset and hidden.
                colorView.reset();
                colorView.setVisibility(View.GONE);
                break;
            case 4:
                brightSkinFragment.resetView();
                break;
            case 5:
                skinToneFragment.resetState();
                break;
            case 6:
                bigEyesFragment.reset();
                break;
            case 7:
                smootherFragment.release();
                break;
            case 8:
                retouchFragment.resetState();
                break;
            case 9:
                filterFragment.resetState();
                break;
            case 10:
                slimFaceFragment.reset();
                break;
            case 11:
                brightEyesFragment.resetState();
                break;
            case 12:
                // The face detection may still read the sticker layer's bitmap: it is dropped, not recycled
                if (faceDetectTask != null && faceDetectTask.getStatus() != AsyncTask.Status.FINISHED) {
                    stickerView.setBitmap(null);
                }
                stickerView.reset();
                decorOptionsLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Every overlay view is hidden whatever mode was open, and the pager goes back to the main
        // menu page.
        colorView.setVisibility(View.GONE);
        bigEyesView.setVisibility(View.GONE);
        slimFaceView.setVisibility(View.GONE);
        brightEyesView.setVisibility(View.GONE);
        stickerView.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        viewPager.setCurrentItem(0);
        mainToolLayout.setVisibility(View.VISIBLE);
        subToolLayout.setVisibility(View.VISIBLE);
        mainMenuLayout.setVisibility(View.VISIBLE);
        bannerLayout.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
        compareButton.setVisibility(View.GONE);
        manualPanel.setVisibility(View.GONE);
        undoButton.setVisibility(View.VISIBLE);
        redoButton.setVisibility(View.VISIBLE);
        bottomToolbar.setVisibility(View.GONE);
        brushLayout.setVisibility(View.GONE);
        stickerActionsView.setVisibility(View.GONE);
        // Dismissing here also clears a dialog left open by a tool that failed partway through.
        loadingDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Inside a tool, back discards that tool's result; at the menu the activity leaves through
        // ActivityResults.
        if (selectedIndex != 0) {
            cancelEdit();
        } else {
            ActivityResults.finishWithReselect(this);
        }
    }

    /** 保存：保存框选大小和格式，写到outPath，返回给调用者并打开分享页 */
    private void save() {
        // With no output path, save does nothing.
        if (outputPath == null) {
            return;
        }
        if (saver == null) {
            // The prefix "beauty" keeps this editor's remembered size and format apart from the
            // image editor's "edit" ones.
            saver = new EditorSaver(this, "beauty", imagePath, outputPath);
        }
        saver.save(sourceBitmap);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (saver != null) {
            unregisterReceiver(saver);
        }
        try {
            unregisterReceiver(titleReceiver);
        } catch (IllegalArgumentException e) {
            // 没有注册过（图片读取失败时）
        }
        if (faceDetectTask != null) {
            // stop drops the callback and cancel requests interruption, so a late detection result
            // reaches no view.
            faceDetectTask.stop();
            faceDetectTask.cancel(true);
        }
    }

    /**
     * 人脸识别：结果存到facePoints，再交给回调
     */
    public final class FaceDetectTask extends AsyncTask<String, Void, ArrayList<FacePoint>> {
        private final Bitmap bitmap;
        private StickerCallback callback;

        /**
         * The bitmap is read on the background thread; the callback receives either the points or
         * a clear.
         */
        public FaceDetectTask(Bitmap bitmap, StickerCallback callback) {
            this.bitmap = bitmap;
            this.callback = callback;
        }

        /** 不再回调 */
        public void stop() {
            // With no callback, onPostExecute only stores the result.
            callback = null;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before detection starts, so the dialog shows while the
            // detector works.
            detecting = true;
            loadingDialog.show();
        }

        @Override
        protected ArrayList<FacePoint> doInBackground(String... params) {
            // A missing or already recycled bitmap gives null, which onPostExecute handles as no
            // face found.
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            // The detector gets height before width.
            return FaceDetector.detect(params[0], bitmap, bitmap.getHeight(), bitmap.getWidth());
        }

        @Override
        protected void onPostExecute(ArrayList<FacePoint> points) {
            detecting = false;
            loadingDialog.dismiss();
            // facePoints is replaced even by null, so an earlier detection is dropped;
            // faceDetected is true only for a non-null list.
            facePoints = points;
            faceDetected = points != null;
            // Found points go to updateFacePoints, and a failed detection goes to
            // onStickerCleared.
            if (callback != null) {
                if (points != null) {
                    callback.updateFacePoints(points);
                } else {
                    callback.onStickerCleared();
                }
            }
        }
    }
}
