/*
 * Holds sizing state for a frame overlay. From a target width and height it allocates an output
 * bitmap and canvas, picks a direction from the aspect ratio, and derives an offset and a scale
 * against a 640 by 640 reference. It also builds frame file names from filePrefix and frameName,
 * and decodes those files from the frame directory.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.brinelin.imageeditlibrary.editimage.assets.ShapeAssets;

import java.io.File;

/**
 * 如何计算 Frame 的大小
 */
public final class FrameHelper {
    /**
     * None marks a non-positive size.
     */
    public enum Direction {
        // 方向,不知道，竖直，水平
        None, Horizontal, Vertical
    }

    // Frame 大小
    private int width, height;

    Paint paint;

    public Bitmap fullBitmap; // 满幅的 Frame
    public Bitmap leftBitmap, topBitmap, rightBitmap, bottomBitmap;

    /**
     * Reference size for scale: the frame's shorter side is divided by 640.
     */
    private final int baseWidth = 640,
            baseHeight = 640;

    /**
     * Static, so each FrameHelper built overwrites these for all instances.
     */
    public static String storageDir;
    public static String externalDir;

    private FrameHelper(FrameView shapeCoverView) {
        Context context = shapeCoverView.getContext().getApplicationContext();
        storageDir = ShapeAssets.getShapeFramePath(context);
        externalDir = ShapeAssets.getShapeTexturePath(context);
    }

    /**
     * 构造函数
     *
     * @param shapeCoverView
     * @param width          frame的大小
     * @param height
     */
    public FrameHelper(FrameView shapeCoverView, int width, int height) {
        this(shapeCoverView);

        this.width = width;
        this.height = height;

        // createBitmap throws unless width and height are positive.
        outputBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        outputCanvas = new Canvas(outputBitmap);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        matrix = new Matrix();

        // Direction must be computed first, because computeScaleFactor reads it.
        computeDirection();
        computeScaleFactor();
    }

    public Bitmap outputBitmap // 显示结果的bitmap
            ;

    Canvas outputCanvas // 绘制生成 outputBitmap 的画布
            ;

    Matrix matrix;

    Direction direction = Direction.None;
    float scale;
    /**
     * offset 为偏移单位(y轴), 为剪切的时候记录 x,y 轴的偏移位置
     */
    float offset;

    /**
     * 计算Frame 的方向
     */
    private void computeDirection() {
        if (width > 0 && height > 0) {
            // Equal sides count as vertical. Example: 600 by 800 gives Vertical with offset 100,
            // half the extra height; 800 by 600 gives Horizontal with offset 100.
            if (width <= height) {
                direction = Direction.Vertical;
                offset = Math.round((height - width) * 0.5f);
            } else if (height < width) {
                direction = Direction.Horizontal;
                offset = Math.round((width - height) * 0.5f);
            }
        } else {
            direction = Direction.None;
        }
        new StringBuilder("computeDirection():  mDirection = ").append(direction);
    }

    /**
     * 计算缩放比例
     */
    private void computeScaleFactor() {
        // For both directions the scale is the shorter side over 640; example: 600 by 800 gives
        // 0.9375.
        if (direction == Direction.None) {
            scale = 0;
        } else if (direction == Direction.Vertical) {
            // 等比缩小
            scale = 1.0f * width / baseWidth;
        } else if (direction == Direction.Horizontal) {
            // 等比例缩小
            scale = 1.0f * height / baseHeight;
        }

        new StringBuilder("computeScaleFactor():  mScale = ").append(scale);
    }

    String basePath = storageDir, filePrefix = "shape_frame_", frameName;

    public final Bitmap loadFrame(String filename) {
        Bitmap result;

        try {
            new StringBuilder("path: ").append(basePath).append(File.separator).append(filename);
            // decodeFile returns null for files it cannot decode, and any exception or
            // OutOfMemoryError also yields null, so callers must check the result.
            result = BitmapFactory.decodeFile(basePath + File.separator + filename);
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * frameName must be set before these names are built; string concatenation would otherwise
     * insert the text null.
     */
    public final String getFrameFileName() {
        return filePrefix + frameName + ".png";
    }

    final String getLeftFileName() {
        return filePrefix + frameName + "_left.png";
    }

    final String getTopFileName() {
        return filePrefix + frameName + "_top.png";
    }

    final String getRightFileName() {
        return filePrefix + frameName + "_right.png";
    }

    final String getBottomFileName() {
        return filePrefix + frameName + "_bottom.png";
    }


    public static void recycleBitmap(final Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
