package com.syrirel.view_logic;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns a view's touch events into the two gestures the memory plot uses: a drag, reported as
 * onDrag(-1, -1) when a touch starts and then onDrag(x, y) with each move's position in the view,
 * and a two-finger pinch, reported as onScale with the step's scale factor.
 */
public class GestureDetector {

	public interface OnGestureListener {
		void onDrag(float dx, float dy);

		void onScale(float scaleFactor);
	}

	/** Set at the start of each touch; the listener clears it once it has acted on the touch. */
	public static boolean pointer;

	private final OnGestureListener listener;
	private final ScaleGestureDetector scaleDetector;

	private GestureDetector(Context context, OnGestureListener listener) {
		this.listener = listener;
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				GestureDetector.this.listener.onScale(detector.getScaleFactor());
				return true;
			}
		});
	}

	public static GestureDetector newInstance(Context context, OnGestureListener listener) {
		return new GestureDetector(context, listener);
	}

	public boolean onTouchEvent(MotionEvent ev) {
		scaleDetector.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pointer = true;
			listener.onDrag(-1, -1);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scaleDetector.isInProgress())
				listener.onDrag(ev.getX(), ev.getY());
			break;
		}
		return true;
	}
}
