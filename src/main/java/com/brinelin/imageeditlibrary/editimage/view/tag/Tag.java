/*
 * A text label that can be dragged and rotated: a FrameLayout inflated with a text view plus
 * delete and rotate handles. One touch listener serves two views. On the tag itself it moves the
 * view with the finger once the finger passes a slop threshold. On the rotate handle it turns the
 * view by the angle swept around the view's pivot. The delete handle removes the view from its
 * parent. Setters update the text view's text, colour and font, and an optional listener hears of
 * delete, press, drag and release.
 */
package com.brinelin.imageeditlibrary.editimage.view.tag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.utils.StickerBitmaps;
import com.calvofen.splash.colorsplash.view.MyTextView;

public class Tag extends FrameLayout {
    public TextView textView;
    private Context context;
    private String text = null;
    private String fontPath = null;
    private int maxEms;
    private ImageView deleteView;
    private ImageView rotateView;
    private float centerX;
    private float centerY;
    /**
     * Accumulated rotation in degrees, applied through setRotation and never wrapped to a range.
     */
    private float rotationAngle;
    private int textColor;
    public boolean selected = false;
    private float defaultScale;
    /**
     * Set once in init and read back by the getters and onLayout; dragging moves the view with
     * setX/setY without updating these.
     */
    private float savedTranslationX;
    private float savedTranslationY;
    private float savedScaleX;
    private float savedScaleY;
    /**
     * Sizes cached in onMeasure; onLayout uses the text width to find the text's centre.
     */
    private int measuredWidth;
    private int measuredHeight;
    private int textMeasureWidth;


    /**
     * Layout bounds widened by the centring offset and shifted by the saved translation; handed
     * out by getBorderRectF.
     */
    private RectF borderRectF;
    /**
     * Static, so every instance shares it; each init sets it to 30.
     */
    private static int borderInset;
    /**
     * The border rect shrunk by borderInset on every side.
     */
    private RectF innerRectF;
    private Paint borderPaint;
    private Paint basePaint;
    private int borderColor;

    boolean needDrawBorder;

    public Tag(Context context) {
        super(context);
        init(context);
    }

