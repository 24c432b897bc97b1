package com.telvivo.photolib.FreePath.util;

/**
 * Utility class for vector calculations.  This is not thread-safe.
 */
public final class PointF2 {

    /**
     * The x-component of this vector.
     */
    public float x;

    /**
     * The y-component of this vector.
     */
    public float y;

    public PointF2() {
    }

    public PointF2(float x, float y) {
        this.x = x;
        this.y = y;
    }
    
    /**
     * Copies values only; later changes to the argument do not affect this point.
     */
    public PointF2(PointF2 point) {
        set(point.x, point.y);
    }

    /**
     * Returns true if the given point has the same x and y coordinates as this
     * point.
     * 
     * @param o
     *            the point to test for equality.
     * @return true if the point has the same x and y coordinates as this point.
     */
    @Override
    public final boolean equals(Object o) {
        boolean isEqual = false;
        // The null check is redundant with instanceof but harmless.
        if (null != o && o instanceof PointF2) {
            final PointF2 point = (PointF2)o;
            final float pX = point.x;
            final float pY = point.y;
            isEqual = this.x == pX && this.y == pY;
        }
        return isEqual;
    }

    /**
     * Offset the point by the specified amount.
     * 
     * @param dx
     *            The amount to add to the point's x-coordinate
     * @param dy
     *            The amount to add to the point's y-coordinate
     */
    public final void offset(float dx, float dy) {
        x += dx;
        y += dy;
    }

    /**
     * Sets the point's x and y coordinates.
     * 
     * @param x
     *            the point's new x-coordinate.
     * @param y
     *            the point's new y-coordinate.
     */
    public final void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public final String toString() {
        final int initialSize = 32;
        StringBuilder sb = new StringBuilder(initialSize);
        // Prints as "PointF(x, y)" despite the class name.
        sb.append("PointF(").append(x).append(", ").append(y).append(")");
        return sb.toString();
    }

}
