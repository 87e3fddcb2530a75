/*
 * A custom View that holds an opaque black paint, but its onDraw adds nothing to the superclass
 * drawing.
 */
package com.syrirel.view_logic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class ScopeView extends View {
	Paint paint = new Paint();

	public ScopeView(Context context) {
		super(context);
		paint.setColor(0xff000000);
	}

	@Override
	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);

	}

}
