/*
 * Inflates a layout with two image views and loads an entering and a leaving animation, which
 * callers start on those views through the public fields. Both images always show the same
 * drawable. setBitmapImage skips all work when the requested drawable is already the current one.
 */
package com.brinelin.editlibrary;

import com.selfiecam.photoeditor.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class RecyclingTransitionView extends FrameLayout {

    public ImageView inImage, outImage;
    public Animation inAnimation, outAnimation;
    /**
     * currentImageResource starts equal to this default, so a first setBitmapImage call with the
     * default id leaves both images as the layout inflated them.
     */
    private int defaultImageResource = R.drawable.ic_filter_store_download;
    private int currentImageResource = defaultImageResource;

    public RecyclingTransitionView(Context context) {
        this(context, null);
    }

    public RecyclingTransitionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclingTransitionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as the root attaches the layout's children to this FrameLayout,
        // so the lookups below search this view's own children.
        View view = inflater.inflate(R.layout.layout_recycling_transition, this);
        inImage = (ImageView) view.findViewById(R.id.iv_in);
        outImage = (ImageView) view.findViewById(R.id.iv_out);
        inAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_up_to_screen);
        outAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_screen_to_down);
    }

    /**
     * Stops any animation on either image; the two Animation objects stay loaded for reuse.
     */
    public final void clearAnimations() {
        inImage.clearAnimation();
        outImage.clearAnimation();
    }

    /**
     * Sets both images and records the id; a repeat of the current id returns at once, so two
     * calls with the same id apply it only once.
     */
    public void setBitmapImage(int drawableResId) {
        if (drawableResId != currentImageResource) {
            inImage.setImageResource(drawableResId);
            outImage.setImageResource(drawableResId);
            currentImageResource = drawableResId;
        }
    }
}
