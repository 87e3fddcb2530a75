/*
 * Gathers state for the setup screen: its own NativeL2Cap, OhcoParser and DeviceDiscovery, two
 * Android Handlers, counters and position values, and several flags. Each accessor only stores or
 * returns a field with no checks, so the meaning and order of updates rest with the callers. The
 * constructor builds both Handlers with no Looper argument, so Setup must be created on a thread
 * that has a Looper. It also constructs a new DeviceDiscovery each time, which the instance keeps
 * until setDeviceDiscovery replaces it.
 */
package com.syrirel.beans.setup;

import android.os.Handler;

import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;
import com.syrirel.live_dataActivities.DeviceDiscovery;

public class Setup 
{
	private NativeL2Cap bt = null;
	private OhcoParser ohcop = null;
	/**
	 * The constructor leaves this null, unlike the numeric fields, so callers must handle null
	 * until setActString runs.
	 */
	private String actString;
	private int typeBar = 0;
	private boolean snapshotRequestReceived;
	/**
	 * Both handlers start null here and are replaced in the constructor, so they are non-null
	 * after construction unless a setter is given null.
	 */
	private Handler shutdownHandler = null;
	private Handler snapshotHandler = null;
	/**
	 * dispCount, pos1, count and setupGlobalSpinnerpos all start at 0 and are plain ints, so no
	 * bounds are enforced here.
	 */
	private int dispCount;
	private int pos1;
	private int count;
	private boolean maximumConnection;
	private boolean inavlidStatus ; 
	private DeviceDiscovery deviceDiscovery = null;
	/**
	 * The constructor does not set either battery flag, so both start false by Java default.
	 */
	private boolean batteryExitFlag;
	private boolean batteryChargeFlag;
	private int setupGlobalSpinnerpos;
	
	public Setup() 
	{
		bt = new NativeL2Cap();
		ohcop = new OhcoParser();
		typeBar = 0;
		snapshotRequestReceived = false;
		shutdownHandler = new Handler();
		snapshotHandler = new Handler();
		dispCount = 0;
		pos1=0;
		count=0;
		maximumConnection = false;
		inavlidStatus = false;
		deviceDiscovery = new DeviceDiscovery();
		setupGlobalSpinnerpos=0;
	}

	public NativeL2Cap getBt() 
	{
		return bt;
	}

	public void setBt(NativeL2Cap bt) 
	{
		this.bt = bt;
	}

	public OhcoParser getOhcop() 
	{
		return ohcop;
	}

	public void setOhcop(OhcoParser ohcop)
	{
		this.ohcop = ohcop;
	}

	public String getActString() 
	{
		return actString;
	}

	public void setActString(String actString) 
	{
		this.actString = actString;
	}

	public int getTypeBar() 
	{
		return typeBar;
	}

	public void setTypeBar(int typeBar) 
	{
		this.typeBar = typeBar;
	}

	public boolean isSnapshotRequestReceived() 
	{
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

	public int getDispCount() {
		return dispCount;
	}

	public void setDispCount(int dispCount) {
		this.dispCount = dispCount;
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

	public int getSetupGlobalSpinnerpos() {
		return setupGlobalSpinnerpos;
	}

	public void setSetupGlobalSpinnerpos(int setupGlobalSpinnerpos) {
		this.setupGlobalSpinnerpos = setupGlobalSpinnerpos;
	}
	
	
	
	
}
