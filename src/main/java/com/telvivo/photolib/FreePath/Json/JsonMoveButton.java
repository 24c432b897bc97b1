/*
 * Serializable move button: its ID, drag axis, the point IDs that place it on screen and the point
 * IDs it drags along. The axis defaults to UP_DOWN, and both lists start empty but mutable.
 */
package com.telvivo.photolib.FreePath.Json;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class JsonMoveButton implements Serializable {

    private static final long serialVersionUID = 1279980138321348773L;

    // 该按钮ID
    public String id;

    // 该按钮的移动方向
    public Direction direction = Direction.UP_DOWN;

    // 显示位置
    public List<String> displayPoints = new LinkedList<String>();

    // 跟随移动的点
    public List<String> moveWith = new LinkedList<String>();

	@Override
	public String toString() {
		return "JsonMoveButton[  id: " + id
				+ ", direction: " + direction.toString()
				+ ", displayPoints: " + displayPoints.toString()
				+ ", moveWith: " + moveWith.toString()
				+ " ]";
	}
}
