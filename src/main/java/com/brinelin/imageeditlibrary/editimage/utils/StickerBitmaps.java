package com.brinelin.imageeditlibrary.editimage.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brinelin.imageeditlibrary.R;

/**
 * Icons drawn on the handles of stickers, tags and text pieces.
 */
public final class StickerBitmaps {

    // The rotate/zoom handle icon.
    public static Bitmap getRotateBitmap(Context context) {
        // Each call decodes a new bitmap; StickerItem keeps the first one in a static field.
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_rotate_white);
    }
}
