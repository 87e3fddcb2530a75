/*
 * Shows live current readings from a Bluetooth measuring device on four custom views: a phasor
 * diagram, a meter panel, a scope trace and a time scale below the scope. onResume sends a
 * live-data request and posts the BtRead runnable on the Current bean's handler. BtRead reads one
 * reply per run, feeds it to the shared parser, redraws the views after each full frame and
 * reposts itself every 10 ms. On a failed read it hands over to the reconnect helper instead.
 * onPause and the Exit menu item stop polling, send a stop-live-data message and drain replies
 * until the parser reports the cancel message; the parser counters are then reset. The drawing
 * code reads static parser state (OhcoParser, Macros, MainActivity), so values are valid only
 * after a reply has been parsed.
 */
package com.syrirel.live_dataActivities;

import static java.lang.Math.atan2;
import static java.lang.Math.sqrt;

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
import android.view.View.OnClickListener;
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
import com.syrirel.beans.live.Current;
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
import com.syrirel.view_logic.PopupMsgs;
import com.syrirel.view_logic.QuickAction;
import com.syrirel.view_logic.TopExceptionHandler;

import java.util.Locale;

/**
 * REQUEST_ENABLE_BT and TwoPI are used unqualified below and are not members of Activity, so they
 * come from FPVConstants.
 */
public class CurrentActivity extends Activity implements FPVConstants {

	/**
	 * Set in the constructor and passed to the discovery, connect, shutdown and popup helpers
	 * wherever they need a Context.
	 */
	public Context currentContext = null;

	private MeterView meterview;
	private ScopeView scopeview;
	private DrawView drawView;
	private ScaleView scaleview;

	/**
	 * These fields hold the array objects that OhcoParser owns when this activity is constructed.
	 * ScopeView plots whatever the parser has written into those same arrays: I1, I2 and I3 are
	 * phase indices 5–7, and N and G are phase indices 8 and 9.
	 */
	private OhcoCommonHeader.MECPoint[] m_PointI1 = null;
	private OhcoCommonHeader.MECPoint[] m_PointI2 = null;
	private OhcoCommonHeader.MECPoint[] m_PointI3 = null;
	private OhcoCommonHeader.MECPoint[] m_PointI4 = null;
	private OhcoCommonHeader.MECPoint[] m_PointI5 = null;

	/**
	 * The scope frame is 553 px wide (560 - 7), and its dashed centre line lies at y 170 ((0 +
	 * 340) / 2).
	 */
	private final int SCOPE_LEFT = 7;
	private final int SCOPE_TOP = 0;
	private final int SCOPE_RIGHT = 560;
	private final int SCOPE_BOTTOM = 340;
	private final int SCOPE_WIDTH = (SCOPE_RIGHT - SCOPE_LEFT);
	private final int SCOPE_MID = (SCOPE_TOP + SCOPE_BOTTOM) / 2;

	/**
	 * These widgets are static and shared. onStart rebuilds the progress dialog and looks up the
	 * spinner views again after onPause has set startNew.
	 */
	public static ProgressDialog c_progressDialog;
	public static NoDefaultSpinner spinner;
	public static EditText spinner_edit;
	public static ArrayAdapter<CharSequence> adapterForSpinner;
	private final String TAG = "CurrentActivity";

	// Variable declaration for live data screen
	public static OhcoCommonHeader OHCO_obj;

	/**
	 * These are scratch objects. plotPhasor and plotCurrentPhasorData allocate fresh ones on every
	 * draw.
	 */
	public static OhcoCommonHeader.Lpoint[] aptPoly = new OhcoCommonHeader.Lpoint[3];
	public static OhcoCommonHeader.Lpoint testdat;
	public static OhcoCommonHeader.Dpoint[] Pointdat = new OhcoCommonHeader.Dpoint[8];
	public static OhcoCommonHeader.Dpoint testdata;
	private QuickAction qa_live;
	private QuickAction qa_menu;
	private Bundle killState;
	/**
	 * Set in onPause and consumed once in the next onStart.
	 */
	private boolean startNew;
	/**
	 * Set true once the device has answered the power-settings or live-data request. It is handed
	 * to the discovery and connect helpers as their init flag.
	 */
	public static boolean cinit = false;
	/**
	 * While this flag is true, the first full frame or failed read in BtRead dismisses the connect
	 * progress dialog and clears the flag.
	 */
	public static boolean c_progressflag = false;
	private AlertDialog toolsdialog;
	/**
	 * This bean holds the Bluetooth link, the parser, the discovery and connect helpers, the
	 * handlers, and the scope's min/max labels that ScaleView writes and ScopeView reads.
	 */
	private Current current = null;

	/**
	 * Runs before onCreate, so the parser arrays must already exist when the activity is
	 * instantiated.
	 */
	public CurrentActivity() {
		currentContext = this;
		m_PointI1 = OhcoParser.m_PointI1;
		m_PointI2 = OhcoParser.m_PointI2;
		m_PointI3 = OhcoParser.m_PointI3;
		m_PointI4 = OhcoParser.m_PointIN;
		m_PointI5 = OhcoParser.m_PointIG;
		current = new Current();
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		// Request code 0 starts the same spinner-plus-discovery sequence as the Search entry uses
		// when Bluetooth is already on. Request code 1 is used for every child screen started
		// here: a child that returns RESULT_CANCELED also finishes this screen, so cancelling
		// travels back up the chain.
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case Activity.RESULT_OK:
				c_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				c_progressDialog.setMessage(getString(R.string.Searching_new_devices___));
				c_progressDialog.setCancelable(false);
				c_progressDialog.show();
				current.getDeviceDiscovery().StartDiscovery(BluetoothAdapter.getDefaultAdapter(), currentContext);
				break;
			default:
				break;
			}
			break;

