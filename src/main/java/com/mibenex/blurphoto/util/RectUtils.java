/*
 * Grows or shrinks a Rect in place around its centre by a scale factor.
 */
package com.mibenex.blurphoto.util;

import android.graphics.Rect;

public final class RectUtils {
    public static void scaleRect(Rect rect, float scale) {
        float width = (float) rect.width();
        float height = (float) rect.height();
        // Half the size change goes to each side. For example, width 100 at scale 1.2 gives dx 10,
        // so the width becomes 120; a scale below 1 makes dx negative and shrinks the rect. The
        // int casts truncate toward zero.
        float dx = ((width * scale) - width) / 2.0f;
        float dy = ((scale * height) - height) / 2.0f;
        rect.left = (int) (((float) rect.left) - dx);
        rect.top = (int) (((float) rect.top) - dy);
        rect.right = (int) (((float) rect.right) + dx);
        rect.bottom = (int) (((float) rect.bottom) + dy);
    }
}
