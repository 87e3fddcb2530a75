/*
 * A View that keeps a Paint set to black, and whose onDraw only calls the base View's drawing.
 */
package com.syrirel.view_logic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class HelpView extends View  {
	
	Paint paint = new Paint();
	
	public HelpView(Context context){
		super(context);
		paint.setColor(Color.BLACK);
	}
	
	
	public void onDraw(Canvas canvas){
		super.onDraw(canvas);
	}

}
