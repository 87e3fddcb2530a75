/*
 * Holds the mutable state an annotation screen shares across its callbacks: a protocol parser, a
 * native L2CAP connection object, a device discovery object, two Android Handlers, status flags
 * and three integer counters. Callers read and replace each value through plain getters and
 * setters. No method checks or couples these values, so every consistency rule lives with the
 * caller. The constructor must run on a thread that has a Looper, because the no-argument Handler
 * constructor binds to the current thread's Looper and throws if there is none.
 */
package com.syrirel.beans.annotation;

import android.os.Handler;

import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;
import com.syrirel.live_dataActivities.DeviceDiscovery;

/**
 * Use:Entity class attributes of Annotation activity.
 */
public class Annotation {

	//Bluetooth.
	private OhcoParser ohcop = null;												//Bluetooth Connection OHCO protocol.
	private NativeL2Cap bt = null;													//Bluetooth connection stream value.

	//Flags
	private boolean maximumConnection; 												//Whether maximum reached or not.
	/**
	 * The constructor leaves this unset, so it starts false by Java's field default, as do the two
	 * battery flags below.
	 */
	private boolean inavlidStatus;

	private boolean snapshotRequestReceived;
	private boolean batteryExitFlag;
	private boolean batteryChargeFlag;

	/**
	 * These three start at 0, and their setters take any int, including negatives, with no range
	 * check.
	 */
	private int atGlobalSpinnerpos;
	private int cou;
	private int pos1;
	
	private boolean notResponding;
	
	//Handlers
	private Handler shutdownHandler;												//Shutdown.
	/**
	 * Both Handlers post onto the Looper of the thread that ran the constructor, so work sent
	 * through them runs on that thread.
	 */
	private Handler snapshotHandler;												//Snapshot.

	//Objects.
	private DeviceDiscovery deviceDiscovery;										//Device Discovery object.
	
	//Constructor
	public Annotation() {
		// Each instance builds its own parser and connection objects. Two beans share one only
		// when a caller passes the same object to their setters.
		ohcop = new OhcoParser();
		bt = new NativeL2Cap();
		snapshotRequestReceived = false;
		shutdownHandler = new Handler();
		snapshotHandler = new Handler();
		maximumConnection = false;
		deviceDiscovery = new DeviceDiscovery();
		
		cou = 0;
		pos1 = 0;
		atGlobalSpinnerpos = 0;
		notResponding = false;
	}
	
	public OhcoParser getOhcop() {
		return ohcop;
	}

	public void setOhcop(OhcoParser ohcop) {
		// Only the reference is replaced; the previous parser object is not touched here.
		this.ohcop = ohcop;
	}

	public NativeL2Cap getBt() {
		return bt;
	}

	public void setBt(NativeL2Cap bt) {
		this.bt = bt;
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

	public boolean isMaximumConnection() {
		return maximumConnection;
	}

	public void setMaximumConnection(boolean maximumConnection) {
		this.maximumConnection = maximumConnection;
	}

	public boolean isInavlidStatus() {
		return inavlidStatus;
	}

	public void setInavlidStatus(boolean inavlidStatus) {
		this.inavlidStatus = inavlidStatus;
	}

	public DeviceDiscovery getDeviceDiscovery() {
		return deviceDiscovery;
	}

	public void setDeviceDiscovery(DeviceDiscovery deviceDiscovery) {
		this.deviceDiscovery = deviceDiscovery;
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

	public int getAtGlobalSpinnerpos() {
		return atGlobalSpinnerpos;
	}

	public void setAtGlobalSpinnerpos(int atGlobalSpinnerpos) {
		this.atGlobalSpinnerpos = atGlobalSpinnerpos;
	}

	public boolean isNotResponding() {
		return notResponding;
	}

	public void setNotResponding(boolean notResponding) {
		this.notResponding = notResponding;
	}
	
}
