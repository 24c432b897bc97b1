/*
 * When drawing starts, fades the options panel out over 50 ms and hides it, so the panel stays off
 * the canvas until a mode button reopens it.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.view.View;
import android.view.animation.AlphaAnimation;

import com.brinelin.imageeditlibrary.editimage.view.DoodleView;

final class DoodleTouchCallback implements DoodleView.OnDoodlerTouchListener {
		final DoodleFragment fragment;

		DoodleTouchCallback(DoodleFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onDoodleTouch() {
			AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
			alphaAnim.setDuration(50L);
			fragment.optionsPanel.startAnimation(alphaAnim);
			fragment.optionsPanel.setVisibility(View.GONE);
		}
	}
