/*
 * Abstract layout point identified by name; subclasses convert it to pixels against a boundary
 * Rect with resolve and take moves through updateRatio or applyDrag. moveBy resolves the current
 * pixel position, shifts it along one axis, then passes it to updateRatio so each subclass stores
 * the move in its own relative terms.
 */
package com.telvivo.photolib.FreePath.model;

import android.graphics.Rect;

import com.telvivo.photolib.FreePath.Json.Direction;
import com.telvivo.photolib.FreePath.util.PointF2;

import java.util.HashSet;

/**
 * 点模板抽象类
 */
public abstract class LayoutPoint implements Comparable {

    public String name;

    public boolean movable = true;

    HashSet<LayoutPoint> neighbors = new HashSet<LayoutPoint>();
    
    @Override
    public int compareTo(Object that) {
        LayoutPoint thatPoint = (LayoutPoint)that;
        return name.compareTo(thatPoint.name);
    }

    /**
     * 点根据移动参数改变位置
     */
    public final void moveBy(Direction direction, PointF2 diff, Rect boundary) {
    	PointF2 pointRes = resolve(boundary);
    	new StringBuilder("移动点pointF： ").append(pointRes.toString());
        // Any direction other than UP_DOWN, including null, shifts horizontally and ignores
        // diff.y.
        if (Direction.UP_DOWN.equals(direction)) {
        	pointRes.offset(0, diff.y);
        	new StringBuilder("上下移动距离： ").append(diff.y);
        } else {
        	pointRes.offset(diff.x, 0);
        	new StringBuilder("左右移动距离： ").append(diff.x);
        }
        
        updateRatio(pointRes, boundary,direction);
    }
    
    public abstract PointF2 resolve(Rect boundary);

    public abstract void updateRatio(PointF2 pos, Rect boundary,Direction direction);

    public abstract void applyDrag(Direction direction, PointF2 diff, Rect boundary);

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof LayoutPoint)) {
            return false;
        }
        
        LayoutPoint that = (LayoutPoint) object;
        // Equality uses the name alone, across subclasses, so point names must be unique within a
        // template for points to be told apart.
        return this == object || this.name.equals(that.name);
    }
}
