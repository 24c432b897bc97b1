/*
 * Stand-in for the native face-landmark library com.facedetect.asmlibrary (not served): an eye, its centre and box.
 */
package com.facedetect.asmlibrary;

import android.graphics.RectF;

public class EyeObject {
    public FacePoint center;
    public RectF rect;

    public EyeObject(FacePoint center, RectF rect) {
        this.center = center;
        this.rect = rect;
    }
}
