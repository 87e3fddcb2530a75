/*
 * Holds state for the measurement description screen: a NativeL2Cap, OhcoParser and Handler per
 * instance, a running measureCount, dirty, response, hold and battery flags, and two static fields
 * shared by every instance. The constructor resets the per-instance counters and flags and
 * replaces the static OhcoCommonHeader. It leaves the static descMeasurement text untouched, so
 * that text carries over from one instance to the next. All other methods are getter and setter
 * pairs with no copy or check.
 */
package com.syrirel.beans.setup;

import android.os.Handler;

import com.syrirel.bluetooth.OhcoCommonHeader;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;

public class MeasurementDescription {
	
	/**
	 * This is the only field given a value in its declaration; the constructor does not set it
	 * again, so it starts false.
	 */
	private boolean usercommentStrFlag = false;
	/*********************************************************
	   	 * Bluetooth Object Creation
	     *********************************************************/
	private NativeL2Cap bt= null;
	
	/*********************************************************
	   	 * OhcoParser Object Creation
	     *********************************************************/
	private OhcoParser ohcop = null;
	
	
	/*********************************************************
   	 * OhcoComonHeader Object Creation
     *********************************************************/
	private static OhcoCommonHeader OHCOObject=null;
	
	//A sequential number that gets added to the automatic
	//measurement description.
	private int measureCount;
	
	private boolean notResponding;
	private boolean chkFlag;
		
	//Boolean to indicate if media is dirty and needs to be re-transfered...
	private boolean dirtyFlag;
	
	// For hold implentation
	
	//option to inform the device of the respective packet to send
	private String MeasureProg;
	
	/**
	 * measureHold and MeasureProg are not set in the constructor, so they start at 0 and null.
	 */
	private int measureHold;
	
	// For hold implementation
	private boolean checkFlag;
	
	
	private Handler descriptionHandler=null;
	
	
	/**
	 * Must run on a thread with a Looper, since new Handler() binds to the calling thread's Looper
	 * and throws a RuntimeException without one.
	 */
	public MeasurementDescription() {
		bt=new NativeL2Cap();    	
    	ohcop = new OhcoParser();
		// OHCOObject is static, so each new MeasurementDescription replaces the header returned by
		// getOHCOObject for all instances.
		OHCOObject=new OhcoCommonHeader();
		// measureCount restarts at 0 on each construction; the setter accepts any int with no
		// bound, negative included.
		measureCount = 0;
		dirtyFlag = false;
		descriptionHandler = new Handler();
		notResponding = false;
		chkFlag = false;
		checkFlag = false;
    }
	
	
	
	public boolean isUsercommentStrFlag() {
		return usercommentStrFlag;
	}



	public void setUsercommentStrFlag(boolean usercommentStrFlag) {
		this.usercommentStrFlag = usercommentStrFlag;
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

	public static OhcoCommonHeader getOHCOObject() {
		return OHCOObject;
	}

	public static void setOHCOObject(OhcoCommonHeader oHCOObject) {
		OHCOObject = oHCOObject;
	}

	public int getMeasureCount() {
		return measureCount;
	}

	public void setMeasureCount(int measureCount) {
		this.measureCount = measureCount;
	}

	public boolean isDirtyFlag() {
		return dirtyFlag;
	}

	public void setDirtyFlag(boolean dirtyFlag) {
		this.dirtyFlag = dirtyFlag;
	}

	public Handler getDescriptionHandler() {
		return descriptionHandler;
	}

	public void setDescriptionHandler(Handler descriptionHandler) {
		this.descriptionHandler = descriptionHandler;
	}

	public boolean isNotResponding() {
		return notResponding;
	}

	public void setNotResponding(boolean notResponding) {
		this.notResponding = notResponding;
	}

	public boolean isChkFlag() {
		return chkFlag;
	}

	public void setChkFlag(boolean chkFlag) {
		this.chkFlag = chkFlag;
	}

	public int getMeasureHold() {
		return measureHold;
	}

	public void setMeasureHold(int measureHold) {
		this.measureHold = measureHold;
	}

	public String getMeasureProg() {
		return MeasureProg;
	}

	public void setMeasureProg(String measureProg) {
		MeasureProg = measureProg;
	}

	public boolean isCheckFlag() {
		return checkFlag;
	}

	public void setCheckFlag(boolean checkFlag) {
		this.checkFlag = checkFlag;
	}

	/**
	 * Static and never set in the constructor, so it returns null until setDescMeasurement runs,
	 * and after that the same text to every instance.
	 */
	public static String getDescMeasurement() {
		return descMeasurement;
	}

	public static void setDescMeasurement(String descMeasurement) {
		MeasurementDescription.descMeasurement = descMeasurement;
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

	// holds measurement description text for active measurement
	private static String descMeasurement;
	
	// flag to check whether request comes from battery icon
	// to return back to DeviceDiscovery
	private boolean batteryExitFlag;
	
	private boolean batteryChargeFlag;
	
}
