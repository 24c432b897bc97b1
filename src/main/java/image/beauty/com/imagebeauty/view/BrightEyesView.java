/*
 * Draws a photo scaled to fit and centred, and mixes a sharpened version into it inside soft-edged
 * circles. setBitmaps supplies both images and makes displayBitmap a mutable copy of the original.
 * applyEffect rebuilds that copy and blends circles at two eye points, while a finger lift in
 * manual mode blends one more circle at the touch, adding to earlier ones. onLayout computes the
 * fit scale and imageRect, which map touches to bitmap pixels. Only displayBitmap is owned and
 * recycled here.
 */
package image.beauty.com.imagebeauty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 亮眼：显示原图，在眼睛处（自动）或手指抬起处（手动）把锐化后的图片按圆形渐变混合进来
 */
public class BrightEyesView extends View {

    public interface BrightEyesTouchListener {
        void onProcessStart();

        void onProcessEnd();

        void onTouchStart();

        void onTouchEnd();
    }

    /** 原图 */
    private Bitmap srcBitmap;
    /** 锐化后的图片 */
    private Bitmap resultBitmap;
    /** 显示的图片：原图上混合了锐化的圆 */
    private Bitmap displayBitmap;
    private Rect imageRect = new Rect();
    private float scale = 1f;
    private boolean isAutoMode = true;
    private boolean showOriginal;
    /** 模式切换后重置为原图 */
    public boolean modeChanged;
    /** 手动圈选的圆形半径（屏幕像素） */
    private int outerRadius;
    /** 手动亮眼半径（图片像素） */
    private int brightEyesSize = 30;
    private float touchX, touchY;
    private boolean isTouching;
    private Paint borderPaint;
    private BrightEyesTouchListener listener;

    public BrightEyesView(Context context) {
        super(context);
        init();
    }

