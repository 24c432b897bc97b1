/*
 * Draws one picture clipped to one polygon of a layout. rebuild turns the shape into an outline
 * path within the layout rect. From that path it derives the polygon's bounding box, the smallest
 * scale at which the picture covers it, and a region used for hit tests. The matrix maps the
 * picture into view coordinates. translate, scale and rotate change it in place and then refresh
 * dstRect. Setting dirty makes the next draw rebuild first.
 */
package com.telvivo.photolib.FreePath;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import com.telvivo.photolib.FreePath.model.PolygonShape;

/**
 * 自由排版的一块: one picture clipped to one polygon of the layout. The polygon is resolved in
 * the layout rect (bounds); the picture is placed by matrix.
 */
public class FreePathPiece {
    public Bitmap bitmap;
    public Drawable drawable;
    /**
     * Bounds given to the drawable when one is drawn; these are in the matrix's coordinate space,
     * not the view's.
     */
    public Rect drawableBounds = new Rect();
    /**
     * Covers the whole bitmap from the constructor on; it is mapped through the matrix into
     * dstRect.
     */
    public Rect srcRect = new Rect();
    public RectF dstRect = new RectF(); // 图片经 matrix 后的区域
    public RectF drawRect = new RectF(); // 多边形的外接矩形
    public Matrix matrix;
    public int bitmapWidth;
    public int bitmapHeight;
    /**
     * Computed in rebuild; for example, a 300x200 polygon and a 600x800 bitmap give max(0.5, 0.25)
     * = 0.5.
     */
    public float minScale; // 图片盖满多边形的最小缩放
    public boolean zooming;
    /**
     * Starts true, but the constructor's rebuild clears it; set it again to rebuild on the next
     * draw.
     */
    public boolean dirty = true;
    public boolean selected;
    public boolean flippedHorizontally;
    public boolean flippedVertically;
    public PolygonShape shape;
    public Path outline = new Path();
    public RectF targetBounds = new RectF();
    public Rect bounds = new Rect();
    public int index;
    public Paint fillPaint;
    public Paint strokePaint;
    public Paint bitmapPaint;
    private Rect contentRect = new Rect();
    /**
     * These are reused on every draw and rebuild instead of being allocated each time.
     */
    private final Path clipPath = new Path();
    private final Path gapPath = new Path();
    private final Region region = new Region();

