package com.image.singleselector.view;

import android.support.v7.widget.RecyclerView;

/**
 * Pages a horizontal list one item at a time; position is the index that is shown. The viewer
 * updates position when the list comes to rest.
 */
public final class ImagePager {
    /**
     * Set before attach; the scroll uses the value read when the posted runnable runs.
     */
    public int position;
    private final SnapOffsetHelper snapHelper = new SnapOffsetHelper();

    /**
     * Attaching again to the same list keeps the one snap helper. Once the list is laid out it
     * scrolls to position; the viewer's idle callback then runs for the item shown. A list already
     * on position does not move, and reports nothing.
     */
    public void attach(final RecyclerView recyclerView) {
        snapHelper.attachToRecyclerView(recyclerView);
        // Posted so the scroll waits until the list has been laid out.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPosition(position);
            }
        });
    }
}
