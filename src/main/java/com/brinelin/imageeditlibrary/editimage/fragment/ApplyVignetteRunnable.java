/*
 * Commits the vignette edit on the fragment's activity. It shows the vignette view's origin
 * bitmap, or the activity's source bitmap when that is null. Both paths then call resetState.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.widget.Toast;

// 用暗角处理后的图片替换主图，并重置 VignetteFragment
public final class ApplyVignetteRunnable implements Runnable {
    final VignetteFragment fragment;

    public ApplyVignetteRunnable(VignetteFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void run() {
    	Bitmap originBitmap = this.fragment.vignetteView.getOriginBitmap();
    	// A null origin bitmap is treated as a failed edit: the unedited source is shown and an
    	// error toast follows.
    	if(originBitmap == null) {
            this.fragment.activity.showBitmap(this.fragment.activity.sourceBitmap);
            this.fragment.resetState();
            Toast.makeText(this.fragment.getContext(), "Edit error", Toast.LENGTH_LONG).show();
            return;
        }

        this.fragment.activity.showBitmap(originBitmap);
        this.fragment.resetState();
    }
}
