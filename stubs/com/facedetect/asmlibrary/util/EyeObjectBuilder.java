/*
 * Stand-in for the native face-landmark library com.facedetect.asmlibrary (not served): builds the two eyes from the
 * landmarks (left eye 27-30 around centre 31, right eye 32-35 around centre 36).
 */
package com.facedetect.asmlibrary.util;

import android.graphics.RectF;

import com.facedetect.asmlibrary.EyeObject;
import com.facedetect.asmlibrary.FacePoint;

import java.util.ArrayList;

public class EyeObjectBuilder {
    public static EyeObject[] build(ArrayList<FacePoint> points) {
        return new EyeObject[] { eye(points, 27, 31), eye(points, 32, 36) };
    }

    private static EyeObject eye(ArrayList<FacePoint> points, int first, int center) {
        RectF rect = new RectF((float) points.get(first).x, (float) points.get(first).y,
                (float) points.get(first).x, (float) points.get(first).y);
        for (int i = first + 1; i < center; i++) {
            rect.union((float) points.get(i).x, (float) points.get(i).y);
        }
        return new EyeObject(points.get(center), rect);
    }
}
