/*
 * Stand-in for the photo-filter library (com.filter.photofilters, not served): one step of a
 * Filter, working on the ARGB pixels of a bitmap in place.
 */
package com.filter.photofilters.imageprocessors;

public interface SubFilter {
    void process(int[] pixels);
}
