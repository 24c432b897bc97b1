/*
 * Shows a photo with a decorative shade shape that the user can drag, pinch and twist. Inside the
 * shape the photo appears sharp, or box-blurred when showBlurred is set, and the other version
 * fills the background. setSrcPath must run first: it decodes and turns the photo upright, loads
 * the shade, fits it with matrix, blurs the photo and composes. composeImage renders the shade
 * with the photo multiplied into it into an image-sized buffer, and onDraw paints the background
 * and that buffer into bounds, which onLayout fits inside the view. Touches are converted to image
 * pixels, edit matrix and contentRect, and trigger a recompose.
 */
package view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.resources.BitmapLoader;
import app.resources.RectScaler;

import com.base.common.image.AppConfig;

import image.beauty.com.colordemo.R;

import java.io.File;

public class BlurView extends View {
    private final String TAG = "BlurView";
    public Rect viewRect;
    /**
     * Holds the last size returned by getViewWidth or getViewHeight, since both write it.
     */
    public int viewSpan;
    /**
     * Read only by updateMatrix: 0 leaves the shade upright, -1 mirrors it horizontally, and any
     * other value shrinks it to 80% and rotates it by that many degrees.
     */
    public float rotation;
    public Bitmap source;
    /**
     * Box-blurred copy of source made by getBlurBitmap; it is null if blurring ran out of memory,
     * and composeImage then draws no shade.
     */
    public Bitmap blurred;
    public Bitmap shade;
    /**
     * Alpha-only copy of shade, painted black through a BlurMaskFilter to form the drop shadow.
     */
    public Bitmap shadeAlpha;
    /**
     * Image-sized layer for the composed shade; it is allocated once, then erased and redrawn by
     * each composeImage.
     */
    public Bitmap buffer;
    public int imageWidth, imageHeight;
    public int shadeWidth, shadeHeight;
    /**
     * Axis-aligned box of the shade in image pixels; it follows drags and pinches but not twists,
     * and its center is the pivot for zoom and rotation.
     */
    private RectF contentRect;
    public Rect bounds;
    /**
     * Maps shade bitmap pixels to image pixels and is shared by the shadow and shade draws.
     */
    private Matrix matrix;
    private int drawLeft, drawTop, drawRight, drawBottom;
    /**
     * View pixels per image pixel, set by onLayout; it stays 0 until a layout happens with a
     * loaded image.
     */
    private float scale;
    private PaintFlagsDrawFilter drawFilter;
    public boolean showBlurred = false;
    /**
     * blurRadius is the box blur half-width in pixels used by getBlurBitmap; shadeRadius is the
     * radius of the shadow's BlurMaskFilter.
     */
    private int blurRadius = 67, shadeRadius = 10;

    private boolean drawShade = false;
    private Paint paint = new Paint();
    /**
     * MULTIPLY keeps the photo only where the shade has alpha and multiplies its colors by the
     * shade's.
     */
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
    private Canvas canvas = new Canvas();
    private boolean dragging = false;
    /**
     * startAngle and startDistance are overwritten after every move, so each move applies only the
     * change since the previous event.
     */
    private float lastX, lastY, startAngle, startDistance;
    private PointF midPoint;
    private boolean needsRedraw = false;
    private int zoomStep = 0;

    public BlurView(Context context) {
        super(context);
        // 禁用硬件加速
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 禁用硬件加速
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public BlurView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 禁用硬件加速
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }


    /**
     * Nothing happens if the file is missing. Each call reloads the shade and rebuilds matrix,
     * which drops any earlier drag, pinch or twist. Order matters: contentRect and matrix must
     * exist before updateMatrix, and blurred before composeImage, which skips the shade without
     * it.
     */
    public void setSrcPath(String path) {
        File name = new File(path);
        if (name.exists()) {
            source = BitmapLoader.decodeScaled(getContext(), path);
            int degree = AppConfig.readPictureDegree(path);
            source = AppConfig.rotateBitmap(degree, source);
            imageWidth = source.getWidth();
            imageHeight = source.getHeight();
            new StringBuilder("imageWidth: ").append(imageWidth);
            new StringBuilder("imageHeight: ").append(imageHeight);

            paint.setDither(true);
            paint.setAntiAlias(true);

            // Clears no flags and forces anti-aliasing and bitmap filtering on every draw made
            // through a canvas that uses it.
            drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

            // 加载装饰图片
            shade = BitmapFactory.decodeResource(getResources(), R.drawable.shade_1);
            shadeAlpha = shade.extractAlpha();
            shadeWidth = shade.getWidth();
            shadeHeight = shade.getHeight();
            contentRect = new RectF();
            bounds = new Rect();
            matrix = new Matrix();

            updateMatrix();
            getBlurBitmap();
            composeImage();

            requestLayout();
            invalidate();
        }

    }

