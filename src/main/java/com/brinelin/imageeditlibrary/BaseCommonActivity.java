/*
 * Shared state for the editing screens. Public fields hold the bitmap being edited, a second
 * bitmap slot, the zoomable main image view, and the toolbars, pager, seek bar and overlay views
 * around it; subclasses and the tools working with them assign and read these fields directly.
 * showBitmap is the only behaviour: it makes a bitmap the current source and shows it fitted to
 * the screen.
 */
package com.brinelin.imageeditlibrary;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.common.UI.CompareButton;
import com.brinelin.imageeditlibrary.editimage.view.BackgroundView;
import com.brinelin.imageeditlibrary.editimage.view.tag.TagStickerView;
import com.melvozo.squarephoto.view.CustomViewPager;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class BaseCommonActivity extends BaseActivity {

    /**
     * showBitmap assigns this field and the image view together, so after that call it matches
     * what mainImageView displays.
     */
    public Bitmap sourceBitmap;
    public ImageViewTouch mainImageView;
    public Bitmap backupBitmap;
    public FrameLayout topContainer;
    public LinearLayout bottomToolbar;
    public FrameLayout contentContainer;
    public SeekBar seekBar;
    public TextView seekValueText;
    public CustomViewPager viewPager;
    public RelativeLayout bannerLayout;
    public ImageView topLeftIcon;
    public ImageView topRightIcon;
    public TextView leftLabel;
    public TextView rightLabel;
    public int selectedIndex;
    public ImageView bottomLeftIcon;
    public ImageView bottomRightIcon;
    public FrameLayout compareContainer;
    public CompareButton compareButton;
    public BackgroundView backgroundView;
    public TagStickerView tagStickerView;
    // overlay over the main image for the filter masks (art, halo)
    public ImageView previewView;
    // the beauty editor's tool bars, hidden while one of its filter pages is open
    public View mainMenuLayout;
    public View mainToolLayout;
    public View subToolLayout;

    /**
     * The bitmap is recorded before it is displayed, so code reading sourceBitmap sees the shown
     * image; FIT_TO_SCREEN asks the zoom view to fit the whole image on screen.
     */
    public void showBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        mainImageView.setImageBitmap(bitmap);
        mainImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
    }
}
