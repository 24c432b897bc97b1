/*
 * A ViewPager whose scrolling can be switched off. While setIsCanScroll(false) is in effect, every
 * scrollTo call is dropped, including those ViewPager makes itself while dragging or settling, so
 * the content stays where it is until scrolling is enabled again.
 */
package com.image.singleselector.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CustomViewPager extends ViewPager {
    private boolean scrollEnabled = true;

    public CustomViewPager(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public void setIsCanScroll(boolean scroll) {
        this.scrollEnabled = scroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (scrollEnabled) {
            super.scrollTo(x, y);
        }
    }
}
