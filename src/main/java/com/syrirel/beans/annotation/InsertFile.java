/*
 * Stores the state an insert-file screen keeps between callbacks: a protocol parser, a native
 * L2CAP connection object, the text to insert and three flags. Each value is read and replaced
 * through getters and setters that do no validation.
 */
package com.syrirel.beans.annotation;

import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;

/**
 * Use:Entity class attributes of InsertFile activity.
 */
public class InsertFile {

	//Bluetooth.
	private OhcoParser ohcop = null;					//Bluetooth Connection OHCO protocol.
	private NativeL2Cap bt = null;						//Bluetooth connection stream value.
	/**
	 * Starts as an empty string rather than null, so the getter returns non-null until a caller
	 * passes null to the setter.
	 */
	private String strInsertText = "";					//Insert Text.
	
	/**
	 * The constructor leaves both battery flags unset, so they start false by Java's default.
	 */
	private boolean batteryExitFlag;	
	private boolean batteryChargeFlag;
	private boolean notResponding;
	
	public InsertFile() {
		ohcop = new OhcoParser();
		bt = new NativeL2Cap();
		notResponding = false;

	}

	public OhcoParser getOhcop() {
		return ohcop;
	}

	public void setOhcop(OhcoParser ohcop) {
		this.ohcop = ohcop;
	}

	public NativeL2Cap getBt() {
		return bt;
	}

	public void setBt(NativeL2Cap bt) {
		// Only this field changes; ohcop keeps its own object.
		this.bt = bt;
	}

	public String getStrInsertText() {
		return strInsertText;
	}

	public void setStrInsertText(String strInsertText) {
		this.strInsertText = strInsertText;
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

	public boolean isNotResponding() {
		return notResponding;
	}

	public void setNotResponding(boolean notResponding) {
		this.notResponding = notResponding;
	}
	
}
