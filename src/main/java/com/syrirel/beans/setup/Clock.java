/*
 * Holds the state of the clock setup screen: the date and time fields, the hand angles and their
 * previous values, timezone, hold and status flags, plus a NativeL2Cap, an OhcoParser and a
 * Handler built per instance. The constructor also builds a new OhcoCommonHeader in a static field
 * shared by all Clock instances. It then creates highTime as an inner OHCO_TIMESTAMP of that
 * header, so the header must exist before the timestamp. The other methods are getter and setter
 * pairs that return or replace a field with no copy or check. The fields bt, ohcop, prevTimezone
 * and highTime are also public, so they can be written directly as well as through their setters.
 */
package com.syrirel.beans.setup;

import android.os.Handler;

import com.syrirel.bluetooth.OhcoCommonHeader;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;

public class Clock {
	 private String timezoneText;   
	   
     private int clkDay;   //on getting from bluetooth day will be updated and display in Full Date TextView
     private int clkMonth; //on getting from bluetooth month will be updated and display in Full Date TextView
     private int clkYear;  //on getting from bluetooth year will be updated and display in Full Date TextView
     /**
      * clkHour is the only date or time field with a nonzero start, 1; the day, month, year,
      * minute and second fields start at 0 until a setter writes them.
      */
     private int clkHour = 1;  //on getting from bluetooth hour will be updated and display in Clock
     private int clkMinute;//on getting from bluetooth minute will be updated and display in Clock
     private int clkSecond;//on getting from bluetooth second will be updated and display in Clock
     private int hrsend=0;
     // Set distinct flag to differentiate a) no device paired
     // b)not responding device
     private boolean devicenotConnected;
	 
     /*********************************************************
	   	 * Bluetooth Class Object Creation
	     *********************************************************/
	    public NativeL2Cap bt = null;
	    
	    /*********************************************************
	   	 * OhcoParser Class Object Creation
	     *********************************************************/
	    public OhcoParser ohcop = null;
	    
	    private int prevHour;
	    public int prevTimezone = 0;
	    /**
	     * mMinute and mHour have no initializer and start at 0, separate from clkMinute and
	     * clkHour; nothing here links the two pairs.
	     */
	    private int mMinute,mHour;
	    
	    // check whether prevHour is stored or not
	    private boolean chkFlag; 
		
	    private Handler clockHandler=null;
	    private boolean notResponding;
	    /*********************************************************
	   	 * OhcoCommonHeader Class Object Creation
	     *********************************************************/
	    private static OhcoCommonHeader pCommonHdr=null;

	    /**
	     * Timetolong is not set by the constructor, so getTimetolong returns null until
	     * setTimetolong has been called.
	     */
	    private OhcoCommonHeader.LARGE_INTEGER Timetolong=null;
	    private boolean m_Dirty;
	    /**
	     * The current and previous hand angles start at 0.0 and are stored exactly as given, with
	     * no wrap, so a value such as 390.0 stays 390.0.
	     */
	    private double m_MinuteAngle,m_HourAngle;
	    private double m_PrevMinuteAngle,m_PrevHourAngle;
	    
	    private boolean stopDisplay;
	    
	    private boolean stopTimer;

	    private boolean clickFlag;
	    
	    // flag to check whether request comes from battery icon
		// to return back to DeviceDiscovery
		private boolean batteryExitFlag;
		
		private boolean batteryChargeFlag;
		
		/*
	     * Variables used for hold feature
	     */
	    private int clkHold;
	    
	    //The option is sent to the status packet as selected
	    private String clkProg;

		/**
		 * index and prevIndex start at 0 in the constructor; stopFlag starts false while
		 * clkChkFlag starts true.
		 */
		private int index,prevIndex;
		private boolean stopFlag,clkChkFlag;
	    public OhcoCommonHeader.OHCO_TIMESTAMP highTime =null;
	    
