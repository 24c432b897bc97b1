/*
 * Shows a photo with a movable mask shape and a frame. Inside the mask the photo appears in color,
 * or as a grayscale copy when showCover is set, and the other version fills the background.
 * setSrcPath must run first: it decodes and turns the photo upright, loads the mask and frame,
 * fits the mask with a margin, builds the grayscale cover and composes. composeImage draws the
 * mask, the photo multiplied into it, the frame and any overlay into an image-sized buffer through
 * one matrix. onDraw paints the background and that buffer into bounds fitted by onLayout, and
 * every touch edits the matrix and recomposes.
 */
package view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.resources.BitmapLoader;
import app.resources.RectScaler;

import com.base.common.image.AppConfig;

import image.beauty.com.colordemo.R;

import java.io.File;

public class SplashView extends View {
    private final String TAG = "SplashView";
    public Rect clipRect;
    public int viewSpan;
    /**
     * Read only by updateMatrix: 0 leaves the mask upright, -1 mirrors it horizontally, and any
     * other value shrinks it to 80% and rotates it by that many degrees.
     */
    public float rotation;
    public Bitmap source;
    /**
     * Opaque grayscale copy of source, made by getCoverBitmap.
     */
    public Bitmap cover;
    public Bitmap mask;
    /**
     * Not assigned in this class; when it is set and not recycled, it is drawn last through
     * matrix.
     */
    public Bitmap overlay;
    public Bitmap buffer;
    public int imageWidth, imageHeight;
    public int maskWidth,maskHeight;
    /**
     * Axis-aligned box of the mask in image pixels; it stays null until setSrcPath runs, which is
     * what ACTION_MOVE checks.
     */
    private RectF contentRect;
    public Rect bounds;
    private Matrix matrix;
    private int drawLeft, drawTop, drawRight, drawBottom;
    /**
     * View pixels per image pixel, set by onLayout and divided out of every touch.
     */
    private float scale;
    private PaintFlagsDrawFilter drawFilter;
    /**
     * Drawn over the composed mask with the same matrix, so it moves, scales and turns with it.
     */
    public Bitmap frame;

    public boolean showCover = false;
    private Paint paint = new Paint();
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
    private Canvas canvas = new Canvas();
    private boolean dragging = false;
    private float lastX, lastY, startAngle, startDistance;
    private PointF midPoint;
    private int zoomStep = 0;

