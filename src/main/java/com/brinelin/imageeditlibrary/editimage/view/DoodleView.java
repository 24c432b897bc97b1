/*
 * Paints doodle, mosaic and eraser strokes onto a transparent stroke bitmap that is drawn over a
 * base image, and lets two fingers pinch-zoom and pan where both are shown. Strokes need setImage
 * or setBitmap to run first: they build the base bitmap, a grid mosaic copy of it, and the stroke
 * bitmap with its canvas, and they reset displayRect to baseRect. onTouchEvent maps each touch
 * from view coordinates into bitmap coordinates through displayRect and grows one Path per stroke.
 * drawDoodles then repaints that path onto the stroke bitmap, inside a clip around the newest
 * segment. On each finger lift the stroke bitmap is copied into savedBitmap and the path list is
 * emptied, so the list normally holds only the stroke in progress; onDraw stretches the base and
 * stroke bitmaps into displayRect, and getSaveBitmap renders both at the image's own size.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.base.common.helper.TouchGeometry;
import com.brinelin.imageeditlibrary.editimage.utils.DisplayUtils;
import com.brinelin.imageeditlibrary.editimage.utils.RectUtils;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.List;

/**
 * 涂鸦前景画板，主要实现了图片的模糊种类和展示，贴图的效果
 */
@SuppressLint("NewApi")
public class DoodleView extends View {
    public boolean logEnabled = false;

    /******************* 贴图相关 **********************/
    private Bitmap paintBitmap; // 贴图的画布
    /**
     * 当前画笔模式： 涂鸦，马赛克，橡皮
     */
    private Mode mode = Mode.DOODLE;
    /**
     * 适应的画布
     */
    private Bitmap sourceBitmap,
            // 原图
    baseBitmap,
            // 底图
    mosaicBitmap, savedBitmap
            // 保存笔迹的图像
    ;

    private Paint strokePaint, // 默认画笔
            doodlePaint, // 涂鸦的画笔
            eraserPaint; // 橡皮擦画笔

    private int mosaicSize // 马赛克大小
    ;

    /**
     * paintCanvas draws into paintBitmap and is replaced whenever paintBitmap is; mosaicCanvas is
     * reused across mosaic rebuilds by pointing it at each new bitmap.
     */
    private Canvas mosaicCanvas, paintCanvas = null;

    /**
     * Strokes since the last finger lift; each keeps its own Paint copy and the Mode that was
     * active when it began.
     */
    private List<DoodlePath> doodlePaths;

    private PaintFlagsDrawFilter drawFilter; // 积极模式，加快bitmap的绘制

    private Path currentPath;
    private CornerPathEffect cornerEffect;
    private PorterDuffXfermode clearXfermode;
    private PorterDuffXfermode srcInXfermode;

    /**
     * Set by onSizeChanged; used as the base size only when no ImageViewTouch is attached.
     */
    private int viewWidth, viewHeight;
    /**
     * Ratio of displayRect width to bitmapWidth during a pinch; the touch mapping computes its own
     * local copy.
     */
    private float scale = 1.0f;
    /**
     * Zooming in stops once that ratio exceeds 4; zooming out stays allowed.
     */
    private float maxScale = 4.0f;

    /**
     * Size of the base area, mosaic and stroke bitmaps, taken from baseRect by getGridMosaic.
     */
    private int bitmapWidth, bitmapHeight;

    // 当前画笔颜色
    private int color;

    /**
     * On-screen rectangle of the image; getGridMosaic and getSaveBitmap set displayRect from it.
     */
    private RectF baseRect;

    private ImageViewTouch imageViewTouch;

    private float eraserStrokeWidth;
    private float defaultStrokeWidth;

    // 显示在画布上面的范围大小
    private RectF displayRect = new RectF();

    /**
     * Midpoint and spread of the pinch at the previous event, so each move applies only the change
     * since then.
     */
    private PointF lastPoint;
    private float lastDistance;
    private int[] mosaicPixels;

