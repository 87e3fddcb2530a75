/*
 * Keeps the state of a nominal frequency, voltage and power setup step: numeric and string forms
 * of frequency and voltage, display texts, flags, and several groups of selection indexes, along
 * with its own NativeL2Cap, OhcoParser and an Android Handler. The class only stores values; each
 * setter writes its argument as given, and nothing here compares the initial, updated or modified
 * selections, so any change detection lives with the callers. The constructor creates a Handler
 * with no Looper argument, so an instance must be built on a thread that has a Looper, such as the
 * main thread, or construction throws.
 */
package com.syrirel.beans.setup;

import android.os.Handler;

import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;

public class NominalPower {
	
	private OhcoParser ohcop = null;
	private NativeL2Cap bt = null;
	private float m_Frequency;
	private float m_NominalVolts;
	/**
	 * Starts null while m_NominalVoltsStr starts empty, so callers that read the frequency string
	 * before it is set must handle null.
	 */
	private String m_FrequencyStr;
	private String m_NominalVoltsStr = "";

	
	/**
	 * These three display texts start null and stay null until their setters run.
	 */
	private String frequencyText = null;
	private String voltageText = null;
	private String powerText = null;
	
	private boolean freqFlag;
	private boolean voltFlag;
	private boolean powerTestFlag;
	private boolean chkflag;
	private boolean NotResponding;
	/**
	 * Three groups of selection indexes are kept side by side: init*, initial* and updated*, plus
	 * modifiedPowerSelection. All start at 0 and are only stored and returned.
	 */
	private int initFreqSelection;
	private int initVoltSelection;
	private int initPowerSelection;
	
	private int initialFreqSelection;
	private int initialVoltSelection;
	private int initialPowerSelection;
	
