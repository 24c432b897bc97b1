/*
 * Stand-in for the photo-filter library's finishing step (com.filter.photofilters, not served):
 * brightness added, then contrast stretched around the middle grey (defaults +10 and 1.1).
 */
package com.filter.photofilters.imageprocessors.subprocessors;

import com.filter.photofilters.imageprocessors.SubFilter;

public class FinishingProcessor implements SubFilter {
    private final int brightness;
    private final float contrast;

    public FinishingProcessor() {
        this(10, 1.1f);
    }

    public FinishingProcessor(int brightness, float contrast) {
        this.brightness = brightness;
        this.contrast = contrast;
    }

    @Override
    public void process(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = SaturationProcessor.clamp(((((c >> 16) & 0xFF) + brightness) - 128) * contrast + 128);
            int g = SaturationProcessor.clamp(((((c >> 8) & 0xFF) + brightness) - 128) * contrast + 128);
            int b = SaturationProcessor.clamp((((c & 0xFF) + brightness) - 128) * contrast + 128);
            pixels[i] = (c & 0xFF000000) | (r << 16) | (g << 8) | b;
        }
    }
}
