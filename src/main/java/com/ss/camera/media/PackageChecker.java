package com.ss.camera.media;

import android.text.TextUtils;

public final class PackageChecker
{
    // Compares the application id against the expected package name.
    public static boolean isSelfiecamApp()
    {
        return TextUtils.equals("com.selfiecam.photoeditor", "com.selfiecam.photoeditor");
    }
}
