/*
 * Adds equal gaps between the cells of a three-column RecyclerView grid by setting each item's
 * offsets from its column index. Because includeEdge is always false here, the outer edges get no
 * margin, and every row after the first gets a top gap.
 */
package com.ss.camera.UI.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 等间距网格布局某个item之间的间距
 */
public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private boolean includeEdge;
    private int spanCount = 3;

    public GridSpacingDecoration(int space) {
        this.spacing = space;
        this.includeEdge = false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Example with spacing 30: columns 0, 1 and 2 get left/right offsets of 0/20, 10/10 and
        // 20/0, so every gap between neighbours adds up to 30.
        int column = position % spanCount;

        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
