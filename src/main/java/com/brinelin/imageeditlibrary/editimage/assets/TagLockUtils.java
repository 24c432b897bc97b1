/*
 * Maps tag positions to download URLs, stored file names and locations on disk, and checks whether
 * a tag has been saved. tagUrls and tagFileNames line up by index, and positions 0 to 3 are never
 * resolved to a file and count as always available. isTagDownloaded relies on a path stored in
 * default shared preferences under the file name. getTagPath builds the expected location inside
 * getTagDirectory.
 */
package com.brinelin.imageeditlibrary.editimage.assets;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

public final class TagLockUtils {
    /**
     * Uses the same positions as tagFileNames; both hold 15 entries and must stay aligned.
     */
    public static final String[] tagUrls = new String[]{"", "", "",
            "", "http://203.0.113.10/photo_editor/Tags/tag7.9.png",
            "http://203.0.113.10/photo_editor/Tags/tag9.9.png",
            "http://203.0.113.10/photo_editor/Tags/tag10.9.png",
            "http://203.0.113.10/photo_editor/Tags/tag11.9.png",
            "http://203.0.113.10/photo_editor/Tags/tag12.9.png",
            "http://203.0.113.10/photo_editor/Tags/tag13.9.png",
            "http://203.0.113.10/photo_editor/Tags/tag14.9.png",
            "http://203.0.113.10/photo_editor/Tags/tag15.9.png",
            "http://203.0.113.10/photo_editor/Tags/tag16.9.png",
            "http://203.0.113.10/photo_editor/Tags/tag19.9.png",
            "http://203.0.113.10/photo_editor/Tags/tag20.9.png",

    };

    public static final String[] tagFileNames = new String[]{"", "", "", "", "tag7.9.png",
                                                               "tag9.9.png", "tag10.9.png", "tag11.9.png", "tag12.9.png","tag13.9.png",
                                                                "tag14.9.png", "tag15.9.png", "tag16.9.png",
                                                                "tag19.9.png", "tag20.9.png"};

    public static final String[] tagDirectories = new String[]{"/PhotoEditor/Tags"};

    /**
     * Builds every full path under the app's files directory first, then deletes each one; any
     * exception is printed and swallowed, so callers get no failure signal.
     */
    public static void clearTagFiles(final Context context) {
        try {
            String[] paths = new String[tagDirectories.length];

            int index;
            for(index = 0; index < paths.length; ++index) {
                paths[index] = context.getFilesDir() + tagDirectories[index];
            }

            index = 0;

            for(int count = paths.length; index < count; ++index) {
                String path = paths[index];
                if(path != null) {
                    File directory = new File(path);
                    FileUtils.deleteFile(directory);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Positions below 4 return true with no lookup; otherwise the preference keyed by the file
     * name must hold a path to a file that exists, and a position of 15 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean isTagDownloaded(Context context, int position) {
        if (position >= 4) {
            String path = PreferenceManager.getDefaultSharedPreferences(context).getString(tagFileNames[position], null);
            return path != null && new File(path).exists();
        } else {
            return true;
        }

    }

    /**
     * Example: position 5 gives getTagDirectory(context) + separator + "tag9.9.png"; positions
     * below 4 throw because they have no file.
     */
    public static String getTagPath(Context context, int position) {
        if (position < 4) {
            throw new RuntimeException("position error!");
        } else {
            return getTagDirectory(context) + File.separator + tagFileNames[position];
        }
    }

    public static String getTagDirectory(Context context) {
        return context.getFilesDir() + "/PhotoEditor/Tags_new";
    }
}
