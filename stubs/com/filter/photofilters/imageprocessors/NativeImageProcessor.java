/*
 * Stand-in for the photo-filter library's native entry (com.filter.photofilters, not served):
 * the processing here is plain Java, so it is always available.
 */
package com.filter.photofilters.imageprocessors;

public final class NativeImageProcessor {
    public static boolean isSupported() {
        return true;
    }
}
