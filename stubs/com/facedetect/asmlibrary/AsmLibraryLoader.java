/*
 * Stand-in for the native face-landmark library com.facedetect.asmlibrary (not served): the loader of its native
 * code. The stand-in is plain Java, so there is nothing to load.
 */
package com.facedetect.asmlibrary;

public class AsmLibraryLoader {
    public static void init() {
    }
}
