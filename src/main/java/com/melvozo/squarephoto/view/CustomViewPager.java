/*
 * Blocks the ViewPager's own scrolling, so scrollTo moves content only while setCurrentItem runs
 * or after setScanScroll(true). Swipes and drags that reach scrollTo therefore leave the page
 * where it is.
 */
package com.melvozo.squarephoto.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 只在切换页面时允许滚动的ViewPager
 */
public class CustomViewPager extends ViewPager {

    /**
     * 为true时才允许scrollTo滚动
     */
    private boolean IsScanScroll = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 切换页面时临时允许滚动
     */
    @Override
    public final void setCurrentItem(int page, boolean smoothScroll) {
        // The flag is raised only around the superclass call so the page change can scroll.
        // Afterwards it is set to false, which also clears a true set earlier through
        // setScanScroll.
        IsScanScroll = true;
        super.setCurrentItem(page, smoothScroll);
        IsScanScroll = false;
    }

    @Override
    public void setCurrentItem(int item) {
        // Goes through the two-argument overload so a one-argument jump also gets the temporary
        // scroll permission, always without smooth scrolling.
        this.setCurrentItem(item, false);
    }

    public void setScanScroll(boolean isCanScroll) {
        this.IsScanScroll = isCanScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (IsScanScroll) {
            super.scrollTo(x, y);
        }
    }
}
