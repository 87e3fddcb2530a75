/*
 * Creates one set of connection, parser, handler and helper objects and holds them with counters,
 * battery flags and scale settings for callers to share through plain getters and setters. The
 * constructor builds every object, passes the new parser into the connection object, and sets the
 * default limits and margin. Beyond that wiring the class has no logic. The parser sits in a
 * static field, so all instances share it and no single instance owns it.
 */
package com.syrirel.beans.live;

import android.os.Handler;

import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;
import com.syrirel.live_dataActivities.DeviceConnect;
import com.syrirel.live_dataActivities.DeviceDiscovery;
import com.syrirel.setupActivities.SnapShotLive;
import com.syrirel.toolsActivities.ShutDown;

public class Main {

	private  Handler mHandler = null;
	private  Handler snapshotHandler = null;
	private  Handler shutdownHandler = null;
	private  DeviceDiscovery deviceDiscovery = null;
	private  DeviceConnect  deviceConnect = null;
	private  ShutDown shutDownObject = null;
	private  SnapShotLive snapshotObject = null;
	/**
	 * Static: getOhcop and setOhcop read and write this one class-wide slot through any instance.
	 * Each new Main replaces it, so an earlier instance then returns the newer parser while its
	 * own deviceConnect was given the older one.
	 */
	private static OhcoParser ohcop = null;
	private boolean batteryExitFlag;
	private boolean batteryChargeFlag;
	private NativeL2Cap bt=null;
	/**
	 * Scale limits are held as strings, so callers must parse them before doing any arithmetic;
	 * they become null only if a setter passes null.
	 */
	private String MAX = null;
	private String MIN = null;
	private int vupMargin ;
	public int onResumetest = 0;
	public int getOnResumetest() {
		return onResumetest;
	}
	public void setOnResumetest(int onResumetest) {
		this.onResumetest = onResumetest;
	}
	private int count=0;
	private int pos1=0;
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getPos1() {
		return pos1;
	}
	public void setPos1(int pos1) {
		this.pos1 = pos1;
	}
	public Handler getmHandler() {
		return mHandler;
	}
	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	public Handler getSnapshotHandler() {
		return snapshotHandler;
	}
	public void setSnapshotHandler(Handler snapshotHandler) {
		this.snapshotHandler = snapshotHandler;
	}
	public Handler getShutdownHandler() {
		return shutdownHandler;
	}
	public void setShutdownHandler(Handler shutdownHandler) {
		this.shutdownHandler = shutdownHandler;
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
	public ShutDown getShutDownObject() {
		return shutDownObject;
	}
	public void setShutDownObject(ShutDown shutDownObject) {
		this.shutDownObject = shutDownObject;
	}
	public SnapShotLive getSnapshotObject() {
		return snapshotObject;
	}
	public void setSnapshotObject(SnapShotLive snapshotObject) {
		this.snapshotObject = snapshotObject;
	}
	public OhcoParser getOhcop() {
		return ohcop;
	}
	public void setOhcop(OhcoParser ohcop) {
		Main.ohcop = ohcop;
	}
	public NativeL2Cap getBt() {
		return bt;
	}
	public void setBt(NativeL2Cap bt) {
		this.bt = bt;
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
	public String getMAX() {
		return MAX;
	}
	public void setMAX(String mAX) {
		MAX = mAX;
	}
	public String getMIN() {
		return MIN;
	}
	public void setMIN(String mIN) {
		MIN = mIN;
	}
	public int getVupMargin() {
		return vupMargin;
	}
	public void setVupMargin(int vupMargin) {
		this.vupMargin = vupMargin;
	}
	
	
	public Main()
	{
		// The no-argument Handler constructor binds to the Looper of the calling thread, so this
		// constructor must run on a thread that has one, such as the main thread, or it throws.
		mHandler=new Handler();
		snapshotHandler = new Handler();
		shutdownHandler = new Handler();
		deviceDiscovery = new DeviceDiscovery();
		shutDownObject = new ShutDown();
		snapshotObject = new SnapShotLive();
		deviceConnect = new DeviceConnect();
		bt = new NativeL2Cap();
		ohcop = new OhcoParser();
		// Gives the connection side the same parser instance this class exposes, so it has to come
		// after ohcop is built.
		deviceConnect.deviceConnect.setOhcop(ohcop);
		// The defaults are symmetric, 375 and -375; setMAX and setMIN replace them without
		// checking that MIN stays below MAX.
		MAX = "375"; 
		MIN = "-375"; 
		vupMargin = 45; 
	}
	
	
}
