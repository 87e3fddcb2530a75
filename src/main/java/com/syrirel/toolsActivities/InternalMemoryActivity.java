package com.syrirel.toolsActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.syrirel.annotationActivities.AnnotationActivity;
import com.syrirel.beans.tools.InternalMemory;
import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoCommonHeader;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;
import com.syrirel.live_dataActivities.HarmonicsActivity;
import com.syrirel.live_dataActivities.MainActivity;
import com.syrirel.live_dataActivities.MeterActivity;
import com.syrirel.live_dataActivities.PhasorActivity;
import com.syrirel.live_dataActivities.R;
import com.syrirel.live_dataActivities.ScopeActivity;
import com.syrirel.live_dataActivities.TrendActivity;
import com.syrirel.setupActivities.HelpActivity;
import com.syrirel.setupActivities.PasswordProtectionActivity;
import com.syrirel.setupActivities.SetupActivity;
import com.syrirel.view_logic.ActionItem;
import com.syrirel.view_logic.BatteryLow;
import com.syrirel.view_logic.DrawAnnotation;
import com.syrirel.view_logic.GraphCtrl;
import com.syrirel.view_logic.LockCommand;
import com.syrirel.view_logic.MyOnItemSelectedListener;
import com.syrirel.view_logic.NoDefaultSpinner;
import com.syrirel.view_logic.PhaseSelectionList;
import com.syrirel.view_logic.PopupMsgs;
import com.syrirel.view_logic.QuickAction;
import com.syrirel.view_logic.TopExceptionHandler;
import com.syrirel.view_logic.TouchFlag;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * This activity coordinates Load Data, Snapshot, request PowerSettings,
 * Request SD memory and shows the internal memory if it succeeds.
 */
public class InternalMemoryActivity extends Activity implements FPVConstants {
	/** Variables and Views used in this class */
	public static ProgressDialog im_progressDialog;
	/**
	 * Spinner dialog for a snapshot; a new one is built in the confirmation's OK handler just
	 * before SnapshotTask runs, because onPreExecute shows it.
	 */
	public static ProgressDialog snapshotprogress;
	/**
	 * Spinner shown by WriteAsyncTask while the SD directory is read; built once in onCreate and
	 * reused by every write.
	 */
	public static ProgressDialog writedialog;
	/**
	 * Device picker: row 0 is the prompt, row 1 starts a search, and rows from 2 are the devices
	 * in MainActivity.Odindevice, so a row maps to device index pos - 2.
	 */
	public static NoDefaultSpinner spinner;
	/**
	 * Display-only box with the name of the chosen device, kept in Macros.Spinnerestore; it is
	 * disabled and refreshed from that string after most state changes.
	 */
	private static EditText imspinner_edit;
	/**
	 * Shows memory_data_size divided by 1000, written by displayMemorySize, or 0 after a shutdown.
	 */
	private static EditText memorysize;
	/**
	 * The hour and minute boxes hold text from setTime such as "05  :", so getTime parses only
	 * their first two characters; the second boxes hold bare digits.
	 */
	private static EditText edit_from_hour;
	private static EditText edit_from_min;
	private static EditText edit_from_sec;
	private static EditText edit_from_AM_PM;
	private static EditText edit_To_hour;
	private static EditText edit_To_min;
	private static EditText edit_To_sec;
	private static EditText edit_To_AM_PM;
	/**
	 * Date boxes written by setTime with spaced slashes, month first in the US locale and day
	 * first elsewhere; getTime splits on "/" and trims each part.
	 */
	private static EditText edit_from_date;
	private static EditText edit_To_date;
	
	/**
	 * Set true once a data-size reply has been shown by InternalMemAsynctask.
	 */
	public static boolean onetimeflag=false;
	public static boolean disconnectprog = false;
	/**
	 * Set by displayMemorySize after each size update.
	 */
	public static boolean progupdate = false;
	/**
	 * Cleared in onCreate and set in onPause while a link is up and no shutdown was received.
	 */
	public static boolean NomoreRequest =false;
	public static boolean up_scale_hr = false;
	/**
	 * True from onCreate while a link is open; cleared on pause and on exit.
	 */
	public static boolean datasummaryflag = false;
	/**
	 * Set on pause only when the SD memory screen was opened, and cleared on any other pause or
	 * exit.
	 */
	public static boolean datamsgsize = false;
	public static boolean disconnecttrue= false;
	
	/**
	 * Rebuilt on every tap of the live button and dismissed in onPause if it exists.
	 */
	private QuickAction qa_live;
	/**
	 * Rebuilt on every tap of the menu button; showSdMemory and showShutDown dismiss it, so they
	 * expect it to have been shown.
	 */
	private QuickAction qa_menu;
	/**
	 * Built by the Tools menu item; showInternalMemory, showSdMemory, showShutDown and
	 * showEraseMemory dismiss it and so expect that item to have been used first.
	 */
	private AlertDialog toolsdialog;
	/**
	 * Graph view added to the rect1 container; invalidate() is called after each reply so it
	 * redraws from the shared TouchFlag state.
	 */
	private static TouchFlag memView;
	/**
	 * Annotation layer added to the arrow container above the graph.
	 */
	private DrawAnnotation drawAnnotation;
	/** The connect and data-size tasks started last, cancelled when this screen is destroyed. */
	private InternalConnectTask connectTask;
	private InternalMemAsynctask memTask;
	
	/**
	 * Spinner rows; cleared and refilled in onCreate and on every selection so devices are not
	 * listed twice.
	 */
	public static ArrayAdapter<CharSequence> adapterForSpinner;
	
	/**
	 * The instance whose onCreate ran last; sendRequest casts it back to this class to start a
	 * task from static code.
	 */
	public static Context cntxt ;
	/**
	 * Read and cleared at the start of InternalConnectTask.doInBackground; a shutdown or a failed
	 * first download also clears it.
	 */
	private static boolean Send_request_flag = false;
	/**
	 * AM or PM shown for the from time, chosen by setTime from the 24-hour value.
	 */
	public static String from_meridiem = "AM";
	public static String To_meridiem = "AM";
	/**
	 * memory_data_size divided by 1000, as last shown in memorysize.
	 */
	public static float size;
	/**
	 * Marks a failed first summary download or a refused password step;
	 * InternalConnectTask.onPostExecute reads it to pick the failure branch and clears it there.
	 */
	public static boolean Init_download_notresponding = false;
	/**
	 * Set on InternalMemAsynctask's background thread when the device gives no usable answer; its
	 * onPostExecute shows the popup and clears it.
	 */
	private static boolean imNotResponding = false;
	/**
	 * Set by snapshotLock on any failed step; SnapshotTask.onPostExecute shows the popup and
	 * clears it.
	 */
	private static boolean snapshotNotResponding = false;
	/** Dialog id of the from date picker. */
	static final int FROM_DATE_DIALOG_ID = 0;
	/** Dialog id of the to date picker. */
	static final int TO_DATE_DIALOG_ID = 1;
	/** Dialog id of the from time picker. */
	static final int FROM_TIME_DIALOG_ID = 2;
	/** Dialog id of the to time picker. */
	static final int TO_TIME_DIALOG_ID = 3;
	private static InternalMemoryActivity obj_intern = new InternalMemoryActivity();
	/**
	 * Shared bean holding the Bluetooth link (getBt), the parser (getOhcop), discovery and the
	 * status flags; each constructor call replaces it, so it belongs to the newest instance.
	 */
	public static InternalMemory internalMemory=null;
	/**
	 * Set after every InternalConnectTask outcome except the first-download failure.
	 */
	public static boolean internalunlock = false;
	/**
	 * Arrow container that holds drawAnnotation; its drawing cache is turned off in onPause and
	 * before each new connection.
	 */
	public static View vt;
	/** stores the year value from the edit box after editing from DatePickerDialog.*/
	public static int Prev_FYear;
	/** stores the Month value from the edit box after editing from DatePickerDialog.*/
	public static int Prev_FMonth;
	/** stores the Day value from the edit box after editing from DatePickerDialog.*/
	public static int Prev_FDay;
	/** stores the year value from the edit box before editing from DatePickerDialog.*/
	public static int FYear;
	/** stores the Month value from the edit box before editing from DatePickerDialog.*/
	public static int FMonth;
	/** stores the Day value from the edit box before editing from DatePickerDialog.*/
	public static int FDay;
	/** stores the year value of the to date.*/
	public static int TYear;
	/** stores the Month value of the to date.*/
	public static int TMonth;
	/** stores the Day value of the to date.*/
	public static int TDay;
	/** stores the year value from the edit box after editing from DatePickerDialog.*/
	public static int Prev_TYear;
	/** stores the Month value from the edit box after editing from DatePickerDialog.*/
	public static int Prev_TMonth;
	/** stores the Day value from the edit box after editing from DatePickerDialog.*/
	public static int Prev_TDay;
	/** stores the Hour value from the time widget before editing from TimePickerDialog.*/
	public static int from_Hour;
	/** stores the Minute value from the time widget before editing from TimePickerDialog.*/
	public static int from_Minute;
	/** stores the second value from the time widget before editing from TimePickerDialog.*/
	public static int from_Second; 
	/** stores the Hour value from the time widget after editing from TimePickerDialog.*/
	public static int Prev_from_Hour;
	/** stores the Minute value from the time widget after editing from TimePickerDialog.*/
	public static int Prev_from_Minute;
	/** stores the second value from the time widget after editing from TimePickerDialog.*/
	public static int Prev_from_Second;
	/** stores the Hour value from the time widget before editing from TimePickerDialog.*/
	public static int To_Hour;
	/** stores the Minute value from the time widget before editing from TimePickerDialog.*/
	public static int To_Minute;
	/**
	 * stores the Second value of the to time, set by setTime.
	 */
	public static int To_Second;
	/** stores the Hour value from the time widget after editing from TimePickerDialog.*/
	public static int Prev_To_Hour;
	/** stores the Minute value from the time widget after editing from TimePickerDialog.*/
	public static int Prev_To_Minute;
	public static int Prev_To_Second;
	/** stores the CTime values of the from and to time.*/
	public static OhcoCommonHeader timecommonHdr = new OhcoCommonHeader();
	/**
	 * Shared CTime objects for the two range ends; getTime and the display methods overwrite their
	 * fields in place, and setTime rewrites nHour into 12-hour form, so after setTime they hold
	 * the shown hour, not the 24-hour one.
	 */
	public static OhcoCommonHeader.CTime from_time = timecommonHdr.new CTime();
	public static OhcoCommonHeader.CTime to_time = timecommonHdr.new CTime();
	public static OhcoCommonHeader pCommonHdr = new OhcoCommonHeader();
	/**
	 * Size reported by the device, copied from OhcoParser.m_InuseSize after a connect or a
	 * data-size reply.
	 */
	public static float memory_data_size = 0;
	private static final String TAG = "InternalMemoryActivity";
	public static boolean chkmoveflag =true;
	public static boolean Errorflag = false;
	public static boolean waitbool=false;
	/**
	 * True after onCreate so that the first setTime call for the to side sends the initial
	 * request; any spinner selection clears it.
	 */
	public static boolean startsendrequest = true;
	public static boolean touchflagttt= false;
	/** True when the SD memory screen is opened from here; the downloaded data is kept on pause. */
	private static boolean  callsdmem =false;
	public boolean Snapshot_Request_received=false;
	/**
	 * This activity, set in the constructor; used as context for dialogs, discovery and the
	 * exception handler.
	 */
	public Context internalMemoryContext = null;
	/**
	 * Set when lockDevice returns 2; InternalConnectTask reads it to retry the summary with force
	 * 1, and it is reset at the start of each lock attempt.
	 */
	public static boolean imdeviceLock=false;
	/**
	 * Set by WriteAsyncTask when any read returns -1; its onPostExecute then shows the no-answer
	 * popup.
	 */
	private boolean error=false;
	/**
	 * Set by snapshotLock when the device is held by another user; SnapshotTask.onPostExecute
	 * shows the prompt and clears it.
	 */
	private boolean alertDialog=false;
	/**
	 * Set in every onPause and consumed by the next onStart, which then rebuilds the screen.
	 */
	private boolean startNew;
	/**
	 * Last bundle given to onSaveInstanceState, passed back to onCreate when onStart rebuilds the
	 * screen.
	 */
	Bundle killState;
	/**
	 * Guard against repeated SD writes: cleared when a write starts and set again when the error
	 * popup closes or WriteAsyncTask finishes.
	 */
	private boolean oneTimeSDReq = true;

	/**
	 * Creates the shared internal memory bean and keeps this activity as context.
	 */
	public InternalMemoryActivity(){
		// Replacing the static bean here drops any link state a previous instance left in it, so
		// this screen starts from a new bean.
		internalMemory = new InternalMemory();
		internalMemoryContext = this;
	}

