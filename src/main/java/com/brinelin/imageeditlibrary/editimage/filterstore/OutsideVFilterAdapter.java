/*
 * Plugs the outside_v filter set into FilterAdapter. Labels come from the outside_v_filters string
 * array and LUT paths from FilterShop under the key "outside_v". A chosen filter is passed to the
 * callback's outside handler.
 */
package com.brinelin.imageeditlibrary.editimage.filterstore;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShop;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;
import com.filter.easylut.filter.LutFilter;

public final class OutsideVFilterAdapter extends FilterAdapter {

    public OutsideVFilterAdapter(Context context, Bitmap originalBitmap, FilterCallback filterEvent) {
        super(context, originalBitmap, filterEvent);
    }

    @Override
    public final String[] getItemNames(Resources resources) {
        return resources.getStringArray(R.array.outside_v_filters);
    }

    @Override
    public final String[] getLutPaths(Context context) {
        // Needs at least one entry for every label except the first, because list position 0 uses
        // the identity filter and no file.
        return FilterShop.getFilterPaths(context.getFilesDir().getAbsolutePath(),
                "outside_v");
    }


    @Override
    public final void onFilterSelected(LutFilter lutFilter, int itemIndex, String itemName) {
        if (this.filterEvent != null) {
            this.filterEvent.onOutsideLutSelected(lutFilter, itemIndex, itemName);
        }
    }
}
