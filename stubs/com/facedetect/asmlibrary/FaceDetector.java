/*
 * Stand-in for the native face-landmark library com.facedetect.asmlibrary (not served). The native library fits a
 * 68-point active shape model to the face in the photo; this stand-in finds the face as the box of the skin-coloured
 * pixels, checks that the box has eyes (pixels that are not skin where the eyes belong) and places a frontal
 * template face of the same 68-point layout in that box (0-14 contour, 7 the chin; 15-26 brows; 27-31 left eye: left
 * corner, top, right corner, bottom, centre; 32-36 right eye: outer corner, top, inner corner, bottom, centre;
 * 37-47 and 67 nose; 48-59 outer lips from the left corner; 60-66 inner lips). A missing, recycled or tiny bitmap
 * has no face, and so has a picture without skin or without eyes in it (a plain one): the result is null.
 */
package com.facedetect.asmlibrary;

import android.graphics.Bitmap;
import android.graphics.Color;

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
        // The face box: the bounding box of the skin pixels, sampled on a grid.
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int step = Math.max(1, Math.min(w, h) / 200);
        int minX = w, minY = h, maxX = -1, maxY = -1, skin = 0, samples = 0;
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step) {
                samples++;
                if (isSkin(bitmap.getPixel(x, y))) {
                    skin++;
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        if (skin < samples / 50 || maxX - minX < MIN_SIZE || maxY - minY < MIN_SIZE) {
            return null;
        }
        // Landmarks go into the width x height the caller asks for.
        double sx = width / (double) w, sy = height / (double) h;
        double left = minX * sx, top = minY * sy;
        double faceWidth = (maxX - minX + 1) * sx, faceHeight = (maxY - minY + 1) * sy;
        ArrayList<FacePoint> points = new ArrayList<>(68);
        for (int i = 0; i <= 14; i++) {
            double t = Math.PI * i / 14;
            points.add(new FacePoint(left + faceWidth * (0.5 - 0.5 * Math.cos(t)), top + faceHeight * (0.3 + 0.7 * Math.sin(t))));
        }
        for (int i = 0; i < TEMPLATE.length; i += 2) {
            points.add(new FacePoint(left + faceWidth * TEMPLATE[i], top + faceHeight * TEMPLATE[i + 1]));
        }
        // A face has eyes: in each eye box (27-30, 32-35) a tenth of the pixels or more are not skin.
        if (!hasEye(bitmap, points, 27, 29, 28, 30, sx, sy) || !hasEye(bitmap, points, 34, 32, 33, 35, sx, sy)) {
            return null;
        }
        return points;
    }

    /** A common RGB skin rule: reddish, not grey, not too dark. */
    private static boolean isSkin(int color) {
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        return r > 95 && g > 40 && b > 20 && max - min > 15 && r - g > 15 && r > b;
    }

    private static boolean hasEye(Bitmap bitmap, ArrayList<FacePoint> points, int left, int right, int top, int bottom,
            double sx, double sy) {
        int x0 = (int) (points.get(left).x / sx), x1 = (int) (points.get(right).x / sx);
        int y0 = (int) (points.get(top).y / sy), y1 = (int) (points.get(bottom).y / sy);
        int other = 0, all = 0;
        for (int y = Math.max(0, y0); y <= Math.min(bitmap.getHeight() - 1, y1); y++) {
            for (int x = Math.max(0, x0); x <= Math.min(bitmap.getWidth() - 1, x1); x++) {
                all++;
                if (!isSkin(bitmap.getPixel(x, y))) {
                    other++;
                }
            }
        }
        return all > 0 && other * 10 >= all;
    }
}
