/*
 * Shows a live trend plot of per-phase RMS voltage or current read from a connected instrument
 * over Bluetooth, together with a device-picker spinner and slide-out menus that open the other
 * screens. A BtRead runnable on the Trend object's handler polls the link every 315 ms and parses
 * replies through OhcoParser. After a 132-byte read it invalidates DrawView, whose onDraw calls
 * onInitialUpdate when the initialisation flag is set and then updatePlot to append one point per
 * selected phase. onResume sends the trend request and starts polling, while onPause and the Exit
 * item send the stop message and drain replies until OhcoParser reports the cancel. State is
 * shared through static fields here and in MainActivity, Macros, OhcoParser and GraphCtrl, so the
 * order of these lifecycle calls matters.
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
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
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
import android.widget.TextView;

import com.syrirel.annotationActivities.AnnotationActivity;
import com.syrirel.beans.live.Trend;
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
 * Implementing FPVConstants lets constants such as REQUEST_ENABLE_BT be used without
 * qualification.
 */
public class TrendActivity extends Activity implements FPVConstants
{
	View headerLayout;
	/**
	 * The spinner, its adapter and the read-only edit box are static, so they refer to the views
	 * of whichever instance last bound them; onStart rebinds them after a pause.
	 */
	protected static NoDefaultSpinner spinner;
	public static ArrayAdapter<CharSequence> adapterForSpinner;
	public static EditText spinner_edit;
	private QuickAction qa_live, qa_menu;
	TextView VorA;
	private Bundle killState;
	private boolean startNew;
	/**
	 * Selects which half of the graphs is plotted: true plots the five voltage traces, false the
	 * five current traces. Because it is static, the choice survives leaving and re-entering the
	 * screen.
	 */
	public static boolean m_bVoltFlag = true;
	private static final String TAG = "TrendActivity";
	/**
	 * Ten graph slots: indices 0 to 4 carry voltage and 5 to 9 carry current, matching the Values
	 * array in onInitialUpdate and the pt slots filled in updatePlot.
	 */
	private static final int MAXGRAPHS_TREND = 10;
	private static final int PEAKVOLTAGE = 230;
	/**
	 * Y-axis limits handed to GraphCtrl; onInitialUpdate and updatePlot overwrite them with the
	 * nominal voltage and the probe maximum, so the starting values only hold until the first
	 * draw.
	 */
	private static float VMax = PEAKVOLTAGE, VMin = 0, IMax = PEAKVOLTAGE, IMin = 0;
	private DrawView drawView;
	public Context trendContext=null;
	/**
	 * pt refers to the same array object as OhcoParser.pt, so the points written in updatePlot are
	 * seen through OhcoParser as well; it needs at least ten entries.
	 */
	private OhcoCommonHeader.MECPoint pt[] = OhcoParser.pt;
	public static boolean VOLTAGE = true;
	public static boolean CURRENT = false;
	public static ProgressDialog trendProgressDialog ;
	public static OhcoCommonHeader OHCO_obj;
	public static OhcoCommonHeader pCommonHdr=new OhcoCommonHeader();
	public static OhcoCommonHeader.CRect Trend_rect=pCommonHdr.new CRect();
	public static short dataLength;
	/**
	 * While true, BtRead dismisses the connection progress dialog on its next result, either a
	 * failed read or a 132-byte read, and then clears it; it is also passed to the connect helper.
	 */
	public static boolean trendProgressFlag=false;
	public static String  MINUTES ="";
	/**
	 * Set true once onResume's trend request gets a reply, and handed to the discovery and connect
	 * helpers as their device-init setting.
	 */
	public static boolean trendInit=false;
	private AlertDialog toolsdialog;
	
	
	private Trend trend = null;
	/**
	 * Each instance owns its own Trend object, which supplies the Bluetooth link, the parser, the
	 * handlers and the connect and discovery helpers; trendContext is this activity, so the inner
	 * classes can pass it wherever a Context is needed.
	 */
	public TrendActivity()
	{
		this.trend = new Trend();	
		trendContext = this;
	}
	
