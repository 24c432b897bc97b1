/*
 * A custom view that draws a set of stickers and turns touch gestures into edits on them. On touch
 * down it hit-tests each sticker's delete, scale, flip and content areas to choose a touch mode
 * and the selected sticker. Each move then passes the finger delta since the previous event to
 * translate or scale on that sticker, and up or cancel resets the mode. onDraw paints each bitmap
 * through its matrix; for the selected one, it also paints the frame and handle icons on a canvas
 * turned by the sticker's rotation.
 */
package com.ss.camera.Sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class StickerView extends View {

    /**
     * Touch modes kept in touchMode between events; the delete mode is used and cleared within a
     * single down event.
     */
    private static int MODE_NONE = 0;
    private static int MODE_DRAG = 1;
    private static int MODE_SCALE = 3;
    private static int MODE_DELETE = 2;
    private int touchMode;
    private Paint overlayPaint = new Paint();
    private Paint highlightPaint = new Paint();

    /**
     * Pointer position at the previous down or move, so each move applies only the change since
     * then.
     */
    private float lastX = 0;
    private float lastY = 0;
    public Context context;

    // select sticker
    public StickerItem selectedSticker;
    public int stickerCount;
    /**
     * Stickers by key in insertion order. onDraw paints them in this order, so later entries draw
     * on top, and the down handler walks the same order.
     */
    public LinkedHashMap<Integer, StickerItem> stickers = new LinkedHashMap<Integer, StickerItem>();

    /**
     * Result of the last onTouchEvent; during touch down it also records whether any sticker area
     * was hit.
     */
    public boolean handled;

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickerView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Shared setup for every constructor; it starts with no gesture in progress.
     */
    private void init(Context ctx) {
        this.context = ctx;
        touchMode = MODE_NONE;

        highlightPaint.setColor(Color.RED);
        highlightPaint.setAlpha(100);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Iterator<Map.Entry<Integer, StickerItem>> entries = stickers.entrySet().iterator();
        while (entries.hasNext()) {

            Map.Entry<Integer, StickerItem> thisEntry = entries.next();
            StickerItem st = (StickerItem) thisEntry.getValue();
            // Drawn with no paint, through the matrix that already holds the sticker's
            // translation, scale and rotation.
            canvas.drawBitmap(st.bitmap, st.matrix, null);
            if (st.selected) {

                // The frame and icon rects are kept unrotated, so the canvas turns by the
                // sticker's total rotation around the border center, which equals the content
                // center. save and restore keep that turn to this sticker only.
                canvas.save();
                canvas.rotate(st.rotation, st.borderRect.centerX(), st.borderRect.centerY());

                canvas.drawRect(st.borderRect, st.borderPaint);
                canvas.drawBitmap(StickerItem.deleteIcon, st.iconSrcRect, st.deleteIconRect, null);
                canvas.drawBitmap(StickerItem.rotateIcon, st.iconSrcRect, st.rotateIconRect, null);

                if(TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor")) {
                    // Circles at the delete icon shifted left by the border width and at the
                    // rotate icon shifted right by it. These are the top-left and bottom-right
                    // corners, where the horizontal and vertical flip hit areas sit before
                    // rotation.
                    canvas.drawCircle(st.deleteIconRect.centerX() - st.borderRect.width(),
                            st.deleteIconRect.centerY(), 20, st.handlePaint);
                    canvas.drawCircle(st.rotateIconRect.centerX() + st.borderRect.width(),
                            st.rotateIconRect.centerY(), 20, st.handlePaint);
                }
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
        // Starts from the base View result; the cases below overwrite it.
        handled = super.onTouchEvent(event);
        int action = event.getAction();
        float ex = event.getX();
        float ey = event.getY();

        if(TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor"))
        {
            // ACTION_MASK strips the pointer index, so secondary-pointer events fall to the
            // default case and are ignored.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Stays -1 unless a delete area is hit.
                    int key = -1;
                    Iterator<Map.Entry<Integer, StickerItem>> entries = stickers.entrySet().iterator();
                    // The loop does not stop at the first hit. Every sticker is tested, so where
                    // areas overlap, the last matching sticker in map order decides the selection,
                    // the mode and any key to delete.
                    while (entries.hasNext()) {
                        Map.Entry<Integer, StickerItem> thisEntry = (Map.Entry<Integer, StickerItem>) entries.next();
                        StickerItem st = (StickerItem) thisEntry.getValue();
                        // Within one sticker, the delete area is tested before scale, flip and
                        // content, so a touch on an overlapping corner deletes instead of
                        // resizing.
                        if (st.deleteRect.contains(ex, ey)) {
                            handled = true;
                            key = thisEntry.getKey();
                            touchMode = MODE_DELETE;
                        } else if (st.scaleRect.contains(ex, ey)) {
                            // Records the grabbed corner, so scale measures distances from this
                            // handle's center.
                            st.dragHandle = st.scaleHandle;
                            handled = true;
                            // Only one sticker is selected at a time; the previous one loses its
                            // frame.
                            if (selectedSticker != null) {
                                selectedSticker.selected = false;
                            }
                            selectedSticker = st;
                            selectedSticker.selected = true;
                            touchMode = MODE_SCALE;
                            lastX = ex;
                            lastY = ey;

                        } else if (st.flipHorizontalRect.contains(ex, ey)) {

                            st.dragHandle = st.flipHorizontalHandle;
                            handled = true;
                            if (selectedSticker != null) {
                                selectedSticker.selected = false;
                            }
                            selectedSticker = st;
                            selectedSticker.selected = true;
                            touchMode = MODE_SCALE;
                            lastX = ex;
                            lastY = ey;

                        } else if (st.flipVerticalRect.contains(ex, ey)) {
                            st.dragHandle = st.flipVerticalHandle;
                            handled = true;
                            if (selectedSticker != null) {
                                selectedSticker.selected = false;
                            }
                            selectedSticker = st;
                            selectedSticker.selected = true;
                            touchMode = MODE_SCALE;
                            lastX = ex;
                            lastY = ey;

                        } else if (st.contentRect.contains(ex, ey)) {
                            handled = true;
                            if (selectedSticker != null) {
                                selectedSticker.selected = false;
                            }
                            selectedSticker = st;
                            selectedSticker.selected = true;
                            touchMode = MODE_DRAG;
                            lastX = ex;
                            lastY = ey;
                        }

                    }
                    // A touch that hit nothing clears the selection and redraws to remove the
                    // frame.
                    if (!handled && selectedSticker != null && touchMode == MODE_NONE) {
                        selectedSticker.selected = false;
                        selectedSticker = null;
                        invalidate();
                    }
                    // Removal needs a key above zero, and no later sticker in the loop may have
                    // replaced the delete mode. The mode is then cleared, so the following moves
                    // do nothing.
                    if (key > 0 && touchMode == MODE_DELETE) {
                        stickers.remove(key);
                        touchMode = MODE_NONE;
                        invalidate();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Clearing the mode makes later moves do nothing until the next down picks a
                    // mode again.
                    handled = false;
                    touchMode = MODE_NONE;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Moves are always claimed, even when no mode is active.
                    handled = true;
                    if (touchMode == MODE_DRAG) { // 其中一个图片四边形中

                        // Delta since the previous event. For example, going from (100,100) to
                        // (105,98) moves the sticker by (5,-2).
                        float dx = ex - lastX;
                        float dy = ey - lastY;
                        if (selectedSticker != null) {
                            selectedSticker.translate(dx, dy);
                            invalidate();
                        }
                        lastX = ex;
                        lastY = ey;
                    } else if (touchMode == MODE_SCALE) {
                        // scale applies this delta to the grabbed handle's center and takes both
                        // the size ratio and the turn from it.
                        float dx = ex - lastX;
                        float dy = ey - lastY;

                        if (selectedSticker != null) {
                            selectedSticker.scale(dx, dy);
                            invalidate();
                        }
                        lastX = ex;
                        lastY = ey;
                    }
                    break;
                default:
                    break;
            }

        }
        else
        {
            // Same flow for the layout without flip handles: only the delete, scale and content
            // areas are hit-tested, and dragHandle is not set.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    int key = -1;
                    Iterator<Map.Entry<Integer, StickerItem>> entries = stickers.entrySet().iterator();
                    while (entries.hasNext()) {
                        Map.Entry<Integer, StickerItem> thisEntry = (Map.Entry<Integer, StickerItem>) entries.next();
                        StickerItem st = (StickerItem) thisEntry.getValue();
                        if (st.deleteRect.contains(ex, ey)) {
                            handled = true;
                            key = thisEntry.getKey();
                            touchMode = MODE_DELETE;
                        } else if (st.scaleRect.contains(ex, ey)) {
                            handled = true;
                            if (selectedSticker != null) {
                                selectedSticker.selected = false;
                            }
                            selectedSticker = st;
                            selectedSticker.selected = true;
                            touchMode = MODE_SCALE;
                            lastX = ex;
                            lastY = ey;

                        } else if (st.contentRect.contains(ex, ey)) {
                            handled = true;
                            if (selectedSticker != null) {
                                selectedSticker.selected = false;
                            }
                            selectedSticker = st;
                            selectedSticker.selected = true;
                            touchMode = MODE_DRAG;
                            lastX = ex;
                            lastY = ey;
                        }

                    }
                    if (!handled && selectedSticker != null && touchMode == MODE_NONE) {
                        selectedSticker.selected = false;
                        selectedSticker = null;
                        invalidate();
                    }
                    if (key > 0 && touchMode == MODE_DELETE) {
                        stickers.remove(key);
                        touchMode = MODE_NONE;
                        invalidate();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    handled = false;
                    touchMode = MODE_NONE;
                    break;

                case MotionEvent.ACTION_MOVE:
                    handled = true;
                    if (touchMode == MODE_DRAG) { // 其中一个图片四边形中

                        float dx = ex - lastX;
                        float dy = ey - lastY;
                        if (selectedSticker != null) {
                            selectedSticker.translate(dx, dy);
                            invalidate();
                        }
                        lastX = ex;
                        lastY = ey;
                    } else if (touchMode == MODE_SCALE) {
                        float dx = ex - lastX;
                        float dy = ey - lastY;
                        if (selectedSticker != null) {
                            selectedSticker.scale(dx, dy);
                            invalidate();
                        }
                        lastX = ex;
                        lastY = ey;
                    }
                    break;
                default:
                    break;
            }
        }


        // Returning false on a down that hit no sticker tells Android not to send the rest of that
        // gesture to this view.
        return handled;
    }

    /**
     * Returns the live map, so changes made by callers show up in the next draw and hit test.
     */
    public LinkedHashMap<Integer, StickerItem> getBank() {
        return this.stickers;
    }

    /**
     * Removes every sticker and asks for a redraw.
     */
    public final void clear() {
        this.stickers.clear();
        invalidate();
    }
}
