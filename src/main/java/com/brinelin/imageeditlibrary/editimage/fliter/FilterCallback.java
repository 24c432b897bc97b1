package com.brinelin.imageeditlibrary.editimage.fliter;

import android.graphics.drawable.LayerDrawable;

import com.filter.easylut.filter.LutFilter;
import com.filter.photofilters.imageprocessors.PhotoFilter;

/**
 * Events from the filter panels. Each call names the item by its list index and label. The LUT
 * callbacks also pass the LutFilter they concern.
 */
public interface FilterCallback {
    void onItemSelected(int index, String label);

    void onDismiss();

    void onPhotoFilterApplied(PhotoFilter filter, int index, String label);

    void onLayerFilterApplied(LayerDrawable drawable, int index, String label);

    void onLayerFilterPreview(LayerDrawable drawable, int index, String label);

    void onLutFilterApplied(LutFilter filter, int index, String label);

    void onLutFilterSelected(LutFilter filter, int index, String label);

    void onLutFilterPreview(LutFilter filter, int index, String label);

    void onLutFilterChanged(LutFilter filter, int index, String label);

    void onLutFilterReset(LutFilter filter, int index, String label);

    void onLutStrengthChanged(LutFilter filter, int index, String label);

    void onLutFilterStarted(LutFilter filter, int index, String label);

    void onLutFilterFinished(LutFilter filter, int index, String label);
}
