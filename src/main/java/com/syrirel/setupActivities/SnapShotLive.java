/*
 * Pauses a recorder's live data stream to fetch a snapshot, then restarts the stream that the
 * calling screen needs. callSnapshot stores the caller's context, handler, read runnable and
 * screen name, then runs SnapshotTask behind a spinner that cannot be cancelled. In the
 * background, the task sends a stop-live-data message and drains reads until the parser reports
 * the cancel reply. It then resets the parser's counters and calls snapshotLock, which locks the
 * recorder, requests and parses the snapshot, unlocks, and sends the live request for that screen.
 * Failures come back through the alertDialog and devicenotresponding flags, which onPostExecute
 * turns into a takeover prompt or a not-responding popup and then clears.
 */
package com.syrirel.setupActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;
import com.syrirel.live_dataActivities.MainActivity;
import com.syrirel.live_dataActivities.R;
import com.syrirel.view_logic.LockCommand;
import com.syrirel.view_logic.PopupMsgs;

public class SnapShotLive extends Activity implements FPVConstants 
{
	/**
	 * Static, so every instance shares one native L2CAP link.
	 */
	private static NativeL2Cap bt = new NativeL2Cap();
	private String TAG = "SnapShotLive";
	private OhcoParser ohcop = new OhcoParser();
	/**
	 * True only from the start of the background step until the stop-live-data drain and parser
	 * reset are done.
	 */
	private boolean Snapshot_Request_received;
	/**
	 * Static so that onPostExecute can reach the dialog and context through the class.
	 */
	static ProgressDialog snapshotprogress;
	static Context context;
	boolean devicenotresponding=false;
	Runnable Btread;
	Handler handler= new Handler();
	String activity;
	boolean alertDialog=false;
	
	public boolean getSnapshot_Request_received()
	{
		return Snapshot_Request_received;
	}
	
	
	/**
	 * The context parameter is not read, and the handler and activity parameters shadow the fields
	 * of the same name. Lock results other than -1, 2 and 0 change no flag, so they end silently.
	 */
	void snapshotLock(short lock,short forceflag,Context context,Handler handler, Runnable BtRead,String activity) { 
		byte[] response;
		short datalength;
		boolean unlockresult;
			int lockresult = LockCommand.lockDevice(lock,forceflag);
			if(lockresult == -1)
			{
				devicenotresponding=true;
			}
			else if(lockresult==2)
			{
				// Result 2 sets this flag, and onPostExecute later shows the other user's name
				// with an offer to force the lock.
				alertDialog=true;
			}
			else if(lockresult==0)
			{
					response=bt.sendSnapshot(MainActivity.odin[MainActivity.device_scan]);
					datalength=bt.receivedLength();
					Log.i(TAG+". sendSnapshot datalength",Integer.toString(datalength));
					if(datalength<=0 || datalength==20) //if request message is unacceptable by recorder returns error message
					{
						unlockresult=LockCommand.unLockDevice((short)0,(short)0);
						devicenotresponding=true;
					}
					else
					{
						ohcop.parseData(response, datalength);
						// The device is unlocked here either way, and reported as not responding
						// without a complete snapshot; the live request below is sent either way.
						if(OhcoParser.snapshotreceived)
						{
							Log.v(TAG, "received snapshot data");
							OhcoParser.snapshotreceived=false;
							unlockresult=LockCommand.unLockDevice((short)0,(short)0);
							if(!unlockresult)
							{
								devicenotresponding=true;
							}
						}
						else
						{
							LockCommand.unLockDevice((short)0,(short)0);
							devicenotresponding=true;
						}
						// Resets the parser's static index to 0 before the reply to the next
						// request is parsed.
						OhcoParser.m_Index=0;
						// The request is chosen by comparing the screen name with case ignored, so
						// "mainactivity" also selects the live data request.
						if(activity.equalsIgnoreCase("MainActivity")||activity.equalsIgnoreCase("CurrentActivity"))
						{
							response=bt.sendLiveDataReqMsg(MainActivity.odin[MainActivity.device_scan]);
						}
						else if(activity.equalsIgnoreCase("HarmonicsActivity"))
						{
							response=bt.sendHarmonicsReqMsg(MainActivity.odin[MainActivity.device_scan],(byte)0x33);
						}
						else if(activity.equalsIgnoreCase("MeterActivity"))
						{
							response=bt.sendMeterDataReq(MainActivity.odin[MainActivity.device_scan]);
						}
						else if(activity.equalsIgnoreCase("PhasorActivity"))
						{
							response=bt.sendPhasorDataReqMsg(MainActivity.odin[MainActivity.device_scan], (byte)0x02);
						}
						else if(activity.equalsIgnoreCase("TrendActivity"))
						{
							response=bt.sendTrendReq(MainActivity.odin[MainActivity.device_scan]);
						}
						else if(activity.equalsIgnoreCase("ScopeActivity"))
						{
							response=bt.sendWaveformReqMsg(MainActivity.odin[MainActivity.device_scan]);
						}
						
						// Re-reads the length, so the check below applies to the reply to the
						// request just sent.
						datalength=bt.receivedLength();
						
						//checks whether the request sent is failed if not executes the code
						if(datalength==32)
						{
							ohcop.parseData(response, datalength);
							// Only here does the stream restart: doRun is set, then the caller's
							// read runnable is posted to run at once on the supplied handler.
							MainActivity.doRun=true;
							handler.postDelayed(BtRead,0);
							Log.i(TAG, "on Resume Called");
						}
						else
						{
							devicenotresponding=true;
						}
					}
				}
		}
	
