/*
 * Holds one photo placed on a free-form collage view, with the matrix that draws it and the
 * rectangles for its border and its rotate handle. The constructor builds the per-piece paint,
 * paths and rectangles, and lazily creates paints and a handle icon that all pieces share.
 * layoutPiece fits the bitmap into a fraction of boundsRect, moves it to a preset spot chosen by
 * puzzleType and index, and tilts it by a preset angle. scale, rotate and rotateHandle keep
 * matrix, scaleFactor and rotation in step with the rectangles, and setBorderSize regrows
 * borderRect from bitmapRect. recycle releases the piece's objects and its bitmap, so the piece
 * must not be used afterwards.
 */
package com.telvivo.photolib.FreePuzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;

import com.telvivo.photolib.utils.DensityUtil;
import com.telvivo.photolib.utils.RectTransforms;
import com.brinelin.imageeditlibrary.editimage.utils.StickerBitmaps;

import java.util.Random;

public final class PuzzlePiece {
    /**
     * The static paints, filter and icon below are shared by every piece and are built only while
     * still null, by the first constructor that reaches them.
     */
    static PaintFlagsDrawFilter drawFilter;
    static Paint shadowPaint;
    static Paint srcInPaint;
    private FreePuzzleView view;
    Bitmap scratchBitmap = null;
    Canvas scratchCanvas = null;
    /**
     * Area the piece is laid out in; layoutPiece returns without changes while it is null or has
     * zero width or height.
     */
    Rect boundsRect = null;
    Rect handleBounds = null;
    Matrix scratchMatrix = null;
    RectF scratchRect = null;
    RectF initialRect = null;
    Matrix initialMatrix = null;
    RectF tempRect = null;
    Context context = null;
    public Bitmap bitmap = null;
    private BitmapDrawable bitmapDrawable = null;
    /**
     * Slot of this piece; layoutPiece uses it to pick the fallback dp offsets, the preset point
     * and the preset tilt.
     */
    public final int index;
    /**
     * Maps bitmap pixels to view coordinates; layoutPiece builds it as scale, then translate, then
     * rotate, and later scale and rotate calls post-concatenate about the bitmapRect centre.
     */
    public Matrix matrix = new Matrix();
    /**
     * Axis-aligned area of the scaled bitmap in view coordinates; it starts all zeros and is set
     * by layoutPiece.
     */
    public RectF bitmapRect = null;
    /**
     * bitmapRect grown by borderSize on every side.
     */
    public RectF borderRect = null;
    /**
     * Square of side 2 * handleRadius centred on the bottom-right corner of borderRect, without
     * rotation.
     */
    public RectF handleRect = null;
    /**
     * Same square as handleRect, but turned with the piece about the bitmapRect centre.
     */
    public RectF rotatedHandleRect = null;
    /**
     * Product of the fit scale from layoutPiece and every factor later passed to scale.
     */
    public float scaleFactor = 0.0f;
    /**
     * Total turn in degrees; the % in rotate and rotateHandle keeps it inside (-360, 360) with the
     * sign of the sum.
     */
    public float rotation = 0.0f;
    public boolean flippedHorizontally;
    public boolean flippedVertically;
    public int contentWidth = 0;
    public boolean locked = false;
    public boolean hidden = false;
    boolean selected = false;
    /**
     * Width and height of the fraction of boundsRect that the bitmap is fitted into.
     */
    private float scaledWidth = 100.0f;
    private float scaledHeight = 100.0f;
    private Path clipPath = null;
    private RectF clipBounds = null;
    private Region clipRegion = null;
    private Paint borderPaint = null;
    Path borderPath = null;
    Path selectionPath = null;
    Path outlinePath = null;
    /**
     * Top-left position the bitmap is translated to; offsetBaseX and offsetBaseY are added to the
     * preset point from getLayoutOffsetPoint.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    int offsetBaseX = 0;
    int offsetBaseY = 0;
    /**
     * Shorter of scaledWidth and scaledHeight; the bitmap's longer side is fitted to it.
     */
    public float size = 100.0f;
    /**
     * Padding added around bitmapRect to form borderRect.
     */
    public float borderSize = 0.0f;
    Bitmap placeholderBitmap = null;
    BitmapDrawable placeholderDrawable = null;
    int shadowColor = 0;
    float shadowDx = 0.0f;
    float shadowDy = 0.0f;
    float shadowRadius = 0.0f;
    static Paint basePaint = null;
    static Paint clearStrokePaint = null;
    private static Paint dstInPaint = null;
    static Bitmap handleIcon = null;
    /**
     * Half the side of the handle square, 10 dp in pixels; every constructor overwrites it, so all
     * pieces share the value from the latest one.
     */
    public static int handleRadius = 0;
    private int contentHeight = 0;
    float handleScale = 0.0f;
    float handleDegrees = 0.0f;
    float baseSize = 0.0f;

