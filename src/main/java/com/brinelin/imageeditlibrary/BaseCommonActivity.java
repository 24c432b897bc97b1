package com.brinelin.imageeditlibrary;

import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.common.UI.CompareButton;
import com.brinelin.imageeditlibrary.editimage.view.BackgroundView;
import com.brinelin.imageeditlibrary.editimage.view.CustomViewPager;
import com.brinelin.imageeditlibrary.editimage.view.imagezoom.ImageViewTouch;
import com.brinelin.imageeditlibrary.editimage.view.tag.TagStickerView;

public class BaseCommonActivity extends BaseActivity {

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

    public void showBitmap(Bitmap bitmap) {
    }
}
