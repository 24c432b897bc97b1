/*
 * Maps a picture count to its templates. For counts 1 to 9, themes 0 up to that class's
 * THEME_COUNT are built in order; any other count, including 0 or a negative number, yields an
 * empty list.
 */
package com.telvivo.photolib.puzzle.layout;

import com.telvivo.photolib.puzzle.PuzzleLayoutModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼图模板列表: every theme for a number of pictures, in theme order, so that a list position is
 * the theme of its template.
 */
public final class PuzzleLayoutProvider {

    /**
     * Each call builds new template objects with their own Line instances, so moving a line in one
     * PuzzleView does not change templates returned by another call.
     */
    public static List<PuzzleLayoutModel> getLayouts(int count) {
        List<PuzzleLayoutModel> layouts = new ArrayList<>();
        switch (count) {
            case 1:
                // One picture yields a single template: PuzzleLayout1 theme 0 is PuzzleLayout2's
                // two equal columns.
                for (int i = 0; i < PuzzleLayout1.THEME_COUNT; i++) layouts.add(new PuzzleLayout1(i));
                break;
            case 2:
                for (int i = 0; i < PuzzleLayout2.THEME_COUNT; i++) layouts.add(new PuzzleLayout2(i));
                break;
            case 3:
                for (int i = 0; i < PuzzleLayout3.THEME_COUNT; i++) layouts.add(new PuzzleLayout3(i));
                break;
            case 4:
                for (int i = 0; i < PuzzleLayout4.THEME_COUNT; i++) layouts.add(new PuzzleLayout4(i));
                break;
            case 5:
                for (int i = 0; i < PuzzleLayout5.THEME_COUNT; i++) layouts.add(new PuzzleLayout5(i));
                break;
            case 6:
                for (int i = 0; i < PuzzleLayout6.THEME_COUNT; i++) layouts.add(new PuzzleLayout6(i));
                break;
            case 7:
                for (int i = 0; i < PuzzleLayout7.THEME_COUNT; i++) layouts.add(new PuzzleLayout7(i));
                break;
            case 8:
                for (int i = 0; i < PuzzleLayout8.THEME_COUNT; i++) layouts.add(new PuzzleLayout8(i));
                break;
            case 9:
                for (int i = 0; i < PuzzleLayout9.THEME_COUNT; i++) layouts.add(new PuzzleLayout9(i));
                break;
            default:
                break;
        }
        return layouts;
    }
}
