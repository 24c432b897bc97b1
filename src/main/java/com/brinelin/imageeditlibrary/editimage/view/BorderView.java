/*
 * Draws a framed picture. The outer rect is filled with a colour or a fill bitmap, then
 * sourceBitmap is stretched into the inner rect, clipped to a rounded rectangle of the set radius.
 * setSize derives the inner rect by insetting the outer rect edges by borderWidth, so those edges
 * must be assigned first. getCompoundBitmap repeats the same drawing offscreen and crops the
 * result to bounds.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BorderView extends View {
    public RectF bounds;

    private int bitmapWidth;
    private int bitmapHeight;
    private float scale;

    public Bitmap fillBitmap;
    private int fillColor;
    private boolean useFillColor;

    public float rectLeft;
    public float rectTop;
    public float rectRight;
    public float rectBottom;
    public float innerLeft;
    public float innerTop;
    public float innerRight;
    public float innerBottom;

    private float radius = 0f; // 圆角半径
    public float borderWidth = 0f;
    public Bitmap sourceBitmap;
    private Paint paint;
    private Context context;
    public int canvasWidth, canvasHeight;

    public BorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        scale = 1f;
    }

    /**
     * Enlarges the fill bitmap when its width, or else its height, falls short of bounds. Example:
     * bounds 600 wide and a 300x200 bitmap give scale 2 and 600x400. A bitmap at least as large is
     * used unscaled. It is drawn at the outer rect's top-left and cropped by the clip.
     */
    public void setFillBitmap(Bitmap bitmap) {
        this.bitmapWidth = bitmap.getWidth();
        this.bitmapHeight = bitmap.getHeight();
        if (this.bitmapWidth < bounds.width()) {
            this.scale = bounds.width() / bitmapWidth;
            this.fillBitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmapWidth * scale), (int)(bitmapHeight * scale), true);
        } else if (this.bitmapHeight < bounds.height()) {
            this.scale = bounds.height() / bitmapHeight;
            this.fillBitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmapWidth * scale), (int)(bitmapHeight * scale), true);
        } else {
            this.fillBitmap = bitmap;
        }
        invalidate();
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        invalidate();
    }

    /**
     * Does not invalidate; the change shows on the next draw.
     */
    public void setIsFillColor(boolean isFillColor) {
        this.useFillColor = isFillColor;
    }
    // 设置圆角半径
    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }
    // 设置边框宽度
    public void setSize (float size) {
        // Example: outer rect 0,0,500,400 with size 20 gives inner 20,20,480,380. The inner edges
        // are computed only here, so they do not follow later changes to the outer edges.
        borderWidth = size;
        innerLeft = rectLeft+borderWidth;
        innerTop = rectTop+borderWidth;
        innerRight = rectRight-borderWidth;
        innerBottom = rectBottom-borderWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Clipping to the outer rect keeps the fill bitmap, which may be larger, inside the frame.
        canvas.clipRect(Math.round(rectLeft), Math.round(rectTop), Math.round(rectRight), Math.round(rectBottom));

        //绘制背景
        if (useFillColor) {
            canvas.drawColor(fillColor);
        } else if (fillBitmap != null){
            canvas.drawBitmap(fillBitmap, rectLeft, rectTop, paint);
        }

        // Saved after the outer clip so that restore removes only the rounded-rect clip added
        // below.
        canvas.save();

        // 有圆角的操作
        Path path = new Path();
        RectF rectF = new RectF(innerLeft, innerTop, innerRight, innerBottom);
        // 第二个参数是x半径，第三个参数是y半径
        path.addRoundRect(rectF, radius, radius, Path.Direction.CCW);
        // Intersecting with the outer clip limits the image to the rounded inner rect.
        canvas.clipPath(path);
        // 绘制图片
        canvas.drawBitmap(sourceBitmap, null, new Rect(Math.round(innerLeft), Math.round(innerTop), Math.round(innerRight), Math.round(innerBottom)), paint);
        canvas.restore();
    }

    public Bitmap getCompoundBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.clipRect(Math.round(rectLeft), Math.round(rectTop), Math.round(rectRight), Math.round(rectBottom));
        //绘制背景
        if (useFillColor) {
            canvas.drawColor(fillColor);
        } else if (fillBitmap != null){
            canvas.drawBitmap(fillBitmap, rectLeft, rectTop, paint);
        }

        canvas.save();

        // 有圆角的操作
        Path path = new Path();
        RectF rectF = new RectF(innerLeft, innerTop, innerRight, innerBottom);
        // 第二个参数是x半径，第三个参数是y半径
        path.addRoundRect(rectF, radius, radius, Path.Direction.CCW);
        canvas.clipPath(path);
        // 绘制图片
        canvas.drawBitmap(sourceBitmap, null, new Rect(Math.round(innerLeft), Math.round(innerTop), Math.round(innerRight), Math.round(innerBottom)), paint);
        canvas.restore();

        // Crops to bounds at the outer rect's top-left only when that region fits in the render;
        // otherwise the full view-sized bitmap is returned.
        if (rectLeft + this.bounds.width() <= bitmap.getWidth() && rectTop + this.bounds.height() <= bitmap.getHeight()) {
            bitmap = Bitmap.createBitmap(bitmap, Math.round(rectLeft), Math.round(rectTop), Math.round(this.bounds.width()), Math.round(this.bounds.height()));
        }
        return bitmap;
    }

}
