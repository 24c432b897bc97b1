package uk.co.senab.photoview.gestures;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Scale gestures go to the shared listener as a per-event factor plus focus point; other touch
 * handling stays with the base detector.
 */
@TargetApi(8)
public final class ScaleGestureController extends EclairGestureDetector {

	protected final ScaleGestureDetector detector;

	public ScaleGestureController(Context context) {
		super(context);
		ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(context, 
                new ScaleGestureDetector.OnScaleGestureListener() {

                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scaleFactor = detector.getScaleFactor();

                        // A degenerate pinch can yield NaN or infinite factors; returning false
                        // keeps the detector's previous span, so the next event measures against
                        // it.
                        if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                            return false;
                        }

                        mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                        return true;
                    }

                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        // Returning true is required, otherwise the detector ignores the rest of
                        // the gesture and never calls onScale.
                        return true;
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {}
                });
		detector = scaleGestureDetector;
	}

	@Override
	public final boolean isScaling() {
		return detector.isInProgress();
	}

	@Override
	public final boolean onTouchEvent(MotionEvent ev) {
		// The scale detector sees every event first, then the base class still gets the same event
		// so drags keep working during a pinch.
		detector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

}
