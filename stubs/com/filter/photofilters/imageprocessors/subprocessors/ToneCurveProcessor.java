/*
 * Stand-in for the photo-filter library's tone curve step (com.filter.photofilters, not served):
 * curves through the given points (linear between them) for all channels, then for red, green
 * and blue; a null curve leaves its channel as it is.
 */
package com.filter.photofilters.imageprocessors.subprocessors;

import com.filter.photofilters.geometry.Point;
import com.filter.photofilters.imageprocessors.SubFilter;

public class ToneCurveProcessor implements SubFilter {
    private final int[] rgbCurve;
    private final int[] redCurve;
    private final int[] greenCurve;
    private final int[] blueCurve;

    public ToneCurveProcessor(Point[] rgb, Point[] red, Point[] green, Point[] blue) {
        rgbCurve = table(rgb);
        redCurve = table(red);
        greenCurve = table(green);
        blueCurve = table(blue);
    }

    private static int[] table(Point[] points) {
        if (points == null || points.length == 0) {
            return null;
        }
        int[] table = new int[256];
        for (int v = 0; v < 256; v++) {
            Point lower = points[0];
            Point upper = points[points.length - 1];
            for (Point p : points) {
                if (p.x <= v && p.x >= lower.x) {
                    lower = p;
                }
                if (p.x >= v && p.x <= upper.x) {
                    upper = p;
                }
            }
            float y = upper.x == lower.x ? lower.y
                    : lower.y + (upper.y - lower.y) * (v - lower.x) / (upper.x - lower.x);
            table[v] = Math.max(0, Math.min(255, Math.round(y)));
        }
        return table;
    }

    @Override
    public void process(int[] pixels) {
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = (c >> 16) & 0xFF;
            int g = (c >> 8) & 0xFF;
            int b = c & 0xFF;
            if (rgbCurve != null) {
                r = rgbCurve[r];
                g = rgbCurve[g];
                b = rgbCurve[b];
            }
            if (redCurve != null) {
                r = redCurve[r];
            }
            if (greenCurve != null) {
                g = greenCurve[g];
            }
            if (blueCurve != null) {
                b = blueCurve[b];
            }
            pixels[i] = (c & 0xFF000000) | (r << 16) | (g << 8) | b;
        }
    }
}
