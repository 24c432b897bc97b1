/*
 * Builds eight cells per theme: theme 1 gives four rows of two, 2 gives rows of three, two and
 * three, and 0 or any unlisted theme gives two rows of four.
 */
package com.telvivo.photolib.puzzle.layout;

/**
 * 8张图片的拼图模板, one arrangement per theme.
 */
public class PuzzleLayout8 extends PuzzleLayoutBase {
    public static final int THEME_COUNT = 3;

    public PuzzleLayout8(int theme) {
        super(theme);
        switch (theme) {
            case 1:
                cutRows(2, 2, 2, 2);
                break;
            case 2:
                cutRows(3, 2, 3);
                break;
            default:
                cutRows(4, 4);
                break;
        }
    }
}
