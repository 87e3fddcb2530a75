/*
 * Builds a Runnable that stops live data on the connected recorder and then tries to shut it down.
 * The Runnable sends the stop request and reads replies until the parser reports the cancel
 * message, a read fails or the read budget runs out. It then clears the parser's counters and
 * calls shutdownLock, whatever the outcome of that loop. shutdownLock locks the device and, once
 * it has the lock, sends the shutdown command. On success it closes the socket and clears shared
 * connection flags in Macros and MainActivity. Every popup and dialog uses the Context passed to
 * shutDown.
 */
package com.syrirel.toolsActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;
import com.syrirel.live_dataActivities.MainActivity;
import com.syrirel.live_dataActivities.R;
import com.syrirel.view_logic.LockCommand;
import com.syrirel.view_logic.PopupMsgs;

public class ShutDown extends Activity implements FPVConstants
{
	private final String TAG = "shutDown";
	private OhcoParser ohcop = new OhcoParser();
	private static NativeL2Cap bt = new NativeL2Cap();
	private boolean doRunShutDown;
	private boolean snapshotRequestreceivedShutDown;

	@SuppressWarnings("static-access")
	public Runnable shutDown(final Context context,
			boolean Snapshot_Request_received)
	{
		// Reported by getSnapshot_Request_received, which returns false once the run has finished
		// its read loop.
		snapshotRequestreceivedShutDown = Snapshot_Request_received;
		Runnable Shutdown = new Runnable()
		{
			@SuppressWarnings("static-access")
			public void run()
			{
				doRunShutDown = false;
				// Because the count is checked before each decrement, the loop makes at most 71
				// reads, for counts 70 down to 0.
				int count2 = 70;
				// Clearing the cancel flag before sending stops a leftover cancel from ending the
				// wait immediately.
				ohcop.m_bMsgCancelReceived = false;
				ohcop.m_Index = 0;
				short lock = 0;
				short forceflag = 0;
				byte[] response = bt.sendStopLiveDataMsg(MainActivity.odin[MainActivity.device_scan]);
				short datalength = bt.receivedLength();

				// A length of -1 means no link. The popup is shown and the shutdown is never
				// attempted.
				if (datalength == -1)
				{
					PopupMsgs.remote_device_not_connected(context);
				}
				else
				{
					ohcop.parseData(response, datalength);
					// Ends early once the parser sees the cancel message. Zero-length reads are
					// skipped, and a -1 shows a popup and ends the loop.
					while(!ohcop.m_bMsgCancelReceived&&count2>=0)
					{
						response =  bt.btRead();
						datalength = bt.receivedLength();
						count2--;
						Log.v("count2 on stop live data", Integer.toString(count2));
						if (datalength > 0)
						{
							ohcop.parseData(response, datalength);
						}
						else
						{
							if(datalength==-1){
								PopupMsgs.remote_device_not_responding(context);
								break;
							}
						}
					}
					// Zeroes the parser's byte counters and sets its reset flag before the
					// shutdown reply is parsed.
					if(ohcop.m_bMsgCancelReceived)
					{
						ohcop.m_bMsgCancelReceived = false;
						ohcop.m_BytesRemaining = 0;
						ohcop.m_BytesExtracted = 0;
						ohcop.m_Datasize = 0;
						ohcop.tempDataSize =0;
						ohcop.m_bResetParser = true;
						System.out.println("Cancel message received in shutdown");
					}
					snapshotRequestreceivedShutDown = false;
					Log.i("TAG", "coming in to the loop");
					lock = 1; // lock flag
					forceflag = 0; // Force lock
					shutdownLock(lock, forceflag,context);
				}
			}
		};
		return Shutdown;
	}

	public boolean getDoRun() {
		return doRunShutDown;
	}
	public boolean getSnapshot_Request_received() {
		return snapshotRequestreceivedShutDown;
	}

	/**
	 * Handles the lock result: -1 shows the no-answer popup, 2 offers to take the device from the
	 * user named by the parser, and 0 sends the shutdown command.
	 */
	void shutdownLock(short lock,short forceflag, final Context context )
	{
		int lockresult = LockCommand.lockDevice(lock, forceflag);
		Log.i("shutDown. sendShutDownMsg lockresult", Integer
				.toString(lockresult));
		if (lockresult == -1)
		{
			PopupMsgs.remote_device_not_responding(context);
		}
		else if (lockresult == 2)
		{
			AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			String message = context.getString(R.string.The_Recorder_is_being_used_by)+" " +
			OhcoParser.errorDeviceName ;
			message = message+ "."  +context.getString(R.string.Do_you_want_to_disconnect_this_user);
			alertbox.setMessage(message);
			alertbox.setPositiveButton(context.getString(R.string.Yes),
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							short lock = 1;   //Lock flag
							short forceflag = 1; // Force Lock
							// Calls itself with force set to 1. If the result is 2 again, the
							// prompt is shown again.
							shutdownLock(lock, forceflag,context);
							dialog.dismiss();
						}
					});

			alertbox.setNegativeButton(context.getString(R.string.No),
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
			AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500, 300);
		}
		else if (lockresult == 0)
		{
			byte[] response = bt.sendShutDownMsg(
					MainActivity.odin[MainActivity.device_scan], 0);
			short datalength = bt.receivedLength();
			Log.i("shutDown. sendShutDownMsg datalength", Integer.toString(datalength));

			// A failed send unlocks the device and shows the shutdown-failure warning.
			if(datalength==-1){
				LockCommand.unLockDevice((short)0, (short)0);
				String Remote_device=context.getResources().getString(R.string.A_1750_Shut_Down_failure);
				String Ok=context.getResources().getString(R.string.OK);
				PopupMsgs.warnning_msg(context,Remote_device,Ok);
			}
			else{

				ohcop.parseData(response, datalength);
				// Status 0 is success. The socket is closed and no unlock is sent. Any other
				// status unlocks the device and warns, as for a failed send.
				if(OhcoParser.m_Status == 0)
				{
					bt.closesoc();
					Log.i("TAG", "shutdown done");
					MainActivity.doRun = false;
					Macros.one_time_error = false;
					Macros.Shutdown_received = true;
					Macros.deviceconnected = false;
					Macros.Spinnerestore = "";
				}else{
					LockCommand.unLockDevice((short)0, (short)0);
					String Remote_device=context.getResources().getString(R.string.A_1750_Shut_Down_failure);
					String Ok=context.getResources().getString(R.string.OK);
					PopupMsgs.warnning_msg(context,Remote_device,Ok);
				}
			}
		}
	}
}
