/*
 * Shows stickers kept in an insertion-ordered map and lets the user select, drag, scale and
 * rotate, or delete them by touch. A touch down hit-tests each sticker's delete handle, zoom
 * handle and body. Moves past the touch slop then either translate the selected sticker or scale
 * and rotate it about its center, keeping its matrix and all its rectangles in step. onDraw
 * renders the stickers in map order and adds a border and icons to the selected one.
 */
package com.brinelin.imageeditlibrary.editimage.view;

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

import java.util.LinkedHashMap;

public class StickerView extends View {
    /**
     * Iteration order is insertion order, which is also the drawing order, so later stickers are
     * drawn on top.
     */
    public LinkedHashMap<Integer, StickerItem> stickers;
    private Context context;
    private static int MODE_NONE = 0;
    private static int MODE_DRAG = 1;
    private static int MODE_DELETE = 2;
    private static int MODE_ZOOM = 3;
    /**
     * Holds one of the MODE constants; set by the hit test on touch down and reset to MODE_NONE on
     * lift or cancel.
     */
    private int mode;
    private Paint borderPaint = new Paint();
    private Paint handlePaint = new Paint();
    public int currentIndex;
    public StickerItem selectedSticker, tempSticker;
    /**
     * Set when a gesture ends on a selected sticker without movement, or after any applied move;
     * cleared when the selection is dropped on lift.
     */
    public boolean dirty;
    /**
     * Reference point of the last applied drag or zoom step.
     */
    private float lastX, lastY;
    private boolean moved;
    private int touchSlop;
    /**
     * Slop reference point, moved to the current point each time a move crosses the slop, so the
     * check measures from the last jump.
     */
    private float downX, downY;

