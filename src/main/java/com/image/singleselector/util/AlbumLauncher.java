/*
 * Keeps process-wide album state in static fields and forwards an image path to
 * ImageProductionActivity.launch. The favorites list is the same list the loader puts into its
 * first folder, so changes to one show in the other.
 */
package com.image.singleselector.util;

import android.app.Activity;

import com.image.singleselector.ImageProductionActivity;
import com.image.singleselector.entry.Image;

import java.util.ArrayList;

public final class AlbumLauncher {
    public static ArrayList<Image> favorites = new ArrayList<>();
    public static String albumName;

    public static void open(Activity context, String imagePath) {
        ImageProductionActivity.launch(context, imagePath);
    }
}
