/*
 * Builds nine cells per theme: theme 1 gives rows of four, one and four, 2 gives columns of two,
 * five and two, and 0 or any unlisted theme gives a 3×3 grid.
 */
package com.telvivo.photolib.puzzle.layout;

/**
 * 9张图片的拼图模板, one arrangement per theme.
 */
public class PuzzleLayout9 extends PuzzleLayoutBase {
    public static final int THEME_COUNT = 3;

    public PuzzleLayout9(int theme) {
        super(theme);
        switch (theme) {
            case 1:
                cutRows(4, 1, 4);
                break;
            case 2:
                cutColumns(2, 5, 2);
                break;
            default:
                cutRows(3, 3, 3);
                break;
        }
    }
}
