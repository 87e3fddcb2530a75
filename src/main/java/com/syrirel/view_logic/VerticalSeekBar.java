/*
 * Turns a SeekBar upright by swapping width and height when it is measured and sized, rotating the
 * canvas before the base class draws, and mapping the touch's height to progress itself. A press
 * reports the start of tracking and then, like each move, sets the progress and reports a change.
 * Lifting or cancelling reports the end of tracking.
 */
package com.syrirel.view_logic;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and dragged upright: the bottom is 0 and the top is the maximum.
 */
public class VerticalSeekBar extends SeekBar {

	public interface OnSeekBarChangeListener {
		void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(VerticalSeekBar seekBar);

		void onStopTrackingTouch(VerticalSeekBar seekBar);
	}

	private OnSeekBarChangeListener listener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Told of each change the touch makes; a change made in code is not reported. */
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		listener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The base class is given the height as its width, so its horizontal track lays out along
		// the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// Swaps the measured size back, so the view takes the upright shape.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null)
				listener.onStartTrackingTouch(this);
			// fall through: the touch point sets the progress at once
		case MotionEvent.ACTION_MOVE:
			int span = getHeight() - getPaddingTop() - getPaddingBottom();
			float fromBottom = getHeight() - getPaddingBottom() - event.getY();
			// The touch height is clamped to 0..1 of the span, and a zero span gives 0. Example:
			// height 200, padding 10 each, span 180; y=100 gives 90 from the bottom, so 0.5 of max
			// 100 is 50.
			int progress = span <= 0 ? 0 : Math.round(getMax() * Math.max(0f, Math.min(1f, fromBottom / span)));
			if (progress != getProgress()) {
				setProgress(progress);
				if (listener != null)
					listener.onProgressChanged(this, progress, true);
			}
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (listener != null)
				listener.onStopTrackingTouch(this);
			break;
		}
		// Returning true keeps the move, up and cancel events of this touch coming to this view.
		return true;
	}
}
