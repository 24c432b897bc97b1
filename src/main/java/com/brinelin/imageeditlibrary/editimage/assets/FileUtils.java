package com.brinelin.imageeditlibrary.editimage.assets;

import java.io.File;

/**
 * File helpers for the downloaded asset folders.
 */
public final class FileUtils {

    // Deletes a file, or a folder with everything in it.
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles returns null for a plain file, which skips the loop. Children go first because
        // a folder must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
