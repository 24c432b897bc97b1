/*
 * Shows a collage in which each picture sits in one cell of a PuzzleLayoutModel, and turns touches
 * into panning, line moves and swap requests. Piece i is tied to cell i by setPuzzleLayout and
 * addPiece. updateLayout builds the frame from the view size, padding, extraSize and outLineWidth,
 * has the layout place its cells with borderWidthAnHeight as the gap, and can refit every piece. A
 * touch goes through a small mode machine: a down picks a line or a piece, moves act on it, and
 * the up reports a tap or broadcasts a swap. A layout must be set, and the view must have a size,
 * before pieces are placed and fitted.
 */
package com.telvivo.photolib.puzzle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.telvivo.photolib.R;
import com.telvivo.photolib.puzzle.model.Line;
import com.telvivo.photolib.puzzle.model.PuzzleLayoutPiece;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格拼图: one PuzzlePiece per cell of a PuzzleLayoutModel; tap selects a piece, drag pans
 * it, dragging a dividing line resizes the cells beside it, a half-second press then a drag onto
 * another piece swaps the two.
 */
public class PuzzleView extends View {

    /**
     * NONE between gestures, DRAG after a down on a piece, MOVE_LINE after a down near a dividing
     * line, SWAP once the half-second timer has run.
     */
    private enum Mode {
        NONE, DRAG, MOVE_LINE, SWAP
    }

    /**
     * Index i is placed in cell i, and list order is also the hit-test order for findPiece.
     */
    public List<PuzzlePiece> pieces = new ArrayList<>();
    /**
     * Set on every down that misses all lines; it is null when the touch is outside every cell.
     */
    public PuzzlePiece selectedPiece;
    /**
     * Updated only by a tap, never by a drag or a swap.
     */
    public PuzzlePiece lastSelectedPiece;
    /**
     * Target under the finger while in SWAP mode; null when the finger is over the selected piece
     * itself or over no cell.
     */
    public PuzzlePiece swapPiece;
    public OnPieceSelectedListener pieceSelectedListener;

    private PuzzleLayoutModel layout;
    private final RectF bounds = new RectF();
    private Mode mode = Mode.NONE;
    private Line handlingLine;
    /**
     * downX and downY stay fixed for the slop test, while lastX and lastY change on every move so
     * that deltas are per event.
     */
    private float downX, downY, lastX, lastY;
    private boolean moved;
    private final float touchSlop;
    private final float lineTouchWidth;
    /**
     * Holds at most the one swap timer posted on a down, so removeCallbacksAndMessages(null) only
     * drops that timer.
     */
    private final Handler handler = new Handler();

    private boolean moveLineEnable = true;
    private boolean needDrawBorder;
    private boolean needDrawOuterBorder;
    private boolean needDrawWhiteBorder;
    private boolean showRedBorder;
    /**
     * extraSize and outLineWidth are added together and inset the frame on every side, while
     * borderWidthAnHeight is the gap between cells.
     */
    private int extraSize;
    private int borderWidthAnHeight;
    private int outLineWidth;
    private float circleRadius;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PuzzleView(Context context) {
        this(context, null);
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PuzzleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        lineTouchWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        selectedPaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        selectedPaint.setColor(getResources().getColor(R.color.collage_selected_border_color));
    }

    public interface OnPieceSelectedListener {
        void onPieceSelected(PuzzlePiece piece);
    }

    public void setOnPieceSelectedlistener(OnPieceSelectedListener listener) {
        pieceSelectedListener = listener;
    }

    /**
     * 设置模板: piece i goes into cell i; the caller refits the pieces.
     */
    public void setPuzzleLayout(PuzzleLayoutModel layout) {
        // Pieces beyond the cell count get a null area, so fit and draw skip them;
        // updateLayout(false) places the cells but keeps every matrix.
        this.layout = layout;
        for (int i = 0; i < pieces.size(); i++) {
            pieces.get(i).area = i < layout.getAreaCount() ? layout.getArea(i) : null;
        }
        updateLayout(false);
    }

