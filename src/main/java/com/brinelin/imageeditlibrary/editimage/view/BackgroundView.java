/*
 * Image view that lays a background behind a movable bitmap. The background is either a solid
 * colour or a centre-cropped fill bitmap stretched into bounds. Users can drag the foreground
 * scaledBitmap with one finger and scale and rotate it with two, through a matrix. Until the first
 * touch, onDraw recentres the bitmap on every frame; after that the gesture matrix is kept.
 * Drawing is clipped to the clip edges, and getCompoundBitmap replays the same layers offscreen
 * and crops the result to bounds. bounds, scaledBitmap and the clip edges must be set before
 * setFillBitmap, rescaleBitmap or any draw.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

public class BackgroundView extends AppCompatImageView {
    /**
     * Target rectangle for the fill bitmap, the size that rescaleBitmap aims for, and the crop
     * size used by getCompoundBitmap.
     */
    public RectF bounds;
    public Bitmap scaledBitmap;
    public int bitmapWidth;
    public int bitmapHeight;
    public Bitmap fillBitmap;
    private String fillBitmapType;
    private int fillWidth;
    private int fillHeight;
    private boolean useFillColor;
    private int fillColor;
    private Paint paint;
    private Context context;
    /** 需要剪辑的区域左边接 */
    public float clipLeft;
    /** 需要剪辑的区域上边接。*/
    public float clipTop;
    /** 需要剪辑的区域右边距离*/
    public float clipRight;
    /** 需要剪辑的区域下边距离*/
    public float clipBottom;
    float downX = 0, downY = 0;
    PointF startPoint = new PointF();
    PointF midPoint = new PointF();
    float startDistance = 1f;

    float startAngle = 0f;

    Matrix matrix =new Matrix();
    Matrix tempMatrix =new Matrix();
    /**
     * Snapshot of matrix taken when a gesture starts; each move rebuilds from it, so deltas are
     * measured from the start and do not build up.
     */
    Matrix savedMatrix = new Matrix();

    /**
     * 0 means no gesture, 1 a one-finger drag, 2 a two-finger scale and rotate.
     */
    int touchMode =0;
    boolean needsUpdate = false;
    /**
     * Set true by the first touch event, and it stays true from then on, so the automatic centring
     * in onDraw stops.
     */
    private boolean transformed = false;

    /** 屏幕宽高 */
    int screenWidth;
    int screenHeight;

    public void setFillBitmapType(String type) {
        this.fillBitmapType = type;
    }

    /**
     * Centre-crops the fill bitmap to the aspect ratio of bounds. Example: bounds 400x300 and fill
     * 800x800. Since 800*300 <= 800*400, offset = 800/400*300 = 600 and rows 100..700 are kept.
     * The long casts keep the cross-multiplication from overflowing int.
     */
    public void setFillBitmap(Bitmap bitmap) {
        this.fillWidth = bitmap.getWidth();
        this.fillHeight = bitmap.getHeight();
        int width = (int) bounds.width();
        int height = (int) bounds.height();
        int offset = 0;
        if((long) fillWidth * height <= (long) fillHeight * width) {
            offset = (int)(1f * fillWidth / width * height);
            fillBitmap = Bitmap.createBitmap(bitmap, 0, (fillHeight - offset) / 2, fillWidth, offset);
        } else {
            offset = (int)(1f * fillHeight / height * width);
            fillBitmap = Bitmap.createBitmap(bitmap, (fillWidth - offset) / 2, 0, offset, fillHeight);
        }
    }

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        paint = new Paint();
        //画笔锯齿处理
        paint.setAntiAlias(true);
        //画笔同色时抖动处理
        paint.setDither(true);
        matrix =new Matrix();
    }
    /**
     * Resizes scaledBitmap to bounds minus 13dp in each dimension. At density 2, dp13 is 26, so
     * bounds of 500x400 give 474x374. On any exception the previous bitmap and sizes are left as
     * they were.
     */
    public final void rescaleBitmap() {
        try {
            if (!transformed) {
                matrix.reset();
                transformed = false;
            }
            //去掉13dp留白
            int dp13 =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics());
            scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, Math.round(bounds.width()) - dp13, Math.round(bounds.height()) - dp13, true);
            bitmapWidth = scaledBitmap.getWidth();
            bitmapHeight = scaledBitmap.getHeight();
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setFillColor(int fillColor) {
        if (!transformed) {
            matrix.reset();
            transformed = false;
        }
        this.fillColor = fillColor;
        invalidate();
    }

    /**
     * Does not invalidate, so the switch only appears on the next draw.
     */
    public void setIsFillColor(boolean isFillColor) {
        this.useFillColor = isFillColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (!transformed) {
            // Until the first touch the matrix is reset and shifted to centre the bitmap on each draw.
            matrix.reset();
            // Integer centring, e.g. a view 1080 wide and a bitmap 474 wide give a left offset of
            // 540-237 = 303.
            matrix.postTranslate(width / 2 - bitmapWidth / 2, height / 2 - bitmapHeight / 2);
        }
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Everything after this, the background and the bitmap alike, is limited to the clip
        // rectangle.
        canvas.clipRect((int) clipLeft, (int) clipTop, (int) clipRight, (int) clipBottom);
        canvas.save();
        /**如果填充色彩*/
        if (useFillColor) {
            canvas.drawColor(fillColor);
        } else {
            if (fillBitmap != null) {
                canvas.drawBitmap(fillBitmap, null, bounds, paint);
            }
        }

        canvas.drawBitmap(scaledBitmap, matrix, paint);

        canvas.restore();
    }

    //    手势
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        transformed = true;
        // ACTION_MASK strips the pointer index, so second-finger down and up events match the
        // POINTER cases.
        switch(event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchMode = 1;
                downX = event.getX();
                downY = event.getY();
                savedMatrix.set(matrix);
                break;
            case MotionEvent.ACTION_UP:
                touchMode = 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // With mode 0, moves of the remaining finger are ignored until a new ACTION_DOWN
                // starts a drag.
                touchMode=0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 2;
                startDistance = spacing(event);
                startAngle = rotation(event);    //获取初始角度
                savedMatrix.set(matrix);
                // The midpoint is fixed at the second finger's down and serves as the pivot for
                // the whole pinch.
                midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                break;
            case MotionEvent.ACTION_MOVE:
                //手指按下拖动

                if (touchMode == 2) {//处理旋转和缩放
                    tempMatrix.set(savedMatrix);
                    float angle = rotation(event) - startAngle;
                    float newDistance = spacing(event);
                    // Example: fingers start 200px apart and are now 300px apart, so scale is 1.5
                    // around midPoint, applied on top of the saved matrix.
                    float scale = newDistance / startDistance;//得到缩放倍数
                    tempMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    tempMatrix.postRotate(angle, midPoint.x, midPoint.y);
                    needsUpdate = false;
                    if (!needsUpdate) {
                        //更新
                        matrix.set(tempMatrix);
                        invalidate();
                    }
                } else if (touchMode == 1) {//处理平移
                    tempMatrix.set(savedMatrix);
                    // The translation is the total offset from the down point, applied to the
                    // snapshot rather than to the current matrix.
                    tempMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    needsUpdate = false;
                    if (!needsUpdate) {
                        //更新
                        matrix.set(tempMatrix);
                        invalidate();
                    }
                }
                break;

        }
        // Returning true keeps this view receiving the rest of the gesture's events.
        return true;
    }

    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    //取旋转角度
    private static float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        // atan2 of the vector from pointer 1 to pointer 0, turned into degrees; the start and
        // current values are subtracted to get the rotation.
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Renders the same layers as onDraw into an ARGB_4444 bitmap the size of the view. It crops to
     * bounds at the clip origin only when that region fits; otherwise the full-size render is
     * returned. On an exception, such as a zero view size, it returns scaledBitmap instead.
     */
    public Bitmap getCompoundBitmap() {
        Bitmap bm = null;
        try {
            bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bm);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.clipRect((int) clipLeft, (int) clipTop, (int) clipRight, (int) clipBottom);
            canvas.save();
            //绘制背景
            if (useFillColor) {
                canvas.drawColor(fillColor);
            } else {
                if (fillBitmap != null) {
                    canvas.drawBitmap(fillBitmap, null, bounds, paint);
                }
            }
            //绘制图片
            canvas.drawBitmap(scaledBitmap, matrix, paint);
            canvas.restore();

            if (clipLeft + bounds.width() <= bm.getWidth() && clipTop + bounds.height() <= bm.getHeight()) {
                bm = Bitmap.createBitmap(bm, (int) clipLeft, (int) clipTop, (int) bounds.width(), (int) bounds.height());
            }
            return bm;
        } catch (IllegalArgumentException e) {
            //可能会出现width and height must be > 0的异常
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scaledBitmap;
    }

}
