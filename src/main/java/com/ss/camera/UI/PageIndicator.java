/*
 * Draws a centred row of white circles, one for each entry in markers. The circle whose index
 * matches the page last reported through onPageSelected is filled, and the others are outlined.
 * Adding a marker or changing page triggers a redraw.
 */
package com.ss.camera.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The dots under the main pager, one marker for each page; the dot of the current page is filled.
 */
public class PageIndicator extends View implements ViewPager.OnPageChangeListener {

    public final List<Integer> markers = new ArrayList<>();
    private int current;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds a page marker at the given place among the markers. */
    public void addMarker(int index) {
        // The stored value is the list size before insertion, so markers added at the end hold 0,
        // 1, 2 and so on; drawing uses only their count.
        markers.add(index, markers.size());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = markers.size();
        if (count == 0) {
            return;
        }
        // The radius is 3 dp and centres are 15 dp apart. For example, with density 2, width 300
        // and 3 markers, the radius is 6 and the step is 30, so the first centre is at (300 - 60)
        // / 2 = 120, then 150 and 180.
        float radius = getResources().getDisplayMetrics().density * 3;
        float step = radius * 5;
        float x = (getWidth() - step * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setStyle(i == current ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x + i * step, y, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
