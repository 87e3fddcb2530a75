/*
 * Holds the state of a name and password setup step: a NativeL2Cap and an OhcoParser that each
 * instance creates for itself, four text values, several boolean flags, an int and a String.
 * Callers read and write all of it through plain accessors. No method here acts on the values, and
 * every setter stores its argument unchanged with no checks, so callers must enforce any matching
 * or range rules. Getters return the live field references, so a caller holding bt or ohcop shares
 * it with this instance.
 */
package com.syrirel.beans.setup;

import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;

public class NamePassword {
	
	private NativeL2Cap bt = null;
	private OhcoParser ohcop = null;
	private String recorderString;
	private String passwordString;
	private String rePasswordString;
	private String strInitialDevicename;

	private boolean mDirtyFlag;
	private boolean notResponding;
	private boolean lockFlagChk;
	/**
	 * The constructor does not set this, so it starts at 0; bPassword and the two battery flags
	 * likewise start false by Java default.
	 */
	private int passHold;
	private String passProg;
	private boolean bPassword;
	private boolean popupFlag;
	private boolean chkFlag;
	private boolean batteryExitFlag;
	private boolean batteryChargeFlag;
	
	/**
	 * Starts the four text fields at the empty string so callers can compare or join them without
	 * a null check; passProg is not set here and stays null until setPassProg is called.
	 */
	public NamePassword() {
		bt = new NativeL2Cap();
		ohcop = new OhcoParser();
		
		recorderString = "";
		passwordString = "";
		rePasswordString = "";
		strInitialDevicename = "";
		mDirtyFlag = false;
		notResponding = false;
		lockFlagChk = false;
		popupFlag = false;
		chkFlag = false;
	}
	
	
	public NativeL2Cap getBt() {
		return bt;
	}


	/**
	 * Replaces the instance made by the constructor; passing null makes getBt return null.
	 */
	public void setBt(NativeL2Cap bt) {
		this.bt = bt;
	}


	public OhcoParser getOhcop() {
		return ohcop;
	}


	public void setOhcop(OhcoParser ohcop) {
		this.ohcop = ohcop;
	}


	public String getRecorderString() {
		return recorderString;
	}

	public void setRecorderString(String recorderString) {
		this.recorderString = recorderString;
	}

	public String getPasswordString() {
		return passwordString;
	}

	/**
	 * Stored apart from rePasswordString; nothing in this class compares the two.
	 */
	public void setPasswordString(String passwordString) {
		this.passwordString = passwordString;
	}

	public String getRePasswordString() {
		return rePasswordString;
	}

	public void setRePasswordString(String rePasswordString) {
		this.rePasswordString = rePasswordString;
	}

	public String getStrInitialDevicename() {
		return strInitialDevicename;
	}

	public void setStrInitialDevicename(String strInitialDevicename) {
		this.strInitialDevicename = strInitialDevicename;
	}

	
	

	public boolean isbPassword() {
		return bPassword;
	}


	public void setbPassword(boolean bPassword) {
		this.bPassword = bPassword;
	}


	public boolean ismDirtyFlag() {
		return mDirtyFlag;
	}


	public void setmDirtyFlag(boolean mDirtyFlag) {
		this.mDirtyFlag = mDirtyFlag;
	}


	public boolean isNotResponding() {
		return notResponding;
	}


	public void setNotResponding(boolean notResponding) {
		this.notResponding = notResponding;
	}


	public boolean isLockFlagChk() {
		return lockFlagChk;
	}


	public void setLockFlagChk(boolean lockFlagChk) {
		this.lockFlagChk = lockFlagChk;
	}


	public int getPassHold() {
		return passHold;
	}


	public void setPassHold(int passHold) {
		this.passHold = passHold;
	}


	public String getPassProg() {
		return passProg;
	}


	public void setPassProg(String passProg) {
		this.passProg = passProg;
	}


	public boolean isPopupFlag() {
		return popupFlag;
	}


	public void setPopupFlag(boolean popupFlag) {
		this.popupFlag = popupFlag;
	}


	public boolean isChkFlag() {
		return chkFlag;
	}


	public void setChkFlag(boolean chkFlag) {
		this.chkFlag = chkFlag;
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
