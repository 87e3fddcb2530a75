/*
 * Runs a live phasor screen for a Bluetooth measuring device: it draws voltage and current
 * fundamentals as arrows on a ring diagram, lists their RMS values and angles in a table, and lets
 * the user pick or search for a device, rescale the arrows and move to other screens. Data flows
 * from the BtRead runnable, which polls the link on the phasor's handler and hands each packet to
 * the parser returned by phasor.getOhcop(). A 132-byte packet triggers a redraw, and
 * DrawView.onDraw calls updatePhasor to turn the parsed complex fundamentals into magnitudes and
 * angles relative to phase A; PhasorView prints whatever updatePhasor last stored. Connection
 * state, the polling switch doRun, the range offsets and the channel selection live in static
 * fields of Macros, OhcoParser and MainActivity, which other screens also read and write. onResume
 * requests phasor data and starts polling; onPause stops polling and drains replies until the
 * device acknowledges the stop.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrirel.annotationActivities.AnnotationActivity;
import com.syrirel.beans.live.Phasor;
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

import java.util.Locale;

public class PhasorActivity extends Activity implements FPVConstants {

	/**
	 * Set to the activity itself by the constructor, and passed to the discovery, connect,
	 * snapshot and popup helpers wherever they need a Context.
	 */
	public Context phasorContext = null;
	private static final String TAG = "phasorActivity";
	/**
	 * Copied into the connect helper's progress flag each time a device is picked from the
	 * spinner.
	 */
	public static boolean ph_progressflag = false;
	private View headerLayout;

	/**
	 * Static so other classes can reach the header spinner; onCreate assigns it, and onStart looks
	 * it up again after a pause.
	 */
	protected static NoDefaultSpinner spinner;
	public static ArrayAdapter<CharSequence> adapterForSpinner;
	public static EditText spinner_edit;
	private Bundle killState;
	private boolean startNew;
	private AlertDialog toolsdialog;
	/**
	 * Passed to discovery and connect as their device-init flag; onResume sets it to true once the
	 * phasor data request gets an answer.
	 */
	public static boolean pinit = false;
	/**
	 * Spinner dialog shown while devices are searched; BtRead dismisses it when the link drops,
	 * and onStart builds a new one after each pause.
	 */
	public static ProgressDialog ph_progressDialog;
	private DrawView drawView;
	private PhasorView phasorView;
	public static OhcoCommonHeader OHCO_obj;
	private QuickAction qa_live;
	private QuickAction qa_menu;
	/**
	 * Y positions of the next table row in the current (Atop) and voltage (Vtop) columns;
	 * PhasorView resets both to 30 on every draw and adds 30 for each row it prints.
	 */
	private int Atop = 30;
	private int Vtop = 30;
	/**
	 * Holds this screen's parser, Bluetooth link, discovery and connect helpers, handlers, and the
	 * full-scale and nominal values that size the arrows.
	 */
	private Phasor  phasor=null;

	/**
	 * Runs before onCreate, so phasor and phasorContext are ready before any view or callback
	 * touches them.
	 */
	public PhasorActivity() {
		phasorContext = this;
		phasor=new Phasor();
	}

	
	/**
	 * Draws the ring diagram centred at (300,300) and, while connected, one arrow per selected
	 * channel plus the line frequency; arrow length is the RMS value as a share of a nominal value
	 * that the user shifts with the scaling buttons.
	 */
	class DrawView extends View {
		 
		Paint paint = new Paint();
		
		/**
		 * Dashed paint for the axis lines: 5 units drawn, 2 skipped.
		 */
		Paint dotted_line_paint=new Paint();
		DashPathEffect dashPath = new DashPathEffect(new float[]{5,2}, 1);
		
		public DrawView(Context context) {
			super(context);
			paint.setColor(Color.BLACK);
		}

		/**
		 * Order matters here: labels are fixed first, then the full scales are seeded, then the
		 * nominal divisors are rebuilt, and only after that are the arrows drawn with them.
		 */
		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// With no device the labels are restored by hand: indices 0 to 2 are voltages and 5 to
			// 7 currents, Phase_Selection 1 chooses the L-style names and any other value the
			// A/B/C style.
			if(!Macros.deviceconnected){
				if (SplashScreenActivity.Phase_Selection == 1){
					OhcoParser.m_PhaseDetails[0].PhaseName="L1N";
					OhcoParser.m_PhaseDetails[1].PhaseName="L2N";
					OhcoParser.m_PhaseDetails[2].PhaseName="L3N";
					OhcoParser.m_PhaseDetails[5].PhaseName="L1";
					OhcoParser.m_PhaseDetails[6].PhaseName="L2";
					OhcoParser.m_PhaseDetails[7].PhaseName="L3";
					}
					else{
						OhcoParser.m_PhaseDetails[0].PhaseName="AN";
						OhcoParser.m_PhaseDetails[1].PhaseName="BN";
						OhcoParser.m_PhaseDetails[2].PhaseName="CN";
						OhcoParser.m_PhaseDetails[5].PhaseName="A";
						OhcoParser.m_PhaseDetails[6].PhaseName="B";
						OhcoParser.m_PhaseDetails[7].PhaseName="C";
						}
				
			}
			float probe_max=GraphCtrl.getProbeMax();
			
			// The plotted flag is set by onCreate and by every spinner pick; seeding happens only
			// while the stored volt value is still zero, and the flag is then cleared, so a zero
			// nominal voltage here stays the seed until the next pick.
			if (phasor.isPhasorViewDetailsPlotted() && phasor.getVoltVal() == 0) {
				phasor.setVoltVal(OhcoParser.m_NomVoltage);
				phasor.setCurrentVal(probe_max);
				phasor.setPhasorViewDetailsPlotted(false);
			}
            // Every spinner pick sets Phasor_current; the first connected draw afterwards puts the
            // current offset at minus half the probe maximum. With probe_max 100 and the current
            // full scale seeded to 100, the divisor becomes 50, so an RMS current of 25 gets
            // radius 25*100/50 = 50.
            if(Macros.Phasor_current &&  Macros.deviceconnected) {
            	Macros.ARangeScale=(float)(-0.5*probe_max);
            	Macros.Phasor_current = false;
			}
			paint.setStrokeWidth(2);
			// The divisors are rebuilt on every draw as full scale plus the user offset; e.g. full
			// scale 120 and VRangeScale -12 give 108, so a 120 V phase gets radius 120*100/108,
			// about 111.1.
			phasor.setmVoltFullScale(phasor.getVoltVal());
			phasor.setmCurrentFullScale(phasor.getCurrentVal());
			phasor.setmNominalValLNVolt(phasor.getmVoltFullScale() + Macros.VRangeScale);
			phasor.setmNominalValLNCurr(phasor.getmCurrentFullScale() + Macros.ARangeScale);
			paint.setStyle(Paint.Style.STROKE);
			paint.setTextSize(25);
			paint.setColor(Color.BLACK);
			paint.setStrokeWidth(2);
			paint.setAntiAlias(true);

			// Draw circle
			canvas.drawCircle(300, 300, 120, paint);
			// Rings at radius 120, 80 and 40 around the centre; a value equal to its divisor gives
			// radius 100.
			canvas.drawCircle(300, 300, 80, paint);
			canvas.drawCircle(300, 300, 40, paint);

			dotted_line_paint.setColor(Color.BLACK);
			dotted_line_paint.setAntiAlias(true);
			dotted_line_paint.setPathEffect(dashPath);
			dotted_line_paint.setStrokeWidth(1);

			//Drawing line
			canvas.drawLine(300, 180, 300, 420, dotted_line_paint);
			canvas.drawLine(180, 300, 420, 300, dotted_line_paint);
			// Both offsets truncate 70.71 to 70, so the diagonals run from (385,385) to (215,215)
			// and from (385,215) to (215,385), reaching 15 units past the 100 radius each way.
			int y=(int)(100*Math.sin(Math.PI/4));
			int x=(int)(100*Math.cos(Math.PI/4));
			canvas.drawLine(300+x+15, 300+y+15, 300-x-15, 300-y-15, dotted_line_paint);
			canvas.drawLine(300+x+15, 300-y-15, 300-x-15, 300+y+15, dotted_line_paint);

			// Arrows and frequency are drawn only while connected, and updatePhasor refreshes the
			// magnitudes and angles from the latest parsed packet just before they are used.
			if (Macros.deviceconnected) {
				updatePhasor();
				// Phase pairs share a colour: 0 and 5 black, 1 and 6 red, 2 and 7 blue; indices 3
				// and 4 fall into neither branch below and draw nothing.
				for (int i = 0; i < 8; i++) {
					switch (i) {
					case 0:
					case 5:
						paint.setColor(Color.BLACK);
						break;

					case 1:
					case 6:
						paint.setColor(Color.RED);
						break;
					case 2:
					case 7:
						paint.setColor(Color.BLUE);
						break;
					}

					if (i < 3) {
						MainActivity.updateUIFromPreferences();
						// Voltage
						paint.setStyle(Paint.Style.FILL);
						// Macros.Phase_selection is indexed like m_PhaseDetails, so a cleared
						// entry hides that channel's arrow.
						if (Macros.Phase_selection[i]) {
							boolean bFill = true;
							float Volt_theta = phasor.getOhcop().m_pHomeVoltData[i].Angle;
							// Voltage arrows pass bFill true and current arrows false, which is
							// how the two kinds are told apart on the diagram.
							float Arrow_radius = phasor.getOhcop().m_pHomeVoltData[i].RMSValue * 100 / phasor.getmNominalValLNVolt();
							String pPhaseName = OhcoParser.m_PhaseDetails[i].PhaseName;
							GraphCtrl.arrowDraw(canvas, pPhaseName, Volt_theta, Arrow_radius, 300, 300, 24, 10, paint,
									bFill);
						}
					} else if (i >= 5) {
						MainActivity.updateUIFromPreferences();
						// Current
						if (Macros.Phase_selection[i]) {
							// Current data is stored at 0 to 2, so j shifts index 5 to 7 down,
							// while labels and selection keep using i.
							int j = i - 5;
							boolean bFill = false;
							float Curr_theta = phasor.getOhcop().m_pHomeCurrData[j].Angle;
							float Arrow_radius = phasor.getOhcop().m_pHomeCurrData[j].RMSValue * 100
									/ phasor.getmNominalValLNCurr();
							String pPhaseName = OhcoParser.m_PhaseDetails[i].PhaseName;
							GraphCtrl.arrowDraw(canvas, pPhaseName, Curr_theta, Arrow_radius, 300, 300, 24, 10, paint,
									bFill);
						}
					}

				}
				paint.setColor(Color.BLACK);
				// Locale.US keeps a dot as decimal separator whatever the device locale; e.g.
				// 49.96 prints as "50.0".
				String str_freq=String.format(Locale.US,"%3.1f",phasor.getOhcop().m_Frequency);
				canvas.drawText(str_freq, 450, 100, paint);
				canvas.drawText("Hz", 500, 100, paint);
			}

		}
	}

	
	
	/**
	 * Draws a two-column table, voltages on the left and currents on the right, with name, RMS
	 * value and angle in degrees for each selected channel.
	 */
	class PhasorView extends View {
		 
		Paint paint = new Paint();

		public PhasorView(Context context) {
			super(context);
			paint.setColor(Color.BLACK);
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			// Left box spans x 1 to 299 and right box 300 to 597, both 100 high.
			canvas.drawRect(1, 0, 299, 100, paint);
			canvas.drawRect(300, 0, 597, 100, paint);
			String str_Vrms = "";
			String Theta_value = "";
			Vtop = 30;
			Atop = 30;
			
			// maxLength is the widest formatted RMS string over all selected channels, so both
			// columns share one value offset: anything under 8 characters goes at x 110 (410), and
			// e.g. 123456.0, printed as "123456.0", moves every value to x 80 (380).
			int maxLength=0;

			for (int i = 0; i < 9; i++) {
				int j;
				if (Macros.Phase_selection[i]) {
					j = i - 5;
					// Voltage
					if (i < 5) {
						float VRMS_value = phasor.getOhcop().m_pHomeVoltData[i].RMSValue;
						maxLength= Math.max(maxLength, String.format(Locale.US,"%3.1f", VRMS_value).length()); 
					}
					// Current
					if (i >= 5) {
						float ARMS_value = phasor.getOhcop().m_pHomeCurrData[j].RMSValue;
						maxLength= Math.max(maxLength, String.format(Locale.US,"%3.1f", ARMS_value).length()); 
					}
				}
			}
			
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(25);
			for (int i = 0; i < 8; i++) {
				switch (i) {
				case 0:
				case 5:
					paint.setColor(Color.BLACK);
					break;
				case 1:
				case 6:
					paint.setColor(Color.RED);
					break;
				case 2:
				case 7:
					paint.setColor(Color.BLUE);
					break;
				}
				int j;
				if (i < 3) {
					MainActivity.updateUIFromPreferences();
					if (Macros.Phase_selection[i]) {
						
						float VRMS_value = phasor.getOhcop().m_pHomeVoltData[i].RMSValue;
						str_Vrms = String.format(Locale.US,"%3.1f", VRMS_value);// Round the voltage to one decimal place
						// 57.29578 is 180/pi, turning radians into degrees; e.g. 2.0944 rad prints
						// as "120.0".
						float theta_val = 57.29578F * phasor.getOhcop().m_pHomeVoltData[i].Angle;
						Theta_value = String.format(Locale.US,"%3.1f", theta_val);// Round thetha to one decimal place
                         // Without a device the phase name is still printed, but value and angle
                         // are blanked.
                         if(!Macros.deviceconnected)
                         {
               				str_Vrms = "";
            				Theta_value = "";
                         }
						paint.setAntiAlias(true);
						paint.setTextSize(20);
						canvas.drawText(OhcoParser.m_PhaseDetails[i].PhaseName, 10, Vtop, paint);
						if(maxLength<8)
						canvas.drawText(str_Vrms, 110, Vtop, paint);
						else
						canvas.drawText(str_Vrms, 80, Vtop, paint);
						canvas.drawText(Theta_value, 230, Vtop, paint);
						// Each printed voltage row moves the next one 30 down; unselected channels
						// leave no gap.
						Vtop = Vtop += 30;

					}
				} else if (i >= 5) {
					MainActivity.updateUIFromPreferences();
					if (Macros.Phase_selection[i]) {
						j = i - 5;
						float ARMS_value = phasor.getOhcop().m_pHomeCurrData[j].RMSValue;
						String str_Arms = String.format(Locale.US,"%3.1f", ARMS_value);// Round the current to one decimal place
						// Same steps as the voltage rows, but placed in the right box.
						float theta_val = 57.29578F * phasor.getOhcop().m_pHomeCurrData[j].Angle;
						Theta_value = String.format(Locale.US,"%3.1f", theta_val);// Round thetha to one decimal place
                          if(!Macros.deviceconnected)
                          {
                    			str_Arms = "";
                    			Theta_value = "";
                          }
						paint.setTextSize(20);
						canvas.drawText(OhcoParser.m_PhaseDetails[i].PhaseName, 310, Atop, paint);
						if(maxLength<8)
							canvas.drawText(str_Arms, 410, Atop, paint);
							else
							canvas.drawText(str_Arms, 380, Atop, paint);
						canvas.drawText(Theta_value, 530, Atop, paint);
						Atop = Atop += 30;
					}
				}
			}
			paint.setColor(Color.BLACK);
		}
	}

	/**
	 * Handles the Bluetooth enable prompt and the results of screens launched with request code 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Once the user agrees to switch Bluetooth on, the device search that onCreate's spinner
		// listener could not start is started here.
		if (requestCode == REQUEST_ENABLE_BT) {
			if (resultCode == Activity.RESULT_OK) {
				ph_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				ph_progressDialog.setMessage(getString(R.string.Searching_new_devices___));
				ph_progressDialog.setCancelable(false);
				ph_progressDialog.show();
                phasor.getDeviceDiscovery().StartDiscovery(BluetoothAdapter.getDefaultAdapter(), phasorContext);
			}
		}
		else if (requestCode==1) {
			// Every child screen is started with request code 1, so one that finishes with
			// RESULT_CANCELED closes this screen as well.
			if (resultCode == RESULT_CANCELED) {
		            finish();          
		    }
		}
	}

	// MAIN INITIALIZATION
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The spinner is looked up inside the header view, and onStart repeats this after a pause.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phasor);
		spinner = (NoDefaultSpinner) findViewById(R.id.header).findViewById(R.id.spinner);
		// Lets BtRead run once onResume posts it; BtRead stops rescheduling itself when doRun
		// turns false.
		MainActivity.doRun=true;
		// The default handler covers every thread in the process that has no handler of its own.
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(phasorContext));
		// Drop-down rows are recycled through convertView, so each row sets its background both
		// ways: row 0 gets the title colour, the rest white.
		adapterForSpinner = new ArrayAdapter<CharSequence>(this, R.layout.custom_spinner) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				if (position == 0)
					v.setBackgroundColor(getResources().getColor(R.color.Title_blue));
				else
					v.setBackgroundColor(getResources().getColor(R.color.white));
				return v;
			}
		};

		adapterForSpinner.setDropDownViewResource(R.layout.search_spinner);
		phasor.setPhasorViewDetailsPlotted(true);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		spinner_edit = (EditText) findViewById(R.id.spinner_edit);
		spinner_edit.setEnabled(false);
		spinner_edit.setInputType(0);

		if (!adapterForSpinner.isEmpty())
			adapterForSpinner.clear();

		// Fixed layout the listener relies on: position 0 is the prompt, 1 the search entry, and 2
		// onward the known devices in MainActivity.Odindevice order.
		adapterForSpinner.add(getString(R.string.Select_Your_Choice));
		adapterForSpinner.add(getString(R.string.Search_New_Devices___));

		// The edit box is set to the last chosen device name only when at least one device is
		// known.
		for (int i = 0; i < MainActivity.device_count; i++) {
			adapterForSpinner.add(MainActivity.Odindevice[i]);
			spinner_edit.setText(Macros.Spinnerestore);
		}

		spinner.setAdapter(adapterForSpinner);
		ph_progressDialog = new ProgressDialog(this);
		// ----------------------- Phase Changes
		// ---------------------------------------------------//
		ImageView img_btn = (ImageView) findViewById(R.id.image_VA_phase_selection);
		img_btn.setImageResource(R.xml.phase_selection);
		// ------------------------------------------------------------------------------------//
		// spinner action
		spinner.setAdapter(adapterForSpinner);
		final OnItemSelectedListener spinnerListener = new MyOnItemSelectedListener(this, adapterForSpinner);
		spinner.setOnItemSelectedListener(spinnerListener);
		// Runs on every spinner pick; the branches below tell apart a search request, a return to
		// the prompt and a device choice.
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
				String actString = getString(R.string.Search_New_Devices___);
				BluetoothAdapter btAdapter = null;
				String teststring = parent.getItemAtPosition(pos).toString();

				// Device rows start at position 2, so e.g. position 4 selects device index 2.
				if (pos > 1) {
					spinner_edit.setText(teststring);
					Macros.Spinnerestore = teststring;
					MainActivity.device_scan = pos - 2;
				}
				Macros.Phasor_current = true;
				//Amplitude ranges
					
								
				phasor.setPhasorViewDetailsPlotted(true);
				// Each pick clears both offsets and nominal divisors and sets the plotted flag, so
				// the next draw rebuilds the scale from scratch.
				Macros.ARangeScale=(float) (0);
				phasor.setmNominalValLNCurr(0);
				Macros.VRangeScale=(float) (0);
				phasor.setmNominalValLNVolt(0);
				
				Log.v(TAG+".onCreate", "Spinner called");
				if (teststring.equals(actString)) {
					// Polling is stopped before searching; stopconnect is cleared so a later
					// return to position 0 does not reconnect.
					MainActivity.doRun=false;
					Macros.stopconnect = false;
					Log.v(TAG+".onCreate", "pos=-1");
					Context context = phasorContext;
					spinner_edit.setText("");
					String actname = "PhasorActivity";
					phasor.getDeviceDiscovery().deviceDisc.setDeviceInit(pinit);
					phasor.getDeviceDiscovery().searchDevice(pos, context, actname);
					// code for bluetooth testing
					btAdapter = BluetoothAdapter.getDefaultAdapter();
					// With no adapter the search only logs; a disabled adapter triggers the system
					// enable prompt, and discovery then starts from onActivityResult.
					if (btAdapter == null) {
						Log.v(TAG, "Bluetooth NOT available on this device, nothing to do...");
					} else {
						if (!btAdapter.isEnabled()) {
							// Bluetooth was not enabled, need to startup activity to enable it
							Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
							startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

						} 
						else {
							ph_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							ph_progressDialog.setMessage(getString(R.string.Searching_new_devices___));
							ph_progressDialog.setCancelable(false);
							ph_progressDialog.show();
							phasor.getDeviceDiscovery().StartDiscovery(btAdapter,phasorContext);
						}
					}

					// Back to the prompt so the search entry can be picked again.
					spinner.setSelection(0);
				} else if (pos == 0) {
					Log.v(TAG+".onCreate", "pos==0");
					// The actual connect happens here: the device branch sets stopconnect and then
					// selects position 0, which lands in this branch; clearing the flag keeps
					// later returns to 0 from reconnecting.
					if (Macros.stopconnect) {
						phasor.getDeviceConnect().connectDevice(phasorContext,"PhasorActivity",BtRead,true);
						Macros.stopconnect = false;
					}
				} else if (!teststring.startsWith("Search New Devices...")) {
					// A device pick switches Bluetooth on without asking if it is off.
					btAdapter = BluetoothAdapter.getDefaultAdapter();
					if (!btAdapter.isEnabled())
						btAdapter.enable();
					Macros.stopconnect = true;
					Log.v(TAG+".onCreate", "pos=1");
					// cou counts back-to-back picks of the same position; e.g. picking position 3
					// three times gives cou 0, 1, 2, so the reset to -1 is skipped only on the
					// second pick.
					if (phasor.getPos1() == pos)
					 phasor.setCou(phasor.getCou()+1);
					else
						phasor.setCou(0);
					if ((phasor.getCou()%2) == 0 || phasor.getPos1() != pos)
						spinner.setSelection(-1);

					// The connect helper gets the chosen position and both flags before position 0
					// is selected and the connect branch runs.
					phasor.getDeviceConnect().deviceConnect.setGlobalSpinnerPos(pos);
					phasor.getDeviceConnect().deviceConnect.setDeviceInit(pinit);
					phasor.getDeviceConnect().deviceConnect.setProgressFlag(ph_progressflag);
					spinner.setSelection(0);
					phasor.setPos1(pos);
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// ------- Check for password protection bits ------------------//
		if (PasswordProtectionActivity.passwordProtection && Macros.deviceconnected) {
			Log.v(TAG+".onCreate", "PasswordProtection.passwordprotection");
			// Only a 164-byte reply to the power settings request is parsed; any other length is
			// ignored.
			byte[] response = phasor.getBt().sendPowerSettingsReqMsg(MainActivity.odin[MainActivity.device_scan]);
			short dataLength = phasor.getBt().receivedLength();
			if (dataLength == 164) {
				phasor.getOhcop().parseData(response, dataLength);
			}

		}

		// The ring diagram goes into the rect2 layout and the table into rect3.
		drawView = new DrawView(this);
		drawView.setBackgroundColor(Color.WHITE);
		RelativeLayout RelativeLayout1 = (RelativeLayout) findViewById(R.id.rect2);
		RelativeLayout1.addView(drawView);
		
		phasorView = new PhasorView(this);
		phasorView.setBackgroundColor(Color.WHITE);
		RelativeLayout RelativeLayout2 = (RelativeLayout) findViewById(R.id.rect3);
		RelativeLayout2.addView(phasorView);
		
		// Starts all divisors at zero; the first draw seeds the full scales because onCreate has
		// set the plotted flag.
		phasor.setmNominalValLNCurr(0);
		phasor.setmNominalValLNVolt(0);
		phasor.setmVoltFullScale(0);
		phasor.setmCurrentFullScale(0);
		
		//------------------------------------------------------------------------------------//
		/* Scope */
		ActionItem Scope = new ActionItem();
		// Each navigation item starts its screen with request code 1, so onActivityResult closes
		// this screen if that screen comes back cancelled.
		Scope.setTitle(getString(R.string.Scope));
		Scope.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhasorActivity.this, ScopeActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		/*  Meter */
		ActionItem Meter = new ActionItem();
		Meter.setTitle(getString(R.string.Meter));
		Meter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhasorActivity.this, MeterActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		/* Phasor */
		ActionItem Phasor = new ActionItem();
		Phasor.setTitle(getString(R.string.Phasor));
		Phasor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhasorActivity.this, PhasorActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		/* Harmonics */
		ActionItem Harmonics = new ActionItem();
		Harmonics.setTitle(getString(R.string.Harmonics));
		Harmonics.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhasorActivity.this, HarmonicsActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		/* Trend */
		ActionItem Trend = new ActionItem();
		Trend.setTitle(getString(R.string.Trend));
		Trend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhasorActivity.this, TrendActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		/* Go To Home  */
		ActionItem Home = new ActionItem();
		Home.setTitle(getString(R.string.Home));
		Home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhasorActivity.this, MainActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		/* ----------------------------------------------Live Button--------------------------------------------- */
		TextView btn1=(TextView) findViewById(R.id.slideHandle_LiveButton);
		btn1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The pop-up is built fresh on each click; onPause dismisses the latest one.
				qa_live = new QuickAction(v);
				qa_live.addActionItem(Scope);
				qa_live.addActionItem(Meter);
				qa_live.addActionItem(Phasor);
				qa_live.addActionItem(Harmonics);
				qa_live.addActionItem(Trend);
				qa_live.addActionItem(Home);
				qa_live.setAnimStyle(5);
				qa_live.show();
			}
		});
		//------------------------------------------------------------------------------------//
		/*  Tools */
		ActionItem Tools = new ActionItem();
		Tools.setTitle(getString(R.string.Tools));
		Tools.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// toolsdialog is assigned only here, and showInternalMemory, showSdMemory,
				// showShutDown and showEraseMemory dismiss it, so they expect this dialog to have
				// been opened first.
				AlertDialog.Builder builder = new AlertDialog.Builder(PhasorActivity.this);
				View view = LayoutInflater.from(phasorContext).inflate(R.layout.custom_tools, null);
				toolsdialog = builder.create();
				toolsdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutParams WMLP = toolsdialog.getWindow().getAttributes();
				WMLP.x = 100;
				WMLP.y = 300;
				toolsdialog.setButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						toolsdialog.dismiss();
					}
				});
				toolsdialog.getWindow().setAttributes(WMLP);
				toolsdialog.setView(view);
				toolsdialog.show();
				// The size is set after show(), once the dialog window exists.
				toolsdialog.getWindow().setLayout(400, 350);
			}
		});
		/* Setup  */
		ActionItem Setup = new ActionItem();
		Setup.setTitle(getString(R.string.A_1750_Setup));

		Setup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(PhasorActivity.this, SetupActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		//------------------------------------------------------------------------------------//
		
		/*  Exit */
		ActionItem Exit = new ActionItem();
		Exit.setTitle(getString(R.string.Exit));
		Exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(PhasorActivity.this);

				alertbox.setIcon(R.drawable.harald);
				alertbox.setTitle("PowerView");
				alertbox.setMessage(getString(R.string.Are_you_sure_to_exit_Power_View));

				// set a positive/yes button and create a listener
				alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();

						// Stop sequence: polling is disabled, a stop-live-data message is sent,
						// and replies are read until the parser sets m_bMsgCancelReceived.
						if (Macros.deviceconnected) {
							OhcoParser.m_bMsgCancelReceived = false;
							MainActivity.doRun=false;
							byte[] response = phasor.getBt().sendStopLiveDataMsg(MainActivity.odin[MainActivity.device_scan]);
							short dataLength = phasor.getBt().receivedLength();
							if (dataLength != -1)
								phasor.getOhcop().parseData(response, dataLength);
							// The loop checks count2 before decrementing, so it reads at most 71
							// times; a -1 length also ends it by setting the cancel flag.
							int count2 = 70;
							while (OhcoParser.m_bMsgCancelReceived == false && count2 >= 0) {
								response = phasor.getBt().btRead();
								dataLength = phasor.getBt().receivedLength();
								count2--;
								Log.v("count2 on stop live data", Integer.toString(count2));
								if (dataLength == -1) {
									OhcoParser.m_bMsgCancelReceived = true;
								} else if (dataLength > 0) {
									phasor.getOhcop().parseData(response, dataLength);
								}
							}
							// After the socket closes, the parser's static counters are zeroed and
							// a reset requested so the next session starts parsing from a packet
							// boundary.
							phasor.getBt().closesoc();

							OhcoParser.m_bMsgCancelReceived = false;
							OhcoParser.m_BytesRemaining = 0;
							OhcoParser.m_BytesExtracted = 0;
							OhcoParser.m_Datasize = 0;
							OhcoParser.tempDataSize = 0;
							OhcoParser.m_bResetParser = true;
							Log.i(TAG+".exit", "Cancel message received");
							Macros.clocktimezone=true;
							
						}
						// finish() without setResult returns RESULT_CANCELED, which a caller
						// handling results like onActivityResult here takes as a cue to close as
						// well.
						Macros.deviceconnected = false;
						Macros.Application_start = true;
						finish();
					}
				});

				// set a negative/no button and create a listener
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

		/* ---------------------------------- Menu Button----------------------------------------------------------------- */
		TextView btn2=(TextView) findViewById(R.id.slideHandle_MenuButton);
		// The menu pop-up is built fresh on each click; showSdMemory and showShutDown dismiss
		// qa_menu, so they expect it to have been opened.
		btn2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				qa_menu = new QuickAction(v);
				qa_menu.addActionItem(Tools);
				qa_menu.addActionItem(Setup);
				qa_menu.addActionItem(Exit);
				qa_menu.setAnimStyle(5);
				qa_menu.show();

			}
		});
	}

	// PHASE SELECTION BUTTON
	public void showVAPhaseSelectionActivity(View view) {
		// Opens the phase checkbox dialog; PhaseSelectionList fills the view and, on OK, updates
		// the selection.
		AlertDialog.Builder Builder = new AlertDialog.Builder(this);
		View view1 = LayoutInflater.from(phasorContext).inflate(R.layout.phase_chkbox, null);
		Builder.setTitle(getString(R.string.Phase_Selection));
		PhaseSelectionList.phase_selection(view1);
		Builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				PhaseSelectionList.count_phaseselected();
				arg0.dismiss();
				// Without a device nothing else triggers a redraw, so both views are invalidated
				// here; while connected, the next 132-byte packet redraws them.
				if (!Macros.deviceconnected) {
					drawView.invalidate();
					phasorView.invalidate();
				}
			}
		});

		AlertDialog dialog = Builder.create();
		dialog.setView(view1);
		dialog.show();
		dialog.getWindow().setLayout(400, 400);
	}

	// ANNOTATE BUTTON
	public void showAnnotateActivity(View view) {
		// Opens the annotation screen with request code 1.
		Intent intent = new Intent(this, AnnotationActivity.class);
		startActivityForResult(intent, 1);
	}

	// SNAPSHOT BUTTON
	public void showSnapshotActivity(View view) {
		// With a device connected the user confirms first; otherwise only the not-connected popup
		// is shown.
		if (Macros.deviceconnected) {
			Log.i("SnapshotActivity", "Show Snapshot Activity called");
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			alertbox.setMessage(getString(R.string.Snapshot_Acquired));
			alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					// Polling is stopped before the snapshot; SnapShotLive gets the handler and
					// BtRead so it can use the same polling runnable.
					MainActivity.doRun=false;
					 String activity = "PhasorActivity";
					 phasor.getDeviceConnect().retry = 0;
					 phasor.setSnapshotRequestReceived(phasor.getSnapshotObject().getSnapshot_Request_received());
					 SnapShotLive snapshotLive = new SnapShotLive();
					snapshotLive.callSnapshot(phasorContext,phasor.getPhasorHandler(),BtRead,activity);
					arg0.dismiss();
				}
			});
			AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500, 300);
	      }
		   else {
			spinner_edit.setText("");
			PopupMsgs.remote_device_not_connected(this);	
		      }
	}

	// HELP BUTTON
	public void showHelpActivity(View view) {
		// Help opens either way; without a device a notice is shown first and help opens from its
		// OK button.
		if (Macros.deviceconnected) {
			String Activity_name = "PhasorActivity";
			Intent intent = new Intent(this, HelpActivity.class);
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
					spinner_edit.setText("");
					String Activity_name = "PhasorActivity";
					Intent intent = new Intent(PhasorActivity.this, HelpActivity.class);
					intent.putExtra("HelpActivity", Activity_name);
					startActivityForResult(intent, 1);
				}
			});
			AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500, 300);
		}
	}


	// INTERNAL MEMORY BUTTON
	public void showInternalMemory(View v) {
		// Requires the Tools dialog to have been shown, since toolsdialog is set only there.
		toolsdialog.dismiss();
		Intent intent = new Intent(this, InternalMemoryActivity.class);
		startActivityForResult(intent, 1);
		return;
	}

	// SD MEMORY BUTTON
	public void showSdMemory(View v) {
		// Needs both qa_menu and toolsdialog to be set, i.e. the menu and the Tools dialog opened
		// first.
		qa_menu.dismiss();
		toolsdialog.dismiss();
		if (Macros.deviceconnected) {
			String Activity_name = "PhasorActivity";
			Intent intent = new Intent(this, SdMemoryActivity.class);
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
					spinner_edit.setText("");
					String Activity_name = "PhasorActivity";
					Intent intent = new Intent(PhasorActivity.this, SdMemoryActivity.class);
					intent.putExtra("SD_Memory", Activity_name);
					startActivity(intent);
				}
			});
			AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500, 300);
		 }
	}

	// SHUT DOWN BUTTON
	public void showShutDown(View v) {
		// Needs the menu and Tools dialog opened first, as in showSdMemory.
		qa_menu.dismiss();
		toolsdialog.dismiss();
		if (Macros.deviceconnected) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			alertbox.setMessage(Html.fromHtml(getResources().getString(R.string.Are_you_sure_you_want_to_shut_down_this_1750)));
			alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					// The shutdown runnable is posted with no delay; the snapshot flag is then
					// copied back from the shutdown helper.
					Runnable shutdown = phasor.getShutDownObject().shutDown(phasorContext, phasor.isSnapshotRequestReceived());
					phasor.getShutdownHandler().postDelayed(shutdown, 0);
					phasor.setSnapshotRequestReceived(phasor.getShutDownObject().getSnapshot_Request_received());
					drawView.invalidate();
					phasorView.invalidate();
					spinner_edit.setText("");
					arg0.dismiss();
				}
			});
			alertbox.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}
			});
			AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500, 300);
		} else {
			spinner_edit.setText("");
			PopupMsgs.remote_device_not_connected(this);
		}
	}

	// ERASE MEMORY BUTTON
	public void showEraseMemory(View v) {
		toolsdialog.dismiss();
		Intent intent = new Intent(this, EraseMemoryActivity.class);
		startActivityForResult(intent, 1);
		return;
	}

	// EXIT FROM PHASOR
	public void closeActivity(View v) {
		// CLEAR_TOP brings an existing MainActivity to the front and removes the screens above it,
		// this one included.
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Lowers the voltage offset by 10% of nominal, making the divisor smaller and the arrows
	 * longer; e.g. nominal 100 steps the offset 0, -10, ... -90, and at -90 the check fails so it
	 * stops there.
	 */
	public void vupScaling(View v) {
		if(Macros.VRangeScale > (-0.9*OhcoParser.m_NomVoltage))
		Macros.VRangeScale -= (float) (0.1 * OhcoParser.m_NomVoltage);
		drawView.invalidate();
		phasorView.invalidate();
	}

	/**
	 * Raises the voltage offset by 10% of nominal, making the divisor larger and the arrows
	 * shorter.
	 */
	public void vdownScaling(View v) {
		Macros.VRangeScale += (float) (0.1 * OhcoParser.m_NomVoltage);
		drawView.invalidate();
		phasorView.invalidate();
	}

	/**
	 * Lowers the current offset in steps that shrink near the limit: 10% of probe_max while that
	 * stays above -probe_max, then 1%, then 0.1% while it stays above -(probe_max - 0.1% of it).
	 * With probe_max 100, -80 goes to -90, then in 1 steps to -99, then in 0.1 steps.
	 */
	public void aupScaling(View v) {
		float probe_max=GraphCtrl.getProbeMax();
		
		if(Macros.ARangeScale-(probe_max*0.1) > -probe_max)
		Macros.ARangeScale -= (float) (probe_max * 0.1);
		else if(Macros.ARangeScale-(probe_max*0.01) > -probe_max)
			Macros.ARangeScale -= (float) (probe_max * 0.01);
		else if(Macros.ARangeScale-(probe_max*0.001) > -(probe_max-(probe_max*0.001)))
			Macros.ARangeScale -= (float) (probe_max * 0.001);
		
		drawView.invalidate();
		phasorView.invalidate();
	}

	/**
	 * Picks the step from the current offset: a multiple of 10% of probe_max rises by 10%, a
	 * multiple of 1% by 1%, anything else by 0.1%. With probe_max 100, -50 goes to -40.
	 */
	public void adownScaling(View v) {
		float probe_max=GraphCtrl.getProbeMax();
		
		if (Macros.ARangeScale % (probe_max * 0.1) == 0)
			Macros.ARangeScale += (float) (probe_max * 0.1);
		else if (Macros.ARangeScale % (probe_max * 0.01) == 0)
			Macros.ARangeScale += (float) (probe_max * 0.01);
		else
			Macros.ARangeScale += (float) (0.001 * probe_max);
		drawView.invalidate();
		phasorView.invalidate();
	}

	/*
	 * Polls the Bluetooth link every 10 milliseconds and parses the received live data
	 */
	private  Runnable BtRead = new Runnable() {
		// doRun is the only stop switch: when it is false the runnable returns without posting
		// itself again.
		@Override
		public void run() {
				if(MainActivity.doRun) {
			byte[] response = phasor.getBt().livebtRead();
			short dataLength = phasor.getBt().receivedLength();

			// This is the case of Bluetooth connection failure or disconnection
			if (dataLength == -1) {
				// A -1 length ends this polling run: the dialogs are dismissed and a reconnect is
				// posted, and this branch does not reschedule BtRead.
				ph_progressDialog.dismiss();
				if(phasor.getDeviceConnect().deviceConnect.isProgressFlag())
				{
					phasor.getDeviceConnect().connectprogressDialog.dismiss();
					phasor.getDeviceConnect().deviceConnect.setProgressFlag(false);
				}
				// Pending BtRead posts are removed before the reconnect, which receives BtRead to
				// restart polling.
				phasor.getPhasor_Handler().post(new Runnable() {
					@Override
					public void run() {
						phasor.getPhasor_Handler().removeCallbacks(BtRead);
						phasor.getDeviceConnect().connectDevice(phasorContext,"PhasorActivity",BtRead,false);
					}
				});
			} else {
				// This is the case of data received from the connected device
				if (dataLength > 0)
					phasor.getOhcop().parseData(response, dataLength);
				// Only a 132-byte packet marks the device connected and triggers a redraw, so
				// other packet sizes are parsed without refreshing the views.
				if (dataLength == 132) {
					phasor.getPhasor_Handler().post(new Runnable() {
						@Override
						public void run() {
							Macros.deviceconnected = true;
							if(phasor.getDeviceConnect().deviceConnect.isProgressFlag())
							{
								phasor.getDeviceConnect().connectprogressDialog.dismiss();
								phasor.getDeviceConnect().deviceConnect.setProgressFlag(false);
							}
							spinner_edit.setText(Macros.Spinnerestore);
							drawView.invalidate();
							phasorView.invalidate();
						}
					});
				}

				// Rescheduled only on the success path, 10 ms after this read.
				phasor.getPhasor_Handler().postDelayed(this, 10);
			}
		}
		}
	};

	/**
	 * Returns RESULT_OK, so a caller handling results like onActivityResult here does not also
	 * close.
	 */
	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * Turns each fundamental (re, im) into magnitude sqrt(re^2 + im^2) and angle atan2(im, re),
	 * minus phase A's angle, wrapped into 0 to 2*pi. Voltages are also multiplied by their phase
	 * scale; currents are not. Results land in the parser's home data arrays that both views read.
	 */
	public void updatePhasor() {
		try {

			float temp = 0.0F;
			float AnglePhaseA = 0.0F;
			
			// Phase A comes first because its raw angle becomes the reference for every later
			// channel.
			temp=phasor.getOhcop().m_FundMagPhase[0].re * phasor.getOhcop().m_FundMagPhase[0].re;
			temp+=phasor.getOhcop().m_FundMagPhase[0].im * phasor.getOhcop().m_FundMagPhase[0].im;
			
			phasor.getOhcop().m_pHomeVoltData[0].RMSValue = (float) Math.sqrt(temp);
			phasor.getOhcop().m_pHomeVoltData[0].RMSValue = phasor.getOhcop().m_pHomeVoltData[0].RMSValue * OhcoParser.m_VoltScale[0].PhaseScaleValue;
			phasor.getOhcop().m_pHomeVoltData[0].Angle = (float) Math.atan2(phasor.getOhcop().m_FundMagPhase[0].im,phasor.getOhcop().m_FundMagPhase[0].re);
           
			// All angles are expressed relative to phase A
			AnglePhaseA = phasor.getOhcop().m_pHomeVoltData[0].Angle;
			// Phase A's own angle always ends at zero.
			phasor.getOhcop().m_pHomeVoltData[0].Angle -= AnglePhaseA;
			// Wraps negative angles into 0 to 2*pi; e.g. A at 0.5 rad and C at -1.6 rad gives
			// -2.1, +2*pi = 4.18 rad, shown as about 239.7 degrees.
			if (phasor.getOhcop().m_pHomeVoltData[0].Angle < 0.0f)
				phasor.getOhcop().m_pHomeVoltData[0].Angle += TwoPI;

			/*
			 * For this power type the B phase values are derived from
			 * phases A and C. Then computation of RMS value and Angle is done
			 */

			if (phasor.getOhcop().m_PowerType == 10) {
				// For power type 10 the B fundamental is rebuilt so that A, B and C sum to zero;
				// e.g. A (1,0) and C (-0.5,0.866) give B (-0.5,-0.866).
				phasor.getOhcop().m_FundMagPhase[1].re = -(phasor.getOhcop().m_FundMagPhase[0].re + phasor.getOhcop().m_FundMagPhase[2].re);
				phasor.getOhcop().m_FundMagPhase[1].im = -(phasor.getOhcop().m_FundMagPhase[0].im + phasor.getOhcop().m_FundMagPhase[2].im);
			}

			temp = phasor.getOhcop().m_FundMagPhase[1].re * phasor.getOhcop().m_FundMagPhase[1].re;
			temp += phasor.getOhcop().m_FundMagPhase[1].im * phasor.getOhcop().m_FundMagPhase[1].im;

			phasor.getOhcop().m_pHomeVoltData[1].RMSValue = (float) Math.sqrt(temp);
			phasor.getOhcop().m_pHomeVoltData[1].RMSValue = phasor.getOhcop().m_pHomeVoltData[1].RMSValue * OhcoParser.m_VoltScale[1].PhaseScaleValue;

			phasor.getOhcop().m_pHomeVoltData[1].Angle = (float) Math.atan2(phasor.getOhcop().m_FundMagPhase[1].im,phasor.getOhcop().m_FundMagPhase[1].re);
			phasor.getOhcop().m_pHomeVoltData[1].Angle -= AnglePhaseA;
			if (phasor.getOhcop().m_pHomeVoltData[1].Angle < 0.0f)
				phasor.getOhcop().m_pHomeVoltData[1].Angle += TwoPI;

			temp = phasor.getOhcop().m_FundMagPhase[2].re * phasor.getOhcop().m_FundMagPhase[2].re;
			temp += phasor.getOhcop().m_FundMagPhase[2].im * phasor.getOhcop().m_FundMagPhase[2].im;

			phasor.getOhcop().m_pHomeVoltData[2].RMSValue = (float) Math.sqrt(temp);
			phasor.getOhcop().m_pHomeVoltData[2].RMSValue *= OhcoParser.m_VoltScale[2].PhaseScaleValue;


			phasor.getOhcop().m_pHomeVoltData[2].Angle = (float) Math.atan2(phasor.getOhcop().m_FundMagPhase[2].im,phasor.getOhcop().m_FundMagPhase[2].re);
			phasor.getOhcop().m_pHomeVoltData[2].Angle -= AnglePhaseA;

			if (phasor.getOhcop().m_pHomeVoltData[2].Angle < 0.0f)
				phasor.getOhcop().m_pHomeVoltData[2].Angle += TwoPI;

			// Current fundamentals are parser indices 5 to 7 and fill home current slots 0 to 2.
			phasor.getOhcop().m_pHomeCurrData[0].RMSValue = (float) Math.sqrt(phasor.getOhcop().m_FundMagPhase[5].re
					* phasor.getOhcop().m_FundMagPhase[5].re
					+ phasor.getOhcop().m_FundMagPhase[5].im
					* phasor.getOhcop().m_FundMagPhase[5].im);
			phasor.getOhcop().m_pHomeCurrData[0].Angle = (float) Math.atan2(phasor.getOhcop().m_FundMagPhase[5].im,
					phasor.getOhcop().m_FundMagPhase[5].re);
			phasor.getOhcop().m_pHomeCurrData[0].Angle -= AnglePhaseA;
			if (phasor.getOhcop().m_pHomeCurrData[0].Angle < 0.0f)
				phasor.getOhcop().m_pHomeCurrData[0].Angle += TwoPI;

			phasor.getOhcop().m_pHomeCurrData[1].RMSValue = (float) Math.sqrt(phasor.getOhcop().m_FundMagPhase[6].re
					* phasor.getOhcop().m_FundMagPhase[6].re
					+ phasor.getOhcop().m_FundMagPhase[6].im
					* phasor.getOhcop().m_FundMagPhase[6].im);
			phasor.getOhcop().m_pHomeCurrData[1].Angle = (float) Math.atan2(phasor.getOhcop().m_FundMagPhase[6].im,
					phasor.getOhcop().m_FundMagPhase[6].re);
			phasor.getOhcop().m_pHomeCurrData[1].Angle -= AnglePhaseA;
			if (phasor.getOhcop().m_pHomeCurrData[1].Angle < 0.0f)
				phasor.getOhcop().m_pHomeCurrData[1].Angle += TwoPI;

			phasor.getOhcop().m_pHomeCurrData[2].RMSValue = (float) Math.sqrt(phasor.getOhcop().m_FundMagPhase[7].re
					* phasor.getOhcop().m_FundMagPhase[7].re
					+ phasor.getOhcop().m_FundMagPhase[7].im
					* phasor.getOhcop().m_FundMagPhase[7].im);
			phasor.getOhcop().m_pHomeCurrData[2].Angle = (float) Math.atan2(phasor.getOhcop().m_FundMagPhase[7].im,
					phasor.getOhcop().m_FundMagPhase[7].re);
			phasor.getOhcop().m_pHomeCurrData[2].Angle -= AnglePhaseA;
			if (phasor.getOhcop().m_pHomeCurrData[2].Angle < 0.0f)
				phasor.getOhcop().m_pHomeCurrData[2].Angle += TwoPI;
		} catch (Exception e) {
			// On an exception the channels already computed keep their new values and the rest
			// keep their previous ones.
			Log.e(TAG,e.getMessage());
		}
	}

	/**
	 * Stops live data when the screen leaves the foreground, so the device is not left streaming
	 * to a screen that no longer polls.
	 */
	@Override
	public void onPause() {
		super.onPause();
		int count2 = 0;
		if (qa_live != null) {
			qa_live.dismiss();
		}
		if (qa_menu != null) {
			qa_menu.dismiss();
		}
		
		// Resets the connect helper's retry count, as the snapshot path does before starting.
		phasor.getDeviceConnect().retry = 0;

		Log.i(TAG, "Before onPause");
		if (phasor.getDeviceDiscovery().deviceDisc.isRegisterFlag()){
			phasor.getDeviceDiscovery().deviceDisc.setRegisterFlag(false);
		}
		// Makes onStart rebuild the progress dialog and look up the header views again.
		startNew = true;
		// A device that has already sent shutdown is not asked to stop; the else branch simply
		// marks it disconnected.
		if (Macros.deviceconnected && !Macros.Shutdown_received) {

			OhcoParser.m_bMsgCancelReceived = false;
			MainActivity.doRun=false;
			// Both switches are needed: doRun stops a run already in progress, removeCallbacks
			// drops a run still queued.
			phasor.getPhasor_Handler().removeCallbacks(BtRead);
			byte[] response = phasor.getBt().sendStopLiveDataMsg(MainActivity.odin[MainActivity.device_scan]);
			short dataLength = phasor.getBt().receivedLength();
			// A -1 length means no reply to the stop message; the user is told and the drain loop
			// is skipped.
			if (dataLength == -1) {
				PopupMsgs.remote_device_not_responding(phasorContext);
				spinner_edit.setText(Macros.Spinnerestore);
			} else {
				phasor.getOhcop().parseData(response, dataLength);
				// Same drain as the Exit path: at most 71 reads until the cancel ack, breaking out
				// early on -1.
				count2 = 70;
				while (OhcoParser.m_bMsgCancelReceived == false && count2 >= 0) {
					response = phasor.getBt().btRead();
					dataLength = phasor.getBt().receivedLength();
					count2--;
					Log.v("count2 on stop live data", Integer.toString(count2));
					if (dataLength == -1) {
						PopupMsgs.remote_device_not_responding(phasorContext);
						spinner_edit.setText(Macros.Spinnerestore);
						break;
					}

					else if (dataLength > 0) {
						// extract data in packet
						phasor.getOhcop().parseData(response, dataLength);
					}
				}
						
				// When a low-battery shutdown is pending, the socket is closed here and the device
				// marked disconnected.
				if(BatteryLow.shutDownLive)
				{
					Log.v(TAG+".onPause", "Close Socket Exit");
					phasor.getBt().closesoc();
					Macros.deviceconnected=false;
				}
				
				// Parser state is reset only when the stop was acknowledged.
				if (OhcoParser.m_bMsgCancelReceived) {
					OhcoParser.m_bMsgCancelReceived = false;
					OhcoParser.m_BytesRemaining = 0;
					OhcoParser.m_BytesExtracted = 0;
					OhcoParser.m_Datasize = 0;
					OhcoParser.tempDataSize = 0;
					OhcoParser.m_bResetParser = true;
					System.out.println("Pause Cancel message received");
				}
			}
		} else
			Macros.deviceconnected = false;
	}

	/**
	 * Restarts live data if still connected: timeout 1, phasor data request with argument 2, then
	 * BtRead posted with no delay.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "Before onResume");
		// Refreshes the shared preferences handle, which other classes reach through
		// MainActivity.prefs.
		MainActivity.prefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		if (Macros.deviceconnected) {
			phasor.getBt().timeout(1);
			byte[] response = phasor.getBt().sendPhasorDataReqMsg(MainActivity.odin[MainActivity.device_scan], (byte) 2);
			short dataLength = phasor.getBt().receivedLength();
			// A -1 length leaves doRun and pinit untouched and BtRead unposted, so no polling runs
			// until a new connect.
			if (dataLength != -1) {
				phasor.getOhcop().parseData(response, dataLength);
				MainActivity.doRun=true;
				pinit = true;
				phasor.getPhasor_Handler().postDelayed(BtRead, 0);
			} else {
				spinner_edit.setText("");
				PopupMsgs.remote_device_not_responding(this);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Holds the last saved bundle in killState.
		killState = savedInstanceState;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// startNew is set only by onPause, so this runs after a pause and not on the first start.
		if (startNew) {
			startNew = false;
			ph_progressDialog = new ProgressDialog(this);
			headerLayout = findViewById(R.id.header);
			spinner = (NoDefaultSpinner) headerLayout.findViewById(R.id.spinner);
			spinner_edit = (EditText) headerLayout.findViewById(R.id.spinner_edit);

		}
		// Battery flags are cleared before the receiver is registered so the warnings start fresh
		// on each start.
		BatteryLow.BatteryChargeFlag = false;
		BatteryLow.BatteryExitFlag = false;
		BatteryLow.onetime_Btrywrng = true;
		// One receiver is registered for battery changes and for shutdown; onStop's single
		// unregister call removes both registrations.
		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter("android.intent.action.ACTION_SHUTDOWN"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onPause ends the reconnect after its current attempt; one still running is cancelled
		// here so that it does not end on a screen that is gone.
		phasor.getDeviceConnect().reconnectTask.cancel(true);
	}

	/**
	 * Pairs with onStart: the battery receiver is registered only while the screen is started.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(BatteryLow.ShutdownReceiver);
	}
}
