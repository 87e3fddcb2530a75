/*
 * Shows which current probe is detected on each of five measurement channels of a connected
 * device. onCreate fills a 33-entry name table indexed by CT scale id, labels the channels, and,
 * when a device is connected, starts probeDetectAsyncTask. The task sends a power-settings
 * request, parses a 164-byte reply and stores five scale ids in CT_Scale_index. On the UI thread,
 * onPostExecute either shows a not-responding popup or calls probeDetectOnInitDialog, which uses
 * setProbeText to turn each id into a probe name in the read-only fields.
 */
package com.syrirel.setupActivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoCommonHeader;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;
import com.syrirel.live_dataActivities.MainActivity;
import com.syrirel.live_dataActivities.R;
import com.syrirel.live_dataActivities.SplashScreenActivity;
import com.syrirel.view_logic.BatteryLow;
import com.syrirel.view_logic.PopupMsgs;

public class ProbeDetectActivity extends Activity implements FPVConstants {
	public Context probeDetectContext = null;
	/**
	 * Size of ProbeName and the upper bound checked by isValidProbeIndex; onCreate fills exactly
	 * this many entries, so adding a name without raising it throws
	 * ArrayIndexOutOfBoundsException.
	 */
	final private int TOTAL_VALID_PROBES = 33;
	private String[] ProbeName = null;
	/**
	 * Shared with OhcoParser's static array, so the phase names set in onCreate change that array
	 * for every user of it. Only slots 5 to 9 are used here, one per channel A, B, C, N and G.
	 */
	private OhcoCommonHeader.PhaseDetails[] m_PhaseDetails = null;
	private TextView IATextView, IBTextView, ICTextView, INTextView,
			IGTextView;
	/**
	 * Static, so ids from the last successful read survive into later instances of this screen;
	 * slot 0 to 4 matches phase slots 5 to 9.
	 */
	private static long[] CT_Scale_index = new long[5];
	private EditText editTextA, editTextB, editTextC, editTextN, editTextG;

	private NativeL2Cap bt = new NativeL2Cap();
	private OhcoParser ohcop = new OhcoParser();

	private final String TAG = "ProbeDetectActivity";
	/**
	 * Both flags are set in doInBackground and read in onPostExecute. notResponding is cleared
	 * after its popup is shown.
	 */
	private boolean notResponding = false;
	private boolean probeDisplayFlag = false;

	public ProbeDetectActivity() {
		ProbeName = new String[TOTAL_VALID_PROBES];
		m_PhaseDetails = OhcoParser.m_PhaseDetails;
		probeDetectContext = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.probe_detect);

		Log.i("ProbeDetectActivity.onCreate", "Probe_detect on create called");
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		IATextView = (TextView) findViewById(R.id.IA_txt);
		IBTextView = (TextView) findViewById(R.id.IB_txt);
		ICTextView = (TextView) findViewById(R.id.IC_txt);
		INTextView = (TextView) findViewById(R.id.IN_txt);
		IGTextView = (TextView) findViewById(R.id.IG_txt);

		int i = 0;
		// Probe names, indexed by the CT scale id reported by the device
		ProbeName[i++] = getString(R.string.Unidentified_CT_Defaults_to_5A);
		ProbeName[i++] = getString(R.string.Zero_01_10A_Split_Core_3583R);

		ProbeName[i++] = getString(R.string.Unidentified_CT_Defaults_to_5A);
		ProbeName[i++] = getString(R.string.Zero_01_5A_Clamp_On_i5S_PR_or_3005R);

		ProbeName[i++] = getString(R.string.Unidentified_CT_Defaults_to_5A);
		ProbeName[i++] = getString(R.string.Zero_1_40A_Clamp_On_i40S_PR_or_3014R);

		ProbeName[i++] = getString(R.string.Zero_2_50A_Split_Core);
		ProbeName[i++] = getString(R.string.Unidentified_CT_Defaults_to_5A);
		ProbeName[i++] = getString(R.string.One_1000A_Clamp_On_3100R);

		ProbeName[i++] = getString(R.string.Unidentified_CT_Defaults_to_5A);
		ProbeName[i++] = getString(R.string.Unidentified_CT_Defaults_to_5A);
		ProbeName[i++] = getString(R.string.Unidentified_CT_Defaults_to_5A);

