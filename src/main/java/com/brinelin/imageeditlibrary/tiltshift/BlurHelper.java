/*
 * Copies the bitmap's pixels into an int array and blurs them in place with three rounds of box
 * blur. Each round blurs rows into a second buffer, then blurs columns back into the first array,
 * so the result always ends in the original array. The averages are then written into a new ARGB
 * bitmap of the same size.
 */
package com.brinelin.imageeditlibrary.tiltshift;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blur of the tilt-shift background: three box-blur passes (close to a gaussian), in plain Java.
 */
public final class BlurHelper {

    public static Bitmap blur(Context context, Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        // A width times height array of packed ARGB ints, one per pixel.
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            // Columns are read from buffer and written back to pixels, so each round leaves its
            // result in pixels.
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    // One pass along rows (horizontal) or columns, with a running sum over 2 * radius + 1 pixels.
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            // Seeds the running sum for position 0. Indexes before the start clamp to the first
            // pixel, so edges repeat their end pixel; with radius 2 the window is pixels 0, 0, 0,
            // 1, 2.
            for (int k = -radius; k <= radius; k++) {
                int c = in[index(line, clamp(k, length), width, horizontal)];
                // The unsigned shift keeps alpha in 0..255, where a signed shift would make values
                // above 127 negative.
                a += c >>> 24;
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
            }
            int n = 2 * radius + 1;
            for (int i = 0; i < length; i++) {
                // Each channel is averaged over n = 2 * radius + 1 samples with truncating
                // division.
                out[index(line, i, width, horizontal)] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
                // Slides the window one step: the pixel at i - radius leaves and the one at i +
                // radius + 1 enters, each clamped to the line's ends.
                int cOut = in[index(line, clamp(i - radius, length), width, horizontal)];
                int cIn = in[index(line, clamp(i + radius + 1, length), width, horizontal)];
                a += (cIn >>> 24) - (cOut >>> 24);
                r += ((cIn >> 16) & 0xFF) - ((cOut >> 16) & 0xFF);
                g += ((cIn >> 8) & 0xFF) - ((cOut >> 8) & 0xFF);
                b += (cIn & 0xFF) - (cOut & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }
}
