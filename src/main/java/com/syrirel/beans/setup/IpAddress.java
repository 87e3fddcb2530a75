/*
 * Holds state for the IP address setup screen: each instance builds its own NativeL2Cap,
 * OhcoParser and NetworkAddress, and keeps DHCP, auto-IP, response, lock, hold and battery flags.
 * Every method after the constructor is a getter or setter that returns or replaces one field with
 * no copy or check. Unlike the other setup holders in this package, it creates no Handler.
 */
package com.syrirel.beans.setup;

import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;

public class IpAddress {

	
	// Bluetooth Class Object Creation
   private NativeL2Cap bt = null;

	/*********************************************************
	   	 * OhcoParser Class Object Creation
	     *********************************************************/
	private OhcoParser ohcop = null;
	private NetworkAddress networkAddress = null;
	private boolean autoIpCheck;
	private boolean dhcpFlag;
	
	private boolean notResponding;
	private boolean lockFlagChk;
	/**
	 * ipHold starts at 0 and ipProg at null, since neither is set in the constructor; getIpProg
	 * returns null until setIpProg runs.
	 */
	private int ipHold;
	public IpAddress() {
		bt=new NativeL2Cap();
		ohcop = new OhcoParser();
		networkAddress = new NetworkAddress();
		autoIpCheck = false;
		dhcpFlag = false;
		notResponding = false;
		lockFlagChk = false;
		// chkFlag is declared further down; Java allows the assignment here because all instance
		// fields exist before the constructor body runs. The batteryExitFlag and batteryChargeFlag
		// declared beside it are left at false.
		chkFlag = false;
	}

	public NativeL2Cap getBt() {
		return bt;
	}

	public void setBt(NativeL2Cap bt) {
		this.bt = bt;
	}

	public OhcoParser getOhcop() {
		return ohcop;
	}

	public void setOhcop(OhcoParser ohcop) {
		this.ohcop = ohcop;
	}

	public NetworkAddress getNetworkAddress() {
		return networkAddress;
	}

	public void setNetworkAddress(NetworkAddress networkAddress) {
		this.networkAddress = networkAddress;
	}

	public boolean isAutoIpCheck() {
		return autoIpCheck;
	}

	public void setAutoIpCheck(boolean autoIpCheck) {
		this.autoIpCheck = autoIpCheck;
	}

	public boolean isDhcpFlag() {
		return dhcpFlag;
	}

	public void setDhcpFlag(boolean dhcpFlag) {
		this.dhcpFlag = dhcpFlag;
	}

	public boolean isNotResponding() {
		return notResponding;
	}

	public void setNotResponding(boolean notResponding) {
		this.notResponding = notResponding;
	}

	public boolean isLockFlagChk() {
		return lockFlagChk;
	}

	public void setLockFlagChk(boolean lockFlagChk) {
		this.lockFlagChk = lockFlagChk;
	}

	public int getIpHold() {
		return ipHold;
	}

	public void setIpHold(int ipHold) {
		this.ipHold = ipHold;
	}

	public String getIpProg() {
		return ipProg;
	}

	public void setIpProg(String ipProg) {
		this.ipProg = ipProg;
	}

	public boolean isChkFlag() {
		return chkFlag;
	}

	public void setChkFlag(boolean chkFlag) {
		this.chkFlag = chkFlag;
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

	/*
     * Variables used for hold feature
     */
    private String ipProg;
	private boolean chkFlag;
	
	// flag to check whether request comes from battery icon
	// to return back to DeviceDiscovery
	private boolean batteryExitFlag;
	
	private boolean batteryChargeFlag;
	
}
