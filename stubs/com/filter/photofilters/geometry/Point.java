/*
 * Stand-in for the photo-filter library's curve point (com.filter.photofilters, not served):
 * one control point of a tone curve, input level x to output level y, both 0..255.
 */
package com.filter.photofilters.geometry;

public class Point {
    public float x;
    public float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
