/*
 * Wraps a single Bitmap as a Drawable that paints it at the canvas origin with dithering and
 * bitmap filtering, and reports the bitmap's own pixel size as both its intrinsic and its minimum
 * size. Alpha and colour filter are stored on the one Paint, so they apply to every later draw.
 */
package com.brinelin.imageeditlibrary.editimage.view.imagezoom.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public final class ZoomBitmapDrawable extends Drawable {

    protected Bitmap bitmap;
    protected Paint paint;

    public ZoomBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    @Override
    public final void draw(Canvas canvas) {
        // A null or recycled bitmap draws nothing; the size getters below make no such check and
        // read the bitmap directly.
        if (bitmap != null && !bitmap.isRecycled())
            canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    @Override
    public final int getOpacity() {
        // Reported as translucent whatever the bitmap holds, so nothing behind it is assumed
        // covered.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public final int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public final int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public final int getMinimumWidth() {
        return bitmap.getWidth();
    }

    @Override
    public final int getMinimumHeight() {
        return bitmap.getHeight();
    }
}
