/*
 * Builds seven cells per theme: theme 1 gives rows of four then three, 2 gives columns of two,
 * three and two, and 0 or any unlisted theme gives rows of three, one and three.
 */
package com.telvivo.photolib.puzzle.layout;

/**
 * 7张图片的拼图模板, one arrangement per theme.
 */
public class PuzzleLayout7 extends PuzzleLayoutBase {
    public static final int THEME_COUNT = 3;

    public PuzzleLayout7(int theme) {
        super(theme);
        switch (theme) {
            case 1:
                cutRows(4, 3);
                break;
            case 2:
                cutColumns(2, 3, 2);
                break;
            default:
                cutRows(3, 1, 3);
                break;
        }
    }
}
