package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.utils.StickerBitmaps;

/**
 * One sticker on the StickerView: its bitmap, where it is drawn and the rects of its frame and of
 * its delete and rotate/zoom handles.
 */
public class StickerItem {
    /**
     * Static: decoded by the first StickerItem and shared by every later one.
     */
    public static Bitmap deleteIcon;
    public static Bitmap rotateIcon;

    public Bitmap bitmap;
    public Rect srcRect;
    public Matrix matrix;
    public Paint paint = new Paint();
    public boolean selected;
    public float rotation;
    // the sticker's area, without rotation
    public RectF bodyRect;
    // the frame drawn around a selected sticker
    public RectF borderRect;
    public Paint borderPaint = new Paint();
    // source rect of the handle icons
    public Rect iconX;
    public RectF deleteIconRect;
    public RectF rotateIconRect;
    public RectF deleteHitRect;
    public RectF zoomHitRect;
    public float originalWidth;

    public StickerItem(Context context) {
        // Filtering smooths the sticker when its matrix scales or rotates it.
        paint.setFilterBitmap(true);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(4);
        // Only decoded while still null, so later items reuse the first decode.
        if (deleteIcon == null) {
            deleteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_delete_white);
        }
        if (rotateIcon == null) {
            rotateIcon = StickerBitmaps.getRotateBitmap(context);
        }
    }

    // The frame keeps a margin of 10 px around the sticker's area.
    public void updateBounds() {
        // bodyRect and borderRect must be set before this; borderRect is overwritten in place.
        borderRect.set(bodyRect.left - 10, bodyRect.top - 10, bodyRect.right + 10, bodyRect.bottom + 10);
    }
}
