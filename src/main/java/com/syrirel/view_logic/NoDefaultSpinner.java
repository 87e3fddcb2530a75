package com.syrirel.view_logic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A Spinner that can be left with no selection: after setSelection(-1) (INVALID_POSITION) the next
 * pick reaches the listener even when it is the row that was shown before.
 */
public class NoDefaultSpinner extends Spinner {

	public NoDefaultSpinner(Context context) {
		super(context);
	}

	public NoDefaultSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private boolean noSelection;

	@Override
	public void setSelection(int position) {
		if (position < 0) {
			noSelection = true;
			return;
		}
		boolean repick = noSelection && position == getSelectedItemPosition();
		noSelection = false;
		super.setSelection(position);
		if (repick && getOnItemSelectedListener() != null)
			getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
	}
}