	/**
	 * Starts the device search once bluetooth has been enabled; closes the activity when a child activity was canceled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the bluetooth enable request is handled by code; any other request code that comes
		// back canceled closes this screen.
		if(requestCode == REQUEST_ENABLE_BT) {
			if(resultCode == RESULT_OK){
				im_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				im_progressDialog.setMessage(getString(R.string.Searching_new_devices___));
				im_progressDialog.setCancelable(false);
				im_progressDialog.show();
				// Same steps as the search row of the spinner when bluetooth was already on.
				internalMemory.getDeviceDiscovery().StartDiscovery(BluetoothAdapter.getDefaultAdapter(),internalMemoryContext);
			}
		}
		else if(resultCode == RESULT_CANCELED){
			finish();
		}
	}

	/**
	 * Creates the views and loads the previous data if available after a successful connection.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.internal_memory);
	
		// The handler applies to every thread that has no handler of its own, and uses this
		// activity as its context.
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(internalMemoryContext));

		// Created once here; each WriteAsyncTask styles and shows this same dialog.
		writedialog = new ProgressDialog(internalMemoryContext);
		spinner = (NoDefaultSpinner)findViewById(R.id.spinner);
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Log.i(TAG+".onCreate", "onCreate Called");
		// Dropdown rows: row 0, the prompt, gets the title blue background and every other row is
		// white.
		adapterForSpinner = new ArrayAdapter<CharSequence>(this,R.layout.custom_spinner){
			@Override
			public View getDropDownView(int position, View convertView,ViewGroup parent) {
				View v = super.getDropDownView(position, convertView,parent);
				if(position == 0){
					v.setBackgroundColor(getResources().getColor(R.color.Title_blue));
				}
				else if(position !=0){
					v.setBackgroundColor(getResources().getColor(R.color.white));
				}
				return v;
			}
		};
		
		adapterForSpinner.setDropDownViewResource(R.layout.search_spinner);
		cntxt = this;
		ImageView img_btn = (ImageView)findViewById(R.id.image_VA_phase_selection);
		img_btn.setImageResource(R.xml.phase_selection);
		
		// setFlags changes only the masked keep-screen-on bit, so the fullscreen flag added above
		// stays set.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		imspinner_edit = (EditText)findViewById(R.id.spinner_edit);
		imspinner_edit.setEnabled(false);
		imspinner_edit.setInputType(InputType.TYPE_NULL);
		
		// A new screen accepts requests again and re-arms the SD write guard.
		NomoreRequest=false;
		oneTimeSDReq=true;
		// adding items to the adapters
		if (!adapterForSpinner.isEmpty()) {
			adapterForSpinner.clear();
		}
		adapterForSpinner.add(getString(R.string.Select_Your_Choice));
		adapterForSpinner.add(getString(R.string.Search_New_Devices___));
		for (int dvccnt = 0; dvccnt < MainActivity.device_count; dvccnt++) {
			adapterForSpinner.add(MainActivity.Odindevice[dvccnt]);
			imspinner_edit.setText(Macros.Spinnerestore);
		}
		spinner.setAdapter(adapterForSpinner);
		im_progressDialog = new ProgressDialog(this);
		
		// Lets the first setTime call for the to side send the initial request.
		startsendrequest = true;
		TouchFlag.mouse_move_flag =false;
		// With a link already open the screen starts in download mode: 6 is passed to the link's
		// timeout, TouchFlag's graph flags are reset for a new drawing and a non-cancelable
		// spinner is shown until a task result dismisses it.
		if(Macros.deviceconnected) {
			internalMemory.getBt().timeout(6);
			Log.i(TAG+".onCreate", "before starting progress dialog");
			datasummaryflag = true;
			TouchFlag.one_time_flag = true;
			TouchFlag.movestartflag = true;
			TouchFlag.moveendflag=true;
			TouchFlag.initflag = true;
			im_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			im_progressDialog.setMessage(getString(R.string.Downloading_Data_Please_Wait));
			im_progressDialog.setCancelable(false); 
			im_progressDialog.show();
		}
		AdapterView.OnItemSelectedListener spndrlistnr = new MyOnItemSelectedListener(this,adapterForSpinner);

		spinner.setOnItemSelectedListener(spndrlistnr);
		// selecting the value from spinner for get the device from the spinner arraylist
		spinner.setOnItemSelectedListener(
			new AdapterView.OnItemSelectedListener() {	
				/**
				 * get the event when the item selected  
				 */
				public void onItemSelected(AdapterView<?> parent,
						View selectedItemView, int pos, long id) 
				{
					// Each selection resets the display counter and the shutdown marker and stops
					// setTime from sending its automatic first request.
					internalMemory.setDispCount(0);
					Macros.Shutdown_received = false;
					String actString = getString(R.string.Search_New_Devices___);
					startsendrequest = false;
					// pairing popup if pos 0
					// search popup if pos 1
					// do communication if pos 2 or more
					// clear and add the array adapter for avoiding duplication
					if (!adapterForSpinner.isEmpty()) {
						adapterForSpinner.clear();
					}
					adapterForSpinner.add(getString(R.string.Select_Your_Choice));
					adapterForSpinner.add(getString(R.string.Search_New_Devices___));
					
					Log.v(TAG+".onCreate","Inside Spinner function");
					for(int i=0;i<MainActivity.device_count;i++){
						Log.v("MainActivity.Odindevice[i]",MainActivity.Odindevice[i]);
						adapterForSpinner.add(MainActivity.Odindevice[i]);
						imspinner_edit.setText (Macros.Spinnerestore);
						Log.v("Macros.Spinnerestore",Macros.Spinnerestore);
					}
			
					String teststring = parent.getItemAtPosition(pos).toString();
					
					// Device rows are remembered by label for the name box; e.g. row 3 sets
					// device_scan to 1, the index into MainActivity.odin used by every later
					// exchange.
					if(pos>1) {
						imspinner_edit.setText(teststring);
						Macros.Spinnerestore = teststring;
						MainActivity.device_scan = pos - 2;
					}

					// Search row: closes any socket and starts a search, then either asks the
					// system to turn bluetooth on, with the result handled in onActivityResult, or
					// starts discovery at once; the picker is then set back to row 0.
					if(teststring.equals(actString)) {
						
						Context context = internalMemoryContext;
						imspinner_edit.setText("");
						String actname = "InternalMemoryActivity";
						internalMemory.getDeviceDiscovery().deviceDisc.setDeviceInit(false);
						internalMemory.getBt().closesoc();
						internalMemory.getDeviceDiscovery().searchDevice(pos,context,actname);
						BluetoothAdapter btAdapter = BluetoothAdapter
								.getDefaultAdapter(); // check if bluetooth is available or not
						if (btAdapter == null) 
							Log.v(TAG+".onCreate", "Bluetooth NOT available on this device, nothing to do...");
						else if (!btAdapter.isEnabled()) { //check if bluetooth is enabled...if not ask to enable it
							Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
							startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

						} else {
							im_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							im_progressDialog.setMessage(getString(R.string.Searching_new_devices___));
							im_progressDialog.setCancelable(false);
							im_progressDialog.show();
							internalMemory.getDeviceDiscovery().StartDiscovery(btAdapter,internalMemoryContext);
						}

						spinner.setSelection(0);
					} 
					else if(pos==0) {
						
						Log.v(TAG+".onCreate", "pos==0");
						internalMemory.getDeviceDiscovery().deviceDisc.setPairingRequest(true);
						
					} else if(!teststring.startsWith("Search New Devices...")) {
						// connect to the device selected from the spinner
						BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
						// With bluetooth off, the adapter is asked to turn on and the method
						// returns without connecting, so the user has to pick the device again.
						if(btAdapter == null || !btAdapter.isEnabled()) {
							if(btAdapter != null)
								btAdapter.enable();
							spinner.setSelection(0);
							return;
						}
						
						// count grows while the same row is picked again and goes back to 0 for a
						// new row. An odd count on the same row connects without storing pos;
						// otherwise pos is stored as the position InternalConnectTask reads. E.g.
						// first pick of row 2: count 0, pos stored; second pick: count 1, connects
						// directly; third: count 2, stores again.
						if(internalMemory.getPos1()== pos) 
							internalMemory.setCount(internalMemory.getCount()+1);
						else
							internalMemory.setCount(0);

						if(( internalMemory.getCount() % 2 != 0)&&(internalMemory.getPos1()==pos)) {
							String[] lock = { "1", "0" };
							new InternalConnectTask().execute(lock);
						}else  {
							
							internalMemory.setImGlobalSpinnerPos(pos);
							spinner.setSelection(-1);
							String[] lock = { "1", "0" };
							new InternalConnectTask().execute(lock);
						
						}
						
						// Back to row 0 so the same device row can be chosen again, and pos is
						// kept for the repeat test above.
						spinner.setSelection(0);
						internalMemory.setPos1(pos);
					}
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}       
			});
				
		// While any of the four from boxes has focus all four are title blue, and they turn white
		// when it leaves; TYPE_NULL keeps the soft keyboard closed, so the text changes only
		// through setTime.
		edit_from_hour = (EditText) findViewById(R.id.from_hour);
		edit_from_hour.setInputType(InputType.TYPE_NULL);		            	            
		edit_from_hour.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						edit_from_hour.setBackgroundColor(getResources().getColor(R.color.Title_blue));
						edit_from_min.setBackgroundColor(getResources().getColor(R.color.Title_blue));
						edit_from_sec.setBackgroundColor(getResources().getColor(R.color.Title_blue));
						edit_from_AM_PM.setBackgroundColor(getResources().getColor(R.color.Title_blue));
					}
					else {
						edit_from_hour.setBackgroundColor(Color.WHITE);
						edit_from_min.setBackgroundColor(Color.WHITE);
						edit_from_sec.setBackgroundColor(Color.WHITE);
						edit_from_AM_PM.setBackgroundColor(Color.WHITE);
					}
				 }
		});
		edit_from_min = (EditText) findViewById(R.id.from_min);
		edit_from_min.setInputType(InputType.TYPE_NULL);
		edit_from_min.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						edit_from_hour.setBackgroundColor(getResources().getColor(R.color.Title_blue));
						edit_from_min.setBackgroundColor(getResources().getColor(R.color.Title_blue));
						edit_from_sec.setBackgroundColor(getResources().getColor(R.color.Title_blue));
						edit_from_AM_PM.setBackgroundColor(getResources().getColor(R.color.Title_blue));
					}
					else {
						edit_from_hour.setBackgroundColor(Color.WHITE);
						edit_from_min.setBackgroundColor(Color.WHITE);
						edit_from_sec.setBackgroundColor(Color.WHITE);
						edit_from_AM_PM.setBackgroundColor(Color.WHITE);
					}
				 }
		});
		
		edit_from_sec = (EditText) findViewById(R.id.from_sec);
		edit_from_sec.setInputType(InputType.TYPE_NULL);
		edit_from_sec.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						edit_from_hour.setBackgroundColor(getResources().getColor(R.color.Title_blue));
						edit_from_min.setBackgroundColor(getResources().getColor(R.color.Title_blue));
						edit_from_sec.setBackgroundColor(getResources().getColor(R.color.Title_blue));
						edit_from_AM_PM.setBackgroundColor(getResources().getColor(R.color.Title_blue));
					}
					else {
						edit_from_hour.setBackgroundColor(Color.WHITE);
						edit_from_min.setBackgroundColor(Color.WHITE);
						edit_from_sec.setBackgroundColor(Color.WHITE);
						edit_from_AM_PM.setBackgroundColor(Color.WHITE);
					}
				 }
		});
		edit_from_AM_PM = (EditText) findViewById(R.id.from_meridiem);
		edit_from_AM_PM.setInputType(InputType.TYPE_NULL);
		edit_from_AM_PM.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						edit_from_hour.setBackgroundColor(getResources().getColor(R.color.Title_blue));
						edit_from_min.setBackgroundColor(getResources().getColor(R.color.Title_blue));
						edit_from_sec.setBackgroundColor(getResources().getColor(R.color.Title_blue));
						edit_from_AM_PM.setBackgroundColor(getResources().getColor(R.color.Title_blue));
					}
					else {
						edit_from_hour.setBackgroundColor(Color.WHITE);
						edit_from_min.setBackgroundColor(Color.WHITE);
						edit_from_sec.setBackgroundColor(Color.WHITE);
						edit_from_AM_PM.setBackgroundColor(Color.WHITE);
					}
				}
		});
		// The four to boxes follow the same focus rule as a group.
		edit_To_hour = (EditText) findViewById(R.id.To_hour);
		edit_To_hour.setInputType(InputType.TYPE_NULL);		            	            
		edit_To_hour.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						edit_To_hour.setBackgroundColor(getResources().getColor(R.color.Title_blue));
						edit_To_min.setBackgroundColor(getResources().getColor(R.color.Title_blue));
						edit_To_sec.setBackgroundColor(getResources().getColor(R.color.Title_blue));
						edit_To_AM_PM.setBackgroundColor(getResources().getColor(R.color.Title_blue));
					}
					else {
						edit_To_hour.setBackgroundColor(Color.WHITE);
						edit_To_min.setBackgroundColor(Color.WHITE);
						edit_To_sec.setBackgroundColor(Color.WHITE);
						edit_To_AM_PM.setBackgroundColor(Color.WHITE);
					}
				 }
		});
		
		edit_To_min = (EditText) findViewById(R.id.To_min);
		edit_To_min.setInputType(InputType.TYPE_NULL);
		edit_To_min.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						edit_To_hour.setBackgroundColor(getResources().getColor(R.color.Title_blue));
						edit_To_min.setBackgroundColor(getResources().getColor(R.color.Title_blue));
						edit_To_sec.setBackgroundColor(getResources().getColor(R.color.Title_blue));
						edit_To_AM_PM.setBackgroundColor(getResources().getColor(R.color.Title_blue));
					}
					else {
						edit_To_hour.setBackgroundColor(Color.WHITE);
						edit_To_min.setBackgroundColor(Color.WHITE);
						edit_To_sec.setBackgroundColor(Color.WHITE);
						edit_To_AM_PM.setBackgroundColor(Color.WHITE);
					}
				 }
		});
		edit_To_sec = (EditText) findViewById(R.id.To_sec);
		edit_To_sec.setInputType(InputType.TYPE_NULL);
		edit_To_sec.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						edit_To_hour.setBackgroundColor(getResources().getColor(R.color.Title_blue));
						edit_To_min.setBackgroundColor(getResources().getColor(R.color.Title_blue));
						edit_To_sec.setBackgroundColor(getResources().getColor(R.color.Title_blue));
						edit_To_AM_PM.setBackgroundColor(getResources().getColor(R.color.Title_blue));
					}
					else {
						edit_To_hour.setBackgroundColor(Color.WHITE);
						edit_To_min.setBackgroundColor(Color.WHITE);
						edit_To_sec.setBackgroundColor(Color.WHITE);
						edit_To_AM_PM.setBackgroundColor(Color.WHITE);
					}
				 }
		});
		edit_To_AM_PM = (EditText) findViewById(R.id.To_meridiem);
		edit_To_AM_PM.setInputType(InputType.TYPE_NULL);
		edit_To_AM_PM.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						edit_To_hour.setBackgroundColor(getResources().getColor(R.color.Title_blue));
						edit_To_min.setBackgroundColor(getResources().getColor(R.color.Title_blue));
						edit_To_sec.setBackgroundColor(getResources().getColor(R.color.Title_blue));
						edit_To_AM_PM.setBackgroundColor(getResources().getColor(R.color.Title_blue));
					}
					else {
						edit_To_hour.setBackgroundColor(Color.WHITE);
						edit_To_min.setBackgroundColor(Color.WHITE);
						edit_To_sec.setBackgroundColor(Color.WHITE);
						edit_To_AM_PM.setBackgroundColor(Color.WHITE);
					}
			 	}
		});
		// Date boxes are also display-only; they change only through setTime or the shutdown
		// reset.
		edit_from_date = (EditText)findViewById(R.id.from_date);
		edit_from_date.setInputType(InputType.TYPE_NULL);

		edit_To_date = (EditText)findViewById(R.id.To_date);
		edit_To_date.setInputType(InputType.TYPE_NULL);

		memorysize = (EditText)findViewById(R.id.memory_size_edit); 
		memorysize.setInputType(InputType.TYPE_NULL);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// memView draws the memory graph in rect1 and drawAnnotation sits in the arrow container;
		// vt keeps that container so onPause and InternalConnectTask can turn off its drawing
		// cache.
		memView = new TouchFlag(this);

		drawAnnotation = new DrawAnnotation(this);
		RelativeLayout parentContainer = (RelativeLayout) findViewById(R.id.rect1);
		RelativeLayout parentContainer_arrow = (RelativeLayout) findViewById(R.id.rect_arrow);
		vt = parentContainer_arrow;
		parentContainer.addView(memView);
		parentContainer_arrow.addView(drawAnnotation);

		// Only with a link: reads the current from boxes through getTime so the picker opens on
		// the shown day and month, and marks a from-date edit for dateDisplay. removeDialog before
		// showDialog makes onCreateDialog run again, so a cached picker with old values is not
		// reused.
		Button pick_fromDate = (Button)findViewById(R.id.pick_fromDate);
		pick_fromDate.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					if(Macros.deviceconnected) {
						
						internalMemory.setFromDateCheck(true);
						from_time = InternalMemoryActivity.getTime(true);
						FDay = from_time.nDay;
						FMonth =  from_time.nMonth;
						Prev_FYear = from_time.nYear;
						removeDialog(FROM_DATE_DIALOG_ID);
						showDialog(FROM_DATE_DIALOG_ID); //calling onCreateDialog
						
					}
				}
		});
		// Unlike the from button this does not read the boxes first; the picker opens on TYear,
		// TMonth and TDay as last set by setTime or below.
		Button pick_ToDate = (Button)findViewById(R.id.pick_ToDate); 			
		pick_ToDate.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					if (Macros.deviceconnected) {
						internalMemory.setToDateCheck(true);
						removeDialog(TO_DATE_DIALOG_ID);
						showDialog(TO_DATE_DIALOG_ID);
					}
				}
		});
						
		// get the current date
		final Calendar To = Calendar.getInstance();
		FYear = TYear = To.get(Calendar.YEAR);
		FMonth = TMonth = To.get(Calendar.MONTH);
		FDay = TDay = To.get(Calendar.DAY_OF_MONTH);
		Prev_TYear = To.get(Calendar.YEAR);
		Prev_FYear = To.get(Calendar.YEAR);
		Prev_TMonth = To.get(Calendar.MONTH);
		Prev_FMonth = To.get(Calendar.MONTH);
		Prev_TDay = To.get(Calendar.DAY_OF_MONTH);
		Prev_FDay =To.get(Calendar.DAY_OF_MONTH);
		
		// Runs at start-up with the bean's check flags; without a link it shows the not-connected
		// popup straight away.
		dateDisplay();

		// Each live-data item opens its screen for result with request code 1, and like the other
		// menu actions and most layout handlers it does nothing while TouchFlag.handle is set.
		final ActionItem scope = new ActionItem();
		scope.setTitle(getString(R.string.Scope));
		scope.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TouchFlag.handle) {
						stopData();
						Intent intent = new Intent(InternalMemoryActivity.this,ScopeActivity.class);
						startActivityForResult(intent,1);
					}
				}
		});
		
		final ActionItem meter = new ActionItem();
		meter.setTitle(getString(R.string.Meter));
		meter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TouchFlag.handle){
						stopData();
						Intent intent = new Intent(InternalMemoryActivity.this,MeterActivity.class);
						startActivityForResult(intent,1);
					}
				}
		});
		
		final ActionItem phasor = new ActionItem();
		phasor.setTitle(getString(R.string.Phasor));
		phasor.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TouchFlag.handle){
						stopData();
						Intent intent = new Intent(InternalMemoryActivity.this,PhasorActivity.class);
						startActivityForResult(intent,1);
					}
				}
		});
		
		final ActionItem harmonics = new ActionItem();
		harmonics.setTitle(getString(R.string.Harmonics));
		harmonics.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					if(!TouchFlag.handle){
						stopData();
						Intent intent = new Intent(InternalMemoryActivity.this,HarmonicsActivity.class);
						startActivityForResult(intent,1);
					}				
				}
		});
		
		final ActionItem trend = new ActionItem();
		trend.setTitle(getString(R.string.Trend));
		trend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TouchFlag.handle){
						stopData();
						Intent intent = new Intent(InternalMemoryActivity.this,TrendActivity.class);
						startActivityForResult(intent,1);
					}
				}
		});
		
		// Home opens MainActivity for result rather than clearing back to it as closeActivity
		// does.
		final ActionItem home = new ActionItem();
		home.setTitle(getString(R.string.Home));
		home.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TouchFlag.handle){
						stopData();
						Intent intent = new Intent(InternalMemoryActivity.this,MainActivity.class);
						startActivityForResult(intent,1);
					}
				}
		});
		
		// A new QuickAction anchored to the tapped view is built on every tap.
		TextView btn1 = (TextView) findViewById(R.id.slideHandle_LiveButton);
		btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					qa_live = new QuickAction(v);
					qa_live.addActionItem(scope);
					qa_live.addActionItem(meter);
					qa_live.addActionItem(phasor);
					qa_live.addActionItem(harmonics);
					qa_live.addActionItem(trend);
					qa_live.addActionItem(home);
					qa_live.setAnimStyle(5);
					qa_live.show();
				}
		});
		
		// The tools dialog holds the custom_tools layout at a fixed window position and size; the
		// size is set after show().
		final ActionItem tools = new ActionItem();
		tools.setTitle(getString(R.string.Tools));
		tools.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TouchFlag.handle){
						AlertDialog.Builder builder = new AlertDialog.Builder(InternalMemoryActivity.this);
						LayoutInflater inflater = LayoutInflater.from(internalMemoryContext);
						View view = inflater.inflate(R.layout.custom_tools, null);
						toolsdialog = builder.create();
						toolsdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						WindowManager.LayoutParams WMLP = toolsdialog.getWindow().getAttributes();
						WMLP.x = 100; //x position 
						WMLP.y = 300;
						toolsdialog.setButton(getString(R.string.Cancel),new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
									toolsdialog.dismiss();
								}
						});
						toolsdialog.getWindow().setAttributes(WMLP);
						toolsdialog.setView(view);
						toolsdialog.show();
						toolsdialog.getWindow().setLayout(400, 350);
					}
				}
		});
				
		// Opens the recorder setup screen for result with request code 1.
		final ActionItem setup = new ActionItem();
		setup.setTitle(getString(R.string.A_1750_Setup));
		setup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TouchFlag.handle){
						stopData();
						Intent intent = new Intent(InternalMemoryActivity.this,SetupActivity.class);
						startActivityForResult(intent,1);
					}
				}
		});
		
		// On Yes with a link, closes the socket and resets the connection flags, annotation lists,
		// TouchFlag line state and parser counters so the next screen starts clean; the screen is
		// marked disconnected and finishes whether a link was open or not.
		final ActionItem exit = new ActionItem();
		exit.setTitle(getString(R.string.Exit));
		exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TouchFlag.handle){
						AlertDialog.Builder alertbox = new AlertDialog.Builder(InternalMemoryActivity.this);		                          
						alertbox.setIcon(R.drawable.harald);	
						alertbox.setTitle("PowerView");
						alertbox.setMessage(getString(R.string.Are_you_sure_to_exit_Power_View));
						alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
									stopData();
									if(Macros.deviceconnected){
										MainActivity.doRun=false;
										internalMemory.getBt().closesoc();
										Log.i(TAG+".onActivityResult","Cancel message received");
										Macros.deviceconnected = false;
										Macros.clocktimezone=true;
										Macros.Application_start=true;
										datasummaryflag = false;
										datamsgsize = false;
										DrawAnnotation.deleteRmsDataList();
										DrawAnnotation.deleteAnnotFlagsList();
										GraphCtrl.deleteAnnotFlagsList();
										TouchFlag.initflag = true;
										TouchFlag.m_bMoveStartDownloadLine = false;
										TouchFlag.m_bMoveStopDownloadLine = false;
										TouchFlag.movestartflag = true;
										TouchFlag.moveendflag=true;
										TouchFlag.start_mPosX = 1;
										TouchFlag.stop_mPosX = 576;
										callsdmem = false; 
										TouchFlag.one_time_flag = true;
										TouchFlag.mousemove_xpos = 0;
										TouchFlag.startflagpoint = 0;
										TouchFlag.mousemove_ypos = 0;
										TouchFlag.endflagpoint = 0;
										OhcoParser.m_BytesRemaining =0;
										OhcoParser.m_BytesExtracted =0;
										OhcoParser.m_Datasize =0;
										OhcoParser.tempDataSize =0;
										OhcoParser.m_bResetParser=true;
									}
									Macros.deviceconnected = false;
									Macros.Application_start = true;
									finish();
								}          
						});
		                   
						alertbox.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
								}
						});
						
						final AlertDialog alertDialog = alertbox.create();
						alertDialog.show();
						alertDialog.getWindow().setLayout(500, 300);
					}
				}
		});

		// The menu button builds a new QuickAction with tools, setup and exit on each tap.
		TextView btn2 = (TextView) findViewById(R.id.slideHandle_MenuButton);
		btn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					qa_menu = new QuickAction(v);
					qa_menu.addActionItem(tools);
					qa_menu.addActionItem(setup);
					qa_menu.addActionItem(exit);
					qa_menu.setAnimStyle(5);
					qa_menu.show();
				}
		});
	}
	
	/**
	 *  Called from Layout when User wants to Popup the VA popup. 
	 */
	public void showVAPhaseSelectionActivity(View view){
		// Reads preferences through MainActivity before PhaseSelectionList fills the checkbox
		// view; OK lets PhaseSelectionList count the selected phases.
		if(!TouchFlag.handle){
			MainActivity.updateUIFromPreferences();

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater= LayoutInflater.from(internalMemoryContext);
			View view1 = inflater.inflate(R.layout.phase_chkbox, null);

			builder.setTitle(getString(R.string.Phase_Selection));

			PhaseSelectionList.phase_selection(view1);

			builder.setPositiveButton(getString(R.string.OK),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						PhaseSelectionList.count_phaseselected();
						arg0.dismiss();
					}
			});
			final AlertDialog dialog = builder.create();
			dialog.setView(view1);
			dialog.show();
			dialog.getWindow().setLayout(400, 400);
		}
	}
	/**
	 *  Called from Layout when User touches the Annotate button. Start the Annotate activity
	 */
	public void showAnnotateActivity(View view){
		// Opens annotation for result with request code 1 unless TouchFlag.handle is set.
		if(!TouchFlag.handle){
			stopData();
			Log.i("AnnoatateActivity", "Show Annotate Activity called");
			Intent intent = new Intent(InternalMemoryActivity.this,AnnotationActivity.class);
			startActivityForResult(intent,1);
		}
	}
	/**
	 *  Called from Layout when User touches the snapshot button. Starts the snapshot task
	 */
	public void showSnapshotActivity(View view){
		if(!TouchFlag.handle){
			// OK builds snapshotprogress before starting SnapshotTask, because the task's
			// onPreExecute shows it and needs it to exist.
			if(Macros.deviceconnected){
				Log.i("SnapshotActivity", "Show Snapshot Activity called");
				AlertDialog.Builder alertbox = new AlertDialog.Builder(InternalMemoryActivity.this);		                               
				alertbox.setIcon(R.drawable.harald);	
				alertbox.setTitle("PowerView");
				alertbox.setMessage(getString(R.string.Snapshot_Acquired));
				alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							snapshotprogress = new ProgressDialog(internalMemoryContext);
							snapshotprogress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							snapshotprogress.setMessage(getString(R.string.Please_Wait));
							snapshotprogress.setCancelable(false);
							new SnapshotTask().execute(new Integer[] { 1, 2,3, 4 });
							
							arg0.dismiss();
						}  
				});
				final AlertDialog alertDialog = alertbox.create();
				alertDialog.show();
				alertDialog.getWindow().setLayout(500, 300);
			}
			else if(!Macros.deviceconnected){
				String Remote_device = getString(R.string.Remote_device_not_connected);
				String Ok=getString(R.string.OK);
				internalMemErrorMsg(InternalMemoryActivity.this,Remote_device,Ok);
			}
		}
	}
	/**
	 * Called from Layout when User wants to Popup the Help. 
	 */
	public void showHelpActivity(View view){
		if(!TouchFlag.handle){
			if(Macros.deviceconnected){
				String Activity_name = "InternalMemoryActivity";
				Intent intent = new Intent(InternalMemoryActivity.this,HelpActivity.class);
				intent.putExtra("HelpActivity",Activity_name);//sending string extra with the intent
				startActivityForResult(intent,1);
			}
			else if(!Macros.deviceconnected){
				AlertDialog.Builder alertbox = new AlertDialog.Builder(InternalMemoryActivity.this);		                          
				alertbox.setIcon(R.drawable.harald);	
				alertbox.setTitle("PowerView");
				alertbox.setMessage(getString(R.string.Remote_device_not_connected));
				alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
							imspinner_edit.setText(Macros.Spinnerestore);
							String Activity_name = "InternalMemoryActivity";
							Intent intent = new Intent(InternalMemoryActivity.this,HelpActivity.class);
							intent.putExtra("HelpActivity",Activity_name);//sending string extra with the intent
							startActivityForResult(intent,1);
						}           
				});
				final AlertDialog alertDialog = alertbox.create();
				alertDialog.show();
				alertDialog.getWindow().setLayout(500, 300);
			}
		}
	}                     
	/**
	 * Starts a new copy of this screen on top, whose constructor replaces the shared bean.
	 */
	public void showInternalMemory(View v){
		if(!TouchFlag.handle){
			stopData();
			toolsdialog.dismiss(); 
			Intent intent = new Intent(InternalMemoryActivity.this,InternalMemoryActivity.class);
			startActivityForResult(intent,1);
		}
	}
	/**
	 * callsdmem is set before the SD screen starts so onPause keeps the downloaded graph and
	 * onStart restores only the views; without a link the popup still opens the SD screen and the
	 * flag stays set.
	 */
	public void showSdMemory(View v) {
		if(!TouchFlag.handle){
			qa_menu.dismiss();
			toolsdialog.dismiss();
			callsdmem=true;
			if(Macros.deviceconnected){
				callsdmem =true;
				stopData();
				String Activity_name = "Internal_Memory";
				Intent intent = new Intent(InternalMemoryActivity.this,SdMemoryActivity.class);
				intent.putExtra("SD_Memory", Activity_name);//sending string extra with the intent
				startActivity(intent);
			}
			else{
				AlertDialog.Builder alertbox = new AlertDialog.Builder(InternalMemoryActivity.this);		                          
				alertbox.setIcon(R.drawable.harald);	
				alertbox.setTitle("PowerView");
				alertbox.setMessage(getString(R.string.Remote_device_not_connected));
				alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
							imspinner_edit.setText(Macros.Spinnerestore);

							String Activity_name = "Internal_Memory";
							Intent intent = new Intent(InternalMemoryActivity.this,SdMemoryActivity.class);
							intent.putExtra("SD_Memory", Activity_name);//sending string extra with the intent
							startActivity(intent);
						}           
				});
				final AlertDialog alertDialog = alertbox.create();
				alertDialog.show();
				alertDialog.getWindow().setLayout(500, 300);
			}
		}
	}
	/**
	 * Yes posts Shutdown on the bean's handler with no delay, which runs shutdownLock with force
	 * 0.
	 */
	public void showShutDown(View v){
		if(!TouchFlag.handle){
			qa_menu.dismiss();
			toolsdialog.dismiss(); 
			if(Macros.deviceconnected){
				
				AlertDialog.Builder alertbox = new AlertDialog.Builder(InternalMemoryActivity.this);		                          
				alertbox.setIcon(R.drawable.harald);	
				alertbox.setTitle("PowerView");
				alertbox.setMessage(Html.fromHtml(getResources().getString(R.string.Are_you_sure_you_want_to_shut_down_this_1750)));
				alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							internalMemory.getShutdownHandler().postDelayed(Shutdown, 0);
							arg0.dismiss();
						}          
				});
                   
				alertbox.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
				final AlertDialog alertDialog = alertbox.create();
				alertDialog.show();
				alertDialog.getWindow().setLayout(500, 300);
			}
			else{
				String Remote_device = getString(R.string.Remote_device_not_connected);
				String Ok=getString(R.string.OK);
				internalMemErrorMsg(InternalMemoryActivity.this,Remote_device,Ok);
			}
		}
	}
	/**
	 * Opens the erase screen for result with request code 1.
	 */
	public void showEraseMemory(View v){
		if(!TouchFlag.handle){
			toolsdialog.dismiss(); 
			stopData();
			Intent intent = new Intent(InternalMemoryActivity.this,EraseMemoryActivity.class);
			startActivityForResult(intent,1);
		}
	}
	/**
	 * Called from Layout when User touches the Live Data activity. Returns to the main activity.
	 */
	public void closeActivity(View v){
		// CLEAR_TOP with NEW_TASK brings MainActivity to the front and drops screens above it;
		// finish() also ends this one.
		if(!TouchFlag.handle){
			stopData();
			Intent intent = new Intent(InternalMemoryActivity.this,MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Creates the date and time picker dialogs for FROM_DATE, TO_DATE, FROM_TIME and TO_TIME.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// FMonth and TMonth hold 1-based months, so 1 is subtracted for the 0-based picker; e.g.
		// FMonth 3 opens the picker on month index 2. The time pickers run in 12-hour mode but
		// take from_Hour or To_Hour in 24-hour form, as setTime keeps them.
		Dialog dialog=null;

		switch(id){

		case FROM_DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, FromDateSetListener,FYear,FMonth-1, FDay);
			break;

		case TO_DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, ToDateSetListener,TYear,TMonth-1, TDay);
			break;
		case FROM_TIME_DIALOG_ID:
			dialog = new TimePickerDialog(this, FromTimeSetListener, from_Hour, from_Minute, false);
			break;

		case TO_TIME_DIALOG_ID:
			dialog = new TimePickerDialog(this, ToTimeSetListener, To_Hour, To_Minute, false);
			break;
		}
		return dialog;
	}
	/*
	 * Date Picker Listener stores the date selected by the user and updates the display
	 * @param view  - DatePicker Instance
	 * @param year  - Year field value from DatePickerDialog.
	 * @param monthOfYear  - MonthOfYear field value from DatePickerDialog.
	 * @param dayOfMonth  - DayOfMonth field value from DatePickerDialog.
	 */
	public DatePickerDialog.OnDateSetListener FromDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// The picker reports a 0-based month, stored 1-based; e.g. a month index of 2 becomes
		// Prev_FMonth 3.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Prev_FYear = year;
			Prev_FMonth = monthOfYear+1;
			Prev_FDay = dayOfMonth;
			// dateDisplay acts on this date only while the from-date check is set by the from
			// button.
			dateDisplay();
		}
	};
	public DatePickerDialog.OnDateSetListener ToDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Same conversion for the to date; dateDisplay uses it only while the to-date check is
			// set.
			Prev_TYear = year;
			Prev_TMonth = monthOfYear+1;
			Prev_TDay = dayOfMonth;
			dateDisplay();
		}
	};
	/**
	 * Time Picker Listener stores the time selected by the user and updates the display
	 * @param view  - TimePicker Instance
	 * @param hourOfDay  - hourOfDay field value from TimePickerDialog.
	 * @param minute  - minute field value from TimePickerDialog.
	 */
	public TimePickerDialog.OnTimeSetListener FromTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		// hourOfDay is in 0..23 whatever the 12-hour display shows.
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			Prev_from_Hour = hourOfDay;
			Prev_from_Minute = minute;
			updatedTimeDisplay();
		}
	};
	public TimePickerDialog.OnTimeSetListener ToTimeSetListener = new TimePickerDialog.OnTimeSetListener(){
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// The to pick is used by updatedTimeDisplay only when pickTotime_scaling set the
			// to-time check.
			Prev_To_Hour = hourOfDay;
			Prev_To_Minute = minute;
			updatedTimeDisplay();
		}
	};
	/**
	 * Shutdown starts with lock 1 and force 0; shutdownLock calls itself again with force 1 when
	 * the user agrees to disconnect another user.
	 */
	private Runnable Shutdown=new Runnable(){

		@Override
		public void run() {
			Log.i(TAG+".Shutdown","coming in to the loop");
			short lock =1;
			short force = 0;
			shutdownLock(lock,force,internalMemoryContext);
		}
	};
	/**
	 *	Runnable used for requesting a Snapshot.
	 */
	private Runnable SnapShot=new Runnable(){
		
		@Override
		public void run() {
			OhcoParser.snapshotreceived = false;
			Snapshot_Request_received=true;
		
			Log.v(TAG+".SnapShot","sent snapshot request");
			short  lock=1;
			short force = 0;
			snapshotLock(lock,force,internalMemoryContext);
		}
	};

	/**
	 * Moves the start or stop line to the picked date if it lies inside the recorded range
	 * and requests the data size of the new range.
	 */
	private void dateDisplay() {
		if(Macros.deviceconnected) {
			if(internalMemory.isFromDateCheck()) {
				// Keeps the shown time of day, swaps in the picked date and converts it through
				// Calendar, with the month back to 0-based, to seconds since the epoch in the
				// default time zone.
				from_time.nHour = from_Hour;
				from_time.nMin = from_Minute;
				from_time.nSec = from_Second;
				from_time.nDay = Prev_FDay;
				from_time.nMonth = Prev_FMonth;
				from_time.nYear = Prev_FYear;
				Calendar From_date = Calendar.getInstance();
				From_date.set(from_time.nYear, from_time.nMonth - 1, from_time.nDay, from_time.nHour, from_time.nMin, from_time.nSec);
				long From_date_time_insec = From_date.getTimeInMillis() / 1000L;
				// The start line moves only when the moment lies inside TouchFlag.diff1..diff2,
				// compared in whole seconds; e.g. a diff1 of 1000500 ms compares as 1000. Outside
				// the range nothing changes and the from-date check stays set for the next call.
				if(From_date_time_insec >= TouchFlag.diff1 / 1000L && From_date_time_insec <= TouchFlag.diff2 / 1000L) {
					setTime(from_time, true);
					TouchFlag.moveStartFlag();
					// Passes 6 to the link's timeout, then requests the size of the new range in
					// the background; the start line, not the stop line, is marked as moved.
					internalMemory.getBt().timeout(6);
					String[] lock = { "1", "0" };
					new InternalMemAsynctask().execute(lock);
					internalMemory.setFromDateCheck(false);
					TouchFlag.m_bMoveStartDownloadLine = true;
					TouchFlag.m_bMoveStopDownloadLine = false;
				}
			}
			// Not an else branch, so a from and a to change can both be handled in one call.
			if(internalMemory.isToDateCheck()) {
				to_time.nHour = To_Hour;
				to_time.nMin = To_Minute;
				to_time.nSec = To_Second;
				to_time.nDay = Prev_TDay;
				to_time.nMonth = Prev_TMonth;
				to_time.nYear = Prev_TYear;
				Calendar To_date = Calendar.getInstance();
				To_date.set(to_time.nYear, to_time.nMonth - 1, to_time.nDay, to_time.nHour, to_time.nMin, to_time.nSec);
				long To_date_time_insec = To_date.getTimeInMillis() / 1000L;
				if(To_date_time_insec >= TouchFlag.diff1 / 1000L && To_date_time_insec <= TouchFlag.diff2 / 1000L) {
					setTime(to_time, false);
					TouchFlag.moveEndFlag();
					internalMemory.getBt().timeout(6);
					String[] lock = { "1", "0" };
					new InternalMemAsynctask().execute(lock);
					internalMemory.setToDateCheck(false);
					TouchFlag.m_bMoveStartDownloadLine = false;
					TouchFlag.m_bMoveStopDownloadLine = true;
				}
			}
		}
		else {
			String Remote_device = getString(R.string.Remote_device_not_connected);
			String Ok=getString(R.string.OK);
			internalMemErrorMsg(internalMemoryContext,Remote_device,Ok);
		}
	}

	/** Pads a number below 10 with a leading zero. */
	private static String pad(int c) {
		// e.g. 7 gives "07" and 12 gives "12".
		if(c >= 10)
			return String.valueOf(c);
		return "0" + String.valueOf(c);
	}

	/**
	 * Sets only the from-time check, so updatedTimeDisplay takes the from branch; removeDialog
	 * makes the picker open on the current from_Hour and from_Minute.
	 */
	public void pickfromtime_scaling(View v) {
		if(Macros.deviceconnected) {
			internalMemory.setFromTimeCheck(true);
			internalMemory.setToTimeCheck(false);
			removeDialog(FROM_TIME_DIALOG_ID);
			showDialog(FROM_TIME_DIALOG_ID);
		}
		else {
			String Remote_device = getString(R.string.Remote_device_not_connected);
			String Ok=getString(R.string.OK);
			internalMemErrorMsg(internalMemoryContext,Remote_device,Ok);
		}
	}

	/**
	 * Sets only the to-time check, so updatedTimeDisplay takes the to branch.
	 */
	public void pickTotime_scaling(View v) {
		if(Macros.deviceconnected) {
			internalMemory.setFromTimeCheck(false);
			internalMemory.setToTimeCheck(true);
			removeDialog(TO_TIME_DIALOG_ID);
			showDialog(TO_TIME_DIALOG_ID);
		}
		else {
			String Remote_device = getString(R.string.Remote_device_not_connected);
			String Ok=getString(R.string.OK);
			internalMemErrorMsg(internalMemoryContext,Remote_device,Ok);
		}
	}

	/**
	 * Moves the start or stop line to the picked time if it lies inside the recorded range
	 * and requests the data size of the new range.
	 */
	private void updatedTimeDisplay() {
		if(Macros.deviceconnected) {
			if(internalMemory.isFromTimeCheck()) {
				// Unlike dateDisplay, the day comes from FDay, FMonth and FYear as last set by
				// setTime, and only hour and minute come from the picker; the stored seconds are
				// kept.
				from_time.nHour = Prev_from_Hour;
				from_time.nMin = Prev_from_Minute;
				from_time.nSec = from_Second;
				from_time.nDay = FDay;
				from_time.nMonth = FMonth;
				from_time.nYear = FYear;
				Calendar From_time = Calendar.getInstance();
				From_time.set(from_time.nYear, from_time.nMonth - 1, from_time.nDay, from_time.nHour, from_time.nMin, from_time.nSec);
				long From_time_insec = From_time.getTimeInMillis() / 1000L;
				// Same inside-range test as dateDisplay; the time checks are not cleared here,
				// because the pick methods set them again before every dialog.
				if(From_time_insec >= TouchFlag.diff1 / 1000L && From_time_insec <= TouchFlag.diff2 / 1000L) {
					setTime(from_time, true);
					TouchFlag.moveStartFlag();
					internalMemory.getBt().timeout(6);
					String[] lock = { "1", "0" };
					new InternalMemAsynctask().execute(lock);
				}
			}
			else if(internalMemory.isToTimeCheck()) {
				to_time.nHour = Prev_To_Hour;
				to_time.nMin = Prev_To_Minute;
				to_time.nSec = To_Second;
				to_time.nDay = TDay;
				to_time.nMonth = TMonth;
				to_time.nYear = TYear;
				Calendar To_time = Calendar.getInstance();
				To_time.set(to_time.nYear, to_time.nMonth - 1, to_time.nDay, to_time.nHour, to_time.nMin, to_time.nSec);
				long To_time_insec = To_time.getTimeInMillis() / 1000L;
				if(To_time_insec >= TouchFlag.diff1 / 1000L && To_time_insec <= TouchFlag.diff2 / 1000L) {
					setTime(to_time, false);
					TouchFlag.moveEndFlag();
					internalMemory.getBt().timeout(6);
					String[] lock = { "1", "0" };
					new InternalMemAsynctask().execute(lock);
				}
			}
		}
	}

	/**
	 * Reads the from (true) or to (false) time from the edit boxes into a 24 hour CTime.
	 */
	public static OhcoCommonHeader.CTime getTime(boolean from_to_flag) {
		String check_pm = "PM";
		String check_am = "AM";
		OhcoCommonHeader.CTime result;
		if(from_to_flag) {
			// The hour box holds e.g. "05  :", so only two characters are parsed. PM adds 12 below
			// noon and AM turns 12 into 0: "05" PM gives 17, "12" PM stays 12, "12" AM gives 0;
			// any other meridiem text leaves the hour as shown.
			String hour = edit_from_hour.getText().toString().substring(0, 2);
			if(edit_from_AM_PM.getText().toString().equals(check_pm)) {
				int hr = Integer.parseInt(hour);
				if(hr < 12)
					hr += 12;
				hour = Integer.toString(hr);
			}
			else if(edit_from_AM_PM.getText().toString().equals(check_am)) {
				int hr = Integer.parseInt(hour);
				if(hr == 12)
					hr = 0;
				hour = Integer.toString(hr);
			}
			from_time.nHour = Integer.parseInt(hour);
			String min = edit_from_min.getText().toString().substring(0, 2);
			from_time.nMin = Integer.parseInt(min);
			// The seconds box holds bare digits, "00" after setTime, so it is parsed whole.
			String sec = edit_from_sec.getText().toString();
			from_time.nSec = Integer.parseInt(sec);
			// A box showing 03 / 11 and a year reads as month 3, day 11 in the US locale and as
			// day 3, month 11 elsewhere.
			String date = edit_from_date.getText().toString();
			String[] temp = date.split("/");
			String firstField = temp[0].trim();
			String secondField = temp[1].trim();
			String year = temp[2].trim();
			// the US format shows the month first
			if(Locale.getDefault().equals(Locale.US)) {
				from_time.nMonth = Integer.parseInt(firstField);
				from_time.nDay = Integer.parseInt(secondField);
				from_time.nYear = Integer.parseInt(year);
			}
			else {
				from_time.nMonth = Integer.parseInt(secondField);
				from_time.nDay = Integer.parseInt(firstField);
				from_time.nYear = Integer.parseInt(year);
			}
			// Returns the shared from_time itself, so a caller that keeps the reference sees later
			// changes made through it.
			result = from_time;
		}
		else {
			// Same parsing for the to boxes, written into to_time.
			String hour = edit_To_hour.getText().toString().substring(0, 2);
			if(edit_To_AM_PM.getText().toString().equals(check_pm)) {
				int hr = Integer.parseInt(hour);
				if(hr < 12)
					hr += 12;
				hour = Integer.toString(hr);
			}
			else if(edit_To_AM_PM.getText().toString().equals(check_am)) {
				int hr = Integer.parseInt(hour);
				if(hr == 12)
					hr = 0;
				hour = Integer.toString(hr);
			}
			to_time.nHour = Integer.parseInt(hour);
			String min = edit_To_min.getText().toString().substring(0, 2);
			to_time.nMin = Integer.parseInt(min);
			String sec = edit_To_sec.getText().toString();
			to_time.nSec = Integer.parseInt(sec);
			String date = edit_To_date.getText().toString();
			String[] temp = date.split("/");
			String firstField = temp[0].trim();
			String secondField = temp[1].trim();
			String year = temp[2].trim();
			// the US format shows the month first
			if(Locale.getDefault().equals(Locale.US)) {
				to_time.nMonth = Integer.parseInt(firstField);
				to_time.nDay = Integer.parseInt(secondField);
				to_time.nYear = Integer.parseInt(year);
			}
			else {
				to_time.nMonth = Integer.parseInt(secondField);
				to_time.nDay = Integer.parseInt(firstField);
				to_time.nYear = Integer.parseInt(year);
			}
			result = to_time;
		}
		return result;
	}

	/**
	 * Shows the given time in the from (true) or to (false) edit boxes in 12 hour format.
	 */
	public static void setTime(OhcoCommonHeader.CTime m_time, boolean from_to_flag) {
		if(from_to_flag) {
			// The meridiem and from_Hour come from the 24-hour value before m_time is rewritten to
			// 12-hour form: 17 gives PM, from_Hour 17 and a shown hour of 05; 0 gives AM and a
			// shown 12; 12 gives PM and stays 12.
			if(m_time.nHour >= 12)
				from_meridiem = "PM";
			else
				from_meridiem = "AM";
			from_Hour = m_time.nHour;
			if(m_time.nHour > 12) {
				m_time.nHour -= 12;
			}
			else if(m_time.nHour == 0) {
				m_time.nHour = 12;
			}
			else if(m_time.nHour < 0) {
				// negative hour: step back to the previous day
				if(from_meridiem.equals("AM"))
					from_meridiem = "PM";
				else
					from_meridiem = "AM";
				m_time.nHour += 12;
				if(m_time.nDay != 1) {
					m_time.nDay--;
				}
				else if(m_time.nMonth != 1) {
					m_time.nMonth--;
					if(m_time.nMonth == 2) {
						if(m_time.nYear % 4 == 0 && (m_time.nYear % 100 != 0 || m_time.nYear % 400 == 0))
							m_time.nDay = 29;
						else
							m_time.nDay = 28;
					}
					else if(m_time.nMonth != 1 && m_time.nMonth != 3 && m_time.nMonth != 5 && m_time.nMonth != 7
							&& m_time.nMonth != 8 && m_time.nMonth != 10 && m_time.nMonth != 12) {
						m_time.nDay = 30;
					}
					else {
						m_time.nDay = 31;
					}
				}
				else {
					m_time.nDay = 31;
					m_time.nMonth = 12;
					m_time.nYear--;
				}
			}
			// The seconds are kept in from_Second, but the box always shows 00.
			from_Second = m_time.nSec;
			from_Minute = m_time.nMin;
			edit_from_hour.setText(pad(m_time.nHour) + "  :");
			edit_from_min.setText(pad(from_Minute) + "  :");
			edit_from_sec.setText("00");
			edit_from_AM_PM.setText(from_meridiem);
			// FDay, FMonth and FYear take the date as shown, after any step back to the previous
			// day.
			FDay = m_time.nDay;
			FMonth = m_time.nMonth;
			FYear = m_time.nYear;
			if(Locale.getDefault().equals(Locale.US))
				edit_from_date.setText(pad(m_time.nMonth) + "   /   " + pad(m_time.nDay) + "   /   " + m_time.nYear);
			else
				edit_from_date.setText(pad(m_time.nDay) + "   /   " + pad(m_time.nMonth) + "   /   " + m_time.nYear);
		}
		else {
			Log.i(TAG+".setTime", "in the else part of set time");
			if(m_time.nHour >= 12)
				To_meridiem = "PM";
			else
				To_meridiem = "AM";
			// To_Hour keeps the 24-hour value that the to time picker is opened with.
			To_Hour = m_time.nHour;
			if(m_time.nHour > 12)
				m_time.nHour -= 12;
			else if(m_time.nHour == 0)
				m_time.nHour = 12;
			edit_To_hour.setText(pad(m_time.nHour) + "  :");
			To_Minute = m_time.nMin;
			edit_To_min.setText(pad(To_Minute) + "  :");
			To_Second = m_time.nSec;
			edit_To_sec.setText("00");
			edit_To_AM_PM.setText(To_meridiem);
			TDay = m_time.nDay;
			TMonth = m_time.nMonth;
			TYear = m_time.nYear;
			if(Locale.getDefault().equals(Locale.US))
				edit_To_date.setText(pad(m_time.nMonth) + "   /   " + pad(m_time.nDay) + "   /   " + m_time.nYear);
			else
				edit_To_date.setText(pad(m_time.nDay) + "   /   " + pad(m_time.nMonth) + "   /   " + m_time.nYear);
			// With a link, the first to-side display after onCreate starts the connect task once
			// through sendRequest; startsendrequest is cleared here and by any spinner selection.
			if(startsendrequest && Macros.deviceconnected) {
				sendRequest();
				startsendrequest = false;
			}
		}
	}

	public static void sendRequest() {
		// Static entry point without an activity instance, so the task is created on the shown activity kept in cntxt.
		// Setting Send_request_flag makes InternalConnectTask only refresh power settings and the
		// summary over the current link instead of reconnecting.
		Log.i(TAG+".sendRequest", "send_request");
		if(Macros.deviceconnected) {
			Send_request_flag = true;
			String[] lock = { "1", "0" };
			((InternalMemoryActivity) cntxt).new InternalConnectTask().execute(lock);
		}
	}

	/**
	 * Runs on a task's background thread and reports only through flags. Lock -1 marks the bean
	 * not responding, 2 sets imdeviceLock, 0 sends the summary request; any other lock result
	 * changes no flag. Failures go to Init_download_notresponding when firsttimereq is true and to
	 * the bean otherwise.
	 */
	public static void dataSummary(short devicelock,short devicelockflag,boolean firsttimereq){
		
		byte[] response=null;
		short datalength;
		imdeviceLock = false;
		int lockresult = LockCommand.lockDevice(devicelock,devicelockflag);
		if(lockresult == -1)
			internalMemory.setNotResponing(true);
		else if(lockresult == 2) {
			imdeviceLock = true;
		}
		else if(lockresult == 0){
			response = internalMemory.getBt().sendDataSummaryReq(MainActivity.odin[MainActivity.device_scan]);
			datalength = internalMemory.getBt().receivedLength();
			Log.i("InternalMemoryActivity. sendDataSummaryReq datalength",Integer.toString(datalength));
			// Only a first reply of 32 bytes is parsed and followed by more reads; any other
			// length counts as a failure.
			if(datalength==32){
				internalMemory.getOhcop().parseData(response, datalength);
				Log.i("sendDataSummaryReq internalMemory.getOhcop().m_BodyLen ",Long.toString(OhcoParser.m_BodyLen));
				Log.i("sendDataSummaryReq internalMemory.getOhcop().m_u32FinBodyLen ",Long.toString(internalMemory.getOhcop().m_u32FinBodyLen));

				// read until the whole summary body has been received
				while(OhcoParser.m_BodyLen != internalMemory.getOhcop().m_u32FinBodyLen){
					response = internalMemory.getBt().btRead();
					datalength = internalMemory.getBt().receivedLength();
					Log.v("Inside while datalength",Integer.toString(datalength));
					// A read of 0 bytes loops again without parsing; only -1 ends the loop early.
					if(datalength>0) {
						internalMemory.getOhcop().parseData(response, datalength);
						
					}else if(datalength == -1 ) {
						Log.v("Inside while datalength",Integer.toString(datalength));
						if(firsttimereq) {
							Init_download_notresponding = true;
							break;
						}
						else{
							internalMemory.setNotResponing(true);
							break;
						}
					}
				}
			}else{
				if(firsttimereq){
					Init_download_notresponding = true;
				}
				else
					internalMemory.setNotResponing(true);
			}
		}
	}
	/**
	 * Runs on the thread of the bean's shutdown handler and shows its dialogs itself. On 2 it asks
	 * whether to disconnect the other user, and Yes calls this method again with force 1; No
	 * leaves the device as it is.
	 */
	void shutdownLock(short devicelock,short devicelockflag, final Context context) {
		int lockresult = LockCommand.lockDevice(devicelock,devicelockflag);
		
		if(lockresult == -1) {
			String Remote_device = getString(R.string.A_1750_Shut_Down_failure);
			String Ok=getString(R.string.OK);
			internalMemErrorMsg(InternalMemoryActivity.this,Remote_device,Ok);
		} else if(lockresult == 2) { 	
			AlertDialog.Builder alertbox = new AlertDialog.Builder(context);		                          
			alertbox.setIcon(R.drawable.harald);	
			alertbox.setTitle("PowerView");
			String message=internalMemoryContext.getString(R.string.The_Recorder_is_being_used_by);
			message+=" "  +  internalMemory.getOhcop().errorDeviceName;
			message+="." +internalMemoryContext.getString(R.string.Do_you_want_to_disconnect_this_user);
			alertbox.setMessage(message);
			alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						short devicelock=1, devicelockflag=1;
						shutdownLock(devicelock,devicelockflag,context);
						arg0.dismiss();
					}          
			});
                   
			alertbox.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
			});
			final AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500, 300);
		}
		else if(lockresult == 0) {
			// A 32-byte reply with status 0 closes the socket, marks the link down and the
			// shutdown received, and clears the saved name; any other status or length unlocks the
			// device and reports failure.
			byte[] response = internalMemory.getBt().sendShutDownMsg(MainActivity.odin[MainActivity.device_scan],0);
			short datalength = internalMemory.getBt().receivedLength();
			if(datalength==32){
				internalMemory.getOhcop().parseData(response, datalength);
				if(OhcoParser.m_Status == 0){ // shutdown done
					internalMemory.getBt().closesoc();
					Log.i(TAG+".Shutdown","shutdown done");
					Macros.deviceconnected = false;
					Macros.Shutdown_received = true;
					Macros.Spinnerestore="";
					Send_request_flag = false;
					// The boxes go back to a fixed placeholder time and date, the size to 0, and
					// the graph is redrawn.
					memorysize.setText("0");
					edit_from_hour.setText(pad(5)+" :");
					edit_from_min.setText(pad(30)+" :");
					edit_from_sec.setText(pad(0));
					edit_from_AM_PM.setText("AM");
					edit_from_date.setText(pad(1)+"   /   "+pad(1)+"   /   "+1970);
	                         
					edit_To_hour.setText(pad(5)+" :");
					edit_To_min.setText(pad(30)+" :");
					edit_To_sec.setText(pad(0));
					edit_To_AM_PM.setText("AM");
					edit_To_date.setText(pad(1)+"   /   "+pad(1)+"   /   "+1970);
					
					imspinner_edit.setText(Macros.Spinnerestore);
					memView.invalidate();
				}
				else{
					LockCommand.unLockDevice((short) 0, (short) 0);
					String Remote_device = getString(R.string.A_1750_Shut_Down_failure);
					String Ok=getString(R.string.OK);
					internalMemErrorMsg(InternalMemoryActivity.this,Remote_device,Ok);
				}
			}else{
				LockCommand.unLockDevice((short) 0, (short) 0);
				String Remote_device = getString(R.string.A_1750_Shut_Down_failure);
				String Ok=getString(R.string.OK);
				internalMemErrorMsg(InternalMemoryActivity.this,Remote_device,Ok);
			}
		}
	}
	/**
	 * Background part of a snapshot; results go to flags that SnapshotTask.onPostExecute reads: -1
	 * sets snapshotNotResponding, 2 sets alertDialog, and 0 sends the request and unlocks
	 * afterwards.
	 */
	private void snapshotLock(short devicelock,short devicelockflag, final Context context){
		int lockresult = LockCommand.lockDevice(devicelock,devicelockflag);
		boolean unlockresult;
		if(lockresult == -1) {
			snapshotNotResponding = true;
		} else if(lockresult == 2) { 	
			alertDialog = true;
		} else if(lockresult == 0) {
			byte[] response = internalMemory.getBt().sendSnapshot(MainActivity.odin[MainActivity.device_scan]);
			short datalength = internalMemory.getBt().receivedLength();
			Log.i("InternalMemoryActivity. sendSnapshot datalength",Integer.toString(datalength));
			if(datalength>0)
			{
				// A 20-byte reply unlocks the device without parsing. Any other positive length is
				// parsed and unlocks the device. Without the snapshot received it is also reported
				// as no answer.
				if(datalength==20){
					unlockresult = LockCommand.unLockDevice((short) 0, (short) 0);
					if(!unlockresult)
						snapshotNotResponding = true;
				}
				else{
					internalMemory.getOhcop().parseData(response, datalength);
					if(OhcoParser.snapshotreceived){
						Log.v(TAG+".SnapShot","received snapshot data");
						OhcoParser.snapshotreceived = false;
						unlockresult = LockCommand.unLockDevice((short) 0, (short) 0);
						if(!unlockresult)
							snapshotNotResponding = true;
					}
					else {
						LockCommand.unLockDevice((short) 0, (short) 0);
						snapshotNotResponding = true;
					}
				}
			} else {
				LockCommand.unLockDevice((short) 0, (short) 0);
				snapshotNotResponding = true;
			}
		}
	}
	/**
	 * oneTimeSDReq blocks repeated taps until the error popup closes or WriteAsyncTask finishes;
	 * TouchFlag.onButtonWritetoSD must return 100 for the write task to start, and any other value
	 * selects a message in showErrorDialog.
	 */
	public void writeToSD(View v){
		if(oneTimeSDReq) {
			oneTimeSDReq = false;
			TouchFlag.internalMemoryRequestDataSize();
			int sd_card_result;
			sd_card_result= TouchFlag.onButtonWritetoSD();
			if(sd_card_result!=100){
				showErrorDialog(sd_card_result);
			}else{
				new WriteAsyncTask().execute(new Integer[] { 1, 2,3, 4 });
			}
		}
	}
	public void showErrorDialog(int sd_card_result){
		AlertDialog.Builder alertbox = new AlertDialog.Builder(InternalMemoryActivity.this);		                          
		String result = null;
		Log.v("Show_dialog",Integer.toString(sd_card_result));
		// -8, 0, 1 and 2 have their own messages; any other code shows the not-connected text like
		// 0 and restores the name box.
		switch(sd_card_result){
			case -8:
					result = getString(R.string.No_SD_card_Inserted);
					break;
			case 0:
					result = getString(R.string.Remote_device_not_connected);
					imspinner_edit.setText(Macros.Spinnerestore);
					break;
			case 1:
					result = getString(R.string.Cannot_write_the_data);
					break;
			case 2:
					result = getString(R.string.No_Data_Available_In_Selected_Range);
					break;
			default :
					result = getString(R.string.Remote_device_not_connected);
					imspinner_edit.setText(Macros.Spinnerestore);
					break;
		}
		alertbox.setTitle("PowerView");
		alertbox.setIcon(R.drawable.harald);	
		alertbox.setMessage(result);
		alertbox.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					oneTimeSDReq = true;
					arg0.dismiss();
				}           
		});
		// Back or a touch outside closes the popup too, and re-enables writeToSD the same way.
		alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					oneTimeSDReq = true;
				}
		});
		final AlertDialog alertDialog = alertbox.create();
		alertDialog.show();
		alertDialog.getWindow().setLayout(500, 300);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The graph timers are cancelled together whenever mTimer is set, and startNew makes
		// onStart rebuild the screen.
		vt.getDrawingCache();
		vt.setDrawingCacheEnabled(false);
		if(qa_live != null)
			qa_live.dismiss();
		if(qa_menu != null)
			qa_menu.dismiss();
		if(TouchFlag.mTimer != null) {
			TouchFlag.mTimer.cancel();
			TouchFlag.secTimer.cancel();
			TouchFlag.mTimer = null;
			TouchFlag.secTimer = null;
		}
		startNew = true;
		// With a live link and no shutdown, requests stop and the graph is either reset for a
		// normal leave or kept for the SD screen; the parser counters are reset in both cases so
		// the next download starts from an empty parser.
		if(Macros.deviceconnected && !Macros.Shutdown_received) {
			NomoreRequest = true;
			if(internalMemory.getDeviceDiscovery().deviceDisc.isRegisterFlag())
				internalMemory.getDeviceDiscovery().deviceDisc.setRegisterFlag(false);
			datasummaryflag = false;
			datamsgsize = false;
			if(!callsdmem) {
				DrawAnnotation.deleteRmsDataList();
				DrawAnnotation.deleteAnnotFlagsList();
				GraphCtrl.deleteAnnotFlagsList();
				TouchFlag.initflag = true;
				TouchFlag.m_bMoveStartDownloadLine = false;
				TouchFlag.m_bMoveStopDownloadLine = false;
				TouchFlag.movestartflag = true;
				TouchFlag.moveendflag = true;
				TouchFlag.start_mPosX = 1;
				TouchFlag.stop_mPosX = 576;
				callsdmem = false;
				TouchFlag.one_time_flag = true;
				TouchFlag.mousemove_xpos = 0;
				TouchFlag.startflagpoint = 0;
				TouchFlag.mousemove_ypos = 0;
				TouchFlag.endflagpoint = 0;
				// Unregistering a receiver that is not registered throws IllegalArgumentException;
				// it is caught and the reference cleared.
				try {
					if(TouchFlag.Touchreceiver != null)
						unregisterReceiver(TouchFlag.Touchreceiver);
				} catch(IllegalArgumentException e) {
					Log.i(TAG, "epicReciver is already unregistered");
					TouchFlag.Touchreceiver = null;
				}
			}
			else {
				// keep the downloaded data while the SD memory screen is shown
				datamsgsize = true;
				TouchFlag.initflag = false;
				TouchFlag.movestartflag = false;
				TouchFlag.moveendflag = false;
				TouchFlag.one_time_flag = true;
				TouchFlag.mouse_move_flag = false;
				TouchFlag.ChangeStartFlag = true;
				TouchFlag.ChangeStopFlag = true;
				// The current mouse-move positions are copied into the flag points before leaving.
				TouchFlag.startflagpoint = TouchFlag.mousemove_xpos;
				TouchFlag.endflagpoint = TouchFlag.mousemove_ypos;
			}
			// When BatteryLow.shutDownLive is set the socket is closed and the link marked down as
			// well.
			if(BatteryLow.shutDownLive) {
				Log.v(TAG+".onPause", "Close Socket Exit.................");
				internalMemory.getBt().closesoc();
				Macros.deviceconnected = false;
			}
			OhcoParser.m_BytesRemaining = 0;
			OhcoParser.m_BytesExtracted = 0;
			OhcoParser.m_Datasize = 0;
			OhcoParser.tempDataSize = 0;
			OhcoParser.m_bResetParser = true;
			Log.i(TAG+".onPause", "Internal_Memory Pause");
		}
		else {
			// Without a link, or after a shutdown, the graph is always reset and the link marked
			// down; the touch receiver stays registered only when the SD screen was opened.
			DrawAnnotation.deleteRmsDataList();
			DrawAnnotation.deleteAnnotFlagsList();
			GraphCtrl.deleteAnnotFlagsList();
			TouchFlag.initflag = true;
			TouchFlag.m_bMoveStartDownloadLine = false;
			TouchFlag.m_bMoveStopDownloadLine = false;
			TouchFlag.movestartflag = true;
			TouchFlag.moveendflag = true;
			TouchFlag.start_mPosX = 1;
			TouchFlag.stop_mPosX = 576;
			TouchFlag.one_time_flag = true;
			TouchFlag.mousemove_xpos = 0;
			TouchFlag.startflagpoint = 0;
			TouchFlag.mousemove_ypos = 0;
			TouchFlag.endflagpoint = 0;
			Macros.deviceconnected = false;
			if(!callsdmem) {
				try {
					if(TouchFlag.Touchreceiver != null)
						unregisterReceiver(TouchFlag.Touchreceiver);
				} catch(IllegalArgumentException e) {
					Log.i(TAG, "epicReciver is already unregistered");
					TouchFlag.Touchreceiver = null;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A task still running would otherwise update views and show its dialogs on a screen
		// that is gone.
		if(connectTask != null)
			connectTask.cancel(true);
		if(memTask != null)
			memTask.cancel(true);
	}

	@Override
	public void onBackPressed() {
		// Returns RESULT_OK, so a parent screen of this class does not finish on a canceled result
		// in its onActivityResult.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG+".onResume", "Resume");
		// Restores the name box and reloads the default preferences into MainActivity.prefs on
		// each return.
		imspinner_edit.setText(Macros.Spinnerestore);
		MainActivity.prefs = PreferenceManager.getDefaultSharedPreferences(internalMemoryContext);
	}

	/**
	 * Shows the error once, marks the device as disconnected and closes the socket when the popup is closed.
	 */
	public static void internalMemErrorMsg(Context popcntxt, String Remote_device, String Ok) {
		try {
			Log.i(TAG+".internalMemErrorMsg", "Remote_device_not_responding");
			// Macros.one_time_error lets only one popup be open at a time; OK and cancel both
			// re-arm it, reset the parser counters and close the socket, and so does any exception
			// thrown while building or showing the popup.
			if(Macros.one_time_error) {
				Macros.one_time_error = false;
				Macros.deviceconnected = false;
				AlertDialog.Builder alertbox = new AlertDialog.Builder(popcntxt);
				alertbox.setIcon(R.drawable.harald);
				alertbox.setTitle("PowerView");
				alertbox.setMessage(Remote_device);
				alertbox.setNeutralButton(Ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
							Macros.one_time_error = true;
							Macros.deviceconnected = false;
							OhcoParser.m_BytesRemaining = 0;
							OhcoParser.m_Datasize = 0;
							OhcoParser.tempDataSize = 0;
							OhcoParser.m_bResetParser = true;
							TouchFlag.init_gesture = true;
							Macros.Spinnerestore = "";
							Log.v(TAG+".internalMemErrorMsg", "Before  closing the socket");
							// The socket is closed through a new NativeL2Cap object rather than
							// the bean's link.
							NativeL2Cap bt = new NativeL2Cap();
							bt.closesoc();
							Log.v("POPUP", "After  closing the socket");
							imspinner_edit.setText(Macros.Spinnerestore);
						}
				});
				alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							Macros.one_time_error = true;
							Macros.deviceconnected = false;
							OhcoParser.m_BytesRemaining = 0;
							OhcoParser.m_Datasize = 0;
							OhcoParser.tempDataSize = 0;
							OhcoParser.m_bResetParser = true;
							TouchFlag.init_gesture = true;
							Macros.Spinnerestore = "";
							Log.v(TAG+".internalMemErrorMsg", "Before  closing the socket");
							NativeL2Cap bt = new NativeL2Cap();
							bt.closesoc();
							Log.v("POPUP", "After  closing the socket");
							imspinner_edit.setText(Macros.Spinnerestore);
						}
				});
				final AlertDialog alertDialog = alertbox.create();
				alertDialog.show();
				alertDialog.getWindow().setLayout(500, 300);
			}
		} catch(Exception e) {
			Macros.one_time_error = true;
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// After a pause, a normal return runs onCreate again with the last saved bundle,
		// rebuilding every view and listener; a return from the SD screen only recreates the
		// progress dialog and finds the spinner and name box again.
		if(startNew) {
			startNew = false;
			if(!callsdmem) {
				onCreate(killState);
			}
			else {
				im_progressDialog = new ProgressDialog(this);
				spinner = (NoDefaultSpinner)findViewById(R.id.spinner);
				imspinner_edit = (EditText)findViewById(R.id.spinner_edit);
				callsdmem = false;
			}
		}
		// Battery flags are reset and BatteryLow.ShutdownReceiver is registered for two actions;
		// the single unregister call in onStop removes both registrations.
		BatteryLow.BatteryChargeFlag = false;
		BatteryLow.BatteryExitFlag = false;
		BatteryLow.onetime_Btrywrng = true;
		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter("android.intent.action.ACTION_SHUTDOWN"));
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Kept so onStart can pass it to onCreate when it rebuilds the screen.
		killState = savedInstanceState;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Paired with the registration in onStart.
		unregisterReceiver(BatteryLow.ShutdownReceiver);
	}

	/**
	 * Runs snapshotLock off the main thread while snapshotprogress is shown, then reports on the
	 * main thread: first the in-use prompt, whose Yes starts a new task with force 1, then the
	 * no-answer popup.
	 */
	class SnapshotTask extends AsyncTask<Integer, String, Long> {
		/** Force flag sent with the lock request; 1 after the user agrees to disconnect the other user. */
		short force = 0;
		protected Long doInBackground(Integer... time) {	
			OhcoParser.snapshotreceived = false;
			Snapshot_Request_received=true;
			Log.v(TAG+".SnapShot","sent snapshot request");
			short lock = 1;
			snapshotLock(lock,force,internalMemoryContext);
			return null;
		}
		protected void onPreExecute() {
			// snapshotprogress is built by the confirmation's OK handler and must exist before
			// execute.
			snapshotprogress.show();
		}
		protected void onPostExecute(Long time) {
			
			snapshotprogress.dismiss();
			if(alertDialog){
				alertDialog = false;
				AlertDialog.Builder alertbox = new AlertDialog.Builder(internalMemoryContext);		                          
				alertbox.setIcon(R.drawable.harald);	
				alertbox.setTitle("PowerView");
				String message=internalMemoryContext.getString(R.string.The_Recorder_is_being_used_by);
				message+=" "  +  internalMemory.getOhcop().errorDeviceName;
				message+="." +internalMemoryContext.getString(R.string.Do_you_want_to_disconnect_this_user);
				alertbox.setMessage(message);
				alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						SnapshotTask retry = new SnapshotTask();
						retry.force = 1;
						retry.execute(new Integer[] { 1, 2,3, 4 });
						arg0.dismiss();
					}          
				});
				alertbox.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				}); 
				final AlertDialog alertDialog = alertbox.create();
				alertDialog.show();
				alertDialog.getWindow().setLayout(500, 300);
			}
			if(snapshotNotResponding) {
				String Remote_device = getString(R.string.Remote_Device_Not_Responding);
				String Ok=getString(R.string.OK);
				internalMemErrorMsg(InternalMemoryActivity.this,Remote_device,Ok);
				snapshotNotResponding = false;
			}
		}
	}
	/**
	 * Requests the size of the data between TouchFlag.starttime and endtime. The parameters are
	 * lock and force as strings, {"1","0"} normally and {"1","1"} after the user agreed to
	 * disconnect the other user. A reply other than 32 bytes unlocks and counts as no answer; a
	 * 32-byte reply is parsed and the device unlocked.
	 */
	public class InternalMemAsynctask extends AsyncTask<String, String, Long> {
		protected Long doInBackground(String... paramss) {
			short devicelock = (short) Integer.parseInt(paramss[0]);
			short devicelockflag = (short) Integer.parseInt(paramss[1]);
			imdeviceLock = false;
			int lockresult = LockCommand.lockDevice(devicelock,devicelockflag);
			if(lockresult == -1)
				imNotResponding = true;
			else if(lockresult == 2) {
				imdeviceLock = true;
			}
			else if(lockresult == 0)
			{
				byte[] response =internalMemory.getBt().sendMsgDataSize(MainActivity.odin[MainActivity.device_scan],TouchFlag.starttime,TouchFlag.endtime);
				short datalength = internalMemory.getBt().receivedLength();
				Log.v("Internal_memory_RequestDataZize",Integer.toString(datalength));
			
				if(datalength!=32){
					devicelock = 0;
					devicelockflag = 0;
					LockCommand.unLockDevice(devicelock,devicelockflag);
					imNotResponding = true;
				}else{
					internalMemory.getOhcop().parseData(response, datalength);
					devicelock = 0;
					devicelockflag = 0;
					boolean unlockresult = LockCommand.unLockDevice(devicelock,devicelockflag);
					if(!unlockresult)
						imNotResponding = true;
				}
			}
			return null;
		}
		protected void onProgressUpdate(String... values) {
			im_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			im_progressDialog.setMessage(getString(R.string.Please_Wait));
			im_progressDialog.setCancelable(false);
			im_progressDialog.show();
		}
		protected void onPreExecute() {
			// Kept for onDestroy to cancel; starting another task replaces the reference, so only
			// the newest one is cancelled.
			memTask = this;
			im_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			im_progressDialog.setMessage(getString(R.string.Please_Wait));
			im_progressDialog.setCancelable(false);
			im_progressDialog.show();
		}
		protected void onPostExecute(Long time) {
			
			// Order of outcomes: locked by another user first, then no answer, then success.
			// imdeviceLock is reset by No or at the start of the next doInBackground, not here.
			if(imdeviceLock){
				im_progressDialog.dismiss();
				
				AlertDialog.Builder alertbox = new AlertDialog.Builder(internalMemoryContext);		                          
				alertbox.setIcon(R.drawable.harald);	
				alertbox.setTitle("PowerView");
				String message=internalMemoryContext.getString(R.string.The_Recorder_is_being_used_by);
				message+=" "  +  internalMemory.getOhcop().errorDeviceName;
				message+="." +internalMemoryContext.getString(R.string.Do_you_want_to_disconnect_this_user);
				alertbox.setMessage(message);
				alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							String[] param = {"1","1"};
							// Yes retries the whole request with force 1.
							new InternalMemAsynctask().execute(param);
							arg0.dismiss();
						}          
				});
				alertbox.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
							imdeviceLock = false;
						}
				}); 
				final AlertDialog alertDialog = alertbox.create();
				alertDialog.show();
				alertDialog.getWindow().setLayout(500, 300);
			}
			else if(imNotResponding){
				im_progressDialog.dismiss();
				imNotResponding = false;
				String Remote_device = "Remote Device Not Responding";
				String Ok="OK";
				internalMemErrorMsg(InternalMemoryActivity.this,Remote_device,Ok);
			}
			else{
				// e.g. an in-use size of 2500 shows as 2.5 in the size box.
				memory_data_size = OhcoParser.m_InuseSize;
				displayMemorySize(); // Display the memory size
				im_progressDialog.dismiss();
				onetimeflag = true;
				memView.invalidate();
			}
		}
	}
	/**
	 * Background read of the SD directory into Macros' name, date and size arrays, whose first 50
	 * entries are cleared first; when no read failed and Macros.stop_popup was not set,
	 * SdMemoryActivity is started straight from the background thread.
	 */
	class WriteAsyncTask extends AsyncTask<Integer, String, Long> {
		protected Long doInBackground(Integer... time) {	
			Intent intent  = new Intent(InternalMemoryActivity.this,SdMemoryActivity.class);
			callsdmem = true;
			Macros.stop_popup = false;
			error = false;
			NativeL2Cap bt =new NativeL2Cap();
			OhcoParser ohcop =new OhcoParser();
			if(Macros.deviceconnected) {
				Arrays.fill(Macros.SD_filename, 0, 50, "");
				Arrays.fill(Macros.SD_filedate, 0, 50, "");
				Arrays.fill(Macros.SD_filesize, 0, 50, "");
				byte[] byte_rcv =null;
				Log.i(TAG+".sendDataRequest","Before Sending SD req");
				Log.i(TAG+".sendDataRequest",MainActivity.odin[MainActivity.device_scan]);
				// A 32-byte directory reply is parsed and OhcoParser.m_NumFiles then sets the loop
				// count; each file takes up to two more reads, each parsed when positive. A -1
				// sets error but the loop still fills each entry from the values the parser holds.
				byte_rcv = bt.sendSdDirReq(MainActivity.odin[MainActivity.device_scan]);
				short byte_snt_wrt =bt.receivedLength();
				Log.i(TAG+".sendDataRequest",Integer.toString(byte_snt_wrt));
				
				if(byte_snt_wrt == -1) {
					error = true;
				} else if(byte_snt_wrt == 32) {
					ohcop.parseData(byte_rcv,byte_snt_wrt);
					for(int i=0;i<OhcoParser.m_NumFiles;i++) {
						
						byte_rcv = bt.btRead();
						byte_snt_wrt = bt.receivedLength();
						if(byte_snt_wrt == -1) {
							error = true;
						}
						else  if(byte_snt_wrt > 0){
							ohcop.parseData(byte_rcv,byte_snt_wrt);
							byte_rcv = bt.btRead();
							byte_snt_wrt = bt.receivedLength();
							if(byte_snt_wrt == -1) {
								error = true;
							}
							else  if(byte_snt_wrt > 0){
								ohcop.parseData(byte_rcv,byte_snt_wrt);
							}
						}
						Macros.SD_filename[i] = OhcoParser.m_SD_Strname;
						float file_size;
						// Sizes above 1000000 are divided by 1e6 and smaller ones by 1000; e.g.
						// 2500000 gives 2.5 and 750000 gives 750.0.
						if(OhcoParser.m_FileSize>1000000L){
							file_size = (float) (OhcoParser.m_FileSize/1e6);
						}
						else
							file_size =  (float) (OhcoParser.m_FileSize/1000.0);
						Macros.SD_filesize[i] = String.valueOf( file_size);
					
						StringBuilder temp = new StringBuilder();
						// The date has no zero padding and follows the same month-first rule for
						// the US locale as the date boxes.
						if(Locale.getDefault().equals(Locale.US))
							temp.append(ohcop.Temp_IM_time.nMonth).append("/").append(ohcop.Temp_IM_time.nDay).append("/").append(ohcop.Temp_IM_time.nYear);
						else
							temp.append(ohcop.Temp_IM_time.nDay).append("/").append(ohcop.Temp_IM_time.nMonth).append("/").append(ohcop.Temp_IM_time.nYear);
						Macros.SD_filedate[i] = temp.toString();
					}
				} 
			}
			
			if(!Macros.stop_popup){
				if(!error) {
					String Activity_name = "sd_memorywrite";
					intent.putExtra("SD_Memory", Activity_name);//sending string extra with the intent
					startActivity(intent);
				}
			}
			return null;
		}
		protected void onProgressUpdate(String... values) {		
		}
		protected void onPreExecute() {
			writedialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			writedialog.setMessage(getString(R.string.Please_Wait));
			writedialog.setCancelable(false);
			writedialog.show();
		}
		protected void onPostExecute(Long time) {
			writedialog.dismiss();
			// Re-arms writeToSD whatever the outcome.
			oneTimeSDReq = true;
			if(error) {
				String Remote_device = getString(R.string.Remote_Device_Not_Responding);
				String Ok= getString(R.string.OK);
				internalMemErrorMsg(internalMemoryContext,Remote_device,Ok);
			}
		}
	}
	
	/**
	 * e.g. a memory_data_size of 1234 shows 1.234; progupdate and TouchFlag.stoptimer are set
	 * after the boxes are updated, and any exception, such as views not yet created, is only
	 * logged.
	 */
	public static void displayMemorySize() {
		try {
			imspinner_edit.setText(Macros.Spinnerestore);
			size = (float) (memory_data_size/1000.0);
			memorysize.setText(String.valueOf(size)); 
			progupdate = true;
			TouchFlag.stoptimer=true;
			Log.v(TAG+".displayMemorySize","display_memorysize function completed");
		}
		catch(Exception e) {
			Log.e(TAG+".displayMemorySize","display_memorysize");
		}
	}
	public void stopData(){
	}

	/**
	 * Only the status value is used: 0 flags password protection, 1 opens the password screen and
	 * marks the link down, and 2 or any other value sets a refusal flag on the bean that
	 * InternalConnectTask checks right after this call.
	 */
	public void OnGetMessageFromProtocol(int type, int data) {
		switch (data) {
		case 0:
			PasswordProtectionActivity.passwordProtection = true;
			break;
		case 1:
			MainActivity.passwordact=true;
			Macros.deviceconnected = false;
			Intent intent = new Intent(InternalMemoryActivity.this,PasswordProtectionActivity.class);
			String Activityname = "InternalMemoryActivity";
			intent.putExtra("calltoPassword", Activityname);//sending string extra with the intent
			startActivityForResult(intent,1);
			break;
		case 2:
			internalMemory.setMaximumConnection(true);
			break;
		default:
			internalMemory.setInavlidStatus(true);
			break;
		}
	}

	/**
	 * doInBackground picks one of three modes: Send_request_flag refreshes power settings and the
	 * summary over the open link; a pending imdeviceLock retries the summary with force 1;
	 * otherwise it connects to the device at the stored spinner position and runs the who-am-I,
	 * password, power settings and summary exchanges after resetting graph and parser state.
	 */
	public class InternalConnectTask extends AsyncTask<String, String, Long> {

		@Override
		protected void onPreExecute() {
			// Kept for onDestroy to cancel; a newer task replaces the reference.
			connectTask = this;
		}

		@Override
		protected Long doInBackground(String... params) {
			// First mode: a -1 reply marks the first download as failed; otherwise the summary is
			// read as a first request, so its failures also go to Init_download_notresponding.
			if(Send_request_flag) { 
				Send_request_flag = false;
				internalMemory.getBt().sendPowerSettingsReqMsg(MainActivity.odin[MainActivity.device_scan]);
				short datalength = internalMemory.getBt().receivedLength();
				Log.i("After sendPowerSettingsReqMsg datalength ",Integer.toString(datalength));
				if(datalength == -1) {
					Init_download_notresponding = true;
				} else {
					short devicelock = 1 , devicelockflag = 0;
					dataSummary(devicelock,devicelockflag,true);
				}
			} else if(imdeviceLock){		
				imdeviceLock = false;
				short devicelock = 1 , devicelockflag = 1;
				dataSummary(devicelock,devicelockflag,true);
			} else {
				// e.g. stored row 3 is device index 1, used for the name, the address array and
				// the stored password flag.
				int pos =internalMemory.getImGlobalSpinnerPos();
				Macros.devicename = MainActivity.odin[pos - 2];
				MainActivity.device_scan = pos - 2;
				OhcoParser.m_Password_required = MainActivity.password_arr[MainActivity.device_scan];
				int intpwd_hold = 0;
				String intprog = Integer.toString(intpwd_hold);
				// Progress "0" shows the download spinner on the main thread unless a refusal flag
				// is still set.
				publishProgress(intprog);
				OhcoParser.m_BytesRemaining =0;
				OhcoParser.m_Datasize =0;
				OhcoParser.m_BytesExtracted =0;
				OhcoParser.tempDataSize =0;
				OhcoParser.m_bResetParser=true;
				DrawAnnotation.deleteRmsDataList();
				DrawAnnotation.deleteAnnotFlagsList();
				GraphCtrl.deleteAnnotFlagsList();
				TouchFlag.initflag = true;
				TouchFlag.m_bMoveStartDownloadLine = false;
				TouchFlag.m_bMoveStopDownloadLine = false;
				TouchFlag.movestartflag = true;
				TouchFlag.moveendflag=true;
				TouchFlag.start_mPosX=1;
				TouchFlag.stop_mPosX=576;
				TouchFlag.one_time_flag =true;
				TouchFlag.mousemove_xpos =0;
				TouchFlag.startflagpoint =0;
				TouchFlag.mousemove_ypos =0;
				TouchFlag.endflagpoint =0;
				// Any previous socket is closed before a new one is created, and the old graph
				// state is dropped above.
				internalMemory.getBt().closesoc();

				vt.setDrawingCacheEnabled(false);
				
				// A -1 result marks the bean as not connected, which onPostExecute reports as no
				// answer.
				int BT_Create=internalMemory.getBt().btCreateSoc(MainActivity.odin[MainActivity.device_scan]);
				if(BT_Create != -1){
					internalMemory.getBt().timeout(6);
					byte[] response = internalMemory.getBt().sendWhoAMIMsg(MainActivity.odin[MainActivity.device_scan]);
					short datalength = internalMemory.getBt().receivedLength();
					if(datalength == -1) {
						internalMemory.setNotResponing(true);
						return null;
					} else {
						internalMemory.getOhcop().parseData(response, datalength);
						
						if (OhcoParser.m_Password_required > 0) {
							OhcoParser.IsDevicePasswordProtected = true;
							// The shown name is the first half of odinname, rounded up; e.g. a
							// name of 9 characters keeps its first 5. A password-protected device
							// gets a "*" prefix, and MainActivity's device list and password flags
							// are updated to match.
							int len = OhcoParser.odinname.length();
							Macros.Spinnerestore = (OhcoParser.odinname.substring(0,(len + 1)/ 2));
							Macros.Spinnerestore = "*" +Macros.Spinnerestore;
							
							MainActivity.password_arr[MainActivity.device_scan] = 1;
							MainActivity.Odindevice[MainActivity.device_scan] =Macros.Spinnerestore;
						} else {
							OhcoParser.IsDevicePasswordProtected = false;
							int len = OhcoParser.odinname.length();
							Macros.Spinnerestore = (OhcoParser.odinname.substring(0,(len + 1)/ 2));
							MainActivity.password_arr[MainActivity.device_scan] = 0;
							MainActivity.Odindevice[MainActivity.device_scan] =Macros.Spinnerestore;
						}
					}
					// passwordact is cleared before an empty password is sent; status 1 in the
					// reply sets it again through OnGetMessageFromProtocol, and the power settings
					// and summary steps are then skipped.
					MainActivity.passwordact = false;
					response = internalMemory.getBt().sendPassword(MainActivity.odin[MainActivity.device_scan], "");
					datalength = internalMemory.getBt().receivedLength();
					if(datalength == -1) {
						internalMemory.setNotResponing(true);
					} else {
						boolean refused = false;
						// Only a 32-byte reply is checked for status; with any other length
						// refused stays false and the exchange continues.
						if(datalength == 32) {
							internalMemory.getOhcop().parseData(response, datalength);
							OnGetMessageFromProtocol(OhcoParser.m_OhcoVersion,OhcoParser.m_Status);
							refused = internalMemory.isMaximumConnection() || internalMemory.isInavlidStatus();
							if(refused) {
								Init_download_notresponding = true;
								// Progress "2" reaches onProgressUpdate, whose refusal branches
								// show the max-connection or invalid-status warning and clear that
								// flag; Init_download_notresponding then ends the task in the
								// first-download failure branch.
								publishProgress("2");
							}
						}
						if(!MainActivity.passwordact && !refused){
							Log.i(TAG+".InternalConnectTask", "Before sendPowerSettingsReqMsg ");
							response = internalMemory.getBt().sendPowerSettingsReqMsg(MainActivity.odin[MainActivity.device_scan]);
							datalength = internalMemory.getBt().receivedLength();
							Log.i("After sendPowerSettingsReqMsg datalength ",Integer.toString(datalength));
							if(datalength == -1) {
								internalMemory.setNotResponing(true);
							} else {
								// Power settings are parsed only when the reply is 164 bytes long;
								// any other length except -1 still goes on to the summary.
								if(datalength == 164) {
									internalMemory.getOhcop().parseData(response, datalength);
								}
								Log.i(TAG+".InternalConnectTask","Before sendDataSummaryReq ");
								short devicelock = 1 , devicelockflag = 0;
								dataSummary(devicelock,devicelockflag,false);
							}
						}
					}
				}else if(BT_Create== -1){
					internalMemory.setNotConnecSoc(true);
					internalMemory.getBt().closesoc();
				}
			}

			return null;
		}
		/**
		 * A refusal flag on the bean is handled before the progress value; "1" and "3" show the
		 * no-answer popup, and "1" also dismisses the spinner.
		 */
		protected void onProgressUpdate(String... values) {
			if(internalMemory.isMaximumConnection()){
				im_progressDialog.dismiss();
				internalMemory.setMaximumConnection(false);
				String Max_connection = getString(R.string.Max_Connection_reached);
				String Ok=getString(R.string.OK);
				PopupMsgs.warnning_msg(internalMemoryContext,Max_connection,Ok);
			}else if(internalMemory.isInavlidStatus()){
				im_progressDialog.dismiss();
				internalMemory.setInavlidStatus(false);
				String Invalid_status = getString(R.string.Invalid_Status);
				String Ok=getString(R.string.OK);
				PopupMsgs.warnning_msg(internalMemoryContext,Invalid_status,Ok);
			}
			else if(Integer.valueOf(values[0]) == 0) {
				internalMemory.setImProgressFlag(true);
				im_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				im_progressDialog.setMessage(getString(R.string.Downloading_Data_Please_Wait));
				im_progressDialog.setCancelable(false);
				im_progressDialog.show();
			}
			else if(Integer.valueOf(values[0]) == 1) {
				im_progressDialog.dismiss();
				String Remote_device = getString(R.string.Remote_Device_Not_Responding);
				String Ok=getString(R.string.OK);
				internalMemErrorMsg(internalMemoryContext,Remote_device,Ok);
			}
			else if(Integer.valueOf(values[0]) == 2) {
				im_progressDialog.dismiss();
			}
			else if(Integer.valueOf(values[0]) == 3) {
				String Remote_device = getString(R.string.Remote_Device_Not_Responding);
				String Ok=getString(R.string.OK);
				internalMemErrorMsg(internalMemoryContext,Remote_device,Ok);
			}
		}
		protected void onPostExecute(Long time) {
			
			// Every run, whatever its outcome, first sets the scope, harmonics and trend range
			// scales to 0 and turns on phasor current.
			ScopeActivity.gVRangeScale = 0;
			ScopeActivity.gARangeScale = 0;
			Macros.ARangeScale =0; // autoscaling
			Macros.VRangeScale =0; // autoscaling
			Macros.Phasor_current=true;
			HarmonicsActivity.g_Ascale = 0;
			HarmonicsActivity.g_Vscale = 0;
			Macros.TrendScaleA = 0; // autoscaling
			Macros.TrendScaleV = 0; // autoscaling
			// imdeviceLock makes the redrawn memView ask the user, which clears the flag; its Yes
			// sets it again, so the next run of this task takes the forced summary retry unless
			// Send_request_flag is set.
			if(imdeviceLock){
				im_progressDialog.dismiss();
				memView.invalidate();
			}
			else if(!internalMemory.isNotResponing() && !internalMemory.isNotConnecSoc() &&  !Init_download_notresponding ){
				Macros.deviceconnected = true;
				imNotResponding = false;
				TouchFlag.initflag = true;
				TouchFlag.m_bMoveStartDownloadLine = false;
				TouchFlag.m_bMoveStopDownloadLine = false;
				TouchFlag.movestartflag = true;
				TouchFlag.moveendflag=true;
				TouchFlag.start_mPosX=1;
				TouchFlag.stop_mPosX=576;
				callsdmem = false;
				TouchFlag.one_time_flag = true;
				internalunlock = true;
				TouchFlag.calculateTimeDifference();  // Calling Calculate Time
			
				memView.invalidate();
				memory_data_size = OhcoParser.m_InuseSize;
				TouchFlag.internalMemoryRequestDataSize(); // one time flag for sending the datasize request of the stored data
				displayMemorySize(); // Display the memory size
				im_progressDialog.dismiss();
			} else if(!internalMemory.isNotResponing()&& !internalMemory.isNotConnecSoc()){
				// Only the first download failed, which includes a refused password step: the
				// spinner goes, the link is marked down and parser and body-length state reset so
				// the next connect starts clean; no popup is shown from here.
				if(Init_download_notresponding){
					Init_download_notresponding = false;
					im_progressDialog.dismiss();
					imNotResponding = true;
					Macros.deviceconnected = false;
					OhcoParser.m_BytesRemaining =0;
					OhcoParser.m_Datasize =0;
					OhcoParser.tempDataSize =0;
					OhcoParser.m_bResetParser=true;
					Macros.Spinnerestore = "";
					Send_request_flag =false;
					internalMemory.getOhcop().m_u32FinBodyLen =0;
					OhcoParser.m_BodyLen =0;
					OhcoParser.m_bResetParser=true;
					TouchFlag.init_gesture = false;
				}
			}
			else {
				// Socket or answer failure: both bean flags are cleared for the next attempt, and
				// the no-answer popup also closes the socket.
				internalMemory.setNotResponing(false);
				internalMemory.setNotConnecSoc(false);
				internalunlock =true;
				im_progressDialog.dismiss();
				Macros.deviceconnected = false;
				String Remote_device = "Remote Device Not Responding";
				String Ok="OK";
				internalMemErrorMsg(internalMemoryContext,Remote_device,Ok);
				memView.invalidate();
			}
		}
	}
}
