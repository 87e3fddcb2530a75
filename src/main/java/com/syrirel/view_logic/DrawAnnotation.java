/*
 * Draws the downloaded RMS history and its annotation flags while the device is connected, reading
 * parser results kept in static fields of OhcoParser and TouchFlag. onDraw hands a fresh paint to
 * onUpdate, which sets the plot size and axis ranges in GraphCtrl, draws the RMS list one table at
 * a time, then calls drawAnnotationFlags. That method maps each annotation time to an x offset
 * from the recording start, queues a vertical flag for each known type through GraphCtrl.addFlag
 * and renders the queue. The static delete methods unlink the parser's lists so later draws find
 * them empty.
 */
package com.syrirel.view_logic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.HighTime;
import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoCommonHeader.FlagLink;
import com.syrirel.bluetooth.OhcoCommonHeader.HighTimeFormat;
import com.syrirel.bluetooth.OhcoCommonHeader.LARGE_INTEGER;
import com.syrirel.bluetooth.OhcoCommonHeader.RmsAvgValue;
import com.syrirel.bluetooth.OhcoCommonHeader.RmsTblLinkList;
import com.syrirel.bluetooth.OhcoParser;

public class DrawAnnotation extends View implements FPVConstants {
      private static String TAG4 = "TouchFlag" ; 
	Paint paint = new Paint();
	public DrawAnnotation(Context context)
	{
		super(context);
	}
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// A new black 5-pixel paint is built on each draw, and the flag colors set later go onto
		// this local paint, not the field.
		Paint paint=new Paint();
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(5.0f);
				if(Macros.deviceconnected)
		{
			System.out.println("Draw Annotation======pp=================");
			onUpdate(canvas,paint);
		}
	}
	public void onUpdate(Canvas canvas,Paint paint)
	{
		Log.v(TAG4, "OnUpdate called");
		try
		{
			// Equal start and end times would give a zero-width x range, so nothing is drawn then.
			if (TouchFlag.ohcop.m_bDownloadDataAvl && (OhcoParser.m_RMSStartTime != OhcoParser.m_RMSEndTime) && Macros.deviceconnected)
			{
				TouchFlag.ohcop.m_bDownloadDataAvl = true;
				TouchFlag.ohcop.m_bRmsData = false;
				Macros.m_nPlotHeight = 500;
				Macros.m_nPlotWidth = 575;
				GraphCtrl.setXRangeRMS(OhcoParser.m_RMSStartTime, OhcoParser.m_RMSEndTime);

				// Both y ranges run from 0 to twice the nominal voltage, so a nominal 230 gives 0
				// to 460.
				GraphCtrl.setYRangeVoltage(0.0, OhcoParser.m_NomVoltage * 2.0f);
				GraphCtrl.setYRangeCurrent(0.0, OhcoParser.m_NomVoltage * 2.0f);

				if (OhcoParser.m_pStartRMSTbl != null)
				{
					TouchFlag.pCommonHdr.new RmsTblLinkList();
					RmsTblLinkList pTmpRmsTbl = OhcoParser.m_pStartRMSTbl;
					TouchFlag.pCommonHdr.new RmsTblLinkList();
					// Starting the previous pointer at the head makes the first gap that table's
					// own duration: 600 with 10 samples gives a gap of 600 against an interval of
					// 60. So the first table gets no carried sample unless it holds one sample or
					// spans zero time.
					RmsTblLinkList pPrevRmsTbl = OhcoParser.m_pStartRMSTbl;
					TouchFlag.pCommonHdr.new RmsAvgValue();
					long TimeDiffTemp = 0, TimeDiff = 0, Interval = 0;
					int im_count = 0;

					while (pTmpRmsTbl != null)
					{
						TimeDiffTemp = pTmpRmsTbl.RmsTblPtr.StartTime - pPrevRmsTbl.RmsTblPtr.EndTime;
						if (TimeDiffTemp < 0)
							TimeDiff = -TimeDiffTemp;
						else
							TimeDiff = TimeDiffTemp;
						// Integer division: a span of 1000 over 50 samples gives 20, and a gap of
						// 15 then links in the previous table's last sample. Zero samples throws,
						// and the outer catch then ends the whole update, flags included.
						Interval = (pTmpRmsTbl.RmsTblPtr.EndTime - pTmpRmsTbl.RmsTblPtr.StartTime)
								/ pTmpRmsTbl.RmsTblPtr.NumSamples;
						RmsAvgValue pRmsVal = null;
						// When the gap is no wider than one interval, the previous table's last
						// sample is passed along; otherwise null is passed.
						if (TimeDiff <= Interval)
						{
							pRmsVal = pPrevRmsTbl.RmsTblPtr.pStartSamples[pPrevRmsTbl.RmsTblPtr.NumSamples - 1];
						}

						// Draw samples.
						im_count++;
						GraphCtrl.drawRMSSample(im_count, pTmpRmsTbl.RmsTblPtr, pRmsVal, canvas, paint, TouchFlag.rect);
						pPrevRmsTbl = pTmpRmsTbl;
						pTmpRmsTbl = pTmpRmsTbl.Next;
					}
				}

				// Flags are drawn only inside this guard, after the RMS samples.
				drawAnnotationFlags(canvas,paint);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		Log.v(TAG4, "OnUpdate completed");
	}
	public void drawAnnotationFlags(Canvas canvas,Paint paint)
	{
		Log.v(TAG4, "DrawAnnotation completed");
		try
		{
			// With zero or negative seconds per point TotalPt is never set, so every flag lands at
			// x 0.
			long value = TouchFlag.m_SecondsPerPoint;

			TouchFlag.RECT1 = TouchFlag.rect;
			int TotalPt = 0;

			FlagLink CurrFlag;
			CurrFlag = null;
			int im_aano_count = 0 ;
			HighTimeFormat start = TouchFlag.pCommonHdr.new HighTimeFormat();
			LARGE_INTEGER starttemp = TouchFlag.pCommonHdr.new LARGE_INTEGER();
			start.nYear = OhcoParser.Start_IM_time.nYear;
			start.nMonth = OhcoParser.Start_IM_time.nMonth;
			start.nDay = OhcoParser.Start_IM_time.nDay;
			start.nHour = OhcoParser.Start_IM_time.nHour;
			start.nMinute = OhcoParser.Start_IM_time.nMinute;
			start.nSecond = OhcoParser.Start_IM_time.nSecond;
			String s1 = Integer.toString(start.nYear) + "/"
					+ Integer.toString(start.nMonth) + "/"
					+ Integer.toString(start.nDay) + "/"
					+ Integer.toString(start.nHour) + "/"
					+ Integer.toString(start.nMinute) + "/"
					+ Integer.toString(start.nSecond);
			// The start fields become one 64-bit time split into the high 32 bits and a low
			// remainder, e.g. 0x100000005 gives high 1 and low 5. A zero result leaves starttime
			// as it was.
			TouchFlag.start_Timetolong = HighTime.convertTimeToLongLong(
					start, starttemp);
			if (TouchFlag.start_Timetolong.QuadPart != 0)
			{
				TouchFlag.starttime.high = TouchFlag.start_Timetolong.QuadPart >> 32;
				TouchFlag.starttime.low = (TouchFlag.start_Timetolong.QuadPart - (TouchFlag.starttime.high << 32));

			}
			LARGE_INTEGER currTime = TouchFlag.pCommonHdr.new LARGE_INTEGER();
			HighTimeFormat currtmp = TouchFlag.pCommonHdr.new HighTimeFormat();
			currTime.LowPart = TouchFlag.starttime.low;
			currTime.HighPart = TouchFlag.starttime.high;
			currTime.QuadPart = TouchFlag.start_Timetolong.QuadPart;
			// The start time is shifted with toGMT, split again, and turned back into date fields
			// for the Calendar.
			currTime = HighTime.toGMT(currTime);
			currTime.HighPart = currTime.QuadPart >> 32;
			currTime.LowPart = currTime.QuadPart - (currTime.HighPart << 32);
			HighTimeFormat curr_time = TouchFlag.pCommonHdr.new HighTimeFormat();
			curr_time = HighTime.convertLongLongToTime(currTime, currtmp);
			java.util.Calendar curr = java.util.Calendar.getInstance();
			// Calendar months are 0-based, hence the minus one; set leaves the current
			// milliseconds in place, which the division by 1000 drops.
			curr.set(curr_time.nYear, curr_time.nMonth - 1,
					curr_time.nDay, curr_time.nHour,
					curr_time.nMinute, curr_time.nSecond);
			long currtime = curr.getTimeInMillis() / 1000;
			new FlagLink();
			// The flags are queued again on each draw, so the list drawn last time is dropped first.
			GraphCtrl.deleteAnnotFlagsList();
			CurrFlag = OhcoParser.AnnotPtr;

			Log.v(TAG4, "DrawAnnotation before while");
			while (CurrFlag != null)
			{
				LARGE_INTEGER AnnotTime = TouchFlag.pCommonHdr.new LARGE_INTEGER();
				HighTimeFormat Annottmp = TouchFlag.pCommonHdr.new HighTimeFormat();
				HighTimeFormat Annotate_time = TouchFlag.pCommonHdr.new HighTimeFormat();
				AnnotTime.HighPart = CurrFlag.AnnotationTime >> 32;
				AnnotTime.LowPart = CurrFlag.AnnotationTime - (AnnotTime.HighPart << 32);
				AnnotTime.QuadPart = CurrFlag.AnnotationTime;
				Annotate_time = HighTime.convertLongLongToTime(AnnotTime, Annottmp);
				java.util.Calendar Annotate = java.util.Calendar.getInstance();
				Annotate.set(Annotate_time.nYear,
						Annotate_time.nMonth - 1,
						Annotate_time.nDay,
						Annotate_time.nHour,
						Annotate_time.nMinute,
						Annotate_time.nSecond);
				long Difftime = Annotate.getTimeInMillis() / 1000;

				// Seconds since the start divided by seconds per point gives the x pixel. An
				// annotation 90 s in at 30 s per point sits at x 3, and an annotation before the
				// start gives a negative x.
				long diff = Difftime - currtime;
				if (value > 0)
				{
					TotalPt = (int) (diff / value);

				}

				// Each flag is a vertical line at that x spanning the plot rect from top to
				// bottom.
				TouchFlag.StartPt1.x = TotalPt;
				TouchFlag.StartPt1.y = TouchFlag.RECT1.top;

				TouchFlag.EndPt1.x = TotalPt;
				TouchFlag.EndPt1.y = TouchFlag.RECT1.bottom;
				im_aano_count++;
				// Types outside this switch queue no flag. Each case also sets the paint color, so
				// the paint passed to drawAnnotationFlags ends up with the last matched type's
				// color.
				switch (CurrFlag.AnnotationType)
				{
				case 28:
				{
					paint.setColor(Color.rgb(122, 0, 244));
					long color = Color.rgb(122, 0, 244);
					GraphCtrl.addFlag(TouchFlag.StartPt1.x,
							TouchFlag.StartPt1.y,
							TouchFlag.EndPt1.x,
							TouchFlag.EndPt1.y, color, 3, 0, 0);

				}
				break;
				case 29:
				{

					paint.setColor(Color.rgb(122, 0, 244));
					long color = Color.rgb(122, 0, 244);
					GraphCtrl.addFlag(TouchFlag.StartPt1.x,
							TouchFlag.StartPt1.y,
							TouchFlag.EndPt1.x,
							TouchFlag.EndPt1.y,
							color, 3, 1, 0);
				}
				break;
				case 30:
				{
					paint.setColor(Color.rgb(128, 0, 128));
					long color = Color.rgb(128, 0, 128);
					GraphCtrl.addFlag(TouchFlag.StartPt1.x,
							TouchFlag.StartPt1.y,
							TouchFlag.EndPt1.x,
							TouchFlag.EndPt1.y,
							color, 4, 1, 1);
				}
				break;
				case 31:
				{
					paint.setColor(Color.rgb(0, 255, 0));
					long color = Color.rgb(0, 255, 0);
					GraphCtrl.addFlag(TouchFlag.StartPt1.x,
							TouchFlag.StartPt1.y,
							TouchFlag.EndPt1.x,
							TouchFlag.EndPt1.y,
							color, 1, 0, 1);
				}
				break;
				case 32:
				{
					paint.setColor(Color.rgb(255, 0, 0));
					long color = Color.rgb(255, 0, 0);
					GraphCtrl.addFlag(TouchFlag.StartPt1.x,
							TouchFlag.StartPt1.y,
							TouchFlag.EndPt1.x,
							TouchFlag.EndPt1.y,
							color, 2, 1, 1);
				}
				break;
				case 33:
				{
					paint.setColor(Color.rgb(255, 255, 0));
					long color = Color.rgb(255, 255, 0);
					GraphCtrl.addFlag(TouchFlag.StartPt1.x,
							TouchFlag.StartPt1.y,
							TouchFlag.EndPt1.x,
							TouchFlag.EndPt1.y,
							color, 3, 0, 1);
				}
				break;
				case 34:
				{
					paint.setColor(Color.rgb(255, 255, 0));
					long color = Color.rgb(255, 255, 0);
					GraphCtrl.addFlag(TouchFlag.StartPt1.x,
							TouchFlag.StartPt1.y,
							TouchFlag.EndPt1.x,
							TouchFlag.EndPt1.y,
							color, 5, 0, 1);
				}
				break;
				case 36:
				{
					paint.setColor(Color.rgb(255, 0, 255));
					long color = (Color.rgb(255, 0, 255));
					GraphCtrl.addFlag(TouchFlag.StartPt1.x,
							TouchFlag.StartPt1.y,
							TouchFlag.EndPt1.x,
							TouchFlag.EndPt1.y,
							color, 1, 1, 1);
				}
				break;
				}

				CurrFlag = CurrFlag.link;
			}
			GraphCtrl.drawAnnotationFlags(canvas,paint);
		}
		catch (Exception ex)
		{
			// Only the tag is logged; an exception stops the remaining flags and skips rendering
			// the queue.
			Log.e(TAG4, "DrawAnnotationFlags");
		}
		Log.v(TAG4, "DrawAnnotation completed");
	}

	/**
	 * Walks the parser's RMS list, cutting each node's sample array, table and next link, then
	 * clears the head and current pointers; nothing happens on an empty list.
	 */
	public static void deleteRmsDataList()
	{
		RmsTblLinkList pCurrentRmsTbl = null;
		TouchFlag.pCommonHdr.new RmsTblLinkList();
		{
			pCurrentRmsTbl = OhcoParser.m_pStartRMSTbl;
		}

		if (pCurrentRmsTbl != null)
		{
			RmsTblLinkList pNextRmsTbl = null;
			TouchFlag.pCommonHdr.new RmsTblLinkList();

			while (pCurrentRmsTbl != null)
			{
				pCurrentRmsTbl.RmsTblPtr.pStartSamples = null;
				pCurrentRmsTbl.RmsTblPtr.pStartSamples = null;
				pCurrentRmsTbl.RmsTblPtr = null;
				pCurrentRmsTbl.RmsTblPtr = null;
				// Next must be saved before the line below clears it, or the walk would stop after
				// one node.
				pNextRmsTbl = pCurrentRmsTbl.Next;
				pCurrentRmsTbl.Next = null;
				pCurrentRmsTbl = pNextRmsTbl;
			}
			OhcoParser.m_pStartRMSTbl = null;
			OhcoParser.pCurrentRmsTbl = null;
		}
	}
	/**
	 * Steps to the tail without changing any node, then clears only the head and current-flag
	 * pointers; with no head, OhcoParser.CurrFlag is left as is.
	 */
	public static void deleteAnnotFlagsList()
	{
		if (OhcoParser.AnnotPtr != null)
		{
			FlagLink CurrFlag = new FlagLink();
			FlagLink TempLink = new FlagLink();
			CurrFlag = OhcoParser.AnnotPtr;

			while (CurrFlag.link != null)
			{
				TempLink = CurrFlag.link;
				CurrFlag = TempLink;

			}
			OhcoParser.AnnotPtr = null;
			OhcoParser.CurrFlag = null;
		}
	}
}
