/*
 * Hosts a photo editor that blurs an image through a shaped shade drawn by BlurView, then saves
 * the whole result as a file. Two seek bars set the blur radius and the shade level, and a
 * horizontal shape list swaps the shade bitmap; each edit clears the static AppConfig.isSaved flag
 * so that leaving prompts to save. Saving picks a resolution and format from a dialog or from
 * stored preferences, captures BlurView at full image size, scales it, and writes it on a
 * background AsyncTask. After a successful write the file is media-scanned and ShareActivity is
 * opened, and broadcasts can close the screen at any time.
 */
package image.beauty.com.colordemo;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import adapter.ShapeAdapter;
import app.resources.StickerResources;
import com.base.common.ShareActivity;
import com.base.common.helper.AppReceivers;
import com.base.common.save.ImageSaver;
import com.base.common.save.ImageInfo;
import com.base.common.save.SaveCallback;
import com.base.common.save.SaveParams;
import com.base.common.helper.ActivityResults;
import com.base.common.helper.PageScroller;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.image.AppConfig;
import com.base.common.image.PhotoFileHelper;
import com.base.common.image.ResolutionHelper;
import com.brinelin.imageeditlibrary.BaseActivity;
import com.brinelin.imageeditlibrary.editimage.utils.BitmapSaver;
import com.brinelin.imageeditlibrary.editimage.utils.MediaScanner;
import com.progress.loading.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import view.BlurView;

public class BlurPhotoActivity extends BaseActivity {

    /**
     * Intent extra key that carries the source photo path from start() to onCreate.
     */
    public static String PHOTO_PATH_EXTRA = "blurPhotoPath";

    private FrameLayout shadeTouchLayout;
    private FrameLayout blurTouchLayout;
    SeekBar shadeSeekBar;
    SeekBar blurSeekBar;
    BlurView blurView;
    RecyclerView shapeList;
    private ShapeAdapter shapeAdapter;
    private LinearLayoutManager layoutManager;
    private ImageView backButton;
    TextView saveButton;

    private String srcPath;
    private IntentFilter receiverFilter;
    private FinishReceiver finishReceiver;
    private Dialog loadingDialog;

    /**
     * Resolution and format for the current save, filled from the save dialog or from stored
     * preferences; SaveTask sets it back to null after every attempt.
     */
    SaveParams saveOptions;

    /**
     * Output file path made in onCreate; SaveTask rewrites its ".jpg" suffix to ".png" when PNG is
     * chosen.
     */
    String savePath;

    /**
     * Bitmap handed to SaveTask, which recycles it after a successful write.
     */
    Bitmap resultBitmap;


