/*
 * Resolves downloadable typefaces by position: typefaceUrls and typefaceFileNames are parallel
 * 12-entry arrays, and positions 0 and 1 are treated as built in. isTypefaceDownloaded checks a
 * path stored in default shared preferences under the file name. getTypefacePath builds the
 * expected location inside getTypefaceDirectory.
 */
package com.brinelin.imageeditlibrary.editimage.assets;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

public final class TypefaceCache {
    public static final String[] typefaceUrls = new String[]{"", "",
            "http://203.0.113.10/photo_editor/Typeface/agentletouch.ttf",
            "http://203.0.113.10/photo_editor/Typeface/agnezlovely.ttf",
            "http://203.0.113.10/photo_editor/Typeface/beneathyourbeautiful.ttf",
            "http://203.0.113.10/photo_editor/Typeface/bpilialena.ttf",
            "http://203.0.113.10/photo_editor/Typeface/cool.ttf",
            "http://203.0.113.10/photo_editor/Typeface/crusogp.ttf",
            "http://203.0.113.10/photo_editor/Typeface/cutiepatootiehollow.ttf",
            "http://203.0.113.10/photo_editor/Typeface/cutiepatootieskinny.ttf",
            "http://203.0.113.10/photo_editor/Typeface/deltahey.ttf",
            "http://203.0.113.10/photo_editor/Typeface/eutemia.ttf",
    };
    public static final String[] typefaceFileNames = new String[]{"", "",
            "agentletouch.ttf",
            "agnezlovely.ttf",
            "beneathyourbeautiful.ttf",
             "bpilialena.ttf",
             "cool.ttf",
              "crusogp.ttf",
                "cutiepatootiehollow.ttf",
            "cutiepatootieskinny.ttf",
            "deltahey.ttf",
            "eutemia.ttf",
    };

    /**
     * True for positions 0 and 1; otherwise the stored path must be non-null and must exist on
     * disk. A position of 12 or more throws ArrayIndexOutOfBoundsException.
     */
    public static boolean isTypefaceDownloaded(Context context, int position) {
        if (position >= 2) {
            String path = PreferenceManager.getDefaultSharedPreferences(context).getString(typefaceFileNames[position], null);
            return path != null && new File(path).exists();
        } else {
            return true;
        }

    }

    /**
     * Position 2 yields getTypefaceDirectory(context) + separator + "agentletouch.ttf"; positions
     * below 2 throw RuntimeException.
     */
    public static String getTypefacePath(Context context, int position) {
        if (position < 2) {
            throw new RuntimeException("position error!");
        } else {
            return getTypefaceDirectory(context) + File.separator + typefaceFileNames[position];
        }
    }

    public static String getTypefaceDirectory(Context context) {
        return context.getFilesDir() + "/PhotoEditor/Typeface";
    }
}
