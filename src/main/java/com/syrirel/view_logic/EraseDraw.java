/*
 * A custom Android View that draws the erase-memory timeline on a fixed plot of x 1..595 and y
 * 0..500. It draws a start marker at the left edge, a stop marker at the right edge, RMS samples
 * from the parser's RMS table list, and annotation flags placed by time. onDraw calls
 * onInitialUpdate, which lays out the markers and fills in the start and stop times in
 * EraseMemoryActivity. onInitialUpdate then computes seconds per pixel in calculateTimeDifference
 * and calls onUpdate, which walks the RMS tables and then drawAnnotationFlags. Flags are rebuilt
 * on every pass into a static linked list headed by erase_StartFlag. Most state is static and
 * shared with EraseMemoryActivity and OhcoParser.
 */
package com.syrirel.view_logic;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.HighTime;
import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoCommonHeader;
import com.syrirel.bluetooth.OhcoCommonHeader.CRect;
import com.syrirel.bluetooth.OhcoCommonHeader.CTime;
import com.syrirel.bluetooth.OhcoCommonHeader.FlagData;
import com.syrirel.bluetooth.OhcoCommonHeader.FlagLink;
import com.syrirel.bluetooth.OhcoCommonHeader.HighTimeFormat;
import com.syrirel.bluetooth.OhcoCommonHeader.Ipoint;
import com.syrirel.bluetooth.OhcoCommonHeader.LARGE_INTEGER;
import com.syrirel.bluetooth.OhcoCommonHeader.OHCO_TIMESTAMP;
import com.syrirel.bluetooth.OhcoCommonHeader.RmsAvgValue;
import com.syrirel.bluetooth.OhcoCommonHeader.RmsTblLinkList;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;
import com.syrirel.live_dataActivities.R;
import com.syrirel.toolsActivities.EraseMemoryActivity;

import java.util.Calendar;

public class EraseDraw extends View implements FPVConstants {
	
	/**
	 * The three vertices of the triangle marker, replaced with new Ipoint objects on every
	 * drawTriangleFlag call.
	 */
	public static Ipoint[] erase_Trianglepts = new Ipoint[3];
	public static OhcoCommonHeader OHCO_obj = new OhcoCommonHeader();
	public static Ipoint testdat;	
	public static OhcoCommonHeader pCommonHdr = new OhcoCommonHeader();
	/** Draw Flag Coordinate Variables */
	public static CRect m_FlagRectangle = pCommonHdr.new CRect();
	public static CTime erase_StartTime = pCommonHdr.new CTime();	
	public static CTime erase_StopTime = pCommonHdr.new CTime();
	public static CTime erase_InitTime = pCommonHdr.new CTime();

	/**
	 * The right edge of the plot and the x of the stop marker; it is also the divisor that turns
	 * the recorded span into seconds per pixel.
	 */
	public static final int RIGHT = 595;
	public static OhcoParser ohcop = new OhcoParser();
	public static Ipoint StartPt = pCommonHdr.new Ipoint();
	public static Ipoint EndPt = pCommonHdr.new Ipoint();
	
	/** Variable to set the seconds per point */
	public static long erase_m_SecondsPerPoint;
	/**
	 * When true, onInitialUpdate's device branch shows placeholder times instead of device data
	 * and draws no samples.
	 */
	public static boolean Memory_erased = false;
	
	/**
	 * Set in eraseDrawAnnotationFlags to the same object as Erase_Memory_rect; it gives the
	 * position of the bottom axis.
	 */
	public static CRect erase_rect = pCommonHdr.new CRect();
	/**
	 * After onInitialUpdate this refers to the same CRect object as rect, not to a copy.
	 */
	private static CRect Erase_Memory_rect=pCommonHdr.new CRect();
	/**
	 * LEFT, TOP and BOTTOM, together with RIGHT, give the plot rectangle 1..595 by 0..500.
	 */
	private final int LEFT = 1;
	private final int TOP = 0;
	private final int BOTTOM = 500;
	
	/*** FlagData Head Pointer */
	public static FlagData erase_StartFlag;
	/*** FlagData Current Pointer */
	public static FlagData erase_CurrFlag;
	private static String TAG3 = "EraseDraw";
	/** Start and stop download flags */
	private boolean m_bDrawStartDownloadFlag;
	private boolean m_bDrawStopDownloadFlag;
	public boolean m_bMoveStartDownloadLine = false;
	public boolean m_bMoveStopDownloadLine = false;
	
	/** Start and stop download rectangles */
	private CRect m_StartDwnloadRect = pCommonHdr.new CRect();
	/**
	 * With the plot left at 1, this spans x 1..28 and y 489..500.
	 */
	private CRect m_StartTriangleRect = pCommonHdr.new CRect();
	private CRect m_StopDwnloadRect = pCommonHdr.new CRect();
	private CRect m_StopTriangleRect = pCommonHdr.new CRect();
	
	public static NativeL2Cap bt = new NativeL2Cap();
	/**
	 * The plot rectangle, refilled from LEFT, TOP, RIGHT and BOTTOM at the start of every
	 * onInitialUpdate.
	 */
	private CRect rect = pCommonHdr.new CRect();
	/**
	 * These hold references to the rectangles last passed to drawLine; drawFlag reads them.
	 */
	private CRect m_StartDownload = pCommonHdr.new CRect();
	private CRect m_StopDownload = pCommonHdr.new CRect();
	
