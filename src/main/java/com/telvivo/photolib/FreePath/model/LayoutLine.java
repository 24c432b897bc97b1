/*
 * Segment between two layout points that serves as the track for ratio points and as an operand of
 * intersection points; the four static lines are the boundary edges built from the shared corner
 * points.
 */
package com.telvivo.photolib.FreePath.model;

/**
 * 线模板
 */
public final class LayoutLine {
	public String name;

	LayoutPoint start;  //有关联的点的类型LayoutPoint

	LayoutPoint end;  //有关联的点的类型LayoutPoint

	public LayoutLine(LayoutPoint start, LayoutPoint end) {
		this.start = start;
		this.end = end;
	}
	
	public static LayoutLine BOTTOM = new LayoutLine(CornerPoint.leftBottom,
            CornerPoint.rightBottom);
    public static LayoutLine LEFT = new LayoutLine(CornerPoint.leftTop,
            CornerPoint.leftBottom);
    public static LayoutLine TOP = new LayoutLine(CornerPoint.leftTop,
            CornerPoint.rightTop);
    public static LayoutLine RIGHT = new LayoutLine(CornerPoint.rightTop,
            CornerPoint.rightBottom);
}
