/*
 * View that draws the srcRect part of bitmap into destRect, through a ColorMatrixColorFilter when
 * one is set. Callers assign the bitmap and both rects directly, and setColorMatrixColorFilter
 * triggers a redraw.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ColorMatrixImageView extends View {
    public RectF destRect;
    public Rect srcRect;
    public Bitmap bitmap;
    private Paint paint;
    public ColorMatrixColorFilter colorFilter;

    public ColorMatrixImageView(Context context) {
        super(context);
        this.initialize();
    }

    public ColorMatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize();
    }

    public ColorMatrixImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initialize();
    }

    /**
     * All three constructors share this, so the rects and the paint exist before any draw.
     */
    private void initialize() {
        srcRect = new Rect();
        destRect = new RectF();
        paint = new Paint();
        paint.setDither(true);
    }

    public void setColorMatrixColorFilter(ColorMatrixColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Until a bitmap is assigned, only the base View drawing takes place.
        if (bitmap != null) {
            canvas.save();
            // The paint is reused between draws, so the filter is cleared explicitly when none is
            // set; otherwise an earlier filter would still apply.
            if (colorFilter != null) {
                paint.setColorFilter(colorFilter);
                canvas.drawBitmap(bitmap, srcRect, destRect, paint);
            } else {
                paint.setColorFilter(null);
                canvas.drawBitmap(bitmap, srcRect, destRect, paint);
            }
            canvas.restore();
        }
    }

}
