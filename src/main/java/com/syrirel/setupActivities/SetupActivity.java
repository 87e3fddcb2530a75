/*
 * Lets the user pick a recorder over Bluetooth, connect to it, and reach its setup, live-data,
 * snapshot, memory and shutdown screens. Choosing a device entry in the header spinner runs
 * SetupConnectTask. That task opens a socket, exchanges identity, empty-password and
 * power/settings messages, and sets the shared connection flag in Macros that the buttons check
 * before opening a screen. Snapshot and shutdown first take a lock on the device through
 * LockCommand, then send their request and release the lock on failure. Much state is static and
 * shared with other screens: the spinner, its adapter, progress dialogs, MainActivity device
 * tables and OhcoParser counters.
 */
package com.syrirel.setupActivities;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrirel.beans.setup.Setup;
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
import com.syrirel.view_logic.ActionItem;
import com.syrirel.view_logic.BatteryLow;
import com.syrirel.view_logic.LockCommand;
import com.syrirel.view_logic.MyOnItemSelectedListener;
import com.syrirel.view_logic.NoDefaultSpinner;
import com.syrirel.view_logic.PhaseSelectionList;
import com.syrirel.view_logic.PopupMsgs;
import com.syrirel.view_logic.QuickAction;
import com.syrirel.view_logic.TopExceptionHandler;

public class SetupActivity extends Activity implements FPVConstants {
	/** The task started last, cancelled when this screen is destroyed. */
	private SetupConnectTask connectTask;
	private static final String TAG = "SetupActivity";
	/**
	 * The activity itself, assigned in the constructor so that anonymous listeners and tasks can
	 * use it as a Context.
	 */
	public Context setupContext = null;
	/**
	 * Static, so a second instance of this screen overwrites it; onStart rebuilds it when this
	 * instance comes back after a pause. It is shown during device search and connection and
	 * dismissed by the connect task.
	 */
	public static ProgressDialog stProgressDialog;	
	/**
	 * Static header spinner. Entry 0 is the prompt, entry 1 starts a device search, and entries
	 * from 2 on are known devices.
	 */
	public static NoDefaultSpinner spinner;	
	private EditText spinnerEditText; 
	private QuickAction qa_live;
	private QuickAction qa_menu;
	/**
	 * Static list behind the spinner. It is rebuilt in onCreate, in onResume when connected, and
	 * after each connection attempt, from MainActivity.Odindevice.
	 */
	public static ArrayAdapter<CharSequence> adapterForSpinner;
	/**
	 * Per-instance holder of the Bluetooth link, the parser, device discovery and the selection
	 * counters used by the spinner listener.
	 */
	private Setup setup = null;
	private AlertDialog toolsDialog;
	/**
	 * Set by snapshotLock on the background thread. SnapshotTask.onPostExecute reads and clears it
	 * and shows the not-responding message on the UI thread.
	 */
	private static boolean snapshotNotResponding = false;
	View headerLayout;
	/**
	 * Set by snapshotLock when another user holds the device lock. SnapshotTask.onPostExecute then
	 * offers a forced lock and clears it.
	 */
	private boolean alertDialog = false;
	/**
	 * Set in onPause and consumed in onStart, which then re-creates the progress dialog and
	 * re-binds the static header views to this instance.
	 */
	private boolean startNew;
	private Bundle killState;
	/**
	 * Must be created before SnapshotTask runs, because its onPreExecute shows it.
	 */
	public static ProgressDialog snapshotprogress;
	/**
	 * Handles the return from the Bluetooth enable request and from screens started with request
	 * code 1. A refusal to enable Bluetooth falls into the first branch and does nothing, while
	 * any other request code that comes back cancelled finishes this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Check which request we're responding to 
		if (requestCode == REQUEST_ENABLE_BT) { 
            // Discovery starts only once the user agrees to turn Bluetooth on, with the same
            // spinner dialog the search entry uses when Bluetooth is already on.
            if (resultCode == RESULT_OK) { 
				// Bluetooth was enabled, start searching for devices
				stProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        stProgressDialog.setMessage(getString(R.string.Searching_new_devices___));
		        stProgressDialog.setCancelable(false);
		        stProgressDialog.show();
				setup.getDeviceDiscovery().StartDiscovery(BluetoothAdapter.getDefaultAdapter(), setupContext);
			} 
		} else if (resultCode == RESULT_CANCELED){
			this.finish();
		} 
	}
   
	/**
	 * Creating Setup here gives each instance its own link and counters before onCreate runs.
	 */
	public SetupActivity()
	{
		super();
		setupContext = this;
		setup = new Setup(); 
	}
	
