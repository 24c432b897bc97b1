package com.image.common.util;

import android.graphics.Bitmap;

public final class BitmapUtil {
    /** Recycles the bitmap unless it is null or already recycled. */
    public static void recycle(Bitmap bitmap) {
        // The isRecycled check makes repeat calls on the same bitmap harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
