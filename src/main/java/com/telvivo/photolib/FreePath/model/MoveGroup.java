/*
 * Groups the layout points that one move button drags along a single axis. applyMove sends a pixel
 * offset through each point's moveBy, while syncRatios passes the same offset to applyDrag, which
 * among the point types here only CornerPoint acts on.
 */
package com.telvivo.photolib.FreePath.model;

import android.graphics.Rect;

import com.telvivo.photolib.FreePath.Json.Direction;
import com.telvivo.photolib.FreePath.util.PointF2;

import java.util.ArrayList;

/**
 * 记录了同一个ID下的所有移动按钮和辅助点
 */
public final class MoveGroup {

	public ArrayList<LayoutPoint> points = new ArrayList<LayoutPoint>();// 该组的点

	// 该组附加的点
	public ArrayList<LayoutPoint> extraPoints = new ArrayList<LayoutPoint>();

	public Direction direction;

	public String id;

	public final void applyMove(PointF2 diff, Rect boundary) {
		for(LayoutPoint pct : points) {
			pct.moveBy(direction, diff, boundary);
		}

		for(LayoutPoint pct : extraPoints) {
			pct.moveBy(direction, diff, boundary);
		}
	}

	public final void syncRatios(PointF2 diff, Rect boundary) {
		for(LayoutPoint pct : points) {
			pct.applyDrag(direction, diff, boundary);
		}
		for(LayoutPoint pct : extraPoints) {
			pct.applyDrag(direction, diff, boundary);
		}
	}
}
