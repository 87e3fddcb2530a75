/*
 * Drives an annotation screen for a remote recorder reached over Bluetooth. A spinner lists known
 * devices behind two fixed entries, and picking a device runs AnnotationConnectTask, which opens a
 * socket, exchanges identify, password and power-settings messages, and sets
 * Macros.deviceconnected. Once connected, the start, stop, snapshot and shutdown actions each lock
 * the recorder through LockCommand, send one request and check the reply length; snapshot and mark
 * results reach the UI as flags that each task's onPostExecute turns into popups. State is shared
 * through static fields here and in MainActivity, Macros and OhcoParser, so device_scan must be
 * set before any send.
 */
package com.syrirel.annotationActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrirel.beans.annotation.Annotation;
import com.syrirel.bluetooth.CHaraldDoc;
import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoParser;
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
import com.syrirel.toolsActivities.EraseMemoryActivity;
import com.syrirel.toolsActivities.InternalMemoryActivity;
import com.syrirel.toolsActivities.SdMemoryActivity;
import com.syrirel.view_logic.ActionItem;
import com.syrirel.view_logic.BatteryLow;
import com.syrirel.view_logic.LockCommand;
import com.syrirel.view_logic.MyOnItemSelectedListener;
import com.syrirel.view_logic.NoDefaultSpinner;
import com.syrirel.view_logic.PhaseSelectionList;
import com.syrirel.view_logic.PopupMsgs;
import com.syrirel.view_logic.QuickAction;
import com.syrirel.view_logic.TopExceptionHandler;

/*
 * Annotation screen: connects to a recorder chosen from the device spinner,
 * inserts start/stop marks, text and file annotations, and takes snapshots.
 */

public class AnnotationActivity extends Activity implements FPVConstants{

	/**
	 * Shared by the whole screen and its tasks: AnprogressDialog is reused for discovery,
	 * connection and mark insertion, while snapshotprogress is recreated for each snapshot request
	 * before SnapshotTask shows it.
	 */
	public static ProgressDialog snapshotprogress,AnprogressDialog;
	/**
	 * Spinner and adapter are static; the adapter is always filled with the prompt at index 0, the
	 * search entry at index 1 and one entry per known device from index 2, which is why device
	 * indexes are spinner positions minus 2.
	 */
	public static NoDefaultSpinner spinner;
	public static ArrayAdapter<CharSequence> adapterForSpinner;
	private Context annotationContext = null;
	/**
	 * Set by snapshotLock on the background thread, then read and cleared by
	 * SnapshotTask.onPostExecute to show a not-responding popup.
	 */
	private static boolean snapshotNotResponding=false;
	private final String TAG = "AnnotationActivity";
	/**
	 * Holds the Bluetooth link, parser, discovery helper and the status flags (maximum connection,
	 * invalid status, not responding) that background tasks set and the UI thread clears after
	 * showing them.
	 */
	private Annotation annotation  = null;
	private QuickAction qa_live,qa_menu;
	private EditText spinner_edit;
	/**
	 * True when the recorder reported being locked by another user during a mark insert; makes
	 * onPostExecute offer a forced retry.
	 */
	private boolean deviceLock = false;
	/**
	 * Same role as deviceLock, but for snapshots.
	 */
	private boolean alertDialog = false;
	private Bundle killState;
	/**
	 * Set in onPause so the next onStart rebuilds the progress dialog and view references.
	 */
	private boolean startNew;
	/**
	 * A separate instance created in onCreate and handed to sendAnnotationData as its last
	 * argument.
	 */
	private AnnotationActivity  testobj;
	/**
	 * Created only when the Tools menu item is opened; the tool handlers below dismiss it, so they
	 * rely on that having happened first.
	 */
	private AlertDialog toolsdialog;
	private CHaraldDoc j_pDoc=null;
	/**
	 * Kept so onDestroy can cancel the latest connection or mark task.
	 */
	private AnnotationConnectTask connectTask;
	private InsertStopStartFlagAsynctask insertTask;

	/**
	 * Runs when the framework creates the activity and also for the extra instance made in
	 * onCreate; annotationContext points at the instance itself.
	 */
	public AnnotationActivity(){
		j_pDoc = new CHaraldDoc();  
		annotationContext = this;
		annotation = new Annotation();
		Log.v(TAG + ".constructor", "AnnotationActivity");
	}

