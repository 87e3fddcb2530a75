package com.syrirel.beans.tools;

import android.os.Handler;

import com.syrirel.jni.l2cap.NativeL2Cap;

/**
 * State for the SD card screen. Unlike the other beans it holds no parser or DeviceDiscovery, only
 * the Bluetooth object and one Handler.
 */
public class SdMemory {
	private NativeL2Cap bt;
	private boolean batteryExitFlag;
	private boolean batteryChargeFlag;
	private boolean validFilename;
	private boolean sdFlagRecv;
	private String strFilename;
	private Handler SDHandler;
	/**
	 * activityName is set to empty here and again in the constructor, so it is not null unless a
	 * setter passes null.
	 */
	private String activityName = "";
	private boolean noSdCard;
	private String fileToDel;
	private boolean insufficientSpace;
	private boolean SDFlag;
	public SdMemory(){
		bt = new NativeL2Cap();
		validFilename = true;
		sdFlagRecv = false;
		// strFilename starts empty rather than null. fileToDel is never set in the constructor and
		// starts null.
		strFilename = "";
		// The Handler binds to the Looper of the constructing thread, so building this bean on a
		// thread without a Looper makes the constructor throw.
		SDHandler = new  Handler();
		activityName ="";
		// noSdCard, validFilename and SDFlag start true and insufficientSpace starts false. Until
		// a setter changes them, the card counts as absent and the filename as valid.
		noSdCard = true;
		insufficientSpace = false;
		SDFlag = true;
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
	 * @return pram- boolean value
	 */
	public boolean isBatteryExitFlag() {
		return batteryExitFlag;
	}
	/**
	 * @param batteryExitFlag - boolean value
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
	 * @param batteryChargeFlag - boolean value
	 */
	public void setBatteryChargeFlag(boolean batteryChargeFlag) {
		this.batteryChargeFlag = batteryChargeFlag;
	}
	/**
	 * @return pram- that boolean value determine that entered filename is valid or not
	 */
	public boolean isValidFilename() {
		return validFilename;
	}
	/**
	 * @param validFilename - boolean value determine that entered filename is valid or not
	 */
	public void setValidFilename(boolean validFilename) {
		this.validFilename = validFilename;
	}
	/**
	 * @return pram- that boolean value determine that sd card call command came from kit or not
	 */
	public boolean isSdFlagRecv() {
		return sdFlagRecv;
	}
	/**
	 * @param sdFlagRecv -  boolean value determine that sd card call command came from kit or not
	 */
	public void setSdFlagRecv(boolean sdFlagRecv) {
		this.sdFlagRecv = sdFlagRecv;
	}
	/**
	 * @return pram- string value which contains the file name
	 */
	public String getStrFilename() {
		return strFilename;
	}
	/**
	 * @param strFilename -  string value which contains the file name
	 */
	public void setStrFilename(String strFilename) {
		this.strFilename = strFilename;
	}
	/**
	 * @return pram- Handler class object
	 */
	public Handler getSDHandler() {
		return SDHandler;
	}
	/**
	 * @param sDHandler - Handler class object
	 */
	public void setSDHandler(Handler sDHandler) {
		// The parameter sDHandler differs from the field SDHandler only in case, so this plain
		// assignment writes the field without needing this.
		SDHandler = sDHandler;
	}
	/**
	 * @return pram- that string value which contains the activity name.
	 */
	public String getActivityName() {
		return activityName;
	}
	/**
	 * @param activityName -  string value which contains the activity name.
	 */
	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
	/**
	 * @return pram- that boolean value determine that kit contains Insert card or not ( true / false)
	 */
	public boolean isNoSdCard() {
		return noSdCard;
	}
	/**
	 * @param noSdCard - boolean value determine that kit contains Insert card or not ( true / false)
	 */
	public void setNoSdCard(boolean noSdCard) {
		this.noSdCard = noSdCard;
	}
	/**
	 * @return pram- that string used to determine where downloading and deleting files are same
	 */
	public String getFileToDel() {
		return fileToDel;
	}
	/**
	 * @param fileToDel - string used to determine where downloading and deleting files are same
	 */
	public void setFileToDel(String fileToDel) {
		this.fileToDel = fileToDel;
	}
	/**
	 * @return pram- that boolean value determines that insufficient space in sd card and kit
	 */
	public boolean isInsufficientSpace() {
		return insufficientSpace;
	}
	/**
	 * @param insufficientSpace -  boolean value determines that insufficient space in sd card and kit
	 */
	public void setInsufficientSpace(boolean insufficientSpace) {
		this.insufficientSpace = insufficientSpace;
	}
	/**
	 * @return pram- boolean values indicates the progress command come from kit or not
	 */
	public boolean isSDFlag() {
		return SDFlag;
	}
	/**
	 * @param sDFlag - boolean values indicates the progress command come from kit or not
	 */
	public void setSDFlag(boolean sDFlag) {
		SDFlag = sDFlag;
	}
}
