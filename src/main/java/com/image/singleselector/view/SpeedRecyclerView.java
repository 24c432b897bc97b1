/*
 * A RecyclerView that caps fling speed and can be made to stop intercepting touches. Flings are
 * clamped on each axis before reaching RecyclerView. When doubleTapEnabled is false, the view
 * reports no vertical scroll range and never intercepts touches, leaving them to its children or
 * to its own onTouchEvent.
 */
package com.image.singleselector.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SpeedRecyclerView extends RecyclerView {

    /**
     * Upper bound, in pixels per second, for fling velocity on each axis.
     */
    private static final int FLING_SPEED_MAX = 8000;
    public boolean doubleTapEnabled = true;

    public SpeedRecyclerView(Context context) {
        super(context);
    }

    public SpeedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Limits the fling velocity on both axes
    @Override
    public final boolean fling(int velocityX, int velocityY) {
        velocityX = clampFling(velocityX);
        velocityY = clampFling(velocityY);
        return super.fling(velocityX, velocityY);
    }

    /**
     * Keeps the sign and caps the magnitude: 12000 becomes 8000, -9000 becomes -8000, and 0 stays
     * 0.
     */
    private static int clampFling(int fling) {
        if (fling > 0) {
            return Math.min(fling, FLING_SPEED_MAX);
        } else {
            return Math.max(fling, -FLING_SPEED_MAX);
        }
    }

    @Override
    public int computeVerticalScrollRange() {
        // With the flag off the view reports a vertical scroll range of 0, so the vertical
        // scrollbar has nothing to show.
        if (doubleTapEnabled) {
            return super.computeVerticalScrollRange();
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the flag is off, child views get every touch sequence, because this view never
        // takes over a gesture from them.
        if (doubleTapEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return super.onTouchEvent(e);
    }
}
