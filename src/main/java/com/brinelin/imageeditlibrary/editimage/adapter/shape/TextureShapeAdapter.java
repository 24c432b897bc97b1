/*
 * Supplies the texture set of shapes to the shared shape list: six bundled thumbnails fix the item
 * count and each row's image, and file paths name each texture under the texture shape directory
 * by its two-digit index.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.shape;

import android.content.Context;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.assets.ShapeAssets;
import com.brinelin.imageeditlibrary.editimage.fragment.ShapeEditFragment;

import java.io.File;

public final class TextureShapeAdapter extends ShapeAdapter {

    public TextureShapeAdapter(ShapeEditFragment host) {
        super(host);
    }

    private int[] thumbIds = {
            R.drawable.shape_texture_01_thumb,
            R.drawable.shape_texture_02_thumb,
            R.drawable.shape_texture_03_thumb,
            R.drawable.shape_texture_04_thumb,
            R.drawable.shape_texture_05_thumb,
            R.drawable.shape_texture_06_thumb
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
        // Index "03" gives the texture directory, a separator and shape_texture_03.png.
        return ShapeAssets.getShapeTexturePath(context)
                + File.separator + "shape_texture_" + index + ".png";

    }
}
