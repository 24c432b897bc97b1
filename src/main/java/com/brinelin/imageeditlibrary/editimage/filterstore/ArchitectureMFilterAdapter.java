/*
 * Plugs the architecture_m filter set into FilterAdapter. Labels come from the
 * architecture_m_filters string array, and LUT file paths come from FilterShop using the app's
 * files directory and the key "architecture_m". A picked filter goes to the callback's
 * architecture handler.
 */
package com.brinelin.imageeditlibrary.editimage.filterstore;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShop;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;
import com.filter.easylut.filter.LutFilter;

public final class ArchitectureMFilterAdapter extends FilterAdapter {

    public ArchitectureMFilterAdapter(Context context, Bitmap originalBitmap, FilterCallback filterEvent) {
        super(context, originalBitmap, filterEvent);
    }

    @Override
    public final String[] getItemNames(Resources resources) {
        return resources.getStringArray(R.array.architecture_m_filters);
    }

    @Override
    public final String[] getLutPaths(Context context) {
        // Called from FilterAdapter's constructor, before this class's constructor body runs. List
        // item i decodes entry i - 1 of this array.
        return FilterShop.getFilterPaths(context.getFilesDir().getAbsolutePath(),
                "architecture_m");
    }


    @Override
    public final void onFilterSelected(LutFilter lutFilter, int itemIndex, String itemName) {
        if (this.filterEvent != null) {
            this.filterEvent.onArchitectureLutSelected(lutFilter, itemIndex, itemName);
        }
    }
}
