/*
 * Holds one sticker's bitmap, the matrix that places it in the view, and several axis-aligned
 * rectangles: the content area, a border 25 px outside it, and small hit areas for the delete,
 * scale and flip handles. translate shifts the matrix and every rectangle together. scale and
 * rotate change the matrix about the content center, rebuild the border from the content rect,
 * reset the handles to the border corners, then turn the handle hit areas by the total rotation.
 * The matrix and rectangles are not created in the constructor, so they must be assigned before
 * any of these methods or drawing runs.
 */
package com.ss.camera.Sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.selfiecam.photoeditor.R;

/**
 * 单个图片类
 */
public final class StickerItem {

    /**
     * Fill paint for the round handle markers that StickerView draws; it is created only in the
     * first constructor branch.
     */
    Paint handlePaint;

    /**
     * Maps bitmap pixels to view coordinates; every move, resize and turn is post-applied to it.
     */
    public Matrix matrix;
    public Bitmap bitmap;
    /**
     * Total rotation in degrees. StickerView rotates the canvas by it for the frame and icons, and
     * the handle hit rects are turned by this full value after each reset to the unrotated
     * corners.
     */
    float rotation = 0f;
    public Rect bounds;
    /**
     * Reference width for the lower size limit in scale: a step is refused when the content would
     * fall below 0.15 of it, e.g. under 30 px for a base of 200.
     */
    public float baseWidth;

    public boolean selected = false;
    private Paint deletePaint = new Paint();
    private Paint boundsPaint = new Paint();
    Paint borderPaint = new Paint();
    private Paint rotatePaint = new Paint();

    public RectF contentRect;
    public RectF borderRect;

    /**
     * Source region of the icon bitmaps, used for both the delete and rotate icons when they are
     * drawn into their target rects.
     */
    public Rect iconSrcRect;
    public static Bitmap deleteIcon;
    static Bitmap rotateIcon;
    public RectF deleteIconRect;
    public RectF rotateIconRect;
    public RectF scaleRect;

    public RectF deleteRect;

    /**
     * Which handle the current gesture grabbed. StickerView sets it on touch down, and scale reads
     * it to pick its reference point; it is -1 until a handle is grabbed.
     */
    public int dragHandle = -1;
    public  RectF flipHorizontalRect;
    public  RectF flipVerticalRect;
    /**
     * Handle ids that scale compares against dragHandle.
     */
    public final int flipHorizontalHandle = 0;
    public final int scaleHandle = 2;
    public final int flipVerticalHandle = 3;