    /**
     * Sets up the piece's paint, paths and rectangles; boundsRect is still null when the closing
     * layoutPiece call runs, so that call returns at once and placement needs a later call after
     * boundsRect is assigned.
     */
    public PuzzlePiece(FreePuzzleView puzzleView, Bitmap bitmap, int gridIndex, int puzzleType) {
        this.view = puzzleView;
        this.context = puzzleView.getContext();
        this.bitmap = bitmap;
        this.bitmapDrawable = new BitmapDrawable(this.context.getResources(), bitmap);
        this.index = gridIndex;
        this.bitmapRect = new RectF();
        this.borderRect = new RectF();
        this.initialRect = new RectF();
        Context context = this.context;
        // The rotate icon is loaded once and reused by all pieces; handleBounds covers the full
        // icon.
        if (handleIcon == null) {
            handleIcon = StickerBitmaps.getRotateBitmap(context);
        }
        this.handleBounds = new Rect(0, 0, handleIcon.getWidth(), handleIcon.getHeight());
        handleRadius = Math.round(DensityUtil.dpToPx(this.context.getApplicationContext(), 10.0f));
        // bitmapRect is still all zeros here, so the handle starts centred on (0, 0).
        this.handleRect = new RectF(this.bitmapRect.right - handleRadius, this.bitmapRect.bottom - handleRadius, this.bitmapRect.right + handleRadius, this.bitmapRect.bottom + handleRadius);
        this.rotatedHandleRect = new RectF(this.handleRect);
        if (basePaint == null) {
            basePaint = new Paint();
            basePaint.setFilterBitmap(true);
            basePaint.setDither(true);
        }
        this.borderPaint = new Paint(basePaint);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        // -65536 is opaque red (0xFFFF0000); each piece has its own 3 px red stroke paint.
        this.borderPaint.setColor(-65536);
        this.borderPaint.setStrokeWidth(3.0f);
        this.shadowColor = Color.parseColor("#888888");
        this.shadowDx = 0.0f;
        this.shadowDy = 0.0f;
        this.shadowRadius = 20.0f;
        // The shadow paint is shared, so only the first piece's shadow colour, offset and radius
        // reach it; later pieces store their own values without changing the paint.
        if (shadowPaint == null) {
            shadowPaint = new Paint(basePaint);
            shadowPaint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, this.shadowColor);
        }
        // SRC_IN keeps source pixels only where the destination already has pixels, and DST_IN
        // below keeps destination pixels only where the source has pixels.
        if (srcInPaint == null) {
            srcInPaint = new Paint(basePaint);
            srcInPaint.setColor(-1);
            srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        if (dstInPaint == null) {
            dstInPaint = new Paint(basePaint);
            dstInPaint.setColor(-1);
            dstInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        }
        // CLEAR wipes destination pixels under a 1 px stroke.
        if (clearStrokePaint == null) {
            clearStrokePaint = new Paint(basePaint);
            clearStrokePaint.setStyle(Paint.Style.STROKE);
            clearStrokePaint.setStrokeWidth(1.0f);
            clearStrokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        if (drawFilter == null) {
            // Clears no flags and sets flags 3, that is anti-aliasing plus bitmap filtering, on
            // any paint used while the filter is active.
            drawFilter = new PaintFlagsDrawFilter(0, 3);
        }
        // bitmapRect is all zeros and matrix is identity here, so the path, its bounds and the
        // region all enclose no area.
        this.clipPath = new Path();
        this.clipPath.addRect(this.bitmapRect, Path.Direction.CCW);
        this.clipPath.transform(this.matrix);
        this.clipBounds = new RectF();
        this.clipPath.computeBounds(this.clipBounds, true);
        this.clipRegion = new Region();
        this.clipRegion.setPath(this.clipPath, new Region((int) this.clipBounds.left, (int) this.clipBounds.top, (int) this.clipBounds.right, (int) this.clipBounds.bottom));
        this.borderPath = new Path();
        this.selectionPath = new Path();
        this.outlinePath = new Path();
        // Each piece gets its own 50x50 opaque white bitmap and drawable.
        if (this.placeholderBitmap == null) {
            this.placeholderBitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
            this.placeholderBitmap.eraseColor(Color.parseColor("#ffffff"));
            this.placeholderDrawable = new BitmapDrawable(this.context.getResources(), this.placeholderBitmap);
        }
        layoutPiece(puzzleType);
    }

    /**
     * Resets the matrix and rotation and lays the piece out from scratch, so any earlier scale or
     * turn is discarded.
     */
    public final void layoutPiece(int puzzleType) {
        if (this.boundsRect == null || this.boundsRect.width() == 0 || this.boundsRect.height() == 0) {
            return;
        }
        // Type 1 fits into 60% of the bounds and every other type into 50%. Example: bounds
        // 1000x800 with type 2 give scaledWidth 500, scaledHeight 400 and size 400, and an 800x600
        // bitmap then gets scaleFactor 400 / 800 = 0.5.
        float scaleBase = 0.5f;
        if (puzzleType == 1) {
            scaleBase = 0.6f;
        }
        this.scaledWidth = this.boundsRect.width() * scaleBase;
        this.scaledHeight = scaleBase * this.boundsRect.height();
        this.size = this.scaledWidth < this.scaledHeight ? this.scaledWidth : this.scaledHeight;
        this.matrix.reset();
        this.rotation = 0.0f;
        this.scaleFactor = BitmapScaler.getScaleToFit(this.bitmap, this.size);
        this.matrix.postScale(this.scaleFactor, this.scaleFactor);
        new StringBuilder("mScaleFactor:").append(this.scaleFactor);
        int idx = this.index;
        Context context = this.context;
        if (context != null) {
            // Fallback positions in dp for indices 0 to 8; any other index keeps the previous
            // offsets.
            switch (idx) {
                case 0:
                    this.offsetX = (int) DensityUtil.dpToPx(context, 120.0f);
                    this.offsetY = (int) DensityUtil.dpToPx(context, 160.0f);
                    break;
                case 1:
                    this.offsetX = (int) DensityUtil.dpToPx(context, 10.0f);
                    this.offsetY = (int) DensityUtil.dpToPx(context, 10.0f);
                    break;
                case 2:
                    this.offsetX = (int) DensityUtil.dpToPx(context, 60.0f);
                    this.offsetY = (int) DensityUtil.dpToPx(context, 190.0f);
                    break;
                case 3:
                    this.offsetX = (int) DensityUtil.dpToPx(context, 220.0f);
                    this.offsetY = (int) DensityUtil.dpToPx(context, 200.0f);
                    break;
                case 4:
                    this.offsetX = (int) DensityUtil.dpToPx(context, 160.0f);
                    this.offsetY = (int) DensityUtil.dpToPx(context, 30.0f);
                    break;
                case 5:
                    this.offsetX = (int) DensityUtil.dpToPx(context, 0.0f);
                    this.offsetY = (int) DensityUtil.dpToPx(context, 240.0f);
                    break;
                case 6:
                    this.offsetX = (int) DensityUtil.dpToPx(context, 220.0f);
                    this.offsetY = (int) DensityUtil.dpToPx(context, 0.0f);
                    break;
                case 7:
                    this.offsetX = (int) DensityUtil.dpToPx(context, 160.0f);
                    this.offsetY = (int) DensityUtil.dpToPx(context, 260.0f);
                    break;
                case 8:
                    this.offsetX = (int) DensityUtil.dpToPx(context, 90.0f);
                    this.offsetY = (int) DensityUtil.dpToPx(context, 60.0f);
                    break;
            }
            this.offsetX = Math.round(this.offsetX);
            this.offsetY = Math.round(this.offsetY);
        }
        // The point is (0, 0) for unknown types or indices, and because of && a point with only
        // one zero coordinate also leaves the dp offsets in place. Example: type 2, index 0 and
        // bounds 1000x800 give (100, 80), so offsetX becomes offsetBaseX + 100.
        PointF offsetPoint = getLayoutOffsetPoint(this.boundsRect, puzzleType, this.index);
        if (offsetPoint.x != 0.0f && offsetPoint.y != 0.0f) {
            this.offsetX = (int) (this.offsetBaseX + offsetPoint.x);
            this.offsetY = (int) (this.offsetBaseY + offsetPoint.y);
            // bs is a 15 dp margin in pixels; only the right edge is checked, not the left, top or
            // bottom.
            int bs = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0f, this.context.getResources().getDisplayMetrics());
            Random random = new Random();
            float bitmapWidth = this.bitmap.getWidth() * this.scaleFactor;
            this.bitmap.getHeight();
            // Pull the piece back left when it would overflow the right edge
            if (this.offsetX + bitmapWidth + bs >= this.boundsRect.right) {
                new StringBuilder("\u8d85\u8fc7\u4e86\u53f3\u8fb9\u754c\uff1a Index\uff1a ").append(this.index);
                // Moves left by the overflow plus a random 0 to 2 * bs - 1 pixels, truncated to
                // int. Example: bs 45, offsetX 600, bitmapWidth 400 and right 1000 give an
                // overflow of 45, so offsetX ends between 466 and 555.
                this.offsetX = (int) (this.offsetX - (random.nextInt(bs * 2) + (bitmapWidth + this.offsetX + bs - this.boundsRect.right)));
            }
            new StringBuilder("offsetX: ").append(this.offsetX).append(", offsetY: ").append(this.offsetY);
        }
        // The translation comes after the fit scale, so the offsets are in view pixels, not bitmap
        // pixels.
        this.matrix.postTranslate(this.offsetX, this.offsetY);
        // Scaled sizes are truncated to whole pixels: a width of 801 at scale 0.5 gives 400.
        this.bitmapRect.set(this.offsetX, this.offsetY, this.offsetX + ((int) (this.scaleFactor * this.bitmap.getWidth())), this.offsetY + ((int) (this.scaleFactor * this.bitmap.getHeight())));
        this.borderRect.set(this.bitmapRect);
        this.handleRect.set(this.bitmapRect.right - handleRadius, this.bitmapRect.bottom - handleRadius, this.bitmapRect.right + handleRadius, this.bitmapRect.bottom + handleRadius);
        this.rotatedHandleRect.set(this.handleRect);
        // rotation was reset to 0 above, so this places both handle rectangles on the unturned
        // corner of the regrown borderRect.
        setBorderSize(this.borderSize);
        // Recorded before the tilt below, so these are the unturned scaled sizes.
        this.contentWidth = (int) this.bitmapRect.width();
        this.contentHeight = (int) this.bitmapRect.height();
        new StringBuilder("mBitmapRectF: ").append(this.bitmapRect);
        new StringBuilder("mBorderRectF: ").append(this.borderRect);
        int idx2 = this.index;
        float rotateAngle = 0.0f;
        // Preset tilt in degrees: type 1 uses 5 for any index, types 2 to 5 pick by index, and
        // unknown types or indices stay at 0 and skip rotate.
        switch (puzzleType) {
            case 1:
                rotateAngle = 5.0f;
                break;
            case 2:
                switch (idx2) {
                    case 0:
                        rotateAngle = -10.0f;
                        break;
                    case 1:
                        rotateAngle = 5.0f;
                        break;
                }
                break;
            case 3:
                switch (idx2) {
                    case 0:
                        rotateAngle = -5.0f;
                        break;
                    case 1:
                        rotateAngle = 10.0f;
                        break;
                    case 2:
                        rotateAngle = -13.0f;
                        break;
                }
                break;
            case 4:
                switch (idx2) {
                    case 0:
                        rotateAngle = -3.0f;
                        break;
                    case 1:
                        rotateAngle = -10.0f;
                        break;
                    case 2:
                        rotateAngle = 2.0f;
                        break;
                    case 3:
                        rotateAngle = 0.0f;
                        break;
                }
                break;
            case 5:
                switch (idx2) {
                    case 0:
                        rotateAngle = -5.0f;
                        break;
                    case 1:
                        rotateAngle = 8.0f;
                        break;
                    case 2:
                        rotateAngle = 11.0f;
                        break;
                    case 3:
                        rotateAngle = 5.0f;
                        break;
                    case 4:
                        rotateAngle = -13.0f;
                        break;
                }
                break;
        }
        if (rotateAngle != 0.0f) {
            rotate(rotateAngle);
        }
    }

