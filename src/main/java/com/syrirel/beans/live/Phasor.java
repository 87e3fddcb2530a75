/*
 * Keeps one instance's connection, parser, handlers and helper objects together with float
 * readings, nominal and full-scale values, a radius, flags, a spinner position and a text value,
 * all reached through plain getters and setters. The constructor builds the objects, passes the
 * new parser to the connection object, and resets the counters, readings and flags. The nominal
 * and full-scale floats and the text are not set there. There are two handler fields: one is
 * created by a field initializer and the other in the constructor, both on the constructing
 * thread.
 */
package com.syrirel.beans.live;

import android.os.Handler;

import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;
import com.syrirel.live_dataActivities.DeviceConnect;
import com.syrirel.live_dataActivities.DeviceDiscovery;
import com.syrirel.setupActivities.SnapShotLive;
import com.syrirel.toolsActivities.ShutDown;

public class Phasor {
	
	
	private  OhcoParser ohcop = null ;
	private  NativeL2Cap bt= null;
	private  DeviceDiscovery deviceDiscovery = null;
	private  DeviceConnect  deviceConnect= null;
	private  ShutDown shutDownObject = null;
	private  SnapShotLive  snapshotObject = null;
	private boolean batteryExitFlag;
	private boolean batteryChargeFlag;
	private  Handler shutdownHandler=null, snapshotHandler=null;
	private int cou=0;
	private int pos1=0;
	/**
	 * Readings are floats that start at 0; the setters accept any value, including negatives and
	 * NaN.
	 */
	private float voltVal=0;
	private float currentVal=0;
	private float radius1=0;
	/**
	 * Nominal and full-scale values stay 0.0f until their setters run. Float division by them then
	 * gives Infinity or NaN rather than throwing, so callers must set them before scaling with
	 * them.
	 */
	private float mNominalValLNCurr; 
	private float mNominalValLNVolt; 
	private float mVoltFullScale;	
	private float mCurrentFullScale;
	private Handler phasorHandler=null;
	/**
	 * Created during field initialization, before the constructor body runs, so it also binds to
	 * the constructing thread's Looper. It is separate from phasorHandler, and setPhasor_Handler
	 * replaces only this one.
	 */
	private Handler Phasor_Handler=new Handler();
	/**
	 * Starts true and the constructor sets it true again, so a new instance reports the details as
	 * plotted until the setter clears the flag.
	 */
	private  boolean phasorViewDetailsPlotted=true;
	private boolean snapshotRequestReceived=false;
	private int phasorGlobalSpinnerPos;


	/**
	 * Null until setActString is called, because the constructor leaves it unset.
	 */
	private String actString;

	public boolean isSnapshotRequestReceived() {
		return snapshotRequestReceived;
	}

	public void setSnapshotRequestReceived(boolean snapshotRequestReceived) {
		this.snapshotRequestReceived = snapshotRequestReceived;
	}

	public String getActString() {
		return actString;
	}

