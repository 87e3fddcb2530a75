/*
 * Lets the user map each of five voltage inputs and five current inputs of the connected device to
 * a phase, and invert current polarity, then writes the result back to the device. The constructor
 * builds InitRequest, which onCreate starts on a new thread when a device is connected: it reads
 * the power settings, parses them, and posts phaseSwapOnInitDialog to the UI thread to fill the
 * spinners and check boxes. OK checks the mapping, copies the choices into CHaraldDoc's static
 * fields and, only if something changed, runs PhaseSwapAsynctask, which locks the device, sends
 * the settings and unlocks it. The click flag in phaseSwap blocks OK, Cancel and closeActivity
 * while the first read is running, and deviceLock carries the "in use" result from the task's
 * background thread to onPostExecute.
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
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.syrirel.beans.setup.PhaseSwap;
import com.syrirel.bluetooth.CHaraldDoc;
import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.live_dataActivities.MainActivity;
import com.syrirel.live_dataActivities.R;
import com.syrirel.live_dataActivities.SplashScreenActivity;
import com.syrirel.view_logic.BatteryLow;
import com.syrirel.view_logic.LockCommand;
import com.syrirel.view_logic.PopupMsgs;

public class PhaseSwapActivity extends Activity implements FPVConstants {

	private Context phaseSwapContext = null;
	private CHaraldDoc j_pDoc = new CHaraldDoc();
	private ProgressDialog phaseProgressDialog;
	private final String TAG = "PhaseSwapActivity";
	private PhaseSwapActivity testObject;
	/**
	 * Holds the Bluetooth link, the parser and the UI handler, plus the click, dirty, check and
	 * not-responding flags that the reading thread, the buttons and the task all share.
	 */
	private PhaseSwap phaseSwap = null;
	private Runnable InitRequest;
	/**
	 * Written by doInBackground when the lock is refused with result 2, and read by onPostExecute
	 * on the UI thread.
	 */
	private boolean deviceLock = false;

	/**
	 * Rows 0-4 are the voltage inputs and rows 5-9 the current inputs. Each spinner holds the
	 * phase id (0-4) its input is mapped to; the five check boxes invert the current inputs.
	 */
	private Spinner[] phaseSpinner = new Spinner[10];
	private CheckBox[] invertBox = new CheckBox[5];
	/**
	 * Values shown when the screen was filled, in the same row order as phaseSpinner and
	 * invertBox; phaseSwapStoreDataInDocument compares the user's choices against them to decide
	 * whether anything must be sent.
	 */
	private int[] initValue = new int[10];
	private boolean[] initInvert = new boolean[5];
	private final int[] spinnerIds = { R.id.spinner1, R.id.spinner2, R.id.spinner3, R.id.spinner4,
			R.id.spinner5, R.id.spinner6, R.id.spinner7, R.id.spinner8, R.id.spinner9, R.id.spinner10 };
	private final int[] labelIds = { R.id.spnr1, R.id.spnr2, R.id.spnr3, R.id.spnr4, R.id.spnr5,
			R.id.spnr6, R.id.spnr7, R.id.spnr8, R.id.spnr9, R.id.spnr10 };
	private final int[] invertIds = { R.id.checkBox1, R.id.checkBox2, R.id.checkBox3,
			R.id.checkBox4, R.id.checkBox5 };

	public PhaseSwapActivity() {
		// requests the power settings from the device, retrying once
		InitRequest = new Runnable() {
			public void run() {

				// The click flag blocks OK, Cancel and closeActivity while the request is in
				// flight; every path below clears it again on the UI thread, after the popup or
				// after the spinners and check boxes are set.
				phaseSwap.setClickFlag(true);
				byte[] response = phaseSwap.getBt().sendPowerSettingsReqMsg(
						MainActivity.odin[MainActivity.device_scan]);
				short datalength = phaseSwap.getBt().receivedLength();
				// A reply of any length other than 164 counts as failed, so the request is sent
				// once more; only a second failure shows the not-responding popup.
				if (datalength != 164) {
					response = phaseSwap.getBt().sendPowerSettingsReqMsg(
							MainActivity.odin[MainActivity.device_scan]);
					datalength = phaseSwap.getBt().receivedLength();
				}
				if (datalength != 164) {
					phaseSwap.getPhaseSwapHandler().post(new Runnable() {
						public void run() {
							phaseSwap.setClickFlag(false);
							PopupMsgs.remote_device_not_responding(phaseSwapContext);
						}
					});
				} else {
					// parseData must finish before the post, because phaseSwapOnInitDialog reads
					// the maps and polarity that this fills in the parser.
					phaseSwap.getOhcop().parseData(response, datalength);
					phaseSwap.getPhaseSwapHandler().post(new Runnable() {
						public void run() {
							phaseSwapOnInitDialog();
							phaseSwap.setClickFlag(false);
						}
					});
				}
			}
		};
		phaseSwapContext = this;
		phaseSwap = new PhaseSwap();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.phase_swap);
		phaseProgressDialog = new ProgressDialog(PhaseSwapActivity.this);
		// Passed to sendPowerSettings by the task; it is a separate instance from the activity on
		// screen.
		testObject = new PhaseSwapActivity();
		Log.i(TAG + ".onCreate", " Phase swap on create called");

		final Spinner spinner;
		spinner = (Spinner) findViewById(R.id.spinner);
		final EditText spinnerEditText = (EditText) findViewById(R.id.spinner_edit);
		// The header field shows the stored device name only while connected; it and the header
		// spinner are disabled, so the device cannot be changed from this screen.
		if (Macros.deviceconnected) {
			spinnerEditText.setText(Macros.Spinnerestore);
		} else {
			spinnerEditText.setText("");
		}
		spinnerEditText.setEnabled(false);
		spinnerEditText.setInputType(InputType.TYPE_NULL);
		spinner.setEnabled(false);

		// Inputs and phases are named A..G or L1..G, as chosen on the language screen.
		String[] names = (SplashScreenActivity.Phase_Selection == 1) ? Macros.L1L2L3_Phase : Macros.ABC_Phase;
		// Every spinner lists the same five names, so a spinner's selected position is the phase
		// id 0-4 it maps to.
		String[] phaseNames = { names[4], names[5], names[6], names[7], names[8] };
		for (int i = 0; i < 10; i++) {
			// Each spinner gets an adapter of its own, though all ten show the same array.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, phaseNames);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			phaseSpinner[i] = (Spinner) findViewById(spinnerIds[i]);
			phaseSpinner[i].setAdapter(adapter);
			((TextView) findViewById(labelIds[i])).setText(phaseNames[i % 5]);
		}
		for (int i = 0; i < 5; i++) {
			invertBox[i] = (CheckBox) findViewById(invertIds[i]);
			// Until the device answers, the document defaults (no swap, no inversion) are shown.
			initValue[i] = CHaraldDoc.Voltage_PHASEDID[i];
			initValue[i + 5] = CHaraldDoc.Current_PHASEDID[i];
			initInvert[i] = CHaraldDoc.m_PhaseCurrentSwap[i].PolarityInverted;
		}
		setValues();

		if (Macros.deviceconnected) {
			// The flag is set here, before the thread starts, so a tap that arrives before run()
			// begins is blocked as well.
			phaseSwap.setClickFlag(true);
			new Thread(InitRequest).start();
		}

		Button bCancel = (Button) findViewById(R.id.Cancel_btn);
		bCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// While the first read is running, a Cancel tap is ignored rather than queued.
				if (!phaseSwap.isClickFlag()) {
					finish();
				}
			}
		});

		Button bOk = (Button) findViewById(R.id.Ok_btn);
		bOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!phaseSwap.isClickFlag()) {
					if (Macros.deviceconnected) {
						if (!chkValidMapping()) {
							showErrorPopup();
						} else {
							phaseSwapStoreDataInDocument();
							if (phaseSwap.isDirtyFlag()) {
								// The task parses these as lock = 1 and force flag = 0; choosing
								// Yes in the "in use" prompt sends the pair again with force flag
								// 1.
								String[] lock = { "1", "0" };
								new PhaseSwapAsynctask().execute(lock);
							} else {
								// When nothing changed, the screen closes without contacting the
								// device.
								finish();
							}
						}
					} else {
						AlertDialog.Builder alertbox = new AlertDialog.Builder(PhaseSwapActivity.this);
						alertbox.setIcon(R.drawable.harald);
						alertbox.setTitle("PowerView");
						alertbox.setMessage(getString(R.string.Remote_device_not_connected));
						alertbox.setNeutralButton(getString(R.string.OK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int arg1) {
										finish();
										spinnerEditText.setText("");
										dialog.dismiss();
									}
								});
						final AlertDialog alert = alertbox.create();
						alert.show();
						alert.getWindow().setLayout(500, 300);
					}
				}
			}
		});

	}// onCreate

	/**
	 * Must run after parseData: shows the parsed input maps and current polarity, and keeps them
	 * so that OK can tell whether anything changed.
	 */
	public void phaseSwapOnInitDialog() {
		Log.v(TAG + ".phaseSwapOnInitDialog", "Display Phase Mapping");
		for (int i = 0; i < 5; i++) {
			// These values are used directly as spinner positions, so they have to fall in 0-4 to
			// match the five rows.
			initValue[i] = phaseSwap.getOhcop().m_VMapInput.map[i];
			initValue[i + 5] = phaseSwap.getOhcop().m_IMapInput.map[i];
			initInvert[i] = phaseSwap.getOhcop().m_PhaseCurrentSwap[i].PolarityInverted;
		}
		setValues();
	}

	private void setValues() {
		for (int i = 0; i < 10; i++) {
			phaseSpinner[i].setSelection(initValue[i]);
		}
		for (int i = 0; i < 5; i++) {
			invertBox[i].setChecked(initInvert[i]);
		}
	}

	/**
	 * Each of the five voltage inputs, and each of the five current inputs, must carry a different
	 * phase: the document's own default maps input i to PHASE_(i+1), one phase per input.
	 */
	private boolean chkValidMapping() {
		// The first pass (first = 0) compares only rows 0-4 and the second (first = 5) only rows
		// 5-9, so a voltage input and a current input may share a phase. For example, rows 1 and 3
		// both on position 2 fail the check, while rows 1 and 6 both on position 2 pass.
		for (int first = 0; first < 10; first += 5) {
			for (int i = first; i < first + 5; i++) {
				for (int j = i + 1; j < first + 5; j++) {
					if (phaseSpinner[i].getSelectedItemPosition() == phaseSpinner[j].getSelectedItemPosition()) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public void showErrorPopup() {
		AlertDialog.Builder alertbox1 = new AlertDialog.Builder(this);
		alertbox1.setTitle("PowerView");
		alertbox1.setIcon(R.drawable.harald);
		alertbox1.setMessage(getString(R.string.Invalid_Phase_Mapping));
		alertbox1.setNeutralButton(getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
		final AlertDialog alert = alertbox1.create();
		alert.show();
		alert.getWindow().setLayout(500, 300);
	}

	/**
	 * Writes the chosen maps and polarity into the document and sets the dirty flag when any of
	 * them differs from what was read.
	 */
	private void phaseSwapStoreDataInDocument() {
		// The flag is cleared first so that only this pass's comparison decides whether the task
		// runs.
		phaseSwap.setDirtyFlag(false);
		for (int i = 0; i < 5; i++) {
			// The document is written even when nothing changed; the dirty flag only decides
			// whether the settings are sent.
			CHaraldDoc.Voltage_PHASEDID[i] = phaseSpinner[i].getSelectedItemPosition();
			CHaraldDoc.Current_PHASEDID[i] = phaseSpinner[i + 5].getSelectedItemPosition();
			CHaraldDoc.m_PhaseCurrentSwap[i].PolarityInverted = invertBox[i].isChecked();
			if (initValue[i] != CHaraldDoc.Voltage_PHASEDID[i]
					|| initValue[i + 5] != CHaraldDoc.Current_PHASEDID[i]
					|| initInvert[i] != CHaraldDoc.m_PhaseCurrentSwap[i].PolarityInverted) {
				phaseSwap.setDirtyFlag(true);
			}
		}
		Log.v(TAG + ".phaseSwapStoreDataInDocument", "Update Values ");
	}

	public void onPause() {
		super.onPause();
		// The socket is closed and the connection marked as down only when a shutdown has been
		// flagged; an ordinary pause leaves the link open.
		if (BatteryLow.shutDownLive) {
			Log.v(TAG + ".onPause", "Close Socket Exit");
			phaseSwap.getBt().closesoc();
			Macros.deviceconnected = false;
		}
	}

	public void closeActivity(View v) {
		if (!phaseSwap.isClickFlag()) {
			finish();
		}
	}

	/**
	 * Unlike Cancel and closeActivity, Back does not check the click flag, so it closes the screen
	 * even during the first read.
	 */
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}

	protected void onStart() {
		super.onStart();
		BatteryLow.BatteryChargeFlag = false;
		BatteryLow.BatteryExitFlag = false;
		BatteryLow.onetime_Btrywrng = true;
		// The same receiver is registered under two filters; onStop's single unregisterReceiver
		// call removes both registrations.
		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));
	}

	protected void onStop() {
		super.onStop();
		unregisterReceiver(BatteryLow.ShutdownReceiver);
	}

	class PhaseSwapAsynctask extends AsyncTask<String, String, Long> {

		/** Marks the device as not responding and publishes "0", whose update shows the popup. */
		private void notResponding() {
			phaseSwap.setNotResponding(true);
			// The hold value becomes 0 and is published as "0", the value onProgressUpdate treats
			// as failure.
			phaseSwap.setPhaseHold(0);
			phaseSwap.setPhaseProg(Integer.toString(phaseSwap.getPhaseHold()));
			publishProgress(phaseSwap.getPhaseProg());
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// "0" is the only progress value published, and it marks a failed lock or send.
			if (Integer.valueOf(values[0]) == 0) {
				// This runs on the UI thread before onPostExecute. Because it clears notResponding
				// and sets the check flag, onPostExecute skips its own popup and the screen stays
				// open.
				phaseProgressDialog.dismiss();
				phaseSwap.setNotResponding(false);
				phaseSwap.setChkFlag(true);
				Macros.finishoff = false;
				PopupMsgs.remote_device_not_responding(phaseSwapContext);
			}
		}

		@Override
		protected Long doInBackground(String... params) {
			// The nominal values, power type, CT info and scales read earlier are copied into the
			// document so that the packet sent back carries them unchanged.
			CHaraldDoc.m_NomFreq = OhcoParser.m_NomFreq;
			CHaraldDoc.m_NomVoltage = OhcoParser.m_NomVoltage;
			CHaraldDoc.m_PowerType = phaseSwap.getOhcop().m_PowerType;

			// The other settings are sent back as read; only the maps and polarity stored by
			// phaseSwapStoreDataInDocument change.
			for (int i = 0; i < 5; i++) {
				CHaraldDoc.CTInfo_scale[i] = phaseSwap.getOhcop().m_CTScale.scale[i];
				CHaraldDoc.CTInfo_id[i] = (int) phaseSwap.getOhcop().m_CTScale.id[i];
				CHaraldDoc.m_VoltScale[i].PhaseScaleValue = OhcoParser.m_Vscale[i];
				CHaraldDoc.m_CurrentScale[i].PhaseScaleValue = OhcoParser.m_Iscale[i];
			}
			short lock = (short) Integer.parseInt(params[0]);
			short forceflag = (short) Integer.parseInt(params[1]);
			// Cleared on every run, so a rerun started by Yes does not inherit the previous
			// refusal.
			deviceLock = false;
			// -1 reports no response, 2 leads to the "in use" prompt after the task ends, and 0
			// means the settings may be sent.
			int lockresult = LockCommand.lockDevice(lock, forceflag);
			if (lockresult == -1) {
				notResponding();
			} else if (lockresult == 2) {
				deviceLock = true;
			} else if (lockresult == 0) {
				byte[] response = phaseSwap.getBt().sendPowerSettings(
						MainActivity.odin[MainActivity.device_scan], testObject);
				short datalength = phaseSwap.getBt().receivedLength();
				Log.i(TAG + ". sendPowerSettings datalength", Integer.toString(datalength));
				if (datalength != 164) {
					// The device is unlocked even after a failed send, and the failure is then
					// reported.
					LockCommand.unLockDevice((short) 0, (short) 0);
					notResponding();
				} else {
					phaseSwap.getOhcop().parseData(response, datalength);
					boolean unlockresult = LockCommand.unLockDevice((short) 0, (short) 0);
					// Even after a good send, a failed unlock is reported as not responding.
					if (!unlockresult) {
						notResponding();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Long time) {
			// The progress dialog is dismissed on every outcome before any popup or prompt
			// appears.
			phaseProgressDialog.dismiss();
			if (phaseSwap.isNotResponding()) {
				phaseSwap.setNotResponding(false);
				phaseSwap.setChkFlag(true);
				Macros.finishoff = false;
				PopupMsgs.remote_device_not_responding(phaseSwapContext);
			}

			// Yes runs the task again with the force flag set; No closes the screen without
			// sending.
			if (deviceLock) {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(phaseSwapContext);
				alertbox.setIcon(R.drawable.harald);
				alertbox.setTitle("PowerView");
				StringBuilder builder = new StringBuilder(phaseSwapContext.getString(R.string.The_Recorder_is_being_used_by));
				builder.append(" ");
				builder.append(phaseSwap.getOhcop().errorDeviceName);
				builder.append(".");
				builder.append(phaseSwapContext.getString(R.string.Do_you_want_to_disconnect_this_user));
				alertbox.setMessage(builder.toString());
				alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						String[] lock = { "1", "1" };
						new PhaseSwapAsynctask().execute(lock);
						arg0.dismiss();
					}
				});
				alertbox.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
						arg0.dismiss();
					}
				});
				final AlertDialog alert = alertbox.create();
				alert.show();
				alert.getWindow().setLayout(500, 300);
			} else if (phaseSwap.isChkFlag()) {
				// After a failure finishoff is false, so the screen stays open behind the popup.
				while (Macros.finishoff) {
					Macros.finishoff = false;
					phaseSwap.setChkFlag(false);
					finish();
				}
			} else {
				// This branch, with no refusal and no failure, closes the screen.
				finish();
			}
		}

		@Override
		protected void onPreExecute() {
			phaseProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			phaseProgressDialog.setMessage(getString(R.string.Please_Wait));
			// The dialog cannot be dismissed with Back, so it stays up until onPostExecute or a
			// failure update dismisses it.
			phaseProgressDialog.setCancelable(false);
			phaseProgressDialog.show();
		}
	}
}