		case 1:
			if (resultCode == Activity.RESULT_CANCELED) {
				finish();
			}
			break;
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.current);

		Log.i("CurrentActivity.onCreate", "onCreate method called");
		// This handler is installed for the whole process, not just this screen.
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(currentContext));
		spinner = (NoDefaultSpinner) findViewById(R.id.spinner);
		// BtRead only reads and reposts while this flag is true.
		MainActivity.doRun = true;
		// Drop-down row 0 holds the "Select" prompt and is drawn in the title colour; every other
		// row is drawn in white.
		adapterForSpinner = new ArrayAdapter<CharSequence>(this, R.layout.custom_spinner) {
			/* For the background image */
			public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
				final View v = super.getDropDownView(position, convertView, parent);
				if (position == 0) {
					v.setBackgroundColor(getResources().getColor(R.color.Title_blue));
				} else {
					v.setBackgroundColor(getResources().getColor(R.color.white));
				}
				return v;
			}
		};
		adapterForSpinner.setDropDownViewResource(R.layout.search_spinner);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		final ImageView img_btn = (ImageView) findViewById(R.id.image_VA_phase_selection);

		img_btn.setImageResource(R.xml.current);
		spinner_edit = (EditText) findViewById(R.id.spinner_edit);
		spinner_edit.setEnabled(false);
		spinner_edit.setInputType(InputType.TYPE_NULL);

		if (!adapterForSpinner.isEmpty()) {
			adapterForSpinner.clear();
		}
		// The adapter rows are fixed: position 0 is the prompt, 1 is Search, and each row from 2
		// on is a known device. A device at adapter position p is therefore device index p - 2;
		// for example, position 4 is Odindevice[2].
		adapterForSpinner.add(getString(R.string.Select_Your_Choice));
		adapterForSpinner.add(getString(R.string.Search_New_Devices___));
		for (int i = 0; i < MainActivity.device_count; i++) {
			adapterForSpinner.add(MainActivity.Odindevice[i]);
			// This runs inside the loop, so the saved device name is restored only when at least
			// one device is known.
			spinner_edit.setText(Macros.Spinnerestore);
		}
		spinner.setAdapter(adapterForSpinner);
		c_progressDialog = new ProgressDialog(this);
		spinner.setAdapter(adapterForSpinner);

		final AdapterView.OnItemSelectedListener spinnerListener = new MyOnItemSelectedListener(this, adapterForSpinner);
		spinner.setOnItemSelectedListener(spinnerListener);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// dispcount is reset on every selection. Choosing a device row also records its name
			// for later restoring and stores its device index in device_scan.
			public void onItemSelected(final AdapterView<?> parent, final View selectedItemView, final int pos, final long id) {

				final String actstring = getString(R.string.Search_New_Devices___);
				final String teststring = parent.getItemAtPosition(pos).toString();
				MainActivity.dispcount = 0;
				if (pos > 1) {
					spinner_edit.setText(teststring);
					Macros.Spinnerestore = teststring;
					MainActivity.device_scan = pos - 2;
				}
				// The Search row stops polling and clears stopconnect. It then either asks the
				// user to turn Bluetooth on, with the answer arriving in onActivityResult, or
				// starts discovery straight away. Setting the selection back to 0 lets the same
				// row be picked again. The pos 0 pass that this can cause does not reconnect,
				// because stopconnect has just been cleared.
				if (teststring.equals(actstring)) {
					MainActivity.doRun = false;
					Macros.stopconnect = false;
					final Context context = currentContext;
					spinner_edit.setText("");
					final String actname = "CurrentActivity";
					current.getDeviceDiscovery().deviceDisc.setDeviceInit(cinit);
					current.getDeviceDiscovery().searchDevice(pos, context, actname);
					final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
					if (btAdapter == null) {
						Log.v("CurrentActivity.onCreate", "Bluetooth NOT available on this device, nothing to do...");
					} else {
						if (!btAdapter.isEnabled()) {
							// if Bluetooth is disabled make it enabled.
							final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
							startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
						} else {
							c_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							c_progressDialog.setMessage(getString(R.string.Searching_new_devices___));
							c_progressDialog.setCancelable(false);
							c_progressDialog.show();
							current.getDeviceDiscovery().StartDiscovery(btAdapter, currentContext);
						}
					}
					spinner.setSelection(0);
				} else if (pos == 0) {
					Log.v("CurrentActivity.onCreate", "Dismiss the dropdown of spinner");
					/*
					 * If user dismiss the dialog then connect to last paired
					 * device
					 */
					if (Macros.stopconnect) {
						current.getDeviceConnect().connectDevice(currentContext, "CurrentActivity", BtRead, true);
						Macros.stopconnect = false;
					}
				} else if (!teststring.startsWith("Search New Devices...")) {
					final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
					if (!btAdapter.isEnabled()) {
						btAdapter.enable();
					}
					Macros.stopconnect = true;
					if (current.getPos1() == pos) {
						current.setCount(current.getCount() + 1);
					} else {
						current.setCount(0);
					}
					current.getDeviceConnect().deviceConnect.setGlobalSpinnerPos(pos);
					current.getDeviceConnect().deviceConnect.setDeviceInit(cinit);
					current.getDeviceConnect().deviceConnect.setProgressFlag(c_progressflag);
					spinner.setSelection(0);
					current.setPos1(pos);
				}
			}

			public void onNothingSelected(final AdapterView<?> parent) {
				// do nothing

			}
		});

		// The power-settings request is sent synchronously here. Only a 164-byte reply is parsed,
		// which sets the phase layout and marks the device as initialised; any other length is
		// ignored.
		if (PasswordProtectionActivity.passwordProtection && Macros.deviceconnected) {
			// Send message to check the type of phase
			byte[] response = current.getBt().sendPowerSettingsReqMsg(MainActivity.odin[MainActivity.device_scan]);
			short dataLength = current.getBt().receivedLength();
			if (dataLength == 164) {
				MainActivity.doRun = true;
				current.getOhcop().parseData(response, dataLength);
				cinit = true;
			}
		}

		// Each view is added to its container from the layout. The views redraw only when
		// invalidated, which BtRead does after each full frame and the shutdown confirmation also
		// does.
		drawView = new DrawView(this);
		drawView.setBackgroundColor(Color.WHITE);
		final RelativeLayout parentContainer = (RelativeLayout) findViewById(R.id.Phasor_rect);
		parentContainer.addView(drawView);

		meterview = new MeterView(this);
		meterview.setBackgroundColor(Color.WHITE);
		final RelativeLayout MeterContainer = (RelativeLayout) findViewById(R.id.Meter_rect);
		MeterContainer.addView(meterview);

		scopeview = new ScopeView(this);
		scopeview.setBackgroundColor(Color.WHITE);
		final RelativeLayout ScopeContainer = (RelativeLayout) findViewById(R.id.Scope_rect);
		ScopeContainer.addView(scopeview);

		scaleview = new ScaleView(this);
		scaleview.setBackgroundColor(Color.WHITE);
		final RelativeLayout ScaleContainer = (RelativeLayout) findViewById(R.id.Scope_scale);
		ScaleContainer.addView(scaleview);

		// Every navigation item uses request code 1, so a child that returns RESULT_CANCELED also
		// closes this screen through onActivityResult.
		final ActionItem scope = new ActionItem();
		scope.setTitle(getString(R.string.Scope));

		scope.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent intent = new Intent(CurrentActivity.this, ScopeActivity.class);
				startActivityForResult(intent, 1);

			}
		});

		final ActionItem meter = new ActionItem();
		meter.setTitle(getString(R.string.Meter));
		meter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent intent = new Intent(CurrentActivity.this, MeterActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		final ActionItem phasor = new ActionItem();
		phasor.setTitle(getString(R.string.Phasor));
		phasor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent intent = new Intent(CurrentActivity.this, PhasorActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		final ActionItem harmonics = new ActionItem();
		harmonics.setTitle(getString(R.string.Harmonics));
		harmonics.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent intent = new Intent(CurrentActivity.this, HarmonicsActivity.class);
				startActivityForResult(intent, 1);

			}
		});

		final ActionItem trend = new ActionItem();
		trend.setTitle(getString(R.string.Trend));
		trend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent intent = new Intent(CurrentActivity.this, TrendActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		final ActionItem home = new ActionItem();
		home.setTitle(getString(R.string.Home));
		home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent intent = new Intent(CurrentActivity.this, MainActivity.class);
				startActivityForResult(intent, 1);

			}
		});

		// A new QuickAction is built on each click, anchored to the clicked view. qa_live stays
		// set so that onPause can dismiss it.
		final TextView btn1 = (TextView) findViewById(R.id.slideHandle_LiveButton);
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				/* creates a QuickAction based on the clicked view */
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

		// toolsdialog is assigned only here. showInternalMemory, showSdMemory, showShutDown and
		// showEraseMemory all dismiss it, so they rely on this item having been opened first.
		final ActionItem tools = new ActionItem();
		tools.setTitle(getString(R.string.Tools));

		tools.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(CurrentActivity.this);
				final View view = LayoutInflater.from(currentContext).inflate(R.layout.custom_tools, null);

				toolsdialog = builder.create();

				toolsdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				// The dialog is placed at x 100, y 300, and is sized to 400 × 350 once it is
				// showing.
				final WindowManager.LayoutParams WMLP = toolsdialog.getWindow().getAttributes();
				WMLP.x = 100;
				WMLP.y = 300;

				toolsdialog.setButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
						toolsdialog.dismiss();
					}
				});
				toolsdialog.getWindow().setAttributes(WMLP);
				toolsdialog.setView(view);
				toolsdialog.show();
				toolsdialog.getWindow().setLayout(400, 350);

			}
		});

		final ActionItem setup = new ActionItem();
		setup.setTitle(getString(R.string.A_1750_Setup));

		setup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent intent = new Intent(CurrentActivity.this, SetupActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		final ActionItem exit = new ActionItem();
		exit.setTitle(getString(R.string.Exit));

		// On Yes, a connected device is told to stop live data. The reply and up to 71 further
		// reads are parsed until the parser sets m_bMsgCancelReceived; a -1 read length is treated
		// the same way, which ends the loop. The socket is then closed and the parser's byte
		// counters are cleared so the next session starts on a clean frame. The device is marked
		// disconnected in every case before the screen finishes.
		exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				final AlertDialog.Builder alertbox = new AlertDialog.Builder(CurrentActivity.this);
				alertbox.setIcon(R.drawable.harald);
				alertbox.setTitle("PowerView");
				alertbox.setMessage(CurrentActivity.this.getString(R.string.Are_you_sure_to_exit_Power_View));
				alertbox.setPositiveButton(CurrentActivity.this.getString(R.string.Yes), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();

						if (Macros.deviceconnected) {

							OhcoParser.m_bMsgCancelReceived = false;
							MainActivity.doRun = false;
							byte[] response = current.getBt().sendStopLiveDataMsg(MainActivity.odin[MainActivity.device_scan]);
							short dataLength = current.getBt().receivedLength();
							if (dataLength != -1) {
								current.getOhcop().parseData(response, dataLength);
							}

							// With count2 starting at 70 and the loop running while count2 >= 0,
							// at most 71 reads are made after the first reply.
							int count2 = 70;
							while ((!OhcoParser.m_bMsgCancelReceived) && count2 >= 0) {
								response = current.getBt().btRead();
								dataLength = current.getBt().receivedLength();
								count2--;
								Log.v("count2 on stop live data", Integer.toString(count2));
								if (dataLength == -1) {
									OhcoParser.m_bMsgCancelReceived = true;
								} else if (dataLength > 0) {
									current.getOhcop().parseData(response, dataLength);
								}
							}
							current.getBt().closesoc();
							OhcoParser.m_bMsgCancelReceived = false;
							OhcoParser.m_BytesRemaining = 0;
							OhcoParser.m_BytesExtracted = 0;
							OhcoParser.m_Datasize = 0;
							OhcoParser.tempDataSize = 0;
							OhcoParser.m_bResetParser = true;
							Log.i("CurrentActivity.exit", "Cancel message received");
							Macros.clocktimezone = true;
						}
						Macros.deviceconnected = false;
						Macros.Application_start = true;
						finish();
					}
				});

				alertbox.setNegativeButton(CurrentActivity.this.getString(R.string.No), new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
					}
				});
				final AlertDialog alertDialog = alertbox.create();
				alertDialog.show();
				alertDialog.getWindow().setLayout(500, 300);
			}
		});

		// The menu popup holds tools, setup and exit. qa_menu stays set so that onPause,
		// showSdMemory and showShutDown can dismiss it.
		final TextView btn2 = (TextView) findViewById(R.id.slideHandle_MenuButton);
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {

				/* creates a QuickAction based on the clicked view */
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
	 * These show methods take a View, so they can serve as click handlers. Each starts its screen
	 * with request code 1, so a cancelled child closes this screen.
	 */
	public void showScopeActivity(final View view) {
		final Intent intent = new Intent(this, ScopeActivity.class);
		startActivityForResult(intent, 1);

	}

	public void showPhasorActivity(final View view) {
		final Intent intent = new Intent(this, PhasorActivity.class);
		startActivityForResult(intent, 1);

	}

	public void showMeterActivity(final View view) {
		final Intent intent = new Intent(this, MeterActivity.class);
		startActivityForResult(intent, 1);

	}

	/**
	 * The voltage flag is set and the current flag cleared before MainActivity opens.
	 */
	public void showVAPhaseSelectionActivity(final View view) {
		Macros.bvoltselecetd = true;
		Macros.bcurrentselecetd = false;
		final Intent intent = new Intent(this, MainActivity.class);
		startActivityForResult(intent, 1);

	}

	public void showAnnotateActivity(final View v) {
		final Intent intent = new Intent(this, AnnotationActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * Confirming the dialog stops polling, resets the connect retry count and copies the
	 * snapshot-request flag into the bean. SnapShotLive then receives the bean's handler and
	 * BtRead, so live reading can be continued after the snapshot.
	 */
	public void showSnapshotActivity(final View v) {
		if (Macros.deviceconnected) {
			Log.i("SnapshotActivity", "Show Snapshot Activity called");
			final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			alertbox.setMessage(getString(R.string.Snapshot_Acquired));
			alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
					MainActivity.doRun = false;
					final String activity = "CurrentActivity";
					current.getDeviceConnect().retry = 0;

					current.setSnapshotRequestReceived(current.getSnapshotObject().getSnapshot_Request_received());
					final SnapShotLive snapshotLive = new SnapShotLive();
					snapshotLive.callSnapshot(currentContext, current.getCurrentHandler(), BtRead, activity);
					dialog.dismiss();
				}
			});
			final AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500, 300);
		} else {
			PopupMsgs.remote_device_not_connected(this);
			spinner_edit.setText("");
		}
	}

	/**
	 * Help opens whether or not a device is connected. Without a connection, the "not connected"
	 * message is shown first and help opens when the user presses OK.
	 */
	public void showHelpActivity(final View v) {
		if (Macros.deviceconnected) {
			final String Activity_name = "CurrentActivity";
			final Intent intent = new Intent(this, HelpActivity.class);
			intent.putExtra("HelpActivity", Activity_name);
			startActivityForResult(intent, 1);
		} else {
			final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			alertbox.setMessage(getString(R.string.Remote_device_not_connected));
			alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
					dialog.dismiss();
					spinner_edit.setText("");
					final String Activity_name = "CurrentActivity";
					final Intent intent = new Intent(CurrentActivity.this, HelpActivity.class);
					intent.putExtra("HelpActivity", Activity_name);
					startActivityForResult(intent, 1);
				}
			});
			final AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500, 300);
		}
	}

	public void showInternalMemory(final View v) {
		toolsdialog.dismiss();
		final Intent intent = new Intent(this, InternalMemoryActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * This screen is started with startActivity rather than for a result, so its outcome never
	 * reaches onActivityResult and cannot close this screen.
	 */
	public void showSdMemory(final View v) {
		qa_menu.dismiss();
		toolsdialog.dismiss();
		// Show the SD memory screen if device is connected
		if (Macros.deviceconnected) {
			final String Activity_name = "CurrentActivity";
			final Intent intent = new Intent(this, SdMemoryActivity.class);
			intent.putExtra("SD_Memory", Activity_name);
			startActivity(intent);
		} else// if no device is connected then display the remote device not
		// connect popup.
		{
			final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			alertbox.setMessage(getString(R.string.Remote_device_not_connected));
			alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
					dialog.dismiss();
					spinner_edit.setText("");
					final String Activity_name = "CurrentActivity";
					final Intent intent = new Intent(CurrentActivity.this, SdMemoryActivity.class);
					intent.putExtra("SD_Memory", Activity_name);
					startActivity(intent);
				}
			});
			final AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500, 300);
		}
	}

	/**
	 * The shutdown runnable is posted with zero delay, so it runs on the shutdown handler's looper
	 * after this click returns. The snapshot flag is copied back and all four views are
	 * invalidated so they redraw.
	 */
	public void showShutDown(final View v) {
		qa_menu.dismiss();
		toolsdialog.dismiss();
		if (Macros.deviceconnected) {
			final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			alertbox.setMessage(Html.fromHtml(getResources().getString(R.string.Are_you_sure_you_want_to_shut_down_this_1750)));
			alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
					final Runnable shutdown = current.getShutDownObject().shutDown(currentContext,
							current.isSnapshotRequestReceived());
					current.getShutdownHandler().postDelayed(shutdown, 0);
					current.setSnapshotRequestReceived(current.getShutDownObject().getSnapshot_Request_received());
					scopeview.invalidate();
					meterview.invalidate();
					drawView.invalidate();
					scaleview.invalidate();
					spinner_edit.setText("");
					dialog.dismiss();
				}
			});
			alertbox.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
					dialog.dismiss();
				}
			});
			final AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500, 300);
		} else {
			spinner_edit.setText("");
			PopupMsgs.remote_device_not_connected(this);
		}

	}

	public void showEraseMemory(final View v) {
		toolsdialog.dismiss();
		final Intent intent = new Intent(this, EraseMemoryActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the front and removes the
	 * activities above it. This screen then finishes itself.
	 */
	public void closeActivity(View v) {
		final Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	// Live Data Screen coding.
	class DrawView extends View {
		Paint paint = new Paint();

		public DrawView(final Context context) {
			super(context);
			paint.setColor(Color.BLACK);
		}

		@Override
		public void onDraw(final Canvas canvas) {
			super.onDraw(canvas);
			plotPhasor(canvas, paint);
			plotCurrentPhasorData(canvas, paint);
		}
	}

	/**
	 * Meter rows are phase indices 5–9, which map to m_MeterData[0..4]. The first loop finds the
	 * widest "value A" string among the selected phases so that every row starts at the same x: 60
	 * when that width exceeds 8 characters, otherwise 85. For example, "1234.5 A" is 8 characters
	 * and starts at 85, while "12345.6 A" is 9 characters and starts at 60.
	 */
	class MeterView extends View {
		Paint paint = new Paint();

		public MeterView(final Context context) {
			super(context);
			paint.setColor(Color.BLACK);
		}

		@Override
		public void onDraw(final Canvas canvas) {

			super.onDraw(canvas);

			int meter_text_Top = 41;
			String TextString;
			final int Left_data = 95;
			final int i = Left_data + 70;

			int maxLength = 0;

			for (int phaseIndex = 5; phaseIndex < 10; phaseIndex++) {
				if (Macros.Phase_selection[phaseIndex]) {
					final int j = phaseIndex - 5;

					final String str_Current = String.format(Locale.US, "%3.1f", OhcoParser.m_MeterData[j].RMSCurrent);
					final String str_AmpsUnit = str_Current + " " + "A";
					maxLength = Math.max(maxLength, str_AmpsUnit.length());

				}

			}

			// border with rectangle

			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2.0f);
			// The frame is drawn even when no device is connected; the readings below are drawn
			// only while connected.
			canvas.drawRect(-1, 1, 250, 280, paint);
			paint.setStrokeWidth(1.0f);
			paint.setTextSize(25);
			paint.setStyle(Paint.Style.FILL);

			if (Macros.deviceconnected) {

				// Each selected phase takes the next row. Rows start at y 41 and step by 40, so
				// five rows end at y 201, above the frequency line at 270.
				for (int phaseIndex = 5; phaseIndex <= 9; phaseIndex++) {
					switch (phaseIndex) {
					case 5:
						paint.setColor(Color.BLACK);
						break;

					case 6:
						paint.setColor(Color.RED);
						break;

					case 7:
						paint.setColor(Color.BLUE);
						break;
					case 8:
						paint.setColor(Color.DKGRAY);
						break;

					case 9:
						paint.setColor(Color.GREEN);
						break;

					default:
						break;

					}
					final int j = phaseIndex - 5;

					MainActivity.updateUIFromPreferences();
					if (Macros.Phase_selection[phaseIndex]) {
						paint.setTextSize(22);
						final String str_Current = String.format(Locale.US, "%3.1f", OhcoParser.m_MeterData[j].RMSCurrent);

						TextString = OhcoParser.m_PhaseDetails[phaseIndex].PhaseName;
						canvas.drawText(TextString, 25, meter_text_Top, paint);

						TextString = str_Current + " " + "A";
						if (maxLength > 8) {
							canvas.drawText(TextString, 60, meter_text_Top, paint);
						} else {
							canvas.drawText(TextString, 85, meter_text_Top, paint);
						}

						meter_text_Top += 40;

					}
				}

				paint.setColor(Color.BLACK);

				final String str_freq = String.format(Locale.US, "%3.1f", current.getOhcop().m_Frequency);
				canvas.drawText(str_freq, 85, 270, paint);
				canvas.drawText(getString(R.string.Hz), 135, 270, paint);

				// The raw type string is stored first, so an unrecognised type is shown as the
				// parser reported it. A translated name may contain a newline and is then split
				// over two lines. The first line is centred in the 250 px panel and then shifted 5
				// px right; for example, a 100 px line starts at (250 - 100) / 2 + 5 = 80.
				MainActivity.power_topology = current.getOhcop().m_PowerTypeStr;
				final String power_topology_name = checkPowerTopology();
				String[] lines = {"", ""};

				// If the lookup returns null, lines stays as two empty strings and nothing visible
				// is drawn.
				if (power_topology_name != null) {
					lines = power_topology_name.split("\n");
				}
				final int up = GraphCtrl.getCurTextLengthInPixels(paint, lines[0]);
				paint.setColor(Color.BLACK);
				paint.setTextSize(22);
				canvas.drawText(lines[0], ((250 - up) / 2) + 5, 310, paint);
				if (lines.length == 2) {
					final int up1 = GraphCtrl.getCurTextLengthInPixels(paint, lines[1]);
					canvas.drawText(lines[1], (250 - up1) / 2, 330, paint);
				}
				paint.setTextSize(25);

			}
		}
	}

	/**
	 * The vertical range labels and the plot range both come from the bean's max/min strings,
	 * which ScaleView.onDraw writes. The scope uses whatever values were stored last.
	 */
	class ScopeView extends View {
		Paint paint = new Paint();
		Paint dashpaint = new Paint();
		final DashPathEffect dashPath = new DashPathEffect(new float[]{5, 2}, 1);

		public ScopeView(final Context context) {
			super(context);
			paint.setColor(Color.BLACK);
		}

		@Override
		public void onDraw(final Canvas canvas) {
			super.onDraw(canvas);

			// border with rectangle
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setTextSize(20);

			canvas.drawRect(SCOPE_LEFT, SCOPE_TOP, SCOPE_RIGHT, SCOPE_BOTTOM, paint);
			dashpaint.setPathEffect(dashPath);
			dashpaint.setStrokeWidth(1.0f);
			canvas.drawLine(SCOPE_LEFT, SCOPE_MID, SCOPE_RIGHT, SCOPE_MID, dashpaint);

			// can't draw vertical text, only horizontal
			// so, rotate canvas then draw text
			canvas.rotate(-90);
			paint.setTextSize(18);

			canvas.drawText("0 ", -175, SCOPE_RIGHT + 20, paint);
			canvas.drawText(current.getMin() + "A", -1 * SCOPE_BOTTOM, SCOPE_RIGHT + 20, paint);
			canvas.drawText(current.getMax() + "A", 0 - current.getAupMargin(), SCOPE_RIGHT + 20, paint);

			paint.setTextSize(20);

			// The rotation is undone before plotting so that the traces use normal coordinates.
			canvas.rotate(90);

			MainActivity.updateUIFromPreferences();

			// Each selected phase from 5 to 9 is drawn in its own colour from its own point array,
			// scaled between the shared max and min.
			if (Macros.Phase_selection[5]) {
				paint.setColor(Color.BLACK);
				GraphCtrl.plotScopeData(canvas, paint, m_PointI1, SCOPE_LEFT, SCOPE_BOTTOM, current.getMax(), current.getMin(), SCOPE_WIDTH);
			}
			MainActivity.updateUIFromPreferences();
			if (Macros.Phase_selection[6]) {
				paint.setColor(Color.RED);
				GraphCtrl.plotScopeData(canvas, paint, m_PointI2, SCOPE_LEFT, SCOPE_BOTTOM, current.getMax(), current.getMin(), SCOPE_WIDTH);
			}
			MainActivity.updateUIFromPreferences();
			if (Macros.Phase_selection[7]) {
				paint.setColor(Color.BLUE);
				GraphCtrl.plotScopeData(canvas, paint, m_PointI3, SCOPE_LEFT, SCOPE_BOTTOM, current.getMax(), current.getMin(), SCOPE_WIDTH);
			}
			MainActivity.updateUIFromPreferences();
			if (Macros.Phase_selection[8]) {
				paint.setColor(Color.GRAY);
				GraphCtrl.plotScopeData(canvas, paint, m_PointI4, SCOPE_LEFT, SCOPE_BOTTOM, current.getMax(), current.getMin(), SCOPE_WIDTH);
			}
			MainActivity.updateUIFromPreferences();
			if (Macros.Phase_selection[9]) {
				paint.setColor(Color.GREEN);
				GraphCtrl.plotScopeData(canvas, paint, m_PointI5, SCOPE_LEFT, SCOPE_BOTTOM, current.getMax(), current.getMin(), SCOPE_WIDTH);
			}
			paint.setColor(Color.BLACK);
		}
	}

	/**
	 * Besides drawing the 0, 10 and 20 ms labels, this view computes the scope's amplitude labels.
	 * That is why ScopeView depends on it having drawn at least once while connected.
	 */
	class ScaleView extends View {
		Paint paint = new Paint();
		Paint dashpaint = new Paint();
		final DashPathEffect dashPath = new DashPathEffect(new float[]{5, 2}, 1);

		public ScaleView(final Context context) {
			super(context);
			paint.setColor(Color.BLACK);
		}

		@Override
		public void onDraw(final Canvas canvas) {
			super.onDraw(canvas);

			paint.setAntiAlias(true);
			paint.setTextSize(20);
			paint.setStyle(Paint.Style.FILL);

			int XCoord10ms = 170;
			final int XRange = SCOPE_LEFT;
			final int MiliSec = 0;
			final String UnitStr = "ms";

			if (Macros.deviceconnected) {

				float TimeInMS;

				// XCoord10ms = 5600 / (1660 / f) px per 10 ms. At 50 Hz: 1660 / 50 = 33.2, 5600 /
				// 33.2 = 168.7, truncated to 168. When the nominal frequency is 0 or below, 27.6
				// ms is used, giving 202. Without a connection the spacing stays at 170.
				if (OhcoParser.m_NomFreq > 0) {
					TimeInMS = 1660.0f / OhcoParser.m_NomFreq;
				} else {
					TimeInMS = 27.6f;
				}

				XCoord10ms = (int) (5600.0f / TimeInMS);

				// The range is 80% of the probe maximum, truncated to an int. For example, 1000
				// gives labels "800" and "-800". A result of 0 becomes 1, so the labels are never
				// "0" and "-0".
				final float m_Phasor_Current_FullScale = GraphCtrl.getProbeMax();

				int m_CurrMagnitude = (int) (m_Phasor_Current_FullScale * 0.8);

				if (m_CurrMagnitude == 0.0) {
					m_CurrMagnitude = 1;
				}

				current.setMax(Integer.toString(m_CurrMagnitude));
				current.setMin(("-" + Integer.toString(m_CurrMagnitude)));

				// aupMargin is the pixel width of the max label plus 15. ScopeView uses it to end
				// that rotated label just below the top edge.
				current.setAupMargin(GraphCtrl.getCurTextLengthInPixels(paint, current.getMax()));
				current.setAupMargin(current.getAupMargin() + 15);
			}

			// The labels are drawn at x 7, 7 + X and 7 + 2X, where X is the per-10 ms spacing; at
			// 50 Hz these are 7, 175 and 343.
			for (int i = 0; i < 3; i++) {
				String TimeStr = Integer.toString((i * 10) + MiliSec);
				TimeStr = TimeStr + UnitStr;
				canvas.drawText(TimeStr, XRange + (i * XCoord10ms), 30, paint);
			}
			// the 30 ms label is only drawn below 55 Hz
			if (OhcoParser.m_NomFreq < 55.0f && XRange + (3 * XCoord10ms) - 5 < SCOPE_RIGHT) {
				// At 50 Hz this label lands at 7 + 3 * 168 - 5 = 506, inside the 560 px scope. At
				// 60 Hz it would land at 7 + 606 - 5 = 608, past the right edge, so limiting it to
				// below 55 Hz keeps it inside. With no nominal frequency (0) the 60 Hz spacing is
				// used, so the label is drawn only where it ends left of SCOPE_RIGHT.
				final String TimeStr = Integer.toString(30 + MiliSec) + UnitStr;
				canvas.drawText(TimeStr, XRange + (3 * XCoord10ms) - 5, 30, paint);
			}
		}
	}

	/**
	 * The grid is centred at (170, 170) with rings of radius 100, 70 and 40. The outer ring of 100
	 * px is the full-scale length that plotCurrentPhasorData scales its arrows to. Any exception
	 * is only logged, so a failed draw leaves the view blank.
	 */
	private void plotPhasor(final Canvas canvas, final Paint paint) {
		try {

			OHCO_obj = new OhcoCommonHeader();
			for (int pointIndex = 0; pointIndex < 8; pointIndex++) {
				testdata = OHCO_obj.new Dpoint();
				Pointdat[pointIndex] = testdata;
			}

			// coordinates---------
			final float m_origin_x = 170;
			final float m_origin_y = 170;

			// Set anti-alias on
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			paint.setStrokeWidth(2.0f);

			// border with rectangle
			canvas.drawRect(1, 1, 339, 340, paint);
			paint.setStrokeWidth(1.5f);

			paint.setAntiAlias(true);
			canvas.drawCircle(m_origin_x, m_origin_y, 100, paint);
			canvas.drawCircle(m_origin_x, m_origin_y, 70, paint);
			canvas.drawCircle(m_origin_x, m_origin_y, 40, paint);

			// scale lines
			canvas.drawLine(m_origin_x, m_origin_y - 100, m_origin_x, m_origin_y + 100, paint);
			canvas.drawLine(m_origin_x - 100, m_origin_y, m_origin_x + 100, m_origin_y, paint);

		} catch (final Exception e) {
			Log.i("CurrentActivity.plotPhasor", "Plot_Phasor ");
		}
	}

	/* Arrow plotting on phasor grid during Live data */
	private void plotCurrentPhasorData(final Canvas canvas, final Paint paint) {
		try {
			float m_Phasor_Current_FullScale = 0;
			// Set anti-alias on
			paint.setAntiAlias(true);

			// Find Full scale current --
			for (int currentIndex = 0; currentIndex < 5; currentIndex++) {
				m_Phasor_Current_FullScale = Math.max(m_Phasor_Current_FullScale, OhcoParser.m_MaxCurrentScale
						* OhcoParser.m_Iscale[currentIndex]);
			}

			OHCO_obj = new OhcoCommonHeader();
			int pointIndex;

			for (pointIndex = 0; pointIndex < 3; pointIndex++) {
				testdat = OHCO_obj.new Lpoint();
				aptPoly[pointIndex] = testdat;
			}

			for (pointIndex = 0; pointIndex < 8; pointIndex++) {
				testdata = OHCO_obj.new Dpoint();
				Pointdat[pointIndex] = testdata;
			}

			if (Macros.Phasor_current && Macros.deviceconnected) {
				Macros.ARangeScale = (float) (-0.5 * m_Phasor_Current_FullScale);
				Macros.Phasor_current = false;
			}
			m_Phasor_Current_FullScale = m_Phasor_Current_FullScale + Macros.ARangeScale;

			// Current
			if (Macros.deviceconnected) {

				paint.setTextSize(25);

				paint.setStyle(Paint.Style.FILL);
				final boolean bFill = false;

				// Update Phase Angle to plot on Phasor diagram
				updatePhasor();

				// Only phase indices 5–7 get arrows, matching m_pHomeCurrData[0..2], which
				// updatePhasor fills.
				for (int i = 5; i <= 7; i++) {
					switch (i) {
					case 5:
						paint.setColor(Color.BLACK);
						break;

					case 6:
						paint.setColor(Color.RED);
						break;

					case 7:
						paint.setColor(Color.BLUE);
						break;

					default:
						break;

					}
					MainActivity.updateUIFromPreferences();
					if (Macros.Phase_selection[i]) {
						final int j = i - 5;
						final float Arrow_theta = current.getOhcop().m_pHomeCurrData[j].Angle;

						final float Arrow_radius = (current.getOhcop().m_pHomeCurrData[j].RMSValue * 100)
								/ m_Phasor_Current_FullScale;
						final String pPhaseName = OhcoParser.m_PhaseDetails[i].PhaseName;
						GraphCtrl.arrowDraw(canvas, pPhaseName, Arrow_theta, Arrow_radius, 170, 170, 8, 3.0f, paint, bFill);

					}
				}
			}

		} catch (final Exception e) {
			Log.e("CurrentActivity.plotCurrentPhasorData", "Plot_CurrentPhasorData");
		}
	}

	/**
	 * Each of current channels 5, 6 and 7 is turned from its complex fundamental into a magnitude
	 * and an angle. For example, re 3 and im 4 give RMSValue 5 and angle 0.927 rad. Voltage
	 * channel 0's angle is also written to m_pHomeVoltData[0] and serves as the reference.
	 */
	public void updatePhasor() {
		try {

			current.getOhcop().m_pHomeCurrData[0].RMSValue = (float) sqrt((current.getOhcop().m_FundMagPhase[5].re * current.getOhcop().m_FundMagPhase[5].re)
					+ (current.getOhcop().m_FundMagPhase[5].im * current.getOhcop().m_FundMagPhase[5].im));

			current.getOhcop().m_pHomeCurrData[0].Angle = (float) atan2(current.getOhcop().m_FundMagPhase[5].im,
					current.getOhcop().m_FundMagPhase[5].re);
			current.getOhcop().m_pHomeVoltData[0].Angle = (float) atan2(current.getOhcop().m_FundMagPhase[0].im,
					current.getOhcop().m_FundMagPhase[0].re);

			final float AnglePhaseA = current.getOhcop().m_pHomeVoltData[0].Angle;

			// Angles are made relative to the phase A voltage angle from m_FundMagPhase[0]. Both
			// atan2 results lie in (-π, π], so the difference lies in (-2π, 2π). One addition of
			// 2π brings a negative value to the positive side: -0.5 - 1.0 = -1.5 becomes 4.783.
			current.getOhcop().m_pHomeCurrData[0].Angle -= AnglePhaseA;
			if (current.getOhcop().m_pHomeCurrData[0].Angle < 0) {
				current.getOhcop().m_pHomeCurrData[0].Angle += TwoPI;
			}

			current.getOhcop().m_pHomeCurrData[1].RMSValue = (float) sqrt((current.getOhcop().m_FundMagPhase[6].re * current.getOhcop().m_FundMagPhase[6].re)
					+ (current.getOhcop().m_FundMagPhase[6].im * current.getOhcop().m_FundMagPhase[6].im));
			current.getOhcop().m_pHomeCurrData[1].Angle = (float) atan2(current.getOhcop().m_FundMagPhase[6].im,
					current.getOhcop().m_FundMagPhase[6].re);
			current.getOhcop().m_pHomeCurrData[1].Angle -= AnglePhaseA;
			if (current.getOhcop().m_pHomeCurrData[1].Angle < 0) {
				current.getOhcop().m_pHomeCurrData[1].Angle += TwoPI;
			}

			current.getOhcop().m_pHomeCurrData[2].RMSValue = (float) sqrt((current.getOhcop().m_FundMagPhase[7].re * current.getOhcop().m_FundMagPhase[7].re)
					+ (current.getOhcop().m_FundMagPhase[7].im * current.getOhcop().m_FundMagPhase[7].im));
			current.getOhcop().m_pHomeCurrData[2].Angle = (float) atan2(current.getOhcop().m_FundMagPhase[7].im,
					current.getOhcop().m_FundMagPhase[7].re);
			current.getOhcop().m_pHomeCurrData[2].Angle -= AnglePhaseA;
			if (current.getOhcop().m_pHomeCurrData[2].Angle < 0) {
				current.getOhcop().m_pHomeCurrData[2].Angle += TwoPI;
			}

		} catch (final Exception e) {
			Log.e("CurrentActivity.updatePhasor", "update_phasor");
		}
	}

	/**
	 * Popups are dismissed so they do not outlive the window, and startNew makes the next onStart
	 * rebuild the static widgets. While connected and not shut down, polling is stopped by
	 * clearing doRun and removing queued BtRead runs. The device is then told to stop live data,
	 * and its replies are drained exactly as the Exit item does.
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

		current.getDeviceConnect().retry = 0;

		startNew = true;
		if (current.getDeviceDiscovery().deviceDisc.isRegisterFlag()) {
			current.getDeviceDiscovery().deviceDisc.setRegisterFlag(false);
		}
		if (Macros.deviceconnected && !Macros.Shutdown_received) {
			
			OhcoParser.m_bMsgCancelReceived = false;
			MainActivity.doRun = false;
			current.getCurrentHandler().removeCallbacks(BtRead);
			
			if (current.getDeviceConnect().connectprogressDialog.isShowing()) {
				current.getDeviceConnect().connectprogressDialog.dismiss();

			}
			byte[] response = current.getBt().sendStopLiveDataMsg(MainActivity.odin[MainActivity.device_scan]);
			short dataLength = current.getBt().receivedLength();

			// With no reply, the user is told the device is not responding and the saved device
			// name is restored.
			if (dataLength == -1) {
				PopupMsgs.remote_device_not_responding(currentContext);
				spinner_edit.setText(Macros.Spinnerestore);
			} else {
				current.getOhcop().parseData(response, dataLength);

				int count2 = 70;
				while ((!OhcoParser.m_bMsgCancelReceived) && count2 >= 0) {
					response = current.getBt().btRead();
					dataLength = current.getBt().receivedLength();
					Log.i("CurrentActivity.onPause   count2 value is ", Integer.toString(count2));
					count2--;
					if (dataLength == -1) {
						OhcoParser.m_bMsgCancelReceived = true;
						// Setting the flag makes the loop condition false, so no further read is
						// attempted.
						continue;
					}
					if (dataLength > 0) {
						current.getOhcop().parseData(response, dataLength);
					}
				}

				// On a low-battery shutdown, close the socket
				if (BatteryLow.shutDownLive == true) {
					Log.v("CurrentActivity.onPause", "Close Socket Exit.................");
					current.getBt().closesoc();
					Macros.deviceconnected = false;
				}

				// The counters are cleared only after the cancel message has arrived or a read has
				// failed; otherwise the parser keeps its partial-frame state.
				if (OhcoParser.m_bMsgCancelReceived) {
					OhcoParser.m_bMsgCancelReceived = false;
					OhcoParser.m_BytesRemaining = 0;
					OhcoParser.m_BytesExtracted = 0;
					OhcoParser.m_Datasize = 0;
					OhcoParser.tempDataSize = 0;
					OhcoParser.m_bResetParser = true;
					Log.i("CurrentActivity.onPause", "onPause");
				}
			}
		} else {
			Macros.deviceconnected = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Preferences are reloaded on each resume so that the draw code's preference-based updates
		// see current values.
		MainActivity.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Log.v("CurrentActivity.onResume", "onResume");
		MainActivity.doRun = true;
		if (Macros.deviceconnected) {
	
			// The read timeout is set before the request so that a silent device returns -1
			// instead of blocking.
			current.getBt().timeout(1);
			
				// Request live data from the device
				byte[] response = current.getBt().sendLiveDataReqMsg(MainActivity.odin[MainActivity.device_scan]);
				short dataLength = current.getBt().receivedLength();
					// Only a reply starts polling. BtRead is posted with no delay and keeps itself
					// going afterwards.
					if (dataLength != -1) {
						cinit = true;
						current.getOhcop().parseData(response, dataLength);
						MainActivity.doRun = true;
						current.getCurrentHandler().postDelayed(BtRead, 0);
					}else {
						spinner_edit.setText("");
						PopupMsgs.remote_device_not_responding(this);
						
					}
		}
	}
	
	// get the value from Bluetooth and store it in parser class
	private final Runnable BtRead = new Runnable() {
		public void run() {
			if (MainActivity.doRun) {
				final byte[] response = current.getBt().livebtRead();
				final short dataLength = current.getBt().receivedLength();

				if (dataLength == -1) {
					c_progressDialog.dismiss();
					if (c_progressflag) {
						current.getDeviceConnect().connectprogressDialog.dismiss();
						c_progressflag = false;
					}
					current.getCurrentHandler().post(new Runnable() {
						public void run() {
							current.getCurrentHandler().removeCallbacks(BtRead);
							current.getDeviceConnect().connectDevice(currentContext, "CurrentActivity", BtRead, false);
						}
					});

				} else {
					if (dataLength > 0) {
						current.getOhcop().parseData(response, dataLength);
					}
					// Only a 132-byte read counts as a full live frame. Reads of other lengths are
					// parsed but do not redraw the views.
					if (dataLength == 132) {
						// A full live data frame arrived: refresh the views
						current.getCurrentHandler().post(new Runnable() {
							public void run() {
								if (c_progressflag) {
									current.getDeviceConnect().connectprogressDialog.dismiss();
									c_progressflag = false;
								}
								Macros.deviceconnected = true;
								spinner_edit.setText(Macros.Spinnerestore);
								// Scope activity
								scopeview.invalidate();
								// Meter
								meterview.invalidate();
								// Phasor
								drawView.invalidate();
								// Scale
								scaleview.invalidate();
								// A change of power type since the last save is written to
								// preferences.
								if (Macros.prev_power_type != Macros.power_type){
									MainActivity.savePreferences();
									Log.i("CurrentActivity.BtRead", "Before SplashScreen.updateUIFromPreferences");
									
								}
								
							}
						});
					}
					current.getCurrentHandler().postDelayed(this, 10);
				}
			}
		}
	};

	/**
	 * The English type string from the parser is mapped to a localised resource string. An
	 * unmatched string leaves power_topology unchanged, and MeterView has just set that to the raw
	 * string, so the raw string is returned.
	 */
	public String checkPowerTopology() {
		if (current.getOhcop().m_PowerTypeStr.equals("1-ph with Neutral")) {
			MainActivity.power_topology = getString(R.string.Single_ph_with_Neutral);

		} else if (current.getOhcop().m_PowerTypeStr.equals("1-ph IT No Neutral")) {
			MainActivity.power_topology = getString(R.string.Single_ph_IT_No_Neutral);

		} else if (current.getOhcop().m_PowerTypeStr.equals("1-ph Split Phase")) {
			MainActivity.power_topology = getString(R.string.Single_ph_Split_Phase);

		} else if (current.getOhcop().m_PowerTypeStr.equals("3-ph Wye")) {
			MainActivity.power_topology = getString(R.string.Three_ph_Wye);

		} else if (current.getOhcop().m_PowerTypeStr.equals("3-ph Delta")) {
			MainActivity.power_topology = getString(R.string.Three_ph_Delta);

		} else if (current.getOhcop().m_PowerTypeStr.equals("3-ph IT")) {
			MainActivity.power_topology = getString(R.string.Three_ph_IT);

		} else if (current.getOhcop().m_PowerTypeStr.equals("3-ph High Leg")) {
			MainActivity.power_topology = getString(R.string.Three_ph_High_Leg);

		} else if (current.getOhcop().m_PowerTypeStr.equals("3-ph Open Leg")) {
			MainActivity.power_topology = getString(R.string.Three_ph_Open_Leg);

		} else if (current.getOhcop().m_PowerTypeStr.equals("2 Element Delta")) {
			MainActivity.power_topology = getString(R.string.Two_Element_Delta);

		} else if (current.getOhcop().m_PowerTypeStr.equals("2 1/2 Element Wye")) {
			MainActivity.power_topology = getString(R.string.Two_1_2_Element_Wye);
		}
		return MainActivity.power_topology;
	}

	/**
	 * Returning RESULT_OK means a caller that finishes on RESULT_CANCELED, as this class does for
	 * request code 1, stays open.
	 */
	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// startNew is true only after onPause, so the dialog and spinner references are rebuilt
		// for this instance when it returns.
		if (startNew) {
			startNew = false;
			c_progressDialog = new ProgressDialog(this);
			spinner = (NoDefaultSpinner) findViewById(R.id.spinner);
			spinner_edit = (EditText) findViewById(R.id.spinner_edit);
		}

		// Battery Charge out and Exit Flag set to false
		BatteryLow.BatteryChargeFlag = false;
		BatteryLow.BatteryExitFlag = false;
		BatteryLow.onetime_Btrywrng = true;

		// Register broadcast receiver for battery low
		this.registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));

	}

	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		killState = savedInstanceState;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onPause ends the reconnect after its current attempt; one still running is cancelled
		// here so that it does not end on a screen that is gone.
		current.getDeviceConnect().reconnectTask.cancel(true);
	}

	@Override
	protected void onStop() {
		// Unregistering removes every filter registered for this receiver, so both registrations
		// from onStart end here.
		super.onStop();
		// Unregister receiver when close the activity screen
		unregisterReceiver(BatteryLow.ShutdownReceiver);
	}

}
