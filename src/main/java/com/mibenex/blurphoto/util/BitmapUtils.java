/*
 * Loads, orients and blurs bitmaps. decodeSampled first reads only the bounds, then decodes with a
 * sample size chosen from the dimensions and the shared screen density. getExifRotation maps the
 * EXIF orientation to degrees, which rotate then applies. blurBitmap runs a separable box blur by
 * calling boxBlurPixels twice; each call writes its output transposed, so the second call blurs
 * the original columns and returns the pixels to their first layout.
 */
package com.mibenex.blurphoto.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public final class BitmapUtils {
    // Picks a sample size from the image bounds (smaller limits on lower-density screens), then decodes.
    public static Bitmap decodeSampled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // Each later line overrides only when its larger threshold is exceeded, so the largest
        // matching step wins. For example, 1600x1200 becomes 2, then 4, and stays 4. At exactly
        // 720 wide with a height under 1080, the value stays 0, which BitmapFactory treats like 1.
        if (AppConfig.screenDensity < 480) {
            options.inSampleSize = width < 720 && height < 1080 ? 1 : 0;
            options.inSampleSize = width > 720 | height > 1080 ? 2 : options.inSampleSize;
            options.inSampleSize = width > 1500 | height > 2000 ? 4 : options.inSampleSize;
            options.inSampleSize = width > 3000 | height > 4000 ? 6 : options.inSampleSize;
        } else {
            // On dense screens the limits are higher: for 2000x1500 the first line gives 0, the
            // second gives 2, and the last does not apply, so the image decodes at half size.
            options.inSampleSize = width < 1280 && height < 1500 ? 1 : 0;
            options.inSampleSize = width > 1280 | height > 2000 ? 2 : options.inSampleSize;
            options.inSampleSize = width > 3000 | height > 4000 ? 4 : options.inSampleSize;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap rotate(int degrees, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * EXIF orientation 3 maps to 180 degrees, 6 to 90 and 8 to 270; any other value, or an
     * IOException while reading, gives 0.
     */
    public static int getExifRotation(String path) {
        int rotation;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            switch (exifInterface.getAttributeInt("Orientation", 1)) {
                case 3:
                    rotation = 180;
                    return rotation;
                case 6:
                    rotation = 90;
                    return rotation;
                case 8:
                    rotation = 270;
                    return rotation;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        rotation = 0;
        return rotation;
    }

    /**
     * Returns null if allocating the pixel buffers or the result bitmap runs out of memory;
     * otherwise returns a new ARGB_8888 bitmap of the same size.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int pass = 0;
        try {
            int[] inPixels = new int[(width * height)];
            int[] outPixels = new int[(width * height)];
            Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.getPixels(inPixels, 0, width, 0, 0, width, height);
            // The loop body runs exactly once, since pass starts at 0.
            while (pass <= 0) {
                boxBlurPixels(inPixels, outPixels, width, height, radius);
                // Width and height are swapped because outPixels holds the image transposed; this
                // second pass blurs the original columns and transposes back into inPixels.
                boxBlurPixels(outPixels, inPixels, height, width, radius);
                pass++;
            }
            blurred.setPixels(inPixels, 0, width, 0, 0, width, height);
            return blurred;
        } catch (OutOfMemoryError e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("宽");
            stringBuilder.append(width);
            stringBuilder.append("高");
            stringBuilder.append(height);
            return null;
        }
    }

    // One horizontal box-blur pass; the output is written transposed so the next call blurs the other axis.
    private static void boxBlurPixels(int[] in, int[] out, int width, int height, int radius) {
        int widthMinus1 = width - 1;
        // The divide table turns a channel sum into its window average without dividing per pixel.
        // With radius 2 the window is 5 pixels wide, so the largest sum is 5*255 = 1275, which
        // fits the 1280 entries and maps to 255.
        int tableSize = (radius * 2) + 1;
        int[] divide = new int[(tableSize * 256)];
        for (int i = 0; i < tableSize * 256; i++) {
            divide[i] = i / tableSize;
        }
        int y = 0;
        int inIndex = 0;
        while (y < height) {
            int sumA = 0;
            int sumR = 0;
            int sumG = 0;
            int sumB = 0;
            // Fills the window for the first pixel of the row, with indices clamped to the row.
            // With radius 2, pixel 0 is counted three times, plus pixels 1 and 2.
            for (int i = -radius; i <= radius; i++) {
                int argb = in[inIndex + Math.min(widthMinus1, Math.max(i, 0))];
                sumA += (argb >> 24) & 255;
                sumR += (argb >> 16) & 255;
                sumG += (argb >> 8) & 255;
                sumB += argb & 255;
            }
            // Writing to y and stepping by height stores pixel (x, y) at x*height + y, so the rows
            // come out as columns.
            int outIndex = y;
            int x = 0;
            while (x < width) {
                out[outIndex] = (((divide[sumA] << 24) | (divide[sumR] << 16)) | (divide[sumG] << 8)) | divide[sumB];
                // Slides the window one step: it adds the pixel at x+radius+1 and drops the one at
                // x-radius, each clamped so the edge pixels repeat.
                int right = x + radius + 1;
                if (right > widthMinus1) {
                    right = widthMinus1;
                }
                int left = x - radius;
                if (left < 0) {
                    left = 0;
                }
                int rightPixel = in[inIndex + right];
                int leftPixel = in[inIndex + left];
                sumA += ((rightPixel >> 24) & 255) - ((leftPixel >> 24) & 255);
                // The channel is masked before subtracting and the difference is then shifted,
                // which keeps its sign because >> is arithmetic. For example, a red of 10 entering
                // and 30 leaving gives -20.
                sumR += ((16711680 & rightPixel) - (leftPixel & 16711680)) >> 16;
                sumG += ((65280 & rightPixel) - (65280 & leftPixel)) >> 8;
                x++;
                outIndex += height;
                sumB += (rightPixel & 255) - (leftPixel & 255);
            }
            y++;
            inIndex += width;
        }
    }
}
