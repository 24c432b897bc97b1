/*
 * Specializes the filter adapter for the still-life LUT set. Item names come from the
 * stilllife_c_filters string array, and LUT paths come from FilterShop's stilllife_c group under
 * the app's private files directory. A chosen filter is forwarded to onStillLifeLutSelected on the
 * inherited filterEvent, and the call is skipped when that field is null.
 */
package com.brinelin.imageeditlibrary.editimage.filterstore;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShop;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;
import com.filter.easylut.filter.LutFilter;

public final class StillLifeFilter extends FilterAdapter {

    public StillLifeFilter(Context context, Bitmap srcImage, FilterCallback listener) {
        super(context, srcImage, listener);
    }

    @Override
    public final String[] getItemNames(Resources res) {
        return res.getStringArray(R.array.stilllife_c_filters);
    }

    @Override
    public final String[] getLutPaths(Context context) {
        return FilterShop.getFilterPaths(context.getFilesDir().getAbsolutePath(), "stilllife_c");
    }

    @Override
    public final void onFilterSelected(LutFilter filter, int index, String name) {
        if (filterEvent != null) {
            filterEvent.onStillLifeLutSelected(filter, index, name);
        }
    }
}
