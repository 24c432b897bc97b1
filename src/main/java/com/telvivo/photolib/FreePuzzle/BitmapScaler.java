/*
 * Computes the factor that scales a bitmap so its longer side equals size; a 400x200 bitmap with
 * size 100 gives 100 / 400 = 0.25.
 */
package com.telvivo.photolib.FreePuzzle;

import android.graphics.Bitmap;

public final class BitmapScaler {
    public static float getScaleToFit(Bitmap bitmap, float size) {
        float scale = 1.0f;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > height) {
            scale = (1.0f * size) / width;
        } else if (width <= height) {
            scale = (1.0f * size) / height;
        }
        return scale;
    }
}
