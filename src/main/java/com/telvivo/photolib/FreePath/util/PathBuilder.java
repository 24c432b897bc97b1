package com.telvivo.photolib.FreePath.util;

import android.graphics.Path;
import android.graphics.Rect;

import com.telvivo.photolib.FreePath.model.CollageLayoutModel;
import com.telvivo.photolib.FreePath.model.PolygonShape;

import java.util.List;

/**
 * Builds the outline path of every polygon of a layout, in polygon order.
 */
public final class PathBuilder {

    /**
     * Appends without clearing paths; the new entries follow model.polygons order.
     */
    public static void buildPaths(List<Path> paths, CollageLayoutModel model, Rect boundary) {
        for (PolygonShape polygon : model.polygons) {
            paths.add(polygon.toPath(boundary));
        }
    }
}
