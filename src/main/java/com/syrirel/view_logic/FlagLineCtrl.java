/*
 * Draws a line between two points on an Android Canvas with a small filled marker (triangle,
 * square, circle, centred box, or square plus offset rectangle) at its start or end, and records
 * that marker's bounds in the static Flagline_FlagRectangle. cFlagLineCtrlDrawFlag builds the
 * Paint and picks a shape from Type. Each shape method draws the line, fills its point array with
 * fresh Ipoint objects, computes corners and bounds, then draws. All state is static and shared,
 * so each call overwrites the points and rectangle left by the previous one.
 */
package com.syrirel.view_logic;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;

import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.OhcoCommonHeader;

public class FlagLineCtrl implements FPVConstants {
	/**
	 * Outer instance needed to create the inner-class Ipoint and CRect objects below, such as the
	 * reused endpoint holders and the flag bounds.
	 */
	public static OhcoCommonHeader pCommonHdr = new OhcoCommonHeader();
	public static OhcoCommonHeader.Ipoint[] CircleRectpts = new OhcoCommonHeader.Ipoint[4];
	public static OhcoCommonHeader.Ipoint[] CenterRectpts = new OhcoCommonHeader.Ipoint[4];
	public static OhcoCommonHeader.Ipoint[] Trianglepts = new OhcoCommonHeader.Ipoint[4];
	public static OhcoCommonHeader.Ipoint testdat; 
	public static OhcoCommonHeader OHCO_obj =new OhcoCommonHeader();
	/**
	 * Class-wide flag size. drawRectangleFlag and drawRectCircleFlag set it to 6 on every call, so
	 * after either runs it stays 6 rather than 11. drawTriangleFlag uses its own local of 21
	 * instead.
	 */
	public static int FLAG_HEIGHT=11;
	
	 /**
	  * Bounds of the last flag drawn, in canvas coordinates. Each shape method rewrites left,
	  * right, top and bottom to enclose its marker.
	  */
	 public static OhcoCommonHeader.CRect Flagline_FlagRectangle=pCommonHdr.new CRect();
	private static String TAG2 = "FlagLineCtrl";
	/**
	 * Endpoint holders reused by every cFlagLineCtrlDrawFlag call instead of allocating new
	 * points.
	 */
	private static OhcoCommonHeader.Ipoint m_StartPt=pCommonHdr.new Ipoint();
	private static OhcoCommonHeader.Ipoint m_EndPt=pCommonHdr.new Ipoint();
	
