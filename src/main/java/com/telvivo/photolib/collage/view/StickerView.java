/*
 * Draws a set of bitmap stickers and lets the user select, drag, delete, and scale-and-rotate them
 * by touch. Each StickerItem carries a matrix for its bitmap plus axis-aligned rectangles for the
 * border, the icons and the touch areas. onDraw paints the items in map insertion order and
 * rotates the canvas by each item's accumulated rotation to draw its border and icons.
 * onTouchEvent picks a mode on ACTION_DOWN from whichever rectangle the touch hits, applies that
 * mode on ACTION_MOVE once the finger passes the touch slop, and resets it on up or cancel.
 * Selecting an item through currentSticker hides the border of the previous selection.
 */
package com.telvivo.photolib.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.brinelin.imageeditlibrary.editimage.utils.RectUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class StickerView extends View {
    private Paint borderPaint = new Paint();
    private Paint fillPaint = new Paint();

    /**
     * Stickers in insertion order, which is both the draw order (later entries paint on top) and
     * the hit-test order on ACTION_DOWN. The map is public and also returned by getBank, so
     * outside code adds and removes entries directly.
     */
    public LinkedHashMap<Integer, StickerItem> stickers = new LinkedHashMap<>();

    /**
     * Gesture modes chosen on ACTION_DOWN and cleared to MODE_NONE on ACTION_UP or ACTION_CANCEL.
     */
    private static int MODE_NONE = 0;
    private static int MODE_DRAG = 1;
    private static int MODE_DELETE = 2;
    private static int MODE_SCALE = 3;

    public int stickerCount;
    private int mode;
    private Context context;
    /**
     * downX and downY anchor the touch-slop test and move to the current point each time the
     * finger passes the slop. lastX and lastY are the previous point, used to compute per-event
     * deltas for drag and scale.
     */
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    public StickerItem currentSticker;
    /**
     * Set once movement passes the touch slop and held until up or cancel, so small jitter after a
     * down neither drags nor scales.
     */
    private boolean moved;
    /**
     * Device-scaled distance in pixels that a touch may wander before it counts as movement.
     */
    private int touchSlop;
    /**
     * Public flag, set during any movement past the slop and on a release over a bordered
     * selection without movement. It is cleared when a release finds the current sticker without a
     * border.
     */
    public boolean editing;

    public StickerView(Context context) {
        super(context);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        mode = MODE_NONE;
        borderPaint.setColor(Color.RED);
        borderPaint.setAlpha(100);
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Adds anti-aliasing and bitmap filtering to every draw on this canvas, including the
        // drawBitmap calls that pass a null paint, so scaled and rotated stickers are smoothed.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Iterator<Integer> iterator = stickers.keySet().iterator();
        while (iterator.hasNext()) {
            StickerItem rectStickerItem = stickers.get(iterator.next());
            canvas.drawBitmap(rectStickerItem.bitmap, rectStickerItem.matrix, null); // 绘制图片本身

            // The border and icons use the axis-aligned borderRect and icon rects, so the canvas
            // is rotated around the border centre by the accumulated rotation to line them up with
            // the bitmap, whose matrix already holds that rotation. save and restore keep the
            // rotation from reaching the next sticker.
            if (rectStickerItem.showBorder) {
                canvas.save();
                canvas.rotate(rectStickerItem.rotation, rectStickerItem.borderRect.centerX(), rectStickerItem.borderRect.centerY());
                canvas.drawRoundRect(rectStickerItem.borderRect, 10.0F, 10.0F, rectStickerItem.borderPaint);
                canvas.drawBitmap(StickerItem.deleteIcon, rectStickerItem.iconSrcRect, rectStickerItem.deleteIconRect, null);
                canvas.drawBitmap(StickerItem.rotateIcon, rectStickerItem.iconSrcRect, rectStickerItem.rotateIconRect, null);
                canvas.restore();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean r = super.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        // ACTION_MASK strips the pointer index, so secondary-finger events come through as pointer
        // actions and fall to the default branch.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;

                // Every sticker is tested, and later matches overwrite earlier ones. The last
                // entry hit, which is also the one drawn on top, therefore decides the mode and
                // the selection.
                Iterator<Integer> downIterator = stickers.keySet().iterator();
                int currentSlot = -1;
                while (downIterator.hasNext()) {
                    Integer key = downIterator.next();
                    StickerItem tmpRectSticker = stickers.get(key);
                    // The delete area only counts while its border is showing. The rotate and body
                    // areas are checked even for unselected stickers.
                    if (tmpRectSticker.showBorder && tmpRectSticker.deleteTouchRect.contains(x, y)) {
                        currentSlot = key;
                        mode = MODE_DELETE;
                    } else if (tmpRectSticker.rotateTouchRect.contains(x, y)) {
                        if (currentSticker != null) {
                            currentSticker.showBorder = false;
                        }
                        currentSticker = tmpRectSticker;
                        currentSticker.showBorder = true;
                        mode = MODE_SCALE;
                        lastX = x;
                        lastY = y;
                        r = true;
                    } else if (tmpRectSticker.dstRect.contains(x, y)) {
                        r = true;
                        if (currentSticker != null) {
                            currentSticker.showBorder = false;
                        }
                        currentSticker = tmpRectSticker;
                        currentSticker.showBorder = true;
                        mode = MODE_DRAG;
                        lastX = x;
                        lastY = y;
                    }
                }
                // The mode test keeps a delete hit, which leaves r unchanged, from being treated
                // as a tap on empty space. A real miss deselects the current sticker.
                if (!r && currentSticker != null && mode == MODE_NONE) {//点击到了空白区域
                    currentSticker.showBorder = false;
                    currentSticker = null;
                    r = true;
                }
                // The sticker is removed on the down itself, before any move or up.
                if (currentSlot > 0 && mode == MODE_DELETE) {
                    stickers.remove(Integer.valueOf(currentSlot));
                    mode = MODE_NONE;
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                r = true;
                // Within the slop nothing is recorded. Past it, moved latches and the slop anchor
                // moves to this point.
                if (Math.abs(x - downX) <= touchSlop && Math.abs(y - downY) <= touchSlop) {
                } else {
                    moved = true;
                    downX = x;
                    downY = y;
                }
                if (moved) {
                    if (mode == MODE_DRAG) { //平移操作
                        // Deltas are taken from lastX, which was set at the down, so the first
                        // move past the slop shifts the sticker by the whole distance travelled
                        // and it catches up with the finger. The matrix and every rectangle are
                        // offset together, so the drawing and the hit areas stay aligned.
                        float dx = x - lastX;
                        float dy = y - lastY;
                        if (currentSticker != null) {
                            currentSticker.matrix.postTranslate(dx, dy);
                            currentSticker.dstRect.offset(dx, dy);
                            currentSticker.borderRect.offset(dx, dy);
                            currentSticker.deleteIconRect.offset(dx, dy);
                            currentSticker.rotateIconRect.offset(dx, dy);
                            currentSticker.rotateTouchRect.offset(dx, dy);
                            currentSticker.deleteTouchRect.offset(dx, dy);
                            invalidate();
                        }
                        lastX = x;
                        lastY = y;
                    } else if (mode == MODE_SCALE) {
                        float dx = x - lastX;
                        float dy = y - lastY;
                        if (currentSticker != null) {
                            StickerItem rectStickerItem = currentSticker;

                            // The rotate handle's centre, relative to the sticker centre, is the
                            // start vector, and adding the finger delta gives the end vector. The
                            // ratio of their lengths is the scale. For example, a start vector of
                            // (30, 40), length 50, plus a delta of (30, 40) gives (60, 80), length
                            // 100, so the scale is 2.
                            float previousCenterX = rectStickerItem.dstRect.centerX();
                            float previousCenterY = rectStickerItem.dstRect.centerY();
                            float previousX = rectStickerItem.rotateTouchRect.centerX();
                            float previousY = rectStickerItem.rotateTouchRect.centerY();

                            float pointStartX = previousX - previousCenterX;
                            float pointStartY = previousY - previousCenterY;
                            float pointEndX = previousX + dx - previousCenterX;
                            float pointEndY = previousY + dy - previousCenterY;

                            float startLength = (float) Math.sqrt(pointStartX * pointStartX + pointStartY * pointStartY);
                            float endLength = (float) Math.sqrt(pointEndX * pointEndX + pointEndY * pointEndY);
                            float scale = endLength / startLength;

                            // The whole step, rotation included, is skipped when it would bring
                            // the width below 15% of initWidth. For example, with initWidth 200,
                            // width 40 and scale 0.7, the result 28 is 0.14 of 200, so nothing
                            // changes.
                            float mScaleMin = 0.15f;
                            if (!(rectStickerItem.dstRect.width() * scale / rectStickerItem.initWidth < mScaleMin)) {
                                // Scaling is about the current centre, and dstRect is passed the
                                // same factor, so the centre stays put and borderRect is rebuilt
                                // from the new dstRect.
                                rectStickerItem.matrix.postScale(scale, scale,
                                        rectStickerItem.dstRect.centerX(), rectStickerItem.dstRect.centerY());
                                RectUtils.scaleAboutCenter(rectStickerItem.dstRect, scale);
                                rectStickerItem.borderRect.set(rectStickerItem.dstRect);
                                rectStickerItem.updateBorderRect();
                                // Each icon and touch rect keeps its size and is moved so its
                                // top-left sits 30 px above and left of a border corner: rotate at
                                // bottom-right, delete at top-left. They are still unrotated at
                                // this point.
                                rectStickerItem.rotateIconRect.offsetTo(rectStickerItem.borderRect.right - 30.0F,
                                        rectStickerItem.borderRect.bottom - 30.0F);
                                rectStickerItem.deleteIconRect.offsetTo(rectStickerItem.borderRect.left - 30.0F,
                                        rectStickerItem.borderRect.top - 30.0F);
                                rectStickerItem.rotateTouchRect.offsetTo(rectStickerItem.borderRect.right - 30.0F,
                                        rectStickerItem.borderRect.bottom - 30.0F);
                                rectStickerItem.deleteTouchRect.offsetTo(rectStickerItem.borderRect.left - 30.0F,
                                        rectStickerItem.borderRect.top - 30.0F);

                                // The cosine of the angle between the two vectors comes from their
                                // dot product. Rounding can push it just outside [-1, 1], where
                                // acos has no result, so that case skips rotation for this step.
                                double cosValue = (pointStartX * pointEndX + pointStartY * pointEndY) /
                                        (startLength * endLength);
                                if (!(cosValue > 1.0) && !(cosValue < -1.0)) {
                                    float angle = (float) Math.toDegrees(Math.acos(cosValue));
                                    // acos gives an unsigned angle from 0 to 180, and the sign
                                    // comes from the cross product. With y growing downward, start
                                    // (1, 0) and end (0, 1) give a positive cross product, a
                                    // positive angle and a clockwise turn on screen, matching the
                                    // canvas rotation in onDraw.
                                    float tempAngle = (pointEndY * pointStartX - pointEndX * pointStartY) > 0 ? 1 : -1;
                                    float finalAngle = tempAngle * angle;

                                    // rotation is the running total used by onDraw and by the
                                    // touch-rect rotation below. The matrix receives only this
                                    // step's angle because it already holds the earlier ones.
                                    rectStickerItem.rotation += finalAngle;
                                    rectStickerItem.matrix.postRotate(finalAngle,
                                            rectStickerItem.dstRect.centerX(), rectStickerItem.dstRect.centerY());
                                }

                                // The touch rects are rotated by the total accumulated
                                // rotation, not by this step's angle, so the hit areas follow
                                // the rotated drawing, also when the step skips rotation.
                                RectUtils.rotateAboutPoint(rectStickerItem.rotateTouchRect,
                                        rectStickerItem.dstRect.centerX(), rectStickerItem.dstRect.centerY(), rectStickerItem.rotation);
                                RectUtils.rotateAboutPoint(rectStickerItem.deleteTouchRect,
                                        rectStickerItem.dstRect.centerX(), rectStickerItem.dstRect.centerY(), rectStickerItem.rotation);
                            }

                            invalidate();
                        }
                        lastX = x;
                        lastY = y;
                    }
                    // editing is set for any movement past the slop, whatever the mode.
                    editing = true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                r = true;
                // On release, a current sticker without a border is dropped and editing is
                // cleared. A bordered one that was touched without moving sets editing.
                if (currentSticker != null) {
                    if (!currentSticker.showBorder) {
                        currentSticker = null;
                        editing = false;
                    }
                }
                if (currentSticker != null) {
                    if (currentSticker.showBorder && !moved) {
                        editing = true;
                    }
                }

                // Resets the per-gesture state so the next down starts fresh.
                moved = false;
                mode = MODE_NONE;
                invalidate();
                break;

            default:
                break;
        }
        return r;
    }

    /**
     * Returns the live map, not a copy. Changes to it appear once the view is next invalidated.
     */
    public LinkedHashMap<Integer, StickerItem> getBank() {
        return stickers;
    }
}
