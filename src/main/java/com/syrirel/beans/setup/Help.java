/*
 * Holds state for the help screen: each instance builds its own NativeL2Cap, OhcoParser and
 * Handler, and the getters and setters only return or replace those references and two flags that
 * start false.
 */
package com.syrirel.beans.setup;

import android.os.Handler;

import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;

public class Help {
	private NativeL2Cap bt = null;

	/*********************************************************
	   	 * OhcoParser Class Object Creation
	     *********************************************************/
	private OhcoParser ohcop = null;

	private Handler helpHandler=null;
	
	// flag to check whether request comes from battery icon
	// to return back to DeviceDiscovery
	private boolean batteryExitFlag;
	
	private boolean batteryChargeFlag;
	
	/**
	 * Must be constructed on a thread with a Looper, because new Handler() binds to the calling
	 * thread's Looper and throws a RuntimeException without one.
	 */
	public Help() {
		bt=new NativeL2Cap();
		ohcop = new OhcoParser();
		helpHandler = new Handler();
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

	public Handler getHelpHandler() {
		return helpHandler;
	}
	
	public void setHelpHandler(Handler helpHandler) {
		this.helpHandler = helpHandler;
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
}
