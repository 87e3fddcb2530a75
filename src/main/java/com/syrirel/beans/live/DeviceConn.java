/*
 * Keeps the state of a device-connect page: parser and connection objects, a Handler, a Runnable
 * slot, an activity name, a spinner position and several flags, each read and written through
 * plain accessors. The Handler uses the no-argument constructor, so an instance must be created on
 * a thread with a Looper. That Handler then posts to that thread.
 */
package com.syrirel.beans.live;

import android.os.Handler;

import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;

/**
 * Use:Entity class attributes of Device Connect Page.
 */
public class DeviceConn {
		
	/**
	 * These accessors come before the field they read, which Java allows; the value starts at 0 by
	 * default.
	 */
	public int getGlobalSpinnerPos() {
		return globalSpinnerPos;
	}

	public void setGlobalSpinnerPos(int globalSpinnerPos) {
		this.globalSpinnerPos = globalSpinnerPos;
	}

	//Class attributes.
	//Flags
	private boolean deviceInit;
	private int globalSpinnerPos;
	/**
	 * The constructor sets neither this nor deviceInit, so both start false by default.
	 */
	private boolean progressFlag ;				//stores whether progress dialog active or not.
	
	public boolean isProgressFlag() {
		return progressFlag;
	}

	public void setProgressFlag(boolean progressFlag) {
		this.progressFlag = progressFlag;
	}

	//Handlers.
	private Handler connectHandler = null;
	
	//Strings.
	private String activityName  = null ;
	
	//Objects.
	private NativeL2Cap bt = null;							
	private OhcoParser ohcop = null;
	
	/**
	 * Null until setBtRead stores one. The bean only holds the Runnable and never runs or posts it
	 * itself.
	 */
	private Runnable btRead;								//Multi-threading Runnable.
	private boolean maximumConnection;
	private boolean inavlidStatus;
	
	//Constructor
	public DeviceConn() {
		bt = new NativeL2Cap();
		ohcop = new OhcoParser();
		connectHandler = new Handler();
		maximumConnection = false;
		// Set to false explicitly, which is the same value it would get by default.
		inavlidStatus = false;
		
	}

	public boolean isDeviceInit() {
		return deviceInit;
	}

	public void setDeviceInit(boolean deviceInit) {
		this.deviceInit = deviceInit;
	}

	public boolean isInavlidStatus() {
		return inavlidStatus;
	}

	public void setInavlidStatus(boolean inavlidStatus) {
		this.inavlidStatus = inavlidStatus;
	}

	public boolean isMaximumConnection() {
		return maximumConnection;
	}

	public void setMaximumConnection(boolean maximumConnection) {
		this.maximumConnection = maximumConnection;
	}

	public Handler getConnectHandler() {
		return connectHandler;
	}

	public void setConnectHandler(Handler connectHandler) {
		this.connectHandler = connectHandler;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public Runnable getBtRead() {
		return btRead;
	}

	public void setBtRead(Runnable btRead) {
		this.btRead = btRead;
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




}
