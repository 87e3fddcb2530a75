/*
 * Lets the user view and change a connected recorder's nominal frequency, voltage and power
 * (wiring) type. When a device is connected, onCreate starts InitRequest on a background thread.
 * InitRequest requests the current power settings, parses the 164-byte reply, and posts the field
 * updates through NominalPower's handler. While checkFlag stays set, OK, Cancel and closeActivity
 * do nothing. The power, frequency and voltage buttons open pick lists that record choices in one
 * shared NominalPower object. OK validates the voltage and maps the choices to device codes and
 * phase labels in nominalVoltDlgStoreDataInDocument; if anything changed, it runs NominalAsynctask
 * to lock the device, send the settings, unlock it, and report failure or a lock held by another
 * user.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.syrirel.beans.setup.NominalPower;
import com.syrirel.bluetooth.CHaraldDoc;
import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.live_dataActivities.MainActivity;
import com.syrirel.live_dataActivities.R;
import com.syrirel.live_dataActivities.ScopeActivity;
import com.syrirel.live_dataActivities.SplashScreenActivity;
import com.syrirel.view_logic.BatteryLow;
import com.syrirel.view_logic.LockCommand;
import com.syrirel.view_logic.PhaseSelectionList;
import com.syrirel.view_logic.PopupMsgs;

import java.util.ArrayList;

public class NominalPowerActivity extends Activity implements FPVConstants
{
	/** The task started last, cancelled when this screen is destroyed. */
	private NominalAsynctask nominalTask;
	public CHaraldDoc j_pDoc = null;
	public Context nominalPowerContext = null;
	/**
	 * A second instance built in onCreate, separate from the visible screen; it is only handed to
	 * sendPowerSettings in the task.
	 */
	public NominalPowerActivity testobj;
	private Button powerButton;
	private Button frequencyButton;
	private Button voltageButton;
	private TextView powerText;
	private TextView frequencyText;
	private EditText voltageEdit;

	/**
	 * List positions in powerArray are what the power switches below translate to and from device
	 * power-type codes, so its order must match the images in showPowerDialogActivity.
	 */
	private String[] powerArray;
	private String[] frequencyArray;
	private String[] voltageArray;

	private ProgressDialog nominalProgressDialog;
	/**
	 * Pass count of the loops wrapped around both power-type switches.
	 */
	private final int ODIN_NUM_POWER_TYPES = 11;

	private final String TAG = "NominalPowerActivity";
	/**
	 * Labels used when the power type is wired line to neutral, such as L1N, in the L-numbered
	 * naming chosen when SplashScreenActivity.Phase_Selection is 1.
	 */
	private final String L1[] =
	{ "L1N", "L2N", "L3N", "NG", "L1", "L2", "L3", "N", "G" };
	/**
	 * Line-to-line labels such as L1L2, in the L-numbered naming.
	 */
	private final String L2[] =
	{ "L1L2", "L2L3", "L3L1", "NG", "L1", "L2", "L3", "N", "G" };
	/**
	 * Line-to-neutral labels in the A/B/C naming, used when Phase_Selection is not 1.
	 */
	private final String A1[] =
	{ "AN", "BN", "CN", "NG", "A", "B", "C", "N", "G" };
	/**
	 * Line-to-line labels in the A/B/C naming.
	 */
	private final String A2[] =
	{ "AB", "BC", "CA", "NG", "A", "B", "C", "N", "G" };
	/**
	 * Holds all selection indexes (initial, init and updated for each field), the check, dirty and
	 * not-responding flags, and the Bluetooth and parser objects used by this screen and its task.
	 */
	private NominalPower nominalPower = null;

	public NominalPowerActivity()
	{
		// Field initializers, including the null on powerArrayList below, run before this body, so
		// the list assigned here is not overwritten.
		powerArrayList = new ArrayList<String>();
		j_pDoc = new CHaraldDoc();
		nominalPowerContext = this;
		nominalPower = new NominalPower();
	}

	private ArrayList<String> powerArrayList = null;

	/**
	 * Written by the task's background thread when the device reports another user's lock (result
	 * 2), and read in onPostExecute.
	 */
	private boolean deviceLock = false;
	private String empty = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nominal_power);
		nominalProgressDialog = new ProgressDialog(this);
		powerText = (TextView) findViewById(R.id.textTextPower);
		frequencyText = (TextView) findViewById(R.id.textFrequency);
		voltageEdit = (EditText) findViewById(R.id.editTextVoltage);
		// The ten entries are added in the order the power switches expect: position 0 is single
		// phase with neutral and position 9 is the two-and-a-half element wye.
		powerArrayList.add(getString(R.string.Single_ph_with_Neutral));
		powerArrayList.add(getString(R.string.Single_ph_IT_No_Neutral));
		powerArrayList.add(getString(R.string.Single_ph_Split_Phase));
		powerArrayList.add(getString(R.string.Three_ph_Wye));
		powerArrayList.add(getString(R.string.Three_ph_Delta));
		powerArrayList.add(getString(R.string.Three_ph_IT));
		powerArrayList.add(getString(R.string.Three_ph_High_Leg));
		powerArrayList.add(getString(R.string.Three_ph_Open_Leg));
		powerArrayList.add(getString(R.string.Two_Element_Delta));
		powerArrayList.add(getString(R.string.Two_1_2_Element_Wye));
		powerArray = new String[powerArrayList.size()];
		// toArray fills the presized array, so powerArray keeps the same ten entries in the same
		// order.
		powerArray = powerArrayList.toArray(powerArray);
		frequencyArray = getResources().getStringArray(R.array.frequency_array);

		voltageArray = getResources().getStringArray(R.array.voltage_array);
		testobj = new NominalPowerActivity();
		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(

		this, R.layout.custom_spinner);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The spinner and its text field are display only: both are disabled, and input type 0
		// keeps the soft keyboard from opening.
		final EditText spinnerEditText = (EditText) findViewById(R.id.spinner_edit);
		if (Macros.deviceconnected)
		{
			spinnerEditText.setText(Macros.Spinnerestore);
		}
		else
		{
			spinnerEditText.setText("");
		}
		spinnerEditText.setEnabled(false);
		spinnerEditText.setInputType(0);
		spinner.setEnabled(false);

		Log.i(TAG + ".onCreate", "Nominal_power oncreate called");
		if (Macros.deviceconnected)
		{
			// The flag is set here, before the thread starts, so the OK and Cancel handlers are
			// blocked from the first moment and not only once the thread runs.
			nominalPower.setCheckFlag(true);
			new Thread(InitRequest).start();
		}
		else
		{
			// Without a device, the fields show the defaults held in NominalPower's initial
			// selections and are never loaded from a device.
			frequencyText.setText(frequencyArray[nominalPower.getInitialFreqSelection()]);
			powerText.setText(powerArray[nominalPower.getInitialPowerSelection()]);
			voltageEdit.setText(voltageArray[nominalPower.getInitialVoltSelection()]);
		}

		Button cancelButton = (Button) findViewById(R.id.Cancel_btn);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Cancel is ignored while the initial settings request is still running, because
				// checkFlag stays true until the fields are filled or the request fails.
				if (!nominalPower.isCheckFlag())
				{
					Log.i(TAG + ".onCreate", "Cancel_btn called");
					finish();
				}
			}
		});

		Button okButton = (Button) findViewById(R.id.Ok_btn);
		okButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (!nominalPower.isCheckFlag())
				{
					Log.i(TAG + ".onCreate", "Ok_btn called");

					if (Macros.deviceconnected)
					{
						float volt = 0;
						// An empty field becomes 0, which fails the 40..1000000 range check below
						// and shows the alert. Text that is not a number is treated the same way.
						if (voltageEdit.getText().toString().equalsIgnoreCase(empty)){
							 volt = 0;						
						}else{
							try
							{
								volt = Float.parseFloat(voltageEdit.getText().toString());
							}
							catch (NumberFormatException e)
							{
								volt = 0;
							}
						}
						Log.i("volt", Float.toString(volt));
						// The range is inclusive: 40 and 1000000 pass, while 39.9 or the 0 from
						// empty or non-numeric text shows the alert and stays on the screen.
						if (volt < 40 || volt > 1000000)
						{
							AlertDialog.Builder alertbox = new AlertDialog.Builder(
									NominalPowerActivity.this);
							alertbox.setIcon(R.drawable.harald);
							alertbox.setTitle("PowerView");
							alertbox.setMessage(getString(R.string.Please_enter_a_number_between_40_and_1000000_));
							alertbox.setNeutralButton(
									getString(R.string.OK),
									new DialogInterface.OnClickListener()
									{
										public void onClick(
												DialogInterface arg0, int arg1)
										{
											arg0.dismiss();
										}
									});
							AlertDialog alertDialog = alertbox.create();
							alertDialog.show();
							alertDialog.getWindow().setLayout(500, 300);
						}
						else
						{
							// This sets the dirty flag when the voltage value or any selection
							// differs from what the device reported. For example, typing 230.0
							// when the device reported 230 is not a change.
							nominalVoltDlgStoreDataInDocument();
							if (nominalPower.isDirtyFlag())
							{
								String[] lock =
								{ "1", "0" };
								// Lock 1 with force 0 asks for the device lock without taking it
								// from another user; the forced retry passes 1, 1 from
								// onPostExecute.
								new NominalAsynctask().execute(lock);
								// The task is only started here, and these shared scope and trend
								// scale values are zeroed on the UI thread while it runs.
								ScopeActivity.gVRangeScale = 0;
								ScopeActivity.gARangeScale = 0;
								Macros.Phasor_current = true;
								Macros.ARangeScale = 0;
								Macros.VRangeScale = 0;
								Macros.TrendScaleA = 0;
								Macros.TrendScaleV = 0;

							}
							else
							{
								// Nothing changed, so the screen closes without contacting the
								// device.
								finish();
							}

						}
					}
					else
					{
						// OK without a connection explains why, then clears the spinner text and
						// closes the screen when the alert is dismissed.
						AlertDialog.Builder alertbox = new AlertDialog.Builder(
								NominalPowerActivity.this);
						alertbox.setIcon(R.drawable.harald);
						alertbox.setTitle("PowerView");
						alertbox.setMessage(getString(R.string.Remote_device_not_connected));
						alertbox.setNeutralButton(
								getString(R.string.OK),
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface arg0,
											int arg1)
									{
										arg0.dismiss();
										spinnerEditText.setText("");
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

		powerButton = (Button) findViewById(R.id.buttonPower);
		powerButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The working text is reset from the current initial selection, so OK without a
				// new tap shows the existing choice.
				nominalPower.setPowerText(powerArray[nominalPower.getInitialPowerSelection()]);
				AlertDialog.Builder builder = new AlertDialog.Builder(NominalPowerActivity.this);
				builder.setTitle(getString(R.string.Power_prompt));
				builder.setSingleChoiceItems(powerArray, nominalPower.getInitialPowerSelection(), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int selectedItemPosition)
					{

						// Tapping an item records it at once in the updated selection and the
						// initial selection; OK only copies the chosen text into the label.
						nominalPower.setUpdatedPowerSelection(selectedItemPosition);
						setPowerOnClick(selectedItemPosition);
						Log.i(TAG + ".onCreate", "Powerspinner called");
					}
				});
				builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface arg0, int arg1)
					{
						powerText.setText(nominalPower.getPowerText());
						arg0.dismiss();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});

		frequencyButton = (Button) findViewById(R.id.buttonFrequency);
		frequencyButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Works like the power dialog: taps update the selections immediately, and OK
				// refreshes the label.
				nominalPower.setFrequencyText(frequencyArray[nominalPower.getInitialFreqSelection()]);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						NominalPowerActivity.this);
				builder.setTitle(getString(R.string.Frequency_prompt));
				builder.setSingleChoiceItems(frequencyArray,
						nominalPower.getInitialFreqSelection(),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int selectedItemPosition)
							{
								
								nominalPower.setUpdatedFreqSelection(selectedItemPosition);
								setFrequencyOnClick(selectedItemPosition);
								Log.i(TAG + ".onCreate", "Powerspinner called");
							}
						});
				builder.setPositiveButton(getString(R.string.OK),
						new DialogInterface.OnClickListener()
						{			
							public void onClick(DialogInterface arg0, int arg1)
							{
								frequencyText.setText(nominalPower.getFrequencyText());
								arg0.dismiss();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();

			}
		});

		voltageButton = (Button) findViewById(R.id.buttonVoltage);
		voltageButton.setOnClickListener(new View.OnClickListener()
		{
			// Index tapped in the currently open voltage dialog; -1 means nothing was tapped, so
			// OK leaves the field unchanged.
			int pos = -1;

			public void onClick(View v)
			{
				// An initial selection of -1 means the device voltage is not one of the list
				// entries, so the device's own voltage string is used instead.
				if (nominalPower.getInitialVoltSelection() == -1)
				{
					nominalPower.setVoltageText(nominalPower.getM_NominalVoltsStr());
				}
				else
				{
					nominalPower.setVoltageText(voltageArray[nominalPower.getInitialVoltSelection()]);
				}
				pos = -1;

				// Preselects the list entry that matches the typed text exactly. Each miss sets -1
				// and a hit stops the search, so typing 230 with 230 at index 2 checks item 2, and
				// any other text checks nothing.
				for (int i = 0; i < voltageArray.length; i++)
				{
					if (voltageEdit.getText().toString().equals(voltageArray[i]))
					{
						nominalPower.setInitialVoltSelection(i);
						break;
					}
					else
					{
						nominalPower.setInitialVoltSelection(-1);
					}
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(
						NominalPowerActivity.this);
				builder.setTitle(getString(R.string.Voltage_prompt));
				builder.setSingleChoiceItems(voltageArray,
						nominalPower.getInitialVoltSelection(),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int selectedItemPosition)
							{
								pos = selectedItemPosition;
								Log.i(TAG + ".onCreate", "Voltagespinner called");
							}
						});
				builder.setPositiveButton(getString(R.string.OK),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface arg0, int arg1)
							{
								// The chosen entry replaces the typed voltage only when an item
								// was tapped; Cancel always keeps the typed text.
								if (pos != -1)
								{
									nominalPower.setUpdatedVoltSelection(pos);
									setVoltageOnClick(pos);
									voltageEdit.setText(nominalPower.getVoltageText());
									pos = -1;
								}
								arg0.dismiss();
							}
						});
				builder.setNegativeButton(getString(R.string.Cancel),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface arg0, int arg1)
							{
								arg0.dismiss();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();

			}
		});

	}

	/**
	 * Shows the wiring image for the updated power selection, indexed in the same order as
	 * powerArray.
	 */
	public void showPowerDialogActivity(View v)
	{
		ImageView img = (ImageView) findViewById(R.id.power1);

		Log.v("updated_power_selection image", Integer.toString(nominalPower.getUpdatedPowerSelection()));

		// one image per entry of the power type list
		int[] powerImages =
		{ R.drawable.single_phasewithneutral, R.drawable.single_phase_it_noneutral,
				R.drawable.single_split_phase, R.drawable.three_phase_wye, R.drawable.three_phase_delta,
				R.drawable.three_phase_it, R.drawable.three_phase_high_leg, R.drawable.three_phase_openleg,
				R.drawable.two_element_delta, R.drawable.two_elementwye };
		img.setImageResource(powerImages[nominalPower.getUpdatedPowerSelection()]);

		img.setVisibility(View.VISIBLE);
		Log.i(TAG + ".showPowerDialogActivity", "showpower_dialogActivity called");
	}

	/**
	 * Hides the wiring image that showPowerDialogActivity displayed.
	 */
	public void showPowerActivity(View v)
	{
		ImageView img = (ImageView) findViewById(R.id.power1);
		img.setVisibility(View.INVISIBLE);
		Log.i(TAG + ".showPowerActivity", "showpower1Activity called");

	}

	// handler for Init Dialog
	private Runnable InitRequest = new Runnable()
	{
		// Runs on the thread started in onCreate and makes one retry: a reply shorter or longer
		// than 164 bytes is requested again, and a second bad length reports the device as not
		// responding.
		public void run()
		{
			nominalPower.setCheckFlag(true);
			byte[] response = nominalPower.getBt().sendPowerSettingsReqMsg(MainActivity.odin[MainActivity.device_scan]);
			short datalength = nominalPower.getBt().receivedLength();
			if (datalength == 164)
			{
				// The reply is parsed before the fields are filled, so nominalVoltDlgOnInitDialog
				// reads the values this reply just set. checkFlag is cleared on the UI thread only
				// after the fields are filled.
				nominalPower.getOhcop().parseData(response, datalength);
				nominalPower.getNominalHandler().post(new Runnable() {
					
					@Override
					public void run() {
						nominalVoltDlgOnInitDialog();
						nominalPower.setCheckFlag(false);
						
					}
				});
				
			}
			else
			{
				response = nominalPower.getBt().sendPowerSettingsReqMsg(MainActivity.odin[MainActivity.device_scan]);
				datalength = nominalPower.getBt().receivedLength();
				// Both attempts failed, so checkFlag is cleared to release OK and Cancel, and the
				// fields keep their earlier text.
				if (datalength != 164)
				{
					nominalPower.getNominalHandler().post(new Runnable() {
						
						@Override
						public void run() {
							nominalPower.setCheckFlag(false);
							PopupMsgs.remote_device_not_responding(NominalPowerActivity.this);
							
						}
					});					
				}
				else
				{
					nominalPower.getOhcop().parseData(response, datalength);
					nominalPower.getNominalHandler().post(new Runnable() {
						
						@Override
						public void run() {
							nominalVoltDlgOnInitDialog();							
							nominalPower.setCheckFlag(false);
						}
					});	
				}
			}
		}
	};

	/**
	 * Turns the UI choices into device values, writes frequency, voltage and power type to the
	 * parser's fields, and sets the dirty flag when anything differs from the values the device
	 * reported.
	 */
	public void nominalVoltDlgStoreDataInDocument()
	{
		try
		{
			Log.i(TAG + ".nominalVoltDlgStoreDataInDocument", "nominalVoltDlg_StoreDataInDocument called");
			// Frequency index 0 is 50 Hz; any other index is treated as 60 Hz.
			if (nominalPower.getUpdatedFreqSelection() == 0)
			{
				nominalPower.setM_Frequency((float) 50.0);
			}
			else
			{
				nominalPower.setM_Frequency((float) 60.0);
			}

			OhcoParser.m_NomFreq = nominalPower.getM_Frequency();
			// The OK handler calls this only after the range check, so the text parses here; any
			// exception is logged by the catch, and steps after the failing one are skipped.
			nominalPower.setM_NominalVolts(Float.parseFloat(voltageEdit.getText().toString()));
			OhcoParser.m_NomVoltage = nominalPower.getM_NominalVolts();
			String cmp1 = voltageEdit.getText().toString();
			String cmp2 = nominalPower.getM_NominalVoltsStr();

			float voltcmp1 = Float.parseFloat(cmp1);
			float voltcmp2 = Float.parseFloat(cmp2);

			// Values are compared as floats, not as strings, so 230 and 230.0 count as the same
			// voltage.
			if (voltcmp1 != voltcmp2)
			{
				nominalPower.setDirtyFlag(true);
			}

			for (int j = 0; j < ODIN_NUM_POWER_TYPES; j++)
			{
				int power_type = nominalPower.getUpdatedPowerSelection();
				// Maps a list position to the device power-type code and picks line-to-neutral
				// (L1/A1) or line-to-line (L2/A2) labels. For example, position 1 (single phase
				// IT) becomes code 4 with line-to-line labels, and position 8 becomes code 9.
				switch (power_type)
				{
				case 0: // 0-L1N
					nominalPower.setModifiedPowerSelection(0);
					if (SplashScreenActivity.Phase_Selection == 1)
					{
						Macros.Selected_Phase = L1;
					}
					else
					{
						Macros.Selected_Phase = A1;
					}
					break;
				case 1: // POWER_1P_IT_NO_NEUTRAL:
					nominalPower.setModifiedPowerSelection(4);
					if (SplashScreenActivity.Phase_Selection == 1)
					{
						Macros.Selected_Phase = L2;
					}
					else
					{
						Macros.Selected_Phase = A2;
					}
					break;
				case 2:// POWER_1P_SPLIT_PHASE:
					nominalPower.setModifiedPowerSelection(3);
					if (SplashScreenActivity.Phase_Selection == 1)
					{
						Macros.Selected_Phase = L1;
					}
					else
					{
						Macros.Selected_Phase = A1;
					}
					break;
				case 3: // POWER_3P_WYE:
					nominalPower.setModifiedPowerSelection(1);
					if (SplashScreenActivity.Phase_Selection == 1)
					{
						Macros.Selected_Phase = L1;
					}
					else
					{
						Macros.Selected_Phase = A1;
					}
					break;
				case 4:// POWER_3P_DELTA:
					nominalPower.setModifiedPowerSelection(2);
					if (SplashScreenActivity.Phase_Selection == 1)
					{
						Macros.Selected_Phase = L2;
					}
					else
					{
						Macros.Selected_Phase = A2;
					}
					break;
				case 5:// POWER_3P_IT:
					nominalPower.setModifiedPowerSelection(5);
					if (SplashScreenActivity.Phase_Selection == 1)
					{
						Macros.Selected_Phase = L2;
					}
					else
					{
						Macros.Selected_Phase = A2;
					}
					break;
				case 6:// POWER_3P_HIGH_LEG:
					nominalPower.setModifiedPowerSelection(6);
					if (SplashScreenActivity.Phase_Selection == 1)
					{
						Macros.Selected_Phase = L2;
					}
					else
					{
						Macros.Selected_Phase = A2;
					}
					break;
				case 7:// POWER_3P_OPEN_LEG:
					nominalPower.setModifiedPowerSelection(7);
					if (SplashScreenActivity.Phase_Selection == 1)
					{
						Macros.Selected_Phase = L2;
					}
					else
					{
						Macros.Selected_Phase = A2;
					}
					break;
				case 8:// POWER_2P_DELTA:
					nominalPower.setModifiedPowerSelection(9);
					if (SplashScreenActivity.Phase_Selection == 1)
					{
						Macros.Selected_Phase = L2;
					}
					else
					{
						Macros.Selected_Phase = A2;
					}
					break;
				case 9:// POWER_2P_WYE:
					nominalPower.setModifiedPowerSelection(10);
					if (SplashScreenActivity.Phase_Selection == 1)
					{
						Macros.Selected_Phase = L1;
					}
					else
					{
						Macros.Selected_Phase = A1;
					}
					break;
				}

				Log.i(TAG + ".nominalVoltDlgStoreDataInDocument", "Saving modified data");

			}
			// The parser's power type now holds the device code, not the list position.
			nominalPower.getOhcop().m_PowerType = (short) nominalPower.getModifiedPowerSelection();
			// A selection change also marks the data dirty, even if the voltage text matched.
			if (	nominalPower.getInitFreqSelection() != nominalPower.getUpdatedFreqSelection() 
					|| nominalPower.getInitVoltSelection() != nominalPower.getUpdatedVoltSelection()
					|| nominalPower.getInitPowerSelection() != nominalPower.getUpdatedPowerSelection())
			{
				nominalPower.setDirtyFlag(true);
			}
			Log.i(TAG, "nominalVoltDlg_StoreDataInDocument completed");
		}
		catch (Exception e)
		{
			// On any exception the dirty flag may stay unset, in which case OK simply closes the
			// screen.
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Fills the three fields from values just parsed from the device and records them as the
	 * initial, init and updated selections, which later change checks compare against.
	 */
	private void nominalVoltDlgOnInitDialog()
	{
		Log.i(TAG + ".nominalVoltDlgOnInitDialog", "nominalVoltDlg_OnInitDialog called");
		// frequency
		nominalPower.setM_FrequencyStr(Float.toString(OhcoParser.m_NomFreq));
		nominalPower.setM_Frequency(OhcoParser.m_NomFreq);
		// Only a frequency that formats exactly as 50.0 selects 50 Hz; every other value, such as
		// 60.0 or 49.9, selects index 1.
		if (nominalPower.getM_FrequencyStr().equals("50.0"))
		{
			nominalPower.setUpdatedFreqSelection(0);
			nominalPower.setInitFreqSelection(0);
			nominalPower.setInitialFreqSelection(0);
		}
		else
		{
			nominalPower.setUpdatedFreqSelection(1);
			nominalPower.setInitFreqSelection(1);
			nominalPower.setInitialFreqSelection(1);			
		}
		frequencyText.setText(frequencyArray[nominalPower.getInitialFreqSelection()]);

		// voltage
		int init_Voltage = (int) OhcoParser.m_NomVoltage;
		// The voltage is truncated to a whole number before matching, so a device value of 230.7
		// shows and compares as 230.
		nominalPower.setM_NominalVoltsStr(Integer.toString(init_Voltage));
		nominalPower.setM_NominalVolts(OhcoParser.m_NomVoltage);
		// Same search pattern as the voltage button: a miss sets all three voltage selections to
		// -1, and an exact match stops the search at its index.
		for (int i1 = 0; i1 < voltageArray.length; i1++)
		{
			if (nominalPower.getM_NominalVoltsStr().equals(voltageArray[i1]))
			{
                nominalPower.setUpdatedVoltSelection(i1);
                nominalPower.setInitVoltSelection(i1);
                nominalPower.setInitialVoltSelection(i1);
                break;
            }
			else
			{
				nominalPower.setUpdatedVoltSelection(-1);
                nominalPower.setInitVoltSelection(-1);
                nominalPower.setInitialVoltSelection(-1);
            }
		}
		voltageEdit.setText(nominalPower.getM_NominalVoltsStr());
		// power type: map the device power type to the position in the list

		for (int j = 0; j < ODIN_NUM_POWER_TYPES; j++)
		{
			// Reverses the mapping used when saving: device code 1 becomes list position 3, code 9
			// becomes 8, code 10 becomes 9, and any code without a case, such as 8, falls back to
			// position 0.
			int power_type = nominalPower.getOhcop().m_PowerType;
			switch (power_type)
			{
			case 0:
				nominalPower.setInitialPowerSelection(0);
				break;
			case 1:
				nominalPower.setInitialPowerSelection(3);
				break;
			case 2:
				nominalPower.setInitialPowerSelection(4);
				break;
			case 3:
				nominalPower.setInitialPowerSelection(2);
				break;
			case 4:
				nominalPower.setInitialPowerSelection(1);
				break;
			case 5:
				nominalPower.setInitialPowerSelection(5);
				break;
			case 6:
				nominalPower.setInitialPowerSelection(6);
				break;
			case 7:
				nominalPower.setInitialPowerSelection(7);
				break;
			case 9:
				nominalPower.setInitialPowerSelection(8);
				break;
			case 10:
				nominalPower.setInitialPowerSelection(9);
				break;
			default:
				nominalPower.setInitialPowerSelection(0);
				break;
			}
		}

		// The updated and init power selections start equal to what the device reported, so only a
		// later pick counts as a change.
		nominalPower.setUpdatedPowerSelection(nominalPower.getInitialPowerSelection());
		nominalPower.setInitPowerSelection(nominalPower.getInitialPowerSelection());
		powerText.setText(powerArray[nominalPower.getInitialPowerSelection()]);
		Log.i(TAG + ".nominalVoltDlgOnInitDialog", "nominalVoltDlgOnInitDialog completed");

	}

	/**
	 * Close action that, like Cancel, is ignored while the initial request is running.
	 */
	public void closeActivity(View v)
	{
		if (!nominalPower.isCheckFlag())
		{
			finish();
		}
	}

	/**
	 * When BatteryLow has flagged a shutdown, the Bluetooth socket is closed and the shared
	 * connected flag is cleared, so other screens see the device as disconnected.
	 */
	public void onPause()
	{
		super.onPause();
		if (BatteryLow.shutDownLive)
		{
			Log.v("NominalPowerActivity.onPause", "Close Socket Exit.................");

			nominalPower.getBt().closesoc();

			Macros.deviceconnected = false;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A task still running would otherwise show its outcome on a screen that is gone.
		if (nominalTask != null)
			nominalTask.cancel(true);
	}

	/**
	 * Back returns RESULT_OK and closes, even while checkFlag is set.
	 */
	@Override
	public void onBackPressed()
	{
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * Saves the settings on a background thread and reports the outcome on the UI thread; it is
	 * started from OK, and again with force 1 from its own locked-by-another-user dialog.
	 */
	class NominalAsynctask extends AsyncTask<String, String, Long>
	{
		@Override
		protected Long doInBackground(String... params)
		{
			// Stays -1 unless lockDevice returns, so the catch block unlocks only when the lock
			// was actually granted.
			int lockresult = -1;
			try
			{
				Log.i(TAG + ".NominalAsynctask", "saveNominal_powerdata called");
				// Copies the chosen values and the parser's current CT, scale, phase map and
				// polarity data for five indexes into CHaraldDoc before the settings are sent.
				CHaraldDoc.m_NomFreq = nominalPower.getM_Frequency();
				CHaraldDoc.m_NomVoltage = nominalPower.getM_NominalVolts();
				CHaraldDoc.m_PowerType = nominalPower.getModifiedPowerSelection();

				for (int i1 = 0; i1 < 5; i1++)
				{
					CHaraldDoc.CTInfo_scale[i1] = nominalPower.getOhcop().m_CTScale.scale[i1];
					CHaraldDoc.CTInfo_id[i1] = (int) nominalPower.getOhcop().m_CTScale.id[i1];
					CHaraldDoc.m_VoltScale[i1].PhaseScaleValue = OhcoParser.m_Vscale[i1];
					CHaraldDoc.m_CurrentScale[i1].PhaseScaleValue = OhcoParser.m_Iscale[i1];
					CHaraldDoc.Current_PHASEDID[i1] = nominalPower.getOhcop().m_IMapInput.map[i1];
					CHaraldDoc.Voltage_PHASEDID[i1] = nominalPower.getOhcop().m_VMapInput.map[i1];
					CHaraldDoc.m_PhaseCurrentSwap[i1].PolarityInverted = nominalPower.getOhcop().m_PhaseCurrentSwap[i1].PolarityInverted;
				}

				// params holds the lock and force flags as decimal strings, for example "1" and
				// "0".
				short lock = (short) Integer.parseInt(params[0]);
				short forceflag = (short) Integer.parseInt(params[1]);

				deviceLock = false;
				lockresult = LockCommand.lockDevice(lock, forceflag);

				// Lock result -1 means no answer: progress "0" makes onProgressUpdate show the
				// not-responding popup.
				if (lockresult == -1)
				{
					nominalPower.setNotResponding(true);
					nominalPower.setNominalHold(0);
					nominalPower.setNominalProg(Integer.toString(nominalPower.getNominalHold()));
					publishProgress(nominalPower.getNominalProg());
				}
				else if (lockresult == 2)
				{
					// the recorder is locked by another user
					deviceLock = true;
				}
				else if (lockresult == 0)
				{
					{
						byte[] response = nominalPower.getBt().sendPowerSettings(MainActivity.odin[MainActivity.device_scan], testobj);

						short datalength = nominalPower.getBt().receivedLength();

						Log.i(TAG + ". sendPowerSettings datalength", Integer.toString(datalength));

						// Any reply length other than 164 counts as a failure; the device is
						// unlocked first, so a failed send does not leave it locked.
						if (datalength != 164)
						{
							short lock1 = 0;
							short forceflag1 = 0;
							LockCommand.unLockDevice(lock1, forceflag1);
							nominalPower.setNotResponding(true);
							nominalPower.setNominalHold(0);
							nominalPower.setNominalProg(Integer.toString(nominalPower.getNominalHold()));
							publishProgress(nominalPower.getNominalProg());
						}
						else
						{
							// The reply is parsed before unlocking, so power type and phase data
							// reflect what the device accepted.
							nominalPower.getOhcop().parseData(response, datalength);

							short lock2 = 0;
							short forceflag2 = 0;
							boolean unlockresult = LockCommand.unLockDevice(lock2, forceflag2);
							if (!unlockresult)
							{
								nominalPower.setNotResponding(true);
								nominalPower.setNominalHold(0);
								nominalPower.setNominalProg(Integer.toString(nominalPower.getNominalHold()));
								publishProgress(nominalPower.getNominalProg());
							}
							else
							{
								// Only a full success refreshes the shared power type and phase
								// lists and saves preferences.
								Macros.power_type = nominalPower.getOhcop().m_PowerType;
								PhaseSelectionList.phase_initialisation();
								MainActivity.savePreferences();
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				Log.e(TAG + ".NominalAsynctask", e.toString());
				// Releases the lock only if it was obtained before the exception, then marks the
				// device as not responding for onPostExecute.
				if (lockresult == 0)
				{
					try
					{
						LockCommand.unLockDevice((short) 0, (short) 0);
					}
					catch (Exception e1)
					{
						Log.e(TAG + ".NominalAsynctask", e1.toString());
					}
				}
				nominalPower.setNotResponding(true);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values)
		{
			// Only the value "0" is handled; it dismisses the wait dialog, shows the popup and
			// clears notResponding, so onPostExecute does not show it again.
			boolean nominalcheck = (Integer.valueOf(values[0]) == 0) ? true : false;
			if (nominalcheck)
			{
				nominalProgressDialog.dismiss();
				nominalPower.setNotResponding(false);

				nominalPower.setChkflag(true);
				Macros.finishoff = false;

				PopupMsgs.remote_device_not_responding(nominalPowerContext);

			}
		}

		/**
		 * Decides whether to close: a lock held by another user asks whether to force it, a
		 * failure keeps the screen open, and success closes it.
		 */
		@Override
		protected void onPostExecute(Long time)
		{
			nominalProgressDialog.dismiss();
			// Reached when an exception set notResponding without a progress update; the popup is
			// shown here instead.
			if (nominalPower.isNotResponding())
			{
				nominalPower.setNotResponding(false);

				nominalPower.setChkflag(true);
				Macros.finishoff = false;
				
				PopupMsgs.remote_device_not_responding(nominalPowerContext);

			}

			// Yes reruns the task with lock 1 and force 1 to take over the device; No closes the
			// screen.
			if (deviceLock)
			{

				AlertDialog.Builder alertbox = new AlertDialog.Builder(nominalPowerContext);
				alertbox.setIcon(R.drawable.harald);
				alertbox.setTitle("PowerView");

				StringBuilder builder = new StringBuilder(nominalPowerContext.getString(R.string.The_Recorder_is_being_used_by));
				builder.append(" ");
				builder.append(nominalPower.getOhcop().errorDeviceName);
				builder.append(".");
				builder.append(nominalPowerContext.getString(R.string.Do_you_want_to_disconnect_this_user));
				String message = builder.toString();
				alertbox.setMessage(message);

				// set a positive/yes button and create a listener
				alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface arg0, int arg1)
					{
						System.out.println("popup true");
						String[] lock =
						{ "1", "1" };
						new NominalAsynctask().execute(lock);

						arg0.dismiss();
					}
				});

				// set a negative/no button and create a listener
				alertbox.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface arg0, int arg1)
					{
						finish();
						arg0.dismiss();
					}
				});

				AlertDialog alertDialog = alertbox.create();
				alertDialog.show();
				alertDialog.getWindow().setLayout(500, 300);

			}
			else if (nominalPower.isChkflag())
			{
				// Runs at most once because it clears finishoff; after a failure finishoff is
				// false, so the screen stays open.
				while (Macros.finishoff)
				{
					Macros.finishoff = false;
					nominalPower.setChkflag(false);
					finish();
				}
			}
			else
			{
				// No failure and no lock conflict: the settings were saved, so the screen closes.
				finish();
			}

		}

		@Override
		protected void onPreExecute()
		{
			// Recorded here so onDestroy cancels the latest task, including a forced retry.
			nominalTask = this;
			nominalProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			nominalProgressDialog.setMessage(getString(R.string.Please_Wait));
			nominalProgressDialog.setCancelable(false);
			nominalProgressDialog.show();
		}

	}

	/**
	 * Keeps the text and the selection in step; the caller sets the updated selection.
	 */
	void setPowerOnClick(int pos)
	{
		nominalPower.setPowerText(powerArray[pos]);
		nominalPower.setInitialPowerSelection(pos);
		
	}

	void setFrequencyOnClick(int pos)
	{
		nominalPower.setFrequencyText(frequencyArray[pos]);
		nominalPower.setInitialFreqSelection(pos);
		
	}

	/**
	 * Called only from the voltage dialog's OK with a tapped index, never with -1.
	 */
	void setVoltageOnClick(int pos)
	{
		nominalPower.setVoltageText(voltageArray[pos]);
		nominalPower.setInitialVoltSelection(pos);
		
	}

	/**
	 * Each start resets the BatteryLow flags and registers its receiver for battery and shutdown
	 * broadcasts; onStop unregisters it, so the two calls must stay paired.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		// to reset shutdown dialog
		BatteryLow.BatteryChargeFlag = false;
		BatteryLow.BatteryExitFlag = false;
		BatteryLow.onetime_Btrywrng = true;
		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// unregister the broadcast receiver for shutdown
		unregisterReceiver(BatteryLow.ShutdownReceiver);
	}
}
