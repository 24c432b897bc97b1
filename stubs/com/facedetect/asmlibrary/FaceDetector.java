/*
 * Stand-in for the native face-landmark library com.facedetect.asmlibrary (not served). The native library fits a
 * 68-point active shape model to the face in the photo; this stand-in places a frontal template face of the same
 * 68-point layout, centred in the bitmap it is given (0-14 contour, 7 the chin; 15-26 brows; 27-31 left eye: left
 * corner, top, right corner, bottom, centre; 32-36 right eye: outer corner, top, inner corner, bottom, centre;
 * 37-47 and 67 nose; 48-59 outer lips from the left corner; 60-66 inner lips). A missing, recycled or tiny bitmap
 * has no face: the result is null.
 */
package com.facedetect.asmlibrary;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class FaceDetector {
    /** Smallest side, in pixels, of a bitmap that can hold a face. */
    public static final int MIN_SIZE = 32;

    /** Template landmarks in a unit face box (x, y pairs), apart from the contour, which is computed. */
    private static final double[] TEMPLATE = {
            // 15-20 left brow, 21-26 right brow
            0.14, 0.32, 0.20, 0.29, 0.27, 0.28, 0.33, 0.28, 0.38, 0.29, 0.42, 0.31,
            0.58, 0.31, 0.62, 0.29, 0.67, 0.28, 0.73, 0.28, 0.80, 0.29, 0.86, 0.32,
            // 27-31 left eye, 32-36 right eye
            0.20, 0.42, 0.30, 0.39, 0.40, 0.42, 0.30, 0.45, 0.30, 0.42,
            0.80, 0.42, 0.70, 0.39, 0.60, 0.42, 0.70, 0.45, 0.70, 0.42,
            // 37-47 nose
            0.46, 0.45, 0.42, 0.58, 0.40, 0.63, 0.44, 0.66, 0.50, 0.67, 0.56, 0.66,
            0.60, 0.63, 0.58, 0.58, 0.54, 0.45, 0.46, 0.62, 0.54, 0.62,
            // 48-59 outer lips, 60-66 inner lips
            0.35, 0.80, 0.40, 0.77, 0.45, 0.76, 0.50, 0.77, 0.55, 0.76, 0.60, 0.77,
            0.65, 0.80, 0.60, 0.84, 0.55, 0.86, 0.50, 0.865, 0.45, 0.86, 0.40, 0.84,
            0.45, 0.795, 0.50, 0.80, 0.55, 0.795, 0.55, 0.81, 0.50, 0.815, 0.45, 0.81, 0.50, 0.805,
            // 67 nose tip
            0.50, 0.62 };

    public static ArrayList<FacePoint> detect(String path, Bitmap bitmap, int height, int width) {
        if (bitmap == null || bitmap.isRecycled() || Math.min(width, height) < MIN_SIZE) {
            return null;
        }
        // The face box: 60% of the width, 5:4 high, at most 80% of the height, centred.
        double faceWidth = Math.min(width * 0.6, height * 0.8 / 1.25);
        double faceHeight = faceWidth * 1.25;
        double left = (width - faceWidth) / 2;
        double top = (height - faceHeight) / 2;
        ArrayList<FacePoint> points = new ArrayList<>(68);
        for (int i = 0; i <= 14; i++) {
            double t = Math.PI * i / 14;
            points.add(new FacePoint(left + faceWidth * (0.5 - 0.5 * Math.cos(t)), top + faceHeight * (0.3 + 0.7 * Math.sin(t))));
        }
        for (int i = 0; i < TEMPLATE.length; i += 2) {
            points.add(new FacePoint(left + faceWidth * TEMPLATE[i], top + faceHeight * TEMPLATE[i + 1]));
        }
        return points;
    }
}
