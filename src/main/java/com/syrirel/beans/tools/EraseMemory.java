package com.syrirel.beans.tools;

import android.os.Handler;

import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;
import com.syrirel.live_dataActivities.DeviceDiscovery;

/**
 * State for the erase-memory screen. The connection, parser, odin1 and the two request flags are
 * public fields that also have getters and setters. Both paths read and write the same field, so a
 * direct write is seen through the getter and the reverse.
 */
public class EraseMemory {
	
	public NativeL2Cap bt;
	public OhcoParser ohcop;
	/**
	 * odin1 is not set in the constructor and stays null until setOdin1 or a direct write gives it
	 * a value.
	 */
	public String odin1;
	public boolean snapshotRequestReceived;
	public boolean sdMemCall;
	
	/**
	 * The from and to date parts are not set in the constructor and read 0 until their setters
	 * run. Nothing here checks that a day, month or year is in range, or that the from date comes
	 * before the to date.
	 */
	private int eraseFDay;
	private int eraseFMonth;
	private int eraseFYear;
	private int eraseTDay;
	private int eraseTMonth;
	private int eraseTYear;
	private int eraseGlobalSpinnerPos;
	private boolean eraseFromDateCheck;
	private boolean eraseToDateCheck;
	private boolean eraseCloseFlag;
	private boolean socNotConncet;
	private Handler shutdownHandler;
	private Handler snapshotHandler;
	private DeviceDiscovery deviceDiscovery;
	/**
	 * batteryExitFlag, batteryChargeFlag and eraseGlobalSpinnerPos are left out of the
	 * constructor, so they start false, false and 0.
	 */
	private boolean batteryExitFlag;
	private boolean batteryChargeFlag;
	private int dispCount;
	private int cou;
	private int pos1;
	private boolean initEraseDownloadNotResponding;
	private boolean maximumConnection;
	private boolean inavlidStatus;
	
	
	
	
	/**
	 * Each bean builds its own Bluetooth, parser and DeviceDiscovery objects. Two beans share one
	 * only if a setter passes the same instance in.
	 */
	public EraseMemory(){
		bt = new NativeL2Cap();
		ohcop = new OhcoParser();
		snapshotRequestReceived = false;
		sdMemCall = false;
		socNotConncet = false;
		// Both date checks start true here, the opposite of InternalMemory where they start false.
		// The from and to dates count as selected until a setter clears them.
		eraseFromDateCheck = true;
		eraseToDateCheck = true;
		eraseCloseFlag = false;
		// Both Handlers bind to the Looper of the thread running the constructor. Building this
		// bean on a thread without a Looper makes the constructor throw.
		shutdownHandler = new Handler();
		snapshotHandler = new Handler();
		dispCount = 0;
		cou = 0;
		pos1 = 0;
		initEraseDownloadNotResponding = false;
		maximumConnection = false;
		inavlidStatus = false;
		deviceDiscovery = new DeviceDiscovery();
	}
	