    public void addPiece(Bitmap bitmap, int id) {
        PuzzlePiece piece = new PuzzlePiece(new BitmapDrawable(getResources(), bitmap), id);
        // A piece added before any layout, or past the last cell, has no area, so fitPiece leaves
        // it unfitted and it is not drawn.
        if (layout != null && pieces.size() < layout.getAreaCount()) {
            piece.area = layout.getArea(pieces.size());
        }
        pieces.add(piece);
        fitPiece(piece);
        invalidate();
    }

    public void fitPiece(PuzzlePiece piece) {
        piece.fit();
        invalidate();
    }

    public int indexOfPiece(PuzzlePiece piece) {
        return pieces.indexOf(piece);
    }

    public void rotatePiece(PuzzlePiece piece, int degrees, boolean refit) {
        if (piece != null) {
            // For example, 270 + 90 gives 0. Java keeps the sign in %, so 0 - 90 stays -90.
            // Without refit the turn only shows at the next fit.
            piece.rotation = (piece.rotation + degrees) % 360;
            if (refit) {
                fitPiece(piece);
            }
        }
    }

    public void flipPieceHorizontally(PuzzlePiece piece, boolean refit) {
        if (piece != null) {
            // A mirror of a piece turned by 90 or 270 degrees is a vertical flip of the picture.
            if (piece.rotation % 180 == 0) {
                piece.flippedHorizontally = !piece.flippedHorizontally;
            } else {
                piece.flippedVertically = !piece.flippedVertically;
            }
            if (refit) {
                fitPiece(piece);
            }
        }
    }

    public void flipPieceVertically(PuzzlePiece piece, boolean refit) {
        if (piece != null) {
            // Same axis swap as the horizontal flip: at 90 or 270 degrees a vertical mirror of the
            // shown picture toggles its horizontal flag.
            if (piece.rotation % 180 == 0) {
                piece.flippedVertically = !piece.flippedVertically;
            } else {
                piece.flippedHorizontally = !piece.flippedHorizontally;
            }
            if (refit) {
                fitPiece(piece);
            }
        }
    }

    public void setMoveLineEnable(boolean enable) {
        moveLineEnable = enable;
    }

    public void setNeedDrawBorder(boolean need) {
        needDrawBorder = need;
        invalidate();
    }

    public void setNeedDrawOuterBorder(boolean need) {
        needDrawOuterBorder = need;
        invalidate();
    }

    /**
     * 白色底: the gaps between the cells show white.
     */
    public void setNeedDrawWhiteBorder(boolean need) {
        needDrawWhiteBorder = need;
        invalidate();
    }

    /**
     * 外边距: extra space around the whole template.
     */
    public void setExtraSize(int size) {
        extraSize = size;
        // Refits every piece, so any panning done by dragging is lost.
        updateLayout(true);
    }

