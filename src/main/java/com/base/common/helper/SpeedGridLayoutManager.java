/*
 * Replaces the grid's smooth scroll with a LinearSmoothScroller that takes its per-pixel time from
 * the speed field, while the grid's own computeScrollVectorForPosition still sets the direction.
 */
package com.base.common.helper;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * Grid layout manager whose smooth scrolls run at the same density-scaled speed as SpeedLinearLayoutManager.
 */
public class SpeedGridLayoutManager extends GridLayoutManager {
    private float speed = 0.8F;// milliseconds per pixel before density scaling; larger values scroll slower

    public SpeedGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public final void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public final PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegating keeps the scroller moving toward the target along the grid's
                // orientation.
                return SpeedGridLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected final float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Dividing by density keeps the physical speed alike across screens: at density
                // 2.0 this gives 0.4 ms per pixel, and at 3.0 about 0.27.
                return SpeedGridLayoutManager.this.speed / displayMetrics.density;
            }
        };
        smoothScroller.setTargetPosition(position);
        this.startSmoothScroll(smoothScroller);
    }
}
