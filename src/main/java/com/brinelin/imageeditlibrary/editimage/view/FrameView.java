/*
 * Composites a source bitmap and a frame into an offscreen ARGB bitmap sized to the view, then
 * copies that bitmap to the screen. In status 1 a Drawable frame is drawn around the image and the
 * image area inside it is cleared. In status 2 an overlay that FrameHelper composes from loaded
 * pieces is drawn at the image's starting position, and one-finger drags and two-finger pinches
 * move and scale the shared matrix used to draw the image. setBitmap has to run before
 * setOptimizationFrame, because it creates the FrameHelper that method uses. onSizeChanged has to
 * run before drawing, because it creates the offscreen canvas.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.utils.DisplayUtils;

/**
 * Custom multi-touch View. Supports dragging and scaling images.
 */
public class FrameView extends View {
    /**
     * Drawn only while status is 1; onSizeChanged sets its bounds to the image rectangle grown by
     * padding on every side.
     */
    public Drawable frame;
    /**
     * Last applied frame index; starting at -1 means the first call of setOptimizationFrame with
     * any other index rebuilds the overlay.
     */
    private int position = -1;
    private int fillPosition = -1;
    private boolean fillIsColor = false;
    public Context context;
    /**
     * Drawing mode: 1 draws the Drawable frame, 2 draws the matrix-placed image plus the overlay,
     * and any other value draws only the image stretched into srcRect.
     */
    public int status = 0;
    /**
     * 8 dp converted to pixels, the gap between the image rectangle and the frame bounds.
     */
    public float padding;
    /**
     * Offscreen canvas over canvasBitmap, recreated on every size change; every layer is drawn
     * here before being copied to the screen.
     */
    public Canvas canvas;
    private float downX, downY;
    /**
     * Places sourceBitmap in status 2; it starts as a translation to srcRect's corner and then
     * accumulates drag translations and pinch scales.
     */
    public Matrix matrix;
    private boolean moved;
    private int touchSlop;
    public Paint maskPaint = new Paint();
    public Paint alphaPaint = new Paint();
    public Paint bitmapPaint = new Paint();
    public Paint strokePaint = new Paint();
    public Bitmap sourceBitmap, canvasBitmap, overlayBitmap;
    /**
     * srcRect is where the image is drawn and clipped; dstRect keeps the centered start position
     * where the overlay is drawn, and touch never moves it.
     */
    public RectF srcRect = new RectF(), dstRect = new RectF();
    /**
     * Image rectangle grown by padding and rounded to integers, used both as the frame bounds and
     * as the crop area returned in status 1.
     */
    public Rect boundsRect = new Rect();
    /**
     * Stays -1 until onSizeChanged or a setter supplies a size; onDraw skips the image while
     * either is -1.
     */
    private int width = -1, height = -1;
    //缩放的中心点
    private PointF pivot = new PointF();
    /**
     * Accumulated pinch scale relative to the bitmap's own width; pinch steps that would take it
     * below minScale are dropped.
     */
    private float scale = 1f, minScale = 0.2f;
    private TouchMode touchMode = TouchMode.NONE;
    /**
     * lastDistance is the pointer spacing at the last accepted pinch step and is the denominator
     * of the next zoom ratio.
     */
    private float lastDistance, rotation;
    /**
     * In CLEAR mode this paint wipes the whole offscreen bitmap on each draw and punches the image
     * hole into the frame.
     */
    public Paint clearPaint;

    public FrameView(Context context) {
        super(context);
        init(context);
    }

