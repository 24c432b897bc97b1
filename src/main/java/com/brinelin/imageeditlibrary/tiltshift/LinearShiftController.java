package com.brinelin.imageeditlibrary.tiltshift;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PointF;
import android.graphics.Shader;

/**
 * Linear tilt-shift: a sharp band of shiftWidth through centerPoint, turned by rotation degrees,
 * fading into the blur on both sides.
 */
public class LinearShiftController extends ShiftController {
    public PointF firstStart = new PointF();
    public PointF secondStart = new PointF();
    public PointF firstCurrent = new PointF();
    public PointF secondCurrent = new PointF();
    public float rotation = 0f;
    public float shiftWidth;

    LinearShiftController(TiltShiftController controller) {
        super(controller);
        // The band starts one sixth of the image's height wide.
        shiftWidth = controller.bitmapBound.height() / 6;
    }

    @Override
    protected Shader focusShader() {
        // across the band: from the centre out to the band edge, then the fade of the same width
        double angle = Math.toRadians(rotation + 90);
        float nx = (float) Math.cos(angle);
        float ny = (float) Math.sin(angle);
        // Stops 0.25 and 0.75 lie shiftWidth either side of the centre; e.g. shiftWidth 50 is
        // sharp to 50 out and fully blurred from 100.
        float reach = shiftWidth * 2;
        return new LinearGradient(centerPoint.x - nx * reach, centerPoint.y - ny * reach,
                centerPoint.x + nx * reach, centerPoint.y + ny * reach,
                new int[]{Color.TRANSPARENT, Color.BLACK, Color.BLACK, Color.TRANSPARENT},
                new float[]{0f, 0.25f, 0.75f, 1f}, Shader.TileMode.CLAMP);
    }

    public Bitmap getLinearShiftBitmap() {
        return render(false);
    }
}