    public StickerView(Context context) {
        super(context);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        mode = MODE_NONE;
        borderPaint.setColor(Color.RED);
        borderPaint.setAlpha(100);
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        if (stickers == null) {
            stickers = new LinkedHashMap<>();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Anti-aliasing and bitmap filtering apply to every sticker draw on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG |Paint.FILTER_BITMAP_FLAG));
        if(stickers != null) {
            if (stickers.size() > 0) {
                for (Integer key : stickers.keySet()) {
                    StickerItem sticker = stickers.get(key);
                    canvas.drawBitmap(sticker.bitmap, sticker.matrix, sticker.paint);
                    // The canvas is rotated by the sticker's rotation about the border center
                    // because borderRect and the icon rects are kept unrotated while the matrix
                    // carries the rotation.
                    if (sticker.selected) {
                        canvas.save();
                        canvas.rotate(sticker.rotation, sticker.borderRect.centerX(), sticker.borderRect.centerY());
                        canvas.drawRoundRect(sticker.borderRect, 10, 10, sticker.borderPaint);
                        // Both icons are drawn from the iconX source region into their own
                        // destination rects.
                        canvas.drawBitmap(StickerItem.deleteIcon, sticker.iconX, sticker.deleteIconRect, null);
                        canvas.drawBitmap(StickerItem.rotateIcon, sticker.iconX, sticker.rotateIconRect, null);
                        canvas.restore();
                    }
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass result seeds handled; the hit test below sets it to true when a body or
        // zoom handle is hit.
        boolean handled = super.onTouchEvent(event);
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                downX = x;
                downY = y;
                int deletesIndex = -1;
                // Every sticker is tested, and each hit replaces the previous selection, so among
                // overlapping stickers the last in map order wins; a delete hit is acted on only
                // if no later handle or body hit changes the mode.
                for (Integer key : stickers.keySet()) {
                    StickerItem sticker = stickers.get(key);
                    if (sticker.deleteHitRect.contains(x, y)) {
                        deletesIndex = key;
                        mode = MODE_DELETE;
                    } else if (sticker.zoomHitRect.contains(x, y)) {
                        if (selectedSticker != null) {
                            selectedSticker.selected = false;
                        }
                        selectedSticker = sticker;
                        selectedSticker.selected = true;
                        mode = MODE_ZOOM;
                        lastX = x;
                        lastY = y;
                        handled = true;
                    } else if (sticker.bodyRect.contains(x, y)) {
                        handled = true;
                        if (selectedSticker != null) {
                            selectedSticker.selected = false;
                        }
                        selectedSticker = sticker;
                        selectedSticker.selected = true;
                        mode = MODE_DRAG;
                        lastX = x;
                        lastY = y;
                    }
                }
                // Touching outside every sticker drops the selection.
                if (!handled && selectedSticker != null && mode == MODE_NONE) {
                    selectedSticker.selected = false;
                    selectedSticker = null;
                }
                // Removal happens after the loop so the map is not changed while its key set is
                // being iterated.
                if (deletesIndex > 0 && mode == MODE_DELETE) {
                    stickers.remove(deletesIndex);
                    mode = MODE_NONE;
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A selection whose flag has been cleared is dropped here.
                if (selectedSticker != null && !selectedSticker.selected) {
                    selectedSticker = null;
                    dirty = false;
                }
                if (selectedSticker != null && selectedSticker.selected) {
                    if (!moved) {
                        dirty = true;
                    }
                }
                moved = false;
                mode = MODE_NONE;
                invalidate();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Moves within the slop of the reference point are ignored; after one exceeds it,
                // moved stays true until the lift resets it.
                if (Math.abs(x - downX) <= touchSlop && Math.abs(y - downY) <= touchSlop) {
                } else {
                    moved = true;
                    downX = x;
                    downY = y;
                }
                if (moved) {
                    if (mode == MODE_DRAG) {
                        // The matrix and every rectangle are offset by the same amount so that
                        // drawing and hit testing stay aligned.
                        float offsetX = x - lastX;
                        float offsetY = y - lastY;
                        if (selectedSticker != null) {
                            StickerItem sticker = selectedSticker;
                            sticker.matrix.postTranslate(offsetX, offsetY);
                            sticker.bodyRect.offset(offsetX, offsetY);
                            sticker.borderRect.offset(offsetX, offsetY);
                            sticker.deleteIconRect.offset(offsetX, offsetY);
                            sticker.rotateIconRect.offset(offsetX, offsetY);
                            sticker.zoomHitRect.offset(offsetX, offsetY);
                            sticker.deleteHitRect.offset(offsetX, offsetY);
                            invalidate();
                        }
                        lastX = x;
                        lastY = y;
                    } else if (mode == MODE_ZOOM) {
                        float offsetX = x - lastX;
                        float offsetY = y - lastY;
                        if (selectedSticker != null) {
                            StickerItem sticker = selectedSticker;
                            // The zoom handle's center is treated as moving by the finger's
                            // offset, and the factor is its new distance from the sticker center
                            // divided by the old one; a handle moved from 100 px to 120 px away
                            // gives 1.2.
                            float x0 = sticker.bodyRect.centerX();
                            float y0 = sticker.bodyRect.centerY();
                            float x1 = sticker.zoomHitRect.centerX();
                            float y1 = sticker.zoomHitRect.centerY();
                            float x2 = x1 + offsetX;
                            float y2 = y1 + offsetY;
                            float xa = x1 - x0;
                            float ya = y1 - y0;
                            float xb = x2 - x0;
                            float yb = y2 - y0;
                            float la = (float) Math.sqrt(xa * xa + ya * ya);
                            float lb = (float) Math.sqrt(xb * xb + yb * yb);
                            float factor = lb / la;
                            // Example: with originalWidth 200, a 40 px wide body and a factor of
                            // 0.7 give 28 px, which is 0.14 of the original, so the step is
                            // skipped.
                            float computedScale = sticker.bodyRect.width() * factor;
                            // skip scaling and rotating once the sticker would shrink below the minimum size
                            if (!(computedScale/sticker.originalWidth < 0.15f)) {
                                sticker.matrix.postScale(factor, factor, sticker.bodyRect.centerX(), sticker.bodyRect.centerY());

                                // Body and border are rescaled unrotated about their center. The
                                // rotate and zoom rects then get their top-left 30 px above and
                                // left of the border's bottom-right corner, and the delete rects
                                // 30 px above and left of its top-left corner.
                                RectUtils.scaleAboutCenter(sticker.bodyRect, factor);
                                sticker.borderRect.set(sticker.bodyRect);
                                sticker.updateBounds();
                                sticker.rotateIconRect.offsetTo(sticker.borderRect.right - 30, sticker.borderRect.bottom - 30);
                                sticker.deleteIconRect.offsetTo(sticker.borderRect.left - 30, sticker.borderRect.top - 30);
                                sticker.zoomHitRect.offsetTo(sticker.borderRect.right - 30, sticker.borderRect.bottom - 30);
                                sticker.deleteHitRect.offsetTo(sticker.borderRect.left - 30, sticker.borderRect.top - 30);
                                // cA is the cosine of the angle between the old and new handle
                                // vectors; values rounded just outside the range -1 to 1 are
                                // skipped so that acos never returns NaN.
                                double cA = (xa * xb + ya * yb) / (la * lb);
                                if (!(cA > 1.0 || cA < -1.0)) {
                                    // The sign of the cross product gives the turn direction; a
                                    // handle moving from (100,0) to (0,100) relative to the center
                                    // gives a cosine of 0 and a positive cross product, so the
                                    // sticker turns by +90 degrees.
                                    float sign = (xa * yb - xb * ya > 0) ? 1 : -1;
                                    float angle = sign * (float) Math.toDegrees(Math.acos(cA));
                                    sticker.rotation += angle;
                                    sticker.matrix.postRotate(angle, sticker.bodyRect.centerX(),sticker.bodyRect.centerY());
                                }
                                // The hit rectangles were just reset to unrotated corners, so
                                // they are rotated by the total rotation rather than this
                                // step's angle, also when the step skips rotation.
                                RectUtils.rotateAboutPoint(sticker.zoomHitRect, sticker.bodyRect.centerX(), sticker.bodyRect.centerY(), sticker.rotation);
                                RectUtils.rotateAboutPoint(sticker.deleteHitRect, sticker.bodyRect.centerX(), sticker.bodyRect.centerY(), sticker.rotation);
                            }
                            invalidate();
                        }
                        lastX = x;
                        lastY = y;
                    }
                    dirty = true;
                }
                break;
            }
        }

        return true;
    }

    /**
     * Returns the map field itself, so changes made through it show on the next redraw.
     */
    public LinkedHashMap<Integer, StickerItem> getBank() {
        return stickers;
    }
}