    private ImageView commitButton;

    public void setBtnCommit(ImageView commitButton) {
        this.commitButton = commitButton;
    }
    /**
     * Each constructor only sets up paints; no bitmap exists until setImage or setBitmap is
     * called.
     */
    public DoodleView(Context context) {
        super(context);
        initPaints(context);
    }

    public DoodleView(Context context,
                      AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }


    public DoodleView(Context context,
                      AttributeSet attrs,
                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }


    public DoodleView(Context context,
                      AttributeSet attrs, int defStyleAttr,
                      int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints(context);
    }

    @Override
    protected void onSizeChanged(int w,
                                 int h,
                                 int oldw,
                                 int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // When logEnabled is false, which is the default, only the new size is recorded and
        // neither bitmap is rebuilt.
        if (logEnabled) {
            new StringBuilder("mWidth = ").append(viewWidth);
            new StringBuilder("mHeight = ").append(viewHeight);
            if (viewWidth > 0 && viewHeight > 0) {
                // Replaces the stroke bitmap with a blank one at the view size, discarding any
                // strokes; the mosaic rebuild that follows also resets displayRect.
                final Bitmap bitmap = paintBitmap;
                // 用来绘制path
                recycleBitmap(bitmap);
                paintBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                // 涂鸦画笔大小绘制的路径
                paintCanvas = new Canvas(paintBitmap);
            }
            // viewWidth 改变，重新生成 mosaic bitmap
            mosaicBitmap = getGridMosaic();
        }
    }


    /**
     * Every drawing paint is copied from strokePaint, so they share round joins and caps, stroke
     * style and smoothing flags.
     */
    private void initPaints(Context context) {
        // 默认的paint
        strokePaint = new Paint();
        strokePaint.setStrokeJoin(Paint.Join.ROUND); // set the join to round you want
        strokePaint.setStrokeCap(Paint.Cap.ROUND); // set the paint cap to round too
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setFilterBitmap(true);
        strokePaint.setDither(true);

        eraserStrokeWidth = DisplayUtils.dpToPx(getContext(), 15);
        defaultStrokeWidth = DisplayUtils.dpToPx(getContext(), 10);
        // 拐角的弧度
        cornerEffect = new CornerPathEffect(300);

        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        // 涂鸦画笔
        doodlePaint = new Paint(strokePaint);
        // Starts black; its color and width are copied into each new stroke's Paint on
        // ACTION_DOWN, so changes apply from the next stroke on.
        doodlePaint.setColor(0xFF000000);

        // 橡皮擦画笔
        eraserPaint = new Paint(strokePaint);
        eraserPaint.setAlpha(0);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        eraserPaint.setDither(true);
        eraserPaint.setStrokeWidth(eraserStrokeWidth);

        // 马赛克大小
        mosaicSize = Math.round(DisplayUtils.dpToPx(context, 7));

        // 设置画笔画出来的图形更平滑
        // ANTI_ALIAS_FLAG  设置后，图像抗锯齿， 会使绘制图片的边缘柔化。
        // FILTER_BITMAP_FLAG 设置后，采样效率会大大提高，从而会降低图片的失真度。 //
        // setFilterBitmap 函数对 Bitmap 进行过滤处理，相当于把非常锐利的图像做了一个模糊处理，有利于抗锯齿。
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        doodlePaths = new ArrayList<DoodlePath>();

    }

    /**
     * 设置画笔颜色
     *
     * @param color
     */
    public void setColor(int color) {
        // Kept apart from the paint so setMode can restore it after eraser mode has made the paint
        // transparent.
        this.color = color;
        doodlePaint.setColor(this.color);
    }

    public int getColor() {
        return color;
    }

    /**
     * 设置画笔大小
     *
     * @param size
     */
    public void setStrokeWidth(float size) {
        // Affects strokes started after this call and the clip margin computed on ACTION_MOVE.
        doodlePaint.setStrokeWidth(size);
    }