    /**
     * Takes effect only on the next getBlurBitmap call; a radius of 0 leaves the pixels unchanged.
     */
    public void setRadio(int radio) {
        blurRadius = radio;
    }

    /**
     * Recycles the old blurred bitmap before replacing it; callers still need composeImage and
     * invalidate to show the result.
     */
    public void getBlurBitmap() {
        if (source != null) {
            if (blurred != null) {
                blurred.recycle();
            }

            blurred = fastBlur(source, blurRadius);
        }
    }

    /**
     * Used as the shadow blur radius from the next composeImage.
     */
    public void setNormal(int normal) {
        shadeRadius = normal;
    }

    /**
     * Switches the soft black shadow under the shade on or off from the next composeImage.
     */
    public void setDrawShade(boolean draw) {
        drawShade = draw;
    }

    public final void composeImage() {
        if (imageWidth > 0 && imageHeight > 0) {
            if (buffer == null) {
                try {
                    buffer = Bitmap.createBitmap(imageWidth, imageHeight,
                            Bitmap.Config.ARGB_8888);
                    canvas.setBitmap(buffer);
                } catch (OutOfMemoryError oom) {
                    System.gc();
                }
            } else {
                // A reused buffer is cleared so earlier shade positions do not linger.
                buffer.eraseColor(Color.TRANSPARENT);
            }
            if (shade != null && blurred != null) {
                canvas.setDrawFilter(drawFilter);
                // The shadow is drawn first with the same matrix, so the shade covers its middle
                // and only the blurred rim shows; the mask filter is removed right after so the
                // shade itself stays sharp.
                if (drawShade && shadeAlpha != null) {
                    paint.setColor(0xFF000000);
                    paint.setMaskFilter(new BlurMaskFilter(
                            shadeRadius, BlurMaskFilter.Blur.NORMAL));
                    canvas.drawBitmap(shadeAlpha, matrix, paint);
                    paint.setMaskFilter(null);
                }
                canvas.drawBitmap(shade, matrix, paint);
                // Drawing the photo at the origin in MULTIPLY mode keeps only the pixels under the
                // shade; the mode is reset afterwards so later draws with paint are normal.
                paint.setXfermode(xfermode);
                if (!showBlurred) {
                    canvas.drawBitmap(source, 0, 0, paint);
                } else {
                    canvas.drawBitmap(blurred, 0, 0, paint);
                }
                paint.setXfermode(null);
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Dividing by scale puts all touch math in image pixels, the same space as matrix and
        // contentRect.
        ev.setLocation(ev.getX() / scale, ev.getY() / scale);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to pinch and twist, measured between pointers 0 and 1.
                dragging = true;
                startDistance = pointerDistance(ev);
                startAngle = pointerAngle(ev);
                //计算中心点
                float cx = (ev.getX(0) + ev.getX(1)) * 0.5f;
                float cy = (ev.getY(0) + ev.getY(1)) * 0.5f;
                midPoint = new PointF(cx, cy);
                break;
            case MotionEvent.ACTION_MOVE:
                needsRedraw = true;
                // With one finger the shade moves by the change since the last event.
                if (!dragging) {
                    if (contentRect != null) {
                        contentRect.offset(ev.getX() - lastX, ev.getY() - lastY);
                        matrix.postTranslate(ev.getX() - lastX, ev.getY() - lastY);
                    }
                    lastX = ev.getX();
                    lastY = ev.getY();
                } else {
                    //判断是否放大
                    if (contentRect != null && ev.getPointerCount() >= 2) {
                        // The zoom ratio is taken against the previous distance, so a spread from
                        // 200 to 220 pixels scales by 1.1. zoomStep counts whole shade widths in
                        // contentRect. Growth is allowed while it is at most 2; at 3 or more (for
                        // example 650 over a 200-pixel shade), only pinching in, which resets it
                        // to 0, still scales.
                        float dis = pointerDistance(ev);
                        zoomStep = (int) contentRect.width() / shade.getWidth();
                        float scaleDis = dis / startDistance;
                        if (scaleDis < 1 && zoomStep > 2) {
                            zoomStep = 0;
                        }
                        if (zoomStep <= 2) {
                            RectScaler.scaleAboutCenter(contentRect, scaleDis);
                            matrix.postScale(scaleDis, scaleDis, contentRect.centerX(), contentRect.centerY());
                        }
                        startDistance = dis;
                    }
                    if (contentRect != null && ev.getPointerCount() >= 2) {
                        // Rotation applies the angle change since the last move about the box
                        // center; contentRect itself is not rotated.
                        float angle = pointerAngle(ev);
                        float rotate = angle - startAngle;
                        matrix.postRotate(rotate, contentRect.centerX(), contentRect.centerY());
                        startAngle = angle;
                    }
                }

                // Any move clears the shared AppConfig.isSaved flag.
                if (AppConfig.isSaved) {
                    AppConfig.isSaved = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only ACTION_UP leaves pinch mode; after one of two fingers lifts, dragging stays
                // true and the pointer-count checks skip zoom and twist.
                dragging = false;
                break;
        }

        // Only moves set needsRedraw, so down and up events do not recompose.
        if (needsRedraw) {
            needsRedraw = false;
            composeImage();
            invalidate();
        }
        return true;
    }

    //触点距离
    private static float pointerDistance(MotionEvent event) {
        // Straight-line distance between pointers 0 and 1; every caller has at least two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    //旋转角度
    private static float pointerAngle(MotionEvent event) {
        double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);

        // atan2 gives the direction from pointer 1 to pointer 0, converted to degrees between -180
        // and 180.
        return (float) Math.toDegrees(Math.atan2(y, x));
    }


    public final int getViewHeight() {
        // Stores and returns the fitted display height; bounds must already exist, which
        // setSrcPath ensures.
        return viewSpan = Math.abs(bounds.bottom - bounds.top);
    }

    public final int getViewWidth() {
        return viewSpan = Math.abs(bounds.right - bounds.left);
    }

    /**
     * Fits the shade inside the image, keeping its aspect ratio, and centers it. For a 1000x800
     * image and a 500x500 shade, sx is 2 and sy is 1.6, so s is 1.6, the box is 800x800 and its
     * left edge is at 100. contentRect and matrix must exist first.
     */
    public final void updateMatrix() {
        float sx = (float) imageWidth / shadeWidth;
        float sy = (float) imageHeight / shadeHeight;
        float s = sx < sy ? sx : sy;
        int w = (int) (shadeWidth * s);
        int h = (int) (shadeHeight * s);
        drawLeft = (imageWidth - w) / 2;
        drawTop = (imageHeight - h) / 2;
        drawRight = drawLeft + w;
        drawBottom = drawTop + h;
        contentRect.set(drawLeft, drawTop, drawRight, drawBottom);
        matrix.reset();
        // Translating and then scaling about the box's top-left puts shade pixel (0,0) on that
        // corner and stretches the shade to fill contentRect.
        matrix.postTranslate(contentRect.left, contentRect.top);
        matrix.postScale(s, s, contentRect.left, contentRect.top);
        if (rotation != 0) {
            if (rotation == -1) {
                matrix.postScale(-1, 1, contentRect.centerX(), contentRect.centerY());
            } else {
                matrix.postScale(0.8f, 0.8f, contentRect.centerX(), contentRect.centerY());
                matrix.postRotate(rotation, contentRect.centerX(), contentRect.centerY());
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is blurred when showBlurred is false and source when it is true, which is
        // the opposite of what composeImage puts inside the shade; buffer is then laid over it in
        // the same bounds.
        canvas.setDrawFilter(drawFilter);
        if (!showBlurred) {
            if (blurred != null) {
                canvas.drawBitmap(blurred, null, bounds, null);
            }
        } else {
            if (source != null) {
                canvas.drawBitmap(source, null, bounds, null);
            }
        }
        if (buffer != null) {
            canvas.drawBitmap(buffer, null, bounds, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top,
                            int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Fits the image inside the view, keeping its aspect ratio. For a 1080x1500 view and a
        // 2000x1000 image, scale is 0.54, the image is drawn at 1080x540, and its top is at 480.
        if (imageWidth > 0 && imageHeight > 0) {
            int w = right - left;
            int h = bottom - top;
            float sx = (float) w / imageWidth;
            float sy = (float) h / imageHeight;
            scale = sx < sy ? sx : sy;
            w = (int) (imageWidth * scale);
            h = (int) (imageHeight * scale);
            // left and top are recomputed relative to the view, because onDraw draws in local
            // coordinates.
            left = (right - left - w) / 2;
            top = (bottom - top - h) / 2;
            bounds.set(left, top, left + w, top + h);
        }
    }


    /**
     * 盒式模糊
     *
     * @param bmp 原图
     * @param radius 模糊半径
     * @return blur bitmap，内存不足时为 null
     */
    private static Bitmap fastBlur(Bitmap bmp, int radius) {
        Bitmap bitmap = null;
        try {
            final int w = bmp.getWidth();
            final int h = bmp.getHeight();
            final int wh = w * h;
            int[] inPixels = new int[wh];
            int[] outPixels = new int[wh];
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bmp.getPixels(inPixels, 0, w, 0, 0, w, h);
            // The loop body runs once. The first pass blurs the rows and transposes them, and the
            // second blurs those transposed rows and transposes them back, which gives a
            // two-dimensional box blur whose result ends in inPixels.
            for (int i = 0; i <= 0; i++) {
                blurPass(inPixels, outPixels, w, h, radius);
                blurPass(outPixels, inPixels, h, w, radius);
            }
            bitmap.setPixels(inPixels, 0, w, 0, 0, w, h);
        } catch (OutOfMemoryError e) {
            return null;
        }
        return bitmap;
    }

    // 按行做一维盒式模糊，结果转置写入 outPixels
    private static void blurPass(int[] inPixels, int[] outPixels, int width,
                                 int height, int radius) {
        // Slides a window of 2*radius+1 pixels along each row while keeping running sums for each
        // channel; pixels past either end of the row repeat the edge pixel.
        int widthMinus1 = width - 1;
        int r = radius;
        int tableSize = 2 * r + 1;
        // divide maps a channel sum to its average. Sums reach at most 255*tableSize, so the table
        // covers them; with radius 67 the window is 135 pixels and the table has 34560 entries.
        int divide[] = new int[256 * tableSize];

        for (int i = 0; i < 256 * tableSize; i++) {
            divide[i] = i / tableSize;
        }

        int inIndex = 0;

        for (int y = 0; y < height; y++) {
            // Output is transposed: row y becomes column y, so outIndex steps by height.
            int outIndex = y;
            int ta = 0, tr = 0, tg = 0, tb = 0;

            for (int i = -r; i <= r; i++) {
                int rgb = inPixels[inIndex + clamp(i, 0, width - 1)];
                ta += (rgb >> 24) & 0xff;
                tr += (rgb >> 16) & 0xff;
                tg += (rgb >> 8) & 0xff;
                tb += rgb & 0xff;
            }

            for (int x = 0; x < width; x++) {
                outPixels[outIndex] = (divide[ta] << 24) | (divide[tr] << 16)
                        | (divide[tg] << 8) | divide[tb];

                // Adding the pixel that enters at x+r+1 and dropping the one that leaves at x-r,
                // both clamped to the row, gives the window for x+1.
                int i1 = x + r + 1;
                if (i1 > widthMinus1) {
                    i1 = widthMinus1;
                }
                int i2 = x - r;
                if (i2 < 0) {
                    i2 = 0;
                }
                int rgb1 = inPixels[inIndex + i1];
                int rgb2 = inPixels[inIndex + i2];

                ta += ((rgb1 >> 24) & 0xff) - ((rgb2 >> 24) & 0xff);
                // The channel is masked before subtracting, so the shifted difference stays exact
                // even when it is negative.
                tr += ((rgb1 & 0xff0000) - (rgb2 & 0xff0000)) >> 16;
                tg += ((rgb1 & 0xff00) - (rgb2 & 0xff00)) >> 8;
                tb += (rgb1 & 0xff) - (rgb2 & 0xff);
                outIndex += height;
            }
            inIndex += width;
        }
    }

    private static int clamp(int x, int a, int b) {
        // Limits x to the range a to b.
        return (x < a) ? a : (x > b) ? b : x;
    }
}
