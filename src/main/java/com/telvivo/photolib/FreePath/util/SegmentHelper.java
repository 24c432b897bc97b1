/*
 * Geometry helpers for dragging a move group. One finds two split points along the segment between
 * the group's first two points; the other tests whether a proposed pixel offset would push any
 * group point past the boundary on the group's axis, with a tolerance margin.
 */
package com.telvivo.photolib.FreePath.util;

import android.graphics.Rect;

import com.telvivo.photolib.FreePath.Json.Direction;
import com.telvivo.photolib.FreePath.model.LayoutPoint;
import com.telvivo.photolib.FreePath.model.MoveGroup;

import java.util.List;

/**
 * 移动group时的工具
 */
public final class SegmentHelper {


    /**
     * @desc 获取group前两个点连线上1/4和3/4处的两个分割点
     */
    public static void computeSplitPoints(List<PointF2> retSplitPoint,
            MoveGroup group, Rect boundary) {
        // The output list is cleared first, so it comes back empty when the group has no points
        // list.
        retSplitPoint.clear();
        
        // A non-null points list must hold at least two entries.
        LayoutPoint start = (group.points == null) ? null : group.points.get(0);
        LayoutPoint end = (group.points == null) ? null : group.points.get(1);
        
        if (start == null || end == null) {
            return;
        }
        
        PointF2 startPoint = start.resolve(boundary);
        PointF2 endPoint = end.resolve(boundary);
        float lineLength = VectorMath.distance(startPoint, endPoint);

        // Example: a 200 px segment gives points 50 px and 150 px from the start.
        PointF2 value = VectorMath.pointAlongLine(startPoint, endPoint, lineLength * 0.25f);
        PointF2 value1 = VectorMath.pointAlongLine(startPoint, endPoint, lineLength * 0.75f);
        retSplitPoint.add(value);
        retSplitPoint.add(value1);
    }
    
    /**
     * @desc 给定一个位移，如果移动之后图形超出了边界(强制容差),则返回true
     * 
     * @param group 移动的组
     * @param movePt 位移
     * @param boundary 边界
     * @param tolerance 容差
     */
    public static boolean isOutOfBounds(MoveGroup group, PointF2 movePt, Rect boundary, float tolerance) {
        boolean isOutOfBounds = false;

        if (group != null) {
            Direction direction = group.direction;
            List<LayoutPoint> points = group.points;
            List<LayoutPoint> extraPoints = group.extraPoints;

            // Each point is resolved and then offset, and the first one that breaks the limit
            // returns at once.
            for (int i = 0; i < points.size(); i++) {
                LayoutPoint layoutPoint = points.get(i);
                PointF2 pt = layoutPoint.resolve(boundary);

                // Both components of the offset are applied, but only the group's axis is checked
                // below.
                pt.x += movePt.x;
                pt.y += movePt.y;

                // Example: tolerance 10 with a boundary from left 0 to right 500 accepts x from 10
                // through 490.
                if (direction == Direction.LEFT_RIGHT) {
                    isOutOfBounds = pt.x < boundary.left + tolerance || pt.x > boundary.right - tolerance;
                } else {
                    // Any direction other than LEFT_RIGHT, including null, checks the top and
                    // bottom limits.
                    isOutOfBounds = pt.y < boundary.top + tolerance || pt.y > boundary.bottom - tolerance;
                }

                if (isOutOfBounds) {
                    return true;
                }
            }

            // Extra points are held to the same limits as the main points.
            for (int i = 0; i < extraPoints.size(); i++) {
                LayoutPoint layoutPoint = extraPoints.get(i);
                PointF2 pt = layoutPoint.resolve(boundary);

                pt.x += movePt.x;
                pt.y += movePt.y;

                if (direction == Direction.LEFT_RIGHT) {
                    isOutOfBounds = pt.x < boundary.left + tolerance || pt.x > boundary.right - tolerance;
                } else {
                    isOutOfBounds = pt.y < boundary.top + tolerance || pt.y > boundary.bottom - tolerance;
                }

                if (isOutOfBounds) {
                    return true;
                }
            }
        }

        // Reached only when no point failed or group is null, so the value here is false.
        return isOutOfBounds;
    }
}
