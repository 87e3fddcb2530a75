/*
 * Lets the user browse the files on a remote device's SD card over Bluetooth, delete one, or pick
 * a name to save a recording to it. onResume starts SdDirectoryTask, which requests the directory
 * and fills the shared Macros.SD_filename, SD_filedate and SD_filesize arrays; its onPostExecute
 * then draws seven rows from those arrays starting at index MAX and shows the free space. In save
 * mode it instead shows either the save-as field or an insufficient-space notice. Tapping any cell
 * of a row highlights that row and records its name for deletion; deleteFile then runs deleteTask,
 * which locks the device, sends the delete, unlocks and reloads the list. OK checks a typed name
 * against the listed files and the allowed characters, then opens SDWriteDialogActivity, going
 * through sdLock to delete an existing file of that name first. State is shared through static
 * fields on Macros and OhcoParser and through the SdMemory bean.
 */
package com.syrirel.toolsActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.syrirel.beans.tools.SdMemory;
import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;
import com.syrirel.live_dataActivities.MainActivity;
import com.syrirel.live_dataActivities.R;
import com.syrirel.view_logic.BatteryLow;
import com.syrirel.view_logic.LockCommand;
import com.syrirel.view_logic.PopupMsgs;
import com.syrirel.view_logic.VerticalSeekBar;

import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The row handlers, deleteFile and closeActivity are public void methods taking a View, the
 * signature Android requires for methods named in a layout's onClick attribute. All screen state
 * other than the views lives in the SdMemory bean and in static fields shared with other classes.
 */
