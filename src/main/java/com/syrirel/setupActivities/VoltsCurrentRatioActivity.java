/*
 * Android screen for viewing and editing the nine voltage and current scale ratios of a connected
 * recorder over Bluetooth. When a device is connected, onCreate starts the InitRequest runnable on
 * a worker thread. It fetches and parses the power settings, then posts back to the UI thread to
 * fill the fields and record the starting values in initValue. Text watchers keep scaleValues and
 * textLengths in step with each field, and OK runs the empty check, then the range check, then
 * copies the fields into CHaraldDoc. If any value changed, OK starts VoltsAsynctask, which locks
 * the device, sends the settings and unlocks it. The click flag in the shared VoltsCurrentRatio
 * bean keeps OK, Cancel and closeActivity idle while the initial request is running.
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
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.syrirel.beans.setup.VoltsCurrentRatio;
import com.syrirel.bluetooth.CHaraldDoc;
import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoCommonHeader;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.live_dataActivities.MainActivity;
import com.syrirel.live_dataActivities.R;
import com.syrirel.live_dataActivities.ScopeActivity;
import com.syrirel.view_logic.BatteryLow;
import com.syrirel.view_logic.LockCommand;
import com.syrirel.view_logic.PopupMsgs;

public class VoltsCurrentRatioActivity extends Activity implements FPVConstants {
	/** The task started last, cancelled when this screen is destroyed. */
	private VoltsAsynctask voltsTask;

	/**
	 * Holds this activity, assigned in the constructor; popups raised from the worker's posted
	 * runnables and from the task's callbacks use it.
	 */
	private Context voltsCurrentRatioContext = null;
	/**
	 * Voltage fields; their values live at indexes 0 to 3 of scaleValues, textLengths and
	 * initValue.
	 */
	private EditText edit_VA, edit_VB, edit_VC, edit_VN;
	/**
	 * Current fields; their values live at indexes 4 to 8 of the same arrays.
	 */
	private EditText editA, editB, editC, editN, editG;
	private CHaraldDoc j_pDoc = new CHaraldDoc();
	private ProgressDialog voltProgressDialog;
	/**
	 * Parsed value of each field as last computed by checkValue, so 0 for an empty or non-numeric
	 * field; chkValidnumber reads it.
	 */
	private float[] scaleValues = null;
	/**
	 * Character count of each field, used by the error popup to select the offending field's whole
	 * text.
	 */
	private int[] textLengths = null;
	/**
	 * Values read from the device by setValues; setupVAScaleStoreDataInDocument compares the
	 * edited fields against them to decide whether anything must be sent.
	 */
	private float[] initValue = null;
	private final String TAG ="VoltsCurrentRatioActivity";
	/**
	 * Passed to sendPowerSettings in the task; assigned in onCreate.
	 */
	private VoltsCurrentRatioActivity testObject;
	/**
	 * Shared state for the UI thread, the request thread and the task: the click, dirty,
	 * valid-number, not-responding and check flags, plus the Bluetooth link, the parser and the UI
	 * handler reached through its getters.
	 */
	private VoltsCurrentRatio voltsCurrentRatio = null;
	private Runnable InitRequest;
	/**
	 * Set in doInBackground when lockDevice returns 2 and read in onPostExecute to offer a forced
	 * retry; reset at the start of each run.
	 */
	private boolean deviceLock = false;
	/**
	 * Taken from the parser's static array when the activity is built; entries 5 to 9 supply the
	 * current phase labels.
	 */
	private OhcoCommonHeader.PhaseDetails[] m_PhaseDetails = OhcoParser.m_PhaseDetails;

	/**
	 * Runs before onCreate, so the arrays, the context and the bean all exist by the time
	 * listeners and the request thread use them.
	 */
	public VoltsCurrentRatioActivity() {
		// requests the power settings from the device, retrying once
		InitRequest = new Runnable() {
			public void run() {

				// The click flag blocks OK, Cancel and closeActivity while the request is in
				// flight; every path below clears it again on the UI thread, after the popup or
				// after the fields are filled.
				voltsCurrentRatio.setClickFlag(true);
				// The request is tried at most twice; after each send, receivedLength reports how
				// many bytes came back.
				byte[] response = voltsCurrentRatio.getBt().sendPowerSettingsReqMsg(
						MainActivity.odin[MainActivity.device_scan]);
				short datalength = voltsCurrentRatio.getBt()
						.receivedLength();
				// Only a reply of exactly 164 bytes is accepted; any other length counts as no
				// answer and triggers the single retry.
				if (datalength != 164) {
					response = voltsCurrentRatio.getBt().sendPowerSettingsReqMsg(
							MainActivity.odin[MainActivity.device_scan]);
					datalength = voltsCurrentRatio.getBt()
							.receivedLength();
					// After two failed tries the fields are not filled and initValue keeps its
					// previous contents; the popup is posted together with clearing the click
					// flag.
					if(datalength!=164){
						// This runs on a worker thread, so UI updates are posted to the handler.
						voltsCurrentRatio.getVoltCurrentHandler().post(new Runnable() {
							public void run() {
								voltsCurrentRatio.setClickFlag(false);
								PopupMsgs.remote_device_not_responding(voltsCurrentRatioContext);
							}
						});
					}
					else
					{
						// parseData fills the OhcoParser statics that setupVAScaleOnInitDialog
						// reads, so it has to finish before the UI update is posted.
						voltsCurrentRatio.getOhcop().parseData(response, datalength);
						voltsCurrentRatio.getVoltCurrentHandler().post(new Runnable() {
							public void run() {
								setupVAScaleOnInitDialog();
								voltsCurrentRatio.setClickFlag(false);

							}
						});
					}
				} else {
					voltsCurrentRatio.getOhcop().parseData(response, datalength);
					voltsCurrentRatio.getVoltCurrentHandler().post(new Runnable() {
						public void run() {
							setupVAScaleOnInitDialog();
							voltsCurrentRatio.setClickFlag(false);

						}
					});
				}

			}

		};
		// Nine slots: 0 to 3 for the AN, BN, CN and NG voltages, and 4 to 8 for the A, B, C, N and
		// G currents.
		scaleValues = new float[9];
		textLengths = new int[9];
		initValue = new float[9];
		voltsCurrentRatioContext = this;
		voltsCurrentRatio = new VoltsCurrentRatio();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.volts_current_ratio);
		voltProgressDialog = new ProgressDialog(VoltsCurrentRatioActivity.this);

		edit_VA = (EditText) findViewById(R.id.edit_AN);
		edit_VB = (EditText) findViewById(R.id.edit_BN);
		edit_VC = (EditText) findViewById(R.id.edit_CN);
		edit_VN = (EditText) findViewById(R.id.edit_NG);

		editA = (EditText) findViewById(R.id.editA);
		editB = (EditText) findViewById(R.id.editB);
		editC = (EditText) findViewById(R.id.editC);
		editN = (EditText) findViewById(R.id.editN);
		editG = (EditText) findViewById(R.id.editG);
		// Separate instance kept only to hand to sendPowerSettings.
		testObject = new VoltsCurrentRatioActivity();
		Log.i(TAG + ".onCreate", " Volts current ratio on create called");
		final Spinner spinner;
		spinner = (Spinner) findViewById(R.id.spinner);

		ArrayAdapter<CharSequence> scopeadapter = new ArrayAdapter<CharSequence>(this, R.layout.custom_spinner);
		scopeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final EditText spinnerEditText = (EditText)findViewById(R.id.spinner_edit);
		// The spinner text shows the stored Macros.Spinnerestore only while connected; both the
		// text and the spinner are disabled, so they are for display only.
		if(Macros.deviceconnected){
		spinnerEditText.setText(Macros.Spinnerestore);
		}else
		{
			spinnerEditText.setText("");	
		}
		
		spinnerEditText.setEnabled(false);
		spinnerEditText.setInputType(InputType.TYPE_NULL);
		spinner.setEnabled(false);

		// The flag is set here as well as in the runnable, so a tap between starting the thread
		// and the runnable's first line is also ignored.
		if (Macros.deviceconnected){
			voltsCurrentRatio.setClickFlag(true);
			new Thread(InitRequest).start();
		}
		// Each watcher reparses its field after every edit, so scaleValues always reflects the
		// current text; for example "2.5" stores 2.5, while "" or "12a" store 0 and later fail the
		// range check. textLengths[0] is refreshed by chkEmptynumber.
		edit_VA.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {

				scaleValues[0] = checkValue(edit_VA);
			}
		});

		edit_VB.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {

				scaleValues[1] = checkValue(edit_VB);
				textLengths[1] = s.toString().length();
			}
		});

		edit_VC.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {

				scaleValues[2] = checkValue(edit_VC);
				textLengths[2] = s.toString().length();
			}
		});

		edit_VN.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {

				scaleValues[3] = checkValue(edit_VN);
				textLengths[3] = s.toString().length();
			}
		});

		// Pressing Done on the last voltage field moves focus to the first current field;
		// returning true consumes the action so the keyboard's default handling is skipped.
		edit_VN.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					editA.requestFocus();

					handled = true;
				}
				return handled;
			}
		});

		editA.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {

				scaleValues[4] = checkValue(editA);
				textLengths[4] = s.toString().length();

			}
		});

		editB.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {

				scaleValues[5] = checkValue(editB);
				textLengths[5] = s.toString().length();

			}
		});

		editC.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {

				scaleValues[6] = checkValue(editC);
				textLengths[6] = s.toString().length();

			}
		});

		editN.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {

				scaleValues[7] = checkValue(editN);
				textLengths[7] = s.toString().length();

			}
		});

		editG.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {

				scaleValues[8] = checkValue(editG);
				textLengths[8] = s.toString().length();

			}
		});

		Button bCancel = (Button) findViewById(R.id.Cancel_btn);

		bCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// A tap on Cancel is ignored while the initial request holds the click flag.
				if (!voltsCurrentRatio.isClickFlag()) {
					finish();
				}

			}

		});

		Button bOk = (Button) findViewById(R.id.Ok_btn);

		bOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!voltsCurrentRatio.isClickFlag()) {
				if(Macros.deviceconnected){

					// The empty check comes first; chkValidnumber also stores the index of the
					// first out-of-range field in voltCount, which the error popup uses to choose
					// the field to focus.
					boolean empty_string = chkEmptynumber();
					int flag = chkValidnumber();

					if (!empty_string) {
						showErrorPopup(0);

					} else if (flag == 1) {
						showErrorPopup(1);
					} else {

						// Every field has passed the range check on the value checkValue parsed,
						// so the parseFloat calls in the store method do not throw here.
						setupVAScaleStoreDataInDocument();

						// Only a change triggers the lock, send and unlock sequence (lock 1, force
						// 0). The scope, trend and phasor range scales are reset so that other
						// screens rescale. With no change, the screen simply closes.
						if (voltsCurrentRatio.isDirtyFlag() == true) {

							String[] lock = { "1", "0" };
							new VoltsAsynctask().execute(lock);
							ScopeActivity.gVRangeScale = 0;
							ScopeActivity.gARangeScale = 0;
							Macros.ARangeScale = 0;
							Macros.VRangeScale = 0;
							Macros.Phasor_current = true;
							Macros.TrendScaleA=0;
							Macros.TrendScaleV=0;
						} else {
							finish();
						}
					}
				
			
				}
				else{
					// Without a connection nothing is validated; the alert's OK closes the screen
					// and clears the spinner text.
					AlertDialog.Builder alertbox = new AlertDialog.Builder(
							VoltsCurrentRatioActivity.this);
					alertbox.setIcon(R.drawable.harald);
					alertbox.setTitle("PowerView");

					alertbox.setMessage(getString(R.string.Remote_device_not_connected));
					alertbox.setNeutralButton(getString(R.string.OK),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int arg1) {
										finish();
										spinnerEditText.setText("");
									dialog.dismiss();
								}
							});
					
					final AlertDialog alert = alertbox.create();

					alert.show();

					// The window size is set after show(), giving the alert a fixed 500 by 300
					// pixel layout.
					alert.getWindow().setLayout(500, 300);
				}
				}
			}
		});

	}// onCreate

	/**
	 * Returns 0 for an empty field and for text that Float.parseFloat rejects; the exception is
	 * only logged, so callers cannot tell "0" typed by the user from invalid input.
	 */
	private float checkValue(EditText edit) {
		float value = 0;
		try {
			Editable s = edit.getText();
			if (s.toString().length() >= 1) {

				value = Float.parseFloat(s.toString());
			}
		} catch (Exception e) {
			Log.i(TAG+".checkValue", "checkValue called");
		}
		return value;

	}

	/**
	 * Runs on the UI thread after parseData: the voltage labels come from Measurement_Phasename
	 * entries 0 to 3 and the current labels from m_PhaseDetails entries 5 to 9, then setValues
	 * fills the numbers.
	 */
	public void setupVAScaleOnInitDialog() {
		TextView VA_txt = (TextView) findViewById(R.id.VA_txt);
		TextView VB_txt = (TextView) findViewById(R.id.VB_txt);
		TextView VC_txt = (TextView) findViewById(R.id.VC_txt);
		TextView VN_txt = (TextView) findViewById(R.id.VN_txt);
		TextView IA_txt = (TextView) findViewById(R.id.IA_txt);
		TextView IB_txt = (TextView) findViewById(R.id.IB_txt);
		TextView IC_txt = (TextView) findViewById(R.id.IC_txt);
		TextView IN_txt = (TextView) findViewById(R.id.IN_txt);
		TextView IG_txt = (TextView) findViewById(R.id.IG_txt);
		Log.v(TAG+".setupVAScaleOnInitDialog", "Display Phase Names");
		VA_txt.setText(OhcoParser.Measurement_Phasename[0]);
		VB_txt.setText(OhcoParser.Measurement_Phasename[1]);
		VC_txt.setText(OhcoParser.Measurement_Phasename[2]);
		VN_txt.setText(OhcoParser.Measurement_Phasename[3]);
		IA_txt.setText(m_PhaseDetails[5].PhaseName);
		IB_txt.setText(m_PhaseDetails[6].PhaseName);
		IC_txt.setText(m_PhaseDetails[7].PhaseName);
		IN_txt.setText(m_PhaseDetails[8].PhaseName);
		IG_txt.setText(m_PhaseDetails[9].PhaseName);

		setValues();

	}

	private void setValues() {
		edit_VA = (EditText) findViewById(R.id.edit_AN);
		edit_VB = (EditText) findViewById(R.id.edit_BN);
		edit_VC = (EditText) findViewById(R.id.edit_CN);
		edit_VN = (EditText) findViewById(R.id.edit_NG);

		editA = (EditText) findViewById(R.id.editA);
		editB = (EditText) findViewById(R.id.editB);
		editC = (EditText) findViewById(R.id.editC);
		editN = (EditText) findViewById(R.id.editN);
		editG = (EditText) findViewById(R.id.editG);
		Log.v(TAG+".setupVAScaleOnInitDialog", "Display Phase Values");
		// setText fires the watchers, so scaleValues is loaded with the device values here without
		// any further step.
		edit_VA.setText(Float.toString(OhcoParser.m_VoltScale[0].PhaseScaleValue));
		// Focusing the first voltage field with its whole text selected lets typing replace the
		// value at once.
		edit_VA.requestFocus();
		edit_VA.setSelection(0, edit_VA.getText().length());

		edit_VB.setText(Float.toString(OhcoParser.m_VoltScale[1].PhaseScaleValue));
		edit_VC.setText(Float.toString(OhcoParser.m_VoltScale[2].PhaseScaleValue));
		edit_VN.setText(Float.toString(OhcoParser.m_VoltScale[3].PhaseScaleValue));

		editA.setText(Float.toString(OhcoParser.m_CurrentScale[0].PhaseScaleValue));
		editB.setText(Float.toString(OhcoParser.m_CurrentScale[1].PhaseScaleValue));
		editC.setText(Float.toString(OhcoParser.m_CurrentScale[2].PhaseScaleValue));
		editN.setText(Float.toString(OhcoParser.m_CurrentScale[3].PhaseScaleValue));
		editG.setText(Float.toString(OhcoParser.m_CurrentScale[4].PhaseScaleValue));

		// Baseline layout: i fills volts 0 to 3 and currents 0 to 3 at i + 4; current 4 goes to
		// slot 8.
		for (int i = 0; i < 4; i++) {

			initValue[i] = OhcoParser.m_VoltScale[i].PhaseScaleValue;
			initValue[i + 4] = OhcoParser.m_CurrentScale[i].PhaseScaleValue;
		}
		initValue[8] = OhcoParser.m_CurrentScale[4].PhaseScaleValue;

	}

	/**
	 * Writes the edited ratios into CHaraldDoc's static scale arrays, which the task reads, and
	 * sets the dirty flag by comparing them with initValue.
	 */
	private void setupVAScaleStoreDataInDocument() {
		edit_VA = (EditText) findViewById(R.id.edit_AN);
		edit_VB = (EditText) findViewById(R.id.edit_BN);
		edit_VC = (EditText) findViewById(R.id.edit_CN);
		edit_VN = (EditText) findViewById(R.id.edit_NG);

		editA = (EditText) findViewById(R.id.editA);
		editB = (EditText) findViewById(R.id.editB);
		editC = (EditText) findViewById(R.id.editC);
		editN = (EditText) findViewById(R.id.editN);
		editG = (EditText) findViewById(R.id.editG);

		CHaraldDoc.m_VoltScale[0].PhaseScaleValue = Float.parseFloat(edit_VA.getText()
				.toString());
		CHaraldDoc.m_VoltScale[1].PhaseScaleValue = Float.parseFloat(edit_VB.getText()
				.toString());
		CHaraldDoc.m_VoltScale[2].PhaseScaleValue = Float.parseFloat(edit_VC.getText()
				.toString());
		CHaraldDoc.m_VoltScale[3].PhaseScaleValue = Float.parseFloat(edit_VN.getText()
				.toString());

		CHaraldDoc.m_CurrentScale[0].PhaseScaleValue = Float.parseFloat(editA.getText()
				.toString());
		CHaraldDoc.m_CurrentScale[1].PhaseScaleValue = Float.parseFloat(editB.getText()
				.toString());
		CHaraldDoc.m_CurrentScale[2].PhaseScaleValue = Float.parseFloat(editC.getText()
				.toString());
		CHaraldDoc.m_CurrentScale[3].PhaseScaleValue = Float.parseFloat(editN.getText()
				.toString());
		CHaraldDoc.m_CurrentScale[4].PhaseScaleValue = Float.parseFloat(editG.getText()
				.toString());
		// The fifth voltage scale has no field of its own and always takes the AN value.
		CHaraldDoc.m_VoltScale[4].PhaseScaleValue = CHaraldDoc.m_VoltScale[0].PhaseScaleValue ; // for Vg

		// The nominal frequency, nominal voltage and power type pass through from the last parsed
		// reply unchanged.
		CHaraldDoc.m_NomFreq = OhcoParser.m_NomFreq;
		CHaraldDoc.m_NomVoltage = OhcoParser.m_NomVoltage;

		CHaraldDoc.m_PowerType = voltsCurrentRatio.getOhcop().m_PowerType;

		// Any difference among the nine values sets the dirty flag and stops the loop; otherwise
		// all four passes leave it false. Slot 8 is checked on every pass. For example, if only G
		// changes from 100 to 200, the first pass sets the flag. The comparison is exact, so
		// retyping "100" for 100.0 counts as unchanged.
		for (int i = 0; i < 4; i++) {

			if (initValue[i] != CHaraldDoc.m_VoltScale[i].PhaseScaleValue
					|| initValue[i + 4] != CHaraldDoc.m_CurrentScale[i].PhaseScaleValue
					|| initValue[8] != CHaraldDoc.m_CurrentScale[4].PhaseScaleValue) {
				voltsCurrentRatio.setDirtyFlag(true);
				break;
			} else {
				voltsCurrentRatio.setDirtyFlag(false);
			}
		}
		Log.v(TAG+".setupVAScaleStoreDataInDocument", "Update Values ");
	}

	// checks whether no fields being empty
	private boolean chkEmptynumber() {

		// Lengths are reread from the fields, so the result does not depend on any watcher having
		// run.
		textLengths[0] = edit_VA.getText().length();
		textLengths[1] = edit_VB.getText().length();
		textLengths[2] = edit_VC.getText().length();
		textLengths[3] = edit_VN.getText().length();

		textLengths[4] = editA.getText().length();
		textLengths[5] = editB.getText().length();
		textLengths[6] = editC.getText().length();
		textLengths[7] = editN.getText().length();
		textLengths[8] = editG.getText().length();

		// The first empty field sets the valid flag to false and stops the loop; the flag ends
		// true only when all nine fields hold text.
		for (int k = 0; k < 9; k++) {

			if (textLengths[k] <= 0) {
				voltsCurrentRatio.setValidNumber(false);
				break;
			}else{
				voltsCurrentRatio.setValidNumber(true);
			}		
		}

		return voltsCurrentRatio.isValidNumber(); // returns whether all fields are filled
	}

	// checks whether the number are valid numbers ie between 1 to 100000
	private int chkValidnumber() {

		// Current fields 4 to 8 are checked before voltages 0 to 3, and the first failure wins.
		// The bounds are inclusive: 1 and 100000 pass, while 0.5 and 100001 fail.
		for (int i = 4; i < 9; i++) {
			if (scaleValues[i] < (float) 1.00
					|| scaleValues[i] > (float) 100000.00) {
				voltsCurrentRatio.setVoltCount(i);
				return 1;
			}
		}
		for (int i = 0; i < 4; i++) {
			if (scaleValues[i] < (float) 1.00
					|| scaleValues[i] > (float) 100000.00) {
				voltsCurrentRatio.setVoltCount(i);
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Value 0 shows the enter-a-number text and value 1 shows the range text; on OK the field at
	 * voltCount gets focus, with its text selected up to its recorded length.
	 */
	public void showErrorPopup(int value) {

		try {

			AlertDialog.Builder alertbox1 = new AlertDialog.Builder(this);

			String Msg = null;

			if (value == 0) {
				Msg = getString(R.string.Enter_a_number);
			} else if (value == 1) {
				Msg = getString(R.string.Please_enter_a_number_between_1_and_100000); 
			} 

			alertbox1.setTitle("PowerView");
			alertbox1.setIcon(R.drawable.harald);
			alertbox1.setMessage(Msg);
			alertbox1.setNeutralButton(getString(R.string.OK),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface arg0, int arg1) {

							arg0.dismiss();

							switch (voltsCurrentRatio.getVoltCount()) {
							case 0:
								edit_VA.requestFocus();
								edit_VA.setSelection(0, textLengths[0]);
								break;
							case 1:
								edit_VB.requestFocus();
								edit_VB.setSelection(0, textLengths[1]);
								break;
							case 2:
								edit_VC.requestFocus();
								edit_VC.setSelection(0, textLengths[2]);
								break;
							case 3:
								edit_VN.requestFocus();
								edit_VN.setSelection(0, textLengths[3]);
								break;

							case 4:
								editA.requestFocus();
								editA.setSelection(0, textLengths[4]);
								break;
							case 5:
								editB.requestFocus();
								editB.setSelection(0, textLengths[5]);
								break;
							case 6:
								editC.requestFocus();
								editC.setSelection(0, textLengths[6]);
								break;
							case 7:
								editN.requestFocus();
								editN.setSelection(0, textLengths[7]);
								break;
							case 8:
								editG.requestFocus();
								editG.setSelection(0, textLengths[8]);
								break;
							}
						}
					});

			final AlertDialog alert = alertbox1.create();
			alert.show();
			alert.getWindow().setLayout(500, 300);
		} catch (Exception e) {

		}
	}

	/**
	 * When BatteryLow.shutDownLive is set, leaving this screen closes the socket and marks the
	 * device as disconnected, so later screens see no connection.
	 */
	public void onPause() {
		super.onPause();
		if (BatteryLow.shutDownLive) {
			Log.v(TAG+".onPause", "Close Socket Exit");
			voltsCurrentRatio.getBt().closesoc();

			Macros.deviceconnected = false;
		
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A task still running would otherwise show its outcome on a screen that is gone.
		if (voltsTask != null)
			voltsTask.cancel(true);
	}

	/**
	 * Same gating as Cancel: ignored while the click flag is set.
	 */
	public void closeActivity(View v) {
		if (!voltsCurrentRatio.isClickFlag()) {
			finish();
		}
	}

	/**
	 * Back always closes the screen with RESULT_OK, even while a request is running.
	 */
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Resets the battery warning flags and registers the shared receiver for battery and shutdown
	 * broadcasts; onStop unregisters it, so the two calls must stay paired.
	 */
	protected void onStart() {
		super.onStart();
		BatteryLow.BatteryChargeFlag = false;
		BatteryLow.BatteryExitFlag = false;
		BatteryLow.onetime_Btrywrng = true;
		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));
	}

	protected void onStop() {
		super.onStop();

		unregisterReceiver(BatteryLow.ShutdownReceiver);
	}

	/**
	 * params[0] is the lock value and params[1] the force flag. onPreExecute shows the blocking
	 * spinner, doInBackground talks to the device, and onPostExecute reports the outcome and
	 * decides whether to close the screen.
	 */
	class VoltsAsynctask extends AsyncTask<String, String, Long> {

		@Override
		protected void onProgressUpdate(String... values) {
			// Progress "0" reports a failure right away: the spinner closes and the popup shows.
			// notResponding is cleared so onPostExecute does not repeat the popup. With chkFlag
			// true and finishoff false, onPostExecute then leaves the screen open.
			if (Integer.valueOf(values[0]) == 0) {
				voltProgressDialog.dismiss();
				voltsCurrentRatio.setNotResponding(false);
				voltsCurrentRatio.setChkFlag(true);
				Macros.finishoff = false;
				PopupMsgs.remote_device_not_responding(voltsCurrentRatioContext);
			}
		}

		@Override
		protected Long doInBackground(String... params) {
			{
				// The document takes the parser's nominal values and all five CT scale, id, input
				// map and polarity entries before the send, so it is complete when
				// sendPowerSettings serialises it.
				CHaraldDoc.m_NomFreq = OhcoParser.m_NomFreq;
				CHaraldDoc.m_NomVoltage = OhcoParser.m_NomVoltage;
				CHaraldDoc.m_PowerType = voltsCurrentRatio.getOhcop().m_PowerType;

				for (int i = 0; i < 5; i++) {
					CHaraldDoc.CTInfo_scale[i] = voltsCurrentRatio.getOhcop().m_CTScale.scale[i];
					CHaraldDoc.CTInfo_id[i] = (int) voltsCurrentRatio.getOhcop().m_CTScale.id[i];
					CHaraldDoc.Current_PHASEDID[i] = voltsCurrentRatio.getOhcop().m_IMapInput.map[i];
					CHaraldDoc.Voltage_PHASEDID[i] = voltsCurrentRatio.getOhcop().m_VMapInput.map[i];
					CHaraldDoc.m_PhaseCurrentSwap[i].PolarityInverted = voltsCurrentRatio.getOhcop().m_PhaseCurrentSwap[i].PolarityInverted;
				}
				short lock = (short) Integer.parseInt(params[0]);
				short forceflag = (short) Integer.parseInt(params[1]);
				deviceLock = false;
				// Result -1 reports no response, 2 means the device is held elsewhere and leads to
				// the force prompt, and 0 proceeds to send; any other value does nothing here and
				// the screen then closes in onPostExecute.
				int lockresult = LockCommand.lockDevice(lock,forceflag);
				if (lockresult == -1) {
					voltsCurrentRatio.setNotResponding(true);
					voltsCurrentRatio.setVoltsHold(0);
					voltsCurrentRatio.setVoltProg(Integer.toString(voltsCurrentRatio.getVoltsHold()));					
					publishProgress(voltsCurrentRatio.getVoltProg());
				} else if (lockresult == 2) {
					deviceLock=true;
				} else if (lockresult == 0){
						
						byte[] response = voltsCurrentRatio.getBt()
								.sendPowerSettings(
										MainActivity.odin[MainActivity.device_scan],
										testObject);
						short datalength = voltsCurrentRatio.getBt()
								.receivedLength();
						Log.i(TAG+". sendPowerSettings datalength",
								Integer.toString(datalength));
						// The same 164-byte rule as the initial request applies; on a bad reply
						// the device is unlocked before the failure is reported.
						if (datalength != 164) {
							lock = 0;
							forceflag = 0;
							LockCommand.unLockDevice(lock, forceflag);
							voltsCurrentRatio.setNotResponding(true);
							voltsCurrentRatio.setVoltsHold(0);
							voltsCurrentRatio.setVoltProg(Integer.toString(voltsCurrentRatio.getVoltsHold()));
							publishProgress(voltsCurrentRatio.getVoltProg());
						} else {
							// The accepted reply is parsed, and then the device is unlocked; a
							// failed unlock is reported the same way as no response.
							voltsCurrentRatio.getOhcop().parseData(response, datalength);
							lock = 0;
							forceflag = 0;
							boolean unlockresult = LockCommand.unLockDevice(lock, forceflag);							
							if (!unlockresult) {
								voltsCurrentRatio.setNotResponding(true);
								voltsCurrentRatio.setVoltsHold(0);
								voltsCurrentRatio.setVoltProg(Integer.toString(voltsCurrentRatio.getVoltsHold()));
								publishProgress(voltsCurrentRatio.getVoltProg());
							}							

						}
					
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Long time) {
			voltProgressDialog.dismiss();
			// Covers a not-responding flag that is still set when the task ends, so the popup is
			// shown once.
			if (voltsCurrentRatio.isNotResponding()) {
				voltsCurrentRatio.setNotResponding(false);
				voltsCurrentRatio.setChkFlag(true);
				Macros.finishoff = false;
				PopupMsgs.remote_device_not_responding(voltsCurrentRatioContext);
			}

			// The prompt names the device holding the lock: Yes starts a new task with force set
			// to 1, and No closes the screen.
			if (deviceLock) {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(
						voltsCurrentRatioContext);
				alertbox.setIcon(R.drawable.harald);
				alertbox.setTitle("PowerView");
				String message ;
				message = new StringBuilder(voltsCurrentRatioContext.getString(R.string.The_Recorder_is_being_used_by)).append(" ").toString();
				message = new StringBuilder(message).append(voltsCurrentRatio.getOhcop().errorDeviceName).toString();
				message = new StringBuilder(message).append(".").append(voltsCurrentRatioContext.getString(R.string.Do_you_want_to_disconnect_this_user)).toString(); 
				alertbox.setMessage(message);
				alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {						
						System.out.println("popup true");
						String[] lock = { "1", "1" };
						new VoltsAsynctask().execute(lock);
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
			} else {
				// After a reported failure the screen closes only if something has set finishoff
				// again. The loop body runs at most once because it clears finishoff first.
				if (voltsCurrentRatio.isChkFlag()) {
					while (Macros.finishoff)

					{
						Macros.finishoff = false;
						voltsCurrentRatio.setChkFlag(false);
						finish();

					}

				} else {

					finish();
				}
			}

		}

		@Override
		protected void onPreExecute() {
			// Recorded so that onDestroy can cancel the most recent task.
			voltsTask = this;
			voltProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			voltProgressDialog.setMessage(getString(R.string.Please_Wait));
			// The spinner cannot be dismissed by the user, which keeps the screen blocked until
			// onPostExecute closes it.
			voltProgressDialog.setCancelable(false);
			voltProgressDialog.show();
		}

	}

}
