package com.syrirel.toolsActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrirel.annotationActivities.AnnotationActivity;
import com.syrirel.beans.tools.EraseMemory;
import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoCommonHeader;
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
import com.syrirel.view_logic.ActionItem;
import com.syrirel.view_logic.BatteryLow;
import com.syrirel.view_logic.EraseDraw;
import com.syrirel.view_logic.LockCommand;
import com.syrirel.view_logic.MyOnItemSelectedListener;
import com.syrirel.view_logic.NoDefaultSpinner;
import com.syrirel.view_logic.PhaseSelectionList;
import com.syrirel.view_logic.PopupMsgs;
import com.syrirel.view_logic.QuickAction;
import com.syrirel.view_logic.TopExceptionHandler;

import java.util.Locale;

/** Class for Erase Memory Activity.*/

public class  EraseMemoryActivity extends Activity implements FPVConstants
{
	/**
	 * Log tag prefix; each method appends its own name after a dot.
	 */
	private static final String TAG = "EraseMemoryActivity";
	/**
	 * Created in the OK handler of showSnapshotActivity, shown by SnapshotTask.onPreExecute and
	 * dismissed in its onPostExecute.
	 */
	public static ProgressDialog snapshotprogress;
	/**
	 * Spinner dialog created in onCreate and shown for the whole run of each eraseAllTask.
	 */
	public static ProgressDialog erasealldialog;
	/**
	 * Dialog for discovery and download; recreated in onCreate and in onStart after the SD memory
	 * screen, and dismissed by EraseConnectTask or its progress updates.
	 */
	public static ProgressDialog er_progressDialog;
	/**
	 * Set when EraseConnectTask publishes progress value 0 and shows the download dialog; nothing
	 * in this class clears it.
	 */
	public static boolean er_progressflag = false;
	/**
	 * Fields for the erase range times, filled by setTime and read back by getTime; onCreate sets
	 * each to TYPE_NULL so no soft keyboard edits them.
	 */
	private static EditText edit_erase_from_hour,edit_erase_from_min,edit_erase_from_sec,edit_erase_from_AM_PM,
	edit_erase_To_hour,edit_erase_To_min,edit_erase_To_sec,edit_erase_To_AM_PM,erase_memorysize;	
	/**
	 * Date text is month first in the US locale and day first elsewhere, with the parts separated
	 * by "/" padded with spaces; getTime splits on that "/".
	 */
	private static EditText edit_erase_from_date,edit_erase_To_date;
	/**
	 * Shows the selected device name, which is kept in Macros.Spinnerestore so it survives a
	 * rebuild of the screen.
	 */
	private static EditText erspinner_edit;
	/**
	 * In-use memory size taken from OhcoParser.m_InuseSize after a download; displayMemorySize
	 * divides it by 1000 before showing it.
	 */
	public static float erase_memory_data_size=0;
	/**
	 * Header instance used only to build the inner CTime objects below.
	 */
	public static OhcoCommonHeader timecommonHdr = new OhcoCommonHeader();
	/**
	 * getTime(true) overwrites and returns this same object on every call, so callers share one
	 * instance.
	 */
	public static OhcoCommonHeader.CTime erase_from_time = timecommonHdr.new CTime();
	/**
	 * getTime(false) overwrites and returns this same object on every call.
	 */
	public static OhcoCommonHeader.CTime erase_to_time = timecommonHdr.new CTime();
	/**
	 * Text that setTime writes to the AM/PM fields; it starts as "AM".
	 */
	public static String erase_from_meridiem = "AM";
	public static String erase_To_meridiem = "AM";
	/**
	 * Set by eraseSendRequest so the next EraseConnectTask takes its short path, power settings
	 * and then the data summary on the open socket; the task clears it as soon as it reads it.
	 */
	private static boolean Erase_request_flag = false;
	/**
	 * The running instance stored by onCreate; eraseSendRequest is static and needs it to create
	 * the inner EraseConnectTask.
	 */
	private static EraseMemoryActivity obj_erase = null;
	/**
	 * Set by eraseDataSummary or EraseConnectTask when a reply is missing;
	 * EraseConnectTask.onPostExecute reports it and clears it.
	 */
	private static boolean erNotResponding=false;
	/**
	 * Set by snapshotLock on a lock or reply failure; SnapshotTask.onPostExecute shows the popup
	 * and clears it.
	 */
	private static boolean snapshotNotResponding=false;
	/**
	 * This activity, used as the Context for dialogs that are built inside listeners and tasks.
	 */
	public Context eraseContext=this;
	/**
	 * Device list in which position 0 is the prompt, 1 is the search row and each position n of 2
	 * or more is MainActivity.Odindevice[n - 2].
	 */
	public  static NoDefaultSpinner spinner;
	public static ArrayAdapter<CharSequence> adapterForSpinner;
	private static Context context;
	/**
	 * Drawing view added to the rect1 container; it is invalidated after each download, erase or
	 * shutdown so it redraws from EraseDraw's shared lists.
	 */
	private static  EraseDraw drawView;
	private RelativeLayout parentContainer;
	/**
	 * Lets setTime start one data request while connected; onCreate sets it, and the first request
	 * or any spinner choice clears it.
	 */
	private static boolean earsesendrequest=true;
	/**
	 * Holds the Bluetooth link, parser, discovery helper and per-screen values; the constructor
	 * and onCreate each create a new one.
	 */
	public static EraseMemory eraseMemory = null;
	/**
	 * Set when an EraseConnectTask attempt finishes; cleared at start, on each spinner choice and
	 * after an erase.
	 */
	public static boolean eraseunlock = false;
	/**
	 * Set in onPause; the next onStart then rebuilds the screen.
	 */
	private boolean startNew;
	/**
	 * Last bundle from onSaveInstanceState; onStart passes it to onCreate when it rebuilds the
	 * screen.
	 */
	private Bundle killState;
	/**
	 * Popup menus rebuilt on each tap of the two slide handles; onPause dismisses any that exist.
	 */
	private QuickAction qa_live,qa_menu;
	/**
	 * Created only when the Tools menu item is tapped; showInternalMemory, showSdMemory,
	 * showShutDown and showEraseMemory call dismiss on it.
	 */
	private AlertDialog toolsdialog;
	/**
	 * Set by showSdMemory; onStart then reattaches views instead of calling onCreate, and clears
	 * it.
	 */
	private boolean callsdmem;
	/**
	 * Set by eraseDataSummary when lockDevice returns 2; the next EraseConnectTask then retries
	 * the summary with the admin flag set.
	 */
	public static boolean erdeviceLock=false;
	/**
	 * Outcome flags written by eraseAllMemory on the background thread and read and cleared by
	 * eraseAllTask.onPostExecute.
	 */
	boolean devicenotresponding = false;
	boolean deviceinuse = false;
	/**
	 * Set by snapshotLock when the device is held by another user; SnapshotTask.onPostExecute then
	 * asks whether to force the snapshot.
	 */
	boolean alertDialog=false;

