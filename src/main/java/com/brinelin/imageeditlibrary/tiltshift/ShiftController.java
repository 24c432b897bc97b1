package com.brinelin.imageeditlibrary.tiltshift;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;

/**
 * What the linear and the round tilt-shift have in common: the touch state the image view keeps
 * in them, and the picture they draw, the blurred image with the sharp one shown through the
 * focus area (a mask whose shader the subclass gives).
 */
public abstract class ShiftController {
    public PointF lastPoint = new PointF();
    public PointF currentPoint = new PointF();
    public PointF centerPoint = new PointF();
    public boolean moved;
    public long downTime;
    public double lastDistance = 1;
    public Bitmap blurredBitmap;
    public Bitmap blurredCopy;
    public View maskView;
    public int showState = 1;
    public int hideState = 0;
    protected TiltShiftController controller;
    // while the focus area is shown, it is drawn lighter over the picture
    private boolean maskShown;

    ShiftController(TiltShiftController controller) {
        this.controller = controller;
        // The references are copied once; reassigning the controller's fields later is not seen
        // here.
        this.blurredBitmap = controller.blurredBitmap;
        this.blurredCopy = controller.blurredCopy;
        this.maskView = controller.imageView;
        centerPoint.set(controller.bitmapBound.centerX(), controller.bitmapBound.centerY());
    }

    /** The mask of the focus area: opaque where the picture stays sharp. */
    protected abstract Shader focusShader();

    /** Shows (showState) or hides (hideState) the focus area on the view. */
    public void animateMask(View view, int state, int step) {
        maskShown = state == showState;
        if (view != null) {
            refresh(0);
        }
    }

    /** Draws the picture again and shows it; 1 also ends a gesture. */
    public void refresh(int step) {
        if (step == 1) {
            // Step 1 ends the gesture, so the highlight is dropped before this redraw.
            maskShown = false;
        }
        // Each refresh builds a new bitmap of size x size.
        controller.imageView.setImageBitmap(render(maskShown));
    }

    Bitmap render(boolean withMask) {
        int size = controller.size;
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(blurredBitmap, null, controller.bitmapBound, paint);
        // The sharp image gets its own layer so that the DST_IN mask cuts only it and not the
        // blurred base.
        Bitmap sharp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas sharpCanvas = new Canvas(sharp);
        sharpCanvas.drawBitmap(controller.sharpBitmap, null, controller.bitmapBound, paint);
        Paint maskPaint = new Paint();
        maskPaint.setShader(focusShader());
        // DST_IN keeps the sharp pixels weighted by the shader's alpha: opaque where the picture
        // stays sharp, clear where the blur shows.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        sharpCanvas.drawRect(0, 0, size, size, maskPaint);
        canvas.drawBitmap(sharp, 0, 0, null);
        // The layer is recycled once it has been drawn onto the result.
        sharp.recycle();
        if (withMask) {
            Paint highlight = new Paint();
            highlight.setShader(focusShader());
            // SRC_IN gives white at alpha 90 weighted by the shader's alpha, so only the focus
            // area is tinted.
            highlight.setColorFilter(new android.graphics.PorterDuffColorFilter(Color.argb(90, 255, 255, 255),
                    PorterDuff.Mode.SRC_IN));
            canvas.drawRect(controller.bitmapBound, highlight);
        }
        return result;
    }
}
