/*
 * Frame layout that shrinks its measured size to the largest box with the set width-to-height
 * ratio and forces every child to exactly that size. A ratio of 0 keeps the size the parent
 * measured. When pendingBroadcast is set, the next layout pass inside a PuzzleActivity sends a
 * background-fill broadcast carrying that activity's fill position and file path, then clears the
 * flag.
 */
package com.telvivo.photolib.collage;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

public class RatioFrameLayout extends FrameLayout {

    private float ratio;

    public boolean pendingBroadcast = false ;

    public RatioFrameLayout(Context context) {
        super(context);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // If the space is relatively taller than the ratio, width is kept and height is derived,
        // e.g. 600x800 with ratio 1 gives 600x600; if wider, e.g. 1000x800 with ratio 1, height is
        // kept and width becomes round(800*1)=800.
        int resultWidth =
                1f * width / height <= ratio ? width : height;

        int resultHeight = height;
        if (ratio != 0) {
            if (1f * width / height <= ratio) {
                resultHeight = Math.round(resultWidth * 1f / ratio);
            } else {
                resultWidth = Math.round(resultHeight * ratio);
            }
        } else {
            resultWidth = width;
        }

        setMeasuredDimension(resultWidth, resultHeight);

        // Children are measured exactly, so they always fill the ratio box rather than the
        // parent's space.
        int childCount = getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                getChildAt(i)
                        .measure(MeasureSpec.makeMeasureSpec(resultWidth, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(resultHeight, MeasureSpec.EXACTLY));
            }
        }
    }


    /**
     * layout完成时发送广播
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The broadcast waits for layout so the final size is known; if the context is not a
        // PuzzleActivity, the flag stays set and nothing is sent.
        if (pendingBroadcast && getContext() != null) {
            if (getContext() instanceof PuzzleActivity) {
                PuzzleActivity activity = (PuzzleActivity) getContext();
                Intent intent = new Intent("receiver_background_set_fill");
                intent.putExtra("position", activity.fillPosition);
                intent.putExtra("filePath", activity.fillFilePath);
                activity.sendBroadcast(intent);
                pendingBroadcast = false;
            }
        }
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;

        // The cast needs FrameLayout-style params from the parent, and centering keeps the reduced
        // box in the middle of the space.
        LayoutParams params = (LayoutParams) getLayoutParams();
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
        invalidate();
    }

    public float getRatio() {
        return ratio;
    }
}
