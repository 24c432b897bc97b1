/*
 * Shows a photo in a SplashView, lets the user pick mask effects from a horizontal list, and saves
 * the composited image. start() launches the activity with a photo path. Picking an effect swaps
 * the mask, overlay and frame bitmaps inside the SplashView and recomposes it. Tapping save either
 * reuses a stored quality and format or opens a save dialog; save() then renders the view at image
 * size, scales it to the chosen resolution, writes it in an AsyncTask and opens ShareActivity. The
 * static AppConfig.isSaved flag records whether the current edits are saved, and onBackPressed
 * reads it to decide whether to prompt.
 */
package image.beauty.com.colordemo;

import adapter.EffectAdapter;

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
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.StickerResources;

import com.base.common.ShareActivity;
import com.base.common.helper.AppReceivers;
import com.base.common.save.ImageInfo;
import com.base.common.save.ImageSaver;
import com.base.common.save.SaveCallback;
import com.base.common.save.SaveParams;
import com.base.common.helper.ActivityResults;
import com.base.common.helper.PageScroller;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.image.AppConfig;
import com.base.common.image.PhotoFileHelper;
import com.base.common.image.ResolutionHelper;
import com.brinelin.imageeditlibrary.BaseActivity;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.utils.BitmapSaver;
import com.brinelin.imageeditlibrary.editimage.utils.MediaScanner;
import com.progress.loading.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import view.SplashView;

public class SplashActivity extends BaseActivity {

    /**
     * @param activity  调用方Activity
     * @param photoPath 图片路径
     */
    public static void start(final Activity activity, final String photoPath) {
        // A null or empty path only shows a toast, and no activity is started.
        if (TextUtils.isEmpty(photoPath)) {
            Toast.makeText(activity, R.string.no_choose, Toast.LENGTH_SHORT).show();
        } else {
            Intent starter = new Intent(activity, SplashActivity.class);
            starter.putExtra("photoPath", photoPath);
            // The result comes back to the caller's onActivityResult under request code 17.
            activity.startActivityForResult(starter, 17);
        }
    }

    /**
     * Read from the "photoPath" extra; it is both the preview source and the file whose
     * resolutions the save options are built from.
     */
    private String photoPath;
    /**
     * Chosen once in onCreate, so every save from this screen writes to the same file; the .png
     * rewrite in doInBackground stays in this field.
     */
    String savePath;
    /**
     * Filled by prepareSaveBitmap and recycled only after a successful write.
     */
    Bitmap resultBitmap;