    // Preset position of a piece inside the bounds, by piece count and piece index
    private static PointF getLayoutOffsetPoint(Rect boundsRect, int puzzleType, int pieceIndex) {
        // Type 1 uses a quarter of the bounds width and height. Types 2 to 5 multiply both
        // fractions by the shorter side, so the arrangement keeps its shape on non-square bounds.
        // Example: type 3, index 1 and bounds 1000x800 give (0.7 * 800, 0.38 * 800) = (560, 304).
        // Unknown types, and indices without a case, return (0, 0).
        PointF result = new PointF(0.0f, 0.0f);
        float widthScale = 0.0f;
        float heightScale = 0.0f;
        switch (puzzleType) {
            case 1:
                result = new PointF(boundsRect.width() * 0.25f, boundsRect.height() * 0.25f);
                break;
            case 2:
                int size = boundsRect.width();
                int h = boundsRect.height();
                if (size >= h) {
                    size = h;
                }
                switch (pieceIndex) {
                    case 0:
                        widthScale = 0.125f;
                        heightScale = 0.1f;
                        break;
                    case 1:
                        widthScale = 0.6f;
                        heightScale = 0.4f;
                        break;
                }
                result = new PointF(size * widthScale, size * heightScale);
                break;
            case 3:
                int size2 = boundsRect.width();
                int h2 = boundsRect.height();
                if (size2 >= h2) {
                    size2 = h2;
                }
                switch (pieceIndex) {
                    case 0:
                        widthScale = 0.1f;
                        heightScale = 0.1f;
                        break;
                    case 1:
                        widthScale = 0.7f;
                        heightScale = 0.38f;
                        break;
                    case 2:
                        widthScale = 0.45f;
                        heightScale = 0.3f;
                        break;
                }
                result = new PointF(size2 * widthScale, size2 * heightScale);
                break;
            case 4:
                int size3 = boundsRect.width();
                int h3 = boundsRect.height();
                if (size3 >= h3) {
                    size3 = h3;
                }
                switch (pieceIndex) {
                    case 0:
                        widthScale = 0.1f;
                        heightScale = 0.125f;
                        break;
                    case 1:
                        widthScale = 0.105f;
                        heightScale = 0.455f;
                        break;
                    case 2:
                        widthScale = 0.56f;
                        heightScale = 0.07f;
                        break;
                    case 3:
                        widthScale = 0.53f;
                        heightScale = 0.47f;
                        break;
                }
                result = new PointF(size3 * widthScale, size3 * heightScale);
                break;
            case 5:
                int size4 = boundsRect.width();
                int h4 = boundsRect.height();
                if (size4 >= h4) {
                    size4 = h4;
                }
                switch (pieceIndex) {
                    case 0:
                        widthScale = 0.115f;
                        heightScale = 0.08f;
                        break;
                    case 1:
                        widthScale = 0.455f;
                        heightScale = 0.15f;
                        break;
                    case 2:
                        widthScale = 0.6f;
                        heightScale = 0.31f;
                        break;
                    case 3:
                        widthScale = 0.635f;
                        heightScale = 0.45f;
                        break;
                    case 4:
                        widthScale = 0.095f;
                        heightScale = 0.4f;
                        break;
                }
                result = new PointF(size4 * widthScale, size4 * heightScale);
                break;
        }
        return result;
    }