    public float getStrokeWidth() {
        return doodlePaint.getStrokeWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until a stroke bitmap exists; both layers are scaled into displayRect,
        // so zoom and pan move them together.
        if (paintBitmap != null && !paintBitmap.isRecycled()) {
            canvas.setDrawFilter(drawFilter);
            // 贴图的底图
            if (baseBitmap != null && !baseBitmap.isRecycled()) {
                canvas.drawBitmap(baseBitmap, null, displayRect, strokePaint); //baseBitmap 的范围是baseRect, 所以需要把baseRect放到displayRect中
            }
            // 绘制涂鸦的pathPaintView
            canvas.drawBitmap(paintBitmap, null, displayRect, null);
        }
    }

    // false : touch disabled ,default is true
    private boolean doodleEnabled = true;

    private boolean multiTouch = false;
    private boolean pointerDown = false;

    public void setIsDoodle(boolean enabled) {
        doodleEnabled = enabled;
    }

    // 起始的触摸开始位置
    private float startX, startY;

    // 需要局部刷新的区域
    private final RectF clipRect = new RectF();

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        // Runs on every event so default View handling still happens; its result is returned only
        // for actions this method does not handle itself.
        boolean superResult = super.onTouchEvent(event);
        float newX = event.getX(); /*获取触摸事件触摸位置的原始X坐标*/
        float newY = event.getY(); /*获取触摸事件触摸位置的原始Y坐标*/

        // This first pass handles only the two-finger gesture: pinch scaling and panning of
        // displayRect.
        switch (event.getActionMasked()) {
            // 按下。只响应一次
            case MotionEvent.ACTION_POINTER_DOWN:
                // pointerDown stays true until ACTION_UP or ACTION_CANCEL, so drawing stays off
                // for the rest of the gesture, while multiTouch clears as soon as any extra finger
                // lifts.
                multiTouch = true;
                pointerDown = true;
                lastDistance = TouchGeometry.pointerDistance(event);
                lastPoint = TouchGeometry.pointerMidpoint(event);
                break;
            //弹起。当有多个手指按住，则抬起导致。可能会响应多次
            case MotionEvent.ACTION_POINTER_UP:
                multiTouch = false;
                break;
            case MotionEvent.ACTION_UP:
                pointerDown = false;
                break;
            //移动事件。可能会响应多次
            case MotionEvent.ACTION_MOVE:
                if (!multiTouch)
                    break;
                if (displayRect != null && event.getPointerCount() >= 2) {
                    float distance = TouchGeometry.pointerDistance(event);
                    // Example: bitmapWidth 500 and displayRect width 2500 give scale 5; a
                    // spreading pinch with factor 1.1 is ignored, while a closing one with factor
                    // 0.9 zeroes scale, so the rect shrinks to 2250.
                    scale = displayRect.width() / bitmapWidth;

                    float factor = distance / lastDistance;

                    // 如果缩小
                    if (factor < 1) {
                        // 超过了最大的缩放比
                        if (scale > maxScale)
                            scale = 0;
                    }

                    if (scale <= maxScale) {
                        RectUtils.scaleAboutCenter(displayRect, factor);
                    }

                    lastDistance = distance;
                }

                if (lastPoint != null) {
                    PointF point = TouchGeometry.pointerMidpoint(event);

                    // Pans only when the midpoint has moved more than 2 px on either axis;
                    // lastPoint is kept otherwise, so small moves add up until they pass that
                    // threshold, and the offset is truncated to whole pixels.
                    if (Math.abs(point.x - lastPoint.x) > 2
                            // x 方向移动大于2
                            || Math.abs(point.y - lastPoint.y) > 2
                    // y 方向移动大于2
                    ) {
                        int dX = (int) (point.x - lastPoint.x);
                        int dY = (int) (point.y - lastPoint.y);

                        displayRect.offset(dX, dY);
                        lastPoint = point;

                    }

                }
                break;
        }

