package com.telvivo.photolib.puzzle.layout;

/**
 * 1张图片的拼图模板, one arrangement per theme.
 */
public class PuzzleLayout1 extends PuzzleLayoutBase {
    public static final int THEME_COUNT = 1;

    public PuzzleLayout1(int theme) {
        super(theme);
    }
}
