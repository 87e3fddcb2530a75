package com.syrirel.beans.tools;

import android.os.Handler;

import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;
import com.syrirel.live_dataActivities.DeviceDiscovery;

/**
 * State for the internal-memory download screen. It carries the same connection, parser, Handler
 * and DeviceDiscovery set as EraseMemory, but every field is private, so changes go through the
 * setters.
 */
public class InternalMemory {
	private boolean imProgressFlag;
	private boolean notConnecSoc;
	private int imGlobalSpinnerPos;
	private int pos1;
	private int count;
	private boolean notResponing;
	private boolean fromDateCheck;
	private boolean toDateCheck;
	private boolean fromTimeCheck;
	private boolean toTimeCheck;
	/**
	 * batteryExitFlag and batteryChargeFlag are not touched by the constructor and keep the Java
	 * default of false.
	 */
	private boolean batteryExitFlag;
	private boolean batteryChargeFlag;
	private NativeL2Cap bt;
	private OhcoParser ohcop;
	private Handler shutdownHandler;
	private Handler snapshotHandler;
	private DeviceDiscovery deviceDiscovery;
	/**
	 * dispCount gets 0 at its declaration, which runs before the constructor body. The constructor
	 * does not set it again.
	 */
	private int dispCount = 0;
	private boolean maximumConnection;
	private boolean inavlidStatus;
	
	/**
	 * Each bean gets its own Bluetooth, parser and DeviceDiscovery objects. They are shared with
	 * another bean only if a setter passes the same instance in.
	 */
	public InternalMemory(){
		bt = new NativeL2Cap();
		ohcop = new OhcoParser();
		pos1 = 0;
		count = 0;
		// Both Handlers bind to the Looper of the thread running this constructor, so the bean
		// must be built on a thread that has one or construction throws.
		shutdownHandler = new Handler();
		snapshotHandler = new Handler();
		deviceDiscovery = new DeviceDiscovery();
		imProgressFlag = false;
		notConnecSoc = false;
		// imGlobalSpinnerPos starts at 0, the first spinner position, until a setter changes it.
		imGlobalSpinnerPos = 0;
		notResponing = false;
		// The date and time checks all start false, the opposite of EraseMemory, so no range end
		// counts as selected until a setter marks it.
		fromDateCheck = false;
		toDateCheck = false;
		fromTimeCheck = false;
		toTimeCheck = false;
		maximumConnection = false;
		inavlidStatus = false;
	}
	
	/**
	 * @return pram- OhcoParser object used to send commands to kit or read result came from kit.
	 */
	public OhcoParser getOhcop() {
		return ohcop;
	}
	/**
	 * @param ohcop - OhcoParser object used to send commands to kit or read result came from kit.
	 */
	public void setOhcop(OhcoParser ohcop) {
		this.ohcop = ohcop;
	}
	/**
	 * @return pram- bluetooth object ( com.syrirel.jni.l2cap.NativeL2Cap ).
	 */
	public NativeL2Cap getBt() {
		return bt;
	}
	/**
	 * @param bt - bluetooth object ( com.syrirel.jni.l2cap.NativeL2Cap ).
	 */
	public void setBt(NativeL2Cap bt) {
		this.bt = bt;
	}
	/**
	 * @return pram- boolean value used to identify that progress command came from kit or not.
	 */
	public boolean isImProgressFlag() {
		return imProgressFlag;
	}
	/**
	 * @param imProgressFlag - boolean value used to identify that progress command came from kit or not.
	 */
	public void setImProgressFlag(boolean imProgressFlag) {
		this.imProgressFlag = imProgressFlag;
	}
	/**
	 * @return pram- boolean value used to identify the bluetooth object (socket) is opened or not
	 */
	public boolean isNotConnecSoc() {
		return notConnecSoc;
	}
	/**
	 * @param notConnecSoc -  boolean value used to identify the bluetooth object (socket) is opened or not
	 */
	public void setNotConnecSoc(boolean notConnecSoc) {
		this.notConnecSoc = notConnecSoc;
	}

	/**
	 * @return pram- Integer value indicates the download type like global ,SD card, internal memory or snapshot.
	 */
	public int getImGlobalSpinnerPos() {
		return imGlobalSpinnerPos;
	}
	/**
	 * @param imGlobalSpinnerPos - Integer value indicates the download type like global ,SD card, internal memory or snapshot.
	 */
	public void setImGlobalSpinnerPos(int imGlobalSpinnerPos) {
		this.imGlobalSpinnerPos = imGlobalSpinnerPos;
	}
	/**
	 * @return pram- Integer value used to show corresponding UI.
	 */
	public int getPos1() {
		return pos1;
	}
	/**
	 * @param pos1 - Integer value used to show corresponding UI.
	 */
	public void setPos1(int pos1) {
		this.pos1 = pos1;
	}
	/**
	 * @return pram- Integer value used to show corresponding UI for avg max and max min.
	 */
	
