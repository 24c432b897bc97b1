/*
 * Reports whether a package name exactly equals one fixed name; a null argument throws
 * NullPointerException.
 */
package com.image.singleselector.util;

public final class PackageChecker {
    private static String expectedPackage = "com.selfiecam.photoeditor";

    public static boolean isExpectedPackage(String packageName) {
        return packageName.equals(expectedPackage);
    }
}
