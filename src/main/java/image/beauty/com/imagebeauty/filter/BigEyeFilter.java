package image.beauty.com.imagebeauty.filter;

import android.graphics.Bitmap;

import com.facedetect.asmlibrary.FacePoint;

/**
 * 大眼与瘦脸的像素变形：局部放大（大眼）和网格变形（瘦脸）
 */
public final class BigEyeFilter {
    /** 网格的列数和行数 */
    public static final int DEFAULT_COLS = 40;
    public static final int DEFAULT_ROWS = 40;
    public static final int meshWidth = DEFAULT_COLS;
    public static final int meshHeight = DEFAULT_ROWS;
    /** 网格顶点数组长度：每个顶点一对 x,y */
    public static final int meshArrayLength = (meshWidth + 1) * (meshHeight + 1) * 2;

    /** Set to stop a running computation early; the next task clears it. */
    public static volatile boolean cancelled;

    /**
     * Enlarges the circle of the given radius around (x, y): each pixel inside takes the colour of a point
     * nearer the centre, the more so the nearer it lies to the centre. strength 0..100 sets how much. Returns a
     * new bitmap and leaves the input untouched.
     */
    public static Bitmap enlargeEye(Bitmap bitmap, int x, int y, int radius, int strength) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] src = new int[width * height];
        bitmap.getPixels(src, 0, width, 0, 0, width, height);
        int[] dst = src.clone();
        // Out-of-range strength is clamped, so amount is always 0..1.
        float amount = Math.min(Math.max(strength, 0), 100) / 100f;
        // A radius of 0 or less returns an unchanged copy and keeps the division in t from
        // dividing by zero.
        if (radius > 0) {
            // Both loops are clipped to the bitmap; the + 1 makes the far edge of the square
            // inclusive.
            for (int j = Math.max(0, y - radius); j < Math.min(height, y + radius + 1); j++) {
                // On cancel the rows done so far are kept and a partly changed bitmap is still
                // returned.
                if (cancelled) {
                    break;
                }
                for (int i = Math.max(0, x - radius); i < Math.min(width, x + radius + 1); i++) {
                    float dx = i - x;
                    float dy = j - y;
                    float distance = (float) Math.sqrt(dx * dx + dy * dy);
                    if (distance >= radius) {
                        continue;
                    }
                    // t runs from -1 at the centre to 0 at the edge, so factor is 1 - amount at
                    // the centre and 1 at the edge, where pixels stay put. E.g. amount 0.5 at half
                    // the radius: t = -0.5, factor 0.875, so the colour comes from 7/8 of the
                    // distance.
                    float t = distance / radius - 1;
                    float factor = 1 - t * t * amount;
                    // Sampled between pixels, so that a small strength (a manual tap's 5) still moves the edges.
                    dst[j * width + i] = sample(src, width, height, x + dx * factor, y + dy * factor);
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(dst, 0, width, 0, 0, width, height);
        return result;
    }

    /** The colour at (fx, fy), mixed from the four pixels around it. */
    private static int sample(int[] src, int width, int height, float fx, float fy) {
        // Clamping keeps sources near the border inside the array; x1 and y1 repeat the last
        // column or row there.
        fx = Math.min(width - 1, Math.max(0, fx));
        fy = Math.min(height - 1, Math.max(0, fy));
        int x0 = (int) fx, y0 = (int) fy;
        int x1 = Math.min(width - 1, x0 + 1), y1 = Math.min(height - 1, y0 + 1);
        float ax = fx - x0, ay = fy - y0;
        int p00 = src[y0 * width + x0], p10 = src[y0 * width + x1], p01 = src[y1 * width + x0], p11 = src[y1 * width + x1];
        int color = 0;
        // Each 8-bit channel, alpha included, is mixed on its own. Rounded results stay within
        // 0..255, so the shifted channels never overlap.
        for (int shift = 0; shift < 32; shift += 8) {
            float top = (p00 >>> shift & 0xFF) * (1 - ax) + (p10 >>> shift & 0xFF) * ax;
            float bottom = (p01 >>> shift & 0xFF) * (1 - ax) + (p11 >>> shift & 0xFF) * ax;
            color |= Math.round(top * (1 - ay) + bottom * ay) << shift;
        }
        return color;
    }

    /** Spreads the mesh vertices evenly over the bitmap, row by row, as drawBitmapMesh expects. */
    public static void initMesh(Bitmap bitmap, float[] mesh) {
        float bmpWidth = bitmap.getWidth(), bmpHeight = bitmap.getHeight();
        int index = 0;
        for (int y = 0; y < meshHeight + 1; y++) {
            // The last row and column land exactly on the bottom and right edges; e.g. width 800
            // gives a step of 20.
            float fy = y * bmpHeight / meshHeight;
            for (int x = 0; x < meshWidth + 1; x++) {
                float fx = x * bmpWidth / meshWidth;
                mesh[index * 2] = fx;
                mesh[index * 2 + 1] = fy;
                index++;
            }
        }
    }

    /**
     * Pulls the vertices within circleR of start towards end, the falloff constant being the distance of the
     * two points (as SlimFaceView's automatic warp).
     */
    public static void warpMesh(FacePoint start, FacePoint end, int circleR, float[] mesh) {
        float startX = (float) start.x, startY = (float) start.y;
        float endX = (float) end.x, endY = (float) end.y;
        // warpFactor is the length of the drag, e.g. 20 for start (0,0) and end (12,16).
        float warpFactor = (float) Math.sqrt((endX - startX) * (endX - startX) + (endY - startY) * (endY - startY));
        // The loop steps by two, x then y of each vertex, and touches only the first
        // meshArrayLength floats.
        for (int i = 0; i < meshArrayLength; i += 2) {
            float diffX = mesh[i] - startX, diffY = mesh[i + 1] - startY;
            float unchanged = diffX * diffX + diffY * diffY;
            float distance = (float) Math.sqrt(unchanged);
            if (distance < circleR) {
                // factor = ((R² - d²) / (R² - d² + w²))²: 0 on the circle's edge and largest at
                // start. E.g. R 100, w 20, d 0: (10000 / 10400)² ≈ 0.92, so the vertex moves 92%
                // of the drag.
                double factor = (circleR * circleR - unchanged) * (circleR * circleR - unchanged)
                        / ((circleR * circleR - unchanged + warpFactor * warpFactor) * (circleR * circleR
                                - unchanged + warpFactor * warpFactor));
                mesh[i] = (float) ((endX - startX) * factor + mesh[i]);
                mesh[i + 1] = (float) ((endY - startY) * factor + mesh[i + 1]);
            }
        }
    }
}
