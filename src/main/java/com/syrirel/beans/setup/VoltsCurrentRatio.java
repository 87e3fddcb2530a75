package com.syrirel.beans.setup;

import android.os.Handler;

import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;

/**
 * Holds the state for the volts/current ratio screen: link and parser objects, input and button
 * flags, and the hold and progress values read from the kit. It has no logic. Since every field is
 * private, only the constructor and the setters change them.
 */
public class VoltsCurrentRatio {
	private OhcoParser ohcop;
	private NativeL2Cap bt;
	private boolean batteryExitFlag;
	/**
	 * batteryExitFlag and batteryChargeFlag are not set in the constructor, so they start at the
	 * Java default of false.
	 */
	private boolean batteryChargeFlag;
	/**
	 * voltsHold is not set in the constructor and reads 0 until setVoltsHold runs. voltProg
	 * likewise stays null until set, so code that shows it must handle null.
	 */
	private int voltsHold;
	private String voltProg;
	private Handler voltCurrentHandler;


	/**
	 * @return pram- bluetooth object ( com.syrirel.jni.l2cap.NativeL2Cap ).
	 */
	public NativeL2Cap getBt() {
		return bt;
	}

	/**
	 * @param bt
	 *            - bluetooth object ( com.syrirel.jni.l2cap.NativeL2Cap ).
	 */
	public void setBt(NativeL2Cap bt) {
		this.bt = bt;
	}

	private boolean validNumber ,chkFlag,clickFlag,notResponding,flag;

	/**
	 * @return pram- boolean value used to check entered Input value is valid
	 *         number or not.
	 */
	public boolean isValidNumber() {
		return validNumber;
	}

	/**
	 * @param validNumber
	 *            - boolean value used to check entered Input value is valid
	 *            number or not.
	 */
	public void setValidNumber(boolean validNumber) {
		this.validNumber = validNumber;
	}

	public boolean isChkFlag() {
		return chkFlag;
	}

	public void setChkFlag(boolean chkFlag) {
		this.chkFlag = chkFlag;
	}

	/**
	 * @return pram- the boolean value used to identify whether the clear
	 *         button clicked or not
	 */
	public boolean isClickFlag() {
		return clickFlag;
	}

	/**
	 * @param clickFlag
	 *            - boolean value used to identify whether the clear button
	 *            clicked or not
	 */
	public void setClickFlag(boolean clickFlag) {
		this.clickFlag = clickFlag;
	}

	/**
	 * @return pram- boolean value used to validate command.
	 */
	public boolean isNotResponding() {
		return notResponding;
	}

	/**
	 * @param notResponding
	 *            - boolean value used to validate command.
	 */
	public void setNotResponding(boolean notResponding) {
		this.notResponding = notResponding;
	}

	/**
	 * @return pram- boolean value used to check Exit button clicked or not.
	 */
	public boolean isFlag() {
		return flag;
	}

	/**
	 * @param flag
	 *            - boolean value used to check Exit button clicked or not.
	 */
	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	private int voltCount;

	/**
	 * @return pram- Integer value comes from kit.
	 */
	public int getVoltCount() {
		return voltCount;
	}

	/**
	 * @param voltCount
	 *            the integer value comes from kit
	 */
	public void setVoltCount(int voltCount) {
		this.voltCount = voltCount;
	}

	private boolean dirtyFlag;

	/**
	 * @return pram- that boolean value determines whether the link validate
	 *         valid or not.
	 */
	public boolean isDirtyFlag() {
		return dirtyFlag;
	}

	/**
	 * @param dirtyFlag
	 *            - boolean value determines whether the link validate valid or
	 *            not.
	 */
	public void setDirtyFlag(boolean dirtyFlag) {
		this.dirtyFlag = dirtyFlag;
	}

	/**
	 * Initialize the values.
	 */
	public VoltsCurrentRatio() {
		// The parser and Bluetooth object are created here, so the getters return a non-null
		// object unless a setter passes null in.
		ohcop = new OhcoParser();
		bt = new NativeL2Cap();
		// validNumber starts true, so input counts as valid until a check sets it false. The other
		// flags and voltCount start false or 0.
		validNumber = true;
		chkFlag = false;
		clickFlag = false;
		notResponding = false;
		flag = false;
		voltCount = 0;
		dirtyFlag = false;

		// The no-argument Handler binds to the Looper of the thread running this constructor. The
		// bean must be built on a thread that has a Looper, normally the UI thread, or the
		// constructor throws.
		voltCurrentHandler = new Handler();
	}

	/**
	 * @return pram- the integer value comes from kit used to show leds while
	 *         recording
	 */
	public int getVoltsHold() {
		return voltsHold;
	}

	/**
	 * @param voltsHold
	 *            the integer value comes from kit used to show leds while
	 *            recording
	 */
	public void setVoltsHold(int voltsHold) {
		this.voltsHold = voltsHold;
	}

	/**
	 * @return pram- the voltage value used to show in screen while recording.
	 */
	public String getVoltProg() {
		return voltProg;
	}

	/**
	 * @param voltProg
	 *            - the voltage value used to show in screen while recording.
	 */
	public void setVoltProg(String voltProg) {
		this.voltProg = voltProg;
	}

	/**
	 * @return pram- Handler class object.
	 */
	public Handler getVoltCurrentHandler() {
		return voltCurrentHandler;
	}

	/**
	 * @param voltCurrentHandler
	 *            - Handler class object.
	 */
	public void setVoltCurrentHandler(Handler voltCurrentHandler) {
		this.voltCurrentHandler = voltCurrentHandler;
	}

	/**
	 * @return boolean value
	 */
	public boolean isBatteryExitFlag() {
		return batteryExitFlag;
	}

	/**
	 * @param batteryExitFlag
	 *          boolean value
	 */
	public void setBatteryExitFlag(boolean batteryExitFlag) {
		this.batteryExitFlag = batteryExitFlag;
	}

	/**
	 * @return boolean value
	 */

	public boolean isBatteryChargeFlag() {
		return batteryChargeFlag;
	}

	/**
	 * @param batteryChargeFlag
	 *           boolean
	 */
	public void setBatteryChargeFlag(boolean batteryChargeFlag) {
		this.batteryChargeFlag = batteryChargeFlag;
	}

	/**
	 * @return pram- OhcoParser object used to send commands to kit or read
	 *         result came from kit.
	 */
	public OhcoParser getOhcop() {
		return ohcop;
	}

	/**
	 * @param ohcop
	 *            - OhcoParser object used to send commands to kit or read
	 *            result came from kit.
	 */
	public void setOhcop(OhcoParser ohcop) {
		this.ohcop = ohcop;
	}

}
