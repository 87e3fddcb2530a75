/*
 * Shows a live meter screen that reads measurement packets from a Bluetooth device and draws
 * voltage, current and power values per phase into a table on a custom view. The header spinner
 * lists a placeholder, a search entry and the known devices; picking an entry either starts
 * discovery or arms a connection. onResume sends a meter data request and posts the MeterRead
 * runnable, which polls every 10 ms while MainActivity.doRun is true, parses each packet into
 * OhcoParser's static arrays and redraws the view when a 132-byte packet arrives. onPause and the
 * Exit item stop the live stream and drain the replies. Most state is shared through static fields
 * of Macros, MainActivity, OhcoParser and this class.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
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
import android.widget.TextView;

import com.syrirel.annotationActivities.AnnotationActivity;
import com.syrirel.beans.live.Meter;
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
import com.syrirel.view_logic.MyOnItemSelectedListener;
import com.syrirel.view_logic.NoDefaultSpinner;
import com.syrirel.view_logic.PhaseSelectionList;
import com.syrirel.view_logic.PopupMsgs;
import com.syrirel.view_logic.QuickAction;
import com.syrirel.view_logic.TopExceptionHandler;

import java.util.Locale;

/*************************************
Class Name: MeterActivity.java
Class Usage: Class to perform MeterActivity
 */

public class MeterActivity extends Activity implements FPVConstants {

	/* Initialize the variable */
	public Context meterContext = null;
	/**
	 * Custom view added to the rect1 container in onCreate; invalidate() on it reruns drawTable
	 * and then plotMeterData.
	 */
	private DrawView drawView;
	/**
	 * Column edges and label offsets used by drawTable; drawTable overwrites all four at the start
	 * of each call, so these starting values are never what gets drawn.
	 */
	private int left = 145;
	private int right = left + 114;
	private int texttop = 30;
	private int textleft = 10;
	/**
	 * Popups rebuilt on every click of the Live or Menu handle; they stay null until first shown,
	 * hence the null checks in onPause.
	 */
	private QuickAction qa_live, qa_menu;
	/**
	 * Only created when the Tools item is clicked; showInternalMemory, showSdMemory, showShutDown
	 * and showEraseMemory call dismiss() on it, so they rely on the Tools dialog having been built
	 * first.
	 */
	private AlertDialog toolsdialog;
	/**
	 * Bean that hands out the Bluetooth link, the parser, the discovery and connect helpers and
	 * the handlers used throughout this class.
	 */
	private Meter meter = null;
	/**
	 * Holds the parser's shared phase-details array; onDraw and plotMeterData go through
	 * OhcoParser.m_PhaseDetails directly.
	 */
	OhcoCommonHeader.PhaseDetails m_PhaseDetails[] = OhcoParser.m_PhaseDetails;

	/**
	 * Static, so every instance of this screen shares it; onCreate and onStart replace it with a
	 * dialog bound to the current instance.
	 */
	public static ProgressDialog mprogressDialog;
	public static boolean mprogressflag = false;
	/**
	 * Becomes true once onResume gets a reply to the meter data request, and is passed to the
	 * discovery and connect helpers as their init flag.
	 */
	public static boolean minit = false;
	/**
	 * Keeps the bundle last passed to onSaveInstanceState.
	 */
	private Bundle killState;
	/**
	 * Set in onPause and cleared in onStart, so onStart rebinds the static views only after this
	 * instance has been paused.
	 */
	private boolean startNew;
	/**
	 * Static view references are shared by all instances; onStart reassigns them after a pause so
	 * they point at this instance's header again.
	 */
	protected static NoDefaultSpinner spinner;
	public static ArrayAdapter<CharSequence> adapterForSpinner;
	public static EditText spinner_edit;
	private static final String TAG = "MeterActivity";
	public static OhcoCommonHeader OHCO_obj;

	private View headerLayout;

	/**
	 * Constructor
	 */
	public MeterActivity() {
		// Stores the activity as meterContext so the anonymous listeners and the helper classes
		// can be given it as their Context.
		meterContext = this;
		meter = new Meter();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is used by every startActivityForResult(intent, 1) in this class, so any
		// child screen that returns RESULT_CANCELED also closes this one.
		switch (requestCode) {
		case 0: {
			// A successful result here starts the same discovery path as choosing the search entry
			// with Bluetooth already on.
			if (resultCode == Activity.RESULT_OK) {
				// Initialize progress dialog box and display on the screen.
				mprogressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mprogressDialog.setMessage(getString(R.string.Searching_new_devices___));
				mprogressDialog.setCancelable(false);
				mprogressDialog.show();

				// Starts listening for Bluetooth Device Discovery Notifications
				meter.getDeviceDiscovery().StartDiscovery(BluetoothAdapter.getDefaultAdapter(), meterContext);
			}
		}
			break;
		case 1: {
			if (resultCode == Activity.RESULT_CANCELED) {
				finish();
			}
		}
			break;
		}
	}

