package com.telvivo.photolib.puzzle.layout;

import android.graphics.RectF;

import com.telvivo.photolib.puzzle.PuzzleLayoutModel;
import com.telvivo.photolib.puzzle.model.Line;
import com.telvivo.photolib.puzzle.model.PuzzleLayoutPiece;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼图模板基类: starts with one cell filling the frame; subclasses cut it into cells.
 */
public abstract class PuzzleLayoutBase implements PuzzleLayoutModel {
    protected final int theme;
    protected final List<PuzzleLayoutPiece> areas = new ArrayList<>();
    protected final List<Line> lines = new ArrayList<>();

    protected PuzzleLayoutBase(int theme) {
        this.theme = theme;
        // The four frame edges sit at ratios 0 and 1 and are marked outer, so layout adds no gap
        // along them. They are never added to lines.
        areas.add(new PuzzleLayoutPiece(new Line(Line.Direction.VERTICAL, 0, true),
                new Line(Line.Direction.HORIZONTAL, 0, true),
                new Line(Line.Direction.VERTICAL, 1, true),
                new Line(Line.Direction.HORIZONTAL, 1, true)));
    }

    /**
     * 切割格子: splits the cell at index by a new line at ratio of its width (VERTICAL) or height
     * (HORIZONTAL); the second part is inserted after it.
     */
    protected void cutArea(int index, Line.Direction direction, float ratio) {
        PuzzleLayoutPiece area = areas.get(index);
        Line line;
        PuzzleLayoutPiece second;
        if (direction == Line.Direction.VERTICAL) {
            // The new ratio is absolute in the frame, not relative to the cell: cutting a cell
            // that spans 0.5..1 at 0.5 puts the line at 0.75.
            line = new Line(direction, area.left.ratio + (area.right.ratio - area.left.ratio) * ratio, false);
            // Both cells hold the same Line object, so changing its ratio moves the shared edge of
            // both.
            second = new PuzzleLayoutPiece(line, area.top, area.right, area.bottom);
            area.right = line;
        } else {
            line = new Line(direction, area.top.ratio + (area.bottom.ratio - area.top.ratio) * ratio, false);
            second = new PuzzleLayoutPiece(area.left, line, area.right, area.bottom);
            area.bottom = line;
        }
        lines.add(line);
        // Inserting right after index shifts every later cell up by one, which keeps the cells in
        // reading order.
        areas.add(index + 1, second);
    }

    /**
     * 等分格子: cuts the cell at index into count equal cells, at indices index..index+count-1.
     */
    protected void cutAreaEqually(int index, Line.Direction direction, int count) {
        for (int i = count; i > 1; i--) {
            // Each cut takes 1/i of what is left, so the pieces come out equal: count 3 cuts at
            // 1/3, then cuts the remaining 2/3 at 1/2. A count of 1 or less makes no cut.
            cutArea(index, direction, 1f / i);
            // The remainder is the cell just inserted after the piece that was cut off.
            index++;
        }
    }

    /**
     * 切成行: the frame into one row per entry, row i cut into columns[i] equal cells.
     */
    protected void cutRows(int... columns) {
        cutAreaEqually(0, Line.Direction.HORIZONTAL, columns.length);
        int index = 0;
        for (int count : columns) {
            // Rows are cells 0..n-1 at this point. Cutting row i in place shifts the later rows by
            // count - 1, so index += count lands on the next row.
            cutAreaEqually(index, Line.Direction.VERTICAL, count);
            index += count;
        }
    }

    /**
     * 切成列: the frame into one column per entry, column i cut into rows[i] equal cells.
     */
    protected void cutColumns(int... rows) {
        cutAreaEqually(0, Line.Direction.VERTICAL, rows.length);
        int index = 0;
        for (int count : rows) {
            cutAreaEqually(index, Line.Direction.HORIZONTAL, count);
            index += count;
        }
    }

    @Override
    public int getAreaCount() {
        return areas.size();
    }

    @Override
    public PuzzleLayoutPiece getArea(int position) {
        return areas.get(position);
    }

    @Override
    public int getOrder() {
        // The order is the theme number.
        return theme;
    }

    @Override
    public List<Line> getLines() {
        // Only inner lines are in this list. The caller gets the live list, not a copy.
        return lines;
    }

    @Override
    public void layout(RectF bounds, float gap) {
        for (PuzzleLayoutPiece area : areas) {
            area.layout(bounds, gap);
        }
    }
}
