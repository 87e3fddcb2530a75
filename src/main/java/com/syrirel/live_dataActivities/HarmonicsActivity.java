/*
 * Shows a live bar chart of harmonic magnitudes read over Bluetooth from a connected measuring
 * device, with a device picker, a start-harmonic slider, axis zoom buttons and popup menus for the
 * other screens. onResume sends a harmonics request and posts the BtRead runnable. BtRead keeps
 * reading, parsing and reposting itself every 10 ms while MainActivity.doRun is set, and each
 * 264-byte read triggers a DrawView redraw. DrawView.onDraw turns each harmonic into a percentage
 * of harmonic 1 per channel and hands each harmonic's group of bars to drawHistogram. onPause and
 * the Exit item stop the stream by sending a stop message, draining replies and resetting the
 * parser's static counters. Many fields are static and shared with other screens through
 * MainActivity, Macros and OhcoParser.
 */
package com.syrirel.live_dataActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syrirel.annotationActivities.AnnotationActivity;
import com.syrirel.beans.live.Harmonics;
import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoCommonHeader;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.setupActivities.HelpActivity;
import com.syrirel.setupActivities.PasswordProtectionActivity;
import com.syrirel.setupActivities.SetupActivity;
import com.syrirel.setupActivities.SnapShotLive;
import com.syrirel.toolsActivities.EraseMemoryActivity;
import com.syrirel.toolsActivities.InternalMemoryActivity;
import com.syrirel.toolsActivities.SdMemoryActivity;
import com.syrirel.view_logic.ActionItem;
import com.syrirel.view_logic.BatteryLow;
import com.syrirel.view_logic.GraphCtrl;
import com.syrirel.view_logic.MyOnItemSelectedListener;
import com.syrirel.view_logic.NoDefaultSpinner;
import com.syrirel.view_logic.PhaseSelectionList;
import com.syrirel.view_logic.PopupMsgs;
import com.syrirel.view_logic.QuickAction;
import com.syrirel.view_logic.TopExceptionHandler;

/**
 * The SeekBar listener methods below set which harmonic the chart starts from.
 */
public class HarmonicsActivity extends Activity implements SeekBar.OnSeekBarChangeListener, FPVConstants {
	private QuickAction qa_live,qa_menu;
	/**
	 * Static, so other classes can reach it. It is rebuilt in onCreate and again in onStart after
	 * a pause, and BtRead dismisses it when a read fails.
	 */
	public static ProgressDialog hprogressDialog=null;
	private View headerLayout;
	protected static NoDefaultSpinner spinner;
	/**
	 * Entry order is fixed: position 0 is a prompt, position 1 is the search entry, and known
	 * devices start at position 2. The selection listener relies on that layout when it computes
	 * pos - 2.
	 */
	public static ArrayAdapter<CharSequence> adapterForSpinner;
	/**
	 * Disabled and given no input type, so only code changes its text. It shows the selected
	 * device name, which is kept in Macros.Spinnerestore.
	 */
	public static EditText spinner_edit;
	private AlertDialog toolsdialog;
	/**
	 * Points at the parser's own static array rather than holding a separate copy.
	 */
	public OhcoCommonHeader.PhaseDetails m_PhaseDetails[] = OhcoParser.m_PhaseDetails;
	/**
	 * Set by onPause so that the next onStart rebinds the static views and dialog to this
	 * instance.
	 */
	private boolean startNew;
	private Bundle killState;
	/**
	 * Label drawn under each bar group. onDraw resets it to the first harmonic shown, and
	 * drawHistogram adds one after each group, so it stays equal to the loop's harmonic number.
	 */
	private static int harmonicCount=1;
	private DrawView drawView;
	public static OhcoCommonHeader.Dpoint testdat;
	/**
	 * Dpoint is an inner class of OhcoCommonHeader, so an enclosing instance is needed to create
	 * the points.
	 */
	public static OhcoCommonHeader OHCO_obj;
	/**
	 * Indexes 0 to 3 hold voltage channels and 4 to 7 hold current channels. onDraw fills them
	 * again for every harmonic.
	 */
	public static OhcoCommonHeader.Dpoint Pointdat[] = new OhcoCommonHeader.Dpoint[8];
	/**
	 * Magnitude of harmonic 1 for each channel, cut to a whole number by the long cast. It is the
	 * divisor for every percentage, and drawHistogram draws a fixed stub for any channel where it
	 * is 0.
	 */
	public static float[] FirstHarmVolt = new float[8];
  	/**
  	 * Set true once onResume gets a reply to its harmonics request. It is handed to the discovery
  	 * and connect helpers.
  	 */
  	public static boolean hinit=false;
  	/**
  	 * While true, BtRead also closes DeviceConnect's connection dialog when it ends, whether the
  	 * read succeeded or failed.
  	 */
  	public static boolean hprogressflag =false;
   	/**
   	 * Offsets from a 10 % axis top. Each axis spans 0 to offset + 10 percent, and a device
   	 * selection resets both offsets to 0.
   	 */
   	public static int g_Ascale=0;
	public static int g_Vscale=0;
	/**
	 * Assigned in the constructor so that anonymous listeners can pass the activity itself to
	 * helpers.
	 */
	public Context harmonicsContext = null;
	 
	private final String TAG = "HarmonicsActivity";
	/**
	 * Holds this screen's Bluetooth link, parser, handlers, connect, discovery and shutdown
	 * helpers, along with view state such as MAX, XSPACE and the last picked spinner position.
	 */
	private Harmonics harmonics = null;
 	/**
 	 * Polling loop. When MainActivity.doRun is false it does nothing and does not repost itself,
 	 * so clearing doRun ends the loop after the current pass.
 	 */
 	private Runnable BtRead = new Runnable() {
		public void run() {
			if(MainActivity.doRun)
		{
			byte[] response = harmonics.getBt().livebtRead();
			// receivedLength describes the read just made, and -1 marks a failed read.
			short dataLength = harmonics.getBt().receivedLength();

			if(dataLength == -1)
			{
		  		// Read failed: drop the progress dialogs and reconnect
				hprogressDialog.dismiss();
				if(hprogressflag)
				{
					DeviceConnect deviceconnect = harmonics.getDeviceConnect();
		        	deviceconnect.connectprogressDialog.dismiss();
		        	hprogressflag = false;

		        }
		        
				// Posted so the reconnect runs from the handler. Any queued BtRead is removed
				// first so two polling chains cannot overlap, and BtRead is passed to
				// connectDevice. This failure path never calls postDelayed itself.
				harmonics.getHarmonicHandler().post(new Runnable(){
			
					public void run() {
						harmonics.getHarmonicHandler().removeCallbacks(BtRead);
						harmonics.getDeviceConnect().connectDevice(harmonicsContext,"HarmonicsActivity", BtRead, false); 	
				 }
				}); 
			}
			else {

		  // Yes! - We have some new data. Let's process it!
		  			if (dataLength > 0)
		  			{
		  				// Every non-empty read goes to the parser, whatever its size, while only a
		  				// read of exactly 264 bytes leads to the redraw below. Zero-length reads
		  				// are skipped.
		  				harmonics.getOhcop().parseData(response, dataLength);
		  			}

		  // A complete harmonics message: refresh the view
			
				if (dataLength == 264)
				{
				  // The UI refresh goes through the harmonic handler, not straight from this pass.
				  harmonics.getHarmonicHandler().post(new Runnable(){
		 		  
						public void run() {
							
								// A full-size read is what marks the device as connected for the
								// rest of the app.
								Macros.deviceconnected = true;
								if(hprogressflag)
				  				{
				  					 DeviceConnect deviceconnect = harmonics.getDeviceConnect();
							        	deviceconnect.connectprogressDialog.dismiss();
							        	hprogressflag = false; 
							       
				  				}
								
					 		  	spinner_edit.setText(Macros.Spinnerestore);
								drawView.invalidate();
								
		  				// A change in the reported power type resets the phase selection and saves
		  				// preferences. prev_power_type is not updated here.
		  				if(Macros.prev_power_type != Macros.power_type)
		  				{
		  					PhaseSelectionList.phase_initialisation();
		  					MainActivity.savePreferences();
		  					Log.i(TAG+".BtRead","Before SplashScreen.updateUIFromPreferences");	
		  				}
							} });
						}
			    // Reposts itself every 10 ms after each successful read, so polling continues
			    // until doRun is cleared or a read returns -1.
			    harmonics.getHarmonicHandler().postDelayed(this, 10);

			}
			
		}
		}
	};
	