	public void setActString(String actString) {
		this.actString = actString;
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

	public float getRadius1() {
		return radius1;
	}

	public void setRadius1(float radius1) {
		this.radius1 = radius1;
	}

	public DeviceDiscovery getDeviceDiscovery() {
		return deviceDiscovery;
	}

	public void setDeviceDiscovery(DeviceDiscovery deviceDiscovery) {
		this.deviceDiscovery = deviceDiscovery;
	}

	public DeviceConnect getDeviceConnect() {
		return deviceConnect;
	}

	public void setDeviceConnect(DeviceConnect deviceConnect) {
		this.deviceConnect = deviceConnect;
	}

	public SnapShotLive getSnapshotObject() {
		return snapshotObject;
	}

	public void setSnapshotObject(SnapShotLive snapshotObject) {
		this.snapshotObject = snapshotObject;
	}

	public ShutDown getShutDownObject() {
		return shutDownObject;
	}

	public void setShutDownObject(ShutDown shutDownObject) {
		this.shutDownObject = shutDownObject;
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

	public Handler getShutdownHandler() {
		return shutdownHandler;
	}

	public void setShutdownHandler(Handler shutdownHandler) {
		this.shutdownHandler = shutdownHandler;
	}

	public Handler getSnapshotHandler() {
		return snapshotHandler;
	}

	public void setSnapshotHandler(Handler snapshotHandler) {
		this.snapshotHandler = snapshotHandler;
	}

	public int getCou() {
		return cou;
	}

	public void setCou(int cou) {
		this.cou = cou;
	}

	public int getPos1() {
		return pos1;
	}

	public void setPos1(int pos1) {
		this.pos1 = pos1;
	}

	public float getVoltVal() {
		return voltVal;
	}

	public void setVoltVal(float voltVal) {
		this.voltVal = voltVal;
	}

	public float getCurrentVal() {
		return currentVal;
	}

	public void setCurrentVal(float currentVal) {
		this.currentVal = currentVal;
	}

	public boolean isPhasorViewDetailsPlotted() {
		return phasorViewDetailsPlotted;
	}

	public void setPhasorViewDetailsPlotted(boolean phasorViewDetailsPlotted) {
		this.phasorViewDetailsPlotted = phasorViewDetailsPlotted;
	}

	public float getmNominalValLNCurr() {
		return mNominalValLNCurr;
	}

	public void setmNominalValLNCurr(float mNominalValLNCurr) {
		this.mNominalValLNCurr = mNominalValLNCurr;
	}

	public float getmNominalValLNVolt() {
		return mNominalValLNVolt;
	}

	public void setmNominalValLNVolt(float mNominalValLNVolt) {
		this.mNominalValLNVolt = mNominalValLNVolt;
	}

	public float getmVoltFullScale() {
		return mVoltFullScale;
	}

	public void setmVoltFullScale(float mVoltFullScale) {
		this.mVoltFullScale = mVoltFullScale;
	}

	public float getmCurrentFullScale() {
		return mCurrentFullScale;
	}

	public void setmCurrentFullScale(float mCurrentFullScale) {
		this.mCurrentFullScale = mCurrentFullScale;
	}

	public Handler getPhasorHandler() {
		return phasorHandler;
	}

	public void setPhasorHandler(Handler phasorHandler) {
		this.phasorHandler = phasorHandler;
	}

	public Handler getPhasor_Handler() {
		return Phasor_Handler;
	}

	public void setPhasor_Handler(Handler phasor_Handler) {
		Phasor_Handler = phasor_Handler;
	}

	public int getPhasorGlobalSpinnerPos() {
		return phasorGlobalSpinnerPos;
	}

	public void setPhasorGlobalSpinnerPos(int phasorGlobalSpinnerPos) {
		this.phasorGlobalSpinnerPos = phasorGlobalSpinnerPos;
	}

	public Phasor() {
		
		bt = new NativeL2Cap();
		ohcop = new OhcoParser();
		deviceDiscovery = new DeviceDiscovery();
		deviceConnect = new DeviceConnect();
		// Passes this instance's parser to the connection object, so ohcop must be built first; a
		// later setOhcop changes only this field.
		deviceConnect.deviceConnect.setOhcop(ohcop);
		snapshotObject = new SnapShotLive();
		shutDownObject = new ShutDown();
		// These Handler constructors need a Looper on the calling thread, or they throw.
		shutdownHandler = new Handler();
		snapshotHandler = new Handler();
		// These resets match the field initializers, so a new instance starts with zero readings,
		// a zero radius and position 0.
		cou=0;
		pos1=0;
		voltVal=0;
		currentVal=0;
		radius1=0;
		phasorViewDetailsPlotted=true;
		// phasorHandler is created here, after the field-initialized Phasor_Handler and on the
		// same thread.
		phasorHandler=new Handler();
		phasorViewDetailsPlotted=true;
		snapshotRequestReceived = false;
		phasorGlobalSpinnerPos=0;
	}
	
	

}
