/*
 * Loads the photo at the intent's path into a PaintBlurView and reserves a new photo file path at
 * startup. One shared click listener handles back (finishWithReselect), opens the effect menu as a
 * drop-down under the effect button, and hands the view's result bitmap to SaveTask. SaveTask
 * writes a JPEG off the main thread. On success it scans the file and opens the share screen with
 * its path; otherwise it shows an error toast. The Back key takes the same route as the back
 * button.
 */
package com.mibenex.blurphoto.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.base.common.ShareActivity;
import com.base.common.helper.ActivityResults;
import com.base.common.image.PhotoFileHelper;
import com.brinelin.imageeditlibrary.editimage.utils.BitmapSaver;
import com.brinelin.imageeditlibrary.editimage.utils.MediaScanner;
import com.mibenex.blurphoto.R;
import com.mibenex.blurphoto.util.EffectPopupMenu;
import com.mibenex.blurphoto.view.PaintBlurView;
import com.umeng.analytics.MobclickAgent;

/**
 * Paint blur editor: the photo with a blurred or mosaic layer that the finger or a square reveals
 * (chosen in EffectPopupMenu); save writes a new photo file and opens the share screen.
 */
public class BlurMainActivity extends Activity {
    public PaintBlurView paintBlurView;
    private EffectPopupMenu effectMenu;
    private View effectButton;
    private String savePath;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (view.getId() == R.id.iv_back) {
                ActivityResults.finishWithReselect(BlurMainActivity.this);
            } else if (view.getId() == R.id.tv_effect) {
                // The popup is built on the first tap and reused afterwards; it is focusable, so
                // it takes key input while shown.
                if (effectMenu.popupWindow == null) {
                    effectMenu.popupWindow = new PopupWindow(effectMenu.contentView,
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                }
                effectMenu.popupWindow.showAsDropDown(effectButton);
            } else if (view.getId() == R.id.tv_save) {
                Bitmap result = paintBlurView.getResultBitmap();
                // If the view gives no bitmap there is nothing to save, and the tap does nothing.
                if (result != null) {
                    new SaveTask().execute(result);
                }
            }
        }
    };

    /**
     * Opens the editor for a result with request code 18; an empty path only shows a toast.
     */
    public static void start(Activity activity, String path) {
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(activity, R.string.no_choose, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(activity, BlurMainActivity.class);
        intent.putExtra("paintBlurPath", path);
        // Request code 18 identifies this editor's answer in the caller's onActivityResult.
        activity.startActivityForResult(intent, 18);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_blur_main);
        // Fullscreen hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        paintBlurView = (PaintBlurView) findViewById(R.id.paint_blur_view);
        effectButton = findViewById(R.id.tv_effect);
        effectButton.setOnClickListener(clickListener);
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.tv_save).setOnClickListener(clickListener);
        effectMenu = new EffectPopupMenu(this);
        paintBlurView.setSrcPath(getIntent().getStringExtra("paintBlurPath"));
        // The path is made once per launch, so saving twice writes the same file again.
        savePath = PhotoFileHelper.createPhotoFile().getAbsolutePath();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes Back, so the default finish does not also run.
            ActivityResults.finishWithReselect(this);
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call for session tracking.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private final class SaveTask extends AsyncTask<Bitmap, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Bitmap... bitmaps) {
            // Runs on a worker thread; the returned Boolean picks the toast and whether the share
            // screen opens.
            return BitmapSaver.saveJpg(bitmaps[0], savePath);
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            if (saved) {
                Toast.makeText(BlurMainActivity.this, R.string.saved, Toast.LENGTH_SHORT).show();
                MediaScanner.scanImage(getApplicationContext(), savePath);
                Intent intent = new Intent(BlurMainActivity.this, ShareActivity.class);
                // The saved file's path travels under the key extra_output.
                intent.putExtra("extra_output", savePath);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
            } else {
                Toast.makeText(BlurMainActivity.this, R.string.save_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
