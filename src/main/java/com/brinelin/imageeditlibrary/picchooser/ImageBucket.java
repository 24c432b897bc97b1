package com.brinelin.imageeditlibrary.picchooser;

/**
 * One folder (bucket) of the media store: its name, the path of its newest image, its id and the
 * number of its images.
 */
public class ImageBucket extends ImageItem {
    public final int id;
    /**
     * A new bucket already counts the image it was made from.
     */
    public int count = 1;

    public ImageBucket(String name, String path, String dateTaken, int id) {
        // Size is passed as 0.
        super(name, path, dateTaken, 0);
        this.id = id;
    }
}
