/*
 * Composes a photo over a replaceable background inside a FrameLayout with three inflated
 * children: a center-cropped background ImageView, a ShadowView and a SquareImageView for the
 * photo. setBitmap fits the photo into the view with a centering and scaling matrix, and it builds
 * a small square background copy on a worker thread. Drags, pinches and two-finger rotations then
 * edit that single matrix. onDraw pushes the matrix to the photo and, in shadow mode, to the
 * shadow. The background can come from a blur (setBlurRadius), a solid color, or a gradient or
 * texture image. Each change cross-fades from previousBitmap to displayBitmap, and getSaveBitmap
 * renders the whole view into a new bitmap.
 */
package com.melvozo.squarephoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.common.image.AppConfig;
import com.melvozo.squarephoto.R;
import com.base.common.helper.TouchGeometry;
import com.mibenex.blurphoto.util.BitmapUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 绘制画布 背景图在底部 前景图在中间
 */
public class SquareLayoutView extends FrameLayout {

    /**
     * 前景图
     */
    public Bitmap sourceBitmap;

    /**
     * 背景图
     */
    public Bitmap backgroundBitmap;

    /**
     * 最后一次显示的背景图
     */
    public Bitmap previousBitmap;

    /**
     * 显示的背景图
     */
    public Bitmap displayBitmap;
    /**
     * 模糊背景图
     */
    public Bitmap blurBitmap;
    public Bitmap tempBitmap;
    public Bitmap scaledBitmap;
    public Bitmap cropBitmap;

    /**
     * 背景颜色值
     */
    private int backgroundColor;
    /**
     * 渐变图drawable资源id
     */
    private int gradientResId;
    /**
     * 纹理图drawable资源id
     */
    private int textureResId;
    /**
     * 渐变图路径
     */
    private String gradientPath;
    /**
     * 纹理图路径
     */
    private String texturePath;
    /**
     * 显示阴影Flag
     */
    private boolean shadowVisible = false;
    /**
     * 是否需要更新前景图
     */
    public boolean needsCompress = true;
    /**
     * 宽度
     */
    private int viewWidth;
    /**
     * 一半宽度
     */
    private int halfSize;
    /**
     * 背景模糊半径
     */
    private int blurRadius;
    /**
     * 渐变动画时长
     */
    public int transitionDuration = 600;

    /**
     * 当前背景状态
     */
    public STATUS status = STATUS.BLUR;

    /**
     * 背景图View
     */
    public ImageView backgroundImageView;

    /**
     * 前景图View
     */
    public SquareImageView foregroundImageView;

    /**
     * 阴影绘制View
     */
    private ShadowView shadowView;

    /**
     * 阴影边框
     */
    private Rect shadowBounds;
    /**
     * 布局比例
     */
    private float ratio = 1.0f;
    /**
     * 前景图矩阵
     */
    private Matrix imageMatrix;

    /**
     * 是否能改变比例
     */
    private boolean changeRatioEnabled;
    /**
     * 背景图布局事件监听
     */
    private BackgroundListener listener;