    /**
     * Example: bitmapRect (100, 100, 500, 400) with size 10 gives borderRect (90, 90, 510, 410),
     * and with handleRadius 30 the handle square runs from (480, 380) to (540, 440). offsetTo only
     * moves the handle rectangles, so they keep their 2 * handleRadius size. rotatedHandleRect is
     * first reset to the unturned spot and then turned by the full rotation, not by an increment.
     */
    public final void setBorderSize(float size) {
        new StringBuilder("mBorderSize\uff1a ").append(this.borderSize);
        this.borderSize = size;
        this.borderRect.left = this.bitmapRect.left - this.borderSize;
        this.borderRect.top = this.bitmapRect.top - this.borderSize;
        this.borderRect.right = this.bitmapRect.right + this.borderSize;
        this.borderRect.bottom = this.bitmapRect.bottom + this.borderSize;
        this.handleRect.offsetTo(this.borderRect.right - handleRadius, this.borderRect.bottom - handleRadius);
        this.rotatedHandleRect.offsetTo(this.borderRect.right - handleRadius, this.borderRect.bottom - handleRadius);
        RectTransforms.rotate(this.rotatedHandleRect, this.bitmapRect.centerX(), this.bitmapRect.centerY(), this.rotation);
    }

    /**
     * Example: scaleFactor 0.5 and scale(1.2) give 0.6; the matrix scales about the bitmapRect
     * centre, so the piece grows in place.
     */
    public final void scale(float scale) {
        this.scaleFactor *= scale;
        this.matrix.postScale(scale, scale, this.bitmapRect.centerX(), this.bitmapRect.centerY());
        RectTransforms.scale(this.bitmapRect, scale);
        RectTransforms.scale(this.borderRect, scale);
        // The handle keeps its fixed pixel size and moves to the new bottom-right corner of the
        // border, turned about the bitmap centre by the total rotation.
        this.handleRect.offsetTo(this.borderRect.right - handleRadius, this.borderRect.bottom - handleRadius);
        this.rotatedHandleRect.offsetTo(this.borderRect.right - handleRadius, this.borderRect.bottom - handleRadius);
        RectTransforms.rotate(this.rotatedHandleRect, this.bitmapRect.centerX(), this.bitmapRect.centerY(), this.rotation);
    }