	/**
	 * Copies the endpoints into the shared holders and makes a 2-pixel Paint whose colour is the
	 * low 32 bits of color, read as ARGB. It then dispatches on Type: 1 triangle, 2 square, 3
	 * square plus rectangle, 4 circle, 5 centred box. Any other Type draws nothing, not even the
	 * line. Position 1 puts the flag at the start point and any other value at the end. Direction
	 * is passed through to the shape methods.
	 */
	public static void cFlagLineCtrlDrawFlag(Canvas canvas,int startx,int starty,int endx,int endy,long color,int Type,int Direction,int Position)
	{	
		m_StartPt.x = startx ;
		m_StartPt.y = starty ;
		m_EndPt.x = endx ;
		m_EndPt.y = endy ;
		
		Paint paint = new Paint();
		paint.setColor((int)color);
		paint.setStrokeWidth(2.0f);	
		
		switch(Type)
		{
		case 1:
			drawTriangleFlag(canvas,m_StartPt,m_EndPt,paint,Direction,Position);
			break;
		case 2:
			drawRectangleFlag(canvas,m_StartPt,m_EndPt,paint,Direction,Position);
			break;
		case 3:
			drawRectCircleFlag(canvas,m_StartPt,m_EndPt,paint,Direction,Position);
			break;
		case 4:
			drawCircleFlag(canvas,m_StartPt,m_EndPt,paint,Direction,Position);
			break;
		case 5:
			drawCenterRectFlag(canvas,m_StartPt,m_EndPt,paint,Direction,Position);
			break;
		}	
		
		paint.setStrokeWidth(1.0f);
	}
	/**
	 * Draws the line and an 8-pixel circle whose bounding square sits just below the start
	 * (Position 1) or just above the end. Direction is not read. The circle uses the Paint's
	 * current style, which for the Paint built in cFlagLineCtrlDrawFlag is the default FILL.
	 */
	public static void drawCircleFlag(Canvas canvas,OhcoCommonHeader.Ipoint StartPt,OhcoCommonHeader.Ipoint EndPt,Paint paint,int Direction,int Position)
	{
		try{			
			
			OHCO_obj = new OhcoCommonHeader();			
			// Fresh Ipoint objects on each call, so the corners never share objects with a
			// previous flag.
			for(int clr =0;clr<4;clr++)
		    {	
				testdat = OHCO_obj.new Ipoint();
		    	CircleRectpts[clr]= testdat;
		    }
			canvas.drawLine(StartPt.x, StartPt.y, EndPt.x, EndPt.y, paint);
			// Example: Position 1 at start (100,50) gives bounds x 96..104, y 50..58. The circle
			// is centred at (100,54) with radius 4.
			int Radius=4; // 1/2 of Flag Height/Width
			if(Position==1)
			{
				CircleRectpts[0].x= StartPt.x - Radius;
				CircleRectpts[0].y=StartPt.y;
				
				CircleRectpts[1].x=StartPt.x+ Radius;
				CircleRectpts[1].y=StartPt.y;
				
				CircleRectpts[2].x=StartPt.x+ Radius;
				CircleRectpts[2].y=StartPt.y + 8;
				
				CircleRectpts[3].x=StartPt.x - Radius;
				CircleRectpts[3].y=StartPt.y + 8;
				
				//Declaring Flag Rectangle For Recognition
				Flagline_FlagRectangle.left= StartPt.x - Radius;
				Flagline_FlagRectangle.right =StartPt.x + Radius;
                Flagline_FlagRectangle.top = StartPt.y;
                Flagline_FlagRectangle.bottom = StartPt.y + 8;
			}
			else
			{
				// The end position mirrors upward: for end (100,50) the square spans y 42..50 and
				// the circle centre is (100,46).
				CircleRectpts[0].x=EndPt.x - Radius;
				CircleRectpts[0].y= EndPt.y - 8;
				
				CircleRectpts[1].x=EndPt.x + Radius;
				CircleRectpts[1].y=EndPt.y - 8;
				
				CircleRectpts[2].x=EndPt.x + Radius;
				CircleRectpts[2].y=EndPt.y;
				
				CircleRectpts[3].x=EndPt.x - Radius;
				CircleRectpts[3].y=EndPt.y;	
				
				//Declaring Flag Rectangle For Recognition
				Flagline_FlagRectangle.left= EndPt.x - Radius;
				Flagline_FlagRectangle.right =EndPt.x + Radius;
                Flagline_FlagRectangle.top = EndPt.y - 8;
                Flagline_FlagRectangle.bottom = EndPt.y ;
				
			}
			// The centre is corner 0 offset by the radius, so in both branches it lands in the
			// middle of the 8x8 square.
			canvas.drawCircle(CircleRectpts[0].x + Radius,CircleRectpts[0].y + Radius, Radius, paint);
		}
		catch(Exception e)
		{
			// Logs only a fixed message without the exception, and any drawing or bounds updates
			// made before the failure remain.
			Log.e(TAG2,"DrawCircleFlag");
		}
		
	}
	
