/*
 * Builds five cells per theme: theme 1 gives rows of three then two, 2 gives columns of two then
 * three, and 0 or any unlisted theme gives rows of two then three.
 */
package com.telvivo.photolib.puzzle.layout;

/**
 * 5张图片的拼图模板, one arrangement per theme.
 */
public class PuzzleLayout5 extends PuzzleLayoutBase {
    public static final int THEME_COUNT = 3;

    public PuzzleLayout5(int theme) {
        super(theme);
        switch (theme) {
            case 1:
                cutRows(3, 2);
                break;
            case 2:
                cutColumns(2, 3);
                break;
            default:
                cutRows(2, 3);
                break;
        }
    }
}
