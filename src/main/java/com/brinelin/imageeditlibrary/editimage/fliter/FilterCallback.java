/*
 * Declares callbacks for reporting a chosen effect. Each selection callback carries the list
 * position and display name, plus the ready Filter, LayerDrawable or LutFilter where one applies.
 * showCompareButton is a separate signal that takes no arguments.
 */
package com.brinelin.imageeditlibrary.editimage.fliter;

import android.graphics.drawable.LayerDrawable;

import com.filter.easylut.filter.LutFilter;
import com.filter.photofilters.imageprocessors.Filter;

public interface FilterCallback {
    void showCompareButton();

    void onProcessorFilterSelected(Filter processor, int position, String name);

    /**
     * Unlike the other selection callbacks, it passes no effect object, only the position and
     * name.
     */
    void onVintageSelected(int position, String name);

    void onArtSelected(LayerDrawable drawable, int position, String name);

    void onHaloSelected(LayerDrawable drawable, int position, String name);

    void onFoodieLutSelected(LutFilter filter, int position, String name);

    void onPortraitBLutSelected(LutFilter filter, int position, String name);

    void onPortraitMLutSelected(LutFilter filter, int position, String name);

    void onSeasideLutSelected(LutFilter filter, int position, String name);

    void onStillLifeLutSelected(LutFilter filter, int position, String name);

    void onArchitectureLutSelected(LutFilter filter, int position, String name);

    void onOutsideLutSelected(LutFilter filter, int position, String name);

    void onSeasonLutSelected(LutFilter filter, int position, String name);
}
