/*
 * Holds the current rotation and a reference rotation in degrees as shared static state, where -1
 * in baseRotation means no reference is set.
 */
package com.brinelin.imageeditlibrary.editimage.utils;

/**
 * 当前旋转角度与参照角度
 */
public final class RotationState {

    public static int rotation = 0;
    public static int baseRotation = -1;

    /**
     * @return 是否旋转了90,270度
     */
    public static boolean isRotated90() {
        // Java's % keeps the sign, so -90 yields -90 and this returns false.
        return rotation % 180 == 90;
    }

    /**
     * @return 是否旋转了90,270度
     */
    public static boolean isOrthogonal() {
        // Example: a base of 0 with a rotation of 270 gives true, and it is always false while the
        // base is -1.
        return baseRotation != -1 &&
                (Math.abs(rotation - baseRotation) == 90
                        || Math.abs(rotation - baseRotation) == 270);
    }

    public static void reset() {
        rotation = 0;
        baseRotation = -1;
    }
}
