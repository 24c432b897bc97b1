/*
 * Displays a photo fitted and centered in the view, lets the user pinch-zoom and drag it with two
 * fingers, and in manual mode enlarges an eye region in the bitmap where a single finger lifts.
 * onLayout derives the fit scale and the on-screen rectangle imageRect. onTouchEvent moves that
 * rectangle during two-finger gestures and maps single-finger view coordinates back to bitmap
 * pixels through it. onDraw paints whichever bitmap the mode flags select into imageRect. While
 * one finger is down, a snapshot of the view is cropped around the touch and shown in a popup
 * magnifier along the top of the screen. The host context must be a BeautyActivity, and imageWidth
 * and imageHeight must be set before layout for any geometry to be computed.
 */
package image.beauty.com.imagebeauty.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.util.DefaultValues;
import image.beauty.com.imagebeauty.filter.BigEyeFilter;
import com.mibenex.blurphoto.util.RectUtils;

import java.util.ArrayList;

/**
 * Works in two coordinate spaces: view pixels, where touches arrive and the magnifier crops, and
 * bitmap pixels, where the filter runs; imageRect is the only link between them, so layout, pinch
 * and drag all change where a tap lands in the bitmap.
 */
public class BigEyesView extends View {


    /**
     * Set in init by casting the constructor context, so the view only works inside a
     * BeautyActivity; touch handling reaches into its compare and undo buttons and its root
     * layout.
     */
    public BeautyActivity activity;
    /**
     * 图片适应View时的缩放比例
     */
    private float scale;
    /**
     * 图片矩阵
     */
    private Rect imageRect;
    /**
     * 图片宽度
     */
    public int imageWidth;
    /**
     * 图片高度
     */
    public int imageHeight;

    /**
     * 当前触点位置
     */
    private float touchX;
    /**
     * Last primary-pointer position in view pixels, set on down and move but not on up, so the
     * edit point on lift is where the finger last went down or moved.
     */
    private float touchY;
    /**
     * 结果图片
     */
    public Bitmap resultBitmap;
    /**
     * 原图
     */
    public Bitmap originalBitmap;
    /**
     * 自动模式下的图片
     */
    private Bitmap autoBitmap;
    /**
     * 用于保存图片的变化过程
     */
    public ArrayList<Bitmap> historyBitmaps;
    /**
     * 手动圈选的圆形半径
     */
    private int eyeRadius;

    /**
     * 圆形外边框
     */
    Paint borderPaint;
    /**
     * 圆形内部颜色
     */
    Paint fillPaint;
    /**
     * 触点圆点半径
     */
    private float borderRadius;
    /**
     * 放大半径
     */
    private int eyeSize = 30;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 放大镜PopupWindow
     */
    private PopupWindow magnifierPopup;
    /**
     * 放大镜视图
     */
    private View magnifierView;
    /**
     * ImageView在PopupWindow显示
     */
    private ImageView magnifierImage;
    /**
     * 放大镜的图片
     */
    private Bitmap magnifierBitmap;
    /**
     * 放大镜源Bitmap
     */
    private Bitmap magnifierSource;
    /**
     * 屏幕的高度
     */
    private int screenHeight;
    /**
     * 放大镜大小
     */
    private int magnifierSize;
    /**
     * View的宽高及左右位置
     */
    private int viewWidth,  viewHeight, viewLeft, viewRight;
    /**
     * 是否为自动模式
     */
    private boolean isAutoMode = true;

    /**
     * 是否移动中
     */
    private boolean isMoving = false;
    /**
     * 是否为双指按下状态
     */
    private boolean isPinching = false;
    /**
     * 是否适应宽度
     */
    private boolean isFitWidth;
    /**
     * 缩放比例
     */
    private float zoomRatio = 1f;
    /**
     *放大镜是否已经显示在左上角
     */
    private boolean isLeftPopupShown = true;
    /**
     * Paired with isLeftPopupShown: each stays true until the magnifier is relocated for that top
     * corner, so the popup is dismissed and re-shown only on the first entry into a corner;
     * dismissMagnifier resets both to true.
     */
    private boolean isRightPopupShown = true;


