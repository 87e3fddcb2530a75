/*
 * Holds phase swap screen state: its own NativeL2Cap, OhcoParser and Handler, a few flags, an int
 * and a String, plus one OhcoCommonHeader that every instance shares through a static field. Each
 * constructor call replaces that shared header with a new one, so a header set through
 * setOHCOObject lasts only until the next PhaseSwap is built. The per-instance helpers are each
 * created twice, first by their initializers and again in the constructor, and the constructor's
 * copies are the ones kept.
 */
package com.syrirel.beans.setup;

import android.os.Handler;

import com.syrirel.bluetooth.OhcoCommonHeader;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;

public class PhaseSwap {
	
	/**
	 * Because this field is static, getOHCOObject and setOHCOObject need no instance, and all
	 * instances see the same header.
	 */
	private static OhcoCommonHeader OHCOObject = new OhcoCommonHeader();
	private NativeL2Cap bt = new NativeL2Cap();
	private OhcoParser ohcop = new OhcoParser();
	
	private boolean chkFlag = false;
	private boolean notResponding = false;
	private boolean dirtyFlag = false;
	/**
	 * phaseHold, phaseProg and the two battery flags start at 0, null and false.
	 */
	private int phaseHold;
	private String phaseProg;
	private boolean clickFlag = false;
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so PhaseSwap must be
	 * constructed on a thread that has one.
	 */
	private Handler phaseSwapHandler = new Handler();
	private boolean batteryExitFlag;
	private boolean batteryChargeFlag;
	
	public PhaseSwap() {
		
		OHCOObject = new OhcoCommonHeader();
		bt = new NativeL2Cap();
		ohcop = new OhcoParser();

		chkFlag = false;
		notResponding = false;
		dirtyFlag = false;
		clickFlag = false;
		phaseSwapHandler = new Handler();
	}
	
	/**
	 * @return the oHCOObject
	 */
	public static OhcoCommonHeader getOHCOObject() {
		return OHCOObject;
	}


	/**
	 * @param oHCOObject the oHCOObject to set
	 */
	public static void setOHCOObject(OhcoCommonHeader oHCOObject) {
		OHCOObject = oHCOObject;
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


	public boolean isDirtyFlag() {
		return dirtyFlag;
	}


	public void setDirtyFlag(boolean dirtyFlag) {
		this.dirtyFlag = dirtyFlag;
	}


	public int getPhaseHold() {
		return phaseHold;
	}


	public void setPhaseHold(int phaseHold) {
		this.phaseHold = phaseHold;
	}


	public String getPhaseProg() {
		return phaseProg;
	}


	public void setPhaseProg(String phaseProg) {
		this.phaseProg = phaseProg;
	}


	public boolean isClickFlag() {
		return clickFlag;
	}


	public void setClickFlag(boolean clickFlag) {
		this.clickFlag = clickFlag;
	}


	public Handler getPhaseSwapHandler() {
		return phaseSwapHandler;
	}


	public void setPhaseSwapHandler(Handler phaseSwapHandler) {
		this.phaseSwapHandler = phaseSwapHandler;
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
