/*
 * Stand-in for the native face-landmark library com.facedetect.asmlibrary (not served): one landmark of a face.
 */
package com.facedetect.asmlibrary;

public class FacePoint {
    public double x;
    public double y;

    public FacePoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
