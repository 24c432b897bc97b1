package com.lhh.apst.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the pager tab strip (com.lhh.apst.library.AdvancedPagerSlidingTabStrip, not served): one tab per
 * page of a ViewPager, with the page's title and, when the adapter is an IconTabProvider, its icon (the select
 * icon on the current page). Tapping a tab shows its page; a line marks the current tab.
 */
public class AdvancedPagerSlidingTabStrip extends LinearLayout {

    /** Gives the icons of the tabs: Integer drawable ids or Drawables. */
    public interface IconTabProvider {
        Object getPageIcon(int position);

        Object getPageSelectIcon(int position);

        Rect getPageIconBounds();
    }

    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager pager;
    private int currentPosition;

    public AdvancedPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public AdvancedPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        // The indicator's colour and its 2 dp height are fixed here, and attrs only go to
        // LinearLayout; the library reads both from the view's XML attributes.
        indicatorPaint.setColor(Color.WHITE);
        indicatorHeight = (int) (2 * context.getResources().getDisplayMetrics().density);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updateTabs();
            }
        });
        currentPosition = pager.getCurrentItem();
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(adapter.getPageTitle(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdvancedPagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateTabs();
    }

    private void updateTabs() {
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == currentPosition);
            if (adapter instanceof IconTabProvider) {
                IconTabProvider provider = (IconTabProvider) adapter;
                Drawable icon = toDrawable(i == currentPosition ? provider.getPageSelectIcon(i) : provider.getPageIcon(i));
                if (icon != null) {
                    Rect bounds = provider.getPageIconBounds();
                    icon.setBounds(bounds != null ? bounds : new Rect(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight()));
                }
                tab.setCompoundDrawables(null, icon, null, null);
            }
        }
        invalidate();
    }

    private Drawable toDrawable(Object icon) {
        if (icon instanceof Integer) {
            return getContext().getResources().getDrawable((Integer) icon, getContext().getTheme());
        }
        return icon instanceof Drawable ? (Drawable) icon : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = getChildAt(currentPosition);
        if (tab != null) {
            // The line jumps to the tab once its page is selected; the library slides it across as
            // the pager scrolls.
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
