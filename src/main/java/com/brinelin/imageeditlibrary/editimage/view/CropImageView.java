/*
 * Keeps two rects in view coordinates, the image bounds and the crop frame, and draws the area
 * outside the frame dimmed with a white outline. setCropRect and setRatioCropRect reset both
 * rects, and a drag then only moves the frame, clamped so it stays inside the image bounds.
 * getCropRect hands out a copy, so callers cannot move the frame by editing it.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop frame over the shown image, in view coordinates: the area outside it is dimmed, and a
 * drag moves it inside the image.
 */
public class CropImageView extends View {
    private RectF imageRect = new RectF();
    private RectF cropRect = new RectF();
    /**
     * A value of -1 means free crop, which is also what setCropRect restores.
     */
    private float ratio = -1f;
    private Paint shadePaint = new Paint();
    private Paint framePaint = new Paint();
    private float lastX, lastY;

    public CropImageView(Context context) {
        super(context);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        shadePaint.setColor(Color.argb(140, 0, 0, 0));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
    }

    // The frame covers the whole image rect.
    public void setCropRect(RectF rect) {
        imageRect.set(rect);
        cropRect.set(rect);
        ratio = -1f;
        invalidate();
    }

    /**
     * The largest frame of the given width/height ratio centred in rect; a negative ratio gives
     * the whole rect (free crop).
     */
    public void setRatioCropRect(RectF rect, float ratio) {
        this.ratio = ratio;
        imageRect.set(rect);
        // A ratio of zero is handled as a free crop too, which avoids dividing by zero.
        if (ratio <= 0) {
            cropRect.set(rect);
        } else {
            // Fits the width first and shrinks to the height if too tall. In a 400x300 rect, ratio
            // 1 gives height 400, which is cut to 300 with width 300, so left is 50. Ratio 16/9
            // gives 400x225 with top 37.5.
            float width = rect.width();
            float height = width / ratio;
            if (height > rect.height()) {
                height = rect.height();
                width = height * ratio;
            }
            float left = rect.centerX() - width / 2;
            float top = rect.centerY() - height / 2;
            cropRect.set(left, top, left + width, top + height);
        }
        invalidate();
    }

    public RectF getCropRect() {
        return new RectF(cropRect);
    }

    public float getRatio() {
        return ratio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path shade = new Path();
        shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        // The inner rect is wound the other way, so under the default winding fill it cancels the
        // outer one and leaves a hole over the frame.
        shade.addRect(cropRect, Path.Direction.CCW);
        canvas.drawPath(shade, shadePaint);
        canvas.drawRect(cropRect, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // Every action returns true so the view keeps getting the move events of the
                // gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                // Clamps the step so no edge passes the image bounds. With the frame's left at 50,
                // the image's left at 0 and dx -80, dx becomes -50. The frame's size never changes
                // here.
                dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
                dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
                cropRect.offset(dx, dy);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