    public SplashView(Context context) {
        super(context);

    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Nothing happens if the file is missing. Each call rebuilds matrix, which drops earlier
     * gestures. contentRect and matrix must exist before updateMatrix, and cover before
     * composeImage. bounds is created after composing, which does not use it, and before the
     * layout that requestLayout triggers.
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

            drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

            // 加载装饰图片
            mask = BitmapFactory.decodeResource(getResources(), R.drawable.mask_2);
            maskWidth = mask.getWidth();
            maskHeight = mask.getHeight();
            contentRect = new RectF();
            matrix = new Matrix();

            updateMatrix();
            frame = BitmapFactory.decodeResource(getResources(), R.drawable.frame_2);

            getCoverBitmap();
            composeImage();
            bounds = new Rect();

            requestLayout();
            invalidate();
        }

    }

    /**
     * Recycles any previous cover, then writes each pixel as opaque gray using 0.3 R + 0.59 G +
     * 0.11 B and dropping alpha. For example, R 200, G 100 and B 50 give 124.5, which truncates to
     * 124.
     */
    private void getCoverBitmap() {
        if (source != null) {
            if (cover != null) {
                cover.recycle();
            }
            int width = source.getWidth();
            int height = source.getHeight();

            int pixels[] = new int[width * height];
            source.getPixels(pixels, 0, width, 0, 0, width, height);

            //R、G、B构成灰色像素
            for (int i = 0; i < height; ++i) {
                for (int j = 0; j < width; ++j) {
                    int grey = pixels[width * i + j];
                    int green=(grey & 0x0000FF00)>>8;
                    int blue=(grey & 0x000000FF);
                    int red=(grey & 0x00FF0000)>>16;
                    double gray=(double)green*0.59+(double)red*0.3+(double)blue*0.11;
                    grey=(int)gray;

                    // grey is at most 255, so shifting it into R, G and B never spills into a
                    // neighboring channel.
                    grey = 0xFF000000 | grey<<16 | grey<<8 | grey;
                    pixels[width * i + j] = grey;
                }
            }
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            result.setPixels(pixels, 0, width, 0, 0, width, height);
            cover = ThumbnailUtils.extractThumbnail(result, width, height);
        }
    }

    public final void composeImage() {
        // Does nothing until an image size is known; the overlay is drawn even when the mask or
        // cover is missing.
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
                buffer.eraseColor(Color.TRANSPARENT);
            }
            if (mask != null && cover != null) {
                canvas.setDrawFilter(drawFilter);
                // MULTIPLY keeps the photo only where the mask has alpha; the frame and overlay
                // use a null paint, so they draw normally on top.
                canvas.drawBitmap(mask, matrix, paint);
                paint.setXfermode(xfermode);
                if (!showCover) {
                    canvas.drawBitmap(source, 0, 0, paint);
                } else {
                    canvas.drawBitmap(cover, 0, 0, paint);
                }
                if (frame != null) {
                    canvas.drawBitmap(frame, matrix, null);
                }
                paint.setXfermode(null);
            }
            if (overlay != null && !overlay.isRecycled()) {
                canvas.drawBitmap(overlay, matrix, null);
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Dividing by scale puts the touch math in image pixels, the same space as matrix and
        // contentRect.
        ev.setLocation(ev.getX() / scale, ev.getY() / scale);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                dragging = true;
                startDistance = pointerDistance(ev);
                startAngle = pointerAngle(ev);
                //计算中心点
                float cx = (ev.getX(1) + ev.getX(0)) / 2.f;
                float cy = (ev.getY(1) + ev.getY(0)) / 2.f;
                midPoint = new PointF(cx, cy);
                break;
            case MotionEvent.ACTION_MOVE:
                // Without a loaded photo there is no mask to move.
                if (contentRect == null) {
                    break;
                }
                // With one finger the mask moves by the change since the last event.
                if (!dragging) {
                    contentRect.offset(ev.getX() - lastX, ev.getY() - lastY);
                    matrix.postTranslate(ev.getX() - lastX, ev.getY() - lastY);
                    lastX = ev.getX();
                    lastY = ev.getY();
                } else {
                    //判断是否放大
                    if (contentRect != null && ev.getPointerCount() >= 2) {
                        // The zoom ratio is taken against the previous distance. Growth stops once
                        // contentRect is at least 3 mask widths wide (for example 1500 over a
                        // 400-pixel mask), and then only pinching in, which resets zoomStep to 0,
                        // still scales.
                        float dis = pointerDistance(ev);
                        zoomStep = (int) contentRect.width() / mask.getWidth();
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
                        // center; contentRect stays axis-aligned.
                        float angle = pointerAngle(ev);
                        float rotate = angle - startAngle;
                        matrix.postRotate(rotate, contentRect.centerX(), contentRect.centerY());
                        startAngle = angle;
                    }
                }

                // Any move with a loaded photo clears the shared AppConfig.isSaved flag.
                if (AppConfig.isSaved) {
                    AppConfig.isSaved = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only ACTION_UP leaves pinch mode; lifting one of two fingers keeps dragging
                // true, and the pointer-count checks then skip zoom and twist.
                dragging = false;
                break;
        }
        // Every event, including down and up, recomposes and invalidates.
        composeImage();
        invalidate();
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
        // atan2 gives the direction from pointer 1 to pointer 0, converted to degrees between -180
        // and 180.
        double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);

        return (float) Math.toDegrees(Math.atan2(y, x));
    }


    public final int getViewHeight() {
        // Stores and returns the fitted display height; bounds must already exist.
        return viewSpan = Math.abs(bounds.bottom - bounds.top);
    }

    public final int getViewWidth() {
        return viewSpan = Math.abs(bounds.right - bounds.left);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        // The background is cover when showCover is false and source when it is true, the opposite
        // of the image inside the mask; nothing is drawn under the buffer until both exist.
        if (source != null && cover != null) {
            if (!showCover) {
                canvas.drawBitmap(cover, null, bounds, null);
            } else {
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
        // Fits the image inside the view, keeping its aspect ratio, and centers it in view
        // coordinates.
        if (imageWidth > 0 && imageHeight > 0) {
            int w = right - left;
            int h = bottom - top;
            float sx = (float) w / imageWidth;
            float sy = (float) h / imageHeight;
            scale = sx < sy ? sx : sy;
            w = (int) (imageWidth * scale);
            h = (int) (imageHeight * scale);
            left = (right - left - w) / 2;
            top = (bottom - top - h) / 2;
            bounds.set(left, top, left + w, top + h);
        }
    }

    /**
     * Fits the mask inside the image minus a margin, which is larger for images taller than 1000
     * pixels. For a 1200x1600 image and a 400x600 mask, sx is 950/400 and sy is 1150/600, so s is
     * about 1.917. The box is then 766x1150 with its top-left at (217, 225).
     */
    public final void updateMatrix() {
        float sx, sy;
        if(imageHeight>1000) {
            sx = (float) (imageWidth -250) / maskWidth;
            sy = (float) (imageHeight-450) / maskHeight;
        }else{
            sx = (float) (imageWidth - 50) / maskWidth;
            sy = (float) (imageHeight-100) / maskHeight;
        }
        float s = sx < sy ? sx : sy;
        int w = (int) (maskWidth * s);
        int h = (int) (maskHeight * s);
        drawLeft = (imageWidth - w) / 2;
        drawTop = (imageHeight - h) / 2;
        drawRight = drawLeft + w;
        drawBottom = drawTop + h;
        contentRect.set(drawLeft, drawTop, drawRight, drawBottom);
        matrix.reset();
        // Translating and then scaling about the box's top-left puts mask pixel (0,0) on that
        // corner and stretches the mask to fill contentRect.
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



}
