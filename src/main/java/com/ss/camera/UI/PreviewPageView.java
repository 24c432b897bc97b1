package com.ss.camera.UI;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.progress.loading.LoadingDialog;
import com.selfiecam.photoeditor.R;
import com.ss.camera.MainActivity;
import com.ss.camera.media.ImageRepository;

/**
 * The page that shows the photo just taken when it is not saved at once (auto-save off), over the
 * camera preview, with a loading dialog while the photo is read.
 */
public class PreviewPageView extends FrameLayout {

    public LoadingDialog loadingDialog;
    public final ImageView previewImage;

    public PreviewPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        previewImage = new ImageView(context);
        previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(previewImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Loads the last photo into the page. */
    public void show(MainActivity activity) {
        setVisibility(View.VISIBLE);
        activity.uiManager.showLastImage();
    }

    public void showPlaceholder() {
        previewImage.setImageResource(R.drawable.gallery);
    }

    /**
     * The power-of-two sample size that fits the last photo into this page, or -1 when it cannot be
     * read.
     */
    public int computeSampleSize(BitmapFactory.Options options) {
        // This is a bounds-only decode: it fills outWidth and outHeight without allocating pixels.
        // The flag stays set on the caller's options.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(ImageRepository.filePath, options);
        // A missing or unreadable file gives no positive size, hence -1.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return -1;
        }
        // Taking the larger of view and screen means an unmeasured view (size 0) still gets a
        // full-screen target.
        int width = Math.max(getWidth(), getResources().getDisplayMetrics().widthPixels);
        int height = Math.max(getHeight(), getResources().getDisplayMetrics().heightPixels);
        int sample = 1;
        // Doubling continues while the next halving still covers the target in either side. For
        // example, 4000x3000 for 1080x1920 gives 2, because 1000 < 1080 and 750 < 1920 stop the
        // loop.
        while (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    public void hideLoading() {
        // Does nothing when no dialog was set or it is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
