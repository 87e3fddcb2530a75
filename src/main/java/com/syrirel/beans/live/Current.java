/*
 * Keeps the state of a live current-plot screen: parser and connection objects, helpers for
 * discovery, connecting, shutdown and snapshots, three Handlers, the plot's maximum and minimum as
 * strings, a Y-axis margin and counters. The constructor creates one link between these values. It
 * hands the parser it creates to the connect helper's inner object, so both start with the same
 * parser. Everything else is exposed through plain getters and setters. The no-argument Handlers
 * mean an instance must be built on a thread with a Looper.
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
 * Use:Entity class attributes of Current activity.
 */
public class Current {

	//Bluetooth.
	private OhcoParser ohcop = null;						//Bluetooth Connection OHCO protocol.
	private NativeL2Cap bt = null;							//Bluetooth connection stream value.

	//Objects.
	private DeviceDiscovery deviceDiscovery = null;			//Device Discovery object
	private DeviceConnect deviceConnect = null;				//Device Connect object.
	private ShutDown shutDownObject = null;					//Shutdown object.
	private SnapShotLive snapshotObject = null;				//Snapshot object.

	//Flags
	private boolean snapshotRequestReceived;
	private boolean batteryExitFlag;
	private boolean batteryChargeFlag;

	
	//Strings
	private String max ;									//For Current Plot Maximum value.
	private String min ;									//For Current Plot Minimum value.

	//Handlers
	private Handler currentHandler;							//Current Handler.
	private Handler shutdownHandler;						//Shutdown.
	private Handler snapshotHandler;						//Snapshot.

	//Integers
	private int count ;
	private int pos1 ;
	private int currentglobalSpinnerPos;
	/**
	 * Starts at 35 and, like the other ints here, has no range check.
	 */
	private int aupMargin;									//Y-Axis Margin.
	
	//Constructor
	public Current() {
		bt = new NativeL2Cap();
		// The parser must exist before the deviceConnect call below, which passes this reference
		// on. If this line moved after that call, null would be handed over instead.
		ohcop = new OhcoParser();
		deviceDiscovery = new DeviceDiscovery();
		shutDownObject = new ShutDown();
		snapshotObject = new SnapShotLive();
		deviceConnect = new DeviceConnect();
		// Hands this bean's parser to the connect helper's inner object. setOhcop here later
		// changes only this bean's field and does not call into deviceConnect again. After a swap,
		// getOhcop() returns the new parser while the helper was given the first one.
		deviceConnect.deviceConnect.setOhcop(ohcop);
		currentHandler = new Handler();
		shutdownHandler = new Handler();
		snapshotHandler = new Handler();
		max = "10";
		min= "-10";
		aupMargin = 35;
		pos1 = 0;
		count = 0;
		currentglobalSpinnerPos = 0;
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
		// Replacing the helper does not re-link the parser, because that link is made only in the
		// constructor.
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

	public Handler getCurrentHandler() {
		return currentHandler;
	}

	public void setCurrentHandler(Handler currentHandler) {
		this.currentHandler = currentHandler;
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

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public int getAupMargin() {
		return aupMargin;
	}

	public void setAupMargin(int aupMargin) {
		this.aupMargin = aupMargin;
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

	public int getCurrentglobalSpinnerPos() {
		return currentglobalSpinnerPos;
	}

	public void setCurrentglobalSpinnerPos(int currentglobalSpinnerPos) {
		this.currentglobalSpinnerPos = currentglobalSpinnerPos;
	}
	
	
}