	/**
	 * Draws the line and a filled 8x4 box centred horizontally on the chosen endpoint. Direction
	 * is not read.
	 */
	public static void drawCenterRectFlag(Canvas canvas,OhcoCommonHeader.Ipoint StartPt,OhcoCommonHeader.Ipoint EndPt,Paint paint,int Direction,int Position)
	{
		try{
			OHCO_obj = new OhcoCommonHeader();
			
			for(int clr =0;clr<4;clr++)
		    {	  
				testdat = OHCO_obj.new Ipoint();
		    	CenterRectpts[clr]= testdat;
		    }
			canvas.drawLine(StartPt.x, StartPt.y, EndPt.x, EndPt.y, paint);
			// Position 1 gives an 8-wide, 4-tall box below the start. The other branch gives the same
			// box above the end, matching its bounds.
			int FlagHt=4;
			if(Position==1)
			{
				CenterRectpts[0].x= StartPt.x - FlagHt;
				CenterRectpts[0].y=StartPt.y;
				
				CenterRectpts[1].x=StartPt.x+ FlagHt;
				CenterRectpts[1].y=StartPt.y;
				
				CenterRectpts[2].x=StartPt.x+ FlagHt;
				CenterRectpts[2].y=StartPt.y + FlagHt;
				
				CenterRectpts[3].x=StartPt.x - FlagHt;
				CenterRectpts[3].y=StartPt.y + FlagHt;
				
				Flagline_FlagRectangle.left = StartPt.x - FlagHt ;
				Flagline_FlagRectangle.top = StartPt.y ;
				Flagline_FlagRectangle.right = StartPt.x + FlagHt ;
				Flagline_FlagRectangle.bottom = StartPt.y + FlagHt ;
			}
			else
			{
				CenterRectpts[0].x=EndPt.x - FlagHt;
				CenterRectpts[0].y= EndPt.y - FlagHt;
				
				CenterRectpts[1].x=EndPt.x + FlagHt;
				CenterRectpts[1].y=EndPt.y - FlagHt;
				
				CenterRectpts[2].x=EndPt.x + FlagHt;
				CenterRectpts[2].y=EndPt.y;
				
				CenterRectpts[3].x=EndPt.x - FlagHt;
				CenterRectpts[3].y=EndPt.y;			
				
				
				Flagline_FlagRectangle.left = EndPt.x - FlagHt ;
				Flagline_FlagRectangle.top = EndPt.y - FlagHt ;
				Flagline_FlagRectangle.right = EndPt.x + FlagHt ;
				Flagline_FlagRectangle.bottom = EndPt.y  ;
			}
			// fills the flag outline
             Path ARROW_PATH = new Path(); 
           
			paint.setStyle(Paint.Style.FILL);			
			// setLastPoint on an empty Path acts as the first moveTo, and close() adds the edge
			// from the last corner back to corner 0.
			ARROW_PATH.setLastPoint(CenterRectpts[0].x, CenterRectpts[0].y);
	        ARROW_PATH.lineTo(CenterRectpts[1].x, CenterRectpts[1].y);	        
	        ARROW_PATH.lineTo(CenterRectpts[2].x, CenterRectpts[2].y);
	        ARROW_PATH.lineTo(CenterRectpts[3].x, CenterRectpts[3].y);	        
	        ARROW_PATH.close();
	        canvas.drawPath(ARROW_PATH, paint);
	        ARROW_PATH.reset();
			
		}
		catch(Exception e)
		{
			Log.e(TAG2,"DrawCenterRectFlag");
		}		
		
	}
	/** Draw Triangle
	 *
	 */
	public static void drawTriangleFlag(Canvas canvas,OhcoCommonHeader.Ipoint StartPt,OhcoCommonHeader.Ipoint EndPt,Paint paint,int Direction,int Position)	{
		try
		{
			// Draws the line first, then a filled triangle with one vertical edge on the chosen
			// endpoint.
			canvas.drawLine(StartPt.x, StartPt.y, EndPt.x, EndPt.y, paint);
			
			OHCO_obj = new OhcoCommonHeader();
			for(int clr =0;clr<3;clr++)
		    {
				testdat = OHCO_obj.new Ipoint();
		    	Trianglepts[clr]= testdat;
		    }
			
			// This local shadows the class field FLAG_HEIGHT, so the triangle keeps its size
			// whatever drawRectangleFlag last stored.
			int FLAG_HEIGHT=21;
			// Example: start (100,50), Position 1, Direction 1 gives vertices (100,50), (100,71)
			// and (79,60), a downward edge with the tip pointing left, and bounds x 79..100, y
			// 50..71. Any other Direction points the tip right.
			if(Position==1)
			{
				Trianglepts[0].x= StartPt.x;
				Trianglepts[0].y=StartPt.y;
				
				Trianglepts[1].x=StartPt.x;
				Trianglepts[1].y=StartPt.y  + FLAG_HEIGHT;
				
				if (Direction==1)
				{
					Trianglepts[2].x=StartPt.x- FLAG_HEIGHT;
					
					Flagline_FlagRectangle.left=StartPt.x - FLAG_HEIGHT;
					Flagline_FlagRectangle.right=StartPt.x;
				}
				else
				{
					Trianglepts[2].x=StartPt.x + FLAG_HEIGHT;
					
					Flagline_FlagRectangle.left=StartPt.x;
					Flagline_FlagRectangle.right=StartPt.x + FLAG_HEIGHT;
					
				}
				Trianglepts[2].y=StartPt.y+10;
				
				Flagline_FlagRectangle.top = StartPt.y ;
				Flagline_FlagRectangle.bottom = StartPt.y + FLAG_HEIGHT;
			}
			else
			{
				// At the end point the edge runs upward instead, with the tip 10 above the
				// endpoint.
				Trianglepts[0].x=EndPt.x;
				Trianglepts[0].y= EndPt.y;
				
				Trianglepts[1].x=EndPt.x;
				Trianglepts[1].y=EndPt.y - FLAG_HEIGHT;
				
				if (Direction==1)
				{
					Trianglepts[2].x=EndPt.x -  FLAG_HEIGHT;
					
					Flagline_FlagRectangle.left= EndPt.x - FLAG_HEIGHT;
					Flagline_FlagRectangle.right = EndPt.x;
				}
				else
				{
					Trianglepts[2].x=EndPt.x +  FLAG_HEIGHT;
					
					Flagline_FlagRectangle.left=EndPt.x ;
					Flagline_FlagRectangle.right=EndPt.x +  FLAG_HEIGHT;
				}
				Trianglepts[2].y=EndPt.y-10;
				
				Flagline_FlagRectangle.top=EndPt.y - FLAG_HEIGHT;
				Flagline_FlagRectangle.bottom=EndPt.y;
			}
			
			// fills the flag outline
             Path ARROW_PATH = new Path(); 
           
			paint.setStyle(Paint.Style.FILL);			
			ARROW_PATH.setLastPoint(Trianglepts[0].x, Trianglepts[0].y);
	        ARROW_PATH.lineTo(Trianglepts[1].x, Trianglepts[1].y);	        
	        ARROW_PATH.lineTo(Trianglepts[2].x, Trianglepts[2].y);
	        ARROW_PATH.close();
	        canvas.drawPath(ARROW_PATH, paint);
	        ARROW_PATH.reset();
		}
		catch(Exception e)
		{
			Log.e(TAG2, "DrawTriangleFlag");
		}
		
	}
	

