/*
 * Converts dp to pixels by multiplying by the display density and adding 0.5, so that truncating
 * to int rounds the result: 11dp at density 1.5 gives 16.5 + 0.5 = 17.0, which casts to 17.
 */
package com.image.singleselector.util;

import android.content.Context;

public final class DensityUtil {
    public static float dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return dp * density + 0.5f;
    }
}