    private IntentFilter receiverFilter;
    private FinishReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        // 隐藏手机顶部状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        splashView = (SplashView) findViewById(R.id.splash_view);
        saveView = (TextView) findViewById(R.id.tv_save);
        saveView.setOnClickListener(clickListener);
        backView = (ImageView) findViewById(R.id.iv_back);
        backView.setOnClickListener(clickListener);
        recyclerView = (RecyclerView) findViewById(R.id.rv_effect);
        effectAdapter = new EffectAdapter(this);
        recyclerView.setAdapter(effectAdapter);
        layoutManager = new SpeedLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // The index selects from four parallel arrays in StickerResources: masks, rotations,
        // overlays and frames.
        effectAdapter.effectSelectedListener = new EffectAdapter.OnEffectSelectedListener() {
            @Override
            public void onEffectSelected(final int index) {
                PageScroller.scrollOneStepToward(recyclerView, index);
                SplashView view = splashView;
                // The previous mask is recycled before the new one is decoded, so two full masks
                // are not held at once.
                if (view.mask != null) {
                    view.mask.recycle();
                }
                view.mask = BitmapFactory.decodeResource(view.getResources(), StickerResources.maskIds[index]);
                view.rotation = StickerResources.splashOffsets[index];
                int overlayId = StickerResources.shadeStrokeIds[index];
                // An overlay id of -1 means the effect has no overlay, so any existing overlay is
                // recycled and cleared.
                if (overlayId != -1) {
                    view.overlay = BitmapFactory.decodeResource(view.getResources(), overlayId);
                } else if (view.overlay != null) {
                    view.overlay.recycle();
                    view.overlay = null;
                }
                // The frame is cleared first, so an index past the end of frameIds leaves the view
                // with no frame.
                if (view.frame != null) {
                    view.frame.recycle();
                    view.frame = null;
                }
                // 并非每个效果都带有边框
                if (index < StickerResources.frameIds.length) {
                    view.frame = BitmapFactory.decodeResource(view.getResources(), StickerResources.frameIds[index]);
                }
                // The mask size is cached here because updateMatrix runs next and comes after it.
                view.maskWidth = view.mask.getWidth();
                view.maskHeight = view.mask.getHeight();
                // The old buffer is released and nulled before the matrix and composite are
                // rebuilt for the new mask.
                if (view.buffer != null) {
                    view.buffer.recycle();
                    view.buffer = null;
                }
                view.updateMatrix();
                view.composeImage();
                view.invalidate();
                // A new effect counts as an unsaved change, so pressing back will prompt again.
                AppConfig.isSaved = false;
            }
        };
        effectAdapter.maskToggleListener = new EffectAdapter.OnMaskToggleListener() {
            @Override
            public void onMaskToggle() {
                SplashView view = splashView;
                // The cover is toggled only when both source and cover are loaded; the view is
                // recomposed and redrawn either way.
                if (view.source != null && view.cover != null) {
                    if (!view.showCover) {
                        view.showCover = true;
                    } else {
                        view.showCover = false;
                    }
                }
                view.composeImage();
                view.invalidate();
            }
        };
        photoPath = getIntent().getStringExtra("photoPath");
        savePath = PhotoFileHelper.createPhotoFile().getAbsolutePath();
        loadingDialog = BaseActivity.createLoadingDialog(this);
        // Deferred with post so the loading dialog attaches to the view only after the view is
        // attached to its window.
        splashView.post(new Runnable() {
            @Override
            public void run() {
                ((LoadingDialog) loadingDialog).attachTo(splashView);
            }
        });
        splashView.setSrcPath(photoPath);
        // 广播接收者
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("receiver_finish");
        receiverFilter.addAction("finish_activity");
        finishReceiver = new FinishReceiver();
        // Registered here and unregistered in onDestroy.
        AppReceivers.register(this, finishReceiver, receiverFilter);
        // 去掉默认背景，优化绘制
        getWindow().setBackgroundDrawable(null);
        // Each new editing session starts unsaved.
        AppConfig.isSaved = false;
    }

    TextView saveView;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v.equals(saveView)) {
                boolean needShow = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(
                        "splash_mask_save_dialog_need_show", true);
                // A false flag means the user earlier chose not to see the save dialog again.
                if (!needShow) {
                    String quality = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(
                            "splash_mask_save_quality_without_show_save_dialog", null);
                    String format = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(
                            "splash_mask_save_format_without_show_save_dialog", null);
                    // Both stored values must be present to save silently. They are written
                    // together in onSave, when the user chose not to see the dialog again.
                    if (!(quality == null || format == null)) {
                        if (saveParams == null) {
                            saveParams = new SaveParams();
                        }
                        ArrayList<ImageInfo> infos = ResolutionHelper
                                .buildResolutionsForFile(getResources(), photoPath);
                        // The stored label is matched against the resolutions built for the
                        // current photo, since those depend on the photo's size.
                        ImageInfo imageInfo = ResolutionHelper.findResolution(infos, quality);
                        saveParams.imageInfo = imageInfo;
                        saveParams.format = format;
                        save();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.save_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ArrayList<ImageInfo> infos = ResolutionHelper.buildResolutionsForFile(getResources(), photoPath);
                    ImageSaver imageSaver = new ImageSaver(SplashActivity.this, "Original", ".jpg",
                            savePath, infos, new SaveCallback() {
                        @Override
                        public void onSave(SaveParams params, boolean selected) {
                            // When selected is false, the dialog is turned off for later saves and
                            // the chosen label and format are stored for the branch above to read.
                            if (!selected) {
                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                                        .putBoolean("splash_mask_save_dialog_need_show", false).commit();
                                String quality = ResolutionHelper.getResolutionLabel(params);
                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                                        .putString("splash_mask_save_quality_without_show_save_dialog",
                                                quality).putString(
                                        "splash_mask_save_format_without_show_save_dialog", params.format)
                                        .commit();
                            }
                            saveParams = params;
                            save();
                        }

                        @Override
                        public void onError() {
                            Toast.makeText(getApplicationContext(), R.string.edit_error,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    imageSaver.show();
                }
            } else if (v.equals(backView)) {
                // Routed through onBackPressed so an unsaved image still gets the save-or-exit
                // prompt.
                onBackPressed();
            }
        }
    };
    SaveParams saveParams;

    final void save() {
        // The loading dialog is shown before the bitmap is prepared. On either failure branch
        // below it is dismissed here; otherwise SaveImageTask dismisses it.
        loadingDialog.show();
        boolean ok = prepareSaveBitmap();
        if (!ok) {
            loadingDialog.dismiss();
            Toast.makeText(getApplicationContext(), R.string.edit_error, Toast.LENGTH_SHORT).show();
        } else if (resultBitmap != null) {
            new SaveImageTask().execute(resultBitmap);
        } else {
            loadingDialog.dismiss();
            Toast.makeText(getApplicationContext(), "Save fail", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * async
     * params: Bitmap
     * progress: Float
     * result: Boolean
     */
    public final class SaveImageTask extends AsyncTask<Bitmap, Float, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            // Only the exact strings ".png" and ".jpg" are written; any other format, or null
            // saveParams, returns false.
            if (saveParams != null) {
                String format = saveParams.format;
                if (".png".equals(format)) {
                    // The extension in the path is switched so the file name matches the PNG data.
                    savePath = savePath.replace(".jpg", ".png");
                    return BitmapSaver.savePng(params[0], savePath);
                } else if (".jpg".equals(format)) {
                    return BitmapSaver.saveJpg(params[0], savePath);
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean ok) {
            super.onPostExecute(ok);
            // The dialog is closed at once, and the rest of the handling runs 200 ms later on the
            // main thread.
            loadingDialog.dismiss();
            // 延迟200毫秒后处理保存结果
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ok) {
                        // On success the saved bitmap is recycled, the file is passed to the media
                        // scanner, ShareActivity opens with the path, the view bounds are restored
                        // and the session is marked saved.
                        if (resultBitmap != null && !resultBitmap.isRecycled()) {
                            resultBitmap.recycle();
                            resultBitmap = null;
                        }
                        Toast.makeText(SplashActivity.this, getResources().getString(R.string.saved),
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(SplashActivity.this, ShareActivity.class);
                        intent.putExtra("extra_output", savePath);
                        MediaScanner.scanImage(getApplicationContext(), savePath);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
                        // This undoes the full-size bounds set by renderToBitmap, so the on-screen
                        // preview goes back to its earlier area.
                        rollbackSplashClipRect();
                        AppConfig.isSaved = true;
                    } else {
                        resultBitmap = null;
                        Toast.makeText(SplashActivity.this, "Save failed", Toast.LENGTH_SHORT).show();
                    }
                    // The parameters are cleared after every result, so each save needs fresh ones
                    // from the dialog or from the stored preferences.
                    saveParams = null;
                }
            }, 200);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Without this the loading dialog would stay open if the task were cancelled.
            loadingDialog.dismiss();
        }
    }

    /**
     * 恢复 SplashView 渲染前的绘制区域
     */
    private void rollbackSplashClipRect() {
        // clipRect holds the bounds that renderToBitmap saved; after they are copied back it is
        // nulled, so a second call does nothing.
        if (splashView != null) {
            SplashView splashView = this.splashView;
            if (splashView.clipRect != null) {
                splashView.bounds.set(splashView.clipRect);
                splashView.invalidate();
                splashView.clipRect = null;
            }
        }
    }

    /**
     * Returns false when no parameters or image info are set, or when scaling throws. For example,
     * a 3000-pixel-wide render with a chosen 1500 by 1000 resolution is scaled to 1500 by 1000 and
     * the render is recycled; a render that is already 1500 wide is used as is.
     */
    private boolean prepareSaveBitmap() {
        boolean prepare = false;
        if (saveParams != null && saveParams.imageInfo != null) {
            ImageInfo imageInfo = saveParams.imageInfo;
            int width = imageInfo.width;
            int height = imageInfo.height;
            // 宽度与所选分辨率不同时，缩放到所选分辨率
            Bitmap bitmap = renderToBitmap(splashView);
            // Only the width is compared, so a matching width with a different height is not
            // rescaled.
            if (bitmap != null && bitmap.getWidth() != width) {
                try {
                    // OutOfMemoryError is caught separately because it is an Error, not an
                    // Exception; either way prepare stays false.
                    resultBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    bitmap.recycle();
                    prepare = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            } else {
                resultBitmap = bitmap;
                prepare = true;
            }
        }
        return prepare;
    }

    /**
     * This changes the view's bounds and leaves clipRect set, so the caller must later call
     * rollbackSplashClipRect to restore the preview area.
     */
    private Bitmap renderToBitmap(View view) {
        SplashView splashView = this.splashView;
        // 记下当前绘制区域，按原图尺寸渲染
        splashView.clipRect = new Rect(splashView.bounds);
        // The bounds cover the whole source image, so the render is at image resolution and not at
        // the on-screen crop.
        splashView.bounds.set(0, 0, splashView.imageWidth, splashView.imageHeight);
        int width = this.splashView.getViewWidth();
        int height = this.splashView.getViewHeight();
        Bitmap vb;
        try {
            // The bitmap is sized from getViewWidth and getViewHeight, and the view passed in is
            // drawn into it.
            vb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(vb));
        } catch (OutOfMemoryError e) {
            // If the ARGB_8888 bitmap (4 bytes per pixel) cannot be allocated, the render is
            // retried at ARGB_4444 (2 bytes per pixel), which halves the memory but lowers color
            // depth.
            vb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            view.draw(new Canvas(vb));
        }
        return vb;
    }

    private Dialog loadingDialog;

    @Override
    public void onBackPressed() {
        // Once saved, back closes at once; otherwise a dialog offers to save or exit.
        if (AppConfig.isSaved) {
            ActivityResults.finishWithReselect(this);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder
                    (SplashActivity.this, R.style.AlertDialogTheme);
            builder.setMessage(R.string.exit_or_save).setPositiveButton(R.string.Save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // performClick runs the same save path as tapping the save button, including
                    // the stored-preference shortcut.
                    saveView.performClick();
                }
            }).setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityResults.finishWithReselect(SplashActivity.this);
                }
            });
            builder.create().show();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking is started here and ended in onPause, so the two calls stay paired across
        // the lifecycle.
        MobclickAgent.onPageStart("SplashActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window does not outlive the
        // activity.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
        if (this.splashView != null) {
            this.splashView.setBackground(null);
            SplashView splashView = this.splashView;
            // Destroy all references
            if (splashView.source != null && !splashView.source.isRecycled()) {
                splashView.source.recycle();
                splashView.source = null;
            }
            if (splashView.cover != null && !splashView.cover.isRecycled()) {
                splashView.cover.recycle();
                splashView.cover = null;
            }
            if (splashView.mask != null && !splashView.mask.isRecycled()) {
                splashView.mask.recycle();
                splashView.mask = null;
            }
            if (splashView.buffer != null && !splashView.buffer.isRecycled()) {
                splashView.buffer.recycle();
                splashView.buffer = null;
            }
            if (splashView.frame != null && !splashView.frame.isRecycled()) {
                splashView.frame.recycle();
                splashView.frame = null;
            }
            if (splashView.overlay != null && !splashView.overlay.isRecycled()) {
                splashView.overlay.recycle();
                splashView.overlay = null;
            }
            this.splashView = null;
        }
        // The adapter is detached from the list before both references are dropped.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        if (effectAdapter != null) {
            effectAdapter = null;
        }
        // The shared static flag is reset so the next instance does not start out marked as saved.
        AppConfig.isSaved = false;
    }

    /**
     * 接收结束广播以关闭Activity
     */
    private final class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // "receiver_finish" closes the screen with the exit animation, while
                // "finish_activity" closes it with the default transition.
                if (action.equals("receiver_finish")) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                } else if (action.equals("finish_activity")) {
                    finish();
                }
            }
        }
    }

    /**
     * Assigned in onCreate; splashView is set to null in onDestroy once its bitmaps have been
     * released.
     */
    SplashView splashView;
    RecyclerView recyclerView;
    private EffectAdapter effectAdapter;
    private LinearLayoutManager layoutManager;
    private ImageView backView;
}