	/**
	 * Set only by the single-argument constructor. onDraw builds its dialog on it and casts it to
	 * EraseMemoryActivity, so that constructor must have run with an EraseMemoryActivity context.
	 */
	public static Context erctx;
	/**
	 * AM or PM, derived from the 24-hour device hour in onInitialUpdate.
	 */
	public static String meridiem;

	public EraseDraw(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * The only constructor that records erctx.
	 */
	public EraseDraw(Context context) {
		
		this(context, null, 0);
		erctx = this.getContext();
	}
	
	public EraseDraw(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Lays out and draws everything first, then handles a pending unlock request and the "recorder
	 * in use" prompt, both driven by static flags in EraseMemoryActivity.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(5);
		Log.i("EraseDraw","on draw called");	
					
		onInitialUpdate(canvas, paint);
		
		// The unlock command goes out only while a device is connected; the flag is cleared so
		// that the next redraw does not send it again.
		if(EraseMemoryActivity.eraseunlock && (Macros.deviceconnected))
		{
			Log.i("EraseDraw","Unlock message called");	
			LockCommand.unLockDevice((short) 0, (short) 0);
			EraseMemoryActivity.eraseunlock = false;
		}
		
		// The dialog is shown once per refusal: erdeviceLock is cleared after show(), and "Yes" sets
		// it again for EraseConnectTask's forced lock.
		if (EraseMemoryActivity.erdeviceLock)
	      {
			android.app.AlertDialog.Builder alertbox = new android.app.AlertDialog.Builder(erctx);
	        alertbox.setIcon(R.drawable.harald);
	        alertbox.setTitle("PowerView");
	        // The message is the localized "being used by" text, then the device name recorded by
	        // the parser, a period, and the question.
	        String message = (erctx.getString(R.string.The_Recorder_is_being_used_by)+" " + OhcoParser.errorDeviceName);
	        message=message+(".")+(erctx.getString(R.string.Do_you_want_to_disconnect_this_user));
	        alertbox.setMessage(message);
  
	        alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener()
	        {

	        @Override
	        public void onClick(DialogInterface arg0, int arg1)
	          {
	        	 /** Lock to Device Command) */
	        	String[] lock = new String[] { "1","1" };
				// "Yes" shows a spinner that cannot be cancelled and then runs EraseConnectTask on
				// the activity with the arguments {"1","1"}.
				EraseMemoryActivity.er_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				EraseMemoryActivity.er_progressDialog.setMessage(erctx.getString(R.string.Downloading_Data_Please_Wait));
				EraseMemoryActivity.er_progressDialog.setCancelable(false);
				EraseMemoryActivity.er_progressDialog.show();
				EraseMemoryActivity.erdeviceLock = true;
				EraseMemoryActivity em=(EraseMemoryActivity) erctx;
				EraseMemoryActivity.EraseConnectTask ic = em.new EraseConnectTask();
				ic.execute(lock);
	            arg0.dismiss();
	           }
	        });

	        alertbox.setNegativeButton("No", new DialogInterface.OnClickListener()
	          {
	          public void onClick(DialogInterface arg0, int arg1)
	            {
	            arg0.dismiss();
	            }
	          });

	        AlertDialog alertDialog= alertbox.create();
    		alertDialog.show();
    		// The layout is set after show() because the dialog's window takes its size only once
    		// it is showing; the size is 500 by 300 pixels.
    		alertDialog.getWindow().setLayout(500, 300);
    		EraseMemoryActivity.erdeviceLock = false;
	      }
		if(EraseMemoryActivity.eraseunlock && (Macros.deviceconnected))
		{
			EraseMemoryActivity.eraseunlock = false;
			LockCommand.unLockDevice((short) 0, (short) 0);
		}
		
		
		Log.i("EraseDraw","on draw completed");	
	}

