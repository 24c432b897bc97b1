/*
 * Draws one blurred dark rectangle that serves as the shadow behind the foreground photo.
 * SquareLayoutView passes in the photo's own bounds through setShadowRect and the photo's
 * transform matrix through setMatrix, then invalidates this view. onDraw applies that matrix to
 * the canvas, so the shadow moves, scales and rotates together with the photo. Touches are not
 * consumed here and go on to other views.
 */
package com.melvozo.squarephoto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 阴影绘制画布
 */
public class ShadowView extends View {

    /**
     * 阴影边框大小
     */
    private int shadowInset;

    /**
     * 阴影边框
     */
    private Rect shadowRect;

    /**
     * 阴影画笔
     */
    private Paint shadowPaint;

    /**
     * 同步前景图矩阵
     */
    private Matrix shadowMatrix;

    public ShadowView(Context context) {
        super(context);
        initView();
    }

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * 初始化绘制参数
     */
    private void initView() {
        // 阴影边框宽度
        shadowInset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f,
                getResources().getDisplayMetrics());
        // 初始化阴影画笔
        shadowPaint = new Paint();
        // 阴影颜色
        final int shadowColor = Color.parseColor("#dd000000");
        // The shadow layer blurs by 1.5 times the inset, for example 22.5 px for a 15 px inset.
        // The software layer type is set because hardware-accelerated drawing may not render a
        // shadow layer on shapes.
        shadowPaint.setColor(shadowColor);
        // 设置了阴影模糊的范围
        shadowPaint.setShadowLayer(shadowInset * 1.5f, 0, 0, shadowColor);
        // 设置软件渲染模式
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        shadowRect = new Rect();
        // 初始化矩阵
        shadowMatrix = new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long startTime = System.currentTimeMillis();
        // save and restore keep the concatenated photo matrix from leaking into anything drawn
        // later on this canvas.
        canvas.save();
        // 同步前景图矩阵到阴影画布
        canvas.concat(shadowMatrix);
        canvas.drawRect(shadowRect, shadowPaint);
        canvas.restore();
        long endTime = System.currentTimeMillis();
        new StringBuilder("阴影绘制时间： ").append(endTime - startTime);
    }

    /**
     * 设置阴影边框
     */
    public void setShadowRect(final Rect newRect) {
        // The rect is shrunk by shadowInset on every side. For example, a 1000×800 photo with a 15
        // px inset gives 15,15–985,785, so the 22.5 px blur spreads only a little past the photo's
        // edges.
        shadowRect.set(newRect);
        shadowRect.inset(shadowInset, shadowInset);
    }

    public void setMatrix(final Matrix sourceMatrix) {
        // The values are copied, so later edits to the caller's matrix appear only after the next
        // call.
        shadowMatrix.set(sourceMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
