package com.base.common.save;

/**
 * What the user chose in the save dialog: the output size and the format (".jpg" or ".png").
 */
public class SaveParams {
    /**
     * This is null when no size was chosen or found; EditorSaver then writes nothing and reports
     * an error.
     */
    public ImageInfo imageInfo;
    public String format;
}