	/**
	 * isEraseCloseFlag/setEraseCloseFlag and isErasecloseflag/setErasecloseflag are two accessor
	 * pairs over the one eraseCloseFlag field. A write through either pair is seen through both.
	 */
	public boolean isEraseCloseFlag() {
		return eraseCloseFlag;
	}
	public void setEraseCloseFlag(boolean eraseCloseFlag) {
		this.eraseCloseFlag = eraseCloseFlag;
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
	 * @return pram- string value used to determine the device which it connected.
	 */
	public String getOdin1() {
		return odin1;
	}
	/**
	 * @param odin1 - string value used to determine the device which it connected.
	 */
	public void setOdin1(String odin1) {
		this.odin1 = odin1;
	}
	/**
	 * @return pram- that boolean value determine that snapshot command received or not.
	 */
	public boolean isSnapshotRequestReceived() {
		return snapshotRequestReceived;
	}
	/**
	 * @param snapshotRequestReceived - boolean value used to determine  snapshot request.
	 */
	public void setSnapshotRequestReceived(boolean snapshotRequestReceived) {
		this.snapshotRequestReceived = snapshotRequestReceived;
	}
	/**
	 * @return pram- that boolean value determine that SD card related command is called or not.
	 */
	public boolean isSdMemCall() {
		return sdMemCall;
	}
	/**
	 * @param sdMemCall - boolean value used to determine  SD card related command is called or not.
	 */
	public void setSdMemCall(boolean sdMemCall) {
		this.sdMemCall = sdMemCall;
	}
	/**
	 * @return pram- that boolean value determines whether the link validate valid or not.
	 */
	public boolean isSocNotConncet() {
		return socNotConncet;
	}
	/**
	 * @param socNotConncet - Boolean value determines whether the link validate valid or not.
	 */
	public void setSocNotConncet(boolean socNotConncet) {
		this.socNotConncet = socNotConncet;
	}
	
	/**
	 * @return pram- Integer value which is the date from which the data will be erasing from kit.
	 */
	public int getEraseFDay() {
		return eraseFDay;
	}
	/**
	 * @param eraseFDay - Integer value which is the date from which the data will be erasing from kit.
	 */
	public void setEraseFDay(int eraseFDay) {
		this.eraseFDay = eraseFDay;
	}
	/**
	 * @return pram- Integer value which is the month from which the data will be erasing from kit.
	 */
	public int getEraseFMonth() {
		return eraseFMonth;
	}
	/**
	 * @param eraseFMonth - Integer value which is the month from which the data will be erasing from kit.
	 */
	public void setEraseFMonth(int eraseFMonth) {
		this.eraseFMonth = eraseFMonth;
	}
	/**
	 * @return pram- Integer value which is the year from which the data will be erasing from kit.
	 */
	public int getEraseFYear() {
		return eraseFYear;
	}
	/**
	 * @param eraseFYear - Integer value which is the year from which the data will be erasing from kit.
	 */
	public void setEraseFYear(int eraseFYear) {
		this.eraseFYear = eraseFYear;
	}
	/**
	 * @return pram- Integer value which is the date up to which the data will be erasing from kit.
	 */
	public int getEraseTDay() {
		return eraseTDay;
	}
	/**
	 * @param eraseTDay - Integer value which is the date up to which the data will be erasing from kit.
	 */
	public void setEraseTDay(int eraseTDay) {
		this.eraseTDay = eraseTDay;
	}
	/**
	 * @return pram- Integer value which is the month up to which the data will be erasing from kit.
	 */
	public int getEraseTMonth() {
		return eraseTMonth;
	}
	/**
	 * @param eraseTMonth - Integer value which is the month up to which the data will be erasing from kit.
	 */
	public void setEraseTMonth(int eraseTMonth) {
		this.eraseTMonth = eraseTMonth;
	}
	/**
	 * @return pram- Integer value which is the year up to which the data will be erasing from kit.
	 */
	public int getEraseTYear() {
		return eraseTYear;
	}
	/**
	 * @param eraseTYear - Integer value which is the year up to which the data will be erasing from kit.
	 */
	public void setEraseTYear(int eraseTYear) {
		this.eraseTYear = eraseTYear;
	}
	/**
	 * @return pram- Integer value indicates the erase type like global ,SD card, internal memory or snapshot.
	 */
	public int getEraseGlobalSpinnerPos() {
		return eraseGlobalSpinnerPos;
	}
	/**
	 * @param eraseGlobalSpinnerPos - Integer value indicates the erase type like global ,SD card, internal memory or snapshot.
	 */
	public void setEraseGlobalSpinnerPos(int eraseGlobalSpinnerPos) {
		this.eraseGlobalSpinnerPos = eraseGlobalSpinnerPos;
	}
	/**
	 * @return pram- boolean value that from date is selected or not ( true or false).
	 */
	public boolean isEraseFromDateCheck() {
		return eraseFromDateCheck;
	}
	/**
	 * @param eraseFromDateCheck - boolean value that from date is selected or not ( true or false).
	 */
	public void setEraseFromDateCheck(boolean eraseFromDateCheck) {
		this.eraseFromDateCheck = eraseFromDateCheck;
	}
	/**
	 * @return pram- boolean value that to date is selected or not ( true or false).
	 */
	public boolean isEraseToDateCheck() {
		return eraseToDateCheck;
	}
	/**
	 * @param eraseToDateCheck - boolean value that to date is selected or not ( true or false).
	 */
	public void setEraseToDateCheck(boolean eraseToDateCheck) {
		this.eraseToDateCheck = eraseToDateCheck;
	}
	/**
	 * @return pram- boolean value determine that activity has to close by next activity or by user.
	 */
	public boolean isErasecloseflag() {
		// Same field as isEraseCloseFlag; the two getters always return the same value.
		return eraseCloseFlag;
	}
	/**
	 * @param eraseCloseFlag - boolean value determine that activity has to close by next activity or by user.
	 */
	public void setErasecloseflag(boolean eraseCloseFlag) {
		// Same field as setEraseCloseFlag; whichever setter runs last wins.
		this.eraseCloseFlag = eraseCloseFlag;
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
	 * @return pram- Integer value
	 */
	public int getCou() {
		return cou;
	}

	/**
	 * @param cou
	 *            - Integer value
	 */
	public void setCou(int cou) {
		this.cou = cou;
	}
	/**
	 * @return pram- Integer value
	 */
	public int getPos1() {
		return pos1;
	}

	/**
	 * @param pos1 
	 *            - Integer value
	 */
	public void setPos1(int pos1) {
		this.pos1 = pos1;
	}
	/**
	 * @return pram- boolean value
	 */
	public boolean isInitEraseDownloadNotResponding() {
		return initEraseDownloadNotResponding;
	}

	/**
	 * @param initEraseDownloadNotResponding 
	 *            - boolean value
	 */
	public void setInitEraseDownloadNotResponding(boolean initEraseDownloadNotResponding) {
		this.initEraseDownloadNotResponding = initEraseDownloadNotResponding;
	}
}
