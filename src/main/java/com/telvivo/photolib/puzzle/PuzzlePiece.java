package com.telvivo.photolib.puzzle;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.telvivo.photolib.puzzle.model.PuzzleLayoutPiece;

/**
 * 拼图块: one picture in one cell of the grid; id is the picture index.
 */
public class PuzzlePiece {
    public int id;
    public Drawable drawable;
    public Rect drawableRect;
    public PuzzleLayoutPiece area;
    public final Matrix matrix = new Matrix();
    public float rotation;
    public boolean flippedHorizontally;
    public boolean flippedVertically;
    /**
     * getMappedRect returns this same object each time; the next call overwrites it.
     */
    private final RectF mappedRect = new RectF();
    private final Path clipPath = new Path();

    public PuzzlePiece(Drawable drawable, int id) {
        this.drawable = drawable;
        this.id = id;
        drawableRect = new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    /**
     * The drawable's bounds as the matrix places them.
     */
    public RectF getMappedRect() {
        mappedRect.set(drawableRect);
        matrix.mapRect(mappedRect);
        return mappedRect;
    }

    /**
     * 适配格子: flips and rotates the picture about its centre, then scales it to cover the cell
     * and centres it there.
     */
    public void fit() {
        if (area == null || drawable == null) {
            return;
        }
        RectF areaRect = area.getAreaRect();
        matrix.reset();
        // Flip, then turn, both about the drawable's centre, before measuring, so the scale below
        // uses the turned size: a 400 x 300 picture turned 90 degrees measures 300 x 400.
        matrix.postScale(flippedHorizontally ? -1 : 1, flippedVertically ? -1 : 1,
                drawableRect.centerX(), drawableRect.centerY());
        matrix.postRotate(rotation, drawableRect.centerX(), drawableRect.centerY());
        RectF rect = getMappedRect();
        // The larger ratio makes the picture cover the cell: a 400 x 400 picture in a 200 x 100
        // cell scales by max(0.5, 0.25) = 0.5 to 200 x 200, the overflow clipped in draw.
        float scale = Math.max(areaRect.width() / rect.width(), areaRect.height() / rect.height());
        // Scaling about its centre leaves rect's centre valid for the translate, though its size
        // is now stale.
        matrix.postScale(scale, scale, rect.centerX(), rect.centerY());
        matrix.postTranslate(areaRect.centerX() - rect.centerX(), areaRect.centerY() - rect.centerY());
    }

    /**
     * 拖动图片: moves by (dx, dy) as far as the picture still covers its cell.
     */
    public void translate(float dx, float dy) {
        // Needs an area; fit must have made the picture cover the cell for the clamp to hold.
        RectF areaRect = area.getAreaRect();
        RectF rect = getMappedRect();
        // dx stays between the gap on the right (zero or less) and the gap on the left (zero or
        // more): a picture edge 10 px left of the cell edge can move at most 10 px right.
        dx = Math.max(areaRect.right - rect.right, Math.min(areaRect.left - rect.left, dx));
        dy = Math.max(areaRect.bottom - rect.bottom, Math.min(areaRect.top - rect.top, dy));
        matrix.postTranslate(dx, dy);
    }

    public boolean contains(float x, float y) {
        return area != null && area.getAreaRect().contains(x, y);
    }

    public void draw(Canvas canvas, float radius) {
        if (area == null || drawable == null) {
            return;
        }
        canvas.save();
        clipPath.reset();
        // Clip in view coordinates before the matrix is applied; radius 0 gives square corners.
        clipPath.addRoundRect(area.getAreaRect(), radius, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        canvas.concat(matrix);
        drawable.setBounds(drawableRect);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Drops the picture; the bitmaps themselves belong to the caller.
     */
    public void release() {
        // With these null, fit and draw return early and contains reports false.
        drawable = null;
        area = null;
    }
}