	/**
	 * The bean is created in the constructor, before onCreate, so every lifecycle method can use
	 * it.
	 */
	public HarmonicsActivity(){
		super();
		harmonics = new Harmonics();
		harmonicsContext=this;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      
          // Reached after the search path asked the user to turn Bluetooth on. Discovery starts
          // only if the user agreed.
          if(requestCode == REQUEST_ENABLE_BT)
          {
                  if(resultCode == Activity.RESULT_OK)
                  {
                        // Bluetooth has been turned on! Initiate device discovery and connection!
               	   		hprogressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
              	   		hprogressDialog.setMessage(this.getString(R.string.Searching_new_devices___));
              	   		hprogressDialog.setCancelable(false);
              	   		hprogressDialog.show();
              	   		harmonics.getDeviceDiscovery().StartDiscovery(BluetoothAdapter.getDefaultAdapter(),harmonicsContext);
                        
                       }
                  else
                  {
                        // Bluetooth has NOT been turned on! In this case, nothing to do...
                        Log.i(TAG+".onActivityResult", "Bluetooth NOT enabled, nothing to do...");
                  }
          }
          else if(requestCode == 1)
          {
        	  // Every screen opened from here uses request code 1. If one returns RESULT_CANCELED,
        	  // which Android gives by default when no result is set, this screen closes too and
        	  // the stack unwinds. This class's onBackPressed returns RESULT_OK, so pressing back
        	  // here goes up only one level.
        	  if (resultCode == Activity.RESULT_CANCELED)
              {
        		  finish();
              }
          }



    }
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.harmonics);
		headerLayout=findViewById(R.id.header);   
        spinner = (NoDefaultSpinner)headerLayout.findViewById(R.id.spinner);
        // Must be true before BtRead first runs, or the loop exits at once.
        MainActivity.doRun = true;
        Log.i(TAG+".onCreate", "Harmonic onCreate called");
        
        /* Registering the class to handle the unhandled Exception if any */
        
     	Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(harmonicsContext));
     	
     	/* Adding customized Spinner list*/
     	
        adapterForSpinner = new ArrayAdapter<CharSequence>(this,R.layout.custom_spinner)
        {
       	 
        	  @Override
        	  public View getDropDownView(int position, View convertView,ViewGroup parent) 
        	  {
        	   // The recycled view's background is set in both branches, so a reused row never
        	   // keeps the other colour.
        	   View v = super.getDropDownView(position, convertView,parent);       
        	   {
        	    //First line in title colour, the rest white
        	    if(position == 0) 
        	    {
        	    	v.setBackgroundColor(getResources().getColor(R.color.Title_blue));
        	    } 
        	    else
        	    {
        	     v.setBackgroundColor(getResources().getColor(R.color.white));
        	    }
        	   }
        	   return v;
        	  }
        	 };
        	    
  	adapterForSpinner.setDropDownViewResource(R.layout.search_spinner);
  	/* Full screen, screen kept on, soft keyboard hidden */ 
  	
  	this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  	this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
  	
  	spinner_edit = (EditText)findViewById(R.id.spinner_edit);
	spinner_edit.setEnabled(false);
	spinner_edit.setInputType(InputType.TYPE_NULL);
	
	if (!adapterForSpinner.isEmpty()) 
		adapterForSpinner.clear();
	
	// These two fixed entries must come first, because device entries are found by position (pos -
	// 2).
	adapterForSpinner.add("Select Your Choice");
	adapterForSpinner.add(this.getString(R.string.Search_New_Devices___));
	// The header text is restored inside the loop, so it changes only when at least one known
	// device exists.
	for (int j = 0; j < MainActivity.device_count; j++)
	{
		adapterForSpinner.add(MainActivity.Odindevice[j]);
		spinner_edit.setText(Macros.Spinnerestore);

	}
	
	
	spinner.setAdapter(adapterForSpinner);   
	hprogressDialog = new ProgressDialog(this);
	
	ImageView img_btn = (ImageView)findViewById(R.id.image_VA_phase_selection);
	
	img_btn.setImageResource(R.xml.phase_selection);
	spinner.setAdapter(adapterForSpinner); 
	AdapterView.OnItemSelectedListener listener = new MyOnItemSelectedListener(this,adapterForSpinner);
	spinner.setOnItemSelectedListener(listener);
	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedItemView,
			        int pos, long id) {
				String actstring=HarmonicsActivity.this.getString(R.string.Search_New_Devices___);
				String teststring=parent.getItemAtPosition(pos).toString();
				
				// Any selection forces the next onDraw to reload the nominal voltage, probe
				// maximum and X range. Both axis offsets go back to 0, so each axis tops out at 10
				// %.
				harmonics.setHarmonicsViewDetailsPlotted(true);
				g_Ascale=0;
				g_Vscale=0;

				// Device entries map to MainActivity.odin by pos - 2. For example, pos 3 selects
				// device_scan 1.
				if(pos>1){
					spinner_edit.setText(teststring);
					Macros.Spinnerestore=teststring;
					MainActivity.device_scan =  pos-2;
				}

				if(teststring.equals(actstring)){
			
					// Stop live reading while searching for devices
					MainActivity.doRun= false;	
					Macros.stopconnect=false;
					spinner_edit.setText("");
					String actname = "HarmonicsActivity";
					harmonics.getDeviceDiscovery().deviceDisc.setDeviceInit(hinit);
					harmonics.getDeviceDiscovery().searchDevice(pos, harmonicsContext,actname);
					
					BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
			      	
			            if(btAdapter == null)
			            {
			            	Log.v(TAG+".onCreate", "Bluetooth NOT available on this device, nothing to do...");
			            }
			            else
			            {
			                    // On this path the user is asked to turn Bluetooth on. Discovery
			                    // then continues in onActivityResult.
			                    if(!btAdapter.isEnabled())
			                    {
			                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			                            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			                    }
			                    else
			                    {
				                   	   hprogressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				                  	   hprogressDialog.setMessage(HarmonicsActivity.this.getString(R.string.Searching_new_devices___));
				                  	   hprogressDialog.setCancelable(false);
				                  	   hprogressDialog.show();
				                  	   harmonics.getDeviceDiscovery().StartDiscovery(btAdapter,harmonicsContext);

			                     }
			            }  
					// Moves the spinner back to the prompt so the same entry can be picked again.
					// When position 0 is then reported, the pos == 0 branch runs.
					spinner.setSelection(0);	
					
				}

				else if (pos == 0) {
					// stopconnect is only true right after a device entry was chosen, so this
					// branch is where that choice actually starts the connection, with BtRead as
					// the task. Clearing the flag stops a later return to the prompt from
					// connecting again.
					if (Macros.stopconnect==true){
						harmonics.getDeviceConnect().connectDevice(harmonicsContext,"HarmonicsActivity", BtRead,true);
						Macros.stopconnect=false;
					}
					Log.v(TAG+".onCreate","Dismiss the dropdown of spinner");
			
				}
				else if (!(teststring.startsWith("Search New Devices..."))) {
				            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
				      	
			                      // Unlike the search path, this path turns Bluetooth on without
			                      // asking the user.
			                      if(btAdapter.isEnabled() == false)
			                      {
			                    	  btAdapter.enable();
			                      }
					
					Macros.stopconnect=true;
					
					// Picking the same entry as last time counts as a reconnection and increases
					// count. A different entry resets count to 0.
					if(harmonics.getPos1()==pos)
					{
						//Reconnection
						harmonics.setCount(harmonics.getCount()+1);

					}
					else
					{
						//First connect
						harmonics.setCount(0);
					
					}
					// These settings are copied into the connect helper before setSelection(0)
					// leads to the connectDevice call.
					harmonics.getDeviceConnect().deviceConnect.setGlobalSpinnerPos(pos);
					harmonics.getDeviceConnect().deviceConnect.setDeviceInit(hinit);
					harmonics.getDeviceConnect().deviceConnect.setProgressFlag(hprogressflag);
					
					spinner.setSelection(0);
					harmonics.setPos1(pos);
					}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});


	SeekBar mSeekBar = (SeekBar) findViewById(R.id.seek);
	mSeekBar.setOnSeekBarChangeListener(this);
	
	/*Check Password is enabled or not */
	if(PasswordProtectionActivity.passwordProtection && Macros.deviceconnected )
    {	
    	// Runs once at creation, only while connected with password protection on. The reply is
    	// parsed only if it is exactly 164 bytes long.
    	byte[] response = harmonics.getBt().sendPowerSettingsReqMsg(MainActivity.odin[MainActivity.device_scan]);
        short dataLength = harmonics.getBt().receivedLength();
        if(dataLength == 164)
        {
        	MainActivity.doRun = true;
        	harmonics.getOhcop().parseData(response, dataLength);

        }
    }
	
	/* Harmonics drawing view */
	
	 drawView = new DrawView(this);
	  drawView.setBackgroundColor(Color.WHITE);
	  RelativeLayout parentContainer = (RelativeLayout) findViewById (R.id.rect1);
	  parentContainer.addView(drawView);
	  
      /* QuickAction initialisation */
      
      ActionItem scope = new ActionItem();
      
      scope.setTitle(this.getString(R.string.Scope));
      scope.setOnClickListener(new View.OnClickListener(){
    	  
    	  @Override
    	  public void onClick(View v) {
    		  Intent intent = new Intent(HarmonicsActivity.this,ScopeActivity.class);
    		  startActivityForResult(intent, 1);
    	  }  }); 
      
      ActionItem meter = new ActionItem();
      
      meter.setTitle(this.getString(R.string.Meter));
      meter.setOnClickListener(new View.OnClickListener(){
    	  
    	  @Override
    	  public void onClick(View v) {
    		  Intent intent = new Intent(HarmonicsActivity.this,MeterActivity.class);
    		  startActivityForResult(intent, 1);
    	  }  }); 

      ActionItem phasor = new ActionItem();
      
      phasor.setTitle(this.getString(R.string.Phasor));
      phasor.setOnClickListener(new View.OnClickListener(){
    	  
    	  @Override
    	  public void onClick(View v) {
    		  Intent intent = new Intent(HarmonicsActivity.this,PhasorActivity.class);
    		  startActivityForResult(intent, 1);
    	  }  });
      
      // This local ActionItem hides the harmonics field for the rest of onCreate. Later code
      // therefore writes HarmonicsActivity.this.harmonics to reach the bean.
      ActionItem harmonics = new ActionItem();
      
      harmonics.setTitle(this.getString(R.string.Harmonics));
      harmonics.setOnClickListener(new View.OnClickListener(){
    	  
    	  @Override
    	  public void onClick(View v) {
    		  // Starts a new instance of this same screen on top. The static views are why onStart
    		  // rebinds them.
    		  Intent intent = new Intent(HarmonicsActivity.this,HarmonicsActivity.class);
    		  startActivityForResult(intent, 1);
    	  }  });
      

      ActionItem trend = new ActionItem();
      
      trend.setTitle(this.getString(R.string.Trend));
      trend.setOnClickListener(new View.OnClickListener(){
    	  
    	  @Override
    	  public void onClick(View v) {
    		  Intent intent = new Intent(HarmonicsActivity.this,TrendActivity.class);
    		  startActivityForResult(intent, 1);
    	  }  });
      
      ActionItem home = new ActionItem();
      
      home.setTitle(this.getString(R.string.Home));
      home.setOnClickListener(new View.OnClickListener(){
    	  
    	  @Override
    	  public void onClick(View v) {
    		  Intent intent = new Intent(HarmonicsActivity.this,MainActivity.class);
    		  startActivityForResult(intent, 1);
    	  }  });

      TextView btn1 = (TextView) findViewById(R.id.slideHandle_LiveButton);  

      btn1.setOnClickListener(new View.OnClickListener() { 
       	  
    	  @Override
    	  public void onClick(View v) {
             //instantiate the popup anchored at the clicked view.
    		  qa_live = new QuickAction(v);
              qa_live.addActionItem(scope);
              qa_live.addActionItem(meter);
              qa_live.addActionItem(phasor);
              qa_live.addActionItem(harmonics);
              qa_live.addActionItem(trend);
              qa_live.addActionItem(home);
             //animation of the popup window
              qa_live.setAnimStyle(5);
             //this will show the popup at the specified location.
              qa_live.show();

            }
          }); 

      
      // The dialog is kept in toolsdialog because showInternalMemory, showSdMemory, showShutDown
      // and showEraseMemory dismiss it.
      ActionItem tools = new ActionItem();
      
      tools.setTitle(this.getString(R.string.Tools));
      tools.setOnClickListener(new View.OnClickListener(){
    	  
    	  @Override
    	  public void onClick(View v) {
    		  AlertDialog.Builder builder = new AlertDialog.Builder(HarmonicsActivity.this);
    			LayoutInflater inflater = LayoutInflater.from(harmonicsContext);
  				View view = inflater.inflate(R.layout.custom_tools, null);
  				toolsdialog = builder.create();
  				toolsdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
  				WindowManager.LayoutParams  WMLP = toolsdialog.getWindow().getAttributes();
  				WMLP.x = 100;
  				WMLP.y = 300;
  			
  				toolsdialog.setButton(HarmonicsActivity.this.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
  					@Override
  					public void onClick(DialogInterface arg0, int arg1) {
  						arg0.dismiss();
  						toolsdialog.dismiss();
  					}   	
  				});
  					 	
  				// The position changed on WMLP above only takes effect once it is written back
  				// here.
  				toolsdialog.getWindow().setAttributes(WMLP);
  				
  				toolsdialog.setView(view);

  				toolsdialog.show(); 
  				// The window size is set after show().
  				toolsdialog.getWindow().setLayout(400, 350);
  			}


      });
     
      ActionItem setup = new ActionItem();
      
      setup.setTitle(this.getString(R.string.A_1750_Setup));
      setup.setOnClickListener(new View.OnClickListener(){
    	  
    	  @Override
    	  public void onClick(View v) {
    		  Intent intent = new Intent(HarmonicsActivity.this,SetupActivity.class);
    		  startActivityForResult(intent, 1);
    	  }  });

      ActionItem exit = new ActionItem();
      
      exit.setTitle(this.getString(R.string.Exit));
      exit.setOnClickListener(new View.OnClickListener(){
    	  
    	  @Override
    	  public void onClick(View v) {
    		  AlertDialog.Builder alertbox = new AlertDialog.Builder(HarmonicsActivity.this);
    			alertbox.setIcon(R.drawable.harald);
    			alertbox.setTitle("PowerView");
    			alertbox.setMessage(HarmonicsActivity.this.getString(R.string.Are_you_sure_to_exit_Power_View));

    			alertbox.setPositiveButton(HarmonicsActivity.this.getString(R.string.Yes), new DialogInterface.OnClickListener() {

    					@Override
    					public void onClick(DialogInterface arg0, int arg1) {
    						arg0.dismiss();
    						int count2;
    					
    						// When connected, live data is stopped before leaving so the device is
    						// not left streaming.
    						if(Macros.deviceconnected)
    						{
    							OhcoParser.m_bMsgCancelReceived = false;

    							MainActivity.doRun = false; //to stop reconnection

    							
    						byte[] response = HarmonicsActivity.this.harmonics.getBt().sendStopLiveDataMsg(MainActivity.odin[MainActivity.device_scan]);
    						short dataLength = HarmonicsActivity.this.harmonics.getBt().receivedLength();
    						if(dataLength != -1)
    							HarmonicsActivity.this.harmonics.getOhcop().parseData(response, dataLength);
    						// With count2 starting at 70 and the loop running while count2 >= 0,
    						// there are at most 71 reads. The loop ends early once the parser
    						// reports a cancel, or when a read fails, which is treated the same
    						// way.
    						count2=70;
    		    				while(( OhcoParser.m_bMsgCancelReceived == false) && (count2>=0))
    		    				{
    	    						response = HarmonicsActivity.this.harmonics.getBt().btRead();
    	    	    				dataLength = HarmonicsActivity.this.harmonics.getBt().receivedLength();
    								count2=count2-1;      //Added to return from while, if response is CANCEL or READY message is not received.
    								Log.v("count2 on stop live data",Integer.toString(count2));
    							    if(dataLength == -1)
    						        	OhcoParser.m_bMsgCancelReceived = true;
    							    else if (dataLength > 0)
    	    				        HarmonicsActivity.this.harmonics.getOhcop().parseData(response, dataLength);
    		    				}
    		    				
    		    				// After the socket is closed, the parser's static counters are
    		    				// cleared so the next connection starts parsing from a clean
    		    				// state.
    		    				HarmonicsActivity.this.harmonics.getBt().closesoc();
    		    				OhcoParser.m_bMsgCancelReceived = false;
    		    				OhcoParser.m_BytesRemaining = 0;
    		    				OhcoParser.m_BytesExtracted = 0;
    		    				OhcoParser.m_Datasize = 0;
    		    				OhcoParser.tempDataSize = 0;
    		    				OhcoParser.m_bResetParser = true;
    							Log.i(TAG+".exit", "Cancel message received");
    							Macros.clocktimezone = true;
    							
    							
    						}
    						// Runs whether or not a device was connected.
    						Macros.deviceconnected = false;
    						Macros.Application_start = true;
    						finish();
    					}
    				});

    				alertbox.setNegativeButton(HarmonicsActivity.this.getString(R.string.No), new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface arg0, int arg1) {
    						arg0.dismiss();
    					}
    				});

    				AlertDialog alertDialog = alertbox.create();
    				alertDialog.show();

    				alertDialog.getWindow().setLayout(500, 300);
    	  }  });

      
      TextView btn2 = (TextView) findViewById(R.id.slideHandle_MenuButton);  

      btn2.setOnClickListener(new View.OnClickListener() { 
       	  
    	  @Override
    	  public void onClick(View v) {
             //instantiate the popup anchored at the clicked view.
    		  qa_menu = new QuickAction(v);
              qa_menu.addActionItem(tools);
              qa_menu.addActionItem(setup);
              qa_menu.addActionItem(exit);

             //animation of the popup window
              qa_menu.setAnimStyle(5);
             //this will show the popup at the specified location.
              qa_menu.show(); 

            }
          }); 
    }
	
	 
	    /**
	     * Takes a View argument, as layout onClick handlers require. Preferences are reloaded
	     * before the checkboxes are filled, and on OK count_phaseselected records the choice in
	     * the state the drawing code reads.
	     */
	    public void  showVAPhaseSelectionActivity(View view) {
			  
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = LayoutInflater.from(harmonicsContext);
			View view1 = inflater.inflate(R.layout.phase_chkbox, null);
		
			builder.setTitle(getString(R.string.Phase_Selection));
			MainActivity.updateUIFromPreferences();
			PhaseSelectionList.phase_selection(view1);
			builder.setPositiveButton(this.getString(R.string.OK),  new DialogInterface.OnClickListener() {
			     public void onClick(DialogInterface arg0, int arg1) {
				      /* User clicked OK so do some stuff */
			    	 PhaseSelectionList.count_phaseselected();
			    	 arg0.dismiss();
			    	 }
		     });
		
		AlertDialog dialog = builder.create();
		
		dialog.setView(view1);
		dialog.show();
		dialog.getWindow().setLayout(400, 400);
	
	    }
	    
	    
	    public void showAnnotateActivity(View view) {
	    	Log.i("AnnoatateActivity", "Show Annotate Activity called");

			Intent intent = new Intent(HarmonicsActivity.this,AnnotationActivity.class);
			startActivityForResult(intent, 1);
		}
		   
	    /**
	     * Only available while connected. On OK the polling loop is stopped, the retry counter is
	     * reset, and the handler and BtRead go to SnapShotLive.
	     */
	    public void showSnapshotActivity(View view) {

	    	if(Macros.deviceconnected)
	    	{
	    		Log.i("SnapshotActivity", "Show Snapshot Activity called");
		   		AlertDialog.Builder alertbox = new AlertDialog.Builder(HarmonicsActivity.this);
		   		alertbox.setIcon(R.drawable.harald);
		   		alertbox.setTitle("PowerView");
		   		alertbox.setMessage(this.getString(R.string.Snapshot_Acquired));
		   		alertbox.setNeutralButton(this.getString(R.string.OK), new DialogInterface.OnClickListener() {

		   				@Override
		   				public void onClick(DialogInterface arg0, int arg1) {
		   					arg0.dismiss();
		   					MainActivity.doRun = false;
		   					String activity = "HarmonicsActivity";
		   					harmonics.getDeviceConnect().retry = 0;
		   					harmonics.setSnapshotRequestReceived(harmonics.getSnapshotObject().getSnapshot_Request_received());

		   		 		SnapShotLive snapshot_Live = new SnapShotLive();
		   		 		snapshot_Live.callSnapshot(harmonicsContext, harmonics.getHarmonicHandler(), BtRead, activity);

		   				}

		   			});

		   		AlertDialog alertDialog = alertbox.create();
		   		alertDialog.show();

		   		alertDialog.getWindow().setLayout(500, 300);
	    	}

	    	else
	    	{
	    		spinner_edit.setText("");
				PopupMsgs.remote_device_not_connected(this);
				
	    	}
			
		}
	    
	/**
	 * Help opens in both cases. When disconnected, a notice is shown first and the header text is
	 * cleared.
	 */
	public void showHelpActivity(View view) {
		if(Macros.deviceconnected)
		{
		
			String Activity_name = "HarmonicsActivity";
			Intent intent = new Intent(HarmonicsActivity.this,HelpActivity.class);
			intent.putExtra("HelpActivity", Activity_name );
			startActivityForResult(intent, 1);
		}
		else
		{
			AlertDialog.Builder alertbox = new AlertDialog.Builder(HarmonicsActivity.this);
	   		alertbox.setIcon(R.drawable.harald);
	   		alertbox.setTitle("PowerView");
	   		alertbox.setMessage(this.getString(R.string.Remote_device_not_connected));
	   		alertbox.setNeutralButton(this.getString(R.string.OK), new DialogInterface.OnClickListener() {

	   				@Override
	   				public void onClick(DialogInterface arg0, int arg1) {
	   					arg0.dismiss();
	   					spinner_edit.setText("");
	   					String Activity_name = "HarmonicsActivity";
	   					Intent intent = new Intent(HarmonicsActivity.this,HelpActivity.class);
	   					intent.putExtra("HelpActivity", Activity_name );
	   	   				startActivityForResult(intent, 1);
	 
	   				}

	   			});

	   		AlertDialog alertDialog = alertbox.create();
	   		alertDialog.show();

	   		alertDialog.getWindow().setLayout(500, 300);
		}
		
	}

	   
	  public void showInternalMemory(View v) {
			toolsdialog.dismiss();
			Intent intent = new Intent(HarmonicsActivity.this,InternalMemoryActivity.class);
			startActivityForResult(intent, 1);
			
		}
	   
		  /**
		   * Uses startActivity with no request code, so this screen is not closed by
		   * onActivityResult when that one returns.
		   */
		  public void showSdMemory(View v) {
			  qa_menu.dismiss();
			  toolsdialog.dismiss();
			  if(Macros.deviceconnected)
			  { 	
				String Activity_name = "Harmonics";
				Intent intent = new Intent(HarmonicsActivity.this,SdMemoryActivity.class);
				intent.putExtra("SD_Memory", Activity_name );
				startActivity(intent);
			  }

			  else
			  {
			  	AlertDialog.Builder alertbox = new AlertDialog.Builder(HarmonicsActivity.this);
		   		alertbox.setIcon(R.drawable.harald);
		   		alertbox.setTitle("PowerView");
		   		alertbox.setMessage(this.getString(R.string.Remote_device_not_connected));
		   		alertbox.setNeutralButton(this.getString(R.string.OK), new DialogInterface.OnClickListener() {

		   				@Override
		   				public void onClick(DialogInterface arg0, int arg1) {
		   					arg0.dismiss();
		   					spinner_edit.setText("");
		   					String Activity_name = "Harmonics";
		   					Intent intent = new Intent(HarmonicsActivity.this,SdMemoryActivity.class);
		   					intent.putExtra("SD_Memory", Activity_name );
		   	   				startActivity(intent);
		 
		   				}

		   			});

		   		AlertDialog alertDialog = alertbox.create();
		   		alertDialog.show();

		   		alertDialog.getWindow().setLayout(500, 300);
			  }
			}
		 

		  public void showShutDown(View v)
			{
			qa_menu.dismiss();
				toolsdialog.dismiss();
				if(Macros.deviceconnected)
				{
					AlertDialog.Builder alertbox = new AlertDialog.Builder(HarmonicsActivity.this);
					alertbox.setIcon(R.drawable.harald);
					alertbox.setTitle("PowerView");
					alertbox.setMessage(Html.fromHtml(getResources()
							.getString(R.string.Are_you_sure_you_want_to_shut_down_this_1750)));

					alertbox.setPositiveButton(this.getString(R.string.Yes), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							
							// The shutdown runnable goes through the shutdown handler with no
							// delay. The snapshot flag is then copied from the shutdown helper.
							Runnable shutdown = harmonics.getShutDownObject().shutDown(harmonicsContext, harmonics.isSnapshotRequestReceived());
							 harmonics.getShutdownHandler().postDelayed(shutdown, 0);
								harmonics.setSnapshotRequestReceived(harmonics.getShutDownObject().getSnapshot_Request_received());
							   drawView.invalidate();
							   spinner_edit.setText("");
							arg0.dismiss();
						}
					});

					alertbox.setNegativeButton(this.getString(R.string.No), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					});

					AlertDialog alertDialog = alertbox.create();
					alertDialog.show();

					alertDialog.getWindow().setLayout(500, 300);

				}
				else
				{
				  spinner_edit.setText("");
				  PopupMsgs.remote_device_not_connected(this);
				}
			}
		  
		 
		   public void showEraseMemory(View v) {
			   toolsdialog.dismiss();
			   Intent intent = new Intent(HarmonicsActivity.this,EraseMemoryActivity.class);
	  		   startActivityForResult(intent, 1);
			}
		  
	   public void closeActivity(View v) {
			Intent intent = new Intent(this,MainActivity.class);
		    // CLEAR_TOP returns to the existing MainActivity and removes the screens above it
		    // instead of adding another.
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(intent);
		    
		    finish();
		} 	 
	   
		   
	/**
	 * GraphCtrl gives a step for the current top value (offset + 10). The step is cut to an int
	 * and kept only if the new top stays above zero. For example, from offset 0 a step of -10
	 * would give a top of 0 and is refused.
	 */
	public void vupScaling(View v)
	   {
		   
		   float ScaleValue;
		   ScaleValue=(float) GraphCtrl.getScaleValueFromRange(true,(g_Vscale+10));
	        if((g_Vscale+ScaleValue)>-10)
	        {
	        	g_Vscale+=(int)ScaleValue;
	        	GraphCtrl.setYRangeVoltage(0, g_Vscale+100);
	        }
	        drawView.invalidate();
		   
	   }
	
	public void vdownScaling(View v)
	   {
		   
		   float ScaleValue;
		   ScaleValue=(float) GraphCtrl.getScaleValueFromRange(false,(g_Vscale+10));
	        if((g_Vscale+ScaleValue)>-10)
	        {
	        	g_Vscale+=(int)ScaleValue;
	        	GraphCtrl.setYRangeVoltage(0, g_Vscale+100);
	        }
	        drawView.invalidate();
		   
	   }
	
	/**
	 * Same rule as vupScaling, applied to the current axis offset g_Ascale.
	 */
	public void aupScaling(View v)
	   {
		   
		   float ScaleValue;
		   ScaleValue=(float) GraphCtrl.getScaleValueFromRange(true,(g_Ascale+10));
	        if((g_Ascale+ScaleValue)>-10)
	        {
	        	g_Ascale+=(int)ScaleValue;
	        	GraphCtrl.setYRangeVoltage(0, g_Ascale+100);
	        }
	        drawView.invalidate();
		   
	   }
	
	public void adownScaling(View v)
	   {
		   
		   float ScaleValue;
		   ScaleValue=(float) GraphCtrl.getScaleValueFromRange(false,(g_Ascale+10));
	        if((g_Ascale+ScaleValue)>-10)
	        {
	        	g_Ascale+=(int)ScaleValue;
	        	GraphCtrl.setYRangeVoltage(0, g_Ascale+100);
	        }
	        drawView.invalidate();
		   
	   }


	 /**
	  * Draws the plot frame from (35,0) to (560,620), the rotated axis labels and a dashed line
	  * across the middle. Labels use the 0 to offset + 10 % range of each axis.
	  */
	 public void drawGrid(Canvas canvas, Paint paint)
	 {
		 try
		 {
	    	

		float midy=310;

		paint.setTextSize(22);

		int Volt_max;
		Volt_max=g_Vscale+10;
		String Vmax = Integer.toString(Volt_max);

		int Curr_max;
		Curr_max=g_Ascale+10;
		String Amax = Integer.toString(Curr_max);

		String min="0";

		// The widths are measured on the decimal form of each top value, such as "10.0" for 10,
		// and are used to place the top labels.
		int Vup_margin=GraphCtrl.getCurTextLengthInPixels(paint,Double.toString(Double.parseDouble(Vmax)));
		int Aup_margin=GraphCtrl.getCurTextLengthInPixels(paint,Double.toString(Double.parseDouble(Amax)));

        		
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		
		paint.setStyle(Paint.Style.STROKE);
        // The caller's stroke width is saved so it can be restored after the thicker frame is
        // drawn.
        float paintwidth= paint.getStrokeWidth();
		paint.setStrokeWidth(3);	
        canvas.drawRect(35, 0,560, 620, paint); // as per harmonic display

		Vmax=Vmax.concat("%");
		Amax=Amax.concat("%");
         
		// After rotate(-90), a point drawn at (x, y) appears on screen at (y, -x), and text runs
		// upward. So x = -620 lands at the bottom of the frame, and -15 - width ends a top label
		// 15 px below the top edge.
		canvas.rotate(-90);
		paint.setStrokeWidth(paintwidth);
		// Language selections 4 and 7 start the axis titles 20 px further along, which on screen
		// moves them 20 px lower.
		if(SplashScreenActivity.Language_Selection==4 || SplashScreenActivity.Language_Selection==7){
			canvas.drawText(this.getString(R.string.Fund_Voltage), -midy-120, 30, paint);
		}else{
			canvas.drawText(this.getString(R.string.Fund_Voltage), -midy-100, 30, paint);
		}
		canvas.drawText(min, -620, 30, paint);
		canvas.drawText(Vmax, -15-Vup_margin, 30, paint);

		if(SplashScreenActivity.Language_Selection==4 || SplashScreenActivity.Language_Selection==7){
			// The current axis labels sit at x = 585, to the right of the frame, which ends at
			// 560.
			canvas.drawText(this.getString(R.string.Fund_Current), -midy-120, 585, paint);
		}else{
			canvas.drawText(this.getString(R.string.Fund_Current), -midy-100, 585, paint);
		}
		canvas.drawText(min, -620, 585, paint);
		canvas.drawText(Amax, -15-Aup_margin, 585, paint);
		
		// The rotation has to be undone because onDraw passes the same canvas on to drawHistogram.
		canvas.rotate(90);
		Paint dashpaint = new Paint();
    
        DashPathEffect dashPath = new DashPathEffect( new float[]{ 5,2 }, 1);
        dashpaint.setAntiAlias(true);
        dashpaint.setPathEffect(dashPath);
        
        dashpaint.setStrokeWidth(1);
        canvas.drawLine(35, midy, 560, midy, dashpaint);
		 }
		 catch(Exception e)
		 {
			 Log.e(TAG+".drawGrid", e.getMessage());
		 }

	 }
	 
			
				

	/**
	 * Draws one harmonic's bars, one per selected channel. It changes the points in place and sets
	 * the shared scale values in Macros on every pass, so callers must give it freshly computed
	 * points.
	 */
	public void drawHistogram(OhcoCommonHeader.Dpoint Point[],int XSPACE,Canvas canvas)
	{
		try
		{
		int StartXPos=0;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		int i;
		String strcount = Integer.toString(harmonicCount);
		for (i=0;i<8;i++)
		{		
			// Channels 0-3 are voltages, 4-7 currents
			if (i<4)
			{
				// Voltage channels use the voltage scale and limits, and current channels use the
				// current ones.
				Macros.m_dVerticalFactor = Macros.m_dVerticalFactorVoltage;
				Macros.m_dYLowerLimit = Macros.m_dYLowerLimitVoltage;
				Macros.m_dYUpperLimit = Macros.m_dYUpperLimitVoltage;
				
			}

			else
			{
				Macros.m_dVerticalFactor = Macros.m_dVerticalFactorCurrent;
				Macros.m_dYLowerLimit = Macros.m_dYLowerLimitCurrent;
				Macros.m_dYUpperLimit = Macros.m_dYUpperLimitCurrent;
			}

			  Macros.m_dHorizontalFactor = 1;
				Point[i].x *= Macros.m_dHorizontalFactor;
				Point[i].y *=  Macros.m_dVerticalFactor;
				
				// Moves x to the frame's left edge at 35 px, after subtracting the lower X limit.
				Point[i].x = (int)(Point[i].x- Macros.m_dXLower * Macros.m_dHorizontalFactor) + 35;

				// When a channel's fundamental is 0 its percentage has no meaning, so a 3 px stub
				// above the baseline at 620 is drawn instead.
				if ((FirstHarmVolt[i] == 0))
				{
					Point[i].y= (617);
				}
				else{
				// Screen y grows downward, so the bar top is 619 minus the scaled height. For
				// example, with a vertical factor of 6 and a lower limit of 0, a 5 % value gives
				// 30 and a top at 589.
				Point[i].y=619-(int)((Point[i].y- Macros.m_dYLowerLimit* Macros.m_dVerticalFactor));
				}
		
		paint.setStrokeWidth(3);
		  // Bars beyond the frame are pinned to its right edge at 560.
		  if((int)Point[i].x >= 560){
			  Point[i].x = 560;
		  }
		MainActivity.updateUIFromPreferences();
		// Voltage and current of the same phase share a colour: black, red, blue, then gray.
		switch(i)
		{     
		case 0:
		case 4:
			  paint.setColor(Color.BLACK);  
			  break;
		case 1:
		case 5:
			   paint.setColor(Color.RED);
			  break;
		case 2:
		case 6:
			   paint.setColor(Color.BLUE);
			  break;
		case 3:
		case 7:
			  paint.setColor(Color.GRAY);
			  break;
		}
			if (i<4){
				if(Macros.Phase_selection[i]==true){
		       	 canvas.drawLine(Point[i].x, 620, Point[i].x,Point[i].y,paint);
		       	
				}
			}
			else{
				// Current channels use selection flags 5 to 8, skipping flag 4, to match the
				// checks in onDraw.
				if(Macros.Phase_selection[i+1]==true)
		       	 canvas.drawLine(Point[i].x, 620, Point[i].x,Point[i].y,paint);
			}
		     StartXPos+=Point[i].x;
		}
		paint.setColor(Color.BLACK);
		paint.setTextSize(20);
		// The harmonic number is written under the harmonic's first bar, just below the baseline,
		// only while that bar is inside the frame.
		if(Point[0].x < 560){
		canvas.drawText(strcount, Point[0].x, 638, paint);
		}
		
		// Each call draws one harmonic, so this keeps the label one ahead for the next group.
		harmonicCount++;
		} catch (Exception e) {
			Log.e(TAG+".drawHistogram", e.getMessage());
		}
		
}
	