    /**
     * The bitmap must be non-null because its size is read here. The matrix is kept as given, not
     * copied, so later transforms change the caller's Matrix object.
     */
    public FreePathPiece(Bitmap bitmap, Rect contentRect, PolygonShape shape, Matrix m, int index) {
        this.bitmap = bitmap;
        this.shape = shape;
        this.matrix = m;
        this.index = index;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        srcRect.set(0, 0, bitmapWidth, bitmapHeight);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.LTGRAY);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // This must come after the bitmap size and matrix are set, because setLayoutRect rebuilds
        // and uses both.
        setContentRect(contentRect);
        setLayoutRect(contentRect);
    }

    public void setContentRect(Rect rect) {
        contentRect.set(rect);
    }

    public void setLayoutRect(Rect rect) {
        bounds.set(rect);
        rebuild();
    }

    /**
     * 重建轮廓: the polygon in the layout rect, its bounds and the smallest cover scale.
     */
    public void rebuild() {
        outline.reset();
        shape.fillPath(outline, bounds);
        // Passing true asks for exact bounds of the outline.
        outline.computeBounds(targetBounds, true);
        drawRect.set(targetBounds);
        // Guards against dividing by zero; an empty bitmap keeps the previous minScale.
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            minScale = Math.max(targetBounds.width() / bitmapWidth, targetBounds.height() / bitmapHeight);
        }
        // The clip rectangle is the outline bounds rounded outward, so edge pixels the outline
        // partly covers are kept.
        region.setPath(outline, new Region((int) Math.floor(targetBounds.left), (int) Math.floor(targetBounds.top),
                (int) Math.ceil(targetBounds.right), (int) Math.ceil(targetBounds.bottom)));
        updateDstRect();
        dirty = false;
    }

    private void updateDstRect() {
        // mapRect gives the axis-aligned bounds of the mapped rect, so after a rotation dstRect is
        // larger than the picture.
        dstRect.set(srcRect);
        matrix.mapRect(dstRect);
    }

    /**
     * Draws the picture inside the polygon, less a band of the stroke width along its edges, which
     * leaves the gap between neighbouring pieces. fillPaint's path effect rounds the corners.
     */
    public void draw(Canvas canvas, int alpha) {
        if (dirty) {
            rebuild();
        }
        // getFillPath applies fillPaint's style and path effect to the outline.
        fillPaint.getFillPath(outline, clipPath);
        if (strokePaint.getStrokeWidth() > 0) {
            gapPath.reset();
            // A stroke outline is a band centred on the edge, so half the width falls inside the
            // polygon. With width 10, each piece loses 5 pixels along each edge, and two pieces
            // sharing an edge end up 10 apart.
            strokePaint.getFillPath(outline, gapPath);
            clipPath.op(gapPath, Path.Op.DIFFERENCE);
        }
        // save and restore keep the clip and concat from reaching later drawing on the canvas.
        canvas.save();
        canvas.clipPath(clipPath);
        if (drawable != null) {
            canvas.concat(matrix);
            drawable.setBounds(drawableBounds);
            drawable.setAlpha(alpha);
            drawable.draw(canvas);
        } else if (bitmap != null && !bitmap.isRecycled()) {
            bitmapPaint.setAlpha(alpha);
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        } else {
            // With no picture, the clipped area is filled with fillPaint, light grey unless
            // changed.
            canvas.drawPath(clipPath, fillPaint);
        }
        canvas.restore();
    }

    public boolean contains(float x, float y) {
        // Coordinates are truncated to whole pixels before the region test.
        return region.contains((int) x, (int) y);
    }

    public void translate(float dx, float dy) {
        // Post-operations apply after the current transform, so dx, dy and the pivot are in view
        // coordinates.
        matrix.postTranslate(dx, dy);
        updateDstRect();
    }

    public void scale(float scale, float px, float py) {
        matrix.postScale(scale, scale, px, py);
        updateDstRect();
    }

    /**
     * 旋转 about the centre of the polygon, then scaled about it as much as the picture needs to cover the polygon.
     */
    public void rotate(float degrees) {
        matrix.postRotate(degrees, drawRect.centerX(), drawRect.centerY());
        updateDstRect();
        Matrix inverse = new Matrix();
        // A singular matrix, for example after a zero scale, cannot be inverted, so the cover
        // check is skipped.
        if (!matrix.invert(inverse)) {
            return;
        }
        // The first pair is the polygon centre and the next four pairs are the corners of its
        // bounds; mapping them through the inverse puts them in bitmap coordinates.
        float[] pts = {drawRect.centerX(), drawRect.centerY(), targetBounds.left, targetBounds.top,
                targetBounds.right, targetBounds.top, targetBounds.right, targetBounds.bottom,
                targetBounds.left, targetBounds.bottom};
        inverse.mapPoints(pts);
        float cover = 1;
        // For each corner and axis, the factor is distance from the centre over the room the
        // bitmap has on that side. For example, a centre at x 100, a corner at x 250 and
        // srcRect.right 200 give 150 / 100 = 1.5.
        for (int i = 2; i < pts.length; i += 2) {
            cover = Math.max(cover, coverFactor(pts[i] - pts[0], pts[0], srcRect.left, srcRect.right));
            cover = Math.max(cover, coverFactor(pts[i + 1] - pts[1], pts[1], srcRect.top, srcRect.bottom));
        }
        // The check only enlarges: a factor of 1 or less leaves the scale alone.
        if (cover > 1) {
            scale(cover, drawRect.centerX(), drawRect.centerY());
        }
    }

    private static float coverFactor(float d, float c, float lo, float hi) {
        // If the centre lies outside the bitmap on that side, the room is not positive and the
        // factor is 1.
        float room = d > 0 ? hi - c : c - lo;
        return room > 0 ? Math.abs(d) / room : 1;
    }

    public int width() {
        // Without a drawable the bitmap must be set. A drawable with no intrinsic size reports -1.
        return drawable != null ? drawable.getIntrinsicWidth() : bitmap.getWidth();
    }

    public int height() {
        return drawable != null ? drawable.getIntrinsicHeight() : bitmap.getHeight();
    }

    /**
     * Drops the picture; the bitmaps themselves belong to the caller.
     */
    public void release() {
        // After this, draw paints the plain fill, and width and height have no picture to read.
        bitmap = null;
        drawable = null;
    }
}