	public void callSnapshot(Context ctx,Handler hdr,Runnable BRead,String act)
	{
			context=ctx;
			handler=hdr;
			Btread=BRead;
			activity=act;
			
			// Built here, but shown by onPreExecute and dismissed by onPostExecute.
			snapshotprogress= new ProgressDialog(ctx);
			snapshotprogress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			snapshotprogress.setMessage(ctx.getString(R.string.Please_Wait));
			snapshotprogress.setCancelable(false);
			
			// doInBackground does not read the four integers.
			new SnapshotTask().execute(1,2,3,4);
	}
	
	class SnapshotTask extends AsyncTask<Integer, String, Long> {
		protected Long doInBackground(Integer... urls) {
	
			// Clears the snapshot flag and the parser index left by any earlier run before the
			// stream is stopped.
			OhcoParser.snapshotreceived=false;
			Snapshot_Request_received = true;
			Log.v(TAG, "sent snapshot request");
				OhcoParser.m_Index=0;
				byte[] response;
				short datalength;
				
				OhcoParser.m_bMsgCancelReceived=false;
				// A length of -1 skips the drain loop, the lock and the snapshot, leaving only the
				// not-responding popup.
				response=bt.sendStopLiveDataMsg(MainActivity.odin[MainActivity.device_scan]);
				datalength=bt.receivedLength();
				if(datalength==-1)
				{
					devicenotresponding=true;
				}
				else
				{
				ohcop.parseData(response, datalength);
				// Drains up to 71 reads (70 down to 0) until the parser sees the cancel reply. A
				// -1 length sets the flag and ends the loop.
				for(int count2=70;!OhcoParser.m_bMsgCancelReceived && count2 >=0; count2--)
				{
					response=bt.btRead();
					datalength=bt.receivedLength();
					Log.v("count2 on stop live data",Integer.toString(count2 - 1));
					// A length of 872 is only logged; because it is above 0, it is still parsed.
					if(datalength==872)
					{
						Log.v(TAG, "data length is corrupted");
					}
					if(datalength>0)
					{
						ohcop.parseData(response, datalength);
					}
					else if(datalength==-1)
					{
						devicenotresponding=true;
						break;
					}
				}
				//when the recorder responds with the cancel message
				//to reset the parser to receive the snapshot data.
				if(OhcoParser.m_bMsgCancelReceived)
				{
					OhcoParser.m_bMsgCancelReceived=false;
					// Zeroes the parser's byte counters and sets its reset flag, so the snapshot
					// reply is parsed from a fresh state.
					OhcoParser.m_BytesRemaining=0;
					OhcoParser.m_BytesExtracted=0;
					OhcoParser.m_Datasize=0;
					OhcoParser.tempDataSize=0;
					OhcoParser.m_bResetParser=true;
					System.out.println("Cancel message received in snapshot");
				}
				Snapshot_Request_received = false;
					
					
				Log.i("TAG","coming in to the loop");
				// Lock 1 with force flag 0 asks for the lock without taking it from another user.
				short lockValue = 1;
				short forceFlag = 0;
				snapshotLock(lockValue,forceFlag,context,handler,Btread,activity);	
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Long time) {
			// Runs on the UI thread after the background step, so the flags set there are read
			// here.
			snapshotprogress.dismiss();
			
			if(alertDialog)
			{
				AlertDialog.Builder alertbox= new AlertDialog.Builder(SnapShotLive.context);
				alertbox.setIcon(R.drawable.harald);
				alertbox.setTitle("PowerView");
				String message=SnapShotLive.context.getString(R.string.The_Recorder_is_being_used_by);
				message=message + " "+ OhcoParser.errorDeviceName+ ".";
				message=message + SnapShotLive.context.getString(R.string.Do_you_want_to_disconnect_this_user);
				alertbox.setMessage(message);
				
				alertbox.setPositiveButton(SnapShotLive.context.getString(R.string.Yes), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface arg0, int arg1) {
						final short lock = 1;
						final short forceflag = 1;
						// Yes repeats the lock with force flag 1 to take the recorder from the
						// other user, in a task of its own that reports its outcome when it ends.
						new SnapshotTask() {
							// Only doInBackground is overridden, so the inherited onPreExecute
							// shows the spinner again.
							@Override
							protected Long doInBackground(Integer... urls) {
								snapshotLock(lock,forceflag,SnapShotLive.context,handler,Btread,activity);
								return null;
							}
						}.execute(1,2,3,4);
						arg0.dismiss();
					}
				});
				
				alertbox.setNegativeButton(SnapShotLive.context.getString(R.string.No), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						
					}
				});
				
				final AlertDialog alertDialog1 = alertbox.create();
				alertDialog1.show();
				// Fixes the dialog window at 500 by 300 pixels after it is shown.
				alertDialog1.getWindow().setLayout(500, 300);
				// Cleared so that a later run does not show the prompt again unless the lock is
				// refused anew.
				alertDialog=false;
			}
			if(devicenotresponding){
				PopupMsgs.remote_device_not_responding(SnapShotLive.context);
				// Cleared after the popup so that the next run starts with the flag reset.
				devicenotresponding=false;
			}
		}

		@Override
		protected void onPreExecute() {
				snapshotprogress.show();
		}
	}
}
