package com.base.common.image;

import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.base.common.save.ImageInfo;
import com.base.common.save.SaveParams;
import com.selfiecam.photoeditor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The output sizes the save dialog offers: the original size and two smaller ones of the same shape, each under a
 * label that the editors store to find the size again.
 */
public final class ResolutionHelper {

    /**
     * LABELS and SCALES are parallel arrays: entry i labels scale i.
     */
    private static final int[] LABELS = {R.string.save_size_original, R.string.save_size_medium, R.string.save_size_small};
    private static final float[] SCALES = {1f, 0.75f, 0.5f};

    private ResolutionHelper() {
    }

    public static ArrayList<ImageInfo> buildResolutions(Resources res, int width, int height) {
        ArrayList<ImageInfo> infos = new ArrayList<ImageInfo>();
        for (int i = 0; i < SCALES.length; i++) {
            // Rounded, e.g. 1001 at 0.75 is 750.75, giving 751.
            int w = Math.round(width * SCALES[i]);
            int h = Math.round(height * SCALES[i]);
            // Zero or negative sides drop out, so a file that is no image (sizes of -1) gives an
            // empty list.
            if (w > 0 && h > 0) {
                infos.add(new ImageInfo(res.getString(LABELS[i]), w, h));
            }
        }
        return infos;
    }

    /** The sizes for a photo file, as it shows after its EXIF rotation; empty when the file is no image. */
    public static ArrayList<ImageInfo> buildResolutionsForFile(Resources res, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header sizes; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int degree = AppConfig.readPictureDegree(path);
        // Quarter turns swap the sides: a 4000x3000 file tagged 90 offers 3000x4000 first.
        if (degree == 90 || degree == 270) {
            return buildResolutions(res, options.outHeight, options.outWidth);
        }
        return buildResolutions(res, options.outWidth, options.outHeight);
    }

    /** The size stored under label, or null. */
    public static ImageInfo findResolution(List<ImageInfo> infos, String label) {
        if (infos != null) {
            for (ImageInfo info : infos) {
                // Labels are string resources, so a stored label matches only under the same
                // language; a null label never matches.
                if (info.label.equals(label)) {
                    return info;
                }
            }
        }
        return null;
    }

    public static String getResolutionLabel(SaveParams params) {
        return params.imageInfo == null ? null : params.imageInfo.label;
    }
}
