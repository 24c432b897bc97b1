package com.telvivo.photolib.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.telvivo.photolib.R;

/**
 * One sticker of a StickerView: its bitmap, where the matrix places it, and the border with the
 * delete (top left) and rotate (bottom right) handles.
 */
public class StickerItem {
    private static final float BORDER_PADDING = 10.0F;

    /**
     * Static, so the first context's resources decode them once for every sticker after it.
     */
    public static Bitmap deleteIcon;
    public static Bitmap rotateIcon;

    public Bitmap bitmap;
    public Matrix matrix;
    public Rect srcRect;
    public RectF dstRect;
    public RectF borderRect;
    public Paint borderPaint = new Paint();
    public float rotation;
    public float initWidth;
    public boolean showBorder;
    public Rect iconSrcRect;
    public RectF deleteIconRect;
    public RectF rotateIconRect;
    public RectF deleteTouchRect;
    public RectF rotateTouchRect;

    public StickerItem(Context context) {
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(4.0F);
        // The handle icons are decoded once and shared by every sticker.
        if (deleteIcon == null) {
            deleteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_delete_white);
        }
        if (rotateIcon == null) {
            rotateIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_rotate_white);
        }
    }

    /**
     * Widens the border rect, set from dstRect, by the padding around the sticker.
     */
    public void updateBorderRect() {
        // A negative inset grows the rect: a 100 x 50 border becomes 120 x 70. Set borderRect from
        // dstRect first, or each call widens it by another 10 per side.
        borderRect.inset(-BORDER_PADDING, -BORDER_PADDING);
    }
}
