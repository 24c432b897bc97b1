/*
 * Defines the two drag axes a move button can follow; each constant carries a normal and a pressed
 * drawable resource ID for the button.
 */
package com.telvivo.photolib.FreePath.Json;

import com.telvivo.photolib.R;

public enum Direction {
    UP_DOWN(R.drawable.sticker_rotate_white, R.drawable.sticker_rotate_white),
    LEFT_RIGHT(R.drawable.sticker_rotate_white, R.drawable.sticker_rotate_white);

    // 按钮资源ID
    int drawableResId;
    // 按钮按下资源ID
    int pressedResId;
    
    private Direction(int drawableResId, int pressedResId) {
        this.drawableResId = drawableResId;
        this.pressedResId = pressedResId;
    }
}
