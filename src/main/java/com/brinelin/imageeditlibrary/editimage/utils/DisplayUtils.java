/*
 * Converts density-independent pixels to pixels using the screen density.
 */
package com.brinelin.imageeditlibrary.editimage.utils;

import android.content.Context;

public final class DisplayUtils {

    /**
     * 根据手机的分辨率从dp的单位转成为px
     */
    public static float dpToPx(Context ct, float dpValue) {
        float scale = ct.getResources().getDisplayMetrics().density;
        // The 0.5 is added but the result is never truncated: at density 2.0, 10 dp returns 20.5.
        return (dpValue * scale + 0.5f);
    }
}
