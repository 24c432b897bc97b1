/*
 * Keeps the download URLs, preference keys and on-disk locations of three background packs under
 * PhotoEditor/Background in the app's files directory. The three arrays are parallel: index 0, 1
 * and 2 of each refer to the same pack. Each hasBgType method uses downloadedNames[i] both as the
 * SharedPreferences key and as the folder name under the background directory. A pack counts as
 * present only when that key holds a non-null value and the folder exists. clearBackgrounds
 * deletes the folders named in folderNames instead, and it leaves preferences as they are.
 */
package com.brinelin.imageeditlibrary.editimage.assets;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

public final class BackgroundAssets {

    public static final String[] downloadUrls = new String[]{
            "http://203.0.113.10/photo_editor/BgTypeOne.zip",
            "http://203.0.113.10/photo_editor/BgTypeThree.zip",
            "http://203.0.113.10/photo_editor/BgTypeFour.zip"
    };

    public static final String[] downloadedNames = new String[]{
            "bg_type_one_new",
            "bg_type_three_new",
            "bg_type_four_new",
    };

    public static final String[] folderNames = new String[]{
            "bg_type_one", "bg_type_three", "bg_type_four"
    };

    /**
     * clear all background files
     */
    public static void clearBackgrounds(Context context) {
        // One try wraps both loops, so an exception from any deletion is printed and swallowed,
        // and the folders after it are not deleted.
        try {
            String[] paths = new String[folderNames.length];
            for (int i = 0; i < paths.length; i++) {
                // These paths use folderNames, such as bg_type_one, and not the downloadedNames
                // folders that the has methods check.
                paths[i] = getBackgroundDir(context) + File.separator + folderNames[i];
            }
            for (int i = 0; i < paths.length; i++) {
                String path = paths[i];
                if (path == null) {
                    continue;
                }
                FileUtils.deleteFile(new File(path));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasBgTypeOne(Context context) {
        String name = PreferenceManager.getDefaultSharedPreferences(context).getString(downloadedNames[0], null);
        // Both conditions must hold. For example, a folder left on disk after the key was cleared
        // reads as absent.
        return new File(getBgTypeOnePath(context)).exists() && name != null;
    }

    public static boolean hasBgTypeThree(Context context) {
        String name = PreferenceManager.getDefaultSharedPreferences(context).getString(downloadedNames[1], null);
        return new File(getBgTypeThreePath(context)).exists() && name != null;
    }

    public static boolean hasBgTypeFour(Context context) {
        String name = PreferenceManager.getDefaultSharedPreferences(context).getString(downloadedNames[2], null);
        return new File(getBgTypeFourPath(context)).exists() && name != null;
    }

    public static String getBgTypeOnePath(Context ctx) {
        return getBackgroundDir(ctx) + File.separator + downloadedNames[0];
    }

    public static String getBgTypeThreePath(Context ctx) {
        return getBackgroundDir(ctx) + File.separator + downloadedNames[1];
    }

    public static String getBgTypeFourPath(Context ctx) {
        return getBackgroundDir(ctx) + File.separator + downloadedNames[2];
    }

    private static String getBackgroundDir(Context context) {
        return context.getFilesDir() + "/PhotoEditor/Background";
    }
}
