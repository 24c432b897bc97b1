/*
 * Builds six cells per theme: theme 1 gives three rows of two, 2 gives columns of one, two and
 * three cells, and 0 or any unlisted theme gives two rows of three.
 */
package com.telvivo.photolib.puzzle.layout;

/**
 * 6张图片的拼图模板, one arrangement per theme.
 */
public class PuzzleLayout6 extends PuzzleLayoutBase {
    public static final int THEME_COUNT = 3;

    public PuzzleLayout6(int theme) {
        super(theme);
        switch (theme) {
            case 1:
                cutRows(2, 2, 2);
                break;
            case 2:
                cutColumns(1, 2, 3);
                break;
            default:
                cutRows(3, 3);
                break;
        }
    }
}