    /**
     * 背景模糊任务
     */
    public Runnable blurRunnable = new Runnable() {

        // Runs on a worker thread started by setBlurRadius. It converts blurRadius from dp to
        // pixels and stores the result back into the same field. If the blur returns null, the
        // unblurred background is shown. If the blur throws, displayBitmap keeps its earlier
        // value.
        @Override
        public void run() {
            // dp转为像素
            blurRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, blurRadius,
                    getResources().getDisplayMetrics());
            try {
                // 模糊背景图
                displayBitmap = BitmapUtils.blurBitmap(backgroundBitmap, blurRadius);
                if (displayBitmap == null) {
                    displayBitmap = backgroundBitmap;
                }
                new StringBuilder("setBlurRadius() 模糊图片： ").append(displayBitmap);
            } catch (Exception e) {
                e.printStackTrace();
                blurBitmap = null;
            }
            if (SquareLayoutView.this != null) {
                // The fade and the listener call touch views, so they are posted to the UI thread.
                SquareLayoutView.this.post(new Runnable() {

                    @Override
                    public void run() {
                        transitionBackground(previousBitmap, displayBitmap, transitionDuration);
                        // previousBitmap is advanced only after the fade has started, so the next
                        // background change fades from this image.
                        previousBitmap = displayBitmap;
                        blurBitmap = displayBitmap;
                        if (SquareLayoutView.this.listener != null) {
                            SquareLayoutView.this.listener.onBlurApplied();
                        }
                    }
                });
            }
        }
    };

    /**
     * DRAG is entered on the first finger down and ZOOM on a second finger. Lifting any finger
     * returns to NONE, and in that mode moves change nothing.
     */
    private enum Mode {
        // 默认模式 拖动模式 缩放模式
        NONE, DRAG, ZOOM
    }

    /**
     * 触摸Down时记录的落点坐标
     */
    private float touchDownX;
    /**
     * The down point seeds lastTouchX and lastTouchY, so the first move measures its step from
     * where the finger landed.
     */
    private float touchDownY;
    /**
     * 触摸Move时记录的上一次的座标点，通过判断相邻两次点坐标差，方向与变化率来实现图片的移动和缩放
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * 触摸模式，依次标识无触屏操作，拖动，双指缩放模式
     */
    private Mode touchMode = Mode.NONE;
    /**
     * 双指缩放距离
     */
    private float lastDistance;
    /**
     * 双指旋转角度
     */
    private float lastAngle;
    /**
     * 双指中心点
     */
    private PointF midPoint;

    /**
     * Records which background source was chosen last. Each setter compares against it so that
     * re-choosing the same color or image is skipped.
     */
    public enum STATUS {
        // 模糊背景 纯色 渐变图 纹理图
        BLUR, COLOR, GRADIENT, TEXTURE
    }

    public SquareLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 设为false后才会调用onDraw()
        setWillNotDraw(false);
        // The inflated children get the exact size computed in onMeasure, so the background, the
        // shadow and the photo share one coordinate space.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_square_view, this);
        // 绑定背景图控件
        backgroundImageView = (ImageView) rootView.findViewById(R.id.background);
        // 剪裁中心图像的缩放类型 使其位于视图中心
        backgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 绑定前景图控件
        foregroundImageView = (SquareImageView) rootView.findViewById(R.id.bitmap);
        // 使用标准matrix缩放 此缩放类型不会保存原始图像纵横比，因此图像可能会被拉伸或挤压
        foregroundImageView.setScaleType(ImageView.ScaleType.MATRIX);
        // 初始化阴影边框
        shadowBounds = new Rect();
        // 绑定中心图的缩放矩阵 后续用于缩放和偏移中心图
        imageMatrix = new Matrix();
        // 绑定阴影绘制View
        shadowView = (ShadowView) rootView.findViewById(R.id.shadow);

    }

    /**
     * Fits the largest box of the given width-to-height ratio into the size offered. For example,
     * with 1080×1920 offered and ratio 1, 0.5625 ≤ 1 keeps width 1080 and height becomes 1080.
     * With 1920×1080 offered, width becomes 1080. With ratio 4/3 on 1080×1920, height is
     * round(1080 / 1.333) = 810. A ratio of 0 keeps the full offered width and height.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureWidth = getMeasuredWidth();
        int measureHeight = getMeasuredHeight();
        // 宽高比大于目标比例
        if (measureWidth * 1.0f / measureHeight > ratio) {
            // 以高度为基准
            measureWidth = measureHeight;
        }
        if (ratio != 0) {
            // 以宽度为基准计算高度
            if (getMeasuredWidth() * 1.0f / getMeasuredHeight() <= ratio) {
                measureHeight = Math.round(measureWidth * 1.0f / ratio);
            } else {
                measureWidth = Math.round(measureHeight * ratio);
            }
        } else {
            measureWidth = getMeasuredWidth();
        }
        setMeasuredDimension(measureWidth, measureHeight);
        // 获取子View数量
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY));
        }
    }

    /**
     * The layout params must already exist and be FrameLayout.LayoutParams, or the cast fails.
     * setLayoutParams requests a new layout, so onMeasure runs again with the new ratio.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        FrameLayout.LayoutParams params = (LayoutParams) getLayoutParams();
        // 视图重力方向为居中
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
        invalidate();
    }

    public float getRatio() {
        return ratio;
    }

    /**
     * 设置是否能改变图片比例
     */
    public void setIsChangeRatio(final boolean bool) {
        this.changeRatioEnabled = bool;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * halfSize is the side length of every generated background square, for example 540 for a 1080
     * px wide view. If a photo arrived before layout, its background and matrix are built here on
     * the UI thread.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        // 背景图边长为宽度的一半
        halfSize = viewWidth / 2;
        if (sourceBitmap != null) {
            // 未设置更改比例
            if (!changeRatioEnabled) {
                // 压缩背景图
                getCompressBackgroundBitmap();
                // A bitmap set before the first layout gets its blur here, as setBitmap does after layout.
                if (listener != null) {
                    listener.onBitmapSet();
                }
            }
            backgroundImageView.setImageBitmap(backgroundBitmap);
            foregroundImageView.setImageBitmap(sourceBitmap);
            updateImageMatrix();
            foregroundImageView.setImageMatrix(imageMatrix);
            invalidate();
        }
    }

    /**
     * Until a background has been chosen, the plain compressed background is used both as the fade
     * start and as the fade end.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        if (displayBitmap == null) {
            previousBitmap = backgroundBitmap;
            displayBitmap = backgroundBitmap;
        }
        long startTime = System.currentTimeMillis();
        // Each draw pass builds a new cross-fade drawable and restarts it.
        if (displayBitmap != null && !displayBitmap.isRecycled()) {
            // 背景渐变过程
            transitionBackground(previousBitmap, displayBitmap, transitionDuration);
        }
        long endTime = System.currentTimeMillis();
        new StringBuilder("背景图绘制时间： ").append(endTime - startTime);
        // The shadow receives the photo's own bounds and the same matrix, so it stays aligned with
        // the photo after any drag, zoom or rotation.
        if (shadowVisible) {
            shadowView.setMatrix(imageMatrix);
            shadowView.setShadowRect(shadowBounds);
            shadowView.invalidate();
        }
        // The matrix is pushed on every draw so that edits made in onTouchEvent reach the
        // foreground view.
        foregroundImageView.setImageMatrix(imageMatrix);
    }

    /**
     * Before the first layout viewWidth is 0, so this only stores the photo and onSizeChanged
     * finishes the work. Once needsCompress is false, sourceBitmap is kept and the passed bitmap
     * only rebuilds the background.
     */
    public void setBitmap(final Bitmap bitmap) {
        if (needsCompress) {
            sourceBitmap = bitmap;
        }
        if (sourceBitmap != null && viewWidth != 0) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // 尝试创建缩略图
                    // byte输出流 用于保存压缩数据
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    // The threshold is a PNG of at least 1025 × 1024 = 1,049,600 bytes. A PNG one
                    // byte smaller gives 1,049,599 / 1024 = 1024 and keeps the PNG bytes.
                    if (byteArrayOutputStream.toByteArray().length / 1024 > 1024) {// 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
                        byteArrayOutputStream.reset();
                        // 以50%质量压缩为JPEG 存到byte输出流中
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                    }
                    // 传入byte数组创建一个输入流
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                            byteArrayOutputStream.toByteArray());
                    // Decoding takes two passes: the first reads only the width and height into
                    // options, and the second decodes pixels at the chosen sample size.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // true时只解析宽高 不返回位图
                    options.inJustDecodeBounds = true;
                    // RGB_565每个像素用两个字节
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    // 只解析尺寸信息
                    BitmapFactory.decodeStream(byteArrayInputStream, null, options);
                    // 数值为false才会去真正解析位图
                    options.inJustDecodeBounds = false;
                    // 获取原始宽高
                    int originWidth = options.outWidth;
                    int originHeight = options.outHeight;
                    float maxValue;
                    int be = 1;
                    // 最大边长为视图宽度的一半
                    if (bitmap.getWidth() < bitmap.getHeight()) {
                        // Both branches give half the view width. The integer division happens
                        // before the float conversion, so viewWidth 1081 gives 540.
                        maxValue = viewWidth / 2;
                    } else {
                        maxValue = viewWidth / 2;
                    }
                    // 宽度大于高度 以宽度计算缩小比例
                    if (originWidth > originHeight && originWidth > maxValue) {
                        // For a 4000×3000 photo and maxValue 540, be = (int) (4000 / 540) = 7.
                        // BitmapFactory rounds a sample size down to a power of two, so 4 is used
                        // and the decode is 1000×750. A square photo matches neither branch and is
                        // decoded at full size.
                        be = (int) (options.outWidth / maxValue);
                        // 高度大于宽度 以高度计算缩小比例
                    } else if (originWidth < originHeight && originHeight > maxValue) {
                        be = (int) (options.outHeight / maxValue);
                    }
                    if (be <= 0) {
                        be = 1;
                    }
                    // 采样率
                    options.inSampleSize = be;
                    // 通过输出流获取位图
                    Bitmap thumbnail = BitmapFactory.decodeStream(
                            new ByteArrayInputStream(byteArrayOutputStream.toByteArray()), null, options);
                    new StringBuilder("compressBackgroundBitmap width: ").append(thumbnail.getWidth());
                    new StringBuilder("compressBackgroundBitmap height: ").append(thumbnail.getHeight());
                    // 将缩略图裁剪成正方形
                    int curWidth = thumbnail.getWidth();
                    int curHeight = thumbnail.getHeight();
                    Bitmap cropBitmap = null;
                    // Takes the centered square. For 1000×750, x = round(250 / 2) = 125, giving a
                    // 750×750 crop that is then scaled to halfSize, for example 540×540.
                    if (curWidth < curHeight) {// 纵向裁剪
                        cropBitmap = Bitmap.createBitmap(thumbnail, 0,
                                Math.round((curHeight - curWidth) / (2 * 1.0f)), curWidth, curWidth);
                    } else if (curWidth > curHeight) { // 横向剪裁
                        cropBitmap = Bitmap.createBitmap(thumbnail,
                                Math.round((curWidth - curHeight) / (2 * 1.0f)), 0, curHeight, curHeight);
                    } else if (curWidth == curHeight) {// 正方形直接赋值，不进行裁剪
                        cropBitmap = thumbnail;
                    }
                    // The old background is recycled only when it is not one of the two images the
                    // current fade is drawing.
                    if (backgroundBitmap != null && !backgroundBitmap.isRecycled()
                            && backgroundBitmap != previousBitmap && backgroundBitmap != displayBitmap) {
                        backgroundBitmap.recycle();
                    }
                    // 缩放成halfSize正方形
                    backgroundBitmap = Bitmap.createScaledBitmap(cropBitmap, halfSize, halfSize, true);
                    // The intermediates are recycled unless one of them is itself the final
                    // background, as can happen when no crop or scale was needed.
                    if (thumbnail != null && !thumbnail.isRecycled() && thumbnail != backgroundBitmap) {
                        thumbnail.recycle();
                    }
                    if (cropBitmap != null && !cropBitmap.isRecycled() && cropBitmap != backgroundBitmap) {
                        cropBitmap.recycle();
                    }
                    // The fit is computed on this worker thread and published to the foreground in
                    // the posted runnable below.
                    if (needsCompress) {
                        // 更新前景图和前景图区域
                        updateImageMatrix();
                    }
                    SquareLayoutView.this.post(new Runnable() {

                        @Override
                        public void run() {
                            // 更新背景图和前景图
                            backgroundImageView.setImageBitmap(backgroundBitmap);
                            foregroundImageView.setImageBitmap(sourceBitmap);
                            foregroundImageView.setImageMatrix(imageMatrix);
                            if (listener != null) {
                                listener.onBitmapSet();
                            }
                            // Clearing the flag makes later setBitmap calls keep the current photo
                            // and matrix and only rebuild the background.
                            needsCompress = false;
                        }
                    });
                    SquareLayoutView.this.postInvalidate();
                }
            }).start();
        }
    }

    /**
     * 设置图像矩阵
     */
    private void updateImageMatrix() {
        // 根据绘制的图像大小设置封装类型
        int drawableWidth = sourceBitmap.getWidth();
        // shadowBounds holds the photo in its own pixel coordinates, because the shadow is drawn
        // through the same matrix as the photo.
        int drawableHeight = sourceBitmap.getHeight();
        shadowBounds.set(0, 0, drawableWidth, drawableHeight);
        // 重置转换matrix
        imageMatrix.reset();
        // 设置偏移量 使照片居中显示
        imageMatrix.postTranslate((getWidth() - drawableWidth) / 2, (getHeight() - drawableHeight) / 2);
        // For example, a 4000×3000 photo in a 1080×1080 view is first translated by (-1460, -960)
        // so its center sits at 540,540. The scale is min(0.27, 0.36) = 0.27 about that center,
        // which leaves a 1080×810 photo with its top at y = 135. Integer division in the
        // translation drops a half pixel when the difference is odd.
        int drawableWidth2 = sourceBitmap.getWidth();
        int drawableHeight2 = sourceBitmap.getHeight();
        // 图片和视图的宽高比例
        float scale = Math.min(getWidth() * 1.0f / drawableWidth2, getHeight() * 1.0f / drawableHeight2);
        // 将图片等比例缩放到画布绘制大小 并让图片在视图居中显示
        imageMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
    }

    /**
     * 压缩前景图生成背景图
     */
    private void getCompressBackgroundBitmap() {
        // 尝试创建缩略图
        // byte输出流 用于保存压缩数据
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // 100表示不压缩 将压缩后的bitmap存到byte输出流中
        sourceBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        // 如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
        if (byteArrayOutputStream.toByteArray().length / 1024 > 1024) {
            // 重置byte流
            byteArrayOutputStream.reset();
            // 以50%质量压缩为JPEG 放入byte流中
            sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
        }
        // 将byte流转换成输入流
        ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        // Uses the same PNG/JPEG re-encoding and sample-size rule as setBitmap, but runs on the
        // calling thread. It neither crops nor scales to halfSize, so the background view's
        // CENTER_CROP does the fitting.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // true只返回bitmap的大小(width和height) 不会返回bitmap
        options.inJustDecodeBounds = true;
        // RGB_565每个像素用两个字节 ARGB_8888每个像素用四个字节存储
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // 通过解析流信息 满足条件后将信息保存到options中
        BitmapFactory.decodeStream(inputStream, null, options);
        // 数值为false才会去真正解析位图
        options.inJustDecodeBounds = false;
        // 获取原始宽高
        int originWidth = options.outWidth;
        int originHeight = options.outHeight;
        // 最大边长为视图宽度的一半
        float maxValue;
        int be = 1;
        if (originWidth < originHeight) {
            maxValue = viewWidth / 2;
        } else {
            maxValue = viewWidth / 2;
        }
        // 根据解析出来的位图和最大边长比较 获取缩放比例
        // 宽度大于高度 以宽度计算缩小比例
        if (originWidth > originHeight && originWidth > maxValue) {
            be = (int) (options.outWidth / maxValue);
            // 高度大于宽度 以高度计算缩小比例
        } else if (originWidth < originHeight && originHeight > maxValue) {
            be = (int) (options.outHeight / maxValue);
        }
        if (be <= 0) {
            be = 1;
        }
        // 采样率
        options.inSampleSize = be;
        // 通过输出流创建位图对象
        backgroundBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()),
                null, options);
        new StringBuilder("mBackgroundBitmap width: ").append(backgroundBitmap.getWidth());
        new StringBuilder("mBackgroundBitmap height: ").append(backgroundBitmap.getHeight());
        new StringBuilder("mBackgroundBitmap: ").append(backgroundBitmap);
    }

    /**
     * 设置背景模糊半径
     * 
     * @param blurRadius 模糊半径
     */
    public void setBlurRadius(final int blurRadius) {
        // The radius is in dp and the runnable converts it. Each call starts a new thread that
        // blurs whatever backgroundBitmap holds at that moment.
        this.blurRadius = blurRadius;
        new Thread(blurRunnable).start();
    }

    /**
     * 背景过渡效果
     * 
     * @param previous 上一次的背景图
     * @param current 当前的背景图
     * @param duration 过渡时长
     */
    public final void transitionBackground(final Bitmap previous, final Bitmap current, final int duration) {
        // Must run on the UI thread because it sets a drawable and shows a toast. If either bitmap
        // is missing or recycled, the background turns white instead of fading.
        if (previous == null || previous.isRecycled() || current == null || current.isRecycled()) {
            ColorDrawable drawable = new ColorDrawable(Color.WHITE);
            backgroundImageView.setImageDrawable(drawable);
            Toast.makeText(getContext(), "Image setting error, please try again", Toast.LENGTH_LONG).show();
        } else {
            BitmapDrawable[] bitmapDrawables = new BitmapDrawable[2];
            bitmapDrawables[0] = new BitmapDrawable(getResources(), previous);
            bitmapDrawables[1] = new BitmapDrawable(getResources(), current);
            TransitionDrawable transitionDrawable = new TransitionDrawable(bitmapDrawables);
            backgroundImageView.setImageDrawable(transitionDrawable);
            // 设置图片过渡的时间
            transitionDrawable.startTransition(duration);
        }
    }

    /**
     * 设置背景颜色
     * 
     * @param color 颜色
     */
    @Override
    public void setBackgroundColor(final int color) {
        // The first call always runs, because status starts as BLUR. It must come after layout,
        // since a halfSize of 0 cannot create a bitmap.
        if (backgroundColor != color || status != STATUS.COLOR) {
            backgroundColor = color;
            // 设置当前状态为纯色背景图
            setStatus(STATUS.COLOR);
            // 新建一个背景图
            displayBitmap = Bitmap.createBitmap(halfSize, halfSize, Bitmap.Config.ARGB_8888);
            // 清空原始色 填充目标色
            displayBitmap.eraseColor(color);
            // 过渡到背景图
            transitionBackground(previousBitmap, displayBitmap, transitionDuration);
            previousBitmap = displayBitmap;
        }
    }

    /**
     * 设置背景渐变图
     * 
     * @param resId 资源id
     */
    public void setBackgroundGradient(final int resId) {
        // The resource is decoded at full size and then scaled to a halfSize square, which
        // stretches any non-square image.
        if (gradientResId != resId || status != STATUS.GRADIENT) {
            gradientResId = resId;
            setStatus(STATUS.GRADIENT);
            displayBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), resId), halfSize,
                    halfSize, true);
            transitionBackground(previousBitmap, displayBitmap, transitionDuration);
            previousBitmap = displayBitmap;
        }
    }

    /**
     * 设置背景纹理图
     * 
     * @param resId 资源id
     */
    public void setBackgroundTexture(final int resId) {
        // Has the same skip rule and halfSize scaling as the gradient setter, but tracks the
        // texture id and the TEXTURE status.
        if (textureResId != resId || status != STATUS.TEXTURE) {
            textureResId = resId;
            setStatus(STATUS.TEXTURE);
            displayBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), resId), halfSize,
                    halfSize, true);
            transitionBackground(previousBitmap, displayBitmap, transitionDuration);
            previousBitmap = displayBitmap;
        }
    }

    /**
     * 设置背景渐变图
     * 
     * @param fileName 路径文件名
     */
    public void setBackgroundGradient(final String fileName) {
        // fileName must be non-null and decodable, because equals is called on it and the decoded
        // bitmap is passed straight to createScaledBitmap.
        if (!fileName.equals(gradientPath) || status != STATUS.GRADIENT) {
            gradientPath = fileName;
            setStatus(STATUS.GRADIENT);
            displayBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(fileName), halfSize, halfSize, true);
            transitionBackground(previousBitmap, displayBitmap, transitionDuration);
            previousBitmap = displayBitmap;
        }
    }

    /**
     * 设置背景纹理图
     * 
     * @param fileName 路径文件名
     */
    public void setBackgroundTexture(final String fileName) {
        // Has the same requirements as the gradient path setter. Each changed call decodes the
        // whole file again.
        if (!fileName.equals(texturePath) || status != STATUS.TEXTURE) {
            texturePath = fileName;
            setStatus(STATUS.TEXTURE);
            displayBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(fileName), halfSize, halfSize, true);
            transitionBackground(previousBitmap, displayBitmap, transitionDuration);
            previousBitmap = displayBitmap;
        }
    }

    /**
     * Every event is consumed, so touches never reach views behind this layout.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        float curTouchX = event.getX();
        float curTouchY = event.getY();
        // 表示触摸事件的类型
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // 单点按下
            case MotionEvent.ACTION_DOWN:
                touchDownX = curTouchX;
                touchDownY = curTouchY;
                touchMode = Mode.DRAG;
                lastTouchX = touchDownX;
                lastTouchY = touchDownY;
                break;

            // 单点抬起
            case MotionEvent.ACTION_UP:
                touchMode = Mode.NONE;
                break;

            // 多点按下
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = Mode.ZOOM;
                // Distance and angle are taken at the second finger down, so each move applies
                // only the change since the previous event.
                lastDistance = TouchGeometry.pointerDistance(event);
                lastAngle = TouchGeometry.getRotation(event);
                // 计算双指中心点
                float midX = (event.getX(0) + event.getX(1)) * 0.5f;
                float midY = (event.getY(0) + event.getY(1)) * 0.5f;
                midPoint = new PointF(midX, midY);
                break;

            // 多点抬起
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = Mode.NONE;
                break;

            // 点击中且拖动时
            case MotionEvent.ACTION_MOVE:
                // 判断是拖动还是缩放
                // 计算x,y方向的位移分量
                float moveDx = curTouchX - lastTouchX;
                float moveDy = curTouchY - lastTouchY;
                if (touchMode == Mode.DRAG) {
                    // postTranslate moves in screen pixels after the existing scale and rotation,
                    // so a drag follows the finger at any zoom.
                    imageMatrix.postTranslate(moveDx, moveDy);
                } else if (touchMode == Mode.ZOOM) {
                    float newDistance = TouchGeometry.pointerDistance(event);
                    // For example, fingers moving from 200 px to 250 px apart give a scale of
                    // 1.25. The scale and the rotation both pivot on halfSize,halfSize, which is
                    // the view center when the view is square.
                    float scale = newDistance / lastDistance;
                    imageMatrix.postScale(scale, scale, halfSize, halfSize);
                    lastDistance = newDistance;
                    // 计算旋转角度
                    float newAngle = TouchGeometry.getRotation(event);
                    float deltaAngle = newAngle - lastAngle;
                    imageMatrix.postRotate(deltaAngle, halfSize, halfSize);
                    lastAngle = newAngle;
                }
                // The last point is updated in zoom mode too, so returning to a drag does not
                // jump.
                lastTouchX = curTouchX;
                lastTouchY = curTouchY;
                invalidate();
                // Any move marks the composition as changed since the last save.
                AppConfig.isSaved = false;
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * 获取前景图
     * 
     * @return 前景图
     */
    public Bitmap getBitmap() {
        return sourceBitmap;
    }

    /**
     * 设置背景类型
     * 
     * @param status STATUS.BLUR STATUS.COLOR STATUS.GRADIENT STATUS.TEXTURE
     */
    public void setStatus(final STATUS status) {
        // Only records the status. The background itself is changed by the setter that calls this.
        if (this.status != status) {
            new StringBuilder("setStatus() 设置状态： mCurrentStatus: ").append(status);
            this.status = status;
        }
    }

    /**
     * 设置前景图阴影
     */
    public void setShadowMode(final boolean visible) {
        // Turns on both halves of the effect together: the inset on the photo and the visible
        // shadow view. GONE also removes the shadow view from layout.
        shadowVisible = visible;
        foregroundImageView.setShadowMode(visible);
        if (shadowVisible) {
            shadowView.setVisibility(View.VISIBLE);
        } else {
            shadowView.setVisibility(View.GONE);
        }
        invalidate();
    }

    /**
     * 获取保存图片
     * 
     * @return 保存图片
     */
    public Bitmap getSaveBitmap() {
        // 创建一个与视图同尺寸的位图
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // 绑定一个Canvas画布 并将bitmap设置到画布上
        Canvas c = new Canvas(bitmap);
        // Draws the view and all its children at view size. The view must already be laid out,
        // since a zero width or height cannot create the bitmap.
        c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        draw(c);
        return bitmap;
    }

    /**
     * onBitmapSet fires after a new photo has been set up, either in onSizeChanged or in the
     * runnable that setBitmap posts. onBlurApplied fires on the UI thread right after a blur fade
     * starts.
     */
    public void setListener(final BackgroundListener listener) {
        this.listener = listener;
    }

    /**
     * 背景图设置接口
     */
    public interface BackgroundListener {

        /**
         * 应用模糊时调用
         */
        void onBlurApplied();

        /**
         * 图片设置时调用
         */
        void onBitmapSet();

    }
}
