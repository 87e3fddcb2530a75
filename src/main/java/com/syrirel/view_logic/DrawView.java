/*
 * A View holding a black Paint whose onDraw only calls the base class, so it paints nothing of its
 * own.
 */
package com.syrirel.view_logic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

class DrawView extends View
{
	Paint paint = new Paint();
	public DrawView(Context context)
	{
		super(context);
		paint.setColor(Color.BLACK);
	}
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}
}
