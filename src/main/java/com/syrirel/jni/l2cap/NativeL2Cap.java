/*
 * Binds Java to a native Bluetooth library, loaded once when the class is first initialized, and
 * declares its entry points. Most methods take the device address as a string, send one request
 * and return the reply bytes. btRead and its variants read more bytes without sending anything.
 * Callers in this document call timeout, then a send method, then receivedLength to learn how many
 * bytes came back, and treat -1 as no reply. The socket used by these calls stays open until
 * closesoc is called.
 */
package com.syrirel.jni.l2cap;

import android.util.Log;

import com.syrirel.beans.setup.NetworkAddress;
import com.syrirel.bluetooth.OhcoCommonHeader;

public class NativeL2Cap 
{
	// Load shared library
	static {
		try {			
			System.loadLibrary("l2cap_BTComm");
		} catch (UnsatisfiedLinkError e) {
			// A failed load is only logged, so the class still initializes. Every later call to a
			// native method then throws UnsatisfiedLinkError.
			Log.e("NativeL2Cap", "Could not load native bluetooth stack");
		}
	}
	
	//All native functions
	
	public native int btCreateSoc(String Address);
	public native byte[] sendOperateMsg(String Address);
	public native byte[] sendIPV4NetConfig(String Address, 	NetworkAddress add , Object config,boolean status);	
	public native byte[] sendIdleMsg(String Address);
	/**
	 * Reads the next reply without sending a request. The help screen calls it after a 32-byte
	 * first reply to fetch the rest of the version data.
	 */
	public native byte[] btRead();
	public native byte[] setupbtRead();
	public native byte[] livebtRead();
	public native byte[] sendTrendReq(String Address);
	public native byte[] sendMeterDataReq(String Address);
	public native byte[] sendPhasorDataReqMsg(String Address,byte phasor_val);
	public native byte[] sendLiveDataReqMsg(String Address);
	public native byte[] sendWaveformReqMsg(String Address);
	public native byte[] sendHarmonicsReqMsg(String Address,byte harmonics_val);
	public native byte[] sendDataSummaryReq(String Address);
	public native byte[] sendDateTimeMsg(String Address, 	OhcoCommonHeader.OHCO_TIMESTAMP oc2ts);
	public native byte[] sendMsgDateTimeReq(String Address);
	public native byte[] sendWhoAMIMsg(String Address);
	public native byte[] sendSnapshot(String Address);
	public native byte[] sendSnapshotPeriodData(String Address, int startIndex,int endIndex);
	public native byte[] sendStopLiveDataMsg(String Address);
	public native byte[] sendMsgDataSize(String Address,
			OhcoCommonHeader.OHCO_TIMESTAMP startTime,
			OhcoCommonHeader.OHCO_TIMESTAMP endTime);
	public native byte[] sendDownloadData(String Address,
			OhcoCommonHeader.OHCO_TIMESTAMP startTime,
			OhcoCommonHeader.OHCO_TIMESTAMP endTime,String unitname);
	public native byte[] sendAnnotationData(String Address, String cmdStr ,Object nvTxt);
	public native byte[] sendUserCommentsDataReq(String Address);
	public native byte[] sendUserCommentsData(String Address, String cmdStr);
	public native byte[] sendMsgUnitNameReq(String Address);
	public native byte[] setUnitName(String Address, String syncName);
	public native byte[] setPassword(String Address, String syncPwd);
	public native byte[] sendPassword(String Address, String syncPwd);
	public native byte[] sendLockUnit(String Address, short unitId,short state);
	public native byte[] sendSDFileDelete(String Address, String str);
	public native byte[] sendEraseAllMsg(String Address);
	public native void closesoc();
	public native byte[] sendSdDirReq(String Address);
	public native byte[] sendMessageVersions(String Address);
	public native byte[] sendPowerSettings(String Address, Object powerSettings);
	public native byte[] sendPowerSettingsReqMsg(String Address);
	public native byte[] sendRecPeriodData(String Address, int startIndex,int endIndex);
	public native byte[] sendShutDownMsg(String Address, int shutdownType);
	public native byte[] sendHelpMessageVersions(String Address);
	public native int socRetry(String Address);
	/**
	 * Callers read this right after a send or read call, and treat -1 as the device not answering.
	 */
	public native short receivedLength();
	public native void timeout(int val);
}
