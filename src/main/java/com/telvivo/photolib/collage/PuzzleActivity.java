/*
 * Runs the collage editor. It takes a list of image paths, decodes them into one shared bitmap
 * list, and lays the same bitmaps into three alternative views: a grid template view, a free
 * canvas, and a free-path polygon view. editMode decides which of the three is visible. Loading
 * can finish asynchronously, and a broadcast then triggers setupLayouts, which fills all three
 * views and picks the starting mode. Two broadcast receivers coordinate with the bottom-menu
 * fragments: one handles navigation, piece swaps and errors, the other handles background colour
 * and fill. Tapping a piece opens a floating dialog for camera, album, rotate and flip actions;
 * replacement images return through onActivityResult and reach every view through replaceBitmap.
 * Saving renders the workplace frame into a bitmap, scales it to the chosen resolution and writes
 * it on a background task before the share screen opens.
 */
package com.telvivo.photolib.collage;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.ShareActivity;
import com.base.common.helper.ActivityResults;
import com.base.common.helper.AppReceivers;
import com.base.common.image.AppConfig;
import com.base.common.image.PhotoFileHelper;
import com.base.common.image.ResolutionHelper;
import com.base.common.imageanim.MySeekBarView;
import com.base.common.save.ImageInfo;
import com.base.common.save.ImageSaver;
import com.base.common.save.SaveCallback;
import com.base.common.save.SaveParams;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.telvivo.photolib.FreePath.CollageLayoutLoader;
import com.telvivo.photolib.FreePath.FreePathPiece;
import com.telvivo.photolib.FreePath.FreePathView;
import com.telvivo.photolib.FreePath.util.PointF2;
import com.telvivo.photolib.FreePath.util.VectorMath;
import com.telvivo.photolib.FreePath.model.CollageLayoutModel;
import com.telvivo.photolib.FreePath.model.LayoutPoint;
import com.telvivo.photolib.FreePuzzle.BitmapScaler;
import com.telvivo.photolib.FreePuzzle.FreePuzzleView;
import com.telvivo.photolib.FreePuzzle.PuzzlePiece;
import com.telvivo.photolib.R;
import com.telvivo.photolib.collage.adapter.PuzzlePagerAdapter;
import com.telvivo.photolib.collage.edit.BorderFragment;
import com.telvivo.photolib.collage.edit.DoodleFragment;
import com.telvivo.photolib.collage.edit.FilterFragment;
import com.telvivo.photolib.collage.edit.MainMenuFragment;
import com.telvivo.photolib.collage.edit.RatioFragment;
import com.telvivo.photolib.collage.edit.StickerFragment;
import com.telvivo.photolib.collage.edit.TagFragment;
import com.telvivo.photolib.collage.edit.TextFragment;
import com.telvivo.photolib.collage.view.SquareImageView;
import com.telvivo.photolib.collage.view.StickerView;
import com.telvivo.photolib.collage.view.TextStickerView;
import com.telvivo.photolib.puzzle.PuzzleLayoutModel;
import com.telvivo.photolib.puzzle.PuzzleView;
import com.telvivo.photolib.puzzle.layout.PuzzleLayoutProvider;
import com.telvivo.photolib.puzzle.model.Line;
import com.telvivo.photolib.puzzle.model.PuzzleLayoutPiece;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.brinelin.imageeditlibrary.editimage.utils.BitmapSaver;
import com.brinelin.imageeditlibrary.editimage.utils.DisplayUtils;
import com.brinelin.imageeditlibrary.editimage.utils.MediaScanner;
import com.melvozo.squarephoto.view.CustomViewPager;
import com.brinelin.imageeditlibrary.editimage.view.DoodleView;
import com.brinelin.imageeditlibrary.editimage.view.tag.Tag;
import com.brinelin.imageeditlibrary.editimage.view.tag.TagStickerView;
import com.gallery.editimagesingleselector.ImageSingleSelectorActivity;
import com.gallery.imageselector.ImageSelectorActivity;
import com.progress.loading.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相片拼图调整activity
 */
public class PuzzleActivity extends BaseCommonActivity implements View.OnClickListener {


