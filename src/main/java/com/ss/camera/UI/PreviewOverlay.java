package com.ss.camera.UI;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * What is drawn over the preview: the sticker, frame and filter bitmaps, and the gyro target.
 */
public class PreviewOverlay {
    public Context context;
    public Bitmap stickerBitmap;
    public Bitmap frameBitmap;
    public Bitmap filterBitmap;
    public boolean showTarget;
    /**
     * Three floats, fixed for the object's life; callers write into this array and cannot replace
     * it.
     */
    public final float[] targetVector = new float[3];

    public PreviewOverlay(Context context) {
        this.context = context;
    }
}
