/*
 * Holds process-wide mutable static settings shared between screens, such as the display density
 * the start screen writes and bitmap decoding reads. It also holds promo app names and package
 * names in two arrays that match by index, four entries each.
 */
package com.mibenex.blurphoto.util;

import java.util.ArrayList;

public final class AppConfig {
    public static boolean debugMode = false;
    public static String extraImages = "images";
    public static String extraPosition = "position";
    public static String projectActivityTag = "projectActivity";
    public static String[] promoAppNames = new String[]{"Blur Photos", "CH Play", "Nice Camera", "O Camera"};
    public static String[] promoPackages = new String[]{"me.example.promosaic", "com.photo.collage.photo.grid", "com.nice.camera", "com.camera.ocamera"};
    /**
     * Stays 0 until BlurStartActivity.onCreate sets it; 0 falls in the lower-density branch of
     * decodeSampled.
     */
    public static int screenDensity = 0;
    public static ArrayList<Object> selectedItems = new ArrayList<>();
    public static int selectedIndex = 0;
    public static boolean showTips = true;
    public static boolean trialMode = false;
}