	public int getCount() {
		return count;
	}
	/**
	 * @param count - Integer value used to show corresponding UI for avg max and max min.
	 */
	public void setCount(int count) {
		this.count = count;
	}
	/**
	 * @return boolean value used to validate command.
	 */
	public boolean isNotResponing() {
		return notResponing;
	}
	/**
	 * @param notResponing - boolean value used to validate command.
	 */
	public void setNotResponing(boolean notResponing) {
		this.notResponing = notResponing;
	}
	/**
	 * @return pram- boolean value checks from date is selected or not.
	 */
	public boolean isFromDateCheck() {
		return fromDateCheck;
	}
	/**
	 * @param fromDateCheck - boolean value checks from date is selected or not.
	 */
	public void setFromDateCheck(boolean fromDateCheck) {
		this.fromDateCheck = fromDateCheck;
	}
	/**
	 * @return pram- boolean value checks to date is selected or not.
	 */
	public boolean isToDateCheck() {
		return toDateCheck;
	}
	/**
	 * @param toDateCheck - boolean value checks to date is selected or not.
	 */
	public void setToDateCheck(boolean toDateCheck) {
		this.toDateCheck = toDateCheck;
	}
	/**
	 * @return pram- boolean value checks from time is selected or not.
	 */
	public boolean isFromTimeCheck() {
		return fromTimeCheck;
	}
	/**
	 * @param fromTimeCheck - boolean value checks from time is selected or not.
	 */
	public void setFromTimeCheck(boolean fromTimeCheck) {
		this.fromTimeCheck = fromTimeCheck;
	}
	/**
	 * @return pram- boolean value checks to time is selected or not.
	 */
	public boolean isToTimeCheck() {
		return toTimeCheck;
	}
	/**
	 * @param toTimeCheck - boolean value checks to time is selected or not.
	 */
	public void setToTimeCheck(boolean toTimeCheck) {
		this.toTimeCheck = toTimeCheck;
	}
	
	/**
	 * @return pram- boolean value
	 */
	public boolean isBatteryExitFlag() {
		return batteryExitFlag;
	}

	/**
	 * @param batteryExitFlag
	 *            - boolean value
	 */
	public void setBatteryExitFlag(boolean batteryExitFlag) {
		this.batteryExitFlag = batteryExitFlag;
	}

	/**
	 * @return pram- boolean value
	 */
	public boolean isBatteryChargeFlag() {
		return batteryChargeFlag;
	}

	/**
	 * @param batteryChargeFlag
	 *            - boolean value
	 */
	public void setBatteryChargeFlag(boolean batteryChargeFlag) {
		this.batteryChargeFlag = batteryChargeFlag;
	}
	/**
	 * @return pram- Handler class object
	 */
	public Handler getShutdownHandler() {
		return shutdownHandler;
	}

	/**
	 * @param shutdownHandler
	 *            - Handler class object
	 */
	public void setShutdownHandler(Handler shutdownHandler) {
		this.shutdownHandler = shutdownHandler;
	}
	/**
	 * @return pram- Handler class object
	 */
	public Handler getSnapshotHandler() {
		return snapshotHandler;
	}

	/**
	 * @param snapshotHandler
	 *            - Handler class object
	 */
	public void setSnapshotHandler(Handler snapshotHandler) {
		this.snapshotHandler = snapshotHandler;
	}
	/**
	 * @return pram- DeviceDiscovery class object
	 */
	public DeviceDiscovery getDeviceDiscovery() {
		return deviceDiscovery;
	}

	/**
	 * @param deviceDiscovery
	 *            - DeviceDiscovery class object
	 */
	public void setDeviceDiscovery(DeviceDiscovery deviceDiscovery) {
		this.deviceDiscovery = deviceDiscovery;
	}
	/**
	 * @return pram- Integer value
	 */
	public int getDispCount() {
		return dispCount;
	}
	/**
	 * @param dispCount
	 *            - Integer value
	 */
	public void setDispCount(int dispCount) {
		this.dispCount = dispCount;
	}
	/**
	 * @return boolean value
	 */
	public boolean isMaximumConnection() {
		return maximumConnection;
	}
	/**
	 * @param maximumConnection
	 *            - boolean value
	 */
	public void setMaximumConnection(boolean maximumConnection) {
		this.maximumConnection = maximumConnection;
	}
	/**
	 * @return boolean value
	 */
	public boolean isInavlidStatus() {
		return inavlidStatus;
	}
	/**
	 * @param inavlidStatus
	 *            - boolean value
	 */
	public void setInavlidStatus(boolean inavlidStatus) {
		this.inavlidStatus = inavlidStatus;
	}

	
}