	/**
	 * Request code 0 with RESULT_OK shows the spinner progress dialog and starts discovery. Every
	 * child screen here is started with request code 1, so when any of them ends cancelled this
	 * screen finishes too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch (requestCode) 
		{
		case 0:
			if (resultCode == Activity.RESULT_OK) 
			{
				 trendProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		         trendProgressDialog .setMessage(getString(R.string.Searching_new_devices___));
		         trendProgressDialog .setCancelable(false);
		         trendProgressDialog .show();			
			     trend.getDeviceDiscovery().StartDiscovery(BluetoothAdapter.getDefaultAdapter(),trendContext);
			}
			break;
		case 1:
			if (resultCode == Activity.RESULT_CANCELED)
			{
//child activity was cancelled, close this one too
				finish(); 
				break; 
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trend);
		headerLayout= findViewById(R.id.header);
		spinner = (NoDefaultSpinner)headerLayout.findViewById(R.id.spinner);
		MainActivity.doRun = true;
		// Installs a process-wide handler for uncaught exceptions on every thread, not only this
		// screen's.
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(trendContext));
		// Dropdown rows are recycled through convertView, so both branches set a colour
		// explicitly: row 0, the prompt, gets the title colour and every other row white;
		// otherwise a recycled row would keep its old colour.
		adapterForSpinner = new ArrayAdapter<CharSequence>(this,R.layout.custom_spinner)
		{
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) 
			{
				View v = super.getDropDownView(position, convertView, parent);
				if (position == 0) 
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
		getWindow().addFlags(1152);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		TrendActivity.MINUTES=getString(R.string.MINUTES);
		VorA = (TextView)findViewById(R.id.VorA);
	       // The unit label follows the static voltage/current choice, which may have been flipped
	       // on an earlier visit.
	       if(m_bVoltFlag == true)
	       {    	
	    	   VorA.setText("V");
	       }
	       else
	       {
	    	   VorA.setText("A");
	       }
		spinner_edit = (EditText) findViewById(R.id.spinner_edit);			

		// The edit box only displays the chosen device name; it is disabled and has input type 0,
		// so the user cannot type in it.
		spinner_edit.setEnabled(false);
		spinner_edit.setInputType(0);
		if(!adapterForSpinner.isEmpty())
		{
			adapterForSpinner.clear();
		}
	
		// The order of the items fixes the positions the listener relies on: 0 is the prompt, 1 is
		// the search entry, and device i from MainActivity.Odindevice sits at position i + 2.
		adapterForSpinner.add(getString(R.string.Select_Your_Choice));
		adapterForSpinner.add(getString(R.string.Search_New_Devices___));
				
		
		for (int i = 0; i < MainActivity.device_count; i++) 
		  {
		       adapterForSpinner.add(MainActivity.Odindevice[i]);
		       
		       // The saved device name is written on each loop pass; with zero known devices it is
		       // not written here at all.
		       spinner_edit.setText(Macros.Spinnerestore);      
		  }  
		
		spinner.setAdapter(adapterForSpinner);	
		MainActivity.prefs = PreferenceManager.getDefaultSharedPreferences(trendContext);
		this.trend.setTrendInitialisationFlag(true);
		MainActivity.updateUIFromPreferences();
		
		// The phase names are written into the shared OhcoParser table before any drawing: indices
		// 0 to 4 label the voltage traces and 5 to 9 the current traces. The L1/L2/L3 set is used
		// when Phase_Selection is 1, and the A/B/C set otherwise.
		if( SplashScreenActivity.Phase_Selection == 1 )
		{	
			OhcoParser.m_PhaseDetails[0].PhaseName ="L1N";
			OhcoParser.m_PhaseDetails[1].PhaseName = "L2N";
			OhcoParser.m_PhaseDetails[2].PhaseName = "L3N";
			OhcoParser.m_PhaseDetails[3].PhaseName = "NG";
			OhcoParser.m_PhaseDetails[4].PhaseName = "G";
			OhcoParser.m_PhaseDetails[5].PhaseName = "L1";
			OhcoParser.m_PhaseDetails[6].PhaseName = "L2";
			OhcoParser.m_PhaseDetails[7].PhaseName = "L3";
			OhcoParser.m_PhaseDetails[8].PhaseName = "N";
			OhcoParser.m_PhaseDetails[9].PhaseName = "G";
		}
		else
		{
			OhcoParser.m_PhaseDetails[0].PhaseName ="AN";
			OhcoParser.m_PhaseDetails[1].PhaseName = "BN";
			OhcoParser.m_PhaseDetails[2].PhaseName = "CN";
			OhcoParser.m_PhaseDetails[3].PhaseName = "NG";
			OhcoParser.m_PhaseDetails[4].PhaseName = "G";
			OhcoParser.m_PhaseDetails[5].PhaseName = "A";
			OhcoParser.m_PhaseDetails[6].PhaseName = "B";
			OhcoParser.m_PhaseDetails[7].PhaseName = "C";
			OhcoParser.m_PhaseDetails[8].PhaseName = "N";
			OhcoParser.m_PhaseDetails[9].PhaseName = "G";
		}
	    trendProgressDialog = new ProgressDialog(this);
		spinner.setAdapter(adapterForSpinner);
		
		AdapterView.OnItemSelectedListener spinnerListener = new MyOnItemSelectedListener(this,adapterForSpinner);
		
		spinner.setOnItemSelectedListener(spinnerListener);
		// Each selection resets both scale offsets and flags the plot for re-initialisation before
		// the branch for the chosen row runs.
		spinner.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parent, View selectedItemView, int pos,long id) 
					{
						String actstring = getString(R.string.Search_New_Devices___);
						trend.setTrendInitialisationFlag(true);
						 String teststring = parent.getItemAtPosition(pos).toString();	
						 Macros.TrendScaleA=0;
						 Macros.TrendScaleV=0;
						// Positions above 1 are devices. For example, position 3 shows and saves
						// that name and sets device_scan to 1, which is the index into Odindevice
						// and into the MainActivity.odin entry used for messages.
						if (pos > 1)
						{
							spinner_edit.setText(teststring);
							Macros.Spinnerestore=teststring;
							MainActivity.device_scan = (pos - 2);						
						}
						// Searching stops polling and sets stopconnect to false, so the reset to
						// row 0 at the end of this branch does not start a connection.
						if (teststring.equals(actstring)) 
						{	
							MainActivity.doRun = false;
							Macros.stopconnect= false;
							Context context = trendContext;
							spinner_edit.setText("");	
							String actname="TrendActivity";
							trend.getDeviceDiscovery().deviceDisc.setDeviceInit(trendInit);
							trend.getDeviceDiscovery().searchDevice(pos, context, actname);
							BluetoothAdapter  btAdapter = BluetoothAdapter.getDefaultAdapter();
							// Without an adapter only a log line is written; the spinner is still
							// reset to row 0.
							if(btAdapter ==null)
							{
								Log.v("TrendActivity.onCreate", "Bluetooth NOT available on this device, nothing to do...");
							}
							else 
							{
								// If Bluetooth is off, the system enable request is started and
								// discovery waits for onActivityResult; otherwise discovery starts
								// at once behind a non-cancellable spinner dialog.
								if(!btAdapter.isEnabled())
								{
									Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
									startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
								}
								else
								{
									trendProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									trendProgressDialog .setMessage(getString(R.string.Searching_new_devices___));
									trendProgressDialog .setCancelable(false);
									trendProgressDialog .show();			
									trend.getDeviceDiscovery().StartDiscovery(btAdapter,trendContext);
								}
							}
							spinner.setSelection(0);
						} 
						else if (pos == 0) 
						{
							// Row 0 is reached through the setSelection(0) calls in the other
							// branches. It connects only when the device branch has just set
							// stopconnect, and clears it so a later return to row 0 does not
							// connect again. BtRead is passed so polling can resume over the new
							// link.
							if(Macros.stopconnect)
								{
									trend.getDeviceConnect().connectDevice(trendContext,"TrendActivity",BtRead,true);
									Macros.stopconnect= false;
								}
							} 
						else if (teststring.startsWith("Search New Devices...")) 
						{
											
						} 
						else 
						{
							// Bluetooth is turned on without asking if it is off. Setting doRun to
							// false stops BtRead from reading while the connection is set up.
							BluetoothAdapter  btAdapter1 = BluetoothAdapter.getDefaultAdapter();
							 if(!btAdapter1.isEnabled())
		   					  {
								btAdapter1.enable();
		   					  }
							MainActivity.doRun = false;	
							Macros.stopconnect= true;

							// Picking the same position as last time raises count by one, and any
							// other position resets it to 0; pos1 then records this position.
							if( trend.getPos1() == pos )
							{
							   trend.setCount(trend.getCount() + 1);
							}
							else
							{
							   trend.setCount(0);
							}
																
							// The connect helper receives the position and the init and progress
							// flags before the reset to row 0 makes the pos == 0 branch start the
							// connection.
							trend.getDeviceConnect().deviceConnect.setGlobalSpinnerPos(pos);
							trend.getDeviceConnect().deviceConnect.setDeviceInit(trendInit);
							trend.getDeviceConnect().deviceConnect.setProgressFlag(trendProgressFlag); 
							spinner.setSelection(0);
						    trend.setPos1(pos);
						}
					}		
					@Override
					public void onNothingSelected(AdapterView<?> arg0) 
					{
						} 
						} 
						);	
				// These match Trend_rect in onInitialUpdate: 520 − 30 = 490 wide and 660 − 30 =
				// 630 high.
				Macros.m_nPlotHeight = 630;
				Macros.m_nPlotWidth  = 490;
//Send PowerSettingsRequest msg only if Password Protection is enabled.
				if(PasswordProtectionActivity.passwordProtection && Macros.deviceconnected)
				{
					// The reply is parsed and doRun set only when exactly 164 bytes were received;
					// any other length, including -1, leaves both untouched.
					byte powerSettingsResp[]=trend.getBt().sendPowerSettingsReqMsg(MainActivity.odin[MainActivity.device_scan]);					
					short dataLength = trend.getBt().receivedLength();
					if(dataLength == 164)
					{
						MainActivity.doRun = true;
						trend.getOhcop().parseData(powerSettingsResp, dataLength);     	
					}
				}							 
				// DrawView is placed in the rect2 layout and its onDraw does all the plotting, so
				// nothing appears until the view is laid out or invalidated.
				drawView = new DrawView(this);
				drawView.setBackgroundColor(Color.WHITE);			
				RelativeLayout l1lay = (RelativeLayout)findViewById(R.id.rect2);
				l1lay.addView(drawView);
//*************Tools Menu*******************
				final ActionItem tools = new ActionItem();
				tools.setTitle(getString(R.string.Tools));
				tools.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{						
						// The tools dialog is rebuilt on every tap and kept in toolsdialog,
						// because the showInternalMemory, showSdMemory, showShutDown and
						// showEraseMemory handlers dismiss it and need it to exist.
						AlertDialog.Builder builder = new AlertDialog.Builder(TrendActivity.this);
						View promptsView1 = LayoutInflater.from(trendContext).inflate(R.layout.custom_tools, null);
						toolsdialog = builder.create();
						toolsdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);	
						WindowManager.LayoutParams WMLP = toolsdialog.getWindow().getAttributes();
						WMLP.x = 100; // x position
						WMLP.y = 300; // y position
						toolsdialog.setButton(getString(R.string.Cancel),new DialogInterface.OnClickListener() 
						{		
							@Override
							public void onClick(DialogInterface arg0, int arg1) 
							{
								arg0.dismiss();
								toolsdialog.dismiss();
							}
						});
						// The position is applied before show(), and the 400 by 350 size is set
						// after it.
						toolsdialog.getWindow().setAttributes(WMLP);
						toolsdialog.setView(promptsView1);
					
						toolsdialog.show();
						toolsdialog.getWindow().setLayout(400, 350);			
					}
				});
			
//*************Live Menu*******************			
				final ActionItem scope = new ActionItem();	
					scope.setTitle(getString(R.string.Scope));
					scope.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v)
					{
						// Each Live menu target is started with request 1 after polling is
						// stopped, so a cancelled child also finishes this screen through
						// onActivityResult.
						MainActivity.doRun = false;
						Intent intent = new Intent(TrendActivity.this, ScopeActivity.class);
						startActivityForResult(intent,1);			
					}
				});
				final ActionItem meter = new ActionItem();
					meter.setTitle(getString(R.string.Meter));
					meter.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						MainActivity.doRun = false;
						Intent intent = new Intent(TrendActivity.this, MeterActivity.class);
						startActivityForResult(intent,1);			
					}
				});
				final ActionItem phasor = new ActionItem();
					phasor.setTitle(getString(R.string.Phasor));
					phasor.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						MainActivity.doRun = false;
						Intent intent = new Intent(TrendActivity.this, PhasorActivity.class);
						startActivityForResult(intent,1);			
					}
				});
				final ActionItem harmonics = new ActionItem();
					harmonics.setTitle(getString(R.string.Harmonics));
					harmonics.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						MainActivity.doRun = false;
						Intent intent = new Intent(TrendActivity.this, HarmonicsActivity.class);
						startActivityForResult(intent,1);			
					}
				});
				// This local named trend hides the Trend field for the rest of onCreate, which is
				// why the exit handler reaches the field through TrendActivity.this.trend.
				final ActionItem trend = new ActionItem();
					trend.setTitle(getString(R.string.Trend));
					trend.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						MainActivity.doRun = false;
						// Starting TrendActivity again creates a fresh instance on top of this
						// one.
						Intent intent = new Intent(TrendActivity.this, TrendActivity.class);
						startActivityForResult(intent,1);			
					}
				});
				final ActionItem home = new ActionItem();
					home.setTitle(getString(R.string.Home));

					home.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						MainActivity.doRun = false;
						Intent intent = new Intent(TrendActivity.this, MainActivity.class);
						startActivityForResult(intent,1);			
					}
				});
					
				final ActionItem setup = new ActionItem();
					setup.setTitle(getString(R.string.A_1750_Setup));

					setup.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						MainActivity.doRun = false;
						Intent intent = new Intent(TrendActivity.this, SetupActivity.class);
						startActivityForResult(intent,1);			
					}
				});
				
			final ActionItem exit = new ActionItem();
				exit.setTitle(getString(R.string.Exit));

				exit.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						AlertDialog.Builder alertbox = new AlertDialog.Builder(TrendActivity.this);
					    alertbox.setIcon(R.drawable.harald);
					    alertbox.setTitle("PowerView");
					    alertbox.setMessage(getString(R.string.Are_you_sure_to_exit_Power_View));	    
					    alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener()
					    {
								@Override
								public void onClick(DialogInterface arg0, int arg1) 
								{
									arg0.dismiss();
									// When a device is connected, polling is stopped and the
									// stop-live-data message is sent; its reply is parsed unless
									// that read failed.
									if(Macros.deviceconnected)
									{
										OhcoParser.m_bMsgCancelReceived = false;
										MainActivity.doRun = false;
										byte respData[] = TrendActivity.this.trend.getBt().sendStopLiveDataMsg(MainActivity.odin[MainActivity.device_scan]);
										short dataLength = TrendActivity.this.trend.getBt().receivedLength();
										if(dataLength != -1)
										{
											TrendActivity.this.trend.getOhcop().parseData(respData, dataLength);
										}
							    		//Receive data until the cancel message is received or a disconnection occurs
										int count2 = 70;
										// count2 starts at 70 and is checked before each read, so
										// at most 71 reads happen; a -1 length ends the loop by
										// marking the cancel as received.
										while(!OhcoParser.m_bMsgCancelReceived && (count2 >= 0))
										{
											byte btRead[] = TrendActivity.this.trend.getBt().btRead();
												dataLength = TrendActivity.this.trend.getBt().receivedLength();
												count2--;	
												Log.v("count2 on stop live data", Integer.toString(count2));
											if(dataLength == -1)
											{ 
												OhcoParser.m_bMsgCancelReceived = true;								
											}
										
											else if(dataLength > 0)
											{
												TrendActivity.this.trend.getOhcop().parseData(btRead, dataLength);
											}
										}
										
										// After the drain the socket is closed, the parser's
										// counters are zeroed and the parser is flagged for reset,
										// so a later connection starts parsing from a clean state.
										TrendActivity.this.trend.getBt().closesoc();
										OhcoParser.m_bMsgCancelReceived = false;
										OhcoParser.m_BytesRemaining = 0;	
										OhcoParser.m_BytesExtracted=0;
										OhcoParser.m_Datasize=0;
										OhcoParser.tempDataSize=0;
										OhcoParser.m_bResetParser = true; 					 
										Log.i("TrendActivity.exit", "Cancel message received");
										Macros.clocktimezone = true;
									}	
									// These run whether or not a device was connected, so the app
									// returns to its start state before this screen finishes.
									Macros.deviceconnected = false;
									Macros.Application_start = true;
									finish();	
								}							
					    });	    
					    alertbox.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener()
					    {
								@Override
								public void onClick(DialogInterface arg0, int arg1) 
								{
									arg0.dismiss();		
								}					
					    });
						AlertDialog alertDialog=alertbox.create();
				        alertDialog.show();
				        alertDialog.getWindow().setLayout(500,300);
					}
				});
//***************************************************
			TextView btn1 = (TextView) findViewById(R.id.slideHandle_LiveButton);				
			// Each tap builds a new QuickAction holding the six Live items, and the reference is
			// kept in qa_live so onPause can dismiss it.
			btn1.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					qa_live = new QuickAction(v);
					qa_live.addActionItem(scope);
					qa_live.addActionItem(meter);
					qa_live.addActionItem(phasor);
					qa_live.addActionItem(harmonics);
					qa_live.addActionItem(trend);
					qa_live.addActionItem(home);
					qa_live.setAnimStyle(5);
					qa_live.show();			
				}});
			TextView btn2 = (TextView) findViewById(R.id.slideHandle_MenuButton);			
			// qa_menu is only created by this tap, and showSdMemory and showShutDown dismiss it,
			// so they need the menu to have been opened first.
			btn2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					qa_menu = new QuickAction(v);
					qa_menu.addActionItem(tools);	
					qa_menu.addActionItem(setup);
					qa_menu.addActionItem(exit);
					qa_menu.setAnimStyle(5);
					qa_menu.show();
				}});
		}
		/**
		 * Toggles between voltage and current traces and updates the icon and unit label. It also
		 * sets the initialisation flag, so the invalidate below makes onDraw rebuild the axes
		 * through onInitialUpdate before plotting; trend_loop is reset to 0.
		 */
		public void showVAPhaseSelectionActivity(View view)
		{
		    ImageView blueBtn = (ImageView)findViewById(R.id.image_VA_phase_selection);
			 GraphCtrl.trend_loop = 0; 
				if(m_bVoltFlag == true)
			    {
					m_bVoltFlag = false;
					blueBtn.setImageResource(R.xml.current);
					VorA.setText("A");
			    }
			    else
			    {
			    	m_bVoltFlag = true;
			    	blueBtn.setImageResource(R.xml.voltage);
			    	VorA.setText("V");
			    }
				trend.setTrendInitialisationFlag(true);
				drawView.invalidate();
	    	Log.i("VAActivity", "Show Current Activity called");
		}
	