    public Tag(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public Tag(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        defaultScale = 5;

        needDrawBorder = true;
        savedTranslationX = getTranslationX();
        savedTranslationY = getTranslationY();

        savedScaleY = 1;
        savedScaleX = 1;

        rotationAngle = 0;
        // System touch slop in pixels; the drag threshold uses half of it.
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        // ViewGroups skip onDraw by default; this turns it back on.
        setWillNotDraw(false);

        // Inflating with this as root attaches the children to the tag, and the returned view is
        // the tag itself.
        final View view = LayoutInflater.from(this.context).inflate(
                R.layout.layout_tag, this);



        // The cast needs the layout's tv_tag to be a MyTextView or a subclass, or it throws here.
        textView = (MyTextView) view.findViewById(R.id.tv_tag);
        deleteView = (ImageView) view.findViewById(R.id.iv_delete);
        rotateView = (ImageView) view.findViewById(R.id.iv_rotate);

        deleteView.setImageResource(R.drawable.sticker_delete_white);

        rotateView.setImageBitmap(StickerBitmaps.getRotateBitmap(this.context));

        // The shared touch listener picks its branch from these string tags, so renaming them
        // breaks dragging or rotating.
        setTag("DraggableViewGroup");
        rotateView.setTag("iv_rotate");
        deleteView.setTag("iv_delete");
        setOnTouchListener(touchListener);
        rotateView.setOnTouchListener(touchListener);
        deleteView.setOnClickListener(new Tag.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when attached, and the listener hears of the delete only after the
                // removal.
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(Tag.this);
                    if (listener != null)
                        listener.onDeleteClick();
                }
            }
        });

        basePaint = new Paint();
        basePaint.setAntiAlias(true);
        basePaint.setStrokeJoin(Paint.Join.ROUND);
        basePaint.setStrokeCap(Paint.Cap.ROUND);
        basePaint.setColor(Color.GREEN);
        // Copies anti-alias, joins, caps and colour from basePaint, then becomes a 3 px black
        // stroke.
        borderPaint = new Paint(basePaint);
        borderColor = Color.BLACK;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3.0f);
        borderPaint.setColor(borderColor);

        textColor = Color.BLACK;
        borderInset = 30;//set border inset
        innerRectF = new RectF();
        borderRectF = new RectF();
    }

    private final String TAG = "Tag";

    private float downX = -1, downY = -1, moveX = -1, moveY = -1;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth  = getMeasuredWidth();
       measuredHeight  = getMeasuredHeight();

        textMeasureWidth = textView != null?textView.getMeasuredWidth():0;

        setMeasuredDimension(measuredWidth,measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This first pass positions the children, so textView.getX() is current when the offset is
        // worked out.
        super.onLayout(changed, l, t, r, b);

        // The parentheses keep >> on the width alone, so this is the text's horizontal midpoint.
        // For example, x=20 and width=100 give 20+(100>>1) = 70.
        int textP = Math.round(textView.getX()) + (textMeasureWidth >> 1);

        float left = l;
        float right = r;
        float top = t;
        float bottom = b;
        centerX = (left + right) * 0.5f;
        centerY = (top + bottom) * 0.5f;

        // widen the layout on both sides so the text stays centred on the view
        int offest2 = Math.round(getX() + getWidth() * .5f - textP);
        // offest2 is the view's centre in the parent minus the text centre, and half of it goes on
        // each side. With getX()=0, width 200 and textP=80, it is 20, so each edge moves out 10
        // px.
        borderRectF.set(l - (offest2 >> 1), t, r + (offest2 >> 1), b);
        borderRectF.offset(savedTranslationX, savedTranslationY);
        // Children are laid out again over the widened bounds.
        super.onLayout(changed, l - (offest2 >> 1), t, r + (offest2 >> 1), b);


        // With 30 px taken from each side, a rect narrower than 60 px ends with left past right.
        innerRectF.set(borderRectF.left + borderInset, borderRectF.top + borderInset,
                borderRectF.right - borderInset, borderRectF.bottom - borderInset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Shows or hides both handles together; GONE also gives up their layout space.
     */
    public void setNeedDrawBorder(boolean needDrawBorder){
        this.needDrawBorder = needDrawBorder;

        if (this.needDrawBorder) {
            deleteView.setVisibility(VISIBLE);
            rotateView.setVisibility(VISIBLE);
        } else {
            deleteView.setVisibility(GONE);
            rotateView.setVisibility(GONE);
        }

        invalidate();
    }



    public RectF getBorderRectF() {
        return this.borderRectF;
    }

    public int getmMaxEms() {
        return maxEms;
    }

    private int touchSlop;

    /**
     * Undoes the rotation, sets the text and then reapplies the same angle, so rotationAngle ends
     * where it began: at 30° it goes to 0 and then back to 30.
     */
    public void setText(String text) {
        this.text = text;

        float tempAngle = rotationAngle;

        rotateBy(-rotationAngle);

        textView.setText(this.text);

        rotateBy(tempAngle);

        // New text can change the size, so a fresh measure and layout recompute the centring and
        // border rects.
        requestLayout();
        invalidate();
    }

    public void setColor(int textColor) {
        this.textColor = textColor;
        textView.setTextColor(this.textColor);
        invalidate();
    }

    /**
     * Loads the typeface from the app's assets; a null path stores null and keeps the current
     * font.
     */
    public void setFont(String fontPath) {
        this.fontPath = fontPath;
        if (this.fontPath != null) {
            textView.setTypeface(Typeface.createFromAsset(
                    context.getAssets(), this.fontPath));
            invalidate();
        }
    }

    public void setTypeface(String fontPath){
        try {
            // The path is stored before loading, so if createFromFile throws, the exception is
            // printed and swallowed, fontPath holds the new path, and the old typeface stays.
            this.fontPath = fontPath;
            if (this.fontPath != null) {
                textView.setTypeface(Typeface.createFromFile(this.fontPath));
                invalidate();
            }
        }catch(RuntimeException e){
            e.printStackTrace();
        }
    }

    public String getText() {
        return this.text;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public String getTextFont() {
        return this.fontPath;
    }

    // rotates the view by the given degrees
    private void rotateBy(float degrees) {
        // Relative: adds to the stored angle and applies the total.
        rotationAngle += degrees;

        setRotation(rotationAngle);

    }

    /**
     * These return the values stored at init, not the live translation or scale.
     */
    public float getmTranslationX() {
        return savedTranslationX;
    }

    public float getmTranslationY() {
        return savedTranslationY;
    }

    public float getmScaleX() {
        return savedScaleX;
    }

    public float getmScaleY() {
        return savedScaleY;
    }

    public float getmRotation() {
        return rotationAngle;
    }

    /**
     * Raw screen coordinates of the press and of the last handled event; raw values do not shift
     * while the view itself moves under the finger.
     */
    private float pressRawX = -1,pressRawY = -1,lastRawX = -1, lastRawY = -1;

    /**
     * Set once the current gesture passes the slop; cleared on ACTION_UP.
     */
    private boolean moved = false;

    private View.OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getTag().equals("DraggableViewGroup")) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressRawX = event.getRawX();
                        pressRawY = event.getRawY();
                        if (null != listener) {
                            listener.onTagDown(Tag.this);
                        }
                        // lastRaw starts at the press point, so the first move after the slop is
                        // measured from there.
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A drag starts once the finger passes half the touch slop on either
                        // axis. With a slop of 16, that means more than 8 px in x or y.
                        if (!moved) {
                            if (Math.abs(event.getRawX() - pressRawX) > touchSlop * .5f ||
                                    Math.abs(event.getRawY() - pressRawY) > touchSlop * .5f)
                                moved = true;
                            if (!moved)
                                break;
                        }
                        // Once the slop is crossed, the first step jumps the whole distance from
                        // the press, for example 10 px right, because lastRaw still holds the
                        // press point.
                        float dx = event.getRawX() - lastRawX;
                        float dy = event.getRawY() - lastRawY;
                        // getX() includes translation, so adding the finger's delta keeps the view
                        // under the finger.
                        setX(getX() + dx);
                        setY(getY() + dy);
                        if (moved && null != listener) {
                            listener.onTagMove(Tag.this);
                        }
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release without a drag counts as a tap and reports onTagUp; after a
                        // drag nothing is reported.
                        if (!moved && null != listener) {
                            listener.onTagUp(Tag.this);
                        }
                        moved = false;
                        break;
                }
            }else if (v.getTag().equals("iv_rotate")){
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The rotation reference starts at the press point.
                        downX = event.getRawX();
                        downY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveX = event.getRawX();
                        moveY = event.getRawY();
                        int[] parentLoc = new int[2];
                        ((View) getParent()).getLocationOnScreen(parentLoc);
                        // Pivot in screen coordinates: the parent's screen origin, plus the view's
                        // position in the parent, plus its pivot.
                        float pivotRawX = parentLoc[0] + getX() + getPivotX();
                        float pivotRawY = parentLoc[1] + getY() + getPivotY();


                        // Takes the angle swept around the view's pivot on screen since the last
                        // event, in degrees. For example, a1=0 and a2=PI/2 add +90. Crossing ±180
                        // adds about ±360, which looks the same.
                        double a1 = Math.atan2(downY - pivotRawY, downX - pivotRawX);
                        double a2 = Math.atan2(moveY - pivotRawY, moveX - pivotRawX);

                        double k1 = (a1 * 180) / Math.PI;
                        double k2 = (a2 * 180) / Math.PI;

                        // Added without wrapping, so several full turns give angles beyond 360.
                        rotationAngle += k2 - k1;

                        setRotation(rotationAngle);


                        // The current point becomes the new reference, so each move adds only its
                        // own step.
                        downX = moveX;
                        downY = moveY;
                        postInvalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
            }
            // Consuming every event on both views keeps later moves and the release coming to this
            // listener.
            return true;
        }
    };

    OnTagTouchListener listener;

    /**
     * Replaces any earlier listener; null clears it, and every call site checks for null.
     */
    public void setOnTagTouchListener(OnTagTouchListener listener){
        if (this.listener != listener)
            this.listener = listener;
    }

    /**
     * onDeleteClick fires after removal from the parent, onTagDown on every press, onTagMove on
     * each step after the slop, and onTagUp only on a release without a drag.
     */
    public interface OnTagTouchListener{
        void onDeleteClick();
        void onTagDown(Tag tag);
        void onTagMove(Tag tag);
        void onTagUp(Tag tag);
    }
}
