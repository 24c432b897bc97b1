/*
 * Shows a photo scaled to fit the view and reveals an effect copy of it, a blur or a mosaic, where
 * the user paints or inside a square the user drags and pinches. setSrcPath loads the photo,
 * creates a transparent paint layer of the same size and builds the effect copy. Strokes go into
 * the paint layer through a paint whose shader samples the effect copy, so each stroke shows the
 * effect at that spot. Touches are mapped from view to image pixels with the scale and offset that
 * onLayout computes, and drawLayers composes the layers for both the screen and getResultBitmap.
 * Drawing, touch and export do nothing until a photo is set.
 */
package com.mibenex.blurphoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mibenex.blurphoto.util.BitmapUtils;
import com.mibenex.blurphoto.util.RectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Paint blur editor: the photo with a blurred (BLUR) or mosaic (GRID) copy of it revealed where the
 * finger paints (Mode.PATH) or inside a square that one finger drags and two fingers resize
 * (Mode.GRID). Strokes are kept in image pixels, so the result is drawn at the photo's own size.
 */
public class PaintBlurView extends View {
    public enum Effect {
        BLUR, GRID
    }

    public enum Mode {
        PATH, GRID
    }

    private static final int BLUR_RADIUS = 12;
    /**
     * Number of mosaic cells along the longer side of the photo: a photo 1200 px wide gets 30 px
     * cells.
     */
    private static final int MOSAIC_CELLS = 40;

    private Effect effect = Effect.BLUR;
    private Mode mode = Mode.PATH;
    private Bitmap source;
    /**
     * The effect copy at image size; the photo itself when building the effect returns null.
     */
    private Bitmap cover;
    /**
     * Transparent layer of the photo's size that holds the painted strokes; paintCanvas draws into
     * it.
     */
    private Bitmap paintLayer;
    private Canvas paintCanvas;
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Every stroke in image coordinates, kept so buildCover can repaint them all when the effect
     * changes.
     */
    private final List<Path> paths = new ArrayList<>();
    private Path currentPath;
    private final Rect square = new Rect();
    private final Rect displayRect = new Rect();
    /**
     * View pixels per image pixel, set in onLayout; displayRect is where the scaled photo sits in
     * the view.
     */
    private float scale = 1f;
    /**
     * Brush width in view pixels; a stroke starting at scale 0.5 is 80 image pixels wide, so it
     * looks 40 px wide on screen.
     */
    public float strokeWidth = 40f;
    /**
     * The previous touch point in image pixels, and the last distance in view pixels between the
     * first two pointers.
     */
    private float lastX, lastY, lastSpacing;

    public PaintBlurView(Context context) {
        super(context);
        init();
    }

