/*
 * Runs a screen that renames a connected recorder and sets or clears its password over Bluetooth.
 * When the device is connected, onCreate starts passwordInitAsynctask, which requests the unit
 * name and who-am-I reply; on success, setPasswordDlgOnInitDialog fills the name field and
 * checkbox from what OhcoParser parsed. OK copies the fields into the namePassword bean, and
 * chkForUpdate decides whether anything changed. If so, PasswordAsynctask locks the device, writes
 * the name, and then writes the password (or an empty one when the box is unchecked), unlocking
 * after each write. State is shared through the bean and through static fields of Macros,
 * OhcoParser, BatteryLow and MainActivity's arrays at index device_scan.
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
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.syrirel.beans.setup.NamePassword;
import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.live_dataActivities.MainActivity;
import com.syrirel.live_dataActivities.R;
import com.syrirel.view_logic.BatteryLow;
import com.syrirel.view_logic.LockCommand;
import com.syrirel.view_logic.PopupMsgs;

/**
 * Use this activity to set the name & password of the device.
 */
public class NamePasswordActivity extends Activity implements CompoundButton.OnCheckedChangeListener, FPVConstants {
	/** The tasks started last, cancelled when this screen is destroyed. */
	private PasswordAsynctask passwordTask;
	/**
	 * Assigned in the init task's onPreExecute, like passwordTask, so onDestroy can cancel
	 * whichever instance started last.
	 */
	private passwordInitAsynctask passwordInitTask;
	/**
	 * alertbox is reused by PasswordAsynctask's progress messages and alertbox1 by the three
	 * length watchers; because a builder is reused, each use sets its message and button again
	 * before create.
	 */
	private AlertDialog.Builder alertbox, alertbox1;
	private String TAG = "NamePasswordActivity";
	/**
	 * Holds the activity so the inner tasks and listeners can pass it where a Context is needed,
	 * since inside them this is the task or listener.
	 */
	private Context namePasswordContext = this;
	private EditText recorderNameEditText;
	private EditText spinnerEditText;
	private EditText passwordEditText;
	private EditText reenterPasswordEditText;
	private CheckBox checkBox;
	/**
	 * Shared by all three text watchers; it only holds the Editable of whichever watcher ran last
	 * and is read within that same call.
	 */
	private Editable recorderTempString;
	/**
	 * Carries the entered strings, the initial name from the device, the result codes and flags
	 * passed between the tasks and the UI thread, and the Bluetooth and parser objects the tasks
	 * use for device I/O.
	 */
	private NamePassword namePassword = new NamePassword();
	private ProgressDialog nameProgressDialog;
	/**
	 * Set true by PasswordAsynctask when lockDevice reports status 2; onPostExecute then offers to
	 * take the lock by force instead of finishing.
	 */
	private boolean deviceLock = false;

	/**
	 * Removes the characters past limit that were just typed or pasted, ending at the field's
	 * cursor. When the cursor is nearer the start than the excess count, as after a setText, the
	 * excess is removed from the end instead.
	 */
	private static void trimExcess(Editable text, EditText field, int limit) {
		// Example: limit 28, the user pastes 5 characters making 33, and the cursor lands at 20,
		// so excess is 5 and characters 15 to 20 are deleted.
		int excess = text.length() - limit;
		int end = field.getSelectionEnd();
		// A cursor at 3 with excess 5 would give a negative start, so the last 5 characters (28 to
		// 33) are cut instead.
		if (end < excess) {
			end = text.length();
		}
		text.delete(end - excess, end);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter built below is never attached, so the spinner shows no list; the read-only
		// spinner_edit field shows the device name instead.
		setContentView(R.layout.name_password);
		nameProgressDialog = new ProgressDialog(NamePasswordActivity.this);
		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,
				R.layout.custom_spinner);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerEditText = (EditText) findViewById(R.id.spinner_edit);
		// Spinnerestore holds the last selected device name and is only meaningful while a device
		// is connected; otherwise the field is blanked.
		if (Macros.deviceconnected) {
			spinnerEditText.setText(Macros.Spinnerestore);
		} else {
			spinnerEditText.setText("");
		}

		// The name shown here is for display only; it cannot be focused or typed into.
		spinnerEditText.setEnabled(false);
		spinnerEditText.setInputType(InputType.TYPE_NULL);// Disable keyboard input
		// Disable spinner
		spinner.setEnabled(false);

		// Both password fields stay disabled until the checkbox is ticked, either by the user or
		// by setPasswordDlgOnInitDialog when the device reports a password.
		passwordEditText = (EditText) findViewById(R.id.password);
		passwordEditText.setEnabled(false);
		reenterPasswordEditText = (EditText) findViewById(R.id.reenter_password);
		reenterPasswordEditText.setEnabled(false);
		alertbox = new AlertDialog.Builder(this);
		alertbox1 = new AlertDialog.Builder(this);