		/**
		 * Must run on a thread with a Looper, since new Handler() binds to the calling thread's
		 * Looper and throws a RuntimeException without one.
		 */
		public Clock(){
			bt=new NativeL2Cap();
			ohcop = new OhcoParser();
			
			devicenotConnected = false;
		    chkFlag = false;	  
		    notResponding=false;
		    clickFlag=false;
		    clockHandler = new Handler();
		    index=0;prevIndex=0;
		    stopFlag=false;
		    clkChkFlag=true;
		    // pCommonHdr is static, so each new Clock replaces the header seen by every instance
		    // and by getpCommonHdr. This assignment has to stay before the highTime step below,
		    // because pCommonHdr.new on a null header throws a NullPointerException on the first
		    // construction.
		    pCommonHdr=new OhcoCommonHeader();
		    
		    m_Dirty = false;
		    stopDisplay = false;
		    stopTimer = false;
		    // highTime is an inner-class instance bound to the header just built. A later Clock
		    // swaps the static header but leaves this object tied to the old one.
		    highTime = pCommonHdr.new OHCO_TIMESTAMP(); 
		}

		/**
		 * Reads the same public field that callers may also write directly, so a direct write and
		 * setPrevTimezone have the same effect.
		 */
		public int getPrevTimezone() {
			return prevTimezone;
		}




		public void setPrevTimezone(int prevTimezone) {
			this.prevTimezone = prevTimezone;
		}




		public NativeL2Cap getBt() {
			return bt;
		}




		public void setBt(NativeL2Cap bt) {
			this.bt = bt;
		}




		public OhcoParser getOhcop() {
			return ohcop;
		}




		public void setOhcop(OhcoParser ohcop) {
			this.ohcop = ohcop;
		}



		public String getTimezoneText() {
			return timezoneText;
		}



		public void setTimezoneText(String timezoneText) {
			this.timezoneText = timezoneText;
		}



		public int getClkDay() {
			return clkDay;
		}



		public void setClkDay(int clkDay) {
			this.clkDay = clkDay;
		}



		public int getClkMonth() {
			return clkMonth;
		}



		public void setClkMonth(int clkMonth) {
			this.clkMonth = clkMonth;
		}



		public int getClkYear() {
			return clkYear;
		}



		public void setClkYear(int clkYear) {
			this.clkYear = clkYear;
		}



		public int getClkHour() {
			return clkHour;
		}



		public void setClkHour(int clkHour) {
			this.clkHour = clkHour;
		}



		public int getClkMinute() {
			return clkMinute;
		}



		public void setClkMinute(int clkMinute) {
			this.clkMinute = clkMinute;
		}



		public int getClkSecond() {
			return clkSecond;
		}



		public void setClkSecond(int clkSecond) {
			this.clkSecond = clkSecond;
		}



		public int getHrsend() {
			return hrsend;
		}



		public void setHrsend(int hrsend) {
			this.hrsend = hrsend;
		}



		public boolean isDevicenotConnected() {
			return devicenotConnected;
		}



		public void setDevicenotConnected(boolean devicenotConnected) {
			this.devicenotConnected = devicenotConnected;
		}



		public int getPrevHour() {
			return prevHour;
		}



		public void setPrevHour(int prevHour) {
			this.prevHour = prevHour;
		}



		public int getmHour() {
			return mHour;
		}



		public void setmHour(int mHour) {
			this.mHour = mHour;
		}



		public int getmMinute() {
			return mMinute;
		}



		public void setmMinute(int mMinute) {
			this.mMinute = mMinute;
		}



		public boolean isChkFlag() {
			return chkFlag;
		}



		public void setChkFlag(boolean chkFlag) {
			this.chkFlag = chkFlag;
		}



		public boolean isNotResponding() {
			return notResponding;
		}



		public void setNotResponding(boolean notResponding) {
			this.notResponding = notResponding;
		}



		public double getM_MinuteAngle() {
			return m_MinuteAngle;
		}



		public void setM_MinuteAngle(double m_MinuteAngle) {
			this.m_MinuteAngle = m_MinuteAngle;
		}



