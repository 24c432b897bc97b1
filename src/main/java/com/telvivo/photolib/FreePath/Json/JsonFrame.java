/*
 * Serializable picture frame: an ID plus the IDs of the points that outline it, kept in a mutable
 * list so parsed entries can be appended.
 */
package com.telvivo.photolib.FreePath.Json;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class JsonFrame implements Serializable {

    private static final long serialVersionUID = 4423012456828448523L;

    // 该框的ID
    public String id;
    
    // 顺时针或逆时针排列的所有点
    public List<String> polygon = new LinkedList<String>();

	@Override
	public String toString() {
		return "JsonFrame[  id: " + id
				+ ", polygon: " + polygon.toString()
				+ " ]";
	}
    
}
