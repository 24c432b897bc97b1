/*
 * Plain holder for one installed app's icon, display label and package name.
 */
package com.calvofen.splash.colorsplash.utils;

import android.graphics.drawable.Drawable;

public final class AppItem {
    public Drawable icon;
    public String label;
    public String packageName;
}