    public StickerItem(Context context) {



        // This branch sets up the layout with flip handles: the border colour comes from the main
        // background resource, and a white anti-aliased fill is made for the handle circles. The
        // other branch only picks a different border colour.
        if(TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor"))
        {
            borderPaint.setColor(context.getResources().getColor(R.color.main_backgroud));
            handlePaint = new Paint();
            handlePaint.setColor(Color.WHITE);
            handlePaint.setAntiAlias(true);
            handlePaint.setStyle(Paint.Style.FILL);
        }
        else
        {
            borderPaint.setColor(context.getResources().getColor(R.color.sticker_line_color));
        }

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(5f);

        deletePaint = new Paint();
        deletePaint.setColor(Color.RED);
        deletePaint.setAlpha(120);

        rotatePaint = new Paint();
        rotatePaint.setColor(Color.GREEN);
        rotatePaint.setAlpha(120);

        // The icons are static, so they are decoded only by the first instance, and later stickers
        // share the same bitmaps.
        if (deleteIcon == null) {
            deleteIcon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.sticker_delete);
        }
        if (rotateIcon == null) {
            rotateIcon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.sticker_rotate);
        }


    }

    /**
     * Grows borderRect in place by 25 px on each side. Callers reset it from contentRect first;
     * otherwise repeated calls would keep widening it.
     */
    public final void expandBorder() {

        borderRect.left -= 25.0F;
        borderRect.right += 25.0F;
        borderRect.top -= 25.0F;
        borderRect.bottom += 25.0F;

    }

    /**
     * Moves the drawn bitmap and every rect by the same delta, so what is drawn and what is
     * touched stay aligned.
     */
    public final void translate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        contentRect.offset(dx, dy);
        borderRect.offset(dx, dy);
        deleteIconRect.offset(dx, dy);
        rotateIconRect.offset(dx, dy);
        scaleRect.offset(dx, dy);

        if(TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor"))
        {
            flipHorizontalRect.offset(dx, dy);
            flipVerticalRect.offset(dx, dy);
        }
        deleteRect.offset(dx, dy);

    }

    public final void scale(float dx, float dy) {

        // The content center is the fixed pivot for both the scale ratio and the turn.
        float cx = contentRect.centerX();
        float cy = contentRect.centerY();
        float x = 0.0F;
        float y = 0.0F;

        if(TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor"))
        {
            // The reference point is the center of the corner handle being dragged, so each of the
            // three handles resizes and turns the sticker the same way.
            if(dragHandle == flipHorizontalHandle)
            {
                x = flipHorizontalRect.centerX();
                y = flipHorizontalRect.centerY();
            }
            else if(dragHandle == scaleHandle)
            {
                x = scaleRect.centerX();
                y = scaleRect.centerY();
            }
            else if(dragHandle == flipVerticalHandle)
            {
                x = flipVerticalRect.centerX();
                y = flipVerticalRect.centerY();
            }
        }
        else
        {
            x = scaleRect.centerX();
            y = scaleRect.centerY();
        }


        // The scale factor is the handle's distance from the center after the finger delta,
        // divided by its distance before. A handle 100 px away moved to 120 px gives 1.2.
        float srcLen = (float) Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy));
        float px = x + dx;
        float py = y + dy;
        float dstLen = (float) Math.sqrt((px - cx) * (px - cx) + (py - cy) * (py - cy));
        float scale = dstLen / srcLen;
        float newContentWidth = this.contentRect.width() * scale;
        float newWidthScale = newContentWidth / baseWidth;

        // A result below the limit skips the whole step, rotation included, and leaves every rect
        // unchanged.
        if (!(newWidthScale < 0.15F)) {

            // Scaling about the content center keeps that center fixed, which is why the content
            // rect can grow by the same half-delta on each side below.
            matrix.postScale(scale, scale, contentRect.centerX(), contentRect.centerY());
            RectF r = this.contentRect;
            float w = r.width();
            float h = r.height();
            // For example, width 100 at scale 1.2 gives deltaW 10, so left moves 10 px left and
            // right moves 10 px right.
            float deltaW = (scale * w - w) / 2;
            float deltaH = (scale * h - h) / 2;
            r.left -= deltaW;
            r.top -= deltaH;
            r.right += deltaW;
            r.bottom += deltaH;

            // The border and handles are rebuilt from the resized content in their unrotated
            // places; the turn below then positions the hit rects.
            borderRect.set(contentRect);
            this.expandBorder();
            if(TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor"))
            {
                // Each handle's top-left goes 30 px above and left of its corner: scale and rotate
                // icon at bottom-left, delete at top-right, horizontal flip at top-left, vertical
                // flip at bottom-right.
                rotateIconRect.offsetTo(borderRect.left - 30.0F, borderRect.bottom - 30.0F);
                deleteIconRect.offsetTo(borderRect.right - 30.0F, borderRect.top - 30.0F);
                scaleRect.offsetTo(borderRect.left - 30.0F, borderRect.bottom - 30.0F);
                flipHorizontalRect.offsetTo(borderRect.left - 30.0F, borderRect.top - 30.0F);
                flipVerticalRect.offsetTo(borderRect.right - 30.0F, borderRect.bottom - 30.0F);
                deleteRect.offsetTo(borderRect.right - 30.0F, borderRect.top - 30.0F);
            }
            else
            {
                // Layout without flip handles: scale and rotate icon at bottom-right, delete at
                // top-left.
                rotateIconRect.offsetTo(borderRect.right - 30.0F, borderRect.bottom - 30.0F);
                deleteIconRect.offsetTo(borderRect.left - 30.0F, borderRect.top - 30.0F);
                scaleRect.offsetTo(borderRect.right - 30.0F, borderRect.bottom - 30.0F);
                deleteRect.offsetTo(borderRect.left - 30.0F, borderRect.top - 30.0F);
            }

            // Cosine of the turn between the old and new handle vectors: their dot product divided
            // by the product of their lengths.
            double cosValue = ((x - cx) * (px - cx) + (y - cy) * (py - cy)) / (srcLen * dstLen);
            // 计算弧度值导致误差，所以判断值在1.0或-1.0以内
            if (cosValue > 1.0 || cosValue < -1.0) {
                // taken as ±1, so the handles reset above are still rotated below
                cosValue = Math.signum(cosValue);
            }
            // acos gives 0 to 180 degrees. For example, a handle at (100,0) from the center moved
            // by (0,10) gives about 5.7.
            float angle = (float) Math.toDegrees(Math.acos(cosValue));
            // the sign of the cross product decides the rotation direction
            if (!((x - cx) * (py - cy) - (y - cy) * (px - cx) > 0)) {
                angle = -angle;
            }

            // The signed step is added to the total, and the handles just reset to unrotated
            // corners are turned by the full total. The delete and rotate icon rects stay
            // unrotated because onDraw draws them on a canvas turned by the same total, and they
            // share corners with deleteRect and scaleRect.
            rotation += angle;
            matrix.postRotate(angle, contentRect.centerX(), contentRect.centerY());
            RectRotateUtil.rotateRect(scaleRect, contentRect.centerX(), contentRect.centerY(), rotation);
            if(TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor"))
            {
                RectRotateUtil.rotateRect(flipHorizontalRect, contentRect.centerX(), contentRect.centerY(), rotation);
                RectRotateUtil.rotateRect(flipVerticalRect, contentRect.centerX(), contentRect.centerY(), rotation);
            }
            RectRotateUtil.rotateRect(deleteRect, contentRect.centerX(), contentRect.centerY(), rotation);

        }

    }

    /**
     * Turns the sticker by a fixed number of degrees about the content center without resizing it,
     * and rebuilds the border and handle places the way scale does. Two calls with 90 leave
     * rotation at 180 and the handles turned 180 about the center.
     */
    public final void rotate(int rotateDegree) {

        borderRect.set(contentRect);
        this.expandBorder();

        if(TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor"))
        {
            rotateIconRect.offsetTo(borderRect.left - 30.0F, borderRect.bottom - 30.0F);
            deleteIconRect.offsetTo(borderRect.right - 30.0F, borderRect.top - 30.0F);
            scaleRect.offsetTo(borderRect.left - 30.0F, borderRect.bottom - 30.0F);
            flipHorizontalRect.offsetTo(borderRect.left - 30.0F, borderRect.top - 30.0F);
            flipVerticalRect.offsetTo(borderRect.right - 30.0F, borderRect.bottom - 30.0F);
            deleteRect.offsetTo(borderRect.right - 30.0F, borderRect.top - 30.0F);
        }
        else
        {
            rotateIconRect.offsetTo(borderRect.right - 30.0F, borderRect.bottom - 30.0F);
            deleteIconRect.offsetTo(borderRect.left - 30.0F, borderRect.top - 30.0F);
            scaleRect.offsetTo(borderRect.right - 30.0F, borderRect.bottom - 30.0F);
            deleteRect.offsetTo(borderRect.left - 30.0F, borderRect.top - 30.0F);
        }
        rotation += rotateDegree;
        matrix.postRotate(rotateDegree, contentRect.centerX(), contentRect.centerY());

        RectRotateUtil.rotateRect(scaleRect, contentRect.centerX(), contentRect.centerY(), rotation);
        if(TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor"))
        {
            RectRotateUtil.rotateRect(flipHorizontalRect, contentRect.centerX(), contentRect.centerY(), rotation);
            RectRotateUtil.rotateRect(flipVerticalRect, contentRect.centerX(), contentRect.centerY(), rotation);
        }
        RectRotateUtil.rotateRect(deleteRect, contentRect.centerX(), contentRect.centerY(), rotation);

    }

}
