/*
 * Shows a bitmap scaled to fit the view with stickers drawn over it, and lets the user select,
 * move, resize, flip and remove stickers. Stickers live in image coordinates, while bitmapMatrix
 * maps image to view. Touches are therefore mapped back through its inverse, and view-pixel deltas
 * are divided by its scale. A new sticker goes on a face rect chosen by mode and by how many
 * stickers already exist, or in the image centre when no rect applies. onDraw places the corner
 * icons on the selected sticker's bound, and onTouchEvent hit-tests against the positions from the
 * last draw.
 */
package image.beauty.com.imagebeauty.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.facedetect.asmlibrary.BlushObject;
import com.facedetect.asmlibrary.EyeObject;
import com.facedetect.asmlibrary.FacePoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 美妆贴纸视图：识别到人脸时，新贴纸按模式放在眼睛（4睫毛 5眼影 6美瞳 7眉毛）或脸颊（8腮红）上，
 * 先左后右；没有人脸时放在图片中间。贴纸坐标都是图片坐标。
 */
public class StickerView extends View {

    /**
     * Callbacks for a touch that selects a sticker and for a sticker removed by
     * removeCurrentSticker.
     */
    public interface StickerListener {
        void onStickerClick(Sticker sticker);

        void onStickerRemoved(Sticker sticker);
    }

    private Bitmap bitmap;
    /**
     * Draw order: the last sticker is on top and wins hit tests.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    private List<BitmapStickerIcon> icons = new ArrayList<>();
    /**
     * The selected sticker. It is the target of move, zoom, flip and delete, and becomes null when
     * a touch hits nothing.
     */
    private Sticker currentSticker;
    /**
     * The icon under the current touch, kept from down to up so that move and up go to the same
     * icon.
     */
    private BitmapStickerIcon currentIcon;
    private StickerListener listener;
    public boolean showBorder;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * When true, every second sticker placed on a face is mirrored so that a pair matches left and
     * right.
     */
    private boolean needJudgeFlipWhenAddTwice = true;
    /**
     * Picks the face region: modes 4 to 7 use eye rects, mode 8 uses blush rects, and other modes
     * use none.
     */
    private int mode;
    private ArrayList<FacePoint> facePoints;
    private EyeObject[] eyeObjs;
    private BlushObject[] blushObjs;
    /** 图片到视图的变换 */
    private final Matrix bitmapMatrix = new Matrix();
    /**
     * View coordinates of the previous touch event, the base for move and zoom deltas.
     */
    private float lastX, lastY;

