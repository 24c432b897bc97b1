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
        float amount = Math.min(Math.max(strength, 0), 100) / 100f;
        if (radius > 0) {
            for (int j = Math.max(0, y - radius); j < Math.min(height, y + radius + 1); j++) {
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
                    float t = distance / radius - 1;
                    float factor = 1 - t * t * amount;
                    int sx = Math.min(width - 1, Math.max(0, Math.round(x + dx * factor)));
                    int sy = Math.min(height - 1, Math.max(0, Math.round(y + dy * factor)));
                    dst[j * width + i] = src[sy * width + sx];
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(dst, 0, width, 0, 0, width, height);
        return result;
    }

    /** Spreads the mesh vertices evenly over the bitmap, row by row, as drawBitmapMesh expects. */
    public static void initMesh(Bitmap bitmap, float[] mesh) {
        float bmpWidth = bitmap.getWidth(), bmpHeight = bitmap.getHeight();
        int index = 0;
        for (int y = 0; y < meshHeight + 1; y++) {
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
        float warpFactor = (float) Math.sqrt((endX - startX) * (endX - startX) + (endY - startY) * (endY - startY));
        for (int i = 0; i < meshArrayLength; i += 2) {
            float diffX = mesh[i] - startX, diffY = mesh[i + 1] - startY;
            float unchanged = diffX * diffX + diffY * diffY;
            float distance = (float) Math.sqrt(unchanged);
            if (distance < circleR) {
                double factor = (circleR * circleR - unchanged) * (circleR * circleR - unchanged)
                        / ((circleR * circleR - unchanged + warpFactor * warpFactor) * (circleR * circleR
                                - unchanged + warpFactor * warpFactor));
                mesh[i] = (float) ((endX - startX) * factor + mesh[i]);
                mesh[i + 1] = (float) ((endY - startY) * factor + mesh[i + 1]);
            }
        }
    }
}
