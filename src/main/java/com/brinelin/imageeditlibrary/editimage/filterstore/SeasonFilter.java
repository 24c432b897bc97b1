/*
 * Specializes the filter adapter for the season LUT set. Item names come from the season_filters
 * string array, and LUT paths come from FilterShop's season group under the app's private files
 * directory. A chosen filter goes to onSeasonLutSelected on the inherited filterEvent, and the
 * call is skipped when that field is null.
 */
package com.brinelin.imageeditlibrary.editimage.filterstore;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShop;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;
import com.filter.easylut.filter.LutFilter;

public final class SeasonFilter extends FilterAdapter {

    public SeasonFilter(Context context, Bitmap srcImage, FilterCallback listener) {
        super(context, srcImage, listener);
    }

    @Override
    public final String[] getItemNames(Resources res) {
        return res.getStringArray(R.array.season_filters);
    }

    @Override
    public final String[] getLutPaths(Context context) {
        return FilterShop.getFilterPaths(context.getFilesDir().getAbsolutePath(), "season");
    }

    @Override
    public final void onFilterSelected(LutFilter filter, int index, String name) {
        if (filterEvent != null) {
            filterEvent.onSeasonLutSelected(filter, index, name);
        }
    }
}
