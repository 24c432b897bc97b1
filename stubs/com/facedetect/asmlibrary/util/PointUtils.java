/*
 * Stand-in for the native face-landmark library com.facedetect.asmlibrary (not served): point helpers.
 */
package com.facedetect.asmlibrary.util;

import com.facedetect.asmlibrary.FacePoint;

public class PointUtils {
    public static float distance(FacePoint a, FacePoint b) {
        double dx = a.x - b.x;
        double dy = a.y - b.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