    public final void rotate(float rotation) {
        // Java % keeps the sign of the sum: 350 + 20 gives 10, and -350 - 20 gives -10.
        this.rotation = (this.rotation + rotation) % 360.0f;
        // The matrix gets only the increment, because it already holds the earlier turns.
        this.matrix.postRotate(rotation, this.bitmapRect.centerX(), this.bitmapRect.centerY());
        // The handle, already turned by the earlier total, gets only the increment, as in
        // rotateHandle.
        RectTransforms.rotate(this.rotatedHandleRect, this.bitmapRect.centerX(), this.bitmapRect.centerY(), rotation);
        // bitmapRect and borderRect are passed the total rotation, while the matrix and the handle
        // get the increment.
        RectTransforms.rotate(this.bitmapRect, this.bitmapRect.centerX(), this.bitmapRect.centerY(), this.rotation);
        RectTransforms.rotate(this.borderRect, this.borderRect.centerX(), this.borderRect.centerY(), this.rotation);
    }

    /**
     * Turns the matrix, rotation and rotatedHandleRect exactly as rotate does, but bitmapRect,
     * borderRect and handleRect keep their positions.
     */
    public final void rotateHandle(float rotateDegrees) {
        this.rotation = (this.rotation + rotateDegrees) % 360.0f;
        this.matrix.postRotate(rotateDegrees, this.bitmapRect.centerX(), this.bitmapRect.centerY());
        RectTransforms.rotate(this.rotatedHandleRect, this.bitmapRect.centerX(), this.bitmapRect.centerY(), rotateDegrees);
    }

    /**
     * Only stores the flag; no geometry changes.
     */
    public final void setSelected(boolean isSelected) {
        if (this.selected != isSelected) {
            this.selected = isSelected;
        }
    }

    /**
     * Drops the matrix, rectangles, clip path, border paint and region, and recycles the bitmap;
     * any later call that uses them throws NullPointerException. The shared static paints and the
     * handle icon are kept for other pieces.
     */
    public final void recycle() {
        if (this.matrix != null) {
            this.matrix.reset();
            this.matrix = null;
        }
        this.context = null;
        this.bitmapRect = null;
        this.borderRect = null;
        this.handleRect = null;
        this.rotatedHandleRect = null;
        this.clipPath = null;
        this.borderPaint = null;
        this.clipRegion = null;
        this.clipBounds = null;
        // A null or already recycled bitmap is skipped, so a second recycle call does not recycle
        // the bitmap again.
        if (this.bitmap == null || this.bitmap.isRecycled()) {
            return;
        }
        this.bitmap.recycle();
    }
}