        // Recomputed for every event. Example: displayRect left 100, width 1000 and bitmapWidth
        // 500 give scale 2, so a touch at x 300 maps to bitmap x 100.
        float scale = displayRect.width() / bitmapWidth; //获取原始图片缩放的比例

        /* event.getX(); // 获取触摸事件触摸位置的原始X坐标
         * displayRect.left = 获取图片左边距离控件左侧的距离
         * 这样可以获取到缩放后，图片移动后的x坐标在真实图片上的位置
         */
        newX = (int) ((newX - displayRect.left) / scale);
        newY = (int) ((newY - displayRect.top) / scale);

        switch (event.getActionMasked()) {
            //触摸事件开始
            case MotionEvent.ACTION_DOWN:
                // 保存临时画的路径
                if (savedBitmap != null && !savedBitmap.isRecycled()) {
                    // Draws the snapshot from the last lift back onto the stroke bitmap at the
                    // origin before a new stroke starts.
                    paintCanvas.setDrawFilter(drawFilter);
                    paintCanvas.drawBitmap(savedBitmap, 0, 0, strokePaint);
                }

                // A new path starts only if no second finger has touched in this gesture; its
                // Paint copies the current color and width, so later setColor or setStrokeWidth
                // calls leave recorded strokes unchanged.
                if (!pointerDown) {
                    startX = newX;
                    startY = newY;
                    currentPath = new Path();
                    currentPath.moveTo(newX, newY);
                    // save current action
                    Paint paint = new Paint(strokePaint);
                    paint.setColor(doodlePaint.getColor());
                    paint.setStrokeWidth(doodlePaint.getStrokeWidth());
                    doodlePaths.add(new DoodlePath(currentPath, paint, mode));

                }
                // The listener is told of every first-finger press, whether or not a stroke
                // starts.
                if (doodleListener != null)
                    doodleListener.onDoodleTouch();

                break;

            // multi touch end
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                multiTouch = false;
                pointerDown = false;
                // 保存当前paint的圆形， 到历史记录中, 成功更新了paint bitmap
                recycleBitmap(savedBitmap);
                savedBitmap = paintBitmap.copy(Bitmap.Config.ARGB_8888, true);
                // 清空 doodlePaths （方便内存回收）
                doodlePaths.clear();
                handled = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // Drawing waits until pointerDown is reset, so two-finger moves never extend the
                // path.
                if (pointerDown)
                    break;

                // 记录上一次手指移动的位置
                clipRect.left = Math.min(startX, newX);
                clipRect.right = Math.max(startX, newX);
                clipRect.top = Math.min(startY, newY);
                clipRect.bottom = Math.max(startY, newY);

                float strokeWidth = doodlePaint.getStrokeWidth();
                // Pads each side by twice the stroke width so the round caps and joins are
                // covered.
                clipRect.inset(-2 * strokeWidth, -2 * strokeWidth);

                currentPath.lineTo(newX, newY);

                // Then grows each side by three times the current size. Example: a 10 by 4 segment
                // with stroke width 5 becomes 30 by 24, then 210 by 168.
                clipRect.inset(-3 * clipRect.width(), -3 * clipRect.height());

                // Redraws every recorded path onto the stroke bitmap, clipped to clipRect.
                drawDoodles();

                invalidate((int) clipRect.left, (int) clipRect.top, (int) clipRect.right, (int) clipRect.bottom);
                // The commit button, if one was set, is shown after the first drawn move.
                if (commitButton != null && commitButton.getVisibility() == View.GONE){
                    commitButton.setVisibility(View.VISIBLE);
                }
                // 记录上一次手指移动的位置
                startX = newX;
                startY = newY;
                break;
            default:
                handled = superResult;
                break;
        }
        invalidate();

