/*
 * Creates and holds one instance's connection, parser, handler and helper objects along with
 * position counters, a display count, and battery and snapshot flags, all reached through plain
 * getters and setters. The constructor builds each object, gives the new parser to the connection
 * object, and zeroes the counters. Each instance owns its own parser, so nothing is shared between
 * instances unless a setter puts the same object into two of them.
 */
package com.syrirel.beans.live;

import android.os.Handler;

import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;
import com.syrirel.live_dataActivities.DeviceConnect;
import com.syrirel.live_dataActivities.DeviceDiscovery;
import com.syrirel.setupActivities.SnapShotLive;
import com.syrirel.toolsActivities.ShutDown;

public class Meter 
{
	
	private  OhcoParser ohcop = null ;
	private  NativeL2Cap bt= null;
	private  DeviceDiscovery deviceDiscovery = null;
	private  DeviceConnect  deviceConnect= null;
	private  ShutDown shutDownObject = null;
	private  SnapShotLive  snapshotObject = null;
	private boolean batteryExitFlag;
	private boolean batteryChargeFlag;
	/**
	 * The counters start at 0 and have no bounds; the setters accept any int, including negatives.
	 */
	private int pos1, count,
	meterGlobalSpinnerPos;
	private Handler meterHandler=null , shutdownHandler=null, snapshotHandler=null;
	/**
	 * Starts false and changes only through setSnapshotRequestReceived, so whoever raises it must
	 * also clear it.
	 */
	private boolean snapshotRequestReceived=false;
	
	public Meter()
	{
		// Each instance creates its own native object and parser, so two Meter instances never
		// share them unless a setter makes them.
		bt = new NativeL2Cap();
		ohcop = new OhcoParser();
		deviceDiscovery = new DeviceDiscovery();
		shutDownObject = new ShutDown();
		snapshotObject = new SnapShotLive();
		deviceConnect = new DeviceConnect();
		// Hands this instance's parser to the connection object; a later setOhcop changes only
		// this field and does not pass the new parser on to deviceConnect.
		deviceConnect.deviceConnect.setOhcop(ohcop);
		pos1=0;
		count=0;
		meterGlobalSpinnerPos=0;
		// Each Handler is built with the calling thread's Looper, so construction must happen on a
		// thread that has one or the Handler constructor throws.
		meterHandler = new Handler();
		snapshotRequestReceived = false;
		shutdownHandler = new Handler();
		snapshotHandler = new Handler();
		// dispcount is declared at the end of the class, but as a field it already exists at this
		// point; setting it to 0 matches its default.
		dispcount = 0;
		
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
		this.bt = bt;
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

	public int getPos1() {
		return pos1;
	}

	public void setPos1(int pos1) {
		this.pos1 = pos1;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getMeterGlobalSpinnerPos() {
		return meterGlobalSpinnerPos;
	}

	public void setMeterGlobalSpinnerPos(int meterGlobalSpinnerPos) {
		this.meterGlobalSpinnerPos = meterGlobalSpinnerPos;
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

	public Handler getMeterHandler() {
		return meterHandler;
	}

	public void setMeterHandler(Handler meterHandler) {
		this.meterHandler = meterHandler;
	}

	public boolean isSnapshotRequestReceived() {
		return snapshotRequestReceived;
	}

	public void setSnapshotRequestReceived(boolean snapshotRequestReceived) {
		this.snapshotRequestReceived = snapshotRequestReceived;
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

	public int getDispcount() {
		return dispcount;
	}

	public void setDispcount(int dispcount) {
		this.dispcount = dispcount;
	}

	/**
	 * Read and written only through getDispcount and setDispcount in this class.
	 */
	private int dispcount ;
	
	

}
