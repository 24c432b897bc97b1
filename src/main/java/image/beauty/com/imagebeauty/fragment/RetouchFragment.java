/*
 * Removes small blemishes by painting over them on the shared main image. A touch listener set in
 * onActivityCreated turns each finger lift into a bitmap point through the inverse image matrix
 * and picks a radius from the bitmap size. retouch then fills that disk with the average colour of
 * a ring just outside it. sourceBitmap is edited in place and shown again after each tap;
 * resetState and onDestroyView recycle it.
 */
package image.beauty.com.imagebeauty.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.image.common.util.BitmapUtil;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;

/**
 * 祛斑祛痘：点按图片上的斑点，用周围的皮肤颜色填平
 */
public final class RetouchFragment extends BaseFragment {
    public BeautyActivity activity;
    /** 可编辑的原图副本 */
    public Bitmap sourceBitmap;
    private View rootView;

    public static RetouchFragment newInstance() {
        return new RetouchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_beauty_retouch, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity is read here without a check, so it must be assigned before this callback runs.
        activity.mainImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a finger lift counts, and only while selectedIndex is 8 and an unrecycled
                // copy exists. Returning false leaves the event to the image view's own handling.
                if (activity == null || activity.selectedIndex != 8 || sourceBitmap == null || sourceBitmap.isRecycled()
                        || event.getActionMasked() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // View point -> bitmap point through the inverse of the image matrix.
                Matrix inverse = new Matrix();
                activity.mainImageView.getImageViewMatrix().invert(inverse);
                float[] point = { event.getX(), event.getY() };
                inverse.mapPoints(point);
                // One fortieth of the shorter side, never below 4: a 1200 x 800 bitmap gives 20,
                // and a 100 x 100 one gives 4.
                int radius = Math.max(4, Math.min(sourceBitmap.getWidth(), sourceBitmap.getHeight()) / 40);
                retouch((int) point[0], (int) point[1], radius);
                activity.mainImageView.setImageBitmap(sourceBitmap);
                activity.compareButton.setVisibility(View.VISIBLE);
                return false;
            }
        });
    }

    /**
     * 把(x, y)周围半径radius的圆填成圆外一圈像素的平均色，边缘渐变
     */
    void retouch(int x, int y, int radius) {
        int width = sourceBitmap.getWidth(), height = sourceBitmap.getHeight();
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return;
        }
        // Averages the ring whose squared distance lies in (radius², (radius + 2)²], e.g. (16, 36]
        // for radius 4, skipping pixels outside the bitmap. The ring lies outside the disk written
        // below, so the average comes from unchanged pixels.
        long r = 0, g = 0, b = 0, count = 0;
        for (int j = y - radius - 2; j <= y + radius + 2; j++) {
            for (int i = x - radius - 2; i <= x + radius + 2; i++) {
                int d2 = (i - x) * (i - x) + (j - y) * (j - y);
                if (i >= 0 && j >= 0 && i < width && j < height && d2 > radius * radius && d2 <= (radius + 2) * (radius + 2)) {
                    int color = sourceBitmap.getPixel(i, j);
                    r += color >> 16 & 0xFF;
                    g += color >> 8 & 0xFF;
                    b += color & 0xFF;
                    count++;
                }
            }
        }
        // count is 0 only when the whole ring falls outside the bitmap; returning then avoids
        // dividing by zero.
        if (count == 0) {
            return;
        }
        for (int j = Math.max(0, y - radius); j <= Math.min(height - 1, y + radius); j++) {
            for (int i = Math.max(0, x - radius); i <= Math.min(width - 1, x + radius); i++) {
                float d = (float) Math.sqrt((i - x) * (i - x) + (j - y) * (j - y));
                if (d <= radius) {
                    // Full fill inside 60% of the radius, then a linear fade to 0 at the edge:
                    // with radius 20, d of 12 or less gives 1, d = 16 gives 0.5, and d = 20 gives
                    // 0.
                    float amount = d < radius * 0.6f ? 1f : (radius - d) / (radius * 0.4f);
                    int color = sourceBitmap.getPixel(i, j);
                    int nr = (int) ((color >> 16 & 0xFF) * (1 - amount) + r / count * amount);
                    int ng = (int) ((color >> 8 & 0xFF) * (1 - amount) + g / count * amount);
                    int nb = (int) ((color & 0xFF) * (1 - amount) + b / count * amount);
                    // The averages are truncated by long division, and the pixel's alpha is kept;
                    // setPixel needs sourceBitmap to be mutable.
                    sourceBitmap.setPixel(i, j, color & 0xFF000000 | nr << 16 | ng << 8 | nb);
                }
            }
        }
    }

    /**
     * 退出祛斑：丢弃副本
     */
    public void resetState() {
        BitmapUtil.recycle(sourceBitmap);
        sourceBitmap = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BitmapUtil.recycle(sourceBitmap);
        activity = null;
        rootView = null;
    }
}