    /**
     * 模板线宽度 of the drawn cell outlines.
     */
    public void setBorderWidth(float width) {
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setSelectedBorderColor(int color) {
        selectedPaint.setColor(color);
        invalidate();
    }

    /**
     * 格子间隙: the gap between neighbouring cells.
     */
    public void setBorderWidthAnHeight(int width) {
        borderWidthAnHeight = width;
        updateLayout(true);
    }

    /**
     * 外框宽度: the gap between the cells and the edge of the view.
     */
    public void setOutLineWidth(int width) {
        outLineWidth = width;
        updateLayout(true);
    }

    /**
     * 选中格子的红框
     */
    public void setShowRedBorder(boolean show) {
        showRedBorder = show;
        invalidate();
    }

    public void setCircleRadius(int radius) {
        circleRadius = radius;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLayout(true);
    }

    /**
     * Places the cells in the view; refit also refits every piece.
     */
    private void updateLayout(boolean refit) {
        // Until the first measure this does nothing, and onSizeChanged runs it again once there is
        // a size.
        if (layout == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // For example, a 1080-wide view with no padding, extraSize 10 and outLineWidth 20 gets a
        // frame from 30 to 1050.
        float inset = extraSize + outLineWidth;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        layout.layout(bounds, borderWidthAnHeight);
        // fit rebuilds each matrix from rotation and flips alone, dropping any offset added by
        // translate.
        if (refit) {
            for (PuzzlePiece piece : pieces) {
                piece.fit();
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layout == null) {
            return;
        }
        if (needDrawWhiteBorder) {
            // Filled before the pieces, so the gaps and rounded corners show white instead of what
            // lies behind the view.
            canvas.drawColor(Color.WHITE);
        }
        for (PuzzlePiece piece : pieces) {
            // In SWAP mode the selected piece is left out here so that it is drawn only once, in
            // the half-transparent layer below.
            if (piece != selectedPiece || mode != Mode.SWAP) {
                piece.draw(canvas, circleRadius);
            }
        }
        if (needDrawBorder) {
            for (int i = 0; i < layout.getAreaCount(); i++) {
                canvas.drawRoundRect(layout.getArea(i).getAreaRect(), circleRadius, circleRadius, borderPaint);
            }
        }
        if (needDrawOuterBorder) {
            canvas.drawRect(bounds, borderPaint);
        }
        if (mode == Mode.SWAP && selectedPiece != null) {
            // The piece being swapped is drawn half transparent over the others.
            canvas.saveLayerAlpha(null, 128);
            selectedPiece.draw(canvas, circleRadius);
            canvas.restore();
            if (swapPiece != null) {
                // swapPiece always has an area here, because findPiece only matches pieces whose
                // area contains the point.
                canvas.drawRect(swapPiece.area.getAreaRect(), selectedPaint);
            }
        } else if (showRedBorder && selectedPiece != null && selectedPiece.area != null) {
            // The outline follows selectedPiece, which is set on touch down, so it appears as soon
            // as a piece is pressed.
            canvas.drawRect(selectedPiece.area.getAreaRect(), selectedPaint);
        }
    }

    /**
     * 找分割线: the inner line within the touch band of (x, y), along the cells beside it.
     */
    private Line findHandlingLine(float x, float y) {
        // The band is never narrower than 12 dp and grows when Line.borderWidth plus the cell gap
        // is wider.
        float band = Math.max(lineTouchWidth, Line.borderWidth + borderWidthAnHeight);
        for (Line line : layout.getLines()) {
            for (int i = 0; i < layout.getAreaCount(); i++) {
                PuzzleLayoutPiece area = layout.getArea(i);
                RectF rect = area.getAreaRect();
                if (line.direction == Line.Direction.VERTICAL) {
                    // The line position comes from its ratio across the frame, e.g. left 30, width
                    // 1020 and ratio 0.5 give x = 540.
                    float lineX = bounds.left + line.ratio * bounds.width();
                    // The touch must also lie beside a cell that has this line as an edge, so a
                    // divider inside one row is only grabbed within that row.
                    if ((area.left == line || area.right == line) && y >= rect.top && y <= rect.bottom
                            && Math.abs(x - lineX) <= band) {
                        // The first line in getLines order that matches wins.
                        return line;
                    }
                } else {
                    float lineY = bounds.top + line.ratio * bounds.height();
                    if ((area.top == line || area.bottom == line) && x >= rect.left && x <= rect.right
                            && Math.abs(y - lineY) <= band) {
                        return line;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 移动分割线 by delta pixels, as far as every cell beside it keeps a tenth of the frame.
     */
    private void moveLine(Line line, float delta) {
        boolean vertical = line.direction == Line.Direction.VERTICAL;
        // Pixels become a ratio of the frame, e.g. a 102 px drag over a 1020 px width moves the
        // ratio by 0.1.
        float ratio = line.ratio + delta / (vertical ? bounds.width() : bounds.height());
        float min = 0.1f;
        for (int i = 0; i < layout.getAreaCount(); i++) {
            PuzzleLayoutPiece area = layout.getArea(i);
            Line before = vertical ? area.left : area.top;
            Line after = vertical ? area.right : area.bottom;
            // A cell starting at this line keeps at least 0.1 before its far edge, e.g. a cell
            // ending at 1.0 stops the line at 0.9.
            if (before == line) {
                ratio = Math.min(ratio, after.ratio - min);
            } else if (after == line) {
                ratio = Math.max(ratio, before.ratio + min);
            }
        }
        // Cells share Line objects, so this one assignment moves the edge of every cell on the
        // line.
        line.ratio = ratio;
        // Refitting here resets every piece's pan, not only the pieces beside the line.
        updateLayout(true);
    }

    private PuzzlePiece findPiece(float x, float y) {
        for (PuzzlePiece piece : pieces) {
            if (piece.contains(x, y)) {
                return piece;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (layout == null || !isEnabled()) {
            // Returning false for a down means the rest of that gesture is not delivered to this
            // view.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                // Lines are checked first, so a touch within a line's band moves the line even
                // when it is also inside a piece.
                handlingLine = moveLineEnable ? findHandlingLine(x, y) : null;
                if (handlingLine != null) {
                    mode = Mode.MOVE_LINE;
                } else {
                    selectedPiece = findPiece(x, y);
                    if (selectedPiece != null) {
                        mode = Mode.DRAG;
                        // 长按半秒进入交换模式
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs even if the finger has not moved, so holding still for half
                                // a second is enough to enter SWAP.
                                mode = Mode.SWAP;
                                invalidate();
                            }
                        }, 500);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Slop is tested only until it is first exceeded; after that every move counts.
                if (!moved && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
                    moved = true;
                    // Before SWAP the pending timer is cancelled, so a drag that starts early
                    // never turns into a swap.
                    if (mode != Mode.SWAP) {
                        handler.removeCallbacksAndMessages(null);
                    }
                }
                if (moved) {
                    if (mode == Mode.MOVE_LINE) {
                        // Only the component across the line is used: x for a vertical line, y for
                        // a horizontal one.
                        moveLine(handlingLine, handlingLine.direction == Line.Direction.VERTICAL ? x - lastX : y - lastY);
                    } else if (mode == Mode.DRAG) {
                        // translate clamps the step so the picture keeps covering its cell.
                        selectedPiece.translate(x - lastX, y - lastY);
                    } else if (mode == Mode.SWAP) {
                        PuzzlePiece piece = findPiece(x, y);
                        swapPiece = piece != selectedPiece ? piece : null;
                    }
                    invalidate();
                }
                // These update even before the slop is passed, so the first counted move applies
                // only that event's step, not the distance since the down.
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the timer here keeps it from switching a finished gesture into SWAP.
                handler.removeCallbacksAndMessages(null);
                // A tap is a DRAG with no counted move that ends in a real UP; a press held past
                // half a second is already SWAP, so releasing it without a target reports nothing.
                if (mode == Mode.DRAG && !moved && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    lastSelectedPiece = selectedPiece;
                    if (pieceSelectedListener != null) {
                        pieceSelectedListener.onPieceSelected(selectedPiece);
                    }
                } else if (mode == Mode.SWAP && swapPiece != null) {
                    // The swap is requested by broadcast with both picture ids, as FreePathView
                    // does.
                    Intent intent = new Intent("receiver_switch_bitmap");
                    intent.putExtra("switch_bitmap_replace", selectedPiece.id);
                    intent.putExtra("switch_bitmap_will_replace", swapPiece.id);
                    getContext().sendBroadcast(intent);
                    // Clearing the selection removes the outline from the cell the picture leaves.
                    selectedPiece = null;
                }
                // Per-gesture state is reset on both UP and CANCEL, so the next down starts from
                // NONE.
                swapPiece = null;
                handlingLine = null;
                mode = Mode.NONE;
                invalidate();
                break;
        }
        // Consuming every event keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }
}
