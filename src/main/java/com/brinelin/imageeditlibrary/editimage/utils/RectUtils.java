/*
 * Geometry helpers that change a RectF in place.
 */
package com.brinelin.imageeditlibrary.editimage.utils;

import android.graphics.RectF;

public final class RectUtils {

    /**
     * Scales the RectF about its current center.
     */
    public static void scaleAboutCenter(RectF rect, float scale) {
        // Half of the size change goes to each side. A width of 100 with scale 1.5 gives deltaX
        // 25, so the width becomes 150 and the center stays put.
        float deltaX = (rect.width() * scale - rect.width()) / 2;
        float deltaY = (rect.height() * scale - rect.height()) / 2;

        rect.left -= deltaX;
        rect.top -= deltaY;
        rect.right += deltaX;
        rect.bottom += deltaY;
    }

    /**
     * 给定指定点上面的旋转角度旋转
     *
     * @param rect 要旋转的Rect
     * @param degrees 旋转角度
     */
    public static void rotateAboutPoint(RectF rect, float pivotX, float pivotY,
                                        float degrees) {
        // Only the center moves: width and height stay the same, and the rect stays axis-aligned.
        float centerX = rect.centerX();
        float centerY = rect.centerY();

        float s = (float) Math.sin(Math.toRadians(degrees));
        float c = (float) Math.cos(Math.toRadians(degrees));

        // translate point back to origin:
        centerX -= pivotX;
        centerY -= pivotY;
        // rotate point
        float xNew = centerX * c - centerY * s;
        float yNew = centerX * s + centerY * c;
        // translate point back:
        centerX = xNew + pivotX;
        centerY = yNew + pivotY;

        // Example: center (10, 0) with pivot (0, 0) and 90 degrees moves the center to about (0,
        // 10), shifting the rect by (-10, 10).
        rect.offset(centerX - rect.centerX(), centerY - rect.centerY());
    }
}