    public StickerView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The matrix depends on both the bitmap and the view size, so it is rebuilt here and in
        // onSizeChanged.
        updateBitmapMatrix();
        invalidate();
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        // The list is used as given; onDraw positions each handle by its gravity.
        this.icons = icons;
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
    }

    public void setBorderWidth(int width) {
        borderPaint.setStrokeWidth(width);
    }

    public void setNeedJudgeFlipWhenAddTwice(boolean need) {
        needJudgeFlipWhenAddTwice = need;
    }

    public void setOnStickerOperationListener(StickerListener listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setFacePoints(ArrayList<FacePoint> facePoints) {
        this.facePoints = facePoints;
    }

    public void setPoints(ArrayList<FacePoint> points) {
        this.facePoints = points;
    }

    public void setEyeObjs(EyeObject[] eyeObjs) {
        this.eyeObjs = eyeObjs;
    }

    public void setBlushObjs(BlushObject[] blushObjs) {
        this.blushObjs = blushObjs;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    /**
     * 识别到人脸时用：第一张放左边，第二张放右边（需要时翻转）
     */
    public void addSticker(Sticker sticker, int position) {
        sticker.position = position;
        // An even count gives index 0 and an odd count gives index 1, so successive stickers
        // alternate sides; the third sticker goes back to index 0.
        int side = stickers.size() % 2;
        RectF rect = faceRect(side);
        if (rect == null) {
            // No rect exists for this mode or side, so the sticker falls back to the centred
            // placement.
            insertSticker(sticker, position);
            return;
        }
        // Only the second side is flipped.
        sticker.fitInto(rect, side == 1 && needJudgeFlipWhenAddTwice);
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
    }

    /**
     * 没有人脸时用：贴纸放在图片中间，宽为图片的四分之一
     */
    public void insertSticker(Sticker sticker, int position) {
        sticker.position = position;
        // Without a bitmap the sticker's matrix is left as it is.
        if (bitmap != null) {
            // Example: an 800×600 bitmap and a 200×100 sticker give a 200×100 box centred at (400,
            // 300), running from (300, 250) to (500, 350).
            float width = bitmap.getWidth() / 4f;
            // Keeps the sticker's aspect ratio; max(1, …) avoids dividing by a zero width.
            float height = width * sticker.getHeight() / Math.max(1, sticker.getWidth());
            float cx = bitmap.getWidth() / 2f, cy = bitmap.getHeight() / 2f;
            sticker.fitInto(new RectF(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2), false);
        }
        stickers.add(sticker);
        currentSticker = sticker;
        invalidate();
    }

    /**
     * 换掉已有贴纸的图片，位置和大小不变
     */
    public void replaceSticker(Drawable drawable, int position) {
        // Every BitmapSticker in the list takes the new image and position, not only the selected
        // one.
        for (Sticker sticker : stickers) {
            if (sticker instanceof BitmapSticker) {
                // The size is read before the swap so the matrix can be corrected for the new
                // intrinsic size. Each sticker gets its own mutated copy of the drawable when the
                // drawable has a constant state, so setAlpha on one sticker does not change the
                // others.
                float width = sticker.getWidth(), height = sticker.getHeight();
                ((BitmapSticker) sticker).setDrawable(drawable.getConstantState() != null
                        ? drawable.getConstantState().newDrawable().mutate() : drawable);
                // Pre-scaling by old over new size keeps the mapped size: a 200×100 image replaced
                // by a 400×100 one gives preScale(0.5, 1).
                sticker.matrix.preScale(width / sticker.getWidth(), height / sticker.getHeight());
                sticker.position = position;
            }
        }
        invalidate();
    }

    /** 按模式取一侧眼睛或脸颊的矩形（图片坐标） */
    private RectF faceRect(int side) {
        if (mode == 8) {
            // A blush rect needs only that side's entry; a missing array or side gives null.
            return blushObjs != null && blushObjs.length > side ? new RectF(blushObjs[side].rect) : null;
        }
        if (eyeObjs == null || eyeObjs.length <= side || mode < 4 || mode > 7) {
            return null;
        }
        // Copied so that the set calls below leave the eye object's rect unchanged.
        RectF rect = new RectF(eyeObjs[side].rect);
        if (mode == 7) {
            // 眉毛在眼睛上方
            float width = rect.width() * 1.4f, height = Math.max(rect.height(), width / 3);
            float cx = rect.centerX(), cy = rect.top - height;
            rect.set(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2);
        } else if (mode == 5) {
            // 眼影盖住眼睛和眼皮
            float width = rect.width() * 1.6f, height = rect.height() * 3f;
            float cx = rect.centerX(), cy = rect.centerY() - rect.height();
            rect.set(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2);
        }
        // Modes 4 and 6 use the eye rect as it is.
        return rect;
    }

    void removeCurrentSticker() {
        if (currentSticker != null) {
            Sticker removed = currentSticker;
            stickers.remove(removed);
            // The sticker is already out of the list and deselected when the listener hears of it.
            currentSticker = null;
            if (listener != null) {
                listener.onStickerRemoved(removed);
            }
            invalidate();
        }
    }

    void flipCurrentSticker() {
        if (currentSticker != null) {
            currentSticker.flip();
            invalidate();
        }
    }

    void moveCurrentSticker(MotionEvent event) {
        if (currentSticker != null) {
            // Example: a 1000×800 bitmap in a 500×500 view is scaled by 0.5, so a 10 px drag moves
            // the sticker 20 image pixels.
            float scale = mapScale();
            // Reads lastX and lastY before onTouchEvent overwrites them with this event.
            currentSticker.matrix.postTranslate((event.getX() - lastX) / scale, (event.getY() - lastY) / scale);
        }
    }

    void zoomAndRotateCurrentSticker(MotionEvent event) {
        if (currentSticker == null) {
            return;
        }
        RectF bound = currentSticker.getMappedBound();
        float[] center = { bound.centerX(), bound.centerY() };
        // The centre is taken in image coordinates and mapped into view coordinates so it can be
        // compared with touch points.
        bitmapMatrix.mapPoints(center);
        double oldDistance = Math.hypot(lastX - center[0], lastY - center[1]);
        double newDistance = Math.hypot(event.getX() - center[0], event.getY() - center[1]);
        if (oldDistance > 0) {
            // Example: a finger moving from 50 px to 75 px away from the centre gives a factor of
            // 1.5. The guard skips a zero starting distance.
            float factor = (float) (newDistance / oldDistance);
            // Scaling about the centre of the bound keeps the sticker centred in place.
            currentSticker.matrix.postScale(factor, factor, bound.centerX(), bound.centerY());
        }
    }

    private float mapScale() {
        float[] values = new float[9];
        bitmapMatrix.getValues(values);
        // setRectToRect with CENTER scales both axes equally, so the X scale stands for both. A
        // zero value falls back to 1 so it is never used as a divisor.
        return values[Matrix.MSCALE_X] == 0 ? 1 : values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Icons take priority over stickers; findIcon returns null when no sticker is
                // selected.
                currentIcon = findIcon(x, y);
                if (currentIcon != null) {
                    if (currentIcon.iconEvent != null) {
                        currentIcon.iconEvent.onActionDown(this, event);
                    }
                } else {
                    // Touching empty space clears the selection, which also hides the border.
                    currentSticker = findSticker(x, y);
                    if (currentSticker != null && listener != null) {
                        listener.onStickerClick(currentSticker);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentIcon != null) {
                    if (currentIcon.iconEvent != null) {
                        currentIcon.iconEvent.onActionMove(this, event);
                    }
                } else {
                    // Dragging a sticker's body moves it; with no selection this does nothing.
                    moveCurrentSticker(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentIcon != null && currentIcon.iconEvent != null) {
                    currentIcon.iconEvent.onActionUp(this, event);
                }
                // Cleared so that the next gesture starts with a fresh icon hit test.
                currentIcon = null;
                break;
            default:
                break;
        }
        // Stored after handling so that the next event's delta is measured from this one.
        lastX = x;
        lastY = y;
        invalidate();
        // Returning true keeps the move and up events of the gesture coming.
        return true;
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (currentSticker == null || icons == null) {
            return null;
        }
        // The first icon in list order whose circle contains the point wins.
        for (BitmapStickerIcon icon : icons) {
            if (icon.contains(x, y)) {
                return icon;
            }
        }
        return null;
    }

    private Sticker findSticker(float x, float y) {
        Matrix inverse = new Matrix();
        bitmapMatrix.invert(inverse);
        float[] point = { x, y };
        // The view point is mapped into image coordinates, where the sticker matrices live.
        inverse.mapPoints(point);
        // Searched from the end, so the sticker drawn last, which is on top, is picked.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(point[0], point[1])) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private void updateBitmapMatrix() {
        bitmapMatrix.reset();
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            // CENTER keeps the bitmap's aspect ratio and centres it in the view. With no bitmap or
            // a zero view size the matrix stays identity.
            bitmapMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBitmapMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.save();
        // Stickers are drawn inside the bitmap transform, in image coordinates.
        canvas.concat(bitmapMatrix);
        canvas.drawBitmap(bitmap, 0, 0, null);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        canvas.restore();
        // The border and icons are drawn after restore, in view coordinates, so their stroke and
        // size do not scale with the image. The contains check skips a selected sticker that is no
        // longer in the list.
        if (showBorder && currentSticker != null && stickers.contains(currentSticker)) {
            RectF bound = currentSticker.getMappedBound();
            bitmapMatrix.mapRect(bound);
            canvas.drawRect(bound, borderPaint);
            for (BitmapStickerIcon icon : icons) {
                // Even gravity takes the left edge and gravity below 2 takes the top: 0 is
                // top-left, 1 top-right, 2 bottom-left and 3 bottom-right.
                icon.x = icon.gravity % 2 == 0 ? bound.left : bound.right;
                icon.y = icon.gravity < 2 ? bound.top : bound.bottom;
                icon.draw(canvas);
            }
        }
    }

    /** 把贴纸画到图片上，得到保存的图片 */
    public Bitmap getSaveBitmap() {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // A mutable ARGB_8888 copy, so drawing stickers on it leaves the shown bitmap untouched.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // Drawn without bitmapMatrix: sticker matrices are already in image pixels, so the output
        // is at full image resolution.
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        return result;
    }

    public void reset() {
        stickers.clear();
        currentSticker = null;
        eyeObjs = null;
        blushObjs = null;
        facePoints = null;
        if (bitmap != null) {
            // The view recycles the bitmap it was given, so callers must not draw that bitmap
            // after reset. onDraw and getSaveBitmap then return early.
            bitmap.recycle();
            bitmap = null;
        }
        invalidate();
    }
}
