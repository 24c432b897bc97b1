/*
 * Forwards touches from a larger view to the stroke seek bar, so the bar can be dragged from
 * anywhere in that view.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

final class StrokeSeekBarTouchListener implements View.OnTouchListener {
		final DoodleFragment fragment;

		StrokeSeekBarTouchListener(DoodleFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Rect mSeekRect = new Rect();
			fragment.strokeSeekBar.getHitRect(mSeekRect);
			// Forward the touch to the seek bar, vertically centred and
			// clamped to its horizontal bounds
			float mY = mSeekRect.top + mSeekRect.height() / 2;
			// Converts x into the bar's own coordinates. For example, with hit rect left 40 and
			// width 600, a touch at x 700 becomes 660 and is clamped to 600.
			float mX = event.getX() - mSeekRect.left;
			if (mX < 0) {
				mX = 0;
			} else if (mX > mSeekRect.width()) {
				mX = mSeekRect.width();
			}
			boolean result = fragment.strokeSeekBar.onTouchEvent(MotionEvent.obtain(event
					.getDownTime(), event.getEventTime(), event.getAction(),
					mX, mY, event.getMetaState()));
			
			return result;
		}

	}