        // With doodling disabled every event reports false, though this event has still been
        // processed above.
        return doodleEnabled ? handled : false;
    }

    // draw path
    private void drawDoodles() {
        // Each path is redrawn in full from its start, but only pixels inside clipRect change,
        // which limits the work to the area around the newest segment.
        long start = System.currentTimeMillis();
        if (doodlePaths == null || doodlePaths.size() == 0)
            return;
        // draw paths
        for (DoodlePath doodlePath : doodlePaths) {
            paintCanvas.setDrawFilter(drawFilter);
            // The path is drawn into an offscreen layer, then the mosaic is drawn over it with
            // SRC_IN, so mosaic pixels remain only where the path left alpha, scaled by it;
            // restoring the layer composites the result onto the stroke bitmap, so the stroke
            // color's alpha sets mosaic coverage.
            if (doodlePath.mode == Mode.MOSAIC) {

                // 将当前画布的状态信息保存后并将当前的整个画布进行保存
                final Rect canvasRect = paintCanvas.getClipBounds();
                // 将当前画布放入堆栈，saveFlags通常为ALL_SAVE_FLAG，将画布和图层都放入栈中。
                // 通常我们并不需要同时保存画布和图层，因此我也一般使用ALL_SAVE_FLAG
                // 每一次 saveLayer() 都必须有一个配对的 restoreToCount()(或 restore()) 调用。
                final int count = paintCanvas.saveLayer(canvasRect.left, canvasRect.top, canvasRect.right, canvasRect.bottom, null, Canvas.ALL_SAVE_FLAG);

                paintCanvas.clipRect(clipRect);
                paintCanvas.drawPath(doodlePath.path, doodlePath.paint);

                // set mode
                doodlePath.paint.setXfermode(srcInXfermode);
                paintCanvas.drawBitmap(mosaicBitmap, 0, 0, doodlePath.paint);
                // Reset so the stored Paint draws the path normally on the next redraw.
                doodlePath.paint.setXfermode(null);

                paintCanvas.restoreToCount(count);
            } else if (doodlePath.mode == Mode.ERASER) {
                // CLEAR makes every pixel under the path transparent, removing earlier doodle and
                // mosaic strokes so the base image shows through.
                Paint paint = doodlePath.paint;
                paint.setColor(Color.TRANSPARENT);
                paint.setXfermode(clearXfermode);
                paint.setPathEffect(cornerEffect);
                // save and restore keep this clip from carrying over to the next path.
                paintCanvas.save();
                paintCanvas.clipRect(clipRect);
                paintCanvas.drawPath(doodlePath.path, doodlePath.paint);
                paintCanvas.restore();
            } else if (doodlePath.mode == Mode.DOODLE) {
                Paint paint = doodlePath.paint;
                paint.setAntiAlias(true);
                paint.setPathEffect(cornerEffect);
                paintCanvas.save();
                paintCanvas.clipRect(clipRect);
                paintCanvas.drawPath(doodlePath.path, doodlePath.paint);
                paintCanvas.restore();
            }
        }
        new StringBuilder("绘制时间： ").append(System.currentTimeMillis() - start);
    }
    /**
     * 设置涂鸦模式
     *
     * @param newMode
     */
    public void setMode(Mode newMode) {
        // Eraser mode makes the brush color transparent; every other mode restores the stored
        // color, which also serves as the alpha mask for mosaic strokes.
        if (mode != newMode) {
            mode = newMode;
        }

        if (mode != Mode.MOSAIC) {
            // 线状Paint
            this.doodlePaint.setColor(this.color);
        }

        if (this.mode == Mode.ERASER) {
            doodlePaint.setColor(Color.TRANSPARENT);
        } else {
            doodlePaint.setColor(this.color);
        }
    }

    /**
     * Returns the live stroke bitmap, not a copy; it is recycled when the view detaches or a new
     * image is set.
     */
    public Bitmap getPaintBit() {
        return paintBitmap;
    }

    public Bitmap getSaveBitmap() {
        // Moves displayRect to baseRect shifted to the origin so onDraw fills the new bitmap
        // exactly, then restores the zoom and pan. Example: baseRect (40,100,1040,850) becomes
        // (0,0,1000,750) for a 1000 by 750 output. Requires baseRect, which getGridMosaic sets.
        RectF rectF = new RectF(displayRect);
        displayRect.set(baseRect);
        displayRect.offset(-baseRect.left, -baseRect.top);

        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));

        displayRect.set(rectF);
        return bitmap;
    }

    /**
     * 清理画板
     */
    public final void clear() {
        // Drops the snapshot without recycling it, so the next ACTION_DOWN has nothing to redraw;
        // the base image and mosaic are kept.
        savedBitmap = null;
        doodlePaths.clear();
        paintBitmap.eraseColor(Color.TRANSPARENT); //填充指定颜色，即透明色
    }

    /**
     * One stroke: its path in bitmap coordinates, its own Paint and the mode it was drawn in;
     * drawDoodles changes that Paint's xfermode and path effect in place.
     */
    private final class DoodlePath {
        public Mode mode = Mode.DOODLE;
        public Path path;
        public Paint paint;

        DoodlePath(Path newPath, Paint newPaint, Mode mode) {
            path = newPath;
            paint = newPaint;
            this.mode = mode;
        }
    }

    /**
     * 回收Bitmap
     *
     * @param bitmap
     */
    private static void recycleBitmap(Bitmap bitmap) {
        // Skips null and already recycled bitmaps, so it can be called on any field.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    // 設置原圖
    public void setBitmap(Bitmap sourceBitmap) {
        // getGridMosaic sets bitmapWidth and bitmapHeight, so it must run before the stroke bitmap
        // is created; createBitmap throws if they are still zero. With an ImageViewTouch and
        // source image set, getGridMosaic replaces baseBitmap with a render of that source.
        baseBitmap = sourceBitmap;
        // 修改的图片， 生成图片的模糊化图像
        mosaicBitmap = getGridMosaic();
        // 初始化 paint bitmap

        recycleBitmap(paintBitmap);
        paintBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

        paintCanvas = new Canvas(paintBitmap);
    }

    // set image bitmap and image viewTouch
    public final void setImage(Bitmap bitmap, ImageViewTouch imageViewTouch) {
        sourceBitmap = bitmap;
        // Only the first ImageViewTouch passed in is kept; later ones are ignored.
        if (this.imageViewTouch == null) {
            this.imageViewTouch = imageViewTouch;
        }

        recycleBitmap(mosaicBitmap);
        // 修改的图片， 生成图片的模糊化图像
        mosaicBitmap = getGridMosaic();

        // 初始化 paint bitmap
        recycleBitmap(paintBitmap);
        // A blank stroke bitmap at the displayed image size replaces the old one, so existing
        // strokes are discarded.
        paintBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

        paintCanvas = new Canvas(paintBitmap);
    }

    // return null if imageViewTouch is null
    private Bitmap getBaseBitmap() {
        Bitmap result = null;
        if (sourceBitmap != null && imageViewTouch != null) {
            // The view matrix, shifted by baseRect's top-left corner, draws the source so its
            // on-screen area lands at the origin of a bitmap of the same size. Example: baseRect
            // (40,100,1040,850) gives a 1000 by 750 bitmap and a translation of (-40,-100). The
            // result is stored in baseBitmap as well as returned.
            baseRect = imageViewTouch.getBitmapRect();
            new StringBuilder("getBaseBitmap() 图片的范围： ").append(baseRect.toString());

            // 考虑到内存问题，设置低质量
            result = Bitmap.createBitmap(Math.round(baseRect.width()), Math.round(baseRect.height()), Bitmap.Config.ARGB_4444);
            // 创建画板
            final Canvas canvas = new Canvas(result);

            final Matrix matrix = new Matrix(imageViewTouch.getImageViewMatrix());
            matrix.postTranslate(-baseRect.left, -baseRect.top);

            if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
                canvas.drawBitmap(this.sourceBitmap, matrix, null);
            }
            canvas.save();
            this.baseBitmap = result;

        }

        return result;
    }

    // return null if source state is not ok
    private Bitmap getGridMosaic() {
        // 马赛克化后等图片
        Bitmap bmp = null;

        // Without an ImageViewTouch the base area is the view size, offset by the left and top
        // padding; null is returned until the view has a size.
        if (null == imageViewTouch) {
            if (0 >= viewWidth || 0 >= viewHeight)
                return null;

            if (null == baseRect)
                baseRect = new RectF();
            baseRect.left = getPaddingLeft();
            baseRect.top = getPaddingTop();
            baseRect.right = baseRect.left + viewWidth;
            baseRect.bottom = baseRect.top + viewHeight;

            bitmapWidth = Math.round(baseRect.width());
            bitmapHeight = Math.round(baseRect.height());
        } else {
            // 根据touch 的图片 获取在图像上显示的baseBitmap
            getBaseBitmap();

            // 获取显示的图片范围
            baseRect = imageViewTouch.getBitmapRect();

            // If no rect is given, the sizes from the previous call stay in place.
            if (null != baseRect) {
                bitmapWidth = Math.round(baseRect.width());
                bitmapHeight = Math.round(baseRect.height());
            }
        }

        // This also resets zoom and pan, since displayRect goes back to the image's own rect.
        displayRect.set(baseRect);

        // baseBitmap must be at least bitmapWidth by bitmapHeight, because getPixels and getPixel
        // read that whole area.
        if (baseBitmap != null) {
            // 创建质量低的bitmap图片，防止内存不足
            bmp = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);

            if (mosaicCanvas == null)
                mosaicCanvas = new Canvas(bmp);
            else
                mosaicCanvas.setBitmap(bmp); //避免重复创建bitmap

            // 设置马赛克化图需要绘制多少
            int nCol = (int) Math.ceil(bitmapWidth * 1.0f / mosaicSize);
            int nRow = (int) Math.ceil(bitmapHeight * 1.0f / mosaicSize);

            // 创建画笔
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            Rect rect = new Rect();

            // 获取原图所有像素
            mosaicPixels = new int[bitmapWidth * bitmapHeight];
            baseBitmap.getPixels(mosaicPixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight); //原图的像素

            int left;
            int top;
            int right;
            int bottom;

            int pixel;


            for (int col = 0; col < nCol; col++) {
                for (int row = 0; row < nRow; row++) {
                    left = col * mosaicSize;
                    top = row * mosaicSize;
                    right = left + mosaicSize;

                    if (right > bitmapWidth)
                        right = bitmapWidth;

                    bottom = top + mosaicSize;

                    if (bottom > bitmapHeight)
                        bottom = bitmapHeight;

                    // 取出小马格中的第一个颜色值
                    pixel = baseBitmap.getPixel(left, top);

                    rect.set(left, top, right, bottom);
                    paint.setColor(pixel);
                    mosaicCanvas.drawRect(rect, paint);
                }
            }
            mosaicCanvas.save();

            new StringBuilder("getGridMosaic() 创建的马赛克图片宽度： ")
                    .append(bmp.getWidth());
            new StringBuilder("getGridMosaic() 创建的马赛克图片高度： ")
                    .append(bmp.getHeight());
        }

        return bmp;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the stroke bitmap is recycled here; the snapshot, mosaic and base bitmaps are left
        // as they are.
        recycleBitmap(paintBitmap);
    }

    // 画笔模式：涂鸦，马赛克，橡皮擦
    public enum Mode {
        /**
         * Chosen by setMode and stored in each stroke when it starts.
         */
        DOODLE, MOSAIC, ERASER
    }

    private OnDoodlerTouchListener doodleListener;

    public void setOnDoodlerTouchListener(OnDoodlerTouchListener listener) {
        this.doodleListener = listener;
    }

    /**
     * Called from onTouchEvent on each ACTION_DOWN, before the event's return value is decided.
     */
    public interface OnDoodlerTouchListener {
        void onDoodleTouch();
    }
}