public class SdMemoryActivity extends Activity implements
		FPVConstants {

	/**
	 * Per-screen state bean. It holds the mode flags (SDFlag, insufficient space, no-SD-card,
	 * flag-received), the typed save name, the file chosen for deletion and the Bluetooth handle
	 * returned by getBt(), which sdLock and the delete paths use.
	 */
	private SdMemory sdMemory = null;
	/**
	 * Spinner shown while SdDirectoryTask runs. The instance built in onCreate is replaced in
	 * onPreExecute, and onPostExecute dismisses it on both the failure and the success path.
	 */
	private ProgressDialog sdprogressDialog;
	/**
	 * Spinner for deleteTask. It is created in that task's onPreExecute and dismissed in every
	 * branch of its onPostExecute.
	 */
	private ProgressDialog deleteprogress;
	/**
	 * Seven visible rows in three columns: fileN, dateN and sizeN together make row N, which shows
	 * array index MAX + N - 1. Example: with MAX 10, row 3 shows entry 12.
	 */
	private Button file1;
	private Button file2;
	private Button file3;
	private Button file4;
	private Button file5;
	private Button file6;
	private Button file7;
	
	/**
	 * Date column of the seven rows. Each date button is highlighted together with the file and
	 * size buttons of the same row.
	 */
	private Button date1;
	private Button date2;
	private Button date3;
	private Button date4;
	private Button date5;
	private Button date6;
	private Button date7;
	/**
	 * Size column of the seven rows, filled from Macros.SD_filesize as a plain number with no unit
	 * text.
	 */
	private Button size1;
	private Button size2;
	private Button size3;
	private Button size4;
	private Button size5;
	private Button size6;
	private Button size7;
	/**
	 * Set in deleteTask.doInBackground on a lock timeout, a reply that is not 32 bytes long, a
	 * failed unlock or a failed reload read. It is read and reset in onPostExecute on the main
	 * thread.
	 */
	private boolean deleteNotResponding = false;
	/**
	 * Set when the device reports it is already locked by another user during a delete, so that
	 * onPostExecute can offer a forced lock. Local AlertDialog variables named alertDialog in
	 * other methods shadow this field.
	 */
	private boolean alertDialog = false;
	/**
	 * The activity itself, used as the Context for dialogs built inside anonymous classes and
	 * AsyncTask callbacks.
	 */
	public Context sdMemoryContext = null;
	/**
	 * Same pattern for SdDirectoryTask: set off the main thread, then reported and cleared in
	 * onPostExecute.
	 */
	boolean sdNotResponding = false;
	private static final String TAG = "SdMemoryActivity";
	/**
	 * Static parser used by sdLock, deleteTask and sdDeleteLock to parse delete replies, so every
	 * instance of this screen shares one object. The directory fetches create their own parser and
	 * read file counts, names and sizes from OhcoParser's static fields.
	 */
	private static OhcoParser ohcop = new OhcoParser();
	/**
	 * Static so that the static SDMemoryRemoteDeviceDialog can clear it. It always refers to the
	 * view from whichever instance last ran onCreate.
	 */
	public static EditText spinner_edit;
	/**
	 * Index of the entry shown in row 1, from 0 to 40. The seek bar sets it, displaySdData reads
	 * from it, and every row handler adds its row offset to it.
	 */
	private static int MAX = 0;
	/**
	 * True while a deleteTask is running, so that deleteFile ignores further taps. It is cleared
	 * at the end of that task's onPostExecute whatever the outcome.
	 */
	private static boolean  sddelwait = false;

	/**
	 * Creates the bean in the constructor rather than in onCreate, so that it exists before any
	 * lifecycle callback or task reads it.
	 */
	public SdMemoryActivity() {
		sdMemoryContext = this;
		sdMemory = new SdMemory();
	}

	/**
	 * Inflates the layout, caches the 21 row buttons and hides the save-as controls until a
	 * refresh decides which ones to show. It then wires the spinner text, the seek bar, Cancel and
	 * OK. The launching intent must carry extras with a "SD_Memory" string, because the mode is
	 * read from them without a null check.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sd_memory);
		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				R.layout.custom_spinner);
		arrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		getWindow()
				.addFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
								| WindowManager.LayoutParams.FLAG_FULLSCREEN);

		final TextView file_type = (TextView) findViewById(R.id.file_type);
		final TextView Size = (TextView) findViewById(R.id.Size);
		final TextView MB = (TextView) findViewById(R.id.MB);
		final EditText Save_filename = (EditText) findViewById(R.id.Save_filename);
		final TextView textSize = (TextView) findViewById(R.id.textSize);
		// The name field stays disabled and hidden until downLoadFile enables it, so no name can
		// be typed in browse mode or when space is short.
		Save_filename.setEnabled(false);
		textSize.setEnabled(false);
		TextView view = (TextView) findViewById(R.id.sd_freespace);

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		file1 = (Button) findViewById(R.id.file1);
		file2 = (Button) findViewById(R.id.file2);
		file3 = (Button) findViewById(R.id.file3);
		file4 = (Button) findViewById(R.id.file4);
		file5 = (Button) findViewById(R.id.file5);
		file6 = (Button) findViewById(R.id.file6);
		file7 = (Button) findViewById(R.id.file7);
		
		date1 = (Button) findViewById(R.id.date1);
		date2 = (Button) findViewById(R.id.date2);
		date3 = (Button) findViewById(R.id.date3);
		date4 = (Button) findViewById(R.id.date4);
		date5 = (Button) findViewById(R.id.date5);
		date6 = (Button) findViewById(R.id.date6);
		date7 = (Button) findViewById(R.id.date7);
		
		size1 = (Button) findViewById(R.id.size1);
		size2 = (Button) findViewById(R.id.size2);
		size3 = (Button) findViewById(R.id.size3);
		size4 = (Button) findViewById(R.id.size4);
		size5= (Button) findViewById(R.id.size5);
		size6 = (Button) findViewById(R.id.size6);
		size7 = (Button) findViewById(R.id.size7);

		// Configures the timeout on the bean's Bluetooth handle before the first request. When no
		// device is connected this step is skipped, and onResume starts no fetch either.
		if (Macros.deviceconnected)
			sdMemory.getBt().timeout(10);

		file_type.setVisibility(View.INVISIBLE);
		Size.setVisibility(View.INVISIBLE);
		MB.setVisibility(View.INVISIBLE);
		Save_filename.setVisibility(View.INVISIBLE);
		textSize.setVisibility(View.INVISIBLE);
		sdprogressDialog = new ProgressDialog(SdMemoryActivity.this);
		final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		// Read-only copy of the stored spinner text. SDMemoryRemoteDeviceDialog clears it, and
		// deleteFile resets it from Macros.Spinnerestore when no device is connected.
		spinner_edit = (EditText) findViewById(R.id.spinner_edit);
		spinner_edit.setEnabled(false);
		spinner_edit.setText(Macros.Spinnerestore);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View itemSelected,
					int selectedItemPosition, long selectedId) {

				spinner_edit.setText((((TextView) itemSelected).getText()));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spinner.setEnabled(false);
		Log.i(TAG + ".onCreate", "SD_Memory onCreate");
		Bundle bundle = getIntent().getExtras();
		// The mode name comes from the intent extra. The branch below compares it with a literal,
		// so the extra must be present and non-null.
		sdMemory.setActivityName(bundle.getString("SD_Memory"));
		// "sd_memorywrite" opens the screen for saving. SDFlag false means SdDirectoryTask fetches
		// nothing and the lists already in Macros are kept. Any other name is browse mode: the
		// lists are cleared here and refetched in onResume.
		if (sdMemory.getActivityName().equals("sd_memorywrite")) {
			sdMemory.setSDFlag(false);
		} else {
			Arrays.fill(Macros.SD_filename, 0, 50, "");
			Arrays.fill(Macros.SD_filedate, 0, 50, "");
			Arrays.fill(Macros.SD_filesize, 0, 50, "");
			sdMemory.setSDFlag(true);

		}
		VerticalSeekBar vSeekBar = (VerticalSeekBar) findViewById(R.id.SeekBar01);
		// The window start runs from 0 to 40 and seven rows are shown, so the deepest index read
		// is 46. That stays inside the 50 entries that are cleared and filled. A new screen shows the
		// top of the list, as the bar does.
		MAX = 0;
		// Progress runs from 0 to 40 and is inverted in the listener. Example: dragging to
		// progress 30 sets MAX to 10, so the rows show entries 10 to 16.
		vSeekBar.setMax(40);
		vSeekBar.setProgress(40);
		vSeekBar
				.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(VerticalSeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(VerticalSeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(VerticalSeekBar seekBar,
							int progress, boolean fromUser) {
						// the bar is vertical, so full progress shows the top of the list
						MAX = 40 - progress;
						displaySdData();

					}
				});
		// Cancel finishes without setting a result, unlike onBackPressed, which sets RESULT_OK
		// first.
		Button cancelButton = (Button) findViewById(R.id.Cancel_btn);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		Button okButton = (Button) findViewById(R.id.Ok_btn);
		// OK handles three cases. In browse mode, or when space is short, it only closes the
		// screen. Otherwise a non-empty name is checked against the listed files and then against
		// the allowed characters before the write screen opens, and an empty name asks whether to
		// retry.
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the field at click time, because the text is typed after onCreate has run.
				EditText Save_filename = (EditText) findViewById(R.id.Save_filename);
				sdMemory.setStrFilename(Save_filename.getText().toString());

				// SDFlag is true only in browse mode until a refresh runs, and downLoadFile and
				// insufficientSpace both clear it. Reaching the else branch therefore means the
				// save-as field is showing.
				if (sdMemory.isSDFlag() || sdMemory.isInsufficientSpace())
					finish();
				else if (!sdMemory.isInsufficientSpace()) {

					String Emptystr = "";
					if (!sdMemory.getStrFilename().equals(Emptystr)) {

						// Compares the typed name with each listed file name, cut at its first
						// ".odn". A match marks the name as taken and stops the loop, and each
						// entry that does not match sets the flag back to true. Example: typing
						// "run1" while "run1.odn" is listed gives "run1" equal to "run1", so the
						// replace prompt is shown.
						for (int i = 0; i < OhcoParser.m_NumFiles; i++) {
							String file_name = Macros.SD_filename[i];
							String delimiter = ".odn";
							// The delimiter is quoted, so split matches only a literal ".odn".
							// The text before the first match is what gets compared with the
							// typed name.
							String new_filaname = file_name.split(Pattern.quote(delimiter))[0];

							if (sdMemory.getStrFilename().equals(new_filaname)) {		
								sdMemory.setValidFilename(false);
								break;

							}sdMemory.setValidFilename(true);

						}
						// Only ASCII letters, digits and spaces are accepted, and CASE_INSENSITIVE
						// lets a-z match uppercase too. Any other character, such as '.', '-' or
						// '_', shows the invalid-name dialog and returns with the screen still
						// open. Example: "Run 1" passes, while "run_1" fails.
						if (sdMemory.isValidFilename()) {
							Pattern p = Pattern.compile("[^a-z0-9 ]",
									Pattern.CASE_INSENSITIVE);
							if (p.matcher(sdMemory.getStrFilename()).find()) {
								final AlertDialog.Builder alertbox = new AlertDialog.Builder(
										SdMemoryActivity.this);
								alertbox.setMessage(getString(R.string.Invalid_File_Name));
								alertbox.setIcon(R.drawable.harald);
								alertbox.setTitle("PowerView");
								alertbox.setNeutralButton(
										getString(R.string.OK),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

												dialog.dismiss();

											}
										});
								final AlertDialog alertDialog = alertbox
										.create();
								alertDialog.show();
								// Every dialog on this screen is resized to 500 by 300 pixels
								// right after it is shown.
								alertDialog.getWindow().setLayout(500, 300);
								return;
							} else {
								// Both copies receive the suffix, so a typed "run1" becomes
								// "run1.odn" before SDWriteDialogActivity starts and this screen
								// closes.
								Macros.NewFilename = sdMemory.getStrFilename()
										+ ".odn";
								sdMemory.setStrFilename(sdMemory
										.getStrFilename()
										+ ".odn");
								Intent intent = new Intent(
										SdMemoryActivity.this,
										SDWriteDialogActivity.class);
								startActivity(intent);
								finish();
							}

						} else {

							// Reuses the builder made in onCreate. Each time the prompt is shown,
							// its title, icon, message and buttons are set again before create.
							alertbox.setTitle("PowerView");
							alertbox.setIcon(R.drawable.harald);
							String test = sdMemory.getStrFilename()
									+ " "
									+ getString(R.string.s_already_exists_Do_you_want_to_replace_it);
							alertbox.setMessage(test);
							alertbox.setPositiveButton(getString(R.string.Yes),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface arg0, int arg1) {
											// Yes asks for a normal lock, forceflag 0, through
											// sdLock. That method deletes the existing file and
											// then opens the write screen itself.
											short lock = 1;
											short forceflag = 0;
											sdLock(lock, forceflag);									
										}
									});
							alertbox.setNegativeButton(getString(R.string.No),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface arg0, int arg1) {
											arg0.dismiss();
										}
									});
							final AlertDialog alertDialog = alertbox.create();
							alertDialog.show();
							alertDialog.getWindow().setLayout(500, 300);
						}

					} else {

						// For an empty name, Yes only closes the prompt so the user can type a
						// name, while No also closes this screen.
						final AlertDialog.Builder alertbox = new AlertDialog.Builder(
								SdMemoryActivity.this);
						alertbox.setIcon(R.drawable.harald);
						alertbox.setTitle("PowerView");
						alertbox.setMessage(getString(R.string.File_Name_is_Empty_Do_you_want_to_Retry));
						alertbox.setPositiveButton(getString(R.string.Yes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,
											int arg1) {
										arg0.dismiss();

									}
								});
						alertbox.setNegativeButton(getString(R.string.No),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,
											int arg1) {
										arg0.dismiss();
										finish();

									}
								});
						final AlertDialog alertDialog = alertbox.create();
						alertDialog.show();
						alertDialog.getWindow().setLayout(500, 300);
					}
				}
			}
		});

	}

	/**
	 * Shows OhcoParser.m_Free divided by 1000, then warns once about status -8 or zero free space.
	 * isNoSdCard works as the enable flag: the else branch and onPause set it true, and the
	 * no-card dialog clears it on OK so that warning does not come back. isSdFlagRecv stops a
	 * second dialog from opening while one is showing or while a delete runs.
	 */
	public void displayFreeSpace()
	{
		TextView freespace_text = (TextView) findViewById(R.id.sd_freespace);
		float freesize = OhcoParser.m_Free / 1000f;	
		// Locale.US keeps '.' as the decimal mark whatever the device locale, and "%4.2f" pads the
		// text to at least four characters. Example: m_Free 2500 is shown as "2.50".
		String str_freespace = String.format(Locale.US, "%4.2f", freesize);
		freespace_text.setText(str_freespace);

		if (OhcoParser.m_Status == -8) { // SD card access error

			if (!sdMemory.isSdFlagRecv() && sdMemory.isNoSdCard())
			{
				sdMemory.setSdFlagRecv(true);
				AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
				alertbox.setTitle("PowerView");
				alertbox.setIcon(R.drawable.harald);
				alertbox.setMessage(getString(R.string.No_SD_card_Inserted));
				alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						sdMemory.setSdFlagRecv(false);
						Log.v("SD_Handler", "Inside No sd card");
						sdMemory.setNoSdCard(false);
					}
				});
				AlertDialog alertDialog = alertbox.create();
				alertDialog.show();
				alertDialog.getWindow().setLayout(500, 300);

			}
		} else if (freesize == 0) {
			if (!sdMemory.isSdFlagRecv() && sdMemory.isNoSdCard())
			{

				sdMemory.setSdFlagRecv(true);
				AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
				alertbox.setTitle("PowerView");
				alertbox.setIcon(R.drawable.harald);
				alertbox.setMessage(getString(R.string.SD_Card_Full));
				alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						sdMemory.setSdFlagRecv(false);
						Log.v("SD_Handler", "Inside SD Full card");
					}
				});
				AlertDialog alertDialog = alertbox.create();
				alertDialog.show();
				alertDialog.getWindow().setLayout(500, 300);

			}
		} else {
			// Any other state sets isNoSdCard back to true, which enables the no-card warning
			// again after it has been acknowledged.
			sdMemory.setNoSdCard(true);
		}

	}
	/**
	 * Starts a delete only when a device is connected, no delete is running and isNoSdCard is
	 * true. With nothing selected it asks the user to pick a file. When no device is connected it
	 * restores spinner_edit and shows the not-connected popup.
	 */
	public void deleteFile(View v) {
		if (Macros.deviceconnected) {
			if (!sddelwait && sdMemory.isNoSdCard()) {
				if (sdMemory.getFileToDel() != "" && sdMemory.getFileToDel() != null) {

					// doInBackground ignores the four integers it is given.
					new deleteTask().execute(1, 2, 3, 4);

				} else {
					AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
					alertbox.setTitle("PowerView");
					alertbox.setIcon(R.drawable.harald);
					alertbox.setMessage(getString(R.string.Please_select_file_));
					alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
					AlertDialog alertDialog = alertbox.create();
					alertDialog.show();
					alertDialog.getWindow().setLayout(500, 300);

				}
			}
		} else {
			spinner_edit.setText(Macros.Spinnerestore);
			PopupMsgs.remote_device_not_connected(this);

		}
	}

	/**
	 * Synchronous form of the directory fetch in SdDirectoryTask. It blocks the calling thread on
	 * Bluetooth reads and shows the not-responding dialog directly, so it has to run on the main
	 * thread.
	 */
	public void sendDataRequest(Context sd_ctx) {
		// A fresh handle and parser are created for each call. The file count, name and size are
		// then read from OhcoParser's static fields after each parseData.
		NativeL2Cap bt = new NativeL2Cap();
		OhcoParser ohcop = new OhcoParser();
		if (Macros.deviceconnected) {
			// Clears the first 50 entries of each list before sending the request, so rows past
			// the reply's file count show blank.
			Arrays.fill(Macros.SD_filename, 0, 50, "");
			Arrays.fill(Macros.SD_filedate, 0, 50, "");
			Arrays.fill(Macros.SD_filesize, 0, 50, "");
			byte[] response;
			short datalength;
			Log.i("SdMemoryActivity.sendDataRequest", "Before Sending SD req");
			Log.i("SdMemoryActivity.sendDataRequest",
					MainActivity.odin[MainActivity.device_scan]);
			// The reply length picks the path. -1 means no reply and shows the not-responding
			// dialog, exactly 32 is a directory header whose parse sets OhcoParser.m_NumFiles, and
			// any other length leaves the lists empty.
			response = bt.sendSdDirReq(MainActivity.odin[MainActivity.device_scan]);
			datalength = bt.receivedLength();
			Log.i("SdMemoryActivity.sendDataRequest",
					Integer.toString((int) datalength));
			if (datalength == -1) {
				SDMemoryRemoteDeviceDialog(sd_ctx);
			} else if (datalength == 32) {

				ohcop.parseData(response, datalength);
				// For each file it reads up to two more packets, and the second read happens only
				// when the first one returned data. The store below runs after every read outcome
				// and uses whatever values the parser currently holds.
				for (int i2 = 0; i2 < OhcoParser.m_NumFiles; i2++) {

					response = bt.btRead();
					datalength = bt.receivedLength();
					if (datalength == -1) {
						SDMemoryRemoteDeviceDialog(sd_ctx);
					} else if (datalength > 0) {
						ohcop.parseData(response, datalength);
						response = bt.btRead();
						datalength = bt.receivedLength();
						if (datalength == -1) {
							SDMemoryRemoteDeviceDialog(sd_ctx);
						} else if (datalength > 0) {
							ohcop.parseData(response, datalength);
						}
					}
					Macros.SD_filename[i2] = OhcoParser.m_SD_Strname;
					float file_size;
					// Sizes above 1,000,000 are divided by 1,000,000 and smaller ones by 1,000,
					// and the stored text carries no unit. Example: 2,500,000 and 2,500 both give
					// "2.5".
					if (OhcoParser.m_FileSize > 1000000) {
						file_size = (float) (OhcoParser.m_FileSize / 1000000.0);

					} else
						file_size = (float) (OhcoParser.m_FileSize / 1000.0);
					Macros.SD_filesize[i2] = String.valueOf(file_size);

					StringBuilder temp = new StringBuilder();

					// Only a default locale equal to Locale.US gives month/day/year; every other
					// locale gives day/month/year, with no zero padding. Example: day 5 of month 3
					// starts "3/5/" under US and "5/3/" elsewhere, followed by the year.
					if ((Locale.getDefault()).equals(Locale.US))
					{

							temp.append(ohcop.Temp_IM_time.nMonth).append("/").append(ohcop.Temp_IM_time.nDay)
							.append("/").append(ohcop.Temp_IM_time.nYear);
					}

					else {

							temp.append(ohcop.Temp_IM_time.nDay).append("/").append(ohcop.Temp_IM_time.nMonth)
							.append("/").append(ohcop.Temp_IM_time.nYear);
					}
					Macros.SD_filedate[i2] = temp.toString();

				}

			}

		}

	}

	/**
	 * Copies entries MAX to MAX + 6 of the three lists into the seven rows and resets every
	 * highlight to white. Scrolling or a refresh therefore removes the visible highlight, but the
	 * file chosen for deletion stays set in the bean.
	 */
	private void displaySdData() {
		file1.setText(Macros.SD_filename[MAX]);
		file2.setText(Macros.SD_filename[MAX + 1]);
		file3.setText(Macros.SD_filename[MAX + 2]);
		file4.setText(Macros.SD_filename[MAX + 3]);
		file5.setText(Macros.SD_filename[MAX + 4]);
		file6.setText(Macros.SD_filename[MAX + 5]);
		file7.setText(Macros.SD_filename[MAX + 6]);	
		
		date1.setText(Macros.SD_filedate[MAX]);
		date2.setText(Macros.SD_filedate[MAX + 1]);
		date3.setText(Macros.SD_filedate[MAX + 2]);
		date4.setText(Macros.SD_filedate[MAX + 3]);
		date5.setText(Macros.SD_filedate[MAX + 4]);
		date6.setText(Macros.SD_filedate[MAX + 5]);
		date7.setText(Macros.SD_filedate[MAX + 6]);
		
		size1.setText(Macros.SD_filesize[MAX + 0]);
		size2.setText(Macros.SD_filesize[1 + MAX]);
		size3.setText(Macros.SD_filesize[2 + MAX]);
		size4.setText(Macros.SD_filesize[3 + MAX]);
		size5.setText(Macros.SD_filesize[4 + MAX]);
		size6.setText(Macros.SD_filesize[5 + MAX]);
		size7.setText(Macros.SD_filesize[6 + MAX]);

		file1.setBackgroundColor(Color.WHITE);
		file2.setBackgroundColor(Color.WHITE);
		file3.setBackgroundColor(Color.WHITE);
		file4.setBackgroundColor(Color.WHITE);
		file5.setBackgroundColor(Color.WHITE);
		file6.setBackgroundColor(Color.WHITE);
		file7.setBackgroundColor(Color.WHITE);
		
		
		date1.setBackgroundColor(Color.WHITE);
		date2.setBackgroundColor(Color.WHITE);
		date3.setBackgroundColor(Color.WHITE);
		date4.setBackgroundColor(Color.WHITE);
		date5.setBackgroundColor(Color.WHITE);
		date6.setBackgroundColor(Color.WHITE);
		date7.setBackgroundColor(Color.WHITE);
		
		
		size1.setBackgroundColor(Color.WHITE);
		size2.setBackgroundColor(Color.WHITE);
		size3.setBackgroundColor(Color.WHITE);
		size4.setBackgroundColor(Color.WHITE);
		size5.setBackgroundColor(Color.WHITE);
		size6.setBackgroundColor(Color.WHITE);
		size7.setBackgroundColor(Color.WHITE);

	}

	/**
	 * Shows the needed size under the insufficient-space label but leaves the name field hidden.
	 * It clears SDFlag so a later refresh does not fetch again, and OK then only closes the screen
	 * because isInsufficientSpace is true.
	 */
	public void insufficientSpace() {
		sdMemory.setInsufficientSpace(true);
		sdMemory.setSDFlag(false);
		final TextView file_type = (TextView) findViewById(R.id.file_type);
		final TextView Size = (TextView) findViewById(R.id.Size);
		final TextView MB = (TextView) findViewById(R.id.MB);
		final TextView textSize = (TextView) findViewById(R.id.textSize);
		// Example: an InternalMemoryActivity.memory_data_size of 1500 is shown as "1.5".
		float size = (float) (InternalMemoryActivity.memory_data_size / 1000.0);
		textSize.setText(String.valueOf(size));
		file_type.setText(getString(R.string.Insufficient_space));
		file_type.setVisibility(View.VISIBLE);
		Size.setVisibility(View.VISIBLE);
		MB.setVisibility(View.VISIBLE);
		textSize.setVisibility(View.VISIBLE);

	}

	/**
	 * Save mode with enough space: it shows the size and enables the name field, and clears SDFlag
	 * so that OK runs the name checks.
	 */
	public void downLoadFile() {
		sdMemory.setInsufficientSpace(false);
		final TextView file_type = (TextView) findViewById(R.id.file_type);
		final TextView Size = (TextView) findViewById(R.id.Size);
		final TextView MB = (TextView) findViewById(R.id.MB);
		final EditText Save_filename = (EditText) findViewById(R.id.Save_filename);
		final TextView textSize = (TextView) findViewById(R.id.textSize);
		float size = (float) (InternalMemoryActivity.memory_data_size / 1000.0);
		textSize.setText(String.valueOf(size));
		file_type.setText(getString(R.string.Save_As_));
		file_type.setVisibility(View.VISIBLE);
		Size.setVisibility(View.VISIBLE);
		MB.setVisibility(View.VISIBLE);
		Save_filename.setVisibility(View.VISIBLE);
		textSize.setVisibility(View.VISIBLE);
		Save_filename.setEnabled(true);
		sdMemory.setInsufficientSpace(false);
		sdMemory.setSDFlag(false);
	}

	/**
	 * Row 1 handler. Each of the 21 row handlers highlights one row blue in all three columns,
	 * sets the other rows to white, and records that row's entry, at MAX + row - 1, as the file to
	 * delete. The Name, Date and Size variants of a row behave the same, so tapping any cell
	 * selects the whole row.
	 */
	public void firstFileName(View v) {
		file1.setBackgroundColor(Color.BLUE);
		file2.setBackgroundColor(Color.WHITE);
		file3.setBackgroundColor(Color.WHITE);
		file4.setBackgroundColor(Color.WHITE);
		file5.setBackgroundColor(Color.WHITE);
		file6.setBackgroundColor(Color.WHITE);
		file7.setBackgroundColor(Color.WHITE);
		
		date1.setBackgroundColor(Color.BLUE);
		date2.setBackgroundColor(Color.WHITE);
		date3.setBackgroundColor(Color.WHITE);
		date4.setBackgroundColor(Color.WHITE);
		date5.setBackgroundColor(Color.WHITE);
		date6.setBackgroundColor(Color.WHITE);
		date7.setBackgroundColor(Color.WHITE);	
		
		size1.setBackgroundColor(Color.BLUE);
		size2.setBackgroundColor(Color.WHITE);
		size3.setBackgroundColor(Color.WHITE);
		size4.setBackgroundColor(Color.WHITE);
		size5.setBackgroundColor(Color.WHITE);
		size6.setBackgroundColor(Color.WHITE);
		size7.setBackgroundColor(Color.WHITE);

		sdMemory.setFileToDel(Macros.SD_filename[MAX]);
	}

	/**
	 * Same as firstFileName, reached from the date cell of row 1.
	 */
	public void firstFileDate(View v) {
		file1.setBackgroundColor(Color.BLUE);
		file2.setBackgroundColor(Color.WHITE);
		file3.setBackgroundColor(Color.WHITE);
		file4.setBackgroundColor(Color.WHITE);
		file5.setBackgroundColor(Color.WHITE);
		file6.setBackgroundColor(Color.WHITE);
		file7.setBackgroundColor(Color.WHITE);
		
		date1.setBackgroundColor(Color.BLUE);
		date2.setBackgroundColor(Color.WHITE);
		date3.setBackgroundColor(Color.WHITE);
		date4.setBackgroundColor(Color.WHITE);
		date5.setBackgroundColor(Color.WHITE);
		date6.setBackgroundColor(Color.WHITE);
		date7.setBackgroundColor(Color.WHITE);	
		
		size1.setBackgroundColor(Color.BLUE);
		size2.setBackgroundColor(Color.WHITE);
		size3.setBackgroundColor(Color.WHITE);
		size4.setBackgroundColor(Color.WHITE);
		size5.setBackgroundColor(Color.WHITE);
		size6.setBackgroundColor(Color.WHITE);
		size7.setBackgroundColor(Color.WHITE);

		sdMemory.setFileToDel(Macros.SD_filename[MAX]);

	}
	/**
	 * Same as firstFileName, reached from the size cell of row 1.
	 */
	public void firstFileSize(View v) {
		file1.setBackgroundColor(Color.BLUE);
		file2.setBackgroundColor(Color.WHITE);
		file3.setBackgroundColor(Color.WHITE);
		file4.setBackgroundColor(Color.WHITE);
		file5.setBackgroundColor(Color.WHITE);
		file6.setBackgroundColor(Color.WHITE);
		file7.setBackgroundColor(Color.WHITE);
		
		date1.setBackgroundColor(Color.BLUE);
		date2.setBackgroundColor(Color.WHITE);
		date3.setBackgroundColor(Color.WHITE);
		date4.setBackgroundColor(Color.WHITE);
		date5.setBackgroundColor(Color.WHITE);
		date6.setBackgroundColor(Color.WHITE);
		date7.setBackgroundColor(Color.WHITE);	
		
		size1.setBackgroundColor(Color.BLUE);
		size2.setBackgroundColor(Color.WHITE);
		size3.setBackgroundColor(Color.WHITE);
		size4.setBackgroundColor(Color.WHITE);
		size5.setBackgroundColor(Color.WHITE);
		size6.setBackgroundColor(Color.WHITE);
		size7.setBackgroundColor(Color.WHITE);

		sdMemory.setFileToDel(Macros.SD_filename[MAX]);

	}

	/**
	 * Row 2 uses index MAX + 1. Example: with MAX 0 it selects entry 1, the second file listed.
	 */
	public void secondFileName(View v) {
		file1.setBackgroundColor(Color.WHITE);
		file2.setBackgroundColor(Color.BLUE);
		file3.setBackgroundColor(Color.WHITE);
		file4.setBackgroundColor(Color.WHITE);
		file5.setBackgroundColor(Color.WHITE);
		file6.setBackgroundColor(Color.WHITE);
		file7.setBackgroundColor(Color.WHITE);
		
		date1.setBackgroundColor(Color.WHITE);
		date2.setBackgroundColor(Color.BLUE);
		date3.setBackgroundColor(Color.WHITE);
		date4.setBackgroundColor(Color.WHITE);
		date5.setBackgroundColor(Color.WHITE);
		date6.setBackgroundColor(Color.WHITE);
		date7.setBackgroundColor(Color.WHITE);	
	
		size1.setBackgroundColor(Color.WHITE);
		size2.setBackgroundColor(Color.BLUE);
		size3.setBackgroundColor(Color.WHITE);
		size4.setBackgroundColor(Color.WHITE);
		size5.setBackgroundColor(Color.WHITE);
		size6.setBackgroundColor(Color.WHITE);
		size7.setBackgroundColor(Color.WHITE);

		sdMemory.setFileToDel(Macros.SD_filename[MAX + 1]);
	}

	/**
	 * Same as secondFileName, reached from the date cell of row 2.
	 */
	public void secondFileDate(View v) {
		file1.setBackgroundColor(Color.WHITE);
		file2.setBackgroundColor(Color.BLUE);
		file3.setBackgroundColor(Color.WHITE);
		file4.setBackgroundColor(Color.WHITE);
		file5.setBackgroundColor(Color.WHITE);
		file6.setBackgroundColor(Color.WHITE);
		file7.setBackgroundColor(Color.WHITE);
		
		date1.setBackgroundColor(Color.WHITE);
		date2.setBackgroundColor(Color.BLUE);
		date3.setBackgroundColor(Color.WHITE);
		date4.setBackgroundColor(Color.WHITE);
		date5.setBackgroundColor(Color.WHITE);
		date6.setBackgroundColor(Color.WHITE);
		date7.setBackgroundColor(Color.WHITE);	
		
		size1.setBackgroundColor(Color.WHITE);
		size2.setBackgroundColor(Color.BLUE);
		size3.setBackgroundColor(Color.WHITE);
		size4.setBackgroundColor(Color.WHITE);
		size5.setBackgroundColor(Color.WHITE);
		size6.setBackgroundColor(Color.WHITE);
		size7.setBackgroundColor(Color.WHITE);

		sdMemory.setFileToDel(Macros.SD_filename[MAX + 1]);
	}
	/**
	 * Same as secondFileName, reached from the size cell of row 2.
	 */
	public void secondFileSize(View v) {
		file1.setBackgroundColor(Color.WHITE);
		file2.setBackgroundColor(Color.BLUE);
		file3.setBackgroundColor(Color.WHITE);
		file4.setBackgroundColor(Color.WHITE);
		file5.setBackgroundColor(Color.WHITE);
		file6.setBackgroundColor(Color.WHITE);
		file7.setBackgroundColor(Color.WHITE);
		
		date1.setBackgroundColor(Color.WHITE);
		date2.setBackgroundColor(Color.BLUE);
		date3.setBackgroundColor(Color.WHITE);
		date4.setBackgroundColor(Color.WHITE);
		date5.setBackgroundColor(Color.WHITE);
		date6.setBackgroundColor(Color.WHITE);
		date7.setBackgroundColor(Color.WHITE);		
		
		size1.setBackgroundColor(Color.WHITE);
		size2.setBackgroundColor(Color.BLUE);
		size3.setBackgroundColor(Color.WHITE);
		size4.setBackgroundColor(Color.WHITE);
		size5.setBackgroundColor(Color.WHITE);
		size6.setBackgroundColor(Color.WHITE);
		size7.setBackgroundColor(Color.WHITE);

		sdMemory.setFileToDel(Macros.SD_filename[MAX + 1]);
	}

	/**
	 * Row 3 uses index MAX + 2. Example: with MAX 40 it selects entry 42.
	 */
	public void thirdFileName(View v) {
		file1.setBackgroundColor(Color.WHITE);
		file2.setBackgroundColor(Color.WHITE);
		file3.setBackgroundColor(Color.BLUE);
		file4.setBackgroundColor(Color.WHITE);
		file5.setBackgroundColor(Color.WHITE);
		file6.setBackgroundColor(Color.WHITE);
		file7.setBackgroundColor(Color.WHITE);
		
		date1.setBackgroundColor(Color.WHITE);
		date2.setBackgroundColor(Color.WHITE);
		date3.setBackgroundColor(Color.BLUE);
		date4.setBackgroundColor(Color.WHITE);
		date5.setBackgroundColor(Color.WHITE);
		date6.setBackgroundColor(Color.WHITE);
		date7.setBackgroundColor(Color.WHITE);	
		
		size1.setBackgroundColor(Color.WHITE);
		size2.setBackgroundColor(Color.WHITE);
		size3.setBackgroundColor(Color.BLUE);
		size4.setBackgroundColor(Color.WHITE);
		size5.setBackgroundColor(Color.WHITE);
		size6.setBackgroundColor(Color.WHITE);
		size7.setBackgroundColor(Color.WHITE);

		sdMemory.setFileToDel(Macros.SD_filename[MAX + 2]);
	}

	/**
	 * Same as thirdFileName, reached from the date cell of row 3.
	 */
	public void thirdFileDate(View v) {
		file1.setBackgroundColor(Color.WHITE);
		file2.setBackgroundColor(Color.WHITE);
		file3.setBackgroundColor(Color.BLUE);
		file4.setBackgroundColor(Color.WHITE);
		file5.setBackgroundColor(Color.WHITE);
		file6.setBackgroundColor(Color.WHITE);
		file7.setBackgroundColor(Color.WHITE);
		
		date1.setBackgroundColor(Color.WHITE);
		date2.setBackgroundColor(Color.WHITE);
		date3.setBackgroundColor(Color.BLUE);
		date4.setBackgroundColor(Color.WHITE);
		date5.setBackgroundColor(Color.WHITE);
		date6.setBackgroundColor(Color.WHITE);
		date7.setBackgroundColor(Color.WHITE);	
		
		size1.setBackgroundColor(Color.WHITE);
		size2.setBackgroundColor(Color.WHITE);
		size3.setBackgroundColor(Color.BLUE);
		size4.setBackgroundColor(Color.WHITE);
		size5.setBackgroundColor(Color.WHITE);
		size6.setBackgroundColor(Color.WHITE);
		size7.setBackgroundColor(Color.WHITE);

		sdMemory.setFileToDel(Macros.SD_filename[MAX + 2]);
	}
	/**
	 * Same as thirdFileName, reached from the size cell of row 3.
	 */
	public void thirdFileSize(View v) {
		file1.setBackgroundColor(Color.WHITE);
		file2.setBackgroundColor(Color.WHITE);
		file3.setBackgroundColor(Color.BLUE);
		file4.setBackgroundColor(Color.WHITE);
		file5.setBackgroundColor(Color.WHITE);
		file6.setBackgroundColor(Color.WHITE);
		file7.setBackgroundColor(Color.WHITE);
		
		date1.setBackgroundColor(Color.WHITE);
		date2.setBackgroundColor(Color.WHITE);
		date3.setBackgroundColor(Color.BLUE);
		date4.setBackgroundColor(Color.WHITE);
		date5.setBackgroundColor(Color.WHITE);
		date6.setBackgroundColor(Color.WHITE);
		date7.setBackgroundColor(Color.WHITE);	
		
		size1.setBackgroundColor(Color.WHITE);
		size2.setBackgroundColor(Color.WHITE);
		size3.setBackgroundColor(Color.BLUE);
		size4.setBackgroundColor(Color.WHITE);
		size5.setBackgroundColor(Color.WHITE);
		size6.setBackgroundColor(Color.WHITE);
		size7.setBackgroundColor(Color.WHITE);

		sdMemory.setFileToDel(Macros.SD_filename[MAX + 2]);
	}

	/**
	 * Row 4 uses index MAX + 3, the middle of the seven visible rows.
	 */
	public void fourthFileName(View v) {
		file1.setBackgroundColor(Color.WHITE);
		file2.setBackgroundColor(Color.WHITE);
		file3.setBackgroundColor(Color.WHITE);
		file4.setBackgroundColor(Color.BLUE);
		file5.setBackgroundColor(Color.WHITE);
		file6.setBackgroundColor(Color.WHITE);
		file7.setBackgroundColor(Color.WHITE);
		
		date1.setBackgroundColor(Color.WHITE);
		date2.setBackgroundColor(Color.WHITE);
		date3.setBackgroundColor(Color.WHITE);
		date4.setBackgroundColor(Color.BLUE);
		date5.setBackgroundColor(Color.WHITE);
		date6.setBackgroundColor(Color.WHITE);
		date7.setBackgroundColor(Color.WHITE);	
		
		size1.setBackgroundColor(Color.WHITE);
		size2.setBackgroundColor(Color.WHITE);
		size3.setBackgroundColor(Color.WHITE);
		size4.setBackgroundColor(Color.BLUE);
		size5.setBackgroundColor(Color.WHITE);
		size6.setBackgroundColor(Color.WHITE);
		size7.setBackgroundColor(Color.WHITE);
		sdMemory.setFileToDel(Macros.SD_filename[MAX + 3]);
	}

	/**
	 * Same as fourthFileName, reached from the date cell of row 4.
	 */
	public void fourthFileDate(View v) {
		file1.setBackgroundColor(Color.WHITE);
		file2.setBackgroundColor(Color.WHITE);
		file3.setBackgroundColor(Color.WHITE);
		file4.setBackgroundColor(Color.BLUE);
		file5.setBackgroundColor(Color.WHITE);
		file6.setBackgroundColor(Color.WHITE);
		file7.setBackgroundColor(Color.WHITE);
		
		date1.setBackgroundColor(Color.WHITE);
		date2.setBackgroundColor(Color.WHITE);
		date3.setBackgroundColor(Color.WHITE);
		date4.setBackgroundColor(Color.BLUE);
		date5.setBackgroundColor(Color.WHITE);
		date6.setBackgroundColor(Color.WHITE);
		date7.setBackgroundColor(Color.WHITE);	
		
		size1.setBackgroundColor(Color.WHITE);
		size2.setBackgroundColor(Color.WHITE);
		size3.setBackgroundColor(Color.WHITE);
		size4.setBackgroundColor(Color.BLUE);
		size5.setBackgroundColor(Color.WHITE);
		size6.setBackgroundColor(Color.WHITE);
		size7.setBackgroundColor(Color.WHITE);
		sdMemory.setFileToDel(Macros.SD_filename[MAX + 3]);
	}
	/**
	 * Same as fourthFileName, reached from the size cell of row 4.
	 */
	public void fourthFileSize(View v) {
		file1.setBackgroundColor(Color.WHITE);
		file2.setBackgroundColor(Color.WHITE);
		file3.setBackgroundColor(Color.WHITE);
		file4.setBackgroundColor(Color.BLUE);
		file5.setBackgroundColor(Color.WHITE);
		file6.setBackgroundColor(Color.WHITE);
		file7.setBackgroundColor(Color.WHITE);
		
		date1.setBackgroundColor(Color.WHITE);
		date2.setBackgroundColor(Color.WHITE);
		date3.setBackgroundColor(Color.WHITE);
		date4.setBackgroundColor(Color.BLUE);
		date5.setBackgroundColor(Color.WHITE);
		date6.setBackgroundColor(Color.WHITE);
		date7.setBackgroundColor(Color.WHITE);	
		
		size1.setBackgroundColor(Color.WHITE);
		size2.setBackgroundColor(Color.WHITE);
		size3.setBackgroundColor(Color.WHITE);
		size4.setBackgroundColor(Color.BLUE);
		size5.setBackgroundColor(Color.WHITE);
		size6.setBackgroundColor(Color.WHITE);
		size7.setBackgroundColor(Color.WHITE);
		sdMemory.setFileToDel(Macros.SD_filename[MAX + 3]);
	}

	/**
	 * Row 5 uses index MAX + 4. Example: with MAX 5 it selects entry 9.
	 */
	public void fifthFileName(View v) {
		file1.setBackgroundColor(Color.WHITE);
		file2.setBackgroundColor(Color.WHITE);
		file3.setBackgroundColor(Color.WHITE);
		file4.setBackgroundColor(Color.WHITE);
		file5.setBackgroundColor(Color.BLUE);
		file6.setBackgroundColor(Color.WHITE);
		file7.setBackgroundColor(Color.WHITE);
		
		date1.setBackgroundColor(Color.WHITE);
		date2.setBackgroundColor(Color.WHITE);
		date3.setBackgroundColor(Color.WHITE);
		date4.setBackgroundColor(Color.WHITE);
		date5.setBackgroundColor(Color.BLUE);
		date6.setBackgroundColor(Color.WHITE);
		date7.setBackgroundColor(Color.WHITE);	
		
		size1.setBackgroundColor(Color.WHITE);
		size2.setBackgroundColor(Color.WHITE);
		size3.setBackgroundColor(Color.WHITE);
		size4.setBackgroundColor(Color.WHITE);
		size5.setBackgroundColor(Color.BLUE);
		size6.setBackgroundColor(Color.WHITE);
		size7.setBackgroundColor(Color.WHITE);

		sdMemory.setFileToDel(Macros.SD_filename[MAX + 4]);
	}

	/**
	 * Same as fifthFileName, reached from the date cell of row 5.
	 */
	public void fifthFileDate(View v) {
		file1.setBackgroundColor(Color.WHITE);
		file2.setBackgroundColor(Color.WHITE);
		file3.setBackgroundColor(Color.WHITE);
		file4.setBackgroundColor(Color.WHITE);
		file5.setBackgroundColor(Color.BLUE);
		file6.setBackgroundColor(Color.WHITE);
		file7.setBackgroundColor(Color.WHITE);
		
		date1.setBackgroundColor(Color.WHITE);
		date2.setBackgroundColor(Color.WHITE);
		date3.setBackgroundColor(Color.WHITE);
		date4.setBackgroundColor(Color.WHITE);
		date5.setBackgroundColor(Color.BLUE);
		date6.setBackgroundColor(Color.WHITE);
		date7.setBackgroundColor(Color.WHITE);	
		
		size1.setBackgroundColor(Color.WHITE);
		size2.setBackgroundColor(Color.WHITE);
		size3.setBackgroundColor(Color.WHITE);
		size4.setBackgroundColor(Color.WHITE);
		size5.setBackgroundColor(Color.BLUE);
		size6.setBackgroundColor(Color.WHITE);
		size7.setBackgroundColor(Color.WHITE);

		sdMemory.setFileToDel(Macros.SD_filename[MAX + 4]);
	}
	/**
	 * Same as fifthFileName, reached from the size cell of row 5.
	 */
	public void fifthFileSize(View v) {
		file1.setBackgroundColor(Color.WHITE);
		file2.setBackgroundColor(Color.WHITE);
		file3.setBackgroundColor(Color.WHITE);
		file4.setBackgroundColor(Color.WHITE);
		file5.setBackgroundColor(Color.BLUE);
		file6.setBackgroundColor(Color.WHITE);
		file7.setBackgroundColor(Color.WHITE);
		
		date1.setBackgroundColor(Color.WHITE);
		date2.setBackgroundColor(Color.WHITE);
		date3.setBackgroundColor(Color.WHITE);
		date4.setBackgroundColor(Color.WHITE);
		date5.setBackgroundColor(Color.BLUE);
		date6.setBackgroundColor(Color.WHITE);
		date7.setBackgroundColor(Color.WHITE);	
		
		size1.setBackgroundColor(Color.WHITE);
		size2.setBackgroundColor(Color.WHITE);
		size3.setBackgroundColor(Color.WHITE);
		size4.setBackgroundColor(Color.WHITE);
		size5.setBackgroundColor(Color.BLUE);
		size6.setBackgroundColor(Color.WHITE);
		size7.setBackgroundColor(Color.WHITE);

		sdMemory.setFileToDel(Macros.SD_filename[MAX + 4]);
	}

	/**
	 * Row 6 uses index MAX + 5.
	 */
	public void sixthFileName(View v) {
		file1.setBackgroundColor(Color.WHITE);
		file2.setBackgroundColor(Color.WHITE);
		file3.setBackgroundColor(Color.WHITE);
		file4.setBackgroundColor(Color.WHITE);
		file5.setBackgroundColor(Color.WHITE);
		file6.setBackgroundColor(Color.BLUE);
		file7.setBackgroundColor(Color.WHITE);
		
		date1.setBackgroundColor(Color.WHITE);
		date2.setBackgroundColor(Color.WHITE);
		date3.setBackgroundColor(Color.WHITE);
		date4.setBackgroundColor(Color.WHITE);
		date5.setBackgroundColor(Color.WHITE);
		date6.setBackgroundColor(Color.BLUE);
		date7.setBackgroundColor(Color.WHITE);	
		
		size1.setBackgroundColor(Color.WHITE);
		size2.setBackgroundColor(Color.WHITE);
		size3.setBackgroundColor(Color.WHITE);
		size4.setBackgroundColor(Color.WHITE);
		size5.setBackgroundColor(Color.WHITE);
		size6.setBackgroundColor(Color.BLUE);
		size7.setBackgroundColor(Color.WHITE);

		sdMemory.setFileToDel(Macros.SD_filename[MAX + 5]);
	}

	/**
	 * Same as sixthFileName, reached from the date cell of row 6.
	 */
	public void sixthFileDate(View v) {
		file1.setBackgroundColor(Color.WHITE);
		file2.setBackgroundColor(Color.WHITE);
		file3.setBackgroundColor(Color.WHITE);
		file4.setBackgroundColor(Color.WHITE);
		file5.setBackgroundColor(Color.WHITE);
		file6.setBackgroundColor(Color.BLUE);
		file7.setBackgroundColor(Color.WHITE);
		
		date1.setBackgroundColor(Color.WHITE);
		date2.setBackgroundColor(Color.WHITE);
		date3.setBackgroundColor(Color.WHITE);
		date4.setBackgroundColor(Color.WHITE);
		date5.setBackgroundColor(Color.WHITE);
		date6.setBackgroundColor(Color.BLUE);
		date7.setBackgroundColor(Color.WHITE);	
		
		size1.setBackgroundColor(Color.WHITE);
		size2.setBackgroundColor(Color.WHITE);
		size3.setBackgroundColor(Color.WHITE);
		size4.setBackgroundColor(Color.WHITE);
		size5.setBackgroundColor(Color.WHITE);
		size6.setBackgroundColor(Color.BLUE);
		size7.setBackgroundColor(Color.WHITE);

		sdMemory.setFileToDel(Macros.SD_filename[MAX + 5]);
	}
	/**
	 * Same as sixthFileName, reached from the size cell of row 6.
	 */
	public void sixthFileSize(View v) {
		file1.setBackgroundColor(Color.WHITE);
		file2.setBackgroundColor(Color.WHITE);
		file3.setBackgroundColor(Color.WHITE);
		file4.setBackgroundColor(Color.WHITE);
		file5.setBackgroundColor(Color.WHITE);
		file6.setBackgroundColor(Color.BLUE);
		file7.setBackgroundColor(Color.WHITE);
		
		date1.setBackgroundColor(Color.WHITE);
		date2.setBackgroundColor(Color.WHITE);
		date3.setBackgroundColor(Color.WHITE);
		date4.setBackgroundColor(Color.WHITE);
		date5.setBackgroundColor(Color.WHITE);
		date6.setBackgroundColor(Color.BLUE);
		date7.setBackgroundColor(Color.WHITE);	
		
		size1.setBackgroundColor(Color.WHITE);
		size2.setBackgroundColor(Color.WHITE);
		size3.setBackgroundColor(Color.WHITE);
		size4.setBackgroundColor(Color.WHITE);
		size5.setBackgroundColor(Color.WHITE);
		size6.setBackgroundColor(Color.BLUE);
		size7.setBackgroundColor(Color.WHITE);

		sdMemory.setFileToDel(Macros.SD_filename[MAX + 5]);
	}

	/**
	 * Row 7 uses index MAX + 6, so with MAX at its maximum of 40 it reads entry 46, inside the 50
	 * entries that are cleared and filled.
	 */
	public void seventhFileName(View v) {
		file1.setBackgroundColor(Color.WHITE);
		file2.setBackgroundColor(Color.WHITE);
		file3.setBackgroundColor(Color.WHITE);
		file4.setBackgroundColor(Color.WHITE);
		file5.setBackgroundColor(Color.WHITE);
		file6.setBackgroundColor(Color.WHITE);
		file7.setBackgroundColor(Color.BLUE);
		
		date1.setBackgroundColor(Color.WHITE);
		date2.setBackgroundColor(Color.WHITE);
		date3.setBackgroundColor(Color.WHITE);
		date4.setBackgroundColor(Color.WHITE);
		date5.setBackgroundColor(Color.WHITE);
		date6.setBackgroundColor(Color.WHITE);
		date7.setBackgroundColor(Color.BLUE);
		
		size1.setBackgroundColor(Color.WHITE);
		size2.setBackgroundColor(Color.WHITE);
		size3.setBackgroundColor(Color.WHITE);
		size4.setBackgroundColor(Color.WHITE);
		size5.setBackgroundColor(Color.WHITE);
		size6.setBackgroundColor(Color.WHITE);
		size7.setBackgroundColor(Color.BLUE);

		sdMemory.setFileToDel(Macros.SD_filename[MAX + 6]);
	}

	/**
	 * Same as seventhFileName, reached from the date cell of row 7.
	 */
	public void seventhFileDate(View v) {
		file1.setBackgroundColor(Color.WHITE);
		file2.setBackgroundColor(Color.WHITE);
		file3.setBackgroundColor(Color.WHITE);
		file4.setBackgroundColor(Color.WHITE);
		file5.setBackgroundColor(Color.WHITE);
		file6.setBackgroundColor(Color.WHITE);
		file7.setBackgroundColor(Color.BLUE);
		
		date1.setBackgroundColor(Color.WHITE);
		date2.setBackgroundColor(Color.WHITE);
		date3.setBackgroundColor(Color.WHITE);
		date4.setBackgroundColor(Color.WHITE);
		date5.setBackgroundColor(Color.WHITE);
		date6.setBackgroundColor(Color.WHITE);
		date7.setBackgroundColor(Color.BLUE);
		
		size1.setBackgroundColor(Color.WHITE);
		size2.setBackgroundColor(Color.WHITE);
		size3.setBackgroundColor(Color.WHITE);
		size4.setBackgroundColor(Color.WHITE);
		size5.setBackgroundColor(Color.WHITE);
		size6.setBackgroundColor(Color.WHITE);
		size7.setBackgroundColor(Color.BLUE);

		sdMemory.setFileToDel(Macros.SD_filename[MAX + 6]);
	}
	/**
	 * Same as seventhFileName, reached from the size cell of row 7.
	 */
	public void seventhFileSize(View v) {
		file1.setBackgroundColor(Color.WHITE);
		file2.setBackgroundColor(Color.WHITE);
		file3.setBackgroundColor(Color.WHITE);
		file4.setBackgroundColor(Color.WHITE);
		file5.setBackgroundColor(Color.WHITE);
		file6.setBackgroundColor(Color.WHITE);
		file7.setBackgroundColor(Color.BLUE);
		
		date1.setBackgroundColor(Color.WHITE);
		date2.setBackgroundColor(Color.WHITE);
		date3.setBackgroundColor(Color.WHITE);
		date4.setBackgroundColor(Color.WHITE);
		date5.setBackgroundColor(Color.WHITE);
		date6.setBackgroundColor(Color.WHITE);
		date7.setBackgroundColor(Color.BLUE);
		
		size1.setBackgroundColor(Color.WHITE);
		size2.setBackgroundColor(Color.WHITE);
		size3.setBackgroundColor(Color.WHITE);
		size4.setBackgroundColor(Color.WHITE);
		size5.setBackgroundColor(Color.WHITE);
		size6.setBackgroundColor(Color.WHITE);
		size7.setBackgroundColor(Color.BLUE);

		sdMemory.setFileToDel(Macros.SD_filename[MAX + 6]);
	}
	/**
	 * Closes the screen without setting a result.
	 */
	public void closeActivity(View v) {
		finish();

	}

	/**
	 * Shows the same please-select-a-file prompt as deleteFile's no-selection branch, with an OK
	 * that only closes it.
	 */
	public void SDMemoryAlertdialog() {
		final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setTitle("PowerView");
		alertbox.setIcon(R.drawable.harald);
		alertbox.setMessage(getString(R.string.Please_select_file_));
		alertbox.setNeutralButton(getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});

		final AlertDialog alertDialog = alertbox.create();
		alertDialog.show();
		alertDialog.getWindow().setLayout(500, 300);

	}

	/**
	 * Static, so the fetches, the tasks and the lock code can call it with any Context. Before
	 * showing, it marks the device disconnected and sets stop_popup, which makes the refreshes
	 * skip drawing. OK clears stop_popup and closes the socket through a new NativeL2Cap. Because
	 * deviceconnected is now false, onResume and deleteFile send no further requests.
	 */
	public static void SDMemoryRemoteDeviceDialog(final Context popcntxt) {
		final NativeL2Cap bt = new NativeL2Cap();
		Macros.stop_popup = true;
		Macros.deviceconnected = false;
		Macros.Spinnerestore = "";
		// Writes to the static view from the most recent onCreate, which is this screen's view
		// while it is the newest instance.
		spinner_edit.setText(Macros.Spinnerestore);
		final AlertDialog.Builder alertbox = new AlertDialog.Builder(popcntxt);
		alertbox.setTitle("PowerView");
		alertbox.setIcon(R.drawable.harald);
		alertbox.setMessage(R.string.Remote_Device_Not_Responding);
		alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				Macros.stop_popup = false;
				bt.closesoc();
				Log.v("POPUP", "After  closing the socket");
			}
		});
		final AlertDialog alertDialog = alertbox.create();
		alertDialog.show();
		alertDialog.getWindow().setLayout(500, 300);
	}

	/**
	 * Back returns RESULT_OK, while Cancel and closeActivity finish with the default result.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();

	}

	/**
	 * When a screen started for a result reports RESULT_CANCELED, this screen closes as well.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_CANCELED)
			finish();

	}

	/**
	 * When BatteryLow has flagged shutdown, closes the socket and marks the device disconnected.
	 * It then, in every case, re-enables the no-card warning and removes pending SdRepeat posts
	 * from the bean's handler.
	 */
	public void onPause() {
		super.onPause();
		if (BatteryLow.shutDownLive == true) {
			Log.v(TAG + ".onPause", "Close Socket Exit.................");
			sdMemory.getBt().closesoc();
			Macros.deviceconnected = false;
		}
		sdMemory.setNoSdCard(true);
		sdMemory.getSDHandler().removeCallbacks(SdRepeat);
	}

	/**
	 * Each resume refetches the list through SdDirectoryTask when a device is connected, so
	 * returning from another screen redraws the rows.
	 */
	public void onResume() {
		super.onResume();
		Log.i(TAG + ".onResume", "Resume");
		if (Macros.deviceconnected)
			new SdDirectoryTask().execute(1, 2, 3, 4);

	}

	/**
	 * Resets BatteryLow's flags and registers its receiver for battery and shutdown broadcasts
	 * with two filters. The single unregisterReceiver in onStop removes both registrations, since
	 * Android drops every filter of a receiver on unregister.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		BatteryLow.BatteryChargeFlag = false;
		BatteryLow.BatteryExitFlag = false;
		BatteryLow.onetime_Btrywrng = true;
		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(
				"android.intent.action.BATTERY_CHANGED"));
		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(
				"android.intent.action.ACTION_SHUTDOWN"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(BatteryLow.ShutdownReceiver);
	}

	/**
	 * Main-thread form of the refresh. It fetches when SDFlag is set, chooses save-as or
	 * insufficient space when it is not, and draws unless stop_popup is set.
	 */
	private Runnable SdRepeat = new Runnable() {
		@Override
		public void run() {
			Log.i(TAG + ".SdRepeat", "Sdrepeat Runnable");
			if (sdMemory.isSDFlag())
				sendDataRequest(sdMemoryContext);
			if (!sdMemory.isSDFlag()) {
				// Free space and in-use size are compared as floats, and equal values count as
				// enough. Example: free 500 and in use 500 leads to downLoadFile.
				if ((float) OhcoParser.m_Free < OhcoParser.m_InuseSize)
					insufficientSpace();
				else
					
					downLoadFile();
			}
			if (!Macros.stop_popup) {
				displaySdData();
				displayFreeSpace();
			}

		}
	};

	/**
	 * Off-thread version of the refresh. onPreExecute shows a spinner that cannot be cancelled,
	 * doInBackground fetches only when SDFlag is set, and onPostExecute either reports no response
	 * or lays out the screen the same way SdRepeat does.
	 */
	class SdDirectoryTask extends AsyncTask<Integer, String, Long> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sdprogressDialog = new ProgressDialog(sdMemoryContext);
			sdprogressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			sdprogressDialog.setMessage(getString(R.string.Please_Wait));
			sdprogressDialog.setCancelable(false);
			sdprogressDialog.show();

		}

		@Override
		protected Long doInBackground(Integer... params) {
			// In save mode SDFlag is false, so no request is sent and the lists already held in
			// Macros are shown.
			if (sdMemory.isSDFlag()) {
				NativeL2Cap bt = new NativeL2Cap();
				OhcoParser ohcop = new OhcoParser();
				if (Macros.deviceconnected) {
					Arrays.fill(Macros.SD_filename, 0, 50, "");
					Arrays.fill(Macros.SD_filedate, 0, 50, "");
					Arrays.fill(Macros.SD_filesize, 0, 50, "");
					byte[] response;
					short datalength;
					Log.i("SdMemoryActivity.sendDataRequest", "Before Sending SD req");
					Log.i("SdMemoryActivity.sendDataRequest",
							MainActivity.odin[MainActivity.device_scan]);
					response = bt.sendSdDirReq(MainActivity.odin[MainActivity.device_scan]);
					datalength = bt.receivedLength();
					Log.i("SdMemoryActivity.sendDataRequest",
							Integer.toString((int) datalength));
					// A -1 only raises the flag here, because the dialog has to be built on the
					// main thread in onPostExecute.
					if (datalength == -1) {
						sdNotResponding = true;
					} else if (datalength == 32) {

						ohcop.parseData(response, datalength);
						for (int i2 = 0; i2 < OhcoParser.m_NumFiles; i2++) {

							response = bt.btRead();
							datalength = bt.receivedLength();
							if (datalength == -1) {
								sdNotResponding = true;
							} else if (datalength > 0) {
								ohcop.parseData(response, datalength);
								response = bt.btRead();
								datalength = bt.receivedLength();
								if (datalength == -1) {
									sdNotResponding = true;
								} else if (datalength > 0) {
									ohcop.parseData(response, datalength);
								}
							}
							// Once any read has failed, this entry and every later one are
							// skipped, so the rows keep only the files read before the failure.
							// The loop still performs the remaining reads.
							if (!sdNotResponding) {
								Macros.SD_filename[i2] = OhcoParser.m_SD_Strname;
								float file_size;
								if (OhcoParser.m_FileSize > 1000000) {
									file_size = (float) (OhcoParser.m_FileSize / 1000000.0);

								} else
									file_size = (float) (OhcoParser.m_FileSize / 1000.0);
								Macros.SD_filesize[i2] = String.valueOf(file_size);

								StringBuilder temp = new StringBuilder();

								if ((Locale.getDefault()).equals(Locale.US))
								{

										temp.append(ohcop.Temp_IM_time.nMonth).append("/").append(ohcop.Temp_IM_time.nDay)
										.append("/").append(ohcop.Temp_IM_time.nYear);
								}

								else {

										temp.append(ohcop.Temp_IM_time.nDay).append("/").append(ohcop.Temp_IM_time.nMonth)
										.append("/").append(ohcop.Temp_IM_time.nYear);
								}
								Macros.SD_filedate[i2] = temp.toString();
							}
						}

					}

				}
			}

			// The Long result is not used; onPostExecute reads the fields instead.
			return null;
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);

			// On failure the spinner is dismissed first and the layout is left as it was. The flag
			// is reset so the next run starts clear.
			if (sdNotResponding) {
				sdNotResponding = false;
				sdprogressDialog.dismiss();
				SDMemoryRemoteDeviceDialog(sdMemoryContext);
			} else {
				if (!sdMemory.isSDFlag()) {
					if ((float) OhcoParser.m_Free < OhcoParser.m_InuseSize)
						insufficientSpace();
					else
						downLoadFile();
				}

				if (!Macros.stop_popup) {
					displaySdData();
					displayFreeSpace();
				}
				sdprogressDialog.dismiss();
			}

		}

	}

	/**
	 * Replaces an existing file with the typed name: it locks the device, deletes the old file,
	 * unlocks, then opens the write screen. A result of 2 offers a forced retry through this same
	 * method, and any result other than -1, 2 or 0 does nothing. Its Bluetooth calls run on the
	 * thread that delivers the dialog click.
	 */
	void sdLock(short lock, short forceflag)
	{
																						// forceflag 0 indicates Device normal locking and 1 indicates Force locking
		int lockresult = LockCommand.lockDevice( lock,  forceflag);

		if (lockresult == -1)																// RESPONSE TIMEOUT
		{																				
			 SDMemoryRemoteDeviceDialog(sdMemoryContext);
		}
		else if (lockresult == 2)															// DEVICE IS ALREADY LOCKED
		{																				
			final AlertDialog.Builder alertbox = new AlertDialog.Builder(sdMemoryContext);
			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			String message = sdMemoryContext.getString(R.string.The_Recorder_is_being_used_by) + " "
					+ OhcoParser.errorDeviceName;
			message = message + "." + sdMemoryContext.getString(R.string.Do_you_want_to_disconnect_this_user);
			alertbox.setMessage(message);
			alertbox.setPositiveButton(getString(R.string.Yes),new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface arg0, int arg1) {
							
							short lock = 1;
							short forceflag = 1;
							
							sdLock(lock,forceflag);
							arg0.dismiss();
						}
					});
			alertbox.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					});

			final AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500, 300);

		} else if (lockresult == 0)															// DEVICE LOCK SUCCESSFUL
		{
			byte[] response;
			short datalength;

			// The bean's name has no suffix yet, so ".odn" is added to build the path. Example:
			// "run1" becomes "/sd0/run1.odn".
			response = sdMemory.getBt().sendSDFileDelete(MainActivity.odin[MainActivity.device_scan], "/sd0/" + sdMemory.getStrFilename() + ".odn");

			datalength = sdMemory.getBt().receivedLength();

			Log.i(TAG + ". sendSDFileDelete datalength", Integer.toString(datalength));

			// A reply that is not 32 bytes long still triggers an unlock request before the
			// not-responding dialog is shown.
			if (datalength != 32) {
				lock = 0;
				forceflag = 0;
				LockCommand.unLockDevice( lock,  forceflag);
				SDMemoryRemoteDeviceDialog(sdMemoryContext);
			} else {
				ohcop.parseData(response, datalength);
				lock = 0;
				forceflag = 0;
				LockCommand.unLockDevice( lock,  forceflag);

				// The suffix is added only after the delete succeeded, so that the write screen
				// and Macros.NewFilename both hold "run1.odn".
				Macros.NewFilename =  sdMemory.getStrFilename() + ".odn";
				sdMemory.setStrFilename( sdMemory.getStrFilename() + ".odn");

				Intent intent = new Intent(this,SDWriteDialogActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Deletes the selected file off the main thread and reloads the list in the same background
	 * run. doInBackground records its outcome in alertDialog and deleteNotResponding, and
	 * onPostExecute turns them into dialogs or a redraw. Every outcome then clears sddelwait, the
	 * received flag and the selection.
	 */
	class deleteTask extends  AsyncTask<Integer, String, Long> {
		@Override
		protected void onPreExecute() {
			deleteprogress = new ProgressDialog(sdMemoryContext);
			deleteprogress
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			deleteprogress.setMessage(getString(R.string.Please_Wait));
			deleteprogress.setCancelable(false);
			deleteprogress.show();

		}

		@Override
		protected Long doInBackground(Integer... params) {
			// Set on the worker thread, while deleteFile reads it on the main thread before
			// starting another task. Setting isSdFlagRecv keeps displayFreeSpace from opening
			// warnings during the delete.
			sddelwait = true;
			sdMemory.setSdFlagRecv(true);
			short lock = 1;
			short forceflag = 0;
			byte[] response;
			short datalength;
			String sd_filepath = "/sd0/";
			// The stored selection already carries its suffix, unlike the name used in sdLock.
			// Example: selecting "run1.odn" gives "/sd0/run1.odn".
			String test = sd_filepath + sdMemory.getFileToDel();

				int lockresult = LockCommand.lockDevice(lock, forceflag);

				if (lockresult == -1) {											// RESPONSE TIMEOUT
					deleteNotResponding = true;
				} else if (lockresult == 2) 										// DEVICE IS ALREADY LOCKED
				{
					alertDialog = true;
				} else if (lockresult == 0)							// DEVICE LOCK SUCCESSFUL
				{
					response = sdMemory.getBt().sendSDFileDelete(
							MainActivity.odin[MainActivity.device_scan], test);

					datalength = sdMemory.getBt().receivedLength();

					Log.i(TAG + ". sendSDFileDelete datalength",
							Integer.toString(datalength));

					// A reply that is not 32 bytes long sends an unlock request before the failure
					// is recorded.
					if (datalength != 32) {
						lock = 0;
						forceflag = 0;
						LockCommand.unLockDevice(lock, forceflag);
						deleteNotResponding = true;
					} else {

						ohcop.parseData(response, datalength);

						lock = 0;
						forceflag = 0;
						// Here, unlike in sdLock, a failed unlock counts as no response and skips
						// the reload.
						boolean unlockresult = LockCommand.unLockDevice(lock,	forceflag);

						if (!unlockresult) {
							deleteNotResponding = true;
						}
					}
				}

				// The reload runs only when the lock, delete and unlock all succeeded. It repeats
				// SdDirectoryTask's directory fetch with its own handle and parser.
				if (!alertDialog && !deleteNotResponding) {
					// reload the file list after the delete
					NativeL2Cap bt = new NativeL2Cap();
					OhcoParser ohcop1 = new OhcoParser();
					if (Macros.deviceconnected) {
						Arrays.fill(Macros.SD_filename, 0, 50, "");
						Arrays.fill(Macros.SD_filedate, 0, 50, "");
						Arrays.fill(Macros.SD_filesize, 0, 50, "");

						Log.i("SdMemoryActivity.sendDataRequest",
								"Before Sending SD req");
						Log.i("SdMemoryActivity.sendDataRequest",
								MainActivity.odin[MainActivity.device_scan]);
						response = bt.sendSdDirReq(MainActivity.odin[MainActivity.device_scan]);
						datalength = bt.receivedLength();
						Log.i("SdMemoryActivity.sendDataRequest",
								Integer.toString((int) datalength));
						if (datalength == -1) {
							deleteNotResponding = true;
						} else if (datalength == 32) {
							ohcop1.parseData(response, datalength);
							for (int i2 = 0; i2 < OhcoParser.m_NumFiles; i2++) {

								response = bt.btRead();
								datalength = bt.receivedLength();
								if (datalength == -1) {
									deleteNotResponding = true;
								} else if (datalength > 0) {
									ohcop1.parseData(response, datalength);
									response = bt.btRead();
									datalength = bt.receivedLength();
									if (datalength == -1) {
										deleteNotResponding = true;
									} else if (datalength > 0) {
										ohcop1.parseData(response,datalength);
									}
								}
								// Unlike SdDirectoryTask, this stores the entry after a failed
								// read too, using the parser's current values.
								Macros.SD_filename[i2] = OhcoParser.m_SD_Strname;
								float file_size;
								if (OhcoParser.m_FileSize > 1000000) {
									file_size = (float) (OhcoParser.m_FileSize / 1000000.0);

								} else
									file_size = (float) (OhcoParser.m_FileSize / 1000.0);
								Macros.SD_filesize[i2] = String
										.valueOf(file_size);

								StringBuilder temp = new StringBuilder();
								if ((Locale.getDefault()).equals(Locale.US))
								{

										temp.append(ohcop1.Temp_IM_time.nMonth).append("/").append(ohcop1.Temp_IM_time.nDay)
										.append("/").append(ohcop1.Temp_IM_time.nYear);
								}

								else {

										temp.append(ohcop1.Temp_IM_time.nDay).append("/").append(ohcop1.Temp_IM_time.nMonth)
												.append("/").append(ohcop1.Temp_IM_time.nYear);
								}

								Macros.SD_filedate[i2] = temp.toString();
							}
						}
					}

				}
				return null;
			}

		/**
		 * When the lock was held by another user, the force prompt is shown and the else branch
		 * below still runs, redrawing the unchanged lists and the free space.
		 */
		@Override
		protected void onPostExecute(Long time) {
			if (alertDialog) {
				alertDialog = false;
				// The selection is cleared at the end of this method, so Yes puts this copy back
				// into the bean before sdDeleteLock builds the path from it.
				final String chosen = sdMemory.getFileToDel();
				deleteprogress.dismiss();
				AlertDialog.Builder alertbox = new AlertDialog.Builder(sdMemoryContext);
				alertbox.setIcon(R.drawable.harald);
				alertbox.setTitle("PowerView");
				String message = sdMemoryContext.getString(R.string.The_Recorder_is_being_used_by) + " " + OhcoParser.errorDeviceName;
				message = message + "." + sdMemoryContext.getString(R.string.Do_you_want_to_disconnect_this_user);
				alertbox.setMessage(message);
				alertbox.setPositiveButton(getString(R.string.Yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								short lock = 1;
								short forceflag = 1;
								sdMemory.setFileToDel(chosen);
								// Retries with forceflag 1 on the main thread, without the spinner
								// or the reload that deleteTask does.
								sdDeleteLock(lock, forceflag);
								arg0.dismiss();
							}
						});
				alertbox.setNegativeButton(getString(R.string.No),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						});

				final AlertDialog alertDialog = alertbox.create();
				alertDialog.show();
				alertDialog.getWindow().setLayout(500, 300);
			}
			if (deleteNotResponding) {
				deleteprogress.dismiss();
				SDMemoryRemoteDeviceDialog(sdMemoryContext);
				deleteNotResponding = false;
			} else {
				if (!sdMemory.isSDFlag()) {
					if ((float) OhcoParser.m_Free < OhcoParser.m_InuseSize)
						insufficientSpace();
					else
						downLoadFile();
				}
				displaySdData();
				deleteprogress.dismiss();
				displayFreeSpace();

			}
			// Runs on every outcome: deletes are allowed again and the selection is cleared, so
			// the next delete needs a new pick; the force prompt above keeps its own copy.
			sddelwait = false;
			// Releasing isSdFlagRecv lets displayFreeSpace show its warnings again on the next
			// refresh.
			sdMemory.setSdFlagRecv(false);
			sdMemory.setFileToDel("");
		}
	}

	/**
	 * Delete used after the user agrees to force the lock. It takes the same lock, delete and
	 * unlock steps as deleteTask but does not reload the list, so the rows keep showing the
	 * deleted file until the next refresh.
	 */
	private void sdDeleteLock(short lock, short forceflag) {

		byte[] response;
		short datalength;
		String sd_filepath = "/sd0/";
		// Built before locking, from the selection that the force prompt restored.
		String test = sd_filepath + sdMemory.getFileToDel();

		int lockresult = LockCommand.lockDevice(lock, forceflag);

		if (lockresult == -1)  // RESPONSE TIMEOUT
		{
			SDMemoryRemoteDeviceDialog(sdMemoryContext);

		} else if (lockresult == 2) {// DEVICE IS ALREADY LOCKED
			final AlertDialog.Builder alertbox = new AlertDialog.Builder(sdMemoryContext);
			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");

			String message = sdMemoryContext.getString(R.string.The_Recorder_is_being_used_by) + " "
					+ OhcoParser.errorDeviceName;
			message = message + "." + sdMemoryContext.getString(R.string.Do_you_want_to_disconnect_this_user);
			alertbox.setMessage(message);
			alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					short lock = 1;
					short forceflag = 1;
					// A second refusal prompts again, and each Yes calls this method once more
					// with forceflag 1.
					sdDeleteLock(lock, forceflag);
					arg0.dismiss();
				}
			});
			alertbox.setNegativeButton(getString(R.string.No),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					});

			final AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500, 300);

		} else if (lockresult == 0) { // DEVICE LOCK SUCCESSFUL
			response = sdMemory.getBt().sendSDFileDelete(
					MainActivity.odin[MainActivity.device_scan],
					test);

			datalength = sdMemory.getBt().receivedLength();

			Log.i(TAG + ". sendSDFileDelete datalength",
					Integer.toString(datalength));

			// A reply that is not 32 bytes long sends an unlock request and then reports no
			// response.
			if (datalength != 32) {
				lock = 0;
				forceflag = 0;
				LockCommand.unLockDevice(lock, forceflag);
				SDMemoryRemoteDeviceDialog(sdMemoryContext);
			} else {
				ohcop.parseData(response, datalength);
				lock = 0;
				forceflag = 0;

				boolean unlockresult = LockCommand.unLockDevice(lock,
						forceflag);

				// A failed unlock shows the not-responding dialog, which also marks the device
				// disconnected.
				if (!unlockresult) {
					SDMemoryRemoteDeviceDialog(sdMemoryContext);
				}
			}

		}

	}

}