		/**
		 * The annotation screen is started with request 1 like the menu screens, so cancelling it
		 * also finishes this screen.
		 */
		public void showAnnotateActivity(View view)
		{
	    	Log.i("AnnoatateActivity", "Show Annotate Activity called");
	    	Intent intent = new Intent(this, AnnotationActivity.class);
			startActivityForResult(intent, 1);		
		}
	
		/**
		 * This works only with a connected device. Confirming the dialog stops polling, resets the
		 * connect retry count, copies the snapshot-request state into Trend and hands the trend
		 * handler and BtRead to SnapShotLive.callSnapshot.
		 */
		public void showSnapshotActivity(View view)
		{
			if(Macros.deviceconnected)
			{		
		    	Log.i("SnapshotActivity", "Show Snapshot Activity called");
		    	
		    	AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			    alertbox.setIcon(R.drawable.harald);
			    alertbox.setTitle("PowerView");
			    alertbox.setMessage(getString(R.string.Snapshot_Acquired));
			    alertbox.setNeutralButton(getString(R.string.OK),new DialogInterface.OnClickListener()
			    {
						@Override
						public void onClick(DialogInterface arg0, int arg1)
						{
							MainActivity.doRun = false;
							String activity ="TrendActivity";
							trend.getDeviceConnect().retry=0;
							trend.setSnapshotRequestReceived(trend.getSnapshotObject().getSnapshot_Request_received());
							SnapShotLive snapshotLive = new SnapShotLive();
							snapshotLive.callSnapshot(trendContext,trend.getTrendHandler(),BtRead,activity);
							arg0.dismiss(); 
						}
			    }); 
			    AlertDialog alertDialog=alertbox.create();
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
		 * Help opens in both cases; without a connected device the user must first acknowledge the
		 * not-connected message, and the device name box is cleared.
		 */
		public void showHelpActivity(View view)
		{
	    	String Activity_name = "";
			if (Macros.deviceconnected)
			{
			
	    	Log.i("HelpActivity", "Show Help Activity called");
	    	
	    	Activity_name = "TrendActivity";
	    	Intent intent = new Intent(this, HelpActivity.class);
	    	intent.putExtra("HelpActivity", Activity_name);
			startActivityForResult(intent, 1);		
			}
			else
			{
				AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			    alertbox.setIcon(R.drawable.harald);
			    alertbox.setTitle("PowerView");
			    alertbox.setMessage(getString(R.string.Remote_device_not_connected));
			    alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener()
			    {
						@Override
						public void onClick(DialogInterface arg0, int arg1)
						{
							arg0.dismiss();	
							spinner_edit.setText("");	
							String Activity_name = "TrendActivity";
					    	Intent intent = new Intent(TrendActivity.this, HelpActivity.class);
					    	intent.putExtra("HelpActivity", Activity_name);
							startActivityForResult(intent, 1);
						}
			    }); 
			    AlertDialog alertDialog=alertbox.create();
			    alertDialog.show(); 
			    alertDialog.getWindow().setLayout(500, 300);			    
			}
		}
		
		/**
		 * The tools dialog is dismissed first, so it must already have been created by the Tools
		 * menu item.
		 */
		public void showInternalMemory(View v)
		{
			toolsdialog.dismiss();	
			Intent intent = new Intent(this,InternalMemoryActivity.class);		
			startActivityForResult(intent, 1); 
		}
		
		/**
		 * Unlike the other tools, this starts SdMemoryActivity without a request code, so its
		 * result never reaches onActivityResult.
		 */
		public  void showSdMemory(View v)
		{
			qa_menu.dismiss();
			toolsdialog.dismiss();	
			if(Macros.deviceconnected)
			{
				String Activity_name = "TrendActivity";
				Intent intent = new Intent(this, SdMemoryActivity.class);	
				intent.putExtra("SD_Memory", Activity_name); 
				startActivity(intent); 
			}
			else
			{
				AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			    alertbox.setIcon(R.drawable.harald);
			    alertbox.setTitle("PowerView");
			    alertbox.setMessage(getString(R.string.Remote_device_not_connected));
			    alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener()
				 {
						@Override
						public void onClick(DialogInterface arg0, int arg1)
						{
							arg0.dismiss();	
							spinner_edit.setText("");	
							String Activity_name = "TrendActivity";
							Intent intent = new Intent(TrendActivity.this, SdMemoryActivity.class);	
							intent.putExtra("SD_Memory", Activity_name); 
							startActivity(intent); 
						}}); 
							 AlertDialog alertDialog=alertbox.create();
							 alertDialog.show(); 
							 alertDialog.getWindow().setLayout(500, 300);  
			}
		}
			
