package com.brinelin.imageeditlibrary.picchooser;

/**
 * One image of the media store: display name, file path, date taken and size in bytes.
 */
public class ImageItem {
    public final String name;
    public final String path;
    public final String dateTaken;
    public final long size;

    /**
     * All fields are final, so an item does not change once built.
     */
    public ImageItem(String name, String path, String dateTaken, long size) {
        this.name = name;
        this.path = path;
        this.dateTaken = dateTaken;
        this.size = size;
    }
}
