/*
 * Supplies the frame set of shapes to the shared shape list: sixteen bundled thumbnails fix the
 * item count and each row's image, and a file path under the frame shape directory names each
 * shape by its two-digit index.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.shape;

import android.content.Context;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.assets.ShapeAssets;
import com.brinelin.imageeditlibrary.editimage.fragment.ShapeEditFragment;

import java.io.File;

public final class FrameShapeAdapter extends ShapeAdapter {

    public FrameShapeAdapter(ShapeEditFragment host) {
        super(host);
    }

    /**
     * Order matters: position p shows entry p, and the item count comes from this array's length,
     * so adding or removing an entry changes both.
     */
    private int[] thumbIds = {
            R.drawable.shape_frame_01_thumb,
            R.drawable.shape_frame_02_thumb,
            R.drawable.shape_frame_03_thumb,
            R.drawable.shape_frame_04_thumb,
            R.drawable.shape_frame_05_thumb,
            R.drawable.shape_frame_06_thumb,
            R.drawable.shape_frame_07_thumb,
            R.drawable.shape_frame_08_thumb,
            R.drawable.shape_frame_09_thumb,
            R.drawable.shape_frame_10_thumb,
            R.drawable.shape_frame_11_thumb,
            R.drawable.shape_frame_12_thumb,
            R.drawable.shape_frame_13_thumb,
            R.drawable.shape_frame_14_thumb,
            R.drawable.shape_frame_15_thumb,
            R.drawable.shape_frame_16_thumb,
    };

    @Override
    protected final int getCount() {
        return thumbIds.length;
    }

    @Override
    protected final int getThumbId(int position) {
        return thumbIds[position];
    }

    @Override
    protected final String getShapePath(Context context, String index) {
        // For index "07" this yields the frame directory, a separator, then shape_frame_07.png;
        // the index arrives already zero-padded from the base class.
        String path = ShapeAssets.getShapeFramePath(context)
                + File.separator + "shape_frame_" + index + ".png";
        return path;
    }
}
