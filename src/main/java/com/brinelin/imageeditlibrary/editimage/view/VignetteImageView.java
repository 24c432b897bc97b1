/*
 * Draws the image through the zoomable base view, then paints a radial gradient over the image's
 * on-screen rect. The gradient is clear near the centre and fades to black or white towards the
 * corners. getOriginBitmap paints the same gradient into a copy at the bitmap's own size, so saved
 * output matches what the view shows.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * The image with a vignette over it: intensity -100..100 (darker corners above 0, lighter below),
 * feather 0..1 (how far in from the corners the shading starts).
 */
public class VignetteImageView extends ImageViewTouch {
    public Bitmap bitmap;
    private RectF bitmapRect = new RectF();
    private int intensity = 14;
    private float feather = 0.7f;
    private Paint vignettePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VignetteImageView(Context context) {
        super(context, null);
    }

    public VignetteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmapRectF(RectF rect) {
        if (rect != null) {
            bitmapRect.set(rect);
        }
    }

    public void setVignetteIntensity(int intensity) {
        this.intensity = intensity;
        invalidate();
    }

    public void setVignetteFeather(float feather) {
        this.feather = feather;
        invalidate();
    }

    private void drawVignette(Canvas canvas, RectF rect) {
        // Zero intensity or an empty rect draws nothing.
        if (intensity == 0 || rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        // Half the diagonal, so the gradient's outer stop reaches the corners.
        float radius = (float) Math.hypot(rect.width(), rect.height()) / 2;
        // Feather 0.7 gives start 0.3, so the area stays clear out to 30 percent of the radius.
        // Clamping keeps this stop between 0 and 0.99, below the edge stop at 1.
        float start = Math.max(0f, Math.min(0.99f, 1f - feather));
        // Intensity 14 gives 14 * 255 / 100 = 35 in integer math. Intensity -50 gives 127 with
        // white, and magnitudes above 100 are capped at 255.
        int alpha = Math.min(255, Math.abs(intensity) * 255 / 100);
        int edge = intensity > 0 ? Color.argb(alpha, 0, 0, 0) : Color.argb(alpha, 255, 255, 255);
        vignettePaint.setShader(new RadialGradient(rect.centerX(), rect.centerY(), radius,
                new int[]{Color.TRANSPARENT, Color.TRANSPARENT, edge}, new float[]{0f, start, 1f},
                Shader.TileMode.CLAMP));
        canvas.drawRect(rect, vignettePaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rect = getBitmapRect();
        // Prefers the rect the zoom view reports for the image and falls back to the one from
        // setBitmapRectF when that is null.
        drawVignette(canvas, rect != null ? rect : bitmapRect);
    }

    // The bitmap with the vignette drawn in, at the bitmap's own size.
    public Bitmap getOriginBitmap() {
        // A missing or recycled bitmap gives null.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        drawVignette(new Canvas(result), new RectF(0, 0, result.getWidth(), result.getHeight()));
        return result;
    }
}
