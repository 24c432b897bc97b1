/*
 * Pixel operations on ARGB bitmaps, done by reading all pixels into an int array, changing the
 * colour channels and writing them back. applyFilter returns a new ARGB_8888 bitmap and leaves the
 * input alone, while handleSmooth and handleWhiteSkin overwrite the given bitmap, so it must be
 * mutable. Each operation keeps every pixel's alpha, and channels are clamped to 0..255 where the
 * formulas can leave that range.
 */
package com.brinelin.imageeditlibrary.editimage.fliter;

import android.graphics.Bitmap;

/**
 * Pixel filters of the editor (the vintage filters) and of the beauty editor (smoothing and skin
 * whitening), in plain Java.
 */
public final class PhotoProcessing {

    /**
     * Returns true unconditionally.
     */
    public static boolean isSupported() {
        return true;
    }

    /**
     * Vintage filter number index (1 to 8) applied to a copy of the bitmap; 0 gives an unchanged
     * copy.
     */
    public static Bitmap applyFilter(Bitmap bitmap, int index) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        float cx = width / 2f;
        float cy = height / 2f;
        // Squared distance from the centre to a corner, so d in filter 8 runs from 0 at the centre
        // to 1 at the corners.
        float maxDistance = cx * cx + cy * cy;
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xFF;
            int g = (c >> 8) & 0xFF;
            int b = c & 0xFF;
            // Weighted luminance in 8-bit fixed point: the weights 77+150+29 sum to 256, so white
            // (255,255,255) gives 255.
            int grey = (r * 77 + g * 150 + b * 29) >> 8;
            switch (index) {
                case 1:// sepia
                    r = grey + 40;
                    g = grey + 20;
                    b = grey - 20;
                    break;
                case 2:// black and white
                    r = g = b = grey;
                    break;
                case 3:// faded, warm
                    r = 40 + r * 3 / 4 + 10;
                    g = 40 + g * 3 / 4;
                    b = 40 + b * 3 / 4 - 10;
                    break;
                case 4:// cool
                    r = r * 9 / 10;
                    b = b + 30;
                    break;
                case 5:// high contrast
                    r = (r - 128) * 3 / 2 + 128;
                    g = (g - 128) * 3 / 2 + 128;
                    b = (b - 128) * 3 / 2 + 128;
                    break;
                case 6:// inverted
                    r = 255 - r;
                    g = 255 - g;
                    b = 255 - b;
                    break;
                case 7:// green tint
                    r = r * 4 / 5;
                    g = g + 25;
                    b = b * 4 / 5;
                    break;
                case 8: {// sepia with dark corners
                    int x = i % width;
                    int y = i / width;
                    float d = ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / maxDistance;
                    // A corner pixel keeps 30% of its sepia value and the centre keeps 100%.
                    float keep = 1f - 0.7f * d;
                    r = (int) ((grey + 40) * keep);
                    g = (int) ((grey + 20) * keep);
                    b = (int) ((grey - 20) * keep);
                    break;
                }
                default:
                    break;
            }
            // Alpha comes from the source pixel unchanged. For example, in filter 5 a red channel
            // of 250 becomes 311 and is clamped to 255.
            pixels[i] = (c & 0xFF000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Smooths the bitmap in place with a box blur of the given radius, blended over the original
     * where neighbouring pixels are alike (edges stay sharp).
     */
    public static void handleSmooth(Bitmap bitmap, float smoothValue) {
        // smoothValue below 15 gives radius 1, since the minimum is 1; 25 rounds 2.5 up to 3.
        int radius = Math.max(1, Math.round(smoothValue / 10f));
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] blurred = boxBlur(pixels, width, height, radius);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int s = blurred[i];
            int diff = Math.abs(((c >> 16) & 0xFF) - ((s >> 16) & 0xFF))
                    + Math.abs(((c >> 8) & 0xFF) - ((s >> 8) & 0xFF)) + Math.abs((c & 0xFF) - (s & 0xFF));
            // The summed channel difference sets the blend: 0 uses the blurred pixel fully, 45
            // half, and 90 or more keeps the original, which keeps edges sharp.
            float weight = diff > 90 ? 0f : 1f - diff / 90f;
            int r = Math.round(((c >> 16) & 0xFF) * (1 - weight) + ((s >> 16) & 0xFF) * weight);
            int g = Math.round(((c >> 8) & 0xFF) * (1 - weight) + ((s >> 8) & 0xFF) * weight);
            int b = Math.round((c & 0xFF) * (1 - weight) + (s & 0xFF) * weight);
            pixels[i] = (c & 0xFF000000) | (r << 16) | (g << 8) | b;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Lightens the bitmap in place; whiteValue 0 leaves it, larger values lift the darker tones
     * more (a log curve).
     */
    public static void handleWhiteSkin(Bitmap bitmap, float whiteValue) {
        if (whiteValue <= 0f) {
            return;
        }
        // The table is built once because the curve depends only on the channel value. For
        // example, whiteValue 0.5 gives beta 6, and mid grey 128 maps to 255·ln(1+128/255·5)/ln 6,
        // about 179.
        float beta = 1f + whiteValue * 10f;
        int[] table = new int[256];
        for (int v = 0; v < 256; v++) {
            // 0 maps to 0 and 255 to 255, so black and white stay fixed while the tones between
            // them rise.
            table[v] = clamp(Math.round((float) (255.0 * Math.log(v / 255.0 * (beta - 1) + 1) / Math.log(beta))));
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = (c & 0xFF000000) | (table[(c >> 16) & 0xFF] << 16) | (table[(c >> 8) & 0xFF] << 8)
                    | table[c & 0xFF];
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Separable box blur: a horizontal pass into one buffer, then a vertical pass over that
     * buffer. Windows are cut at the image edges rather than padded, so border pixels average
     * fewer neighbours.
     */
    private static int[] boxBlur(int[] pixels, int width, int height, int radius) {
        int[] horizontal = new int[pixels.length];
        int[] out = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                horizontal[y * width + x] = average(pixels, y * width, 1, Math.max(0, x - radius),
                        Math.min(width - 1, x + radius));
            }
        }
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                out[y * width + x] = average(horizontal, x, width, Math.max(0, y - radius),
                        Math.min(height - 1, y + radius));
            }
        }
        return out;
    }

    private static int average(int[] pixels, int base, int step, int from, int to) {
        int r = 0, g = 0, b = 0, a = 0;
        for (int k = from; k <= to; k++) {
            // base plus k times step walks a row (step 1) or a column (step width).
            int c = pixels[base + k * step];
            a += (c >>> 24);
            r += (c >> 16) & 0xFF;
            g += (c >> 8) & 0xFF;
            b += c & 0xFF;
        }
        int n = to - from + 1;
        // Integer division truncates each channel average; alpha was read with an unsigned shift,
        // so an opaque 255 is not sign-extended.
        return ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
