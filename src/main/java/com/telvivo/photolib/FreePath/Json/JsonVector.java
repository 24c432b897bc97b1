/*
 * Serializable direction vector identified by ID; start and end hold point IDs rather than
 * coordinates, which are looked up through the template's points.
 */
package com.telvivo.photolib.FreePath.Json;

import java.io.Serializable;

/**
 * 点之间的移动方向是由Vector来控制的
 */
public class JsonVector implements Serializable {
	
    private static final long serialVersionUID = -8059221884907140574L;

    // Vector的ID
	public String id;
    
    // 起点
	public String start;
	
	// 终点
	public String end;
	
	@Override
	public String toString() {
        String s = "JsoncllageLayout[ id: " + id + ", start: " + start
                + ", end: " + end + " ]";

        return "" + s;
    }

}