	/**
	 * Result of the activity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the Bluetooth-enable request is handled here: on OK, discovery starts with the same
		// spinner progress dialog the spinner listener uses.
		if (requestCode == REQUEST_ENABLE_BT) {
			/*
			 * Intent : onClick of Annotate, if Bluetooth not enabled
			 * Description : Enabling the Bluetooth
			 * If Bluetooth enabled, it will scan for remote devices.
			 */
			if (resultCode == Activity.RESULT_OK) {
				AnprogressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				AnprogressDialog.setMessage(getString(R.string.Searching_new_devices___));
				AnprogressDialog.setCancelable(false);
				AnprogressDialog.show();
				annotation.getDeviceDiscovery().StartDiscovery(BluetoothAdapter.getDefaultAdapter(), annotationContext);
			}
		}
		else if (resultCode == Activity.RESULT_CANCELED) {
			// Reached only for request codes other than REQUEST_ENABLE_BT, so a cancel from the
			// Bluetooth enable prompt falls in the first branch and does nothing, while a cancel
			// returned by any screen started with code 1 closes this one.
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.annotation);

		Log.i(TAG+".onCreate", "Annotate Oncreate");
		/*Sets an exception handler*/
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(annotationContext));

		testobj = new AnnotationActivity();
		spinner=(NoDefaultSpinner) this.findViewById(R.id.spinner);
		// Dropdown rows are colored by position: the prompt at position 0 gets the title color,
		// every other row white; both branches set a color because rows can be recycled views.
		adapterForSpinner = new ArrayAdapter<CharSequence>(this, R.layout.custom_spinner) {

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				if (position == 0) {
					v.setBackgroundColor(getResources().getColor(R.color.Title_blue));
				} else {
					v.setBackgroundColor(getResources().getColor(R.color.white));
				}
				return v;
			}

		};
		adapterForSpinner.setDropDownViewResource(R.layout.search_spinner);

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		spinner_edit=(EditText)findViewById(R.id.spinner_edit);
		spinner_edit.setEnabled(false);
		spinner_edit.setInputType(InputType.TYPE_NULL);

		if(!adapterForSpinner.isEmpty())
			adapterForSpinner.clear(); 

		// Fixed entries come first, so device i appears at spinner position i + 2.
		adapterForSpinner.add(getString(R.string.Select_Your_Choice));
		adapterForSpinner.add(getString(R.string.Search_New_Devices___));

		for(int i=0;i<MainActivity.device_count;i++){
			/*
			 * Setting the adapter to spinner will display the device list while on selection
			 * It will connect to the device
			 */
			adapterForSpinner.add(MainActivity.Odindevice[i]);
			// The edit box shows the last stored device name only when at least one device is
			// known, since this assignment sits inside the loop.
			spinner_edit.setText(Macros.Spinnerestore);
		}

		spinner.setAdapter(adapterForSpinner);

		ImageView img_btn =(ImageView)findViewById(R.id.image_VA_phase_selection);
		img_btn.setImageResource(R.xml.phase_selection);

		TextView start =(TextView)findViewById(R.id.starttext);
		TextView stop =(TextView)findViewById(R.id.stoptext);
		TextView text =(TextView)findViewById(R.id.inserttext);
		TextView file =(TextView)findViewById(R.id.filetext);
		start.setText(Html.fromHtml(getString(R.string.Insert_Start_Mark)));
		stop.setText(Html.fromHtml(getString(R.string.Insert_Stop_Mark)));
		text.setText(Html.fromHtml(getString(R.string.Insert_Text_Mark)));
		file.setText(Html.fromHtml(getString(R.string.Insert_File)));

		AnprogressDialog  = new ProgressDialog(this);
		spinner.setAdapter(adapterForSpinner);

		AdapterView.OnItemSelectedListener spinnerListener = new MyOnItemSelectedListener(this,adapterForSpinner);
		spinner.setOnItemSelectedListener(spinnerListener);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View selectedItemView, int pos,long id) {
				// A new selection clears the shutdown flag so onPause again resets the parser
				// while connected.
				Macros.Shutdown_received=false;
				String actstring = getString(R.string.Search_New_Devices___);
				String teststring = parent.getItemAtPosition(pos).toString();	
				// Device rows start at position 2; for example picking position 4 shows that name,
				// stores it for restore and sets device_scan to 2.
				if(pos > 1)
				{
					spinner_edit.setText(teststring);
					Macros.Spinnerestore = teststring;
					MainActivity.device_scan= pos-2;
				}
				// Search entry: the current link is dropped and a scan prepared; if Bluetooth is
				// off the enable prompt runs first and onActivityResult starts discovery when it
				// returns OK.
				if(teststring.equals(actstring))
				{
					spinner_edit.setText("");
					annotation.getDeviceDiscovery().deviceDisc.setDeviceInit(false);
					annotation.getBt().closesoc();
					annotation.getDeviceDiscovery().searchDevice(pos,annotationContext,"AnnotationActivity");
					BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
					if (btAdapter == null) {
						// Device does not support Bluetooth
						Log.v(TAG+".onCreate", "Bluetooth NOT available on this device, nothing to do...");    		
					}
					else if (btAdapter.isEnabled() == false) {
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
					} else {
						AnprogressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						AnprogressDialog.setMessage(getString(R.string.Searching_new_devices___));
						AnprogressDialog.setCancelable(false);
						AnprogressDialog.show();
						annotation.getDeviceDiscovery().StartDiscovery(btAdapter, annotationContext);
					}
					// Return the spinner to the prompt so the search entry can be picked again.
					spinner.setSelection(0);
				} else if(pos == 0) {
					Log.v(TAG+".onCreate", "Dismiss the dropdown of spinner");
					annotation.getDeviceDiscovery().deviceDisc.setPairingRequest(true);
				}

				else if (teststring.startsWith("Search New Devices...")) { }
				else{		
					// Device row: without an enabled adapter no connection is tried; enable() is
					// requested and the user is told the device is not connected.
					BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
					if (btAdapter == null || !btAdapter.isEnabled()) {
						if (btAdapter != null)
							btAdapter.enable();
						spinner.setSelection(0);
						PopupMsgs.remote_device_not_connected(annotationContext);
						return;
					}
					// cou counts consecutive selections of the same position. Trace for position 3
					// after another position: cou becomes 0 and 3 is stored as the global
					// position; picking 3 again gives cou 1, odd, reusing the stored 3; a third
					// pick gives cou 2 and stores 3 again. A connection task runs in every case.
					if(annotation.getPos1()==pos)
						annotation.setCou(annotation.getCou()+1);
					else
						annotation.setCou(0);

					if(annotation.getCou()%2!=0 && annotation.getPos1() == pos)
						(connectTask = new AnnotationConnectTask()).execute(1, 2, 3, 4);
					else
					{
						// AnnotationConnectTask derives device_scan from this value minus 2, so it
						// must be stored before execute.
						annotation.setAtGlobalSpinnerpos(pos);
						spinner.setSelection(AdapterView.INVALID_POSITION);
						(connectTask = new AnnotationConnectTask()).execute(1, 2, 3, 4);
					}
					spinner.setSelection(0);
					// Remembered for the repeat count on the next selection.
					annotation.setPos1(pos);
				}
			} 

			public void onNothingSelected(AdapterView<?> arg0) { }
		});

		// When this screen opens already connected to a password-protected recorder, the power
		// settings are refreshed; a length of -1 means no reply, so the name box is cleared and a
		// not-responding popup shown.
		if(PasswordProtectionActivity.passwordProtection && Macros.deviceconnected)
		{
			Log.i(TAG, "PasswordProtectionActivity.passwordProtection == true");
			// Uses the device index left in MainActivity.device_scan by the last connection.
			byte[] response = annotation.getBt().sendPowerSettingsReqMsg(MainActivity.odin[MainActivity.device_scan]);
			short dataLength = annotation.getBt().receivedLength();
			if (dataLength != -1)
				annotation.getOhcop().parseData(response, dataLength);
			else{
				spinner_edit.setText("");
				PopupMsgs.remote_device_not_responding(this);
			}
		}

		// Live-view items each start their screen with request code 1, so a cancel returned from
		// one of them closes this screen through onActivityResult.
		ActionItem scope = new ActionItem();
		scope.setTitle(getString(R.string.Scope));
		scope.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(TAG+".onCreate", "Show Scope Activity called");
				Intent intent = new Intent(AnnotationActivity.this,ScopeActivity.class);
				startActivityForResult(intent, 1);
			} 
		});

		ActionItem meter = new ActionItem();
		meter.setTitle(getString(R.string.Meter));
		meter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(TAG+".onCreate", "Show Meter Activity called");
				Intent intent = new Intent(AnnotationActivity.this, MeterActivity.class);				
				startActivityForResult(intent, 1);				
			}
		});

		ActionItem phasor = new ActionItem();
		phasor.setTitle(getString(R.string.Phasor));
		phasor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(TAG+".onCreate", "Show Phasor Activity called");
				Intent intent = new Intent(AnnotationActivity.this, PhasorActivity.class);				
				startActivityForResult(intent, 1);				
			}
		});

		ActionItem harmonics = new ActionItem();
		harmonics.setTitle(getString(R.string.Harmonics));
		harmonics.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(TAG+".onCreate", "Show Harmonics Activity called");
				Intent intent = new Intent(AnnotationActivity.this, HarmonicsActivity.class);				
				startActivityForResult(intent, 1);				
			}
		});

		ActionItem trend = new ActionItem();
		trend.setTitle(getString(R.string.Trend));
		trend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(TAG+".onCreate", "Show Trend Activity called");
				Intent intent = new Intent(AnnotationActivity.this, TrendActivity.class);				
				startActivityForResult(intent, 1);				
			}
		});

		ActionItem home = new ActionItem();
		home.setTitle(getString(R.string.Home));
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(TAG+".onCreate", "Show Home Activity called");
				Intent intent = new Intent(AnnotationActivity.this, MainActivity.class);				
				startActivityForResult(intent, 1);				
			}
		});

		// A new QuickAction is built on every tap and kept in qa_live so onPause can dismiss it.
		TextView btn1 =(TextView)findViewById(R.id.slideHandle_LiveButton);
		btn1.setOnClickListener(new View.OnClickListener() {		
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

		// Tools opens a dialog with the custom_tools layout, placed at window offset 100, 300 and
		// sized 400 by 350 after it is shown; the tool methods below dismiss it.
		final ActionItem tools = new ActionItem();
		tools.setTitle(getString(R.string.Tools));
		tools.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(AnnotationActivity.this);
				LayoutInflater inflate=LayoutInflater.from(annotationContext);
				final View view=inflate.inflate(R.layout.custom_tools, null);
				final WindowManager.LayoutParams WMLP;
				toolsdialog=builder.create();
				toolsdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				WMLP=toolsdialog.getWindow().getAttributes();
				WMLP.x=100; 
				WMLP.y=300;
				toolsdialog.setButton(getString(R.string.Cancel), new DialogInterface.OnClickListener(){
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
		});

		ActionItem setup = new ActionItem();
		setup.setTitle(getString(R.string.A_1750_Setup));
		setup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(TAG+".onCreate", "Show Setup Activity called");
				Intent intent = new Intent(AnnotationActivity.this, SetupActivity.class);				
				startActivityForResult(intent, 1);				
			}
		});

		// Exit asks for confirmation; on Yes a live link is torn down before the screen finishes.
		ActionItem exit = new ActionItem();
		exit.setTitle(getString(R.string.Exit));
		exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(AnnotationActivity.this);
				alertbox.setIcon(R.drawable.harald);
				alertbox.setTitle("PowerView");
				alertbox.setMessage(getString(R.string.Are_you_sure_to_exit_Power_View));
				alertbox.setPositiveButton(getString(R.string.Yes),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0,int arg1) {
						arg0.dismiss();
						if(Macros.deviceconnected)
						{
							// Stops MainActivity's live loop before the socket is closed.
							MainActivity.doRun = false;
							annotation.getBt().closesoc();

							/*
							 * Closing bluetooth socket and reset the parser
							 */
							OhcoParser.m_bMsgCancelReceived = false;
							// Zeroing the byte counters and setting m_bResetParser leaves the
							// parser ready for a fresh message stream on the next connection.
							OhcoParser.m_BytesRemaining = 0;
							OhcoParser.m_BytesExtracted = 0;
							OhcoParser.m_Datasize = 0;
							OhcoParser.tempDataSize = 0;
							OhcoParser.m_bResetParser = true;

							Log.i(TAG+".onActivityResult", "Cancel message received");
							Macros.deviceconnected = false;
							Macros.clocktimezone=true;	
							Macros.Application_start=true;
						}
						// These run whether or not a device was connected, so the next start is
						// treated as a fresh application start.
						Macros.deviceconnected = false;
						Macros.Application_start=true;
						finish();
					}
				});
				alertbox.setNegativeButton(getString(R.string.No),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

						arg0.dismiss();

					} 
				});

				AlertDialog alertDialog = alertbox.create();
				alertDialog.show();
				alertDialog.getWindow().setLayout(500, 300);  	     
			}
		});

		// The menu QuickAction is kept in qa_menu; showSdMemory and showShutDown dismiss it, so
		// they assume the menu has been opened.
		TextView btn2 =(TextView)findViewById(R.id.slideHandle_MenuButton);
		btn2.setOnClickListener(new View.OnClickListener() {		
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
	 * Shows phase checkboxes filled from stored preferences and recounts the selected phases when
	 * OK is pressed.
	 */
	public void showVAPhaseSelectionActivity(View view){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflate=LayoutInflater.from(annotationContext);
		final View view1=inflate.inflate(R.layout.phase_chkbox, null);
		builder.setTitle(getString(R.string.Phase_Selection));
		// Preferences are reloaded first so phase_selection reflects the saved choices.
		MainActivity.updateUIFromPreferences();
		PhaseSelectionList.phase_selection(view1);
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface arg0, int arg1) {			

				PhaseSelectionList.count_phaseselected();
				arg0.dismiss();

			} 
		});

		AlertDialog dialog = builder.create();
		dialog.setView(view1);
		dialog.show(); 		     		     
		dialog.getWindow().setLayout(400, 400);
	}

	public void showAnnotateActivity(View view){
		/* 
		 * Function to show Annotate activity on click of Button at the top
		 * will the be shown.
		 */
		Log.i("AnnoatateActivity", "Show Annotate Activity called");
		// Starts another copy of this screen on top of the current one, with request code 1.
		Intent intent = new Intent(AnnotationActivity.this, AnnotationActivity.class);  
		startActivityForResult(intent, 1);
	}

	/**
	 * Asks the user to confirm; OK creates a fresh progress dialog, which SnapshotTask shows in
	 * onPreExecute, so it must exist before execute is called.
	 */
	public void showSnapshotActivity(View view){
		if(Macros.deviceconnected)
		{

			Log.i("SnapshotActivity", "Show Snapshot Activity called");
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			alertbox.setMessage(getString(R.string.Snapshot_Acquired));
			alertbox.setNeutralButton(getString(R.string.OK),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0,int arg1) {

					snapshotprogress  = new ProgressDialog(annotationContext);
					snapshotprogress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					snapshotprogress.setMessage(getString(R.string.Please_Wait));
					snapshotprogress.setCancelable(false);
					// Four arguments give forceflag 0 in doInBackground; only the one-argument
					// retry forces the lock.
					new SnapshotTask().execute(1, 2, 3, 4); 
					arg0.dismiss();
					arg0.dismiss();				
				}
			});

			AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500, 300);

		}else{
			// Without a link the name box is cleared and a not-connected popup shown.
			spinner_edit.setText("");
			PopupMsgs.remote_device_not_connected(this);
		}

	}

	/**
	 * Help opens either way; when disconnected a notice is shown first and Help opens once it is
	 * acknowledged.
	 */
	public void showHelpActivity(View view){

		if(Macros.deviceconnected)
		{

			String Activity_name ="AnnotateActivity";
			Intent intent = new Intent(this, HelpActivity.class);
			intent.putExtra("HelpActivity",Activity_name);
			startActivityForResult(intent, 1);

		}else{

			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			alertbox.setMessage(getString(R.string.Remote_device_not_connected));
			alertbox.setNeutralButton(getString(R.string.OK),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0,int arg1) {

					arg0.dismiss();
					spinner_edit.setText("");

					String Activity_name ="AnnotateActivity";
					Intent intent = new Intent(AnnotationActivity.this, HelpActivity.class);
					intent.putExtra("HelpActivity",Activity_name);
					startActivityForResult(intent, 1);

				}
			});

			AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500, 300);
		}
	}

	/**
	 * Called from the tools dialog; toolsdialog must already exist.
	 */
	public void showInternalMemory(View v){
		/*
		 * Display internal Memory Activity on click of a button
		 */
		toolsdialog.dismiss();
		Log.i(TAG+".showInternalMemory", "Show Internal_Memory Activity called");
		Intent intent = new Intent(AnnotationActivity.this, InternalMemoryActivity.class);                                     
		startActivityForResult(intent, 1);		
	}

	/**
	 * Dismisses both menus, then opens SD memory directly when connected or after a not-connected
	 * notice otherwise; it is started without a result, so its return never reaches
	 * onActivityResult.
	 */
	public void showSdMemory(View v){
		qa_menu.dismiss();
		toolsdialog.dismiss();
		if(Macros.deviceconnected)
		{
			/*
			 * On click will show sdcard memory Activity , 
			 * if BT connected else prompt warning msg first.
			 */
			String Activity_name ="AnnotateActivity";
			Intent intent = new Intent(this, SdMemoryActivity.class);
			intent.putExtra("SD_Memory",Activity_name);
			startActivity(intent);

		}else{
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			alertbox.setMessage(getString(R.string.Remote_device_not_connected));
			alertbox.setNeutralButton(getString(R.string.OK),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0,int arg1) {
					arg0.dismiss();
					spinner_edit.setText("");
					String Activity_name ="AnnotateActivity";
					Intent intent = new Intent(AnnotationActivity.this, SdMemoryActivity.class);                                     
					intent.putExtra("SD_Memory", Activity_name);
					startActivity(intent);
				}
			});

			AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500, 300);
		}
	}

	/**
	 * Confirms with the user, then posts the Shutdown runnable with zero delay on the annotation's
	 * handler instead of calling shutdownLock inline.
	 */
	public void showShutDown(View v){ 
		qa_menu.dismiss();
		toolsdialog.dismiss();
		if(Macros.deviceconnected) {                            

			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			alertbox.setMessage(Html.fromHtml(getResources().getString(R.string.Are_you_sure_you_want_to_shut_down_this_1750)));
			alertbox.setPositiveButton(getString(R.string.Yes),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					annotation.getShutdownHandler().postDelayed(Shutdown,0);
					arg0.dismiss();
				}
			});

			alertbox.setNegativeButton(getString(R.string.No),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}
			});

			AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500, 300);

		}else{
			spinner_edit.setText("");
			PopupMsgs.remote_device_not_connected(this);
		}
	}

	/**
	 * Same precondition on toolsdialog as showInternalMemory.
	 */
	public void showEraseMemory(View v){
		/*
		 * Displays Erase Memory Activity on click event.
		 */
		toolsdialog.dismiss();
		Log.i(TAG+".showEraseMemory", "Show Erase_Memory Activity called");
		Intent intent = new Intent(AnnotationActivity.this, EraseMemoryActivity.class);                                     
		startActivityForResult(intent, 1);		
	}

	/**
	 * Asks for the lock without forcing (lock 1, forceflag 0); shutdownLock offers a forced retry
	 * if another user holds the recorder.
	 */
	private Runnable Shutdown = new Runnable() {   	    	   
		public void run() { 
			Log.i(TAG + ".Shutdown", "coming in to the loop");
			shutdownLock((short) 1, (short)0, annotationContext);
		}
	};

	public void showStopActivity(View v){ 
		Log.i(TAG+".showStopActivity", "STOP ANNOTATION");

		// Arguments are lock, forceflag and mark kind, parsed back in doInBackground; the kind is
		// also returned so a forced retry keeps it.
		String[] lock = {"1", "0", "stop" };
		(insertTask = new InsertStopStartFlagAsynctask()).execute(lock);
	}

	public void showStartActivity(View v){
		/*
		 * On click of Start mark, it will perform the following
		 * Lock - Check the current user before inserting the start marker.
		 */
		Log.i(TAG+".showStartActivity", "START ANNOTATION");
		// Same as stop but with kind start; any kind other than stop maps to the start annotation
		// type.
		String[] lock = {"1", "0", "start" };
		(insertTask = new InsertStopStartFlagAsynctask()).execute(lock);
	}

	public void showTextActivity(View v){

		try
		{
			// Text and file marks are entered on their own screens, started only while a link
			// exists; any exception is printed and the screen stays.
			if(Macros.deviceconnected) {   
				Log.i(TAG + ".showTextActivity", "Show Insert_text Activity called");
				Intent intent = new Intent(this, InsertTextActivity.class);    
				Log.i(TAG + ".showTextActivity", "Intent Created");
				startActivity(intent); 
				Log.i(TAG + ".showTextActivity", "Activity Called");
			}
			else{
				spinner_edit.setText("");
				PopupMsgs.remote_device_not_connected(this); 	    	
			}
		}catch(Exception e) { 
			e.printStackTrace();
		}
	}

	public void showFileActivity(View v){
		try
		{   
			if(Macros.deviceconnected){  
				Log.i(TAG + ".showFileActivity", "Show File_Insert Activity called");
				Intent intent = new Intent(this, InsertFileActivity.class); 
				Log.i(TAG + ".showFileActivity", "Intent Created");
				startActivity(intent);
				Log.i(TAG + ".showFileActivity", "Activity Called");
			}
			else{
				spinner_edit.setText("");
				PopupMsgs.remote_device_not_connected(this); 
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	} 

	public void closeActivity(View v){
		Intent intent =new Intent(this, MainActivity.class);
		// CLEAR_TOP returns to an existing MainActivity by closing the activities above it, and
		// this screen finishes as well.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		startActivity(intent);
		finish();
	} 

	/**
	 * Maps the status from the password reply: 0 turns password protection on, 1 sets passwordact
	 * and opens the password screen, 2 flags maximum connections, anything else flags an invalid
	 * status. It is called from AnnotationConnectTask's background thread, and the flags are read
	 * later by onProgressUpdate.
	 */
	public void OnGetMessageFromProtocol(int wParam, int lParam) 
	{
		/*
		 * Handles the status received from the remote device in reply
		 * to the password message.
		 */
		switch (lParam) 
		{

		case 0:
			PasswordProtectionActivity.passwordProtection = true;
			break;  

		case 1:
			// passwordact makes the connect task skip the power-settings request.
			MainActivity.passwordact=true;
			Intent intent = new Intent(this, PasswordProtectionActivity.class);  
			String Activityname = "AnnotateActivity";
			intent.putExtra("calltoPassword", Activityname);
			startActivityForResult(intent, 1);
			break;

		case 2:
			annotation.setMaximumConnection(true);
			break;

		default:
			annotation.setInavlidStatus(true);
			break;

		}
	}

	/**
	 * Plain not-connected notice whose OK clears the device name box.
	 */
	public void Annotation_Alertdialog() {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setIcon(R.drawable.harald);
		alertbox.setTitle("PowerView");
		alertbox.setMessage(getString(R.string.Remote_device_not_connected));
		alertbox.setNeutralButton(getString(R.string.OK),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0,int arg1) {					
				arg0.dismiss();		
				spinner_edit.setText("");
			} 
		});
		AlertDialog alertDialog = alertbox.create();
		alertDialog.show();
		alertDialog.getWindow().setLayout(500, 300);
	}

	/**
	 * one_time_error keeps a single popup on screen: it is cleared here and set again only when OK
	 * is pressed, so repeated calls meanwhile do nothing. A live link is marked down and its
	 * socket closed first.
	 */
	public void annot_remote_device_not_connected(Context popcntxt,String Remote_device, String Ok){
		if(Macros.one_time_error){
			Macros.one_time_error = false;
			if (Macros.deviceconnected)
			{
				Macros.deviceconnected = false;
				annotation.getBt().closesoc();  
			}
			Log.i("AnnotationActivity.SnapShot", "mRemotee_device_not_connected");
			AlertDialog.Builder alertbox = new AlertDialog.Builder(popcntxt);
			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			alertbox.setMessage(Remote_device);
			alertbox.setNeutralButton(Ok,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0,int arg1) {					
					arg0.dismiss();
					spinner_edit.setText("");
					Macros.one_time_error = true;
				} 
			});

			AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500, 300);
		}
	} 

	/**
	 * Connects to the device at the stored spinner position on a background thread and reports
	 * stages through publishProgress codes: 0 shows the wait dialog, 1 means no reply, 2 means no
	 * socket or a refused login.
	 */
	class AnnotationConnectTask extends AsyncTask<Integer, String, Long> {

		@Override
		protected void onPreExecute() { }

		@Override
		protected Long doInBackground(Integer... params) {

			int retryConnect = 5;
			String Atprog;
			int btCreate =0;

			/*
			 * Condition if AtGlobalSpinnerpos is not reset evrytime
			 * the device select from the spinner will be same.
			 */
			MainActivity.device_scan=annotation.getAtGlobalSpinnerpos()-2;

			// The password need starts from the value stored for this device, indexed by the
			// device_scan set just above.
			OhcoParser.m_Password_required = MainActivity.password_arr[MainActivity.device_scan];
			/*
			 * Show the progress dialog
			 */
			Atprog=Integer.toString(0);
			// Code 0 makes onProgressUpdate show the wait dialog on the UI thread.
			publishProgress(Atprog);

			/*
			 * Reset protocol parser
			 */	    	
			OhcoParser.m_BytesRemaining = 0;
			// Parser counters are cleared and any old socket closed so the new session starts from
			// a clean stream.
			OhcoParser.m_BytesExtracted = 0;
			OhcoParser.m_Datasize = 0;
			OhcoParser.tempDataSize = 0;
			OhcoParser.m_bResetParser = true;

			annotation.getBt().closesoc();

			// Up to five socket attempts. Once a socket opens, retryConnect becomes 0, so the loop
			// ends after this pass; each continue below then leaves the loop without another
			// attempt.
			while (retryConnect >=1 )
			{
				retryConnect --;
				btCreate=annotation.getBt().btCreateSoc(MainActivity.odin[MainActivity.device_scan]);
				if (btCreate != -1)
				{
					retryConnect=0;
					// Sets the receive timeout before the first request on the new socket.
					annotation.getBt().timeout(2);

					byte[] response = annotation.getBt().sendWhoAMIMsg(MainActivity.odin[MainActivity.device_scan]);
					short dataLength = annotation.getBt().receivedLength();
					// receivedLength gives -1 when nothing came back; code 1 shows the
					// not-responding popup.
					if(dataLength == -1)
					{
						Atprog=Integer.toString(1);
						publishProgress(Atprog);
						continue;
					}

					annotation.getOhcop().parseData(response, dataLength); 
					// The display name is the first half of odinname, rounded up: a length of 9
					// gives 5 characters. A leading * marks a password-protected recorder, and
					// password_arr keeps the state for the next connection.
					if(OhcoParser.m_Password_required > 0) 
					{
						OhcoParser.IsDevicePasswordProtected = true;
						int len = OhcoParser.odinname.length();
						Macros.Spinnerestore = OhcoParser.odinname.substring(0,((len+1)/2));
						Macros.Spinnerestore = '*' + Macros.Spinnerestore;
						MainActivity.password_arr[MainActivity.device_scan] = 1;
					} else {
						OhcoParser.IsDevicePasswordProtected = false;
						int len = OhcoParser.odinname.length();
						Macros.Spinnerestore = OhcoParser.odinname.substring(0,((len+1)/2));
						MainActivity.password_arr[MainActivity.device_scan] = 0;
					}

					MainActivity.passwordact = false;
					// Sends an empty password; only a 32-byte reply is parsed and its status
					// dispatched through OnGetMessageFromProtocol.
					response = annotation.getBt().sendPassword(MainActivity.odin[MainActivity.device_scan], "");
					dataLength = annotation.getBt().receivedLength();
					if(dataLength == -1)
					{
						Atprog=Integer.toString(1);
						publishProgress(Atprog);
						continue;
					}
					if (dataLength == 32) {
						annotation.getOhcop().parseData(response, dataLength);
						OnGetMessageFromProtocol(OhcoParser.m_OhcoVersion, OhcoParser.m_Status);
						// Code 2 reaches onProgressUpdate, which checks these flags before the
						// code and shows the matching warning instead.
						if(annotation.isMaximumConnection() || annotation.isInavlidStatus())
						{
							Atprog=Integer.toString(2);
							publishProgress(Atprog);
						}
					}

					// Skipped when the status asked for a password, since the password screen
					// takes over.
					if(!MainActivity.passwordact)
					{
						response = annotation.getBt().sendPowerSettingsReqMsg(MainActivity.odin[MainActivity.device_scan]);
						dataLength = annotation.getBt().receivedLength();
						if(dataLength == -1)
						{
							Atprog=Integer.toString(1);
							publishProgress(Atprog);
							continue;
						}

						// Only a 164-byte power-settings reply counts as a connection; any other
						// length leaves deviceconnected unchanged.
						if (dataLength == 164)

						{
							annotation.getOhcop().parseData(response, dataLength);
							Macros.deviceconnected = true;
						}
					}									
				}

			}
			// All five socket attempts failed, so not connected is shown.
			if (retryConnect == 0 && btCreate ==-1) {
				Atprog=Integer.toString(2);
				publishProgress(Atprog);
			}

			return null;
		}

		/**
		 * Runs on the UI thread. The maximum-connection and invalid-status flags win over the code
		 * and are cleared once shown; otherwise the code picks show dialog, not responding or not
		 * connected.
		 */
		protected void onProgressUpdate(String... values)
		{

			if(annotation.isMaximumConnection()){	
				AnprogressDialog.dismiss();
				annotation.setMaximumConnection(false);
				String Max_connection=getString(R.string.Max_Connection_reached);
				String Ok=getString(R.string.OK);
				PopupMsgs.warnning_msg(annotationContext, Max_connection, Ok);

			}else if(annotation.isInavlidStatus()){

				AnprogressDialog.dismiss();
				annotation.setInavlidStatus(false);
				String Invalid_status=getString(R.string.Invalid_Status);
				String Ok=getString(R.string.OK);
				PopupMsgs.warnning_msg(annotationContext, Invalid_status, Ok);

			}else if(Integer.valueOf(values[0]).intValue()==0){

				AnprogressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				AnprogressDialog.setMessage(getString(R.string.Please_Wait));
				AnprogressDialog.setCancelable(false);
				AnprogressDialog.show();

			}else if(Integer.valueOf(values[0]).intValue()==1){

				AnprogressDialog.dismiss();
				spinner_edit.setText("");
				PopupMsgs.remote_device_not_responding(annotationContext);

			}else if(Integer.valueOf(values[0]).intValue()==2){

				AnprogressDialog.dismiss();
				spinner_edit.setText("");
				PopupMsgs.remote_device_not_connected(annotationContext);			
			}
		}

		/**
		 * Runs after every attempt, success or not: the scale values of the live screens are
		 * zeroed, the current name is written into the device list at device_scan, and the spinner
		 * list is rebuilt with the same fixed entries.
		 */
		protected void onPostExecute(Long time) 
		{
			ScopeActivity.gVRangeScale=0;
			ScopeActivity.gARangeScale=0;
			Macros.ARangeScale=(float) 0;
			Macros.VRangeScale=(float) 0;
			Macros.Phasor_current=true;
			Macros.TrendScaleA=(float) 0;
			Macros.TrendScaleV=(float) 0;
			HarmonicsActivity.g_Ascale=0;
			HarmonicsActivity.g_Vscale=0;


			AnprogressDialog.dismiss();
			Log.i(TAG+".AnnotationConnectTask",Macros.Spinnerestore);
			// Updates the name the spinner shows for this device, for example with the * prefix of
			// a protected recorder.
			MainActivity.Odindevice[MainActivity.device_scan]=Macros.Spinnerestore;
			/*
			 * Rebuild the spinner device list
			 */
			if(!adapterForSpinner.isEmpty())
				adapterForSpinner.clear(); 

			adapterForSpinner.add(getString(R.string.Select_Your_Choice));
			adapterForSpinner.add(getString(R.string.Search_New_Devices___));

			for(int i=0;i<MainActivity.device_count;i++){
				adapterForSpinner.add(MainActivity.Odindevice[i]);
			}

			// The name box is filled only when the 164-byte reply set the connected flag.
			if (Macros.deviceconnected){
				spinner_edit.setText(Macros.Spinnerestore);
			}



		}
	}	

	/**
	 * Runs snapshotLock off the UI thread; onPostExecute turns its flags into a forced-retry
	 * question or a not-responding popup.
	 */
	class SnapshotTask extends AsyncTask<Integer, String, Long> {
		/*
		 *  Snapshot task to plot graph once
		 */		
		protected void onPreExecute() {
			// snapshotprogress is created by the caller before execute; the forced retry shows the
			// same dialog again.
			snapshotprogress.show();
		}

		protected Long doInBackground(Integer... params) {

			OhcoParser.snapshotreceived = false;
			annotation.setSnapshotRequestReceived(true);
			Log.v("AnnotationActivity.SnapShot", "sent snapshot request");
			short lock = 1; //lock
			// A single argument is a retry carrying the forceflag: the Yes button passes 1, while
			// the first request passes four values and gets 0.
			short forceflag = (short) (params.length == 1 ? params[0] : 0);
			snapshotLock(lock, forceflag, annotationContext);
			return null;
		}

		protected void onPostExecute(Long time)
		{
			snapshotprogress.dismiss();

			// alertDialog here is the field set when another user holds the lock, not the local
			// dialog declared further down.
			if(alertDialog)
			{
				alertDialog = false;
				AlertDialog.Builder alertbox = new AlertDialog.Builder(annotationContext);
				alertbox.setIcon(R.drawable.harald);
				alertbox.setTitle("PowerView");
				String message = annotationContext.getString(R.string.The_Recorder_is_being_used_by) + " ";	;
				message += annotation.getOhcop().errorDeviceName;			    	
				message += "." + annotationContext.getString(R.string.Do_you_want_to_disconnect_this_user);					
				alertbox.setMessage(message);
				alertbox.setPositiveButton(getString(R.string.Yes),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						short forceflag = 1;
						// Retry with forceflag 1 to take the lock from the other user.
						new SnapshotTask().execute((int) forceflag);
						arg0.dismiss();
					}
				});
				alertbox.setNegativeButton(getString(R.string.No),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
				AlertDialog alertDialog = alertbox.create();
				alertDialog.show();
				alertDialog.getWindow().setLayout(500, 300);
			} 
			// The flag is cleared after the popup so the next snapshot starts fresh.
			if(snapshotNotResponding){
				PopupMsgs.remote_device_not_responding(annotationContext);
				spinner_edit.setText(Macros.Spinnerestore);
				snapshotNotResponding = false;
			}
		}
	}

	/**
	 * Lock results handled are -1 for no reply, 2 for held by another user and 0 for locked; any
	 * other value leaves every flag unchanged.
	 */
	void snapshotLock(short lock, short forceflag, Context context){

		int lockresult=LockCommand.lockDevice(lock, forceflag);
		if(lockresult == -1){
			snapshotNotResponding = true;
		}else if(lockresult == 2){
			alertDialog = true;
		}else if(lockresult == 0){
			byte[] response = annotation.getBt().sendSnapshot(MainActivity.odin[MainActivity.device_scan]);
			short dataLength = annotation.getBt().receivedLength();
			Log.i(TAG + ". sendSnapshot datalength", Integer.toString(dataLength));
			// A reply longer than 0 bytes is parsed unless it is exactly 20 bytes; any other reply
			// releases the lock and reports not responding.
			if ((dataLength > 0) && (dataLength != 20)) {
				annotation.getOhcop().parseData(response, dataLength);
				// The device is unlocked either way. Without snapshot data from parsing it is also
				// reported as not responding.
				if (OhcoParser.snapshotreceived == true  ){
					Log.v("AnnotationActivity.SnapShot", "received snapshot data");
					// Reset so the next snapshot waits for fresh data.
					OhcoParser.snapshotreceived = false; 
					boolean unlockresult=LockCommand.unLockDevice((short)0, (short)0);
					if(!unlockresult ){
						snapshotNotResponding = true;
					}
				}else{
					LockCommand.unLockDevice((short)0, (short)0);
					snapshotNotResponding = true;
				}
			}else{
				LockCommand.unLockDevice((short)0, (short)0);
				snapshotNotResponding = true;
			}
		}
	}

	/**
	 * Inserts a start or stop mark: lock the recorder, send the mark, unlock, and hand the kind
	 * back so onPostExecute can retry with forceflag 1.
	 */
	public class InsertStopStartFlagAsynctask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

			AnprogressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			AnprogressDialog.setMessage(getString(R.string.Please_Wait));
			AnprogressDialog.setCancelable(false);
			AnprogressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// params are lock, forceflag and kind, as built by showStartActivity, showStopActivity
			// or the forced retry.
			short lock = (short)Integer.parseInt(params[0]);
			short forceflag = (short)Integer.parseInt(params[1]);
			// Cleared on each run so an earlier lock refusal does not prompt again.
			deviceLock = false;
			if(Macros.deviceconnected)
			{
				// The timestamp in Unix seconds and the annotation type are set on CHaraldDoc's
				// static fields before sending.
				CHaraldDoc.DateTimeStamp = System.currentTimeMillis() / 1000L;                                                                          
				String text = "";

				if(params[2].equalsIgnoreCase("stop"))
				{
					// stop maps to type 32; any other kind, including start, maps to 31.
					CHaraldDoc.AnnotationType = 32;
				}
				else
					CHaraldDoc.AnnotationType = 31; 

				Log.i(TAG+".showStartActivity", "START ANNOTATION");
				// Lock outcome as in snapshotLock: -1 no reply, 2 held by another user, 0 locked.
				int lockresult=LockCommand.lockDevice(lock, forceflag);
				if(lockresult == -1){
					annotation.setNotResponding(true);
				}else if(lockresult == 2){
					deviceLock = true;
				}else if(lockresult == 0){
					byte[] response = annotation.getBt().sendAnnotationData(MainActivity.odin[MainActivity.device_scan], text,testobj);

					short dataLength = annotation.getBt().receivedLength();	   	
					Log.i(TAG + ". sendAnnotationData datalength", Integer.toString(dataLength));		
					// Only a 32-byte reply is parsed and counted as inserted; otherwise the lock
					// is still released and not responding reported.
					if (dataLength == 32 ) 
					{
						annotation.getOhcop().parseData(response, dataLength);
						lock=0;
						forceflag=0;
						boolean unlockresult=LockCommand.unLockDevice(lock, forceflag);
						/*
						 * Unlock the device after inserting the mark
						 */
						if(!unlockresult)
							annotation.setNotResponding(true);
						Log.i(TAG+".showStopActivity", "StopMArk has been inserted");
					}else{	
						lock = 0;
						forceflag = 0;
						LockCommand.unLockDevice(lock, forceflag);
						annotation.setNotResponding(true);

					} 
				}
			}else
				annotation.setNotResponding(true);


			// The returned kind lets onPostExecute rebuild the same request with forceflag 1.
			return params[2];

		}

		@Override
		protected void onPostExecute(final String result) {

			AnprogressDialog.dismiss();
			// deviceLock takes priority over the not-responding flag in choosing the popup.
			if(deviceLock)
			{
				AlertDialog.Builder alertbox = new AlertDialog.Builder(annotationContext);
				alertbox.setIcon(R.drawable.harald);
				alertbox.setTitle("PowerView");
				String message = annotationContext.getString(R.string.The_Recorder_is_being_used_by) + " ";	;
				message += annotation.getOhcop().errorDeviceName;			    	
				message += "." + annotationContext.getString(R.string.Do_you_want_to_disconnect_this_user);					
				alertbox.setMessage(message);
				alertbox.setPositiveButton(getString(R.string.Yes),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						System.out.println("popup true");
						// Forced retry: lock 1, forceflag 1, same kind.
						String[] lock = {"1", "1", result };
						(insertTask = new InsertStopStartFlagAsynctask()).execute(lock);
						arg0.dismiss();
					}
				});
				alertbox.setNegativeButton(getString(R.string.No),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
				AlertDialog alertDialog = alertbox.create();
				alertDialog.show();
				alertDialog.getWindow().setLayout(500, 300); 

			}
			else if(annotation.isNotResponding()) {
				// The flag is cleared once shown so the next insert starts fresh.
				annotation.setNotResponding(false);
				PopupMsgs.remote_device_not_responding(annotationContext);
				spinner_edit.setText(Macros.Spinnerestore);
			}

		}

	}

	/**
	 * Popups are dismissed and startNew set so onStart rebuilds view references; when connected
	 * and not shut down the parser is reset and Annotation_onResume makes onResume restore the
	 * device name.
	 */
	public void onPause()
	{
		super.onPause();
		if(qa_live != null)   	
			qa_live.dismiss();   
		if(qa_menu != null)   	
			qa_menu.dismiss(); 



		startNew = true;
		if(Macros.deviceconnected && !Macros.Shutdown_received) {

			if(annotation.getDeviceDiscovery().deviceDisc.isRegisterFlag())
				annotation.getDeviceDiscovery().deviceDisc.setRegisterFlag(false);


			// A low-battery shutdown closes the link here.
			if(BatteryLow.shutDownLive)
			{
				Log.v(TAG+".onPause", "Close Socket Exit");
				annotation.getBt().closesoc();
				Macros.deviceconnected = false;
			}


			Macros.Annotation_onResume = true;
			OhcoParser.m_BytesRemaining = 0;
			OhcoParser.m_BytesExtracted = 0;
			OhcoParser.m_Datasize = 0;
			OhcoParser.tempDataSize = 0;
			OhcoParser.m_bResetParser = true;
		}else{
			// Otherwise the link is treated as down, including after a shutdown.
			Macros.deviceconnected=false;
		}

	} 

	protected void onResume() {

		super.onResume(); 
		// Preferences are reloaded so changes made while paused are seen.
		MainActivity.prefs = PreferenceManager.getDefaultSharedPreferences(annotationContext);
		if(Macros.Annotation_onResume)    
		{
			spinner_edit.setText(Macros.Spinnerestore);
		}    	 	   

	}


	/**
	 * RESULT_OK keeps a caller that uses this file's onActivityResult, such as the copy started by
	 * showAnnotateActivity, from finishing on return.
	 */
	public void onBackPressed() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();

		if(startNew)
		{
			startNew = false;
			// Rebuilt after a pause because AnprogressDialog and spinner are static and another
			// instance may have replaced them.
			AnprogressDialog = new ProgressDialog(this);
			spinner=(NoDefaultSpinner) this.findViewById(R.id.spinner);
			spinner_edit=(EditText)findViewById(R.id.spinner_edit);
		}

		// Battery warning flags are reset each time the screen starts.
		BatteryLow.BatteryChargeFlag = false;
		BatteryLow.BatteryExitFlag = false;
		BatteryLow.onetime_Btrywrng = true;
		// One receiver is registered for both battery changes and shutdown; the single unregister
		// in onStop removes both registrations.
		this.registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		this.registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));
	}

	public void onSaveInstanceState(Bundle savedInstanceState)   {
		super.onSaveInstanceState(savedInstanceState);
		killState = savedInstanceState;
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(BatteryLow.ShutdownReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the latest connect and insert tasks; cancel(true) interrupts a background thread
		// that is still running.
		if (connectTask != null)
			connectTask.cancel(true);
		if (insertTask != null)
			insertTask.cancel(true);
	}

	/**
	 * Same lock handling as snapshotLock, but results are shown directly: -1 shows a shutdown
	 * failure, 2 asks whether to force and calls itself again with forceflag 1, 0 sends the
	 * shutdown message. Only a 32-byte reply with status 0 counts as done; the link is then closed
	 * without an unlock and the stored name cleared.
	 */
	void shutdownLock(short lock, short forceflag, Context context){

		int lockresult=LockCommand.lockDevice(lock, forceflag);
		if(lockresult == -1){
			String Remote_device=(getString(R.string.A_1750_Shut_Down_failure));
			String Ok=getString(R.string.OK);
			PopupMsgs.warnning_msg(annotationContext, Remote_device, Ok);		
		}else if(lockresult == 2){
			AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			String message = context.getString(R.string.The_Recorder_is_being_used_by) + " ";	
			message += annotation.getOhcop().errorDeviceName;			 
			message += "." + context.getString(R.string.Do_you_want_to_disconnect_this_user);								
			alertbox.setMessage(message);
			alertbox.setPositiveButton(getString(R.string.Yes),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					short lock = 1; //lock
					short forceflag = 1;
					shutdownLock(lock, forceflag, context);
					arg0.dismiss();
				}
			});
			alertbox.setNegativeButton(getString(R.string.No),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}
			});
			AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500, 300);
		}else if(lockresult == 0){	
			byte[] response = annotation.getBt().sendShutDownMsg(MainActivity.odin[MainActivity.device_scan], 0);
			short dataLength = annotation.getBt().receivedLength();
			Log.i(TAG + ". sendShutDownMsg datalength", Integer.toString(dataLength));

			if(dataLength == 32){
				annotation.getOhcop().parseData(response, dataLength);
				if(OhcoParser.m_Status == 0){   				    				        					
					annotation.getBt().closesoc();
					Log.i(TAG+".Shutdown", "shutdown done");
					Macros.deviceconnected =false;
					// Shutdown_received keeps onPause from treating the link as live and is
					// cleared on the next spinner selection.
					Macros.Shutdown_received = true;
					Macros.Spinnerestore="";
					spinner_edit.setText(Macros.Spinnerestore);
				}else{   					
					LockCommand.unLockDevice((short)0, (short)0);
					String Remote_device=(getString(R.string.A_1750_Shut_Down_failure));	
					String Ok=getString(R.string.OK);
					PopupMsgs.warnning_msg(annotationContext, Remote_device, Ok);
				}    				
			}else{    				
				LockCommand.unLockDevice((short)0, (short)0);
				String Remote_device=(getString(R.string.A_1750_Shut_Down_failure));	
				String Ok=getString(R.string.OK);
				PopupMsgs.warnning_msg(annotationContext, Remote_device, Ok);


			}
		}
	}
}
