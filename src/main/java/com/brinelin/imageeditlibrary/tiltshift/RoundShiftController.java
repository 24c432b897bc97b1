/*
 * Builds a radial mask centred on centerPoint for the shared rendering in ShiftController.
 */
package com.brinelin.imageeditlibrary.tiltshift;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RadialGradient;
import android.graphics.Shader;

/**
 * Round tilt-shift: sharp inside radius around centerPoint, fading into the blur over another
 * half radius.
 */
public class RoundShiftController extends ShiftController {
    public float radius;

    RoundShiftController(TiltShiftController controller) {
        super(controller);
        // A quarter of the shorter side: a 600x400 bound gives radius 100.
        radius = Math.min(controller.bitmapBound.width(), controller.bitmapBound.height()) / 4;
    }

    @Override
    protected Shader focusShader() {
        // With radius 100, the gradient is black out to 100 (two thirds of 150) and fades to
        // transparent at 150.
        return new RadialGradient(centerPoint.x, centerPoint.y, radius * 1.5f,
                new int[]{Color.BLACK, Color.BLACK, Color.TRANSPARENT}, new float[]{0f, 2f / 3f, 1f},
                Shader.TileMode.CLAMP);
    }

    public Bitmap getRoundShiftBitmap() {
        return render(false);
    }
}