    /**
     * Starts the editor for a result with request code 19, passing the paths and their count as
     * extras. A null list shows a toast and starts nothing. A non-null list is passed as-is, so
     * its size becomes the picture_size extra that onCreate reads.
     */
    public static void start(Activity activity, ArrayList<String> pathList) {

        if (pathList == null) {
            Toast.makeText(activity, R.string.no_choose, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(activity, PuzzleActivity.class);
            intent.putStringArrayListExtra("picture_data", pathList);
            intent.putExtra("picture_size", pathList.size());
            activity.startActivityForResult(intent, 19);
        }

    }

    /**
     * Set to the running editor in onCreate and set back to null in onDestroy, so other code can
     * reach the live screen through this static field.
     */
    public static PuzzleActivity instance;

    /**
     * Count of chosen pictures from the intent, defaulting to 1. It selects which grid templates
     * and free-path layouts are offered, and it is the count the Glide loading path waits for
     * before broadcasting completion.
     */
    private int pictureSize;
    /**
     * Intent extra. The value "take_photo" makes loadBitmaps decode the first path synchronously
     * with a computed sample size instead of loading every path through Glide.
     */
    private String flag;
    /**
     * Starting edit mode requested by the caller. setupLayouts copies it into editMode, where 1
     * opens the free canvas and 0 opens the grid view.
     */
    private int status;
    /**
     * Aspect ratio for the workplace frame; setupLayouts applies it only when it is nonzero.
     */
    private float ratio;
    /**
     * Source file paths, index-aligned with bitmaps. onActivityResult overwrites the slot of the
     * selected piece when a picture is replaced.
     */
    private ArrayList<String> pictureData = new ArrayList<String>();
    /**
     * Decoded bitmaps shared by the three views. Index i belongs to the pieces created with id i,
     * and swaps and replacements update this list only after the views have been updated.
     */
    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

    /**
     * Shown from onCreate until loading ends. It stays visible for at least minDelay milliseconds
     * after startTime.
     */
    private ProgressDialog loadingDialog;
    /**
     * Reused by loadBitmaps and by both replacement paths in onActivityResult. The sample size
     * chosen for a camera photo in loadBitmaps therefore also applies to later replacement
     * decodes.
     */
    private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    private long startTime;

    /**
     * Save and back buttons of the title bar; onClick identifies them by reference.
     */
    private TextView saveButton;
    private ImageView backButton;
    /**
     * Frame holding the three editing views. It is rendered into the saved image, its size drives
     * the background-fill crop and the save resolution, and its offset positions the piece dialog.
     */
    public FrameLayout workplaceLayout;
    public View backToTypeView;

    /**
     * 编辑模式, 0-PuzzleView, 1-FreePuzzleView, 2-FreePathView
     */
    public int editMode = 0;

    /**
     * Handles UI broadcasts from the menu fragments and from loadBitmaps. Actions are matched by
     * exact string, so every name handled here must also be added to the filter registered in
     * onCreate.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Replaces the template panel with the sub-editor banner and titles it with the given
        // name.
        private void showEditName(String editName) {
            bannerLayout.setVisibility(View.VISIBLE);
            // the doodle page's cancel hides the cancel button; each page shows it again
            topLeftIcon.setVisibility(View.VISIBLE);
            leftLabel.setText(editName);
            puzzlePanel.setVisibility(View.GONE);
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();

                // A menu fragment reports which sub-editor was opened; the extra carries the label
                // shown in the banner.
                if (action.equals("receiver_btn_click_collage")) {
                    showEditName(intent.getStringExtra("btn_name"));
                } else if (action.equals("receiver_finish")) {
                    // Closes the editor with the exit animation instead of the default transition.
                    PuzzleActivity.this.finish();
                    PuzzleActivity.this.overridePendingTransition(0, R.anim.activity_out);
                } else if (action.equals("receiver_puzzle_item_click")) {
                    // 九宫格手指
                    freePuzzleChoose.setVisibility(View.GONE);
                    // 自由背包取消选中
                    freePathAdapter.clearSelection();
                } else if (action.equals("receiver_free_path_item_click")) {
                    // 自由排版手指
                    freePuzzleChoose.setVisibility(View.GONE);
                    // 九宫格格子取消选中
                    puzzleListAdapter.clearSelection();

                } else if (action.equals("receiver_switch_bitmap")) {
                    // A single picture fills both cells of a two-cell template, so exchanging
                    // pieces would change nothing.
                    if (pictureSize == 1) {
                        return;
                    }
                    // Indices of the two pieces to exchange. Both default to 0, so a missing extra
                    // swaps piece 0 with itself.
                    int replace = intent.getIntExtra("switch_bitmap_replace", 0);
                    int willBeReplaced = intent.getIntExtra("switch_bitmap_will_replace", 0);

                    // Both indices must fall inside the bitmap list, otherwise the broadcast is
                    // ignored. For example, with three bitmaps the pair (2, 0) is accepted and (3,
                    // 0) is not.
                    if (bitmaps.size() > 0
                            && bitmaps.size() > replace
                            && bitmaps.size() > willBeReplaced) {
                        // Both bitmaps are read before either replacement, so the second
                        // replaceBitmap call still receives the original bitmap of the first slot.
                        Bitmap bitmap1 = bitmaps.get(replace);
                        Bitmap bitmap2 = bitmaps.get(willBeReplaced);

                        replaceBitmap(replace, bitmap2);
                        replaceBitmap(willBeReplaced, bitmap1);

                        // The shared list is swapped after the views, which keeps later
                        // replacements by index consistent with what is on screen.
                        bitmaps.set(replace, bitmap2);
                        bitmaps.set(willBeReplaced, bitmap1);
                    }

                } else if (action.equals("finish_activity")) {
                    // Finishes without the custom exit animation used for receiver_finish.
                    PuzzleActivity.this.finish();
                } else if (action.equals("receiver_load_bitmap_finished")) {
                    // Sent by the Glide path of loadBitmaps once the last picture has arrived. The
                    // views are filled before the loading dialog is allowed to close.
                    setupLayouts();
                    // 保证最少Loading Dialog的显示时间为1s
                    final int costTime = (int) (System.currentTimeMillis() - startTime);
                    // Computes the time still needed to reach minDelay. With minDelay 1000 and 350
                    // ms already spent, the dialog closes 650 ms later; after more than 1000 ms it
                    // closes at once. minDelay is overwritten with the result.
                    minDelay = costTime > minDelay ? 0 : minDelay - costTime;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                        }
                    }, minDelay);

                } else if (action.equals("receiver_error")) {
                    // Shows the error, reverts whatever sub-editor is open, and closes the piece
                    // dialog if it is showing.
                    Toast.makeText(PuzzleActivity.this, R.string.edit_error, Toast.LENGTH_SHORT).show();
                    cancelCurrentEdit();
                    if (collageDialog != null && collageDialog.isShowing()) {
                        collageDialog.dismiss();
                    }
                } else if (action.equals("receiver_back_to_main")) {
                    // Returns the pager to the main menu page and restores the template panel.
                    // selectedIndex 0 marks that no sub-editor is active, which the back handling
                    // relies on.
                    selectedIndex = 0;
                    viewPager.setCurrentItem(0);
                    topRightIcon.setVisibility(View.GONE);
                    bannerLayout.setVisibility(View.GONE);
                    puzzlePanel.setVisibility(View.VISIBLE);
                    leftLabel.setText("");
                } else if (action.equals("receiver_show_addtagfragment")) {
                    // Opens the tag editor only from the main menu and only while its fragment is
                    // not attached, so repeated broadcasts do not open it twice.
                    if (!tagEditFragment.isAdded() && selectedIndex == 0) {
                        // 调用菜单的标签方法
                        bottomFragment.openTagEditor();
                        showEditName(getResources().getString(R.string.tag));
                    }
                }
            }
        }
    };

    /**
     * Applies background changes from the background fragment to all three editing views together,
     * so switching modes keeps the same background.
     */
    private BroadcastReceiver backgroundReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                String action = intent.getAction();
                if ("receiver_background_set_color".equals(action)) {
                    // When the border slider of the background fragment sits at zero, it is moved
                    // to defaultBorderWidth before the colour is applied.
                    if (backgroundFragment.borderSeekBar != null && backgroundFragment.borderSeekBar.getProgress() == 0) {
                        backgroundFragment.borderSeekBar.setProgress(defaultBorderWidth);
                    }
                    // The swatch position and colour come from the fragment; the colour defaults
                    // to white when the extra is missing.
                    int position = intent.getIntExtra("position", 0);
                    int color = intent.getIntExtra("bgColor", Color.WHITE);
                    ColorDrawable drawable;
                    // Position 0 is the white swatch and ignores the colour extra.
                    if (position == 0) {
                        drawable = new ColorDrawable(Color.WHITE);
                    } else {
                        drawable = new ColorDrawable(color);
                    }
                    // One drawable instance is shared by all three views.
                    freePuzzleView.setBackground(drawable);
                    puzzleView.setBackground(drawable);
                    freePathView.setBackground(drawable);
                    // Shows the commit icon so the background change can be confirmed.
                    topRightIcon.setVisibility(View.VISIBLE);
                    // fillPosition 0 records that no image fill is active once a plain colour has
                    // been chosen.
                    fillPosition = 0;

                } else if ("receiver_background_set_fill".equals(action)) {
                    if (backgroundFragment.borderSeekBar != null && backgroundFragment.borderSeekBar.getProgress() == 0) {
                        backgroundFragment.borderSeekBar.setProgress(defaultBorderWidth);
                    }
                    // Remembers the fill choice and its file. Position 0 reuses the grid view's
                    // current background, so all three views end up sharing that drawable.
                    fillPosition = intent.getIntExtra("position", 0);
                    fillFilePath = intent.getStringExtra("filePath");
                    Drawable drawable;
                    if (fillPosition == 0) {
                        drawable = puzzleView.getBackground();

                    } else {

                        // Decodes at full size in RGB_565, which takes two bytes per pixel, half
                        // of ARGB_8888.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 1;
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        Bitmap bitmap = null;
                        try {
                            bitmap = BitmapFactory.decodeFile(fillFilePath, options);
                            // outWidth and outHeight hold the decoded size and are used for the
                            // crop below.
                            int bitmapWidth = options.outWidth;
                            int bitmapHeight = options.outHeight;
                            int viewWidth = workplaceLayout.getWidth();
                            int viewHeight = workplaceLayout.getHeight();

                            // Centre-crops the bitmap to the workplace aspect ratio on one axis. A
                            // view wider than it is tall keeps the full bitmap width and trims the
                            // height; otherwise the full height is kept and the width is trimmed.
                            boolean isWHorizontal = viewWidth > viewHeight;

                            if (isWHorizontal) {
                                // Example: a 1200x1600 bitmap in a 1000x800 view gives tmpHeight =
                                // 1200 / 1000 * 800 = 960, cut from y = (1600 - 960) / 2 = 320.
                                int tmpHeight = (int) (bitmapWidth * 1.0f / viewWidth * viewHeight);
                                bitmap = Bitmap.createBitmap(bitmap, 0, (bitmapHeight - tmpHeight) / 2, bitmapWidth, tmpHeight);
                            } else {
                                // Example: a 1600x1200 bitmap in an 800x1000 view gives tmpWidth =
                                // 1200 / 1000 * 800 = 960, cut from x = (1600 - 960) / 2 = 320.
                                int tmpWidth = (int) (bitmapHeight * 1.0f / viewHeight * viewWidth);
                                bitmap = Bitmap.createBitmap(bitmap, (bitmapWidth - tmpWidth) / 2, 0, tmpWidth, bitmapHeight);
                            }

                        } catch (Exception e) {
                            // Any exception here is printed. If the decode returned null, the crop
                            // call throws, bitmap stays null and the views below get a null
                            // background.
                            e.printStackTrace();
                        }
                        if (bitmap != null) {
                            drawable = new BitmapDrawable(getResources(), bitmap);
                        } else {
                            drawable = null;
                        }
                    }

                    // The fill is applied to all three views, as with a plain colour.
                    freePuzzleView.setBackground(drawable);
                    puzzleView.setBackground(drawable);
                    freePathView.setBackground(drawable);
                    topRightIcon.setVisibility(View.VISIBLE);
                } else if ("receiver_background_save_bg".equals(action)) {
                    // Snapshots the grid view's background before a background edit. Any of the
                    // views can be read because the receivers here set all three together.
                    savedBackground = puzzleView.getBackground();
                } else if ("receiver_background_restore_bg".equals(action)) {
                    // Restores the snapshot to all three views when a background edit is
                    // cancelled.
                    freePuzzleView.setBackground(savedBackground);
                    puzzleView.setBackground(savedBackground);
                    freePathView.setBackground(savedBackground);
                }
            }
        }
    };


    /**
     * Action buttons inside the floating piece dialog; each acts on the selected piece of the
     * current edit mode.
     */
    private LinearLayout cameraButton;
    private LinearLayout albumButton;
    private LinearLayout rotateButton;
    private LinearLayout mirrorButton;
    private LinearLayout reversalButton;

    /**
     * Sticker overlay, its panel and its list. hideEditTools hides the panel and the border of the
     * current sticker.
     */
    public StickerView stickerPanel;
    public LinearLayout stickerLayout;
    public RecyclerView stickersList;

    /**
     * Bottom panel holding the template lists. It is hidden while a sub-editor banner is shown and
     * restored by showMainPanel.
     */
    public LinearLayout puzzlePanel;
    /**
     * Grid template view, edit mode 0. Its pieces carry ids that match indices in bitmaps.
     */
    public PuzzleView puzzleView;
    public RecyclerView puzzleList;
    private LinearLayoutManager layoutManager;

    // 自由画布
    public FreePuzzleView freePuzzleView;
    /**
     * Button that switches to free canvas mode; freePuzzleChoose marks it as the active choice.
     */
    private SquareImageView freePuzzleButton;
    private ImageView freePuzzleChoose;

    // 自由排版
    public FreePathView freePathView;
    /**
     * Horizontal list of free-path layouts, looked up in setupLayouts rather than onCreate.
     */
    public RecyclerView freePathList;

    /**
     * Grid templates for the picture count; selecting one calls the listener set in onCreate.
     */
    private PuzzleListAdapter puzzleListAdapter;
    /**
     * Free-path layouts filtered to the picture count. It is created in setupLayouts on first use
     * and reused afterwards.
     */
    private FreePathAdapter freePathAdapter;
    /**
     * Pages of the bottom pager that host the menu and sub-editor fragments.
     */
    private PuzzlePagerAdapter puzzleAdapter;

    /**
     * Sub-editors shown by the bottom pager. cancelCurrentEdit maps selectedIndex 1 to 7 to text,
     * stickers, doodle, filter, background, ratio and tag.
     */
    public TextFragment textEditFragment;
    public MainMenuFragment bottomFragment;
    public StickerFragment stickersFragment;
    public DoodleFragment doodleFragment;
    public FilterFragment filterFragment;
    public BorderFragment backgroundFragment;
    public RatioFragment adjustFragment;
    /**
     * Stroke-width slider and its touch area, used by the doodle editor.
     */
    public LinearLayout strokeWidthLayout;
    public FrameLayout strokeWidthTouchLayout;
    public MySeekBarView strokeWidthSeekBar;
    public TagFragment tagEditFragment;

    //文本编辑ui对象
    public TextStickerView textStickerView;

    // 打开涂鸦笔
    public DoodleView doodleView;

    /**
     * Output file given to the camera app; its path is read back in onActivityResult.
     */
    private File cameraFile;
    /**
     * Free-path layouts that match the picture count. currentLayout starts as the first of them
     * and changes when the user picks another.
     */
    private List<CollageLayoutModel> collageLayouts;
    CollageLayoutModel currentLayout;
    /**
     * All layouts returned by the loader, before filtering by picture count.
     */
    private ArrayList<CollageLayoutModel> freePathModels;
    /**
     * Current grid template. The grid selection listener maps a piece's position to its area
     * through it.
     */
    PuzzleLayoutModel puzzleLayoutModel;

    /**
     * 弹框
     */
    private View dialogView;
    /**
     * Floating piece dialog. It is anchored to the top-left corner, so its x and y can be set in
     * pixels next to the tapped piece.
     */
    private AlertDialog collageDialog;
    private Window dialogWindow;
    private WindowManager.LayoutParams dialogLayoutParams;
    /**
     * Dialog size and title bar height, in pixels, used by the selection listeners to place the
     * dialog.
     */
    private float dialogWidth;
    private float dialogHeight;
    private float titleBarHeight;
    /**
     * Minimum display time of the loading dialog in milliseconds. It is reduced by the time
     * loading took and then holds the remaining delay.
     */
    private int minDelay = 1000;

    /**
     * Default border width, corner radius and shadow radius in dp; setupLayouts converts them to
     * pixels with the display density.
     */
    public int defaultBorderWidth = 0;
    public int defaultCircleRadius = 0;
    public int defaultShadowRadius = 5;
    /**
     * Base width in pixels of the resolutions offered on save; the height follows the workplace
     * aspect ratio.
     */
    private int saveSize = 1280;

    /**
     * Path of the last camera capture. It is kept across results, so a null cameraFile reuses the
     * previous path.
     */
    private String capturedPath;
    /**
     * File and list position of the current image fill, set by the fill broadcast.
     */
    String fillFilePath;
    int fillPosition;

    /**
     * onCreate resolves the save path, reads the intent, shows the loading dialog, registers the
     * receivers, wires fragments and views, installs the default grid template and starts loading.
     * The order matters: loadBitmaps may call setupLayouts synchronously, and setupLayouts needs
     * the views, the grid adapter and puzzleLayoutModel prepared above it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //保存
        Context context = getApplicationContext();
        // The output file is named after the current time in milliseconds when the screen is
        // created. Every save from this screen reuses that path.
        String name = System.currentTimeMillis() + ".jpg";
        File dir;
        File dcim;
        // Below API 8 there is no public DCIM accessor, so the root of external storage is used
        // instead.
        if (Build.VERSION.SDK_INT < 8) {
            dcim = Environment.getExternalStorageDirectory();
        } else {
            dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        }
        // The subfolder name depends on the app's package name. If the folder cannot be created,
        // the root of external storage takes its place.
        if (dcim != null) {
            if (context == null) {
                dir = new File(dcim, "NicePhotoEditor");
            } else {
                if (context.getPackageName().equals("com.photo.collage.photo.grid")) {
                    dir = new File(dcim, "SPhotoCollage");
                } else if (context.getPackageName().equals("com.nice.photo.editor")) {
                    dir = new File(dcim, "NicePhotoEditor");
                } else if (context.getPackageName().equals("com.selfiecam.photoeditor")) {
                    dir = new File(dcim, "SelfieCam");
                } else
                    dir = null;
            }
            if (!dir.exists()) {
                // Make it, if it doesn't exist
                if (dir.isFile()) {
                    dir.delete();
                }
                if (!dir.mkdirs()) {
                    dir = Environment.getExternalStorageDirectory();
                }
            }
        } else {
            dir = Environment.getExternalStorageDirectory();
        }
        File dest = null;
        // dest stays null unless the chosen directory exists at this point.
        if (dir != null && dir.exists()) {
            dest = new File(dir, name);
        }
        savePath = dest.getAbsolutePath();
        // Intent defaults: one picture, status 0 for the grid view, and ratio 0 meaning the
        // workplace ratio is left unchanged.
        pictureSize = getIntent().getIntExtra("picture_size", 1);
        pictureData = getIntent().getStringArrayListExtra("picture_data");
        status = getIntent().getIntExtra("status", 0);
        ratio = getIntent().getFloatExtra("ratio", 0);
        flag = getIntent().getStringExtra("flag");

        new StringBuilder("path: ").append(pictureData.get(0));
        new StringBuilder("mPictureSize: ").append(pictureSize);
        new StringBuilder("mPictureData: ").append(pictureData);
        new StringBuilder("mIntentStatus: ").append(status);
        new StringBuilder("mIntentRatio: ").append(ratio);

        setContentView(R.layout.activity_puzzle_ratio);
        // Reports an analytics event tagged with the picture count.
        MobclickAgent.onEvent(this, "collage_click_confirm_layout_para", String.valueOf(pictureSize));

        // 提供一个加载动画
        loadingDialog = new ProgressDialog(this);
        // 设置加载提示文字
        loadingDialog.setMessage(getResources().getString(R.string.loading));
        // 设置不可取消
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        // Marks when the loading dialog appeared, for the minimum display time.
        startTime = System.currentTimeMillis();

        // Same frame as workplaceLayout; the save progress dialog attaches to it.
        topContainer = (FrameLayout) findViewById(R.id.fl_workplace);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        dialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_collage_btn, null, false);
        collageDialog = builder.setView(dialogView).create();
        dialogWindow = collageDialog.getWindow();
        if (dialogWindow != null) {
            // Top-left gravity makes the window's x and y offsets count from the top-left corner
            // of the screen, which the selection listeners rely on.
            dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
        }
        dialogLayoutParams = dialogWindow.getAttributes();
        dialogWidth = getResources().getDimension(R.dimen.dialog_collage_btn_width);
        dialogHeight = getResources().getDimension(R.dimen.dialog_collage_btn_height);
        // This height is added to the vertical dialog position in the selection listeners.
        titleBarHeight = getResources().getDimensionPixelSize(com.image.common.R.dimen.title_bar_height);

        // Must list every action handled by receiver; an action missing here is never delivered.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("receiver_btn_click_collage");
        intentFilter.addAction("receiver_finish");
        intentFilter.addAction("receiver_puzzle_item_click");
        intentFilter.addAction("receiver_free_path_item_click");
        intentFilter.addAction("receiver_switch_bitmap");
        intentFilter.addAction("finish_activity");
        intentFilter.addAction("receiver_load_bitmap_finished");
        intentFilter.addAction("receiver_error");
        intentFilter.addAction("receiver_back_to_main");
        intentFilter.addAction("receiver_show_addtagfragment");
        // Registered here and unregistered in onDestroy.
        registerAppReceiver(receiver, intentFilter);

        // Actions handled by backgroundReceiver, registered separately.
        IntentFilter backgroundFilter = new IntentFilter();
        backgroundFilter.addAction("receiver_background_set_color");
        backgroundFilter.addAction("receiver_background_set_fill");
        backgroundFilter.addAction("receiver_background_save_bg");
        backgroundFilter.addAction("receiver_background_restore_bg");
        registerAppReceiver(backgroundReceiver, backgroundFilter);


        backButton = (ImageView) findViewById(R.id.back_up);
        saveButton = (TextView) findViewById(R.id.save);
        workplaceLayout = (FrameLayout) findViewById(R.id.fl_workplace);

        // 文本编辑功能初始化
        textEditFragment = TextFragment.newInstance();
        textStickerView = (TextStickerView) findViewById(R.id.textStickerView_collage);
        textStickerView.setAddTextFragment(textEditFragment);

        // 贴图功能初始化
        stickersFragment = StickerFragment.newInstance();
        stickerPanel = (StickerView) findViewById(R.id.sticker_panel_collage);
        stickerLayout = (LinearLayout) findViewById(R.id.ll_stickers_collage);
        stickersList = (RecyclerView) findViewById(R.id.stickers_list_collage);
        backToTypeView = findViewById(R.id.back_to_type_collage);


        doodleFragment = DoodleFragment.newInstance();
        doodleView = (DoodleView) findViewById(R.id.custom_paint_view_collage);
        // Turns on logging in the doodle view.
        doodleView.logEnabled = true;

        filterFragment = FilterFragment.newInstance();
        backgroundFragment = BorderFragment.newInstance();
        adjustFragment = RatioFragment.newInstance();
        tagEditFragment = TagFragment.newInstance();

        // 打开贴标签
        tagStickerView = (TagStickerView) findViewById(R.id.tag_sticker_collage);
        tagStickerView.setController(tagEditFragment);

        bottomFragment = MainMenuFragment.newInstance();
        strokeWidthLayout = (LinearLayout) findViewById(R.id.paint_stokewidth_seekbar_layout);
        strokeWidthTouchLayout = (FrameLayout) findViewById(R.id.paint_stokewidth_seekbar_touch_layout);
        strokeWidthSeekBar = (MySeekBarView) findViewById(R.id.paint_stokewidth_seekbar);

        // Pager hosting the menu and the sub-editors; selectedIndex follows its page and 0 is the
        // main menu.
        viewPager = (CustomViewPager) findViewById(R.id.bottom_gallery_collage);
        puzzleAdapter = new PuzzlePagerAdapter(getSupportFragmentManager(), this);


        viewPager.setAdapter(puzzleAdapter);
        bannerLayout = (RelativeLayout) findViewById(R.id.bottom_btn_layout_collage);
        leftLabel = (TextView) findViewById(R.id.current_edit_name_collage);
        topLeftIcon = (ImageView) findViewById(R.id.btn_exit_collage);
        topRightIcon = (ImageView) findViewById(R.id.btn_commit_collage);

        // These buttons belong to the dialog's inflated view, not to the activity layout.
        cameraButton = (LinearLayout) dialogView.findViewById(R.id.btn_camera);
        albumButton = (LinearLayout) dialogView.findViewById(R.id.btn_album);
        rotateButton = (LinearLayout) dialogView.findViewById(R.id.btn_rotate);
        mirrorButton = (LinearLayout) dialogView.findViewById(R.id.btn_mirror);
        reversalButton = (LinearLayout) dialogView.findViewById(R.id.btn_reversal);

        puzzlePanel = (LinearLayout) findViewById(R.id.ll_puzzle_panel);
        puzzleView = (PuzzleView) findViewById(R.id.puzzle_view);
        puzzleList = (RecyclerView) findViewById(R.id.puzzle_list);

        // Templates scroll horizontally.
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        puzzleList.setLayoutManager(layoutManager);
        puzzleListAdapter = new PuzzleListAdapter(this);
        puzzleListAdapter.needDrawBorder = true;
        puzzleListAdapter.needDrawOuterBorder = true;
        // Template thumbnails draw a 1 dp border, converted to pixels.
        puzzleListAdapter.borderWidth = DisplayUtils.dpToPx(getApplicationContext(), 1);
        puzzleList.setAdapter(puzzleListAdapter);
        // 一张图片时按两张图片的模板显示
        List<PuzzleLayoutModel> puzzleLayouts = new ArrayList<>();
        // Grid templates come from the provider for 2 to 9 pictures. A single picture uses the
        // two-cell templates, and any other count leaves the list empty.
        switch (pictureSize) {
            case 1:
                puzzleLayouts.addAll(PuzzleLayoutProvider.getLayouts(2));
                break;
            case 2:
                puzzleLayouts.addAll(PuzzleLayoutProvider.getLayouts(2));
                break;
            case 3:
                puzzleLayouts.addAll(PuzzleLayoutProvider.getLayouts(3));
                break;
            case 4:
                puzzleLayouts.addAll(PuzzleLayoutProvider.getLayouts(4));
                break;
            case 5:
                puzzleLayouts.addAll(PuzzleLayoutProvider.getLayouts(5));
                break;
            case 6:
                puzzleLayouts.addAll(PuzzleLayoutProvider.getLayouts(6));
                break;
            case 7:
                puzzleLayouts.addAll(PuzzleLayoutProvider.getLayouts(7));
                break;
            case 8:
                puzzleLayouts.addAll(PuzzleLayoutProvider.getLayouts(8));
                break;
            case 9:
                puzzleLayouts.addAll(PuzzleLayoutProvider.getLayouts(9));
                break;
            default:
                break;
        }
        puzzleListAdapter.puzzleLayouts = puzzleLayouts;
        // -1 shows no template as selected until setupLayouts marks the first one in grid mode.
        puzzleListAdapter.selectedPosition = -1;
        puzzleListAdapter.notifyDataSetChanged();
        // Template 0 for the picture count is installed before loading, because setupLayouts reads
        // its area count to fill extra cells.
        puzzleLayoutModel = PuzzleLayoutFactory.createLayout(pictureSize, 0);
        puzzleView.setPuzzleLayout(puzzleLayoutModel);
        // Lets the user drag the dividing lines; the borders start hidden and without extra
        // padding.
        puzzleView.setMoveLineEnable(true);
        puzzleView.setNeedDrawBorder(false);
        puzzleView.setNeedDrawOuterBorder(false);
        puzzleView.setExtraSize(0);

        // 创建自由画布ui
        freePuzzleView = (FreePuzzleView) findViewById(R.id.free_puzzle_view);
        freePuzzleButton = (SquareImageView) findViewById(R.id.btn_free_puzzle);
        freePuzzleChoose = (ImageView) findViewById(R.id.free_puzzle_choose);

        // Must come after every view and adapter above; on the camera path it lays everything out
        // before returning.
        loadBitmaps();

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        cameraButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        mirrorButton.setOnClickListener(this);
        reversalButton.setOnClickListener(this);

        freePuzzleButton.setOnClickListener(this);
        topRightIcon.setOnClickListener(this);
        topLeftIcon.setOnClickListener(this);

        // Choosing a grid template switches back to grid mode if another mode is showing. It
        // rebuilds the template from the area count and list position, and refits every existing
        // piece to the new areas so the pictures carry over.
        puzzleListAdapter.listener = new PuzzleListAdapter.OnPuzzleSelectedListener() {
            @Override
            public void onPuzzleSelected(PuzzleLayoutModel layout, int position) {
                if (editMode != 0) {
                    puzzleView.setVisibility(View.VISIBLE);
                    freePuzzleView.setVisibility(View.GONE);
                    freePathView.setVisibility(View.GONE);
                    editMode = 0;
                }
                // 获取点击了的模板
                puzzleLayoutModel = PuzzleLayoutFactory.createLayout(layout.getAreaCount(), position);
                // 传进puzzleView里显示
                puzzleView.setPuzzleLayout(puzzleLayoutModel);
                PuzzleView tmpPuzzleView = puzzleView;
                if (tmpPuzzleView.pieces != null && tmpPuzzleView.pieces.size() > 0) {
                    for (int i = 0; i < tmpPuzzleView.pieces.size(); i++) {
                        tmpPuzzleView.fitPiece(tmpPuzzleView.pieces.get(i));
                    }
                }
                // Marks the collage as changed, so leaving asks whether to save.
                AppConfig.isSaved = false;
            }
        };

        // Piece taps in the grid and the free canvas open the floating dialog; the free-path
        // listener is set in setupLayouts.
        puzzleView.setOnPieceSelectedlistener(new PuzzleSelectionListener());
        freePuzzleView.setOnPieceSelectedlistener(new FreePuzzleSelectionListener());
        AppConfig.isSaved = false;
    }

    /**
     * API 33 and later accept the RECEIVER_NOT_EXPORTED flag, which keeps other apps from sending
     * these actions. Earlier versions instead require senders to hold AppReceivers.PERMISSION.
     */
    private void registerAppReceiver(BroadcastReceiver broadcastReceiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter, AppReceivers.PERMISSION, null);
        }
    }

    /**
     * Fills bitmaps from pictureData. A camera photo is decoded synchronously and setupLayouts
     * runs right away. Otherwise each path is loaded through Glide, and the completion broadcast
     * triggers setupLayouts once the list holds pictureSize bitmaps.
     */
    private void loadBitmaps() {
        // Base sample size of 2, used by later replacement decodes unless the camera branch
        // changes it.
        decodeOptions.inSampleSize = 2;

        // 清空以前的Bitmap列表
        if (bitmaps != null) {
            bitmaps.clear();
        }


        // 当编辑图片为相机拍照图片的时候 判断大小
        if (null != flag && flag.equals("take_photo")) {

            // The target edge is 600 px when the heap limit exceeds 64 MB and 150 px otherwise;
            // for example, a 256 MB heap gives 600.
            final long MEMORY_64 = 64;
            Bitmap bitmap = null;
            int MAX_LENGTH = 150;
            if ((Runtime.getRuntime().maxMemory() / 1024 / 1024) > MEMORY_64) {
                //64M 内存
                MAX_LENGTH = 600;
            } else {
                MAX_LENGTH = 150;
            }

            // A bounds-only decode fills outWidth and outHeight without allocating pixels, which
            // the sample size computation needs.
            decodeOptions.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(pictureData.get(0), decodeOptions);
            //调用压缩图片方法
            decodeOptions.inSampleSize = BitmapSaver.calculateInSampleSize(
                    decodeOptions,
                    MAX_LENGTH,
                    MAX_LENGTH
            );

            // Must be reset, or the next decode would again return only bounds.
            decodeOptions.inJustDecodeBounds = false;

            try {
                // Real decode at the computed sample size.
                bitmap = BitmapFactory.decodeFile(pictureData.get(0), decodeOptions);
            } catch (OutOfMemoryError e) {
                //捕获到内存的异常我们再次采样
                System.gc();

                BitmapFactory.Options options = new BitmapFactory.Options();
                // After an OutOfMemoryError, retries with fresh options at twice the sample size;
                // for example, 4 becomes 8.
                options.inSampleSize = decodeOptions.inSampleSize * 2;
                try {
                    bitmap = BitmapFactory.decodeFile(pictureData.get(0), options);
                } catch (Exception
                        exception) {
                    exception.printStackTrace();
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                }
            } finally {
                // Runs after either decode attempt. A null result shows an error and closes the
                // dialog without laying anything out.
                if (bitmap == null) {
                    Toast.makeText(PuzzleActivity.this, "Error, please try again", Toast.LENGTH_LONG).show();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                } else {
                    // With a single bitmap on this path, layouts are set up directly instead of
                    // through the broadcast.
                    bitmaps.add(bitmap);
                    setupLayouts();
                    // 保证最少Loading Dialog的显示时间为1s
                    final int costTime = (int) (System.currentTimeMillis() - startTime);
                    // Same minimum display logic as the broadcast handler: the dialog stays up
                    // until minDelay has passed since startTime.
                    minDelay = costTime > minDelay ? 0 : minDelay - costTime;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    }, minDelay);
                }
            }

        } else {
            final long MEMORY_64 = 64;
            int MAX_LENGTH = 150;
            if ((Runtime.getRuntime().maxMemory() / 1024 / 1024) > MEMORY_64) {
                //64M 内存
                MAX_LENGTH = 600;
            } else {
                MAX_LENGTH = 150;
            }
            // Each path is loaded at most MAX_LENGTH pixels per side, without the disk cache or an
            // animation. Bitmaps are appended as each load completes.
            for (String path : pictureData) {
                Glide.with(this)
                        .load(new File(path))
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .dontAnimate()
                        .override(MAX_LENGTH, MAX_LENGTH)
                        .into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                Bitmap bitmap = Bitmap.class.cast(resource);

                                // 加入Bitmap列表中
                                if (bitmaps != null && bitmap != null) {
                                    bitmaps.add(bitmap);
                                }

                                // 全部加载好了发送消息
                                if (bitmaps.size() == pictureSize) {
                                    Intent intent = new Intent("receiver_load_bitmap_finished");
                                    sendBroadcast(intent);
                                }
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                // Without every picture nothing is laid out, so the editor closes.
                                Toast.makeText(PuzzleActivity.this, "Error, please try again", Toast.LENGTH_LONG).show();
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                // Closes the editor, because a missing picture leaves nothing to
                                // lay out.
                                finish();
                            }
                        });
            }

        }


    }

    /**
     * Fills all three views from bitmaps, applies the default border, corner and shadow sizes,
     * sets the starting mode, and resets the backgrounds to white. It expects bitmaps to be
     * complete and puzzleLayoutModel to be set, and it adds pieces without clearing the existing
     * ones.
     */
    private void setupLayouts() {


        /**
         * 1. 设置自由画布的Bitmap画片
         */
        FreePuzzleView tmpFreePuzzleView = freePuzzleView;
        List<Bitmap> bitmaps = this.bitmaps;

        int count = bitmaps.size();
        // Each non-null bitmap becomes a free canvas piece that knows its index and the total
        // count.
        for (int i = 0; i < count; i++) {
            if (bitmaps.get(i) == null)
                continue;
            PuzzlePiece puzzlePiece = new PuzzlePiece(tmpFreePuzzleView, bitmaps.get(i), i, count);
            tmpFreePuzzleView.pieces.add(puzzlePiece);
        }
        tmpFreePuzzleView.invalidate();


        /**
         * 2. 设置Puzzle展示图片
         */
        PuzzleView tmpPuzzleView = puzzleView;

        List<Bitmap> tmpBitmaps = this.bitmaps;

        // cnt bitmaps, pic_size paths and event_len template cells.
        int cnt = tmpBitmaps.size();
        int pic_size = pictureData.size();
        int event_len = puzzleLayoutModel.getAreaCount();

        if (this.bitmaps != null && cnt > 0) {
            for (int i = 0; i < cnt; i++) {
                Bitmap bitmap = tmpBitmaps.get(i);
                // Piece id i matches bitmap index i; replaceBitmap finds pieces by that id.
                tmpPuzzleView.addPiece(bitmap, i);
            }
            // When the template has more cells than pictures, bitmaps repeat in order. One picture
            // in a two-cell template fills cell 1 with bitmap 1 % 1 = 0. Three pictures in five
            // cells fill cells 3 and 4 with bitmaps 0 and 1.
            if (cnt == pic_size && pic_size < event_len) {
                for (int i = pic_size; i < event_len; i++) {
                    Bitmap tmp = tmpBitmaps.get(i % pic_size);
                    tmpPuzzleView.addPiece(tmp, i);
                }
            }
        }


        /**
         * 3. 设置自由背包布局及排版
         */
        Context context = getApplicationContext();
        new CollageLayoutLoader();
        // Loads every free-path layout; they are filtered by name below.
        freePathModels = CollageLayoutLoader.loadLayouts(context);


        // The free-path view and list are looked up here, so nothing that touches them may run
        // before the first setupLayouts.
        freePathView = (FreePathView) findViewById(R.id.free_path_view);
        freePathList = (RecyclerView) findViewById(R.id.free_path_list);

        LinearLayoutManager linearlayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        freePathList.setLayoutManager(linearlayoutManager);
        // Reused when it already exists, keeping its listener and selection fields.
        if (freePathAdapter == null) {
            freePathAdapter = new FreePathAdapter(this);
        }
        freePathAdapter.needDrawPathBorder = true;
        freePathAdapter.needDrawOuterBorder = true;
        freePathAdapter.borderStrokeWidth = DisplayUtils.dpToPx(getApplicationContext(), 1);
        List<CollageLayoutModel> models = freePathModels;

        int picSize = pictureSize;


        // Keeps layouts whose name starts with the picture count and a dash: with 3 pictures, only
        // names beginning "3-" remain. One picture uses the "2-" layouts, and a count of 0 keeps
        // none.
        List<CollageLayoutModel> datas = new ArrayList<>();
        if (models != null) {
            for (int i = 0; i < models.size(); i++) {
                CollageLayoutModel m = models.get(i);
                if (picSize >= 2 && m.name.startsWith(picSize + "-")) {
                    datas.add(m);
                } else if (picSize == 1 && m.name.startsWith("2-")) {
                    datas.add(m);
                }
            }
        }
        collageLayouts = datas;
        freePathAdapter.collageLayouts = collageLayouts;
        freePathAdapter.selectedPosition = -1;
        freePathAdapter.notifyDataSetChanged();
        freePathList.setAdapter(freePathAdapter);
        // The first matching layout becomes current, so the filter must leave at least one.
        currentLayout = collageLayouts.get(0);
        freePathView.setCollageLayoutModel(currentLayout);
        freePathView.setBitmaps(bitmaps);

        /** 解决当图片数量不足，模板数量会有冗余的问题 **/
        int bitmapCount = bitmaps.size();
        int tmpSize = pictureData.size();
        // tmpCount is the number of polygons in the current layout.
        int tmpCount = currentLayout.polygons.size();
        // Extra polygons receive repeated bitmaps, as in the grid view: 2 pictures in a 4-polygon
        // layout add pieces 2 and 3 from bitmaps 0 and 1.
        if (bitmapCount == tmpSize && tmpSize < tmpCount) {
            for (int i = tmpSize; i < tmpCount; i++) {
                Bitmap tmp = bitmaps.get(i % tmpSize);
                freePathView.createPiece(tmp, i);
            }
        }

        freePathView.invalidate();

        // Picking a free-path layout switches to mode 2 if needed, then installs the model and
        // lets the view rebuild its pieces for the new polygons.
        freePathAdapter.listener = new FreePathAdapter.OnFreePathSelectedListener() {
            @Override
            public void onFreePathSelected(CollageLayoutModel model) {
                if (editMode != 2) {
                    freePathView.setVisibility(View.VISIBLE);
                    puzzleView.setVisibility(View.GONE);
                    freePuzzleView.setVisibility(View.GONE);
                    editMode = 2;
                }
                currentLayout = model;
                freePathView.setCollageLayoutModel(currentLayout);
                freePathView.refreshPieces();
                freePathView.invalidate();
                AppConfig.isSaved = false;
            }
        };

        // Piece taps in the free-path view open the floating dialog at the polygon's centroid.
        freePathView.setOnPieceSelectedListener(new FreePathSelectionListener());


        // Converts dp to pixels with the display density; for example, 5 dp at density 2.0 gives
        // 10 px.
        int borderWidth = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, defaultBorderWidth, getResources().getDisplayMetrics());
        freePathView.setBorderMargin(borderWidth);
        // The static line border keeps the value in dp, while the views receive pixels.
        Line.borderWidth = defaultBorderWidth;

        puzzleView.setBorderWidthAnHeight(borderWidth);
        puzzleView.setOutLineWidth(borderWidth);
        puzzleView.invalidate();
        // The free canvas uses half of the pixel border width.
        freePuzzleView.setBorderSize((int) (borderWidth * 0.5f));
        freePuzzleView.invalidate();
        // The grid view shows a red border around its selection.
        puzzleView.setShowRedBorder(true);
        int radius = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, defaultCircleRadius, getResources().getDisplayMetrics());
        freePathView.setCircleRadius(radius);
        puzzleView.setCircleRadius(radius);
        puzzleView.invalidate();
        freePuzzleView.setCircularSize(radius);
        freePuzzleView.invalidate();
        // Shadow blur for free canvas pieces; the default of 5 dp gives 15 px at density 3.0.
        int shadowRadius = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, defaultShadowRadius, getResources().getDisplayMetrics());
        freePuzzleView.setShadowBlurRadius(shadowRadius);
        freePuzzleView.invalidate();

        // The intent status decides the first visible view. 1 shows the free canvas with its
        // marker and clears both list selections. 0 shows the grid with its first template marked.
        // Any other value only sets editMode and leaves visibility unchanged.
        editMode = status;
        if ( status == 1) {
            freePuzzleView.setVisibility(View.VISIBLE);
            puzzleView.setVisibility(View.GONE);
            freePathView.setVisibility(View.GONE);
            freePuzzleChoose.setVisibility(View.VISIBLE);
            puzzleListAdapter.clearSelection();
            freePathAdapter.clearSelection();
            editMode = 1;
        } else {
            if(editMode == 0 ){
                puzzleView.setVisibility(View.VISIBLE);
                freePuzzleView.setVisibility(View.GONE);
                freePathView.setVisibility(View.GONE);
                puzzleListAdapter.selectedPosition = 0;
                puzzleListAdapter.notifyDataSetChanged();
                freePathAdapter.clearSelection();
                freePuzzleChoose.setVisibility(View.GONE);
            }
        }

        // Applies the requested ratio; the workplace frame must be a RatioFrameLayout for this
        // cast.
        if(ratio!=0)
            ((RatioFrameLayout) workplaceLayout).setRatio(ratio);

        // 菜单的提示动画最多显示三次
        MainMenuFragment menuFragment = bottomFragment;
        if (AppConfig.needShowCollageAnim && menuFragment.getContext() != null) {
            if (AppConfig.collageAnimCount < 3 && !PreferenceManager.getDefaultSharedPreferences(menuFragment.getContext())
                    .getBoolean("is_collage_anim_three_times", false)) {
                // Slides the menu items 600 px to the left and back over 1.2 seconds.
                menuFragment.menuAnimator = ObjectAnimator.ofFloat(menuFragment.itemLayout, "translationX", new float[]{0.0F, -600.0F, 0.0F});
                menuFragment.menuAnimator.setDuration(1200L);
                menuFragment.menuAnimator.start();
                AppConfig.collageAnimCount++;
            }
            if (AppConfig.collageAnimCount == 3) {
                PreferenceManager.getDefaultSharedPreferences(menuFragment.getContext()).edit()
                        .putBoolean("is_collage_anim_three_times", true).commit();
            }
            AppConfig.needShowCollageAnim = false;
        }

        // Every view starts on white, all sharing one drawable, which also replaces any background
        // applied earlier.
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(Color.WHITE);
        if (puzzleView != null) {
            puzzleView.setBackground(colorDrawable);
        }

        if (freePuzzleView != null) {
            freePuzzleView.setBackground(colorDrawable);
        }

        if (freePathView != null) {
            freePathView.setBackground(colorDrawable);
        }
    }

    /**
     * Unregisters both receivers first, so no broadcast handler reaches fields that are cleared
     * afterwards. It then recycles the shared bitmaps, releases the pieces and selections of all
     * three views, and drops references to views, adapters and fragments.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (backgroundReceiver != null) {
            unregisterReceiver(backgroundReceiver);
        }
        // Clears Glide's memory cache of the loaded pictures.
        Glide.get(this).clearMemory();


        if (null != bitmaps) {
            // Each bitmap is recycled once; bitmaps already recycled are skipped.
            for (Bitmap tmp : bitmaps) {
                if (null != tmp && !tmp.isRecycled()) {
                    tmp.recycle();
                }
            }
            bitmaps = null;
        }


        if (null != pictureData) {
            pictureData.clear();
            pictureData = null;
        }


        // Free canvas pieces are recycled, and then the selection references and the listener are
        // cleared.
        if (freePuzzleView != null) {
            if (freePuzzleView.pieces != null && freePuzzleView.pieces.size() > 0) {
                for (int i = 0; i < freePuzzleView.pieces.size(); i++) {
                    freePuzzleView.pieces.get(i).recycle();
                }
                freePuzzleView.pieces.clear();
                freePuzzleView.pieces = null;
            }

            if (freePuzzleView.selectedPiece != null) {
                freePuzzleView.selectedPiece.recycle();
                freePuzzleView.selectedPiece = null;
            }

            if (freePuzzleView.lastSelectedPiece != null) {
                freePuzzleView.lastSelectedPiece.recycle();
                freePuzzleView.lastSelectedPiece = null;
            }

            if (freePuzzleView.pieceSelectedListener != null) {
                freePuzzleView.pieceSelectedListener = null;
            }

            freePuzzleView = null;
        }

        // Grid pieces, including the selected, last selected and swap pieces, are released the
        // same way.
        if (puzzleView != null) {
            if (puzzleView.pieces != null && puzzleView.pieces.size() > 0) {
                for (int i = 0; i < puzzleView.pieces.size(); i++) {
                    puzzleView.pieces.get(i).release();
                }
                puzzleView.pieces.clear();
                puzzleView.pieces = null;
            }
            if (puzzleView.selectedPiece != null) {
                puzzleView.selectedPiece.release();
                puzzleView.selectedPiece = null;
            }
            if (puzzleView.lastSelectedPiece != null) {
                puzzleView.lastSelectedPiece.release();
                puzzleView.lastSelectedPiece = null;
            }
            if (puzzleView.swapPiece != null) {
                puzzleView.swapPiece.release();
                puzzleView.swapPiece = null;
            }

            if (puzzleView.pieceSelectedListener != null) {
                puzzleView.pieceSelectedListener = null;
            }

            puzzleView = null;
        }

        // Free-path pieces and their selection references are released.
        if (freePathView != null) {
            for (int i = 0; i < freePathView.pieces.size(); i++) {
                freePathView.pieces.get(i).release();
            }
            freePathView.pieces.clear();
            freePathView.pieces = null;

            if (freePathView.selectedPiece != null) {
                freePathView.selectedPiece.release();
                freePathView.selectedPiece = null;
            }

            if (freePathView.lastSelectedPiece != null) {
                freePathView.lastSelectedPiece.release();
                freePathView.lastSelectedPiece = null;
            }

            if (freePathView.swapPiece != null) {
                freePathView.swapPiece.release();
                freePathView.swapPiece = null;
            }

            if (freePathView.pieceSelectedListener != null) {
                freePathView.pieceSelectedListener = null;
            }

            freePathView = null;
        }

        if (viewPager != null) {
            viewPager = null;
        }
        if (puzzleAdapter != null) {
            puzzleAdapter = null;
        }
        bottomFragment = null;
        textEditFragment = null;
        stickersFragment = null;
        doodleFragment = null;
        filterFragment = null;
        backgroundFragment = null;
        adjustFragment = null;
        tagEditFragment = null;

        // Matches the assignment in onCreate.
        instance = null;

        System.gc();
        // Resets the shared saved flag for the next editor.
        AppConfig.isSaved = false;
    }


    /**
     * Handles replacement pictures: request 0 comes from the album picker and request 1 from the
     * camera. Any result other than RESULT_OK, including a user cancel, shows the error toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            Toast.makeText(this, "Error, please try again", Toast.LENGTH_LONG).show();
        } else {
             int idx;
            String filepath;
            Bitmap bitmap;
            switch (requestCode) {
                case 0:
                    // Overrides the transition used when returning from the album picker.
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out_from_screen_to_left);

                    if (data != null) {
                        List<String> filepathArr = data.getStringArrayListExtra("select_result");
                        if(filepathArr==null || filepathArr.size() == 0){
                            Toast.makeText(this, "Error, please try again", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Only the first selected path is used.
                        filepath = filepathArr.get(0);
                        // The selected piece of the current mode decides which slot is replaced.
                        // -1 means no selection, and then the path list is left unchanged.
                        idx = getCurrentIndex();
                        if (idx != -1) {
                            // With a single picture both template cells show index 0, so slot 0 is
                            // replaced.
                            if (pictureData.size() == 1) {
                                pictureData.set(0, filepath);
                            } else {
                                pictureData.set(idx, filepath);
                            }
                        }

                        bitmap = null;
                        try {
                            // Decodes with the shared decodeOptions and its current sample size.
                            bitmap = BitmapFactory.decodeFile(filepathArr.get(0), decodeOptions);
                        } catch (OutOfMemoryError e) {
                            System.gc();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Fallback decode at a quarter of each dimension.
                            options.inSampleSize = 4;
                            try {
                                bitmap = BitmapFactory.decodeFile(filepathArr.get(0), options);
                            } catch (Exception
                                    exception) {
                                exception.printStackTrace();
                            } catch (OutOfMemoryError error) {
                                error.printStackTrace();
                            }
                        } finally {
                            // Runs whether or not the first decode failed.
                            if (bitmap != null) {
                                // For a single picture, both cell ids 0 and 1 receive the new
                                // bitmap, because the two-cell template repeats it.
                                if (pictureData.size() == 1) {
                                    replaceBitmap(0, bitmap);
                                    replaceBitmap(1, bitmap);
                                } else {
                                    replaceBitmap(idx, bitmap);
                                }
                                // The shared list changes only when a piece was selected.
                                if (idx != -1) {
                                    if (bitmaps.size() == 1) {
                                        bitmaps.set(0, bitmap);
                                    } else {
                                        bitmaps.set(idx, bitmap);
                                    }
                                }
                            } else {
                                Toast.makeText(this, "Error, please try again", Toast.LENGTH_LONG).show();
                            }

                            // Closes the piece dialog, which stays open while the picker is shown.
                            if (collageDialog.isShowing()) {
                                collageDialog.cancel();
                            }
                            AppConfig.isSaved = false;
                        }
                    }
                    break;
                case 1:

                    // The camera wrote to cameraFile because that file was passed as EXTRA_OUTPUT
                    // when the camera was started.
                    if (cameraFile != null) {
                        capturedPath = cameraFile.getAbsolutePath();
                    }
                    filepath = capturedPath;
                    idx = getCurrentIndex();
                    if (idx != -1) {
                        if (pictureData.size() == 1) {
                            pictureData.set(0, filepath);
                        } else {
                            pictureData.set(idx, filepath);
                        }
                    }

                    bitmap = null;
                    try {
                        // Decodes the captured photo with the shared options and falls back to a
                        // quarter size, as the album branch does.
                        bitmap = BitmapFactory.decodeFile(capturedPath, decodeOptions);
                    } catch (OutOfMemoryError
                            e) {
                        System.gc();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;
                        try {
                            bitmap = BitmapFactory.decodeFile(capturedPath, options);
                        } catch (Exception
                                exception) {
                            exception.printStackTrace();
                        } catch (OutOfMemoryError error) {
                            error.printStackTrace();
                        }
                    } finally {
                        // Same view and list update as the album branch.
                        if (bitmap != null) {
                            if (pictureData.size() == 1) {
                                replaceBitmap(0, bitmap);
                                replaceBitmap(1, bitmap);
                            } else {
                                replaceBitmap(idx, bitmap);
                            }

                            if (idx != -1) {
                                if (bitmaps.size() == 1) {
                                    bitmaps.set(0, bitmap);
                                } else {
                                    bitmaps.set(idx, bitmap);
                                }
                            }
                        } else {
                            Toast.makeText(this, "Error, please try again", Toast.LENGTH_LONG).show();
                        }

                        if (collageDialog.isShowing()) {
                            collageDialog.cancel();
                        }
                        AppConfig.isSaved = false;
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Puts bitmap into the piece with id index in each of the three views, keeping each piece
     * where it was. Grid pieces are refit to their area. The free canvas piece is rescaled around
     * its old centre with its rotation kept. The free-path view does its own replacement. Callers
     * update bitmaps and pictureData themselves.
     */
    private void replaceBitmap(int index, Bitmap bitmap) {
        /**
         * 替换PuzzleView里的图片
         */
        PuzzleView tmpPuzzleView = puzzleView;
        new StringBuilder("replace(").append(index).append(", ").append(bitmap).append(")");

        // 更换PuzzleView
        if (index >= 0 && bitmap != null) {
            for (int i = 0; i < tmpPuzzleView.pieces.size(); i++) {
                com.telvivo.photolib.puzzle.PuzzlePiece pu = tmpPuzzleView.pieces.get(i);
                if (pu.id == index) {
                    pu.drawable = new BitmapDrawable(tmpPuzzleView.getResources(), bitmap);
                    // drawableRect spans the new drawable's intrinsic size, the source space that
                    // fitPiece maps into the cell.
                    pu.drawableRect = new Rect(0, 0, pu.drawable.getIntrinsicWidth(), pu.drawable.getIntrinsicHeight());
                    tmpPuzzleView.fitPiece(pu);
                    tmpPuzzleView.invalidate();
                }
            }
        }


        /**
         * 替换FreePuzzleView里的图片
         */
        FreePuzzleView tmpFreePuzzleView = freePuzzleView;

        // Finds the free canvas piece by its id, not by its list position.
        int pos = freePuzzleView.indexOfPieceById(index);

        if (pos >= 0 && pos < tmpFreePuzzleView.pieces.size()) {


            if (bitmap != null) {
                PuzzlePiece originalPiece = tmpFreePuzzleView.pieces.get(pos);

                originalPiece.bitmap = null;
                // Replaces the piece's bitmap with the new one.
                originalPiece.bitmap = bitmap;

                // The old centre and rotation are saved, so the new picture appears where the old
                // one was.
                float oldCenterX = originalPiece.bitmapRect.centerX();
                float oldCenterY = originalPiece.bitmapRect.centerY();
                float oldRotation = originalPiece.rotation;
                // Rotation is undone before the matrix is reset, so the rectangles below are built
                // unrotated; the rotation is applied again at the end.
                originalPiece.rotateHandle(-originalPiece.rotation);
                originalPiece.matrix.reset();

                // Scale that fits the new bitmap into the piece size. For example, a scale of 0.5
                // on an 800x600 bitmap gives halfW 200 and halfH 150.
                originalPiece.scaleFactor = BitmapScaler.getScaleToFit(originalPiece.bitmap, originalPiece.size);
                originalPiece.matrix.postScale(originalPiece.scaleFactor, originalPiece.scaleFactor);

                final float halfW = originalPiece.bitmap.getWidth() * originalPiece.scaleFactor * 0.5f;
                final float halfH = originalPiece.bitmap.getHeight() * originalPiece.scaleFactor * 0.5f;

                // Rebuilds bitmapRect around the old centre: centre (300, 400) with halfW 200 and
                // halfH 150 gives left 100, top 250, right 500 and bottom 550.
                originalPiece.bitmapRect.left = oldCenterX - halfW;
                originalPiece.bitmapRect.top = oldCenterY - halfH;
                originalPiece.bitmapRect.right = oldCenterX + halfW;
                originalPiece.bitmapRect.bottom = oldCenterY + halfH;
                originalPiece.contentWidth = (int) originalPiece.bitmapRect.width();

                // Reapplies the piece's own border size before the handle rectangles are placed
                // from borderRect.
                originalPiece.setBorderSize(originalPiece.borderSize);
                // Scale first, then move the scaled bitmap to the rectangle's top-left corner.
                originalPiece.matrix.postTranslate(originalPiece.bitmapRect.left,
                        originalPiece.bitmapRect.top);

                // Puts the resize handle on the bottom-right corner of the border, offset by its
                // radius so it is centred on the corner.
                originalPiece.handleRect.offsetTo(originalPiece.borderRect.right
                                - PuzzlePiece.handleRadius,
                        originalPiece.borderRect.bottom
                                - PuzzlePiece.handleRadius);
                originalPiece.rotatedHandleRect.offsetTo(
                        originalPiece.borderRect.right
                                - PuzzlePiece.handleRadius,
                        originalPiece.borderRect.bottom
                                - PuzzlePiece.handleRadius);
                // Applies the saved rotation again around the piece.
                originalPiece.rotateHandle(oldRotation);
                tmpFreePuzzleView.invalidate();
            }
        }

        // The free-path view replaces the bitmap of its own piece with this id.
        freePathView.replaceBitmap(index, bitmap);
    }

    /**
     * Returns the index of the selected piece in the visible view, or -1 when nothing is selected
     * or editMode is outside 0 to 2. Grid mode returns the position in the piece list; the other
     * two modes return the piece's own index field.
     */
    private int getCurrentIndex() {
        /**
         * 获取当前编辑层
         */
        int index = -1;
        switch (editMode) {
            case 0:

                if (puzzleView.selectedPiece != null) {
                    index = puzzleView.indexOfPiece(puzzleView.selectedPiece);
                }
                break;
            case 1:
                FreePuzzleView freePuzzleView = this.freePuzzleView;
                if (freePuzzleView.selectedPiece != null) {
                    PuzzlePiece selected = freePuzzleView.selectedPiece;
                    // Scans for a piece with the same index as the selection and returns that
                    // index on the first match.
                    for (int i = 0; i < freePuzzleView.pieces.size(); i++) {
                        PuzzlePiece piece = freePuzzleView.pieces.get(i);
                        if (selected.index == piece.index) {
                            new StringBuilder().append(i);
                            index = selected.index;
                            break;
                        }
                    }
                }
                break;
            case 2:
                FreePathView mFreePathView = freePathView;
                if (mFreePathView.selectedPiece != null) {
                    index = mFreePathView.selectedPiece.index;
                }
                break;
        }
        return index;
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts analytics page tracking for this screen.
        MobclickAgent.onPageStart("PuzzleActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Ends analytics page tracking for this screen.
        MobclickAgent.onPageEnd("PuzzleActivity");
        MobclickAgent.onPause(this);

        if (saveTask != null) {
            // A save in progress is cancelled when the screen pauses. Its bitmap is recycled only
            // when no save is still running.
            saveTask.cancel(true);//pause 关闭线程
        }

        // After the cancel above, a task still reports RUNNING until its cancellation is
        // delivered, so in that case the bitmap is kept.
        if (this.resultBitmap != null
                && (saveTask == null || saveTask.getStatus() == AsyncTask.Status.FINISHED)) {
            this.resultBitmap.recycle();
            this.resultBitmap = null;
        }
    }


    /**
     * Resolution and format for the next save. They are cleared after each save completes, so a
     * direct save rebuilds them from preferences.
     */
    SaveParams saveOptions;
    /**
     * Output path built in onCreate; a PNG save changes its extension.
     */
    private String savePath;

    /**
     * Dispatches the clicks of the title bar, the piece dialog and the banner icons by comparing
     * view references.
     */
    @Override
    public void onClick(View view) {
        // Inside a sub-editor, back cancels it. On the main menu it leaves at once when the
        // collage is saved, and otherwise asks whether to save first.
        if (view == backButton) {
            if (selectedIndex != 0) {
                cancelCurrentEdit();
                return;
            }
            if (selectedIndex == 0) {
                if (AppConfig.isSaved) {
                    ActivityResults.finishWithReselect(this);
                } else {
                    showExitDialog();
                }
            }
        } else if (view == saveButton) {
            // 直接保存
            boolean shouldAskFolder = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("collage_save_dialog_need_show", true);

            if (!shouldAskFolder) {
                String quality = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("collage_save_quality_without_show_save_dialog", null);
                String format = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("collage_save_format_without_show_save_dialog", null);

                if (quality != null && format != null) {
                    if (saveOptions == null) {
                        saveOptions = new SaveParams();
                    }

                    // Save resolutions come from a base width of saveSize and the workplace aspect
                    // ratio: a 1080x1440 workplace gives scale 1.333 and a 1280x1706 base.
                    float scale = 1.0f * workplaceLayout.getHeight() / workplaceLayout.getWidth();
                    int w = saveSize;
                    int h = (int) (w * scale);
                    ArrayList<ImageInfo> resolutions = ResolutionHelper.buildResolutions(getResources(), w, h);
                    // Picks the resolution whose label matches the stored quality.
                    ImageInfo info = ResolutionHelper.findResolution(resolutions, quality);

                    saveOptions.imageInfo = info;
                    saveOptions.format = format;

                    save();
                } else {
                    // The direct save needs both stored values; without them it only reports an
                    // error.
                    Toast.makeText(getApplicationContext(), R.string.save_error, Toast.LENGTH_SHORT).show();
                }
            }
            // 弹框保存
            else {
                float scale = 1.0f * workplaceLayout.getHeight() / workplaceLayout.getWidth();
                int w = saveSize;
                int h = (int) (w * scale);
                ArrayList<ImageInfo> resolutions = ResolutionHelper.buildResolutions(getResources(), w, h);
                // The dialog offers the resolutions and formats for the shared savePath and
                // reports the choice to the callback.
                new ImageSaver(this, "Original", ".jpg", savePath, resolutions, new SaveCallback() {
                    @Override
                    public void onSave(SaveParams options, boolean saveAsDefault) {
                        if (!saveAsDefault) {
                            // Stores the choice and turns the dialog off for later saves.
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("collage_save_dialog_need_show", false).commit();

                            String label = ResolutionHelper.getResolutionLabel(options);
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("collage_save_quality_without_show_save_dialog", label).putString("collage_save_format_without_show_save_dialog", options.format).commit();
                        }
                        saveOptions = options;
                        save();
                    }

                    @Override
                    public void onError() {
                        Toast.makeText(getApplicationContext(), com.brinelin.imageeditlibrary.R.string.edit_error, Toast.LENGTH_SHORT).show();
                    }
                }).show();
            }
        } else if (view == albumButton) {
            // Request code 0 matches the album branch of onActivityResult.
            ImageSingleSelectorActivity.start(this, 0);
            overridePendingTransition(R.anim.activity_in_from_left_to_screen, R.anim.activity_out);
            collageDialog.dismiss();
        } else if (view == rotateButton) {
            // Rotates the selected piece of the current mode by 90 degrees.
            switch (editMode) {
                case 0:
                    // The grid view applies the rotation to its selected piece.
                    puzzleView.rotatePiece(puzzleView.selectedPiece, 90, true);
                    break;
                case 1:
                    FreePuzzleView freePuzzleView = this.freePuzzleView;
                    PuzzlePiece selectedPiece = freePuzzleView.selectedPiece;
                    if (selectedPiece != null) {
                        selectedPiece.rotateHandle(90);
                        freePuzzleView.invalidate();
                    }
                    break;
                case 2:
                    FreePathView freePathView = this.freePathView;
                    FreePathPiece piece = freePathView.selectedPiece;
                    if (piece != null) {
                        piece.rotate(90);
                        freePathView.invalidate();
                    }
                    break;
            }
            collageDialog.dismiss();
            AppConfig.isSaved = false;
        } else if (view == mirrorButton) {
            switch (editMode) {
                case 0:
                    puzzleView.flipPieceHorizontally(puzzleView.selectedPiece, true);
                    break;
                case 1:

                    FreePuzzleView mFreePuzzleView = this.freePuzzleView;
                    PuzzlePiece selectedPiece = mFreePuzzleView.selectedPiece;
                    // The flip is applied in the piece's unrotated frame: rotation is undone about
                    // the centre, the image is mirrored, and the rotation is redone. At 30 degrees
                    // this mirrors across the piece's tilted vertical axis rather than the
                    // screen's.
                    if (selectedPiece != null) {
                        (selectedPiece).flippedHorizontally = !selectedPiece.flippedHorizontally;
                        (selectedPiece).matrix.postRotate(-selectedPiece.rotation, (selectedPiece).bitmapRect.centerX(), (selectedPiece).bitmapRect.centerY());
                        (selectedPiece).matrix.postScale(-1, 1, (selectedPiece).bitmapRect.centerX(),
                                (selectedPiece).bitmapRect.centerY());
                        (selectedPiece).matrix.postRotate(selectedPiece.rotation, (selectedPiece).bitmapRect.centerX(), (selectedPiece).bitmapRect.centerY());
                        mFreePuzzleView.invalidate();
                    }
                    break;
                case 2:
                    FreePathView freePathView = this.freePathView;
                    FreePathPiece piece = freePathView.selectedPiece;
                    if (piece != null) {
                        // Free-path pieces mirror directly around the centre of drawRect, without
                        // the rotation steps used on the free canvas.
                        piece.flippedHorizontally = !piece.flippedHorizontally;
                        piece.matrix.postScale(-1, 1, piece.drawRect.centerX(), piece.drawRect.centerY());
                        new StringBuilder("setNeedHorizontalFlip(): mMatrix - ").append(piece.matrix.toString());
                        freePathView.invalidate();
                    }
                    break;
            }
            collageDialog.dismiss();
            AppConfig.isSaved = false;
        } else if (view == reversalButton) {
            switch (editMode) {
                case 0:
                    // Vertical flip, in the same way as the horizontal flip for each mode.
                    puzzleView.flipPieceVertically(puzzleView.selectedPiece, true);
                    break;
                case 1:
                    FreePuzzleView mFreePuzzleView = this.freePuzzleView;
                    PuzzlePiece selectedPiece = mFreePuzzleView.selectedPiece;
                    // Mirrors vertically in the piece's unrotated frame, using the same undo and
                    // redo of rotation as the horizontal flip.
                    if (selectedPiece != null) {
                        (selectedPiece).flippedVertically = !selectedPiece.flippedVertically;
                        (selectedPiece).matrix.postRotate(-selectedPiece.rotation, (selectedPiece).bitmapRect.centerX(), (selectedPiece).bitmapRect.centerY());
                        (selectedPiece).matrix.postScale(1, -1, (selectedPiece).bitmapRect.centerX(),
                                (selectedPiece).bitmapRect.centerY());
                        (selectedPiece).matrix.postRotate(selectedPiece.rotation, (selectedPiece).bitmapRect.centerX(), (selectedPiece).bitmapRect.centerY());
                        mFreePuzzleView.invalidate();
                    }
                    break;
                case 2:
                    FreePathView mFreePathView = this.freePathView;
                    FreePathPiece piece = mFreePathView.selectedPiece;
                    if (piece != null) {

                        // Vertical mirror around the centre of drawRect.
                        piece.flippedVertically = !piece.flippedVertically;
                        piece.matrix.postScale(1, -1, piece.drawRect.centerX(), piece.drawRect.centerY());
                        new StringBuilder("setNeedVerticalFlip(): mMatrix - ").append(piece.matrix.toString());
                        mFreePathView.invalidate();

                    }
                    break;
            }
            collageDialog.dismiss();
            AppConfig.isSaved = false;
        } else if (view == cameraButton) {
            // Continues only when some app can handle the capture intent; the photo goes to a file
            // from PhotoFileHelper.
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                cameraFile = PhotoFileHelper.createPhotoFile();
                if (cameraFile != null) {
                    // Continue only if the File was successfully created
                    Uri uri = null;
                    // Before API 23 a file URI is passed; from 23 on, a content URI from the app's
                    // FileProvider with the authority "<package>.fileprovider".
                    if (android.os.Build.VERSION.SDK_INT < 23)
                        uri = Uri.fromFile(cameraFile);
                    else
                        uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // Request code 1 matches the camera branch of onActivityResult.
                    startActivityForResult(takePictureIntent, 1);
                }
            }
            collageDialog.dismiss();
        } else if (view == freePuzzleButton) {
            // Switches to the free canvas, marks its button, and clears both template selections.
            if (editMode != 1) {
                freePuzzleView.setVisibility(View.VISIBLE);
                puzzleView.setVisibility(View.GONE);
                freePathView.setVisibility(View.GONE);
                freePuzzleChoose.setVisibility(View.VISIBLE);
                puzzleListAdapter.clearSelection();
                freePathAdapter.clearSelection();
                editMode = 1;
            }
        } else if (view == topRightIcon) {
            // Commits the open sub-editor: 3 ends doodle mode, 4 applies the filter, 7 finishes
            // tag editing, and 1 commits the text. Every index then returns to the main menu page.
            if (selectedIndex == 3) {
                doodleView.setIsDoodle(false);
                doodleFragment.toolLayout.setVisibility(View.GONE);
            } else if (selectedIndex == 4) {
                filterFragment.apply();
            } else if (selectedIndex == 7) {
                tagStickerView.finishEditing();
            }else if(selectedIndex == 1){
                textStickerView.commit();
            }
            hideEditTools();
            selectedIndex = 0;
            viewPager.setCurrentItem(0);
            // Resets the menu fragment's static state.
            MainMenuFragment.reset();
            showMainPanel();
            AppConfig.isSaved = false;
        } else if (view == topLeftIcon) {
            cancelCurrentEdit();
        }
    }

    /**
     * 后台执行,完成保存并将图片展示给用户
     */
    public final class SaveTask extends AsyncTask<Bitmap, Void, Boolean> {
        /**
         * Loading dialog shown over topContainer from onPreExecute until the task completes or is
         * cancelled.
         */
        private Dialog progressDialog;

        @Override
        protected void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created and shown on the UI thread before the background write starts.
            progressDialog = createLoadingDialog(PuzzleActivity.this);
            ((LoadingDialog) progressDialog).attachTo(topContainer);
            progressDialog.show();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressDialog.dismiss();
        }

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            Boolean result = false;

            if (saveOptions != null) {
                String format = saveOptions.format;
                if (".png".equals(format)) {
                    savePath = savePath.replace(".jpg", ".png");
                    result = BitmapSaver.savePng(params[0], savePath);
                } else if (".jpg".equals(format)) {
                    result = BitmapSaver.saveJpg(params[0], savePath);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                if (resultBitmap != sourceBitmap && resultBitmap != null && !resultBitmap.isRecycled()) {
                    resultBitmap.recycle();
                    resultBitmap = null;
                }

                Toast.makeText(PuzzleActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(PuzzleActivity.this, ShareActivity.class);
                intent.putExtra("extra_output", savePath);
                MediaScanner.scanImage(getApplicationContext(), savePath);

                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);

                AppConfig.isSaved = true;
            } else {
                resultBitmap = null;
                Toast.makeText(PuzzleActivity.this, "Save failed", Toast.LENGTH_SHORT).show();
            }

            saveOptions = null;
            progressDialog.dismiss();
        }

    }

    /**
     * Current background save; a new save cancels it first.
     */
    private SaveTask saveTask;
    /**
     * Bitmap being saved, produced by prepareSaveBitmap.
     */
    private Bitmap resultBitmap;

    /**
     * Commits or cancels any open sub-editor, hides selection marks in the current mode so they
     * are not captured, renders the workplace and starts a new SaveTask, cancelling any earlier
     * one.
     */
    final void save() {
        hideEditTools();

        // Commit takes priority over cancel when both banner icons are visible.
        if ((bannerLayout.getVisibility() == View.VISIBLE) && topRightIcon.getVisibility() == View.VISIBLE) {
            topRightIcon.performClick();
        } else if ((bannerLayout.getVisibility() == View.VISIBLE) && topLeftIcon.getVisibility() == View.VISIBLE) {
            topLeftIcon.performClick();
        }

        switch (editMode) {
            case 0:
                // In grid mode the selection border is made transparent.
                puzzleView.setSelectedBorderColor(Color.TRANSPARENT);
                break;
            case 1:
                FreePuzzleView tmpFreePuzzleView = freePuzzleView;
                for (int i = 0; i < tmpFreePuzzleView.pieces.size(); i++) {
                    // In free canvas mode every piece is deselected.
                    tmpFreePuzzleView.pieces.get(i).setSelected(false);
                }
                tmpFreePuzzleView.invalidate();
                break;
            case 2:
                FreePathView tmpFreePathView = freePathView;
                for (int i = 0; i < tmpFreePathView.pieces.size(); i++) {
                    tmpFreePathView.pieces.get(i).selected = false;
                }
                // Free-path mode hides both the red line and the selection border.
                tmpFreePathView.needDrawRedLine = false;
                tmpFreePathView.setSelectedBorderColor(Color.TRANSPARENT);
                tmpFreePathView.invalidate();
                break;
        }

        // false means no resolution was chosen or scaling failed.
        boolean result = prepareSaveBitmap();
        if (!result) {
            Toast.makeText(getApplicationContext(), R.string.edit_error, Toast.LENGTH_SHORT).show();
        } else if (resultBitmap != null) {

            Bitmap targetBitmap = resultBitmap;

            if (this.saveTask != null) {
                this.saveTask.cancel(true);
            }
            saveTask = new SaveTask();
            saveTask.execute(targetBitmap);
        } else {
            // Reached when the capture returned null.
            Toast.makeText(this, "Save failed", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 拼图完成准备保存
     */
    private boolean prepareSaveBitmap() {
        // Renders the workplace at its on-screen size and scales it to the chosen resolution when
        // the widths differ; for example, a 1080x1440 capture becomes 1280x1706 with filtering. It
        // returns false without a chosen resolution or when scaling fails. A null capture still
        // returns true, with resultBitmap null.
        int width;
        int height;
        Bitmap scaledBitmap;
        boolean result = false;

        if (saveOptions != null && saveOptions.imageInfo != null) {
            ImageInfo info = saveOptions.imageInfo;
            width = info.width;
            height = info.height;


            Bitmap temp = captureView(workplaceLayout);

            // An equal width keeps the capture as it is, even if the height differs.
            if (temp != null && temp.getWidth() != width) {
                try {
                    scaledBitmap = Bitmap.createScaledBitmap(temp, width, height, true);
                    this.resultBitmap = scaledBitmap;
                    result = true;
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                resultBitmap = temp;
                result = true;
            }
        }
        return result;
    }

    /**
     * 关闭所有的下层对话框
     */

    private void hideEditTools() {
        /** 贴图 **/
        stickerLayout.setVisibility(View.GONE);
        // Clears the on-screen selection marks of stickers, text and tags, so they do not appear
        // in a capture or after leaving an editor.
        StickerView stickerView = stickerPanel;
        if (stickerView.currentSticker != null) {
            stickerView.currentSticker.showBorder = false;
            stickerView.invalidate();
        }
        /** 文本 **/
        textStickerView.resetEditState();
        // Drops the current text piece so no text stays in edit state.
        textStickerView.setCurrentTextPiece(null);
        /** 标签 **/
        Tag tag = tagStickerView.getCurrentTag();
        if (null != tag) {
            tag.setNeedDrawBorder(false);
        }
        // Removes the tag selection border.
        tagStickerView.clearSelectionBorder();
    }


    /**
     * 取消当前的子功能ui
     */
    private void cancelCurrentEdit() {
        // The fragment for each sub-editor index reverts its changes before the main panel
        // returns; index 0 does nothing. selectedIndex itself is left unchanged here.
        if (selectedIndex == 1) {
            textEditFragment.cancel();
            showMainPanel();
        } else if (selectedIndex == 2) {
            stickersFragment.resetStickers();
            showMainPanel();
        } else if (selectedIndex == 3) {
            doodleFragment.reset();
            showMainPanel();
        } else if (selectedIndex == 4) {
            filterFragment.cancel();
            showMainPanel();
        } else if (selectedIndex == 5) {
            backgroundFragment.restoreOutline2();
            showMainPanel();
        } else if (selectedIndex == 6) {
            adjustFragment.hidePicker();
            showMainPanel();
        } else if (selectedIndex == 7) {
            tagEditFragment.cancel();
            showMainPanel();
        }
    }

    /**
     * Hides the sub-editor banner, shows the template panel and clears the banner title.
     */
    public final void showMainPanel() {
        bannerLayout.setVisibility(View.GONE);
        puzzlePanel.setVisibility(View.VISIBLE);
        leftLabel.setText("");
    }

    /**
     * Renders the view into a new bitmap of its current size. If ARGB_8888 runs out of memory, it
     * retries in RGB_565, which uses half the memory and has no alpha, and returns null if that
     * also fails.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            System.gc();
            try {
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } catch (OutOfMemoryError err) {
                err.printStackTrace();
                return null;
            }
        }
        Canvas canvas = new Canvas(bitmap);
        // Adds anti-aliasing and bitmap filtering to every draw made into the capture.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Back behaves like the back button, except that when the collage is saved it opens the
     * multi-image selector with request code 3. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (selectedIndex != 0) {
                cancelCurrentEdit();
            } else if (selectedIndex == 0) {
                if (AppConfig.isSaved) {
                    ImageSelectorActivity.start(this, 3);
                    overridePendingTransition(R.anim.activity_in_from_left_to_screen, R.anim.activity_out);
                } else {
                    showExitDialog();
                }
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Asks whether to save or exit. Save goes through the save button's normal path; Exit finishes
     * with the reselect result.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setMessage(R.string.exit_or_save)
                .setPositiveButton(R.string.Save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveButton.performClick();
                    }
                })
                .setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityResults.finishWithReselect(PuzzleActivity.this);
                    }
                })
                .create()
                .show();
    }

    /**
     * Background snapshot taken when a background edit begins, restored on cancel.
     */
    private Drawable savedBackground;

    /**
     * Places the piece dialog at the centre of the piece in window coordinates. It shifts the
     * dialog left or up by its own size when it would pass the free canvas's right or bottom edge.
     * For example, a centre at x 900 with dialog width 300 and right edge 1080 moves left to 600.
     */
    private final class FreePuzzleSelectionListener implements FreePuzzleView.OnPieceSelectedListener {
        @Override
        public void onPieceSelected(PuzzlePiece piece) {
            if (null != dialogLayoutParams) {

                float left = workplaceLayout.getLeft() + piece.bitmapRect.centerX();
                float top = workplaceLayout.getTop() + piece.bitmapRect.centerY() + titleBarHeight;

                if (left + dialogWidth > freePuzzleView.getRight()) {
                    left -= dialogWidth;
                }
                if (top + dialogHeight > freePuzzleView.getBottom()) {
                    top -= dialogHeight;
                }

                dialogLayoutParams.x = (int) left;
                dialogLayoutParams.y = (int) top;
                dialogWindow.setAttributes(dialogLayoutParams);
                collageDialog.show();
            }
        }
    }

    /**
     * Centres the dialog horizontally over the cell of the tapped piece, with its top at the cell
     * centre; no edge adjustment is made.
     */
    private final class PuzzleSelectionListener implements PuzzleView.OnPieceSelectedListener {
        @Override
        public void onPieceSelected(com.telvivo.photolib.puzzle.PuzzlePiece piece) {
            if (null != dialogLayoutParams) {
                // The piece's list position serves as the template area index.
                int pos = puzzleView.indexOfPiece(piece);
                PuzzleLayoutPiece layoutPiece = puzzleLayoutModel.getArea(pos);

                float left = workplaceLayout.getLeft() + layoutPiece.getAreaRect().centerX() - dialogWidth / 2;
                float top = workplaceLayout.getTop() + layoutPiece.getAreaRect().centerY() + titleBarHeight;

                puzzleView.getRight();
                puzzleView.getBottom();

                dialogLayoutParams.x = (int) left;
                dialogLayoutParams.y = (int) top;
                dialogWindow.setAttributes(dialogLayoutParams);
                collageDialog.show();

            }
        }
    }

    /**
     * Resolves the polygon's vertices against the piece bounds and places the dialog at their
     * centroid, centred horizontally. Unlike the other two listeners, the workplace's left and top
     * offsets are not added here.
     */
    private final class FreePathSelectionListener implements FreePathView.OnPieceSelectedListener {
        @Override
        public void onPieceSelected(FreePathPiece piece) {
            if (null != dialogLayoutParams) {

                ArrayList<LayoutPoint> points = piece.shape.vertices;
                Rect bounds = piece.bounds;

                ArrayList<PointF2> pf = new ArrayList<PointF2>();
                for (LayoutPoint layoutPoint : points) {
                    // Each layout point is turned into a pixel position inside the piece's bounds.
                    pf.add(layoutPoint.resolve(bounds));
                }
                PointF2 center = VectorMath.centroid(pf);

                float left = center.x - dialogWidth / 2;
                float top = center.y + titleBarHeight;
                puzzleView.getRight();
                puzzleView.getBottom();

                dialogLayoutParams.x = (int) left;
                dialogLayoutParams.y = (int) top;
                dialogWindow.setAttributes(dialogLayoutParams);
                collageDialog.show();
            }
        }
    }
}
