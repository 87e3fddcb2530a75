/*
 * Draws two draggable flag lines, a start flag and a stop flag, over a fixed 575 by 500 plot and
 * keeps them in step with the start and end date/time fields of InternalMemoryActivity. A flag's
 * horizontal offset maps linearly onto the recorded span taken from OhcoParser.Start_IM_time and
 * End_IM_time. onDrag moves a flag and invalidates, then onDraw and onMouseMove turn its position
 * into a time for the fields, while moveStartFlag and moveEndFlag work the other way, from the
 * fields to a position. After a drag, timer tasks lock the device, request the data size for the
 * chosen times over NativeL2Cap and unlock it, reporting back through broadcasts that the receiver
 * turns into dialogs and a size display. Nearly all state is static, so every instance and
 * InternalMemoryActivity share one set of flags, positions and times.
 */
package com.syrirel.view_logic;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.HighTime;
import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoCommonHeader;
import com.syrirel.bluetooth.OhcoCommonHeader.CRect;
import com.syrirel.bluetooth.OhcoCommonHeader.CTime;
import com.syrirel.bluetooth.OhcoCommonHeader.HighTimeFormat;
import com.syrirel.bluetooth.OhcoCommonHeader.Ipoint;
import com.syrirel.bluetooth.OhcoCommonHeader.LARGE_INTEGER;
import com.syrirel.bluetooth.OhcoCommonHeader.OHCO_TIMESTAMP;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;
import com.syrirel.live_dataActivities.MainActivity;
import com.syrirel.live_dataActivities.R;
import com.syrirel.toolsActivities.InternalMemoryActivity;
import com.syrirel.toolsActivities.InternalMemoryActivity.InternalConnectTask;
import com.syrirel.toolsActivities.InternalMemoryActivity.InternalMemAsynctask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The geometry constants LEFT, RIGHT, TOP and BOTTOM match the rect set in onInitialUpdate, and
 * every position-to-time conversion divides by RIGHT.
 */
public class TouchFlag extends View implements FPVConstants
{
	/**
	 * Only the one-argument constructor assigns this. Dialogs, string lookups and every broadcast
	 * sent from timer tasks go through it, so that constructor must have run before any of them.
	 */
	public static Context ctx;
	
	/**
	 * Every constructor path reaches the three-argument constructor, so each instance has a
	 * detector before it receives touch events.
	 */
	private GestureDetector mDetector;

	
	/************************************************
	 Function : Constructor
	 Parameter :Context,
	 			    AttributeSet,
	 			    int
	 Return Type :void
	 ************************************************/ 
    public TouchFlag(Context context, AttributeSet attrs, int defStyle) {
       super(context, attrs, defStyle);
       // GestureCallback is an inner class, so the drag callbacks can call this view's
       // invalidate().
       mDetector = GestureDetector.newInstance(context, new GestureCallback());
    }

    /************************************************
 	 Function : Constructor
 	 	Registers the receiver for the disconnect, touch and UI responses
 	 Parameter :Context
 	 Return Type : void
 	 ************************************************/ 

    public TouchFlag(Context context) {
    	
       // Chaining to the three-argument constructor creates the gesture detector before the
       // receiver setup below.
       this(context, null, 0);
       Log.v("TouchResponseReceiver","Context called");
       ctx=getContext();
       // Built on InternalMemoryActivity.cntxt rather than on this view's context, so that
       // activity must already have set cntxt when this constructor runs.
       mousemove_progressDialog = new ProgressDialog(InternalMemoryActivity.cntxt);
       // One receiver instance handles all three actions and dispatches on the intent's action in
       // onReceive.
       Touchreceiver=new TouchResponseReceiver();

			// Each filter carries CATEGORY_DEFAULT because every broadcast sent in this class adds
			// that category, and an intent matches only if the filter lists all of its categories.
			IntentFilter statusIntentFilter = new IntentFilter(TouchResponseReceiver.ACTION_RESP);
			statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ctx.registerReceiver(Touchreceiver, statusIntentFilter);
       
			IntentFilter statusIntentFilter1 = new IntentFilter(TouchResponseReceiver.ACTION_RESP1);
			statusIntentFilter1.addCategory(Intent.CATEGORY_DEFAULT);
			ctx.registerReceiver(Touchreceiver, statusIntentFilter1);
			
			IntentFilter statusIntentFilter2 = new IntentFilter(TouchResponseReceiver.ACTION_UI_RESP);
			statusIntentFilter2.addCategory(Intent.CATEGORY_DEFAULT);
			ctx.registerReceiver(Touchreceiver, statusIntentFilter2);
			               
       
    }

	/************************************************
	 Function : Constructor
	 Parameter : Context,
	 			    AttributeSet
	 Return Type :void
	 ************************************************/ 
    public TouchFlag(Context context, AttributeSet attrs) {
    this(context,attrs,0);
    }
    
