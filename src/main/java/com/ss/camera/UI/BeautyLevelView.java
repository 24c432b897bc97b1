package com.ss.camera.UI;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One entry of the beauty strip: the level number, highlighted while it is the selected level.
 */
public class BeautyLevelView extends TextView {

    public BeautyLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setBeautyLevel(int level) {
        // Level 0 reads "Off"; any other level shows its number as it is.
        setText(level == 0 ? "Off" : String.valueOf(level));
    }

    public void setIsSelect(boolean selected) {
        // Same yellow as ThemeColors.selectedColor: 255, 217, 0 is 0xFFFFD900.
        setTextColor(selected ? Color.rgb(255, 217, 0) : Color.WHITE);
    }
}
