/*
 * Splits the frame by theme: theme 1 gives four columns, 2 gives four rows, 3 gives a full left
 * column beside three stacked cells, and 0 or any unlisted theme gives a 2×2 grid.
 */
package com.telvivo.photolib.puzzle.layout;

import com.telvivo.photolib.puzzle.model.Line;

/**
 * 4张图片的拼图模板, one arrangement per theme.
 */
public class PuzzleLayout4 extends PuzzleLayoutBase {
    public static final int THEME_COUNT = 4;

    public PuzzleLayout4(int theme) {
        super(theme);
        switch (theme) {
            case 1:
                cutAreaEqually(0, Line.Direction.VERTICAL, 4);
                break;
            case 2:
                cutAreaEqually(0, Line.Direction.HORIZONTAL, 4);
                break;
            case 3:
                cutColumns(1, 3);
                break;
            default:
                cutRows(2, 2);
                break;
        }
    }
}