/**
 * An inner class, so it reads the activity's bean, scale offsets and drawing helpers directly.
 */
class DrawView extends View {

		  private static final int OHCO_HARM_IA = 4;       // or hex 04
		  private static final int OHCO_HARM_IB = 5;       // or hex 05
		  private static final int OHCO_HARM_IC = 6;       // or hex 06
		  private static final int OHCO_HARM_IN = 7;       // or hex 07
		  private static final int NGRAPHS = 10;

	   int ngraphs = 0;
       /**
        * Running x position of the next bar. It is reset to 15 at the start of each draw.
        */
       int XPos = 15;

	  int m_NGraphs=NGRAPHS;

	  Paint paint=new Paint();
		  public DrawView(Context context) {
		    super(context);
		  	paint.setColor(Color.BLACK);
		  }
		  
		  @Override
		  public void onDraw(Canvas canvas) {
		    super.onDraw(canvas);
				drawGrid(canvas,paint);
						// Fresh points on every draw, so the in-place scaling in drawHistogram
						// never builds up across redraws.
						OHCO_obj = new OhcoCommonHeader();
			  for (int clr=0; clr<8; clr++){
					testdat = OHCO_obj.new Dpoint();
					Pointdat[clr] = testdat;
			  }
			  XPos = 15;
			  harmonicCount = harmonics.getMAX();
			  // Harmonic 1 of each channel is the reference that the bars are expressed against.
			  FirstHarmVolt[0]=(long) harmonics.getOhcop().m_pHarmonic[1].ch[0].mg;
			  FirstHarmVolt[1]=(long) harmonics.getOhcop().m_pHarmonic[1].ch[1].mg;
			  FirstHarmVolt[2]=(long) harmonics.getOhcop().m_pHarmonic[1].ch[2].mg;
			  FirstHarmVolt[3]=(long) harmonics.getOhcop().m_pHarmonic[1].ch[3].mg;
			  FirstHarmVolt[4]=(long) harmonics.getOhcop().m_pHarmonic[1].ch[4].mg;
			  FirstHarmVolt[5]=(long) harmonics.getOhcop().m_pHarmonic[1].ch[5].mg;
			  FirstHarmVolt[6]=(long) harmonics.getOhcop().m_pHarmonic[1].ch[6].mg;
			  FirstHarmVolt[7]=(long) harmonics.getOhcop().m_pHarmonic[1].ch[7].mg;
				  
              
				// 525 is the frame width drawn by drawGrid (560 - 35), and 620 is its height. They are
				// set on every draw, since the memory and trend plots set their own.
				Macros.m_nPlotWidth = 525;
			    Macros.m_nPlotHeight = 620;

				 // Only the first draw after a device selection reloads these values. That draw
				 // also sets the X range to XSPACE × 49 + 2400; for example, XSPACE 10 gives 2890.
				 if(harmonics.isHarmonicsViewDetailsPlotted()){
		                harmonics.setVoltVal(harmonics.getOhcop().m_NomVoltage);
		                harmonics.setCurrentVal(GraphCtrl.getProbeMax());
		               

				harmonics.setHarmonicsViewDetailsPlotted(false);

				harmonics.setXScrollSize((harmonics.getXSPACE()*49)+(5*8)*60);//49 represents no. of harmonics to be displayed.
              
				GraphCtrl.setXRange(0,harmonics.getXScrollSize());
			 }
				 
				  // Both Y ranges are set again from the offsets on every draw.
				  GraphCtrl.setYRangeCurrent(0, g_Ascale+10);
				  GraphCtrl.setYRangeVoltage(0, g_Vscale+10);

                // Runs from the slider's start harmonic to harmonic 50 inclusive. With the slider
                // at 0, MAX is 2, so 49 groups are drawn.
                for (int i=harmonics.getMAX();i<=50;i++) 
				  {

	                MainActivity.updateUIFromPreferences();
	                // The harmonic's number goes under its first bar, whichever channel that is.
	                Pointdat[0].x = XPos + 5;
	                
	                if(Macros.Phase_selection[0]==true)
	                {
						ngraphs++;
	            		XPos += 5;
						Pointdat[0].x = XPos;
			            // Percent of the fundamental. For example, a magnitude of 12 against a
			            // fundamental of 240 gives 5. A fundamental of 0 gives a non-finite float,
			            // which drawHistogram replaces with a stub.
			            Pointdat[0].y = harmonics.getOhcop().m_pHarmonic[i].ch[0].mg*100/FirstHarmVolt[0];
	                }
                    if(Macros.Phase_selection[1]==true)
	                {
						ngraphs++;
	            		XPos += 5;
	            		Pointdat[1].x = XPos;
	 					 Pointdat[1].y = harmonics.getOhcop().m_pHarmonic[i].ch[1].mg*100/FirstHarmVolt[1];
	                }
                    if(Macros.Phase_selection[2]==true)
	                {
						ngraphs++;
	            		XPos += 5;
	            		Pointdat[2].x = XPos;
	 					 Pointdat[2].y = harmonics.getOhcop().m_pHarmonic[i].ch[2].mg*100/FirstHarmVolt[2];
	                }
                    if(Macros.Phase_selection[3]==true)
	                {
						ngraphs++;
	            		XPos += 5;
	            		Pointdat[3].x = XPos;
	 					 Pointdat[3].y = harmonics.getOhcop().m_pHarmonic[i].ch[3].mg*100/FirstHarmVolt[3];
	              }
                    // Current channels use selection flags 5 to 8 for points 4 to 7.
                    if(Macros.Phase_selection[5]==true)
	              {
						ngraphs++;
	            		XPos += 5;
	            		Pointdat[4].x = XPos;
	 					 Pointdat[4].y = harmonics.getOhcop().m_pHarmonic[i].ch[4].mg*100/FirstHarmVolt[4];
	              }
                    if(Macros.Phase_selection[6]==true)
	              {
                    	ngraphs++;
                 		XPos += 5;
                 		Pointdat[5].x = XPos;
	 					Pointdat[5].y = harmonics.getOhcop().m_pHarmonic[i].ch[5].mg*100/FirstHarmVolt[5];
	              }
                    if(Macros.Phase_selection[7]==true)
	              {
                    	 ngraphs++;
                  		 XPos += 5;
                  		 Pointdat[6].x = XPos;
	 					 Pointdat[6].y = harmonics.getOhcop().m_pHarmonic[i].ch[6].mg*100/FirstHarmVolt[6];
	              }
                    if(Macros.Phase_selection[8]==true)
	              {
                    	  ngraphs++;
                   		  XPos += 5;
                   		  Pointdat[7].x = XPos;
	 					  Pointdat[7].y = harmonics.getOhcop().m_pHarmonic[i].ch[7].mg*100/FirstHarmVolt[7];
	                }

						// Each group takes 5 px per selected channel plus XSPACE. For example,
						// with two channels and XSPACE 20, the first bars are at 20 and 25 and the
						// next group starts at 50.
						XPos += harmonics.getXSPACE();
					    // Bars are only drawn while connected, but the grid is always drawn.
					    if (Macros.deviceconnected)
							  HarmonicsActivity.this.drawHistogram(Pointdat, harmonics.getXSPACE() ,canvas );
	
		   }
		    // Drawn again last so the frame and labels sit on top of the bars.
		    drawGrid(canvas,paint);
			
		  }
		}

	
	 @Override
	 public void onProgressChanged(SeekBar seekBar, int progress,
	   boolean fromUser) {
		 try
		 {
	  		// Slider position 0 starts the chart at harmonic 2, and position 10 at harmonic 12. No
	  		// redraw happens here, so the change shows at the next invalidate.
	  		harmonics.setMAX((progress + 2)); 
	  		harmonics.setIncHarmonics(progress);
		
		   SeekBar mSeekBar = (SeekBar) findViewById(R.id.seek);  
		   
		   int thumbPos = mSeekBar.getThumbOffset();

		    // Keeps the thumb offset between 10 and 50 px.
		    if(thumbPos < 10)
		          thumbPos = 10;
		    else if (thumbPos > 50)
		    	 thumbPos = 50;

		    mSeekBar.setThumbOffset(thumbPos);  
		 }
		 catch(Exception e){
			 Log.e(TAG+".onProgressChanged", e.getMessage());
		 }
	   
	 }
	 
	 @Override
	 public void onStartTrackingTouch(SeekBar seekBar) {
	 }

	 @Override
	 public void onStopTrackingTouch(SeekBar seekBar) {

	 }
	 
	@Override
	public void onPause() {
		super.onPause();
		 if (qa_live != null) 
		 {
			 qa_live.dismiss();
		 }
		 if (qa_menu != null) 
		 {
			 qa_menu.dismiss();
		 }
		 
		
		// Resets the connect helper's retry counter.
		harmonics.getDeviceConnect().retry = 0;
	    startNew = true;
	    
	    if(harmonics.getDeviceDiscovery().deviceDisc.isRegisterFlag())
		{
	    	harmonics.getDeviceDiscovery().deviceDisc.setRegisterFlag(false);
		    /*Don't use unregisterReceiver(mReceiver) here it makes exception*/
		}
		
		// Stops the live stream only while connected and not shut down. Any other case just marks
		// the device as disconnected.
		if((Macros.deviceconnected) && (!Macros.Shutdown_received))
		{
			MainActivity.doRun = false;
			OhcoParser.m_bMsgCancelReceived = false;

			// Pending polls are removed before the stop message, so no queued BtRead runs against
			// the stream being stopped.
			harmonics.getHarmonicHandler().removeCallbacks(BtRead);
	
			byte[] response = harmonics.getBt().sendStopLiveDataMsg(MainActivity.odin[MainActivity.device_scan]); 
			short dataLength = harmonics.getBt().receivedLength();
			if(dataLength == -1)
			{
				PopupMsgs.remote_device_not_responding(harmonicsContext);
				spinner_edit.setText(Macros.Spinnerestore);				
			}
			else
			{
				harmonics.getOhcop().parseData(response, dataLength);
			
				// Same drain as the Exit item: at most 71 reads, ending early on a parser cancel
				// or a failed read.
				int count2=70;  
				while((OhcoParser.m_bMsgCancelReceived != true) && (count2>=0))
				{
					response = harmonics.getBt().btRead();
	    	    	dataLength = harmonics.getBt().receivedLength();
					count2=count2-1;     //Added to return from while, if response is CANCEL or READY message is not received.
					Log.v("count2 on stop live data",Integer.toString(count2));
			        if(dataLength == -1){
			        	OhcoParser.m_bMsgCancelReceived = true;
			        }
			        else if (dataLength > 0)
			        {
	   					harmonics.getOhcop().parseData(response, dataLength);

			        }
				}
				// After a low-battery shutdown request the socket is closed, not kept for the next
				// screen.
				if(BatteryLow.shutDownLive){
					Log.v(TAG+".onPause","Close Socket Exit.................");
					harmonics.getBt().closesoc();
					Macros.deviceconnected  = false;
				}
	       		// The parser counters are reset only if a cancel was seen. Otherwise they keep
	       		// whatever was last parsed.
	       		if(OhcoParser.m_bMsgCancelReceived == true)
	       		{ 		
					OhcoParser.m_bMsgCancelReceived = false;
					OhcoParser.m_BytesRemaining = 0;
					OhcoParser.m_BytesExtracted = 0;
					OhcoParser.m_Datasize = 0;
					OhcoParser.tempDataSize = 0;
					OhcoParser.m_bResetParser = true;
					System.out.println("Cancel message received");
					Log.i(TAG+".onPause", "on Pause Called"); 
	       		} 	
			
			}
		}
		else{
			Macros.deviceconnected  = false;
		}
	  
	    
	}
	 
	 @Override
	protected void onResume() {
		 super.onResume();
		 
		 Log.i(TAG+".onResume", "Before onResume");  
		 MainActivity.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    // Live data is requested only when some earlier step has already connected. Otherwise the
	    // screen waits for a device to be picked.
	    if(Macros.deviceconnected){	
	    	harmonics.getBt().timeout(1);
			byte[] response = harmonics.getBt().sendHarmonicsReqMsg(MainActivity.odin[MainActivity.device_scan],(byte) 51);
			short dataLength = harmonics.getBt().receivedLength();
			if(dataLength != -1)
			{
		  
				hinit=true;
		  // Yes! - We have some new data. Let's process it!
				harmonics.getOhcop().parseData(response, dataLength);
				// Starts the polling loop. BtRead checks doRun when it runs, and onPause clears
				// doRun again.
				harmonics.getHarmonicHandler().postDelayed(BtRead,0);
		  
				MainActivity.doRun = true;
				Log.i(TAG+".onResume", "on Resume Called"); 
			}
			else
			{
				spinner_edit.setText("");
				PopupMsgs.remote_device_not_responding(harmonicsContext);			
			}
			}
	 }
		   
	 @Override
		public void onBackPressed() {
		    	// Returns RESULT_OK so the screen that opened this one with code 1 stays open.
		    	setResult(RESULT_OK);
		    	finish();
		 }
	
		   @Override
			protected void onStart() {
				super.onStart();
				// The static views and dialog may have been rebound by another instance while this
				// one was paused, so they are looked up again here.
				if(startNew)
				{
					startNew = false;
					hprogressDialog = new ProgressDialog(this);
		            headerLayout=findViewById(R.id.header);   
		            spinner = (NoDefaultSpinner)headerLayout.findViewById(R.id.spinner);
		            spinner_edit = (EditText)headerLayout.findViewById(R.id.spinner_edit);		
				}
			   BatteryLow.BatteryChargeFlag = false;
			   BatteryLow.BatteryExitFlag = false;
			   BatteryLow.onetime_Btrywrng = true;
			           // Both filters use the same receiver. The single unregisterReceiver call in
			           // onStop removes both registrations.
			           registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			           registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));

				
			}
		 @Override
		public void onSaveInstanceState(Bundle savedInstanceState) {
		  // save instance data
		   super.onSaveInstanceState(savedInstanceState);
		   // Keeps a reference to the saved bundle.
		   killState=savedInstanceState;
		  }
		    
		   @Override
		protected void onDestroy() {
			super.onDestroy();
			// onPause ends the reconnect after its current attempt; one still running is cancelled
			// here so that it does not end on a screen that is gone.
			harmonics.getDeviceConnect().reconnectTask.cancel(true);
		}

		   @Override
		protected void onStop() {
			super.onStop();
			
			// Pairs with the registrations in onStart, which run again each time the screen
			// becomes visible.
			unregisterReceiver(BatteryLow.ShutdownReceiver); 
		 }
	
	
}
