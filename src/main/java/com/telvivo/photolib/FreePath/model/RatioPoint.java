/*
 * Layout point placed at a fraction along a layout line, 0 at the start and 1 at the end, so it
 * slides when the line's endpoints move. resolve turns the ratio into pixels, and updateRatio,
 * reached through moveBy, projects a dragged pixel position back onto the line and clamps the
 * result to 0..1.
 */
package com.telvivo.photolib.FreePath.model;

import android.graphics.Rect;

import com.telvivo.photolib.FreePath.Json.Direction;
import com.telvivo.photolib.FreePath.util.PointF2;
import com.telvivo.photolib.FreePath.util.VectorMath;

/**
 * 表示在一条线上按比例定位的一个点
 */
public final class RatioPoint extends LayoutPoint {

	/**
	 * 表示该点所在的线
	 */
	public LayoutLine line;

	/**
	 * 描述ratio的偏移量，构造时与ratio取相同的初始值
	 */
	public float offset;

	/**
	 * 描述该点沿长线的比例
	 */
	public float ratio;
	
	/**
	 * 方法描述：点
	 * @param name
	 */
	public RatioPoint(String name) {
		this.name = name;
	}

	private RatioPoint(String name, LayoutLine line, float offset, float ratio, boolean movable) {
		this.name = name;
		this.line = line;
		this.offset = offset;
		this.ratio = ratio;
		this.movable = movable;
	}

	/**
	 * 方法描述：ratioAndOff同时作为初始的比例和偏移量
	 */
	public RatioPoint(String name, LayoutLine line, float ratioAndOff, boolean movable) {
		this(name, line, ratioAndOff, ratioAndOff, movable);
	}

	@Override
	public final void updateRatio(PointF2 pos, Rect boundary,Direction direction) {
	    
	    
	    LayoutPoint start = line.start;
	    LayoutPoint end = line.end;
	    
	    PointF2 startPoint = start.resolve(boundary);
	    PointF2 endPoint = end.resolve(boundary);
	    
	    float dot = 0;
	    // Vertical or horizontal lines need no projection, so the signed distance from the start
	    // along the one varying axis is used directly.
	    if (startPoint.x == endPoint.x) {
	        dot = pos.y - startPoint.y;
	    } else if (startPoint.y == endPoint.y) {
	        dot = pos.x - startPoint.x;
	    } else {
	        PointF2 simP = new PointF2(pos.x, pos.y);
	        PointF2 simEndP = new PointF2(endPoint.x, endPoint.y);

	        // Shifts the position and the end point so that the line's start sits at the origin.
	        simP.offset(-startPoint.x, -startPoint.y);
	        simEndP.offset(-startPoint.x, -startPoint.y);

	        if(direction != null){
	        	switch (direction) {
				case LEFT_RIGHT:
		        	//将y方向的分量置零
		        	simP.y = 0;
					break;

				case UP_DOWN:
					//将x方向的分量置零
					simP.x = 0;
					break;	
				}
	        	
		        /*
	             * 将只保留移动方向分量的点映射到AB线上，
	             * 得到映射点距起点的长度，再与AB的长度对比得到比例
	             */
		        float lengthTemp = VectorMath.length(simP);
	        	// A zero remaining component would make the division below zero over zero, so it
	        	// maps straight to distance 0.
	        	if (lengthTemp==0) {
	        		dot = 0;
				} else {
					// Projects the single-axis drag onto the line: with kept component v and end
					// vector e, |v|^2 * |e| / (v·e) is the distance along the line to v's axis
					// coordinate. Example: e = (4,3) and v = (2,0) give 4 * 5 / 8 = 2.5, the
					// length to x = 2.
					dot = ((lengthTemp*lengthTemp)*VectorMath.length(simEndP))/VectorMath.dot(simP, simEndP);
				}

	        }else{
	        	// Without a direction, the plain scalar projection of the position onto the line
	        	// is used.
	        	dot = VectorMath.dot(simP, simEndP) / VectorMath.length(simEndP);
	        }

	    }
        
        float total = VectorMath.distance(startPoint, endPoint);
        
        // Clamps to the segment: dot 30 on a 120 px line gives ratio 0.25, a non-positive dot
        // gives 0 and anything past the end gives 1.
        if (dot <= 0) {
            this.ratio = 0;
        } else if (dot >= total){
            this.ratio = 1;
        } else {
            this.ratio = dot / total;
        }
	}

	@Override
	public final PointF2 resolve(Rect boundary) {
        LayoutPoint t = line.start;
        LayoutPoint t2 = line.end;
        PointF2 ptStart = t.resolve(boundary);
        PointF2 ptEnd = t2.resolve(boundary);
        
        // Inverse of updateRatio: ratio 0.25 on a 200 px line places the point 50 px from the
        // start.
        float length = VectorMath.distance(ptStart, ptEnd) * this.ratio;
        PointF2 pt = VectorMath.pointAlongLine(ptStart, ptEnd, length);
        
		return pt;
	}

	@Override
	public final void applyDrag(Direction direction, PointF2 diff, Rect boundary) {
		    // no op
	}

	@Override
	public final boolean equals(Object object) {
		// RatioPoints are equal when their ratios match, regardless of name or line; any
		// non-RatioPoint compares unequal even if the names match.
		if (this == object) {
			return true;
		}
		
		if (!(object instanceof RatioPoint)) {
			return false;
		} else {
			RatioPoint that =  (RatioPoint)object;
			
			if (this.ratio != that.ratio) {
				return false;
			}
		}
		
		return true;
	}
}
