/*
 * Holds a shared list of image paths and one current file path in static fields, and deletes that
 * current file on request.
 */
package com.ss.camera.media;

import java.io.File;
import java.util.ArrayList;

public final class ImageRepository
{
    public static String filePath;
    public static ArrayList<String> paths = new ArrayList<>();

    public static void setPaths(ArrayList<String> paths)
    {
        ImageRepository.paths = paths;
    }

    public static ArrayList<String> getPaths()
    {
        return paths;
    }

    public static void deleteCurrentFile()
    {
        if (filePath != null)
        {
            File file = new File(filePath);
            if (file.exists())
            {
                file.delete();
            }
        }
        // Cleared even when the path was null, the file was missing or the delete failed, so a
        // second call does nothing.
        filePath = null;
    }
}
