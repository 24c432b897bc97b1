/*
 * Layout point defined as the crossing of two layout lines. Its position is recomputed from the
 * lines' endpoints on every resolve, so it follows those lines when they move and is never dragged
 * itself.
 */
package com.telvivo.photolib.FreePath.model;

import android.graphics.Rect;

import com.telvivo.photolib.FreePath.Json.Direction;
import com.telvivo.photolib.FreePath.util.PointF2;

/**
 * 两线交点
 */
public final class IntersectionPoint extends LayoutPoint {

	private LayoutLine firstLine;

	private LayoutLine secondLine;

	/**
	 * 表示两线相交点
	 */
	public IntersectionPoint(String name, LayoutLine first, LayoutLine second) {
		this.name = name;
		this.firstLine = first;
		this.secondLine = second;

		// The location comes entirely from the two lines, which is why updateRatio and applyDrag
		// do nothing here.
		movable = false;
	}

	@Override
	public final void updateRatio(PointF2 pos, Rect boundary,Direction direction) {}

	@Override
	public final PointF2 resolve(Rect boundary) {
        LayoutPoint firstStart = firstLine.start;
        LayoutPoint firstEnd = firstLine.end;
        
        PointF2 firstStartPoint = firstStart.resolve(boundary);
        PointF2 firstEndPoint = firstEnd.resolve(boundary);
        
        LayoutPoint secondStart = secondLine.start;
        LayoutPoint secondEnd = secondLine.end;
        
        PointF2 secondStartPoint = secondStart.resolve(boundary);
        PointF2 secondEndPoint = secondEnd.resolve(boundary);
        
        
        // Determinant of the two lines' direction vectors; zero means the lines are parallel or
        // coincident.
        float d =  (firstStartPoint.x - firstEndPoint.x) * (secondStartPoint.y - secondEndPoint.y) -
                (firstStartPoint.y - firstEndPoint.y) * (secondStartPoint.x - secondEndPoint.x);
        if (d != 0) {
            // Two-line intersection built from each line's cross term x1*y2 - y1*x2. Example:
            // first line (0,5)-(10,5) and second line (3,0)-(3,10) give d = 100, x = 300/100 = 3
            // and y = 500/100 = 5.
            float x = ((secondStartPoint.x - secondEndPoint.x) * (firstStartPoint.x * firstEndPoint.y - firstStartPoint.y * firstEndPoint.x) -
                    (firstStartPoint.x - firstEndPoint.x) * (secondStartPoint.x * secondEndPoint.y - secondStartPoint.y * secondEndPoint.x)) / d;
            float y = ((secondStartPoint.y - secondEndPoint.y) * (firstStartPoint.x * firstEndPoint.y - firstStartPoint.y * firstEndPoint.x) -
                    (firstStartPoint.y - firstEndPoint.y) * (secondStartPoint.x * secondEndPoint.y - secondStartPoint.y * secondEndPoint.x)) / d;
            return new PointF2(x, y);
        } else {
            // Parallel lines have no single crossing, so the first line's resolved start point is
            // returned instead.
            return firstStartPoint;
        }
        
	}

	@Override
	public final void applyDrag(Direction direction, PointF2 diff, Rect boundary) {

	}
}
