/*
 * Stand-in for the photo-filter library's Filter (com.filter.photofilters, not served): a chain
 * of steps run in order over a copy of the bitmap, in plain Java.
 */
package com.filter.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Filter {
    private final List<SubFilter> processors = new ArrayList<>();

    public void addProcessor(SubFilter processor) {
        processors.add(processor);
    }

    // Returns a filtered copy; the bitmap given is left as it is.
    public Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (SubFilter processor : processors) {
            processor.process(pixels);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
