/*
 * Displays a photo collage: each bitmap becomes a FreePathPiece placed in a polygon cell of a
 * CollageLayoutModel, and PathBuilder turns the model into one outline Path per cell. Pieces,
 * paths and the model's polygons are matched by list index, so the model must be set before
 * bitmaps are added, touches arrive or paths are drawn. The size of the view gives contentRect
 * (view minus padding) and insetRect (contentRect shrunk by half the border margin); the rebuilds
 * of layout, paths and piece fits all hang off these two rects. Touch input picks a mode on
 * ACTION_DOWN: near a divider edge it moves that edge and rebuilds the whole layout, and inside a
 * piece it drags the image. Holding for half a second without moving turns a drag into a swap,
 * whose result is sent as a broadcast Intent, and a second finger turns it into a pinch that
 * scales and rotates the image.
 */
package com.telvivo.photolib.FreePath;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.base.common.image.AppConfig;
import com.telvivo.photolib.FreePath.Json.Direction;
import com.telvivo.photolib.FreePath.util.PathBuilder;
import com.telvivo.photolib.FreePath.util.PointF2;
import com.telvivo.photolib.FreePath.util.SegmentHelper;
import com.telvivo.photolib.FreePath.model.CollageLayoutModel;
import com.telvivo.photolib.FreePath.model.MoveGroup;
import com.telvivo.photolib.FreePath.model.PolygonShape;
import com.telvivo.photolib.R;
import com.brinelin.imageeditlibrary.editimage.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class FreePathView extends View {

    /**
     * Touch interaction state; set on ACTION_DOWN, ACTION_POINTER_DOWN or by the long-press timer,
     * and reset to NONE on every ACTION_UP.
     */
    public enum Mode {
        NONE, // 空闲模式
        MOVE, // 移动线性
        DRAG, // 拖动 FreePathPiece
        ZOOM, // 缩放 FreePathPiece
        SWAP  // 交换 FreePathPiece
    }

    // 画笔
    private Paint basePaint, whiteStrokePaint;
    private Paint borderPaint = new Paint(); // 模板线画笔
    private Paint thumbBgPaint; //缩略图背景画笔
    private Paint shadowPaint;//白边画笔
    private Paint selectedBorderPaint;//选中边颜色画笔
    /**
     * contentRect is the view minus its padding; insetRect is contentRect shrunk by half of
     * borderMargin on each side and is the rect used for edge hit tests and edge limits.
     */
    private Rect contentRect, insetRect; // 显示区域
    /**
     * Holds three times the value given to setCircleRadius, and is used as the CornerPathEffect
     * radius.
     */
    private float circleRadius; //模板圆交角
    private float borderWidth; // 模板线宽
    private CornerPathEffect cornerEffect; //圆交角
    private PaintFlagsDrawFilter drawFilter;

    // 拼图区域 和 图片
    public List<FreePathPiece> pieces;
    /**
     * Kept between gestures; the tap logic in ACTION_UP compares it with lastSelectedPiece to tell
     * a first tap from a repeat tap.
     */
    public FreePathPiece selectedPiece; // 选中当前 Piece
    public FreePathPiece lastSelectedPiece; // 上次选中的 Piece
    public FreePathPiece swapPiece; // 交换Piece
    private List<Bitmap> bitmaps; // 图片

    // 相关手势
    private float lastTouchX;
    private float lastTouchY;
    private float downX;
    private float downY;
    /**
     * Becomes true once the finger leaves the down point by more than touchSlop on either axis,
     * and is reset on ACTION_UP; all move handling waits for it.
     */
    private boolean moved;// 滑动

    // 惯性守卫
    private float touchSlop;

    //边缘拖动 相关参数
    private boolean clearPending;// 等待清除标记
    private Handler handler;
    private MoveGroup selectedEdge; //当前编辑的moveGroup,也就是当前编辑边
    private ArrayList<MoveGroup> edges; //所有边缘moveGroup
    private ArrayList<PolygonShape> cells; //模板中的所有多边形

    //缩放旋转相关参数
    private float pinchDistance;
    private float pinchAngle;
    private PointF pinchCenter;

    //模板
    private CollageLayoutModel layoutModel;
    /**
     * Reused by onDraw for each path's bounds to avoid allocating a rect per piece per frame.
     */
    private RectF pathBounds; //临时重复使用
    private List<PointF2> tmpPoints; //临时点

    //模板线相关
    private boolean needDrawPathBorder = false; //是否绘制模板线
    private boolean needDrawWhiteBorder;//是否绘制缩略图背景白边
    private boolean needDrawOuterBorder;//是否绘制外边框线

    /**
     * A 15dp margin passed to SegmentHelper.isOutOfBounds when a dragged edge is checked against
     * insetRect.
     */
    private float hitRadius; // 触摸半径
    private PointF2 moveDelta = new PointF2();
    private PointF2 touchPoint = new PointF2();
    /**
     * Reused output buffer that SegmentHelper.computeSplitPoints fills with an edge's endpoints;
     * anything other than exactly two points skips that edge.
     */
    private List<PointF2> intersections = new ArrayList<PointF2>();

    //模板间隙值
    private float borderMargin;

    public boolean needDrawRedLine = true;//是否需要绘制红色边,缩略图模式下不绘制

    private Mode mode = Mode.NONE;


    private Context context;

    private int viewWidth, viewHeight; // 控件宽高
    private int defaultSize = 10;


    public FreePathView(Context context) {
        super(context);
        init(context);
    }

    public FreePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FreePathView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 边框圆角值
     */
    public void setCircleRadius(float value) {
        // The new effect replaces the shared one on the view paints and on every existing piece;
        // pieces created later pick up cornerEffect in createPiece, and before this is first
        // called that effect is null.
        circleRadius = value*3;
        cornerEffect = null;
        cornerEffect = new CornerPathEffect(circleRadius);

        // 边框模板
        whiteStrokePaint.setPathEffect(cornerEffect);

        selectedBorderPaint.setPathEffect(cornerEffect);
        for (int i = 0; i < pieces.size(); i++) {
            FreePathPiece piece = pieces.get(i);
            piece.fillPaint.setPathEffect(cornerEffect);
            piece.strokePaint.setPathEffect(cornerEffect);
            piece.bitmapPaint.setPathEffect(cornerEffect);
        }
        invalidate();


    }

    /**
     * 边框间隙值
     */
    public void setBorderMargin(float value) {
        // The full margin becomes each piece's stroke width while the outer inset gets half of it;
        // with a margin of 10, strokes are 10px and insetRect shrinks 5px on each side.
        borderMargin = value; //边框间隙值
        for (int i = 0; i < pieces.size(); i++) {
            pieces.get(i).strokePaint.setStrokeWidth(borderMargin); //同步更新边框宽度值
        }
        setOuterBorderPadding(borderMargin * 0.5f); //设置外边框宽度
        invalidate();
    }

    /**
     * 创建内部画框
     */
    public void setOuterBorderPadding(float value) {
        // The inset is cast to int, so 2.5 becomes 2; layoutPieces then pushes the new rect to
        // every piece and rebuilds the paths.
        insetRect.set(contentRect);// 根据当前区域和padding  创建 内部画框 insetRect
        insetRect.inset((int) value, (int) value);// 缩放缩放矩形
        layoutPieces(insetRect);
    }


    private void init(Context context) {
        this.context = context;
        // paths is created here because onDraw and layoutPieces index into it before any layout
        // model is applied.
        paths = new ArrayList<Path>();
        pieces = new ArrayList<FreePathPiece>();
        bitmaps = new ArrayList<Bitmap>();
        contentRect = new Rect();
        insetRect = new Rect(); // 空白区域
        tmpPoints = new ArrayList<PointF2>();
        final ViewConfiguration conf = ViewConfiguration.get(context);
        touchSlop = conf.getScaledTouchSlop();
        // A 15dp touch margin converted to pixels for the current screen density.
        hitRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 15,
                getResources().getDisplayMetrics());

        basePaint = new Paint();
        basePaint.setAntiAlias(true); //抗锯齿
        basePaint.setDither(true); //防抖动
        basePaint.setFilterBitmap(true); //双线性过滤
        basePaint.setStrokeJoin(Paint.Join.ROUND); //线段连接处为圆角
        basePaint.setStrokeCap(Paint.Cap.ROUND); //线段末端形状

        whiteStrokePaint = new Paint(basePaint);
        whiteStrokePaint.setColor(Color.WHITE);
        whiteStrokePaint.setStrokeWidth(4);

        //创建Paint对象
        borderWidth = DisplayUtils.dpToPx(this.context.getApplicationContext(), 1f);
        borderPaint = new Paint(basePaint);
        //边框颜色
        borderPaint.setColor(0xff999999);
        borderPaint.setStyle(Paint.Style.STROKE);//空心
        borderPaint.setStrokeWidth(borderWidth);//线宽度

        //画笔
        selectedBorderPaint = new Paint(basePaint);
        selectedBorderPaint.setColor(this.context.getResources().getColor(R.color.collage_selected_border_color));
        selectedBorderPaint.setStyle(Paint.Style.STROKE);
        selectedBorderPaint.setStrokeWidth(4);

        //创建缩略图背景Paint对象
        thumbBgPaint = new Paint();
        thumbBgPaint.setAntiAlias(true);
        thumbBgPaint.setColor(this.context.getResources().getColor(R.color.collage_border_bg_thumb));

        //创建白边Paint对象
        shadowPaint = new Paint();
        // The shadow stroke is the border width plus 3dp; setBorderStrokeWidth recomputes it the
        // same way.
        shadowWidth = borderWidth + DisplayUtils.dpToPx(this.context.getApplicationContext(), 3f);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(0xff272727);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeWidth(shadowWidth);

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);

        // Runs the delayed switch to SWAP mode on the thread that created the view; its pending
        // callbacks are cleared on movement and on ACTION_UP.
        handler = new Handler();
    }

    /**
     * 计算内容区域
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For a 1000x1000 view with 20px padding this gives (20,20,980,980); a margin of 10 then
        // makes insetRect (25,25,975,975).
        contentRect.left = getPaddingLeft();
        contentRect.top = getPaddingTop();
        contentRect.right = w - getPaddingRight();
        contentRect.bottom = h - getPaddingBottom();

        // 根据当前区域和padding  创建 内部画框 inset
        insetRect.set(contentRect);
        insetRect.inset((int) (borderMargin * 0.5f), (int) (borderMargin * 0.5f));

        // Pieces are laid out and refitted only when a model exists, because buildPaths and the
        // fitting read the model's polygons.
        if (layoutModel != null) {
            layoutPieces(insetRect);
            refreshPieces();
        }
        invalidate();
    }

    /**
     * Gives every piece both rects and marks it dirty for recomputation; the paths are rebuilt
     * only for a non-empty rect, otherwise the previous paths stay in use.
     */
    private void layoutPieces(Rect sideRect) {
        // 计算Pieces区域
        FreePathPiece piece;
        for (int i = 0; i < pieces.size(); i++) {
            piece = pieces.get(i);
            piece.setContentRect(contentRect);
            piece.dirty = true;
            piece.setLayoutRect(sideRect);
        }
        if (sideRect.width() > 0 && sideRect.height() > 0) {
            paths.clear();
            PathBuilder.buildPaths(paths, layoutModel, sideRect);
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private float shadowWidth;
    private List<Path> paths; //图片边框路径

    /**
     * Draws in this order: background, pieces, optional thumbnail fill and shadow strokes,
     * template lines, outer frame, then highlight hints. In SWAP mode the dragged piece is skipped
     * in the main loop and drawn last at alpha 128 so it floats above the others. paths must hold
     * at least as many entries as pieces because each piece uses the path at its own index.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        long startTime = System.currentTimeMillis();
        if (layoutModel == null) {
            return;
        }
        Drawable drawable = getBackground();
        if (drawable != null) {
            drawable.draw(canvas);
        }
        long time1 = System.currentTimeMillis();
        int size = pieces.size();
        for (int i = 0; i < pieces.size(); i++) {
            FreePathPiece piece = pieces.get(i);
            if (piece == selectedPiece && mode == Mode.SWAP) {
                continue;
            }
            Path path = paths.get(i);
            if (pathBounds == null) {
                pathBounds = new RectF();
            }
            path.computeBounds(pathBounds, true);
            canvas.save();
            // The clip is the axis-aligned bounding box of the cell path, so a piece cannot paint
            // beyond that box even when its image is larger.
            canvas.clipRect(pathBounds);
            piece.draw(canvas, 0xFF);  //绘制图层
            canvas.restore();
        }
        if (needDrawWhiteBorder) { //先画背景色（白色）
            canvas.drawRect(contentRect, thumbBgPaint);

            //再画白边
            shadowPaint.setStrokeWidth(shadowWidth * 2);
            for (int i = 0; i < paths.size(); i++) {
                Path path = paths.get(i);
                canvas.drawPath(path, shadowPaint);
            }
            shadowPaint.setStrokeWidth(shadowWidth);
        }
        if (needDrawPathBorder) { //绘制模板线
            for (int i = 0; i < paths.size(); i++) {
                Path path = paths.get(i);
                new StringBuilder().append("绘制的path: ").append(path.toString());
                canvas.drawPath(path, borderPaint);
            }
        }
        if (needDrawOuterBorder) { //绘制外边框线
            // Doubled for the same straddling reason, then restored because borderPaint also draws
            // the template lines.
            borderPaint.setStrokeWidth(borderWidth * 2);
            canvas.drawRect(contentRect, borderPaint);
            borderPaint.setStrokeWidth(borderWidth);
        }
        long time2 = System.currentTimeMillis();
        if (selectedPiece != null && mode != Mode.SWAP) {
            drawEdgeHints(canvas, selectedPiece); //绘制选中边框模式提示边
        }
        if (selectedPiece != null && mode == Mode.SWAP) { //绘制交互拖动时的边框线
            selectedPiece.draw(canvas, 128);
            if (swapPiece != null) {
                drawEdgeHints(canvas, swapPiece);
            }
        }
        long time3 = System.currentTimeMillis();
        long time01 = time1 - startTime; //背景绘制时间
        long time23 = time3 - time2; //红色边绘制时间
        long tmieAll = time3 - startTime; //绘制总时间

        new StringBuilder().append("背景绘制时间： ").append(time01);
        new StringBuilder().append("红线绘制时间： ").append(time23);
        new StringBuilder().append("onDraw总绘制时间： ").append(tmieAll);
    }

    /**
     * 有红色边框表示拖动背景边
     */
    private void drawEdgeHints(Canvas canvas, FreePathPiece piece) {
        Path path = piece.outline;
        if (needDrawRedLine) {
            canvas.drawPath(path, selectedBorderPaint);
        }

        // False only when needDrawRedLine is off and the mode is DRAG or ZOOM.
        if (needDrawRedLine || mode == Mode.NONE || mode == Mode.SWAP || mode == Mode.MOVE) {
            //边缘采样
            edges = layoutModel.moveGroups;
            for (int i = 0; i < edges.size(); i++) {
                MoveGroup moveGroup = edges.get(i);
                Direction direction = moveGroup.direction;//边缘方向
                boolean isOnEdge = false;// 是否在边缘

                // Falls back to contentRect when the inset is empty, for example when the margin
                // exceeds the view's size, so the split points still have a real rect to clip
                // against.
                if (insetRect.width() <= 0 || insetRect.height() <= 0) {
                    insetRect.set(contentRect);
                }
                SegmentHelper.computeSplitPoints(intersections, moveGroup,
                        insetRect);
                if (intersections == null || intersections.size() != 2) {
                    continue;
                }
                final PointF2 splitPoint1 = intersections.get(0);
                final PointF2 splitPoint2 = intersections.get(1);

                //p1(x1,y1)p2(x2,y2)
                if (direction == Direction.UP_DOWN) {
                    if ((piece.contains(splitPoint1.x, splitPoint1.y + 1 + borderMargin)
                            && piece.contains(splitPoint2.x, splitPoint2.y + 1 + borderMargin))
                            || (piece.contains(splitPoint1.x, splitPoint1.y - 1 - borderMargin)
                            && piece.contains(splitPoint2.x, splitPoint2.y - 1 - borderMargin))) {
                        isOnEdge = true;
                    }
                } else if (direction == Direction.LEFT_RIGHT) {
                    if ((piece.contains(splitPoint1.x + 1 + borderMargin, splitPoint1.y)
                            && piece.contains(splitPoint2.x + 1 + borderMargin, splitPoint2.y))
                            || (piece.contains(splitPoint1.x - 1 - borderMargin, splitPoint1.y)
                            && piece.contains(splitPoint2.x - 1 - borderMargin, splitPoint2.y))) {
                        isOnEdge = true;
                    }
                }
                if (isOnEdge) {
                    // The wider stroke is set only for this line and then put back to 4, because
                    // the same paint draws the piece outline.
                    selectedBorderPaint.setStrokeWidth(12);
                    canvas.drawLine(splitPoint1.x, splitPoint1.y, splitPoint2.x, splitPoint2.y, selectedBorderPaint);
                    selectedBorderPaint.setStrokeWidth(4);
                }
            }
        }
    }

    /**
     * 设置图片
     */
    public final void setBitmaps(List<Bitmap> list) {
        if (list != null) {
            bitmaps = list;
            int size = list.size();
            Bitmap b;
            for (int i = 0; i < size; i++) {
                b = list.get(i);
                createPiece(b, i);
            }
        }
    }

    //创建层
    public final void createPiece(Bitmap b, int index) {
        RectF polygonRect = null;
        if (this.layoutModel != null) {
            PolygonShape shape;
            shape = this.layoutModel.polygons.get(index);

            polygonRect = new RectF();
            shape.toPath(contentRect).computeBounds(polygonRect, true);
        }
        final Matrix m = new Matrix();
        int bitmapWidth = b.getWidth();
        int bitmapHeight = b.getHeight();
        if (polygonRect != null) { //初始化图片到Path中间
            // bitmapWidth / 2 is integer division, so an odd width of 401 offsets by 200.
            float tx = polygonRect.centerX() - bitmapWidth / 2;
            float ty = polygonRect.centerY() - bitmapHeight / 2;
            m.postTranslate(tx, ty);
            polygonRect.inset(borderMargin * 0.5f, borderMargin * 0.5f);
            float scale = 0;
            if (bitmapWidth * polygonRect.height() > polygonRect.width() * bitmapHeight) {
                scale = (0.0f + polygonRect.height()) / bitmapHeight;//画框高比图高，按高缩放，居中截取宽
            } else {
                scale = (0.0f + polygonRect.width()) / bitmapWidth; //画框宽比图宽，按宽缩放，居中截取高
            }
            m.postScale(scale, scale, polygonRect.centerX(), polygonRect.centerY());
        }
        //根据b  创建 FreePathPiece 对象，
        FreePathPiece piece = new FreePathPiece(b, this.contentRect, layoutModel.polygons.get(index), m, index);
        piece.bitmapPaint.setPathEffect(cornerEffect);
        piece.strokePaint.setPathEffect(cornerEffect); //外框其他内边角弧度模式 BEVEL  MITER  ROUND
        piece.strokePaint.setStrokeWidth(borderMargin); //外框其他宽度
        //把piece对象放入集合
        pieces.add(piece);

    }

    /**
     * 模板切换重绘
     */
    public void setCollageLayoutModel(CollageLayoutModel layoutModel) {
        this.layoutModel = layoutModel;
        new StringBuilder().append("setCollageLayoutModel() - mCollageLayoutModel: ")
                .append(this.layoutModel.hashCode());
        for (int i = 0; i < pieces.size(); i++) {
            FreePathPiece piece = pieces.get(i);
            piece.setContentRect(contentRect);
            piece.setLayoutRect(insetRect);
        }

        FreePathPiece piece;
        // 直接更新 已存在的 FreePathPiece
        cells = this.layoutModel.polygons;
        if (pieces != null && pieces.size() == cells.size()) {
            for (int i = 0; i < pieces.size(); i++) {
                piece = pieces.get(i);
                piece.shape = cells.get(i); //这个polygon定义的是比例模板
                piece.rebuild();
            }
        }
        if (contentRect.width() > 0 && contentRect.height() > 0) {
            new StringBuilder().append("setCollageLayoutModel() layout id: ").append(this.layoutModel.name);
            paths.clear();
            PathBuilder.buildPaths(paths, this.layoutModel, contentRect);
        }
        invalidate();
    }

    /**
     * None of the needDraw setters invalidates, so the change shows at the next redraw.
     */
    public void setNeedDrawPathBorder(boolean needDrawPathBorder) {
        this.needDrawPathBorder = needDrawPathBorder;
    }

    public void setNeedDrawOuterBorder(boolean needDrawOuterBorder) {
        this.needDrawOuterBorder = needDrawOuterBorder;
    }

    public void setNeedDrawRedLine(boolean needDrawRedLine) {
        this.needDrawRedLine = needDrawRedLine;
    }

    public void setSelectedBorderColor(int color) {
        selectedBorderPaint.setColor(color);
    }

    public void setBorderStrokeWidth(float strokeWidth) {
        borderWidth = strokeWidth;
        borderPaint.setStrokeWidth(borderWidth);

        // Keeps the shadow 3dp wider than the border, as in init.
        shadowWidth = borderWidth + DisplayUtils.dpToPx(context.getApplicationContext(), 3f);
        shadowPaint.setStrokeWidth(shadowWidth);
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setNeedDrawWhiteBorder(boolean needDrawWhiteBorder) {
        this.needDrawWhiteBorder = needDrawWhiteBorder;
    }

    /**
     * Always consumes the event. layoutModel must be set before any touch, because ACTION_DOWN
     * reads its moveGroups.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        final float x = e.getX();
        final float y = e.getY();
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = x;
                downX = x;
                lastTouchY = y;
                downY = y;
                selectedEdge = null;
                // The edge hit threshold is 10dp, compared against a squared distance below.
                float minDistance = 10;
                minDistance = DisplayUtils.dpToPx(getContext().getApplicationContext(), minDistance);
                ArrayList<MoveGroup> moveGroups = layoutModel.moveGroups;
                // The first edge within the threshold wins and ends the search; an edge hit takes
                // precedence over selecting a piece.
                for (int i = 0; i < moveGroups.size(); i++) {
                    MoveGroup moveGroup = moveGroups.get(i);
                    SegmentHelper.computeSplitPoints(intersections, moveGroup, insetRect);
                    if (intersections == null || intersections.size() != 2) {
                        continue;
                    }
                    final PointF2 p = intersections.get(0);
                    final PointF2 p1 = intersections.get(1);
                    touchPoint.set(downX, downY);
                    Direction direction = moveGroup.direction;
                    Math.atan2(p.y - p1.y, p.x - p1.x);
                    //判断当前触摸点touchPoint与边缘线p—p1的距离（平方）
                    float lineY = (touchPoint.x - p.x) / (p1.x - p.x) * (p1.y - p.y) + p.y; // 触摸点x处边缘线的y
                    float lineX = (p1.x - p.x) * ((touchPoint.y - p.y) / (p1.y - p.y)) + p.x; // 触摸点y处边缘线的x
                    double distance = -1;
                    // The x term is zero, so the distance is the squared vertical gap to the edge,
                    // counted only when the touch lies within the edge's x span. For the example
                    // above, (115-110)^2 = 25, which is well under a 30px threshold squared (900).
                    // Endpoints with equal x leave the distance at -1.
                    if (direction == Direction.UP_DOWN) {
                        if (p.x < p1.x) {
                            if (touchPoint.x >= p.x && touchPoint.x <= p1.x) {
                                distance = Math.pow(touchPoint.x - touchPoint.x, 2) + Math.pow(touchPoint.y - lineY, 2);
                            }
                        } else if (p1.x < p.x && touchPoint.x >= p1.x && touchPoint.x <= p.x) {
                            distance = Math.pow(touchPoint.x - touchPoint.x, 2) + Math.pow(touchPoint.y - lineY, 2);
                        }
                    } else if (direction == Direction.LEFT_RIGHT) {
                        if (p.y < p1.y) {
                            if (touchPoint.y >= p.y && touchPoint.y <= p1.y) {
                                distance = Math.pow(touchPoint.x - lineX, 2) + Math.pow(touchPoint.y - touchPoint.y, 2);
                            }
                        } else if (p1.y < p.y && touchPoint.y >= p1.y && touchPoint.y <= p.y) {
                            distance = Math.pow(touchPoint.x - lineX, 2) + Math.pow(touchPoint.y - touchPoint.y, 2);
                        }
                    }
                    if (distance != -1 && distance <= Math.pow(minDistance, 2)) {
                        selectedEdge = moveGroup; //当前编辑的moveGroup
                        break;
                    }
                }
                if (selectedEdge != null) {
                    mode = Mode.MOVE;

                } else {
                    // The first piece in list order that contains the touch becomes selectedPiece.
                    int size = pieces.size();
                    FreePathPiece piece;
                    for (int i = 0; i < size; i++) { //判断当前触摸是否有效在当前Piece中
                        piece = pieces.get(i);
                        if ((piece != null) && piece.contains(downX, downY)) {
                            selectedPiece = piece;
                            new StringBuilder().append("findHandlingPiece: 触摸到的piece Index - ")
                                    .append(selectedPiece.index);
                            break;
                        }
                    }
                    if (selectedPiece != null) {
                        mode = Mode.DRAG;
                        //长按半秒进入交换模式
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mode = Mode.SWAP;
                                invalidate();
                            }
                        }, 500);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moved) {
                    // 超过触摸阈值才算滑动
                    if (Math.abs(x - downX) > touchSlop
                            || Math.abs(y - downY) > touchSlop) {
                        moved = true;
                    }
                }
                if (moved && mode != Mode.NONE) {
                    float dx = 0;
                    float dy = 0;
                    switch (this.mode) {
                        case DRAG:
                            dragPiece(selectedPiece, e);
                            break;
                        // Moves the edge by the delta since the last event unless the move would
                        // push it out of insetRect by more than hitRadius. The edited model is
                        // then reapplied and every piece is refitted, which discards any pan or
                        // zoom the user made. lastTouch is updated either way, so rejected deltas
                        // are dropped rather than stored up.
                        case MOVE:
                            dx = e.getX() - lastTouchX;
                            dy = e.getY() - lastTouchY;
                            moveDelta.set(dx, dy);
                            if (!SegmentHelper.isOutOfBounds(selectedEdge,
                                    moveDelta, insetRect, hitRadius)) {
                                selectedEdge.syncRatios(moveDelta, contentRect);
                                selectedEdge.applyMove(moveDelta, contentRect);
                                setCollageLayoutModel(layoutModel);
                                refreshPieces();
                            }
                            lastTouchX = x;
                            lastTouchY = y;
                            break;
                        // The scale is the ratio of the current finger distance to the last
                        // accepted one. The step is refused when the width it produces, divided by
                        // bitmapWidth, falls below minScale: a width of 300 on a 1000px bitmap
                        // with minScale 0.3 and fingers going from 200 to 180 gives 270/1000 =
                        // 0.27, which is refused. Because pinchDistance is kept on a refusal,
                        // further shrinking is measured from the old baseline.
                        case ZOOM:
                            if (selectedPiece != null && e.getPointerCount() >= 2) { //双指触摸缩放
                                final float d = pointerDistance(e);
                                float scale = d / pinchDistance;
                                float pieceWidth = selectedPiece.dstRect != null ? selectedPiece.dstRect.width() : -1;
                                if (!(pieceWidth * scale / selectedPiece.bitmapWidth < selectedPiece.minScale)) { //未缩小到最小值时才缩放
                                    selectedPiece.scale(scale, pinchCenter.x, pinchCenter.y);
                                    pinchDistance = d;
                                }

                            }
                            if (selectedPiece != null && e.getPointerCount() >= 2) {
                                // Rotates by the change in finger angle since the last event, in
                                // degrees.
                                final float newAngle = pointerAngle(e);
                                float angle = newAngle - pinchAngle;
                                selectedPiece.rotate(angle);
                                pinchAngle = newAngle;
                            }

                            break;
                        case SWAP:
                            // The swap target is whatever other piece is under the finger now; the
                            // dragged piece keeps following the finger.
                            swapPiece = findSwapPiece(e);
                            dragPiece(selectedPiece, e);

                            break;
                    }

                    if (mode != Mode.SWAP) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    lastTouchX = x;
                    lastTouchY = y;

                    invalidate();
                    // Any applied change marks the shared state as unsaved.
                    AppConfig.isSaved = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // DRAG: a first still tap on a piece notifies the listener and arms clearPending,
                // and a second still tap on the same piece clears the selection. Tracing tap A,
                // tap A, tap A: notify, then deselect (which also nulls lastSelectedPiece), then
                // notify again.
                switch (this.mode) {
                    case DRAG:
                        if (lastSelectedPiece == selectedPiece && !moved) {
                            if (clearPending) {
                                selectedPiece = null;
                                clearPending = false;
                            }
                        } else if (lastSelectedPiece != selectedPiece && !moved) {
                            if (pieceSelectedListener != null && selectedPiece != null) {
                                pieceSelectedListener.onPieceSelected(selectedPiece);
                            }
                            clearPending = true;
                        }
                        lastSelectedPiece = selectedPiece;
                        break;
                    case SWAP:
                        // The view does not exchange the bitmaps itself; it broadcasts both
                        // indices, then refits the two pieces to their own cells and clears the
                        // selection.
                        if (selectedPiece != null && swapPiece != null) {
                            Intent intent = new Intent();
                            intent.setAction("receiver_switch_bitmap");
                            intent.putExtra("switch_bitmap_replace", selectedPiece.index); //replace ,放手时被替换的对象
                            intent.putExtra("switch_bitmap_will_replace", swapPiece.index); //will be replace, 触摸当前表示将被替换的对象
                            context.sendBroadcast(intent);
                            fitPiece(selectedPiece);
                            fitPiece(swapPiece);

                            selectedPiece.zooming = false;
                            lastSelectedPiece = null;
                        }
                        selectedPiece = null; //交换后重置当前保存的选中
                        swapPiece = null;
                        break;
                }
                // Runs for every mode: cancels the long-press timer and ends the gesture.
                handler.removeCallbacksAndMessages(null);
                mode = Mode.NONE;
                moved = false;
                invalidate();
                break;
            // Enters ZOOM only with a selected piece, but the pinch baselines are always taken
            // from pointers 0 and 1. No pointer-up case exists, so ZOOM lasts until ACTION_UP, and
            // zoom moves with fewer than two pointers do nothing.
            case MotionEvent.ACTION_POINTER_DOWN: { //双指按下
                if (selectedPiece != null) {
                    selectedPiece.zooming = true;
                    mode = Mode.ZOOM;
                    new StringBuilder().append("ACTION_POINTER_DOWN: mCurrentMode - ").append(mode);
                }
                pinchDistance = pointerDistance(e); //之间双指的距离
                pinchAngle = pointerAngle(e);
                final float pointerX = (e.getX(0) + e.getX(1)) * 0.5f;
                final float pointerY = (e.getY(0) + e.getY(1)) * 0.5f;
                pinchCenter = new PointF(pointerX, pointerY);
            }
            break;
        }
        return true;
    }


    /**
     * Euclidean distance between pointers 0 and 1; the event must carry at least two pointers.
     */
    private static float pointerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * The angle of the line from pointer 1 to pointer 0, from atan2, in degrees within (-180,
     * 180].
     */
    private static float pointerAngle(MotionEvent event) {
        final double x = event.getX(0) - event.getX(1);
        final double y = event.getY(0) - event.getY(1);
        double radius = Math.atan2(y, x);
        return (float) Math.toDegrees(radius);
    }

    /**
     * 查看当前触摸点是否在piece上，且不是selectedPiece；
     */
    private FreePathPiece findSwapPiece(MotionEvent e) {
        FreePathPiece piece = null;
        int size = pieces.size();
        for (int i = 0; i < size; i++) {
            piece = pieces.get(i);
            if (piece.contains(e.getX(), e.getY()) && piece != selectedPiece) {
                return piece;
            }
        }
        return null;
    }

    /**
     * 放手时<边界充满才释放>
     */
    public final void refreshPieces() {
        FreePathPiece piece;
        if (pieces != null && pieces.size() > 0) {
            int size = pieces.size();
            for (int i = 0; i < size; i++) {
                piece = pieces.get(i);
                fitPiece(piece);
            }
        }
    }

    /**
     * 复位图片
     */
    private void fitPiece(FreePathPiece piece) {
        piece.matrix.reset();

        // This fallback writes into insetRect itself, so later edge tests also use contentRect
        // until the next inset.
        if (insetRect.width() <= 0 || insetRect.height() <= 0) {
            insetRect.set(contentRect);
        }

        RectF rectF = piece.targetBounds;
        if (rectF != null) {
            float tx = rectF.centerX() - piece.width() / 2;
            float ty = rectF.centerY() - piece.height() / 2;
            piece.translate(tx, ty);

            RectF targetBounds = new RectF(piece.targetBounds);
            targetBounds.inset(borderMargin * 0.5f, borderMargin * 0.5f); //中间斜边处有白边
            float scale = 0; //保证缩小后的图，只要有一边超出模板框就ok
            if (piece.bitmapWidth * targetBounds.height() > targetBounds.width() * piece.bitmapHeight) {
                scale = (0.0f + targetBounds.height()) / piece.bitmapHeight;
            } else {
                scale = (0.0f + targetBounds.width()) / piece.bitmapWidth;
            }
            piece.scale(scale, rectF.centerX(), rectF.centerY());
        }
    }


    /**
     * 根据式样id替换图片
     */
    public final void replaceBitmap(int id, Bitmap replacement) {
        new StringBuilder().append("replace(").append(id).append(", ")
                .append(replacement).append(")");
        if (id >= 0 && replacement != null) {
            FreePathPiece piece;
            for (int i = 0; i < pieces.size(); i++) {
                piece = pieces.get(i);
                if (piece.index == id) {
                    Resources res = this.getResources();
                    if (piece.drawable != null) {
                        piece.drawable = new BitmapDrawable(res, replacement);
                        piece.drawableBounds.set(0, 0, piece.width(),
                                piece.height());
                        piece.bitmapWidth = piece.width();
                        piece.bitmapHeight = piece.height();

                        piece.srcRect.set(0, 0, piece.width(), piece.height());
                        piece.dstRect.set(piece.srcRect);
                    } else {
                        if (piece.bitmap != replacement) {
                            piece.bitmap = replacement;
                            piece.bitmapWidth = piece.bitmap.getWidth();
                            piece.bitmapHeight = piece.bitmap.getHeight();
                            piece.srcRect.set(0, 0, piece.bitmap.getWidth(),
                                    piece.bitmap.getHeight());
                            piece.dstRect.set(piece.srcRect);
                            piece.matrix.mapRect(piece.dstRect);
                        }
                    }
                    fitPiece(piece);
                    invalidate();
                }
            }
        }
    }

    /**
     * 拖拽图片
     */
    private void dragPiece(FreePathPiece piece, MotionEvent e) {
        if (piece != null) {
            final float tx = e.getX() - lastTouchX;
            final float ty = e.getY() - lastTouchY;
            piece.translate(tx, ty);
        }
    }

    public OnPieceSelectedListener pieceSelectedListener;

    /**
     * A null listener is ignored, so this setter cannot clear an existing listener.
     */
    public void setOnPieceSelectedListener(OnPieceSelectedListener l) {
        if (null != l) {
            pieceSelectedListener = l;
        }
    }

    public interface OnPieceSelectedListener {
        /**
         * @param piece the selected piece of the layout
         */
        void onPieceSelected(FreePathPiece piece);
    }

}
