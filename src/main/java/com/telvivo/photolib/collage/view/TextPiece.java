/*
 * Builds a movable, rotatable text label. A FrameLayout inflates a text view with delete and
 * rotate buttons and puts a BorderView behind them that outlines the text with a rounded
 * rectangle. One OnTouchListener is attached to both the container and the rotate button and tells
 * them apart by tag: touches on the body drag the view with setX/setY, and drags on the rotate
 * button scale and rotate it about its centre. The border's size comes from the text view's
 * measured size plus padding, so onLayout re-requests the border's layout when the two fall out of
 * step. Callers observe touch-down, tap, move and delete through TextPieceListener and read the
 * text, colour, font, scale and rotation back through getters.
 */
package com.telvivo.photolib.collage.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinelin.imageeditlibrary.editimage.utils.StickerBitmaps;
import com.calvofen.splash.colorsplash.view.MyTextView;

/**
 * 新增的文字块的布局，用于存储文字等。
 */
public class TextPiece extends FrameLayout {

    /**
     * Public and cast to MyTextView, so the inflated layout must hold that type under tv_tag.
     */
    public TextView textView;
    private Context context;
    private ImageView deleteButton;
    private ImageView rotateButton;
    private BorderView borderView;
    boolean needDrawBorder;
    private int touchSlop;
    private TextPieceListener textListener;
    /**
     * Corner radius in pixels for the border stroke. The constructor ends by setting it to 2 dp
     * truncated to whole pixels, for example 6 at a density of 3.
     */
    private float cornerRadius;
    private Paint basePaint;
    private Paint strokePaint;
    private int shadowColor;

    private final String logTag = "TextPiece";
    private RectF borderRectF;

    public TextPiece(Context context) {
        this(context, null);
    }

    public TextPiece(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextPiece(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        cornerRadius = 5.0f;
        needDrawBorder = true;
        // These values are captured once here and returned by the getm* getters. Dragging goes
        // through setX/setY, and only scaleX, scaleY and rotation are updated by later gestures.
        translationX = this.getTranslationX();
        translationY = this.getTranslationY();
        scaleY = 1.0f;
        scaleX = 1.0f;
        rotation = 0;
        // Device-scaled slop. A body drag starts once either axis passes half of it.
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();

        // A ViewGroup skips onDraw by default; this turns drawing back on.
        this.setWillNotDraw(false);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout's children directly to this FrameLayout.
        View view = inflater.inflate(com.telvivo.photolib.R.layout.layout_text, this);

        textView = (MyTextView)view.findViewById(com.telvivo.photolib.R.id.tv_tag);
        borderView = new BorderView(context);
        deleteButton = (ImageView)view.findViewById(com.telvivo.photolib.R.id.iv_delete);
        rotateButton = (ImageView)view.findViewById(com.telvivo.photolib.R.id.iv_rotate);
        deleteButton.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                com.brinelin.imageeditlibrary.R.drawable.sticker_delete_white));
        rotateButton.setImageBitmap(StickerBitmaps.getRotateBitmap(context));
        // Index 0 puts the border first among the children. FrameLayout therefore draws it beneath
        // the text and buttons, and also measures it before them.
        this.addView(borderView, 0);

        // The touch listener dispatches on these exact tags. Only the container and rotate-button
        // tags have branches.
        this.setTag("DraggableViewGroup");
        borderView.setTag("iv_border");
        rotateButton.setTag("iv_rotate");
        deleteButton.setTag("iv_delete");

        // Setting the On Touch Listener
        this.setOnTouchListener(dragListener);
        // The listener returns true, so the rotate button consumes its own touches and they do not
        // also drag the container.
        rotateButton.setOnTouchListener(dragListener);

