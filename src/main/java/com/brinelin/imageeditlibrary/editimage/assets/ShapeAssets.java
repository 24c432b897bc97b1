/*
 * Tracks two downloadable shape packs, frame and texture, under PhotoEditor/Shape in the app's
 * files directory. Index 0 and 1 of shapeUrls and shapeNames refer to the same pack. Each name
 * doubles as the preference key and the folder name.
 */
package com.brinelin.imageeditlibrary.editimage.assets;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

public final class ShapeAssets {

    public static final String[] shapeUrls = new String[]{
            "http://203.0.113.10/photo_editor/ShapeFrame.zip",
            "http://203.0.113.10/photo_editor/ShapeTexture.zip",
    };

    public static final String[] shapeNames = new String[]{
            "shape_frame",
            "shape_texture",
    };

    public static boolean hasShapeFrame(Context context) {
        String name = PreferenceManager.getDefaultSharedPreferences(context).getString(shapeNames[0], null);
        // Returns true only when the folder exists and the preference key is non-null. A cleared
        // key hides a folder that is still on disk.
        return new File(getShapeFramePath(context)).exists() && name != null;
    }

    public static boolean hasShapeTexture(Context context) {
        String name = PreferenceManager.getDefaultSharedPreferences(context).getString(shapeNames[1], null);
        return new File(getShapeTexturePath(context)).exists() && name != null;
    }

    public static String getShapeFramePath(Context ctx) {
        return getShapeDir(ctx) + File.separator + shapeNames[0];
    }

    public static String getShapeTexturePath(Context ctx) {
        return getShapeDir(ctx) + File.separator + shapeNames[1];
    }

    private static String getShapeDir(Context context) {
        return context.getFilesDir() + "/PhotoEditor/Shape";
    }
}