		checkBox = (CheckBox) findViewById(R.id.checkBox1);
		// Toggling the box only enables or disables the two password fields; it does not clear
		// what was typed.
		checkBox.setOnCheckedChangeListener(this);

		recorderNameEditText = (EditText) findViewById(R.id.recorder_name);
		recorderNameEditText.setEnabled(true);
		// passwordInit Async task Execute method    
		if (Macros.deviceconnected) {
			new passwordInitAsynctask().execute(1, 2, 3, 4);
		}
		// Button event listener for Cancel
		final Button Cancel_btn = (Button) findViewById(R.id.Cancel_btn);
		Cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// chkFlag is true while the init task is talking to the device, so Cancel is
				// ignored until that exchange ends.
				if (!namePassword.isChkFlag()) {
					// setPasswordDlgOnInitDialog stores Spinnerestore without the '*' marker; this
					// puts it back on the way out, so "Rec1" becomes "*Rec1", and the startsWith
					// test keeps a second press from giving "**Rec1".
					if (OhcoParser.IsDevicePasswordProtected && !Macros.Spinnerestore.startsWith("*")) {
						Macros.Spinnerestore = "*" + Macros.Spinnerestore;
					}
					finish();
				}
			}
		});
		// Button event listener for OK/Done
		final Button Ok_btn = (Button) findViewById(R.id.Ok_btn);
		Ok_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ignored while the init task holds chkFlag, like Cancel.
				if (!namePassword.isChkFlag()) {
					namePassword.setPasswordString(passwordEditText.getText().toString());
					namePassword.setRePasswordString(reenterPasswordEditText.getText()
							.toString());
					namePassword.setRecorderString(recorderNameEditText.getText()
							.toString());
					// Check for fields editing		
					namePassword.setmDirtyFlag(chkForUpdate());
					if (Macros.deviceconnected) {
						if (namePassword.ismDirtyFlag()) {
							// Element 0 is the lock value and element 1 the lock flag;
							// doInBackground parses both to shorts for lockDevice, and the forced
							// retry after a "device in use" answer passes {"1","1"}.
							String lockAndFlagValue[] = { "1", "0" };
							//Password Async task Execute Method  
							new PasswordAsynctask().execute(lockAndFlagValue);
						} else if (Macros.deviceconnected && !namePassword.ismDirtyFlag()) {
							// Nothing changed, so the screen closes without any device traffic.
							finish();
						}
					} else if (!Macros.deviceconnected) {
						// The dialog's OK button blanks the name field and finishes the activity.
						passwordAlertdialog();
					}
				}
			}
		});

		// Interface methods defined 
		recorderNameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				recorderTempString = s;
				// Only text longer than 28 characters triggers the warning; the trim below brings
				// it back to 28, so the nested watcher calls it causes see a length of 28 and do
				// nothing.
				if (recorderTempString != null && recorderTempString.length() > 28) {
					
					//message box for recorder name length
					alertbox1.setIcon(R.drawable.harald);
					alertbox1.setTitle("PowerView");
					alertbox1
							.setMessage(getString(R.string.Recorder_Name_should_not_exceed_28_characters_));
					alertbox1.setNeutralButton(getString(R.string.OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
								}
							});
					AlertDialog alertDialog = alertbox1.create();
					alertDialog.show();
					// The size is applied to the window after show, as in every dialog in this
					// screen.
					int _width = 500;
					int _Heigth = 300;
					alertDialog.getWindow().setLayout(_width, _Heigth);
                    
				

					// The characters past the limit are removed and the cursor is put back at 28,
					// the end of the trimmed text.
					trimExcess(recorderTempString, recorderNameEditText, 28);
					// After setText the cursor would move to the start, so setSelection(28) puts
					// it back at the end.
					recorderNameEditText.setText(recorderTempString);
					recorderNameEditText.setSelection(28);
				}
			}
		});

		//Edit text Watcher for Enter password
		passwordEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

				recorderTempString = s;
				// Same warning-and-trim sequence as the name field, with a limit of 10.
				if (recorderTempString != null && recorderTempString.length() > 10) {
					//message box for password length
					alertbox1.setTitle("PowerView");
					alertbox1.setIcon(R.drawable.harald);
					alertbox1
							.setMessage(getString(R.string.Password_should_not_exceed_10_characters));
					alertbox1.setNeutralButton(getString(R.string.OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
								}
							});
					AlertDialog alertDialog = alertbox1.create();
					alertDialog.show();
					int _width = 500;
					int _Heigth = 300;
					alertDialog.getWindow().setLayout(_width, _Heigth);
					trimExcess(recorderTempString, passwordEditText, 10);
					passwordEditText.setText(recorderTempString);
					passwordEditText.setSelection(10);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
       
		//Edit text  Watcher for Re  enter  password 
		reenterPasswordEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				recorderTempString = s;
				// Re-entry field, limit 10, with the same handling as the first password field.
				if (recorderTempString != null && recorderTempString.length() > 10) {
				
					alertbox1.setTitle("PowerView");
					alertbox1.setIcon(R.drawable.harald);
					alertbox1
							.setMessage(getString(R.string.Password_should_not_exceed_10_characters));
					alertbox1.setNeutralButton(getString(R.string.OK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
								}
							});
					AlertDialog alertDialog = alertbox1.create();
					alertDialog.show();
					int _width = 500;
					int _Heigth = 300;
					alertDialog.getWindow().setLayout(_width, _Heigth);
					trimExcess(recorderTempString, reenterPasswordEditText, 10);
					reenterPasswordEditText.setText(recorderTempString);
					reenterPasswordEditText.setSelection(10);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
	}

	//Method for checkbox listener
	public void onCheckedChanged(CompoundButton passbtn, boolean isChecked) {
		// The device write path reads checkBox.isChecked() rather than the fields' enabled state,
		// so this only controls what can be typed.
		if (isChecked) {
			passwordEditText.setEnabled(true);
			reenterPasswordEditText.setEnabled(true);
		} else {
			passwordEditText.setEnabled(false);
			reenterPasswordEditText.setEnabled(false);
		}
	}

	/**
	 * Same chkFlag rule as the Cancel button, but without restoring the '*' prefix on
	 * Spinnerestore.
	 */
	public void cancel(View v) {
		// Check if it's safe to finish
		if (!namePassword.isChkFlag()) {
			finish();
		}
	}

	/**
	 * Identical to cancel; both finish only after the init exchange has released chkFlag.
	 */
	public void closeActivity(View v) {
		// Check if it's safe to finish
		if (!namePassword.isChkFlag()) {
			finish();
		}
	}

	//Set Password Dialog updated onInitDialog.
	private void setPasswordDlgOnInitDialog() {
		// Set DeviceName in strings and show it in header and namecombo
		String UnitName = OhcoParser.odinname;//Original Unit Name
		// Only the first half of the parsed name is used: a length of 10 keeps 5 characters, and
		// an odd length of 7 keeps 3, since integer division rounds down.
		int len = UnitName.length();
		String test = UnitName.substring(0, len / 2);
		// This half-name is the baseline that chkForUpdate compares the edited name against.
		namePassword.setStrInitialDevicename(test);
		recorderNameEditText.setText(test);// Recorder name text is set
		EditText spinner_edit = (EditText) findViewById(R.id.spinner_edit);
		// setChecked also fires onCheckedChanged, which enables or disables the fields, so the
		// explicit calls below repeat that for the same state.
		if (OhcoParser.IsDevicePasswordProtected) { 
			namePassword.setbPassword(true);
			checkBox.setChecked(true);
			//Enabling the edit text
			passwordEditText.setEnabled(true);
			reenterPasswordEditText.setEnabled(true);
			//Set the values to Global data structures
			MainActivity.Odindevice[MainActivity.device_scan] = "*" + test;
			MainActivity.password_arr[MainActivity.device_scan] = 1;
			// Spinnerestore is kept without '*' while the display field shows it with the marker;
			// the Cancel button and chkForUpdate add the marker back.
			Macros.Spinnerestore = test;
			spinner_edit.setText("*" + Macros.Spinnerestore);
		} else {
			namePassword.setbPassword(false);
			checkBox.setChecked(false);
			//Disabling the edit text
			passwordEditText.setEnabled(false);
			reenterPasswordEditText.setEnabled(false);
			//Set the values to Global data structures
			MainActivity.Odindevice[MainActivity.device_scan] = test;
			MainActivity.password_arr[MainActivity.device_scan] = 0;
			Macros.Spinnerestore = test;
			spinner_edit.setText(Macros.Spinnerestore);
		}

	}

	private boolean chkForUpdate() {
		// The current field values are copied into the bean so that both this check and
		// PasswordAsynctask read the same strings.
		namePassword.setPasswordString(passwordEditText.getText().toString());
		namePassword.setRePasswordString(reenterPasswordEditText.getText().toString());
		namePassword.setRecorderString(recorderNameEditText.getText().toString());

		// A changed name is always an update; with the name unchanged, the checkbox and password
		// fields decide.
		if (namePassword.getStrInitialDevicename().equals(
				namePassword.getRecorderString())) {
			namePassword.setmDirtyFlag(false);
			boolean chkbox = checkBox.isChecked();
			// Ticking or unticking the box relative to the device's state counts as a change; this
			// early return skips the '*' restore below.
			if (chkbox != namePassword.isbPassword()) {
				namePassword.setmDirtyFlag(true);
				return namePassword.ismDirtyFlag();
			} else if (chkbox) {
				// check Enter Password and confirm Password
				// is present or not
				String empty_str = "";
				// With the box still ticked, typing into either password field counts as a change.
				// For example, "abc" in the first field only makes the update dirty, and
				// PasswordAsynctask then reports the mismatch.
				if ((namePassword.getPasswordString().equals(empty_str))
						&& (namePassword.getRePasswordString().equals(empty_str))) {
					namePassword.setmDirtyFlag(false);
				} else {
					namePassword.setmDirtyFlag(true);
				}
			} else {
				namePassword.setmDirtyFlag(false);
			}
			// With the box checked and the name unchanged, the '*' the init step stripped is put
			// back, once however often this runs.
			if (chkbox && !Macros.Spinnerestore.startsWith("*")) {
				Macros.Spinnerestore = "*" + Macros.Spinnerestore;
			}
			return namePassword.ismDirtyFlag();
		} else {
			namePassword.setmDirtyFlag(true);
			return namePassword.ismDirtyFlag();
		}
	}

	//Password Alert dialog Box
	public void passwordAlertdialog() {
		// A local builder, separate from the alertbox field used by PasswordAsynctask.
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setIcon(R.drawable.harald);
		alertbox.setTitle("PowerView");
		alertbox.setMessage(getString(R.string.Remote_device_not_connected));
		alertbox.setNeutralButton(getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						// The device name display is blanked before the screen closes because no
						// device is connected.
						spinnerEditText.setText("");
						finish();
					}
				});
		AlertDialog alertDialog = alertbox.create();
		alertDialog.show();
		int _width = 500;
		int _Heigth = 300;
		alertDialog.getWindow().setLayout(_width, _Heigth);
	}

	//  Battery Auto-Power off feature
	@Override
	public void onPause() {
		super.onPause();
		// Only when BatteryLow has requested a live shutdown is the Bluetooth socket closed and
		// the connection marked down; an ordinary pause keeps the link.
		if (BatteryLow.shutDownLive) {
			Log.v(TAG + ".onPause", "Close Socket Exit.................");
			namePassword.getBt().closesoc();
			Macros.deviceconnected = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A task still running would otherwise show its outcome on a screen that is gone.
		if (passwordTask != null)
			passwordTask.cancel(true);
		if (passwordInitTask != null)
			passwordInitTask.cancel(true);
	}

	//Finish activity
	public void onBackPressed() {
		// -1 is Activity.RESULT_OK; unlike Cancel, back finishes even while the init task holds
		// chkFlag.
		setResult(-1);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Register the broadcast receiver to 
		// shut down and switch off
		BatteryLow.BatteryChargeFlag = false;
		BatteryLow.BatteryExitFlag = false;
		BatteryLow.onetime_Btrywrng = true;
		// One receiver is registered for both battery-change and shutdown broadcasts; the single
		// unregisterReceiver in onStop removes both.
		this.registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		this.registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(
				Intent.ACTION_SHUTDOWN));
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.unregisterReceiver(BatteryLow.ShutdownReceiver);
	}

	//Method for set password
	class PasswordAsynctask extends AsyncTask<String, String, Long> {
		       
		@Override
		protected void onProgressUpdate(String... values) {
			// Codes: 0 password too long, 1 password empty, 2 passwords differ, 3 name empty, 4
			// device not responding; the wait dialog is dismissed first so the message is visible.
			nameProgressDialog.dismiss();

			if (Integer.valueOf(values[0]) == 0) {
				alertbox.setIcon(R.drawable.harald);
				alertbox.setTitle("PowerView");
				alertbox.setMessage(getString(R.string.Password_should_not_exceed_10_characters));
				alertbox.setNeutralButton(getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						});
				AlertDialog alertDialog = alertbox.create();
				alertDialog.show();
				int _width = 500;
				int _Heigth = 300;
				alertDialog.getWindow().setLayout(_width, _Heigth);

			} else if (Integer.valueOf(values[0]) == 1) {
				alertbox.setIcon(R.drawable.harald);
				alertbox.setTitle("PowerView");
				alertbox.setMessage(getString(R.string.Password_canot_be_Empty));
				alertbox.setNeutralButton(getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						});
				AlertDialog alertDialog = alertbox.create();
				alertDialog.show();
				int _width = 500;
				int _Heigth = 300;
				alertDialog.getWindow().setLayout(_width, _Heigth);

			} else if (Integer.valueOf(values[0]) == 2) {
				alertbox.setIcon(R.drawable.harald);
				alertbox.setTitle("PowerView");
				alertbox.setMessage(getString(R.string.Password_do_not_match_Enter_again));
				alertbox.setNeutralButton(getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						});
				AlertDialog alertDialog = alertbox.create();
				alertDialog.show();
				int _width = 500;
				int _Heigth = 300;
				alertDialog.getWindow().setLayout(_width, _Heigth);

			} else if (Integer.valueOf(values[0]) == 3) {
				alertbox.setIcon(R.drawable.harald);
				alertbox.setTitle("PowerView");
				alertbox.setMessage(getString(R.string.Strings_cannot_be_Empty));
				alertbox.setNeutralButton(getString(R.string.OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						});
				AlertDialog alertDialog = alertbox.create();
				alertDialog.show();
				int _width = 500;
				int _Heigth = 300;
				alertDialog.getWindow().setLayout(_width, _Heigth);
			} else if (Integer.valueOf(values[0]) == 4) {
				// For code 4 the popup is shown here and notResponding is cleared, while
				// lockFlagChk is set for onPostExecute to act on.
				namePassword.setNotResponding(false);
				namePassword.setLockFlagChk(true);
				Macros.finishoff = false;
				namePassword.setPopupFlag(true);
				PopupMsgs.remote_device_not_responding(namePasswordContext);

			}
		}

		@Override
		protected Long doInBackground(String... params) {

			// Checks run in this order: both passwords under 11 characters, both non-empty, equal,
			// then name non-empty; each failure publishes its code and writes nothing. For
			// example, "abc" and "abd" yield code 2.
			if (checkBox.isChecked()) {

				if ((namePassword.getPasswordString().length() < 11)
						&& (namePassword.getRePasswordString().length() < 11)) {

					if ((namePassword.getPasswordString().length() != 0)
							&& (namePassword.getRePasswordString().length() != 0)) {

						if (namePassword.getPasswordString().equals(
								namePassword.getRePasswordString())) {
							String emptystr = "";
							if (namePassword.getRecorderString().equals(emptystr)) {
								namePassword.setPassHold(3);
								namePassword.setPopupFlag(true);
								namePassword.setPassProg(Integer.toString(namePassword
										.getPassHold()));
								publishProgress(namePassword.getPassProg());

							} else {
								byte[] respdata = null;
								short datalength = 0;
								boolean nameSaved = false;
								// popupFlag false marks that no validation message is pending, so
								// onPostExecute may finish the screen after the write.
								namePassword.setPopupFlag(false);
								short lockflag_value = (short) Integer.parseInt(params[1]);
								short lock = (short) Integer.parseInt(params[0]);
								deviceLock = false;
								// Per the inline codes, -1 means not responding, 2 locked by
								// another user and 0 unlocked; any other value leaves nameSaved
								// false and the task ends below.
								int Lock_Status = LockCommand.lockDevice(lock, lockflag_value);
								if (Lock_Status == -1) {/*-1 not responding*/
									namePassword.setNotResponding(true);
									namePassword.setPassHold(4);
									namePassword.setPassProg(Integer.toString(namePassword
											.getPassHold()));
									publishProgress(namePassword.getPassProg());
								} else if (Lock_Status == 2) {/*2 locked*/
									deviceLock = true;
								}else if (Lock_Status == 0) {/*0 unLocked*/
									respdata = namePassword.getBt().setUnitName(
											MainActivity.odin[MainActivity.device_scan],
											namePassword.getRecorderString());
									datalength = namePassword.getBt().receivedLength();
									Log.i(TAG + ". setUnitName datalength1",
											Integer.toString(datalength));
									/**********************************************************************
									 * If not equal, then device is not responding, hence unlock the device again 
									 ***********************************************************************/
									if (datalength != 32) {
										lockflag_value = 0;
										lock = 0;
										LockCommand.unLockDevice(lock, lockflag_value);
										namePassword.setNotResponding(true);
										namePassword.setPassHold(4);
										namePassword.setPassProg(Integer.toString(namePassword
												.getPassHold()));
										publishProgress(namePassword.getPassProg());
									} else {
										namePassword.getOhcop().parseData(respdata, datalength);
										// nameSaved is set as soon as the 32-byte name reply
										// arrives, so a failed unlock afterwards still lets the
										// password step run.
										nameSaved = true;
										
										/************************************************
										 *    parse the bluetooth read data
										 ************************************************/
										Log.i(TAG + ". setUnitName datalength1",
												"Before setup bt read");

										// A second read collects the rest of the reply, which is
										// parsed only when bytes arrived.
										respdata = namePassword.getBt().setupbtRead();
										datalength = namePassword.getBt().receivedLength();
										Log.i(TAG + ". btRead datalength3",
												Integer.toString(datalength));
										if (datalength > 0) {
											namePassword.getOhcop().parseData(respdata,
													datalength);
										}
										lockflag_value = 0;
										lock = 0;
										boolean unLock_flag = LockCommand.unLockDevice(lock,
												lockflag_value);
										if (!unLock_flag) {
											namePassword.setNotResponding(true);
											namePassword.setPassHold(4);
											namePassword.setPassProg(Integer
													.toString(namePassword
															.getPassHold()));
											publishProgress(namePassword
													.getPassProg());
										}	
									}
								}
								// The password is written only after the name was written.
								if (!nameSaved) {
									return null;
								}
								// The lock is taken again with the original parameters for the
								// password write, because the name step already released it.
								lockflag_value = (short) Integer.parseInt(params[1]);
								lock = (short) Integer.parseInt(params[0]);
								deviceLock = false;
								Lock_Status = LockCommand.lockDevice(lock, lockflag_value);
								if (Lock_Status == -1) {/*-1 not responding*/
									namePassword.setNotResponding(true);
									namePassword.setPassHold(4);
									namePassword.setPassProg(Integer.toString(namePassword
											.getPassHold()));
									publishProgress(namePassword.getPassProg());
								} else if (Lock_Status == 2) {/*2 locked*/
									deviceLock = true;
								}else if (Lock_Status == 0) {/*0 unLocked*/
									
								respdata = namePassword.getBt().setPassword(
										MainActivity.odin[MainActivity.device_scan],
										namePassword.getPasswordString());
								datalength = namePassword.getBt().receivedLength();
								Log.i(TAG + ". setPassword datalength2",
										Integer.toString(datalength));
								// The same 32-byte check applies to the password reply.
								if (datalength != 32) {
									lockflag_value = 0;
									lock = 0;
									LockCommand.unLockDevice(lock, lockflag_value);
									namePassword.setNotResponding(true);
									namePassword.setPassHold(4);
									namePassword.setPassProg(Integer.toString(namePassword
											.getPassHold()));
									publishProgress(namePassword.getPassProg());
								} else {
									namePassword.getOhcop().parseData(respdata, datalength);

									respdata = namePassword.getBt().setupbtRead();
									datalength = namePassword.getBt().receivedLength();
									if (datalength > 0) {
										namePassword.getOhcop().parseData(respdata, datalength);
									}
									lockflag_value = 0;
									lock = 0;
									boolean unLock_flag = LockCommand.unLockDevice(lock, lockflag_value);
									if (!unLock_flag) {
										namePassword.setNotResponding(true);
										namePassword.setPassHold(4);
										namePassword.setPassProg(Integer.toString(namePassword.getPassHold()));
										publishProgress(namePassword
												.getPassProg());
									}else {
										// Only after a confirmed unlock is the device recorded as
										// protected: the '*' name in Odindevice and Spinnerestore,
										// password_arr 1, and the parser flag.
										MainActivity.Odindevice[MainActivity.device_scan] = "*"+namePassword.getRecorderString();
										Macros.Spinnerestore = "*"+namePassword.getRecorderString();
										MainActivity.password_arr[MainActivity.device_scan] = 1;
										OhcoParser.IsDevicePasswordProtected = true;
										Macros.passwordspinnername = true;
									}
									
								} 
								  
								}
							} 
						} else {
							// Passwords differ: code 2, with popupFlag set so the screen stays
							// open for correction.
							namePassword.setPassHold(2);

							namePassword.setPopupFlag(true);
							namePassword
									.setPassProg(Integer.toString(namePassword
											.getPassHold()));
							publishProgress(namePassword.getPassProg());
						}
					} else {
						namePassword.setPassHold(1);
						namePassword.setPopupFlag(true);
						namePassword.setPassProg(Integer.toString(namePassword
								.getPassHold()));
						publishProgress(namePassword.getPassProg());
					}
				} else {
					namePassword.setPassHold(0);
					namePassword.setPopupFlag(true);
					namePassword.setPassProg(Integer.toString(namePassword
							.getPassHold()));
					publishProgress(namePassword.getPassProg());
				}
			} else {
				// Unticked box: the name must be non-empty, and then the name is written followed
				// by an empty password, which clears protection.
				String emptystr = "";
				if (namePassword.getRecorderString().equals(emptystr)) {
					namePassword.setPassHold(3);
					namePassword.setPopupFlag(true);
					namePassword.setPassProg(Integer.toString(namePassword
							.getPassHold()));
					publishProgress(namePassword.getPassProg());
				} else {
					byte[] respdata = null;
					short datalength = 0;
					boolean nameSaved = false;
					namePassword.setPopupFlag(false);
					short lockflag_value = (short) Integer.parseInt(params[1]);
					short lock = (short) Integer.parseInt(params[0]);
					deviceLock = false;
					int Lock_Status = LockCommand.lockDevice(lock, lockflag_value);
					if (Lock_Status == -1) {/*-1 not responding*/
						namePassword.setNotResponding(true);
						namePassword.setPassHold(4);
						namePassword.setPassProg(Integer.toString(namePassword
								.getPassHold()));
						publishProgress(namePassword.getPassProg());
					} else if (Lock_Status == 2) {/*2 locked*/
						deviceLock = true;
					}else if (Lock_Status == 0) {/*0 unLocked*/
					respdata = namePassword.getBt().setUnitName(
							MainActivity.odin[MainActivity.device_scan],
							namePassword.getRecorderString());
					datalength = namePassword.getBt().receivedLength();
					Log.i(TAG + ". setUnitName datalength2",
							Integer.toString(datalength));
					if (datalength != 32) {
						lockflag_value = 0;
						lock = 0;
						LockCommand.unLockDevice(lock, lockflag_value);
						namePassword.setNotResponding(true);
						namePassword.setPassHold(4);
						namePassword.setPassProg(Integer.toString(namePassword
								.getPassHold()));
						publishProgress(namePassword.getPassProg());
					} else {
						namePassword.getOhcop().parseData(respdata, datalength);

						nameSaved = true;
						// When the parsed reply has no body, the follow-up read is skipped and the
						// device is only unlocked.
						if (OhcoParser.m_BodyLen == 0) {
							lockflag_value = 0;
							lock = 0;
							LockCommand.unLockDevice(lock, lockflag_value);
							
						}else {
							respdata = namePassword.getBt().btRead();
							datalength = namePassword.getBt().receivedLength();
							if (datalength > 0) {
								namePassword.getOhcop().parseData(respdata, datalength);
							}
							lockflag_value = 0;
							lock = 0;
							boolean unLock_flag = LockCommand.unLockDevice(lock, lockflag_value);
							if (!unLock_flag) {
								namePassword.setNotResponding(true);
								namePassword.setPassHold(4);
								namePassword.setPassProg(Integer.toString(namePassword
										.getPassHold()));
								publishProgress(namePassword.getPassProg());
							}
							
						}
					} 
				}
					// The password is cleared only after the name was written.
					if (!nameSaved) {
						return null;
					}
					lockflag_value = (short) Integer.parseInt(params[1]);
					lock = (short) Integer.parseInt(params[0]);
					deviceLock = false;
					Lock_Status = LockCommand.lockDevice(lock, lockflag_value);
					if (Lock_Status == -1) {/*-1 not responding*/
						namePassword.setNotResponding(true);
						namePassword.setPassHold(4);
						namePassword.setPassProg(Integer.toString(namePassword
								.getPassHold()));
						publishProgress(namePassword.getPassProg());
					} else if (Lock_Status == 2) {/*2 locked*/
						deviceLock = true;
					}else if (Lock_Status == 0) {/*0 unLocked*/
				
					// An empty string is sent as the new password to remove protection.
					respdata = namePassword.getBt().setPassword(
							MainActivity.odin[MainActivity.device_scan], "");
					datalength = namePassword.getBt().receivedLength();
					Log.i(TAG + ". setPassword datalength", Integer
							.toString(datalength));
					if (datalength != 32) {
						lockflag_value = 0;
						lock = 0;
						LockCommand.unLockDevice(lock, lockflag_value);
						namePassword.setNotResponding(true);
						namePassword.setPassHold(4);
						namePassword.setPassProg(Integer.toString(namePassword
								.getPassHold()));
						publishProgress(namePassword.getPassProg());
					} else {
						namePassword.getOhcop().parseData(respdata, datalength);
						
						lockflag_value = 0;
						lock = 0;
						// The protected flag is cleared once the password reply parses, before the
						// unlock result is known; the MainActivity and spinner entries change only
						// if the unlock succeeds.
						OhcoParser.IsDevicePasswordProtected = false;
						boolean unLock_flag = LockCommand.unLockDevice(lock, lockflag_value);
						if (!unLock_flag) {
							namePassword.setNotResponding(true);
							namePassword.setPassHold(4);
							namePassword.setPassProg(Integer.toString(namePassword
									.getPassHold()));
							publishProgress(namePassword.getPassProg());
						} else {
							MainActivity.Odindevice[MainActivity.device_scan] = namePassword.getRecorderString();
                            Macros.Spinnerestore = namePassword.getRecorderString();
							MainActivity.password_arr[MainActivity.device_scan] = 0;
							Macros.passwordspinnername = true;
						}
						
					}
				}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Long result) {
			// This dismiss may repeat one from onProgressUpdate.
			nameProgressDialog.dismiss();

			// A not-responding state not already handled by code 4 shows the popup here and sets
			// lockFlagChk.
			if (namePassword.isNotResponding()) {
				namePassword.setNotResponding(false);
				namePassword.setLockFlagChk(true);
				Macros.finishoff = false;
				namePassword.setPopupFlag(true);
				PopupMsgs
						.remote_device_not_responding(namePasswordContext);
			}
			// Another user holds the device; the message names it from OhcoParser.errorDeviceName.
			// Yes starts a new task with lock flag 1 to take the lock, and No closes the screen.
			if (deviceLock) {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(
						namePasswordContext);
				alertbox.setIcon(R.drawable.harald);
				alertbox.setTitle("PowerView");
				String message = namePasswordContext
						.getString(R.string.The_Recorder_is_being_used_by)
						+ " ";
				namePassword.getOhcop();
				message += OhcoParser.errorDeviceName;
				message += ".";
				message += namePasswordContext
						.getString(R.string.Do_you_want_to_disconnect_this_user);
				alertbox.setMessage(message);

				alertbox.setPositiveButton(getString(R.string.Yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								/*
								 * It will lock the device by force
								 */
								String lockAndFlagValue[] = { "1", "1" };
								new PasswordAsynctask()
										.execute(lockAndFlagValue);
								arg0.dismiss();

							}

						});

				alertbox.setNegativeButton(getString(R.string.No),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								finish();
								arg0.dismiss();
							}
						});

				AlertDialog alertDialog = alertbox.create();
				alertDialog.show();
				int _width = 500;
				int _Heigth = 300;
				alertDialog.getWindow().setLayout(_width, _Heigth);
			} else if (namePassword.isLockFlagChk()) {
				// Finishes only if Macros.finishoff is true at this point; the body clears it, so
				// the loop runs at most once.
				while (Macros.finishoff) {
					Macros.finishoff = false;
					namePassword.setLockFlagChk(false);
					namePassword.setPopupFlag(false);
					finish();
				}
			} else if (!namePassword.isPopupFlag()) {
				// No validation message is pending and no lock or failure case applied, so the
				// write finished and the screen closes.
				finish();
			}
		}

		@Override
		protected void onPreExecute() {
			// Recorded so onDestroy can cancel it; the wait dialog cannot be dismissed by the
			// user, so it stays until a progress message or onPostExecute.
			passwordTask = this;
			nameProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			nameProgressDialog.setMessage(getString(R.string.Please_Wait));
			nameProgressDialog.setCancelable(false);
			nameProgressDialog.show();
		}

	}

	//Method to initialize the password value
	class passwordInitAsynctask extends AsyncTask<Integer, String, Long> {

		@Override
		protected Long doInBackground(Integer... params) {
			// Held until the who-am-I request is sent, or until onPostExecute clears it after a
			// failure.
			namePassword.setChkFlag(true);
			byte[] respData = namePassword.getBt().sendMsgUnitNameReq(
					MainActivity.odin[MainActivity.device_scan]);
			short datalength = namePassword.getBt().receivedLength();
			// A unit-name reply other than 32 bytes counts as not responding and publishes code 0.
			if (datalength != 32) {
				namePassword.setNotResponding(true);
				namePassword.setPassHold(0);
				namePassword.setPassProg(Integer.toString(namePassword
						.getPassHold()));
				publishProgress(namePassword.getPassProg());
			} else {

				namePassword.getOhcop().parseData(respData, datalength);

				// A reply with no body carries no name, so the task stops here and reports not
				// responding.
				if (OhcoParser.m_BodyLen == 0) {
					namePassword.setNotResponding(true);
					namePassword.setPassHold(0);
					namePassword.setPassProg(Integer.toString(namePassword
							.getPassHold()));
					publishProgress(namePassword.getPassProg());
					return null;
				}

				respData = namePassword.getBt().btRead();
				datalength = namePassword.getBt().receivedLength();

				// A length of -1 from the body read is treated as a failed read.
				if (datalength == -1) {
					namePassword.setNotResponding(true);
					namePassword.setPassHold(0);
					namePassword.setPassProg(Integer.toString(namePassword
							.getPassHold()));
					publishProgress(namePassword.getPassProg());
				} else {
					namePassword.getOhcop().parseData(respData, datalength);

					respData = namePassword.getBt().sendWhoAMIMsg(
							MainActivity.odin[MainActivity.device_scan]);
					datalength = namePassword.getBt().receivedLength();
					System.out.println("Datalength" + datalength);
					// chkFlag is released before the who-am-I reply is checked, so the buttons
					// work again even if that reply fails.
					namePassword.setChkFlag(false);
					if (datalength == -1) {
						namePassword.setNotResponding(true);
						namePassword.setPassHold(0);
						namePassword.setPassProg(Integer.toString(namePassword
								.getPassHold()));
						publishProgress(namePassword.getPassProg());
					} else {
						namePassword.getOhcop().parseData(respData, datalength);
						// Any positive m_Password_required value from the who-am-I reply marks the
						// device as protected; setPasswordDlgOnInitDialog uses that to set the
						// checkbox.
						if (OhcoParser.m_Password_required > 0) {
							OhcoParser.IsDevicePasswordProtected = true;
						} else {
							OhcoParser.IsDevicePasswordProtected = false;
						}
					}
				}
			}
			return null;
		}
		// Show the remote device not responding popup
		@Override
		protected void onProgressUpdate(String... values) {
			// Code 0 is the only code this task publishes; it shows the not-responding popup while
			// the background work continues or ends.
			if (Integer.valueOf(values[0]) == 0) {
				PopupMsgs
						.remote_device_not_responding(namePasswordContext);
			}
		}

		@Override
		protected void onPostExecute(Long result) {

			// On failure the flags are cleared and the fields keep their defaults; only a full
			// exchange fills the form from the parsed name.
			if (namePassword.isNotResponding()) {
				namePassword.setNotResponding(false);
				namePassword.setChkFlag(false);
			} else {
				setPasswordDlgOnInitDialog();
			}
		}

		@Override
		protected void onPreExecute() {
			// Recorded so onDestroy can cancel the request if the screen closes while waiting on
			// the device.
			passwordInitTask = this;
		}

	}

}