        // Setting the On Click Listener for the delete button
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal only happens while the view is attached. onDelete fires after the view
                // is out of its parent, and not at all when there is no parent.
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(TextPiece.this);
                    if (TextPiece.this.textListener != null) {
                        TextPiece.this.textListener.onDelete();
                    }
                }
            }
        });

        basePaint = new Paint();
        basePaint.setAntiAlias(true);
        basePaint.setStrokeJoin(Paint.Join.ROUND);
        basePaint.setStrokeCap(Paint.Cap.ROUND);
        basePaint.setColor(Color.GREEN);
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1F, this.getResources().getDisplayMetrics());
        cornerRadius = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2F, this.getResources().getDisplayMetrics());

        // Copies the anti-alias, join and cap settings of basePaint, then becomes a 5 px white
        // stroke used by BorderView.
        strokePaint = new Paint(basePaint);
        shadowColor = Color.BLACK;

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5.0f);
        strokePaint.setColor(Color.WHITE);

        textColor = Color.BLACK;
        // Space in whole pixels between the text and the border view's edge: 10 dp, for example 25
        // at a density of 2.5.
        padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10F, this.getResources().getDisplayMetrics());
        wrapRect = new Rect();
        borderRectF = new RectF();
    }

    @Override
    protected void onMeasure(int wms, int hms) {
        super.onMeasure(wms, hms);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        measureWidth = getMeasuredWidth();
        measureHeight = getMeasuredHeight();
        new StringBuilder("onLayout() mMeasureWidth: ").append(measureWidth);
        new StringBuilder("onLayout() mMeasureHeight: ").append(measureHeight);
        // The text size read here is compared below with the border's size to decide whether the
        // border needs another layout pass.
        textMeasureWidth = (textView != null ? textView.getMeasuredWidth() : 0);
        textMeasureHeight = (textView != null ? textView.getMeasuredHeight() : 0);
        new StringBuilder("onLayout() mTextMeasureWidth: ").append(textMeasureWidth);
        new StringBuilder("onLayout() mTextMeasureHeight: ").append(textMeasureHeight);
        // FrameLayout measures the border before the text view, so the border can be sized from
        // the text's previous measurement. A new border layout is requested after setText, when
        // both dimensions differ from the border's, or when both differ from the text size plus
        // twice the padding. For example, text of 100 by 40 with padding 20 expects 140 by 80.
        if (needsLayout
                || (measureWidth != borderView.getMeasuredWidth() && measureHeight != borderView.getMeasuredHeight())
                || (measureWidth != textMeasureWidth + 2 * padding && measureHeight != textMeasureHeight + 2 * padding)) {
            borderView.requestLayout();
            needsLayout = false;
        }
        // The centre is in parent coordinates, taken from the layout bounds. A rotate-button press
        // takes it again from the view's position, which a drag moves.
        centerX = (l + r) * 0.5f;
        centerY = (t + b) * 0.5f;
        new StringBuilder("mCenterX: ").append(centerX);
        new StringBuilder("mCenterY: ").append(centerY);

        // Holds the layout bounds in parent coordinates. BorderView uses only their width and
        // height.
        wrapRect.set(l, t, r, b);
        new StringBuilder("mWrapRect: ").append(wrapRect.toString());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        new StringBuilder("mWrapRect: ").append(wrapRect.toString());
        super.onDraw(canvas);
        new StringBuilder("BorderView rectF: ").append(borderView.bounds.toString());
    }

    /**
     * A child view sized to the text plus padding on each side. It strokes a rounded rectangle
     * inset by the padding from the container's bounds.
     */
    final class BorderView extends View {
        Rect rect = new Rect();
        RectF bounds = new RectF();

        public BorderView(Context context) {
            super(context);
        }

        @Override
        protected final void onMeasure(int wms, int hms) {
            super.onMeasure(wms, hms);
            new StringBuilder("BorderView mMeasureWidth: ").append(measureWidth);
            new StringBuilder("BorderView mMeasureHeight: ").append(measureHeight);
            // The parent's measure specs are ignored. The size comes from whatever the text view
            // measured last.
            setMeasuredDimension(textView.getMeasuredWidth() + padding * 2, textView.getMeasuredHeight() + padding * 2);
        }

        @Override
        public final void draw(Canvas canvas) {
            super.draw(canvas);
        }

        @Override
        protected final void onDraw(Canvas canvas) {
            // The container's bounds are moved to the origin and shrunk by the padding on every
            // side. A 140 by 80 container with padding 20 gives the rectangle (20, 20)-(120, 60).
            bounds.set(wrapRect);
            bounds.offsetTo(0, 0);
            bounds.inset(padding, padding);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, strokePaint);
        }
    }

    /**
     * Raw screen coordinates of the body's down, with -1 before any touch. Raw values are used
     * because the view itself moves during the drag, which would shift view-local coordinates.
     */
    private float touchDownRawX = -1f;
    private float touchDownRawY = -1f;

    /**
     * Previous rotate-button touch in parent coordinates. Each move replaces it, so scale and
     * angle are applied step by step.
     */
    private float rotateDownX = -1f;
    private float rotateDownY = -1f;

    private float rotateNewX = -1f;
    private float rotateNewY = -1f;

    /**
     * Callbacks from the body touch handling and the delete button. onTouchDown fires on every
     * body down, onTap on an up that never passed the slop, onMove on each move event after it,
     * and onDelete after removal from the parent.
     */
    public interface TextPieceListener {
        void onTouchDown(TextPiece view);

        void onTap(TextPiece view);

        void onMove(TextPiece view);

        void onDelete();
    }

    /**
     * Last raw point of the body drag. Each move adds the difference from it to the view's
     * position.
     */
    private float lastRawX = -1f;
    private float lastRawY = -1f;

    /**
     * True once the body drag has passed the slop; cleared on ACTION_UP.
     */
    private boolean moved = false;

    //text attributes
    private String text = "";
    private String font;
    private int textColor;

    //dimensions and padding
    private int padding;
    private int measureHeight;
    private int measureWidth;
    private int textMeasureHeight;
    private int textMeasureWidth;
    /**
     * Set by setText and cleared in onLayout once the border has been asked to lay out again.
     */
    private boolean needsLayout;
    private float centerX;
    private float centerY;

    //gesture variables
    private Rect wrapRect;

    //movement and rotation components
    private float translationX;
    private float translationY;
    private float scaleX;
    private float scaleY;
    private float rotation;

    public boolean enabled = false;

    /**
     * Receives touches for both the container and the rotate button, told apart by the view's tag.
     * Actions are compared without ACTION_MASK, so multi-finger events match no case.
     */
    private OnTouchListener dragListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (view.getTag().equals("DraggableViewGroup")) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownRawX = event.getRawX();
                        touchDownRawY = event.getRawY();
                        if (textListener != null) {
                            textListener.onTouchDown(TextPiece.this);
                        }
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                        break;

                    case MotionEvent.ACTION_UP:
                        new StringBuilder("sticker view action up: ").append(moved);
                        if (!moved) {
                            if (textListener != null) {
                                textListener.onTap(TextPiece.this);
                            }
                        }
                        moved = false;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        new StringBuilder("isMoved: ").append(moved);
                        if (!moved) {
                            // Either axis must pass half the touch slop before a drag starts. Until
                            // then nothing moves and a release counts as a tap.
                            if (Math.abs(event.getRawX() - touchDownRawX) > touchSlop * 0.5f
                                    || Math.abs(event.getRawY() - touchDownRawY) > touchSlop * 0.5f) {
                                moved = true;
                            }
                            if (!moved) {
                                break;
                            }
                        }
                        new StringBuilder("sticker view action move: ").append(moved);
                        // lastRaw stays at the down point until the drag starts, so the first
                        // moving event shifts the view by the whole distance and puts it under the
                        // finger.
                        float dx = event.getRawX() - lastRawX;
                        float dy = event.getRawY() - lastRawY;

                        setX(dx + getX());
                        setY(dy + getY());

                        if (moved && textListener != null) {
                            textListener.onMove(TextPiece.this);
                        }
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                        break;
                }
            } else if (view.getTag().equals("iv_rotate")) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Rotate-button touches are converted to parent coordinates, the same
                        // frame as centerX and centerY.
                        centerX = getX() + getWidth() * 0.5f;
                        centerY = getY() + getHeight() * 0.5f;
                        float[] downPoint = parentPoint(event);
                        rotateDownX = downPoint[0];
                        rotateDownY = downPoint[1];
                        new StringBuilder("action down getX: ").append(rotateDownX);
                        new StringBuilder("action down getY: ").append(rotateDownY);
                        break;

                    case MotionEvent.ACTION_MOVE:

                        float[] newPoint = parentPoint(event);
                        rotateNewX = newPoint[0];
                        rotateNewY = newPoint[1];
                        new StringBuilder("rotate_newX: ").append(rotateNewX);
                        new StringBuilder("rotate_newY: ").append(rotateNewY);
                        // Squared distances from the centre to the new and previous touch points.
                        // The square root of each gives the lengths whose ratio is the scale step.
                        double dn0 = Math.pow(rotateNewX - centerX, 2D) + Math.pow(rotateNewY - centerY, 2D);
                        double dn1 = Math.pow(rotateDownX - centerX, 2D) + Math.pow(rotateDownY - centerY, 2D);
                        // The factor is the new distance over the old one, so dragging outward
                        // enlarges the view. For example, a distance going from 50 to 100 doubles
                        // the scale.
                        float scaleFactor = (float) Math.sqrt(dn0) / (float) Math.sqrt(dn1);

                        // Factors compound per event. Distances of 50, 60 and 75 give 1.2 then
                        // 1.25, a total of 1.5, the same as 75 over 50.
                        scaleX = scaleX * scaleFactor;
                        scaleY = scaleFactor * scaleY;
                        new StringBuilder("getScaleX(): ").append(getScaleX());
                        new StringBuilder("getScaleY(): ").append(getScaleY());
                        setScaleX(scaleX);
                        setScaleY(scaleY);

                        // Angles of the previous and new points around the centre, in degrees from
                        // -180 to 180. Their difference is added to the stored rotation, and %
                        // keeps the sum between -360 and 360. Crossing the ±180 line from 170 to
                        // -170 adds -340, which looks the same as +20.
                        double a0 = Math.atan2(rotateDownY - centerY, rotateDownX - centerX) * 180 / Math.PI;
                        double a1 = Math.atan2(rotateNewY - centerY, rotateNewX - centerX) * 180 / Math.PI;
                        rotation = (float) ((a1 - a0 + rotation) % 360.0);
                        setRotation(rotation);
                        new StringBuilder("getRotation(): ").append(getRotation());

                        rotateDownX = rotateNewX;
                        rotateDownY = rotateNewY;
                        postInvalidate();
                        break;
                }
            }
            return true;
        }
    };

    /**
     * GONE hides the border and both buttons, which leaves no touch targets for delete or rotate.
     */
    public void setNeedDrawBorder(boolean needDraw) {
        needDrawBorder = needDraw;
        if (needDrawBorder) {
            borderView.setVisibility(VISIBLE);
            deleteButton.setVisibility(VISIBLE);
            rotateButton.setVisibility(VISIBLE);
        } else {
            borderView.setVisibility(GONE);
            deleteButton.setVisibility(GONE);
            rotateButton.setVisibility(GONE);
        }
        this.invalidate();
    }

    public RectF getBorderRectF() {
        return borderRectF;
    }

    /**
     * The rotation is taken off while the text changes and then put back, so the net rotation
     * stays the same. needsLayout makes the next onLayout relayout the border for the new text
     * size.
     */
    public void setText(String text) {
        this.text = text;
        float curRotation = rotation;
        rotateBy(-rotation);
        textView.setText(this.text);
        rotateBy(curRotation);
        needsLayout = true;
        requestLayout();
        invalidate();
    }

    public void setColor(int newColor) {
        textColor = newColor;
        this.textView.setTextColor(textColor);
        this.invalidate();
    }

    /**
     * Loads the font from the app's assets. A null path keeps the current typeface but still
     * clears the stored font.
     */
    public void setFont(String fontPath) {
        font = fontPath;
        if (font != null) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), font);
            textView.setTypeface(typeface);
            this.invalidate();
        }
    }

    /**
     * Like setFont, but reads the font from a file path. Both store into the same field that
     * getTextFont returns.
     */
    public void setTypeface(String newPath) {
        font = newPath;
        if (font != null) {
            Typeface typeface = Typeface.createFromFile(font);
            textView.setTypeface(typeface);
            this.invalidate();
        }
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getTextFont() {
        return font;
    }

    /**
     * Adds to the stored rotation and applies the total, so the field and the view's rotation stay
     * in step.
     */
    private void rotateBy(float by) {
        rotation += by;
        setRotation(rotation);
    }

    /**
     * Converts a raw screen point to the parent's coordinates by subtracting the parent's screen
     * position. The rotate button turns and scales with this view, so its own event coordinates
     * would be in a rotated frame. The view must be attached, since the parent is cast and used
     * directly.
     */
    private float[] parentPoint(MotionEvent event) {
        int[] loc = new int[2];
        ((View) getParent()).getLocationOnScreen(loc);
        return new float[] {event.getRawX() - loc[0], event.getRawY() - loc[1]};
    }

    /**
     * These getters return the stored fields, not the View's live translation, scale or rotation.
     */
    public float getmTranslationX() {
        return translationX;
    }

    public float getmTranslationY() {
        return translationY;
    }

    public float getmScaleX() {
        return scaleX;
    }

    public float getmScaleY() {
        return scaleY;
    }

    public float getmRotation() {
        return rotation;
    }

    /**
     * Replaces the single listener. Null removes it, and every callback site checks for null.
     */
    public void setOnTextTouchListener(TextPieceListener listener) {
        if (textListener != listener) {
            textListener = listener;
        }
    }
}