	private int updatedFreqSelection;
	private int updatedVoltSelection;
	private int updatedPowerSelection;
	private int modifiedPowerSelection;
	
private boolean checkFlag = false;
	private boolean dirtyFlag = false;
	/**
	 * The constructor replaces the Handler made by this initializer, so each instance creates two
	 * and keeps the second; both bind to the Looper of the constructing thread.
	 */
	private Handler nominalHandler = new Handler();
	/**
	 * nominalHold, nominalProg and the two battery flags get no explicit start value, so they
	 * begin at 0, null and false.
	 */
	private int nominalHold;
	private String nominalProg;
	private boolean batteryExitFlag;
	private boolean batteryChargeFlag;

	
	/**
	 * Sets each flag and selection index it lists to false or 0, the values Java would already
	 * give, and builds fresh protocol helpers so that no two instances share them unless a setter
	 * passes one in.
	 */
	public NominalPower()
	{
		ohcop = new OhcoParser();
		bt = new NativeL2Cap();

		freqFlag = false;
		voltFlag = false;
		powerTestFlag = false;
		chkflag = false;
		NotResponding = false;
		initFreqSelection = 0;
		initVoltSelection = 0;
		initPowerSelection = 0;
		
		initialFreqSelection = 0;
		initialVoltSelection = 0;
		initialPowerSelection = 0;
		updatedFreqSelection = 0;
		updatedVoltSelection = 0;
		updatedPowerSelection = 0;
		modifiedPowerSelection = 0;

		checkFlag = false;
		dirtyFlag = false;
		nominalHandler = new Handler();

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

	public boolean isFreqFlag() {
		return freqFlag;
	}

	public void setFreqFlag(boolean freqFlag) {
		this.freqFlag = freqFlag;
	}

	public boolean isVoltFlag() {
		return voltFlag;
	}

	public void setVoltFlag(boolean voltFlag) {
		this.voltFlag = voltFlag;
	}

	public boolean isPowerTestFlag() {
		return powerTestFlag;
	}

	public void setPowerTestFlag(boolean powerTestFlag) {
		this.powerTestFlag = powerTestFlag;
	}

	public String getM_FrequencyStr() {
		return m_FrequencyStr;
	}

	public void setM_FrequencyStr(String m_FrequencyStr) {
		this.m_FrequencyStr = m_FrequencyStr;
	}

	public String getM_NominalVoltsStr() {
		return m_NominalVoltsStr;
	}

	public void setM_NominalVoltsStr(String m_NominalVoltsStr) {
		this.m_NominalVoltsStr = m_NominalVoltsStr;
	}

	public float getM_Frequency() {
		return m_Frequency;
	}

	/**
	 * Independent of m_FrequencyStr: setting one does not update the other, so callers must keep
	 * the float and string forms in step; the same holds for the voltage pair.
	 */
	public void setM_Frequency(float m_Frequency) {
		this.m_Frequency = m_Frequency;
	}

	public float getM_NominalVolts() {
		return m_NominalVolts;
	}

	public void setM_NominalVolts(float m_NominalVolts) {
		this.m_NominalVolts = m_NominalVolts;
	}

	public String getFrequencyText() {
		return frequencyText;
	}

	public void setFrequencyText(String frequencyText) {
		this.frequencyText = frequencyText;
	}

	public String getVoltageText() {
		return voltageText;
	}

	public void setVoltageText(String voltageText) {
		this.voltageText = voltageText;
	}

	public String getPowerText() {
		return powerText;
	}

	public void setPowerText(String powerText) {
		this.powerText = powerText;
	}

	public boolean isChkflag() {
		return chkflag;
	}

	public void setChkflag(boolean chkflag) {
		this.chkflag = chkflag;
	}

	public boolean isNotResponding() {
		return NotResponding;
	}

	/**
	 * Writes the capitalised field NotResponding, which isNotResponding reads.
	 */
	public void setNotResponding(boolean notResponding) {
		NotResponding = notResponding;
	}

	public int getInitFreqSelection() {
		return initFreqSelection;
	}

	public void setInitFreqSelection(int initFreqSelection) {
		this.initFreqSelection = initFreqSelection;
	}

	public int getInitVoltSelection() {
		return initVoltSelection;
	}

	public void setInitVoltSelection(int initVoltSelection) {
		this.initVoltSelection = initVoltSelection;
	}

	public int getInitPowerSelection() {
		return initPowerSelection;
	}

	public void setInitPowerSelection(int initPowerSelection) {
		this.initPowerSelection = initPowerSelection;
	}

	public int getInitialFreqSelection() {
		return initialFreqSelection;
	}

	public void setInitialFreqSelection(int initialFreqSelection) {
		this.initialFreqSelection = initialFreqSelection;
	}

	public int getInitialVoltSelection() {
		return initialVoltSelection;
	}

	public void setInitialVoltSelection(int initialVoltSelection) {
		this.initialVoltSelection = initialVoltSelection;
	}

	public int getInitialPowerSelection() {
		return initialPowerSelection;
	}

	public void setInitialPowerSelection(int initialPowerSelection) {
		this.initialPowerSelection = initialPowerSelection;
	}

	public int getUpdatedFreqSelection() {
		return updatedFreqSelection;
	}

	public void setUpdatedFreqSelection(int updatedFreqSelection) {
		this.updatedFreqSelection = updatedFreqSelection;
	}

	public int getUpdatedVoltSelection() {
		return updatedVoltSelection;
	}

	public void setUpdatedVoltSelection(int updatedVoltSelection) {
		this.updatedVoltSelection = updatedVoltSelection;
	}

	public int getUpdatedPowerSelection() {
		return updatedPowerSelection;
	}

	public void setUpdatedPowerSelection(int updatedPowerSelection) {
		this.updatedPowerSelection = updatedPowerSelection;
	}

	/**
	 * Stored apart from updatedPowerSelection; neither setter touches the other.
	 */
	public int getModifiedPowerSelection() {
		return modifiedPowerSelection;
	}

	public void setModifiedPowerSelection(int modifiedPowerSelection) {
		this.modifiedPowerSelection = modifiedPowerSelection;
	}

	public int getNominalHold() {
		return nominalHold;
	}

	public void setNominalHold(int nominalHold) {
		this.nominalHold = nominalHold;
	}

	public String getNominalProg() {
		return nominalProg;
	}

	public void setNominalProg(String nominalProg) {
		this.nominalProg = nominalProg;
	}

	public boolean isCheckFlag() {
		return checkFlag;
	}

	public void setCheckFlag(boolean checkFlag) {
		this.checkFlag = checkFlag;
	}

	public boolean isDirtyFlag() {
		return dirtyFlag;
	}

	public void setDirtyFlag(boolean dirtyFlag) {
		this.dirtyFlag = dirtyFlag;
	}

	public Handler getNominalHandler() {
		return nominalHandler;
	}

	/**
	 * The caller must create a replacement handler on the thread it should run on; this setter
	 * stores it without checking.
	 */
	public void setNominalHandler(Handler nominalHandler) {
		this.nominalHandler = nominalHandler;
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
