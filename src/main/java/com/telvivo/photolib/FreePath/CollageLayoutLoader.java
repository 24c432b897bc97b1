/*
 * Parses the bundled collagelist.json with Gson and turns each JSON layout into a
 * CollageLayoutModel, keeping the file's order. Building a model starts from a map of named points
 * seeded with the four corners. It then repeats rounds that turn vectors into lines once both end
 * points are known, and points into objects once the lines they sit on are known. Frames then
 * become polygons and move buttons become move groups, both by looking up point ids in that map.
 */
package com.telvivo.photolib.FreePath;

import android.content.Context;

import com.google.gson.Gson;
import com.telvivo.photolib.FreePath.Json.JsonCollageLayout;
import com.telvivo.photolib.FreePath.Json.JsonCollageLayoutContainer;
import com.telvivo.photolib.FreePath.Json.JsonFrame;
import com.telvivo.photolib.FreePath.Json.JsonMoveButton;
import com.telvivo.photolib.FreePath.Json.JsonPoint;
import com.telvivo.photolib.FreePath.Json.JsonVector;
import com.telvivo.photolib.FreePath.model.CollageLayoutModel;
import com.telvivo.photolib.FreePath.model.CornerPoint;
import com.telvivo.photolib.FreePath.model.IntersectionPoint;
import com.telvivo.photolib.FreePath.model.LayoutLine;
import com.telvivo.photolib.FreePath.model.LayoutPoint;
import com.telvivo.photolib.FreePath.model.MoveGroup;
import com.telvivo.photolib.FreePath.model.PolygonShape;
import com.telvivo.photolib.FreePath.model.RatioPoint;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the free-path templates from the bundled JSON asset and builds their layout models.
 */
public final class CollageLayoutLoader {

    /**
     * Returns null when the asset cannot be opened or read.
     */
    public static ArrayList<CollageLayoutModel> loadLayouts(Context context) {
        // The list is created only after parsing succeeds, so a failed open or read leaves it
        // null.
        ArrayList<CollageLayoutModel> models = null;
        try {
            Reader json = new InputStreamReader(context.getResources().getAssets().open("collagelist.json"), "UTF-8");
            JsonCollageLayoutContainer container;
            try {
                // Closing in finally frees the stream even when Gson throws; Gson's parse errors
                // are unchecked, so they are not caught by the IOException handler and reach the
                // caller.
                container = new Gson().fromJson(json, JsonCollageLayoutContainer.class);
            } finally {
                json.close();
            }
            models = new ArrayList<CollageLayoutModel>();
            for (JsonCollageLayout layout : container.layoutList) {
                models.add(buildModel(layout));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return models;
    }

    /**
     * 构建模板: corner names become copies of the CornerPoint corners, a point with no vector a
     * CornerPoint, a point on one vector a RatioPoint, a point on two vectors an
     * IntersectionPoint. Points and vectors refer to each other, so both are resolved in rounds.
     */
    private static CollageLayoutModel buildModel(JsonCollageLayout layout) {
        // Every model is made with the GRID type and takes the id from the JSON.
        CollageLayoutModel model = new CollageLayoutModel(CollageLayoutModel.CollageLayoutType.GRID, layout.id);
        HashMap<String, LayoutPoint> points = new HashMap<String, LayoutPoint>();
        HashMap<String, LayoutLine> lines = new HashMap<String, LayoutLine>();
        // The corners are registered under the fixed names the JSON refers to, but they are not
        // added to model.points.
        points.put("LEFT_TOP", CornerPoint.leftTop.copy());
        points.put("RIGHT_TOP", CornerPoint.rightTop.copy());
        points.put("RIGHT_BOTTOM", CornerPoint.rightBottom.copy());
        points.put("LEFT_BOTTOM", CornerPoint.leftBottom.copy());

        // Working copies, so removing resolved entries leaves the layout's own lists unchanged.
        List<JsonPoint> pendingPoints = new ArrayList<JsonPoint>(layout.points);
        List<JsonVector> pendingVectors = new ArrayList<JsonVector>(layout.vectors);
        boolean progress = true;
        // The loop ends when nothing is pending or a full round resolves nothing. Example: a point
        // A on a vector v1 from LEFT_TOP to RIGHT_TOP, and a vector v2 from A to LEFT_BOTTOM. In
        // round one v1 resolves, v2 waits for A, and A then resolves on v1. In round two v2
        // resolves and both lists are empty. Entries that depend on each other in a cycle never
        // resolve and are left out of the model.
        while (progress && (!pendingPoints.isEmpty() || !pendingVectors.isEmpty())) {
            progress = false;
            // Walking backwards lets remove(i) run without shifting the indexes still to be
            // visited.
            for (int i = pendingVectors.size() - 1; i >= 0; i--) {
                JsonVector v = pendingVectors.get(i);
                if (points.containsKey(v.start) && points.containsKey(v.end)) {
                    LayoutLine line = new LayoutLine(points.get(v.start), points.get(v.end));
                    // The line is stored under the vector id, which points use to refer to it.
                    line.name = v.id;
                    lines.put(v.id, line);
                    model.lines.add(line);
                    pendingVectors.remove(i);
                    progress = true;
                }
            }
            for (int i = pendingPoints.size() - 1; i >= 0; i--) {
                JsonPoint p = pendingPoints.get(i);
                LayoutPoint point = null;
                // A point with no vector is placed at its own x and y, even if crossVector is set.
                if (p.vector == null) {
                    point = new CornerPoint(p.id, p.x, p.y, p.isMovable());
                } else if (p.crossVector != null) {
                    if (lines.containsKey(p.vector) && lines.containsKey(p.crossVector)) {
                        point = new IntersectionPoint(p.id, lines.get(p.vector), lines.get(p.crossVector));
                    }
                } else if (lines.containsKey(p.vector)) {
                    // The point sits on the line at the given scalar.
                    point = new RatioPoint(p.id, lines.get(p.vector), p.scalar, p.isMovable());
                }
                // A null point means its lines are not built yet, so it is tried again in the next
                // round.
                if (point != null) {
                    points.put(p.id, point);
                    model.points.add(point);
                    pendingPoints.remove(i);
                    progress = true;
                }
            }
        }

        for (JsonFrame frame : layout.frames) {
            PolygonShape shape = new PolygonShape();
            shape.name = frame.id;
            for (String id : frame.polygon) {
                // An id that never resolved gives null from the map, and that null is added as a
                // vertex.
                shape.vertices.add(points.get(id));
            }
            model.polygons.add(shape);
        }

        // Each model gets a fresh list of move groups.
        model.moveGroups = new ArrayList<MoveGroup>();
        for (JsonMoveButton button : layout.moveButtons) {
            MoveGroup group = new MoveGroup();
            group.id = button.id;
            group.direction = button.direction;
            for (String id : button.displayPoints) {
                group.points.add(points.get(id));
            }
            // The moveWith ids go to extraPoints, kept apart from the displayPoints above.
            for (String id : button.moveWith) {
                group.extraPoints.add(points.get(id));
            }
            model.moveGroups.add(group);
        }
        return model;
    }
}