    public static void start(Activity context, String path) {
        // An empty or null path only shows a toast, and nothing is started.
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(context, R.string.no_choose, Toast.LENGTH_SHORT).show();
            return;
        } else {
            Intent intent = new Intent(context, BlurPhotoActivity.class);
            intent.putExtra(PHOTO_PATH_EXTRA, path);
            // Request code 17 reaches the caller's onActivityResult when this screen finishes.
            context.startActivityForResult(intent, 17);
            return;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(saveButton)) {
                // Defaults to true, so the save dialog shows until the user opts out in it.
                boolean isShow = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("blur_mask_save_dialog_need_show", true);

                if (! isShow) {
                    String quality = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("blur_mask_save_quality_without_show_save_dialog", null);
                    String format = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("blur_mask_save_format_without_show_save_dialog", null);

                    // Both values are written together in onSave, so one is missing only if the
                    // stored preferences were changed some other way.
                    if (quality == null || format == null) {
                        Toast.makeText(getApplicationContext(), R.string.save_error, Toast.LENGTH_SHORT).show();
                    } else {
                        if (saveOptions == null) {
                            saveOptions = new SaveParams();
                        }

                        // The stored quality is a label, so it is matched against the resolutions
                        // built for this source file, which may differ from the last photo saved.
                        ArrayList<ImageInfo> alInfos = ResolutionHelper.buildResolutionsForFile(getResources(),
                                srcPath);
                        ImageInfo info = ResolutionHelper.findResolution(alInfos, quality);
                        saveOptions.imageInfo = info;
                        saveOptions.format = format;
                        savePhoto();
                    }
                } else {
                    ArrayList<ImageInfo> alInfos = ResolutionHelper.buildResolutionsForFile(getResources(), srcPath);
                    // The save dialog is passed the output path and the available resolutions; its
                    // callback stores the choice and runs the same savePhoto path as the branch
                    // above.
                    ImageSaver imgSaver = new ImageSaver(BlurPhotoActivity.this, "Original", ".jpg", savePath, alInfos,
                            new SaveCallback() {
                                @Override
                                public void onSave(SaveParams params, boolean showDialogNextTime) {

                                    // Opting out of the dialog stores the chosen resolution label
                                    // and format, which the no-dialog branch above reads on later
                                    // saves.
                                    if (!showDialogNextTime) {
                                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                                .edit().putBoolean("blur_mask_save_dialog_need_show", false).commit();

                                        String quality = ResolutionHelper.getResolutionLabel(params);
                                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                                .edit().putString("blur_mask_save_quality_without_show_save_dialog", quality)
                                                .putString("blur_mask_save_format_without_show_save_dialog", params.format).commit();
                                    }

                                    saveOptions = params;
                                    savePhoto();
                                }

                                @Override
                                public void onError() {
                                    Toast.makeText(getApplicationContext(), com.brinelin.imageeditlibrary.R.string.edit_error, Toast.LENGTH_SHORT).show();
                                }
                            });

                    imgSaver.show();
                }

            } else if (v.equals(backButton)) {
                onBackPressed();
            }
        }


    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_blur_photo);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        shadeTouchLayout = (FrameLayout) findViewById(R.id.sb_shade_touch_layout);
        blurTouchLayout = (FrameLayout) findViewById(R.id.sb_blur_touch_layout);

        blurView = (BlurView) findViewById(R.id.blur_view);

        backButton = (ImageView) findViewById(R.id.iv_blur_back);
        backButton.setOnClickListener(clickListener);


        saveButton = (TextView) findViewById(R.id.tv_blur_save);
        saveButton.setOnClickListener(clickListener);


        shapeList = (RecyclerView) findViewById(R.id.rv_shape);
        shapeAdapter = new ShapeAdapter(this);
        shapeList.setAdapter(shapeAdapter);
        layoutManager = new SpeedLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        shapeList.setLayoutManager(layoutManager);

        // The shade toggle switches between the blurred and plain images; composeImage rebuilds
        // the composite before invalidate redraws it.
        shapeAdapter.shadeToggleListener = new ShapeAdapter.OnShadeToggleListener() {
            @Override
            public void onShadeToggle() {
                blurView.showBlurred = !blurView.showBlurred;
                blurView.composeImage();
                blurView.invalidate();
            }
        };

        shapeAdapter.shapeSelectedListener = new ShapeAdapter.OnShapeSelectedListener() {
            @Override
            public void onShapeSelected(int position) {
                PageScroller.scrollOneStepToward(shapeList, position);

                // replace the shape bitmap with the selected one
                if (blurView.shade != null) {
                    blurView.shade.recycle();
                }
                blurView.shade = BitmapFactory.decodeResource(blurView.getResources(),
                        StickerResources.shadeIds[position]);
                // Each shape index has a matching entry in StickerResources.shadeOffsets, which is
                // used as the view's rotation.
                blurView.rotation = StickerResources.shadeOffsets[position];
                // The alpha mask is rebuilt from the new shade only when one already exists.
                if (blurView.shadeAlpha != null) {
                    blurView.shadeAlpha = blurView.shade.extractAlpha();
                }
                blurView.shadeWidth = blurView.shade.getWidth();
                blurView.shadeHeight = blurView.shade.getHeight();
                // The cached buffer is recycled and set to null before updateMatrix and
                // composeImage run with the new shade's size.
                if (blurView.buffer != null) {
                    blurView.buffer.recycle();
                    blurView.buffer = null;
                }
                blurView.updateMatrix();
                blurView.composeImage();
                blurView.invalidate();

                // Marks unsaved changes so that onBackPressed asks before leaving.
                AppConfig.isSaved = false;
            }
        };

        // forward touches on the wider layout to the seek bar's vertical center
        shadeTouchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect thumbRect = new Rect();
                shadeSeekBar.getHitRect(thumbRect);
                // The y value is pinned to the middle of the bar's hit rect, so vertical position
                // inside the wider layout does not matter.
                float ry = thumbRect.top + thumbRect.height() / 2;
                float rx = event.getX() - thumbRect.left;
                // x is shifted by the bar's left edge and clamped to its width. For example, with
                // left 40 and width 600, a touch at x 20 gives 0 and a touch at 700 gives 600.
                if (rx < 0) {
                    rx = 0;
                } else if (rx > thumbRect.width()) {
                    rx = thumbRect.width();
                }
                MotionEvent ev = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                        event.getAction(), rx, ry, event.getMetaState());
                return shadeSeekBar.onTouchEvent(ev);
            }
        });

        // Same forwarding as the shade layout above, aimed at the blur bar.
        blurTouchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect thumbRect = new Rect();
                blurSeekBar.getHitRect(thumbRect);
                float ry = thumbRect.top + thumbRect.height() / 2;
                float rx = event.getX() - thumbRect.left;
                if (rx < 0) {
                    rx = 0;
                } else if (rx > thumbRect.width()) {
                    rx = thumbRect.width();
                }
                MotionEvent ev = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                        event.getAction(), rx, ry, event.getMetaState());
                return blurSeekBar.onTouchEvent(ev);
            }
        });

        blurSeekBar = (SeekBar) findViewById(R.id.sb_blur);
        // The listener is attached after this call, so the starting progress does not reach
        // setRadio.
        blurSeekBar.setProgress(57);
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar sb) {
                // The blur is recomputed only when the drag ends; progress changes during the drag
                // only store the radius.
                blurView.getBlurBitmap();
                blurView.composeImage();
                blurView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {
            }

            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                // The radius is offset by 10, so progress 0 gives 10 and the starting 57 gives 67.
                blurView.setRadio(progress + 10);

                AppConfig.isSaved = false;
            }
        });

        shadeSeekBar = (SeekBar) findViewById(R.id.sb_shade);
        shadeSeekBar.setProgress(0);
        shadeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar sb) {
                blurView.composeImage();
                blurView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar sb) {
            }

            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                // Progress 0 turns the shade off; any other value turns it on with level progress
                // + 1, so 1 gives 2.
                if (progress == 0) {
                    blurView.setDrawShade(false);
                } else {
                    blurView.setDrawShade(true);
                    blurView.setNormal(progress + 1);
                }

                AppConfig.isSaved = false;
            }
        });

        srcPath = getIntent().getStringExtra(PHOTO_PATH_EXTRA);
        // The output file path is fixed once per screen, so repeated saves reuse this path.
        savePath = PhotoFileHelper.createPhotoFile().getAbsolutePath();

        loadingDialog = createLoadingDialog(BlurPhotoActivity.this);

        // Attaching is posted so it runs after blurView has been laid out.
        blurView.post(new Runnable() {
            public void run() {
                ((LoadingDialog) loadingDialog).attachTo(blurView);
            }
        });

        blurView.setSrcPath(srcPath);

        receiverFilter = new IntentFilter();
        receiverFilter.addAction("receiver_finish");
        receiverFilter.addAction("finish_activity");

        finishReceiver = new FinishReceiver();
        // Either of the two actions in the filter closes this screen through FinishReceiver.
        AppReceivers.register(this, finishReceiver, receiverFilter);

        // Removes the window background, since BlurView covers the screen.
        getWindow().setBackgroundDrawable(null);
        AppConfig.isSaved = false;
    }

    /**
     * Shows the loading dialog before the bitmap is captured. On the two failure branches the
     * dialog is dismissed here, since SaveTask is not started.
     */
    void savePhoto() {
        loadingDialog.show();
        {
            // prepareSaveBitmap can return true with a null resultBitmap when the capture is null,
            // which is why a third branch checks for null.
            if (! prepareSaveBitmap()) {
                loadingDialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.edit_error, Toast.LENGTH_SHORT).show();
            } else if (resultBitmap != null) {
                new SaveTask().execute(resultBitmap);
            } else {
                loadingDialog.dismiss();
                Toast.makeText(BlurPhotoActivity.this, "Save fail", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns false when no options or no resolution are set, or when scaling fails; otherwise it
     * returns true and leaves the bitmap to save in resultBitmap.
     */
    private boolean prepareSaveBitmap() {
        // get result bitmap
        boolean result = false;
        if (saveOptions != null) {
            int w = 0, h = 0;
            ImageInfo info = saveOptions.imageInfo;
            if (info != null) {
                w = info.width;
                h = info.height;
            } else {
                return false;
            }
            Bitmap bitmap = captureBlurBitmap(blurView);
            // Only the width is compared. For example, a 1080-wide capture with a 2160 x 2880
            // target is scaled, while a capture whose width already matches is kept at its own
            // height.
            if (bitmap != null && bitmap.getWidth() != w) {
                try {
                    resultBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
                    // The full-size capture is recycled once the scaled copy exists, so only the
                    // copy is held.
                    bitmap.recycle();
                    result = true;
                } catch (Exception | OutOfMemoryError ex) {
                    result = false;
                    ex.printStackTrace();
                }
            } else {
                result = true;
                resultBitmap = bitmap;
            }
        }
        return result;
    }

    @Override
    public void onBackPressed()
    {
        // After a successful save the screen closes at once; otherwise a dialog offers to save or
        // to exit without saving.
        if (AppConfig.isSaved) {
            ActivityResults.finishWithReselect(this);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            builder.setMessage(R.string.exit_or_save)
                    .setPositiveButton(R.string.Save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Saving from this dialog goes through the same click handler as the
                            // save button, including the optional save dialog.
                            saveButton.performClick();
                        }
                    })
                    .setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityResults.finishWithReselect(BlurPhotoActivity.this);
                        }
                    });
            builder.create().show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and resume are paired with page end and pause in onPause, under the same page
        // name.
        MobclickAgent.onPageStart("BlurPhotoActivity");
        MobclickAgent.onResume(BlurPhotoActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BlurPhotoActivity");
        MobclickAgent.onPause(BlurPhotoActivity.this);
    }

    @Override
    protected void onDestroy() {

        // A loading dialog still showing is dismissed before the activity is destroyed, so its
        // window does not outlive the activity.
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();

        super.onDestroy();

        // The receiver registered in onCreate is unregistered here.
        if (finishReceiver != null)
            unregisterReceiver(finishReceiver);

        // Each BlurView bitmap is checked for null and for being recycled, so none is recycled
        // twice; blurView is then set to null, which SaveTask's delayed callback checks.
        if (blurView != null) {
            blurView.setBackground(null);
            if (blurView.source != null && !blurView.source.isRecycled()) {
                blurView.source.recycle();
                blurView.source = null;
            }
            if (blurView.blurred != null && !blurView.blurred.isRecycled()) {
                blurView.blurred.recycle();
                blurView.blurred = null;
            }
            if (blurView.shade != null && !blurView.shade.isRecycled()) {
                blurView.shade.recycle();
                blurView.shade = null;
            }
            if (blurView.buffer != null && !blurView.buffer.isRecycled()) {
                blurView.buffer.recycle();
                blurView.buffer = null;
            }
            blurView = null;
        }

        if (shapeList != null) {
            shapeList.setAdapter(null);
            shapeList = null;
        }

        if (shapeAdapter != null) {
            shapeAdapter = null;
        }

        // isSaved is static, so it is reset here to keep the flag from carrying over to the next
        // editor.
        AppConfig.isSaved = false;
    }

    /**
     * Writes the bitmap passed to execute() to savePath off the main thread, then reports the
     * result on the main thread.
     */
    public final class SaveTask extends AsyncTask<Bitmap, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Bitmap... lists) {
            if (saveOptions != null) {
                String format = saveOptions.format;
                // Only ".png" and ".jpg" are written; any other format, or null options, returns
                // false.
                if (".png".equals(format)) {
                    // The path field itself is changed, so the share screen and media scan below
                    // use the .png name.
                    savePath = savePath.replace(".jpg", ".png");
                    return BitmapSaver.savePng(lists[0], savePath);
                } else if (".jpg".equals(format)) {
                    return BitmapSaver.saveJpg(lists[0], savePath);
                }
            }
            return Boolean.FALSE;
        }

        /**
         * A cancelled task never reaches onPostExecute, so the dialog is dismissed here as well.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            loadingDialog.dismiss();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            loadingDialog.dismiss();

            // The result is handled 200 ms after the loading dialog is dismissed. The Runnable
            // checks blurView, which is null if the activity has been destroyed within that
            // delay.
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                // The saved bitmap is no longer needed once it is written to the
                                // file.
                                if (resultBitmap != null && ! resultBitmap.isRecycled()) {
                                    resultBitmap.recycle();
                                    resultBitmap = null;
                                }
                                Toast.makeText(BlurPhotoActivity.this, getResources().getString(R.string.saved), Toast.LENGTH_SHORT)
                                        .show();

                                Intent intent = new Intent(BlurPhotoActivity.this, ShareActivity.class);
                                intent.putExtra("extra_output", savePath);
                                MediaScanner.scanImage(getApplicationContext(), savePath);
                                startActivity(intent);
                                overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
                                // restore the display bounds changed for capturing
                                if (blurView != null && blurView.viewRect != null) {
                                    blurView.bounds.set(blurView.viewRect);
                                    blurView.invalidate();
                                    blurView.viewRect = null;
                                }
                                AppConfig.isSaved = true;
                            } else {
                                // On failure the reference is dropped without being recycled.
                                resultBitmap = null;
                                Toast.makeText(BlurPhotoActivity.this, "Save failed", Toast.LENGTH_SHORT).show();
                            }
                            // Clearing the options on both paths means the no-dialog branch of the
                            // click handler builds a new SaveParams next time.
                            saveOptions = null;
                        }
                    }, 200);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Saves the current display bounds in viewRect and widens them to the whole image, then draws
     * the view into a new bitmap; SaveTask restores the bounds after a successful save.
     */
    private Bitmap captureBlurBitmap(View v) {
        // remember the current bounds and draw the whole image
        blurView.viewRect = new Rect(blurView.bounds);
        blurView.bounds.set(0, 0, blurView.imageWidth, blurView.imageHeight);
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(blurView.getViewWidth(), blurView.getViewHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            v.draw(canvas);
        } catch (OutOfMemoryError e) {
            // On out-of-memory the capture is retried with ARGB_4444, at 2 bytes per pixel instead
            // of 4; for a 1000 x 1000 view that is about 2 MB instead of 4 MB.
            bitmap = Bitmap.createBitmap(blurView.getViewWidth(), blurView.getViewHeight(),
                    Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            v.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Closes the screen on either registered action; "receiver_finish" also plays the exit
     * animation, while "finish_activity" uses the default transition.
     */
    private final class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored.
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals("receiver_finish")) {
                    BlurPhotoActivity.this.finish();
                    overridePendingTransition(0, R.anim.activity_out);
                } else if (action.equals("finish_activity")) {
                    BlurPhotoActivity.this.finish();
                }
            }
        }
    }
}
