/*
 * Adapts the library filter list to the beauty screen. setActivity must supply the host before
 * either hook runs, because both hooks read and change the activity's panels, image view and
 * compare button without a null check. Entering the preview hides the tool panels and shows the
 * bottom toolbar, and compare presses switch between the source and the filtered bitmap. Going
 * back restores the panels and puts the unfiltered source image back on screen.
 */
package image.beauty.com.imagebeauty.fragment;

import android.view.View;

import com.base.common.UI.CompareButton;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

import image.beauty.com.imagebeauty.BeautyActivity;

/**
 * 美容滤镜界面
 * 
 * 
 */
public final class BeautyFilterFragment extends FilterListFragment
{
    /**
     * Only constructs a fresh instance; no bitmap is scaled or attached here.
     */
    public static BeautyFilterFragment prepareScaledBitmap()
    {
        BeautyFilterFragment fragment = new BeautyFilterFragment();
        return fragment;
    }

    public void setActivity(BeautyActivity bActivity)
    {
        // Fills the inherited activity field that setupPreviewImage and onBackToMain dereference
        // directly.
        activity = bActivity;
    }

    @Override
    public void setupPreviewImage()
    {
        activity.selectedIndex = 9;
        activity.subToolLayout.setVisibility(View.GONE);
        activity.mainMenuLayout.setVisibility(View.GONE);
        activity.mainToolLayout.setVisibility(View.GONE);
        activity.bottomToolbar.setVisibility(View.VISIBLE);
        // A press shows the untouched source bitmap; releasing shows the inherited displayBitmap.
        activity.compareButton.setOnCompareTouchListener(new CompareButton.OnCompareTouchListener() {

            @Override
            public void showOriginal()
            {
                activity.mainImageView.setImageBitmap(activity.sourceBitmap);
            }

            @Override
            public void showResult()
            {
                activity.mainImageView.setImageBitmap(displayBitmap);
            }
        });
    }

    @Override
    protected void onBackToMain()
    {
        // Index 0 here pairs with the 9 set on entry; the main image reverts to the source,
        // dropping the filtered preview.
        activity.selectedIndex = 0;
        activity.mainMenuLayout.setVisibility(View.VISIBLE);
        activity.mainToolLayout.setVisibility(View.VISIBLE);
        activity.bottomToolbar.setVisibility(View.GONE);
        activity.mainImageView.setImageBitmap(activity.sourceBitmap);
    }
}
