/*
 * Plugs the foodie_a filter set into FilterAdapter. It takes labels from the foodie_a_filters
 * string array and LUT file paths from FilterShop under the key "foodie_a". A picked filter is
 * forwarded to the callback's foodie handler.
 */
package com.brinelin.imageeditlibrary.editimage.filterstore;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShop;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;
import com.filter.easylut.filter.LutFilter;

public final class FoodieFilterAdapter extends FilterAdapter {

    public FoodieFilterAdapter(Context context, Bitmap originalBitmap, FilterCallback filterEvent) {
        super(context, originalBitmap, filterEvent);
    }

    @Override
    public final String[] getItemNames(Resources resources) {
        return resources.getStringArray(R.array.foodie_a_filters);
    }

    @Override
    public final String[] getLutPaths(Context context) {
        return FilterShop.getFilterPaths(context.getFilesDir().getAbsolutePath(),
                "foodie_a");
    }


    @Override
    public final void onFilterSelected(LutFilter lutFilter, int itemIndex, String itemName) {
        // The check covers the state after release(), which sets filterEvent to null, so nothing
        // is forwarded then.
        if (this.filterEvent != null) {
            this.filterEvent.onFoodieLutSelected(lutFilter, itemIndex, itemName);
        }
    }
}
