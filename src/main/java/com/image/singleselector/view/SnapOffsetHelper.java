/*
 * A linear snap helper whose snapping can be turned off. When offsetDisabled is true, the distance
 * to the snap target is reported as zero on both axes, so the list stays where it stopped instead
 * of moving to the target view.
 */
package com.image.singleselector.view;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSnapHelper;
import android.view.View;

public final class SnapOffsetHelper extends LinearSnapHelper {
    public boolean offsetDisabled = false;

    @Override
    public final int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        return offsetDisabled ? new int[]{0, 0} : super.calculateDistanceToFinalSnap(layoutManager, targetView);
    }
}
