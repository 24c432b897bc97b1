/*
 * Named group of media entries for display. Its images list may stay null until the loader adds a
 * first entry, and for the first folder it is the shared favorites list itself.
 */
package com.image.singleselector.entry;

import java.util.ArrayList;

public final class ImageFolder {
    public String name;
    public ArrayList<Image> images;

    public ImageFolder(String name) {
        this.name = name;
    }

    public ImageFolder(String name, ArrayList<Image> images) {
        this.name = name;
        this.images = images;
    }

    @Override
    public String toString() {
        return "Folder{"
                + "name='" + name + '\''
                + ", images=" + images
                + '}';
    }
}
