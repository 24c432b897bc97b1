package com.base.common.save;

/**
 * One output size offered by the save dialog.
 */
public class ImageInfo {
    /**
     * The label is what the dialog and the stored choice match sizes by. It is shown as label,
     * width and height.
     */
    public final String label;
    public final int width;
    public final int height;

    public ImageInfo(String label, int width, int height) {
        this.label = label;
        this.width = width;
        this.height = height;
    }
}
