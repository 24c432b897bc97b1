/*
 * Lays the BorderView over the displayed image. It takes the main view's bitmap rectangle as the
 * outer bounds, hides the main view and hands the border view the source bitmap and its size. Then
 * it shows the view and enables fill with colour −1 (0xFFFFFFFF, opaque white).
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.RectF;
import android.view.View;

import com.brinelin.imageeditlibrary.editimage.view.BorderView;

final class BorderInitRunnable implements Runnable {
    final BorderFragment fragment;

    BorderInitRunnable(BorderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        RectF r = fragment.activity.mainImageView.getBitmapRect();
        fragment.borderView.bounds = r;
        fragment.activity.mainImageView.setVisibility(View.GONE);
        BorderView bv = fragment.borderView;
        bv.sourceBitmap = fragment.activity.sourceBitmap;
        bv.canvasWidth = bv.sourceBitmap.getWidth();
        bv.canvasHeight = bv.sourceBitmap.getHeight();
        bv.rectLeft = bv.bounds.left;
        bv.rectTop = bv.bounds.top;
        bv.rectRight = bv.bounds.right;
        bv.rectBottom = bv.bounds.bottom;
        // The inner rectangle is inset by borderWidth on every side; e.g. bounds 0..400 with width
        // 20 give 20..380.
        bv.innerLeft = bv.rectLeft + bv.borderWidth;
        bv.innerTop = bv.rectTop + bv.borderWidth;
        bv.innerRight = bv.rectRight - bv.borderWidth;
        bv.innerBottom = bv.rectBottom - bv.borderWidth;
        bv.invalidate();
        fragment.borderView.setVisibility(View.VISIBLE);
        fragment.borderView.setIsFillColor(true);
        fragment.borderView.setFillColor(-1);
    }
}
