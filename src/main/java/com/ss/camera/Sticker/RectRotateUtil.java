/*
 * Moves a rectangle so its center turns by the given degrees about a pivot, keeping its size and
 * axis alignment. For example, center (10,0) about (0,0) by 90 lands at (0,10).
 */
package com.ss.camera.Sticker;

import android.graphics.RectF;

public final class RectRotateUtil {

    public static void rotateRect(RectF r, float px, float py, float rotation) {
        float centerX = r.centerX();
        float centerY = r.centerY();
        float sin = (float) Math.sin(Math.toRadians(rotation));
        float cos = (float) Math.cos(Math.toRadians(rotation));
        float rotatedX = (centerX - px) * cos + px - (centerY - py) * sin;
        float rotatedY = sin * (centerX - px) + (cos * (centerY - py) + py);
        r.offset(rotatedX - centerX, rotatedY - centerY);
    }

}
