package com.seu.magicfilter.utils;

import android.content.Context;

/**
 * Stand-in for the MagicFilter GL library's context holder (the library is not served): the camera
 * screen sets it in onCreate and clears it in onDestroy.
 */
public class MagicParams {
    public static Context context;
}
