/*
 * Swaps the main image view for the doodle canvas. It binds the DoodleView to the source bitmap,
 * gives it the commit button, hides the main view and opens the options panel; it does nothing
 * while the activity or source bitmap is missing.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.view.View;

final class DoodleRevealRunnable implements Runnable {
		final DoodleFragment fragment;

		DoodleRevealRunnable(DoodleFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			if (fragment.activity == null || fragment.activity.sourceBitmap == null) {
				return;
			}
			fragment.doodleView.setVisibility(View.VISIBLE);
			fragment.doodleView.setBtnCommit(fragment.activity.topRightIcon);
			fragment.doodleView.setImage(fragment.activity.sourceBitmap, fragment.activity.mainImageView);

			fragment.activity.mainImageView.setVisibility(View.GONE);

			fragment.optionsPanel.setVisibility(View.VISIBLE);
		}
	}