		ProbeName[i++] = getString(R.string.Unidentified_CT_Defaults_to_5A);
		ProbeName[i++] = getString(R.string.Zero_1_40A_Split_Core_3584R);

		ProbeName[i++] = getString(R.string.Unidentified_CT_Defaults_to_5A);
		ProbeName[i++] = getString(R.string.Zero_5_100A_Split_Core_3585R);
		ProbeName[i++] = getString(R.string.Unidentified_CT_Defaults_to_5A);
		ProbeName[i++] = getString(R.string.Ten_3000A_Clamp_On_3300R);

		ProbeName[i++] = getString(R.string.Unidentified_CT_Defaults_to_5A);
		ProbeName[i++] = getString(R.string.Unidentified_CT_Defaults_to_5A);
		ProbeName[i++] = getString(R.string.Zero_5_200A_Clamp_On_3120R);

		ProbeName[i++] = getString(R.string.Unidentified_CT_Defaults_to_5A);
		ProbeName[i++] = getString(R.string.Unidentified_CT_Defaults_to_5A);
		ProbeName[i++] = getString(R.string.Two_400A_Clamp_On_3140R);

		ProbeName[i++] = getString(R.string.Unidentified_CT_Defaults_to_5A);
		ProbeName[i++] = getString(R.string.Two_100A_Flexi_CT_3110_or_3112);

		ProbeName[i++] = getString(R.string.Unidentified_CT_Defaults_to_5A);
		ProbeName[i++] = getString(R.string.Twenty_1000A_Flexi_CT_3210_or_3212);

		ProbeName[i++] = getString(R.string.Unidentified_CT_Defaults_to_5A);
		ProbeName[i++] = getString(R.string.Unidentified_CT);
		ProbeName[i++] = getString(R.string.Unidentified_CT_Defaults_to_5A);
		ProbeName[i++] = getString(R.string.Unidentified_CT_Defaults_to_5A);
		// This is the 33rd assignment, so every slot from 0 to 32 holds a name and no lookup
		// returns null.
		ProbeName[i++] = getString(R.string.Ten_3000A_Clamp_On_3300R);

