package com.base.common.helper;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Keeps the neighbours of a tapped item in view: a tap on the first or last visible item of a list scrolls it one
 * item further that way.
 */
public final class PageScroller {

    private PageScroller() {
    }

    public static void scrollOneStepToward(RecyclerView recyclerView, int position) {
        // Other layout managers give no visible range; the call then does nothing.
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = manager.findFirstVisibleItemPosition();
        int last = manager.findLastVisibleItemPosition();
        int count = manager.getItemCount();
        // position > 0: the first item has nothing before it. First visible 3, tap on 3: scrolls
        // to 2.
        if (position <= first && position > 0) {
            recyclerView.smoothScrollToPosition(position - 1);
        } else if (position >= last && position < count - 1) {
            recyclerView.smoothScrollToPosition(position + 1);
        }
    }
}