    public FrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called from every constructor so every construction path ends with the same paints, sizes
     * and matrix.
     */
    private void init(Context context) {
        this.context = context;
        matrix = new Matrix();
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.GREEN);
        strokePaint.setStrokeWidth(4f);
        alphaPaint.setAntiAlias(true);
        // 204 of 255 draws the overlay at about 80% opacity.
        alphaPaint.setAlpha(204);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);
        padding = DisplayUtils.dpToPx(this.context, 8f);
        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setStyle(Paint.Style.STROKE);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Screen height minus the title and bottom bars is the limit onDraw uses to decide that
        // the bitmap fills the available area.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        titleBarHeight = context.getResources().getDimensionPixelOffset(R.dimen.title_bar_height);
        bottomBarHeight = context.getResources().getDimensionPixelOffset(R.dimen.edit_image_bottom_bar_height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example: for a 1080x1500 view and a 600x400 bitmap, srcRect becomes (240,550)-(840,950);
        // with 24 px of padding, boundsRect becomes (216,526)-(864,974).
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        new StringBuilder("mWidth； ").append(this.width);
        new StringBuilder("mHeight； ").append(this.height);

        // center the source bitmap in the view and place the frame around it
        if (sourceBitmap != null) {
            srcRect.left = this.width * 0.5f - mWidth * 0.5f;
            srcRect.top = this.height * 0.5f - mHeight * 0.5f;
            srcRect.right = srcRect.left + mWidth;
            srcRect.bottom = srcRect.top + mHeight;
            // The reset drops any earlier drag or zoom, so the image matrix starts again at
            // srcRect's corner.
            matrix.reset();
            matrix.postTranslate(srcRect.left, srcRect.top);
            dstRect.set(srcRect);
            boundsRect.set(Math.round(srcRect.left - padding),
                    Math.round(srcRect.top - padding),
                    Math.round(srcRect.right + padding),
                    Math.round(srcRect.bottom + padding));
            if (frame != null) {
                frame.setBounds(boundsRect);
            }
        }

        // A zero-sized view gets no offscreen bitmap, since createBitmap rejects zero dimensions;
        // any other size replaces the previous bitmap with a new one.
        if (this.width != 0 && this.height != 0) {
            canvasBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(canvasBitmap);
        }
        invalidate();
    }

    /**
     * Negative widths are ignored, while zero is accepted.
     */
    public void setWidth(int mWidth) {
        if (mWidth < 0)
            return;
        this.width = mWidth;
    }

    /**
     * Only positive heights are accepted, so zero is ignored here, unlike in setWidth.
     */
    public void setHeight(int mHeight) {
        if (mHeight > 0)
            this.height = mHeight;
    }

    private int screenWidth, screenHeight, titleBarHeight, bottomBarHeight;
    /**
     * Pixel size of sourceBitmap, captured in setBitmap; used for centering and as the base of the
     * zoom limit.
     */
    private int mWidth;
    private int mHeight;

    public void setFillIsColor(boolean fillIsColor) {
        this.fillIsColor = fillIsColor;
    }

    /**
     * Created by setBitmap for the current bitmap size, and null until a bitmap has been set.
     */
    public FrameHelper frameHelper;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The offscreen bitmap persists between passes, so without this clear a moved image would
        // leave its earlier pixels behind.
        this.canvas.drawPaint(clearPaint);

        //draw frame
        Canvas frameCanvas = this.canvas;
        if (frame != null && status == 1) {
            frame.draw(frameCanvas);
            // A bitmap at least as wide as the screen makes srcRect span its width inset by
            // padding, and the same holds for height against the screen minus both bars; for
            // example, a 1080 px bitmap on a 1080 px screen with 24 px padding gets left 24 and
            // right 1056.
            if(sourceBitmap.getWidth() >= screenWidth) {
                srcRect.left = padding;
                srcRect.right = sourceBitmap.getWidth() - padding;
            }
            if(sourceBitmap.getHeight() >= (screenHeight - titleBarHeight - bottomBarHeight)) {
                srcRect.top = padding;
                srcRect.bottom = sourceBitmap.getHeight() - padding;
            }
            // Filling srcRect in CLEAR mode makes the frame transparent where the image goes; the
            // style is set back to STROKE so the full-canvas wipe keeps its setup.
            clearPaint.setStyle(Paint.Style.FILL);
            frameCanvas.drawRect(srcRect, clearPaint);
            clearPaint.setStyle(Paint.Style.STROKE);
        }

        //draw src
        Canvas imageCanvas = this.canvas;
        if(sourceBitmap != null) {
            // The same full-size adjustment is repeated here so that it also applies when no frame
            // is drawn.
            if(sourceBitmap.getWidth() >= screenWidth) {
                srcRect.left = padding;
                srcRect.right = sourceBitmap.getWidth() - padding;
            }
            if(sourceBitmap.getHeight() >= (screenHeight - titleBarHeight - bottomBarHeight)) {
                srcRect.top = padding;
                srcRect.bottom = sourceBitmap.getHeight() - padding;
            }
            // The image is skipped until a size is known, and while the bitmap is recycled.
            boolean bad = width == -1 || height == -1;
            if (!bad && sourceBitmap != null && !sourceBitmap.isRecycled()) {
                imageCanvas.save();
                // Clipping keeps a dragged or enlarged image inside srcRect in status 2.
                imageCanvas.clipRect(srcRect);
                if (status != 2) {
                    // Outside status 2 the whole bitmap is stretched into srcRect; in status 2 the
                    // touch-driven matrix places it instead.
                    imageCanvas.drawBitmap(sourceBitmap, null, srcRect, bitmapPaint);
                }
                else {
                    imageCanvas.drawBitmap(sourceBitmap, matrix, bitmapPaint);
                }
                imageCanvas.restore();
            }
        }

        //draw overlay
        Canvas overlayCanvas = this.canvas;
        if (overlayBitmap != null && status == 2) {
            overlayCanvas.save();
            // The overlay sits at dstRect's rounded corner and ignores the image matrix, so
            // dragging moves the image beneath a fixed frame.
            overlayCanvas.drawBitmap(overlayBitmap, Math.round(dstRect.left), Math.round(dstRect.top), alphaPaint);
            overlayCanvas.restore();
        }

        //draw result to screen
        if(canvasBitmap != null) {
            // Here canvas is the method parameter, the screen canvas, not the offscreen field.
            canvas.drawBitmap(canvasBitmap, 0f,0f, null);
        }
    }

    /**
     * A null bitmap is ignored, and setting the same bitmap again only redraws; srcRect is
     * recomputed only in onSizeChanged.
     */
    public void setBitmap(Bitmap b) {
        if (b == null)
            return;
        if (this.sourceBitmap != b) {
            this.sourceBitmap = b;
            this.mWidth = this.sourceBitmap.getWidth();
            this.mHeight = this.sourceBitmap.getHeight();
            // A new bitmap gets a new FrameHelper sized to it, which replaces the helper holding
            // the old bitmap's loaded pieces.
            this.frameHelper = new FrameHelper(this, mWidth, mHeight);
        }
        invalidate();
    }

    /**
     * External directory selects the texture prefix; any other value selects the storage directory
     * and the frame prefix. Nothing happens until setBitmap has created the helper.
     */
    public void setCategory(String category) {
        if(this.frameHelper != null) {
            if(FrameHelper.externalDir.equals(category)) {
                this.frameHelper.basePath = FrameHelper.externalDir;
                this.frameHelper.filePrefix = "shape_texture_";
            }
            else {
                this.frameHelper.basePath = FrameHelper.storageDir;
                this.frameHelper.filePrefix = "shape_frame_";
            }
        }
    }

    /**
     * Builds the status 2 overlay for a zero-based frame index by loading the pieces named after
     * it, stacking them into the helper's output bitmap and showing that bitmap. Passing the
     * current index again does nothing.
     */
    public void setOptimizationFrame(int position) {
        if(this.position != position) {
            this.position = position;
            status = 2;
            // Switching to status 2 drops the Drawable frame and resets the fill selection.
            fillPosition = -1;
            frame = null;
            // Names are one-based and at least two digits: index 0 gives 01, index 9 gives 10, and
            // index 10 gives 11.
            int frameIndex = position + 1;
            frameHelper.frameName = frameIndex < 10? "0" + frameIndex: String.valueOf(frameIndex);
            new StringBuilder("setPosition(): mPosition = ").append(frameHelper.frameName);
            new StringBuilder("makeFramePath():   ").append(frameHelper.getFrameFileName());
            new StringBuilder("makeFramePathLeft():  ").append(frameHelper.getLeftFileName());
            new StringBuilder("makeFramePathTop():  ").append(frameHelper.getTopFileName());
            new StringBuilder("makeFramePathRight():  ").append(frameHelper.getRightFileName());
            new StringBuilder("makeFramePathBottom():  ").append(frameHelper.getBottomFileName());
            // The frame-file piece always goes into leftBitmap and becomes the middle segment; the
            // direction decides which two files supply the segments before and after it.
            frameHelper.leftBitmap = frameHelper.loadFrame(frameHelper.getFrameFileName());
            switch(frameHelper.direction) {
                case Vertical:
                    frameHelper.rightBitmap = frameHelper.loadFrame(frameHelper.getTopFileName());
                    frameHelper.fullBitmap = frameHelper.loadFrame(frameHelper.getBottomFileName());
                    break;
                case Horizontal:
                    frameHelper.topBitmap = frameHelper.loadFrame(frameHelper.getLeftFileName());
                    frameHelper.bottomBitmap = frameHelper.loadFrame(frameHelper.getRightFileName());
                    break;
            }
            // Composition needs both a usable middle piece and a usable output bitmap; otherwise
            // the helper's output is still shown as it stands.
            if(frameHelper.leftBitmap != null && !frameHelper.leftBitmap.isRecycled()) {
                if(frameHelper.outputBitmap != null && !frameHelper.outputBitmap.isRecycled()) {
                    frameHelper.matrix.reset();
                    // Each piece is scaled by the helper's scale, and the matrix is then shifted
                    // along the axis by each drawn piece's scaled length, so the pieces sit end to
                    // end.
                    frameHelper.matrix.postScale(frameHelper.scale, frameHelper.scale);
                    switch (frameHelper.direction) {
                        case Vertical:
                            // The output bitmap is reused, so it is cleared first to remove the
                            // previous frame's pixels.
                            frameHelper.outputCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            // Example: with offset 100, scale 0.5 and a 200 px tall first piece,
                            // that piece starts at y 0, the middle piece at y 100, and the last
                            // piece directly below the middle one's scaled height; the middle
                            // piece always begins at offset.
                            frameHelper.matrix.postTranslate(0, frameHelper.offset - (frameHelper.rightBitmap.getHeight() * frameHelper.scale));
                            frameHelper.outputCanvas.drawBitmap(frameHelper.rightBitmap, frameHelper.matrix, frameHelper.paint);
                            frameHelper.matrix.postTranslate(0, (frameHelper.rightBitmap.getHeight() * frameHelper.scale));
                            frameHelper.outputCanvas.drawBitmap(frameHelper.leftBitmap, frameHelper.matrix, frameHelper.paint);
                            frameHelper.matrix.postTranslate(0, (frameHelper.leftBitmap.getHeight() * frameHelper.scale));
                            frameHelper.outputCanvas.drawBitmap(frameHelper.fullBitmap, frameHelper.matrix, frameHelper.paint);
                            break;
                        case Horizontal:
                            frameHelper.outputCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            // The horizontal case follows the same arithmetic along x, so the
                            // middle piece starts at offset.
                            frameHelper.matrix.postTranslate(frameHelper.offset - (frameHelper.topBitmap.getWidth() * frameHelper.scale), 0);
                            frameHelper.outputCanvas.drawBitmap(frameHelper.topBitmap, frameHelper.matrix, frameHelper.paint);
                            frameHelper.matrix.postTranslate(frameHelper.topBitmap.getWidth() * frameHelper.scale, 0);
                            frameHelper.outputCanvas.drawBitmap(frameHelper.leftBitmap, frameHelper.matrix, frameHelper.paint);
                            frameHelper.matrix.postTranslate(frameHelper.leftBitmap.getWidth() * frameHelper.scale, 0f);
                            frameHelper.outputCanvas.drawBitmap(frameHelper.bottomBitmap, frameHelper.matrix, frameHelper.paint);
                            break;
                    }
                }
            }
            // The overlay refers to the helper's output bitmap itself, so later composition into
            // that bitmap shows on the next draw.
            overlayBitmap = frameHelper.outputBitmap;
            invalidate();
        }
    }

    /**
     * DRAG is set by the first finger and ZOOM by a second finger; NONE is restored on a lift that
     * followed movement.
     */
    private enum TouchMode {NONE, DRAG, ZOOM}

    /**
     * Euclidean distance between pointers 0 and 1; callers must make sure at least two pointers
     * are down.
     */
    private static float pointerDistance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                touchMode = TouchMode.DRAG;
                break;
            case MotionEvent.ACTION_UP:
                // The mode is reset only after movement; a plain tap leaves the mode set by the
                // down event.
                if (moved) {
                    touchMode = TouchMode.NONE;
                }
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moved) {
                    // Once a move passes the slop, moved stays true until the finger lifts, so
                    // later small moves are applied without another slop check.
                    moved = Math.abs(x - downX) >= touchSlop || Math.abs(y - downY) >= touchSlop;
                    // The move that first crosses the slop is applied only in status 2; in any
                    // other status it is dropped.
                    if (!moved || status != 2) {
                        break;
                    }
                }

                switch (touchMode) {
                    case DRAG:
                        if (sourceBitmap == null) {
                            break;
                        }
                        // Translation is the change since the last applied point, with downX and
                        // downY reused as that point, so the first applied move includes the slop
                        // distance travelled.
                        matrix.postTranslate(event.getX() - downX, event.getY() - downY);
                        downX = event.getX();
                        downY = event.getY();
                        invalidate();
                        break;

                    case ZOOM:
                        if (sourceBitmap == null || event.getPointerCount() < 2) {
                            break;
                        }
                        float distance = pointerDistance(event);
                        // The factor is the current spacing divided by the spacing at the last
                        // accepted step; fingers going from 200 px to 220 px apart give 1.1.
                        float factor = distance / lastDistance;
                        float computedScale = mWidth * scale * factor;
                        // computedScale/mWidth equals scale*factor. At scale 0.21 a factor of 0.9
                        // gives 0.189, so the step is skipped, and lastDistance stays unchanged so
                        // the next ratio is measured from the last accepted spacing.
                        if(computedScale/mWidth < minScale) break;
                        // Scaling happens about the midpoint captured when the second finger went
                        // down, not the current midpoint.
                        matrix.postScale(factor, factor, pivot.x, pivot.y);
                        scale = scale * factor;
                        new StringBuilder("mScale: ").append(scale);
                        lastDistance = distance;
                        invalidate();
                        break;
                }
                break;

            // Spacing and pivot are taken from pointers 0 and 1 each time another finger goes
            // down, so a third finger resets both.
            case MotionEvent.ACTION_POINTER_DOWN: {
                touchMode = TouchMode.ZOOM;
                lastDistance = pointerDistance(event);
                double dy = event.getY(0) - event.getY(1);
                double dx = event.getX(0) - event.getX(1);
                rotation = (float) Math.toDegrees(Math.atan2(dy, dx));
                float cx = (event.getX(0) + event.getX(1)) * 0.5f;
                float cy = (event.getY(0) + event.getY(1)) * 0.5f;
                pivot.set(cx, cy);
                break;
            }
        }

        return true;
    }

    /**
     * Null and already recycled bitmaps are skipped, so a second call on the same bitmap does
     * nothing.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if(bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Copies part of the last composited offscreen bitmap: the frame bounds in status 1, or the
     * image rectangle otherwise. Returns null when there is no usable bitmap or when the image
     * rectangle runs past its right or bottom edge.
     */
    public Bitmap getFrameCanvasBitmap() {
        if(canvasBitmap != null && !canvasBitmap.isRecycled()) {
            if(status == 1) {
                return Bitmap.createBitmap(canvasBitmap, boundsRect.left, boundsRect.top, boundsRect.width(), boundsRect.height());
            }
            else {
                // Example: a 1080x1500 bitmap with srcRect (240,550)-(840,950) passes, since 840
                // is at most 1080 and 950 is at most 1500, and yields a 600x400 copy.
                if ((srcRect.left + srcRect.width() <= canvasBitmap.getWidth()) && (srcRect.top + srcRect.height() <= canvasBitmap.getHeight())) {
                    return Bitmap.createBitmap(canvasBitmap,
                            Math.round(srcRect.left),
                            Math.round(srcRect.top),
                            Math.round(srcRect.width()),
                            Math.round(srcRect.height()));
                }
            }
        }
        return null;
    }

    public int getCurrentStatus() {
        return status;
    }

    public int getFillPosition() {
        return fillPosition;
    }
}