		// A Phase_Selection of 1 gives L1/L2/L3 labels; any other value gives A/B/C. N and G are
		// the same either way.
		if (SplashScreenActivity.Phase_Selection == 1) {
			m_PhaseDetails[5].PhaseName = "L1";
			m_PhaseDetails[6].PhaseName = "L2";
			m_PhaseDetails[7].PhaseName = "L3";
			m_PhaseDetails[8].PhaseName = "N";
			m_PhaseDetails[9].PhaseName = "G";
		} else {
			m_PhaseDetails[5].PhaseName = "A";
			m_PhaseDetails[6].PhaseName = "B";
			m_PhaseDetails[7].PhaseName = "C";
			m_PhaseDetails[8].PhaseName = "N";
			m_PhaseDetails[9].PhaseName = "G";
		}

		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				R.layout.custom_spinner);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		EditText spinner_edit = (EditText) findViewById(R.id.spinner_edit);
		// The spinner and its text stay disabled with input type TYPE_NULL, so the user cannot
		// edit them. With no device the text is cleared instead of restored from
		// Macros.Spinnerestore.
		if (Macros.deviceconnected)
			spinner_edit.setText(Macros.Spinnerestore);
		else
			spinner_edit.setText("");
		spinner_edit.setEnabled(false);
		spinner_edit.setInputType(InputType.TYPE_NULL);
		spinner.setEnabled(false);

		editTextA = (EditText) findViewById(R.id.editTextA);
		editTextA.setEnabled(false);
		editTextB = (EditText) findViewById(R.id.editTextB);
		editTextB.setEnabled(false);
		editTextC = (EditText) findViewById(R.id.editTextC);
		editTextC.setEnabled(false);
		editTextN = (EditText) findViewById(R.id.editTextN);
		editTextN.setEnabled(false);
		editTextG = (EditText) findViewById(R.id.editTextG);
		editTextG.setEnabled(false);

		// Only a connected device is queried. Otherwise the labels get their names and fixed
		// colours here, and the probe fields stay as the layout leaves them.
		if (true == Macros.deviceconnected)
			new probeDetectAsyncTask().execute("probe");
		else {
			IATextView.setText(this.m_PhaseDetails[5].PhaseName);
			IATextView.setTextColor(Color.BLACK);
			IBTextView.setText(this.m_PhaseDetails[6].PhaseName);
			IBTextView.setTextColor(Color.RED);
			ICTextView.setText(this.m_PhaseDetails[7].PhaseName);
			ICTextView.setTextColor(Color.BLUE);
			INTextView.setText(this.m_PhaseDetails[8].PhaseName);
			INTextView.setTextColor(Color.GRAY);
			IGTextView.setText(this.m_PhaseDetails[9].PhaseName);
			IGTextView.setTextColor(Color.GREEN);
		}

		final Button OkButton = (Button) findViewById(R.id.Ok_btn);
		OkButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ProbeDetectActivity.this.finish();
			}
		});

		final Button cancelButton = (Button) findViewById(R.id.Cancel_btn);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i("ProbeDetectActivity.cancelButton",
						"Probe_detect Cancel_btn called");
				ProbeDetectActivity.this.finish();
			}
		});

	}

	/**
	 * Runs on the UI thread from onPostExecute. It writes the phase labels again and then fills
	 * each probe field from the matching CT_Scale_index slot. Any exception is logged and
	 * swallowed, so one bad field does not crash the screen.
	 */
	private void probeDetectOnInitDialog() {
		try {
			Log.i("ProbeDetectActivity.probeDetectOnInitDialog",
					"probeDetect_OnInitDialog called");
			boolean bIsDeviceConnected = true;

			IATextView.setText(this.m_PhaseDetails[5].PhaseName);
			IBTextView.setText(this.m_PhaseDetails[6].PhaseName);
			ICTextView.setText(this.m_PhaseDetails[7].PhaseName);
			INTextView.setText(this.m_PhaseDetails[8].PhaseName);
			IGTextView.setText(this.m_PhaseDetails[9].PhaseName);

			Log.i("TAG", "Display Phase Name");
			if (true == Macros.deviceconnected) {

				setProbeText(5, CT_Scale_index[0], bIsDeviceConnected);
				setProbeText(6, CT_Scale_index[1], bIsDeviceConnected);
				setProbeText(7, CT_Scale_index[2], bIsDeviceConnected);
				setProbeText(8, CT_Scale_index[3], bIsDeviceConnected);
				setProbeText(9, CT_Scale_index[4], bIsDeviceConnected);

				Log.i("ProbeDetectActivity",
						"probeDetect_OnInitDialog completed");
			}
		} catch (Exception e) {
			Log.e("log_tag", "Error is " + e.toString());
		}
	}

	/**
	 * Maps a phase slot (5 to 9) to its EditText and writes the probe name for nProbeIndex. For
	 * example, with phase 5 and index 3, editTextA shows ProbeName[3]. With index 40 or -1, the
	 * field keeps its previous text, and a phase outside 5 to 9 is ignored by the default case.
	 */
	private void setProbeText(int nPhase, long nProbeIndex,
			boolean bIsDeviceConnected) {
		try {
			Log.i("ProbeDetectActivity.setProbeText",
					"setProbeText called");
			boolean valid_probe = isValidProbeIndex(nProbeIndex);

			// Macros.deviceconnected is read again here, and bIsDeviceConnected is not consulted.
			if (Macros.deviceconnected && valid_probe) {
				String cs = ProbeName[(int) nProbeIndex];

				switch (nPhase) {
				case 5:
					// Each field is briefly enabled so its text can be set, then disabled again,
					// so it stays read-only after the update.
					editTextA = (EditText) findViewById(R.id.editTextA);
					editTextA.setEnabled(true);
					editTextA.setText(cs);
					editTextA.setEnabled(false);
					break;
				case 6:
					editTextB = (EditText) findViewById(R.id.editTextB);
					editTextB.setEnabled(true);
					editTextB.setText(cs);
					editTextB.setEnabled(false);
					break;
				case 7:
					editTextC = (EditText) findViewById(R.id.editTextC);
					editTextC.setEnabled(true);
					editTextC.setText(cs);
					editTextC.setEnabled(false);
					break;
				case 8:
					editTextN = (EditText) findViewById(R.id.editTextN);
					editTextN.setEnabled(true);
					editTextN.setText(cs);
					editTextN.setEnabled(false);
					break;
				case 9:
					editTextG = (EditText) findViewById(R.id.editTextG);
					editTextG.setEnabled(true);
					editTextG.setText(cs);
					editTextG.setEnabled(false);
					break;
				default:
					break;
				}
				Log.i("ProbeDetectActivity.setProbeText",
						"setProbeText completed");
			}
		} catch (Exception e) {
			Log.e("log_tag", "Error is " + e.toString());
		}
	}

	private boolean isValidProbeIndex(long index) {
		Log.i("ProbeDetectActivity.isValidProbeIndex",
				"isValidProbeIndex called");
		// Accepts 0 to TOTAL_VALID_PROBES - 1 (0 to 32). This guards the array lookup in
		// setProbeText against ids the device reports outside the table.
		if (((index >= 0) && index < TOTAL_VALID_PROBES)) {
			return true;
		} else {
			return false;
		}
	}

	public void closeActivity(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back reports RESULT_OK before closing. The OK and Cancel buttons call finish without
		// setting a result.
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Resets the BatteryLow flags each time the screen becomes visible, before the receiver is
		// registered for battery-change and shutdown broadcasts.
		BatteryLow.BatteryChargeFlag = false;
		BatteryLow.BatteryExitFlag = false;
		BatteryLow.onetime_Btrywrng = true;
		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(
				Intent.ACTION_SHUTDOWN));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Matches the registration in onStart, so the receiver is not left attached after the
		// screen stops.
		unregisterReceiver(BatteryLow.ShutdownReceiver);
	}

	/**************************** Inner Classes ***************************/

	public class probeDetectAsyncTask extends AsyncTask<String, String, Long> {

		/**
		 * Runs off the UI thread and touches no views; it only fills CT_Scale_index and sets the
		 * two flags. The reply is accepted only when receivedLength() is 164, and onPostExecute
		 * acts on the result.
		 */
		@Override
		protected Long doInBackground(String... params) {
			probeDisplayFlag = false;
			// The target device is picked by MainActivity.device_scan from MainActivity.odin.
			byte[] response = bt.sendPowerSettingsReqMsg(MainActivity.odin[MainActivity.device_scan]);
			short datalength = bt.receivedLength();
			Log.v("ProbeDetectActivity.probeDetectAsyncTask",
					"DataLength" + Integer.toString(datalength));

			// One retry when the power settings reply has an unexpected length
			if (datalength != 164) {
				response = bt.sendPowerSettingsReqMsg(MainActivity.odin[MainActivity.device_scan]);
				datalength = bt.receivedLength();

				// Reply lengths are checked before parsing. A first reply of 100 bytes triggers
				// this second request: if it returns 164 the ids are parsed, and any other length
				// marks the device as not responding.
				if (datalength == 164) {
					ohcop.parseData(response, datalength);
					CT_Scale_index[0] = ohcop.m_CTScale.id[0];
					CT_Scale_index[1] = ohcop.m_CTScale.id[1];
					CT_Scale_index[2] = ohcop.m_CTScale.id[2];
					CT_Scale_index[3] = ohcop.m_CTScale.id[3];
					CT_Scale_index[4] = ohcop.m_CTScale.id[4];
					probeDisplayFlag = true;
				} else {
					// A failed retry sets notResponding but leaves probeDisplayFlag false, so the
					// popup appears and the fields keep their text.
					notResponding = true;
				}
			} else {
				ohcop.parseData(response, datalength);
				CT_Scale_index[0] = ohcop.m_CTScale.id[0];
				CT_Scale_index[1] = ohcop.m_CTScale.id[1];
				CT_Scale_index[2] = ohcop.m_CTScale.id[2];
				CT_Scale_index[3] = ohcop.m_CTScale.id[3];
				CT_Scale_index[4] = ohcop.m_CTScale.id[4];
				probeDisplayFlag = true;
			}
			// The Long result is not used; onPostExecute decides what to do from the flags alone.
			return null;
		}

		protected void onPreExecute() {

		}

		/**
		 * Runs on the UI thread after doInBackground. The two checks are independent, but they
		 * never both hold after one run, because the failure path leaves probeDisplayFlag false.
		 */
		protected void onPostExecute(Long time) {

			if (notResponding) {
				notResponding = false;
				PopupMsgs.remote_device_not_responding(probeDetectContext);
			}
			if (probeDisplayFlag) {
				probeDetectOnInitDialog();
			}
		}

	}

}
