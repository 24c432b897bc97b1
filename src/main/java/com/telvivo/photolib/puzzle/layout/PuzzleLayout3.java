/*
 * Splits the frame by theme: theme 0 and any unlisted theme give three columns, 1 gives three
 * rows, 2 gives a full left column beside two stacked cells, and 3 gives one top cell over two.
 */
package com.telvivo.photolib.puzzle.layout;

import com.telvivo.photolib.puzzle.model.Line;

/**
 * 3张图片的拼图模板, one arrangement per theme.
 */
public class PuzzleLayout3 extends PuzzleLayoutBase {
    public static final int THEME_COUNT = 4;

    public PuzzleLayout3(int theme) {
        super(theme);
        switch (theme) {
            case 1:
                cutAreaEqually(0, Line.Direction.HORIZONTAL, 3);
                break;
            case 2:
                cutColumns(1, 2);
                break;
            case 3:
                cutRows(1, 2);
                break;
            default:
                cutAreaEqually(0, Line.Direction.VERTICAL, 3);
                break;
        }
    }
}
