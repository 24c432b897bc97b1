/*
 * Custom view that previews a brush as a soft white circle centred in the view, with radius, blur
 * edge and transparency set from outside. The setters only store values. setEdge and setOpacity
 * reach the paint only after updateBlur. No setter requests a redraw, so changes show on the next
 * draw.
 */
package com.calvofen.splash.colorsplash.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BrushPreviewView extends View {
    private int brushSize = 25;
    private int viewHeight;
    private int viewWidth;
    private Paint paint;
    private int edgeWidth = 5;
    private int opacity = 127;

    public BrushPreviewView(Context context) {
        super(context);
        this.initPaint();
    }

    public BrushPreviewView(Context c, AttributeSet attrs) {
        super(c, attrs);
        // BlurMaskFilter is not applied by hardware-accelerated drawing, so this view draws in
        // software to keep the soft edge.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.initPaint();
    }

    private void initPaint() {
        this.paint = new Paint();
        // -1 is opaque white in ARGB; setAlpha then replaces only the alpha with opacity, where
        // 127 out of 255 is about half.
        this.paint.setColor(-1);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAlpha(opacity);
        this.paint.setMaskFilter(new BlurMaskFilter(edgeWidth, BlurMaskFilter.Blur.NORMAL));
    }

    public void setSize(int size) {
        this.brushSize = size;
    }

    public void setEdge(int edge) {
        this.edgeWidth = edge;
    }

    public void setOpacity(int opac) {
        this.opacity = opac;
    }

    public final void updateBlur() {
        this.paint.setAlpha(opacity);
        // A new filter is built because a BlurMaskFilter's radius cannot be changed after it is
        // created.
        this.paint.setMaskFilter(new BlurMaskFilter(edgeWidth, BlurMaskFilter.Blur.NORMAL));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        viewHeight = this.getHeight();
        viewWidth = this.getWidth();

        // With brushSize 25 in a 200x100 view, the circle is centred at (100,50) and spans 50 px,
        // with the blur extending beyond that edge.
        c.drawCircle(viewWidth / 2, viewHeight / 2, brushSize, this.paint);
    }
}
