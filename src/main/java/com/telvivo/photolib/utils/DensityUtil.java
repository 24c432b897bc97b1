/*
 * Converts dp to pixels with the display density and adds 0.5, so a later int cast rounds; 10dp at
 * density 2 gives 20.5.
 */
package com.telvivo.photolib.utils;

import android.content.Context;

public final class DensityUtil {

    public static float dpToPx(Context context, float dp) {
        return (dp * context.getResources().getDisplayMetrics().density) + 0.5f;
    }
}