    public BrightEyesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        setWillNotDraw(false);
    }

    public void setOnBrightEyesTouchListener(BrightEyesTouchListener listener) {
        this.listener = listener;
    }

    public void setAuto(boolean auto) {
        isAutoMode = auto;
    }

    public void setOuterRadius(int radius) {
        outerRadius = radius;
    }

    /** 屏幕像素换算成图片像素 */
    public void setBrightEyesSize(int size) {
        // Uses the scale from the last layout: with scale 0.5, 30 screen pixels become 60 bitmap
        // pixels. Before any layout, scale is 1.
        brightEyesSize = (int) (size / scale);
    }

    public void setNeedShowOriginal(boolean show) {
        showOriginal = show;
    }

    public void setBitmaps(Bitmap result, Bitmap src) {
        resultBitmap = result;
        srcBitmap = src;
        if (displayBitmap != null) {
            displayBitmap.recycle();
        }
        displayBitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        // requestLayout makes onLayout recompute scale and imageRect for the new bitmap size.
        requestLayout();
        invalidate();
    }

    /**
     * 自动亮眼：两只眼睛处各混合一个半径为眼睛大小的圆，progress/200为混合强度
     */
    public void applyEffect(Point leftEye, Point rightEye, int eyeSize, int progress) {
        if (srcBitmap == null || resultBitmap == null || srcBitmap.isRecycled() || resultBitmap.isRecycled()) {
            return;
        }
        if (listener != null) {
            listener.onProcessStart();
        }
        if (displayBitmap != null) {
            displayBitmap.recycle();
        }
        // Starting from a fresh copy means repeated calls replace the effect instead of stacking
        // it.
        displayBitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // progress 100 gives 0.5, and 200 or more gives 1; 0 or a missing eye leaves a plain copy.
        float strength = Math.min(1f, progress / 200f);
        if (leftEye != null && rightEye != null && strength > 0) {
            // eyeSize and the eye points are in bitmap pixels, as blend works on bitmap
            // coordinates.
            blend(leftEye.x, leftEye.y, eyeSize, strength);
            blend(rightEye.x, rightEye.y, eyeSize, strength);
        }
        invalidate();
        if (listener != null) {
            listener.onProcessEnd();
        }
    }

    /** 在(cx, cy)半径radius内，按离圆心的距离渐变混合锐化图 */
    private void blend(int cx, int cy, int radius, float strength) {
        int width = displayBitmap.getWidth(), height = displayBitmap.getHeight();
        // The sharpened image must match the display size pixel for pixel, or nothing is mixed.
        if (radius <= 0 || resultBitmap.getWidth() != width || resultBitmap.getHeight() != height) {
            return;
        }
        // The box is clipped to the bitmap; a centre far outside leaves it empty, and the method
        // returns.
        int left = Math.max(0, cx - radius), top = Math.max(0, cy - radius);
        int right = Math.min(width, cx + radius + 1), bottom = Math.min(height, cy + radius + 1);
        if (left >= right || top >= bottom) {
            return;
        }
        int w = right - left, h = bottom - top;
        int[] base = new int[w * h];
        int[] sharp = new int[w * h];
        displayBitmap.getPixels(base, 0, w, left, top, w, h);
        resultBitmap.getPixels(sharp, 0, w, left, top, w, h);
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                float d = (float) Math.hypot(left + i - cx, top + j - cy);
                if (d >= radius) {
                    continue;
                }
                // Weight falls linearly from strength at the centre to 0 at the edge: strength
                // 0.5, radius 30 and d 15 give 0.25. Alpha stays from the display pixel.
                float a = strength * (1 - d / radius);
                int p = base[j * w + i], q = sharp[j * w + i];
                int r = (int) ((p >> 16 & 0xFF) * (1 - a) + (q >> 16 & 0xFF) * a);
                int g = (int) ((p >> 8 & 0xFF) * (1 - a) + (q >> 8 & 0xFF) * a);
                int b = (int) ((p & 0xFF) * (1 - a) + (q & 0xFF) * a);
                base[j * w + i] = p & 0xFF000000 | r << 16 | g << 8 | b;
            }
        }
        // Only the clipped box is read and written back, using its width as the row stride.
        displayBitmap.setPixels(base, 0, w, left, top, w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true otherwise, so later events of the gesture, including the lift, arrive here.
        if (isAutoMode || displayBitmap == null) {
            return super.onTouchEvent(event);
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Pressing only shows the outline circle; nothing is blended until the lift.
                isTouching = true;
                break;
            case MotionEvent.ACTION_UP:
                isTouching = false;
                if (listener != null) {
                    listener.onTouchStart();
                }
                if (imageRect.width() > 0 && resultBitmap != null && !resultBitmap.isRecycled()) {
                    // Maps view pixels to bitmap pixels through imageRect: with imageRect (40, 0,
                    // 1040, 1500) and a 2000-wide bitmap, touchX 540 gives x 1000. A touch outside
                    // imageRect lands outside the bitmap, and blend clips or skips it.
                    int x = (int) ((touchX - imageRect.left) * displayBitmap.getWidth() / imageRect.width());
                    int y = (int) ((touchY - imageRect.top) * displayBitmap.getHeight() / imageRect.height());
                    // Manual circles use a fixed half strength and add to what is already on
                    // displayBitmap.
                    blend(x, y, brightEyesSize, 0.5f);
                }
                if (listener != null) {
                    listener.onTouchEnd();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (modeChanged) {
            modeChanged = false;
            if (srcBitmap != null && !srcBitmap.isRecycled()) {
                if (displayBitmap != null) {
                    displayBitmap.recycle();
                }
                displayBitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
        }
        // While the compare flag is set, the original is drawn in place of the result.
        Bitmap shown = showOriginal ? srcBitmap : displayBitmap;
        if (shown != null && !shown.isRecycled()) {
            canvas.drawBitmap(shown, null, imageRect, null);
        }
        if (isTouching && !isAutoMode) {
            canvas.drawCircle(touchX, touchY, outerRadius, borderPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            int viewWidth = right - left, viewHeight = bottom - top;
            // Fit scale: a 1080 x 1500 view and a 2000 x 3000 bitmap give min(0.54, 0.5) = 0.5, a
            // 1000 x 1500 image and imageRect (40, 0, 1040, 1500).
            scale = Math.min(viewWidth / (float) srcBitmap.getWidth(), viewHeight / (float) srcBitmap.getHeight());
            int w = (int) (srcBitmap.getWidth() * scale), h = (int) (srcBitmap.getHeight() * scale);
            imageRect.set((viewWidth - w) / 2, (viewHeight - h) / 2, (viewWidth + w) / 2, (viewHeight + h) / 2);
        }
    }

    /** 保存的图片 */
    public Bitmap getSaveBitmap() {
        if (displayBitmap == null || displayBitmap.isRecycled()) {
            return null;
        }
        // Returns a new copy that the caller owns, so reset may recycle displayBitmap afterwards.
        return displayBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** 原图和锐化图由fragment回收，这里只回收显示的图片 */
    public void reset() {
        if (displayBitmap != null) {
            displayBitmap.recycle();
            displayBitmap = null;
        }
        // Drops the references to the original and sharpened images without recycling them, and
        // returns to auto mode with the result shown.
        srcBitmap = null;
        resultBitmap = null;
        showOriginal = false;
        isAutoMode = true;
    }
}