		/**
		 * This needs a connected device. On Yes, the Runnable from the shutdown helper is posted
		 * with no delay on its handler, the snapshot-request state is read back, and the plot and
		 * device name are cleared.
		 */
		public void showShutDown(View v)
		{
			qa_menu.dismiss();
			toolsdialog.dismiss();	
			if (Macros.deviceconnected)
			{
				AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
				alertbox.setIcon(R.drawable.harald);
				alertbox.setTitle("PowerView");
				alertbox.setMessage(Html.fromHtml(getResources().getString(R.string.Are_you_sure_you_want_to_shut_down_this_1750)));
				alertbox.setPositiveButton(getString(R.string.Yes),new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{	
						Runnable shutdown = trend.getShutDownObject().shutDown(trendContext,trend.isSnapshotRequestReceived());
						trend.getShutdownHandler().postDelayed(shutdown, 0);
						trend.setSnapshotRequestReceived(trend.getShutDownObject().getSnapshot_Request_received());
						drawView.invalidate();
						spinner_edit.setText("");
						arg0.dismiss();	
					}
		    });		   
		    alertbox.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() 
		    {
					@Override
					public void onClick(DialogInterface arg0, int arg1) 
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
			spinner_edit.setText("");
			PopupMsgs.remote_device_not_connected(this); 
		}		
	}
	public void showEraseMemory(View v)
	{
	   toolsdialog.dismiss();	
	   Intent intent = new Intent(this,EraseMemoryActivity.class);		
	   startActivityForResult(intent, 1); 
	}

