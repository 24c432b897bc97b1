/*
 * A foreground view that draws the ImageView's normal output into an offscreen ARGB bitmap the
 * size of the view, then copies that bitmap onto the screen canvas, with anti-aliasing and bitmap
 * filtering turned on. In shadow mode it shrinks the drawable's bounds by a 5 dp inset, matching
 * the ShadowView's inset, so the blur shows around the photo. When shadow mode is off it restores
 * the drawable's intrinsic bounds. onDraw changes the bounds only after setShadowMode has raised
 * needsBoundsUpdate.
 */
package com.melvozo.squarephoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * 前景图绘制画布
 */
public class SquareImageView extends AppCompatImageView {

    /**
     * 前景图画布
     */
    private Canvas bitmapCanvas;

    /**
     * 前景图画笔
     */
    private Paint bitmapPaint;
    /**
     * 缓存位图
     */
    private Bitmap cacheBitmap;
    /**
     * 原始前景图的边框
     */
    private Rect originImageRect = new Rect();
    /**
     * 缩小后的前景图边框
     */
    private Rect insetImageRect = new Rect();
    /**
     * 是否为绘制阴影模式
     */
    private boolean shadowMode = false;
    /**
     * 前景图区域
     */
    private Drawable drawable;
    /**
     * 是否需要更新前景图区域大小
     */
    private boolean needsBoundsUpdate;
    /**
     * 阴影边框大小
     */
    private int shadowInset;
    // 抗锯齿画笔
    private Paint antiAliasPaint;
    // 过滤器
    private PaintFlagsDrawFilter drawFilter;
    /**
     * 前景图矩阵
     */
    private Matrix imageMatrix;

    public SquareImageView(Context context) {
        super(context);
    }

    /**
     * Only this constructor creates the anti-alias paint, the draw filter and the inset. Views
     * built with the other two constructors draw with a null filter and a zero inset.
     */
    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        antiAliasPaint = new Paint();
        antiAliasPaint.setAntiAlias(true);
        antiAliasPaint.setFilterBitmap(true);
        antiAliasPaint.setDither(true);
        // 阴影边框宽度
        shadowInset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f,
                getResources().getDisplayMetrics());
        // 抗锯齿 位图过滤的过滤器
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The old cache is recycled before a new one is allocated at the new size. A 1080×1080
        // ARGB_8888 cache takes 1080 × 1080 × 4 = 4,665,600 bytes.
        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            cacheBitmap.recycle();
        } // 32位色每个像素占用4个字节 8位a(0-255表示透明度) 8位r 8位g 8位b
        cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The canvas is created once and afterwards pointed at each new cache bitmap.
        if (bitmapCanvas == null) {
            bitmapCanvas = new Canvas(cacheBitmap);
        } else {
            bitmapCanvas.setBitmap(cacheBitmap);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A null drawable leaves the previous drawable and originImageRect in place.
        if (drawable != null) {
            this.drawable = drawable;
            // These are the bounds the matrix scale type gives the drawable, its own size, even
            // before this view is laid out. They are restored when shadow mode is turned off.
            originImageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // Only a BitmapDrawable exposes its paint here. Any other drawable gets smoothing only
            // from the canvas draw filter.
            if (this.drawable instanceof BitmapDrawable) {
                bitmapPaint = ((BitmapDrawable) (this.drawable)).getPaint();
                if (bitmapPaint != null) {
                    // 设置抗锯齿
                    bitmapPaint.setAntiAlias(true);
                    // 设置过滤位图
                    bitmapPaint.setFilterBitmap(true);
                }
            }
        }
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        super.setImageMatrix(matrix);
        imageMatrix = matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long startTime = System.currentTimeMillis();
        canvas.setDrawFilter(drawFilter);
        if (drawable != null && shadowMode) {
            new StringBuilder("onDraw() mOriginImageRect: ").append(originImageRect.toString());
            // In shadow mode the flag is not cleared, so the inset bounds are set again on every
            // frame. For example, a 1200×900 drawable with a 15 px inset is drawn at
            // 15,15–1185,885.
            if (needsBoundsUpdate) {
                insetImageRect.set(originImageRect);
                insetImageRect.inset(shadowInset, shadowInset);
                drawable.setBounds(insetImageRect);
            }
        } else if (drawable != null && !shadowMode) {
            new StringBuilder("mOriginImageRect： ").append(originImageRect.toString());
            // Outside shadow mode the intrinsic bounds are restored once, and the flag is then
            // cleared.
            if (needsBoundsUpdate) {
                drawable.setBounds(originImageRect);
                needsBoundsUpdate = false;
            }
        }
        // The superclass draws into the cache, not onto the screen. The cache is cleared first so
        // pixels from the previous frame don't remain where the photo has moved away.
        if (bitmapCanvas != null) {
            // 绘制画布无锯齿
            bitmapCanvas.setDrawFilter(drawFilter);
            // 清空上一帧的画布
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            super.onDraw(bitmapCanvas);
        }
        // The cache is the same size as the view, so drawing it at 0,0 with no paint covers the
        // whole view.
        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            canvas.drawBitmap(cacheBitmap, 0, 0, null);
        }

        long endTime = System.currentTimeMillis();
        new StringBuilder("前景图绘制时间： ").append(endTime - startTime);
    }

    public void setShadowMode(boolean shadowMode) {
        this.shadowMode = shadowMode;
        // Raising the flag makes the next onDraw apply or remove the inset. The invalidate
        // triggers that draw.
        needsBoundsUpdate = true;
        invalidate();
    }
}