    /**
     * Builds the header spinner and its listener, the setup buttons, and the live and menu popups.
     * Views are looked up only after setContentView, and the static fields set here are the ones
     * onStart re-binds after a pause.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup);

		// Installs the handler for uncaught exceptions on every thread of the process, not only
		// for this screen.
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(setupContext));
        
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		headerLayout = findViewById(R.id.header);			
		spinner = (NoDefaultSpinner)headerLayout.findViewById(R.id.spinner);	
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Drop-down rows are coloured by position: row 0, the prompt, gets the title blue and
		// every other row gets white. Both branches set a colour because row views handed back for
		// reuse keep whatever colour they had before.
		adapterForSpinner = new ArrayAdapter<CharSequence>(this, R.layout.custom_spinner){
			public View getDropDownView(int position, View convertView, ViewGroup parent) 
			{
		    View v = super.getDropDownView(position, convertView, parent);
		    if(position == 0) 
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
		spinnerEditText = (EditText) findViewById(R.id.spinner_edit);
       
		spinnerEditText.setEnabled(false);
        spinnerEditText.setInputType(0); // Disable the keyboard
        ImageView img_btn  = (ImageView) findViewById(R.id.image_VA_phase_selection);
        img_btn.setImageResource(R.xml.phase_selection);
        if(!adapterForSpinner.isEmpty())
    	{
    		adapterForSpinner.clear();
    	}
		// These two fixed entries take positions 0 and 1, so device i from MainActivity.Odindevice
		// appears at position i + 2.
		adapterForSpinner.add(getString(R.string.Select_Your_Choice));
		adapterForSpinner.add(getString(R.string.Search_New_Devices___));
        for( int i=0;i<MainActivity.device_count;i++)
		{	 			  
			adapterForSpinner.add(MainActivity.Odindevice[i]); 
			spinnerEditText.setText(Macros.Spinnerestore); 
		}  
		spinner.setAdapter(adapterForSpinner);  
		stProgressDialog = new ProgressDialog(this);
		AdapterView.OnItemSelectedListener spinnerListener = new MyOnItemSelectedListener(this, adapterForSpinner);
		spinner.setOnItemSelectedListener(spinnerListener);       
       	
		// Reacts to every spinner choice: the search entry starts discovery, position 0 arms a
		// pairing request, and any device entry starts SetupConnectTask.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedItemView, int pos,long id) {			
				// Resets the display counter and the shutdown flag for each choice, and stores the
				// search label so the chosen text can be compared with it below.
				setup.setDispCount(0);
				Macros.Shutdown_received = false;
				setup.setActString(getString(R.string.Search_New_Devices___));
				String teststring = parent.getItemAtPosition(pos).toString();
				if(pos > 1)	// a device entry: show its friendly name
				{
					spinnerEditText.setText(teststring);
					Macros.Spinnerestore = teststring;
					MainActivity.device_scan = pos - 2; // skip the "Select your choice" and "Search New Devices" entries
				}
				// Search entry: the current socket is closed and the discovery init flag cleared
				// before a new search begins.
				if  (teststring.equals(setup.getActString())) {
					Context context = setupContext;
					spinnerEditText.setText("");
					String actname = "SetupActivity";
					setup.getDeviceDiscovery().deviceDisc.setDeviceInit(false);
					setup.getBt().closesoc();
					setup.getDeviceDiscovery().searchDevice(pos, context, actname);
					BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
					if (btAdapter == null) {
						// Device does not support Bluetooth
						Log.v("SetupActivity.onCreate", "Bluetooth NOT available on this device, nothing to do...");							
					}
					else
					{
						// With Bluetooth off, discovery is left to onActivityResult, which starts
						// it once the user agrees.
						if (!btAdapter.isEnabled()) {
							// Bluetooth is NOT on... so ask to turn it on
							Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
							startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
						} else {
							stProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							stProgressDialog.setMessage(getString(R.string.Searching_new_devices___));
							stProgressDialog.setCancelable(false);
							stProgressDialog.show();									            	
							setup.getDeviceDiscovery().StartDiscovery(btAdapter, setupContext);
						}
					}
					// Returning to position 0 lets the user pick the same entry again later, since
					// a spinner does not report a choice equal to its current selection.
					spinner.setSelection(0);
				}
				else if(pos ==0)
				{						
					// Position 0 arms a pairing request in the discovery object. The listener's
					// own resets to 0 can reach this branch as well.
					setup.getDeviceDiscovery().deviceDisc.setPairingRequest(true);
				}
				else if(!teststring.startsWith("Search New Devices..."))
				{
					BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
					// When Bluetooth is off it is switched on once and the user picks the device
					// again. Without an adapter there is nothing to connect.
					if(btAdapter == null || !btAdapter.isEnabled())
					{
						if(btAdapter != null)
							btAdapter.enable();
						spinnerEditText.setText("");
						PopupMsgs.remote_device_not_connected(setupContext);
						spinner.setSelection(0);
						return;
					}
					// Picking the stored position again increments the repeat count, while a
					// different position restarts it at 0. For example, with position 3 stored
					// from the last choice, choosing 3 gives count 1 and choosing 4 gives 0.
					if (setup.getPos1()== pos)
						setup.setCount(setup.getCount()+1);
					else
						setup.setCount(0);					
					// On an even count or a new position, the chosen position is stored for the
					// task, which derives the device index from it; otherwise the task starts with
					// the position stored last time.
					if((setup.getCount()%2 == 0)||(setup.getPos1()!= pos))
					{
						setup.setSetupGlobalSpinnerpos(pos); 		
						spinner.setSelection(-1);						
						new SetupConnectTask().execute(1,2,3,4);
					}
					else
					{
						new SetupConnectTask().execute(1,2,3,4);
					}
					// The spinner goes back to the prompt, and the position is remembered for the
					// repeat check on the next choice.
					spinner.setSelection(0);	
					setup.setPos1(pos);						
				}	
			}
			@Override
		    public void onNothingSelected(AdapterView<?> arg0) {
		    }
		});
			
		// When this screen is created with password protection flagged and a live connection, the
		// power/settings request is sent and read on the UI thread. A received length of -1 means
		// no reply.
		if(PasswordProtectionActivity.passwordProtection && Macros.deviceconnected){
			Log.i("SetupActivity","PasswordProtectionActivity.passwordProtection == true");
				byte[] response;
				short dataLength;
				response = setup.getBt().sendPowerSettingsReqMsg(MainActivity.odin[MainActivity.device_scan]);
				dataLength = setup.getBt().receivedLength();
				Log.i("SetupActivity.onCreate dataLength",Integer.toString(dataLength));
				if(dataLength != (-1)){
					setup.getOhcop().parseData(response, dataLength);
				} else {
					spinnerEditText.setText("");
					PopupMsgs.remote_device_not_responding(this);
				}
		}
		
		// Each setup button below opens its screen when connected. Otherwise
		// remoteDeviceNotConnected shows a notice whose OK opens the same screen, identified by
		// the class name passed in.
		Button b1=(Button)findViewById(R.id.clock_button);
		b1.setText(Html.fromHtml(getResources().getString(R.string.Clock)));
		b1.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				if (Macros.deviceconnected){
	        		Intent intent = new Intent(SetupActivity.this, ClockActivity.class);
	        		startActivity(intent);
				} else {
					String temp = "ClockActivity";
					remoteDeviceNotConnected(temp);
				}
				
			}});
		
		Button b2=(Button)findViewById(R.id.probe_detect_button);
		b2.setText(Html.fromHtml(getResources().getString(R.string.Probe_Detect)));
		b2.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				if (Macros.deviceconnected){
	        		Intent intent = new Intent(SetupActivity.this, ProbeDetectActivity.class);
	        		startActivity(intent);
				} else {
					String temp = "ProbeDetectActivity";
					remoteDeviceNotConnected(temp);
				}
				
			}});
		
		Button b3=(Button)findViewById(R.id.ip_address_button);
		b3.setText(Html.fromHtml(getResources().getString(R.string.IP_Address)));
		b3.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				if (Macros.deviceconnected){
	        		Intent intent = new Intent(SetupActivity.this, IpAddressActivity.class);
	        		startActivity(intent);				
				} else {
					String temp = "IpAddressActivity";
					remoteDeviceNotConnected(temp);
				}
				
			}});
		
		Button b4=(Button)findViewById(R.id.description_button);
		b4.setText(Html.fromHtml(getResources().getString(R.string.Description)));
		b4.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				if (Macros.deviceconnected){
					Intent intent = new Intent(SetupActivity.this, MeasurementDescriptionActivity.class);
					startActivity(intent);
				} else {
					String temp = "MeasurementDescriptionActivity";
					remoteDeviceNotConnected(temp);
				}
				
			}});
		
		Button b5=(Button)findViewById(R.id.nominal_power_button);
		b5.setText(Html.fromHtml(getResources().getString(R.string.Nominal_Power)));
		b5.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				if (Macros.deviceconnected){
					Intent intent = new Intent(SetupActivity.this, NominalPowerActivity.class);
					startActivity(intent);
				} else {
					String temp = "NominalPowerActivity";
					remoteDeviceNotConnected(temp);
				}
				
			}});
		
		Button b6=(Button)findViewById(R.id.phase_swap_button);
		b6.setText(Html.fromHtml(getResources().getString(R.string.Phase_Swap)));
		b6.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				if (Macros.deviceconnected){
					Intent intent = new Intent(SetupActivity.this, PhaseSwapActivity.class);
					startActivity(intent);
				} else {
					String temp = "PhaseSwapActivity";
					remoteDeviceNotConnected(temp);
				}			
			}});
		
		Button b7=(Button)findViewById(R.id.volts_current_ratio_button);
		b7.setText(Html.fromHtml(getResources().getString(R.string.Volts_Current_Ratio)));
		b7.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				if (Macros.deviceconnected){
					Intent intent = new Intent(SetupActivity.this, VoltsCurrentRatioActivity.class);
					startActivity(intent);
				} else {
					String temp = "VoltsCurrentRatioActivity";
					remoteDeviceNotConnected(temp);
				}			
			}});
		
		Button b8=(Button)findViewById(R.id.password_button);
		b8.setText(Html.fromHtml(getResources().getString(R.string.Name_Password)));
		b8.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				if (Macros.deviceconnected){
					Intent intent = new Intent(SetupActivity.this, NamePasswordActivity.class);
					startActivity(intent);
				} else {
					String temp = "NamePasswordActivity";
					remoteDeviceNotConnected(temp);
				}			
			}});
		
		Button b9=(Button)findViewById(R.id.snapshot_button);
		b9.setText(Html.fromHtml(getResources().getString(R.string.Snapshot_Period)));
		b9.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				if (Macros.deviceconnected){
					Intent intent = new Intent(SetupActivity.this, SnapshotIntervalActivity.class);
					startActivity(intent);
				} else {
					String temp = "SnapshotIntervalActivity";
					remoteDeviceNotConnected(temp);
				}			
			}});
		
		Button b10=(Button)findViewById(R.id.language_button);
		b10.setText(Html.fromHtml(getResources().getString(R.string.Language)));
		b10.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				if (Macros.deviceconnected){
					Intent intent = new Intent(SetupActivity.this, LanguageActivity.class);
					// Started for a result with request code 1, so a return with RESULT_CANCELED
					// finishes this screen through onActivityResult.
					startActivityForResult(intent, 1);	
				} else {
					String temp = "LanguageActivity";
					remoteDeviceNotConnected(temp);
				}			
			}});
		
		// Each live-data item opens its screen for a result with request code 1, with the same
		// handling of cancelled results.
		final ActionItem scope = new ActionItem();
        scope.setTitle(getString(R.string.Scope));
        scope.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

            	Intent intent = new Intent(SetupActivity.this, ScopeActivity.class);
        		startActivityForResult(intent, 1);
            }
        });
        
        final ActionItem meter = new ActionItem();
        meter.setTitle(getString(R.string.Meter));
        meter.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

            	Intent intent = new Intent(SetupActivity.this, MeterActivity.class);
        		startActivityForResult(intent, 1);
            }
        });
        
        
        final ActionItem phasor = new ActionItem();
        phasor.setTitle(getString(R.string.Phasor));
        phasor.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

            	Intent intent = new Intent(SetupActivity.this, PhasorActivity.class);
        		startActivityForResult(intent, 1);
            }
        });
        
        final ActionItem harmonics = new ActionItem();
        harmonics.setTitle(getString(R.string.Harmonics));
        harmonics.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

            	Intent intent = new Intent(SetupActivity.this, HarmonicsActivity.class);
        		startActivityForResult(intent, 1);
            }
        });
        
        final ActionItem trend = new ActionItem();
        trend.setTitle(getString(R.string.Trend));
        trend.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

            	Intent intent = new Intent(SetupActivity.this, TrendActivity.class);
        		startActivityForResult(intent, 1);
            }
        });
        
        final ActionItem home = new ActionItem();
        home.setTitle(getString(R.string.Home));
        home.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

            	Intent intent = new Intent(SetupActivity.this, MainActivity.class);
        		startActivityForResult(intent, 1);
            }
        });
		
		// A new popup is built on each tap and kept in qa_live so onPause can dismiss it.
		TextView btn1 = (TextView)findViewById(R.id.slideHandle_LiveButton);
		btn1.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){				
				qa_live = new QuickAction(v);

				qa_live.addActionItem(scope);
				qa_live.addActionItem(meter);
				qa_live.addActionItem(phasor);
				qa_live.addActionItem(harmonics);
				qa_live.addActionItem(trend);
				qa_live.addActionItem(home);
				
				qa_live.setAnimStyle(5);
				qa_live.show();
			} });		
		
        // The tools dialog is kept in toolsDialog because the memory and shutdown handlers dismiss
        // it when one of its entries is used.
        final ActionItem tools = new ActionItem();
        tools.setTitle(getString(R.string.Tools));
        tools.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

            	WindowManager.LayoutParams WMLP;
                AlertDialog.Builder builder = new AlertDialog.Builder(SetupActivity.this);	
                View view = LayoutInflater.from(setupContext).inflate(R.layout.custom_tools, null);
                toolsDialog = builder.create();	        
                // Window features must be requested before the dialog is shown, which is why this
                // comes before show().
                toolsDialog.requestWindowFeature(1);
                WMLP = toolsDialog.getWindow().getAttributes();
    	        WMLP.x = 100;   //x position
    	        WMLP.y = 300;   //y position            
    	        toolsDialog.setButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {		 
        			public void onClick(DialogInterface arg0, int arg1) {
        				arg0.dismiss();
        				toolsDialog.dismiss();
        			}
        		 }); 
    	        toolsDialog.getWindow().setAttributes(WMLP);
    	        toolsDialog.setView(view); 
				toolsDialog.show(); 
				toolsDialog.getWindow().setLayout(400,350);	
            }
        });
		
        // This local ActionItem named setup hides the activity's setup field inside onCreate,
        // which is why the exit handler reaches the field through SetupActivity.this.setup. It
        // opens a fresh instance of this screen, which shares the static spinner, adapter and
        // dialog fields.
        final ActionItem setup = new ActionItem();
        setup.setTitle(getString(R.string.A_1750_Setup));
        setup.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

            	Intent intent = new Intent(SetupActivity.this, SetupActivity.class);
        		startActivityForResult(intent, 1);
            }
        });
        
        final ActionItem exit = new ActionItem();
        exit.setTitle(getString(R.string.Exit));
        exit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

            AlertDialog.Builder alertbox = new AlertDialog.Builder(SetupActivity.this);
            alertbox.setIcon(R.drawable.harald);
            alertbox.setTitle("PowerView");
            alertbox.setMessage(getString(R.string.Are_you_sure_to_exit_Power_View));
            alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {	
                 	public void onClick(DialogInterface arg0,int arg1) { 
                 		arg0.dismiss();	 

                 		// When connected, exit stops the live run loop, closes the socket and
                 		// resets the parser counters, so a later connection starts parsing from a
                 		// clean state.
                 		if (Macros.deviceconnected){
	                 		MainActivity.doRun = false;
	               		SetupActivity.this.setup.getBt().closesoc();	
	             		OhcoParser.m_bMsgCancelReceived =   false;							 
					 	OhcoParser.m_BytesRemaining = 0;
						OhcoParser.m_BytesExtracted  = 0;
						OhcoParser.m_Datasize = 0;
						OhcoParser.tempDataSize = 0;
						OhcoParser.m_bResetParser = true;
	             			Log.i("SetupActivity.onActivityResult","Cancel message received");
							Macros.deviceconnected = false;	
							Macros.clocktimezone = true;
							Macros.Application_start = true;
                 		}
                 		// Whether or not a device was connected, the connection flag is cleared
                 		// and the next start is marked as an application start before this screen
                 		// closes.
                 		Macros.deviceconnected = false;
                 		Macros.Application_start = true;
                 		finish();
                 	}}); 
            alertbox.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {		 
       			public void onClick(DialogInterface arg0, int arg1) {
       				arg0.dismiss();
       			}
       		 }); 
            AlertDialog alertDialog = alertbox.create();
        	alertDialog.show();
        	alertDialog.getWindow().setLayout(500, 300);	
          
            }
        });
        
		// The menu popup is also rebuilt on each tap and kept in qa_menu for onPause and the tool
		// handlers.
		TextView btn2 = (TextView)findViewById(R.id.slideHandle_MenuButton);
		btn2.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){				
			
				qa_menu = new QuickAction(v);
				qa_menu.addActionItem(tools);
				qa_menu.addActionItem(setup);
				qa_menu.addActionItem(exit);		
				qa_menu.setAnimStyle(5);
				qa_menu.show();
			} });
		
    }
    
    /**
     * Loads preferences through MainActivity, fills the checkbox layout from them, and on OK
     * counts the checked phases through PhaseSelectionList.
     */
    public void showVAPhaseSelectionActivity(View view)
    {
    	android.content.DialogInterface.OnClickListener listener;
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);	
       	View view1 = LayoutInflater.from(setupContext).inflate(R.layout.phase_chkbox, null);					                    						                    						                    						                    					
    	builder.setTitle(getString(R.string.Phase_Selection));
    	MainActivity.updateUIFromPreferences();
    	PhaseSelectionList.phase_selection(view1);
    	 listener = new DialogInterface.OnClickListener() {                   							 
     		public void onClick(DialogInterface arg0, int arg1) {
     			PhaseSelectionList.count_phaseselected();
    			arg0.dismiss(); 
    		
     		} 
            };
 		builder.setPositiveButton(getString(R.string.OK), listener); 
 		AlertDialog dialog = builder.create();
 		dialog.setView(view1);		                    							    	     		                     			
 		dialog.show();
 		dialog.getWindow().setLayout(400,400);
 	}

    
    /**
     * Opens annotation without checking the connection.
     */
    public void showAnnotateActivity(View view) 
   	{	
    	Log.i("AnnoatateActivity","Show Annotate Activity called");
    	Intent intent = new Intent(this, com.syrirel.annotationActivities.AnnotationActivity.class);
		startActivityForResult(intent, 1);
       	
   	}
   	/**
   	 * Confirms with a dialog first; only its OK creates the progress dialog and starts
   	 * SnapshotTask. When disconnected, the device text is cleared and the notice shown.
   	 */
   	public void showSnapshotActivity(View view) 
 	{	
		if (Macros.deviceconnected){
			Log.i("SnapshotActivity","Show Snapshot Activity called");
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		    alertbox.setIcon(R.drawable.harald);
		    alertbox.setTitle("PowerView");
		    
		    alertbox.setMessage(getString(R.string.Snapshot_Acquired));
			alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {		 
				public void onClick(DialogInterface arg0, int arg1) {
					snapshotprogress = new ProgressDialog(setupContext);	
					snapshotprogress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					snapshotprogress.setCancelable(false);
					snapshotprogress.setMessage(getString(R.string.Please_Wait));

					// snapshotprogress is assigned just above because SnapshotTask.onPreExecute
					// shows it.
					new SnapshotTask().execute(1,2,3,4);
					arg0.dismiss();

				}}); 
			AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500, 300);
		} else {
			spinnerEditText.setText("");
			PopupMsgs.remote_device_not_connected(this);
		}
   	}
   	
   	/**
   	 * Help opens either way. When disconnected, the notice comes first and its OK opens help; both
   	 * paths pass this screen's name as the "HelpActivity" extra.
   	 */
   	public void showHelpActivity(View view) 
 	{	
   		if (Macros.deviceconnected){
			String Activity_name = "SetupActivity";
			Intent intent = new Intent(this, com.syrirel.setupActivities.HelpActivity.class);
			intent.putExtra("HelpActivity", Activity_name);
			startActivityForResult(intent, 1);
		} else {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
    	    alertbox.setIcon(R.drawable.harald);
    	    alertbox.setTitle("PowerView");
			alertbox.setMessage(getString(R.string.Remote_device_not_connected));
	 		alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {		 
	     		public void onClick(DialogInterface arg0, int arg1) {
	     			arg0.dismiss();
	     			spinnerEditText.setText("");
	    			String Activity_name = "SetupActivity";
	    			Intent intent = new Intent(SetupActivity.this, com.syrirel.setupActivities.HelpActivity.class);
	    	 		intent.putExtra("HelpActivity", Activity_name);
	    	 		startActivityForResult(intent, 1);
	      		}}); 
	 		AlertDialog alertDialog = alertbox.create();
	 		alertDialog.show();
	 		alertDialog.getWindow().setLayout(500, 300);			
		}   		
 	}
   	
   	/**
   	 * Called from the tools dialog, so toolsDialog is expected to exist when this runs.
   	 */
   	public void showInternalMemory(View v)
   	{	
   		toolsDialog.dismiss();
		Intent intent = new Intent(this, com.syrirel.toolsActivities.InternalMemoryActivity.class);
    	startActivityForResult(intent, 1);
   	}
   	
   	/**
   	 * Expects both the menu popup and the tools dialog to exist, as they do when the tools entry
   	 * is used from the menu. When disconnected, the notice is shown and its OK still opens the SD
   	 * memory screen.
   	 */
   	public void showSdMemory(View v)
   	{	
   		qa_menu.dismiss();
   		toolsDialog.dismiss();
   		if (Macros.deviceconnected){			
				String Activity_name = "SetupActivity";
				Intent intent = new Intent(this, com.syrirel.toolsActivities.SdMemoryActivity.class);
				intent.putExtra("SD_Memory", Activity_name);
				startActivity(intent);
		} else {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
    	    alertbox.setIcon(R.drawable.harald);
    	    alertbox.setTitle("PowerView");
			alertbox.setMessage(getString(R.string.Remote_device_not_connected));
	 		alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {		 
	     		public void onClick(DialogInterface arg0, int arg1) {
	     			arg0.dismiss();
	     			spinnerEditText.setText("");
	    			String Activity_name = "SetupActivity";
	    			Intent intent = new Intent(SetupActivity.this, com.syrirel.toolsActivities.SdMemoryActivity.class);
	    			intent.putExtra("SD_Memory", Activity_name);
	    			startActivity(intent);
	      		}}); 
	 		AlertDialog alertDialog = alertbox.create();
	 		alertDialog.show();
	 		alertDialog.getWindow().setLayout(500, 300);			
		}   
   	}
   	
   	/**
   	 * Closes the menu and the tools dialog, then asks for confirmation. Yes posts the Shutdown
   	 * runnable, which takes the lock and sends the shutdown message.
   	 */
   	public void showShutDown(View v)
   	{    
   		qa_menu.dismiss();
   		toolsDialog.dismiss();
   		if (Macros.deviceconnected){	
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
    	    alertbox.setIcon(R.drawable.harald);
    	    alertbox.setTitle("PowerView");
			alertbox.setMessage(Html.fromHtml(getResources().getString(R.string.Are_you_sure_you_want_to_shut_down_this_1750)));
	 		alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {		 
	     		public void onClick(DialogInterface arg0, int arg1) {
	     			// A delay of 0 still queues the runnable on the handler instead of running it
	     			// inside the click callback.
	     			setup.getShutdownHandler().postDelayed(Shutdown,0);
		 			arg0.dismiss();
	      		}}); 
		 	alertbox.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {		 
	     		public void onClick(DialogInterface arg0, int arg1) {
	     			arg0.dismiss();
	      		}}); 
	 		AlertDialog alertDialog = alertbox.create();
	 		alertDialog.show();
	 		alertDialog.getWindow().setLayout(500, 300);			
		} else {
			spinnerEditText.setText("");
			PopupMsgs.remote_device_not_connected(this);
		}
   	}
   	
   	/**
   	 * Like showInternalMemory, this expects toolsDialog to exist.
   	 */
   	public void showEraseMemory(View v)
   	{	
   		toolsDialog.dismiss();
		Intent intent = new Intent(this, com.syrirel.toolsActivities.EraseMemoryActivity.class);
    	startActivityForResult(intent, 1);
   	}
   	
   	/**
   	 * Asks for the lock without force; shutdownLock asks again with force if the user agrees to
   	 * take it from another user.
   	 */
   	private Runnable Shutdown = new Runnable() {
		
		@Override
		public void run() { 
			 Log.i("SetupActivity.Shutdown","coming in to the loop");
			 shutdownLock((short)1, (short)0, setupContext);
		}
		
	};
	
	/**
	 * Connects to the device at the spinner position stored in setup. Each progress value tells
	 * onProgressUpdate what to show: 0 shows the wait dialog, 1 shows the not-connected notice,
	 * and 2 only prompts a maximum-connection or invalid-status warning.
	 */
	class SetupConnectTask extends AsyncTask<Integer, String, Long>
    {
   
		/**
		 * Records this task so onDestroy can cancel it.
		 */
		protected void onPreExecute() {								
			connectTask = this;
		}								
    	
    	/**
    	 * Runs on a background thread and talks to the device with blocking send and receive
    	 * calls. The result is always null; outcomes travel through published progress and shared
    	 * static flags.
    	 */
    	protected Long doInBackground(Integer... params) {
			int 	retryConnect = 5;
		   	short dataLength;
		   	int btCreate = 0;				   	 
		   	byte[] response;
		   	// Spinner positions 0 and 1 are fixed entries, so position 3, for example, selects
		   	// device index 1 in MainActivity.odin and password_arr.
		   	MainActivity.device_scan = setup.getSetupGlobalSpinnerpos() - 2;
			// Seeds the parser with the protection state remembered for this device.
			OhcoParser.m_Password_required = MainActivity.password_arr[MainActivity.device_scan];
		   	String stprog = Integer.toString(0);
		   	
			publishProgress(stprog);
			 
		   	// The parser counters are cleared and any old socket closed, so the reply to the first
		   	// message is not mixed with leftovers from an earlier connection.
		   	OhcoParser.m_BytesRemaining = 0;
			OhcoParser.m_Datasize = 0;
			OhcoParser.m_BytesExtracted  = 0;
			OhcoParser.tempDataSize = 0;
			OhcoParser.m_bResetParser = true;		   	
		   	setup.getBt().closesoc();

		   	// Makes up to five socket attempts; a success sets retryConnect to 0 to leave the loop
		   	// after this pass. If all five fail, the loop ends with retryConnect 0 and btCreate
		   	// -1, which is the case handled after the loop.
		   	while (retryConnect >= 1) {
		   		retryConnect--;

		   		btCreate = setup.getBt().btCreateSoc(MainActivity.odin[MainActivity.device_scan]);
		   		if (btCreate != -1) {
		   			retryConnect = 0;
		   			setup.getBt().timeout(2);

					response = setup.getBt().sendWhoAMIMsg(MainActivity.odin[MainActivity.device_scan]);
					dataLength = setup.getBt().receivedLength();
					// A length of -1 means no reply: the not-connected notice is published and the
					// task ends before the password and settings exchanges.
					if(dataLength == -1 ) {
						stprog = Integer.toString(1);
						publishProgress(stprog);
						return null;
					}
					else
					{						
						setup.getOhcop().parseData(response,dataLength);						
					
					// The parsed identity tells whether the device needs a password. The answer is
					// also saved in password_arr, so the next connect starts from it.
					if ( OhcoParser.m_Password_required > 0)
					{
						
						//Protected
						OhcoParser.IsDevicePasswordProtected = true;	  //To identify which device is password protected and which one Is not.
						int len = OhcoParser.odinname.length();
						// Keeps the first half of the device name, rounded up: a name of 8
						// characters keeps 4, and one of 7 also keeps 4. A leading "*" marks a
						// protected device in the spinner list.
						Macros.Spinnerestore = OhcoParser.odinname.substring(0, (len + 1) / 2);
						Macros.Spinnerestore = "*" + Macros.Spinnerestore;
						MainActivity.password_arr[MainActivity.device_scan] = 1;
					} else {
						//Not Protected
						OhcoParser.IsDevicePasswordProtected = false;
							int len = OhcoParser.odinname.length();
							Macros.Spinnerestore = OhcoParser.odinname.substring(0, (len + 1) / 2);
							MainActivity.password_arr[MainActivity.device_scan] = 0;
					}				
					}
					//Send empty password
					MainActivity.passwordact = false;
					// An empty password is tried first, with passwordact cleared beforehand. If
					// the reply's status asks for a password, onGetMessageFromProtocol sets
					// passwordact again and opens the password screen.
					response = setup.getBt().sendPassword(MainActivity.odin[MainActivity.device_scan], "");
					dataLength = setup.getBt().receivedLength(); 
					// Only a 32-byte reply is parsed; any other length skips the status handling.
					if(dataLength == 32) {
						setup.getOhcop().parseData(response, dataLength);
						// The parsed status leads to one of four outcomes: 0 flags password
						// protection, 1 asks for a password, 2 flags the connection limit, and any
						// other value flags an invalid status.
						onGetMessageFromProtocol(OhcoParser.m_OhcoVersion, OhcoParser.m_Status);
						// A maximum-connection or invalid status is shown by onProgressUpdate.
						if(setup.isMaximumConnection() || setup.isInavlidStatus()) {
							// The value 2 matches neither 0 nor 1 in onProgressUpdate. It only
							// triggers the flag checks there, which clear each flag after showing
							// its warning.
							publishProgress(Integer.toString(2));
						}
					}
					
					// Skipped while the password screen is pending, so the device is not marked
					// connected before the password is entered.
					if(!MainActivity.passwordact)
					{
					//Permit power/settings
					response = setup.getBt().sendPowerSettingsReqMsg(MainActivity.odin[MainActivity.device_scan]);
					dataLength = setup.getBt().receivedLength();
					if(dataLength == -1 ) {
						stprog = Integer.toString(1);
						publishProgress(stprog);
					} else if(dataLength == 164) {								  
						setup.getOhcop().parseData(response, dataLength);
						Macros.deviceconnected = true;
					}
					}
			}
		}		   	
		// Reached only when every attempt failed, as in the five-failure case above: the socket is
		// closed and the not-connected notice published.
		if (retryConnect == 0 && btCreate == -1) {
			setup.getBt().closesoc();
			stprog = Integer.toString(1);
			publishProgress(stprog);
			}
		return null;
	}
		
	/**
	 * Runs on the UI thread. The flag checks come before the value, so any publish while a flag is
	 * set shows that flag's warning, and the flag is reset so the warning appears once.
	 */
	protected void onProgressUpdate(String... values) {
		if (setup.isMaximumConnection()) {
			stProgressDialog.dismiss();
			setup.setMaximumConnection(false);
			String Max_connection = getString(R.string.Max_Connection_reached);
			String Ok = getString(R.string.OK);
			PopupMsgs.warnning_msg(setupContext, Max_connection, Ok);	            				
		} else if (setup.isInavlidStatus()) {
			stProgressDialog.dismiss();
			setup.setInavlidStatus(false);
			String Invalid_status = getString(R.string.Invalid_Status);
			String Ok = getString(R.string.OK);
			PopupMsgs.warnning_msg(setupContext, Invalid_status, Ok);					  
		} else if(Integer.valueOf((values[0])) == 0) {
			stProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			stProgressDialog.setMessage(getString(R.string.Please_Wait));
			stProgressDialog.setCancelable(false);
			stProgressDialog.show();
        } else if(Integer.valueOf((values[0])) == 1) {
        	// 1 is published on no reply or on failed socket attempts, and the device text is
        	// cleared.
        	stProgressDialog.dismiss();
			spinnerEditText.setText("");
			PopupMsgs.remote_device_not_connected(setupContext);
        }
	}
		
	/**
	 * Not called when onDestroy has cancelled the task. Resets the range and scale values kept for
	 * the live screens and the phasor flag, then writes the possibly shortened name into the
	 * device table and rebuilds the spinner list from it.
	 */
	protected void onPostExecute(final Long time) {
	    	ScopeActivity.gVRangeScale = 0;
	    	ScopeActivity.gARangeScale = 0;
	    	Macros.ARangeScale = 0;
	    	Macros.VRangeScale = 0;
	    	Macros.Phasor_current = true;
	    	Macros.TrendScaleA = 0; 
			Macros.TrendScaleV = 0;
			HarmonicsActivity.g_Ascale = 0;
			HarmonicsActivity.g_Vscale = 0;
			stProgressDialog.dismiss();
			Log.i("SetupActivity.SetupConnectTask",Macros.Spinnerestore);
			System.out.println(Macros.Spinnerestore);
			// The name set in doInBackground, with its "*" when protected, replaces this device's
			// entry and so appears in the rebuilt list.
			MainActivity.Odindevice[MainActivity.device_scan]= Macros.Spinnerestore;
			if(!adapterForSpinner.isEmpty()){
				adapterForSpinner.clear();
			}
			adapterForSpinner.add(getString(R.string.Select_Your_Choice));
			adapterForSpinner.add(getString(R.string.Search_New_Devices___));
	        for( int i1=0;i1<MainActivity.device_count;i1++)	{	 			  
				adapterForSpinner.add(MainActivity.Odindevice[i1]);	
			}
	        // The header shows the device name only when the settings exchange marked the device
	        // connected.
	        if(Macros.deviceconnected)
				spinnerEditText.setText(Macros.Spinnerestore);  	 
		}
    }

    	 /**
    	  * Takes a snapshot off the UI thread. doInBackground only sets flags through
    	  * snapshotLock, and onPostExecute turns them into dialogs.
    	  */
    	 class SnapshotTask extends AsyncTask<Integer, String, Long>{
			@Override
			protected void onPreExecute() {
			
			snapshotprogress.show();
		}
			@Override
			protected Long doInBackground(Integer... params) {
				// Cleared so that only a snapshot parsed during this request counts.
				OhcoParser.snapshotreceived = false;
				setup.setSnapshotRequestReceived(true);
				Log.v("SetupActivity.SnapShot","sent snapshot request");
				// Asks for lock level 1 without force. If another user holds the lock,
				// snapshotLock sets alertDialog instead of sending the request.
				snapshotLock((short)1, (short)0, setupContext);
				return null;
			}
			
			/**
			 * Handles the lock held by another user first, then the not-responding case; each flag
			 * is cleared once used.
			 */
			protected void onPostExecute(Long time) {
				snapshotprogress.dismiss();
				if (alertDialog)
				{
					alertDialog = false;
					AlertDialog.Builder alertbox = new AlertDialog.Builder(setupContext);
		    	    alertbox.setIcon(R.drawable.harald);
		    	    alertbox.setTitle("PowerView");
		    	    
					String message = setupContext.getString(R.string.The_Recorder_is_being_used_by)+" "+setup.getOhcop().errorDeviceName;
					message = message+"."+setupContext.getString(R.string.Do_you_want_to_disconnect_this_user);
				    
				    alertbox.setMessage(message);
					alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {		 
			     		public void onClick(DialogInterface arg0, int arg1) {
			     			// Yes repeats the snapshot with the force flag set, reusing this
			     			// class's progress dialog and result handling.
			     			new SnapshotTask() {
			     				@Override
			     				protected Long doInBackground(Integer... params) {
			     					OhcoParser.snapshotreceived = false;
			     					snapshotLock((short)1, (short)1, setupContext);
			     					return null;
			     				}
			     			}.execute(1,2,3,4);
				 			arg0.dismiss();
			      		}}); 
				 	alertbox.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {		 
			     		public void onClick(DialogInterface arg0, int arg1) {
			     			arg0.dismiss();
			      		}}); 
			 		AlertDialog alertDialog = alertbox.create();
			 		alertDialog.show();
			 		alertDialog.getWindow().setLayout(500, 300);	
				}
				// Puts the stored device name back in the header after the notice.
				if (snapshotNotResponding)
				{
					PopupMsgs.remote_device_not_responding(setupContext);
					spinnerEditText.setText(Macros.Spinnerestore);
					snapshotNotResponding = false;
				}
			}
    	 }

   /**
    * Called on SnapshotTask's background thread, so it reports by setting alertDialog and
    * snapshotNotResponding instead of showing UI. Lock results are -1 for no response, 2 for held
    * by another user and 0 for granted; any other value leaves both flags unchanged.
    */
   void snapshotLock(short lock, short forceflag, Context context) {
    	
		int lockresult = LockCommand.lockDevice(lock, forceflag);
		if (lockresult == -1) {
			
			snapshotNotResponding = true;	
			
		} else if (lockresult == 2) {
			
			alertDialog = true;
	
		} else if(lockresult == 0) {
			
			byte[] response;
			short datalength;										 		

			response = setup.getBt().sendSnapshot(MainActivity.odin[MainActivity.device_scan]);
			datalength = setup.getBt().receivedLength();										 		
			Log.i("SetupActivity. sendSnapshot datalength",Integer.toString(datalength));
			// A missing reply, or one of exactly 20 bytes, counts as failure: the lock is released
			// and not-responding is set.
			if(datalength <=0 || datalength == 20)
			{
				LockCommand.unLockDevice((short)0, (short)0);
				snapshotNotResponding = true;
			} else {
				setup.getOhcop().parseData(response, datalength);
				// The parser sets snapshotreceived when the reply held a snapshot. Without it, the
				// lock is released and the request counts as failed.
				if (!OhcoParser.snapshotreceived) {
					LockCommand.unLockDevice((short)0, (short)0);
					snapshotNotResponding = true;
				}
				if (OhcoParser.snapshotreceived) {
					Log.v("SetupActivity.SnapShot","received snapshot data");
					OhcoParser.snapshotreceived = false;
					// The lock is released after success as well, and a failed release is reported
					// as not responding.
					boolean unlockresult = LockCommand.unLockDevice((short)0, (short)0);
					if (!unlockresult)
						snapshotNotResponding = true;														 
				}
			}
		}
    }
    
    /**
     * Runs from the Shutdown runnable and shows its dialogs directly. It uses the same lock
     * results as snapshotLock: -1 fails with a warning, 2 asks whether to take the lock from the
     * other user, and 0 sends the shutdown message.
     */
    void shutdownLock(short lock, short forceflag, final Context context) {
    	String remoteDevice;
    	String Ok;
		int lockresult = LockCommand.lockDevice(lock, forceflag);
		if (lockresult == -1) {
			
			remoteDevice = getString(R.string.A_1750_Shut_Down_failure);
			Ok = getString(R.string.OK);
			PopupMsgs.warnning_msg(setupContext, remoteDevice, Ok);
			
		} else if (lockresult == 2) {
			
			AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
    	    alertbox.setIcon(R.drawable.harald);
    	    alertbox.setTitle("PowerView");
    	    
			String message = context.getString(R.string.The_Recorder_is_being_used_by)+" "+setup.getOhcop().errorDeviceName;
			message = message+"."+context.getString(R.string.Do_you_want_to_disconnect_this_user);
		    
		    alertbox.setMessage(message);
			alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {		 
	     		public void onClick(DialogInterface arg0, int arg1) {
	     			// Yes calls this method again with the force flag set.
	     			shutdownLock((short)1, (short)1, context);
		 			arg0.dismiss();
	      		}}); 
		 	alertbox.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {		 
	     		public void onClick(DialogInterface arg0, int arg1) {
	     			arg0.dismiss();
	      		}}); 
	 		AlertDialog alertDialog = alertbox.create();
	 		alertDialog.show();
	 		alertDialog.getWindow().setLayout(500, 300);	
	 		
		} else if(lockresult == 0) {
			
			byte[] response;
			short datalength;										 		

			// Only a 32-byte reply whose parsed status is 0 counts as done. The socket is then
			// closed and the connection flag and stored device name cleared, since the device is
			// shutting down.
			response = setup.getBt().sendShutDownMsg(MainActivity.odin[MainActivity.device_scan], 0);
			datalength = setup.getBt().receivedLength();										 		
			Log.i("SetupActivity. sendShutDownMsg datalength",Integer.toString(datalength));
			if (datalength == 32)
			{
				setup.getOhcop().parseData(response, datalength);
				if(OhcoParser.m_Status == 0)
				{	
				setup.getBt().closesoc();
				Log.i("SetupActivity.Shutdown","shutdown done");
				Macros.deviceconnected = false;
				Macros.Shutdown_received = true;
				Macros.Spinnerestore="";
				spinnerEditText.setText(Macros.Spinnerestore); 
				}
				else
				{
					// On a refused or wrong-length reply, the lock is released before the failure
					// warning is shown.
					LockCommand.unLockDevice((short)0, (short)0);
					remoteDevice = getString(R.string.A_1750_Shut_Down_failure);
					Ok = getString(R.string.OK);
					PopupMsgs.warnning_msg(setupContext, remoteDevice, Ok);
				}
			}
			else
			{
				LockCommand.unLockDevice((short)0, (short)0);
				remoteDevice = getString(R.string.A_1750_Shut_Down_failure);
				Ok = getString(R.string.OK);
				PopupMsgs.warnning_msg(setupContext, remoteDevice, Ok);
			}

		}
    }

    /**
     * Returns to MainActivity. CLEAR_TOP finishes any activities above an existing MainActivity in
     * the task, and this screen finishes itself.
     */
    public void closeActivity(View v) {   
    	Intent intent = new Intent(this, MainActivity.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);
       	finish();
    }
    
    /**
     * Maps the status parsed from the empty-password reply onto the password flow and the warning
     * flags.
     */
    public void onGetMessageFromProtocol(int wParam, int lParam) {
		switch (lParam) {
		case 0:
			// Status 0 flags password protection, which onCreate checks the next time this screen
			// is created.
			PasswordProtectionActivity.passwordProtection = true;
			break;
		case 1:
				// Status 1 sets passwordact, which stops the settings request in SetupConnectTask,
				// and opens the password screen with this screen's name as the caller.
				MainActivity.passwordact = true;
		        Macros.deviceconnected = false;
				Intent intent = new Intent(this, com.syrirel.setupActivities.PasswordProtectionActivity.class);	
		   		String Activityname = "SetupActivity";
			    intent.putExtra("calltoPassword",Activityname);
			    startActivityForResult(intent, 1); 
			break;
		case 2:
			// Status 2 and any other value only set flags, which onProgressUpdate shows and
			// clears.
			setup.setMaximumConnection(true);
			break;
		default:
			setup.setInavlidStatus(true);
			break;
		}
	}
    
	/**
	 * Dismisses the popups that would otherwise outlive the window, and marks startNew for
	 * onStart.
	 */
	@Override 
	protected void onPause()
	{		
		super.onPause();
		if(qa_live != null)  //quickaction   
			qa_live.dismiss();
		if(qa_menu != null)  //quickaction   
			qa_menu.dismiss();
		Log.v("SetupActivity.onPause",Macros.Spinnerestore);
		startNew = true;
		 // With a live connection not ended by shutdown, the socket is closed only when BatteryLow
		 // asks for it. The parser counters are reset either way and the discovery register flag
		 // cleared. Without a live connection, the flag is simply forced to false.
		 if(Macros.deviceconnected && !Macros.Shutdown_received) {
			 if(BatteryLow.shutDownLive){
				Log.v("SetupActivity.onPause","Close Socket Exit.................");
				setup.getBt().closesoc();
				Macros.deviceconnected = false;           			           			
			}
			OhcoParser.m_BytesRemaining = 0;
			OhcoParser.m_BytesExtracted  = 0;
			OhcoParser.m_Datasize = 0;
			OhcoParser.tempDataSize = 0;
			OhcoParser.m_bResetParser = true;	
			Log.v("SetupActivity.onPause","inside if");								
			if(setup.getDeviceDiscovery().deviceDisc.isRegisterFlag()){
				Log.v("SetupActivity.onPause","inside if getDeviceDiscovery");
				setup.getDeviceDiscovery().deviceDisc.setRegisterFlag(false);
			}
		} else {
			Macros.deviceconnected = false;			
		}
	}

	/**
	 * Cancels the connect task started last, so its onPostExecute does not run for a destroyed
	 * screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A task still running would otherwise show its outcome on a screen that is gone.
		if (connectTask != null)
			connectTask.cancel(true);
	}
	
	@Override 
	protected void onResume() {
		super.onResume();  
		// Restore preferences
		MainActivity.prefs = PreferenceManager.getDefaultSharedPreferences(setupContext);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// When connected, the spinner list is rebuilt from the device table and re-attached, since
		// the static adapter and device names are shared with other instances of this screen.
		if(Macros.deviceconnected){
			if(!adapterForSpinner.isEmpty())
			{
				adapterForSpinner.clear();
			}
			adapterForSpinner.add(getString(R.string.Select_Your_Choice));
			adapterForSpinner.add(getString(R.string.Search_New_Devices___));
			for( int i=0;i<MainActivity.device_count;i++)
			{ 			  
				adapterForSpinner.add(MainActivity.Odindevice[i]); 
				spinnerEditText.setText(Macros.Spinnerestore); 
			}  
			spinner.setAdapter(adapterForSpinner);
		  
		  Log.v("SetupActivity.onResume",Macros.Spinnerestore);
		} else {
				spinnerEditText.setText(Macros.Spinnerestore);
		   }
	}
	
	/**
	 * Shows the not-connected notice. Its OK clears the device text and opens the screen matching
	 * the given name; a name that matches none only clears the text.
	 */
	public void remoteDeviceNotConnected(final String Activity_name)
	{
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
	    alertbox.setIcon(R.drawable.harald);
	    alertbox.setTitle("PowerView");
		alertbox.setMessage(getString(R.string.Remote_device_not_connected));
 		alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {		 
     		public void onClick(DialogInterface arg0, int arg1) {
     			spinnerEditText.setText("");
     			// Names are compared as plain strings, so each caller must pass exactly one of the
     			// texts listed here.
     			if(Activity_name.equals("HelpActivity"))
		    	{
     				Intent intent = new Intent(SetupActivity.this, com.syrirel.setupActivities.HelpActivity.class);
     				startActivity(intent);
		    	}
     			else if(Activity_name.equals("SD_Memory")){
     				String Activity_name = "SetupActivity";
     				Intent intent = new Intent(SetupActivity.this, com.syrirel.toolsActivities.SdMemoryActivity.class);
     				intent.putExtra("SD_Memory", Activity_name);
     				startActivity(intent);
     			}
     			else if(Activity_name.equals("ClockActivity"))
		    	{
     				Intent intent = new Intent(SetupActivity.this, com.syrirel.setupActivities.ClockActivity.class);
     				startActivity(intent);
		    	}
		    	else if(Activity_name.equals("ProbeDetectActivity"))
		    	{
		    		Intent intent = new Intent(SetupActivity.this, com.syrirel.setupActivities.ProbeDetectActivity.class);
     				startActivity(intent);
		    	}
		    	else if(Activity_name.equals("IpAddressActivity"))
		    	{
		    		Intent intent = new Intent(SetupActivity.this, com.syrirel.setupActivities.IpAddressActivity.class);
     				startActivity(intent);
		    	}
		    	else if(Activity_name.equals("MeasurementDescriptionActivity"))
		    	{
		    		Intent intent = new Intent(SetupActivity.this, com.syrirel.setupActivities.MeasurementDescriptionActivity.class);
     				startActivity(intent);
		    	}
		    	else if(Activity_name.equals("NominalPowerActivity"))
		    	{
		    		Intent intent = new Intent(SetupActivity.this, com.syrirel.setupActivities.NominalPowerActivity.class);
     				startActivity(intent);
		    	}
		    	else if(Activity_name.equals("PhaseSwapActivity"))
		    	{
		    		Intent intent = new Intent(SetupActivity.this, com.syrirel.setupActivities.PhaseSwapActivity.class);
     				startActivity(intent);
		    	}
		    	else if(Activity_name.equals("VoltsCurrentRatioActivity"))
		    	{
		    		Intent intent = new Intent(SetupActivity.this, com.syrirel.setupActivities.VoltsCurrentRatioActivity.class);
     				startActivity(intent);
		    	}
		    	else if(Activity_name.equals("NamePasswordActivity"))
		    	{
		    		Intent intent = new Intent(SetupActivity.this, com.syrirel.setupActivities.NamePasswordActivity.class);
     				startActivity(intent);
		    	}
		    	else if(Activity_name.equals("SnapshotIntervalActivity"))
		    	{
		    		Intent intent = new Intent(SetupActivity.this, com.syrirel.setupActivities.SnapshotIntervalActivity.class);
     				startActivity(intent);
		    	}
		    	else if(Activity_name.equals("LanguageActivity"))
		    	{
		    		Intent intent = new Intent(SetupActivity.this, com.syrirel.setupActivities.LanguageActivity.class);
     				startActivityForResult(intent, 1);
		    	}		 
      		}
 			});
 		AlertDialog alertDialog = alertbox.create();
 		alertDialog.show();
 		alertDialog.getWindow().setLayout(500, 300);	
	}
	
	@Override
	public void onBackPressed() {

		// RESULT_OK keeps a calling instance of this screen open, since its onActivityResult
		// finishes only on RESULT_CANCELED.
		this.setResult(RESULT_OK);	
		this.finish();
	}	
	
	@Override
	  public void onSaveInstanceState(Bundle savedInstanceState) {
	      super.onSaveInstanceState(savedInstanceState);
	      killState = savedInstanceState;
	      
	  }
	/**
	 * After a pause, the static dialog and views may belong to another instance, so they are
	 * re-created and re-bound here. The battery flags are reset and the battery receiver
	 * registered on every start.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (startNew) {
			startNew = false;
			stProgressDialog = new ProgressDialog(this);							        
	        headerLayout = findViewById(R.id.header);			
			spinner = (NoDefaultSpinner)headerLayout.findViewById(R.id.spinner);      		
	   		spinnerEditText = (EditText) headerLayout.findViewById(R.id.spinner_edit);
		}
		
		BatteryLow.BatteryChargeFlag = false;
		BatteryLow.BatteryExitFlag = false;
		BatteryLow.onetime_Btrywrng = true;
		// The same receiver is registered for two filters; the single unregisterReceiver in onStop
		// removes both registrations.
		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));

	}
	/**
	 * Pairs with onStart, so the battery receiver is registered only while this screen is visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Log.v("SetupActivity.onStop",Macros.Spinnerestore);
		
		unregisterReceiver(BatteryLow.ShutdownReceiver);
	}
}
