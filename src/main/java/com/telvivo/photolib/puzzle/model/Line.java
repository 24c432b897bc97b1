package com.telvivo.photolib.puzzle.model;

/**
 * 拼图模板的分割线: 水平或竖直, 位置是外框的比例 (0..1)
 */
public class Line {

    /**
     * 分割线宽度, the touch band around a dividing line is at least this wide.
     */
    public static int borderWidth = 0;

    public enum Direction {
        HORIZONTAL, // 水平线, ratio 是 y 的比例
        VERTICAL    // 竖直线, ratio 是 x 的比例
    }

    public final Direction direction;
    /**
     * Not final: every cell bounded by this line reads it, so moving it resizes the cells on both
     * sides at once.
     */
    public float ratio;
    /**
     * An edge of the outer frame, which never moves.
     */
    public final boolean outer;

    public Line(Direction direction, float ratio, boolean outer) {
        this.direction = direction;
        this.ratio = ratio;
        this.outer = outer;
    }
}
