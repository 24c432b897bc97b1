/*
 * Polygon whose vertices are layout points; it becomes an Android Path by resolving each vertex
 * against a boundary Rect, so its outline follows point moves. It also carries its own Matrix,
 * which starts as identity.
 */
package com.telvivo.photolib.FreePath.model;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;

import com.telvivo.photolib.FreePath.util.PointF2;

import java.util.ArrayList;

/**
 * 多边形
 */
public final class PolygonShape {
	public ArrayList<LayoutPoint> vertices;

	public String name;

	public Matrix matrix;
	
	private int index = -1;

	/**
	 * 构造函数：初始化点
	 */
	public PolygonShape() {
		vertices = new ArrayList<LayoutPoint>();
		matrix = new Matrix();
	}

	public final Path toPath(Rect boundary) {
		Path path = null;
		// Fewer than three vertices cannot enclose an area, so null is returned and callers must
		// check for it.
		if (null != vertices && vertices.size() > 2) {
			path = new Path();
			for (int i = 0; i < vertices.size(); i++) {
				PointF2 res = vertices.get(i).resolve(boundary);
				if (i == 0) {
					path.moveTo(res.x, res.y);
				} else {
					path.lineTo(res.x, res.y);
				}
			}
			path.close();
		}
		return path;
	}
	
	public final void fillPath(Path path, Rect boundary){
		// Appends a closed contour to the caller's Path without resetting it, so reuse of one Path
		// adds contours unless the caller resets it first.
		if(null != vertices && vertices.size() > 2 && null != path) {
			for(int i=0; i<vertices.size(); i++) {
				PointF2 res = vertices.get(i).resolve(boundary);
				if (i == 0) {
					path.moveTo(res.x, res.y);
				} else {
					path.lineTo(res.x, res.y);
				}
			}
			path.close();		
		}
	}

}
