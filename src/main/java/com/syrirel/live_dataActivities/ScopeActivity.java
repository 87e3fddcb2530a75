/*
 * Shows a live oscilloscope screen for a device connected over Bluetooth. The BtRead runnable
 * polls the link every 10 ms on the Scope bean's handler while MainActivity.doRun is true and
 * hands received bytes to OhcoParser. On a read of exactly 132 bytes it posts a redraw of DrawView
 * and ScaleView. DrawView plots the parser's shared voltage and current point arrays against a
 * ±peak range built from nominal voltage, probe maximum and the offsets gVRangeScale and
 * gARangeScale, which the four scaling handlers change. The header spinner drives device search
 * and connection; onResume starts the waveform stream, while onPause and the exit item send the
 * stop message and drain the link before resetting the parser. Many navigation handlers clear
 * MainActivity.doRun before leaving, which ends the polling loop at its next run.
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
import android.graphics.Paint.Style;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrirel.annotationActivities.AnnotationActivity;
import com.syrirel.beans.live.Scope;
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

public class ScopeActivity extends Activity implements FPVConstants {

	/**
	 * These are references to OhcoParser's static point arrays, taken when the activity is built,
	 * not copies. Whatever the parser writes into those arrays shows on the next DrawView redraw,
	 * but an array the parser assigns to its field later would not be seen here.
	 */
	private OhcoCommonHeader.MECPoint[] m_PointV1 = OhcoParser.m_PointV1;
	private OhcoCommonHeader.MECPoint[] m_PointV2 = OhcoParser.m_PointV2;
	private OhcoCommonHeader.MECPoint[] m_PointV3 = OhcoParser.m_PointV3;
	private OhcoCommonHeader.MECPoint[] m_PointVN = OhcoParser.m_PointVN; // Neutral
	private OhcoCommonHeader.MECPoint[] m_PointVG = OhcoParser.m_PointVG; // Ground
	private OhcoCommonHeader.MECPoint[] m_PointI1 = OhcoParser.m_PointI1;
	private OhcoCommonHeader.MECPoint[] m_PointI2 = OhcoParser.m_PointI2;
	private OhcoCommonHeader.MECPoint[] m_PointI3 = OhcoParser.m_PointI3;
	private OhcoCommonHeader.MECPoint[] m_PointIN = OhcoParser.m_PointIN; // Neutral
	private OhcoCommonHeader.MECPoint[] m_PointIG = OhcoParser.m_PointIG; // Ground

	/**
	 * Handed to DeviceConnect through setProgressFlag. When it is true, BtRead dismisses
	 * DeviceConnect's connect progress dialog on the first failed read or 132-byte read and then
	 * clears the flag.
	 */
	public static boolean scopeProgressFlag = false;
	/**
	 * Set true when onResume gets a reply to the waveform request and false when onPause gets no
	 * reply to the stop message; passed to discovery and connect as their init state.
	 */
	public static boolean scopeInit = false;
	public Context scopeContext = this;

	View headerLayout;
	protected static NoDefaultSpinner spinner;
	public static EditText spinnerEditText;
	public static ArrayAdapter<CharSequence> adapterForSpinner;
	public static ProgressDialog scopeProgressDialog;
	/**
	 * Offsets in volts and amps added to the base magnitudes in DrawView.onDraw. The scaling
	 * buttons change them in steps, and every spinner selection resets both to 0.
	 */
	public static int gVRangeScale = 0;
	public static int gARangeScale = 0;

	/**
	 * Set by onPause and consumed by onStart, which then binds the static spinner, edit text and
	 * progress dialog to this activity again.
	 */
	private boolean startNew;
	private Bundle killState;
	private AlertDialog toolsDialog;

	private QuickAction qa_live;
	private QuickAction qa_menu;

	private DrawView drawView;
	private ScaleView scaleView;

	private final String TAG = "ScopeActivity";
	private Scope scope = new Scope();
	/**
	 * Polling loop: each run reads one chunk and, unless the read failed, reposts itself 10 ms
	 * later on the Scope handler. It does nothing once MainActivity.doRun is false, so clearing
	 * that flag ends the loop at its next run without removing the callback.
	 */
	private Runnable BtRead = new Runnable() {
		byte receivebuff[];
		short datalength = -1;

		public void run() {
			if (MainActivity.doRun) {
				receivebuff = scope.getBt().livebtRead();
				datalength = scope.getBt().receivedLength();
				// A length of -1 is a failed read. Progress dialogs are closed and the loop is not
				// reposted; instead a reconnect through connectDevice is queued, after any pending
				// BtRead post is removed.
				if (datalength == -1) {
					scopeProgressDialog.dismiss();
					if (scopeProgressFlag) {
						scope.getDeviceConnect();
						DeviceConnect.connectprogressDialog.dismiss();
						scopeProgressFlag = false;
					}
					scope.getScopeHandler().post(new Runnable() {
						public void run() {
							scope.getScopeHandler().removeCallbacks(BtRead);
							scope.getDeviceConnect().connectDevice(scopeContext, TAG,
									BtRead, false);
						}
					});

				} else {
					// Every positive-length read is parsed, whatever its size; only a read of
					// exactly 132 bytes also triggers the UI refresh below.
					if (datalength > 0) {
						scope.getOhcop().parseData(receivebuff, datalength);
					}
					if (datalength == 132) {
						// This UI work is posted to the handler rather than done inline. It marks
						// the device connected, restores the spinner label and redraws both views.
						// When the parser reports a power type different from the previous one, it
						// also reinitialises phase selection and saves preferences.
						scope.getScopeHandler().post(new Runnable() {
							public void run() {
								Macros.deviceconnected = true;
								if (scopeProgressFlag) {
									scope.getDeviceConnect();
									DeviceConnect.connectprogressDialog.dismiss();
									scopeProgressFlag = false;
								}
								spinnerEditText.setText(Macros.Spinnerestore);
								drawView.invalidate();
								scaleView.invalidate();

								if (Macros.prev_power_type != Macros.power_type) {
									PhaseSelectionList.phase_initialisation();
									MainActivity.savePreferences();
									Log.i(TAG + ".BtRead", "Before SplashScreen.updateUIFromPreferences");
								}
							}
						});
					}
					// Reposts this same runnable. Apart from doRun being false, the -1 branch
					// above is the only path that does not repost.
					scope.getScopeHandler().postDelayed(this, 10);
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// REQUEST_ENABLE_BT comes from FPVConstants and is used by the spinner's search branch
		// when Bluetooth is off. On RESULT_OK the search continues exactly as in the enabled case
		// there.
		if (requestCode == REQUEST_ENABLE_BT) {
			// When the request to enable Bluetooth
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled

				// Bluetooth is now discovering all device on this device, so start the progress
				// dialogue
				scopeProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				scopeProgressDialog.setMessage(getString(R.string.Searching_new_devices___));
				scopeProgressDialog.setCancelable(false);
				scopeProgressDialog.show();

				//Start the deviceDiscover Action for Bluetooth Discovery on the button press
				scope.getDeviceDiscovery().StartDiscovery(BluetoothAdapter.getDefaultAdapter(),
						scopeContext);
			}

		} else if (requestCode == 1) {
			// Every screen opened from here uses request code 1. Result code 0 is RESULT_CANCELED,
			// which Android returns when a child finishes without setResult, as the exit item
			// does; this screen then finishes too, so exiting closes the whole chain of such
			// screens. onBackPressed sets RESULT_OK, so Back returns one screen only.
			if (resultCode == 0) {
				this.finish();
			}
		}
	}

//	QuickActions Initialization
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scope);
		headerLayout = findViewById(R.id.header);
		spinner = (NoDefaultSpinner) headerLayout.findViewById(R.id.spinner);
		// MainActivity.doRun gates BtRead. It is set here, and onResume sets it again after the
		// waveform request is answered.
		MainActivity.doRun = true;
		// From here on, uncaught exceptions on any thread without their own handler go to
		// TopExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(scopeContext));
		/*
		 * Adapter forming for the spinner
		 */
		adapterForSpinner = new ArrayAdapter<CharSequence>(this, R.layout.custom_spinner){
			// In the drop-down, row 0 (the prompt entry) gets the title colour and every other row
			// is white.
			public View getDropDownView(int position, View convertView, ViewGroup parent){
				View v = super.getDropDownView(position, convertView, parent);
				if(position == 0) {
					v.setBackgroundColor(getResources().getColor(R.color.Title_blue));
				}else{
					v.setBackgroundColor(getResources().getColor(R.color.white));
				}
				return v;
			}
		};
		adapterForSpinner.setDropDownViewResource(R.layout.search_spinner);
		Log.i(TAG + ".onCreate", "Scope onCreate Called");

		// The window is full screen and the screen stays on while it is shown. The soft keyboard
		// stays hidden, and the label box below is disabled with no input type, so it only
		// displays text.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


		spinnerEditText = (EditText) findViewById(R.id.spinner_edit);
		spinnerEditText.setEnabled(false);
		spinnerEditText.setInputType(InputType.TYPE_NULL);
		if (!adapterForSpinner.isEmpty()) {
			adapterForSpinner.clear();
		}
		// The row order matters to the listener below. Row 0 is the prompt, row 1 is the search
		// entry, and device names start at row 2, so a device at adapter position p is
		// MainActivity device index p − 2.
		adapterForSpinner.add(getString(R.string.Select_Your_Choice));
		adapterForSpinner.add(getString(R.string.Search_New_Devices___));
		for (int i = 0; i < MainActivity.device_count; i++) {
			adapterForSpinner.add(MainActivity.Odindevice[i]);
			spinnerEditText.setText(Macros.Spinnerestore);
		}

		spinner.setAdapter(adapterForSpinner);
		// Created before any spinner branch can show it; onStart replaces it after a pause.
		scopeProgressDialog = new ProgressDialog(this);

		spinner.setAdapter(adapterForSpinner);
		OnItemSelectedListener spinnerListener = new MyOnItemSelectedListener(this, adapterForSpinner);
		spinner.setOnItemSelectedListener(spinnerListener);

		ImageView img_btn = (ImageView) findViewById(R.id.image_VA_phase_selection);
		img_btn.setImageResource(R.xml.phase_selection);

		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, final View selectedItemView, int pos, long id) {
				String actString = getString(R.string.Search_New_Devices___);
				Context context;
				String actname;
				String teststring;
				teststring = parent.getItemAtPosition(pos).toString();
				// Only device rows update the saved label and device_scan; for example, picking
				// position 3 selects device index 1.
				if (pos > 1) {
					spinnerEditText.setText(teststring);
					Macros.Spinnerestore = teststring;
					MainActivity.device_scan = pos - 2;
				}

				// Any selection, including the prompt row, makes the next onDraw read nominal
				// voltage and probe maximum again, and drops the user's zoom offsets.
				scope.setScopeViewDetailsPlotted(true);
				gVRangeScale = 0;
				gARangeScale = 0;

				// Search branch: polling is stopped, the label is cleared and a search is started.
				// Bluetooth state then decides whether discovery starts now, waits for the enable
				// request's result in onActivityResult, or cannot run. stopconnect is cleared so
				// that returning to row 0 does not start a connection.
				if (teststring.equals(actString)) {
					MainActivity.doRun = false;
					Macros.stopconnect = false;
					context = scopeContext;
					spinnerEditText.setText("");
					actname = "ScopeActivity";
					scope.getDeviceDiscovery().deviceDisc.setDeviceInit(scopeInit);
					scope.getDeviceDiscovery().searchDevice(pos, context, actname);
					BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
					// If the adapter is null, then Bluetooth is not supported
					if (btAdapter == null) {
						Log.v(TAG + ".onCreate",
								"Bluetooth NOT available on this device, nothing to do...");

					} else if (!btAdapter.isEnabled()) { //BT Enable

						Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

					} else {

						// Bluetooth is now discovering all device on this device, so start the
						// progress dialogue
						scopeProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						scopeProgressDialog.setMessage(getString(R.string.Searching_new_devices___));
						scopeProgressDialog.setCancelable(false);
						scopeProgressDialog.show();

						//Start the deviceDiscover Action for Bluetooth Discovery on the button press
						scope.getDeviceDiscovery().StartDiscovery(btAdapter, scopeContext);
					}
					// Puts the spinner back on its prompt row; with stopconnect cleared above, the
					// row 0 branch does not connect.
					ScopeActivity.spinner.setSelection(0);
				} else if (pos == 0) {
					// Row 0 is where a pending device pick is acted on. If a device row set
					// stopconnect, the connection starts here with BtRead passed in, and the flag
					// is cleared so the connect happens once.
					Log.v(TAG + ".onCreate", "Dismiss the spinner dropdown");
					if (Macros.stopconnect) {
						scope.getDeviceConnect().connectDevice(scopeContext, TAG, BtRead, true);
						Macros.stopconnect = false;
					}
				} else if (!teststring.startsWith("Search New Devices...")) {
					// Device-row branch: Bluetooth is switched on if needed, the pick is recorded
					// in DeviceConnect, and the spinner is reset to row 0, whose branch starts the
					// connection.
					BluetoothAdapter btAdapter = BluetoothAdapter
							.getDefaultAdapter();
					if (!btAdapter.isEnabled())
						btAdapter.enable();
					Macros.stopconnect = true;
					// The count grows when the same position is picked again and restarts at 0 for
					// a new one. For example, picking position 2 three times after another
					// position leaves the count at 2.
					if (scope.getPos1() == pos) {
						scope.setCount(scope.getCount() + 1);
					} else {
						scope.setCount(0);
					}

					scope.getDeviceConnect().deviceConnect.setGlobalSpinnerPos(pos);
					scope.getDeviceConnect().deviceConnect.setDeviceInit(scopeInit);
					scope.getDeviceConnect().deviceConnect.setProgressFlag(scopeProgressFlag);
					ScopeActivity.spinner.setSelection(0);
					scope.setPos1(pos);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// With password protection on and a device already connected, the power settings are
		// requested synchronously before the views are built. Only a 164-byte reply is parsed, and
		// that reply also turns polling back on.
		if (PasswordProtectionActivity.passwordProtection) {
			if (Macros.deviceconnected) {
				byte receivebuff[] = null;
				Log.i(TAG + ".onCreate", "passwordprotection");
				receivebuff = scope.getBt().sendPowerSettingsReqMsg(MainActivity.odin[MainActivity.device_scan]);
				short datalength = scope.getBt().receivedLength();
				Log.i(TAG + ".onCreate", Integer.toString(datalength));
				if (datalength == 164) {
					MainActivity.doRun = true;
					scope.getOhcop().parseData(receivebuff, datalength);
				}
			}
		}

		// Draws the graph on the canvas
		drawView = new DrawView(this);
		drawView.setBackgroundColor(Color.WHITE);
		RelativeLayout parentContainer = (RelativeLayout) findViewById(R.id.rect2);
		parentContainer.addView(drawView);

		// Placment of values on the scaling axis
		scaleView = new ScaleView(this);
		scaleView.setBackgroundColor(Color.WHITE);
		RelativeLayout parentScaleContainer = (RelativeLayout) findViewById(R.id.rect3);
		parentScaleContainer.addView(scaleView);

		// This local ActionItem named scope hides the Scope field for the rest of onCreate, which
		// is why the exit handler below reaches the bean as ScopeActivity.this.scope.
		final ActionItem scope = new ActionItem();
		scope.setTitle(getString(R.string.Scope));

		// Opens a new ScopeActivity on top of this one rather than returning to an existing one.
		scope.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ScopeActivity.this, ScopeActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		final ActionItem meter = new ActionItem();
		meter.setTitle(getString(R.string.Meter));

		meter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ScopeActivity.this, MeterActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		final ActionItem phasor = new ActionItem();
		phasor.setTitle(getString(R.string.Phasor));

		phasor.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ScopeActivity.this, PhasorActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		final ActionItem harmonics = new ActionItem();
		harmonics.setTitle(getString(R.string.Harmonics));
		harmonics.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ScopeActivity.this, HarmonicsActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		final ActionItem trend = new ActionItem();
		trend.setTitle(getString(R.string.Trend));

		trend.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ScopeActivity.this, TrendActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		final ActionItem home = new ActionItem();
		home.setTitle(getString(R.string.Home));

		home.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ScopeActivity.this, MainActivity.class);
				intent.putExtra("retainspinner", Macros.Spinnerestore);
				startActivityForResult(intent, 1);
			}
		});

		TextView btn1 = (TextView) findViewById(R.id.slideHandle_LiveButton);
		btn1.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// A new QuickAction is built on every tap and kept in qa_live so that onPause can
				// dismiss it.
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

		final ActionItem tools = new ActionItem();
		tools.setTitle(getString(R.string.Tools));
		tools.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ScopeActivity.this);
				View toolsView = LayoutInflater.from(scopeContext)
						.inflate(R.layout.custom_tools, null);
				// Kept in toolsDialog because handlers such as showInternalMemory and
				// showEraseMemory dismiss it; they assume this dialog has already been created.
				toolsDialog = builder.create();
				toolsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				WindowManager.LayoutParams WMLP = toolsDialog.getWindow().getAttributes();
				WMLP.x = 100;
				WMLP.y = 300;
				toolsDialog.setButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						toolsDialog.dismiss();
					}
				});
				toolsDialog.getWindow().setAttributes(WMLP);

				toolsDialog.setView(toolsView);
				toolsDialog.show();
				toolsDialog.getWindow().setLayout(400,350);
			}
		});

		final ActionItem setup = new ActionItem();
		setup.setTitle(getString(R.string.A_1750_Setup));
		setup.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(ScopeActivity.this, SetupActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		final ActionItem exit = new ActionItem();
		exit.setTitle(getString(R.string.Exit));

		exit.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {

				// set alert for checking whether we really want to exit

				AlertDialog.Builder alertbox = new AlertDialog.Builder(ScopeActivity.this);
				alertbox.setIcon(R.drawable.harald);
				alertbox.setTitle("PowerView");
				alertbox.setMessage(getString(R.string.Are_you_sure_to_exit_Power_View));

				alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {

						// Stops live data before leaving. Polling is halted, the stop message is
						// sent and its reply parsed. Then up to 71 more reads (Count2 counts from
						// 70 down to 0) are parsed until the parser flags the cancel reply; a
						// failed read also ends the wait.
						byte receiveBuffer[] = null;
						short dataLength;
						int Count2 = 70;

						arg0.dismiss();
						if (Macros.deviceconnected) {
							OhcoParser.m_bMsgCancelReceived = false;

							MainActivity.doRun = false;
							receiveBuffer = ScopeActivity.this.scope.getBt().sendStopLiveDataMsg(MainActivity.odin[MainActivity.device_scan]);
							dataLength = ScopeActivity.this.scope.getBt().receivedLength();
							if (dataLength != -1) {
								ScopeActivity.this.scope.getOhcop().parseData(receiveBuffer, dataLength);
							}

							while (!OhcoParser.m_bMsgCancelReceived && Count2 >= 0) {
								receiveBuffer = ScopeActivity.this.scope.getBt().btRead();
								dataLength = ScopeActivity.this.scope.getBt().receivedLength();
								Count2--;
								Log.v("count2 on stop live data", Integer.toString(Count2));
								if (dataLength == -1) {
									OhcoParser.m_bMsgCancelReceived = true;
								} else if (dataLength > 0) {
									ScopeActivity.this.scope.getOhcop().parseData(receiveBuffer, dataLength);
								}
							}
							// The socket is closed whether or not the cancel reply arrived.
							// Afterwards the parser's counters are zeroed and a reset is
							// requested, so the next session parses from an empty state.
							ScopeActivity.this.scope.getBt().closesoc();
							OhcoParser.m_bMsgCancelReceived = false;
							OhcoParser.m_BytesRemaining = 0;
							OhcoParser.m_BytesExtracted = 0;
							OhcoParser.m_Datasize = 0;
							OhcoParser.tempDataSize = 0;
							OhcoParser.m_bResetParser = true;
							Log.i(TAG + ".exit", "Cancel message received");
							Macros.clocktimezone = true;
						}
						// The device is marked disconnected in both cases, then finish() is called
						// without setResult; the parent sees result 0 and finishes too.
						Macros.deviceconnected = false;
						Macros.Application_start = true;
						ScopeActivity.this.finish();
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
			}
		});

		TextView btn2 = (TextView) findViewById(R.id.slideHandle_MenuButton);
		btn2.setOnClickListener(new OnClickListener() {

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

	// ========================Opens Vphase Dialog===========================

	public void showVAPhaseSelectionActivity(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ScopeActivity.this);

		View phaseView = LayoutInflater.from(scopeContext)
				.inflate(R.layout.phase_chkbox, null);

		builder.setTitle(getString(R.string.Phase_Selection));
		// Saved preferences are reloaded before PhaseSelectionList fills the checkbox view; OK
		// makes it count the selected phases.
		MainActivity.updateUIFromPreferences();
		PhaseSelectionList.phase_selection(phaseView);

		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				PhaseSelectionList.count_phaseselected();
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.setView(phaseView);
		dialog.show();
		dialog.getWindow().setLayout(400,400);
	}

	// ==============Opens Annotation Activity===========
	public void showAnnotateActivity(View view) {
		// Polling stops before the annotation screen opens. On return, onResume restarts it if the
		// device is still connected.
		MainActivity.doRun = false;
		Log.i("AnnoatateActivity", "Show Annotate Activity called");
		Intent intent = new Intent(this, AnnotationActivity.class);
		startActivityForResult(intent, 1);
	}

	// ==============Opens Snapshot Activity===============
	public void showSnapshotActivity(View view) {
		// A snapshot needs a connected device; otherwise the label is cleared and the
		// not-connected popup is shown.
		if (Macros.deviceconnected) {

			Log.i("SnapshotActivity", "Show Snapshot Activity called");

			AlertDialog.Builder alertbox = new AlertDialog.Builder(ScopeActivity.this);
			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			alertbox.setMessage(getString(R.string.Snapshot_Acquired));
			alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface arg0, int arg1) {
					// Polling is stopped and the reconnect retry count reset before SnapShotLive
					// receives the handler and BtRead. The snapshot flag is copied into the bean
					// before that call.
					MainActivity.doRun = false;

					final String activity = "ScopeActivity";
					scope.getDeviceConnect().retry = 0;
					scope.setSnapshotRequestReceived(scope.getSnapshotObject().getSnapshot_Request_received());
					SnapShotLive snapshotLive = new SnapShotLive();
					snapshotLive.callSnapshot(scopeContext, scope.getScopeHandler(), BtRead, activity);
					arg0.dismiss();
				}
			});
			AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500, 300);
		} else {
			spinnerEditText.setText("");
			PopupMsgs.remote_device_not_connected(ScopeActivity.this);
		}
	}

	// =======================Opens Help Activity=====================
	public void showHelpActivity(View view) {
		// Help opens either way. Only the connected path stops polling; the unconnected path first
		// shows the not-connected alert and clears the label.
		if (Macros.deviceconnected) {
			MainActivity.doRun = false;
			String Activity_name = "ScopeActivity";

			Intent intent = new Intent(this, HelpActivity.class);
			intent.putExtra("HelpActivity", Activity_name);
			startActivityForResult(intent, 1);

		} else {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(ScopeActivity.this);
			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			alertbox.setMessage(getString(R.string.Remote_device_not_connected));
			alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
					spinnerEditText.setText("");
					String Activity_name = "ScopeActivity";

					Intent intent = new Intent(ScopeActivity.this, HelpActivity.class);
					intent.putExtra("HelpActivity", Activity_name);
					startActivityForResult(intent, 1);

				}
			});
			AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500, 300);
		}
	}
	//============Opens Internal memory activity=================
	public void showInternalMemory(View v){
		// Requires the tools dialog to have been opened, because toolsDialog is dismissed without
		// a null check.
		MainActivity.doRun = false;
		toolsDialog.dismiss();
		Intent intent = new Intent(this, InternalMemoryActivity.class);
		startActivityForResult(intent, 1);
	}
	//==============Opens Sd memory activity =================
	public void showSdMemory(View v) {
		// Both qa_menu and toolsDialog must exist here. Unlike the other tools, this one uses
		// startActivity, so its closing never reaches onActivityResult and cannot finish this
		// screen.
		qa_menu.dismiss();
		toolsDialog.dismiss();
		if (Macros.deviceconnected) {
			MainActivity.doRun = false;
			String Activity_name = "Scope";
			Intent intent = new Intent(this, SdMemoryActivity.class);
			intent.putExtra("SD_Memory", Activity_name);
			startActivity(intent);

		} else {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(ScopeActivity.this);
			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			alertbox.setMessage(getString(R.string.Remote_device_not_connected));
			alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
					spinnerEditText.setText("");
					String Activity_name = "Scope";

					Intent intent = new Intent(ScopeActivity.this, SdMemoryActivity.class);
					intent.putExtra("SD_Memory", Activity_name);
					startActivity(intent);

				}
			});
			AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500, 300);
		}

	}

	//==============Opens Shutdown dialog=================
	public void showShutDown(View v) {
		qa_menu.dismiss();
		toolsDialog.dismiss();

		if (Macros.deviceconnected) {

			AlertDialog.Builder alertbox = new AlertDialog.Builder(ScopeActivity.this);
			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			alertbox.setMessage(Html.fromHtml(getResources()
					.getString(R.string.Are_you_sure_you_want_to_shut_down_this_1750)));

			alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {

					 // The shutdown runnable from the bean's shutdown object is posted with no
					 // delay on its shutdown handler. The snapshot flag is then read back from
					 // that object, and both views are redrawn.
					 Runnable shutDownRunnable=	scope.getShutDownObject().shutDown(scopeContext, scope.isSnapshotRequestReceived());
					 scope.getShutdownHandler().postDelayed(shutDownRunnable, 0);
					scope.setSnapshotRequestReceived(scope.getShutDownObject().getSnapshot_Request_received());
					drawView.invalidate();
					scaleView.invalidate();
					spinnerEditText.setText("");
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
			spinnerEditText.setText("");
			PopupMsgs.remote_device_not_connected(ScopeActivity.this);
		}
	}

	public void showEraseMemory(View v) {
		MainActivity.doRun = false;
		toolsDialog.dismiss();
		Intent intent = new Intent(this, EraseMemoryActivity.class);
		startActivityForResult(intent, 1);
	}

	// ====================Opens home activity==============
	@SuppressWarnings("deprecation")
	public void closeActivity(View v) {
		// NEW_TASK with CLEAR_TOP returns to an existing MainActivity and removes the screens
		// above it; this one is also finished explicitly.
		MainActivity.doRun = false;
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		ScopeActivity.this.finish();
	}

	// ====================Scaling functionalities==========
	public void vupScaling(View v) {
		// Up narrows the voltage range by 10% of nominal voltage per tap. With nominal 230 V the
		// base magnitude is 345, so one tap gives offset -23 and a ±322 V range. A tap that would
		// bring the range to zero or below is ignored, but the peak is still recomputed and pushed
		// to GraphCtrl.
		float ScaleValue = (float) -(0.1 * (OhcoParser.m_NomVoltage));
		if ((scope.getM_VoltMagnitude() + (gVRangeScale + ScaleValue)) > 0) {
			gVRangeScale += ScaleValue;
		}
		scope.setM_VoltagePeak(scope.getM_VoltMagnitude() + gVRangeScale);
		GraphCtrl.setYRangeVoltage(-scope.getM_VoltagePeak(),
				scope.getM_VoltagePeak());
		// While connected, BtRead's 132-byte refresh redraws the views, so only the unconnected
		// case redraws here.
		if (!Macros.deviceconnected) {
			drawView.invalidate();
			scaleView.invalidate();
		}
	}

	public void vdownScaling(View v) {
		// Down widens the range by the same step, e.g. from ±345 V to ±368 V at nominal 230 V.
		float ScaleValue = (float) (0.1 * (OhcoParser.m_NomVoltage));
		if ((scope.getM_VoltMagnitude() + (gVRangeScale + ScaleValue)) > 0) {
			gVRangeScale += ScaleValue;
		}
		scope.setM_VoltagePeak(scope.getM_VoltMagnitude() + gVRangeScale);
		GraphCtrl.setYRangeVoltage(-scope.getM_VoltagePeak(),
				scope.getM_VoltagePeak());
		if (!Macros.deviceconnected) {
			drawView.invalidate();
			scaleView.invalidate();
		}
	}

	public void aupScaling(View v) {
		// For probes above 100 the current step is 10% of the probe maximum; otherwise GraphCtrl
		// picks a step from the current peak (with true here and false in adownScaling). For a
		// 1000 A probe the base is 800, so one tap gives ±700 A.
		float PeakVal = scope.getM_CurrentPeak();
		float ScaleValue;

		float probeMax = GraphCtrl.getProbeMax();

		if (probeMax > 100) {
			ScaleValue = (float) (-0.1 * (probeMax));
		} else {
			ScaleValue = (float) GraphCtrl
					.getScaleValueFromRange(true, PeakVal);
		}

		// As with voltage, a step that would leave the range at zero or below is ignored.
		if ((scope.getM_CurrMagnitude() + (gARangeScale + ScaleValue)) > 0) {
			gARangeScale += ScaleValue;
		}
		scope.setM_CurrentPeak(scope.getM_CurrMagnitude() + gARangeScale);
		GraphCtrl.setYRangeVoltage(-scope.getM_CurrentPeak(),
				scope.getM_CurrentPeak());

		if (!Macros.deviceconnected) {
			drawView.invalidate();
			scaleView.invalidate();
		}
	}

	public void adownScaling(View v) {

		float PeakVal = scope.getM_CurrentPeak();
		float ScaleValue;

		float probeMax = GraphCtrl.getProbeMax();
		// Mirror of aupScaling: a probe maximum above 100 gives a step of +10%, e.g. ±800 A to
		// ±900 A for a 1000 A probe.
		if (probeMax > 100) {
			ScaleValue = (float) (0.1 * (probeMax));
		} else {
			ScaleValue = (float) GraphCtrl.getScaleValueFromRange(false,
					PeakVal);
		}
		if ((scope.getM_CurrMagnitude() + (gARangeScale + ScaleValue)) > 0) {
			gARangeScale += ScaleValue;
		}
		scope.setM_CurrentPeak(scope.getM_CurrMagnitude() + gARangeScale);
		GraphCtrl.setYRangeVoltage(-scope.getM_CurrentPeak(),
				scope.getM_CurrentPeak());

		if (!Macros.deviceconnected) {
			drawView.invalidate();
			scaleView.invalidate();
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (qa_live != null) {
			qa_live.dismiss();
		}

		if (qa_menu != null) {
			qa_menu.dismiss();
		}
		// The reconnect retry count is reset and the discovery register flag cleared on every
		// pause, whether or not a device is connected.
		scope.getDeviceConnect().retry = 0;

		// Clear the discovery register flag
		if (scope.getDeviceDiscovery().deviceDisc.isRegisterFlag()) {
			scope.getDeviceDiscovery().deviceDisc.setRegisterFlag(false);
		}

		// startNew makes onStart bind the static view references again when the screen returns.
		startNew = true;
		if (Macros.deviceconnected && !Macros.Shutdown_received) {
			byte receiveBuffer[];
			short dataLength;
			int Count2 = 70;
			OhcoParser.m_bMsgCancelReceived = false;
			MainActivity.doRun = false;

			// Both the flag and the pending post are cleared, so no queued BtRead runs while the
			// stop exchange uses the link.
			scope.getScopeHandler().removeCallbacks(BtRead);
			receiveBuffer = scope.getBt().sendStopLiveDataMsg(MainActivity.odin[MainActivity.device_scan]);
			dataLength = scope.getBt().receivedLength();

			// No reply to the stop message: the stream is marked not initialised, the user is told
			// the device is not responding, and the drain loop is skipped.
			if (dataLength == -1) {
				scopeInit = false;
				PopupMsgs.remote_device_not_responding(scopeContext);
				spinnerEditText.setText(Macros.Spinnerestore);
			} else {
				scope.getOhcop().parseData(receiveBuffer, dataLength);
				// Same drain as in the exit item, at most 71 reads. The socket stays open unless
				// BatteryLow.shutDownLive is set, so a later onResume can restart the stream on
				// it.
				while (!OhcoParser.m_bMsgCancelReceived && Count2 >= 0) {
					receiveBuffer = scope.getBt().btRead();
					dataLength = scope.getBt().receivedLength();
					Count2--;
					Log.v("count2 on stop live data", Integer.toString(Count2));
					if (dataLength == -1) {
						OhcoParser.m_bMsgCancelReceived = true;
					} else if (dataLength > 0) {
						scope.getOhcop().parseData(receiveBuffer, dataLength);
					}
				}
				if (BatteryLow.shutDownLive) {
					Log.v(TAG + ".onPause", "Close Socket Exit");
					scope.getBt().closesoc();
					Macros.deviceconnected = false;

				}
				// Parser counters are reset only when the cancel reply or a failed read ended the
				// loop; if all 71 reads pass first, they are left as they are.
				if (OhcoParser.m_bMsgCancelReceived) { // reset parser
					OhcoParser.m_bMsgCancelReceived = false;
					OhcoParser.m_BytesRemaining = 0;
					OhcoParser.m_BytesExtracted = 0;
					OhcoParser.m_Datasize = 0;
					OhcoParser.tempDataSize = 0;
					OhcoParser.m_bResetParser = true;
					Log.v(TAG + ".onPause", "Cancel message received");
					Log.i(TAG + ".onPause", "on Pause Called");
				}
			}
		} else {
			// Not connected, or a shutdown was received: only the connected flag is cleared and
			// nothing is sent.
			Macros.deviceconnected = false;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG + ".onResume", "Before onResume");
		MainActivity.prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		if (Macros.deviceconnected) {
			byte receiveBuffer[] = null;
			short dataLength;
			// A timeout of 1 is set before the waveform request. Any reply other than -1 marks the
			// stream initialised, is parsed, and starts polling at once. doRun must be set before
			// BtRead is posted, because BtRead does nothing while it is false.
			scope.getBt().timeout(1);
			receiveBuffer = scope
					.getBt()
					.sendWaveformReqMsg(
							MainActivity.odin[MainActivity.device_scan]);
			dataLength = scope.getBt().receivedLength();

			if (dataLength != -1) {
				scopeInit = true;
				scope.getOhcop().parseData(receiveBuffer, dataLength);
				MainActivity.doRun = true;

				scope.getScopeHandler().postDelayed(BtRead, 0);
				Log.i(TAG + ".onResume", "on Resume Called");
			} else {
				// No reply: the label is cleared, the user is told, and polling stays off.
				spinnerEditText.setText("");
				PopupMsgs.remote_device_not_responding(scopeContext);

			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// RESULT_OK keeps the parent screen open; see onActivityResult.
		setResult(RESULT_OK);
		finish();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();

		if (startNew == true) {
			startNew = false;
			scopeProgressDialog = new ProgressDialog(this);
			headerLayout = findViewById(R.id.header);
			spinner = (NoDefaultSpinner) headerLayout.findViewById(R.id.spinner);
			spinnerEditText = (EditText) headerLayout
					.findViewById(R.id.spinner_edit);
		}

		// Battery warning flags are reset, and the shared receiver is registered for battery and
		// shutdown broadcasts on every start. onStop unregisters it, so the two calls must stay
		// paired.
		BatteryLow.BatteryChargeFlag = false;
		BatteryLow.BatteryExitFlag = false;
		BatteryLow.onetime_Btrywrng = true;
		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(
				"android.intent.action.ACTION_SHUTDOWN"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		killState = savedInstanceState;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onPause ends the reconnect after its current attempt; one still running is cancelled
		// here so that it does not end on a screen that is gone.
		scope.getDeviceConnect().reconnectTask.cancel(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(BatteryLow.ShutdownReceiver);
	}

	// ==================Plots the Graph ==================
	class DrawView extends View {
		Paint paint = new Paint();
		Paint dashpaint = new Paint();
		/**
		 * The dash pattern is 5 px on and 2 px off with phase 1, used for the zero line.
		 */
		DashPathEffect dashPath = new DashPathEffect(new float[] { 5, 2 }, 1);

		public DrawView(Context context) {
			super(context);
			paint.setColor(Color.BLACK);
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			double rounded_max;
			double rounded_Amax;
			Log.i(TAG + ".onDraw", "on Draw Called");
			paint.setAntiAlias(true);
			paint.setTextSize(22);
			// The X range 0..425 is set again on every draw.
			GraphCtrl.setXRange(0, 425);

			// Code for setting peak vertical axis value on initialisation of scope screen
			if (scope.isScopeViewDetailsPlotted()) {
				scope.setmPlotDetailsScopeViewDetailsVoltVal((int) (OhcoParser.m_NomVoltage));
				scope.setmPlotDetailsScopeViewDetailsCurrentVal((int) GraphCtrl.getProbeMax());
				scope.setScopeViewDetailsPlotted(false);
			}

			// Base magnitudes are 1.5 × nominal voltage and 0.8 × probe maximum, truncated to int;
			// e.g. 230 V gives 345 and a 100 A probe gives 80. A result of zero is raised to 1.
			scope.setM_VoltMagnitude((int) (1.5 * scope.getmPlotDetailsScopeViewDetailsVoltVal()));
			scope.setM_CurrMagnitude((int) (0.80 * scope.getmPlotDetailsScopeViewDetailsCurrentVal()));

			if (scope.getM_VoltMagnitude() == 0) {
				scope.setM_VoltMagnitude(1);
			}

			if (scope.getM_CurrMagnitude() == 0) {
				scope.setM_CurrMagnitude(1);
			}

			// The voltage peak is updated only while base plus offset stays positive; otherwise
			// the last peak is kept. The current peak is always updated.
			if ((scope.getM_VoltMagnitude() + gVRangeScale) > 0) {
				scope.setM_VoltagePeak(scope.getM_VoltMagnitude() + gVRangeScale);
			}
			scope.setM_CurrentPeak(scope.getM_CurrMagnitude() + gARangeScale);
			// Set the vertical scale range
			GraphCtrl.setYRangeVoltage(-scope.getM_VoltagePeak(),
					scope.getM_VoltagePeak());
			GraphCtrl.setYRangeCurrent(-scope.getM_CurrentPeak(),
					scope.getM_CurrentPeak());
			rounded_max = scope.getM_VoltagePeak();
			GraphCtrl.getCurTextLengthInPixels(paint,
					Double.toString(rounded_max));
			rounded_Amax = scope.getM_CurrentPeak();
			GraphCtrl.getCurTextLengthInPixels(paint,
					Double.toString(rounded_Amax));

			// Draws rectangular graph on scope screen
			paint.setColor(Color.BLACK);
			paint.setStyle(Style.STROKE);
			// Plot frame: x runs 35..560, which is 525 px wide (the width passed to
			// plotScopeData), and y runs 0..660, with the zero line at its middle, y 330.
			canvas.drawRect(35, 0, 560, 660, paint);
			// Scale strings are the integer peaks, with a minus sign prefixed for the minimum,
			// e.g. "345" and "-345"; plotScopeData receives them as text.
			scope.setVoltScaleMax(Integer.toString(scope.getM_VoltagePeak()));
			scope.setVoltScaleMin("-" + scope.getVoltScaleMax());
			scope.setCurrentScaleMax(Integer.toString(scope.getM_CurrentPeak()));
			scope.setCurrentScaleMin("-" + scope.getCurrentScaleMax());
			// Axis labels are drawn on a canvas turned -90°, where a point (x, y) lands on screen
			// at (y, -x). So "0" at (-330, 30) sits at screen (30, 330) beside the zero line, and
			// Vmin sits at the bottom, y 660. Vmax starts at screen y = 12 × length + 5 (e.g. 53
			// for "345V") and reads upward. Current labels use 585, right of the frame, and
			// rotate(90) restores the canvas.
			canvas.rotate(-90);
			String Vmin = scope.getVoltScaleMin() + "V";
			String Vmax = scope.getVoltScaleMax() + "V";
			canvas.drawText("0", -330, 30, paint);
			canvas.drawText(Vmin, -660, 30, paint);
			canvas.drawText(Vmax, ((Vmax.length() * -12) - 5) + 0, 30, paint);
			String Amin = scope.getCurrentScaleMin() + "A";
			String Amax = scope.getCurrentScaleMax() + "A";

			canvas.drawText(Amin, -660, 585, paint);
			canvas.drawText(Amax, ((Amax.length() * -12) - 5) + 0, 585, paint);
			canvas.rotate(90);

			// Draws dotted zero line for horizontal axis
			dashpaint.setColor(Color.BLACK);
			dashpaint.setPathEffect(dashPath);
			dashpaint.setStrokeWidth(1);
			canvas.drawLine(35, 330, 560, 330, dashpaint);

			// Plots the data on the canvas i.e each Vphase data
			MainActivity.updateUIFromPreferences();
			if (Macros.Phase_selection[0] && Macros.deviceconnected)// V1
			{
				paint.setColor(Color.BLACK);
				GraphCtrl
						.plotScopeData(canvas, paint, m_PointV1, 35, 660, scope.getVoltScaleMax(),
								scope.getVoltScaleMin(),
								525.0F);

			}
			MainActivity.updateUIFromPreferences();
			if (Macros.Phase_selection[1] && Macros.deviceconnected)// V2
			{
				paint.setColor(Color.RED);

				GraphCtrl
						.plotScopeData(canvas, paint, m_PointV2, 35, 660, scope.getVoltScaleMax(),
								scope.getVoltScaleMin(),
								525.0F);
			}
			MainActivity.updateUIFromPreferences();
			if (Macros.Phase_selection[2] && Macros.deviceconnected)// V3
			{
				paint.setColor(Color.BLUE);
				GraphCtrl
						.plotScopeData(canvas, paint, m_PointV3, 35, 660, scope.getVoltScaleMax(),
								scope.getVoltScaleMin(),
								525.0F);

			}
			MainActivity.updateUIFromPreferences();
			if (Macros.Phase_selection[3] && Macros.deviceconnected)// VN
			{
				paint.setColor(Color.DKGRAY);
				GraphCtrl
						.plotScopeData(canvas, paint, m_PointVN, 35, 660, scope.getVoltScaleMax(),
								scope.getVoltScaleMin(),
								525.0F);

			}
			MainActivity.updateUIFromPreferences();
			// VG data plot
			if (Macros.Phase_selection[4] && Macros.deviceconnected)// VG
			{
				paint.setColor(Color.GREEN);
				GraphCtrl
						.plotScopeData(canvas, paint, m_PointVG, 35, 660, scope.getVoltScaleMax(),
								scope.getVoltScaleMin(),
								525.0F);

			}
			// Iphase data plot
			MainActivity.updateUIFromPreferences();
			if (Macros.Phase_selection[5] && Macros.deviceconnected)// I1
			{
				paint.setColor(Color.BLACK);
				GraphCtrl
						.plotScopeData(canvas, paint, m_PointI1, 35, 660,
								scope.getCurrentScaleMax(),
								scope.getCurrentScaleMin(),
								525.0F);

			}
			MainActivity.updateUIFromPreferences();
			if (Macros.Phase_selection[6] && Macros.deviceconnected)// I2
			{
				paint.setColor(Color.RED);
				GraphCtrl
						.plotScopeData(canvas, paint, m_PointI2, 35, 660,
								scope.getCurrentScaleMax(),
								scope.getCurrentScaleMin(),
								525.0F);

			}
			MainActivity.updateUIFromPreferences();
			if (Macros.Phase_selection[7] && Macros.deviceconnected)// I3
			{
				paint.setColor(Color.BLUE);
				GraphCtrl
						.plotScopeData(canvas, paint, m_PointI3, 35, 660,
								scope.getCurrentScaleMax(),
								scope.getCurrentScaleMin(),
								525.0F);

			}
			MainActivity.updateUIFromPreferences();
			// IN data plot
			if (Macros.Phase_selection[8] && Macros.deviceconnected)// IN
			{
				paint.setColor(Color.DKGRAY);
				GraphCtrl
						.plotScopeData(canvas, paint, m_PointIN, 35, 660,
								scope.getCurrentScaleMax(),
								scope.getCurrentScaleMin(),
								525.0F);

			}
			MainActivity.updateUIFromPreferences();
			if (Macros.Phase_selection[9] && Macros.deviceconnected)// IG
			{
				paint.setColor(Color.GREEN);
				GraphCtrl
						.plotScopeData(canvas, paint, m_PointIG, 35, 660,
								scope.getCurrentScaleMax(),
								scope.getCurrentScaleMin(),
								525.0F);

			}
			MainActivity.updateUIFromPreferences();
			// The paint is left black for the next draw.
			paint.setColor(Color.BLACK);

		}
	}

	// Format values for horizontal scaling
	class ScaleView extends View {
		Paint paint = new Paint();

		public ScaleView(Context context) {
			super(context);
			paint.setColor(Color.BLACK);
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			paint.setAntiAlias(true);
			paint.setTextSize(20);
			String TimeStr;
			float XCoord10ms;
			float TimeInMS = 1;
			String UnitStr = "ms";
			int MiliSec = 0;
			int XRange = 35;
			// The 10 ms label spacing follows the measured frequency. The period in ms is 1000 / f
			// and the spacing is 3200 / period px, i.e. 3.2 px per Hz: 160 px at 50 Hz, 192 px at
			// 60 Hz. Below 6 V RMS on the first meter entry, outside 45..91 Hz, or with no device,
			// a fixed 200 px is used.
			if (Macros.deviceconnected) {
				if (scope.getOhcop().m_Frequency > 0)
					TimeInMS = 1f / scope.getOhcop().m_Frequency * 1000f;
				if (OhcoParser.m_MeterData[0].RMSVolt < 6
						|| scope.getOhcop().m_Frequency > 91
						|| scope.getOhcop().m_Frequency < 45) {
					XCoord10ms = 200.0f;
				} else {
					XCoord10ms = (((2000 + (1200f)) / TimeInMS));
				}
			} else {
				XCoord10ms = 200.0f;
			}
			// =========Print Time=============
			TimeStr = Integer.toString(MiliSec);
			TimeStr += UnitStr;
			canvas.drawText(TimeStr, XRange, 30, paint);
			// The 10 ms label sits 30 px before the first spacing step. At 50 Hz the labels land
			// at x 35, 165, 325 and 485, so 30 ms is drawn.
			XRange += (int) (XCoord10ms - 30);
			TimeStr = Integer.toString(MiliSec + 10);
			TimeStr += UnitStr;
			canvas.drawText(TimeStr, XRange, 30, paint);
			XRange += (int) XCoord10ms;
			MiliSec = 20;
			TimeStr = Integer.toString(MiliSec);
			TimeStr += UnitStr;
			// 20 ms is drawn below 80 Hz or with the fixed spacing. 30 ms is drawn only below 55
			// Hz, and only where it starts inside the frame: the fixed spacing puts it at x 605.
			if (scope.getOhcop().m_Frequency < 80 || XCoord10ms == 200) {
				canvas.drawText(TimeStr, XRange, 30, paint);
			}
			XRange += (int) XCoord10ms;
			MiliSec = 30;
			TimeStr = Integer.toString(MiliSec);
			TimeStr += UnitStr;
			if (scope.getOhcop().m_Frequency < 55 && XRange < 560) {
				canvas.drawText(TimeStr, XRange, 30, paint);
			}

		}
	}

}