	/**
	 * CLEAR_TOP brings an existing MainActivity forward and closes the screens above it; finish()
	 * also ends this one.
	 */
	public void closeActivity(View view)
	{
      	Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	/**
	 * The up and down buttons change the offset of whichever trace type is currently shown.
	 */
	public void upScaling(View view)
	{
	    if (m_bVoltFlag == true)
	    {
	    	vupScaling();
	    }
	    else
	    {
	    	aupScaling();
	    }
	}
	
	public void downScaling(View view)
	{
		if (m_bVoltFlag == true)
		{
			vdownScaling();
		}
		else
		{
			adownScaling();	
		}
	}

	/**
	 * Lowers the voltage offset by a tenth of the nominal voltage. With m_NomVoltage at 230 each
	 * press subtracts 23, so a reading of 230 then plots at 207, because updatePlot adds
	 * TrendScaleV to every voltage point.
	 */
	public void vupScaling()
	{
       float tmpMax;
       tmpMax = OhcoParser.m_NomVoltage;
       Macros.TrendScaleV = Macros.TrendScaleV - (float)(0.1*tmpMax);
	}

	/**
	 * The reverse step: it adds 23 per press when the nominal voltage is 230.
	 */
	public void vdownScaling()
	{	
		float tmpMax;
		tmpMax = OhcoParser.m_NomVoltage;
		Macros.TrendScaleV = Macros.TrendScaleV + (float)(0.1*tmpMax);
	}                                

	/**
	 * The same step for current, sized by the probe maximum: with a probe maximum of 1000, each
	 * press subtracts 100 from TrendScaleA.
	 */
	public void aupScaling()
	{	
		float tmpMax, probe_max;
		
	
		probe_max = GraphCtrl.getProbeMax();
		
    	tmpMax = probe_max;
    
   
    	Macros.TrendScaleA = Macros.TrendScaleA - (float)(0.1*tmpMax);
	}
	
	/**
	 * Adds a tenth of the probe maximum to TrendScaleA, undoing one aupScaling step.
	 */
	public void adownScaling()
	{	
		float tmpMax, probe_max;
		probe_max = GraphCtrl.getProbeMax();
		   
		tmpMax =  probe_max;
		Macros.TrendScaleA = Macros.TrendScaleA + (float)(0.1*tmpMax);
	}
	
	/**
	 * onDraw runs this once per initialisation request. It sets the axis ranges from the nominal
	 * voltage and probe maximum, the plot rectangle, the ten phase names and their volt/current
	 * roles, and clears the active-graph list. It also primes the swap flags so the first
	 * updatePlot redraws the control with the selected graphs. Exceptions are only printed.
	 */
	public void onInitialUpdate(Canvas canvas, Paint paint)
	{	
		try
		{
			float probe_max;
			probe_max = GraphCtrl.getProbeMax();

			VMax = OhcoParser.m_NomVoltage;
			VMin = 0;
			// Recording the probe maximum here lets updatePlot detect a later change and re-range
			// the current axis.
			trend.setM_PrevMaxCurrentScale(probe_max);
			IMax = probe_max;
			IMin = 0;

				Trend_rect.left = 30;
				Trend_rect.right = 520;
				Trend_rect.top = 30;
				Trend_rect.bottom = 660;
				GraphCtrl.m_rectPlot=Trend_rect;
			
			PhaseSelectionList.phase_initialisation();
			
			// Names are listed in reverse within each half, index 4 down to 0 and then 9 down to
			// 5, which matches updatePlot, where pt[0] holds phase index 4 and pt[5] holds phase
			// index 9.
			String[] str = {
			OhcoParser.m_PhaseDetails[4].PhaseName,
			OhcoParser.m_PhaseDetails[3].PhaseName,
			OhcoParser.m_PhaseDetails[2].PhaseName,
			OhcoParser.m_PhaseDetails[1].PhaseName,
			OhcoParser.m_PhaseDetails[0].PhaseName,
			OhcoParser.m_PhaseDetails[9].PhaseName,
			OhcoParser.m_PhaseDetails[8].PhaseName,
			OhcoParser.m_PhaseDetails[7].PhaseName,
			OhcoParser.m_PhaseDetails[6].PhaseName,
			OhcoParser.m_PhaseDetails[5].PhaseName};

			GraphCtrl.setPhaseNames(str);

			GraphCtrl.setNGraphs(MAXGRAPHS_TREND);
			GraphCtrl.setXRange(0,518);
			GraphCtrl.setYRangeVoltage(VMin,VMax);
			GraphCtrl.setYRangeCurrent(IMin,IMax);
			GraphCtrl.setTrendNominalVolt(100);

			boolean []Values={VOLTAGE,VOLTAGE,VOLTAGE,VOLTAGE,VOLTAGE,CURRENT,CURRENT,CURRENT,CURRENT,CURRENT};
	
			GraphCtrl.setVoltCurrentStatus(Values);

			/* Initialisation step*/
			int[] PhaseNOS=new int[10];

			// All ten slots start at -1 and the active count at 0, so no graph is active until
			// updatePlot marks the selected ones with 1.
			for(int i=0;i<MAXGRAPHS_TREND;i++)
			PhaseNOS[i]=-1;

			GraphCtrl.setCurrNGraphs(0,PhaseNOS);
 
				// Setting the flag for the type being shown makes the next updatePlot pass call
				// setCurrNGraphs and redraw the control; the other flag is cleared.
				if(m_bVoltFlag == true)
				{
					trend.setM_bSwapToVolt(true);
					trend.setM_bSwapToCurr(false);
					ImageView blueBtn = (ImageView)findViewById(R.id.image_VA_phase_selection);
				
					blueBtn.setImageResource(R.xml.voltage);
				}
				else
				{
					trend.setM_bSwapToVolt(false);
					trend.setM_bSwapToCurr(true);
					ImageView blueBtn = (ImageView)findViewById(R.id.image_VA_phase_selection);
			    	blueBtn.setImageResource(R.xml.current);
				}
	
			paint.setAntiAlias(true);
			GraphCtrl.invalidateCtrl(canvas,paint);
   
		}
		catch(Exception Ex)
		{
			Ex.printStackTrace();
		}
	}
	
	/**
	 * Builds one new point per selected phase at x equal to the timer index, which grows by one on
	 * each call, and passes all ten slots to GraphCtrl.appendPointDouble. Exceptions are only
	 * printed.
	 */
	public void updatePlot(Canvas canvas, Paint paint)
	{	
		try
		{
			trend.setM_GraphCount(0);
			Log.i(TAG, "UpdatePlot");
			trend.setM_nTimerIndex(trend.getM_nTimerIndex()+1);

			// Points are reset on every call, so unselected slots stay at (-1, -1) and only the
			// phases selected for this pass carry values.
			for(int i=0;i<MAXGRAPHS_TREND;i++)
			{
				pt[i].x = -1;
				pt[i].y = -1;
			}

			int PhaseNo = 0;
			int[] PhaseNOS=new int[10];

			for(int i=0;i<10;i++)
			PhaseNOS[i]=-1;

			float probe_max = GraphCtrl.getProbeMax();  

// If the probe maximum changed since the last pass, for example from 1000 to 3000, the current
// axis is re-ranged to 0..3000 before plotting.
if(probe_max != trend.getM_PrevMaxCurrentScale())
{  
	trend.setM_PrevMaxCurrentScale(probe_max);
	IMax = probe_max;
	GraphCtrl.setYRangeCurrent(IMin,IMax);
}

				MainActivity.updateUIFromPreferences();

			double Value1;

			// Voltage mode walks Phase_selection from 4 down to 0, storing phase i's RMS voltage
			// plus TrendScaleV in pt[4 − i] and marking PhaseNOS slot 4 − i. For example, with
			// only phase 1 selected, pt[3] gets m_MeterData[1].RMSVolt and m_GraphCount ends at 1.
			if(m_bVoltFlag == true)
			{
					
				if(Macros.Phase_selection[4]== true)
						{
						PhaseNOS[PhaseNo]=1;
						trend.setM_GraphCount(trend.getM_GraphCount() + 1);
						
						pt[0].x = trend.getM_nTimerIndex();
						Value1 =OhcoParser.m_MeterData[4].RMSVolt;
								
						pt[0].y = Value1;
						pt[0].y = pt[0].y + Macros.TrendScaleV;
						}
					PhaseNo++;
				if(Macros.Phase_selection[3]== true)
						{
						PhaseNOS[PhaseNo]=1;
						trend.setM_GraphCount(trend.getM_GraphCount() + 1);
						pt[1].x = trend.getM_nTimerIndex();
						Value1 =OhcoParser.m_MeterData[3].RMSVolt;
								
						pt[1].y = Value1;
						pt[1].y = pt[1].y + Macros.TrendScaleV;
						}
						PhaseNo++;
					if(Macros.Phase_selection[2]== true)
						{
						PhaseNOS[PhaseNo]=1;
						trend.setM_GraphCount(trend.getM_GraphCount() + 1);
						pt[2].x = trend.getM_nTimerIndex();
						Value1 =OhcoParser.m_MeterData[2].RMSVolt;
							
							pt[2].y = Value1;
							pt[2].y = pt[2].y + Macros.TrendScaleV;
							}
						PhaseNo++;
							if(Macros.Phase_selection[1]== true)
							 {
							PhaseNOS[PhaseNo]=1;
							trend.setM_GraphCount(trend.getM_GraphCount() + 1);
							
							pt[3].x = trend.getM_nTimerIndex();
							Value1 =OhcoParser.m_MeterData[1].RMSVolt;
							
							pt[3].y = Value1;
							pt[3].y = pt[3].y + Macros.TrendScaleV;
							 }
							PhaseNo++;
							if(Macros.Phase_selection[0]== true)
							{
							PhaseNOS[PhaseNo]=1;
							trend.setM_GraphCount(trend.getM_GraphCount() + 1);
							pt[4].x = trend.getM_nTimerIndex();
							Value1 =OhcoParser.m_MeterData[0].RMSVolt;
							
							pt[4].y = Value1;
							pt[4].y = pt[4].y + Macros.TrendScaleV;
							}
						// Setting the current flag here makes the first current-mode pass after a
						// switch redraw the control. The voltage flag, set by onInitialUpdate or
						// by the last current pass, triggers one redraw here and is then cleared.
						trend.setM_bSwapToCurr(true);
				if (trend.isM_bSwapToVolt())
				{
						VMax = OhcoParser.m_NomVoltage;
						VMin = 0;
				IMax = probe_max;
				IMin = 0;
				GraphCtrl.setCurrNGraphs(trend.getM_GraphCount(),PhaseNOS);
				GraphCtrl.setXRange(0,518);
				GraphCtrl.setYRangeVoltage(VMin,VMax);
				GraphCtrl.setYRangeCurrent(IMin,IMax);

				paint.setAntiAlias(true);
				GraphCtrl.invalidateCtrl(canvas,paint);
				trend.setM_bSwapToVolt(false);	  
					}

							}
							else
							{
								// Current mode uses slots 5 to 9: Phase_selection 9 down to 5 map
								// to pt[5] through pt[9], each reading m_MeterData[4] down to [0]
								// RMS current plus TrendScaleA.
								int PhaseNo1 = 5;

								trend.setM_GraphCount(0);

								MainActivity.updateUIFromPreferences();

						if(Macros.Phase_selection[9]== true)
						{
							PhaseNOS[PhaseNo1]=1;
							trend.setM_GraphCount(trend.getM_GraphCount() + 1);
							pt[5].x = trend.getM_nTimerIndex();

							Value1 =OhcoParser.m_MeterData[4].RMSCurrent;
								
							pt[5].y = Value1;
							pt[5].y = pt[5].y + Macros.TrendScaleA;
						}
								PhaseNo1++;
				if(Macros.Phase_selection[8]== true)
					{
							PhaseNOS[PhaseNo1]=1;
							trend.setM_GraphCount(trend.getM_GraphCount() + 1);
							pt[6].x = trend.getM_nTimerIndex();
							Value1 =OhcoParser.m_MeterData[3].RMSCurrent;
							
							pt[6].y = Value1;
							pt[6].y = pt[6].y + Macros.TrendScaleA;
					}	
				PhaseNo1++;
					if(Macros.Phase_selection[7]== true)
						{
							PhaseNOS[PhaseNo1]=1;
							trend.setM_GraphCount(trend.getM_GraphCount() + 1);
							pt[7].x = trend.getM_nTimerIndex();
							Value1 =OhcoParser.m_MeterData[2].RMSCurrent;
								
							pt[7].y = Value1;
							pt[7].y = pt[7].y + Macros.TrendScaleA;
						}
						
					PhaseNo1++;
							if(Macros.Phase_selection[6]== true)
							{
							PhaseNOS[PhaseNo1]=1;
							trend.setM_GraphCount(trend.getM_GraphCount() + 1);
							pt[8].x = trend.getM_nTimerIndex();
							
							Value1 =OhcoParser.m_MeterData[1].RMSCurrent;
							
							pt[8].y = Value1;
							pt[8].y = pt[8].y + Macros.TrendScaleA;
							}
					   PhaseNo1++;
							if(Macros.Phase_selection[5]== true)
							{
							PhaseNOS[PhaseNo1]=1;
							trend.setM_GraphCount(trend.getM_GraphCount() + 1);
							pt[9].x = trend.getM_nTimerIndex();
							
							Value1 =OhcoParser.m_MeterData[0].RMSCurrent;
							pt[9].y = Value1;
							pt[9].y = pt[9].y + Macros.TrendScaleA;
							}

				// This mirrors the voltage branch: the next voltage pass will redraw once, and the
				// current flag triggers a single redraw here before it is cleared.
				trend.setM_bSwapToVolt(true);
				if (trend.isM_bSwapToCurr())
				{
					VMax = OhcoParser.m_NomVoltage;
					VMin = 0;
					IMax = probe_max;
					IMin = 0;
					GraphCtrl.setCurrNGraphs(trend.getM_GraphCount(),PhaseNOS);
					GraphCtrl.setXRange(0,518);
					GraphCtrl.setYRangeVoltage(VMin,VMax);
					GraphCtrl.setYRangeCurrent(IMin,IMax);
					GraphCtrl.invalidateCtrl(canvas,paint);
					trend.setM_bSwapToCurr(false);
				}
			}
		
			// All ten slots are appended together, including the -1 ones for unselected phases.
			GraphCtrl.appendPointDouble(canvas,paint,pt);
		}
		catch(Exception Ex)
		{
			Ex.printStackTrace();
		}
	}
	
//polls live trend data from the device and reschedules itself
	private Runnable BtRead = new Runnable() 
	{
		// Each pass makes one live read on the trend handler. When doRun is false it returns
		// without reposting, which is how every stop path here ends the polling.
		@Override
		public void run()
		{
			if (MainActivity.doRun == true)
	    	{
				byte respData[] = trend.getBt().livebtRead();
				dataLength = trend.getBt().receivedLength();	
				// A failed read ends this cycle without reposting. The reconnect is posted as a
				// separate task that first removes any queued BtRead and then asks the connect
				// helper to reconnect, with BtRead as the task to resume.
				if(dataLength == -1)
				{	
					if ( trendProgressFlag==true)
					{
						trend.getDeviceConnect();
						DeviceConnect.connectprogressDialog.dismiss();
						trendProgressFlag = false;
					}
				  	 Log.v("TrendActivity.BtRead", "dataLength==-1");
					 trend.getTrendHandler().post(new Runnable()
				     {
						   @Override
						public void run()
						{
							trend.getTrendHandler().removeCallbacks(BtRead);
							trend.getDeviceConnect().connectDevice(trendContext,"TrendActivity",BtRead,false);
						}
				     });
				}
				else
				{
				
		// Reads of 32 and 848 bytes are parsed with different parser states. After an 848-byte
		// read, further reads continue until a 132-byte read arrives, and that read is parsed too,
		// or until a read fails (-1).
		if (dataLength == 32)
		{
					OhcoParser.m_State = 0;					
		trend.getOhcop().parseData(respData, dataLength);					
		Log.v("TrendActivity.BtRead", "data length in between comes to 32");
		}
		else if(dataLength == 848)
		{
			OhcoParser.m_State = 1;
		trend.getOhcop().parseData(respData, dataLength); 
			while(dataLength != 132 && dataLength != -1)
			{
			respData = trend.getBt().btRead();	
							dataLength = trend.getBt().receivedLength();
			}	
		if (dataLength != -1)
		trend.getOhcop().parseData(respData, dataLength);
		}
		// A 132-byte result marks the device connected. On the handler it then dismisses any
		// pending connect dialog, restores the device name and redraws. If the power type changed,
		// it also re-initialises the phases, saves the preferences and flags the plot for
		// re-initialisation.
		if (dataLength == 132)
						{				
							trend.getTrendHandler().post(new Runnable()
							{
								@Override
								public void run()
								{		
									Macros.deviceconnected = true;	
									if ( trendProgressFlag==true)
									{
										trend.getDeviceConnect();
										DeviceConnect.connectprogressDialog.dismiss();
										trendProgressFlag = false;
									}
									spinner_edit.setText(Macros.Spinnerestore);	
									drawView.invalidate();
									if(Macros.prev_power_type != Macros.power_type)
									{
										PhaseSelectionList.phase_initialisation();
										MainActivity.savePreferences(); 
										Log.i("TrendActivity.BtRead","Before SplashScreen.updateUIFromPreferences");
										trend.setTrendInitialisationFlag(true);							
									}
								}										
							});
						}
						// The repost happens unless the first read was -1, including for reads
						// that were not parsed and a -1 after an 848-byte read.
						trend.getTrendHandler().postDelayed(this, 315);
					}
		    	}
		}
	};
	
//****************************************************
	
	@Override
	public void onPause()
	{
		// Leaving the screen dismisses any open menus, clears the discovery register flag and sets
		// startNew so onStart rebinds the static views. With a live connection and no shutdown
		// received, it cancels queued BtRead runs, stops polling, sends the stop-live-data message
		// and drains the replies.
		super.onPause();
		Log.i("TrendActivity.onPause", "onPause");
		trend.getDeviceConnect().retry=0;
		if(qa_live != null)
		{
			qa_live.dismiss();
		}
		
		if(qa_menu != null)
		{
			qa_menu.dismiss();
		}
		if (trend.getDeviceDiscovery().deviceDisc.isRegisterFlag() == true)
		{
			trend.getDeviceDiscovery().deviceDisc.setRegisterFlag(false);
		}  	
		startNew = true;	
		if(Macros.deviceconnected==false || Macros.Shutdown_received )
		{
			Macros.deviceconnected = false;
	    }		
		else
		{
		trend.getTrendHandler().removeCallbacks(BtRead);
		MainActivity.doRun = false;
		OhcoParser.m_bMsgCancelReceived = false;
		byte respData[] = trend.getBt().sendStopLiveDataMsg(MainActivity.odin[MainActivity.device_scan]);
		short dataLength = trend.getBt().receivedLength();
		if(dataLength == -1)
		{
			PopupMsgs.remote_device_not_responding(trendContext);
			spinner_edit.setText(Macros.Spinnerestore);
		}
		else
		{
		trend.getOhcop().parseData(respData, dataLength);	
//Receive data until the cancel message is received or a disconnection occurs
		int count2 = 140;
		// count2 starts at 140, so there are at most 141 reads. Reads of 32 and 848 bytes are
		// parsed as in BtRead, and a -1 both ends the loop and shows the not-responding message.
		while(!OhcoParser.m_bMsgCancelReceived && (count2 >= 0))
		{
				respData = trend.getBt().btRead();
				dataLength = trend.getBt().receivedLength();
				count2--;	
				Log.v("count2 on stop live data", Integer.toString(count2));
				if(dataLength == -1)
				{	
					Log.i("dataLength", Integer.toString(dataLength));
					OhcoParser.m_bMsgCancelReceived = true;
					PopupMsgs.remote_device_not_responding(trendContext);
					spinner_edit.setText(Macros.Spinnerestore);
				}
				else 	
				{		
				if (dataLength == 32)
				{
					OhcoParser.m_State = 0;
					trend.getOhcop().parseData(respData, dataLength);	
					Log.v("TrendActivity.onPause", "data length in between comes to 32");
				}
				else if(dataLength == 848)
				{
					OhcoParser.m_State = 1;
					trend.getOhcop().parseData(respData, dataLength);
					while(dataLength != 132 && dataLength != -1)
					{
						respData = trend.getBt().btRead();						
						dataLength = trend.getBt().receivedLength();
					}	
					if (dataLength != -1)
					trend.getOhcop().parseData(respData, dataLength);
				}
				}					
		}	
		// When the battery handler has asked for a live shutdown, the socket is closed here and
		// the device is marked disconnected.
		if(BatteryLow.shutDownLive==true)
		{
			Log.v("TrendActivity.onPause", "Close Socket Exit.................");
			trend.getBt().closesoc();
			Macros.deviceconnected = false;
		}  
		// The parser counters are reset only when the cancel was seen, which includes the forced
		// cancel set by a failed read.
		if(OhcoParser.m_bMsgCancelReceived == true)
		{
			OhcoParser.m_bMsgCancelReceived = false;
			OhcoParser.m_BytesRemaining = 0;	
			OhcoParser.m_BytesExtracted=0;
			OhcoParser.m_Datasize=0;
			OhcoParser.tempDataSize=0;
			OhcoParser.m_bResetParser = true; 					 
			Log.v("TrendActivity.onPause", "Cancel message received");
		}
		}
		}       
	}	
	
	/**
	 * With a connected device, this sets the link timeout to 1 and sends the trend request. If a
	 * reply arrives, it parses it, enables doRun and posts BtRead at once, which starts the 315 ms
	 * polling cycle. Without a device, it clears the scale offsets and flags a fresh
	 * initialisation so the empty plot is redrawn.
	 */
	@Override
	protected void onResume()
	{			
		super.onResume();			
		Log.i("TrendActivity.onResume","Before onResume");
		Context context = getApplicationContext();
		
		MainActivity.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (Macros.deviceconnected==true)					
		{
			trend.getBt().timeout(1);
			byte respData[] = trend.getBt().sendTrendReq(MainActivity.odin[MainActivity.device_scan]);
			short dataLength = trend.getBt().receivedLength();
			if(dataLength == -1)
				{
					PopupMsgs.remote_device_not_responding(trendContext);
					spinner_edit.setText("");
				}
				else
				{
									
					trendInit = true;			
					trend.getOhcop().parseData(respData, dataLength);			 
					MainActivity.doRun = true;
					trend.getTrendHandler().postDelayed(BtRead, 0);
				}		
		}
		else	
		{	
			spinner_edit.setText("");
			Macros.TrendScaleA=0;
			Macros.TrendScaleV=0;
			trend.setTrendInitialisationFlag(true);
			drawView.invalidate(); 	
		}	
	}

	/**
	 * Returns RESULT_OK rather than the default cancelled result, so a caller that finishes on a
	 * cancelled request 1 stays open, for example a TrendActivity that opened this one from its
	 * Trend item.
	 */
	@Override
   public void onBackPressed()
	{
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * After a pause, when onPause has set startNew, the progress dialog is recreated and the
	 * static spinner fields are rebound to this instance's views. The battery flags are then reset
	 * and the shared battery receiver is registered for both battery-change and shutdown
	 * broadcasts.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		if (startNew)
   	{
			startNew = false;	
			trendProgressDialog = new ProgressDialog(this);
			headerLayout= findViewById(R.id.header);	
			spinner = (NoDefaultSpinner)headerLayout.findViewById(R.id.spinner);
			spinner_edit = (EditText) headerLayout.findViewById(R.id.spinner_edit);
   	} 
		BatteryLow.BatteryChargeFlag=false;
		BatteryLow.BatteryExitFlag=false;
		BatteryLow.onetime_Btrywrng=true;	
      // Battery-change is a sticky broadcast, so the receiver gets the current battery state right
      // after registering.
      this.registerReceiver(BatteryLow.ShutdownReceiver,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
      this.registerReceiver(BatteryLow.ShutdownReceiver,new IntentFilter(Intent.ACTION_SHUTDOWN));
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		killState = savedInstanceState;		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onPause ends the reconnect after its current attempt; one still running is cancelled
		// here so that it does not end on a screen that is gone.
		trend.getDeviceConnect().reconnectTask.cancel(true);
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		// A single unregisterReceiver call removes the receiver for both filters registered in
		// onStart, which keeps registration paired with onStart and onStop.
		unregisterReceiver(BatteryLow.ShutdownReceiver);
	}
	
	/**
	 * All plotting happens in this view's onDraw: it re-initialises if flagged, redraws the
	 * control and then appends the latest points, so each invalidate() adds one point per selected
	 * phase.
	 */
	class DrawView extends View
	{
		Paint paint = new Paint();

		public DrawView(Context context) 
		{										
			super(context);
			paint.setColor(Color.BLACK);			
		}
		@Override
		public void onDraw(Canvas canvas)
		{			
			super.onDraw(canvas);
			// The flag is cleared right after onInitialUpdate so the setup runs once per request
			// rather than on every frame.
			if (trend.isTrendInitialisationFlag())
			{
				onInitialUpdate(canvas, paint);				           
				trend.setTrendInitialisationFlag(false);	
				GraphCtrl.trend_loop = 0;
			}
			MainActivity.updateUIFromPreferences();
			GraphCtrl.invalidateCtrl(canvas,paint); 
			updatePlot(canvas,paint);
		}
	}
}
