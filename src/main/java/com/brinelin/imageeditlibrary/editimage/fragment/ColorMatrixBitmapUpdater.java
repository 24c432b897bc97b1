/*
 * Swaps the main image view for AdjustFragment's colour preview, but only when the activity has a
 * source bitmap and the main view reports a bitmap rectangle. The preview gets the same bitmap and
 * is drawn into that displayed rectangle, with any previous filter cleared.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;

import com.brinelin.imageeditlibrary.editimage.view.ColorMatrixImageView;

final class ColorMatrixBitmapUpdater implements Runnable {
    final AdjustFragment adjustFragment;

    ColorMatrixBitmapUpdater(AdjustFragment adjustFragment) {
        this.adjustFragment = adjustFragment;
    }

    @Override
    public final void run() {
        if (adjustFragment.activity.sourceBitmap != null && adjustFragment.activity.mainImageView.getBitmapRect() != null) {
            adjustFragment.activity.mainImageView.setVisibility(View.GONE);
            ColorMatrixImageView imageView = adjustFragment.colorMatrixImage;
            Bitmap bitmap = adjustFragment.activity.sourceBitmap;
            RectF rect = adjustFragment.activity.mainImageView.getBitmapRect();
            imageView.bitmap = bitmap;
            // The source rectangle covers the whole bitmap, so the entire image is scaled into the
            // destination rectangle.
            imageView.srcRect.set(0, 0, imageView.bitmap.getWidth(), imageView.bitmap.getHeight());
            imageView.destRect = rect;
            imageView.colorFilter = null;
            imageView.invalidate();
            adjustFragment.colorMatrixImage.setVisibility(View.VISIBLE);
        }
    }
}
