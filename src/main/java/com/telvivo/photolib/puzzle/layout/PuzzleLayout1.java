package com.telvivo.photolib.puzzle.layout;

/**
 * 1张图片的拼图模板: 一张图片时按两张图片的模板显示 (PuzzleActivity lists the two-picture templates
 * for one picture and fills the second cell with the same picture), so theme i is PuzzleLayout2's.
 */
public class PuzzleLayout1 extends PuzzleLayout2 {
    /**
     * Only theme 0 is offered, which builds PuzzleLayout2's default: two equal side-by-side cells.
     */
    public static final int THEME_COUNT = 1;

    public PuzzleLayout1(int theme) {
        super(theme);
    }
}
