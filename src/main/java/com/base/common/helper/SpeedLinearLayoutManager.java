/*
 * Makes RecyclerView smooth scrolling run at a fixed pace set by the speed field, not the stock
 * scroller's rate. smoothScrollToPosition builds a one-off LinearSmoothScroller that asks this
 * layout manager for the scroll direction and derives time per pixel from speed and screen
 * density. It then hands the scroller to startSmoothScroll.
 */
package com.base.common.helper;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

public class SpeedLinearLayoutManager extends LinearLayoutManager {
    private float                 speed   = 0.8F;// milliseconds per pixel before density scaling; larger values scroll slower
    private Context               context;

    public SpeedLinearLayoutManager(Context context) {
        super(context);
        this.context = context;
    }

    public SpeedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.context = context;
    }

    public SpeedLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    @Override
    public final void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public final PointF computeScrollVectorForPosition(int targetPosition) {
                return SpeedLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected final float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Dividing by density keeps the pace even across screens: at density 2.0 the
                // scroller gets 0.8 / 2.0 = 0.4 ms per pixel, so 1000 pixels take about 400 ms.
                return SpeedLinearLayoutManager.this.speed / displayMetrics.density;
            }
        };
        // The target has to be set before startSmoothScroll, which runs the scroller toward it.
        smoothScroller.setTargetPosition(position);
        this.startSmoothScroll(smoothScroller);
    }
}
