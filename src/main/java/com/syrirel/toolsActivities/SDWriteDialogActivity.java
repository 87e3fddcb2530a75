/*
 * Runs one download from the recorder when the screen opens, using a background task. The task
 * locks the device through LockCommand, sends a download request built from the static start time,
 * end time and file name, then parses the reply and unlocks. The task reports its outcome only
 * through the notResponding, deviceLock and NoSDCard fields, which it sets on the background
 * thread. onPostExecute reads them on the UI thread and shows either a "recorder in use" prompt,
 * whose Yes button reruns the task with a forced lock, or a final status message whose OK button
 * closes the screen.
 */
package com.syrirel.toolsActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;
import com.syrirel.live_dataActivities.MainActivity;
import com.syrirel.live_dataActivities.R;
import com.syrirel.view_logic.BatteryLow;
import com.syrirel.view_logic.LockCommand;
import com.syrirel.view_logic.PopupMsgs;
import com.syrirel.view_logic.TouchFlag;

public class SDWriteDialogActivity extends Activity implements FPVConstants
{
	private static final String TAG = "SDWriteDialog";
	public static OhcoParser ohcop = new OhcoParser();
	public static NativeL2Cap bt = new NativeL2Cap();
	private ProgressDialog Sdwrite_progressDialog;
	public Context sdwritectx = this;
	private boolean notResponding = false;
	private boolean deviceLock = false;
	/**
	 * Holds true unless the parsed reply reports status -8, so false here means the card is
	 * missing.
	 */
	private  boolean NoSDCard=true;
	/** The download task started last, cancelled when this screen is destroyed. */
	private SdwriteAsynctask writeTask;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sd_write_dialog);
		Log.i("SDWriteDialog.onCreate","in SD_Write_Dialog");
		Window win = getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN|
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		bt.timeout(5);
		Macros.Internal_mem_pdialog = false;
		Sdwrite_progressDialog = new ProgressDialog(this);
		// Reset to true so that only the parser status seen in this run can trigger the no-card
		// message.
		NoSDCard=true;
		
	    String[] lock = new String[2];
		lock[0] = "1"; // lock flag
		lock[1] = "0"; // force Lock
		new SdwriteAsynctask().execute(lock);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A result code of 0 is Activity.RESULT_CANCELED, so any launched screen that returns
		// cancelled also closes this one.
		if (resultCode == 0)
		{
			this.finish();
		}
	}

	public void onPause() {
		super.onPause();
		bt.timeout(6);
		// When a low-battery shutdown is pending, the link is closed on pause and the shared
		// connected flag is cleared.
		if (BatteryLow.shutDownLive) {
			Log.v("SDWriteDialog.onPause", "Close Socket Exit");
			bt.closesoc();
			Macros.deviceconnected = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A download still running would otherwise show its outcome on a screen that is gone.
		if (writeTask != null)
			writeTask.cancel(true);
	}

	class SdwriteAsynctask extends AsyncTask<String, String, Long>
	{
		@Override
		protected Long doInBackground(String... params)
		{
			short lock = (short) Integer.parseInt(params[0]);
			short forceflag = (short) Integer.parseInt(params[1]);
			// Cleared at the start of each run so that a forced retry does not reuse the previous
			// "in use" result.
			deviceLock = false;
			int lockresult = 0;
			lockresult = LockCommand.lockDevice(lock, forceflag);
			Log.i("SDWriteDialog. lockresult ", Integer.toString(lockresult));

			// The three outcomes handled are -1 for no answer, 2 for held by another user (the
			// name comes from OhcoParser.errorDeviceName) and 0 for acquired. Any other value
			// changes no flag.
			if(lockresult == -1)
			{
				notResponding = true;
			}
			else if(lockresult == 2)
			{
				deviceLock = true;
			}
			else if (lockresult == 0)
			{
				byte[] response;
				short datalength;
				bt.timeout(0);
				Log.i("SDWriteDialog. SdwriteAsynctask ", "before sendDownloadData");
				response = bt.sendDownloadData(
						MainActivity.odin[MainActivity.device_scan], TouchFlag.starttime, TouchFlag.endtime, Macros.NewFilename);
				datalength = bt.receivedLength();
				Log.i("SDWriteDialog. sendDownloadData datalength", Integer
						.toString(datalength));

				// Only a 32-byte reply is accepted. Any other length counts as no answer, and the
				// device is unlocked before the popup is shown.
				if (datalength != 32)
				{
					notResponding = true;
					lock = 0; // unlock flag
					forceflag = 0; // force Lock
					LockCommand.unLockDevice(lock, forceflag);
					publishProgress();

				}
				else
				{
					notResponding = false;
					ohcop.parseData(response, datalength);
					// -8: no SD card inserted in the device
					if(OhcoParser.m_Status == -8)
					{
						NoSDCard = false;
					}
					lock = 0; // unlock flag
					forceflag = 0; // force Lock
					LockCommand.unLockDevice(lock, forceflag);
				}
			}
			// The return value is unused, because onPostExecute reads the shared flags instead.
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values)
		{
			// The only progress published is the no-answer case, shown here on the UI thread.
			PopupMsgs.remote_device_not_responding(sdwritectx);
		}

		@Override
		protected void onPostExecute(Long time)
		{
			Sdwrite_progressDialog.dismiss();
			AlertDialog.Builder alertbox = new AlertDialog.Builder(sdwritectx);
			// The in-use prompt takes priority over every other outcome.
			if(deviceLock)
			{
				alertbox.setIcon(R.drawable.harald);
				alertbox.setTitle("PowerView");
				String message = sdwritectx
				.getString(R.string.The_Recorder_is_being_used_by)
				+ " " + OhcoParser.errorDeviceName ;
				message += "." + sdwritectx.getString(R.string.Do_you_want_to_disconnect_this_user) ;

				Log.i("SDWriteDialog. SdwriteAsynctask message", message);
				alertbox.setMessage(message);
				alertbox.setPositiveButton(getString(R.string.Yes),
						new DialogInterface.OnClickListener()
						{

							public void onClick(DialogInterface dialog, int which)
							{
								String[] lock = new String[2];
								lock[0] = "1"; // lock flag
								lock[1] = "1"; // force Lock
								// The new task's onPreExecute replaces writeTask and shows the
								// spinner again.
								new SdwriteAsynctask().execute(lock);
								dialog.dismiss();
							}
						});

				alertbox.setNegativeButton(getString(R.string.No),
						new DialogInterface.OnClickListener()
						{

							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								finish();
							}
						});
				AlertDialog alertDialog = alertbox.create();
				alertDialog.show();
				alertDialog.getWindow().setLayout(500, 300);
			}
			else
			{
				Log.i("SDWriteDialog. SdwriteAsynctask ", "in else part");
				String dwnldmsg;
				// The no-card message comes before the no-answer and complete messages. For
				// example, status -8 gives "No SD card". A lock result outside -1, 0 and 2 leaves
				// both flags false and gives "Download complete".
				if(!NoSDCard)
				{
					dwnldmsg = getString(R.string.No_SD_card_Inserted);
				}  
				else if(notResponding)
				{
					dwnldmsg = getString(R.string.Download_canceled_);
				}
				else
				{
					dwnldmsg = getString(R.string.Download_Complete);
				}
				alertbox.setIcon(R.drawable.harald);
				alertbox.setTitle("PowerView");
				alertbox.setMessage(dwnldmsg);
				alertbox.setNeutralButton(getString(R.string.OK),
						new DialogInterface.OnClickListener()
						{

							public void onClick(DialogInterface dialog, int which)
							{
								InternalMemoryActivity.datamsgsize = true;
								dialog.dismiss();
								finish();
							}
						});
				AlertDialog alertDialog = alertbox.create();
				alertDialog.show();
				alertDialog.getWindow().setLayout(500, 300);

			}
		}

		@Override
		protected void onPreExecute()
		{
			// Set here on the UI thread so that both the first task and any forced retry are the
			// ones onDestroy cancels.
			writeTask = this;
			Sdwrite_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Sdwrite_progressDialog.setMessage( getString(R.string.Please_Wait) );
			Sdwrite_progressDialog.setCancelable(false);
			Sdwrite_progressDialog.show();
		}
	}

}
