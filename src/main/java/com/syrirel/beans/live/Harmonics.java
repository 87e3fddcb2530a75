/*
 * Keeps the state of a live harmonics screen: parser and connection objects, helpers for
 * discovery, connecting, shutdown and snapshots, three Handlers, sizing values for a horizontally
 * scrolling plot, the latest voltage and current readings, and several flags. It follows the same
 * getter-and-setter pattern as the current bean. Its constructor, however, does not hand the
 * parser to the connect helper. Because it creates no-argument Handlers, it must be built on a
 * thread with a Looper.
 */
package com.syrirel.beans.live;

import android.os.Handler;

import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;
import com.syrirel.live_dataActivities.DeviceConnect;
import com.syrirel.live_dataActivities.DeviceDiscovery;
import com.syrirel.setupActivities.SnapShotLive;
import com.syrirel.toolsActivities.ShutDown;

/**
 * Use:Entity class attributes of Harmonics activity.
 */
public class Harmonics {
	
	//Bluetooth.
	private OhcoParser ohcop = null;						//Bluetooth Connection OHCO protocol.
	private NativeL2Cap bt = null;							//Bluetooth connection stream value.

	//Objects.
	private DeviceDiscovery deviceDiscovery = null;			//Device Discovery object
	private DeviceConnect deviceConnect = null;				//Device Connect object.
	private ShutDown shutDownObject = null;					//Shutdown object.
	private SnapShotLive snapshotObject = null;				//Snapshot object.

	/**
	 * The counters and the spinner position start at 0 and accept any int without range checks.
	 */
	private int pos1;
	private int count;
	private int harmonicsGlobalSpinnerPos;
	//For harmonics x scroll size.
	private double XScrollSize;
	/**
	 * Starts at 2. Despite the upper-case name, it is an ordinary mutable field that setMAX can
	 * change.
	 */
	private int MAX;
	/**
	 * Starts at 20, and setXSPACE replaces it with any int, including zero or negatives.
	 */
	private int XSPACE;
	/**
	 * Both readings start at 0 and are stored as float, so they keep only about seven significant
	 * digits.
	 */
	private float voltVal;									//Voltage in volts.
	private float currentVal;								//Current in amperes.
	private int incHarmonics;								//Increment Harmonics.
	/**
	 * The only flag the constructor sets to true. snapshotRequestReceived is set false explicitly,
	 * and the battery flags are false by default.
	 */
	private boolean harmonicsViewDetailsPlotted;

	private boolean snapshotRequestReceived;
	private boolean batteryExitFlag;
	private boolean batteryChargeFlag;
	
	
	//Handlers
	private Handler harmonicHandler;						//Harmonic Series Handler.
	private Handler shutdownHandler;						//Shutdown.
	private Handler snapshotHandler;						//Snapshot.

	//Constructor
	public Harmonics() {
		bt = new NativeL2Cap();
		ohcop = new OhcoParser();
		deviceDiscovery = new DeviceDiscovery();
		shutDownObject = new ShutDown();
		snapshotObject = new SnapShotLive();
		// Unlike the current bean, this helper is not given the parser created above, so the two
		// hold separate objects unless a caller links them.
		deviceConnect = new DeviceConnect();
		pos1 = 0;
		count = 0;
		harmonicsGlobalSpinnerPos= 0;
		shutdownHandler = new Handler();
		snapshotHandler = new Handler();
		// The three Handlers are separate objects, but all post to the Looper of the constructing
		// thread, so their callbacks never run at the same time as each other.
		harmonicHandler = new Handler();
		XSPACE = 20;
		MAX = 2;
		harmonicsViewDetailsPlotted = true;
		voltVal = 0; 
		currentVal = 0;
		incHarmonics = 0;
		snapshotRequestReceived = false;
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

	public int getHarmonicsGlobalSpinnerPos() {
		return harmonicsGlobalSpinnerPos;
	}

	public void setHarmonicsGlobalSpinnerPos(int harmonicsGlobalSpinnerPos) {
		this.harmonicsGlobalSpinnerPos = harmonicsGlobalSpinnerPos;
	}

	public int getXSPACE() {
		return XSPACE;
	}

	public void setXSPACE(int xSPACE) {
		// The parameter name differs from the field only in case, so the assignment needs no this
		// prefix; the same holds for setXScrollSize and setMAX.
		XSPACE = xSPACE;
	}

	public double getXScrollSize() {
		return XScrollSize;
	}

	public void setXScrollSize(double xScrollSize) {
		XScrollSize = xScrollSize;
	}

	public int getMAX() {
		return MAX;
	}

	public void setMAX(int mAX) {
		MAX = mAX;
	}

	public boolean isHarmonicsViewDetailsPlotted() {
		return harmonicsViewDetailsPlotted;
	}

	public void setHarmonicsViewDetailsPlotted(boolean harmonicsViewDetailsPlotted) {
		this.harmonicsViewDetailsPlotted = harmonicsViewDetailsPlotted;
	}

	public float getVoltVal() {
		return voltVal;
	}

	public void setVoltVal(float voltVal) {
		// Stores the value as given, with no check for negative, NaN or infinite readings;
		// setCurrentVal behaves the same way.
		this.voltVal = voltVal;
	}

	public float getCurrentVal() {
		return currentVal;
	}

	public void setCurrentVal(float currentVal) {
		this.currentVal = currentVal;
	}

	public int getIncHarmonics() {
		return incHarmonics;
	}

	public void setIncHarmonics(int incHarmonics) {
		this.incHarmonics = incHarmonics;
	}

	public boolean isSnapshotRequestReceived() {
		return snapshotRequestReceived;
	}

	public void setSnapshotRequestReceived(boolean snapshotRequestReceived) {
		this.snapshotRequestReceived = snapshotRequestReceived;
	}

	public Handler getHarmonicHandler() {
		return harmonicHandler;
	}

	public void setHarmonicHandler(Handler harmonicHandler) {
		this.harmonicHandler = harmonicHandler;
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
