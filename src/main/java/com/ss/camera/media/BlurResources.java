/*
 * Keeps a RenderScript context, its blur intrinsic, input and output allocations and a bitmap in
 * public static fields that any code can read or replace.
 */
package com.ss.camera.media;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public final class BlurResources
{
    public static RenderScript renderScript;
    public static ScriptIntrinsicBlur blurIntrinsic;
    public static Allocation outputAllocation;
    public static Allocation inputAllocation;
    public static Bitmap bitmap;
}
