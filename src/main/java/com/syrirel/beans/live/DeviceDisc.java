/*
 * Keeps the state of a device-discovery list page: parser and connection objects, text values,
 * counters and flags. Most fields are public and also have getters and setters, so code can change
 * the same state either way. One array is static, so every instance shares it rather than getting
 * a fresh one per page.
 */
package com.syrirel.beans.live;

import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;

/**
 * Use:Entity class attributes of Discover Lists Page.
 */
public class DeviceDisc {

	//Class attributes.
	//Flags
	private boolean deviceinit;
	
	//Bluetooth connection.
	public NativeL2Cap bt = null;							
	public OhcoParser ohcop = null;
	
	public String odin1;
	/**
	 * Starts null, as does odin1, because the constructor leaves both unset.
	 */
	public String progressDisp ;						//For carring "Connecting Dialog".
	
	
	public boolean progressIndicator;					//Progress Indicator.
	public boolean registerFlag;						//If register broadcast receiver not needed don't allow.
	public boolean closeFlag ;
	/**
	 * The only flag the constructor sets to true; the others start false.
	 */
	public boolean pairingRequest;
	
	//Strings.
	private String activityName  = null ;
	
	/**
	 * Both counters start at 0 and accept any int, with no check against negatives or overflow.
	 */
	private int deviceReplyCount;
	private int detectCount ;								//Stores the detect count.
	/**
	 * Static, so a stored value outlives any one instance. It stays null until some code assigns
	 * it, and the constructor does not clear it, so a new instance sees whatever an earlier one
	 * left.
	 */
	public static String tempOdin[] = null;					//Stores the Odin value temporarily. 
	
	private boolean odinFlag;
	
	public int getDeviceReplyCount() {
		return deviceReplyCount;
	}

	public void setDeviceReplyCount(int deviceReplyCount) {
		this.deviceReplyCount = deviceReplyCount;
	}

	public int getDetectCount() {
		return detectCount;
	}

	public void setDetectCount(int detectCount) {
		this.detectCount = detectCount;
	}

	//Constructor
	public DeviceDisc() {
		bt = new NativeL2Cap();
		ohcop = new OhcoParser();
		progressIndicator = false;
		registerFlag = false;
		closeFlag = false;
		pairingRequest = true;
		deviceReplyCount = 0;
		detectCount = 0;
		odinFlag = false;
		
	}

	public boolean isDeviceInit() {
		return deviceinit;
	}

	public void setDeviceInit(boolean deviceInit) {
		this.deviceinit = deviceInit;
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

	public String getOdin1() {
		return odin1;
	}

	public void setOdin1(String odin1) {
		this.odin1 = odin1;
	}

	public String getProgressDisp() {
		return progressDisp;
	}

	public void setProgressDisp(String progressDisp) {
		this.progressDisp = progressDisp;
	}

	public boolean isProgressIndicator() {
		return progressIndicator;
	}

	public void setProgressIndicator(boolean progressIndicator) {
		this.progressIndicator = progressIndicator;
	}

	public boolean isRegisterFlag() {
		return registerFlag;
	}

	public void setRegisterFlag(boolean registerFlag) {
		this.registerFlag = registerFlag;
	}

	public boolean isCloseFlag() {
		return closeFlag;
	}

	public void setCloseFlag(boolean closeFlag) {
		this.closeFlag = closeFlag;
	}


	public boolean isPairingRequest() {
		return pairingRequest;
	}

	public void setPairingRequest(boolean pairingRequest) {
		this.pairingRequest = pairingRequest;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public boolean isOdinFlag() {
		return odinFlag;
	}

	public void setOdinFlag(boolean odinFlag) {
		this.odinFlag = odinFlag;
	}
}
