/*
 * Keeps one instance's connection, parser, handlers and helper objects together with string scale
 * limits, integer magnitudes and peaks, a spinner position, counters and flags, all reached
 * through plain getters and setters. The constructor builds each object and resets the counters
 * and flags. It creates deviceConnect without passing it the parser it builds. The string scale
 * limits and the topology text stay null, and the magnitudes and peaks stay 0, until their setters
 * run.
 */
package com.syrirel.beans.live;

import android.os.Handler;

import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;
import com.syrirel.live_dataActivities.DeviceConnect;
import com.syrirel.live_dataActivities.DeviceDiscovery;
import com.syrirel.setupActivities.SnapShotLive;
import com.syrirel.toolsActivities.ShutDown;

public class Scope {


	private OhcoParser ohcop = null ;
	private NativeL2Cap bt= null;
	private boolean batteryExitFlag;
	private boolean batteryChargeFlag;
	private DeviceDiscovery deviceDiscovery = null;
	private DeviceConnect  deviceConnect= null;
	private ShutDown shutDownObject = null;
	private SnapShotLive  snapshotObject = null;
	/**
	 * Three handlers declared in one statement; the constructor creates all of them, and each can
	 * be replaced on its own through its setter.
	 */
	private Handler scopeHandler = null, 
			shutdownHandler = null, 
			snapshotHandler = null;
	private boolean snapshotRequestReceived=false;
	private int pos1=0,
			count=0;
	/**
	 * All five strings start null and the constructor does not set them, so callers must check or
	 * set them before parsing or comparing.
	 */
	private String voltScaleMax,
			voltScaleMin,
			currentScaleMax,
			currentScaleMin,power_topology;
	/**
	 * Magnitudes and peaks default to 0, the constructor never sets them, and their setters accept
	 * any int.
	 */
	private int m_VoltMagnitude,
			m_CurrMagnitude,
			scopeGlobalSpinnerPos,
			m_CurrentPeak,
			m_VoltagePeak;
	/**
	 * Has no initializer; the constructor sets it true, so a new instance starts out as plotted.
	 */
	private boolean scopeViewDetailsPlotted;
	private int mPlotDetailsScopeViewDetailsVoltVal = 0;
	private int mPlotDetailsScopeViewDetailsCurrentVal = 0;

	public Scope() {
		// Each instance owns a new native object and parser, and nothing here shares them with
		// other instances.
		bt = new NativeL2Cap();
		ohcop = new OhcoParser();
		deviceDiscovery = new DeviceDiscovery();
		shutDownObject = new ShutDown();
		snapshotObject = new SnapShotLive();
		// This constructor does not hand the parser built above to deviceConnect, so the two are
		// linked only if a caller does so.
		deviceConnect = new DeviceConnect();
		// Handlers bind to the calling thread's Looper, so constructing Scope on a thread without
		// one makes the Handler constructor throw.
		scopeHandler = new Handler();
		shutdownHandler = new Handler();
		snapshotHandler = new Handler();
		snapshotRequestReceived = false;
		pos1=0;
		count=0;
		scopeGlobalSpinnerPos=0;
		// scopeViewDetailsPlotted is the only field that gets a start value other than its default
		// here.
		scopeViewDetailsPlotted=true;
		mPlotDetailsScopeViewDetailsVoltVal = 0;
		mPlotDetailsScopeViewDetailsCurrentVal = 0;
	}



	public OhcoParser getOhcop() {
		return ohcop;
	}

	/**
	 * Replaces only this holder's parser and leaves deviceConnect untouched.
	 */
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

	public Handler getScopeHandler() {
		return scopeHandler;
	}

	public void setScopeHandler(Handler scopeHandler) {
		this.scopeHandler = scopeHandler;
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

	public boolean isSnapshotRequestReceived() {
		return snapshotRequestReceived;
	}

	public void setSnapshotRequestReceived(boolean snapshotRequestReceived) {
		this.snapshotRequestReceived = snapshotRequestReceived;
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

	public String getVoltScaleMax() {
		return voltScaleMax;
	}

	public void setVoltScaleMax(String voltScaleMax) {
		this.voltScaleMax = voltScaleMax;
	}

	public String getVoltScaleMin() {
		return voltScaleMin;
	}

	public void setVoltScaleMin(String voltScaleMin) {
		this.voltScaleMin = voltScaleMin;
	}

	public String getCurrentScaleMax() {
		return currentScaleMax;
	}

	public void setCurrentScaleMax(String currentScaleMax) {
		this.currentScaleMax = currentScaleMax;
	}

	public String getCurrentScaleMin() {
		return currentScaleMin;
	}

	public void setCurrentScaleMin(String currentScaleMin) {
		this.currentScaleMin = currentScaleMin;
	}

	public int getM_VoltMagnitude() {
		return m_VoltMagnitude;
	}

	public void setM_VoltMagnitude(int m_VoltMagnitude) {
		this.m_VoltMagnitude = m_VoltMagnitude;
	}

	public int getM_CurrMagnitude() {
		return m_CurrMagnitude;
	}

	public void setM_CurrMagnitude(int m_CurrMagnitude) {
		this.m_CurrMagnitude = m_CurrMagnitude;
	}

	public int getScopeGlobalSpinnerPos() {
		return scopeGlobalSpinnerPos;
	}

	public void setScopeGlobalSpinnerPos(int scopeGlobalSpinnerPos) {
		this.scopeGlobalSpinnerPos = scopeGlobalSpinnerPos;
	}

	public int getM_CurrentPeak() {
		return m_CurrentPeak;
	}

	public void setM_CurrentPeak(int m_CurrentPeak) {
		this.m_CurrentPeak = m_CurrentPeak;
	}

	public int getM_VoltagePeak() {
		return m_VoltagePeak;
	}

	public void setM_VoltagePeak(int m_VoltagePeak) {
		this.m_VoltagePeak = m_VoltagePeak;
	}

	public boolean isScopeViewDetailsPlotted() {
		return scopeViewDetailsPlotted;
	}

	public void setScopeViewDetailsPlotted(boolean scopeViewDetailsPlotted) {
		this.scopeViewDetailsPlotted = scopeViewDetailsPlotted;
	}

	public int getmPlotDetailsScopeViewDetailsVoltVal() {
		return mPlotDetailsScopeViewDetailsVoltVal;
	}

	public void setmPlotDetailsScopeViewDetailsVoltVal(
			int mPlotDetailsScopeViewDetailsVoltVal) {
		this.mPlotDetailsScopeViewDetailsVoltVal = mPlotDetailsScopeViewDetailsVoltVal;
	}

	public int getmPlotDetailsScopeViewDetailsCurrentVal() {
		return mPlotDetailsScopeViewDetailsCurrentVal;
	}

	public void setmPlotDetailsScopeViewDetailsCurrentVal(
			int mPlotDetailsScopeViewDetailsCurrentVal) {
		this.mPlotDetailsScopeViewDetailsCurrentVal = mPlotDetailsScopeViewDetailsCurrentVal;
	}

	public String getPower_topology() {
		return power_topology;
	}

	/**
	 * Stored as given, including null, with no check of its value.
	 */
	public void setPower_topology(String power_topology) {
		this.power_topology = power_topology;
	}



}
