/*
 * Shows modal alerts about the remote device connection and, when the user closes them, resets the
 * shared connection flags in Macros and the parsing counters in OhcoParser. The two guarded alerts
 * use Macros.one_time_error as a latch. The flag is cleared when a dialog is built and set back
 * only by the button or by cancelling, so further calls show nothing while one such dialog is
 * open. The not-responding alert calls bt.closesoc() before the dialog appears and sets
 * Macros.finishoff when it is dismissed. The other two call bt.closesoc() only on dismissal. All
 * three share the static bt instance.
 */
package com.syrirel.view_logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;
import com.syrirel.live_dataActivities.R;

public class PopupMsgs extends Activity implements FPVConstants {

	/**
	 * One static instance is shared by every alert, so closesoc() acts on the same object
	 * whichever dialog triggers it.
	 */
	public static NativeL2Cap bt = new NativeL2Cap();
	private static OhcoParser ohcop = new OhcoParser();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public static void remote_device_not_connected(Context popcntxt) {

		// Acts as a latch: while false, a second call returns without showing another dialog.
		if (Macros.one_time_error) {

			// Cleared before the dialog is built, so a repeated call made while this one is still
			// open is ignored.
			Macros.one_time_error = false;
			Macros.deviceconnected = false;
			AlertDialog.Builder alertbox = new AlertDialog.Builder(popcntxt);
			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			alertbox.setMessage(popcntxt.getString(R.string.Remote_device_not_connected));
			alertbox.setNeutralButton(popcntxt.getString(R.string.OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Setting the flag back re-arms the latch, so the next connection error can
					// show an alert again.
					Macros.one_time_error = true;
					Macros.deviceconnected = false;
					OhcoParser.m_BytesRemaining = 0;
					OhcoParser.m_Datasize = 0;
					OhcoParser.tempDataSize = 0;
					// Zeroing the byte counters and raising the reset flag makes the parser start
					// from a clean state on the next data.
					OhcoParser.m_bResetParser = true;
					Macros.Spinnerestore = "";
					bt.closesoc();
					dialog.dismiss();
				}
			});

			// Cancelling, for example with the back key, runs the same reset as the button;
			// without it the latch would stay false and no later alert would appear.
			alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					Macros.one_time_error = true;
					Macros.deviceconnected = false;
					OhcoParser.m_BytesRemaining = 0;
					OhcoParser.m_Datasize = 0;
					OhcoParser.tempDataSize = 0;
					OhcoParser.m_bResetParser = true;
					Macros.Spinnerestore = "";
					bt.closesoc();
					dialog.dismiss();
				}
			});

			AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			// Called after show(), when the window exists, to fix the dialog at 500 by 300 pixels.
			alertDialog.getWindow().setLayout(500, 300);
		}

	}

	public static void remote_device_not_responding(Context popcntxt) {
		try {
			if (Macros.one_time_error) {
				Log.i("PopUp Msg", "Remote_device_not_responding");
				Macros.one_time_error = false;
				Macros.deviceconnected = false;
				// The socket is closed here, before the user answers, rather than in the button
				// handler.
				bt.closesoc();
				AlertDialog.Builder alertbox = new AlertDialog.Builder(popcntxt);
				alertbox.setIcon(R.drawable.harald);
				alertbox.setTitle("PowerView");
				alertbox.setMessage(popcntxt.getString(R.string.Remote_Device_Not_Responding));
				alertbox.setNeutralButton(popcntxt.getString(R.string.OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Macros.one_time_error = true;
						Macros.deviceconnected = false;
						// Only this alert sets finishoff on dismissal, and it does not call
						// closesoc() a second time.
						Macros.finishoff = true;
						OhcoParser.m_BytesRemaining = 0;
						OhcoParser.m_Datasize = 0;
						OhcoParser.tempDataSize = 0;
						OhcoParser.m_bResetParser = true;
						Macros.Spinnerestore = "";
						dialog.dismiss();
					}
				});

				alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						Macros.one_time_error = true;
						Macros.deviceconnected = false;
						Macros.finishoff = true;
						OhcoParser.m_BytesRemaining = 0;
						OhcoParser.m_Datasize = 0;
						OhcoParser.tempDataSize = 0;
						OhcoParser.m_bResetParser = true;
						Macros.Spinnerestore = "";
						dialog.dismiss();
					}
				});

				AlertDialog alertDialog = alertbox.create();
				alertDialog.show();
				alertDialog.getWindow().setLayout(500, 300);
			}
		} catch (Exception e) {
			// If building or showing the dialog throws, the latch is re-armed so a later call can
			// still show the alert.
			Macros.one_time_error = true;
			Log.e("PopUp Msg", "Remote_device_not_responding");
		}
		// Logged on every call, including calls skipped by the latch.
		Log.i("PopUp Msg", "socket close222");

	}

	/**
	 * Unlike the two alerts above, this has no one_time_error guard, so repeated calls show
	 * stacked dialogs. Cancelling runs the same reset as the button.
	 */
	public static void warnning_msg(Context popcntxt, String warnning_msg, String Ok) {
		Log.i("PopUp Msg", "Maximum_Connection_reached");
		AlertDialog.Builder alertbox = new AlertDialog.Builder(popcntxt);
		alertbox.setIcon(R.drawable.harald);
		alertbox.setTitle("PowerView");
		alertbox.setMessage(warnning_msg);
		// One listener serves both the button and the cancel path, so the two always reset the
		// same state.
		final DialogInterface.OnClickListener reset = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// one_time_error is left untouched, so this dialog neither waits for nor releases
				// the latch used by the other alerts.
				Macros.deviceconnected = false;
				OhcoParser.m_BytesRemaining = 0;
				OhcoParser.m_Datasize = 0;
				OhcoParser.tempDataSize = 0;
				OhcoParser.m_bResetParser = true;
				Macros.Spinnerestore = "";
				bt.closesoc();
				dialog.dismiss();

			}
		};
		// The button label comes from the caller, not from a string resource.
		alertbox.setNeutralButton(Ok, reset);

		alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				reset.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
			}
		});

		AlertDialog alertDialog = alertbox.create();
		alertDialog.show();
		alertDialog.getWindow().setLayout(500, 300);
	}

}
