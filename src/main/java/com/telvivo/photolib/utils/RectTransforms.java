/*
 * In-place RectF helpers that grow a rect about its center and move its center around a pivot.
 */
package com.telvivo.photolib.utils;

import android.graphics.RectF;

public final class RectTransforms {

    /**
     * Growth is split evenly on both sides, e.g. width 100 with scale 1.5 gives dx 25 and a width
     * of 150; a scale below 1 shrinks it.
     */
    public static void scale(RectF rectF, float scale) {
        float width = rectF.width();
        float height = rectF.height();
        float dx = ((width * scale) - width) / 2.0f;
        float dy = ((height * scale) - height) / 2.0f;
        rectF.left -= dx;
        rectF.top -= dy;
        rectF.right += dx;
        rectF.bottom += dy;
    }

    /**
     * Moves the rect so that its center is rotated around the pivot by the given degrees; the size stays.
     */
    public static void rotate(RectF rectF, float pivotX, float pivotY, float degrees) {
        float centerX = rectF.centerX();
        float centerY = rectF.centerY();
        float sin = (float) Math.sin(Math.toRadians((double) degrees));
        float cos = (float) Math.cos(Math.toRadians((double) degrees));
        // Standard 2D rotation of the center's offset from the pivot; with Android's downward y
        // axis, positive degrees turn clockwise on screen.
        float rotatedX = (cos * (centerX - pivotX)) - (sin * (centerY - pivotY));
        float rotatedY = ((centerX - pivotX) * sin) + (cos * (centerY - pivotY));
        rectF.offset((rotatedX + pivotX) - centerX, (pivotY + rotatedY) - centerY);
    }
}