		public double getM_HourAngle() {
			return m_HourAngle;
		}



		public void setM_HourAngle(double m_HourAngle) {
			this.m_HourAngle = m_HourAngle;
		}



		public double getM_PrevMinuteAngle() {
			return m_PrevMinuteAngle;
		}



		public void setM_PrevMinuteAngle(double m_PrevMinuteAngle) {
			this.m_PrevMinuteAngle = m_PrevMinuteAngle;
		}



		public double getM_PrevHourAngle() {
			return m_PrevHourAngle;
		}



		public void setM_PrevHourAngle(double m_PrevHourAngle) {
			this.m_PrevHourAngle = m_PrevHourAngle;
		}



		public boolean isClickFlag() {
			return clickFlag;
		}



		public void setClickFlag(boolean clickFlag) {
			this.clickFlag = clickFlag;
		}



		public Handler getClockHandler() {
			return clockHandler;
		}



		public void setClockHandler(Handler clockHandler) {
			this.clockHandler = clockHandler;
		}



		public int getIndex() {
			return index;
		}



		public void setIndex(int index) {
			this.index = index;
		}



		public int getPrevIndex() {
			return prevIndex;
		}



		public void setPrevIndex(int prevIndex) {
			this.prevIndex = prevIndex;
		}



		public boolean isStopFlag() {
			return stopFlag;
		}



		public void setStopFlag(boolean stopFlag) {
			this.stopFlag = stopFlag;
		}



		public boolean isClkChkFlag() {
			return clkChkFlag;
		}



		public void setClkChkFlag(boolean clkChkFlag) {
			this.clkChkFlag = clkChkFlag;
		}



		public static OhcoCommonHeader getpCommonHdr() {
			return pCommonHdr;
		}



		/**
		 * Replaces the header for all Clock instances at once; existing highTime objects keep the
		 * header they were created from.
		 */
		public static void setpCommonHdr(OhcoCommonHeader pCommonHdr) {
			Clock.pCommonHdr = pCommonHdr;
		}



		public OhcoCommonHeader.LARGE_INTEGER getTimetolong() {
			return Timetolong;
		}



		public void setTimetolong(OhcoCommonHeader.LARGE_INTEGER timetolong) {
			Timetolong = timetolong;
		}



		public boolean isM_Dirty() {
			return m_Dirty;
		}



		public void setM_Dirty(boolean m_Dirty) {
			this.m_Dirty = m_Dirty;
		}



		public boolean isStopDisplay() {
			return stopDisplay;
		}



		public void setStopDisplay(boolean stopDisplay) {
			this.stopDisplay = stopDisplay;
		}



		public boolean isStopTimer() {
			return stopTimer;
		}



		public void setStopTimer(boolean stopTimer) {
			this.stopTimer = stopTimer;
		}



		public int getClkHold() {
			return clkHold;
		}



		public void setClkHold(int clkHold) {
			this.clkHold = clkHold;
		}



		public String getClkProg() {
			return clkProg;
		}



		public void setClkProg(String clkProg) {
			this.clkProg = clkProg;
		}



		public boolean isBatteryExitFlag() {
			return batteryExitFlag;
		}



		public void setBatteryExitFlag(boolean batteryExitFlag) {
			this.batteryExitFlag = batteryExitFlag;
		}



		public boolean isBatteryChargeFlag() {
			return batteryChargeFlag;
		}



		public void setBatteryChargeFlag(boolean batteryChargeFlag) {
			this.batteryChargeFlag = batteryChargeFlag;
		}



		public OhcoCommonHeader.OHCO_TIMESTAMP getHighTime() {
			return highTime;
		}



		/**
		 * Accepts null or any OHCO_TIMESTAMP, including one built from a different header than
		 * pCommonHdr.
		 */
		public void setHighTime(OhcoCommonHeader.OHCO_TIMESTAMP highTime) {
			this.highTime = highTime;
		}

		
}
