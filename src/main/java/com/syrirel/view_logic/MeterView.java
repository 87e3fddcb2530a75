/*
 * A plain View subclass that sets up a black Paint in its constructor and leaves drawing to View's
 * default onDraw.
 */
package com.syrirel.view_logic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class MeterView  extends View {

	 Paint paint = new Paint();
public MeterView(Context context) {
		 super(context);
		 paint.setColor(Color.BLACK);
		    
	}

@Override 
public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
}
}
