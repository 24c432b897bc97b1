/*
 * Runtime model of one collage template, holding its polygons, lines and points plus a name-keyed
 * placeholder map and move groups. The constructor creates the point, line and polygon lists, but
 * moveGroups stays null until it is assigned, so set it before iterating over it.
 */
package com.telvivo.photolib.FreePath.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 模板类
 */
public final class CollageLayoutModel {

	public enum CollageLayoutType {
		FREE, // 自由模板.
		GRID  // 网格模板.
	}

	public ArrayList<PolygonShape> polygons;
	
	public ArrayList<LayoutLine> lines;

	public ArrayList<LayoutPoint> points;

	public HashMap<String, Placeholder> itemsByName = new HashMap<String, Placeholder>();

	public ArrayList<MoveGroup> moveGroups;

	public String name;

	public CollageLayoutType type;

	private boolean modified = false;

	/**
	 * 方法描述：模版管控的对象（参数1，自由或网格；参数二，模板名称）
	 */
	public CollageLayoutModel(CollageLayoutType type, String name) {
		this.name = name;
		this.type = type;
		points = new ArrayList<LayoutPoint>();
		lines = new ArrayList<LayoutLine>();
		polygons = new ArrayList<PolygonShape>();
	}
	
	@Override
	public String toString() {
	    // Appends each placeholder's text followed by ", " in HashMap iteration order, so the
	    // order is not stable; an empty map gives an empty string.
	    StringBuilder builder = new StringBuilder();
	    Collection<Placeholder> collection = itemsByName.values();
	    Iterator<Placeholder> iterator = collection.iterator();
	    while(iterator.hasNext()) {
	        Placeholder next = iterator.next();
	        builder.append(next.toString() + ", ");
	    }
	    return builder.toString();
	}
}
