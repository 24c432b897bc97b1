package com.brinelin.imageeditlibrary.editimage.adapter;

import android.content.Context;
import android.graphics.Color;

/**
 * Color panel adapter that starts with the first color selected.
 */
public final class ColorPanelAdapter
        extends ColorPanelBase {
    public ColorPanelAdapter(Context context, ColorPanelBase.ColorChangeListener colorSelectListener) {
        super(context, colorSelectListener);
        // Starts with the first swatch selected, unlike a negative index that means no selection.
        selectedIndex = 0;
    }

    @Override
    public final int getItemCount() {
        return colorValues.length;
    }

    @Override
    public final int getItemViewType(int position) {
        // A single view type for every swatch.
        return 1;
    }

    /**
     * Selects the swatch matching the given color, or none if no swatch matches.
     */
    @Override
    public final void selectColor(int color) {
        for (int i = 0; i < colorValues.length; i++) {
            // colorValues holds hex digits without the leading '#'; an entry that parseColor
            // cannot read throws IllegalArgumentException.
            if (color == Color.parseColor("#" + colorValues[i])) {
                applySelection(i);
                return;
            }
        }
        // -1 clears the selection when no swatch matches.
        applySelection(-1);
    }
}
