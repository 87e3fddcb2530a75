/*
 * Sends lock and unlock requests for the currently selected device over a native L2CAP link and
 * turns the parsed replies into status codes. Each method clears the reply flags held statically
 * on OhcoParser, records whether a lock is requested, sends through sendLockUnit, then passes the
 * received bytes to one shared parser and reads its flags. The link, parser and flags are static,
 * so overlapping calls share one state.
 */
package com.syrirel.view_logic;

import android.content.Context;
import android.util.Log;

import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;
import com.syrirel.live_dataActivities.MainActivity;

public class LockCommand implements FPVConstants {
    private static OhcoParser ohcop = new OhcoParser();
    private static NativeL2Cap bt = new NativeL2Cap();
    public Context lockcntx = null;


    public static int lockDevice(short lockState ,short force) {
        int lockStatus = -1;

        byte[] au8LockAckResponse;
        // Cleared before sending so flags left over from an earlier exchange cannot decide this
        // result.
        OhcoParser.m_bDeviceInUse = false;
        OhcoParser.m_bLockMsgResponseRcvd = false;
        OhcoParser.m_bDeviceLockedDone = false;
        // The unlock methods set this to false instead.
        OhcoParser.m_bRequestToLockDevice = true;
        au8LockAckResponse = bt.sendLockUnit(MainActivity.odin[MainActivity.device_scan], lockState, force);
        short msglen = bt.receivedLength();
        Log.i(" sendLockUnit datalength", Integer.toString(msglen));
        // A length of -1 means no reply arrived, and the method returns -1.
        if (msglen != -1) {
            ohcop.parseData(au8LockAckResponse, msglen);
            // Keep reading until no more data arrives
            while (msglen > 0) {
                // Reading stops once a length of 0 or less comes back; only positive lengths are
                // parsed.
                au8LockAckResponse = bt.setupbtRead();
                msglen = bt.receivedLength();
                if (msglen > 0)
                    ohcop.parseData(au8LockAckResponse, msglen);
            }
            // In-use is checked first, so a reply that sets both flags yields 2 rather than 0.
            if (OhcoParser.m_bDeviceInUse) {
                lockStatus = 2;
                return lockStatus;
            } else if (OhcoParser.m_bDeviceLocked) {
                lockStatus = 0;
                return lockStatus;
            }
        }

        return lockStatus;
    }

    /**
     * Returns true whenever the reply length is not -1; the parsed flags do not change the result.
     */
    public static boolean unLockDevice(short lockState,short force) {
        boolean lockStatus = false;

        byte[] au8UnLockAckResponse;
        OhcoParser.m_bDeviceInUse = false;
        OhcoParser.m_bLockMsgResponseRcvd = false;
        OhcoParser.m_bDeviceLockedDone = false;
        OhcoParser.m_bRequestToLockDevice = false;
        au8UnLockAckResponse  = bt.sendLockUnit(MainActivity.odin[MainActivity.device_scan], lockState, force);
        short msglen = bt.receivedLength();

        Log.i("sendunLockUnit datalength",Integer.toString(msglen));
        if (msglen != -1) {
            ohcop.parseData(au8UnLockAckResponse, msglen);
            OhcoParser.m_bLockMsgResponseRcvd = false;
            lockStatus = true;
        }

        return lockStatus;
    }

    /**
     * Parses only the first reply, with no read loop: 2 if in use, 0 if no longer locked,
     * otherwise -1.
     */
    public static int  toolsunLockDevice(short lockState,short force) {
        int lockStatus=-1;
        byte[] au8UnLockAckResponse;

        OhcoParser.m_bDeviceInUse = false;
        OhcoParser.m_bLockMsgResponseRcvd = false;
        OhcoParser.m_bDeviceLockedDone = false;
        OhcoParser.m_bRequestToLockDevice = false;
        au8UnLockAckResponse = bt.sendLockUnit(MainActivity.odin[MainActivity.device_scan], lockState, force);
        short msglen = bt.receivedLength();

        Log.i("sendunLockUnit datalength",Integer.toString(msglen));

        if (msglen != -1) {
            ohcop.parseData(au8UnLockAckResponse, msglen);

            if (OhcoParser.m_bDeviceInUse) {
                lockStatus = 2;
                return lockStatus;
            } else if (!OhcoParser.m_bDeviceLocked) {
                OhcoParser.m_bLockMsgResponseRcvd = false;
                lockStatus = 0;
            }
        }
        return lockStatus;
    }
}