	/**
	 * Draws the line and a filled 6x6 square with one side on the vertical through the chosen
	 * endpoint. The square is to the left when Direction is 1 and to the right otherwise, and its
	 * four corners are kept in Trianglepts.
	 */
	public static void drawRectangleFlag(Canvas canvas,OhcoCommonHeader.Ipoint StartPt,OhcoCommonHeader.Ipoint EndPt,Paint paint,int Direction,int Position)	{
		try{
			canvas.drawLine(StartPt.x, StartPt.y, EndPt.x, EndPt.y, paint);
			OHCO_obj = new OhcoCommonHeader();
			
			for(int clr =0;clr<4;clr++)
		    {	  
				testdat = OHCO_obj.new Ipoint();
		    	Trianglepts[clr]= testdat;
		    }
			
			FLAG_HEIGHT=6;
			if(Position==1)
			{
				// Example: start (100,50), Direction 1 gives corners (100,50), (100,56), (94,56)
				// and (94,50), and bounds x 94..100, y 50..56.
				if(Direction==1)
				{
					Trianglepts[0].x=StartPt.x;
					Trianglepts[0].y=StartPt.y;
					
					Trianglepts[1].x=StartPt.x;
					Trianglepts[1].y=StartPt.y+ FLAG_HEIGHT;
					
					Trianglepts[2].x=StartPt.x- FLAG_HEIGHT;
					Trianglepts[2].y=StartPt.y + FLAG_HEIGHT;
					
					Trianglepts[3].x=StartPt.x- FLAG_HEIGHT;
					Trianglepts[3].y=StartPt.y;
					
					Flagline_FlagRectangle.left = StartPt.x -  FLAG_HEIGHT;
					Flagline_FlagRectangle.right = StartPt.x ;
				}
				else
				{
					Trianglepts[0].x=StartPt.x;
					Trianglepts[0].y=StartPt.y;
					
					Trianglepts[1].x=StartPt.x;
					Trianglepts[1].y=StartPt.y+ FLAG_HEIGHT;
					
					Trianglepts[2].x=StartPt.x + FLAG_HEIGHT;
					Trianglepts[2].y=StartPt.y + FLAG_HEIGHT;
					
					Trianglepts[3].x=StartPt.x + FLAG_HEIGHT;
					Trianglepts[3].y=StartPt.y;
					
					Flagline_FlagRectangle.left = StartPt.x;
					Flagline_FlagRectangle.right = StartPt.x + FLAG_HEIGHT;
				}
				Flagline_FlagRectangle.top = StartPt.y ;
				Flagline_FlagRectangle.bottom = StartPt.y + FLAG_HEIGHT;
				
			}
			else
			{
				// The end position builds the square above the endpoint. For example, end (100,50)
				// with Direction not 1 gives x 100..106, y 44..50.
				if(Direction==1)
				{
					Trianglepts[0].x=EndPt.x;
					Trianglepts[0].y=EndPt.y;
					
					Trianglepts[1].x=EndPt.x;
					Trianglepts[1].y=EndPt.y- FLAG_HEIGHT;
					
					Trianglepts[2].x=EndPt.x- FLAG_HEIGHT;
					Trianglepts[2].y=EndPt.y - FLAG_HEIGHT;
					
					Trianglepts[3].x=EndPt.x- FLAG_HEIGHT;
					Trianglepts[3].y=EndPt.y;
					
					Flagline_FlagRectangle.left = EndPt.x -  FLAG_HEIGHT;
					Flagline_FlagRectangle.right = EndPt.x ;
				}
				else
				{
					Trianglepts[0].x=EndPt.x;
					Trianglepts[0].y=EndPt.y;
					
					Trianglepts[1].x=EndPt.x;
					Trianglepts[1].y=EndPt.y- FLAG_HEIGHT;
					
					Trianglepts[2].x=EndPt.x + FLAG_HEIGHT;
					Trianglepts[2].y=EndPt.y- FLAG_HEIGHT;
					
					Trianglepts[3].x=EndPt.x + FLAG_HEIGHT;
					Trianglepts[3].y=EndPt.y;
					
					Flagline_FlagRectangle.left = EndPt.x;
					Flagline_FlagRectangle.right = EndPt.x + FLAG_HEIGHT;
				}
				//Declaring Flag Rectangle For Recognition
				Flagline_FlagRectangle.top = EndPt.y - FLAG_HEIGHT;
				Flagline_FlagRectangle.bottom = EndPt.y ;
			
			}
			 // fills the flag outline
             Path ARROW_PATH = new Path(); 
          
			// Sets FILL on the caller's Paint, and it stays in effect for later drawing with it,
			// including the rectangle in drawRectCircleFlag.
			paint.setStyle(Paint.Style.FILL);			
			ARROW_PATH.setLastPoint(Trianglepts[0].x, Trianglepts[0].y);
	        ARROW_PATH.lineTo(Trianglepts[1].x, Trianglepts[1].y);	        
	        ARROW_PATH.lineTo(Trianglepts[2].x, Trianglepts[2].y);
	        ARROW_PATH.lineTo(Trianglepts[3].x, Trianglepts[3].y);              
	        ARROW_PATH.close();
	        canvas.drawPath(ARROW_PATH, paint);
	        ARROW_PATH.reset();
			
		}
		catch(Exception e)
		{
			Log.e(TAG2,"DrawRectangleFlag");
		}
	
	}
	/**
	 * Draws the square flag via drawRectangleFlag, then a second 6x6 rectangle shifted outward by
	 * half the flag height. It replaces the bounds that call set with a box around both shapes.
	 */
	public static void drawRectCircleFlag(Canvas canvas,OhcoCommonHeader.Ipoint StartPt,OhcoCommonHeader.Ipoint EndPt,Paint paint,int Direction,int Position)
	{
		try{
			drawRectangleFlag(canvas,StartPt,EndPt,paint,Direction,Position);
			FLAG_HEIGHT=6;
			// Uses the OHCO_obj that drawRectangleFlag just replaced. Only slots 0 and 1 are
			// renewed because the rectangle is given by two opposite corners.
			for(int clr =0;clr<2;clr++)
		    {			
				
				testdat = OHCO_obj.new Ipoint();
				Trianglepts[clr]= testdat;
		    }
			
			if(Position==1)
			{
				if(Direction==1)
				{
					// Example: start (100,50), Direction 1 gives corners (97,50) and (91,56), and
					// bounds x 91..100, y 50..56. FLAG_HEIGHT/2 is 3 by integer division.
					Trianglepts[0].x= StartPt.x- (FLAG_HEIGHT/2);
					Trianglepts[0].y=StartPt.y;
					
					Trianglepts[1].x=StartPt.x- FLAG_HEIGHT- (FLAG_HEIGHT/2);
					Trianglepts[1].y=StartPt.y + FLAG_HEIGHT;
					
					Flagline_FlagRectangle.left = Trianglepts[0].x - FLAG_HEIGHT;
					Flagline_FlagRectangle.right = Trianglepts[0].x + (FLAG_HEIGHT / 2);   
				}
				else
				{
					Trianglepts[0].x=StartPt.x+ (FLAG_HEIGHT/2);
					Trianglepts[0].y=StartPt.y;
					
					Trianglepts[1].x=StartPt.x+ FLAG_HEIGHT+ (FLAG_HEIGHT/2);
					Trianglepts[1].y=StartPt.y + FLAG_HEIGHT;
					
					Flagline_FlagRectangle.left = Trianglepts[0].x - (FLAG_HEIGHT / 2);
					Flagline_FlagRectangle.right = Trianglepts[0].x + FLAG_HEIGHT;
				}
				//Declaring Flag Rectangle For Recognition
				Flagline_FlagRectangle.top = StartPt.y;
				Flagline_FlagRectangle.bottom = StartPt.y + FLAG_HEIGHT;
			}
			else
			{
				if(Direction==1)
				{
					// The end position mirrors above the endpoint. For example, end (100,50) with
					// Direction 1 gives corners (97,50) and (91,44), and bounds x 91..100, y
					// 44..50.
					Trianglepts[0].x=EndPt.x-    (FLAG_HEIGHT/2);
					Trianglepts[0].y=EndPt.y;
					
					Trianglepts[1].x=EndPt.x- FLAG_HEIGHT-  (FLAG_HEIGHT/2);
					Trianglepts[1].y=EndPt.y - FLAG_HEIGHT;
					
					Flagline_FlagRectangle.left = EndPt.x - FLAG_HEIGHT - (FLAG_HEIGHT/2);
					Flagline_FlagRectangle.right = EndPt.x  ;
				}
				else
				{
					Trianglepts[0].x=EndPt.x+    (FLAG_HEIGHT/2);
					Trianglepts[0].y=EndPt.y;
					
					Trianglepts[1].x=EndPt.x+ FLAG_HEIGHT+  (FLAG_HEIGHT/2);
					Trianglepts[1].y=EndPt.y - FLAG_HEIGHT;
					
					Flagline_FlagRectangle.left = EndPt.x  ;
					Flagline_FlagRectangle.right = EndPt.x +  (FLAG_HEIGHT/2) + FLAG_HEIGHT;
				}
				//Declaring Flag Rectangle For Recognition
				Flagline_FlagRectangle.top = EndPt.y - FLAG_HEIGHT ;
				Flagline_FlagRectangle.bottom = EndPt.y ;
			}
			canvas.drawRect(Trianglepts[0].x, Trianglepts[0].y, Trianglepts[1].x, Trianglepts[1].y, paint);
		}
		catch(Exception e)
		{
			   Log.e(TAG2,"DrawRectCircleFlag");
		}
		
	}
	
	
}
