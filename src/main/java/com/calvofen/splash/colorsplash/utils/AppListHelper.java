/*
 * Builds the list of installed apps to offer the user and holds static values that the rest of the
 * program reads and writes. getUserApps asks the PackageManager for every installed application
 * and keeps each one that is not a system app or is a system app that has been updated. It wraps
 * each kept app in a new AppItem and returns a fresh list. It does not store that list in
 * installedApps or change any other field.
 */
package com.calvofen.splash.colorsplash.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public final class AppListHelper {
    public static String activityKey = "projectActivity";
    /**
     * Both arrays hold four entries, so code that pairs them by index relies on their lengths
     * staying equal.
     */
    public static String[] packageNames = {"me.example.promosaic", "com.photo.collage.photo.grid", "com.nice.camera", "com.camera.ocamera"};
    public static String[] appLabels = {"Blur Photos", "CH Play", "Nice Camera", "O Camera"};
    public static int selectedIndex = 0;
    public static String positionKey = "position";
    public static String imagesKey = "images";
    public static int mode = 0;
    public static ArrayList<AppItem> installedApps = new ArrayList<>();
    public static boolean showSystemApps = true;
    public static boolean isLoading = false;
    public static boolean isProcessing = false;
    public static int count;

    /**
     * Loads an icon and label for each kept app on the calling thread, so the cost grows with the
     * number of installed apps. The result is an empty list, never null, when nothing matches.
     */
    public static ArrayList<AppItem> getUserApps(Context context) {
        ArrayList<AppItem> arrayList = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        packageManager.getInstalledPackages(8192);
        List<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(1024);
        for (ApplicationInfo applicationInfo : installedApplications) {
            // Updated system apps or non-system apps
            if ((applicationInfo.flags & 128) != 0 || (applicationInfo.flags & 1) == 0) {
                AppItem appItem = new AppItem();
                appItem.icon = applicationInfo.loadIcon(packageManager);
                appItem.label = applicationInfo.loadLabel(packageManager).toString();
                appItem.packageName = applicationInfo.packageName;
                arrayList.add(appItem);
            }
        }
        return arrayList;
    }
}
