/*
 * Base for stickers. A matrix maps the sticker's local box, 0 to width by 0 to height, into image
 * coordinates, and placement, flipping, bounds and hit tests all go through that matrix.
 */
package image.beauty.com.imagebeauty.view.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * 贴纸：图片坐标中的变换矩阵、透明度和它来自列表中的位置
 */
public abstract class Sticker {
    /** 贴纸在装饰列表中的位置 */
    public int position;
    final Matrix matrix = new Matrix();
    /**
     * Tracks whether the matrix currently mirrors the sticker; flip toggles it.
     */
    boolean flipped;

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getAlpha();

    public abstract void setAlpha(int alpha);

    abstract void draw(Canvas canvas);

    /** 贴纸四角映射后的外接矩形 */
    RectF getMappedBound() {
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        // mapRect yields the axis-aligned box around the four mapped corners.
        matrix.mapRect(rect);
        return rect;
    }

    /** 贴纸放进矩形rect，需要时水平翻转 */
    void fitInto(RectF rect, boolean flip) {
        matrix.reset();
        // FILL stretches each axis separately: a 100×50 sticker put into a 200×200 rect scales by
        // 2 horizontally and 4 vertically.
        matrix.setRectToRect(new RectF(0, 0, getWidth(), getHeight()), rect, Matrix.ScaleToFit.FILL);
        flipped = false;
        if (flip) {
            flip();
        }
    }

    void flip() {
        RectF bound = getMappedBound();
        // Mirroring about the centre of the bound leaves the sticker occupying the same box.
        matrix.postScale(-1, 1, bound.centerX(), bound.centerY());
        flipped = !flipped;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = { x, y };
        // The point is mapped back into local coordinates, so rotated or flipped stickers are
        // tested against their real shape. Points on the edges count as inside.
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= getWidth() && point[1] <= getHeight();
    }
}
