package com.image.singleselector.view;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ah;
import android.view.View;

public final class SnapOffsetHelper extends ah {
    public boolean offsetDisabled = false;

    @Override
    public final int[] a(RecyclerView.h layoutManager, View targetView) {
        // When offsetDisabled is set, a zero offset is returned for both axes instead of the
        // parent's result.
        return offsetDisabled ? new int[]{0, 0} : super.a(layoutManager, targetView);
    }
}
