/*
 * Splits the frame by theme: theme 0, and any other theme number, gives two equal columns, 1 gives
 * two equal rows, 2 gives a left column a third of the width, and 3 gives a top row a third of the
 * height.
 */
package com.telvivo.photolib.puzzle.layout;

import com.telvivo.photolib.puzzle.model.Line;

/**
 * 2张图片的拼图模板, one arrangement per theme.
 */
public class PuzzleLayout2 extends PuzzleLayoutBase {
    public static final int THEME_COUNT = 4;

    public PuzzleLayout2(int theme) {
        super(theme);
        switch (theme) {
            case 1:
                cutAreaEqually(0, Line.Direction.HORIZONTAL, 2);
                break;
            case 2:
                cutArea(0, Line.Direction.VERTICAL, 1f / 3);
                break;
            case 3:
                cutArea(0, Line.Direction.HORIZONTAL, 1f / 3);
                break;
            default:
                cutAreaEqually(0, Line.Direction.VERTICAL, 2);
                break;
        }
    }
}