    public PaintBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3f);
    }

    public void setSrcPath(String path) {
        Bitmap bitmap = BitmapUtils.decodeSampled(path);
        if (bitmap == null) {
            return;
        }
        int degrees = BitmapUtils.getExifRotation(path);
        if (degrees != 0) {
            bitmap = BitmapUtils.rotate(degrees, bitmap);
        }
        source = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        int width = source.getWidth();
        int height = source.getHeight();
        paintLayer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        paintCanvas = new Canvas(paintLayer);
        paths.clear();
        // The square starts centred with a side of a third of the shorter edge: 900x600 gives side
        // 200 and square (350,200,550,400).
        int side = Math.min(width, height) / 3;
        square.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
        // Must follow the creation of paintLayer and paintCanvas, which buildCover erases and
        // draws into; paths is cleared first so strokes of the previous photo are not repainted.
        buildCover();
        // The photo size may have changed, so onLayout must compute scale and displayRect again.
        requestLayout();
        invalidate();
    }

    public void setEffect(Effect effect) {
        this.effect = effect;
        // Without a photo there is no source or paint layer to build from; the stored effect is
        // used when setSrcPath runs.
        if (source != null) {
            buildCover();
            invalidate();
        }
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        invalidate();
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Rebuilds the effect layer and repaints every stroke with it.
     */
    private void buildCover() {
        cover = effect == Effect.BLUR ? BitmapUtils.blurBitmap(source, BLUR_RADIUS) : mosaic(source);
        if (cover == null) {
            cover = source;
        }
        // The paint layer and the cover share image coordinates, so a stroke at any point shows
        // the cover's pixel at that same point.
        strokePaint.setShader(new BitmapShader(cover, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Every stroke is repainted with the new shader, so strokes already made switch to the new
        // effect.
        paintLayer.eraseColor(Color.TRANSPARENT);
        for (Path path : paths) {
            paintCanvas.drawPath(path, strokePaint);
        }
    }

    /**
     * Each cell of the grid takes the colour of its centre pixel.
     */
    private static Bitmap mosaic(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Cell side is the longer side divided by 40, at least 1: a 1000x800 photo gets 25 px
        // cells.
        int cell = Math.max(1, Math.max(width, height) / MOSAIC_CELLS);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int top = 0; top < height; top += cell) {
            for (int left = 0; left < width; left += cell) {
                int bottom = Math.min(top + cell, height);
                int right = Math.min(left + cell, width);
                // Edge cells are cut at the bitmap border, and the sample is their own centre:
                // width 1010 with 25 px cells gives a last column from 1000 to 1010, sampled at x
                // 1005.
                int color = pixels[((top + bottom) / 2) * width + (left + right) / 2];
                for (int y = top; y < bottom; y++) {
                    for (int x = left; x < right; x++) {
                        pixels[y * width + x] = color;
                    }
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * The photo with the revealed effect, at the photo's own size; null before a photo is set.
     */
    public Bitmap getResultBitmap() {
        if (source == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        drawLayers(canvas);
        return result;
    }

    private void drawLayers(Canvas canvas) {
        // The photo comes first and the strokes go over it; in GRID mode the cover, clipped to the
        // square, goes on top, and earlier strokes still show.
        canvas.drawBitmap(source, 0, 0, null);
        canvas.drawBitmap(paintLayer, 0, 0, null);
        if (mode == Mode.GRID) {
            canvas.save();
            canvas.clipRect(square);
            canvas.drawBitmap(cover, 0, 0, null);
            canvas.restore();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (source != null) {
            int width = right - left;
            int height = bottom - top;
            // The whole photo fits the view: a 1080x1600 view and a 2000x1500 photo give scale
            // min(0.54, 1.07) = 0.54, a 1080x810 picture and a top offset of 395.
            scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
            int w = (int) (source.getWidth() * scale);
            int h = (int) (source.getHeight() * scale);
            displayRect.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (source == null) {
            return;
        }
        canvas.save();
        canvas.translate(displayRect.left, displayRect.top);
        // After this transform drawLayers and the square work in image pixels; the border's width
        // is scaled with them.
        canvas.scale(scale, scale);
        drawLayers(canvas);
        if (mode == Mode.GRID) {
            canvas.drawRect(square, borderPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (source == null) {
            return false;
        }
        // touches in image pixels
        float x = (event.getX() - displayRect.left) / scale;
        float y = (event.getY() - displayRect.top) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mode == Mode.PATH) {
                    currentPath = new Path();
                    currentPath.moveTo(x, y);
                    paths.add(currentPath);
                    // The width is set in image pixels when each stroke starts.
                    strokePaint.setStrokeWidth(strokeWidth / scale);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpacing = spacing(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == Mode.PATH) {
                    if (currentPath != null) {
                        currentPath.lineTo(x, y);
                        // Only the new segment from the previous point is drawn, so the layer is
                        // not repainted on each move; the path keeps the stroke for later
                        // rebuilds.
                        paintCanvas.drawLine(lastX, lastY, x, y, strokePaint);
                    }
                } else if (event.getPointerCount() >= 2) {
                    float spacing = spacing(event);
                    // Guards against dividing by a zero spacing.
                    if (lastSpacing > 0) {
                        RectUtils.scaleRect(square, spacing / lastSpacing);
                    }
                    lastSpacing = spacing;
                } else {
                    // The drag delta is cut to whole image pixels before the square is moved.
                    square.offset((int) (x - lastX), (int) (y - lastY));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // If pointer 0 lifts, tracking goes on with pointer 1, otherwise with pointer 0;
                // the path moves there, so the next segment starts under the remaining finger and
                // not at the lifted one.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                x = (event.getX(remaining) - displayRect.left) / scale;
                y = (event.getY(remaining) - displayRect.top) / scale;
                if (currentPath != null) {
                    currentPath.moveTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The stroke ends; moves after this draw nothing until the next down.
                currentPath = null;
                break;
        }
        // Set after every event, so the next move measures from this point.
        lastX = x;
        lastY = y;
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private static float spacing(MotionEvent event) {
        // Uses pointers 0 and 1; it is only called when a second pointer is down.
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
