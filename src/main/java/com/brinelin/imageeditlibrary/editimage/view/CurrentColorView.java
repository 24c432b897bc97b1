/*
 * Draws a filled circle in the colour last given to setCurrentColor, starting as white; the colour
 * is only read in onDraw, so it shows at the view's next redraw.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round swatch showing the colour picked in the colour panel.
 */
public class CurrentColorView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int currentColor = Color.WHITE;

    public CurrentColorView(Context context) {
        super(context);
    }

    public CurrentColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentColor(int color) {
        currentColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(currentColor);
        // Half the shorter side keeps the circle inside the view: a 40x30 view gives radius 15 at
        // (20, 15).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