    /************************************************
	 Function : onTouchEvent
	 Parameter :MotionEvent
	 Return Type : boolean
	 ************************************************/ 
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
       // Let the gesture detector inspect all events.
       mDetector.onTouchEvent(ev);
       // Returning true claims the touch stream, so the view keeps getting the move events that
       // follow a down and can keep dragging a flag.
       return true;
    }
    
  
    
    /************************************************
	 Function : onDraw
	 Parameter :Canvas
	 Return Type : void
	 ************************************************/ 
    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
         	
        
        Paint paint = new Paint();
      		
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(5);
		
		// point.x tracks the flag being dragged. If both move flags were set, the stop position
		// would win because it is assigned second, but onDrag sets only one of them at a time.
		Ipoint point = pCommonHdr.new Ipoint();
		
		if(m_bMoveStartDownloadLine)
		{
		point.x=start_mPosX;					
		}

		if(m_bMoveStopDownloadLine)
		{
		point.x=stop_mPosX;
		}
		
		Log.v("on draw called start_mPosX",Integer.toString(start_mPosX));
		Log.v("on draw called stop_mPosX",Integer.toString(stop_mPosX));
		// Only point.x is read by onMouseMove, so this fixed y has no effect on placement.
		point.y=200;
		
		// While disconnected, clearing movestartflag and moveendflag keeps onInitialUpdate from
		// copying recorded times, and initflag makes it draw both lines at the plot edges.
		if (one_time_flag && Macros.deviceconnected==false)
			{
			movestartflag=false;//****if condition default to false(If previously move start flag taken scale will move for intial point)
			moveendflag=false;//****if condition default to false(If previously move end flag taken scale will move end intial point)
			initflag=true;
			init_gesture=true;
			onInitialUpdate(canvas, paint);
			}
		
		// The dialog is shown once per refusal: imdeviceLock is cleared after show(), and "Yes" sets
		// it again for InternalConnectTask's forced lock.
		if((InternalMemoryActivity.imdeviceLock)){
			
			final AlertDialog.Builder alertbox = new AlertDialog.Builder(ctx);
			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			String message=ctx.getString(R.string.The_Recorder_is_being_used_by) + " " + OhcoParser.errorDeviceName;
			message += "." + ctx.getString(R.string.Do_you_want_to_disconnect_this_user);
			alertbox.setMessage(message);
			alertbox.setPositiveButton("Yes",new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					
					// Passed to InternalConnectTask as its string parameters when the user chooses
					// to take over the recorder.
					String lock[]={"1","1"};
					
					// The spinner is shown on the UI thread before the task starts and cannot be
					// cancelled by the user.
					InternalMemoryActivity.im_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					InternalMemoryActivity.im_progressDialog.setMessage(ctx.getString(R.string.Downloading_Data_Please_Wait));
					InternalMemoryActivity.im_progressDialog.setCancelable(false);
					InternalMemoryActivity.im_progressDialog.show();
					
					InternalMemoryActivity.imdeviceLock=true;
					InternalMemoryActivity im = (InternalMemoryActivity) InternalMemoryActivity.cntxt;
					InternalConnectTask ic=im.new InternalConnectTask();
					ic.execute(lock);
					 
					arg0.dismiss();

				}
			});
			alertbox.setNegativeButton("No",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
							InternalMemoryActivity.imdeviceLock=false;
						}
					});
			AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			// Gives the dialog a fixed 500 by 300 pixel window once show() has created it.
			alertDialog.getWindow().setLayout(500,300);
			InternalMemoryActivity.imdeviceLock=false;
			
	}
		
		
		// Everything below runs only while a device is connected.
		if(Macros.deviceconnected){
		// initialization is private and nothing in this class sets it back to true, so the scale
		// (diff1, diff2, timeInSeconds and m_SecondsPerPoint) is computed once, on the first
		// connected draw, and then reused by the flag conversions.
		if(initialization)
		{
			initialization=false;
			init_gesture=false;
			calculateTimeDifference();
		}
	
/******************************************************************/
		
	    if(one_time_flag)
	      	 {
	    	 // one_time_flag is true until a drag starts; moveStartFlag and moveEndFlag set it
	    	 // true again so that the ChangeStartFlag or ChangeStopFlag branch of onInitialUpdate
	    	 // redraws the moved line.
	    	 onInitialUpdate(canvas, paint);
	    	 }
	    
	    // Set by onDrag during a drag; onMouseMove both redraws the lines and turns the new
	    // position into a time.
	    if(mouse_move_flag)
	    {
	    	Log.v("mouse_move_flag","mouse_move_flag");
	    	onMouseMove(canvas,paint,point);
	    }

	    // InternalMemoryActivity raises internalunlock. The unlock is sent on the next connected
	    // draw, and clearing the flag afterwards stops it being sent again on later draws.
	    if(InternalMemoryActivity.internalunlock && Macros.deviceconnected){
			
			short lock = 0, forceflag = 0;		
			LockCommand.unLockDevice(lock,forceflag);	//***UNLOCK FOR DEVICE
			InternalMemoryActivity.internalunlock = false;
	    }
	  }
    }

	 
    /************************************************
	 Function : onInitialUpdate
	 Parameter :Canvas,
	 			    Paint
	 Return Type : void
	 ************************************************/
    public void onInitialUpdate(Canvas canvas,Paint paint)
	{
		// Fixes the plot at 575 by 500 with x from 11 to 586, the same values as LEFT, RIGHT, TOP
		// and BOTTOM.
		Macros.m_nPlotHeight=500;
		Macros.m_nPlotWidth=575;
		rect.left=11;
		rect.top=0;
		rect.right=586;
		rect.bottom=500;
		// Internal_Memory_rect now refers to the same CRect object as rect, so later changes to
		// rect show through it.
		Internal_Memory_rect=rect;
		
		Log.v(TAG4,"OnInitialUpdate called");
		
		// Only one of initflag, ChangeStartFlag and ChangeStopFlag is acted on, in that order. If
		// none is set, no line is drawn in this call.
		if(initflag)
		{
			
		// The start line's rect is 15 wide at the left edge, from x 11 to 26, and spans the full
		// plot height.
		m_StartDwnloadRect.left=rect.left;
		m_StartDwnloadRect.right=m_StartDwnloadRect.left+15; 
				
		m_StartDwnloadRect.top=rect.top;
		m_StartDwnloadRect.bottom=rect.bottom;
		
		m_StartTriangleRect.left=m_StartDwnloadRect.left;
		// The start triangle's rect is the bottom 11 pixels of the line, widened 12 to the right.
		m_StartTriangleRect.top=m_StartDwnloadRect.bottom-11;
		m_StartTriangleRect.right=m_StartDwnloadRect.right+12;
		m_StartTriangleRect.bottom=m_StartDwnloadRect.bottom;

		drawLine(canvas,paint,m_StartDwnloadRect,true);
		
		
//*******************************drawline for move stop line*************************************		
				
		m_StopDwnloadRect.left=rect.right;
		
		m_StopDwnloadRect.right=m_StopDwnloadRect.left+5; 
		
		m_StopDwnloadRect.top=rect.top;
		m_StopDwnloadRect.bottom=rect.bottom;
		
		// The stop line's rect is 5 wide starting at the right edge (586 to 591) and spans the
		// full plot height.
		drawLine(canvas,paint,m_StopDwnloadRect,false);

		
		m_StopTriangleRect.left=m_StopDwnloadRect.left-12;
		m_StopTriangleRect.top=m_StopDwnloadRect.bottom-11;
		m_StopTriangleRect.right=m_StopDwnloadRect.right;
		
		m_StopTriangleRect.bottom=m_StopDwnloadRect.bottom;
		
		// These initial rects keep the edge positions as the base that startflagpoint and
		// endflagpoint are measured from in the branches below.
		m_InitialStartDwnLoadRect.left=rect.left;
		m_InitialStartDwnLoadRect.right=m_InitialStartDwnLoadRect.left+15; 
		m_InitialStartDwnLoadRect.top=rect.top;
		m_InitialStartDwnLoadRect.bottom=rect.bottom;
		
		m_InitialStopDwnLoadRect.left=rect.right;
		m_InitialStopDwnLoadRect.right=m_InitialStopDwnLoadRect.left+5; 
		m_InitialStopDwnLoadRect.top=rect.top;
		m_InitialStopDwnLoadRect.bottom=rect.bottom;

		}
		else if (ChangeStartFlag)
		{
		// Shifts the start line right by startflagpoint. Example: startflagpoint 100 gives left
		// 111 and right 126, and the stop line is redrawn where it was.
		m_StartDwnloadRect.left=m_InitialStartDwnLoadRect.left+startflagpoint;
		m_StartDwnloadRect.right=(m_InitialStartDwnLoadRect.left+15)+startflagpoint; 
		
		m_StartDwnloadRect.top=rect.top;
		m_StartDwnloadRect.bottom=rect.bottom;
		
		m_StartTriangleRect.left=m_StartDwnloadRect.left;
		m_StartTriangleRect.top=m_StartDwnloadRect.bottom-11;
		m_StartTriangleRect.right=m_StartDwnloadRect.right+12;
		m_StartTriangleRect.bottom=m_StartDwnloadRect.bottom;
		
		drawLine(canvas,paint,m_StartDwnloadRect,true);
		drawLine(canvas,paint,m_StopDwnloadRect,false);
		}
		else if (ChangeStopFlag)
		{
					
			drawLine(canvas,paint,m_StartDwnloadRect,true);
			
			// Shifts the stop line left by endflagpoint. Example: endflagpoint 50 gives left 536
			// and right 541.
			m_StopDwnloadRect.left=m_InitialStopDwnLoadRect.left-endflagpoint;
			m_StopDwnloadRect.right=(m_InitialStopDwnLoadRect.left+5)-endflagpoint;
			m_StopDwnloadRect.top=rect.top;
			m_StopDwnloadRect.bottom=rect.bottom;
			drawLine(canvas,paint,m_StopDwnloadRect,false);

			
			m_StopTriangleRect.left=m_StopDwnloadRect.left-12;
			m_StopTriangleRect.top=m_StopDwnloadRect.bottom-11;
			m_StopTriangleRect.right=m_StopDwnloadRect.right;
			
			m_StopTriangleRect.bottom=m_StopDwnloadRect.bottom;
		}
				
				
		ohcop.m_bDownloadDataAvl =true;
		
		// movestartflag is true until the first disconnected draw or a call to moveStartFlag or
		// moveEndFlag clears it, so until then each pass here resets the start fields to the
		// recorded start time.
		if(movestartflag && Macros.deviceconnected){
			
			// for setting start date time from the recorded start time
			
			m_StartTime.nHour = OhcoParser.Start_IM_time.nHour;
			m_StartTime.nMin = OhcoParser.Start_IM_time.nMinute;
			m_StartTime.nSec = OhcoParser.Start_IM_time.nSecond ;
			
			InternalMemoryActivity.FYear=m_StartTime.nYear=OhcoParser.Start_IM_time.nYear;
			m_StartTime.nMonth=OhcoParser.Start_IM_time.nMonth;
			// FMonth gets the month minus one, while FYear and FDay take the values as they are.
			InternalMemoryActivity.FMonth=m_StartTime.nMonth-1;
			InternalMemoryActivity.FDay=m_StartTime.nDay=OhcoParser.Start_IM_time.nDay;
			Log.v("m_StartTime.nHour",Integer.toString(m_StartTime.nHour));
			InternalMemoryActivity.setTime(m_StartTime,true);
		}

		// Same as the start block, for the recorded end time, the stop fields and the T-prefixed
		// activity fields.
		if(moveendflag && Macros.deviceconnected){
		
			// for setting end date and time from the recorded end time
			
			m_StopTime.nHour = OhcoParser.End_IM_time.nHour;
			m_StopTime.nMin = OhcoParser.End_IM_time.nMinute;
			m_StopTime.nSec = OhcoParser.End_IM_time.nSecond ;
			
			InternalMemoryActivity.TYear=m_StopTime.nYear=OhcoParser.End_IM_time.nYear;
			m_StopTime.nMonth=OhcoParser.End_IM_time.nMonth;		   	
			InternalMemoryActivity.TMonth=m_StopTime.nMonth-1;
			InternalMemoryActivity.TDay=m_StopTime.nDay=OhcoParser.End_IM_time.nDay;
			
			Log.v("m_StopTime.nHour",Integer.toString(m_StopTime.nHour));
			InternalMemoryActivity.setTime(m_StopTime, false);
		}
		
		Log.v(TAG4,"OnInitialUpdate completed");

	}
	

	/************************************************
	 Function : drawLine
	 Parameter :Canvas,
	 			    Paint,
	 			    CRect,
	 			    boolean
	 Return Type : void
	 ************************************************/
	public void drawLine(Canvas canvas,Paint paint,CRect rect,boolean StartDownload)
	{
		
		// Records which line this is and its rect, so drawFlag, which draws only the line marked
		// here, picks the right geometry.
		if(StartDownload)
		{ 
			m_bDrawStartDownloadFlag = true;
			m_bDrawStopDownloadFlag = false;
			// Stores a reference to the caller's rect, not a copy, so later changes to
			// m_StartDwnloadRect are seen here too.
			m_StartDownload = rect;
		}	
		else
		{	
			m_bDrawStopDownloadFlag = true;
			m_bDrawStartDownloadFlag = false;
			m_StopDownload = rect;									
		}
		drawFlag(canvas,paint);
	}


	/************************************************
	 Function : drawFlag
	 Parameter :Canvas,
	 			     Paint
	 Return Type : void
	 ************************************************/
	public void drawFlag(Canvas canvas,Paint paint)
	{
		// Overrides the black colour set in onDraw, so both lines and triangles are drawn dark
		// grey.
		paint.setColor(Color.DKGRAY);	

		// The start line is drawn 2 pixels inside its rect's left edge, with its triangle at the
		// bottom pointing right. Example: left 11 gives a line at x 13 from y 0 to 500.
		if(m_bDrawStartDownloadFlag)
		{		
			
			StartPt.x = m_StartDownload.left+2;
			StartPt.y = (m_StartDownload.top);
			EndPt.x = m_StartDownload.left+2;
			EndPt.y = (m_StartDownload.bottom);
			
			drawTriangleFlag(canvas,paint,StartPt,EndPt,0,0);
		}
		else
		{
			// The stop line is drawn at its rect's left edge, with its triangle at the top
			// pointing left (Direction 1, Position 1).
			StartPt.x = m_StopDownload.left;
			StartPt.y = (m_StopDownload.top);
			EndPt.x = m_StopDownload.left;
			EndPt.y = (m_StopDownload.bottom);
					
			drawTriangleFlag(canvas,paint,StartPt,EndPt,1,1);
		
		}								
		
	}


	/************************************************
	 Function : drawTriangleFlag
	 Parameter :Canvas,
	 			     Paint,
	 			     Ipoint,
	 			     Ipoint,
	 			     int,
	 			     int
	 Return Type : void
	 ************************************************/
	public void drawTriangleFlag(Canvas canvas,Paint paint,Ipoint StartPt,Ipoint EndPt,int Direction,int Position)
	{
	
		// Every call draws the full-height line first, then the triangle flag on it.
		paint.setStrokeWidth(5);
		canvas.drawLine(StartPt.x,StartPt.y,EndPt.x,EndPt.y,paint);
		
		// Each call fills Trianglepts with three new points, so no vertex carries over from the
		// previous flag.
		OHCO_obj = new OhcoCommonHeader();
		for(int clr=0;clr<3;clr++)
		{
		testdat = OHCO_obj.new Ipoint();
		Trianglepts[clr] = testdat;
		}	
		
		int FLAG_HEIGHT = 26;
			
		// The triangle has a 26-pixel vertical side on the line and a tip 26 pixels to one side at
		// mid-height. Example for the stop line at x 586: vertices (586,0), (586,26) and (560,13),
		// giving a bounding box from 560 to 586 and 0 to 26.
		if(Position==1)//***Flag at the top of the line
		{		
			Trianglepts[0].x = StartPt.x;	
			Trianglepts[0].y = StartPt.y;			
			
			Trianglepts[1].x = StartPt.x;	
			Trianglepts[1].y = StartPt.y+FLAG_HEIGHT;
			
			
			if(Direction==1)
			{
				Trianglepts[2].x = StartPt.x-FLAG_HEIGHT;
				m_FlagRectangle.left = StartPt.x-FLAG_HEIGHT;
				m_FlagRectangle.right = StartPt.x;
			}
			else
			{
				Trianglepts[2].x = StartPt.x+FLAG_HEIGHT;
				m_FlagRectangle.left = StartPt.x;
				m_FlagRectangle.right = StartPt.x+FLAG_HEIGHT;
			}
					
			Trianglepts[2].y = StartPt.y+13;
			m_FlagRectangle.top = StartPt.y;					
			m_FlagRectangle.bottom = StartPt.y+FLAG_HEIGHT;								
				
		 }
		 else
		 {//***Flag at the bottom of the line
			 		
			// Bottom flag: the vertical side runs from y 500 up to 474, and the tip sits at y 487.
			Trianglepts[0].x = EndPt.x;	
			Trianglepts[0].y = EndPt.y;	
	
			Trianglepts[1].x = EndPt.x;	
			Trianglepts[1].y = EndPt.y-FLAG_HEIGHT;
	
			// Direction 1 puts the tip to the left of the line; any other value puts it to the
			// right. m_FlagRectangle is set to the flag's bounding box in either case.
			if(Direction==1)
			{
				Trianglepts[2].x = EndPt.x-FLAG_HEIGHT;	
				m_FlagRectangle.left = EndPt.x-FLAG_HEIGHT;
				m_FlagRectangle.right = EndPt.x;
				
			}
			else	
			{	
				Trianglepts[2].x = EndPt.x+FLAG_HEIGHT;	
				m_FlagRectangle.left = EndPt.x;
				m_FlagRectangle.right = EndPt.x+FLAG_HEIGHT;
			}				

			Trianglepts[2].y = EndPt.y-13;												
			m_FlagRectangle.top = EndPt.y-FLAG_HEIGHT;												
			m_FlagRectangle.bottom = EndPt.y;
		 }
		 
		  
			Path ARROW_PATH = new Path();	
	
			// FILL stays set on the shared paint after this call. Canvas.drawLine ignores the
			// paint style, so later line strokes are not affected.
			paint.setStyle(Paint.Style.FILL);		
			// On an empty path, setLastPoint acts as a moveTo, so the outline starts at the first
			// vertex.
			ARROW_PATH.setLastPoint(Trianglepts[0].x,Trianglepts[0].y);
	
			ARROW_PATH.lineTo(Trianglepts[1].x,Trianglepts[1].y);
			ARROW_PATH.lineTo(Trianglepts[2].x,Trianglepts[2].y);			
	
			ARROW_PATH.close();
	
			canvas.drawPath(ARROW_PATH,paint);					
			ARROW_PATH.reset();
				 
		}
		
	
	/************************************************
	 Function : onMouseMove
	 Parameter :Canvas,
	 			    Paint,
	 			    Ipoint
	 Return Type : void
	 ************************************************/
	public void onMouseMove(Canvas canvas,Paint paint,Ipoint point)
	{
		// The x position comes from onDraw: start_mPosX while the start flag is dragged,
		// stop_mPosX while the stop flag is dragged.
		int PointX = point.x;
		Log.v(TAG4,Integer.toString(PointX));
	
		// Clearing these flags makes any later onInitialUpdate pass draw nothing until
		// moveStartFlag or moveEndFlag sets a Change flag again.
		initflag=false;ChangeStartFlag=false;ChangeStopFlag=false;
		

		if(m_bMoveStartDownloadLine)
		{		
				// mousemove_xpos keeps the start flag's x, and mousemove_ypos below keeps the stop
				// flag's x.
				mousemove_xpos = PointX;	

				// The rect shrinks to zero width at the dragged x, and drawFlag then draws the
				// line at x+2.
				m_StartDwnloadRect.left = PointX;
				m_StartDwnloadRect.right = PointX;
				
				m_StartTriangleRect.left=m_StartDwnloadRect.left;
				m_StartTriangleRect.right=m_StartDwnloadRect.right+12;
				
				Log.v(TAG4,"OnMouseMove start drawline");
				drawLine(canvas,paint,m_StartDwnloadRect,true);
				drawLine(canvas,paint,m_StopDwnloadRect,false);
				// The offset is counted from the left edge. Example: start_mPosX 111 gives 100
				// points moved.
				m_PointsMoved=start_mPosX-LEFT;
				updateDateTimeCtrl();
		}

		if(m_bMoveStopDownloadLine)
		{
					mousemove_ypos = PointX;
					m_StopDwnloadRect.left = PointX;
		
					m_StopDwnloadRect.right = PointX;
					
					m_StopTriangleRect.left=m_StopDwnloadRect.left-12;
					m_StopTriangleRect.right=m_StopDwnloadRect.right;
					
					Log.v(TAG4,"OnMouseMove stop drawline");
				
					drawLine(canvas,paint,m_StartDwnloadRect,true);
					drawLine(canvas,paint,m_StopDwnloadRect,false);
				// The offset is counted back from the right edge. Example: stop_mPosX 486 gives
				// 100 points moved.
				m_PointsMoved=RIGHT-stop_mPosX;
				updateDateTimeCtrl();
			}
	
	}


	/************************************************
	 Function : updateDateTimeCtrl
	 Parameter :No Parameters
	 Return Type : void
	 ************************************************/
	public void updateDateTimeCtrl()
	{			
		// flag chooses the direction in calculateDateDifference: true counts forward from the
		// recorded start, false counts back from the recorded end.
		if(m_bMoveStartDownloadLine)
		{
			flag=true;
			boolean update=calculateDateDifference();	
			if(update){
				
				m_StartTime.nHour = IMupdate_hour;
				m_StartTime.nMin = IMupdate_min;
				m_StartTime.nSec = IMupdate_sec ;
		
				// Results are written only when calculateDateDifference returns true; a negative
				// m_PointsMoved leaves both the times and the fields as they were.
				InternalMemoryActivity.FYear = m_StartTime.nYear = IMupdate_year ;
				m_StartTime.nMonth	= IMupdate_month ;			  		
				InternalMemoryActivity.FMonth = m_StartTime.nMonth ;
				InternalMemoryActivity.FDay = m_StartTime.nDay = m_StartTime.nDay = IMupdate_day ;		
		
				InternalMemoryActivity.setTime(m_StartTime,true);
				Log.v(TAG4,"UpdateDateTimeCtrl start");
			}
		}					

		if(m_bMoveStopDownloadLine)
		{
			flag=false;
			boolean update=calculateDateDifference();
			if(update){
				
				m_StopTime.nHour	   = IMupdate_hour ;
				m_StopTime.nMin		   = IMupdate_min ;
				m_StopTime.nSec       = IMupdate_sec ;
		
				InternalMemoryActivity.TYear = m_StopTime.nYear = IMupdate_year ;
				m_StopTime.nMonth     = IMupdate_month ;			  		
				// TMonth takes the one-based month parsed from the formatted date.
				InternalMemoryActivity.TMonth = m_StopTime.nMonth ;
				InternalMemoryActivity.TDay = m_StopTime.nDay = IMupdate_day ;		

				InternalMemoryActivity.setTime(m_StopTime,false);
				Log.v(TAG4,"UpdateDateTimeCtrl stop");
			}
		}	
	}
	
	
	/************************************************
	 Function : calculateTimeDifference
	 Parameter :No Parameters
	 Return Type : void
	 ************************************************/
	public static void calculateTimeDifference()
	{
		Log.v(TAG4,"CalculateTimeDifference called");
		
		// Copies the recorded start and end into the touch_init fields, which this method then
		// uses to set the scale.
		touch_initstarttime.nHour = OhcoParser.Start_IM_time.nHour;
		touch_initstarttime.nMin = OhcoParser.Start_IM_time.nMinute;
		touch_initstarttime.nSec = OhcoParser.Start_IM_time.nSecond;
		touch_initstarttime.nYear = OhcoParser.Start_IM_time.nYear;
		touch_initstarttime.nMonth = OhcoParser.Start_IM_time.nMonth;
		touch_initstarttime.nDay = OhcoParser.Start_IM_time.nDay;

		touch_initendtime.nHour = OhcoParser.End_IM_time.nHour;
		touch_initendtime.nMin = OhcoParser.End_IM_time.nMinute;
		touch_initendtime.nSec = OhcoParser.End_IM_time.nSecond;
		touch_initendtime.nYear = OhcoParser.End_IM_time.nYear;
		touch_initendtime.nMonth = OhcoParser.End_IM_time.nMonth;
		touch_initendtime.nDay = OhcoParser.End_IM_time.nDay;

		Log.v("touch_initstarttime.nHour ",Integer.toString(touch_initstarttime.nHour));
		Log.v("touch_initendtime.nHour ",Integer.toString(touch_initendtime.nHour));
		
		Calendar Start_time = Calendar.getInstance();
		Calendar Stop_time = Calendar.getInstance();
		
		// Calendar months are zero-based, hence nMonth-1. Milliseconds are cleared so equal
		// times compare equal.
		Start_time.set(touch_initstarttime.nYear,touch_initstarttime.nMonth-1,touch_initstarttime.nDay,touch_initstarttime.nHour,touch_initstarttime.nMin,touch_initstarttime.nSec);
		Stop_time.set(touch_initendtime.nYear,touch_initendtime.nMonth-1,touch_initendtime.nDay,touch_initendtime.nHour,touch_initendtime.nMin,touch_initendtime.nSec);
		Start_time.set(Calendar.MILLISECOND, 0);
		Stop_time.set(Calendar.MILLISECOND, 0);
	  
	    // diff1 and diff2 are epoch milliseconds in the default time zone. They stay as the fixed
	    // ends of the scale for moveStartFlag, moveEndFlag and calculateDateDifference.
	    diff1 = Start_time.getTimeInMillis();
	    diff2 = Stop_time.getTimeInMillis();
	    
	    // The recorded span in whole seconds, divided by RIGHT (586) with integer division.
	    // Example: 3600 s gives 6 seconds per point. A span under 586 s gives 0.
	    timeInSeconds = (diff2-diff1)/1000;
	    m_SecondsPerPoint = timeInSeconds/RIGHT;

	    Log.v(TAG4,"CalculateTimeDifference completed");
	}	


	/************************************************
	 Function : calculateDateDifference
	 Parameter :No Parameters
	 Return Type : boolean
	 ************************************************/
	public static boolean calculateDateDifference()
	{
		boolean update_flag=false;
		// A negative offset returns false and leaves the IMupdate fields unchanged.
		if(m_PointsMoved >=0)
		{
			
			update_flag=true;
			// Milliseconds per point, which keeps more precision than m_SecondsPerPoint. Example:
			// a 3600 s span gives 3600000/586 = 6143 ms per point, so 100 points is 614300 ms,
			// about 10 min 14 s.
			long m_SecondsPerPoint1 = (timeInSeconds*1000)/RIGHT;			
			SecondsElapsed = m_PointsMoved*m_SecondsPerPoint1;
			// Locale.US makes the am/pm marker exactly "AM" or "PM", and the single spaces in the
			// pattern give the seven fields that are split apart below.
			SimpleDateFormat formatter = new SimpleDateFormat ("MM d hh mm ss a yyyy", Locale.US);
			Calendar From_time = Calendar.getInstance();
			Calendar To_time = Calendar.getInstance();
			From_time.set(m_StartTime.nYear,m_StartTime.nMonth-1,m_StartTime.nDay,m_StartTime.nHour,m_StartTime.nMin,m_StartTime.nSec);
			To_time.set(m_StopTime.nYear,m_StopTime.nMonth-1,m_StopTime.nDay,m_StopTime.nHour,m_StopTime.nMin,m_StopTime.nSec);
									 
			 String DateString;
			if(flag)
			{
				// Both the formatter and the Calendar use the default time zone, so the shifted
				// instant comes out as a local date and time.
				Date date = new Date(diff1+SecondsElapsed);
				DateString = formatter.format(date);		
			}
			else
			{
				Date date = new Date(diff2-SecondsElapsed);
				DateString = formatter.format(date);		
			}
		
			String delimiter ="\\ ";
			// The pattern's field order fixes the indexes: month, day, 12-hour hour, minute,
			// second, marker, year.
			String temp[] = DateString.split(delimiter);
			String s_month = temp[0];   // the month
			String s_day = temp[1];   // the date
			String s_hour = temp[2];
			String s_min = temp[3];
			String s_sec = temp[4];
			meridiem = temp[5];
			String s_year = temp[6];
		
			IMupdate_hour = Integer.parseInt(s_hour);
			IMupdate_min = Integer.parseInt(s_min);
			IMupdate_sec = Integer.parseInt(s_sec);
			IMupdate_day = Integer.parseInt(s_day);
			IMupdate_year = Integer.parseInt(s_year);
			IMupdate_month = Integer.parseInt(s_month);
									
			// Converts the hour to 24-hour form: 2 PM becomes 14, 12 PM stays 12, and 12 AM
			// becomes 0.
			if(meridiem.equals(PM_meridiem)){
				
				if(IMupdate_hour < 12)
				IMupdate_hour=IMupdate_hour+12 ;				
			}
			
			if(meridiem.equals(AM_meridiem)){
			
				if(IMupdate_hour==12)
				IMupdate_hour=IMupdate_hour-12;
		
			}
		}
		
		return update_flag;
	}
	
	/************************************************
	 Function : internalMemoryRequestDataSize
	 Parameter :No Parameters
	 Return Type : void
	 ************************************************/
	public static void internalMemoryRequestDataSize() {

		// Turns the date/time fields into the local-time values Reqstart_Timetolong and
		// Reqend_Timetolong, and into the GMT high/low pairs starttime and endtime that
		// sendmsgLock sends. Nothing changes while disconnected.
		HighTimeFormat start = pCommonHdr.new HighTimeFormat();
		LARGE_INTEGER starttemp = pCommonHdr.new LARGE_INTEGER(); // This is used to
															// temperorily store
															// the Reqtime
		
		Log.v(TAG4,"Internal_memory_RequestDataZize called");
		try {
			
			
			if (Macros.deviceconnected) {
				
				
				// Reads the start field as it is now, so any edits the user made there override
				// the value set by the drag.
				m_StartTime = InternalMemoryActivity.getTime(true);//***Getting starttime fromt the fields
			
					
							// *** for high-time stamping
				
				
				start.nYear = m_StartTime.nYear;
				start.nMonth = m_StartTime.nMonth;
				start.nDay = m_StartTime.nDay;
				start.nHour = m_StartTime.nHour;
				start.nMinute = m_StartTime.nMin;
				start.nSecond = m_StartTime.nSec;
		
				String starttime1 = Integer.toString(start.nYear) + "/" + Integer.toString(start.nMonth)
						+ "/" + Integer.toString(start.nDay) + "/"
						+ Integer.toString(start.nHour) + "/"
						+ Integer.toString(start.nMinute) + "/"
						+ Integer.toString(start.nSecond);
		
				Log.i("Starttime1", starttime1);
				Reqstart_Timetolong = HighTime.convertTimeToLongLong(start, starttemp);
				// Set the Local structure
				if (Reqstart_Timetolong.QuadPart != 0) {
					// Splits the 64-bit value into its high and low 32-bit halves. Example:
					// 0x100000005 gives high 1 and low 5. A zero result skips the split, so
					// starttime keeps its earlier halves here.
					starttime.high = Reqstart_Timetolong.QuadPart >> 32;
					starttime.low = Reqstart_Timetolong.QuadPart - (starttime.high << 32);
				}
				/*****************End for high-time stamping**********************************/
		// ************for converting loal time to GMT time*******************************//
		
				LARGE_INTEGER currTime = pCommonHdr.new LARGE_INTEGER();
				currTime.LowPart = starttime.low;
				currTime.HighPart = starttime.high;
				currTime.QuadPart = Reqstart_Timetolong.QuadPart;
				// The request uses the GMT form, while Reqstart_Timetolong keeps the local value
				// that onButtonWritetoSD compares.
				currTime = HighTime.toGMT(currTime);
				starttime.high = currTime.QuadPart >> 32;
				starttime.low = currTime.QuadPart - (starttime.high << 32);
				


				/*******************for highTime stamping*******************************/

				HighTimeFormat end = pCommonHdr.new HighTimeFormat();
				LARGE_INTEGER endtemp = pCommonHdr.new LARGE_INTEGER(); // This is used
																// to temperorily
																// store the Reqtime

	
				m_StopTime = InternalMemoryActivity.getTime(false);
				
				// Same steps as the start time, for the stop field, producing Reqend_Timetolong
				// and endtime.
				end.nYear = m_StopTime.nYear;
				end.nMonth = m_StopTime.nMonth;
				end.nDay = m_StopTime.nDay;
				end.nHour = m_StopTime.nHour;
				end.nMinute = m_StopTime.nMin;
				end.nSecond = m_StopTime.nSec;

				String endtime1 = Integer.toString(end.nYear) + "/" + Integer.toString(end.nMonth)
						+ "/" + Integer.toString(end.nDay) + "/" + Integer.toString(end.nHour)
						+ "/" + Integer.toString(end.nMinute) + "/"
						+ Integer.toString(end.nSecond);
		
				Log.i("endtime1", endtime1);
				Reqend_Timetolong = HighTime.convertTimeToLongLong(end, endtemp);
				// Set the Local structure
				if (Reqend_Timetolong.QuadPart != 0) {
					endtime.high = Reqend_Timetolong.QuadPart >> 32;
					endtime.low = Reqend_Timetolong.QuadPart - (endtime.high << 32);
				}
				/********start for converting loal time to GMT time********************/
				LARGE_INTEGER currendTime = pCommonHdr.new LARGE_INTEGER();
				currendTime.LowPart = endtime.low;
				currendTime.HighPart = endtime.high;
				currendTime.QuadPart = Reqend_Timetolong.QuadPart;
				currendTime = HighTime.toGMT(currendTime);
				endtime.high = currendTime.QuadPart >> 32;
				endtime.low = currendTime.QuadPart - (endtime.high << 32);
				
			}
		} catch (Exception e) {
			// Any exception thrown in the block is only logged, leaving whatever values were set
			// before it.
			Log.e(TAG4,"Internal_memory_RequestDataZize");
		}
		Log.v(TAG4,"Internal_memory_RequestDataZize completed");

	}
	

	/************************************************
	 Function : onButtonWritetoSD
	 Parameter :No Parameters
	 Return Type : int
	 ************************************************/
	public static int onButtonWritetoSD()
	{
		// Result codes: 0 means disconnected, 1 means the end is before the start, 2 means the end
		// is after the start with m_InuseSize at most 1, and 100 covers everything else, including
		// equal times. It compares the values left by the last internalMemoryRequestDataSize call.
		int i;
			if(Macros.deviceconnected)
			 {

					if(Reqend_Timetolong.QuadPart<Reqstart_Timetolong.QuadPart)//end time < start time
					i=1;
					else if((Reqend_Timetolong.QuadPart>Reqstart_Timetolong.QuadPart) && (OhcoParser.m_InuseSize<=1)){
					i=2;
					}
					else
						i=100;
				  
			 }
			 else
			 {//Device disconnected
				 Log.v(TAG4,"Deviec Disconnected)");
				 i=0;
	
			 }
			return i;
	}
	
	/************************************************
	 Function : moveStartFlag
	 Parameter :No Parameters
	 Return Type : void
	 ************************************************/
	public static void moveStartFlag()
	{
		try
	{
		// Places the start flag from the start field. Nothing happens when the field equals the
		// recorded start (diff1).
		m_FromTime = InternalMemoryActivity.getTime(true);
	   	Calendar CtrlStart_time = Calendar.getInstance();
	   	CtrlStart_time.set(m_FromTime.nYear,m_FromTime.nMonth-1,m_FromTime.nDay,m_FromTime.nHour,m_FromTime.nMin,m_FromTime.nSec);
	   	CtrlStart_time.set(Calendar.MILLISECOND, 0);
	    long diff3 = CtrlStart_time.getTimeInMillis();
	    
	    if(diff1 != diff3)//if there is a difference in the date and time
	    {
	    	long Timediff = (diff3-diff1)/1000;

	    	// Converts the offset to points. Example: a 3600 s span with the field 600 s after the
	    	// start gives 600*586/3600 = 97, so start_mPosX becomes 108. A zero timeInSeconds
	    	// throws here, and the exception is only logged below.
	    	startflagpoint=(int) ((Timediff*RIGHT)/timeInSeconds);
	    	Log.v("startflagpoint",Integer.toString(startflagpoint));

	    	
	    	// Clamps the offset to 0 through 576 points from the left edge.
	    	if(startflagpoint>576)//Max value
	    	startflagpoint=576;
	    	else if(startflagpoint<0)//Min value
	    	startflagpoint=0;
	    	
	    	start_mPosX=LEFT+startflagpoint;
	    	mousemove_xpos=start_mPosX;
	    	System.out.println("start_mPosX============="+start_mPosX);
	    	
	    	// m_StartTime now refers to the same CTime object as m_FromTime.
	    	m_StartTime = m_FromTime;
	    	
	    	internalMemoryRequestDataSize();
	    	
	    	// m_SecondsPerPoint is whole seconds, so this can be coarser than the field's own
	    	// time.
	    	updatedseconds= (startflagpoint*m_SecondsPerPoint)*1000;
	    	movestartflag=false;
	    	moveendflag=false;	
	    	// These flags make the next onDraw redraw through the ChangeStartFlag branch without
	    	// copying the recorded times back over the fields.
	    	one_time_flag =true;
	    	initflag=false;
	    	mouse_move_flag=false;
	    	ChangeStartFlag=true;
			ChangeStopFlag=false;
	    	
	    	
	    }
	}
	catch(Exception e)
	{
		Log.e(TAG4,"movestartflag");		
	}
}


	/************************************************
	 Function : moveEndFlag
	 Parameter :No Parameters
	 Return Type : void
	 ************************************************/
	public static void moveEndFlag()
	{
		try
	{
		// Mirror of moveStartFlag for the stop flag, measured back from the recorded end (diff2).
		m_EndTime = InternalMemoryActivity.getTime(false);
	    Calendar CtrlStop_time = Calendar.getInstance();
	    CtrlStop_time.set(m_EndTime.nYear,m_EndTime.nMonth-1,m_EndTime.nDay,m_EndTime.nHour,m_EndTime.nMin,m_EndTime.nSec);
	    CtrlStop_time.set(Calendar.MILLISECOND, 0);
	    long diff4 = CtrlStop_time.getTimeInMillis(); 

	    if(diff2!=diff4){
	    long Timediff = (diff2-diff4)/1000;


	    // Example: a 3600 s span with the field 600 s before the end gives 97 points, so
	    // stop_mPosX becomes 586 - 97 = 489. Values of 576 or more become 576, and negative values
	    // become 0.
	    endflagpoint=(int) ((Timediff*RIGHT)/timeInSeconds);
	    	
	    Log.v("endflagpoint",Integer.toString(endflagpoint));
	    
	    System.out.println("start_mPosX============="+stop_mPosX+"=="+endflagpoint);
		    
	    if(endflagpoint>=576)
	    	endflagpoint = 576;//Max Value
	    else if(endflagpoint<0)
	    	endflagpoint=0;//min Value
	    
	    stop_mPosX=RIGHT-endflagpoint;
	    mousemove_ypos=stop_mPosX;
	    System.out.println("start_mPosX============="+stop_mPosX);
	    
	    // m_StopTime now refers to the same CTime object as m_EndTime.
	    m_StopTime = m_EndTime;
	    
	    internalMemoryRequestDataSize();
	    
	    updatedseconds= (endflagpoint*m_SecondsPerPoint)*1000;
	    moveendflag=false;
	    movestartflag=false;
	    mouse_move_flag=false;
	    one_time_flag =true;
	    initflag=false;
	    ChangeStartFlag=false;
	 	// Sets ChangeStopFlag so the next onInitialUpdate pass redraws the stop line at its new
	 	// offset.
	 	ChangeStopFlag=true;
	    
	    }
	}
	catch(Exception e)
	{
		Log.e(TAG4,"moveendflag");		
	}
}
	
	/************************************************
	 Function : sendmsgLock
	 Parameter :short lock,
	 			    short forceflag
	 Return Type : void
	 ************************************************/			
	private void sendmsgLock( short lock,short forceflag){

				
		// Runs on the secTimer thread from UpdateUITask, so every UI result is sent as a broadcast
		// for the receiver to handle. Lock results other than -1, 2 and 0 do nothing.
		int lockresult = LockCommand.lockDevice(lock,forceflag);//***LOCK for device
	
		
		
		// -1 triggers ACTION_RESP, which cancels the timers and shows the not-responding message.
		if(lockresult==-1){
			// Not a valid socket error
			
			Intent touchbroadcastIntent = new Intent();  
			touchbroadcastIntent.setAction(TouchResponseReceiver.ACTION_RESP);  
			touchbroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);  
			ctx.sendBroadcast(touchbroadcastIntent);
		}
		else if(lockresult==2){//***if user one is using device and manager try to LOCk
			// A result of 2 repeats the call with lock and force both set to 1, and each further 2
			// repeats it again.
			sendmsgLock((short)1,(short)1);
		}
		else if(lockresult==0){//***if lock successful
			// Recomputes starttime and endtime from the fields right before they are sent.
			internalMemoryRequestDataSize();
	
			
			// The request goes to the entry of MainActivity.odin selected by device_scan.
			byte[] response=bt.sendMsgDataSize(MainActivity.odin[MainActivity.device_scan], starttime, endtime);
			
			short datalength = bt.receivedLength();
			Log.i("TouchFlag. sendMsgDataSize datalength", Integer.toString(datalength));

			// Only a 32-byte reply is parsed. Any other length unlocks the device and raises
			// ACTION_RESP.
			if(datalength!=32){//***if response lenth other than 32 means disconnect appliaction
				LockCommand.unLockDevice((short)0,(short)0);	//***UNLOCK FOR DEVICE
				Intent touchbroadcastIntent = new Intent(); 
				touchbroadcastIntent.setAction(TouchResponseReceiver.ACTION_RESP);  
				touchbroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);  
				ctx.sendBroadcast(touchbroadcastIntent);
			}
			else	//else parse all the data
			{
				// The reply is parsed before the unlock, and UpdateUITask and the ACTION_RESP1
				// handler then read OhcoParser.m_InuseSize.
				ohcop.parseData(response,datalength);


				boolean unlockresult = LockCommand.unLockDevice((short)0,(short)0);	//***UNLOCK FOR DEVICE
				if(!unlockresult){
					// Not a valid socket error
					
					Intent touchbroadcastIntent1 = new Intent();  
					touchbroadcastIntent1.setAction(TouchResponseReceiver.ACTION_RESP);  
					touchbroadcastIntent1.addCategory(Intent.CATEGORY_DEFAULT);  
					ctx.sendBroadcast(touchbroadcastIntent1);
				}
				else{//***broadcast receiver to do the further operation in Touchflag
					// ACTION_RESP1 tells the receiver to refresh the size display and dismiss the
					// spinner.
					Intent touchbroadcastIntent2 = new Intent();  
					touchbroadcastIntent2.setAction(TouchResponseReceiver.ACTION_RESP1);  
					touchbroadcastIntent2.addCategory(Intent.CATEGORY_DEFAULT);  
					ctx.sendBroadcast(touchbroadcastIntent2);
				}
			}
		}
		
	}
	
	
	/****************************************************************
	Class				: GestureCallback
	Handles the scale and drag gestures of the flags
	**********************************************************************/
	private class GestureCallback implements GestureDetector.OnGestureListener {

		/************************************************
		 Function : onScale
		 Parameter :float
		 Return Type : void
		 ************************************************/
		@Override
		public void onScale(float scaleFactor) {
			
		// Scale changes accumulate multiplicatively and are clamped to 0.1 through 5.0. Example:
		// 4.0 times 2.0 gives 8.0, which is held at 5.0.
		mScaleFactor *= scaleFactor;
		// limit the scale factor
		// to restrict scaling to visible values
		mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));
		System.out.println("onScale memView.invalidate");
		}

		/************************************************
		 Function : onDrag
		 Parameter :float,
		 			     float
		 Return Type : void
		 ************************************************/
		@Override
		public void onDrag(float dx, float dy) {
			
			InternalMemoryActivity.vt.setDrawingCacheEnabled(true);

			// Drags are handled only while connected and while progupdate is true. UpdateTimeTask
			// clears progupdate, so later drags are ignored until it is set true again.
			if(Macros.deviceconnected && InternalMemoryActivity.progupdate){
			Log.v("dx",Float.toString(dx));
			Log.v("dy",Float.toString(dy));
			
			Log.v("start_mPosY",Integer.toString(start_mPosY));
			Log.v("start_ypos",Integer.toString(start_ypos));
				
			Log.v("start_mPosX",Integer.toString(start_mPosX));
			Log.v("start_xpos",Integer.toString(start_xpos));
			

			Log.v("stop_mPosX",Integer.toString(stop_mPosX));
			Log.v("endflagpoint",Integer.toString(endflagpoint));
			
			// dx and dy are compared with flag positions below, so they are read as coordinates,
			// with (-1,-1) marking the start of a touch.
			if(dx==-1 && dy==-1)
			{
				// touch down: start a new drag
				fStartDrag=true;
				fDrag = false;
				stopflag=false;
			}
			else if(fStartDrag)
			{
				
				// Start hit box: y from 455 to 535 and x from start_mPosX to start_mPosX+80.
				// Example: start_mPosX 11 gives x from 11 to 91.
				if((dy >= start_mPosY && dy <= (start_mPosY + start_ypos)) && (dx>=start_mPosX && dx<= (start_mPosX+start_xpos )))
				{		
					Log.v("fStartDrag","true");
					fDrag = true;	
					fStartDrag=false;
					m_bMoveStartDownloadLine = true;
					m_bMoveStopDownloadLine = false;
					stopflag =false;
					
					
					}
				else if((dy >= stop_mPosY && dy <= (stop_mPosY + start_ypos)) && (dx<=stop_mPosX+endflagpoint && dx>=stop_mPosX-start_xpos))
				{
					// Stop hit box: y from 5 to 85 and x from stop_mPosX-80 to
					// stop_mPosX+endflagpoint. Example: 576 and 0 give x from 496 to 576.
					Log.v("fStartDrag","false");
					fDrag = false;	
					fStartDrag=false;
					m_bMoveStartDownloadLine = false;
					m_bMoveStopDownloadLine = true;
					stopflag =true;
									
				}
			}
			else if(fDrag)
			{		
				// Follows the finger but stays between 11 and 580.
				start_mPosX=(int)dx;
				
				if(start_mPosX<=LEFT)
					start_mPosX=LEFT;
				else if(start_mPosX>580)
					start_mPosX=580;
				
				one_time_flag =false;
				// Both branches set the same value, so datamsgsize does not change the result.
				if(InternalMemoryActivity.datamsgsize)
					mouse_move_flag=true;
				else
					mouse_move_flag=true;

				m_bMoveStartDownloadLine = true;
				m_bMoveStopDownloadLine = false;	
				
				// The first drag creates both timers and runs UpdateTimeTask at once. Later drags
				// reuse the timers only while stoptimer and GestureDetector.pointer are both true.
				if (mTimer == null && GestureDetector.pointer)
				{
					mTimer = new Timer();
					secTimer = new Timer();
					Log.i("Timer","************First Time start timer called");
	
					mTimer.schedule(new UpdateTimeTask(), 0L);
					stoptimer=false;
					GestureDetector.pointer=false;
				}
				else if(stoptimer && GestureDetector.pointer)
				{
					Log.i("Timer","************Second Time start timer called");
					
					mTimer.schedule(new UpdateTimeTask(), 0L);
					stoptimer=false; 
					stopdialog=false;

					GestureDetector.pointer=false;
				}
			
			// perform the drag
	        
	        Log.v("invalidate","invalidate called");
			invalidate();
		}	
			else if(stopflag)
			{
				// The stop flag is kept between 17 and 586.
				stop_mPosX=(int)dx;
				
				if(stop_mPosX<=17)
					stop_mPosX=17;
				else if(stop_mPosX>=RIGHT)
					stop_mPosX=RIGHT;
				
				one_time_flag =false;
				if(InternalMemoryActivity.datamsgsize)
					mouse_move_flag=true;
				else
					mouse_move_flag=true;
				
				m_bMoveStartDownloadLine = false;
				m_bMoveStopDownloadLine = true;	
								
				
				// Same timer start as the start drag, except that this branch leaves
				// GestureDetector.pointer as it is.
				if (mTimer == null && GestureDetector.pointer)
						{
							mTimer = new Timer();
							secTimer = new Timer();
							Log.i("Timer","************First Time stop timer called");
			
							mTimer.schedule(new UpdateTimeTask(), 0L);
							stoptimer=false;
						}
						else if(stoptimer && GestureDetector.pointer)
						{
							Log.i("Timer","************Second Time stop timer called");
							
							mTimer.schedule(new UpdateTimeTask(), 0L);
							stoptimer=false;
						}
		        	       
		        Log.v("invalidate","invalidate called");
	        	// Each accepted move triggers onDraw, which calls onMouseMove to redraw the lines
	        	// and update the fields.
	        	invalidate();
				
	       		
			}
			}
		}
	}
	
	/************************************************
	 Function : class UpdateTimeTask
	 Parameter :No Parameters
	 Return Type : void
	 ************************************************/	
	public class UpdateTimeTask extends TimerTask
	{
		/**
		 * Runs on mTimer's thread. It blocks further drag handling, schedules the device request
		 * on secTimer for one second later, and asks the receiver to show the spinner.
		 */
		@Override
		public void run()
		{
			Log.v("UpdateTimeTask","UpdateTimeTask called");

			InternalMemoryActivity.progupdate=false;
			// Throws if ACTION_RESP has already cancelled secTimer and set it to null.
			secTimer.schedule(new UpdateUITask(), 1000L);
			
			Intent touchbroadcastIntent = new Intent();  
			touchbroadcastIntent.setAction(TouchResponseReceiver.ACTION_UI_RESP);  
			touchbroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);  
			ctx.sendBroadcast(touchbroadcastIntent);
			Log.v("UpdateTimeTask","UpdateTimeTask completed");

		             
	      }

	}
	
	/************************************************
	 Function : class UpdateUITask
	 Parameter :No Parameters
	 Return Type : void
	 ************************************************/	
	public class UpdateUITask extends TimerTask
	{
		/**
		 * Runs on secTimer's thread and performs the lock, data-size request and unlock sequence
		 * through sendmsgLock.
		 */
		@Override
		public void run()
		{
			Log.v("Timer Task","UpdateUITask called***********");
			
			short lock = 1,forceflag = 0;	
			
			sendmsgLock(lock,forceflag);
			handle=false;
			
			// Copies the in-use size whether or not the request succeeded.
			InternalMemoryActivity.memory_data_size = OhcoParser.m_InuseSize;
			Log.v("Internal_Memory.memory_data_size",String.valueOf((InternalMemoryActivity.memory_data_size)/1000.0f));

			init_gesture=true;
			Log.v("Timer Task","UpdateUITask completed***********");

	    }

	}
	
	
	 /**
	  * Registered without a handler, so onReceive runs on the main thread; that is where the timer
	  * threads' results reach dialogs and views.
	  */
	 public class TouchResponseReceiver extends BroadcastReceiver{
		    
	     public static final String ACTION_RESP = "Remote Device Disconnected";
	     public static final String ACTION_RESP1 = "Touch_RESPONSE";
	     public static final String ACTION_UI_RESP = "UI_RESPONSE";
	     
			
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	    	Log.v("TouchResponseReceiver","TouchResponseReceiver called");

	    		String action=intent.getAction();
	    		// On a failure, cancelling and nulling both timers makes the next drag create new
	    		// ones through the mTimer == null branch.
	    		if(ACTION_RESP.equals(action)){
	    			Log.v("TouchResponseReceiver","ACTION_RESP called");

					if (mTimer != null) 
					{
						mTimer.cancel();
						mTimer = null;
						secTimer.cancel();
						secTimer = null;
						
					}
					
					
					// Keeps calling dismiss until the dialog reports that it is no longer showing.
					while (mousemove_progressDialog.isShowing()) {
						mousemove_progressDialog.dismiss();
					}
									
					String Remote_device = "Remote Device Not Responding";
					String Ok = "OK";
					InternalMemoryActivity.internalMemErrorMsg(ctx, Remote_device, Ok);

	    		}
	    		else if(ACTION_RESP1.equals(action)){
	    			Log.v("TouchResponseReceiver","ACTION_RESP1 called");
	    			
	    			// Shows the size parsed from the latest reply and sets onetimeflag in
	    			// InternalMemoryActivity.
	    			InternalMemoryActivity.memory_data_size = OhcoParser.m_InuseSize;
	    			InternalMemoryActivity.displayMemorySize();
	    			InternalMemoryActivity.onetimeflag=true;
	    			while (mousemove_progressDialog.isShowing()) 
	    			{
	    				mousemove_progressDialog.dismiss();
	    				Log.v("Internal_memory_RequestDataZize","mousemove_progressDialog dismiss");
	    			}
	    			
					}
	    		else if(ACTION_UI_RESP.equals(action)){
	    			Log.v("TouchResponseReceiver","ACTION_UI_RESP called");
					//Displaying Progress dialog box
	    			mousemove_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    			mousemove_progressDialog.setMessage(ctx.getString(R.string.Please_Wait));
	    			mousemove_progressDialog.setCancelable(false);
	    			// The spinner cannot be cancelled by the user; it stays until ACTION_RESP or
	    			// ACTION_RESP1 dismisses it.
	    			mousemove_progressDialog.show();
	    			Log.v("Internal_memory_RequestDataZize","mousemove_progressDialog show");

	    		}
			
	    }
	}
	 
	 private static String TAG4 = "TouchFlag";
	 private static final String AM_meridiem = "AM";
	 private static final String PM_meridiem = "PM";
	 public 	static final int BOTTOM=500;//*** Area Constants
	 public 	static final int LEFT=11;
	 public 	static final int RIGHT=586;
	 public 	static final int TOP=0;
	 private  static boolean m_bDrawStartDownloadFlag;
	 private static boolean m_bDrawStopDownloadFlag;
	 
	 /**
	  * Refilled with new points by every drawTriangleFlag call.
	  */
	 public static OhcoCommonHeader.Ipoint[] Trianglepts = new OhcoCommonHeader.Ipoint[3]; 
	
	 /**
	  * Set by onDrag to mark the flag being dragged, and read by onDraw, onMouseMove and
	  * updateDateTimeCtrl.
	  */
	 public static boolean m_bMoveStartDownloadLine=false;
	 public static boolean m_bMoveStopDownloadLine=false;
	 
	 public static String meridiem;
	 /**
	  * Recorded span in seconds, used as the divisor in moveStartFlag and moveEndFlag and for the
	  * milliseconds per point in calculateDateDifference.
	  */
	 private static long timeInSeconds;
	 private static int IMupdate_hour,IMupdate_min,IMupdate_sec,IMupdate_day,IMupdate_year,IMupdate_month;
	 public static long diff1,diff2;
	 
	 public static long m_SecondsPerPoint;
	 /**
	  * Distance in points from the edge that the dragged flag starts from: left for the start
	  * flag, right for the stop flag.
	  */
	 public static int m_PointsMoved;

	
	
	/**
	 * fStartDrag waits for the hit test, fDrag marks a start-flag drag, stopflag marks a stop-flag
	 * drag, and flag picks the counting direction.
	 */
	private static boolean  flag = true,fStartDrag = false, fDrag = false,stopflag=false,initialization=true;
	private static long updatedseconds=0, SecondsElapsed=1;
	
	public static OhcoCommonHeader.Ipoint testdat;
	
	public 	static int mousemove_xpos = 0 , mousemove_ypos = 0;
	/**
	 * Flag offsets in points from the left and right edges, set by moveStartFlag and moveEndFlag.
	 */
	public static int startflagpoint=0,endflagpoint = 0;
	/**
	 * start_mPosY and stop_mPosY are only the tops of the hit boxes, and start_ypos and start_xpos
	 * below are the box sizes.
	 */
	public  static int start_mPosX = 1,start_mPosY = 455;
	public  static int stop_mPosX = 576,stop_mPosY = 5;
	private  static int start_ypos =80,start_xpos = 80;
 	public 	static OhcoCommonHeader OHCO_obj = new OhcoCommonHeader();
 	public static OhcoCommonHeader pCommonHdr = new OhcoCommonHeader();
    public	static CRect Internal_Memory_rect = pCommonHdr.new CRect();
	public  static CRect m_FlagRectangle = pCommonHdr.new CRect();
	public 	static boolean    ChangeStartFlag=false;
	public   static boolean    ChangeStopFlag=false;
	public static boolean touchasyync_wait = true;
	private static CRect m_StartDwnloadRect = pCommonHdr.new CRect();
    private static CRect m_StartTriangleRect =pCommonHdr.new CRect();	
    private static CRect m_StopDwnloadRect =pCommonHdr.new CRect();	
    private static CRect m_StopTriangleRect = pCommonHdr.new CRect();
    private static CRect m_InitialStartDwnLoadRect = pCommonHdr.new CRect();
	private static CRect m_InitialStopDwnLoadRect =pCommonHdr.new CRect();
 	
 	public static boolean  onetimetouch=false;
 	
 	/**
 	 * The current selected times, written by drags and read back from the fields by
 	 * internalMemoryRequestDataSize.
 	 */
 	public static CTime m_StartTime = pCommonHdr.new CTime();
 	public static CTime m_StopTime = pCommonHdr.new CTime();
 	public 	static CTime touch_initstarttime = pCommonHdr.new CTime();
 	public static CTime touch_initendtime = pCommonHdr.new CTime();
	public  static boolean   IM_Resume_Flag=false;
	public static CRect rect = pCommonHdr.new CRect();
	public static CRect RECT1 = pCommonHdr.new CRect();

	public static boolean handle=false;
	public static InternalMemoryActivity obj_touch= new InternalMemoryActivity();
	 
	public static CTime m_FromDate= pCommonHdr.new CTime();
	public static CTime m_FromTime= pCommonHdr.new CTime();
	public	static CTime m_EndDate= pCommonHdr.new CTime();
	public 	static CTime m_EndTime= pCommonHdr.new CTime();
	public	static CTime m_FromTime1= pCommonHdr.new CTime();
	public	static CTime m_EndTime1= pCommonHdr.new CTime();
	
	public  static OhcoParser ohcop = new OhcoParser();

	public 	static boolean mouse_move_flag=false;

	
	private  static CRect m_StartDownload= pCommonHdr.new CRect(),m_StopDownload= pCommonHdr.new CRect();
	public  static Ipoint StartPt= pCommonHdr.new Ipoint();
	public  static Ipoint EndPt= pCommonHdr.new Ipoint();//***Start pt and End pt for left hand flag
	public	static Ipoint StartPt1= pCommonHdr.new Ipoint();
	public	static Ipoint EndPt1= pCommonHdr.new Ipoint();//***Start pt and End pt for right band flag
	/**
	 * GMT high/low pairs sent by sendMsgDataSize.
	 */
	public  static OHCO_TIMESTAMP starttime= pCommonHdr.new OHCO_TIMESTAMP();
	public  static OHCO_TIMESTAMP endtime= pCommonHdr.new OHCO_TIMESTAMP();
	/**
	 * Local-time values compared by onButtonWritetoSD.
	 */
	public 	static LARGE_INTEGER Reqstart_Timetolong = pCommonHdr.new LARGE_INTEGER();
	public	static LARGE_INTEGER Reqend_Timetolong = pCommonHdr.new LARGE_INTEGER();

	public static LARGE_INTEGER start_Timetolong= pCommonHdr.new LARGE_INTEGER();
		
	public 	static boolean  init_gesture = false;
	public static boolean one_time_flag = true;
	
	/**
	 * One shared L2CAP connection object used by every sendmsgLock call.
	 */
	public static NativeL2Cap bt = new NativeL2Cap();

	public static boolean  stoptouchflag = false;
	public	static boolean movestartflag=true;
	public  static boolean moveendflag=true;

	public static boolean initflag=true;	

	public InternalMemAsynctask atask = obj_touch.new InternalMemAsynctask();
	public static InternalMemoryActivity intrnlmem = new InternalMemoryActivity();
	/**
	 * Set only by the one-argument constructor. The receiver uses the dialog of the view that
	 * registered it.
	 */
	public ProgressDialog mousemove_progressDialog;
	
	


	/**
	 * Holds the receiver from the most recent one-argument construction.
	 */
	public static TouchResponseReceiver Touchreceiver;//Broadcast Receiver
	
	/**
	 * Both timers are null until the first drag and are nulled again on ACTION_RESP.
	 */
	public static Timer mTimer=null;
	public static Timer secTimer=null;



	public static boolean stoptimer=false,stopdialog=true;
	
	private float mScaleFactor=1.0f;

	

		
	}
