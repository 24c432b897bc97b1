package com.melvozo.squarephoto;

/**
 * Background choices of the square editor: the solid colours (hex without '#') and how many files
 * of the downloaded gradient and texture packs may be picked.
 */
public final class BackgroundData {
    /**
     * Six hex digits each, as RRGGBB; prefix '#' before passing one to Color.parseColor.
     */
    public static String[] colors = new String[] {
            "FFFFFF", "000000", "9E9E9E", "F44336", "E91E63", "9C27B0", "673AB7", "3F51B5",
            "2196F3", "03A9F4", "00BCD4", "009688", "4CAF50", "8BC34A", "CDDC39", "FFEB3B",
            "FFC107", "FF9800", "FF5722", "795548", "607D8B", "FCE4EC", "E8F5E9", "FFF8E1"
    };
    /**
     * Public and not final, so a change here is seen by every later reader.
     */
    public static int gradientCount = 30;
    public static int textureCount = 30;
}
