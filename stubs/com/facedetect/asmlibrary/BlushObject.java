/*
 * Stand-in for the native face-landmark library com.facedetect.asmlibrary (not served): a cheek box for blush.
 */
package com.facedetect.asmlibrary;

import android.graphics.RectF;

public class BlushObject {
    public RectF rect;

    public BlushObject(RectF rect) {
        this.rect = rect;
    }
}
