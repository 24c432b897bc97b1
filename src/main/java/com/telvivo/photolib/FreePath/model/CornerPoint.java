/*
 * Layout point fixed by fractions of the drawing boundary, so it scales with whatever Rect it is
 * resolved against; the four static instances are the boundary corners that LayoutLine's edge
 * lines share.
 */
package com.telvivo.photolib.FreePath.model;

import android.graphics.Rect;

import com.telvivo.photolib.FreePath.Json.Direction;
import com.telvivo.photolib.FreePath.util.PointF2;

/**
 * 一个点位于图形的某一角
 */
public final class CornerPoint extends LayoutPoint {

	/**
	 * These are shared mutable singletons, so applyDrag on one of them moves it in every line and
	 * polygon that references it.
	 */
	public static CornerPoint leftTop = new CornerPoint("LEFT_TOP", 0f, 0f, true);

	public static CornerPoint rightTop = new CornerPoint("RIGHT_TOP", 1f, 0f, true);

	public static CornerPoint rightBottom = new CornerPoint("RIGHT_BOTTOM", 1f, 1f, true);

	public static CornerPoint leftBottom = new CornerPoint("LEFT_BOTTOM", 0f, 1f, true);

	/**
	 * 描述该点位于绘板的比例坐标
	 */
	public float ratioX;

	public float ratioY;

	/**
	 * 记录原始的坐标
	 */
	private float initialX;

	private float initialY;

	public CornerPoint(String name, float x, float y, boolean movable) {
		this.name = name;
		this.ratioX = x;
		this.ratioY = y;
		this.movable = movable;
		initialX = x;
		initialY = y;
	}

	@Override
	public final void updateRatio(PointF2 pos, Rect boundary,Direction direction) {
	}

	@Override
	public final PointF2 resolve(Rect boundary) {
		PointF2 res = new PointF2();
		// Example: ratioX 0.5 in a Rect with left 100 and width 200 resolves to x = 100 + 200 *
		// 0.5 = 200.
		res.x = boundary.left + boundary.width() * this.ratioX;
		res.y = boundary.top + boundary.height() * this.ratioY;
		return res;
	}

	@Override
	public final void applyDrag(Direction direction, PointF2 diff, Rect boundary) {
		if (direction == Direction.UP_DOWN) {
			// Converts the pixel drag into a boundary fraction; for example, 50 px in a 500 px
			// tall boundary adds 0.1 to ratioY.
			float yoff = diff.y * 1.0F / boundary.height();
			this.ratioY += yoff;
		} else if (direction == Direction.LEFT_RIGHT) {
			float xoff = diff.x * 1.0F / boundary.width();
			this.ratioX += xoff;
		}
	}

	public final LayoutPoint copy() {
		// The copy is built from the constructor coordinates, so it does not keep any drag applied
		// since construction.
		return new CornerPoint(name, initialX, initialY, movable);
	}
}