	/**
	 * Method to call when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order below matters: views and the adapter must exist before the listener, and
		// DrawView is attached before the menu items are wired.
		setContentView(R.layout.meter);

		headerLayout = findViewById(R.id.header);
		spinner = (NoDefaultSpinner) headerLayout.findViewById(R.id.spinner);

		// Lets MeterRead keep polling once onResume posts it.
		MainActivity.doRun = true;

		/*
		 * Any uncaught exception in an Android application crashes the entire
		 * application
		 */
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(meterContext));

		/* Initialize the spinner text field */
		spinner_edit = (EditText) findViewById(R.id.spinner_edit);
		// The field only shows the chosen device name; it is disabled and has no input type, so it
		// never opens a keyboard.
		spinner_edit.setEnabled(false);
		spinner_edit.setInputType(InputType.TYPE_NULL);

		// Colours drop-down row 0, the placeholder, title blue and every other row white so the
		// placeholder stands out.
		adapterForSpinner = new ArrayAdapter<CharSequence>(this, R.layout.custom_spinner) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);

				if (position == 0) {
					v.setBackgroundColor(MeterActivity.this.getResources().getColor(R.color.Title_blue));
				} else {
					v.setBackgroundColor(MeterActivity.this.getResources().getColor(R.color.white));
				}
				return v;
			}
		};
		adapterForSpinner.setDropDownViewResource(R.layout.search_spinner);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Log.v("MeterActivity.onCreate", "onCreate called");

		// Clears any earlier entries so the placeholder and search rows are not added twice.
		if (!adapterForSpinner.isEmpty()) {
			adapterForSpinner.clear();
		}
		// The row order is fixed: 0 placeholder, 1 search, then devices from index 2, which is why
		// the listener stores pos - 2 as the device index; for example row 4 selects
		// MainActivity.Odindevice[2].
		adapterForSpinner.add("Select Your Choice");
		adapterForSpinner.add(getString(R.string.Search_New_Devices___));
		for (int i = 0; i < MainActivity.device_count; i++) {
			adapterForSpinner.add(MainActivity.Odindevice[i]);
			// Restores the last chosen device name; with device_count 0 the loop body never runs
			// and the field stays empty.
			spinner_edit.setText(Macros.Spinnerestore);
		}
		spinner.setAdapter(adapterForSpinner);
		ImageView img_btn = (ImageView) findViewById(R.id.image_VA_phase_selection);
		img_btn.setImageResource(R.xml.phase_selection);

		mprogressDialog = new ProgressDialog(this);
		spinner.setAdapter(adapterForSpinner);

		/* Spinner to pair with tablet */
		AdapterView.OnItemSelectedListener spinnerListener = new MyOnItemSelectedListener(this, adapterForSpinner);
		spinner.setOnItemSelectedListener(spinnerListener);
		// Each selection resets the meter's display count to 0 before deciding what the chosen row
		// means.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View selectedItemView, int pos, long id) {
				String actstring = getString(R.string.Search_New_Devices___);
				String teststring = parent.getItemAtPosition(pos).toString();
				meter.setDispcount(0);
				// Device rows record both the shown name and the device index so later connects
				// and requests use MainActivity.odin[device_scan].
				if (pos > 1) {
					spinner_edit.setText(teststring);
					Macros.Spinnerestore = teststring;
					MainActivity.device_scan = pos - 2;
				}
				Log.v("MeterActivity.onCreate", "Spinner called");
				// Search row: stops polling, clears any armed connect, and then starts discovery
				// only if Bluetooth exists and is enabled; when it is off the enable request is
				// sent and onActivityResult resumes the search on success.
				if (teststring.equals(actstring)) {
					MainActivity.doRun = false;
					Macros.stopconnect = false;
					Log.v("MeterActivity.onCreate", "pos=-1");
					spinner_edit.setText("");
					String actname = "MeterActivity";

					meter.getDeviceDiscovery().deviceDisc.setDeviceInit(minit);
					meter.getDeviceDiscovery().searchDevice(pos, meterContext, actname);

					BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
					if (btAdapter == null) {
						Log.v("MeterActivity.onCreate", "Bluetooth NOT available on this device, nothing to do...");
					} else if (!btAdapter.isEnabled()) {
						Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
					} else {
						mprogressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						mprogressDialog.setMessage(getString(R.string.Searching_new_devices___));
						mprogressDialog.setCancelable(false);
						mprogressDialog.show();
						meter.getDeviceDiscovery().StartDiscovery(btAdapter, meterContext);
					}
					// Moving back to row 0 raises onItemSelected again with pos 0; since
					// stopconnect was just cleared, that pass does nothing.
					spinner.setSelection(0);
				} else if (pos == 0) {
					Log.v("MeterActivity.onCreate", "pos==0");
					if (Macros.stopconnect) {
						meter.getDeviceConnect().connectDevice(meterContext, "MeterActivity", MeterRead, true);
						Macros.stopconnect = false;
					}
				} else if (!teststring.startsWith("Search New Devices...")) {
					BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
					// Switches Bluetooth on directly, without the user prompt used for the search
					// row.
					if (!btAdapter.isEnabled()) {
						btAdapter.enable();
					}
					Macros.stopconnect = true;
					Log.v("MeterActivity.onCreate", "pos==1");
					// Counts repeated picks of the same row: choosing row 2 three times in a row
					// gives 0, 1, 2, while any other row resets it to 0.
					if (meter.getPos1() == pos) {
						meter.setCount(meter.getCount() + 1);
					} else {
						meter.setCount(0);
					}
					// The connect helper gets the position and flags before setSelection(0) below
					// fires the pos 0 callback that actually connects.
					meter.getDeviceConnect().deviceConnect.setGlobalSpinnerPos(pos);
					meter.getDeviceConnect().deviceConnect.setDeviceInit(minit);
					meter.getDeviceConnect().deviceConnect.setProgressFlag(mprogressflag);
					spinner.setSelection(0);
					meter.setPos1(pos);
					return;
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// With password protection on and a live link, the power settings reply is parsed only
		// when it is exactly 164 bytes; any other length is ignored.
		if (PasswordProtectionActivity.passwordProtection) {
			if (Macros.deviceconnected) {
				Log.v("MeterActivity.onCreate", "PasswordProtection.passwordprotection");
				byte[] response = meter.getBt().sendPowerSettingsReqMsg(MainActivity.odin[MainActivity.device_scan]);
				short dataLength = meter.getBt().receivedLength();
				if (dataLength == 164) {
					MainActivity.doRun = true;
					meter.getOhcop().parseData(response, dataLength);
				}
			}
		}
		// The custom view is drawn inside the rect1 layout area on a white background.
		drawView = new DrawView(this);
		drawView.setBackgroundColor(Color.WHITE);
		RelativeLayout parentContainer = (RelativeLayout) findViewById(R.id.rect1);
		parentContainer.addView(drawView);

		/* ACTIONITEM PART */
		final ActionItem scope = new ActionItem();
		scope.setTitle(getString(R.string.Scope));

		/* Scope Activity */
		scope.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MeterActivity.this, ScopeActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		// From here on, the name meter inside onCreate means this local item, not the bean field;
		// the exit handler therefore reaches the field through MeterActivity.this.meter.
		final ActionItem meter = new ActionItem();
		meter.setTitle(getString(R.string.Meter));

		/* Meter Activity */
		meter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens a fresh instance of this same screen; the static spinner and dialog fields
				// are rebound by that instance.
				Intent intent = new Intent(MeterActivity.this, MeterActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		final ActionItem phasor = new ActionItem();
		phasor.setTitle(getString(R.string.Phasor));
		phasor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MeterActivity.this, PhasorActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		final ActionItem harmonics = new ActionItem();
		harmonics.setTitle(getString(R.string.Harmonics));
		harmonics.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MeterActivity.this, HarmonicsActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		final ActionItem trend = new ActionItem();
		trend.setTitle(getString(R.string.Trend));
		trend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MeterActivity.this, TrendActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		final ActionItem home = new ActionItem();
		home.setTitle(getString(R.string.Home));
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MeterActivity.this, MainActivity.class);
				startActivityForResult(intent, 1);

			}
		});

		/* SlideR: LIVE BUTTON SETUP */
		TextView btn1 = (TextView) findViewById(R.id.slideHandle_LiveButton);
		// Builds a new popup on every click with the six Live items in a fixed order, anchored to
		// the clicked handle.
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

		/* ACTIONITEM PART */
		final ActionItem tools = new ActionItem();
		tools.setTitle(getString(R.string.Tools));

		// The Tools dialog uses the custom_tools layout, is placed at x 100 and y 300, and is
		// sized to 400 by 350 after show().
		tools.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(MeterActivity.this);
				View view = LayoutInflater.from(meterContext).inflate(R.layout.custom_tools, null);
				toolsdialog = builder.create();
				toolsdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				WindowManager.LayoutParams WMLP = toolsdialog.getWindow().getAttributes();
				WMLP.x = 100;
				WMLP.y = 300;
				// Both dismiss calls close the same dialog.
				toolsdialog.setButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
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

		final ActionItem setup = new ActionItem();
		setup.setTitle(getString(R.string.A_1750_Setup));
		setup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MeterActivity.this, SetupActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		/* Exit Power View Application */
		final ActionItem exit = new ActionItem();
		exit.setTitle(getString(R.string.Exit));
		// Exit asks for confirmation; on Yes a connected session is stopped, the socket closed and
		// parser state reset before the screen finishes.
		exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(MeterActivity.this);

				// set the message to display
				alertbox.setIcon(R.drawable.harald);
				alertbox.setTitle("PowerView");
				alertbox.setMessage(getString(R.string.Are_you_sure_to_exit_Power_View));

				// set a positive/yes button and create a listener
				alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {

					// do something when the button is clicked
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						/* Send Stop live data command */
						if (Macros.deviceconnected) {

							// Cleared so the drain loop below waits for a cancel message from this
							// stop request.
							OhcoParser.m_bMsgCancelReceived = false;
							MainActivity.doRun = false;
							byte[] response = MeterActivity.this.meter.getBt().sendStopLiveDataMsg(
									MainActivity.odin[MainActivity.device_scan]);
							short dataLength = MeterActivity.this.meter.getBt().receivedLength();
							// A reply length of -1 means nothing was received, so parsing is
							// skipped.
							if (dataLength != -1) {
								MeterActivity.this.meter.getOhcop().parseData(response, dataLength);
							}

							// The drain loop stops on a cancel message, on a -1 read, or after the
							// counter drops below 0; starting at 70 it performs at most 71 reads
							// (counter values 70 down to 0).
							int count2 = 70;
							while (!OhcoParser.m_bMsgCancelReceived) {
								if (count2 < 0)
									break;
								response = MeterActivity.this.meter.getBt().btRead();
								dataLength = MeterActivity.this.meter.getBt().receivedLength();
								count2--;
								Log.v("count2 on stop live data", Integer.toString(count2));
								if (dataLength == -1) {
									// A failed read is treated as the end of the stream by setting
									// the flag that ends the loop.
									OhcoParser.m_bMsgCancelReceived = true;
								} else if (dataLength > 0)
									MeterActivity.this.meter.getOhcop().parseData(response, dataLength);
							}
							// Parser offsets and sizes are reset so a later session starts parsing
							// from a clean packet boundary.
							MeterActivity.this.meter.getBt().closesoc();
							OhcoParser.m_bMsgCancelReceived = false;
							OhcoParser.m_BytesRemaining = 0;
							OhcoParser.m_BytesExtracted = 0;
							OhcoParser.m_Datasize = 0;
							OhcoParser.tempDataSize = 0;
							OhcoParser.m_bResetParser = true;
							Log.i("MeterActivity.exit", "Cancel message received");
							Macros.clocktimezone = true;
						}
						// Runs whether or not a device was connected, so the app always leaves
						// this screen marked disconnected.
						Macros.deviceconnected = false;
						Macros.Application_start = true;
						finish();
					}
				});

				alertbox.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {

					// do something when the button is clicked
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});

				// display the dialog box
				AlertDialog alertDialog = alertbox.create();
				alertDialog.show();
				alertDialog.getWindow().setLayout(500, 300); // Set Custom Size
			}
		});

		/* SlideR: MENU BUTTON SETUP */
		TextView btn2 = (TextView) findViewById(R.id.slideHandle_MenuButton);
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
	 * Method to call when the dialog button is selected.
	 */
	public void showVAPhaseSelectionActivity(View view) {

		// Shows the phase checkbox layout; OK recounts the selection and redraws only when
		// offline, since while connected MeterRead redraws on every full packet.
		AlertDialog.Builder builder = new AlertDialog.Builder(MeterActivity.this);
		View view1 = LayoutInflater.from(meterContext).inflate(R.layout.phase_chkbox, null);
		builder.setTitle(getString(R.string.Phase_Selection));
		PhaseSelectionList.phase_selection(view1);
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

				PhaseSelectionList.count_phaseselected();
				arg0.dismiss();
				if (!Macros.deviceconnected) {
					drawView.invalidate();
				}
			}
		});

		AlertDialog dialog = builder.create();
		dialog.setView(view1);
		dialog.show();
		dialog.getWindow().setLayout(400, 400);

	}

	/**
	 * Method to call when the annotate device button is selected.
	 */
	public void showAnnotateActivity(View view) {
		// Uses request code 1, so a cancelled annotation screen also closes this one.
		Intent intent = new Intent(this, AnnotationActivity.class);
		startActivityForResult(intent,1);

	}

	/**
	 * Method to call when the snapshot button is selected.
	 */
	public void showSnapshotActivity(View view) {

		// Only a connected device can take a snapshot; otherwise the field is cleared and a
		// not-connected popup is shown.
		if (Macros.deviceconnected) {
			Log.i("SnapshotActivity", "Show Snapshot Activity called");
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

			// set the message to display
			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			alertbox.setMessage(getString(R.string.Snapshot_Acquired));

			// set a neutral button and create a listener
			alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

				// do something when the button is clicked
				public void onClick(DialogInterface arg0, int arg1) {
					// Polling stops first, the reconnect retry count is reset, and SnapShotLive
					// gets the meter handler and the MeterRead runnable.
					MainActivity.doRun = false;
					String activity = "MeterActivity";
					meter.getDeviceConnect().retry = 0;
					meter.setSnapshotRequestReceived(meter.getSnapshotObject().getSnapshot_Request_received());
					SnapShotLive callsnapshot = new SnapShotLive();
					callsnapshot.callSnapshot(meterContext, meter.getMeterHandler(), MeterRead, activity);
					arg0.dismiss();
				}
			});

			// display the dialog box
			AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500, 300); // Set Custom Size
		} else {
			spinner_edit.setText("");
			PopupMsgs.remote_device_not_connected(this);
		}
	}

	/**
	 * Method to call when the help icon is selected.
	 */
	public void showHelpActivity(View view) {

		// Help opens in both cases; when offline the not-connected notice is shown first and its
		// OK button opens the same help intent.
		if (Macros.deviceconnected) {
			String Activity_name = "MeterActivity";
			Intent intent = new Intent(this, HelpActivity.class);
			intent.putExtra("HelpActivity", Activity_name);
			startActivityForResult(intent, 1);

		} else {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

			// set message to display
			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			alertbox.setMessage(getString(R.string.Remote_device_not_connected));

			// set a neutral button and create a listener
			alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

				// do something when the button is clicked
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
					spinner_edit.setText("");
					String Activity_name = "MeterActivity";
					Intent intent = new Intent(MeterActivity.this, HelpActivity.class);
					intent.putExtra("HelpActivity", Activity_name);
					startActivityForResult(intent, 1);

				}
			});

			// display the dialog box
			AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500, 300); // Set Custom Size
		}
	}

	/**
	 * Method to call when the Internal Memeory Activity is selected.
	 */
	public void showInternalMemory(View v) {

		// Requires the Tools dialog built by the Tools item, since it is dismissed
		// unconditionally.
		toolsdialog.dismiss();
		Intent intent = new Intent(this, InternalMemoryActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * Method to call when the SD Memory Activity is selected.
	 */
	public void showSdMemory(View v) {
		// Requires both the Menu popup and the Tools dialog to have been created, as both are
		// dismissed unconditionally.
		qa_menu.dismiss();
		toolsdialog.dismiss();
		if (Macros.deviceconnected) {
			String Activity_name = "MeterActivity";
			Intent intent = new Intent(this, SdMemoryActivity.class);
			intent.putExtra("SD_Memory", Activity_name);
			startActivity(intent);
		} else {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

			// set message to display
			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			alertbox.setMessage(getString(R.string.Remote_device_not_connected));

			// set a neutral button and create a listener
			alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

				// do something when the button is clicked
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
					spinner_edit.setText("");
					String Activity_name = "MeterActivity";
					Intent intent = new Intent(MeterActivity.this, SdMemoryActivity.class);
					intent.putExtra("SD_Memory", Activity_name);
					startActivity(intent);

				}
			});

			// display the dialog box
			AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500, 300); // Set Custom Size
		}
	}

	/**
	 * Method to call when the shutdown activity is selected.
	 */
	public void showShutDown(View v) {
		qa_menu.dismiss();
		toolsdialog.dismiss();

		// Shutdown is confirmed first; the runnable from the shutdown helper is posted with no
		// delay, so it runs on a later turn of the shutdown handler.
		if (Macros.deviceconnected) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

			// set the message to display
			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			// The message string is rendered as HTML.
			alertbox.setMessage(Html.fromHtml(getResources().getString(R.string.Are_you_sure_you_want_to_shut_down_this_1750)));

			// set a positive/yes button and create a listener
			alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {

				// do something when the button is clicked
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();

					// Call shutdown functionality
					Runnable shutdown = meter.getShutDownObject().shutDown(meterContext, meter.isSnapshotRequestReceived());

					// Perform shutdown operation
					meter.getShutdownHandler().postDelayed(shutdown, 0);
					meter.setSnapshotRequestReceived(meter.getShutDownObject().getSnapshot_Request_received());
					drawView.invalidate();
					spinner_edit.setText("");

				}
			});

			alertbox.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {

				// do something when the button is clicked
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}
			});

			// display the dialog box
			AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500, 300); // Set Custom Size

		} else {
			spinner_edit.setText("");
			PopupMsgs.remote_device_not_connected(this);
		}

	}

	/**
	 * Method to call when the Erase Memory activity is selected.
	 */
	public void showEraseMemory(View v) {
		// Requires the Tools dialog built by the Tools item.
		toolsdialog.dismiss();
		Intent intent = new Intent(this, EraseMemoryActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * Method to call when the close activity is selected.
	 */
	public void closeActivity(View v) {
		// CLEAR_TOP brings an existing MainActivity forward and removes the screens above it,
		// after which this one finishes.
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Function to draw table of meter parameters
	 * 
	 * 
	 */
	public void drawTable(Canvas canvas, Paint paint) {
		// The field coordinates are reset on every call because the steps below move left and
		// right across columns; without this reset a second draw would start past the right edge.
		left = 145;
		right = left + 114;
		texttop = 35;
		textleft = 5;
		// ARGB value with alpha 0x66, so the header fill is partly transparent over the white
		// view.
		int Light_Blue = 0x660044EE;

		// 	Initiate and adjust coordinates for Main Row Title
		paint.setAntiAlias(true);
		paint.setTextSize(20);
		paint.setTypeface(Typeface.DEFAULT_BOLD);

		// 	Draw the voltage rectangle & fill it with light blue
		Paint table_paint = new Paint();
		table_paint.setAntiAlias(true);
		table_paint.setColor(Light_Blue);
		Paint paintfont = new Paint();
		paintfont.setAntiAlias(true);
		paintfont.setTextSize(20);
		paintfont.setTypeface(Typeface.DEFAULT_BOLD);

		Paint boundary_paint = new Paint();
		boundary_paint.setAntiAlias(true);
		boundary_paint.setColor(Color.BLACK);
		boundary_paint.setStyle(Paint.Style.STROKE);

		// Three blocks start at y 0, 220 and 440; each has a 50-pixel header band with the title
		// in a 145-pixel first column and value rows every 40 pixels below.
		canvas.drawRect(0, 0, 145, 50, table_paint);
		canvas.drawRect(0, 0, 145, 50, boundary_paint);
		//	Enter values for Sub row titles
		if(SplashScreenActivity.Language_Selection == 7){
			paintfont.setTextSize(19); 
		}
		canvas.drawText(getString(R.string.VOLTAGE), textleft, texttop, paintfont);
		// 	Initiate and adjust coordinates for Sub Row Titles
		paintfont.setTextSize(20);
		int TOP = 80;
		canvas.drawText(getString(R.string.V_RMS), textleft, TOP, paintfont);
		TOP = TOP + 40;
		canvas.drawText(getString(R.string.V_PK), textleft, TOP, paintfont);
		TOP = TOP + 40;
		canvas.drawText(getString(R.string.CF), textleft, TOP, paintfont);
		TOP = TOP + 40;
		canvas.drawText(getString(R.string.THD), textleft, TOP, paintfont);

		// 	Column details for voltage Row
		canvas.drawRect(left, 0, right, 50, table_paint);
		canvas.drawRect(left, 0, right, 50, boundary_paint);
		left = right;
		right = left + 114;
		canvas.drawRect(left, 0, right, 50, table_paint);
		canvas.drawRect(left, 0, right, 50, boundary_paint);
		left = right;
		right = left + 114;
		canvas.drawRect(left, 0, right, 50, table_paint);
		canvas.drawRect(left, 0, right, 50, boundary_paint);
		left = right;
		right = left + 114;
		canvas.drawRect(left, 0, right, 50, table_paint);
		canvas.drawRect(left, 0, right, 50, boundary_paint);

		// 	Draw the current rectangle with outline
		canvas.drawRect(0, 220, 145, 270, table_paint);
		canvas.drawRect(0, 220, 145, 270, boundary_paint);

		//	Enter values for Sub row titles
		if(SplashScreenActivity.Language_Selection == 7){
			paintfont.setTextSize(19); 
		}
		canvas.drawText(getString(R.string.CURRENT), textleft, 250, paintfont);
		paintfont.setTextSize(20);
		TOP = 300;

		// 	Initiate and adjust coordinates for Sub Row Titles
		canvas.drawText(getString(R.string.A_RMS), textleft, TOP, paintfont);
		TOP = TOP + 40;
		canvas.drawText(getString(R.string.A_PK), textleft, TOP, paintfont);
		TOP = TOP + 40;
		canvas.drawText(getString(R.string.CF), textleft, TOP, paintfont);
		TOP = TOP + 40;
		canvas.drawText(getString(R.string.THD), textleft, TOP, paintfont);

		// 	Columns details for current row
		left = 145;
		right = left + 91;
		canvas.drawRect(left, 220, right, 270, table_paint);
		canvas.drawRect(left, 220, right, 270, boundary_paint);
		left = right;
		right = left + 91;
		canvas.drawRect(left, 220, right, 270, table_paint);
		canvas.drawRect(left, 220, right, 270, boundary_paint);
		left = right;
		right = left + 91;
		canvas.drawRect(left, 220, right, 270, table_paint);
		canvas.drawRect(left, 220, right, 270, boundary_paint);
		left = right;
		right = left + 91;
		canvas.drawRect(left, 220, right, 270, table_paint);
		canvas.drawRect(left, 220, right, 270, boundary_paint);
		left = right;
		right = left + 91;
		canvas.drawRect(left, 220, right, 270, table_paint);
		canvas.drawRect(left, 220, right, 270, boundary_paint);

		// 	Draw the power rectangle and outline
		canvas.drawRect(0, 440, 145, 490, table_paint);
		canvas.drawRect(0, 440, 145, 490, boundary_paint);

		//	Enter values for Sub row titles
		if(SplashScreenActivity.Language_Selection == 7){
			paintfont.setTextSize(19); 
		}
		canvas.drawText(getString(R.string.POWER), textleft, 470, paintfont);

		// 	Initiate and adjust coordinates for Sub Row Titles
		paintfont.setTextSize(20);
		TOP = 520;
		canvas.drawText(getString(R.string.kW), textleft, TOP, paintfont);
		TOP = TOP + 40;
		canvas.drawText(getString(R.string.kVA), textleft, TOP, paintfont);
		TOP = TOP + 40;
		canvas.drawText(getString(R.string.kVAR), textleft, TOP, paintfont);
		TOP = TOP + 40;
		canvas.drawText(getString(R.string.PF), textleft, TOP, paintfont);

		// 	Columns details for power row
		left = 145;
		// The power block goes back to four 114-pixel cells like the voltage block.
		right = left + 114;
		canvas.drawRect(left, 440, right, 490, table_paint);
		canvas.drawRect(left, 440, right, 490, boundary_paint);
		left = right;
		right = left + 114;
		canvas.drawRect(left, 440, right, 490, table_paint);
		canvas.drawRect(left, 440, right, 490, boundary_paint);
		left = right;
		right = left + 114;
		canvas.drawRect(left, 440, right, 490, table_paint);
		canvas.drawRect(left, 440, right, 490, boundary_paint);
		left = right;
		right = left + 114;
		canvas.drawRect(left, 440, right, 490, table_paint);
		canvas.drawRect(left, 440, right, 490, boundary_paint);

	}

	/**
	 * Function to display parameter values on the screen
	 * 
	 * 
	 */
	public void plotMeterData(Canvas canvas, Paint paint) {
		// Works in two passes: first it finds the longest formatted value among the selected
		// channels to choose one font size, then it draws every selected channel with that font.
		int Left = 150;
		int Left_cur = Left;
		int Left_pow = Left;
		String str_Vrms;
		String str_Vpk;
		String str_Vcf;
		String str_Vthd;
		String str_Irms;
		String str_Ipk;
		String str_Icf;
		String str_Ithd;
		String str_Pkw;
		String str_Pkva;
		String str_Pkvar;
		String str_Ppf;

		float RMS_value;
		float PK_value;
		float CF_value;
		float THD_value;
		int maxLength = 0;

		Paint paintfont = new Paint();
		paintfont.setAntiAlias(true);
		paintfont.setTextSize(20);

		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		int i;

		//VOLTAGE IRMS col: Find the Maximum Length of the value text field.
		for (i = 0; i < 4; i++) {
			if (Macros.Phase_selection[i]) {
				RMS_value = OhcoParser.m_MeterData[i].RMSVolt;
				str_Vrms = String.format(Locale.US, "%3.1f", RMS_value);
				// 				Find max length among before set the text side
				maxLength = Math.max(maxLength, str_Vrms.length());
				PK_value = OhcoParser.m_MeterData[i].VPeak;
				str_Vpk = String.format(Locale.US, "%3.1f", PK_value);
				// 				Find max length among before set the text side
				maxLength = Math.max(maxLength, str_Vpk.length());
			}
		}

		//CURRENT IRMS col: Find the Maximum Length of the value text field.
		for (i = 5; i < 9; i++) {
			if (Macros.Phase_selection[i]) {
				int j = i - 5;
				RMS_value = OhcoParser.m_MeterData[j].RMSCurrent;
				str_Irms = String.format(Locale.US, "%3.1f", RMS_value);
				// 				Find max length among before set the text side
				maxLength = Math.max(maxLength, str_Irms.length());
				PK_value = OhcoParser.m_MeterData[j].APeak;
				str_Ipk = String.format(Locale.US, "%3.1f", PK_value);
				// 				Find max length among before set the text side
				maxLength = Math.max(maxLength, str_Ipk.length());

				// 				POWER col: Find the Maximum Length of the value text field.

				float KiloWatts = OhcoParser.m_MeterData[j].KiloWatts;
				str_Pkw = String.format(Locale.US, "%3.1f", KiloWatts);
				// 				Find max length among before set the text side
				maxLength = Math.max(maxLength, str_Pkw.length());
				float KiloVoltAmp = Math.abs(OhcoParser.m_MeterData[j].KiloVoltAmp);
				str_Pkva = String.format(Locale.US, "%3.1f", KiloVoltAmp);
				// 				Find max length among before set the text side
				maxLength = Math.max(maxLength, str_Pkva.length());
				float KVAR = Math.abs(OhcoParser.m_MeterData[j].KVAR);
				str_Pkvar = String.format(Locale.US, "%3.1f", KVAR);
				// 				Find max length among before set the text side
				maxLength = Math.max(maxLength, str_Pkvar.length());
			}
		}

		// Seven or more characters shrink the font to 30 - maxLength and make it bold: 7 gives 23
		// and 12 gives 18; six or fewer keep size 20 in the normal face.
		if (6 < maxLength && maxLength < 9) {
			paintfont.setTextSize(25 - maxLength + 5);
			paintfont.setTypeface(Typeface.DEFAULT_BOLD);
		} else if (maxLength >= 9) {
			paintfont.setTextSize(25 - maxLength + 5);
			paintfont.setTypeface(Typeface.DEFAULT_BOLD);
		}

		// Phase colours are black, red, blue and dark grey in phase order, matched by the current
		// loop; G is drawn in green.
		for (i = 0; i < 4; i++) {
			switch (i) {
			case 0:
				paintfont.setColor(Color.BLACK);
				break;
			case 1:
				paintfont.setColor(Color.RED);
				break;
			case 2:
				paintfont.setColor(Color.BLUE);
				break;
			case 3:
				paintfont.setColor(Color.DKGRAY);
				break;
			}
			MainActivity.updateUIFromPreferences();

			// Initiate the value Row
			// a,b,c,n Front View: Code for VOLTAGE
			if (Macros.Phase_selection[i]) {
				int Top = 80;
				// 				VOLTAGE FIRST COL: RMS Voltage(All 4 phases)
				RMS_value = OhcoParser.m_MeterData[i].RMSVolt;
				str_Vrms = String.format(Locale.US, "%3.1f", RMS_value);
				// Values nine characters or longer drop their decimal: 1234567.8 becomes 1234568,
				// while 123456.7 (eight characters) keeps it.
				if (str_Vrms.length() >= 9)
					str_Vrms = String.format(Locale.US, "%3.0f", RMS_value);

				// 				VOLTAGE SECOND COL: Peak Voltage(All 4 phases)
				PK_value = OhcoParser.m_MeterData[i].VPeak;
				str_Vpk = String.format(Locale.US, "%3.1f", PK_value);
				if (str_Vpk.length() >= 9)
					str_Vpk = String.format(Locale.US, "%3.0f", PK_value);

				// 				VOLTAGE THIRD COL: Crest Factor(CF): PK/RMS(All 4 phases)
				if (RMS_value > 0) {
					CF_value = PK_value / RMS_value;
				} else {
					CF_value = 0;
				}
				str_Vcf = String.format(Locale.US, "%3.1f", CF_value);
				//VOLTAGE FOURTH COL: THD VOLT
				THD_value = OhcoParser.m_MeterData[i].THDVolt;
				// Negative THD readings are shown as 0.0.
				if (THD_value < 0) {
					THD_value = 0F;
				}
				str_Vthd = String.format(Locale.US, "%3.1f", THD_value);

				// Offline, the values are blanked but the phase name is still drawn and the column
				// still advances, so the layout matches the connected view.
				if (!Macros.deviceconnected) {
					str_Vrms = "";
					str_Vpk = "";
					str_Vcf = "";
					str_Vthd = "";
				}
				// The phase name goes into the header band at y 30 using the black stroke paint
				// passed in from DrawView.
				canvas.drawText(OhcoParser.m_PhaseDetails[i].PhaseName, Left + 25, 30, paint);
				canvas.drawText(str_Vrms, Left, Top, paintfont);
				Top += 40;
				canvas.drawText(str_Vpk, Left, Top, paintfont);
				Top += 40;
				canvas.drawText(str_Vcf, Left, Top, paintfont);
				Top += 40;
				canvas.drawText(str_Vthd, Left, Top, paintfont);

				// Columns advance only for selected phases, so the selected ones are packed from
				// the left with no gaps.
				Left += 114;
			}
		}
		for (i = 5; i < 9; i++) {
			switch (i) {
			case 5:
				paintfont.setColor(Color.BLACK);
				break;
			case 6:
				paintfont.setColor(Color.RED);
				break;
			case 7:
				paintfont.setColor(Color.BLUE);
				break;
			case 8:
				paintfont.setColor(Color.DKGRAY);
				break;
			}
			int j = i - 5;
			MainActivity.updateUIFromPreferences();

			if (Macros.Phase_selection[i]) {
				int Top = 300;
				// 			    	CURRENT FIRST COL: RMS Current
				RMS_value = OhcoParser.m_MeterData[j].RMSCurrent;
				str_Irms = String.format(Locale.US, "%3.1f", RMS_value);
				if (str_Irms.length() >= 9)
					str_Irms = String.format(Locale.US, "%3.0f", RMS_value);

				// 					CURRENT SECOND COL: Peak Current
				PK_value = OhcoParser.m_MeterData[j].APeak;
				str_Ipk = String.format(Locale.US, "%3.1f", PK_value);
				if (str_Ipk.length() >= 9)
					str_Ipk = String.format(Locale.US, "%3.0f", PK_value);

				// 					CURRENT THIRD COL: Crest Factor(CF): PK/RMS
				if (RMS_value > 0) {
					CF_value = PK_value / RMS_value;
				} else {
					CF_value = 0;
				}
				str_Icf = String.format(Locale.US, "%3.1f", CF_value);

				//CURRENT FOURTH COL: THD CURRENT
				THD_value = OhcoParser.m_MeterData[j].THDCurrent;
				if (THD_value < 0) {
					THD_value = 0F;
				}

				str_Ithd = String.format(Locale.US, "%3.1f", THD_value);

				if (!Macros.deviceconnected) {
					str_Irms = "";
					str_Ipk = "";
					str_Icf = "";
					str_Ithd = "";
				}
				canvas.drawText(OhcoParser.m_PhaseDetails[i].PhaseName, Left_cur + 25, 250, paint);
				canvas.drawText(str_Irms, Left_cur, Top, paintfont);
				Top += 40;
				canvas.drawText(str_Ipk, Left_cur, Top, paintfont);
				Top += 40;
				canvas.drawText(str_Icf, Left_cur, Top, paintfont);
				Top += 40;
				canvas.drawText(str_Ithd, Left_cur, Top, paintfont);

				// Power values are skipped for the second phase (i == 6) only when the power type
				// string equals "1-ph IT No Neutral"; Left_pow then stays put, so later power
				// columns move left.
				if ((i != 6) || !(meter.getOhcop().m_PowerTypeStr.equals("1-ph IT No Neutral"))) {
					// 					POWER col: kW, kVA, kVAR and PF values
					Top = 520;
					float KiloWatts = OhcoParser.m_MeterData[j].KiloWatts;
					str_Pkw = String.format(Locale.US, "%3.1f", KiloWatts);
					if (str_Pkw.length() >= 9)
						str_Pkw = String.format(Locale.US, "%3.0f", KiloWatts);

					float KiloVoltAmp = Math.abs(OhcoParser.m_MeterData[j].KiloVoltAmp);
					str_Pkva = String.format(Locale.US, "%3.1f", KiloVoltAmp);
					if (str_Pkva.length() >= 9)
						str_Pkva = String.format(Locale.US, "%3.0f", KiloVoltAmp);

					float KVAR = Math.abs(OhcoParser.m_MeterData[j].KVAR);
					str_Pkvar = String.format(Locale.US, "%3.1f", KVAR);
					if (str_Pkvar.length() >= 9)
						str_Pkvar = String.format(Locale.US, "%3.0f", KVAR);

					float PowerFactor = Math.abs(OhcoParser.m_MeterData[j].PowerFactor);
					str_Ppf = String.format(Locale.US, "%3.1f", PowerFactor);
					if (!Macros.deviceconnected) {
						str_Pkw = "";
						str_Pkva = "";
						str_Pkvar = "";
						str_Ppf = "";
					}
					canvas.drawText(OhcoParser.m_PhaseDetails[i].PhaseName, Left_pow + 25, 470, paint);
					canvas.drawText(str_Pkw, Left_pow, Top, paintfont);
					Top += 40;
					canvas.drawText(str_Pkva, Left_pow, Top, paintfont);
					Top += 40;
					canvas.drawText(str_Pkvar, Left_pow, Top, paintfont);
					Top += 40;
					// The fourth power column (j == 3) shows no power factor row.
					if (j != 3)
						canvas.drawText(str_Ppf, Left_pow, Top, paintfont);

					// The angle between the voltage fundamental j and the current fundamental j +
					// 5 is normalised to [0, 2π); above π the capacitive icon is drawn, otherwise
					// the inductive one. Example: voltage at 0 and current at 0.5 rad give -0.5,
					// which becomes about 5.78, so the icon is capacitive.
					float PhaseAngleV = (float) Math.atan2(meter.getOhcop().m_FundMagPhase[j].im,
							meter.getOhcop().m_FundMagPhase[j].re);
					float PhaseAngleI = (float) Math.atan2(meter.getOhcop().m_FundMagPhase[j + 5].im,
							meter.getOhcop().m_FundMagPhase[j + 5].re);
					float phase = PhaseAngleV - PhaseAngleI;

					// Adjust angle between (0 - 2*PI)
					phase = adjustTwoPI(phase);

					// Call image on power factor
					if (Macros.deviceconnected) {
						if (phase > Math.PI && phase < (2 * Math.PI)) {
							// Only the first three current channels (i 5 to 7) get an icon, in
							// their phase colour; i == 8 gets none.
							if (i == 5) {
								Bitmap pf_capa = BitmapFactory.decodeResource(getResources(), R.drawable.pf_cap);
								canvas.drawBitmap(pf_capa, (Left_pow - 10), 625, paintfont);
							} else if (i == 6) {
								Bitmap cap_red = BitmapFactory.decodeResource(getResources(), R.drawable.cap_red);
								canvas.drawBitmap(cap_red, (Left_pow - 10), 625, paintfont);
							} else if (i == 7) {
								Bitmap cap_blue = BitmapFactory.decodeResource(getResources(), R.drawable.cap_blue);
								canvas.drawBitmap(cap_blue, (Left_pow - 10), 625, paintfont);
							}
						} else {
							if (i == 5) {
								Bitmap pfinduct = BitmapFactory.decodeResource(getResources(), R.drawable.pf_induct);
								canvas.drawBitmap(pfinduct, (Left_pow - 10), 625, paintfont);
							} else if (i == 6) {
								Bitmap induct_red = BitmapFactory.decodeResource(getResources(), R.drawable.induct_red);
								canvas.drawBitmap(induct_red, (Left_pow - 10), 625, paintfont);
							} else if (i == 7) {
								Bitmap induct_blue = BitmapFactory.decodeResource(getResources(), R.drawable.induct_blue);
								canvas.drawBitmap(induct_blue, (Left_pow - 10), 625, paintfont);
							}
						}
					}

					Left_pow += 114;
				}
				Left_cur += 91;
			}
		}

		//	Initiate the Phase name for current G phase
		MainActivity.updateUIFromPreferences();
		// The G current shows only RMS, peak and crest factor, placed in the next free current
		// column after the selected phases.
		if (Macros.Phase_selection[9]) {
			paintfont.setColor(Color.GREEN);
			int Top = 300;
			//CURRENT FIRST COL: RMS Current of G
			RMS_value = OhcoParser.m_MeterData[4].RMSCurrent;
			str_Irms = String.format(Locale.US, "%3.1f", RMS_value);

			//			CURRENT SECOND COL: Peak Current of G
			PK_value = OhcoParser.m_MeterData[4].APeak;
			str_Ipk = String.format(Locale.US, "%3.1f", PK_value);

			//			CURRENT THIRD COL: Crest Factor(CF): PK/RMS
			if (RMS_value > 0) {
				CF_value = PK_value / RMS_value;
			} else {
				// Unlike the phase rows, a non-positive G RMS gives a crest factor of 1 rather
				// than 0.
				CF_value = 1;
			}
			str_Icf = String.format(Locale.US, "%3.1f", CF_value);

			if (!Macros.deviceconnected) {
				str_Irms = "";
				str_Ipk = "";
				str_Icf = "";

			}

			canvas.drawText(OhcoParser.m_PhaseDetails[9].PhaseName, Left_cur + 25, 250, paint);
			canvas.drawText(str_Irms, Left_cur, Top, paintfont);
			Top += 40;
			canvas.drawText(str_Ipk, Left_cur, Top, paintfont);
			Top += 40;
			canvas.drawText(str_Icf, Left_cur, Top, paintfont);
		}
	}

	/**
	 * Applies a single correction of 2π, which is enough here because the angle is a difference of
	 * two atan2 results and so lies between -2π and 2π; for example -0.5 becomes about 5.783.
	 */
	private float adjustTwoPI(float angle) {
		if (angle >= TwoPI)
			angle -= TwoPI;
		else if (angle < 0) {
			angle += TwoPI;
		}
		return angle;
	}


	@Override
	public void onPause() {
		// Leaving the screen closes the popups and resets the retry and discovery-register flags;
		// a connected session not in shutdown is then stopped by removing MeterRead, sending stop
		// live data and draining the replies.
		super.onPause();
		if (qa_live != null)
			qa_live.dismiss();
		if (qa_menu != null)
			qa_menu.dismiss();

		meter.getDeviceConnect().retry = 0;
		if (meter.getDeviceDiscovery().deviceDisc.isRegisterFlag() == true) {
			meter.getDeviceDiscovery().deviceDisc.setRegisterFlag(false);
		}
		startNew = true;
		Log.v("MeterActivity.onPause", "onPause");

		if (Macros.deviceconnected && !Macros.Shutdown_received) {
			System.out.println("onPause");
			MainActivity.doRun = false;
			OhcoParser.m_bMsgCancelReceived = false;
			// Removing the pending MeterRead and clearing doRun both stop polling, so no live read
			// competes with the drain reads below.
			meter.getMeterHandler().removeCallbacks(MeterRead);
			byte[] response = meter.getBt().sendStopLiveDataMsg(MainActivity.odin[MainActivity.device_scan]);
			short dataLength = meter.getBt().receivedLength();
			// With no reply, the not-responding popup is shown and the device name is restored; no
			// draining happens.
			if (dataLength == -1) {
				PopupMsgs.remote_device_not_responding(meterContext);
				spinner_edit.setText(Macros.Spinnerestore);
			} else {
				meter.getOhcop().parseData(response, dataLength);
				// Same bounded drain as in the Exit handler: at most 71 reads, ending early on a
				// cancel message or a -1 read.
				int count2 = 70;
				while (!OhcoParser.m_bMsgCancelReceived) {
					if (count2 < 0)
						break;
					response = meter.getBt().btRead();
					dataLength = meter.getBt().receivedLength();
					count2--;
					Log.v("count2 on stop live data", Integer.toString(count2));
					if (dataLength == -1) {
						OhcoParser.m_bMsgCancelReceived = true;
					} else if (dataLength > 0)
						meter.getOhcop().parseData(response, dataLength);
				}
				// When the battery-low logic asks for it, the socket is closed and the device is
				// marked disconnected.
				if (BatteryLow.shutDownLive) {
					Log.v("MeterActivity.onPause", "Close Socket Exit.................");
					meter.getBt().closesoc();
					Macros.deviceconnected = false;
				}
				// Parser state is reset only when a cancel arrived; if the loop ended by count,
				// the partial parser state is left as it is.
				if (OhcoParser.m_bMsgCancelReceived) {
					OhcoParser.m_bMsgCancelReceived = false;
					OhcoParser.m_BytesRemaining = 0;
					OhcoParser.m_BytesExtracted = 0;
					OhcoParser.m_Datasize = 0;
					OhcoParser.tempDataSize = 0;
					OhcoParser.m_bResetParser = true;

					System.out.println("Cancel message received");
				}
			}
		} else {
			// Marks the device disconnected both when nothing was connected and when a shutdown
			// was received.
			Macros.deviceconnected = false;
		}
	}


	@Override
	protected void onResume() {
		super.onResume();

		Log.i("MeterActivity.onResume", "Before onResume");
		// Reloads the shared preferences each time the screen comes to the front.
		MainActivity.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		if (Macros.deviceconnected) {
			meter.getBt().timeout(1);
			Log.i("MeterActivity.onResume", "onResume");
			// Send Meter Data request message
			byte[] response = meter.getBt().sendMeterDataReq(MainActivity.odin[MainActivity.device_scan]);
			short dataLength = meter.getBt().receivedLength();
			Log.i("MeterActivity.onResume", Integer.toString(dataLength));

			// When a reply arrives, minit is set, the reply parsed and MeterRead posted at once;
			// with no reply the device name is cleared, the not-responding popup shown, and
			// polling never starts.
			if (dataLength != -1) {
				minit = true;
				meter.getOhcop().parseData(response, dataLength);

				// Call the meter Runnable
				MainActivity.doRun = true;
				meter.getMeterHandler().postDelayed(MeterRead, 0);
			} else {

				spinner_edit.setText("");
				PopupMsgs.remote_device_not_responding(this);

			}
		}
	}


	@Override
	public void onBackPressed() {
		// Returns RESULT_OK instead of the default RESULT_CANCELED, so a caller using the same
		// case-1 rule as onActivityResult above stays open.
		setResult(Activity.RESULT_OK);
		finish();
	}

	/*
	 *  Method which invokes before destroying the activity 
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		killState = savedInstanceState;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// After a pause the static dialog and view fields may belong to another instance, such as
		// one opened by the Meter item, so they are rebound to this instance's header.
		if (startNew) {
			startNew = false;
			mprogressDialog = new ProgressDialog(this);
			headerLayout = findViewById(R.id.header);
			spinner = (NoDefaultSpinner) headerLayout.findViewById(R.id.spinner);
			spinner_edit = (EditText) headerLayout.findViewById(R.id.spinner_edit);

		}
		// Battery warning flags are reset and one shared receiver is registered for
		// battery-changed and shutdown broadcasts; onStop unregisters it, keeping registration
		// paired with the start/stop cycle.
		BatteryLow.BatteryChargeFlag = false;
		BatteryLow.BatteryExitFlag = false;
		BatteryLow.onetime_Btrywrng = true;

		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onPause ends the reconnect after its current attempt; one still running is cancelled
		// here so that it does not end on a screen that is gone.
		meter.getDeviceConnect().reconnectTask.cancel(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the two registerReceiver calls in onStart.
		unregisterReceiver(BatteryLow.ShutdownReceiver);
	}

	/**
	 * Runnable thread
	 * 
	 */
	private Runnable MeterRead = new Runnable() {
		// Runs on the meter handler while MainActivity.doRun is true. A failed read (-1) dismisses
		// any progress dialogs and posts a reconnect instead of rescheduling; any other read
		// parses the bytes, schedules a UI update on a 132-byte packet, and reposts itself 10 ms
		// later.
		public void run() {

			if (MainActivity.doRun) {
				byte[] response = meter.getBt().livebtRead();

				short dataLength = meter.getBt().receivedLength();
				if (dataLength == -1) {
					if (mprogressflag) {
						meter.getDeviceConnect();
						DeviceConnect.connectprogressDialog.dismiss();
						mprogressflag = false;

					}
					mprogressDialog.dismiss();
					// Removes any pending MeterRead before handing it to connectDevice, so only
					// one copy stays queued.
					meter.getMeterHandler().post(new Runnable() {
						public void run() {
							meter.getMeterHandler().removeCallbacks(MeterRead);
							meter.getDeviceConnect().connectDevice(meterContext, "MeterActivity", MeterRead, false);
						}

					});

				} else { 
					if (dataLength > 0)
						meter.getOhcop().parseData(response, dataLength);
					// Only a full 132-byte packet marks the device connected and triggers a
					// redraw; shorter reads are parsed but not drawn.
					if (dataLength == 132) {

						meter.getMeterHandler().post(new Runnable() {

							public void run() {
								Macros.deviceconnected = true;
								if (mprogressflag) {
									meter.getDeviceConnect();
									DeviceConnect.connectprogressDialog.dismiss();
									mprogressflag = false;
								}
								spinner_edit.setText(Macros.Spinnerestore);
								drawView.invalidate();	

								// When the power type reported by the device changes, the phase
								// selection is reinitialised and saved.
								if (Macros.prev_power_type != Macros.power_type) {
									PhaseSelectionList.phase_initialisation();
									MainActivity.savePreferences();
									Log.i("MeterActivity.MeterRead", "Before SplashScreen.updateUIFromPreferences");

								}
							}
						});
					}
					meter.getMeterHandler().postDelayed(this, 10);
				}
			}
		}
	};

	/**
	 * DrawView class 
	 * 
	 * 
	 */
	class DrawView extends View {
		/**
		 * Black paint shared by onDraw and both drawing methods; plotMeterData switches it to
		 * stroke style for the phase names.
		 */
		Paint paint = new Paint();

		public DrawView(Context context) {
			super(context);

			// Change paint color to black.
			paint.setColor(Color.BLACK);

		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			Log.v("MeterActivity.onDraw", "ondraw");
			drawTable(canvas, paint);

			// Add the Phase name to the table before connecting to a device.
			if (!Macros.deviceconnected) {


				if (SplashScreenActivity.Phase_Selection == 1) {
					OhcoParser.m_PhaseDetails[0].PhaseName = "L1N";
					OhcoParser.m_PhaseDetails[1].PhaseName = "L2N";
					OhcoParser.m_PhaseDetails[2].PhaseName = "L3N";
					OhcoParser.m_PhaseDetails[3].PhaseName = "NG";
					OhcoParser.m_PhaseDetails[4].PhaseName = "G";
					OhcoParser.m_PhaseDetails[5].PhaseName = "L1";
					OhcoParser.m_PhaseDetails[6].PhaseName = "L2";
					OhcoParser.m_PhaseDetails[7].PhaseName = "L3";
					OhcoParser.m_PhaseDetails[8].PhaseName = "N";
					OhcoParser.m_PhaseDetails[9].PhaseName = "G";
				} else {
					OhcoParser.m_PhaseDetails[0].PhaseName = "AN";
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
			}
			// Values are drawn after the table so they appear on top of the filled header cells.
			plotMeterData(canvas, paint);

		}
	}
}
