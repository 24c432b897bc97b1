/*
 * Stand-in for the LUT filter library (com.filter.easylut, not served): a colour lookup table in
 * a 512 x 512 image of 8 x 8 tiles of 64 x 64, blue picking the tile, red running along x and
 * green along y inside it; each pixel is looked up at the nearest of the 64 levels.
 */
package com.filter.easylut.filter;

import android.graphics.Bitmap;

public class LutFilter {
    private int[] lut;

    protected LutFilter(Bitmap lutBitmap) {
        if (lutBitmap != null) {
            lut = new int[512 * 512];
            lutBitmap.getPixels(lut, 0, 512, 0, 0, 512, 512);
        }
    }

    // Returns a filtered copy; the bitmap given is left as it is.
    public Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        if (lut != null) {
            for (int i = 0; i < pixels.length; i++) {
                int c = pixels[i];
                int r = (((c >> 16) & 0xFF) * 63 + 127) / 255;
                int g = (((c >> 8) & 0xFF) * 63 + 127) / 255;
                int b = ((c & 0xFF) * 63 + 127) / 255;
                int x = (b % 8) * 64 + r;
                int y = (b / 8) * 64 + g;
                pixels[i] = (c & 0xFF000000) | (lut[y * 512 + x] & 0x00FFFFFF);
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    // Drops the table.
    public void release() {
        lut = null;
    }

    public static class Builder {
        private Bitmap lutBitmap;

        public Builder setLutBitmap(Bitmap lutBitmap) {
            this.lutBitmap = lutBitmap;
            return this;
        }

        public LutFilter build() {
            return new LutFilter(lutBitmap);
        }
    }
}
