package com.brinelin.imageeditlibrary.editimage.model;

/**
 * One crop ratio of the crop panel; a negative ratio means a free crop.
 */
public final class AspectRatioItem {
    public String text;
    public float ratio;
    /**
     * index is not set by the constructor, so it stays 0 until assigned.
     */
    public int index;

    public AspectRatioItem(String text, float ratio) {
        this.text = text;
        this.ratio = ratio;
    }
}
