package com.telvivo.photolib.puzzle;

import android.graphics.RectF;

import com.telvivo.photolib.puzzle.model.Line;
import com.telvivo.photolib.puzzle.model.PuzzleLayoutPiece;

import java.util.List;

/**
 * 拼图模板: the cells for a number of pictures in one arrangement (theme).
 */
public interface PuzzleLayoutModel {

    int getAreaCount();

    /**
     * PuzzleView only asks for positions from 0 to getAreaCount() - 1.
     */
    PuzzleLayoutPiece getArea(int position);

    /**
     * @return the theme index of this arrangement
     */
    int getOrder();

    List<Line> getLines();

    /**
     * Places every cell in bounds, leaving gap between neighbouring cells.
     */
    void layout(RectF bounds, float gap);
}