    /**
     * 上次两手指中点
     */
    private PointF lastMidpoint;
    /**
     * 上次两手指距离
     */
    private float lastDistance;
    /**
     * 当前放大镜功能是否可用
     */
    public boolean isEnabled = true;
    /**
     * 是否需要重置为原图
     */
    public boolean needsRedraw = false;
    /**
     * 允许继续放大的缩放比例上限
     */
    private float minZoomRatio = DefaultValues.MIN_ZOOM;

    /**
     * 屏幕的宽度
     */
    public int screenWidth;
    /**
     * Notified after an in-bounds single-finger lift in manual mode; left null, edits happen
     * without notice.
     */
    private OnEditListener editListener;
    private int densityDpi;
    /**
     * 是否显示原图
     */
    private boolean showOriginal = false;
    /**
     * 手指是否触控中
     */
    private boolean isTouchActive = false;

    /**
     * Callback fired from onTouchEvent only on the filter path, never on pinch, drag or
     * out-of-image lifts.
     */
    public interface OnEditListener {
        void onEdit();
    }

    public BigEyesView(Context context) {
        super(context);
        this.context = context;
        // init reads resources and casts this context, so the field must be assigned before the
        // call.
        init();
    }

    public BigEyesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        // A context that is not a BeautyActivity throws ClassCastException here, during
        // construction.
        activity = (BeautyActivity) context;
        //触点圆点半径
        borderRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        // One-dip stroke width for the outline circle drawn around the touch point.
        float BORDER_WIDTH = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        //圈选图形的边框
        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(BORDER_WIDTH);
        borderPaint.setStyle(Paint.Style.STROKE);
        //圈选图形的内容
        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        imageRect = new Rect();
        //如果不设置，则不会调用onDraw方法
        setWillNotDraw(false);
        //手机屏幕分辩率
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metric);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // Shared size of the square magnifier: popup size, crop size and clamp margin; e.g. a 1920
        // px tall screen gives 320 px.
        magnifierSize = screenHeight / 6;
        // Inflated once without a parent; showMagnifier wraps it in a popup created lazily on
        // first use.
        magnifierView = LayoutInflater.from(context).inflate(R.layout.magnifier_popuwindow, null);
        magnifierImage = (ImageView) magnifierView.findViewById(R.id.iv_magnifier);
    }

    /**
     * 设置是否为自动模式
     */
    public void setAuto(boolean isAuto) {
        // In auto mode onTouchEvent handles only two-finger gestures, and onDraw prefers
        // autoBitmap.
        this.isAutoMode = isAuto;
    }

    /**
     * 设置自动模式的Bitmap
     */
    public void setAutoBitmap(Bitmap bitmap) {
        // The view then owns the bitmap: release and the needsRedraw path in onDraw recycle it.
        this.autoBitmap = bitmap;
    }


    /**
     * 放大镜显示
     */
    private void showMagnifier(int xOffset){
        if (magnifierPopup == null) {
            // Built on first call at the same size as magnifierSize, then reused for every later
            // show.
            magnifierPopup = new PopupWindow(magnifierView, screenHeight / 6, screenHeight / 6,false);
            magnifierView.measure(0, 0);
            Drawable drawable = context.getResources().getDrawable(R.drawable.more_dialog_background_big_white);
            magnifierPopup.setBackgroundDrawable(drawable);
        }
        // Skips updating the image when the last crop returned null because the region did not
        // fit.
        if (magnifierBitmap != null) {
            magnifierImage.setImageBitmap(magnifierBitmap);
        }
          // Always placed at y 0 of the root layout, so only xOffset decides whether it sits at
          // the left or right.
          magnifierPopup.showAtLocation(activity.rootLayout,Gravity.NO_GRAVITY,xOffset,0);
    }

    /**
     * @param source 原始Bitmap
     * @param x 截取区域左边X
     * @param y 截取区域上边Y
     * @param width 放大镜宽度
     * @param height 放大镜高度
     * @return 放大镜Bitmap
     */
    private Bitmap cropBitmap(Bitmap source, int x, int y, int width, int height) {
        // Recycles the previous crop first, so at most one magnifier bitmap is alive at a time.
        if (magnifierBitmap != null) {
            magnifierBitmap.recycle();
            magnifierBitmap = null;
        }

        // Regions past the right or bottom edge return null, leaving magnifierBitmap null; callers
        // clamp x and y to at least 0 and to viewWidth or viewHeight minus magnifierSize, and the
        // snapshot is view-sized, so clamped regions fit whenever the magnifier is smaller than
        // the view.
        if (y + height > source.getHeight() || x + width > source.getWidth()) {
            return null;
        }
        magnifierBitmap = Bitmap.createBitmap(source, x, y, width, height);
        return magnifierBitmap;
    }

    /**
     * 资源释放
     */
    public final boolean release() {
        // Recycles every bitmap field; history entries are only dropped from the list, not
        // recycled. Returns true unconditionally.
        if (resultBitmap != null) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        if (originalBitmap != null) {
            originalBitmap.recycle();
            originalBitmap = null;
        }

        if (historyBitmaps != null) {
            historyBitmaps.clear();
            historyBitmaps = null;

        }
        if (autoBitmap != null) {
            autoBitmap.recycle();
            autoBitmap = null;
        }
        if (magnifierBitmap != null) {

            magnifierBitmap.recycle();
            magnifierBitmap = null;
        }
        return true;
    }

    /**
     * 设置手动模式下的圈选范围
     */
    public void setRadius(int radius) {
        // Radius in view pixels: drawn as the outline circle and converted to eyeSize in onLayout
        // and after a pinch ends.
        this.eyeRadius = radius;
    }

    /**
     * 设置手动模式下的放大半径
     */
    public void setBigEyesSize(int radius) {
        // Converts a view-space radius to bitmap pixels by dividing by zoom and fit scale; e.g.
        // radius 60, zoomRatio 1, scale 0.5 gives eyeSize 120.
        eyeSize = (int) (radius / zoomRatio / scale);
    }

    /**
     * While true, single-finger moves skip the magnifier and the next lift recomputes eyeSize
     * instead of applying the filter; that lift clears it.
     */
    public void setIsMove(boolean is) {
        isMoving = is;
    }
    /**
     * Resets both corner flags, so the next move into a top corner starts fresh.
     */
    private void dismissMagnifier(){
        if (magnifierPopup != null && magnifierPopup.isShowing()) {
            isLeftPopupShown = true;
            isRightPopupShown = true;
            magnifierPopup.dismiss();
        }
    }

    /**
     * Handles gesture state and the first magnifier show in the first switch, then maps the touch
     * to bitmap pixels for move and lift handling. Always returns true so the view receives the
     * whole gesture, and invalidates on every event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        int action = event.getAction();

        // Masking strips the pointer index, so POINTER_DOWN and POINTER_UP match for any finger.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (!isAutoMode) {
                    touchX = event.getX();
                    touchY = event.getY();
                    isTouchActive = true;
                    //当前是否处于移动状态
                    if (!isMoving) {
                        //放大镜的位置
                        int left = (int) event.getX();
                        int top = (int) event.getY();
                        //当前放大镜功能可用
                        if (isEnabled) {
                            // isTouchActive is already true, so the snapshot includes the touch
                            // circle drawn by onDraw.
                            captureSnapshot();
                            // Centers the crop on the finger, then pushes it inside the view; e.g.
                            // viewWidth 1080, size 320, finger at 1000: x 840, and 1080-840=240 ≤
                            // 320, so x becomes 760.
                            int x = left - magnifierSize / 2;
                            if (x<=0){
                                x=0;
                            }else if (viewWidth - x<=magnifierSize){
                                x=viewWidth-magnifierSize;
                            }
                            int y = top - magnifierSize / 2;
                            if (y<=0){
                                y=0;
                            }else if (viewHeight - y<=magnifierSize){
                                y=viewHeight-magnifierSize;
                            }
                            cropBitmap(magnifierSource, x, y, magnifierSize, magnifierSize);
                            // A touch inside the top-left square, a quarter of screen height per
                            // side, puts the popup at the right edge, offset by its own width, so
                            // it does not cover the finger.
                            if (left<screenHeight/4&&top<screenHeight/4){
                                showMagnifier(viewRight-screenHeight/6);
                            }else {
                                showMagnifier(viewLeft);
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isAutoMode) {
                    isTouchActive = false;
                    // Any manual-mode lift shows the compare button and enables undo, whether or
                    // not an edit happened.
                    if (!activity.compareButton.isShown()) {
                        activity.compareButton.setVisibility(View.VISIBLE);
                    }
                    activity.undoButton.setImageResource(R.drawable.undo_click);
                    activity.undoButton.setEnabled(true);
                    dismissMagnifier();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //当前触点坐标
                touchX = event.getX();
                touchY = event.getY();
                //双指缩放
                if (isPinching) {
                    if (imageRect != null && event.getPointerCount() >= 2) {
                        float newDistance = pointerDistance(event);
                        // Local ratio of finger spreads, shadowing the fit scale field: above 1
                        // means fingers moved apart.
                        float scale = newDistance / lastDistance;
                        // Once zoomRatio exceeds minZoomRatio, spreading stops scaling the rect;
                        // pinching in still scales because zoomRatio is cleared to 0 to pass the
                        // next test. zoomRatio is recomputed right after, so the 0 never persists.
                        if (scale < 1 && zoomRatio > minZoomRatio) {
                            zoomRatio = 0;
                        }
                        if (zoomRatio <= minZoomRatio) {
                            RectUtils.scaleRect(imageRect, scale);
                        }

                        // 重新计算缩放比例
                        zoomRatio = isFitWidth ? imageRect.width() * 1.0f / viewWidth
                                : imageRect.height() * 1.0f / viewHeight;

                        // Storing the new spread makes each move scale relative to the previous
                        // move, not to the gesture start.
                        lastDistance = newDistance;
                    }

                    // 两指拖动
                    if (lastMidpoint != null) {
                        // Midpoint shifts of 2 px or less on both axes are ignored without
                        // updating lastMidpoint, so slow drags accumulate until they cross the
                        // threshold.
                        if (Math.abs(pointerMidpoint(event).x - lastMidpoint.x) > 2
                                || Math.abs(pointerMidpoint(event).y - lastMidpoint.y) > 2) {
                            //计算偏移距离 实时更新imageRect位置
                            int offsetX = (int) (pointerMidpoint(event).x - lastMidpoint.x);
                            int offsetY = (int) (pointerMidpoint(event).y - lastMidpoint.y);
                            // Offsets are truncated to whole pixels before moving the rect.
                            imageRect.offset(offsetX, offsetY);
                            lastMidpoint = pointerMidpoint(event);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // 双指触屏
                isMoving = true;
                isPinching = true;
                //第二根手指按下后，isTouchActive需要立马置为false
                isTouchActive = false;
                // Baselines for incremental scaling and dragging on the following moves.
                lastDistance = pointerDistance(event);
                lastMidpoint = pointerMidpoint(event);
                dismissMagnifier();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Only pinching ends here; isMoving stays true until the last finger lifts.
                isPinching = false;
                break;
            default:
                break;
        }
        if (!isAutoMode) {
            //事件类型 1: 手指松开屏幕 0: 手指按下屏幕  2:手指在屏幕上移动
            int actionType = event.getAction();
            //事件点的X坐标
            int x = (int) touchX;
            //事件点的Y坐标
            int y = (int) touchY;
            // Guards the division by image size; before an image is set, no mapping or editing
            // happens.
            if (imageWidth > 0 && imageHeight > 0) {
                //View中图片的坐标
                float l = imageRect.right - imageRect.left;
                float h = imageRect.bottom - imageRect.top;
                // View pixels per bitmap pixel; e.g. rect 540 wide for a 1080 px image gives 0.5,
                // so a touch at x 300 with rect left 30 maps to (300-30)/0.5 = 540.
                float xRatio = (int) l / (imageWidth * 1.0f);
                float yRatio = (int) h / (imageHeight * 1.0f);
                //计算事件点在图片中的坐标
                int imageX = (int) ((x - imageRect.left) / xRatio);
                int imageY = (int) (((y - imageRect.top) / yRatio));

                // Uses the raw action, so pointer events carrying an index match no case here.
                switch (actionType) {
                    //用户手指在屏幕上按下
                    case MotionEvent.ACTION_DOWN: {
                        break;
                    }
                    //用户手指在屏幕上移动
                    case MotionEvent.ACTION_MOVE: {
                        //不是移动状态，且当前功能可用
                        if (!isMoving && isEnabled) {
                            //截屏 保存原View快照
                            captureSnapshot();
                            int xx = x - magnifierSize / 2;
                            if (xx<=0){
                                xx=0;
                            }else if (viewWidth - xx<=magnifierSize){
                                xx=viewWidth-magnifierSize;
                            }
                            int yy = y - magnifierSize / 2;
                            if (yy<=0){
                                yy=0;
                            }else if (viewHeight - yy<=magnifierSize){
                                yy=viewHeight-magnifierSize;
                            }
                            cropBitmap(magnifierSource, xx, yy, magnifierSize, magnifierSize);
                            // Entering the top-left corner moves the popup to the right edge;
                            // outside both corners it stays where it was last shown.
                            if (x<screenHeight/4&&y<screenHeight/4){
                                if (isLeftPopupShown){
                                    isLeftPopupShown = false;
                                    isRightPopupShown = true;
                                    magnifierPopup.dismiss();
                                }
                                showMagnifier(viewRight-screenHeight/6);
                            }
                            // Mirror case: entering the top-right corner moves the popup back to
                            // the left edge.
                            if (x>viewWidth-screenHeight/4&&y<screenHeight/4){
                                if (isRightPopupShown){
                                    isRightPopupShown = false;
                                    isLeftPopupShown = true;
                                    magnifierPopup.dismiss();
                                }
                                showMagnifier(viewLeft);
                            }
                            magnifierImage.setImageBitmap(magnifierBitmap);
                        }

                    }
                    break;
                    //用户手指在屏幕上松开
                    case MotionEvent.ACTION_UP: {
                        // End of a pinch: the on-screen radius now covers a different number of
                        // bitmap pixels, so eyeSize is recomputed for the new zoom.
                        if (isMoving) {
                            isMoving = false;
                            eyeSize = (int) (eyeRadius / zoomRatio / scale);
                        } else {
                            // Keeps at most three earlier bitmaps, dropping the oldest, and stores
                            // the current result before it is replaced; with three entries, index
                            // 0 is removed, then one added.
                            if (historyBitmaps != null) {
                                if (historyBitmaps.size() >= 3) {
                                    historyBitmaps.remove(0);
                                }
                                historyBitmaps.add(resultBitmap);
                            }
                            //原图像的高和宽满足条件
                            if ((imageHeight >= imageY - (-eyeSize) && imageY - eyeSize >= 0) && (imageWidth >= imageX - (-eyeSize) && imageX - eyeSize >= 0)) {
                                // On OutOfMemoryError the assignment never happens, so
                                // resultBitmap keeps its previous content.
                                try {
                                    //进行大眼处理
                                    resultBitmap = BigEyeFilter.enlargeEye(resultBitmap, imageX, imageY, eyeSize, 5*1);
                                } catch (OutOfMemoryError error) {
                                    error.printStackTrace();
                                }
                                if (editListener != null) {
                                    editListener.onEdit();
                                }
                            }
                            isMoving = false;
                        }
                    }

                    break;

                }
            }
        }
        // Redraws on every event so the rect, touch circle and any new result appear immediately.
        invalidate();
        return true;
    }

    /**
     * 计算两触点距离
     */
    private static float pointerDistance(MotionEvent event) {
        // Reads pointers 0 and 1, so it needs at least two pointers; returns their Euclidean
        // distance.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }


    /**
     * 触点间距的中点
     */
    private static PointF pointerMidpoint(MotionEvent event) {
        // Returns null unless exactly two pointers are down.
        if (event.getPointerCount() == 2) {
            float x = (event.getX(1) + event.getX(0)) / 2;
            float y = (event.getY(1) + event.getY(0)) / 2;
            return new PointF(x, y);
        }
        return null;
    }

    /**
     * 获取View作为Bitmap
     */
    private Bitmap captureSnapshot() {
        // Draws the whole view into a new view-sized ARGB_8888 bitmap after recycling the previous
        // one, so crops are taken in view coordinates.
        if (magnifierSource != null) {
            magnifierSource.recycle();
        }
        magnifierSource = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(magnifierSource);
        draw(canvas);
        return magnifierSource;
    }

    /**
     * While true, onDraw draws only originalBitmap and no touch circle.
     */
    public void setNeedShowOriginal(boolean is) {
        showOriginal = is;
    }
         @Override
    public void onDraw(Canvas canvas) {
        // Precedence: original preview first, then the one-shot reset, then the normal mode image.
        if (showOriginal){
            if (originalBitmap!=null&&!originalBitmap.isRecycled()){
                canvas.drawBitmap(originalBitmap, null, imageRect, null);
            }
        }else if (needsRedraw){
            if (autoBitmap!=null&&!autoBitmap.isRecycled()){
                autoBitmap.recycle();
            }
            autoBitmap = null;
            if (originalBitmap!=null&& !originalBitmap.isRecycled()){
                canvas.drawBitmap(originalBitmap, null, imageRect,null);
                resultBitmap = originalBitmap;
            }
            needsRedraw = false;
        }else {
            // Auto mode falls back to resultBitmap when autoBitmap is missing or recycled.
            if (isAutoMode&&autoBitmap!=null&&!autoBitmap.isRecycled()){
                canvas.drawBitmap(autoBitmap,null,imageRect,null);
            }else if (resultBitmap!=null){
                canvas.drawBitmap(resultBitmap,null,imageRect,null);
            }
            // A 3 dp filled dot marks the finger, and an outline at eyeRadius view pixels shows
            // the area to enlarge.
            if (isTouchActive) {
                canvas.drawCircle(touchX, touchY, borderRadius, fillPaint);
                canvas.drawCircle(touchX, touchY, eyeRadius, borderPaint);
            }
        }

    }

    /**
     * 获取保存的Bitmap
     */
    public Bitmap getSaveBitmap() {
        // Returns a mutable copy that the caller owns, so later recycling in release leaves it
        // intact; null when the current mode's bitmap is absent.
        if (!isAutoMode) {
            if (resultBitmap != null) {
                return resultBitmap.copy(resultBitmap.getConfig(), true);
            } else {
                return null;
            }
        } else {
            if (autoBitmap != null) {
                return autoBitmap.copy(autoBitmap.getConfig(), true);
            } else {
                return null;
            }
        }
    }



    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Without an image size nothing is computed, and imageRect stays empty.
        if (this.imageWidth > 0 && this.imageHeight > 0) {
            viewLeft = left;
            viewRight = right;
            viewWidth = right - left;
            viewHeight = bottom - top;

            //原图片在View中的缩放比例
            float widthRatio = viewWidth / (float) this.imageWidth;
            float heightRatio = viewHeight / (float) this.imageHeight;

            //适应宽度
            if (widthRatio < heightRatio) {
                // The smaller ratio wins so the whole image fits; e.g. view 1080x1600, image
                // 2160x2880: 0.5 against about 0.556, so fit width with scale 0.5, giving
                // 1080x1440.
                isFitWidth = true;
                scale = widthRatio;
            } else {
                isFitWidth = false;
                scale = heightRatio;
            }

            //缩放后图片宽/高
            int scaledWidth = (int) (this.imageWidth * scale);
            int scaledHeight = (int) (this.imageHeight * scale);

            //当前缩放后图片左边距/上边距的位置
            int imageX = (viewWidth - scaledWidth) / 2;
            // Centers the fitted image; in the example, imageY = (1600-1440)/2 = 80. The rect then
            // fills the fitted dimension, so zoomRatio starts near 1 and eyeSize is about
            // eyeRadius/scale.
            int imageY = (viewHeight - scaledHeight) / 2;

            // 图片在View中的大小和位置
            imageRect.set(imageX, imageY, imageX + scaledWidth, imageY + scaledHeight);

            //当前缩放倍数 适应宽度时为图宽/View宽  否则为图高/View高
            zoomRatio = isFitWidth ? imageRect.width() * 1.0f / viewWidth
                    : imageRect.height() * 1.0f / viewHeight;
            //当前放大半径
            eyeSize = (int) (eyeRadius / zoomRatio / scale);
        }
    }

    /**
     * 设置大眼监听
     */
    public void setOnBigEyesTouchListener(OnEditListener listener) {
        // Replaces any earlier listener; null is allowed because the caller checks before firing.
        editListener = listener;
    }

    public OnEditListener getListener() {
        return editListener;
    }
}
