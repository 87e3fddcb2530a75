/*
 * Keeps snapshot screen state: a recording details object, its own OhcoParser and NativeL2Cap, a
 * Handler, flags, ints and a String, plus an OhcoCommonHeader held in a static field that all
 * instances share. Each constructor call makes a new header, stores it in that static field, and
 * then creates the recording details as an inner-class instance of that header. Each Snapshot's
 * details therefore stay bound to the header that was current when it was built. A later
 * setOHCOObject call or another construction changes the shared header but does not rebind details
 * already created.
 */
package com.syrirel.beans.setup;

import android.os.Handler;

import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoCommonHeader;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;

public class Snapshot {
	/**
	 * Null until the first Snapshot is constructed or setOHCOObject is called, so the static
	 * getter can return null.
	 */
	private static OhcoCommonHeader OHCOObject = null;

	private Macros.RECORDING_DETAILS m_pRecordingDetails = null;
	private OhcoParser ohcop = null;
	private NativeL2Cap bt = null;

	private boolean dirtyFlag;
	/**
	 * snapHold, snapProg, clickFlag and the two battery flags are not set in the constructor, so
	 * they start at 0, null and false.
	 */
	private int snapHold;
	private String snapProg;
	private boolean chkFlag;

	private boolean initNotResponding;

	private int initValue;
	private boolean clickFlag;
	private Handler snapshotHandler = null;

	private boolean batteryExitFlag;
	private boolean batteryChargeFlag;
	public Snapshot() {
		OHCOObject = new OhcoCommonHeader();
		// This must follow the line above, because the qualified new needs a non-null header as
		// its outer instance and would throw NullPointerException if OHCOObject were still null.
		m_pRecordingDetails = OHCOObject.new RECORDING_DETAILS();
		ohcop = new OhcoParser();
		bt = new NativeL2Cap();

		dirtyFlag = false;
		chkFlag = false;

		initNotResponding = false;
		initValue = 0;

		chkFlag = false;
		// The no-argument Handler uses the Looper of the constructing thread, so construction on a
		// thread without one throws.
		snapshotHandler = new Handler();
	}

	// OHCO

	/**
	 * @return the oHCOObject
	 */
	public static OhcoCommonHeader getOHCOObject() {
		return OHCOObject;
	}

	/**
	 * @param oHCOObject
	 *            the oHCOObject to set
	 */
	public static void setOHCOObject(OhcoCommonHeader oHCOObject) {
		OHCOObject = oHCOObject;
	}

	/**
	 * @return the m_pRecordingDetails
	 */
	public Macros.RECORDING_DETAILS getM_pRecordingDetails() {
		return m_pRecordingDetails;
	}

	/**
	 * @param m_pRecordingDetails
	 *            the m_pRecordingDetails to set
	 */
	public void setM_pRecordingDetails(Macros.RECORDING_DETAILS m_pRecordingDetails) {
		this.m_pRecordingDetails = m_pRecordingDetails;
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

	public boolean isDirtyFlag() {
		return dirtyFlag;
	}

	public void setDirtyFlag(boolean dirtyFlag) {
		this.dirtyFlag = dirtyFlag;
	}

	public int getSnapHold() {
		return snapHold;
	}

	public void setSnapHold(int snapHold) {
		this.snapHold = snapHold;
	}

	public String getSnapProg() {
		return snapProg;
	}

	public void setSnapProg(String snapProg) {
		this.snapProg = snapProg;
	}

	public boolean isChkFlag() {
		return chkFlag;
	}

	public void setChkFlag(boolean chkFlag) {
		this.chkFlag = chkFlag;
	}

	public boolean isInitNotResponding() {
		return initNotResponding;
	}

	public void setInitNotResponding(boolean initNotResponding) {
		this.initNotResponding = initNotResponding;
	}

	public int getInitValue() {
		return initValue;
	}

	public void setInitValue(int initValue) {
		this.initValue = initValue;
	}

	public boolean isClickFlag() {
		return clickFlag;
	}

	public void setClickFlag(boolean clickFlag) {
		this.clickFlag = clickFlag;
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
