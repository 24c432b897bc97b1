/*
 * Lays out, draws and moves a stack of photo pieces on one canvas, where list order is paint order
 * and the last piece is on top. onSizeChanged gives each piece the shared view rectangle, centring
 * offsets and a scratch bitmap, then asks it to lay itself out. onDraw paints each piece's shadow,
 * border tile and rounded-masked photo, and adds a frame and handle to the selected one.
 * onTouchEvent picks the topmost hit piece and moves it to the end of the list. Later move events
 * drag, pinch, twist or handle-drag that piece by editing its matrix and rectangles in place, and
 * the setters pass border, corner and shadow settings to every piece.
 */
package com.telvivo.photolib.FreePuzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.base.common.image.AppConfig;
import com.telvivo.photolib.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义自由拼图
 */
public class FreePuzzleView extends View {
    /**
     * The piece that receives gestures; selectPiece sets it on a hit, and only a tap on empty
     * space clears it.
     */
    public PuzzlePiece selectedPiece;
    /**
     * The piece selected before the current one; ACTION_UP makes it equal to selectedPiece after
     * each gesture, so comparing the two shows whether a tap landed on a piece that was already
     * selected.
     */
    public PuzzlePiece lastSelectedPiece;
    /**
     * onDraw draws from index 0 upward and ACTION_DOWN hit-tests from the end, so the last element
     * is drawn on top and also hit first.
     */
    public List<PuzzlePiece> pieces = new ArrayList<>();
    /**
     * Sets, rather than clears, the anti-alias and bitmap-filter flags on everything drawn through
     * the canvas.
     */
    private PaintFlagsDrawFilter drawFilter;
    private Paint borderPaint;
    private Paint fillPaint;
    /**
     * The gesture kind, chosen on ACTION_DOWN or ACTION_POINTER_DOWN, read on ACTION_MOVE and
     * ACTION_UP, and reset to NONE at every ACTION_UP.
     */
    private Mode mode = Mode.NONE;
    private float touchSlop; //系统认为合法的移动临界值
    private boolean hasMoved; //是否产生移动
    /**
     * The last finger position; DRAG and ROTATE apply only the change since this point, so it must
     * be refreshed after each applied step.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Finger distance and angle of the last accepted pinch step, first set on ACTION_POINTER_DOWN.
     */
    private float lastSpan;
    private float lastAngle;
    private PointF midPoint;
    private boolean isLocked = false;
    private boolean isDisabled = false;
    /**
     * A tile bitmap shared by all pieces as their border background; it starts as an opaque white
     * 50 by 50 square.
     */
    private Bitmap borderBitmap;
    /**
     * Holds the last value passed to setBorderColor; the border itself is drawn from borderBitmap.
     */
    private int borderColor = 0;
    private float strokeWidth;
    public OnPieceSelectedListener pieceSelectedListener;