	/**
	 * Runs before onCreate, so eraseMemory and eraseContext already exist for any early access;
	 * onCreate creates eraseMemory again.
	 */
	public EraseMemoryActivity()	
	{		
		eraseContext = this;				
		eraseMemory = new EraseMemory();				
		eraseunlock = false;
	}
	/**
	 * Only the Bluetooth enable prompt is handled here. REQUEST_ENABLE_BT with RESULT_OK shows the
	 * search dialog and starts discovery, while REQUEST_ENABLE_BT with any other result does
	 * nothing because the outer branch has matched. A different request code that returns
	 * RESULT_CANCELED finishes this screen.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(requestCode == REQUEST_ENABLE_BT) 
		{
			if(resultCode == Activity.RESULT_OK) 
			{	
				er_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				er_progressDialog.setMessage(getString(R.string.Searching_new_devices___));
				er_progressDialog.setCancelable(false);
				er_progressDialog.show();
				eraseMemory.getDeviceDiscovery().StartDiscovery(BluetoothAdapter.getDefaultAdapter(),eraseContext);				
			}
		}
		else if (resultCode == RESULT_CANCELED) 
		{
			finish();			
		}
	}
	/**
	 * Builds the screen: device spinner, time and date fields, drawing view and the two slide
	 * menus. onStart calls it again with the saved bundle after the activity has been paused, so
	 * each step must tolerate running more than once on the same activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.erase_memory);
		// From here on, uncaught exceptions on any thread go to TopExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(eraseContext));
		spinner =(NoDefaultSpinner) findViewById(R.id.spinner);
		// The drop-down paints row 0, the prompt, in the title color and every other row white, so
		// the prompt stands apart from the device names.
		adapterForSpinner=new ArrayAdapter<CharSequence>(this,R.layout.custom_spinner)
		{
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) 
			{
				View v = super.getDropDownView(position, convertView, parent);
				if(position==0)
				{
					v.setBackgroundColor(getResources().getColor(R.color.Title_blue));
				}
				else
				{
					v.setBackgroundColor(getResources().getColor(R.color.white));  
				}  
				return v; 
			}

		};
		adapterForSpinner.setDropDownViewResource(R.layout.search_spinner); 
		obj_erase = this;
		eraseMemory = new EraseMemory();
		eraseunlock = false;
		eraseMemory.setSdMemCall(false);
		Log.i(TAG+".onCreate", "onCreate Called");
		ImageView imageview = (ImageView)this.findViewById(R.id.image_VA_phase_selection);
		imageview.setImageResource(R.xml.phase_selection);

		getWindow().addFlags(1152);    
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		erspinner_edit = (EditText) findViewById(R.id.spinner_edit);
		erspinner_edit.setEnabled(false);
		erspinner_edit.setInputType(InputType.TYPE_NULL);
		// The list is rebuilt from scratch as two fixed rows followed by one row per known device,
		// which keeps positions 2 and up in step with the MainActivity.Odindevice indexes.
		if (!adapterForSpinner.isEmpty())
		{
			adapterForSpinner.clear();
		}
		adapterForSpinner.add(getString(R.string.Select_Your_Choice));
		adapterForSpinner.add(getString(R.string.Search_New_Devices___));

		for (int i = 0; i < MainActivity.device_count; i++) {
			adapterForSpinner.add(MainActivity.Odindevice[i]);
			// Restores the shown device name; this runs only when at least one device is known.
			erspinner_edit.setText(Macros.Spinnerestore);
		}

		spinner.setAdapter(adapterForSpinner);
		er_progressDialog =  new ProgressDialog(this);
		erasealldialog = new ProgressDialog(this);
		earsesendrequest=true;
		// When a device is already connected the download dialog appears at once; EraseConnectTask
		// dismisses it when a request started through setTime finishes.
		if(Macros.deviceconnected)
		{
			eraseMemory.getBt().timeout(10);
			er_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			er_progressDialog.setMessage(getString(R.string.Downloading_Data_Please_Wait));
			er_progressDialog.setCancelable(false);
			er_progressDialog.show();
		}
	AdapterView.OnItemSelectedListener spinnerListener=new MyOnItemSelectedListener(this,adapterForSpinner);
	spinner.setOnItemSelectedListener(spinnerListener);
	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
	{

		public void onItemSelected(AdapterView<?> parent, View selectedItemView, 
				int pos, long id) 
		{
			// Each selection rebuilds the list first, so devices found by a search appear in it.
			if (!adapterForSpinner.isEmpty())
			{
				adapterForSpinner.clear(); 
			} 
			adapterForSpinner.add(getString(R.string.Select_Your_Choice));
			adapterForSpinner.add(getString(R.string.Search_New_Devices___));

			for (int i = 0; i < MainActivity.device_count; i++) 
			{
				adapterForSpinner.add(MainActivity.Odindevice[i]);
				erspinner_edit.setText(Macros.Spinnerestore);
			}
			Macros.Shutdown_received = false;
			String actString = getString(R.string.Search_New_Devices___);
			String teststring = parent.getItemAtPosition(pos).toString();
			// Example: position 3 stores its text as the shown name and sets
			// MainActivity.device_scan to 1.
			eraseMemory.setDispCount(0);

			if(pos > 1)
			{
				erspinner_edit.setText(teststring);
				Macros.Spinnerestore = teststring;
				MainActivity.device_scan = pos - 2;
			}
			eraseunlock = false;
			// A manual choice clears earsesendrequest so a later setTime call does not start a
			// second request.
			earsesendrequest=false;
			// Search row: the discovery flags are reset and the socket is closed, then either the
			// system enable prompt opens, whose result reaches onActivityResult, or discovery
			// starts directly. The selection goes back to row 0 so the search row can be picked
			// again.
			if(teststring.equals(actString))
			{    		            		
				erspinner_edit.setText("");
				String actname = "EraseMemoryActivity";
				eraseMemory.getDeviceDiscovery().deviceDisc.setDeviceInit(false);
				eraseMemory.getBt().closesoc();
				eraseMemory.getDeviceDiscovery().searchDevice(pos, eraseContext, actname);

				BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
				if (btAdapter==null)
				{
					Log.v(TAG+".onCreate", "Bluetooth NOT available on this device, nothing to do...");
				} 
				else if (!btAdapter.isEnabled())
				{

					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

				}	
				else
				{
					er_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					er_progressDialog.setMessage(getString(R.string.Searching_new_devices___));
					er_progressDialog.setCancelable(false);
					er_progressDialog.show();
					eraseMemory.getDeviceDiscovery().StartDiscovery(btAdapter,eraseContext);
				}
				spinner.setSelection(0);
			}

			else if (pos == 0) 
			{
				// Row 0 only marks a pairing request on the discovery helper; nothing is sent to a
				// device.
				Log.v(TAG+".onCreate", "Dismiss the dropdown of spinner");
				eraseMemory.getDeviceDiscovery().deviceDisc.setPairingRequest(true);
			}				
			else
			{
				// Device row; a row whose text starts with the English search label is skipped
				// here.
				if(!teststring.startsWith("Search New Devices..."))
				{		

					BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
					// If Bluetooth is off it is switched on and this choice is dropped, so the
					// user has to pick the device again.
					if (!btAdapter.isEnabled()) 
					{
						btAdapter.enable();
						spinner.setSelection(0);
						return;
					}

					// cou counts repeated picks of one position: a new position resets it to 0 and
					// the same position adds 1. Picking position 2 after a different position
					// gives cou 0 and the first branch; picking 2 again gives cou 1 and the second
					// branch; a third pick gives cou 2 and the first branch again.
					if(eraseMemory.getPos1()==pos)	
					{
						eraseMemory.setCou(eraseMemory.getCou()+1);
					}
					else 
					{
						eraseMemory.setCou(0);
					}
					if((eraseMemory.getCou()%2==0 || eraseMemory.getPos1()!=pos)) 
					{
						// Only this branch records the target position that the full-connect path
						// of EraseConnectTask reads to pick the device.
						eraseMemory.setEraseGlobalSpinnerPos(pos);/* Set the spinner position to global*/
						spinner.setSelection(-1);
						// The task never reads its String arguments; its path depends only on
						// Erase_request_flag and erdeviceLock.
						String[] lock=new String[]{"1","0"};
						EraseConnectTask obj = new EraseConnectTask();
						obj.execute(lock);
					}

					else if (eraseMemory.getCou()%2!=0 && eraseMemory.getPos1()==pos) 
					{
						String[] lock=new String[]{"1","0"};
						EraseConnectTask obj = new EraseConnectTask();
						obj.execute(lock);
					}

					// Back to the prompt row, and pos is kept in pos1 for the comparison on the
					// next pick.
					spinner.setSelection(0);
					eraseMemory.setPos1(pos);
				}
			}
		}
		public void onNothingSelected(AdapterView<?> arg0)
		{
		}

	});

	// Every field below gets TYPE_NULL: it shows values but opens no keyboard, and the dates
	// change only through the picker dialogs built by onCreateDialog.
	edit_erase_from_hour=(EditText)findViewById(R.id.from_hour);
	edit_erase_from_hour.setInputType(InputType.TYPE_NULL);

	edit_erase_from_min=(EditText)findViewById(R.id.from_min);
	edit_erase_from_min.setInputType(InputType.TYPE_NULL);

	edit_erase_from_sec=(EditText)findViewById(R.id.from_sec);
	edit_erase_from_sec.setInputType(InputType.TYPE_NULL);

	edit_erase_from_AM_PM=(EditText)findViewById(R.id.from_meridiem);
	edit_erase_from_AM_PM.setInputType(InputType.TYPE_NULL);

	edit_erase_To_hour=(EditText)findViewById(R.id.To_hour);
	edit_erase_To_hour.setInputType(InputType.TYPE_NULL);

	edit_erase_To_min=(EditText)findViewById(R.id.To_min);
	edit_erase_To_min.setInputType(InputType.TYPE_NULL);

	edit_erase_To_sec=(EditText)findViewById(R.id.To_sec);
	edit_erase_To_sec.setInputType(InputType.TYPE_NULL);

	edit_erase_To_AM_PM=(EditText)findViewById(R.id.To_meridiem);
	edit_erase_To_AM_PM.setInputType(InputType.TYPE_NULL);

	edit_erase_from_date=(EditText)findViewById(R.id.from_date);
	edit_erase_from_date.setInputType(InputType.TYPE_NULL);

	edit_erase_To_date=(EditText)findViewById(R.id.To_date);
	edit_erase_To_date.setInputType(InputType.TYPE_NULL);

	erase_memorysize=(EditText)findViewById(R.id.memory_size_edit);
	erase_memorysize.setInputType(InputType.TYPE_NULL);

	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	// Memory_erased is cleared so a freshly built screen draws device data rather than the erased
	// state.
	drawView = new  EraseDraw(this);
	drawView.setBackgroundColor(Color.WHITE);
	EraseDraw.Memory_erased = false;
	parentContainer = (RelativeLayout) findViewById(R.id.rect1);
	parentContainer.addView(drawView);

	// Shows the chosen dates, or the "not connected" popup when no device is connected.
	DateDisplay();

	/** Live Sliding Button*/
	ActionItem scope = new ActionItem();      
	// Each item in the live menu opens another screen with request code 1; any of them that
	// returns RESULT_CANCELED makes onActivityResult finish this screen.
	scope.setTitle(getString(R.string.Scope));          
	scope.setOnClickListener(new View.OnClickListener() 			
	{           
		public void onClick(View v) 
		{  	
			Intent otherActivity = new Intent(EraseMemoryActivity.this, ScopeActivity.class);
			startActivityForResult(otherActivity,1);
		}       
	});
	ActionItem meter = new ActionItem();
	meter.setTitle(getString(R.string.Meter));
	meter.setOnClickListener(new View.OnClickListener() 
	{           
		public void onClick(View v) 
		{  	
			Intent otherActivity = new Intent(EraseMemoryActivity.this, MeterActivity.class);
			startActivityForResult(otherActivity,1);
		}       
	});  
	ActionItem phasor = new ActionItem();
	phasor.setTitle(getString(R.string.Phasor));
	phasor.setOnClickListener(new View.OnClickListener() 
	{           
		public void onClick(View v) {  	

			Intent otherActivity = new Intent(EraseMemoryActivity.this, PhasorActivity.class);
			startActivityForResult(otherActivity,1);

		}       
	});
	ActionItem harmonics = new ActionItem();

	harmonics.setTitle(getString(R.string.Harmonics));
	harmonics.setOnClickListener(new View.OnClickListener() 
	{           
		public void onClick(View v) 
		{  	
			Intent otherActivity = new Intent(EraseMemoryActivity.this, HarmonicsActivity.class);
			startActivityForResult(otherActivity,1);
		}       
	});
	ActionItem trend = new ActionItem();

	trend.setTitle(getString(R.string.Trend));
	trend.setOnClickListener(new View.OnClickListener() 
	{           
		public void onClick(View v) {  	
			Intent otherActivity = new Intent(EraseMemoryActivity.this, TrendActivity.class);
			startActivityForResult(otherActivity,1);
		}       
	});  
	ActionItem  Home = new ActionItem();
	Home.setTitle(getString(R.string.Home));
	Home.setOnClickListener(new View.OnClickListener() 
	{           
		public void onClick(View v) 
		{  	
			Intent otherActivity = new Intent(EraseMemoryActivity.this, MainActivity.class);
			startActivityForResult(otherActivity,1);
		}       
	});  

	final TextView btn1 = (TextView)findViewById(R.id.slideHandle_LiveButton);
	btn1.setOnClickListener(new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			// A new QuickAction is built on each tap and kept in qa_live so onPause can dismiss
			// it.
			qa_live = new QuickAction(v);
			qa_live.addActionItem(scope);
			qa_live.addActionItem(meter);
			qa_live.addActionItem(phasor);
			qa_live.addActionItem(harmonics);
			qa_live.addActionItem(trend);
			qa_live.addActionItem(Home);
			qa_live.setAnimStyle(5);		      
			qa_live.show();
		}
	});
	/** Menu Sliding Button*/
	ActionItem tools = new ActionItem();

	tools.setTitle(getString(R.string.Tools));
	tools.setOnClickListener(new View.OnClickListener() 
	{           
		public void onClick(View v) 
		{  	
			// The inflated view holds the tool buttons; the tool handlers dismiss toolsdialog,
			// which exists only after this has run at least once.
			AlertDialog.Builder builder = new AlertDialog.Builder(EraseMemoryActivity.this);

			LayoutInflater li = LayoutInflater.from(eraseContext);
			View view = li.inflate(R.layout.custom_tools,null);
			
			toolsdialog= builder.create();
			toolsdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		      
		       
		       WindowManager.LayoutParams WMLP = toolsdialog.getWindow().getAttributes();
		       // Fixed window offset for the tools dialog; it is applied through setAttributes
		       // before show.
		       WMLP.x = 100;
		       WMLP.y = 300;
		  
		       toolsdialog.setButton(getString(R.string.Cancel),new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						toolsdialog.dismiss();					
					}});
		       toolsdialog.getWindow().setAttributes(WMLP); 
		       toolsdialog.setView(view);
		       toolsdialog.show();
		       toolsdialog.getWindow().setLayout(400,350);	  
		}       
	});
	ActionItem setup = new ActionItem();                                 

	setup.setTitle(getString(R.string.A_1750_Setup));
	setup.setOnClickListener(new View.OnClickListener() 
	{           
		public void onClick(View v) 
		{  	
			Intent otherActivity = new Intent(EraseMemoryActivity.this, SetupActivity.class);
			startActivityForResult(otherActivity,1);
		}       
	});

	ActionItem exit = new ActionItem();
	exit.setTitle(getString(R.string.Exit));
	exit.setOnClickListener(new View.OnClickListener() 
	{           
		public void onClick(View v) 
		{  	
			// On Yes while connected, the live loop is stopped, the socket closed, the parser
			// counters reset and the drawn lists cleared; in every case the app is marked
			// disconnected and at start, and the screen finishes.
			AlertDialog.Builder alertbox = new AlertDialog.Builder(EraseMemoryActivity.this);
			alertbox.setIcon(R.drawable.harald);    
			alertbox.setTitle("PowerView");   
			alertbox.setMessage(getString(R.string.Are_you_sure_to_exit_Power_View));
			alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() 
			{
				// Button onClick
				public void onClick(DialogInterface arg0, int arg1)
				{
					arg0.dismiss();
 			  		
 				if(Macros.deviceconnected)
 				{
 					MainActivity.doRun = false;
					eraseMemory.getBt().closesoc();
					
					// The parser counters are zeroed so the next connection starts parsing a fresh
					// message instead of resuming a partial one.
					OhcoParser.m_bMsgCancelReceived = false;
					OhcoParser.m_BytesRemaining = 0;
					OhcoParser.m_BytesExtracted = 0;
					OhcoParser.m_Datasize = 0;
					OhcoParser.tempDataSize = 0;
					OhcoParser.m_bResetParser = true;
					Log.i(TAG+".onActivityResult", "Cancel message received");
					 Macros.deviceconnected = false;
					 Macros.clocktimezone = true;
 	 					Macros.Application_start= true;
 	 					EraseDraw.eraseDeleteRmsDataList();
 	 					EraseDraw.eraseDeleteAnnotFlagsList();
 	 					EraseDraw.eraseDeleteAnnotFlag();
 				}    
 				Macros.deviceconnected = false;
 				Macros.Application_start= true;
				finish();
			
				}
			});

			alertbox.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() 
				{
				// Button onClick
				public void onClick(DialogInterface arg0, int arg1)
				{
					arg0.dismiss();
				}
			});
			AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500,300);
		}       
	});

	final TextView btn2 =  (TextView)findViewById(R.id.slideHandle_MenuButton);
	btn2.setOnClickListener(new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			// Built on each tap like the live menu; onPause, showSdMemory and showShutDown dismiss
			// qa_menu, so those two handlers expect this menu to have been opened.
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
	 * Refreshes shared preferences, lets PhaseSelectionList fill the checkbox layout, and on OK
	 * has it count the selected phases before closing.
	 */
	public void showVAPhaseSelectionActivity(View v)
	{
		MainActivity.updateUIFromPreferences();
		AlertDialog.Builder builder = new AlertDialog.Builder(EraseMemoryActivity.this);
		
		
		LayoutInflater li = LayoutInflater.from(eraseContext);
		View view = li.inflate(R.layout.phase_chkbox,null);
		builder.setTitle(getString(R.string.Phase_Selection));
		PhaseSelectionList.phase_selection(view);
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() 
		{

			public void onClick(DialogInterface arg0, int arg1) 
			{
				
				PhaseSelectionList.count_phaseselected();

				arg0.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setView(view);
		dialog.show();
		dialog.getWindow().setLayout(400,400);

	}
	public void showAnnotateActivity(View v)
	{
		Log.i("AnnoatateActivity", "Show Annotate Activity called");

		Intent otherActivity = new Intent(EraseMemoryActivity.this, AnnotationActivity.class);
		startActivityForResult(otherActivity,1);
	}

	/**
	 * Asks for confirmation and then runs SnapshotTask; without a connection the shared
	 * not-connected popup is shown instead.
	 */
	public void showSnapshotActivity(View v)
	{
		if(Macros.deviceconnected)
		{
			Log.i("SnapshotActivity", "Show Snapshot Activity called");
			AlertDialog.Builder alertbox = new AlertDialog.Builder(EraseMemoryActivity.this);
			alertbox.setIcon(R.drawable.harald);    
			alertbox.setTitle("PowerView");   
			alertbox.setMessage(getString(R.string.Snapshot_Acquired));
			alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() 
			{
				// Button onClick
				public void onClick(DialogInterface arg0, int arg1) 
				{
					// The dialog must exist before execute because SnapshotTask.onPreExecute shows
					// it.
					snapshotprogress =  new ProgressDialog(eraseContext);
		
					snapshotprogress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					snapshotprogress.setMessage(getString(R.string.Please_Wait));
					snapshotprogress.setCancelable(false);
					new SnapshotTask().execute(1,2,3,4);
					arg0.dismiss();
				}
			});
			AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500,300);
		}
		else
		{
			// The popup appears only while Macros.one_time_error is true, so at most one such
			// popup is open at a time.
			String Remote_device = getString(R.string.Remote_device_not_connected);
			String Ok = getString(R.string.OK);
			eraseRemoteDeviceNotResponding(eraseContext,Remote_device,Ok);
		}
	}

	/* Help activity*/
	public void showHelpActivity(View v)
	{

		// Help opens in both cases; without a connection it opens only after the alert's OK, which
		// also clears the shown device name.
		if(Macros.deviceconnected)
		{
			String Activity_name = "EraseMemoryActivity";
			Intent helpActivity = new Intent(EraseMemoryActivity.this, HelpActivity.class);
			helpActivity.putExtra("HelpActivity", Activity_name);
			startActivityForResult(helpActivity,1);
		}
		else
		{
			AlertDialog.Builder alertbox = new AlertDialog.Builder(EraseMemoryActivity.this);
			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			alertbox.setMessage(getString(R.string.Remote_device_not_connected));
			alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener()
			{
				// Button onClick
				public void onClick(DialogInterface arg0, int arg1)
				{
					arg0.dismiss();
					erspinner_edit.setText("");
					String Activity_name = "EraseMemoryActivity";
					Intent helpActivity = new Intent(EraseMemoryActivity.this, HelpActivity.class);
					helpActivity.putExtra("HelpActivity", Activity_name);
					startActivityForResult(helpActivity,1);
				}
			});
			AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500,300);
		}
	}
	/**
	 * Dismisses toolsdialog, so it is only meant to be reached from inside the tools dialog.
	 */
	public void showInternalMemory(View v)
	{
		toolsdialog.dismiss();
		Intent otherActivity = new Intent(EraseMemoryActivity.this, InternalMemoryActivity.class);
		startActivityForResult(otherActivity,1);
	}
	/**
	 * setSdMemCall(true) makes onPause keep the drawn lists, and callsdmem makes onStart reattach
	 * views rather than rebuild the screen when the SD memory screen returns.
	 */
	public void showSdMemory(View v)
	{
		qa_menu.dismiss();
		toolsdialog.dismiss();
		callsdmem = true;
		if(Macros.deviceconnected)
		{
			eraseMemory.setSdMemCall(true);
			String Activity_name = "Erase_Memory";
			Intent sdmemory = new Intent(EraseMemoryActivity.this, SdMemoryActivity.class);
			sdmemory.putExtra("SD_Memory", Activity_name);
			startActivity(sdmemory);
		}
		else
		{
			AlertDialog.Builder alertbox = new AlertDialog.Builder(EraseMemoryActivity.this);
			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			alertbox.setMessage(getString(R.string.Remote_device_not_connected));
			alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener()
			{
				// Button onClick
				public void onClick(DialogInterface arg0, int arg1)
				{
					arg0.dismiss();
					erspinner_edit.setText("");
					String Activity_name = "Erase_Memory";
					Intent sdmemory = new Intent(EraseMemoryActivity.this, SdMemoryActivity.class);
					sdmemory.putExtra("SD_Memory", Activity_name);
					startActivity(sdmemory);
				}
			});
			AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500,300);
		}
	}
	/**
	 * On Yes the Shutdown runnable is posted with no delay on eraseMemory's shutdown handler;
	 * without a connection only the not-connected popup appears.
	 */
	public void showShutDown(View v)
	{
		qa_menu.dismiss();
		toolsdialog.dismiss();
		if(Macros.deviceconnected)
		{
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			alertbox.setMessage(Html.fromHtml(getResources().getString(R.string.Are_you_sure_you_want_to_shut_down_this_1750)));
			alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener()
			{
				// Button onClick
				public void onClick(DialogInterface arg0, int arg1)
				{
					eraseMemory.getShutdownHandler().postDelayed(Shutdown,0);
					arg0.dismiss();
				}
			});
			alertbox.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener()
			{
				// Button onClick
				public void onClick(DialogInterface arg0, int arg1)
				{
					arg0.dismiss();
				}
			});
			AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500,300);
		}		
		else
		{
			String Remote_device = getString(R.string.Remote_device_not_connected);
			String Ok = getString(R.string.OK);
			eraseRemoteDeviceNotResponding(eraseContext,Remote_device,Ok);
		}
	}
	/**
	 * Starts another instance of this same screen, which builds itself through onCreate.
	 */
	public void showEraseMemory(View v)
	{
		toolsdialog.dismiss();
		Intent otherActivity = new Intent(EraseMemoryActivity.this, EraseMemoryActivity.class);
		startActivityForResult(otherActivity,1);
	}
	/**
	 * CLEAR_TOP brings back the existing MainActivity and removes screens above it, then this
	 * screen finishes.
	 */
	public void closeActivity(View v)
	{
		Intent i = new Intent(EraseMemoryActivity.this, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();
	}

	/**
	 * Id 0 builds the from-date picker and id 1 the to-date picker, each starting from the dates
	 * held in eraseMemory; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dg = null;
		switch(id) 
		{
		case 0:

			dg = new DatePickerDialog(this,FromDateSetListener,eraseMemory.getEraseFYear(),eraseMemory.getEraseFMonth(),eraseMemory.getEraseFDay());
			break;

		case 1:
			dg = new DatePickerDialog(this,ToDateSetListener,eraseMemory.getEraseTYear(),eraseMemory.getEraseTMonth(),eraseMemory.getEraseTDay());

			break;

		}

		return dg;
	}
	/**
	 * Stores the picked from-date and redraws both date fields; monthOfYear arrives zero-based
	 * from DatePicker.
	 */
	private DatePickerDialog.OnDateSetListener FromDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) 
		{
			eraseMemory.setEraseFYear(year);
			eraseMemory.setEraseFMonth(monthOfYear);
			eraseMemory.setEraseFDay(dayOfMonth);
			DateDisplay();
		}
	};

	/**
	 * Stores the picked to-date and redraws both date fields.
	 */
	private DatePickerDialog.OnDateSetListener ToDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) 
		{
			eraseMemory.setEraseTYear(year);
			eraseMemory.setEraseTMonth(monthOfYear);
			eraseMemory.setEraseTDay(dayOfMonth);
			DateDisplay();
		}

	};
	/**
	 * Writes each date only when its check flag in eraseMemory is set, adding 1 to the stored
	 * zero-based month. Example in the US locale: month 2 and day 7 give "03   /   07   /   "
	 * followed by the year; elsewhere the day comes first. Without a connection the not-connected
	 * popup is shown instead.
	 */
	private void DateDisplay()
	{
		if(Macros.deviceconnected)
		{
			if(eraseMemory.isEraseFromDateCheck()==true)
			{
				if(Locale.getDefault() .equals( Locale.US ))
				{
					edit_erase_from_date.setText(new StringBuilder().append(pad(eraseMemory.getEraseFMonth() + 1))
							.append("   ").append("/").append("   ")
							.append(pad(eraseMemory.getEraseFDay())).append("   ").append("/").append("   ").append(eraseMemory.getEraseFYear())  
							);
				}

				else
				{
					edit_erase_from_date.setText(new StringBuilder().append(pad(eraseMemory.getEraseFDay()))
							.append("   ").append("/").append("   ")
							.append(pad(eraseMemory.getEraseFMonth() + 1)).append("   ").append("/").append("   ").append(eraseMemory.getEraseFYear())  
							);
				}
			}
			if(eraseMemory.isEraseToDateCheck()==true)
			{
				if(Locale.getDefault() .equals( Locale.US ))
				{
					edit_erase_To_date.setText(new StringBuilder().append(pad(eraseMemory.getEraseTMonth() + 1))
							.append("   ").append("/").append("   ")
							.append(pad(eraseMemory.getEraseTDay())).append("   ").append("/").append("   ").append(eraseMemory.getEraseTYear())  
							);
				}

				else
				{
					edit_erase_To_date.setText(new StringBuilder().append(pad(eraseMemory.getEraseTDay()))
							.append("   ").append("/").append("   ")
							.append(pad(eraseMemory.getEraseTMonth() + 1)).append("   ").append("/").append("   ").append(eraseMemory.getEraseTYear())  
							);
				}
			}
		}
		else
		{
			String Remote_device = getString(R.string.Remote_device_not_connected);
			String Ok = getString(R.string.OK);
			eraseRemoteDeviceNotResponding(eraseContext,Remote_device,Ok);
		}
	}

	/**
	 * Two-digit form for values below 10: 7 gives "07" and 12 gives "12"; larger values stay
	 * whole.
	 */
	private static String pad(int c) 
	{
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}
	/**
	 * Reads the chosen end of the range from the text fields into the shared CTime and returns it.
	 * An empty field makes Integer.parseInt throw NumberFormatException, and a date with fewer
	 * than two "/" makes the array index fail.
	 */
	public static OhcoCommonHeader.CTime getTime(boolean from_to_flag) 
	{
		Log.i(TAG+".getTime", "getTime Called");
		if(from_to_flag==true)
		{
			String hour = edit_erase_from_hour.getText().toString();
			String check = "PM";
			// A PM hour gets 12 added: "03" with PM becomes 15.
			if(edit_erase_from_AM_PM.getText().toString().equals(check))
			{

				int hr = Integer.parseInt(hour);
				hour = Integer.toString(hr+12);
			}  
			erase_from_time.nHour = Integer.parseInt(hour);
			String min = edit_erase_from_min.getText().toString();
			erase_from_time.nMin = Integer.parseInt(min);
			String sec = edit_erase_from_sec.getText().toString();
			erase_from_time.nSec = Integer.parseInt(sec);



			String date = edit_erase_from_date.getText().toString();
			String delimiter = "/";
			// Example: "03   /   07   /   " plus the year splits into three parts that trim to
			// "03", "07" and the year.
			String[] temp = date.split(delimiter);
			// the date fields are padded with spaces around the separators
			String mnth = temp[1].trim();
			String day = temp[0].trim();
			String year = temp[2].trim();

			// In the US layout the first part is the month, so the value held in day goes to
			// nMonth: "03 / 07" gives nMonth 3 and nDay 7. Elsewhere "07 / 03" gives nDay 7 and
			// nMonth 3. Months here are one-based, as they appear in the text.
			if(Locale.getDefault() .equals( Locale.US ))
			{

				erase_from_time.nMonth = Integer.parseInt(day);
				erase_from_time.nDay = Integer.parseInt(mnth);
				erase_from_time.nYear= Integer.parseInt(year);

			}

			else
			{
				erase_from_time.nMonth = Integer.parseInt(mnth);
				erase_from_time.nDay = Integer.parseInt(day);
				erase_from_time.nYear  = Integer.parseInt(year);
			}

			return erase_from_time;
		}
		else
		{
			// Same steps as the from branch, using the To fields and erase_to_time.
			String hour = edit_erase_To_hour.getText().toString();
			String check = "PM";
			if(edit_erase_To_AM_PM.getText().toString().equals(check))
			{

				int hr = Integer.parseInt(hour);
				hour = Integer.toString(hr+12);
			}  
			erase_to_time.nHour = Integer.parseInt(hour);
			String min = edit_erase_To_min.getText().toString();
			erase_to_time.nMin = Integer.parseInt(min);
			String sec = edit_erase_To_sec.getText().toString();
			erase_to_time.nSec = Integer.parseInt(sec);



			String date = edit_erase_To_date.getText().toString();
			String delimiter = "/";
			String[] temp = date.split(delimiter);
			// the date fields are padded with spaces around the separators
			String mnth = temp[1].trim();
			String day = temp[0].trim();
			String year = temp[2].trim();

			if(Locale.getDefault() .equals( Locale.US ))
			{

				erase_to_time.nMonth = Integer.parseInt(day);
				erase_to_time.nDay = Integer.parseInt(mnth);
				erase_to_time.nYear= Integer.parseInt(year);

			}

			else
			{
				erase_to_time.nMonth = Integer.parseInt(mnth);
				erase_to_time.nDay = Integer.parseInt(day);
				erase_to_time.nYear  = Integer.parseInt(year);
			}
			return erase_to_time;        				
		}
	}		
	/**
	 * Writes a CTime into the from or to fields using the meridiem strings above; the month is
	 * written as stored, with no +1, unlike DateDisplay. After that, the first call following
	 * onCreate while a device is connected starts eraseSendRequest.
	 */
	public static void setTime(OhcoCommonHeader.CTime m_time,boolean from_to_flag)
	{
		Log.i(TAG+".setTime", "setTime Called");
		if(from_to_flag==true)
		{
			int start_hour=m_time.nHour;
			edit_erase_from_hour.setText(new StringBuilder().append(pad(start_hour)));
			int start_min=m_time.nMin;
			edit_erase_from_min.setText(new StringBuilder().append(pad(start_min)));
			int start_sec=m_time.nSec;
			edit_erase_from_sec.setText(new StringBuilder().append(pad(start_sec)));
			edit_erase_from_AM_PM.setText(erase_from_meridiem);
			if(Locale.getDefault() .equals( Locale.US ))
			{
				edit_erase_from_date.setText(new StringBuilder().append(pad(m_time.nMonth))
						.append("   ").append("/").append("   ")
						.append(pad(m_time.nDay)).append("   ").append("/").append("   ").append(m_time.nYear)  
						);
			}

			else
			{
				edit_erase_from_date.setText(new StringBuilder().append(pad(m_time.nDay))
						.append("   ").append("/").append("   ")
						.append(pad(m_time.nMonth)).append("   ").append("/").append("   ").append(m_time.nYear)  
						);
			}
		}
		else
		{
			int stop_hour=m_time.nHour;
			edit_erase_To_hour.setText(new StringBuilder().append(pad(stop_hour)));
			int stop_min=m_time.nMin;
			edit_erase_To_min.setText(new StringBuilder().append(pad(stop_min)));
			int stop_sec=m_time.nSec;
			edit_erase_To_sec.setText(new StringBuilder().append(pad(stop_sec)));
			edit_erase_To_AM_PM .setText(erase_To_meridiem);
			if(Locale.getDefault() .equals( Locale.US ))
			{
				edit_erase_To_date.setText(new StringBuilder().append(pad(m_time.nMonth))
						.append("   ").append("/").append("   ")
						.append(pad(m_time.nDay)).append("   ").append("/").append("   ").append(m_time.nYear)  
						);
			}

			else
			{
				edit_erase_To_date.setText(new StringBuilder().append(pad(m_time.nDay))
						.append("   ").append("/").append("   ")
						.append(pad(m_time.nMonth)).append("   ").append("/").append("   ").append(m_time.nYear)  
						);
			}
		}
		// earsesendrequest is cleared so later setTime calls do not start further requests.
		if(earsesendrequest && Macros.deviceconnected)
		{
			Log.v(TAG+".setTime", "earsesendrequest");
			eraseSendRequest();
			earsesendrequest=false;
		}
	}
	/**
	 * Shows memory in use divided by 1000: 2500 becomes "2.5". After an erase or shutdown,
	 * Memory_erased makes it show "0". An exception, for example before onCreate has set the
	 * widgets, is logged and ignored.
	 */
	static void displayMemorySize() 
	{
		try
		{
			Log.i(TAG+".displayMemorySize", "displayMemorySize Called");
			erspinner_edit.setText(Macros.Spinnerestore);


			if(EraseDraw.Memory_erased == true)
			{

				erase_memorysize.setText("0");
			}
			else
			{

				float size = (float) (erase_memory_data_size/1000.0);

				String es = String.valueOf(size);
				erase_memorysize.setText(es);

			}
		}


		catch(Exception e)
		{
			Log.i(TAG+".displayMemorySize", "displayMemorySize Called");
		}
	}
	/**
	 * Sets the link timeout, confirms, and then runs eraseAllTask; No only closes the dialog.
	 */
	public void eraseInternalMemory(View v)
	{
		if(Macros.deviceconnected)
		{
			eraseMemory.getBt().timeout(10);
			AlertDialog.Builder alertbox = new AlertDialog.Builder(EraseMemoryActivity.this);
			alertbox.setIcon(R.drawable.harald);    
			alertbox.setTitle("PowerView");   
			alertbox.setMessage(getString(R.string.Are_you_sure));
			alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() 
			{
				// Button onClick
				public void onClick(DialogInterface arg0, int arg1) 
				{
					new eraseAllTask().execute(1,2,3,4);
				}
			});

			alertbox.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() 
			{
				// Button onClick
				public void onClick(DialogInterface arg0, int arg1)
				{

				}

			});
			AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500,300);
		}
		else
		{

			String Remote_device = getString(R.string.Remote_device_not_connected);
			String Ok = getString(R.string.OK);
			eraseRemoteDeviceNotResponding(eraseContext,Remote_device,Ok);
		}
	}

	/**
	 * Maps the status from the password reply. Status 0 sets the password flag, 1 marks the app
	 * disconnected and opens the password screen, 2 sets the maximum-connection flag, and any
	 * other value sets the invalid-status flag.
	 */
	public void OnGetMessageFromProtocol(int wParam, int lParam)
	{
		switch(lParam)
		{
		case  0 : 
			PasswordProtectionActivity.passwordProtection = true;
			break;

		case  1 : 
			// Setting passwordact here makes EraseConnectTask skip the summary and return 1 on
			// this connection.
			MainActivity.passwordact=true;
			Macros.deviceconnected =false;
			Intent passwordprotect_activity = new Intent(EraseMemoryActivity.this, PasswordProtectionActivity.class);
			String Activityname = "EraseMemoryActivity";
			passwordprotect_activity.putExtra("calltoPassword", Activityname);
			startActivityForResult(passwordprotect_activity,1);
			break;

		case  2	: 
			eraseMemory.setMaximumConnection(true);
			break;

		default: 
			eraseMemory.setInavlidStatus(true);
			break;
		}
	}

	/**
	 * Starts the short EraseConnectTask path while connected; does nothing otherwise.
	 */
	public  static void eraseSendRequest()	  
	{

		Log.i(TAG+".eraseSendRequest", "erasesend_request");
		if(Macros.deviceconnected)
		{
			Erase_request_flag = true;	
			String[] param=new String[]{"1","0"};
			// eraseSendRequest is static, so it uses the obj_erase instance set in onCreate to
			// build the inner EraseConnectTask. It must not be called before onCreate has run.
			EraseConnectTask obj = obj_erase.new EraseConnectTask();
			obj.execute(param);
		}
	}

	/**
	 * Dismisses open menus and sets startNew so onStart rebuilds the screen. After a shutdown, or
	 * with no connection, it clears the drawn lists, marks the app disconnected and resets the
	 * parser. While connected the connection stays open unless BatteryLow.shutDownLive is set, and
	 * the drawn lists are kept when the SD memory screen was opened.
	 */
	public void onPause()
	{
		super.onPause();
		if(qa_live!=null)
		{
			qa_live.dismiss();	
		}
		if(qa_menu!= null)
		{
			qa_menu.dismiss();
		}

		Log.v(TAG+".onPause", "onPause called");
		startNew = true;
		if(!Macros.Shutdown_received)
		{

			if(Macros.deviceconnected)
			{
				if(eraseMemory.getDeviceDiscovery().deviceDisc.isRegisterFlag())
				{
					eraseMemory.getDeviceDiscovery().deviceDisc.setRegisterFlag(false);
				}
				EraseConnectTask obj=new EraseConnectTask();
				obj.cancel(true);
				Log.i(TAG+".onPause", "onPause");
				if(Macros.deviceconnected)	
				{
					if(!eraseMemory.isSdMemCall())
					{
						EraseDraw.eraseDeleteRmsDataList();
						EraseDraw.eraseDeleteAnnotFlagsList();
						EraseDraw.eraseDeleteAnnotFlag();
					}
				}

				if(BatteryLow.shutDownLive)
				{
					Log.v(TAG+".onPause", "Close Socket Exit"); 
					eraseMemory.getBt().closesoc();			
					Macros.deviceconnected=false;
				}

				// Parser counters are reset so the next message is parsed from its start.
				OhcoParser.m_BytesRemaining = 0;
				OhcoParser.m_BytesExtracted = 0;
				OhcoParser.m_Datasize = 0;
				OhcoParser.tempDataSize = 0;
				OhcoParser.m_bResetParser = true;
			}
			else
			{
				EraseDraw.eraseDeleteRmsDataList();
				EraseDraw.eraseDeleteAnnotFlagsList();
				EraseDraw.eraseDeleteAnnotFlag();
				Macros.deviceconnected=false;
				OhcoParser.m_BytesRemaining = 0;
				OhcoParser.m_BytesExtracted = 0;
				OhcoParser.m_Datasize = 0;
				OhcoParser.tempDataSize = 0;
				OhcoParser.m_bResetParser = true;
			}
		}
		else
		{
			EraseDraw.eraseDeleteRmsDataList();
			EraseDraw.eraseDeleteAnnotFlagsList();
			EraseDraw.eraseDeleteAnnotFlag();
			Macros.deviceconnected=false;
			OhcoParser.m_BytesRemaining = 0;
			OhcoParser.m_BytesExtracted = 0;
			OhcoParser.m_Datasize = 0;
			OhcoParser.tempDataSize = 0;
			OhcoParser.m_bResetParser = true;
		}
	}
	/**
	 * Result -1 is Activity.RESULT_OK, so the calling screen does not see a cancel.
	 */
	public void onBackPressed()
	{
		setResult(-1);
		finish();
		
	}
	/**
	 * Reloads shared preferences and restores the shown device name, which other screens may have
	 * changed.
	 */
	public void onResume()
	{
		super.onResume();

		Log.v(TAG+".onResume", "onResume called");
		MainActivity.prefs = PreferenceManager.getDefaultSharedPreferences(eraseContext);
		erspinner_edit.setText(Macros.Spinnerestore);


	}
	/**
	 * Shows one not-responding popup at a time: Macros.one_time_error is cleared while the popup
	 * is open, so later calls do nothing. Both OK and cancel re-arm the flag, mark the app
	 * disconnected, reset the parser, clear the device name and close the socket.
	 */
	public void eraseRemoteDeviceNotResponding(Context popcntxt,String Remote_device,String Ok)
	{
		Log.i(TAG+".eraseRemoteDeviceNotResponding", "Remote_device_not_responding");
		if(Macros.one_time_error)
		{
			Macros.one_time_error = false;
			Macros.deviceconnected = false;
			AlertDialog.Builder alertbox = new AlertDialog.Builder(popcntxt);
			alertbox.setIcon(R.drawable.harald);    
			alertbox.setTitle("PowerView");   
			alertbox.setMessage(Remote_device);

			alertbox.setNeutralButton(Ok, new DialogInterface.OnClickListener() 
			{
				// Button onClick
				public void onClick(DialogInterface arg0, int arg1) 
				{
					arg0.dismiss();

					Macros.one_time_error = true;
					Macros.deviceconnected = false;
					OhcoParser.m_BytesRemaining = 0;
					OhcoParser.m_Datasize = 0;
					OhcoParser.tempDataSize = 0;
					OhcoParser.m_bResetParser = true;
					Macros.Spinnerestore="";
					Log.v("POPUP", "Before  closing the socket");
					eraseMemory.getBt().closesoc();
					Log.v("POPUP", "After  closing the socket");
					erspinner_edit.setText(Macros.Spinnerestore);
				}
			});
			alertbox.setOnCancelListener(new DialogInterface.OnCancelListener()
			{

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();

					Macros.one_time_error = true;
					Macros.deviceconnected = false;
					OhcoParser.m_BytesRemaining = 0;
					OhcoParser.m_Datasize = 0;
					OhcoParser.tempDataSize = 0;
					OhcoParser.m_bResetParser = true;
					Macros.Spinnerestore="";
					Log.v("POPUP", "Before  closing the socket");
					eraseMemory.getBt().closesoc();
					Log.v("POPUP", "After  closing the socket");
					erspinner_edit.setText(Macros.Spinnerestore);

				}

			});
			AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500,300);
		}

	}

	/** Keeps the saved state so that onStart can re-create the activity with it */
	public void onSaveInstanceState(Bundle j)
	{
		super.onSaveInstanceState(j);
		killState = j;
	}
	/**
	 * After onPause, rebuilds the screen through onCreate with the saved bundle, or, when
	 * returning from the SD memory screen, only recreates the progress dialog and finds the
	 * spinner views again. The battery flags are then reset and ShutdownReceiver is registered.
	 */
	protected void onStart()
	{
		super.onStart();
		if(startNew)
		{
			startNew = false;
			
			if(!callsdmem){
			
			onCreate(killState);
			}
			else{
				 
				er_progressDialog =  new ProgressDialog(this);
		    		spinner =(NoDefaultSpinner) findViewById(R.id.spinner);
		    		erspinner_edit = (EditText) findViewById(R.id.spinner_edit);
		    		callsdmem = false;
				
			}
		}
		BatteryLow.BatteryChargeFlag = false;
		BatteryLow.BatteryExitFlag = false;
		BatteryLow.onetime_Btrywrng = true;
		// The same receiver gets both filters; the single unregisterReceiver in onStop removes it
		// for both.
		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));
	}
	/**
	 * Pairs with the registration in onStart, so onStart and onStop must stay balanced.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(BatteryLow.ShutdownReceiver);
	}
	/**
	 * Runs on eraseAllTask's background thread. After locking, it sends an idle message and, if
	 * the parsed 32-byte reply shows the device idle, the erase-all message; it then sends power
	 * settings and operate messages and unlocks. Lock result -1 sets devicenotresponding, 2 sets
	 * deviceinuse, and any missing reply or failed unlock also sets devicenotresponding.
	 */
	private void eraseAllMemory(short forceflag,short adminflag)
	{
		int lockresult;
		lockresult = LockCommand.lockDevice(forceflag,adminflag);
		if(lockresult == -1)
		{
			devicenotresponding = true;		
		}
		else if(lockresult == 2)
		{
			deviceinuse= true;
		}
		else if(lockresult == 0)
		{
			byte[] pkt = eraseMemory.getBt().sendIdleMsg(MainActivity.odin[MainActivity.device_scan]);
			short datalength = eraseMemory.getBt().receivedLength();
			boolean unlockstatus;
			// Only a 32-byte reply is parsed; otherwise m_bDeviceIdle keeps whatever value it
			// already had.
			if(datalength == 32) 
			{
				eraseMemory.getOhcop().parseData(pkt,datalength);
			}
			if(eraseMemory.getOhcop().m_bDeviceIdle) 
			{
				Log.v("EraseMemoryActivity", "Device is in Idle Mode");							
				pkt = eraseMemory.getBt().sendEraseAllMsg(MainActivity.odin[MainActivity.device_scan]);
				datalength = eraseMemory.getBt().receivedLength();
				// Cleared so the next attempt needs a fresh idle reply before erasing.
				eraseMemory.getOhcop().m_bDeviceIdle=false;
			}
			else
			{
				datalength = -1;
			}
			// When the erase reply is not 32 bytes long, or erase was never sent, the device is
			// still sent power settings and Operate before
			// it is unlocked. It is then reported as not responding.
			if(datalength != 32)
			{
				eraseMemory.getBt().sendPowerSettingsReqMsg(MainActivity.odin[MainActivity.device_scan]);
				datalength = eraseMemory.getBt().receivedLength();
				eraseMemory.getBt().sendOperateMsg(MainActivity.odin[MainActivity.device_scan]);
				datalength = eraseMemory.getBt().receivedLength();
				LockCommand.unLockDevice((short)0,(short)0);
				devicenotresponding = true;
			}
			else
			{

				eraseMemory.getOhcop().parseData(pkt,datalength);

				pkt = eraseMemory.getBt().sendPowerSettingsReqMsg(MainActivity.odin[MainActivity.device_scan]);
				datalength = eraseMemory.getBt().receivedLength();
				// A length of -1 means no reply, so nothing is parsed.
				if(datalength != -1)
				{
					eraseMemory.getOhcop().parseData(pkt,datalength);
				}



				pkt = eraseMemory.getBt().sendOperateMsg(MainActivity.odin[MainActivity.device_scan]);
				datalength = eraseMemory.getBt().receivedLength();


				// No reply to Operate means the device stays unconfirmed: it is unlocked and
				// reported as not responding.
				if(datalength == -1)
				{

					LockCommand.unLockDevice((short)0,(short)0);
					devicenotresponding = true;
				}
				else
				{
					Log.v("EraseMemoryActivity", "Device is in Operate Mode");
					eraseMemory.getOhcop().parseData(pkt,datalength);
					unlockstatus = LockCommand.unLockDevice((short)0, (short)0);
					if(!unlockstatus)
					{
						devicenotresponding = true;					
					}
				}
			}
		}
	}	

	/** Handler when shut down button is clicked*/
	private Runnable Shutdown = new Runnable()
	{

		// First shutdown attempt with force 1 and admin 0; the in-use prompt in shutdownLock
		// retries with admin 1.
		public void run()
		{
			Log.i(TAG+".Shutdown", "coming in to the loop");
			short forceflag = 1;
			short adminflag = 0;
			shutdownLock(forceflag,adminflag,eraseContext);
		}
	};
	/** Sends shut down message to the device  
	 * @param adminflag 
	 * @param forceflag */

	void shutdownLock(short forceflag, short adminflag, Context context)
	{
		// Lock result -1 shows a shutdown-failure popup. Result 2 names the other user from the
		// parser and asks whether to disconnect them, and Yes calls this again with admin 1.
		// Result 0 sends the shutdown message; a 32-byte reply with status 0 closes the socket,
		// marks the shutdown, clears the name and shows memory as "0", while any other outcome
		// unlocks and shows the failure popup.
		int lockresult;
		lockresult = LockCommand.lockDevice(forceflag,adminflag);
		if(lockresult == -1)
		{
			String Remote_device = getString(R.string.A_1750_Shut_Down_failure);
			String Ok = getString(R.string.OK);
			eraseRemoteDeviceNotResponding(eraseContext,Remote_device,Ok);


		}
		else if(lockresult == 2)
		{
			AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
			alertbox.setIcon(R.drawable.harald);    
			alertbox.setTitle("PowerView");   
			String message = eraseContext.getString(R.string.The_Recorder_is_being_used_by) + " " + eraseMemory.getOhcop().errorDeviceName;
			message = message + "." + eraseContext.getString(R.string.Do_you_want_to_disconnect_this_user);
			alertbox.setMessage(message);
			alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() 
			{
				// Button onClick
				public void onClick(DialogInterface arg0, int arg1) 
				{
					short forceflag = 1;
					short adminflag = 1;
					shutdownLock(forceflag,adminflag,context);
					arg0.dismiss();
				}
			});

			alertbox.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() 
			{
				// Button onClick
				public void onClick(DialogInterface arg0, int arg1)
				{
					arg0.dismiss();
				}
			});
			AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500,300);	
		}
		else if(lockresult == 0)
		{
			byte pkt[] = eraseMemory.getBt().sendShutDownMsg(MainActivity.odin[MainActivity.device_scan],0);
			short datalength = eraseMemory.getBt().receivedLength();
			Log.i(TAG+". sendShutDownMsg datalength", Integer.toString(datalength));
			if(datalength != 32) 
			{
				LockCommand.unLockDevice((short)0, (short)0);
				String Remote_device = getString(R.string.A_1750_Shut_Down_failure);
				String Ok = getString(R.string.OK);
				eraseRemoteDeviceNotResponding(eraseContext,Remote_device,Ok);
			}  
			else if(datalength == 32) 
			{
				eraseMemory.getOhcop().parseData(pkt, datalength);
				if(OhcoParser.m_Status == 0)
				{
					eraseMemory.getBt().closesoc();
					Log.i(TAG+".Shutdown", "shutdown done" );
					Macros.deviceconnected = false;
					Macros.Shutdown_received = true;
					Macros.Spinnerestore = "";
					MainActivity.doRun = false;
					Erase_request_flag = false;
					// Memory_erased makes displayMemorySize print "0" and the drawing show the
					// erased state.
					EraseDraw.Memory_erased = true;
					erspinner_edit.setText(Macros.Spinnerestore);
					drawView.invalidate();

					EraseMemoryActivity.displayMemorySize();
				}
				else 
				{
					LockCommand.unLockDevice((short)0, (short)0);
					String Remote_device = getString(R.string.A_1750_Shut_Down_failure);
					String Ok = getString(R.string.OK);
					eraseRemoteDeviceNotResponding(eraseContext,Remote_device,Ok);
				}
			}
		}
	}
	/** Sends Data summery request message to the device  
	 * @param adminflag 
	 * @param forceflag 
	 * @param firsttimereq*/

	public static void eraseDataSummary(short forceflag,short adminflag,boolean firsttimereq)
	{ 
		// Runs on EraseConnectTask's background thread. After locking, it requests the summary,
		// parses the first 32-byte reply and keeps reading packets until the parser's body length
		// reaches the final body length. firsttimereq picks the failure flag:
		// InitEraseDownloadNotResponding for the short and lock-retry paths, erNotResponding for a
		// full connect.
		byte [] pkt;
		erdeviceLock=false;
		int lockresult;
		lockresult = LockCommand.lockDevice(forceflag,adminflag);
		if(lockresult != 0)
		{
			if(lockresult == -1)
			{
				erNotResponding = true;

			}
			else if(lockresult == 2)
			{
				// Another user holds the device; EraseConnectTask retries with admin 1 the next
				// time it runs.
				erdeviceLock=true;
			}
		}
		else if(lockresult == 0)
		{
			pkt = eraseMemory.getBt().sendDataSummaryReq(MainActivity.odin[MainActivity.device_scan]);
			short datalength = eraseMemory.getBt().receivedLength();
			Log.i(TAG+". sendDataSummaryReq datalength", Integer.toString(datalength));
			if(datalength == 32)
			{
				if(datalength>0)
				{
					eraseMemory.getOhcop().parseData(pkt, datalength);
				}
				// A read of length 0 neither parses nor ends the loop; it simply reads again.
				while(OhcoParser.m_BodyLen != eraseMemory.getOhcop().m_u32FinBodyLen) 
				{
					pkt = eraseMemory.getBt().btRead();
					datalength = eraseMemory.getBt().receivedLength();
					if(datalength > 0 ) {
						eraseMemory.getOhcop().parseData(pkt, datalength);
					} 
					else if(datalength == -1)  
					{
						if(firsttimereq) 
						{
							eraseMemory.setInitEraseDownloadNotResponding(true);
							break;
						}
						else 
						{
							erNotResponding = true;
							break;
						}	 					 						
					}
				}
			}
			else
			{
				LockCommand.unLockDevice((short)0, (short)0);
				if(firsttimereq)
				{
					eraseMemory.setInitEraseDownloadNotResponding(true);
				}
				else 
				{
					erNotResponding = true;
				}
			}
		}
		return;
	}

	/**
	 * Background connection and download; the path is chosen when doInBackground starts, and the
	 * results come back through the static flags and the return value.
	 */
	public class EraseConnectTask extends AsyncTask<String, String, Long> 
	{
		@Override
		protected void onPreExecute()
		{			
		}

		protected Long doInBackground(String ...Params) 
		{
			// Short path from eraseSendRequest: the open socket is reused, and a missing
			// power-settings reply ends it as a failed first download.
			if(Erase_request_flag == true)
			{
				Erase_request_flag = false;
				eraseMemory.getBt().sendPowerSettingsReqMsg(MainActivity.odin[MainActivity.device_scan]);
				short datalength = eraseMemory.getBt().receivedLength();
				Log.i("After sendPowerSettingsReqMsg datalength ", Integer.toString(datalength));
				if (datalength == -1)
				{
					eraseMemory.setInitEraseDownloadNotResponding(true);
					return null;	 	
				}	
				boolean firsttimereq = true;
				short forceflag = 1;
				short adminflag = 0; 
				eraseDataSummary(forceflag,adminflag,firsttimereq);	
			}
			else if(erdeviceLock==true)
			{
				// Retry after an in-use lock, now with the admin flag set.
				erdeviceLock = false;
				boolean firsttimereq =true;
				short forceflag = 1;
				short adminflag = 1;
				eraseDataSummary(forceflag,adminflag,firsttimereq);
			}
			else
			{	
				// Full connect: the device comes from the stored spinner position, so position 4
				// gives device 2. Progress 0 shows the download dialog.
				MainActivity.device_scan = eraseMemory.getEraseGlobalSpinnerPos() - 2;
				OhcoParser.m_Password_required  = MainActivity.password_arr[MainActivity.device_scan];
				String param = Integer.toString(0);
				publishProgress(param);	
				OhcoParser.m_BytesRemaining = 0;
				OhcoParser.m_BytesExtracted = 0;
				OhcoParser.m_Datasize = 0;
				OhcoParser.tempDataSize = 0;
				OhcoParser.m_bResetParser = true;
				EraseDraw.eraseDeleteRmsDataList();
				EraseDraw.eraseDeleteAnnotFlagsList();
				EraseDraw.eraseDeleteAnnotFlag();
				// The old socket is closed and the drawn lists cleared before the new socket
				// opens, and Memory_erased is cleared so fresh data is drawn.
				eraseMemory.getBt().closesoc();
				
				EraseDraw.Memory_erased = false;
				
				int btCreate=eraseMemory.getBt().btCreateSoc(MainActivity.odin[MainActivity.device_scan]);
				if( btCreate != -1)
				{
					eraseMemory.getBt().timeout(10);
					byte [] pkt =eraseMemory.getBt().sendWhoAMIMsg(MainActivity.odin[MainActivity.device_scan]);
					short datalength = eraseMemory.getBt().receivedLength();
					// Without a WhoAmI reply the name and password state are left as they were,
					// and the task ends as not responding.
					if(datalength == -1)
					{
						erNotResponding = true;
						return null;
					}		
					else
					{
						eraseMemory.getOhcop().parseData(pkt,datalength);

						if(OhcoParser.m_Password_required > 0 ) 
						{
							OhcoParser.IsDevicePasswordProtected = true;
							int len = OhcoParser.odinname.length();
							// The shown name is the first (len + 1) / 2 characters: length 10
							// keeps 5 and length 7 keeps 4. A password-protected device gets a "*"
							// prefix, and the result is also stored in Odindevice.
							Macros.Spinnerestore = OhcoParser.odinname.substring(0, (len + 1)/2);
							Macros.Spinnerestore = '*' + Macros.Spinnerestore;
							MainActivity.password_arr[MainActivity.device_scan] = 1;
							MainActivity.Odindevice[MainActivity.device_scan] = Macros.Spinnerestore;
						}
						else
						{
							OhcoParser.IsDevicePasswordProtected = false;
							int len = OhcoParser.odinname.length();
							Macros.Spinnerestore = OhcoParser.odinname.substring(0, (len + 1)/2);
							MainActivity.password_arr[MainActivity.device_scan] = 0;
							MainActivity.Odindevice[MainActivity.device_scan] = Macros.Spinnerestore;
						}
					}

					MainActivity.passwordact = false;
					pkt =eraseMemory.getBt().sendPassword(MainActivity.odin[MainActivity.device_scan],""); 
					datalength =eraseMemory.getBt().receivedLength(); 
					if(datalength == -1)
					{
						erNotResponding = true;
						return null;
					}
					// A 32-byte reply is parsed and its status passed to OnGetMessageFromProtocol;
					// progress 2 then lets onProgressUpdate show the max-connection or
					// invalid-status warning.
					if(datalength == 32)
					{
						eraseMemory.getOhcop().parseData(pkt, datalength);
						OnGetMessageFromProtocol(OhcoParser.m_OhcoVersion,OhcoParser. m_Status);
						if(eraseMemory.isMaximumConnection() || eraseMemory.isInavlidStatus())
						{
							publishProgress(Integer.toString(2));
						}
					}		

					// If OnGetMessageFromProtocol opened the password screen, passwordact is set
					// and the data summary is not requested on this connection; the task then ends
					// with result 1.
					if (!MainActivity.passwordact)
					{

						pkt = eraseMemory.getBt().sendPowerSettingsReqMsg(MainActivity.odin[MainActivity.device_scan]);
						datalength = eraseMemory.getBt().receivedLength();
						if(datalength == -1)
						{
							erNotResponding = true;
							return null;
						}		
						// Only a 164-byte reply is parsed as power settings; other lengths are
						// ignored and the summary still runs.
						if(datalength == 164)
						{
							eraseMemory.getOhcop().parseData(pkt, datalength);
						}
						boolean firsttimereq = false;
						short forceflag = 1;
						short adminflag = 0; 
						eraseDataSummary(forceflag,adminflag,firsttimereq);		
					}
					else
					{
						return (long) 1;
					}
				}
				else if( btCreate == -1)
				{
					// Socket creation failed; onPostExecute reports not responding and clears this
					// flag.
					eraseMemory.setSocNotConncet(true);
					eraseMemory.getBt().closesoc();
				}
			}
			return null;
		}
		/**
		 * The maximum-connection and invalid-status flags take precedence over the published
		 * value. Otherwise 0 shows the download dialog, 2 dismisses it, and 1 and 3 show the
		 * not-responding popup, with 1 dismissing the dialog first.
		 */
		protected void onProgressUpdate(String... arg0) 
		{
			if(eraseMemory.isMaximumConnection())
			{
				er_progressDialog.dismiss();
				eraseMemory.setMaximumConnection(false);
				String Max_connection = getString(R.string.Max_Connection_reached);
				String Ok = getString(R.string.OK);
				PopupMsgs.warnning_msg(eraseContext,Max_connection,Ok);
			}
			else if(eraseMemory.isInavlidStatus())
			{
				er_progressDialog.dismiss();
				eraseMemory.setInavlidStatus(false);
				String Invalid_status = getString(R.string.Invalid_Status);
				String Ok = getString(R.string.OK);
				PopupMsgs.warnning_msg(eraseContext,Invalid_status,Ok);
			}
			else
			{
				if(Integer.valueOf(arg0[0])==0)
				{
					er_progressflag = true;
					
					er_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					er_progressDialog.setMessage(getString(R.string.Downloading_Data_Please_Wait));
					er_progressDialog.setCancelable(false);
					er_progressDialog.show();
				}
				else if(Integer.valueOf(arg0[0])==1)
				{
					er_progressDialog.dismiss();
					String Remote_device = getString(R.string.Remote_Device_Not_Responding);
					String Ok = getString(R.string.OK);
					eraseRemoteDeviceNotResponding(eraseContext,Remote_device,Ok);
				}
				else if(Integer.valueOf(arg0[0])==2)
				{
					er_progressDialog.dismiss();
				}
				else if(Integer.valueOf(arg0[0])==3)
				{
					String Remote_device = getString(R.string.Remote_Device_Not_Responding);
					String Ok = getString(R.string.OK);
					eraseRemoteDeviceNotResponding(eraseContext,Remote_device,Ok);
				}
			}
		}
		/**
		 * Every finish resets the range scales to auto (0). Then a lock conflict or a non-null
		 * result (1 from the password path) only dismisses the dialog; a run with no failure flag
		 * marks the app connected and shows the size; a failed first download disconnects and
		 * resets the parser; every other case shows the not-responding popup and clears its flags.
		 */
		protected void onPostExecute(Long result) 
		{
			ScopeActivity.gVRangeScale = 0;//auto is 0
			ScopeActivity.gARangeScale = 0;//auto is 0
			Macros.ARangeScale = 0.f;//auto
			Macros.VRangeScale = 0.f;//auto
			Macros.Phasor_current = true;
			Macros.TrendScaleA = 0.f;//auto
			Macros.TrendScaleV = 0.f;//auto
			HarmonicsActivity.g_Ascale = 0;//auto
			HarmonicsActivity.g_Vscale = 0;//auto
			if (erdeviceLock)
			{
				Log.i(TAG+".EraseConnectTask", "erdeviceLock");
				er_progressDialog.dismiss();
				drawView.invalidate();
			}	
			else if(result != null && !erNotResponding)
			{
				er_progressDialog.dismiss();
				drawView.invalidate();
			}
			else if(!erNotResponding && (! eraseMemory.isSocNotConncet()) && !  eraseMemory.isInitEraseDownloadNotResponding())
			{
				Log.i(TAG+".EraseConnectTask", "eraseMemory");
				Macros.deviceconnected = true;
				eraseunlock=true;
				System.out.println("out of while loop");
				drawView.invalidate();
				// Raw in-use size from the parser; displayMemorySize scales it by 1000.
				erase_memory_data_size = OhcoParser.m_InuseSize;
				displayMemorySize();
				er_progressDialog.dismiss();
			}
			else if(!erNotResponding && (! eraseMemory.isSocNotConncet()))
			{
				if ( eraseMemory.isInitEraseDownloadNotResponding())
				{ 							
					Erase_request_flag = false;
					Log.i(TAG+".EraseConnectTask", "eraseMemory.isInitEraseDownloadNotResponding");
					eraseMemory.setInitEraseDownloadNotResponding(false);
					er_progressDialog.dismiss();
					drawView.invalidate();
					Macros.deviceconnected = false;
					OhcoParser.m_BytesRemaining = 0;
					OhcoParser.m_Datasize = 0;
					OhcoParser.tempDataSize = 0;
					OhcoParser.m_bResetParser = true;
					Macros.Spinnerestore="";	
					// Both body lengths are zeroed so they start equal for the next download.
					eraseMemory.getOhcop().m_u32FinBodyLen  = 0;
					OhcoParser.m_BodyLen = 0;
					eraseunlock=true;

				}
			}
			else
			{
				Log.i(TAG+".EraseConnectTask", "erNotResponding");
				// Both failure flags are cleared here so the next attempt starts fresh.
				erNotResponding = false;
				eraseunlock=true;
				drawView.invalidate();
				eraseMemory.setSocNotConncet(false);										
				er_progressDialog.dismiss();
				drawView.invalidate();
				String Remote_device = "Remote device not responding";
				String Ok = "Ok";
				eraseRemoteDeviceNotResponding(eraseContext,Remote_device,Ok);		
			}					
		}		
	}

	/**
	 * Runs snapshotLock in the background; the UI results come from the alertDialog and
	 * snapshotNotResponding flags.
	 */
	class SnapshotTask extends AsyncTask<Integer, String, Long> {
		@Override
		protected void onPreExecute() {
			// Automatically called before task is run in background
			snapshotprogress.show();
		}

		/**
		 * First attempt with admin 0; the snapshot-request flag on eraseMemory is set before
		 * locking.
		 */
		protected Long doInBackground(Integer... arg0) {
			// This runs in background

			OhcoParser.snapshotreceived = false;
			eraseMemory.setSnapshotRequestReceived(true);
			Log.v("EraseMemoryActivity.SnapShot","sent snapshot request");
			short forceflag = 1;
			short adminflag = 0;
			snapshotLock(forceflag, adminflag, context);
			return (long) 0;
		}

		protected void onPostExecute(Long result) {
			snapshotprogress.dismiss();
			// snapshotLock found the device in use; Yes starts a forced retry.
			if (alertDialog) {
				alertDialog = false;
				AlertDialog.Builder alertbox = new AlertDialog.Builder(eraseContext);
				alertbox.setIcon(R.drawable.harald);
				alertbox.setTitle("PowerView");
				String message = eraseContext.getString(R.string.The_Recorder_is_being_used_by) + " " + eraseMemory.getOhcop().errorDeviceName;
				message = message + "." + eraseContext.getString(R.string.Do_you_want_to_disconnect_this_user);
				alertbox.setMessage(message);
				alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
					// Button onClick
					public void onClick(DialogInterface arg0, int arg1) {
						final short forceflag = 1;
						final short adminflag = 1;
						// The retry runs in its own SnapshotTask, which shows its outcome when it
						// finishes.
						new SnapshotTask()
						{
							// The retry overrides only doInBackground: admin is 1 and the request
							// flag is not set again, while onPreExecute and onPostExecute run as
							// usual on the same snapshotprogress dialog.
							protected Long doInBackground(Integer... params)
							{
								OhcoParser.snapshotreceived = false;
								snapshotLock(forceflag, adminflag, context);
								return (long) 0;
							}
						}.execute(1,2,3,4);
						arg0.dismiss();
					}
				});

				alertbox.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
					// Button onClick
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
				AlertDialog alertDialog = alertbox.create();
				alertDialog.show();
				alertDialog.getWindow().setLayout(500, 300);
			}
			if (snapshotNotResponding) {
				String Remote_device = getString(R.string.Remote_Device_Not_Responding);
				String Ok = getString(R.string.OK);
				eraseRemoteDeviceNotResponding(eraseContext, Remote_device, Ok);
				snapshotNotResponding = false;
			}

		}
	}

	/**
	 * Lock result -1 flags not responding and 2 sets alertDialog. After a lock, a 20-byte reply
	 * unlocks without parsing; another positive length is parsed and counts only if it produced
	 * snapshot data; no reply unlocks and flags failure. An unlock that fails also flags not
	 * responding.
	 */
	private void snapshotLock(short forceflag,short adminflag,Context context)
	{ 
		byte [] pkt;
		int lockresult;
		lockresult = LockCommand.lockDevice(forceflag,adminflag);
		if(lockresult != 0) {

			if(lockresult == -1)
			{

				snapshotNotResponding = true;

				return;

			}
			else 

				if(lockresult == 2)
				{
					alertDialog = true;

				}
		}
		else if(lockresult == 0)
		{	
			pkt = eraseMemory.getBt().sendSnapshot(MainActivity.odin[MainActivity.device_scan]);
			short datalength = eraseMemory.getBt().receivedLength();
			Log.i(TAG+". sendSnapshot datalength", Integer.toString(datalength));
			if( datalength > 0 )
			{
				// A 20-byte reply is taken as acceptance that carries no snapshot data to parse.
				if(datalength == 20)
				{
					boolean unlockstatus = LockCommand.unLockDevice((short)0, (short)0);
					if(!unlockstatus)
					{
						snapshotNotResponding = true;
					}
				}
				else
				{
					eraseMemory.getOhcop().parseData(pkt, datalength);
					// For any other length the device is unlocked. Without snapshot data from
					// parsing it is also reported as not responding.
					if(OhcoParser.snapshotreceived == true)
					{
						Log.v("EraseMemoryActivity.SnapShot","received snapshot data");
						OhcoParser.snapshotreceived = false;
						boolean unlockstatus = LockCommand.unLockDevice((short)0, (short)0);
						if(!unlockstatus)
						{
							snapshotNotResponding = true;
						}
					}
					else
					{
						LockCommand.unLockDevice((short)0,(short)0);
						snapshotNotResponding = true;
					}
				}	

			}
			else {

				LockCommand.unLockDevice((short)0,(short)0);
				snapshotNotResponding = true;

				return;
			}

		}
		return;
	}	

	/** Class for Erase All memory.*/

	class eraseAllTask extends AsyncTask<Integer, String, Long>
	{
		/**
		 * The dialog comes from onCreate and is reused by each run, including forced retries.
		 */
		@Override
		protected void onPreExecute() 
		{
			erasealldialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			erasealldialog.setMessage(getString(R.string.Please_Wait));
			erasealldialog.setCancelable(false);
			erasealldialog.show();
		}
		/**
		 * First erase attempt with force 1 and admin 0.
		 */
		protected Long doInBackground(Integer... arg0)
		{  		        				
			short forceflag = 1;
			short adminflag = 0;
			eraseAllMemory(forceflag,adminflag);				
			return (long) 0;

		}
		/**
		 * Dismisses the dialog, then reports the outcome. A device held by another user gets the
		 * same forced-retry prompt as the snapshot and shutdown paths.
		 */
		protected void onPostExecute(Long result) 
		{						
			erasealldialog.dismiss();
			// Read before the branches below clear the flags, so the check further down still sees
			// the failure.
			boolean eraseFailed = devicenotresponding || deviceinuse;
			if(devicenotresponding) 
			{
				String Remote_device = getString(R.string.Remote_Device_Not_Responding);
				String Ok = getString(R.string.OK);
				eraseRemoteDeviceNotResponding(eraseContext,Remote_device,Ok);
				devicenotresponding = false;
			}
			else if(deviceinuse)
			{
				AlertDialog.Builder alertbox = new AlertDialog.Builder(eraseContext);
				alertbox.setIcon(R.drawable.harald);    
				alertbox.setTitle("PowerView");   
				String message = eraseContext.getString(R.string.The_Recorder_is_being_used_by) + " " + eraseMemory.getOhcop().errorDeviceName;
				message = message + "." + eraseContext.getString(R.string.Do_you_want_to_disconnect_this_user);
				alertbox.setMessage(message);
				alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() 
				{
					// Button onClick
					public void onClick(DialogInterface arg0, int arg1) 
					{
						final short forceflag = 1;
						final short adminflag = 1;
						// The forced retry runs in its own eraseAllTask, which shows its outcome
						// when it finishes.
						new eraseAllTask()
						{
							// The forced retry overrides only doInBackground; onPreExecute shows
							// the dialog again and onPostExecute reports the new result.
							protected Long doInBackground(Integer... params)
							{
								eraseAllMemory(forceflag,adminflag);
								return (long) 0;
							}
						}.execute(1,2,3,4);
						arg0.dismiss();
					}
				});

				alertbox.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() 
				{
					// Button onClick
					public void onClick(DialogInterface arg0, int arg1)
					{
						arg0.dismiss();

					}

				});
				AlertDialog alertDialog = alertbox.create();
				alertDialog.show();
				alertDialog.getWindow().setLayout(500,300);
				// Cleared so the next attempt starts from a clean state.
				deviceinuse = false;
			}
			// A failed attempt or a pending "in use" prompt leaves the screen data as it was.
			// Otherwise the screen is marked erased. The drawn lists are cleared and the size field shows 0.
			eraseunlock=false;								
			if(eraseFailed)
			{
				return;
			}
			EraseDraw.Memory_erased = true;
			drawView.invalidate();

			EraseDraw.eraseDeleteRmsDataList();
			EraseDraw.eraseDeleteAnnotFlagsList();
			EraseDraw.eraseDeleteAnnotFlag();
			EraseMemoryActivity.displayMemorySize();									
		}	
	}	

}
