/*
 * Builds the state both tilt-shift modes share. It takes the view's half-size bitmap as the sharp
 * picture, fixes a square output side, and fits the image into it. It then creates one linear and
 * one round controller, which read these fields in their constructors. switchMode picks which
 * controller redraws the view, or shows the sharp bitmap alone.
 */
package com.brinelin.imageeditlibrary.tiltshift;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.view.TiltShiftImageView;

/**
 * Holds the blurred bitmaps and the two tilt-shift modes (1 linear, 2 round; 0 shows the image
 * as it is). The picture is square, the size of the tilt-shift view, with the image fitted and
 * centred in bitmapBound.
 */
public class TiltShiftController {
    public int mode;
    public Bitmap blurredBitmap;
    public Bitmap blurredCopy;
    public RectF bitmapBound;
    public LinearShiftController linearController;
    public RoundShiftController roundController;
    TiltShiftImageView imageView;
    Bitmap sharpBitmap;
    int size;

    public TiltShiftController(EditImageActivity activity, Bitmap blurredBitmap, Bitmap blurredCopy) {
        this.blurredBitmap = blurredBitmap;
        this.blurredCopy = blurredCopy;
        imageView = activity.tiltShiftView;
        sharpBitmap = imageView.halfSizeBitmap;
        // Before layout the view width is 0, so the side falls back to the longer side of the
        // sharp bitmap.
        size = imageView.getWidth() > 0 ? imageView.getWidth()
                : Math.max(sharpBitmap.getWidth(), sharpBitmap.getHeight());
        // Fit scale example: a 1000x500 bitmap in a 600 square gives min(0.6, 1.2) = 0.6, so
        // 600x300, centred as (0,150)-(600,450).
        float scale = Math.min((float) size / sharpBitmap.getWidth(), (float) size / sharpBitmap.getHeight());
        float width = sharpBitmap.getWidth() * scale;
        float height = sharpBitmap.getHeight() * scale;
        bitmapBound = new RectF((size - width) / 2, (size - height) / 2, (size + width) / 2, (size + height) / 2);
        // The sub-controllers copy the bitmaps, view and bound from this object when they are
        // built, so those fields must be set before this point.
        linearController = new LinearShiftController(this);
        roundController = new RoundShiftController(this);
    }

    public void switchMode(int mode) {
        this.mode = mode;
        if (mode == 1) {
            // refresh(1) also clears the highlighted focus mask before drawing.
            linearController.refresh(1);
        } else if (mode == 2) {
            roundController.refresh(1);
        } else {
            imageView.setImageBitmap(sharpBitmap);
        }
    }
}
