package com.telvivo.photolib.puzzle.model;

import android.graphics.RectF;

/**
 * 拼图模板的一个格子, bounded by four lines; its rect is in view coordinates.
 */
public class PuzzleLayoutPiece {
    public Line left;
    public Line top;
    public Line right;
    public Line bottom;
    private final RectF areaRect = new RectF();

    public PuzzleLayoutPiece(Line left, Line top, Line right, Line bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * The same RectF is returned every time, and each layout call overwrites it.
     */
    public RectF getAreaRect() {
        return areaRect;
    }

    /**
     * Places the cell in bounds; inner lines take half the gap from each side.
     */
    public void layout(RectF bounds, float gap) {
        // For bounds 300 wide, gap 10 and an inner line at 0.5, the left cell ends at 145 and the
        // right one starts at 155. Frame edges stay at 0 and 300.
        float half = gap * 0.5f;
        areaRect.set(bounds.left + left.ratio * bounds.width() + (left.outer ? 0 : half),
                bounds.top + top.ratio * bounds.height() + (top.outer ? 0 : half),
                bounds.left + right.ratio * bounds.width() - (right.outer ? 0 : half),
                bounds.top + bottom.ratio * bounds.height() - (bottom.outer ? 0 : half));
    }
}
