/*
 * Stand-in for the photo-filter library's saturation step (com.filter.photofilters, not served):
 * moves each pixel away from its grey level by the given factor (default 1.3).
 */
package com.filter.photofilters.imageprocessors.subprocessors;

import com.filter.photofilters.imageprocessors.SubFilter;

public class SaturationProcessor implements SubFilter {
    private final float level;

    public SaturationProcessor() {
        this(1.3f);
    }

    public SaturationProcessor(float level) {
        this.level = level;
    }

    @Override
    public void process(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xFF;
            int g = (c >> 8) & 0xFF;
            int b = c & 0xFF;
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            r = clamp(grey + (r - grey) * level);
            g = clamp(grey + (g - grey) * level);
            b = clamp(grey + (b - grey) * level);
            pixels[i] = (c & 0xFF000000) | (r << 16) | (g << 8) | b;
        }
    }

    static int clamp(float v) {
        return Math.max(0, Math.min(255, Math.round(v)));
    }
}