	public void onInitialUpdate(Canvas canvas, Paint paint)
	{	
		try {
			// The plot size is written before any drawing, so that the shared values match this
			// view's fixed layout.
			Macros.m_nPlotHeight=500;
			Macros.m_nPlotWidth=594;
			rect.left=LEFT;
			rect.top=TOP;
			rect.right=RIGHT;
			rect.bottom=BOTTOM;
			// This is an alias, not a copy, so later changes to rect are also seen through
			// Erase_Memory_rect.
			Erase_Memory_rect=rect;
			
			// The start marker band is 15 wide from the plot's left edge, x 1..16, and spans the
			// full height.
			m_StartDwnloadRect.left=rect.left;
			m_StartDwnloadRect.right=m_StartDwnloadRect.left+15;
			m_StartDwnloadRect.top=rect.top;
			m_StartDwnloadRect.bottom=rect.bottom;
			
			// The triangle area sits at the bottom of the band: x 1..28, y 489..500.
			m_StartTriangleRect.left=m_StartDwnloadRect.left;
			m_StartTriangleRect.top=m_StartDwnloadRect.bottom - 11;
			m_StartTriangleRect.right=m_StartDwnloadRect.right + 12;
			m_StartTriangleRect.bottom=m_StartDwnloadRect.bottom;
			// Both draw flags stay set across redraws, so from the second onDraw on, this call
			// already draws the stop marker as well.
			drawLine(canvas, paint, m_StartDwnloadRect, true);
			
			// The stop band starts at x 595 and is 5 wide.
			m_StopDwnloadRect.left=rect.right;
			m_StopDwnloadRect.right=m_StopDwnloadRect.left+5;
			m_StopDwnloadRect.top=rect.top;
			m_StopDwnloadRect.bottom=rect.bottom;
			drawLine(canvas, paint, m_StopDwnloadRect, false);
			
			// The stop triangle area is x 583..600, y 489..500.
			m_StopTriangleRect.left=m_StopDwnloadRect.left - 12;
			m_StopTriangleRect.top=m_StopDwnloadRect.bottom - 11;
			m_StopTriangleRect.right=m_StopDwnloadRect.right;
			m_StopTriangleRect.bottom=m_StopDwnloadRect.bottom;
			
			// The SD-memory path skips the device times and draws at once from the parser data
			// already loaded.
			if(!EraseMemoryActivity.eraseMemory.isSdMemCall()){
				if((!Memory_erased) && Macros.deviceconnected)
				{
					// onUpdate returns at once unless this flag is true.
					ohcop.m_bDownloadDataAvl = true;
					//Set the Annotation Flag time with Interrogated device time Stating Time
					if(OhcoParser.Start_IM_time.nHour >= 12)
						meridiem = "PM";
					else
						meridiem = "AM";
					
					// Converts the hour to 12-hour form: 15 becomes 3 with PM, 12 becomes 0 with
					// PM, and 0 stays 0 with AM.
					if(OhcoParser.Start_IM_time.nHour >= 12)
						erase_StartTime.nHour = OhcoParser.Start_IM_time.nHour - 12;
					else
						erase_StartTime.nHour = OhcoParser.Start_IM_time.nHour;
					
					erase_StartTime.nMin = OhcoParser.Start_IM_time.nMinute;
					erase_StartTime.nSec = OhcoParser.Start_IM_time.nSecond;
					erase_StartTime.nYear = OhcoParser.Start_IM_time.nYear;
					erase_StartTime.nMonth = OhcoParser.Start_IM_time.nMonth;
					erase_StartTime.nDay = OhcoParser.Start_IM_time.nDay;
					
					// The "from" meridiem is stored just before the true call; the "to" pair
					// follows at 249–250 with false.
					EraseMemoryActivity.erase_from_meridiem = meridiem;
					EraseMemoryActivity.setTime(erase_StartTime,true);
					
					//Set the Annotation Flag time with Interrogated device time Stop Time
					if(OhcoParser.End_IM_time.nHour >= 12)
						meridiem = "PM";
					else
						meridiem = "AM";
					
					if(OhcoParser.End_IM_time.nHour >= 12)
						erase_StopTime.nHour = OhcoParser.End_IM_time.nHour - 12;
					else
						erase_StopTime.nHour = OhcoParser.End_IM_time.nHour;
					
					erase_StopTime.nMin = OhcoParser.End_IM_time.nMinute;
					erase_StopTime.nSec = OhcoParser.End_IM_time.nSecond;
					erase_StopTime.nYear = OhcoParser.End_IM_time.nYear;
					erase_StopTime.nMonth = OhcoParser.End_IM_time.nMonth;
					erase_StopTime.nDay = OhcoParser.End_IM_time.nDay;
					
					EraseMemoryActivity.erase_To_meridiem = meridiem;
					EraseMemoryActivity.setTime(erase_StopTime,false);
					
					// calculateTimeDifference copies the 24-hour hours back into erase_StartTime
					// and erase_StopTime. The 12-hour values therefore reach only setTime, and
					// annotation placement uses 24-hour time.
					calculateTimeDifference();
					onUpdate(canvas, paint);
				}
				else
				{
					// The placeholder shown for both fields when memory is erased or no device is
					// connected is 1970-01-01 05:30:00 AM.
					erase_InitTime.nHour = 5;
					erase_InitTime.nMin = 30;
					erase_InitTime.nSec = 0;
					erase_InitTime.nYear = 1970;
					erase_InitTime.nMonth = 1;
					erase_InitTime.nDay = 1;
					EraseMemoryActivity.erase_from_meridiem = "AM";
					EraseMemoryActivity.erase_To_meridiem = "AM";
					EraseMemoryActivity.setTime(erase_InitTime,true);
					EraseMemoryActivity.setTime(erase_InitTime,false);
				}
			}
			else
			{
				calculateTimeDifference();
				onUpdate(canvas, paint);
			}
			
		} catch (Exception e) {
			// Any exception ends the pass with only this log entry; whatever was already drawn
			// stays on the canvas.
			Log.e(TAG3, "OnInitialUpdate");
		}
	}
	
	
/**
 * Records which marker is being set and keeps a reference to its rectangle, then redraws every
 * marker whose flag is set.
 */
public void drawLine(Canvas canvas, Paint paint, CRect m_Rectangle, boolean StartDownload)
{
	
	if(StartDownload)
	{
		m_bDrawStartDownloadFlag=true;
		m_StartDownload=m_Rectangle;
	}
	else
	{
		m_bDrawStopDownloadFlag=true;
		m_StopDownload=m_Rectangle;
	}
	drawFlag(canvas,paint);
	
	
}

/**
 * The start marker is a line at left+2 (x 3) with its triangle at the bottom pointing right
 * (Direction 0, Position 0). The stop marker is a line at x 595 with its triangle at the top
 * pointing left (Direction 1, Position 1).
 */
public void drawFlag(Canvas canvas,Paint paint) 
{
	try 
	{
		paint.setColor(Color.DKGRAY);
		
		if(m_bDrawStartDownloadFlag)
		{
					StartPt.x = m_StartDownload.left+2;
					StartPt.y = m_StartDownload.top;
					EndPt.x = m_StartDownload.left+2;
					EndPt.y = m_StartDownload.bottom;
					drawTriangleFlag(canvas, paint, StartPt, EndPt, 0, 0);
		}
		
		if(m_bDrawStopDownloadFlag)
		{
					StartPt.x = m_StopDownload.left;
					StartPt.y = m_StopDownload.top;
					EndPt.x = m_StopDownload.left;
					EndPt.y = m_StopDownload.bottom;
					drawTriangleFlag(canvas, paint, StartPt, EndPt, 1, 1);
		}
				
	} catch (Exception e) {
		Log.e(TAG3, "DrawFlag");
	}
}


/** Draws a flag line with a triangle marker */
public void drawTriangleFlag(Canvas canvas,Paint paint, Ipoint StartPt, Ipoint EndPt, int Direction, int Position) {
	// Draws the line, then a filled triangle. Position 1 anchors the triangle at StartPt and
	// builds it downward, any other value at EndPt and builds it upward. Direction 1 points it
	// left, any other value right. m_FlagRectangle is set to the triangle's bounds.
	try {
		paint.setStrokeWidth(5);
		canvas.drawLine(StartPt.x, StartPt.y, EndPt.x, EndPt.y, paint);
		// The point array is static and shared, so new points are created here rather than reusing
		// those from an earlier call.
		OHCO_obj = new OhcoCommonHeader();
		for (int clr = 0; clr <3; clr++)
		{
		testdat=OHCO_obj.new Ipoint();
		erase_Trianglepts[clr] =testdat;
		}
		// The triangle's vertical edge and its horizontal reach are both 26 px, and its tip sits
		// at the 13 px midpoint.
		int FLAG_HEIGHT = 26;
		// Example for the stop marker, where StartPt is (595,0): the vertices are (595,0),
		// (595,26) and (569,13), and the bounds are x 569..595, y 0..26.
		if (Position == 1) {
		erase_Trianglepts[0].x = StartPt.x;
		erase_Trianglepts[0].y = StartPt.y;
		erase_Trianglepts[1].x = StartPt.x;
		erase_Trianglepts[1].y = (StartPt.y + FLAG_HEIGHT);
		
		if (Direction == 1)	{
			erase_Trianglepts[2].x =(StartPt.x - FLAG_HEIGHT);			
			m_FlagRectangle.left = (StartPt.x - FLAG_HEIGHT);
			m_FlagRectangle.right = StartPt.x;
		} else {
			erase_Trianglepts[2].x =(StartPt.x + FLAG_HEIGHT);
			m_FlagRectangle.left = StartPt.x;
			m_FlagRectangle.right = (StartPt.x + FLAG_HEIGHT);
		}
		
		erase_Trianglepts[2].y =(StartPt.y + 13);
		m_FlagRectangle.top = StartPt.y;
		m_FlagRectangle.bottom = (StartPt.y + FLAG_HEIGHT);

		} else {
		
		// Example for the start marker, where EndPt is (3,500): the vertices are (3,500), (3,474)
		// and (29,487), and the bounds are x 3..29, y 474..500.
		erase_Trianglepts[0].x = EndPt.x;
		erase_Trianglepts[0].y = EndPt.y;
		erase_Trianglepts[1].x = EndPt.x;
		erase_Trianglepts[1].y = (EndPt.y - FLAG_HEIGHT);
		
		if (Direction == 1)	{
			erase_Trianglepts[2].x =(EndPt.x - FLAG_HEIGHT);
			m_FlagRectangle.left = (EndPt.x - FLAG_HEIGHT);
			m_FlagRectangle.right = EndPt.x;
			
		} else {
			erase_Trianglepts[2].x =(EndPt.x + FLAG_HEIGHT);
			m_FlagRectangle.left = EndPt.x;
			m_FlagRectangle.right = (EndPt.x + FLAG_HEIGHT);
			
		}
		
		erase_Trianglepts[2].y =(EndPt.y - 13);
		m_FlagRectangle.top =(EndPt.y - FLAG_HEIGHT);
		m_FlagRectangle.bottom =EndPt.y;

		}

		// setLastPoint on the empty path sets the first vertex. close() joins the third vertex
		// back to it before the FILL draw.
		Path ARROW_PATH = new Path();
		 paint.setStyle(Style.FILL);
		 ARROW_PATH.setLastPoint(erase_Trianglepts[0].x, erase_Trianglepts[0].y);
		 ARROW_PATH.lineTo(erase_Trianglepts[1].x, erase_Trianglepts[1].y);
		 ARROW_PATH.lineTo(erase_Trianglepts[2].x,  erase_Trianglepts[2].y);
		 ARROW_PATH.close();
		 canvas.drawPath(ARROW_PATH, paint);
		 ARROW_PATH.reset();
			
	} catch (Exception e) {
		Log.e(TAG3, "DrawTriangleFlag");
	}

}

/**
 * Draws one call per RMS table in list order, passing the previous table's last sample when the
 * tables are contiguous, then draws the annotation flags.
 */
public void onUpdate(Canvas canvas, Paint paint) 
{
	RmsAvgValue pRmsVal;
	long TimeDiff;

	try {
	// The flag is set by onInitialUpdate's device branch; on the SD path it must already be true.
	if (!ohcop.m_bDownloadDataAvl)
		return;
	// A start time equal to the end time gives an empty x range, so nothing is drawn, not even the
	// flags.
	if (OhcoParser.m_RMSStartTime == OhcoParser.m_RMSEndTime)
		return;
	
	ohcop.m_bDownloadDataAvl = true;
	ohcop.m_bRmsData = false;
	
	int erasecount = 0;
	
	Macros.m_nPlotHeight = 500;
	Macros.m_nPlotWidth= 594;
	
	/*** Set Plot Attributes */
	GraphCtrl.setXRangeRMS(OhcoParser.m_RMSStartTime,
					OhcoParser.m_RMSEndTime);
	// Both y ranges run from 0 to twice the nominal voltage; for example, a nominal 120 gives
	// 0..240.
	GraphCtrl.setYRangeVoltage(0, 2 * OhcoParser.m_NomVoltage);
	GraphCtrl.setYRangeCurrent(0, 2 * OhcoParser.m_NomVoltage);
	OhcoCommonHeader.RmsTblLinkList pTmpRmsTbl = pCommonHdr.new RmsTblLinkList();
	pTmpRmsTbl = OhcoParser.m_pStartRMSTbl;
	/*** Get RMS Samples one by one */

	OhcoCommonHeader.RmsTblLinkList pPrevRmsTbl = pCommonHdr.new RmsTblLinkList();
	// The previous pointer starts at the head, so on the first pass a table is compared with
	// itself. TimeDiff is then its own duration, which exceeds Interval whenever NumSamples is
	// above 1, so no carry-over sample is passed.
	pPrevRmsTbl = OhcoParser.m_pStartRMSTbl;
	pRmsVal = pCommonHdr.new RmsAvgValue();

	while (pTmpRmsTbl != null) 
	{
		TimeDiff = pTmpRmsTbl.RmsTblPtr.StartTime
				- pPrevRmsTbl.RmsTblPtr.EndTime;
		if (TimeDiff < 0) {
			TimeDiff = -TimeDiff;
		}
		// Example: a table from 200 to 300 with 10 samples gives an Interval of 10. If the
		// previous table ended at 195, TimeDiff is 5, which is at most 10, so its last sample is
		// passed. NumSamples of 0 throws here, and the catch ends the pass before the flags are
		// drawn.
		long Interval = (pTmpRmsTbl.RmsTblPtr.EndTime - pTmpRmsTbl.RmsTblPtr.StartTime)
				/ pTmpRmsTbl.RmsTblPtr.NumSamples;
		// Continue from the previous table's last sample only when the gap is within one sample interval
		if (TimeDiff <= Interval) {
			// The sample taken is the last one of the previous table, pPrevRmsTbl.
			pRmsVal = pPrevRmsTbl.RmsTblPtr.pStartSamples[pPrevRmsTbl.RmsTblPtr.NumSamples-1];
		} else {
			pRmsVal = null;
		}
		// The count passed to GraphCtrl is 1-based in list order.
		erasecount++;
		GraphCtrl.drawRMSSample(erasecount,pTmpRmsTbl.RmsTblPtr,
				pRmsVal, canvas, paint, rect);

		pPrevRmsTbl = pTmpRmsTbl;
		pTmpRmsTbl = pTmpRmsTbl.Next;
	}

	/**Draw Annotation Flag*/
	drawAnnotationFlags(canvas,paint);
	
	
	
} catch (Exception e) {
	Log.e(TAG3, "OnUpdate");
}
}

/**
 * Copies the device start and end times in 24-hour form, turns both into local-time Calendars
 * (months are 0-based, hence the minus 1), and divides the span in seconds by 595 with integer
 * division.
 */
private void calculateTimeDifference()
{
	erase_StartTime.nHour = OhcoParser.Start_IM_time.nHour;
	erase_StartTime.nMin = OhcoParser.Start_IM_time.nMinute;
	erase_StartTime.nSec = OhcoParser.Start_IM_time.nSecond;
	erase_StartTime.nYear = OhcoParser.Start_IM_time.nYear;
	erase_StartTime.nMonth = OhcoParser.Start_IM_time.nMonth;
	erase_StartTime.nDay = OhcoParser.Start_IM_time.nDay;
	erase_StopTime.nHour =  OhcoParser.End_IM_time.nHour;
	erase_StopTime.nMin = OhcoParser.End_IM_time.nMinute;
	erase_StopTime.nSec = OhcoParser.End_IM_time.nSecond;
	erase_StopTime.nYear = OhcoParser.End_IM_time.nYear;
	erase_StopTime.nMonth = OhcoParser.End_IM_time.nMonth;
	erase_StopTime.nDay = OhcoParser.End_IM_time.nDay;
	
	Calendar Start_time = Calendar.getInstance();
	Calendar Stop_time = Calendar.getInstance();
	Start_time.set(erase_StartTime.nYear, erase_StartTime.nMonth-1, erase_StartTime.nDay, erase_StartTime.nHour,  erase_StartTime.nMin,  erase_StartTime.nSec);
	Stop_time.set(erase_StopTime.nYear, erase_StopTime.nMonth-1, erase_StopTime.nDay, erase_StopTime.nHour,  erase_StopTime.nMin,  erase_StopTime.nSec);
	
	long erase_start = Start_time.getTimeInMillis();
	long erase_stop = Stop_time.getTimeInMillis();
	// Example: 10:00:00 to 11:00:00 is 3600 s, and 3600/595 gives 6 s per pixel. Any span under
	// 595 s gives 0.
	erase_m_SecondsPerPoint =(((erase_stop - erase_start)/1000)/RIGHT);
	
}


/**
 * Gets the start as epoch seconds after a round trip through HighTime with a GMT conversion. Each
 * parser annotation's 64-bit time is turned into epoch seconds, and its x is the offset from the
 * start divided by seconds per pixel. The resulting flags are drawn as full-height lines.
 */
public void drawAnnotationFlags(Canvas canvas, Paint paint)
{
	try {

	Ipoint StartPt1 = pCommonHdr.new Ipoint();
	Ipoint EndPt1 = pCommonHdr.new Ipoint();
	int  TotalPt;
	OHCO_TIMESTAMP starttime = pCommonHdr.new OHCO_TIMESTAMP();
	CRect RECT1=rect;
	int erase_anno_count = 0;
	String strTimeStartDaytmp;
	HighTimeFormat start_time = pCommonHdr.new HighTimeFormat();
	LARGE_INTEGER start_Timetolong = pCommonHdr.new LARGE_INTEGER();
	
	TotalPt=0;
	/** Set the Annotation Flag time with Interrogated device time Stating Time*/
	
	start_time.nYear = erase_StartTime.nYear;
	start_time.nMonth = erase_StartTime.nMonth;
	start_time.nDay = erase_StartTime.nDay;
	start_time.nHour = erase_StartTime.nHour;
	start_time.nMinute =  erase_StartTime.nMin;
	start_time.nSecond = erase_StartTime.nSec;
	
	strTimeStartDaytmp=Integer.toString(start_time.nYear);
	strTimeStartDaytmp=strTimeStartDaytmp+"/";
	strTimeStartDaytmp=strTimeStartDaytmp+Integer.toString(start_time.nMonth);
	strTimeStartDaytmp=strTimeStartDaytmp+"/";
	strTimeStartDaytmp=strTimeStartDaytmp+Integer.toString(start_time.nDay);
	strTimeStartDaytmp=strTimeStartDaytmp+"/";
	strTimeStartDaytmp=strTimeStartDaytmp+Integer.toString(start_time.nHour);
	strTimeStartDaytmp=strTimeStartDaytmp+"/";
	strTimeStartDaytmp=strTimeStartDaytmp+Integer.toString(start_time.nMinute);
	strTimeStartDaytmp=strTimeStartDaytmp+"/";
	strTimeStartDaytmp=strTimeStartDaytmp+Integer.toString(start_time.nSecond);
	
	// A zero result leaves starttime's halves at their defaults, but QuadPart is still copied
	// below.
	start_Timetolong = HighTime.convertTimeToLongLong(start_time,start_Timetolong);
	
	if (start_Timetolong.QuadPart != 0)
	{
		
			// Splits the 64-bit value into a high half (shifted down 32) and a low half (the value
			// minus high shifted back up).
			starttime.high = start_Timetolong.QuadPart >> 32;
			starttime.low = (start_Timetolong.QuadPart) - (starttime.high <<32);
	}
	
	LARGE_INTEGER currTime = pCommonHdr.new LARGE_INTEGER();
	HighTimeFormat currtmp = pCommonHdr.new HighTimeFormat();
	currTime.LowPart  = starttime.low;
	currTime.HighPart = starttime.high;
	currTime.QuadPart = start_Timetolong.QuadPart;
	// Only the start time goes through toGMT; annotation times are converted as stored.
	currTime =HighTime.toGMT(currTime);
	currTime.HighPart = currTime.QuadPart >> 32;
	currTime.LowPart = (currTime.QuadPart) - (currTime.HighPart <<32);
	currtmp =  pCommonHdr.new HighTimeFormat();
	HighTimeFormat curr_time=HighTime.convertLongLongToTime(currTime,currtmp);	
	Calendar curr = Calendar.getInstance();
	curr.set(curr_time.nYear, curr_time.nMonth-1, curr_time.nDay, curr_time.nHour,  curr_time.nMinute,  curr_time.nSecond);
	long currtime = curr.getTimeInMillis()/1000;
	
	
	// The flag list is emptied first, so that flags do not pile up across redraws.
	eraseDeleteAnnotFlag();
	OhcoCommonHeader.FlagLink CurrFlag = new FlagLink();
	CurrFlag = OhcoParser.AnnotPtr;
	while (CurrFlag != null) 
	{	
		LARGE_INTEGER AnnotTime = pCommonHdr.new LARGE_INTEGER();
		HighTimeFormat Annottmp = pCommonHdr.new HighTimeFormat();
		AnnotTime.HighPart = CurrFlag.AnnotationTime >> 32;
		AnnotTime.LowPart  = (CurrFlag.AnnotationTime) - (AnnotTime.HighPart << 32);
		AnnotTime.QuadPart = CurrFlag.AnnotationTime;
		Annottmp =  pCommonHdr.new HighTimeFormat();
		HighTimeFormat Annotate_time=HighTime.convertLongLongToTime(AnnotTime,Annottmp);	
		Calendar Annotate = Calendar.getInstance();
		Annotate.set(Annotate_time.nYear, Annotate_time.nMonth-1, Annotate_time.nDay, Annotate_time.nHour,  Annotate_time.nMinute,  Annotate_time.nSecond);
	
		// Example: an annotation 1800 s after the start at 6 s per pixel gives x 300. An
		// annotation earlier than the start gives a negative x.
		long diff = Annotate.getTimeInMillis()/1000-currtime;
		
		// With 0 seconds per pixel, TotalPt keeps the previous annotation's x, which is 0 for the
		// first.
		if(erase_m_SecondsPerPoint > 0)
			TotalPt = (int) (diff / erase_m_SecondsPerPoint);
		
		StartPt1.x = TotalPt;
		StartPt1.y = RECT1.top;
		EndPt1.x = TotalPt;
		EndPt1.y = RECT1.bottom;
		
		erase_anno_count++;
		
		// Types 28 to 34 and 36 each get their own colour, style, direction and position. Type 29
		// is sent to GraphCtrl's list, not this class's list, so eraseDrawAnnotationFlags does not
		// draw it. Any other type is counted but not added.
		switch (CurrFlag.AnnotationType) 
		{
		case 28:
			paint.setColor(0xFF7A00F4);
			int color1 = 0xFF7A00F4;
			addFlag(StartPt1.x,StartPt1.y,EndPt1.x, EndPt1.y, color1,3,0,0);
			break;

		case 29:
			paint.setColor(0xFF7A00F4);
			int color2 = 0xFF7A00F4;
			GraphCtrl.addFlag(StartPt1.x,StartPt1.y,EndPt1.x, EndPt1.y,
					color2, 3, 1, 0);
			break;
		case 30:
			paint.setColor(0xFF800080);
			int color3 = 0xFF800080;
			addFlag(StartPt1.x,StartPt1.y,EndPt1.x, EndPt1.y, color3,4,1,1);
			break;
		case 31:
			paint.setColor(0xFF00FF00);
			int color4 = 0xFF00FF00;
			addFlag(StartPt1.x,StartPt1.y,EndPt1.x, EndPt1.y, color4,1,0,1);
			break;
		case 32:
			paint.setColor(0xFFFF0000);
			int color5 = 0xFFFF0000;
			addFlag(StartPt1.x,StartPt1.y,EndPt1.x, EndPt1.y, color5,2,1,1);
			break;
		case 33:
			paint.setColor(0xFFFFFF00);
			int color6 = 0xFFFFFF00;
			addFlag(StartPt1.x,StartPt1.y,EndPt1.x, EndPt1.y, color6,3,0,1);
			break;
		case 34:
			paint.setColor(0xFFFFFF00);
			int color7 = 0xFFFFFF00;
			addFlag(StartPt1.x,StartPt1.y,EndPt1.x, EndPt1.y,color7,5,0,1);
			break;
		case 36:
			paint.setColor(0xFFFF00FF);
			int color8 = 0xFFFF00FF;
			addFlag(StartPt1.x,StartPt1.y,EndPt1.x, EndPt1.y,color8,1, 1, 1);
			break;
		
		}

		CurrFlag = CurrFlag.link;
		}

		// Draws the rebuilt list and then the axis.
		eraseDrawAnnotationFlags(canvas,paint);
	
} catch (Exception e) {
	Log.e(TAG3, "DrawAnnotationFlags");
}
}




/*-----------------------------------------------------------------
Function       : AddFlag()
Description    : Adds Annotation To List
------------------------------------------------------------------- */
private void addFlag(int startx,int starty,int endx,int endy, long color, int Type, int Direction, int Position) {
// The values are packed into a node that is appended at the tail of the static list headed by
// erase_StartFlag.
try {
FlagData TempFlag = new FlagData();

TempFlag.startx = startx;
TempFlag.starty = starty;
TempFlag.endx = endx;
TempFlag.endy = endy;
TempFlag.Color = color;
TempFlag.Type = Type;
TempFlag.Direction = Direction;
TempFlag.Position = Position;
TempFlag.link = null;

// The first flag is copied into a new head node; TempFlag itself is not linked in.
if (erase_StartFlag == null) {
erase_StartFlag = new FlagData();
erase_StartFlag.startx = TempFlag.startx;
erase_StartFlag.starty = TempFlag.starty;
erase_StartFlag.endx = TempFlag.endx;
erase_StartFlag.endy = TempFlag.endy;
erase_StartFlag.Color = TempFlag.Color;
erase_StartFlag.Type = TempFlag.Type;
erase_StartFlag.Direction = TempFlag.Direction;
erase_StartFlag.Position = TempFlag.Position;
erase_StartFlag.link = null;
} else {
			
// erase_CurrFlag is null right after eraseDeleteAnnotFlag, so the walk to the tail starts from the
// head on the second add.
if (erase_CurrFlag != null) {
	while(erase_CurrFlag.link!=null){
		erase_CurrFlag=erase_CurrFlag.link;
	}
} else 
	erase_CurrFlag = erase_StartFlag;
	// This runs for every add after the first. erase_CurrFlag is left on the previous tail and
	// moves forward at the next call.
	erase_CurrFlag.link = TempFlag;
}
} catch (Exception e) {
	Log.e(TAG3, "AddFlag");
}
}

/*-----------------------------------------------------------------
Function       : eraseDrawAnnotationFlags()
Description    : Draw Annotation From List
------------------------------------------------------------------- */
private void eraseDrawAnnotationFlags(Canvas canvas, Paint paint) {
// Hands each stored flag to FlagLineCtrl in list order, then draws a black axis one pixel above
// the plot's bottom.
try {

CRect rect = pCommonHdr.new CRect();

// This is the plot rect set by onInitialUpdate, shared by reference.
rect = Erase_Memory_rect;

erase_rect = rect;

FlagData CurrFlag;
if (erase_StartFlag != null) {
CurrFlag= new FlagData();
CurrFlag = erase_StartFlag;

while (CurrFlag != null) {

	FlagLineCtrl.cFlagLineCtrlDrawFlag(canvas, CurrFlag.startx, CurrFlag.starty,
									CurrFlag.endx, CurrFlag.endy, CurrFlag.Color,
									CurrFlag.Type, CurrFlag.Direction, CurrFlag.Position);
	CurrFlag = CurrFlag.link;
}
}

/** Draw axis */
paint.setColor(Color.BLACK);
// With the plot of 1..595 by 0..500, the axis runs from (0,499) to (594,499).
canvas.drawLine(0, erase_rect.bottom-1, erase_rect.right-1, erase_rect.bottom-1, paint);

} catch (Exception e) {
Log.e(TAG3, "DrawAnnotationFlags1");

}
}


/*-----------------------------------------------------------------
   Function       : DeleteRmsDataList()
   Description    : Deletes RmsDataList
  ------------------------------------------------------------------- */
   public static void eraseDeleteRmsDataList()
     {
       // Unlinks each node from the head onward and clears its table reference, then clears the
       // parser's head and current pointers. Nothing happens when the list is empty.
       try {
       RmsTblLinkList pCurrentRmsTbl = pCommonHdr.new RmsTblLinkList();

       pCurrentRmsTbl = OhcoParser.m_pStartRMSTbl;
       if (pCurrentRmsTbl != null)
         {
        RmsTblLinkList  pNextRmsTbl = pCommonHdr.new RmsTblLinkList();
         // The loop stops at the last node, which keeps its table and is not unlinked.
         while (pCurrentRmsTbl.Next != null)
           {
           pCurrentRmsTbl.RmsTblPtr.pStartSamples = null;
           pCurrentRmsTbl.RmsTblPtr.pStartSamples = null;
           pCurrentRmsTbl.RmsTblPtr = null;
           pCurrentRmsTbl.RmsTblPtr = null;
           pNextRmsTbl = pCurrentRmsTbl.Next;
           pCurrentRmsTbl.Next = null;
           pCurrentRmsTbl = pNextRmsTbl;
           }
           OhcoParser.m_pStartRMSTbl = null;
           OhcoParser.pCurrentRmsTbl = null;
         }
       } catch (Exception e) {
       Log.e(TAG3, "DeleteRmsDataList");
       }
       return;
     }
   
   
   /*-----------------------------------------------------------------
   Function       : erase_DeleteAnnotFlagsList()
   Description    : Deletes Annot Flags List
   ------------------------------------------------------------------- */
  public static void eraseDeleteAnnotFlagsList() {
  	try {
  	// Walks to the last annotation without changing any node, then clears the parser's head and
  	// current pointers. Nothing happens when the list is already empty.
  	if (OhcoParser.AnnotPtr != null) {
  	FlagLink CurrFlag = new FlagLink();
  	FlagLink TempLink = new FlagLink();

  	CurrFlag = OhcoParser.AnnotPtr;
  	while (CurrFlag.link != null) {
  	TempLink = CurrFlag.link;
  	CurrFlag = TempLink;
  	}

  	OhcoParser.AnnotPtr = null;
  	OhcoParser.CurrFlag = null;
  	}
  	} catch (Exception e) {
  		Log.e(TAG3, "erase_DeleteAnnotFlagsList");
  	}
  	return;
  }
 
 
 
/*-----------------------------------------------------------------
   Function       : erase_DeleteAnnotFlag()
   Description    : Deletes Annotation Flag 
 ------------------------------------------------------------------- */
   public static void eraseDeleteAnnotFlag() {
   // Walks the flag list without changing it, then clears the head and tail pointers, so the next
   // addFlag starts a new list.
   try {
   FlagData CurrFlag = new FlagData();
   FlagData TempLink = new FlagData();

   CurrFlag = erase_StartFlag;
   while (CurrFlag != null) {
   TempLink = CurrFlag.link;
   CurrFlag = TempLink;
   }

   erase_StartFlag = null;
   erase_CurrFlag = null;
   }

   catch (Exception e) {
	   Log.e(TAG3, "erase_DeleteAnnotFlag");
   }
   return;
   }

}
