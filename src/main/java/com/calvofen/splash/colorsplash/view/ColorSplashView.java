/*
 * Shows a photo as an opaque grayscale layer and lets the user paint strokes that bring back the
 * source colours, a tinted version of them, or grayscale over them, with pinch zoom, one-finger
 * panning and a magnifier popup. setSrcPath decodes and rotates the image and builds the grayscale
 * layer. onLayout fits the image into displayRect. onTouchEvent maps touch points through
 * displayRect into image pixels, so every Path is stored in image space. Finished strokes are kept
 * in strokes and burned into historyBitmap on touch-up, while the stroke in progress is
 * re-rendered into strokeOverlay on each move. onDraw stacks those layers scaled into displayRect,
 * and a touch must begin with ACTION_DOWN because the move and up branches rely on the
 * currentStroke created there.
 */
package com.calvofen.splash.colorsplash.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.calvofen.splash.colorsplash.R;
import com.calvofen.splash.colorsplash.activity.SplashMainActivity;
import com.calvofen.splash.colorsplash.utils.AppListHelper;
import com.mibenex.blurphoto.util.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ColorSplashView extends View {
    /**
     * Stroke under the finger: created on ACTION_DOWN, extended on each ACTION_MOVE, then drawn
     * into historyBitmap and set to null on ACTION_UP.
     */
    private ActiveStroke currentStroke;
    public int screenWidth;
    private int screenHeight;
    /**
     * View size from the last onLayout; stays 0 until an image is loaded, because onLayout returns
     * early without one.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Right edge of the view in parent coordinates, used as the magnifier's x position when it has
     * to leave the top-left corner.
     */
    private int viewRight;
    /**
     * Side of the square magnifier crop and popup, one sixth of the screen height, for example 320
     * on a 1920-pixel-high screen.
     */
    private int magnifierSize;
    /**
     * Only its stroke width is read, to pad the invalidated area during moves; strokes are drawn
     * with their own paints.
     */
    Paint strokePaint;

    private Context context;

    /**
     * Holds the growing path and its own Paint for the stroke in progress. The Path is in image
     * pixel coordinates, and the same Path object is shared with a PathStroke on touch-down, so
     * points added later also reach the strokes list.
     */
    final class ActiveStroke {
        public Path path;
        public Paint paint;
        public int strokeWidth;
        public int blurRadius;
        public int alpha;

        public ActiveStroke(int erodeRadius, int erossoinAlpha, int eraseWidth, Paint paint) {
            this.paint = paint;
            path = new Path();
            strokeWidth = eraseWidth;
            blurRadius = erodeRadius;
            alpha = erossoinAlpha;
        }

        /**
         * Appends a straight segment; the CornerPathEffect set on the paint before drawing rounds
         * the joints between these segments.
         */
        public final void addPoint(float x, float y) {
            path.lineTo(x, y);
        }
    }

    /**
     * Committed stroke as replayed by redrawStrokes; onTouchEvent sets type to 1 for a stroke that
     * paints the source image and 2 for one that paints the grayscale layer.
     */
    public final class PathStroke {
        public Path path;
        public Paint paint;
        public int type;

        public PathStroke(Path obj, Paint paint, int type) {
            this.path = obj;
            this.paint = paint;
            this.type = type;
        }
    }

    /**
     * Where the image is drawn, in view coordinates; onLayout sets it to a centred fit, then
     * panning and pinch zoom move and resize it. Its size divided by the image size is the scale
     * that maps touch points into image pixels.
     */
    public Rect displayRect;
    public Rect unusedRect;
    /**
     * Brush width in view pixels; onTouchEvent converts it to image pixels with displayScale on
     * each touch-down.
     */
    public float strokeWidth = 50;
    /**
     * True when the view is wider or taller than the image, which picks a different width
     * conversion on ACTION_DOWN.
     */
    private boolean scaledDown;
    private int sourceRotation;
    public int imageWidth;
    public int imageHeight;
    private Bitmap sourceBitmap;
    /**
     * Opaque grayscale copy of sourceBitmap, drawn first in onDraw and used as the shader for type
     * 2 strokes.
     */
    private Bitmap coverLayer;

    public Mode mode;
    /**
     * Fit scale from onLayout: the smaller of view width over image width and view height over
     * image height.
     */
    public float displayScale;
    public int unusedHeight;

    /**
     * Committed strokes in drawing order; redrawStrokes replays them to rebuild historyBitmap.
     */
    public List<PathStroke> strokes;

    /**
     * Image-sized layer holding only the stroke in progress, re-rendered on every move and shown
     * only while drawing is true.
     */
    private Bitmap strokeOverlay;
    /**
     * Image-sized layer of all committed strokes, drawn above the grayscale layer; historyCanvas
     * draws into it.
     */
    private Bitmap historyBitmap;
    private Canvas historyCanvas;
    /**
     * True paints the source colours back as type 1 strokes; false paints the grayscale layer over
     * them as type 2.
     */
    private boolean erase = true;
    private float downX, downY;
    public final int MODE_PATH_ID = 1;
    public final int MODE_SHAPE_ID = 2;
    private Effect effect;
    /**
     * Shader over sourceBitmap reused by every non-colour type 1 stroke; setSrcPath resets it so a
     * new image gets a new shader.
     */
    private BitmapShader blurShader = null;
    /**
     * While true, touch-down records no stroke and moves add no points; set by zoom-mode panning
     * and by a second finger.
     */
    private boolean moving = false;
    /**
     * True from a second finger going down until a pointer goes up; moves then zoom and pan
     * instead of drawing.
     */
    private boolean scaling = false;
    /**
     * Finger distance and midpoint from the previous pinch event, compared with the current ones
     * to get the zoom factor and pan offset.
     */
    private float lastSpacing;
    private PointF lastMidPoint;

    /**
     * Cleared when a second finger lands, so zoom-mode panning stops for the rest of that gesture;
     * set again on the next zoom-mode touch-down.
     */
    private boolean allowMove = true;
    /**
     * Last touch position for zoom-mode panning; each move offsets displayRect by the difference
     * and stores the new position.
     */
    private float zoomStartX;
    private float zoomStartY;
    private boolean zoomMode = false;

    public static enum Mode {
        PATH,
    }

    public static enum Effect {
        BLUR,
    }

    /**
     * Area invalidated after a move, in view coordinates, reused across moves.
     */
    private final RectF dirtyRect = new RectF();
    private int baseColor;
    private int baseStrokeWidth;
    private Paint defaultPaint;
    private int radius;
    private boolean drawing = false;
    /**
     * Whole number of view widths the zoomed image spans, from integer division; pinch growth
     * stops once it passes 2.
     */
    private int zoomLevel = 0;
    /**
     * Latest touch point in view coordinates, used to centre the magnifier crop and the optional
     * circle.
     */
    private float touchX, touchY;
    public boolean magnifierEnabled = false;
    /**
     * Track which side the magnifier was last moved to, so it is dismissed once when it has to
     * jump to the other side; hideMagnifier resets both.
     */
    private boolean leftEdgeShown = true;
    private boolean rightEdgeShown = true;
    private boolean colorMode = false;
    /**
     * Alpha applied to colour-mode strokes, 0 to 255; 127 is about half.
     */
    private int paintAlpha = 127;
    private int blurRadius = 5;
    /**
     * Cleared, and undoCount reset to 0, on every touch-down, so starting a stroke drops anything
     * pending there.
     */
    public List<PathStroke> undoStrokes = null;
    public int undoCount = 0;

    /**
     * Colour whose hue, saturation and brightness tint strokes in colour mode.
     */
    private int paintColor = 0xff3fa6f5;

    private boolean needDrawCircle = false;

    public ColorSplashView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ColorSplashView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        init();
    }

    /**
     * Sets up the paints, the PATH mode and BLUR effect, and the magnifier size from the screen
     * height; context must already be assigned, because this reads the window manager and inflates
     * the magnifier layout.
     */
    private void init() {
        this.strokes = new ArrayList();
        baseStrokeWidth = 6;
        baseColor = 0xff2a5caa;
        this.defaultPaint = new Paint();
        this.defaultPaint.setAntiAlias(true);
        this.defaultPaint.setStyle(Paint.Style.STROKE);
        this.defaultPaint.setStrokeWidth(baseStrokeWidth);
        this.defaultPaint.setColor(baseColor);
        radius = 0x19;
        circlePaint = new Paint();
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setPathEffect(new CornerPathEffect(10));
        this.strokePaint.setStrokeWidth(strokeWidth);
        this.strokePaint.setAntiAlias(true);
        this.displayRect = new Rect();
        setWillNotDraw(false);
        this.mode = Mode.PATH;
        this.effect = Effect.BLUR;

        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        this.magnifierSize = this.screenHeight / 6;

        magnifierView = LayoutInflater.from(context).inflate(R.layout.magnifier_popuwindow, null);
        magnifierImage = (ImageView) magnifierView.findViewById(R.id.iv_magnifier);
    }

    private PopupWindow magnifierPopup;
    private View magnifierView;
    private Bitmap magnifierBitmap;
    private ImageView magnifierImage;

    /**
     * Creates the popup on first use, then shows it at the given x just below the activity's top
     * layout; context must be a SplashMainActivity or the cast throws.
     */
    private void showMagnifier(int location) {
        if (magnifierPopup == null) {
            int width = (int) (screenHeight / 6);
            int height = (int) (screenHeight / 6);
            magnifierPopup = new PopupWindow(magnifierView, width, height, false);
            magnifierView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            Drawable bg = context.getResources().getDrawable(R.drawable.more_dialog_background_big_white);
            magnifierPopup.setBackgroundDrawable(bg);
        }
        if (magnifierBitmap != null) {
            magnifierImage.setImageBitmap(magnifierBitmap);
        }
        magnifierPopup.showAtLocation(((SplashMainActivity) this.context).topLayout, Gravity.NO_GRAVITY, location,
                ((SplashMainActivity) this.context).topLayout.getHeight());
    }

    /**
     * Recycles the previous crop before replacing it, so one magnifier bitmap is kept; the
     * rectangle must lie inside screenBitmap or createBitmap throws.
     */
    private Bitmap cropBitmap(Bitmap screenBitmap, int x, int y, int w, int h) {
        if (magnifierBitmap != null) {
            magnifierBitmap.recycle();
        }
        magnifierBitmap = Bitmap.createBitmap(screenBitmap, x, y, w, h);
        return magnifierBitmap;
    }

    /**
     * 源路径
     *
     * @param path
     */
    public void setSrcPath(String path) {
        // Resets everything tied to the previous image (layers, shader, strokes, current stroke),
        // then decodes a downsampled, rotated copy; a missing file leaves the current state
        // untouched.
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (coverLayer != null) {
            coverLayer.recycle();
            coverLayer = null;
        }

        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }

        if (historyBitmap != null) {
            historyBitmap.recycle();
            historyBitmap = null;
        }

        if (historyCanvas != null) {
            historyCanvas = null;
        }

        strokes.clear();

        if (currentStroke != null) {
            currentStroke = null;
        }

        if (blurShader != null) {
            blurShader = null;
        }

        sourceRotation = BitmapUtils.getExifRotation(path);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels, so the sample
        // size can be chosen first.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int optionsWidth = options.outWidth;
        int optionsHeight = options.outHeight;

        // Later tests override earlier ones, so the largest matching size wins. In this branch
        // 4000×3000 passes the >720, >1500 and >3000 tests and ends with 6, and 1000×800 ends with
        // 2. An image exactly 720 wide and under 1080 high matches no test and keeps the Options
        // default.
        if (AppListHelper.count < 480) {
            if (optionsWidth < 720 && optionsHeight < 1080) {
                options.inSampleSize = 1;
            }
            if (optionsWidth > 720 | optionsHeight > 1080) {
                options.inSampleSize = 2;
            }
            if (optionsWidth > 1500 | optionsHeight > 2000) {
                options.inSampleSize = 4;
            }

            if (optionsWidth > 3000 | optionsHeight > 4000) {
                options.inSampleSize = 6;
            }
        } else {
            // In this branch 2000×1800 gets 2 and 3200×2400 gets 4, while 1280×1400 matches no
            // test.
            if (optionsWidth < 1280 && optionsHeight < 1500) {
                options.inSampleSize = 1;
            }
            if (optionsWidth > 1280 | optionsHeight > 2000) {
                options.inSampleSize = 2;
            }
            if (optionsWidth > 3000 | optionsHeight > 4000) {
                options.inSampleSize = 4;
            }
        }

        options.inJustDecodeBounds = false;
        sourceBitmap = BitmapFactory.decodeFile(path, options);
        // An undecodable file leaves a zero image size, so onLayout returns early and no layers
        // remain to draw, since the old ones were already released.
        if (sourceBitmap == null) {
            this.imageWidth = 0;
            this.imageHeight = 0;
            invalidate();
            return;
        }

        int rotation1 = sourceRotation;
        Bitmap bitmap1 = this.sourceBitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation1);

        // Applies the EXIF rotation; at 90 or 270 degrees width and height swap, which is why
        // imageWidth and imageHeight are read after this step.
        this.sourceBitmap = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), matrix, true);

        this.imageWidth = sourceBitmap.getWidth();
        this.imageHeight = sourceBitmap.getHeight();
        // The grayscale layer is built from the rotated bitmap, and requestLayout makes onLayout
        // recompute displayRect for the new size.
        this.coverLayer = getCoverLayer();
        requestLayout();
        invalidate();
    }

    /**
     * Returns the grayscale layer for the BLUR effect and null otherwise.
     */
    private Bitmap getCoverLayer() {
        if (effect == Effect.BLUR) {
            return getBlurMosaic();
        }
        return null;
    }

    /**
     * Turns every pixel into opaque gray with weights 0.3 red, 0.59 green and 0.11 blue, writing
     * that value to all three channels and dropping the source alpha. Example: red 200, green 100,
     * blue 50 gives 60 + 59 + 5.5 = 124.5, truncated to 124. Returns null when no image is loaded.
     */
    private Bitmap getBlurMosaic() {
        Bitmap blurMosaic = null;
        if (imageWidth > 0 && imageHeight > 0 && sourceBitmap != null) {
            Bitmap bitmap = sourceBitmap;
            int width = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            int[] tempArr1 = new int[(width * bitmapHeight)];
            bitmap.getPixels(tempArr1, 0, width, 0, 0, width, bitmapHeight);
            int opacity;
            int redColor;
            int greenColor;
            int blueColor;
            int j;
            // Row-major walk; the loop variable opacity is the row index.
            for (opacity = 0; opacity < bitmapHeight; opacity++) {
                for (j = 0; j < width; j++) {
                    int index = (width * opacity) + j;
                    int tempColor = tempArr1[index];
                    greenColor = (tempColor & 0xff00) >> 8;
                    redColor = (tempColor & 0xff0000) >> 16;
                    blueColor = tempColor & 0xff;
                    greenColor = (int) ((greenColor) * 0.59 + (redColor) * 0.3 + (blueColor) * 0.11);
                    tempArr1[index] = (((((greenColor << 8) | 0xff000000) | (greenColor << 16)) | greenColor));
                }
            }

            blurMosaic = Bitmap.createBitmap(width, bitmapHeight, Bitmap.Config.ARGB_8888);
            blurMosaic.setPixels(tempArr1, 0, width, 0, 0, width, bitmapHeight);
            // Called with the bitmap's own size, so the result keeps the same dimensions.
            blurMosaic = ThumbnailUtils.extractThumbnail(blurMosaic, width, bitmapHeight);
        }

        return blurMosaic;
    }

    public void setErase(boolean type) {
        this.erase = type;
    }

    /**
     * Radius of the circle drawn at the touch point when needDrawCircle is set; it does not affect
     * stroke width.
     */
    public void setRadius(int value) {
        this.radius = value;
    }

    public void setIsMove(boolean isMove) {
        this.moving = isMove;
    }

    /**
     * Resets both side flags so the next magnifier pass starts fresh; does nothing if the popup is
     * not showing.
     */
    private void hideMagnifier() {
        if (magnifierPopup != null && magnifierPopup.isShowing()) {
            leftEdgeShown = true;
            rightEdgeShown = true;
            magnifierPopup.dismiss();
        }
    }

    /**
     * When true, each touch-down starts a one-finger pan of displayRect instead of a stroke.
     */
    public void setIsZoom(boolean isZoom) {
        this.zoomMode = isZoom;
    }

    /**
     * Works in two passes: the switch handles zoom, pan and the magnifier and adds points to the
     * current stroke, then the PATH block configures the new stroke's paint on touch-down and
     * commits it on touch-up. The second pass depends on the first having created currentStroke
     * for the same ACTION_DOWN. Always consumes the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // View pixels per image pixel; touches map to image pixels as (x − displayRect.left) /
        // scale. Example: displayRect from 40 to 1040 over a 2000-pixel image gives 0.5, so a
        // touch at x 540 maps to image x 1000.
        float scaleX = (float) (displayRect.right - displayRect.left) / (float) imageWidth;
        float scaleY = (float) (displayRect.bottom - displayRect.top) / (float) imageHeight;
        int rawX = (int) ((event.getX() - (float) displayRect.left) / scaleX);
        int rawY = (int) ((event.getY() - (float) displayRect.top) / scaleY);

        // Masking strips the pointer index so a second finger's down and up reach the POINTER
        // cases.
        int motionEventId = event.getAction() & MotionEvent.ACTION_MASK;

        switch (motionEventId) {
            case MotionEvent.ACTION_DOWN: {
                touchX = event.getX();
                touchY = event.getY();
                downX = event.getX();
                downY = event.getY();
                // In zoom mode a touch-down always pans: moving is set, so the PATH block below
                // records no stroke.
                if (zoomMode) {
                    this.allowMove = true;
                    this.zoomStartX = this.touchX;
                    this.zoomStartY = this.touchY;
                    this.moving = true;
                }
                if (!this.moving) {
                    int rawImageX = (int) event.getX();
                    int rawImageY = (int) event.getY();
                    int startX;
                    int startY;
                    // Captures the view and crops a magnifierSize square centred on the touch,
                    // clamped inside the view. With a 1080-wide view and size 320, touch x 100
                    // gives −60, clamped to 0; touch x 1000 gives 840, and since 1080 − 840 ≤ 320
                    // it becomes 760.
                    if (this.magnifierEnabled) {
                        updateMagnifierBitmap();
                        startX = rawImageX - this.magnifierSize / 2;
                        if (startX <= 0) {
                            startX = 0;
                        } else if (this.viewWidth - startX <= this.magnifierSize) {
                            startX = this.viewWidth - this.magnifierSize;
                        }

                        startY = rawImageY - this.magnifierSize / 2;
                        if (startY <= 0) {
                            startY = 0;
                        } else if (this.viewHeight - startY <= this.magnifierSize) {
                            startY = this.viewHeight - this.magnifierSize;
                        }

                        this.magnifierBitmap = cropBitmap(this.screenBitmap, startX, startY, this.magnifierSize, this.magnifierSize);
                        // A touch inside the top-left square the popup would cover puts the popup
                        // at viewRight; anywhere else it sits at x 0.
                        if (rawImageX < screenHeight / 6 && rawImageY < screenHeight / 6) {
                            showMagnifier(this.viewRight);
                        } else {
                            showMagnifier(0);
                        }
                    }
                }

                if (undoStrokes != null) {
                    undoStrokes.clear();
                }
                if (undoCount != 0) {
                    undoCount = 0;
                }
                // Each stroke owns a fresh Paint because it stays in strokes and is redrawn later
                // with its own shader and width.
                Paint paint = new Paint();
                this.currentStroke = new ActiveStroke(blurRadius, paintAlpha, (int) strokeWidth, paint);
                // The path starts at the touch point converted to image pixels.
                this.currentStroke.path.moveTo(rawX, rawY);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                drawing = true;
                touchX = event.getX();
                touchY = event.getY();
                // Pans by the finger's movement since the last event, then stores the new point so
                // offsets do not add up twice.
                if (this.zoomMode && this.moving && this.allowMove) {
                    this.displayRect.offset((int) (event.getX() - this.zoomStartX), (int) (event.getY() - this.zoomStartY));
                    this.zoomStartX = event.getX();
                    this.zoomStartY = event.getY();
                    invalidate();
                }
                // Pinch handling breaks out before the magnifier and drawing code, so nothing is
                // painted while two fingers are down.
                if (scaling) {
                    float spacing;
                    if (displayRect != null && event.getPointerCount() >= 2 && viewWidth > 0) {
                        spacing = spacing(event);
                        // Spacing changes of 10 pixels or less are ignored.
                        if (Math.abs(spacing - lastSpacing) > 10) {
                            // Integer division: a rect 2.5 view widths wide gives 2. Shrinking
                            // resets it to 0 so zooming out works past that limit, while growing
                            // happens only while the rect is under three view widths.
                            zoomLevel = (displayRect.right - displayRect.left) / viewWidth;
                            float scale = spacing / lastSpacing;
                            if (scale < 1 && zoomLevel > 2) {
                                zoomLevel = 0;
                            }
                            if (zoomLevel <= 2) {
                                Rect rect = this.displayRect;
                                float newWidth = rect.width();
                                float newHeight = rect.height();
                                // Grows or shrinks the rect about its centre by the spacing ratio.
                                // Example: width 1000 and scale 1.1 give widthdiff 50, so left
                                // moves 50 left and right 50 right, for a width of 1100.
                                float widthdiff = ((float) scale * newWidth - newWidth) / 2;
                                float heightdiff = ((float) scale * newHeight - newHeight) / 2;
                                rect.left = (int) (rect.left - widthdiff);
                                rect.top = (int) (rect.top - heightdiff);
                                rect.right = (int) (widthdiff + rect.right);
                                rect.bottom = (int) (heightdiff + rect.bottom);
                            }
                        }
                        // Stored after every two-finger event, including ones whose change was
                        // ignored.
                        lastSpacing = spacing;
                    }
                    // Pans by the midpoint's movement when it shifts more than 2 pixels on either
                    // axis; smaller jitter keeps the old reference point.
                    if (lastMidPoint != null) {
                        if (Math.abs(midPoint(event).x - lastMidPoint.x) <= 2 && Math.abs(midPoint(event).y - lastMidPoint.y) <= 2) {

                        } else {
                            this.displayRect.offset((int) (midPoint(event).x - lastMidPoint.x), (int) (midPoint(event).y - lastMidPoint.y));
                            lastMidPoint = midPoint(event);
                        }
                    }
                    invalidate();
                    break;
                }
                // Magnifier update for a one-finger move, using the same clamped crop as on
                // touch-down.
                int rawImageX = (int) touchX;
                int rawImageY = (int) touchY;
                int startY;
                int startX;
                if (magnifierEnabled) {
                    updateMagnifierBitmap();

                    startX = rawImageX - magnifierSize / 2;
                    if (startX <= 0) {
                        startX = 0;
                    } else if (viewWidth - startX <= magnifierSize) {
                        startX = viewWidth - magnifierSize;
                    }

                    startY = rawImageY - magnifierSize / 2;
                    if (startY <= 0) {
                        startY = 0;
                    } else if (viewHeight - startY <= magnifierSize) {
                        startY = viewHeight - magnifierSize;
                    }

                    magnifierBitmap = cropBitmap(
                            screenBitmap, startX, startY, magnifierSize, magnifierSize);
                    // Near the top-left the popup jumps to the right edge, and near the top-right
                    // it jumps to x 0; the flags dismiss it once on each switch so it reappears at
                    // the new position.
                    if (rawImageX < screenHeight / 6 && rawImageY < screenHeight / 6) {
                        if (leftEdgeShown) {
                            leftEdgeShown = false;
                            rightEdgeShown = true;
                            if (magnifierPopup != null && magnifierPopup.isShowing()) {
                                magnifierPopup.dismiss();
                            }
                        }

                        showMagnifier(screenWidth - screenHeight / 6);
                    }

                    if (rawImageX > viewWidth - screenHeight / 6 && rawImageY < screenHeight / 6) {
                        if (rightEdgeShown) {
                            rightEdgeShown = false;
                            leftEdgeShown = true;
                            if (magnifierPopup != null && magnifierPopup.isShowing()) {
                                magnifierPopup.dismiss();
                            }
                        }
                        showMagnifier(0);
                    }
                    magnifierImage.setImageBitmap(magnifierBitmap);
                }
                // Dirty area: bounding box of the previous and current touch points in view
                // coordinates, padded when thin so the brush is covered.
                if (!moving) {
                    this.dirtyRect.left = Math.min(downX, event.getX());
                    this.dirtyRect.right = Math.max(downX, event.getX());
                    this.dirtyRect.top = Math.min(downY, event.getY());
                    this.dirtyRect.bottom = Math.max(downY, event.getY());
                    // Pad is strokePaint's width plus 5. Example: previous point (100,100) and
                    // current (110,130) give a 10×30 box; 10 ≤ 55, so it grows by 55 on each side
                    // to 120×140.
                    float halfStrokeWidth = strokePaint.getStrokeWidth() + 5;
                    if (dirtyRect.width() <= halfStrokeWidth || dirtyRect.height() <= halfStrokeWidth) {
                        dirtyRect.inset(-halfStrokeWidth, -halfStrokeWidth);
                    }
                    if (this.currentStroke != null) {
                        // Batched samples since the last event are added first, in order, so fast
                        // strokes keep their shape instead of becoming one straight segment.
                        int nPoints = event.getHistorySize();
                        int i = 0;
                        int x;
                        int y;
                        while (i < nPoints) {
                            float historicalX = event.getHistoricalX(i);
                            float historicalY = event.getHistoricalY(i);
                            x = (int) ((historicalX - (float) displayRect.left) / scaleX);
                            y = (int) ((historicalY - (float) displayRect.top) / scaleY);
                            currentStroke.addPoint(x, y);
                            i++;
                        }
                        currentStroke.addPoint(rawX, rawY);
                    }
                }
                // Rebuilds the live layer from the whole current path on every move, recycling the
                // previous layer first.
                if (drawing && imageWidth > 0 && imageHeight > 0) {
                    if (strokeOverlay != null) {
                        strokeOverlay.recycle();
                    }
                    if (drawing && currentStroke != null) {
                        strokeOverlay = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(strokeOverlay);
                        currentStroke.paint.setStyle(Paint.Style.STROKE);
                        currentStroke.paint.setAntiAlias(true);
                        currentStroke.paint.setStrokeJoin(Paint.Join.ROUND);
                        currentStroke.paint.setStrokeCap(Paint.Cap.ROUND);
                        currentStroke.paint.setPathEffect(new CornerPathEffect(10));
                        canvas.drawPath(currentStroke.path, currentStroke.paint);
                    }
                }
                // Grows the area by its own width and height on each side, tripling it; the
                // 120×140 example becomes 360×420.
                dirtyRect.inset(-dirtyRect.width(), -dirtyRect.height());
                // The next move's box starts from this point.
                this.downX = event.getX();
                this.downY = event.getY();
                invalidate((int) this.dirtyRect.left, (int) this.dirtyRect.top, (int) this.dirtyRect.right, (int) this.dirtyRect.bottom);
                break;
            }
            // Second finger: switches to pinch mode and stops both drawing and one-finger panning
            // for this gesture.
            case MotionEvent.ACTION_POINTER_DOWN: {
                allowMove = false;
                this.moving = true;
                this.scaling = true;
                this.lastSpacing = spacing(event);
                this.lastMidPoint = midPoint(event);
                hideMagnifier();
                break;
            }
            // Ends live drawing so onDraw stops showing strokeOverlay; the stroke itself is
            // committed in the PATH block below.
            case MotionEvent.ACTION_UP: {
                drawing = false;
                this.moving = false;
                hideMagnifier();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                this.scaling = false;
                break;
            }
            default:
                break;
        }

        // Unmasked action, so only the first pointer's down and up match below.
        int action = event.getAction();
        if (mode == Mode.PATH) {
            if (imageWidth > 0 && imageHeight > 0) {
                if (action == MotionEvent.ACTION_DOWN) {
                    // Converts the brush width into image pixels. When displayScale ≤ 1 the width
                    // is divided by it: 50 at scale 0.5 becomes 100 image pixels, which shows as
                    // 50 on screen. Above 1, the width is divided when scaledDown is true and
                    // multiplied otherwise.
                    if (scaledDown) {
                        if (this.displayScale > 1) {
                            currentStroke.paint.setStrokeWidth(strokeWidth / this.displayScale);
                        } else if (this.displayScale <= 1) {
                            currentStroke.paint.setStrokeWidth(strokeWidth / this.displayScale);
                        }
                    } else {
                        if (this.displayScale > 1) {
                            currentStroke.paint.setStrokeWidth(strokeWidth * this.displayScale);
                        } else if (this.displayScale <= 1) {
                            currentStroke.paint.setStrokeWidth(strokeWidth / this.displayScale);
                        }
                    }
                    // 处理bitmap大于控件size
                    float diffDisplayScale = (displayRect.right - displayRect.left) / viewWidth;
                    // diffDisplayScale comes from integer division, so it passes 1 only once the
                    // zoomed rect is at least twice the view width; the width then shrinks by that
                    // factor, for example 100 becomes 50 at 2.
                    if (diffDisplayScale > 1) {
                        currentStroke.paint.setStrokeWidth(currentStroke.paint.getStrokeWidth() / diffDisplayScale);
                    }

                    // Type 1 strokes show source pixels through a shader; because the path is in
                    // image coordinates, the shader lines up with the image without a matrix.
                    // Nothing is recorded while moving is true.
                    if (erase) {
                        if (!moving) {
                            // Tints the source under the stroke. The first matrix sets each output
                            // channel to (R+G+B) times that channel of the colour's hue at full
                            // saturation and value, the next applies the colour's saturation, and
                            // the last scales RGB by twice the colour's average channel over 255.
                            // Example: pure red has average 85, so contrast is about 0.67 and the
                            // output is red (R+G+B)·0.67 with green and blue 0.
                            if (colorMode) {
                                currentStroke.paint.setShader(new BitmapShader(sourceBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                                int color = paintColor;
                                int average = ((color >> 16 & 0xff) + (color >> 8 & 0xff) + (color & 0xff)) / 3;
                                float irri = (float) average / 255;
                                float contrast = 2f * irri;
                                float[] hsv = new float[3];
                                Color.colorToHSV(color, hsv);
                                int colors = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
                                int colorR = (colors >> 16 & 0xff);
                                int colorG = (colors >> 8 & 0xff);
                                int colorB = (colors & 0xff);
                                float mColorR = (float) colorR / 255f;
                                float mColorG = (float) colorG / 255f;
                                float mColorB = (float) colorB / 255f;

                                float[] mMatrix = new float[]{mColorR, mColorR, mColorR, 0, 0, mColorG, mColorG, mColorG, 0, 0, mColorB, mColorB, mColorB, 0, 0, 0, 0, 0, 1, 0};

                                // 色相
                                ColorMatrix tempMatrix = new ColorMatrix();
                                tempMatrix.set(mMatrix);
                                // 饱和度
                                ColorMatrix saturationMat = new ColorMatrix();
                                saturationMat.setSaturation(hsv[1]);
                                tempMatrix.postConcat(saturationMat);
                                ColorMatrix contrastMat = new ColorMatrix();
                                contrastMat.set(new float[]{contrast, 0, 0, 0, 0, 0, contrast, 0, 0, 0, 0, 0, contrast, 0, 0, 0, 0, 0, 1, 0});
                                tempMatrix.postConcat(contrastMat);
                                currentStroke.paint.setColorFilter(new ColorMatrixColorFilter(tempMatrix));
                                currentStroke.paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                                currentStroke.paint.setAlpha(paintAlpha);
                            } else {
                                // One shader serves every non-colour type 1 stroke of the current
                                // image.
                                if (blurShader == null) {
                                    blurShader = new BitmapShader(sourceBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                                }
                                currentStroke.paint.setShader(blurShader);
                                currentStroke.paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                            }
                            // Stored with the same Path object, which keeps receiving points until
                            // touch-up.
                            strokes.add(new PathStroke(currentStroke.path, currentStroke.paint, 1));
                        }
                    } else {
                        // Type 2 strokes paint the grayscale layer back, hiding earlier colour in
                        // their area.
                        if (!moving) {
                            currentStroke.paint.setShader(new BitmapShader(coverLayer, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                            currentStroke.paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                            strokes.add(new PathStroke(currentStroke.path, currentStroke.paint, 2));
                        }
                    }
                } else if (action != MotionEvent.ACTION_MOVE) {
                    // Touch-up burns the finished stroke into historyBitmap, creating the layer on
                    // first use, and clears currentStroke so later moves cannot extend it.
                    if (action == MotionEvent.ACTION_UP) {
                        if (imageWidth > 0 && imageHeight > 0) {
                            if (historyBitmap == null) {
                                historyBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                            }
                            if (historyCanvas == null) {
                                historyCanvas = new Canvas(historyBitmap);
                            }
                            if (currentStroke != null) {
                                currentStroke.paint.setStyle(Paint.Style.STROKE);
                                currentStroke.paint.setAntiAlias(true);
                                currentStroke.paint.setStrokeJoin(Paint.Join.ROUND);
                                currentStroke.paint.setStrokeCap(Paint.Cap.ROUND);
                                currentStroke.paint.setPathEffect(new CornerPathEffect(10));
                                historyCanvas.drawPath(currentStroke.path, currentStroke.paint);
                                currentStroke = null;
                            }
                        }
                        invalidate();
                    }
                }
            }
        }
        return true;
    }

    /**
     * Distance between the first two pointers; needs at least two.
     */
    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Midpoint of exactly two pointers, or null for any other count.
     */
    private static PointF midPoint(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            float x = (event.getX(1) + event.getX(0)) / 2;
            float y = (event.getY(1) + event.getY(0)) / 2;
            return new PointF(x, y);
        }
        return null;
    }

    private Bitmap screenBitmap;

    /**
     * Recycles the previous capture and keeps a fresh image of the view for cropping.
     */
    private Bitmap updateMagnifierBitmap() {
        if (screenBitmap != null) {
            screenBitmap.recycle();
        }
        screenBitmap = SplashMainActivity.captureView(this);
        return screenBitmap;
    }

    public void setStartMagnifier(boolean flag) {
        magnifierEnabled = flag;
    }

    /**
     * Selects tinted colour strokes instead of plain source strokes from the next touch-down.
     */
    public void setIsColor(boolean flag) {
        colorMode = flag;
    }

    /**
     * Applied to the paint only by colour-mode strokes.
     */
    public void setPaintAlpha(int paintAlpha) {
        this.paintAlpha = paintAlpha;
    }

    /**
     * Blur radius of the mask filter on each new stroke's paint.
     */
    public void setPaintBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    public void setColor(int color) {
        paintColor = color;
    }

    public int getColor() {
        return paintColor;
    }

    /**
     * Rebuilds historyBitmap by replaying every stored stroke with its own paint; both types draw
     * the same way, and their difference lies in each paint's shader. imageWidth and imageHeight
     * must be positive, since createBitmap rejects zero sizes.
     */
    public final void redrawStrokes() {
        if (historyBitmap != null) {
            historyBitmap.recycle();
        }
        historyBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        historyCanvas = new Canvas(historyBitmap);
        if (strokes != null && strokes.size() != 0) {
            for (PathStroke stroke : strokes) {
                if (stroke.type == 1) {
                    Paint paint = stroke.paint;
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAntiAlias(true);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setPathEffect(new CornerPathEffect(10));
                    historyCanvas.drawPath(stroke.path, stroke.paint);
                } else if (stroke.type == 2) {
                    Paint paint = stroke.paint;
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setAntiAlias(true);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setPathEffect(new CornerPathEffect(10));
                    historyCanvas.drawPath(stroke.path, stroke.paint);
                }
            }
        }
    }

    public void setNeedDrawCircle(boolean needDrawCircle) {
        this.needDrawCircle = needDrawCircle;
    }

    Paint circlePaint;

    /**
     * Layers, bottom to top: grayscale image, committed strokes, live stroke while drawing, then
     * the optional circle at the touch point. The three bitmaps are image-sized and scaled into
     * displayRect, so zoom and pan move them together.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.coverLayer != null) {
            canvas.drawBitmap(this.coverLayer, null, this.displayRect, null);
        }

        if (this.historyBitmap != null) {
            canvas.drawBitmap(this.historyBitmap, null, this.displayRect, this.overlayPaint);
        }

        if (this.strokeOverlay != null && drawing) {
            canvas.drawBitmap(this.strokeOverlay, null, this.displayRect, null);
        }

        if (this.needDrawCircle) {
            canvas.drawCircle(touchX, touchY, radius, circlePaint);
        }
    }

    private Paint overlayPaint = new Paint();

    /**
     * Centres the image at the largest size that fits. Example: a 1080×1600 view and 2000×3000
     * image give scales 0.54 and 0.533, so 0.533 is used, the image shows at 1066×1600 and is
     * offset 7 pixels horizontally. Each layout pass replaces any zoom or pan held in displayRect.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (this.imageWidth <= 0 || this.imageHeight <= 0) {
            return;
        }
        this.viewRight = right;
        int width = right - left;
        int height = bottom - top;
        this.viewWidth = width;
        this.viewHeight = height;

        // The example above leaves scaledDown false; a 500×400 image in the same view sets it
        // true.
        if (this.viewWidth > this.imageWidth || this.viewHeight > this.imageHeight) {
            this.scaledDown = true;
        } else {
            this.scaledDown = false;
        }

        float widthScale = (float) this.viewWidth / this.imageWidth;
        float scale = (float) this.viewHeight / this.imageHeight;
        if (widthScale < scale) {
            scale = widthScale;
        }
        this.displayScale = scale;

        int scaledWidth = (int) (this.imageWidth * scale);
        int scaledHeight = (int) (scale * this.imageHeight);
        int offsetX = (width - scaledWidth) / 2;
        int offsetY = (height - scaledHeight) / 2;

        this.displayRect.set(offsetX, offsetY, scaledWidth + offsetX, scaledHeight + offsetY);
    }
}
