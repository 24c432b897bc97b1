package com.telvivo.photolib.FreePath.Json;

import com.telvivo.photolib.ResourceIds;

/**
 * Each constant carries a normal and a pressed drawable id; both constants currently use the same
 * resource for both states.
 */
public enum Direction {
    UP_DOWN(ResourceIds.drawable.sticker_rotate_white, ResourceIds.drawable.sticker_rotate_white),
    LEFT_RIGHT(ResourceIds.drawable.sticker_rotate_white, ResourceIds.drawable.sticker_rotate_white);

    // 按钮资源ID
    int drawableResId;
    // 按钮按下资源ID
    int pressedResId;
    
    private Direction(int drawableResId, int pressedResId) {
        this.drawableResId = drawableResId;
        this.pressedResId = pressedResId;
    }
}
