/*
 * Runs a photo editing screen where the user brushes over an image held by a ColorSplashView,
 * switches among gray, original, color and zoom modes, undoes or redoes strokes, tunes the brush,
 * and saves the result. A single click listener dispatches every toolbar button and changes flags
 * and stroke lists on the shared splashView. Saving runs in a fixed order: showSaveDialog fills
 * saveParams, save calls renderResult to draw the whole image into resultBitmap, and SaveTask
 * writes the file and then opens the share screen. The static AppConfig.isSaved flag is cleared on
 * each touch-down on the image and set again after a successful save, and onBackPressed reads it
 * to decide whether to ask before leaving.
 */
package com.calvofen.splash.colorsplash.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import com.base.common.ShareActivity;
import com.base.common.helper.ActivityResults;
import com.base.common.helper.AppReceivers;
import com.base.common.image.AppConfig;
import com.base.common.image.PhotoFileHelper;
import com.base.common.image.ResolutionHelper;
import com.base.common.save.ImageInfo;
import com.base.common.save.ImageSaver;
import com.base.common.save.SaveCallback;
import com.base.common.save.SaveParams;
import com.calvofen.splash.colorsplash.R;
import com.calvofen.splash.colorsplash.colorpicker.ColorPickerDialog;
import com.calvofen.splash.colorsplash.utils.FilterAppService;
import com.calvofen.splash.colorsplash.view.BrushPreviewView;
import com.calvofen.splash.colorsplash.view.ColorSplashView;
import com.brinelin.imageeditlibrary.BaseActivity;
import com.brinelin.imageeditlibrary.editimage.utils.BitmapSaver;
import com.brinelin.imageeditlibrary.editimage.utils.MediaScanner;
import com.kyleduo.switchbutton.SwitchButton;
import com.progress.loading.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds all editing state for one image; every view field is assigned in onCreate, so the
 * listeners below assume onCreate has already run.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class SplashMainActivity extends BaseActivity {
    /**
     * Its measured height sets the vertical offset of the brush dialog, so the dialog opens below
     * this bar.
     */
    public LinearLayout topLayout;
    public ColorSplashView splashView;
    public LinearLayout optionsLayout;
    /**
     * Built in onCreate and attached to splashView once layout has run; SaveTask shows it before
     * writing and dismisses it afterwards.
     */
    private Dialog loadingDialog;
    /**
     * Shown before an undo or redo replays the strokes and hidden again afterwards; each use is
     * null-checked.
     */
    private ProgressBar loadingBar;
    /**
     * Inflated once and used as the brush dialog's content, so the seek bars and the switch inside
     * it keep their values between openings.
     */
    private View aboutView;
    /**
     * Records whether the help overlays are visible; the help button toggles it and hideHelp
     * resets it to false.
     */
    private boolean helpShown = false;
    private LinearLayout helpPickingLayout;
    private LinearLayout helpMagnifyLayout;
    private LinearLayout helpBrushLayout;
    private LinearLayout helpUndoLayout;
    private LinearLayout helpRedoLayout;
    private LinearLayout helpSaveLayout;
    private LinearLayout helpZoomLayout;
    private LinearLayout helpOriginalLayout;
    private LinearLayout helpGrayLayout;
    private LinearLayout helpColorLayout;
    private ImageView pickingButton;
    ImageView saveButton;
    private ImageView helpButton;
    private ImageView magnifyButton;
    private ImageView brushButton;
    private ImageView undoButton;
    private ImageView redoButton;
    private ImageView zoomButton;
    private ImageView originalButton;
    private ImageView grayButton;
    private ImageView colorButton;

    /**
     * Lives inside aboutView and mirrors the edge, opacity and size chosen with the seek bars.
     */
    BrushPreviewView brushPreview;
    /**
     * Built on the first brush click; a non-null builder means the dialog already exists and is
     * reused.
     */
    AlertDialog.Builder brushDialogBuilder;
    private SeekBar edgeSeekBar;
    private SeekBar opacitySeekBar;
    private SeekBar sizeSeekBar;
    /**
     * Non-null only while the exit receiver is registered, so onDestroy uses it to decide whether
     * to unregister.
     */
    private IntentFilter resultFilter;
    private ExitReceiver exitReceiver;
    /**
     * Filled by showSaveDialog or by the ImageSaver callback, read by renderResult and SaveTask,
     * and set back to null when each save finishes.
     */
    SaveParams saveParams;
    /**
     * Rendered output for the current save; it is recycled and cleared once the file has been
     * written.
     */
    private Bitmap resultBitmap;
    /**
     * Taken from a file created in onCreate; SaveTask rewrites its extension when the chosen
     * format is PNG.
     */
    private String outputPath;
    private ColorPickerDialog colorPicker;
    AlertDialog brushDialog;
    SwitchButton drawCircleSwitch;
    private final int mode = 0;
    /**
     * Source image path taken from the launching intent's "paintSplashPath" extra.
     */
    String srcPath;
    /**
     * Dispatches on which button was pressed by comparing the view with each button field;
     * onCreate registers this one instance on all buttons.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Goes through the back handling, so unsaved edits still raise the save-or-exit
            // prompt.
            if (v.equals(pickingButton)) {
                onBackPressed();
            } else if (v.equals(saveButton)) {
                showSaveDialog();
            } else if (v.equals(grayButton)) {
                // Gray mode turns off color, move, zoom and erase on the view; the gray icon takes
                // its alternate drawable and the other three mode icons go back to their plain
                // ones.
                splashView.setIsColor(false);
                splashView.setIsMove(false);
                splashView.setIsZoom(false);
                splashView.setErase(false);
                zoomButton.setImageResource(R.drawable.ic_zoom_splash);
                originalButton.setImageResource(R.drawable.ic_color);
                grayButton.setImageResource(R.drawable.ic_gray_b);
                colorButton.setImageResource(R.drawable.ic_color_a);
            } else if (v.equals(undoButton)) {
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.VISIBLE);
                }
                // Undo moves the newest stroke from strokes to undoStrokes and replays the rest.
                // With strokes [a,b,c] and undoCount 0, one press leaves strokes [a,b],
                // undoStrokes [c] and undoCount 1; once undoCount reaches 10, presses do nothing
                // until a redo lowers it.
                if (splashView.strokes.size() > 0) {
                    // Created lazily on the first undo, so the redo branch has to null-check it.
                    if (splashView.undoStrokes == null) {
                        splashView.undoStrokes = new ArrayList<>();
                    }
                    // at most 10 steps can be undone
                    if (splashView.undoCount < 10) {
                        splashView.undoCount++;
                        splashView.undoStrokes.add(splashView.strokes.get(splashView.strokes.size() - 1));
                        splashView.strokes.remove(splashView.strokes.get(splashView.strokes.size() - 1));
                        // Rebuilds the painted layer from the remaining strokes; invalidate then
                        // asks for a redraw on screen.
                        splashView.redrawStrokes();
                        splashView.invalidate();
                    }
                }
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.GONE);
                }
            } else if (v.equals(redoButton)) {
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.VISIBLE);
                }
                // Redo works last in, first out: continuing the example, one press brings back c,
                // so strokes is [a,b,c], undoStrokes is empty and undoCount is 0.
                if (splashView.undoStrokes != null && splashView.undoStrokes.size() > 0) {
                    splashView.undoCount--;
                    splashView.strokes.add(splashView.undoStrokes.get(splashView.undoStrokes.size() - 1));
                    splashView.undoStrokes.remove(splashView.undoStrokes.size() - 1);
                    splashView.redrawStrokes();
                    splashView.invalidate();
                }
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.GONE);
                }
            } else if (v.equals(originalButton)) {
                // Original mode is erase with color off, unlike the gray branch, which clears
                // erase.
                splashView.setIsColor(false);
                splashView.setIsMove(false);
                splashView.setIsZoom(false);
                splashView.setErase(true);

                zoomButton.setImageResource(R.drawable.ic_zoom_splash);
                originalButton.setImageResource(R.drawable.ic_color_b);
                grayButton.setImageResource(R.drawable.ic_gray);
                colorButton.setImageResource(R.drawable.ic_color_a);
            } else if (v.equals(colorButton)) {
                // Color mode sets both erase and color, then opens a picker seeded with the view's
                // current paint color.
                splashView.setErase(true);
                splashView.setIsColor(true);
                splashView.setIsMove(false);
                splashView.setIsZoom(false);

                colorButton.setImageResource(R.drawable.ic_color_aph);
                zoomButton.setImageResource(R.drawable.ic_zoom_splash);
                grayButton.setImageResource(R.drawable.ic_gray);
                originalButton.setImageResource(R.drawable.ic_color);

                // Integer.toHexString of an opaque ARGB int gives eight hex digits, so for example
                // 0xFF3366CC becomes "#ff3366cc", which parseColor turns back into the same int.
                String hexColor = "#" + Integer.toHexString(splashView.getColor());
                int color = Color.parseColor(hexColor);
                // A new picker is made on every click; its listener has to be set before init and
                // show.
                colorPicker = new ColorPickerDialog(SplashMainActivity.this, color);
                colorPicker.listener = colorChangeListener;
                colorPicker.init();
                colorPicker.show();
            } else if (v.equals(zoomButton)) {
                // Only the zoom flag is set here; the other flags on the view keep the values the
                // last mode gave them.
                splashView.setIsZoom(true);

                zoomButton.setImageResource(R.drawable.ic_zoom_b);
                originalButton.setImageResource(R.drawable.ic_color);
                grayButton.setImageResource(R.drawable.ic_gray);
                colorButton.setImageResource(R.drawable.ic_color_a);
            } else if (v.equals(brushButton)) {
                // The brush icon stays in its alternate drawable until the dismiss listener below
                // puts it back.
                brushButton.setImageResource(R.drawable.ic_brush_b);
                // The dialog is created once, with aboutView as its content; later clicks style
                // and show the same instance.
                if (brushDialogBuilder == null) {
                    brushDialogBuilder = new AlertDialog.Builder(SplashMainActivity.this);
                    brushDialog = brushDialogBuilder.create();
                    brushDialog.setView(aboutView);
                }
                if (brushDialog != null) {
                    // Window settings are applied again before each show.
                    Window window = brushDialog.getWindow();
                    window.setBackgroundDrawable(new ColorDrawable(0)); // 弹出框背景透明
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 背景不变暗
                    window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                    layoutParams.alpha = 0.85f;
                    // Offsetting by the top bar's height puts the dialog just below the toolbar;
                    // it reads 0 if the bar has not been laid out yet.
                    layoutParams.y = topLayout.getHeight(); // 不挡住导航栏
                    window.setAttributes(layoutParams);
                }
                brushDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        brushButton.setImageResource(R.drawable.ic_brush);
                    }
                });
                brushDialog.show();
            } else if (v.equals(magnifyButton)) {
                // Toggles the magnifier from the view's own magnifierEnabled value, so the icon
                // follows whatever state the view reports.
                if (splashView.magnifierEnabled) {
                    splashView.setStartMagnifier(false);
                    magnifyButton.setImageResource(R.drawable.ic_magnify_);
                } else {
                    splashView.setStartMagnifier(true);
                    magnifyButton.setImageResource(R.drawable.ic_magnify_b);
                }
            } else if (v.equals(helpButton)) {
                // The first press shows all ten help overlays; the next press hides them through
                // hideHelp.
                if (!helpShown) {
                    helpPickingLayout.setVisibility(View.VISIBLE);
                    helpMagnifyLayout.setVisibility(View.VISIBLE);
                    helpBrushLayout.setVisibility(View.VISIBLE);
                    helpUndoLayout.setVisibility(View.VISIBLE);
                    helpRedoLayout.setVisibility(View.VISIBLE);
                    helpSaveLayout.setVisibility(View.VISIBLE);
                    helpZoomLayout.setVisibility(View.VISIBLE);
                    helpOriginalLayout.setVisibility(View.VISIBLE);
                    helpGrayLayout.setVisibility(View.VISIBLE);
                    helpColorLayout.setVisibility(View.VISIBLE);
                    helpShown = true;
                    helpButton.setImageResource(R.drawable.ic_help_b);
                } else {
                    hideHelp();
                    helpButton.setImageResource(R.drawable.ic_help);
                }
            }
        }
    };

    /**
     * Applies a picked color to the brush and paints it as the color button's background, so the
     * button shows the current paint.
     */
    private ColorPickerDialog.OnColorChangedListener colorChangeListener =
            new ColorPickerDialog.OnColorChangedListener() {
                @Override
                public final void onColorChanged(int color) {
                    splashView.setColor(color);
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    colorButton.setBackground(colorDrawable);
                }
            };

    /**
     * Static entry point: an empty or null path only shows a toast; otherwise this screen starts
     * for a result and receives the path as the extra that onCreate reads.
     */
    public static void launch(Activity activity, String path) {
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(activity, image.beauty.com.colordemo.R.string.no_choose, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent paintSplashIntent = new Intent(activity, SplashMainActivity.class);
        paintSplashIntent.putExtra("paintSplashPath", path);
        activity.startActivityForResult(paintSplashIntent, 18);
    }

    // saves with the remembered settings, or asks for quality and format first
    private void showSaveDialog() {
        // The preference defaults to true, so the first save always shows the options dialog; once
        // the user opts out, the stored quality label and format are used without asking.
        if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getBoolean("splash_paint_save_dialog_need_show", true)) {
            String quality = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .getString("splash_paint_save_quality_without_show_save_dialog", null);
            String format = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .getString("splash_paint_save_format_without_show_save_dialog", null);
            // If either stored value is missing, nothing is saved and only an error toast appears.
            if (quality != null && format != null) {
                if (saveParams == null) {
                    saveParams = new SaveParams();
                }
                // Looks up the stored quality label among the resolutions built for the source
                // file, which gives the target width and height for renderResult.
                ImageInfo imageInfo = ResolutionHelper.findResolution(
                        ResolutionHelper.buildResolutionsForFile(getResources(), srcPath), quality);
                saveParams.imageInfo = imageInfo;
                saveParams.format = format;
                save();
            } else {
                Toast.makeText(getApplicationContext(), image.beauty.com.colordemo.R.string.save_error,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // Dialog path: ImageSaver offers the resolution options with outputPath and reports
            // the user's choice through onSave or onError.
            ArrayList<ImageInfo> imageInfos = ResolutionHelper.buildResolutionsForFile(getResources(), srcPath);
            new ImageSaver(this, "Original", ".jpg", outputPath, imageInfos, new SaveCallback() {
                @Override
                public final void onSave(SaveParams params, boolean showDialogAgain) {
                    // When the user opts out of the dialog, the flag, the resolution label and the
                    // format are committed synchronously, so the next save reads them on the
                    // branch above.
                    if (!showDialogAgain) {
                        PreferenceManager.getDefaultSharedPreferences(SplashMainActivity.this.getApplicationContext())
                                .edit()
                                .putBoolean("splash_paint_save_dialog_need_show", false).commit();
                        String quality = ResolutionHelper.getResolutionLabel(params);
                        PreferenceManager.getDefaultSharedPreferences(SplashMainActivity.this.getApplicationContext())
                                .edit()
                                .putString("splash_paint_save_quality_without_show_save_dialog", quality)
                                .putString("splash_paint_save_format_without_show_save_dialog", params.format)
                                .commit();
                    }
                    // Stores the chosen parameters before save, because renderResult and SaveTask
                    // both read them from the field.
                    SplashMainActivity.this.saveParams = params;
                    SplashMainActivity.this.save();
                }

                @Override
                public final void onError() {
                    Toast.makeText(SplashMainActivity.this.getApplicationContext(),
                            com.brinelin.imageeditlibrary.R.string.edit_error, Toast.LENGTH_SHORT).show();
                }
            }).show();
        }
    }

    /**
     * Hides every help overlay and clears helpShown; onCreate calls it so the screen starts with
     * no help showing.
     */
    private void hideHelp() {
        helpPickingLayout.setVisibility(View.GONE);
        helpMagnifyLayout.setVisibility(View.GONE);
        helpBrushLayout.setVisibility(View.GONE);
        helpUndoLayout.setVisibility(View.GONE);
        helpRedoLayout.setVisibility(View.GONE);
        helpSaveLayout.setVisibility(View.GONE);
        helpZoomLayout.setVisibility(View.GONE);
        helpOriginalLayout.setVisibility(View.GONE);
        helpGrayLayout.setVisibility(View.GONE);
        helpColorLayout.setVisibility(View.GONE);
        helpShown = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // Any "receiver_finish" broadcast finishes this activity through ExitReceiver.
        resultFilter = new IntentFilter("receiver_finish");
        exitReceiver = new ExitReceiver();
        AppReceivers.register(this, exitReceiver, resultFilter);

        loadingBar = (ProgressBar) findViewById(R.id.undo_redo_loading);
        this.topLayout = (LinearLayout) this.findViewById(R.id.ll_top);
        this.optionsLayout = (LinearLayout) this.findViewById(R.id.ll_options);
        this.splashView = (ColorSplashView) this.findViewById(R.id.iv_content);
        // Marks the image unsaved on each finger-down. Returning false lets the view's own touch
        // handling go on processing the gesture.
        this.splashView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    AppConfig.isSaved = false;
                }
                return false;
            }
        });
        // Inflated with no parent; it only gets a window once the brush dialog uses it as content.
        this.aboutView = LayoutInflater.from(SplashMainActivity.this).inflate(R.layout.paint_about, null);

        this.pickingButton = (ImageView) this.findViewById(R.id.bt_picking);
        this.pickingButton.setOnClickListener(this.clickListener);
        this.helpButton = (ImageView) this.findViewById(R.id.bt_help);
        this.helpButton.setOnClickListener(this.clickListener);
        this.magnifyButton = (ImageView) this.findViewById(R.id.bt_magnify);
        this.magnifyButton.setOnClickListener(this.clickListener);
        this.brushButton = (ImageView) this.findViewById(R.id.bt_brush);
        this.brushButton.setOnClickListener(this.clickListener);
        this.undoButton = (ImageView) this.findViewById(R.id.bt_undo);
        this.undoButton.setOnClickListener(this.clickListener);
        this.redoButton = (ImageView) this.findViewById(R.id.bt_redo);
        this.redoButton.setOnClickListener(this.clickListener);
        this.saveButton = (ImageView) this.findViewById(R.id.bt_save);
        this.saveButton.setOnClickListener(this.clickListener);

        this.zoomButton = (ImageView) this.findViewById(R.id.bt_zoom);
        this.zoomButton.setOnClickListener(this.clickListener);
        this.originalButton = (ImageView) this.findViewById(R.id.bt_original);
        this.originalButton.setOnClickListener(this.clickListener);
        this.grayButton = (ImageView) this.findViewById(R.id.bt_gray);
        this.grayButton.setOnClickListener(this.clickListener);
        this.colorButton = (ImageView) this.findViewById(R.id.bt_color);
        this.colorButton.setOnClickListener(this.clickListener);
        // Starting background color for the color button as a packed ARGB int.
        int color = -12605707;
        ColorDrawable colorDrawable = new ColorDrawable(color);
        colorButton.setBackground(colorDrawable);

        this.brushPreview = (BrushPreviewView) this.aboutView.findViewById(R.id.bp_brush_attribute);
        this.drawCircleSwitch = (SwitchButton) this.aboutView.findViewById(R.id.switch_button);
        // The switch decides whether the view draws its circle; save turns the circle off while
        // rendering and turns it back on if the switch is still checked.
        this.drawCircleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (SplashMainActivity.this.drawCircleSwitch.isChecked()) {
                    SplashMainActivity.this.splashView.setNeedDrawCircle(true);
                } else {
                    SplashMainActivity.this.splashView.setNeedDrawCircle(false);
                }
            }
        });
        this.edgeSeekBar = (SeekBar) this.aboutView.findViewById(R.id.sb_edge);
        // The start value is set before the listener is attached, so the view keeps its own
        // default until the bar moves. Progress p gives a blur radius of p + 1, so 0 gives 1 and 5
        // gives 6.
        this.edgeSeekBar.setProgress(5);
        this.edgeSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        SplashMainActivity.this.splashView.setPaintBlurRadius(progress + 1);
                        SplashMainActivity.this.brushPreview.setEdge(progress + 1);
                        SplashMainActivity.this.brushPreview.updateBlur();
                        SplashMainActivity.this.brushPreview.invalidate();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
        this.opacitySeekBar = (SeekBar) this.aboutView.findViewById(R.id.sb_opacity);
        // Opacity maps progress p to alpha p + 50, so the lowest setting is 50, and the start
        // value 102 would give 152.
        this.opacitySeekBar.setProgress(102);
        this.opacitySeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        SplashMainActivity.this.splashView.setPaintAlpha(progress + 50);
                        SplashMainActivity.this.brushPreview.setOpacity(progress + 50);
                        SplashMainActivity.this.brushPreview.updateBlur();
                        SplashMainActivity.this.brushPreview.invalidate();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
        this.sizeSeekBar = (SeekBar) this.aboutView.findViewById(R.id.sb_size);
        // Sizes up to 10 are clamped to a stroke width of 10 and a radius of 5. Above that the
        // width equals the progress and the radius is progress / 2 with integer division, so 51
        // gives width 51 and radius 25.
        this.sizeSeekBar.setProgress(50);
        this.sizeSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (progress <= 10) {
                            SplashMainActivity.this.splashView.strokeWidth = 10.0F;
                            SplashMainActivity.this.splashView.setRadius(5);
                            SplashMainActivity.this.splashView.invalidate();

                            SplashMainActivity.this.brushPreview.setSize(5);
                        } else {
                            SplashMainActivity.this.splashView.strokeWidth = progress;
                            SplashMainActivity.this.splashView.setRadius(progress / 2);
                            SplashMainActivity.this.splashView.invalidate();

                            SplashMainActivity.this.brushPreview.setSize(progress / 2);
                        }
                        SplashMainActivity.this.brushPreview.invalidate();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

        this.helpPickingLayout = (LinearLayout) this.findViewById(R.id.ll_help_picking);
        this.helpMagnifyLayout = (LinearLayout) this.findViewById(R.id.ll_help_magnify);
        this.helpBrushLayout = (LinearLayout) this.findViewById(R.id.ll_help_brush);
        this.helpUndoLayout = (LinearLayout) this.findViewById(R.id.ll_help_undo);
        this.helpRedoLayout = (LinearLayout) this.findViewById(R.id.ll_help_redo);
        this.helpSaveLayout = (LinearLayout) this.findViewById(R.id.ll_help_save);
        this.helpZoomLayout = (LinearLayout) this.findViewById(R.id.ll_help_zoom);
        this.helpOriginalLayout = (LinearLayout) this.findViewById(R.id.ll_help_original);
        this.helpGrayLayout = (LinearLayout) this.findViewById(R.id.ll_help_gray);
        this.helpColorLayout = (LinearLayout) this.findViewById(R.id.ll_help_color);

        hideHelp();

        this.srcPath = getIntent().getStringExtra("paintSplashPath");
        this.loadingDialog = createLoadingDialog(this);
        // Posting waits until splashView has been attached and laid out before the loading dialog
        // is tied to it.
        splashView.post(new Runnable() {
            @Override
            public final void run() {
                ((LoadingDialog) loadingDialog).attachTo(splashView);
            }
        });

        // One output file is chosen per activity instance, and every save from this screen writes
        // to that path.
        final File paintSplashFile = PhotoFileHelper.createPhotoFile();
        this.outputPath = paintSplashFile.getAbsolutePath();

        if (splashView != null) {
            // Hands the source path to the view, which does the loading and display itself.
            splashView.setSrcPath(srcPath);
        }

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Starts FilterAppService each time the screen is created.
        Intent bubbleService = new Intent(this, FilterAppService.class);
        startService(bubbleService);
        // A freshly opened image counts as saved until the first touch-down on it.
        AppConfig.isSaved = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters only if onCreate registered the receiver, then clears the filter so a second
        // call does nothing.
        if (resultFilter != null) {
            unregisterReceiver(exitReceiver);
            resultFilter = null;
        }
        // Resets the shared static flag so this screen's unsaved state does not carry over to the
        // next screen that reads it.
        AppConfig.isSaved = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking; each start here is matched by the end call in onPause.
        MobclickAgent.onPageStart("SplashMainActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashMainActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Turns the circle off before rendering so it is not drawn into the output. The capture
     * happens synchronously inside renderResult, so turning the circle back on right after the
     * task starts does not affect the saved image.
     */
    final void save() {
        splashView.setNeedDrawCircle(false);
        // A false result means saveParams or its imageInfo was missing, or scaling failed; either
        // way only an error toast is shown.
        if (renderResult()) {
            if (resultBitmap != null) {
                new SaveTask().execute(this.resultBitmap);
                if (drawCircleSwitch.isChecked()) {
                    splashView.setNeedDrawCircle(true);
                }
            } else {
                Toast.makeText(getApplicationContext(), "Save fail", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), image.beauty.com.colordemo.R.string.edit_error,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Draws the whole image at its native size and scales it to the chosen resolution. Returns
     * false when saveParams or its imageInfo is null, or when scaling throws or runs out of
     * memory.
     */
    private boolean renderResult() {
        boolean success = true;
        if (saveParams != null) {
            ImageInfo imageInfo = saveParams.imageInfo;
            if (imageInfo != null) {
                int sourceWidth = imageInfo.width;
                int sourceHeight = imageInfo.height;
                View view = this.splashView;
                // remember the current display rect and draw the whole image
                splashView.unusedRect = new Rect(splashView.displayRect);
                // Setting the display rect to the full image bounds makes the draw below cover the
                // whole picture, not just the visible part.
                splashView.displayRect.set(0, 0, splashView.imageWidth, splashView.imageHeight);
                int width = splashView.unusedHeight =
                        Math.abs(splashView.displayRect.right - splashView.displayRect.left);
                int height = splashView.unusedHeight =
                        Math.abs(splashView.displayRect.bottom - splashView.displayRect.top);
                // The bitmap is sized from the image, not from the view, e.g. a 2000x1500 image
                // gives a 2000x1500 canvas.
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                if (bitmap != null) {
                    // Only the width is compared. With a 1000x750 target the 2000x1500 capture is
                    // scaled down; with an equal width the capture is used directly at its own
                    // height.
                    if (bitmap.getWidth() != sourceWidth) {
                        try {
                            Bitmap resultBitmap = Bitmap.createScaledBitmap(bitmap, sourceWidth, sourceHeight, true);
                            this.resultBitmap = resultBitmap;
                            // The full-size capture is recycled only after the scaled copy exists;
                            // if scaling fails it is left alone and the method reports failure.
                            bitmap.recycle();
                        } catch (Exception | OutOfMemoryError e) {
                            e.printStackTrace();
                            success = false;
                        }
                    } else {
                        this.resultBitmap = bitmap;
                    }
                } else {
                    this.resultBitmap = null;
                }
            } else {
                success = false;
            }
        } else {
            success = false;
        }
        return success;
    }

    @Override
    public void onBackPressed() {
        // When there are no unsaved edits the screen closes straight away; otherwise the user
        // chooses between saving and leaving.
        if (AppConfig.isSaved) {
            ActivityResults.finishWithReselect(this);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(SplashMainActivity.this, R.style.AlertDialogTheme);
            builder.setMessage(R.string.exit_or_save)
                    .setPositiveButton(R.string.Save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clicking the save button programmatically sends the choice through
                            // clickListener into showSaveDialog.
                            saveButton.performClick();
                        }
                    })
                    .setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityResults.finishWithReselect(SplashMainActivity.this);
                        }
                    });
            builder.create().show();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, whatever the request code, closes this screen with the exit
        // animation.
        if (resultCode != RESULT_OK) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
        }
    }

    /**
     * Finishes the activity whenever the broadcast registered in onCreate arrives.
     */
    private final class ExitReceiver
            extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            SplashMainActivity.this.finish();
        }
    }

    /**
     * Draws the view at its current on-screen size; a view that has not been laid out has zero
     * size, and Bitmap.createBitmap rejects zero dimensions.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * onPreExecute shows the loading dialog on the UI thread, doInBackground writes the bitmap
     * passed in by save, and onPostExecute reports the result and restores the view.
     */
    public final class SaveTask
            extends AsyncTask<Bitmap, Integer, Boolean> {
        @Override
        protected final Boolean doInBackground(Bitmap ... result) {
            boolean success = false;
            if (saveParams != null) {
                String format = saveParams.format;
                // The format has to be exactly ".png" or ".jpg"; any other value, or a null
                // saveParams, makes the task report failure without writing anything.
                if (".png".equals(format)) {
                    // For PNG the path's ".jpg" is replaced, e.g. "/pics/IMG_1.jpg" becomes
                    // "/pics/IMG_1.png", and the new path is stored so the share screen and the
                    // media scan use it.
                    SplashMainActivity.this.outputPath = outputPath.replace(".jpg", ".png");
                    success = BitmapSaver.savePng(result[0], outputPath);
                } else if (".jpg".equals(format)) {
                    success = BitmapSaver.saveJpg(result[0], outputPath);
                }
            }
            return success;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            SplashMainActivity.this.loadingDialog.show();
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            SplashMainActivity.this.loadingDialog.dismiss();

            // On success the bitmap is recycled, the new file is scanned into the media store and
            // passed to ShareActivity through the "extra_output" extra, and the image counts as
            // saved.
            if (result) {
                if (resultBitmap != null && !resultBitmap.isRecycled()) {
                    resultBitmap.recycle();
                    resultBitmap = null;
                }
                Toast.makeText(SplashMainActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
                Intent shareIntent = new Intent(SplashMainActivity.this, ShareActivity.class);
                shareIntent.putExtra("extra_output", outputPath);
                MediaScanner.scanImage(SplashMainActivity.this, outputPath);
                startActivity(shareIntent);
                SplashMainActivity.this.overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);

                // Puts back the display rect stored by renderResult so the user's view returns to
                // where it was before the save.
                if (splashView.unusedRect != null) {
                    splashView.displayRect.set(splashView.unusedRect);
                    splashView.invalidate();

                    splashView.unusedRect = null;
                }
                AppConfig.isSaved = true;
            } else {
                // On failure the reference is only dropped, and the display rect stays as
                // renderResult left it.
                resultBitmap = null;
                Toast.makeText(SplashMainActivity.this, "Save failed", Toast.LENGTH_SHORT).show();
            }

            // Cleared after every attempt, so the next save must supply new parameters; on the
            // remembered-settings path showSaveDialog creates a fresh SaveParams when this is
            // null.
            saveParams = null;
        }
    }
}
