/*
 * Android screen for choosing how often the connected recorder captures waveform snapshots: none,
 * ten minutes, thirty minutes or one hour. When a device is connected, a background Runnable reads
 * the recording period data and, once a 32-byte reply is parsed, checks the matching radio button
 * and stores its index as initValue. OK maps the checked button to Macros.waveform_capture_value.
 * Only if that value differs from initValue does the AsyncTask lock the device, send the value,
 * parse the reply and unlock. The Snapshot object carries the flags shared between the thread, the
 * task, the dialogs and the button handlers.
 */
package com.syrirel.setupActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.syrirel.beans.setup.Snapshot;
import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.Macros;
import com.syrirel.live_dataActivities.MainActivity;
import com.syrirel.live_dataActivities.R;
import com.syrirel.view_logic.BatteryLow;
import com.syrirel.view_logic.LockCommand;
import com.syrirel.view_logic.PopupMsgs;

public class SnapshotIntervalActivity extends Activity implements
		RadioGroup.OnCheckedChangeListener, FPVConstants {
	/** The task started last, cancelled when this screen is destroyed. */
	private SnaspInitAsynctask snapInitTask;

	public Context snapShotContext = null;
	private RadioButton noneRadioButton;
	private RadioButton tenMinRadioButton;
	private ProgressDialog snapProgressDialog;
	private RadioButton thitryRadioButton;
	private RadioButton hourRadioButton;
	private String[] deviceName = null;
	private final String TAG = "SnapshotActivity";
	Snapshot snapshot = null;
	private boolean deviceLock = false;

	/**
	 * snapShotContext points at this activity so the AsyncTask callbacks and posted Runnables can
	 * build dialogs with it. Each instance gets a fresh Snapshot, so its flags start over.
	 */
	public SnapshotIntervalActivity() {
		deviceName = new String[2];
		snapShotContext = this;
		snapshot = new Snapshot();
	}

	/**
	 * params[0] is the lock value and params[1] the force flag, both as decimal strings. OK passes
	 * {"1","0"}, and the Yes button of the lock-conflict dialog passes {"1","1"} to force the
	 * lock.
	 */
	public class SnaspInitAsynctask extends AsyncTask<String, String, Long> {

		@Override
		protected void onPreExecute() {
			// Each run replaces this reference, so onDestroy can cancel only the latest task.
			snapInitTask = this;
			snapProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			snapProgressDialog.setMessage(getString(R.string.Please_Wait));
			snapProgressDialog.setCancelable(false);
			snapProgressDialog.show();
		}

		@Override
		protected Long doInBackground(String... params) {
			int lockresult = 0;
			short lock = 1;
			short forceflag = 0;
			lock = (short) Integer.parseInt(params[0]);
			forceflag = (short) Integer.parseInt(params[1]);
			// Reset on each run so a forced retry does not reopen the conflict dialog because of a
			// value left from the previous run.
			deviceLock = false;

			lockresult = LockCommand.lockDevice(lock, forceflag);

			// A lockDevice result of -1 means no answer, 2 means another user holds the recorder,
			// and 0 lets the write go ahead.
			if (lockresult == -1) {
				snapshot.setInitNotResponding(true);
				snapshot.setSnapHold(0);
				snapshot.setSnapProg(Integer.toString(snapshot.getSnapHold()));
				// Progress is delivered before onPostExecute. onProgressUpdate shows the popup and
				// clears initNotResponding, so onPostExecute does not show it a second time.
				publishProgress(snapshot.getSnapProg());
			} else if (lockresult == 2) {
				deviceLock = true;
			} else if (lockresult == 0) {

				// Sends the value that snapshotStoreDataInDocument wrote just before the task
				// started, to the device selected by MainActivity.device_scan.
				byte[] response = snapshot.getBt().sendSnapshotPeriodData(
						MainActivity.odin[MainActivity.device_scan],
						Macros.waveform_capture_value, 1);

				short datalength = snapshot.getBt().receivedLength();
				Log.i("SnapshotActivity. sendSnapshotPeriodData datalength",
						Integer.toString(datalength));

				// Any reply length other than 32 counts as a failure. The device is still unlocked
				// with lock 0 and force 0, but that unlock result is not checked here.
				if (datalength != 32) {
					lock = 0;
					forceflag = 0;
					LockCommand.unLockDevice(lock, forceflag);
					snapshot.setInitNotResponding(true);
					snapshot.setSnapHold(0);
					snapshot.setSnapProg(Integer.toString(snapshot
							.getSnapHold()));
					publishProgress(snapshot.getSnapProg());
				} else {
					snapshot.getOhcop().parseData(response, datalength);
					lock = 0;
					forceflag = 0;
					boolean unlockresult = LockCommand.unLockDevice(lock,
							forceflag);
					// The parse succeeded, but a failed unlock is reported to the user like a
					// device that is not responding.
					if (!unlockresult) {
						snapshot.setInitNotResponding(true);
						snapshot.setSnapHold(0);
						snapshot.setSnapProg(Integer.toString(snapshot
								.getSnapHold()));
						publishProgress(snapshot.getSnapProg());
					}
				}
			}
			// The result is unused; onPostExecute reads its state from the fields instead.
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {

			// doInBackground always publishes snapHold after setting it to 0, so this branch runs
			// for each published update.
			if (Integer.valueOf(values[0]) == 0) {
				snapProgressDialog.dismiss();
				snapshot.setInitNotResponding(false);
				snapshot.setChkFlag(true);
				Macros.finishoff = false;
				PopupMsgs.remote_device_not_responding(snapShotContext);
			}
		}

		protected void onPostExecute(Long time) {
			snapProgressDialog.dismiss();
			if (snapshot.isInitNotResponding()) {
				snapshot.setInitNotResponding(false);
				snapshot.setChkFlag(true);
				Macros.finishoff = false;
				PopupMsgs.remote_device_not_responding(snapShotContext);

			}

			// A lock conflict takes priority. Yes retries with force, and No closes the screen
			// without writing.
			if (deviceLock) {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(
						snapShotContext);
				alertbox.setIcon(R.drawable.harald);
				alertbox.setTitle("PowerView");
				String temp = snapShotContext
						.getString(R.string.The_Recorder_is_being_used_by)
						+ " " + snapshot.getOhcop().errorDeviceName;
				temp += "."
						+ snapShotContext
								.getString(R.string.Do_you_want_to_disconnect_this_user);
				alertbox.setMessage(temp);
				alertbox.setPositiveButton(getString(R.string.Yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								System.out.println("popup true");
								String[] lock = { "1", "1" };
								new SnaspInitAsynctask().execute(lock);
								arg0.dismiss();
							}
						});
				alertbox.setNegativeButton(getString(R.string.No),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
								finish();
							}
						});

				AlertDialog alertDialog = alertbox.create();
				alertDialog.show();

				// Sets a fixed dialog size of 500 by 300 pixels after show().
				alertDialog.getWindow().setLayout(500, 300);
			}

			else if (snapshot.isChkFlag()) {

				// The loop body runs at most once because it clears finishoff. After a
				// not-responding popup, finishoff is false, so the screen stays open behind the
				// popup.
				while (Macros.finishoff) {
					Macros.finishoff = false;
					snapshot.setChkFlag(false);
					finish();

				}

			} else {
				finish();
			}

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.snapshot_interval);

		// Full screen, and the display stays on while this screen is visible.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		snapProgressDialog = new ProgressDialog(this);
		Spinner spinner = (Spinner) findViewById(R.id.spinner);

		ArrayAdapter<CharSequence> adapter = new ArrayAdapter(this,
				R.layout.custom_spinner);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		final EditText spinner_edit = (EditText) findViewById(R.id.spinner_edit);
		// The disabled text field shows the stored device name only while a device is connected.
		if (Macros.deviceconnected)
			spinner_edit.setText(Macros.Spinnerestore);
		else
			spinner_edit.setText("");
		spinner_edit.setEnabled(false);
		spinner_edit.setInputType(0);
		spinner.setEnabled(false);
		noneRadioButton = (RadioButton) findViewById(R.id.none_radio_button);
		tenMinRadioButton = (RadioButton) findViewById(R.id.ten_min_radio_button);
		thitryRadioButton = (RadioButton) findViewById(R.id.thirty_min_radio_button);
		hourRadioButton = (RadioButton) findViewById(R.id.hour_radio_button);

		// Without a device, None is preselected. With one, the selection comes later from the
		// device reading in InitRequest.
		if (!Macros.deviceconnected) {
			noneRadioButton.setChecked(true);
		}

		noneRadioButton.setOnClickListener(snapshotInterval);
		tenMinRadioButton.setOnClickListener(snapshotInterval);
		thitryRadioButton.setOnClickListener(snapshotInterval);
		hourRadioButton.setOnClickListener(snapshotInterval);

		if (Macros.deviceconnected) {

			// Reads the current setting from the device. Until its result is shown, clickFlag is
			// set and OK, Cancel and closeActivity are ignored.
			snapshot.setClickFlag(true);
			new Thread(InitRequest).start();
		}
		Button OkButton = (Button) findViewById(R.id.Ok_btn);
		OkButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Ignored while clickFlag is set, so OK cannot write before the initial reading
				// has filled initValue and the recording details.
				if (!snapshot.isClickFlag()) {
					if (Macros.deviceconnected) {
						snapshotStoreDataInDocument();
						// dirtyFlag is set only when the choice changed. An unchanged choice
						// closes the screen without any device traffic.
						if (snapshot.isDirtyFlag()) {
							String[] lock = { "1", "0" };
							new SnaspInitAsynctask().execute(lock);

						} else {
							finish();
						}

					} else {
						// When no device is connected, the user is told so, and dismissing the
						// message clears the field and closes the screen.
						AlertDialog.Builder alertbox = new AlertDialog.Builder(
								SnapshotIntervalActivity.this);
						alertbox.setIcon(R.drawable.harald);
						alertbox.setTitle("PowerView");
						alertbox.setMessage(getString(R.string.Remote_device_not_connected));
						alertbox.setNeutralButton(getString(R.string.OK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,
											int arg1) {

										arg0.dismiss();
										spinner_edit.setText("");
										finish();
									}
								});

						AlertDialog alertDialog = alertbox.create();
						alertDialog.show();

						alertDialog.getWindow().setLayout(500, 300);
					}
				}
			}
		});

		Button cancelButton = (Button) findViewById(R.id.Cancel_btn);
		cancelButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (!snapshot.isClickFlag()) {
					finish();
				}
			}
		});
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

	/**
	 * Each button checks itself explicitly when clicked, and the buttons are looked up again each
	 * time. Any id other than the first three falls into default and checks the hour button.
	 */
	private View.OnClickListener snapshotInterval = new View.OnClickListener() {
		public void onClick(View v) {

			noneRadioButton = (RadioButton) findViewById(R.id.none_radio_button);
			tenMinRadioButton = (RadioButton) findViewById(R.id.ten_min_radio_button);
			thitryRadioButton = (RadioButton) findViewById(R.id.thirty_min_radio_button);
			hourRadioButton = (RadioButton) findViewById(R.id.hour_radio_button);

			RadioButton rb = (RadioButton) v;

			Log.v("SnapshotActivity.snapshotInterval", "SnapShot Listener");
			switch (rb.getId()) {
			case R.id.none_radio_button:
				noneRadioButton.setChecked(true);
				break;
			case R.id.ten_min_radio_button:
				tenMinRadioButton.setChecked(true);
				break;
			case R.id.thirty_min_radio_button:
				thitryRadioButton.setChecked(true);
				break;
			default:
				hourRadioButton.setChecked(true);
				break;
			}
		}
	};

	/**
	 * Runs through the snapshot handler after parseData. It copies the parsed recording details
	 * and maps Waveform to the index 0 to 3 that snapshotStoreDataInDocument later compares
	 * against. If Waveform matches none of the four, neither initValue nor the buttons change.
	 */
	private void snapshotOnInitDialog() {

		noneRadioButton = (RadioButton) findViewById(R.id.none_radio_button);
		tenMinRadioButton = (RadioButton) findViewById(R.id.ten_min_radio_button);
		thitryRadioButton = (RadioButton) findViewById(R.id.thirty_min_radio_button);
		hourRadioButton = (RadioButton) findViewById(R.id.hour_radio_button);
		deviceName[0] = Macros.Spinnerestore;

		snapshot.setM_pRecordingDetails(snapshot.getOhcop().m_RecordingDetails);

		Log.v("SnapshotActivity.snapshotOnInitDialog",
				"Initialization of Snapshot Activity");
		if (snapshot.getM_pRecordingDetails().Waveform == Macros.WAVEFORM_CAPTURE.NO_WAVEFORM) {
			snapshot.setInitValue(0);
			noneRadioButton.setChecked(true);

		} else if (snapshot.getM_pRecordingDetails().Waveform == Macros.WAVEFORM_CAPTURE.CAPTURE_WAVEFORM_10MTS) {
			tenMinRadioButton.setChecked(true);
			snapshot.setInitValue(1);

		} else if (snapshot.getM_pRecordingDetails().Waveform == Macros.WAVEFORM_CAPTURE.CAPTURE_WAVEFORM_30MTS) {
			thitryRadioButton.setChecked(true);
			snapshot.setInitValue(2);

		} else if (snapshot.getM_pRecordingDetails().Waveform == Macros.WAVEFORM_CAPTURE.CAPTURE_WAVEFORM_1HR) {
			hourRadioButton.setChecked(true);
			snapshot.setInitValue(3);
		}
	}

	/**
	 * Example: the device reported thirty minutes (initValue 2) and the user picks ten minutes,
	 * giving 1; 2 != 1 sets dirtyFlag and OK starts the task. Picking thirty again gives 2 == 2,
	 * so nothing is sent. If no button is checked, the hour setting is written.
	 */
	private void snapshotStoreDataInDocument() {
		if (noneRadioButton.isChecked()) {
			snapshot.getM_pRecordingDetails().Waveform = Macros.WAVEFORM_CAPTURE.NO_WAVEFORM;
			Macros.waveform_capture_value = 0;
		} else if (tenMinRadioButton.isChecked()) {
			snapshot.getM_pRecordingDetails().Waveform = Macros.WAVEFORM_CAPTURE.CAPTURE_WAVEFORM_10MTS;
			Macros.waveform_capture_value = 1;
		} else if (thitryRadioButton.isChecked()) {
			snapshot.getM_pRecordingDetails().Waveform = Macros.WAVEFORM_CAPTURE.CAPTURE_WAVEFORM_30MTS;
			Macros.waveform_capture_value = 2;
		} else {
			snapshot.getM_pRecordingDetails().Waveform = Macros.WAVEFORM_CAPTURE.CAPTURE_WAVEFORM_1HR;
			Macros.waveform_capture_value = 3;
		}

		if (snapshot.getInitValue() != Macros.waveform_capture_value) {
			snapshot.setDirtyFlag(true);
		}
	}

	/**
	 * Takes a View so it can act as a click handler. Like Cancel, it is ignored while clickFlag is
	 * set.
	 */
	public void closeActivity(View v) {
		if (!snapshot.isClickFlag())
			finish();
	}

	@Override
	public void onPause() {

		super.onPause();
		// When BatteryLow.shutDownLive is set, pausing closes the Bluetooth socket and marks the
		// device as disconnected for the other screens.
		if (BatteryLow.shutDownLive == true) {
			Log.v("SnapshotActivity.onPause", "Close Socket Exit");
			snapshot.getBt().closesoc();
			Macros.deviceconnected = false;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) may interrupt the running task. Tasks started before the latest one are no
		// longer referenced and are not cancelled.
		if (snapInitTask != null)
			snapInitTask.cancel(true);

	}

	/**
	 * Back button pressed
	 */
	@Override
	public void onBackPressed() {
		// Back returns RESULT_OK and closes the screen even while clickFlag is set, bypassing the
		// checks in the OK handler.
		this.setResult(RESULT_OK);
		finish();
	}

	/*
	 * Reads the recording period data from the device and fills in the
	 * current waveform selection, or shows a not-responding popup.
	 */
	private Runnable InitRequest = new Runnable() {
		public void run() {

			snapshot.setClickFlag(true);
			snapshot.getBt().timeout(2);
			// Reads the current period data from the same device index that the write uses. Only a
			// 32-byte reply is parsed.
			byte[] response = snapshot.getBt().sendRecPeriodData(
					MainActivity.odin[MainActivity.device_scan], 0, 0);
			short datalength = snapshot.getBt().receivedLength();
			Log.i("SnapshotActivity. datalength", Integer.toString(datalength));

			// clickFlag is cleared on both paths, inside the posted runnable: on failure together
			// with the popup, on success after snapshotOnInitDialog fills the selection.
			if (datalength != 32) {

				// UI work goes through the snapshot's handler because this Runnable runs on its
				// own Thread.
				snapshot.getSnapshotHandler().post(new Runnable() {
					public void run() {
						snapshot.setClickFlag(false);
						PopupMsgs
								.remote_device_not_responding(snapShotContext);
					}
				});

			} else {
				snapshot.getOhcop().parseData(response, datalength);
				snapshot.getSnapshotHandler().post(new Runnable() {
					public void run() {
						snapshotOnInitDialog();
						snapshot.setClickFlag(false);
					}
				});
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();

		// Battery Life variable.
		BatteryLow.BatteryChargeFlag = false;
		BatteryLow.BatteryExitFlag = false;
		BatteryLow.onetime_Btrywrng = true;

		// The same receiver is registered for battery changes and for shutdown. The single
		// unregisterReceiver call in onStop removes both filters.
		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(
				Intent.ACTION_SHUTDOWN));

	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(BatteryLow.ShutdownReceiver);
	}

}
