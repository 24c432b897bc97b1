package com.image.singleselector.d;

import android.app.Activity;

import com.image.singleselector.ImageProductionActivity;
import com.image.singleselector.entry.Image;

import java.util.ArrayList;

public final class AlbumLauncher {
    /**
     * This is a shared mutable list, and the loader hands this same object to its favorites
     * folder.
     */
    public static ArrayList<Image> allImages = new ArrayList<>();
    public static String folderName;

    public static void openImageProduction(Activity context, String imagePath) {
        ImageProductionActivity.launch(context, imagePath);
    }
}
