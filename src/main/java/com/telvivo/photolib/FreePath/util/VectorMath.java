/*
 * Float vector helpers on PointF2 that the layout points use: distance, length, dot product,
 * placing a point a given distance along a line, and a polygon centroid.
 */
package com.telvivo.photolib.FreePath.util;

import java.util.List;

/**
 * Contains various functions for dealing with vector math.
 */
public final class VectorMath {


    /**
     * @desc 返回从start出发沿指向end的方向、距离为length的点
     */
    public static PointF2 pointAlongLine(PointF2 start, PointF2 end, float length) {

    	PointF2 result = new PointF2(0, 0);

        // Axis-aligned lines are placed exactly without trigonometry; when start equals end this
        // branch applies and the point moves toward decreasing x.
        if (start.y == end.y) {
            if (start.x < end.x) {
                result.x = start.x + length;
            } else {
                result.x = start.x - length;
            }
            result.y = start.y;
            return result;
        } else if (start.x == end.x) {
            if (start.y < end.y) {
                result.y = start.y + length;
            } else {
                result.y = start.y - length;
            }
            result.x = start.x;
            return result;
        }

        // Example: start (0,0), end (3,4) and length 5 give cos 0.6 and sin 0.8, so the result is
        // (3,4).
        double angle = Math.atan2(end.y - start.y, end.x - start.x);
        PointF2 v = new PointF2(start);
        v.x = (float)Math.cos(angle) * length;
        v.y = (float)Math.sin(angle) * length;
        result.x = start.x + v.x;
        result.y = start.y + v.y;
        return result;
    }

    /**
     * @desc 得到向量的模
     * @param vector 向量
     */
    public static float length(PointF2 vector) {
        return (float)Math.sqrt(vector.x * vector.x + vector.y * vector.y);
    }

    /**
     * @desc 计算两个点之间的距离
     */
    public static float distance(PointF2 pt1, PointF2 pt2) {
        float dx = pt2.x - pt1.x;
        float dy = pt2.y - pt1.y;

        return (float)Math.sqrt(dx * dx + dy * dy);
    }
    
    /**
     * 计算两个点在中心原点时的点积
     */
    public static float dot(PointF2 pt1, PointF2 pt2) {
        return pt1.x * pt2.x + pt1.y * pt2.y;
    }
    
    /**
     * @desc 计算多边形的形心点
     * @param points 多边形的顶点
     */
    public static PointF2 centroid(List<PointF2> points) 
    { 
        // Shoelace formula: each edge from vertex i-1 to vertex i, wrapping to vertex 0, adds a
        // signed area share, and the area-weighted sums divided by the total area give the
        // centroid. The winding sign cancels, so the square (0,0),(2,0),(2,2),(0,2) gives (1,1) in
        // either vertex order.
        float cx = 0.f, cy = 0.f, area = 0.f; 
        for( int i = 1; i <= points.size(); ++i ) 
        { 
            double x_i = points.get(i % points.size()).x;
            double y_i = points.get(i % points.size()).y; 
            double x_i_1 = points.get(i - 1).x, y_i_1 = points.get(i-1).y; 
            double a = (x_i * y_i_1 - y_i * x_i_1)/2; 
            area += a; 
            cx += (x_i + x_i_1)*a/3; 
            cy += (y_i + y_i_1)*a/3; 
        }
        PointF2 center = new PointF2(cx/area, cy/area);
        return center; 
    }
}