    /**
     * Reads pointers 0 and 1, so the event must carry at least two pointers; returns their
     * straight-line distance in pixels.
     */
    private static float getDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * The angle of the vector from pointer 1 to pointer 0 in degrees, between -180 and 180 as
     * atan2 gives it.
     */
    private static float getAngle(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    public FreePuzzleView(Context context) {
        this(context, null);
    }

    public FreePuzzleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the paints once; borderPaint is a one-dp red stroke that onDraw also uses for the
     * border tile and for the photo layer.
     */
    public FreePuzzleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokeWidth = DensityUtil.dpToPx(context.getApplicationContext(), 1.0F);
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setColor(Color.RED);
        borderPaint.setFilterBitmap(true);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setColor(-1);
        fillPaint.setStrokeWidth(strokeWidth);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        borderBitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);//边框图片
        borderBitmap.eraseColor(Color.parseColor("#ffffff"));
        setLayerType(View.LAYER_TYPE_SOFTWARE, null); //使用软件层，开启阴影
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The range starts at the padding corner but spans the full view size, and the same Rect
        // instance is given to every piece.
        int startWidth = getPaddingLeft();
        int startHeight = getPaddingTop();
        int endWidth = startWidth + w;
        int endHeight = startHeight + h;
        Rect mPieceRange = new Rect(startWidth, startHeight, endWidth, endHeight);
        int size = pieces.size();
        for (int i = 0; i < size; i++) {
            PuzzlePiece piece = pieces.get(i);
            piece.boundsRect = mPieceRange;//把mPieceRange赋值给每个拼图块
            new StringBuilder("mPieceRange: ").append(piece.boundsRect.toString());
            int pieceWidth = piece.boundsRect.width();
            int pieceHeight = piece.boundsRect.height();
            piece.offsetBaseX = piece.offsetBaseY = 0;
            // Subtraction binds tighter than the shift, so the whole difference is halved; for a
            // 1080 by 1500 range, offsetBaseY = 420 >> 1 = 210, which centres a 1080 square
            // vertically.
            if (pieceHeight >= pieceWidth) {
                piece.offsetBaseY = pieceHeight - pieceWidth >> 1;//内容区域的起始y
            } else if (pieceHeight < pieceWidth) {
                piece.offsetBaseX = pieceWidth - pieceHeight >> 1;//内容区域的起始x
            }
            new StringBuilder("startX: ").append(piece.offsetBaseX).append(", startY: ").append(piece.offsetBaseY);
            // Bitmap.createBitmap throws on a zero width or height, so a view of zero size keeps
            // the previous scratch bitmap.
            if (pieceWidth != 0 && pieceHeight != 0) {
                piece.scratchBitmap = Bitmap.createBitmap(pieceWidth, pieceHeight, Bitmap.Config.RGB_565);
                // An existing canvas is pointed at the new bitmap instead of being created again.
                if (piece.scratchCanvas == null) {
                    piece.scratchCanvas = new Canvas(piece.scratchBitmap);
                } else {
                    piece.scratchCanvas.setBitmap(piece.scratchBitmap);
                }
            }
            // Runs only after the bounds, offsets and scratch bitmap above are set, and receives
            // the total piece count.
            pieces.get(i).layoutPiece(size);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter); //去除锯齿，过滤bitmap
        // Drawing in list order paints later pieces over earlier ones.
        for (int i = 0; i < pieces.size(); i++) {
            PuzzlePiece layoutItemView = pieces.get(i);
            canvas.save();
            Paint strokePaint = borderPaint;
            new StringBuilder("Index: ").append(layoutItemView.index);
            // A piece without a live bitmap draws nothing, not even its shadow or border.
            if (layoutItemView.bitmap != null && !layoutItemView.bitmap.isRecycled()) {
                canvas.setDrawFilter(PuzzlePiece.drawFilter);
                if (layoutItemView.scratchMatrix == null) {
                    layoutItemView.scratchMatrix = new Matrix();
                }
                layoutItemView.scratchMatrix.reset();
                // The clip must cover the rotated border plus the reach of the handle and shadow.
                // The border rectangle is rotated, its axis-aligned bounds are taken, and they are
                // grown by handleRadius + shadowRadius on each side; a radius of 20 and a shadow
                // of 10 add 30 px per side.
                layoutItemView.scratchMatrix.postRotate(layoutItemView.rotation, layoutItemView.borderRect.centerX(), layoutItemView.borderRect.centerY());
                if (layoutItemView.scratchRect == null) {
                    layoutItemView.scratchRect = new RectF();
                }
                layoutItemView.scratchMatrix.mapRect(layoutItemView.scratchRect, layoutItemView.borderRect);
                layoutItemView.scratchRect.inset(-(PuzzlePiece.handleRadius + layoutItemView.shadowRadius), -(PuzzlePiece.handleRadius + layoutItemView.shadowRadius));
                canvas.save();
                canvas.clipRect(layoutItemView.scratchRect);
                long l = System.currentTimeMillis();
                // The shadow path sits 2 px inside the border so its edge stays under the tile,
                // while outlinePath matches borderRect exactly and clips the tile; baseSize is the
                // corner radius of both paths.
                layoutItemView.initialRect.set(layoutItemView.borderRect);
                layoutItemView.initialRect.inset(2, 2);
                layoutItemView.borderPath.reset();
                layoutItemView.borderPath.addRoundRect(layoutItemView.initialRect, layoutItemView.baseSize, layoutItemView.baseSize, Path.Direction.CW);
                layoutItemView.outlinePath.reset();
                layoutItemView.outlinePath.addRoundRect(layoutItemView.borderRect, layoutItemView.baseSize, layoutItemView.baseSize, Path.Direction.CW);
                canvas.save();
                // The rotation pivots on the centre of the photo rectangle, the same pivot the
                // mask and the selection frame use below, so all three stay aligned.
                canvas.rotate(layoutItemView.rotation, layoutItemView.bitmapRect.centerX(), layoutItemView.bitmapRect.centerY());
                long l1_1 = System.currentTimeMillis();
                canvas.drawPath(layoutItemView.borderPath, PuzzlePiece.shadowPaint);
                new StringBuilder("绘制阴影耗时了： ").append(System.currentTimeMillis() - l1_1);
                // The clip comes after the shadow is drawn; clipping first would cut away the blur
                // outside the outline.
                canvas.clipPath(layoutItemView.outlinePath);
                if (layoutItemView.placeholderBitmap != null && !layoutItemView.placeholderBitmap.isRecycled()) {
                    //绘制边框背景
                    long l1_2 = System.currentTimeMillis();
                    // The 50 by 50 tile is stretched over the whole border rectangle.
                    canvas.drawBitmap(layoutItemView.placeholderBitmap, null, layoutItemView.borderRect, strokePaint);
                    new StringBuilder("绘制边框背景图片耗时了： ").append(System.currentTimeMillis() - l1_2);
                }
                canvas.restore();
                long l1 = System.currentTimeMillis();
                new StringBuilder("                     drawShadowAndBackground() 绘制了： ").append(l1 - l);
                // The mask for the photo is a rounded rectangle on bitmapRect with the same corner
                // radius.
                layoutItemView.selectionPath.reset();
                layoutItemView.selectionPath.addRoundRect(layoutItemView.bitmapRect, layoutItemView.baseSize, layoutItemView.baseSize, Path.Direction.CW);
                if (layoutItemView.initialMatrix == null) {
                    layoutItemView.initialMatrix = new Matrix();
                }
                layoutItemView.initialMatrix.reset();
                layoutItemView.initialMatrix.postRotate(layoutItemView.rotation, layoutItemView.bitmapRect.centerX(), layoutItemView.bitmapRect.centerY());
                if (layoutItemView.tempRect == null) {
                    layoutItemView.tempRect = new RectF();
                }
                // The axis-aligned bounds of the rotated photo rectangle limit both the clip and
                // the offscreen layer to the area the photo can cover.
                layoutItemView.initialMatrix.mapRect(layoutItemView.tempRect, layoutItemView.bitmapRect);
                canvas.save();
                canvas.clipRect(layoutItemView.tempRect);
                // The offscreen layer lets this step clear pixels and draw the mask without
                // erasing what is already on the view.
                int layerCheckpoint = canvas.saveLayer(layoutItemView.tempRect.left, layoutItemView.tempRect.top, layoutItemView.tempRect.right, layoutItemView.tempRect.bottom, strokePaint, Canvas.ALL_SAVE_FLAG);
                canvas.rotate(layoutItemView.rotation, layoutItemView.bitmapRect.centerX(), layoutItemView.bitmapRect.centerY());
                // Empties the layer to transparent before the mask is drawn.
                canvas.drawColor(-1, PorterDuff.Mode.CLEAR);
                canvas.drawPath(layoutItemView.selectionPath, PuzzlePiece.basePaint);
                canvas.drawPath(layoutItemView.selectionPath, PuzzlePiece.clearStrokePaint);
                // The rotation is undone before the photo is drawn, so the piece's own matrix
                // alone places the photo while the mask stays rotated.
                canvas.rotate(-layoutItemView.rotation, layoutItemView.bitmapRect.centerX(), layoutItemView.bitmapRect.centerY());
                long l2 = System.currentTimeMillis();
                // The photo is drawn through srcInPaint onto the layer that holds the mask, and
                // restoreToCount then composites that layer back onto the view.
                canvas.drawBitmap(layoutItemView.bitmap, layoutItemView.matrix, PuzzlePiece.srcInPaint);
                new StringBuilder("绘制图片耗时了： ").append(System.currentTimeMillis() - l2);
                canvas.restoreToCount(layerCheckpoint);
                canvas.restore();  //边框不受这个裁剪影响
                long l2_1 = System.currentTimeMillis();
                new StringBuilder("                     drawBitmap() 绘制了： ").append(l2_1 - l1);
                //drawSelectBorderAndControlButton
                canvas.save();
                // Only the selected piece gets the red frame and the handle icon, both drawn in
                // the piece's rotated frame.
                if (layoutItemView.borderRect != null && layoutItemView.selected) {
                    canvas.rotate(layoutItemView.rotation, layoutItemView.bitmapRect.centerX(), layoutItemView.bitmapRect.centerY());
                    canvas.drawRoundRect(layoutItemView.borderRect, 5.0f, 5.0f, strokePaint);
                    // handleBounds picks the source region of the shared handle icon, and
                    // handleRect places it on the view.
                    canvas.drawBitmap(PuzzlePiece.handleIcon, layoutItemView.handleBounds, layoutItemView.handleRect, null);
                }
                canvas.restore();
                long l2_2 = System.currentTimeMillis();
                new StringBuilder("                     drawSelectBorderAndControlButton() 绘制了： ").append(l2_2 - l2_1);
                canvas.restore();
                long l3 = System.currentTimeMillis();
                new StringBuilder("draw() 共绘制了： ").append(l3 - l);
            }
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ANDing the raw action with the masked one leaves only the action code, so pointer-index
        // bits never reach the switch.
        switch (event.getAction() & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                // Walks down from the top of the stack, testing each piece's handle before its
                // border, and stops at the first hit; if nothing is hit, the mode and the
                // selection stay as they were.
                for (int i = pieces.size() - 1; i >= 0; --i) {
                    PuzzlePiece view = pieces.get(i);
                    // Hit-testing uses rotatedHandleRect while the icon is drawn at handleRect;
                    // DRAG moves both rectangles by the same amount.
                    if (view.rotatedHandleRect.contains(Math.round(lastTouchX), Math.round(lastTouchY))) {
                        mode = Mode.ROTATE; //旋转
                        selectPiece(view);
                        break;
                    } else if (view.borderRect.contains(Math.round(lastTouchX), Math.round(lastTouchY))) {
                        mode = Mode.DRAG; //拖动
                        selectPiece(view);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Switches to ZOOM only when some piece is selected, which may be one chosen in an
                // earlier gesture; otherwise the mode stays unchanged.
                lastSpan = getDistance(event);
                lastAngle = getAngle(event);
                float x = (event.getX(0) + event.getX(1)) * 0.5f;
                float y = (event.getY(0) + event.getY(1)) * 0.5f;
                midPoint = new PointF(x, y);
                if (selectedPiece != null) {
                    selectedPiece.setSelected(true);
                    mode = Mode.ZOOM; //多点触控，缩放+旋转
                }
                break;
            case MotionEvent.ACTION_UP:
                switch (mode) {
                    case NONE:
                        // A tap on empty space clears the selection; after any earlier gesture
                        // lastSelectedPiece equals selectedPiece, so deselecting it deselects the
                        // current piece.
                        if (!hasMoved) {
                            if (selectedPiece != null && lastSelectedPiece != null) {
                                lastSelectedPiece.setSelected(false);
                                selectedPiece = null;
                                lastSelectedPiece = null;
                            }
                        }
                        break;
                    case DRAG: //拖动一下，也算一次拖动
                        // Fires only on a second tap that does not move: a first tap on piece A
                        // leaves lastSelectedPiece null and then sets it to A. The next tap on A
                        // makes selectPiece store A as last again, so last == selected and the
                        // listener receives A.
                        if (lastSelectedPiece == selectedPiece) {
                            if (!hasMoved) {
                                if (pieceSelectedListener != null && selectedPiece != null) {
                                    pieceSelectedListener.onPieceSelected(selectedPiece);
                                }
                            }
                        }
                        lastSelectedPiece = selectedPiece;
                        break;
                    case ZOOM:
                        lastSelectedPiece = selectedPiece;
                        break;
                    case ROTATE:
                        lastSelectedPiece = selectedPiece;
                        break;
                }
                mode = Mode.NONE;
                hasMoved = false;
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                // Either axis passing 30% of the system slop makes a gesture count as a move. Once
                // set, the flag stays until ACTION_UP.
                if (!hasMoved && (Math.abs(event.getX() - lastTouchX) > touchSlop * 0.3f
                        || Math.abs(event.getY() - lastTouchY) > touchSlop * 0.3f)) {
                    hasMoved = true;
                }
                // Nothing is applied until the slop is passed, and moves made with no selection
                // are ignored.
                if (hasMoved && selectedPiece != null) {
                    switch (mode) {
                        case NONE:
                            break;
                        case DRAG: // 拖动
                            PuzzlePiece pieceView = selectedPiece;
                            if (pieceView != null) {
                                float offsetX = event.getX() - lastTouchX;
                                float offsetY = event.getY() - lastTouchY;
                                // The photo matrix and all four rectangles move by the same
                                // amount, so drawing and hit-testing stay in step.
                                pieceView.matrix.postTranslate(offsetX, offsetY);
                                pieceView.bitmapRect.offset(offsetX, offsetY);
                                pieceView.borderRect.offset(offsetX, offsetY);
                                pieceView.handleRect.offset(offsetX, offsetY);
                                pieceView.rotatedHandleRect.offset(offsetX, offsetY);
                                lastTouchX = event.getX();
                                lastTouchY = event.getY();
                            }
                            break;
                        case ZOOM: //多点触控，缩放+旋转
                            if (selectedPiece != null && event.getPointerCount() >= 2) {
                                float distance = getDistance(event);
                                // The ratio is taken against the last accepted span; a lastSpan of
                                // 200 and a distance of 220 give 1.1.
                                float nowSpan = distance / lastSpan;
                                // A step is refused when it would bring the photo width below 15%
                                // of contentWidth; lastSpan then keeps its old value, so the
                                // fingers must spread past it again before scaling resumes.
                                if (selectedPiece.bitmapRect.width() * nowSpan / selectedPiece.contentWidth < 0.15f) {
                                } else {
                                    selectedPiece.scale(nowSpan);
                                    lastSpan = distance;
                                }
                            }
                            if (selectedPiece != null && event.getPointerCount() >= 2) {
                                float angle = getAngle(event);
                                // Rotation still applies when the scale step was refused, using
                                // the change in finger angle since the last move.
                                float degrees = angle - lastAngle;
                                selectedPiece.rotate(degrees);
                                lastAngle = angle;
                            }
                            break;
                        case ROTATE: {
                            // 控制点相对中心的距离比作为缩放比例，前后两个向量的夹角作为旋转角度
                            PuzzlePiece piece = selectedPiece;
                            if (piece != null) {
                                float offsetX = event.getX() - lastTouchX;
                                float offsetY = event.getY() - lastTouchY;
                                // initX and initY give the vector from the photo centre to the
                                // handle, and dragX and dragY give that vector shifted by the
                                // finger's movement. Start (100, 0) and movement (0, 100) give
                                // drag (100, 100) and lengths 100 and 141.4, so the scale is about
                                // 1.414.
                                float initX = piece.rotatedHandleRect.centerX() - piece.bitmapRect.centerX();
                                float initY = piece.rotatedHandleRect.centerY() - piece.bitmapRect.centerY();
                                float dragX = initX + offsetX;
                                float dragY = initY + offsetY;
                                float initLength = (float) Math.sqrt(initX * initX + initY * initY);
                                float dragLength = (float) Math.sqrt(dragX * dragX + dragY * dragY);
                                piece.handleScale = dragLength / initLength;
                                // This uses the same 15% floor as the pinch; a refused step also
                                // skips the rotation, but the touch point still advances below.
                                if (piece.bitmapRect.width() * piece.handleScale / piece.contentWidth < 0.15f) {
                                } else {
                                    piece.scale(piece.handleScale);
                                    float multiply = initX * dragX + initY * dragY;
                                    double cos = multiply / (initLength * dragLength);
                                    // Rounding can push the ratio just outside [-1, 1], where acos
                                    // returns NaN, so such steps are skipped; in the trace above
                                    // cos is about 0.707, which gives 45 degrees.
                                    if (!(cos > 1.0) && !(cos < -1.0)) {
                                        piece.handleDegrees = (float) Math.toDegrees(Math.acos(cos));
                                        // acos returns only 0 to 180 degrees, so the sign of the
                                        // 2D cross product sets the direction: 100·100 − 100·0 =
                                        // 10000 > 0 keeps +45.
                                        float sin = initX * dragY - dragX * initY;
                                        if (sin > 0) {
                                            piece.handleDegrees = piece.handleDegrees * 1;
                                        } else {
                                            piece.handleDegrees = piece.handleDegrees * -1;
                                        }
                                        piece.rotate(piece.handleDegrees);
                                    }
                                }
                                lastTouchX = event.getX();
                                lastTouchY = event.getY();
                            }
                            break;
                        }
                    }
                    invalidate();
                    // Any applied move marks the shared app state as not saved.
                    AppConfig.isSaved = false;
                }
                break;
        }
        // The event is always consumed, so the view receives the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    /**
     * Deselects and records the previous piece, then moves the new one to the end of the list so
     * it is drawn on top and hit-tested first; removing before adding keeps the list size the
     * same.
     */
    private void selectPiece(PuzzlePiece pieceView) {
        if (selectedPiece != null) {
            selectedPiece.setSelected(false);
            lastSelectedPiece = selectedPiece;
        }
        selectedPiece = pieceView;
        pieces.remove(selectedPiece);
        pieces.add(selectedPiece);
        selectedPiece.setSelected(true);
    }

    /**
     * Maps a piece id to its list position, which changes whenever selectPiece reorders the list.
     * Ids outside 0 to size−1 and ids that are not found both return 0, the same result as a match
     * in the first slot.
     */
    public final int indexOfPieceById(int i) {
        if (i < 0 || i >= pieces.size()) {
            return 0;
        }
        for (int i2 = 0; i2 < pieces.size(); i2++) {
            if (pieces.get(i2).index == i) {
                return i2;
            }
        }
        return 0;
    }

    public void setBorderColor(int i) {
        this.borderColor = i;
        setBorderBackgroundColor(i);
    }

    public void setBorderBackgroundColor(int i) {
        // The ARGB int is always written as eight hex digits, which parseColor reads as
        // #AARRGGBB, so low-alpha colors keep their alpha.
        String hexString = String.format("%08x", i);
        // Each call makes a new bitmap instead of recolouring the shared one, so pieces keep the
        // old tile until setBorderBitmap below replaces it.
        Bitmap createBitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        createBitmap.eraseColor(Color.parseColor("#" + hexString));
        this.borderBitmap = createBitmap;
        setBorderBitmap(this.borderBitmap);
    }

    public Bitmap getBorderBitmap() {
        return this.borderBitmap;
    }

    /**
     * All pieces get the same tile instance, each wrapped in its own BitmapDrawable; the view is
     * not invalidated here.
     */
    public void setBorderBitmap(Bitmap tile) {
        for (int i = 0; i < pieces.size(); i++) {
            PuzzlePiece piece = pieces.get(i);
            piece.placeholderBitmap = tile;
            piece.placeholderDrawable = new BitmapDrawable(piece.context.getResources(), piece.placeholderBitmap);
        }
    }

    public void setBorderSize(int borderSize) {
        for (int i = 0; i < pieces.size(); i++) {
            // Each piece receives the same border size as a float.
            pieces.get(i).setBorderSize((float) borderSize);
        }
    }

    /**
     * baseSize is the corner radius of the shadow, outline and photo-mask paths in onDraw, so the
     * new value shows on the next redraw.
     */
    public void setCircularSize(float f) {
        for (int i = 0; i < this.pieces.size(); i++) {
            this.pieces.get(i).baseSize = f;
        }
    }

    /**
     * shadowPaint is a single static paint, so each pass overwrites the previous one and the final
     * shadow uses the radius with the last piece's offsets and colour. Each piece still keeps its
     * own shadowRadius, which also widens its clip in onDraw.
     */
    public void setShadowBlurRadius(float radius) {
        Paint paint;
        for (int i = 0; i < pieces.size(); i++) {
            PuzzlePiece pieceView = pieces.get(i);
            pieceView.shadowRadius = radius;
            paint = PuzzlePiece.shadowPaint;
            paint.setShadowLayer(pieceView.shadowRadius, pieceView.shadowDx, pieceView.shadowDy, pieceView.shadowColor);
        }
    }

    /**
     * A null listener is ignored, so this method cannot clear a listener that is already set.
     */
    public void setOnPieceSelectedlistener(OnPieceSelectedListener listener) {
        if (listener != null) {
            this.pieceSelectedListener = listener;
        }
    }

    /**
     * NONE means no gesture, DRAG moves a piece, ZOOM scales and twists it with two fingers, and
     * ROTATE drags the handle to scale and rotate it.
     */
    private enum Mode {NONE, DRAG, ZOOM, ROTATE}

    public interface OnPieceSelectedListener {
        void onPieceSelected(PuzzlePiece pieceView);
    }
}
