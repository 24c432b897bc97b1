/*
 * Tracks two downloadable filter packs, art and halo, by parallel URL and name arrays under
 * PhotoEditor/Filter in the app's files directory. Each name serves both as the preference key and
 * as the folder name. A pack is present only when that key holds a value and the folder exists.
 */
package com.brinelin.imageeditlibrary.editimage.assets;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

public final class FilterAssets {

    public static final String[] filterUrls = new String[]{
            "http://203.0.113.10/photo_editor/ArtFilters.zip",
            "http://203.0.113.10/photo_editor/HaloFilters.zip"
    };

    public static final String[] filterNames = new String[]{
            "filter_art",
            "filter_halo",
    };

    public static boolean hasArtFilter(Context context) {
        String name = PreferenceManager.getDefaultSharedPreferences(context).getString(filterNames[0], null);
        // Both conditions must hold: a leftover folder with its key cleared reads as absent, and
        // so does a key whose folder is gone.
        return new File(getArtFilterPath(context)).exists() && name != null;
    }

    public static boolean hasHaloFilter(Context context) {
        String name = PreferenceManager.getDefaultSharedPreferences(context).getString(filterNames[1], null);
        return new File(getHaloFilterPath(context)).exists() && name != null;
    }

    public static String getArtFilterPath(Context ctx) {
        return getFilterDir(ctx) + File.separator + filterNames[0];
    }

    public static String getHaloFilterPath(Context ctx) {
        return getFilterDir(ctx) + File.separator + filterNames[1];
    }

    private static String getFilterDir(Context context) {
        return context.getFilesDir() + "/PhotoEditor/Filter";
    }
}
