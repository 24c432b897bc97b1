package com.ss.camera;

/**
 * Colours the camera panels set in code (ARGB).
 */
public class ThemeColors {
    public static final int darkBackground = 0xFF000000;
    /**
     * Alpha 0x80 makes this half-opaque black; normalColor has alpha 0, so it is fully
     * transparent.
     */
    public static final int barBackground = 0x80000000;
    public static final int normalColor = 0x00000000;
    public static final int selectedColor = 0xFFFFD900;
}
