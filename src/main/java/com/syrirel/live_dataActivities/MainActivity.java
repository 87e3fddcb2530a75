/*
 * Shows the live home screen of a Bluetooth power meter: four custom views draw voltage phasors,
 * per-phase RMS readings, a scope trace and its time scale from data held in OhcoParser and the
 * static Main object. A device spinner, filled from the notes file on application start, selects a
 * unit, and choosing one leads to a connection through the row-0 selection callback. onResume
 * requests live data and posts BtRead, which reads and parses one packet, redraws the views and
 * reposts itself 10 ms later while doRun stays true. onPause and exit send a stop-live-data
 * message and read replies until the parser reports the cancel or the read budget runs out. Phase
 * selection, nominal voltage, frequency and power type live in SharedPreferences, which the draw
 * code rereads before each phase.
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
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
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
import com.syrirel.beans.live.Main;
import com.syrirel.bluetooth.CHaraldDoc;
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
import com.syrirel.view_logic.NoDefaultSpinner;
import com.syrirel.view_logic.PhaseSelectionList;
import com.syrirel.view_logic.PopupMsgs;
import com.syrirel.view_logic.QuickAction;
import com.syrirel.view_logic.TopExceptionHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Locale;

public class MainActivity extends Activity implements FPVConstants {

	// ///////////////////// Start of declaration/////////////////////
	private static final String TAG = "MainActivity";
	/**
	 * Indexed like odin and Odindevice, so entry i holds the password of device i as read from the
	 * notes file; only the first 50 slots can be filled by that loader.
	 */
	public static short[] password_arr = new short[100]; // To retain each password for each device
	public static Main main = null;
	public static String actstring, power_topology;
	/**
	 * device_scan is the index into odin of the chosen unit, set as spinner position minus 2
	 * because rows 0 and 1 are the header and the search entry.
	 */
	public static int device_scan, dispcount, Language_Selection1,
			Phase_Selection1;
	public static int power_type;
	public static boolean maininit = false, doRun, Snapshot_Request_received,
			passwordact;
	public static float frequency;
	public static OhcoCommonHeader OHCO_obj;
	public static OhcoCommonHeader.Dpoint testdata;
	/**
	 * Refilled with eight fresh Dpoint objects on every phasor redraw by plotPhasor.
	 */
	public static OhcoCommonHeader.Dpoint[] Pointdat = new OhcoCommonHeader.Dpoint[8];
	public static SharedPreferences prefs;
	/**
	 * odin - device addresses used for the requests sent to the device
	 * Odindevice - device names listed in the spinner
	 */
	public static String[] odin = new String[50], odinclone = new String[50],
			Odindevice = new String[50];
	/**
	 * device_count is the number of devices loaded into Odindevice, odin and password_arr; the
	 * spinner rebuild in onCreate adds exactly that many device rows.
	 */
	public static int device_count = 0, initialvar = 0;
	public static float nominal_volt;
	private RelativeLayout ScopeContainer, MeterContainer, parentContainer,ScaleContainer;
	private static boolean Performclick = false;
	private QuickAction qa_live, qa_menu;
	public Context mainContext = null;
	private ScaleView scaleview;


	View headerLayout;
	/**
	 * Phasor panel: plotPhasor draws the frame, rings and axes, then plotVoltagePhasorData
	 * overlays one arrow per selected voltage phase, in that order so arrows sit on top of the
	 * grid.
	 */
	class DrawView extends View {
		Paint paint = new Paint();

		public DrawView(Context context) {
			super(context);
			paint.setColor(Color.BLACK);	
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			plotPhasor(canvas,paint);
			plotVoltagePhasorData(canvas,paint);
		}
	}


	
	/**
	 * Meter panel: writes name and RMS voltage of each selected phase in rows 40 px apart starting
	 * at y 41, then the frequency at y 270 and the topology text centred below.
	 */
	class MeterView extends View {
		Paint paint = new Paint();

		public MeterView(Context context) {
			super(context);
			paint.setColor(Color.BLACK);	
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			int phase;
			int meter_text_Top = 41;
			int STR_POS = 50;
			int VALUE_POS = STR_POS+20;
			int len = 0;
			String str3 = "";
			
			// First pass only measures: len becomes the longest formatted "value V" string among
			// the selected phases, so every row uses the same value column.
			for (phase=0; phase < 4; phase++) {
				if(Macros.Phase_selection[phase]) {
					float RMS_value = OhcoParser.m_MeterData[phase].RMSVolt;
					String str_Volt = String.format(Locale.US, "%3.1f", RMS_value);
					len = Math.max(len,(str_Volt + " " + "V").length());
				}
			}
			// The frame is drawn with a 2 px stroke, then text settings replace it; the rectangle
			// starts at x -1 so its left edge falls just outside the view.
			paint.setAntiAlias(true); 
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);	
			canvas.drawRect(-1, 1, 250, 280, paint);
			paint.setStrokeWidth(1);
			paint.setTextSize(25);
			paint.setStyle(Paint.Style.FILL);
			// Values are drawn only while connected; otherwise the panel shows just the empty
			// frame.
			if(Macros.deviceconnected)
			{
				for (phase = 0; phase <= 3; phase++) {
					
					switch (phase) {
					case 0:
						paint.setColor(Color.BLACK);
						break;
					case 1:
						paint.setColor(Color.RED);
						break;
					case 2:
						paint.setColor(Color.BLUE);
						break;
					case 3:
						paint.setColor(Color.DKGRAY);
						break;
					}
					// Reloads Macros.Phase_selection from the stored preferences before each
					// phase, so the rows drawn always follow the saved selection rather than any
					// unsaved in-memory change.
					updateUIFromPreferences();
					if (Macros.Phase_selection[phase]) {
						paint.setTextSize(22);
						float RMS_value = OhcoParser.m_MeterData[phase].RMSVolt;
						String str_Volt= String.format(Locale.US, "%3.1f", RMS_value);
							canvas.drawText(
								OhcoParser.m_PhaseDetails[phase].PhaseName,
								STR_POS - 25, meter_text_Top, paint);
							str_Volt = str_Volt + " " + "V";						
							// Example: "230.4 V" has 7 characters, so it starts at x 95; "12345.6
							// V" has 9, so every row shifts left to x 70 to fit in the 250 px
							// panel.
							if(len>8)
							{
								canvas.drawText(str_Volt, VALUE_POS, meter_text_Top,paint);
							}
							else
							{
								canvas.drawText(str_Volt, STR_POS + 45, meter_text_Top,paint);
							}							
							meter_text_Top += 40;
					}
				}			
				paint.setColor(Color.BLACK);	
				
				// Frequency comes from the parser held by main and is printed with one decimal;
				// the unit label is a separate string at a fixed x of 135.
				String str_freq = String.format(Locale.US, "%3.1f",main.getOhcop().m_Frequency);
				canvas.drawText(str_freq, STR_POS + 35, 270, paint);
				canvas.drawText(getString(R.string.Hz), 135, 270, paint);
				
				str3 = checkPowerTopology();
				
				// The topology name may span two lines
				String[] lines = {"", ""};
				// checkPowerTopology returns null only before any type string has matched, in
				// which case both lines stay empty and nothing visible is drawn.
				if (str3 != null) {
					lines = str3.split("\n");
				}
				
				// Calculate the center on the x-axis
                int up = GraphCtrl.getCurTextLengthInPixels(paint,lines[0]);
        	
				paint.setColor(Color.BLACK);
				paint.setTextSize(22);
				// Centres the first line in the 250 px panel plus a 5 px offset; a 150 px wide
				// line starts at (250-150)/2+5 = 55. The second line at y 330 is centred without
				// the offset.
				canvas.drawText(lines[0],((250-up)/2)+5,310, paint);
				
				if (lines.length == 2) {
					
					int up1=GraphCtrl.getCurTextLengthInPixels(paint,lines[1]);
					canvas.drawText(lines[1],((250-up1)/2),330, paint);
				}

				paint.setTextSize(25);
			}			
		}
	}

	/**
	 * Time-axis labels above the scope; its draw also stores the voltage scale (MAX, MIN,
	 * VupMargin) in main, which ScopeView reads for its labels and trace.
	 */
	class ScaleView extends View {
		Paint paint = new Paint();
		Paint dashpaint = new Paint();
		DashPathEffect dashPath = new DashPathEffect(new float[] { 5, 2 }, 1);

		public ScaleView(Context context) {
			super(context);
			paint.setColor(Color.BLACK);
		}


	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		String MiliSecStr;
		String UnitStr = "ms";
		paint.setAntiAlias(true); 
		paint.setTextSize(20);
		try
		{
		float TimeInMS = 1.00f;
		// TimeInMS is one mains period in milliseconds; a frequency of 0 or less leaves it at 1
		// instead of dividing by zero.
		if(main.getOhcop().m_Frequency > 0)
		{
			TimeInMS = 1 / main.getOhcop().m_Frequency * 1000.00f;
		}
		float XCoord10ms;
		if(Macros.deviceconnected)
		{
			// Pixels per 10 ms come from the measured period, 3360 / period; with phase 1 below 6
			// V or frequency outside 45 to 91 Hz the fixed 210 px spacing is used instead.
			if(OhcoParser.m_MeterData[0].RMSVolt < 6 ||  main.getOhcop().m_Frequency > 91 || main.getOhcop().m_Frequency < 45)
				XCoord10ms = 210.00f;
			else
				XCoord10ms = 3360.00f / TimeInMS;

			// Voltage scale of the scope is 1.5 times the nominal voltage
			int m_Phasor_Volt_FullScale = (int) OhcoParser.m_NomVoltage;
			// Example: a nominal voltage of 120 gives a full scale of 180, so the labels read 180
			// and -180; a nominal below 1 would give 0, which is raised to 1.
			int m_VoltMagnitude = (int) (m_Phasor_Volt_FullScale * 1.5);
			if (m_VoltMagnitude == 0)
				m_VoltMagnitude = 1;
			main.setMAX(Integer.toString(m_VoltMagnitude));
			main.setMIN("-" + Integer.toString(m_VoltMagnitude));
			// VupMargin is the pixel width of the MAX label plus 15; ScopeView uses it to place
			// that label so it ends 15 px from the top edge.
			main.setVupMargin(GraphCtrl.getCurTextLengthInPixels(paint, main.getMAX()));
			main.setVupMargin(main.getVupMargin() + 15);
		}
		else
		{
			XCoord10ms = 210.00f;
		}

		// 10 ms divisions on the X-axis; the later labels only fit at lower frequencies
		int MiliSec = 0;
		// Example at 50 Hz: the period is 20 ms and XCoord10ms is 168, so the labels start at x
		// 40, 178, 346 and 514; the 10 ms label sits 30 px left of its division so its text
		// centres on it.
		int XRange = SCOPE_LEFT;
		MiliSecStr = Integer.toString(MiliSec) + UnitStr;
		canvas.drawText(MiliSecStr, XRange, 30, paint);
		XRange = (int) (XRange + (XCoord10ms - 30.00f));
		MiliSecStr = Integer.toString(MiliSec + 10) + UnitStr;
		canvas.drawText(MiliSecStr, XRange, 30, paint);
		XRange = (int) (XRange + XCoord10ms);
		MiliSec = 20;
		MiliSecStr = Integer.toString(MiliSec) + UnitStr;
		// The 20 ms label is drawn below 75 Hz or with the fixed spacing, and the 30 ms label only
		// below 55 Hz. At 60 Hz the 30 ms label would start near x 614, past SCOPE_RIGHT at 594,
		// and with the fixed spacing at x 640, so it is also drawn only where it starts inside.
		if (main.getOhcop().m_Frequency < 75 || XCoord10ms == 210)
			canvas.drawText(MiliSecStr, XRange, 30, paint);
		XRange = (int) (XRange + XCoord10ms);
		MiliSec = 30;
		MiliSecStr = Integer.toString(MiliSec) + UnitStr;
		if (main.getOhcop().m_Frequency < 55 && XRange < SCOPE_RIGHT)
			canvas.drawText(MiliSecStr, XRange, 30, paint);
	}
	catch(Exception e)
	{
		// Any exception, such as parser data not yet allocated, is logged and the remaining labels
		// are skipped for this frame only.
		e.printStackTrace();
	}
		}
	}
	
	
	/**
	 * Scope panel: frame, dashed centre line, rotated voltage labels, then one trace per selected
	 * voltage channel using the scale stored by ScaleView.
	 */
	class ScopeView extends View {
		Paint paint = new Paint();
		Paint dashpaint = new Paint();
		DashPathEffect dashPath = new DashPathEffect(new float[] { 5, 2 }, 1);

		public ScopeView(Context context) {
			super(context);
			paint.setColor(Color.BLACK);
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setTextSize(20);
			// The frame spans 40..594 by 0..340, matching SCOPE_WIDTH of 554 and SCOPE_MID of 170
			// used for the plots and the centre line.
			canvas.drawRect(SCOPE_LEFT, SCOPE_TOP, SCOPE_RIGHT, SCOPE_BOTTOM,
					paint);

			// Draw the dotted line in the middle of the scope
			dashpaint.setPathEffect(dashPath);
			dashpaint.setStrokeWidth(1);
			canvas.drawLine(SCOPE_LEFT, SCOPE_MID, SCOPE_RIGHT, SCOPE_MID,
					dashpaint);

			canvas.rotate(-90); // scope Image rotates -90 degrees
			// After the rotation, x equals minus the original y, so "0" at -170 lands on the
			// centre line and MIN at -340 on the bottom edge; y 30 is the left margin.
			canvas.drawText("0", -SCOPE_MID, 30, paint);
			canvas.drawText(main.getMIN()+"V", -(SCOPE_BOTTOM), 30, paint);
			// With a 30 px wide MAX label, VupMargin is 45 and the text runs from 45 to 15 px
			// below the top edge.
			canvas.drawText(main.getMAX()+"V", 0 - main.getVupMargin(), 30, paint);
			canvas.rotate(90);

			paint.setStyle(Paint.Style.FILL);
			updateUIFromPreferences();
			// Each channel is plotted only when both its phase flag and the connection are set;
			// preferences are reloaded before each check so the flags match the saved selection.
			if (Macros.Phase_selection[0] && Macros.deviceconnected) {
				paint.setColor(Color.BLACK);
				GraphCtrl.plotScopeData(canvas, paint, m_PointV1,SCOPE_LEFT, SCOPE_BOTTOM,main.getMAX(),main.getMIN(),SCOPE_WIDTH);
			}
			updateUIFromPreferences();
			if (Macros.Phase_selection[1] && Macros.deviceconnected) {
				paint.setColor(Color.RED);
				GraphCtrl.plotScopeData(canvas, paint, m_PointV2,SCOPE_LEFT, SCOPE_BOTTOM,main.getMAX(),main.getMIN(),SCOPE_WIDTH);
			}
			updateUIFromPreferences();
			if (Macros.Phase_selection[2] && Macros.deviceconnected) {
				paint.setColor(Color.BLUE);
				GraphCtrl.plotScopeData(canvas, paint, m_PointV3,SCOPE_LEFT, SCOPE_BOTTOM,main.getMAX(),main.getMIN(),SCOPE_WIDTH);
			}
			updateUIFromPreferences();
			if (Macros.Phase_selection[3] && Macros.deviceconnected) {
				paint.setColor(Color.GRAY);
				GraphCtrl.plotScopeData(canvas, paint, m_PointV4,SCOPE_LEFT, SCOPE_BOTTOM,main.getMAX(),main.getMIN(),SCOPE_WIDTH);
				updateUIFromPreferences();
			}
			paint.setColor(Color.BLACK);
		}
	}
	/**
	 * Runs for every new instance, including one started from the Home action, so the shared
	 * static flags are reset and main is replaced by a new Main before onCreate runs.
	 */
	public MainActivity() {
		Snapshot_Request_received = false;
		progressflag = false;
		passwordact = false;
		doRun = true;
		Performclick = false;
		// The fields take the parser's sample arrays by reference, so the scope draws whatever the
		// parser has written into those arrays; the fourth channel uses OhcoParser.m_PointVN.
		m_PointV1 = OhcoParser.m_PointV1;
		m_PointV2 = OhcoParser.m_PointV2;
		m_PointV3 = OhcoParser.m_PointV3;
		m_PointV4 = OhcoParser.m_PointVN;
		mainContext = this;
		dispcount = 0;
		main = new Main();
	}
	
	public int[] tempcount = new int[20];
	public int[] socfid = new int[100];
	public CHaraldDoc j_pDoc = new CHaraldDoc();
	public String[] Selected_devicename = new String[2];
	private OhcoCommonHeader.MECPoint[] m_PointV1 = null; // Voltage channel
	private OhcoCommonHeader.MECPoint[] m_PointV2 = null;
	private OhcoCommonHeader.MECPoint[] m_PointV3 = null;
	private OhcoCommonHeader.MECPoint[] m_PointV4 = null;

	/**
	 * Scope geometry in view pixels, shared by ScopeView and ScaleView; SCOPE_WIDTH is 554 and
	 * SCOPE_MID is 170.
	 */
	private final int SCOPE_LEFT = 40;
	private final int SCOPE_TOP = 0;
	private final int SCOPE_RIGHT = 594;
	private final int SCOPE_BOTTOM = 340;
	private final int SCOPE_WIDTH = SCOPE_RIGHT - SCOPE_LEFT;
	private final int SCOPE_MID = ((SCOPE_BOTTOM - SCOPE_TOP) / 2);

	/**
	 * Starts the scope view as a sub activity and passes the text of the
	 * device spinner
	 * 
	 * @param view
	 */

	public void showScopeActivity(View view) {

		// Request code 1 routes the result to onActivityResult, where RESULT_CANCELED disconnects
		// and closes this screen.
		Intent intent = new Intent(this, ScopeActivity.class);
		intent.putExtra("retainspinner", Macros.Spinnerestore);
		startActivityForResult(intent, 1);
	}

	public void showPhasorActivity(View view) {

		Intent intent = new Intent(this, PhasorActivity.class);
		startActivityForResult(intent, 1);
	}

	public void showMeterActivity(View view) {

		Intent intent = new Intent(this, MeterActivity.class);
		startActivityForResult(intent, 1);
	}

	public void showVAPhaseSelectionActivity(View view) {

		// Sets the current rather than the voltage mode before the screen opens, so the started
		// activity sees current selected.
		Macros.bvoltselecetd = false;
		Macros.bcurrentselecetd = true;
		Intent intent = new Intent(this, CurrentActivity.class);
		startActivityForResult(intent, 1);

	}

	public void showAnnotateActivity(View view) {

		Intent intent = new Intent(this, AnnotationActivity.class);
		startActivityForResult(intent, 1);
	}
	
	
	/**
	 * Only offered while connected; the confirmation stops the live loop and hands the snapshot
	 * request, the main handler and BtRead to SnapShotLive.
	 */
	public void showSnapshotActivity(View view) {
		if (Macros.deviceconnected) {
			Log.i("SnapshotActivity", "Show Snapshot Activity called");
			final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			alertbox.setMessage(getString(R.string.Snapshot_Acquired));
			alertbox.setNeutralButton(getString(R.string.OK),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Clearing doRun makes the next BtRead run return without reposting,
							// so no live read competes with the snapshot exchange.
							doRun = false;
							String activity = "MainActivity";
							Snapshot_Request_received = main
									.getSnapshotObject()
									.getSnapshot_Request_received();
							// A zero retry count keeps the reconnect logic from retrying during
							// the snapshot.
							main.getDeviceConnect().retry = 0;
							SnapShotLive snapshotLive = new SnapShotLive();
							snapshotLive.callSnapshot(mainContext,main.getmHandler(), BtRead, activity);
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

	/**
	 * Help opens in both cases; while disconnected a notice is shown first and help starts only
	 * after OK.
	 */
	public void showHelpActivity(View view) {

		if (Macros.deviceconnected) {
			Log.i("HelpActivity", "Show Help Activity called");
			String Activity_name = "MainActivity";
			Intent intent = new Intent(this, HelpActivity.class);
			intent.putExtra("HelpActivity", Activity_name);
			startActivityForResult(intent, 1);

		} else {
			final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			alertbox.setMessage(getString(R.string.Remote_device_not_connected));

			alertbox.setNeutralButton(getString(R.string.OK),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							spinner_edit.setText("");
							String Activity_name = "MainActivity";
							Intent intent = new Intent(MainActivity.this,
									HelpActivity.class);
							intent.putExtra("HelpActivity", Activity_name);
							startActivityForResult(intent, 1);
						}

					});

			AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500, 300);

		}
	}

	/**
	 * Called from the tools dialog layout, so toolsdialog has been created by the Tools action
	 * before this runs.
	 */
	public void showInternalMemory(View v) {
		toolsdialog.dismiss();

		Intent intent = new Intent(this, InternalMemoryActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * Expects both qa_menu and toolsdialog to exist, which holds when reached through Menu then
	 * Tools; while disconnected the notice is shown before the memory screen opens.
	 */
	public void showSdMemory(View v) {
		qa_menu.dismiss();
		toolsdialog.dismiss();

		if (Macros.deviceconnected) {
			String Activity_name = "MainActivity";
			Intent intent = new Intent(this, SdMemoryActivity.class);
			intent.putExtra("SD_Memory", Activity_name);
			startActivity(intent);

		} else {
			final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			alertbox.setMessage(getString(R.string.Remote_device_not_connected));

			alertbox.setNeutralButton(getString(R.string.OK),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							spinner_edit.setText("");
							String Activity_name = "MainActivity";
							Intent intent = new Intent(MainActivity.this,
									SdMemoryActivity.class);
							intent.putExtra("SD_Memory", Activity_name);
							startActivity(intent);
						}

					});

			AlertDialog alertDialog = alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500, 300);

		}
	}

	Handler Snapshot_Handler = new Handler();

	/**
	 * Asks for confirmation, then runs the shutdown task built by the shutdown helper on its
	 * handler and redraws all four views.
	 */
	public void showShutDown(View v) {
		qa_menu.dismiss();
		toolsdialog.dismiss();

		if (Macros.deviceconnected) {
			final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			alertbox.setMessage(Html
					.fromHtml(getResources()
							.getString(
									R.string.Are_you_sure_you_want_to_shut_down_this_1750)));
			alertbox.setPositiveButton(getString(R.string.Yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// Stops the live loop first so BtRead does not read while the shutdown
							// exchange runs.
							doRun = false;
							Runnable shutdown = main.getShutDownObject()
									.shutDown(mainContext,
											Snapshot_Request_received);
							// Posting with zero delay runs the shutdown on the handler's thread
							// after this click returns; the snapshot flag is read back from the
							// same helper afterwards.
							main.getShutdownHandler().postDelayed(shutdown, 0);
							Snapshot_Request_received = main
									.getShutDownObject()
									.getSnapshot_Request_received();
							scopeview.invalidate();
							meterview.invalidate();
							drawView.invalidate();
							scaleview.invalidate();
							spinner_edit.setText("");
						}
					});

			alertbox.setNegativeButton(getString(R.string.No),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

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

	/**
	 * Like the other tools entries, it expects toolsdialog to have been opened from the menu.
	 */
	public void showEraseMemory(View v) {
		toolsdialog.dismiss();

		Intent intent = new Intent(this, EraseMemoryActivity.class);
		startActivityForResult(intent, 1);
	}
	/**
	 * Builds the phasor, meter, scope and scale views, fills the device
	 * spinner (from notes.txt on application start) and sets up its
	 * OnItemSelectedListener and the live and menu quick actions
	 */	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Log.i("MainActivity.onCreate", "onCreate method called");
		// Full screen and keep-screen-on apply for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Replaces the process-wide default handler, so uncaught exceptions on every thread go to
		// TopExceptionHandler.
		Thread.UncaughtExceptionHandler TopExpHnd = new TopExceptionHandler(
				mainContext);
		Thread.setDefaultUncaughtExceptionHandler(TopExpHnd);

		/**
		 * Phasor window
		 */
		drawView = new DrawView(this);
		drawView.setBackgroundColor(Color.WHITE);	
		parentContainer = (RelativeLayout)findViewById(R.id.Phasor_rect);
		parentContainer.addView(drawView);
		
		/**
		 * Meter window
		 */

		meterview = new MeterView(this);	
		meterview.setBackgroundColor(Color.WHITE);
		MeterContainer = (RelativeLayout)findViewById(R.id.Meter_rect);
		MeterContainer.addView(meterview);
		
		/**
		 * Scope window
		 */
		scopeview = new ScopeView(this);
		
		scopeview.setBackgroundColor(Color.WHITE);
		ScopeContainer = (RelativeLayout) findViewById(R.id.Scope_rect);
		ScopeContainer.addView(scopeview);
		/**
		 * Scope Scale window
		 */
		
		scaleview = new ScaleView(this);
		
		scaleview.setBackgroundColor(Color.WHITE);
		ScaleContainer = (RelativeLayout) findViewById(R.id.Scope_scale);
		ScaleContainer.addView(scaleview);
		
		
		progressDialog = new ProgressDialog(this);
		snapshotprogress = new ProgressDialog(this);
		snapshotprogress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		snapshotprogress.setMessage(getString(R.string.Please_Wait));
		snapshotprogress.setCancelable(false);
		headerLayout = findViewById(R.id.header);
		spinnerBdAddr = (NoDefaultSpinner) headerLayout
				.findViewById(R.id.spinner);
		// Row 0 of the dropdown, the header entry, gets the title colour; every other row is
		// white.
		spinnerAdapter = new ArrayAdapter<CharSequence>(mainContext,
				R.layout.custom_spinner) {
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);

				if (position == 0) {
					v.setBackgroundColor(getResources().getColor(
							R.color.Title_blue));
				} else {
					v.setBackgroundColor(getResources().getColor(R.color.white));

				}
				return v;
			}
		};
		

		ImageView image_VA_phase_selection = (ImageView) this
				.findViewById(R.id.image_VA_phase_selection);
		image_VA_phase_selection.setImageResource(R.xml.voltage);
		spinnerAdapter.setDropDownViewResource(R.layout.search_spinner);

		spinner_edit = (EditText) headerLayout.findViewById(R.id.spinner_edit);
		spinner_edit.setEnabled(false);
		spinner_edit.setInputType(InputType.TYPE_NULL);
		prefs = PreferenceManager.getDefaultSharedPreferences(mainContext);

		Macros.one_time_error = true;
		// Only on application start (set again by exit and by a cancelled sub-activity) are the
		// device tables cleared and reloaded from the notes file; later instances reuse the static
		// tables.
		if(Macros.Application_start)
		{
			Log.i("MainActivity.onCreate", "Application_start true");
			// Clears every device slot and password and resets the range scales of other screens
			// to 0 before the device list is read.
			Arrays.fill(password_arr, 0, 100, (short) 0);
			Arrays.fill(odinclone, 0, 50, "");
			Arrays.fill(odin, 0, 50, "");
			Arrays.fill(Odindevice, 0, 50, "");
			Arrays.fill(password_arr, 0, 100, (short) 0);
			Performclick = true;
			Macros.Application_start = false;
			Macros.ARangeScale = 0.0f;
			Macros.VRangeScale = 0.0f;
			Macros.Phasor_current = true;
			ScopeActivity.gVRangeScale = 0;
			ScopeActivity.gARangeScale = 0;
			Macros.TrendScaleA = 0.0f;
			Macros.TrendScaleV = 0.0f;
			HarmonicsActivity.g_Ascale = 0;
			HarmonicsActivity.g_Vscale = 0;
			Macros.Spinnerestore = "";
			spinner_edit.setText(Macros.Spinnerestore);
			PhaseSelectionList.phase_initialisation();
			Log.i("MainActivity.onCreate", "deviceconnected false");
			// Rows 0 and 1 are always the header and the search entry, which is why device rows
			// start at position 2.
			if (!spinnerAdapter.isEmpty())
				spinnerAdapter.clear();
			spinnerAdapter.add(getString(R.string.Select_Your_Choice));
			spinnerAdapter.add(getString(R.string.Search_New_Devices___));
			device_count = 0;
			try {

				// getFileStreamPath checks existence first, so a missing notes file just leaves
				// device_count at 0.
				File file = getBaseContext().getFileStreamPath(NOTES);
				if (file.exists()) {

					InputStream in = openFileInput(NOTES);
					if (in != null) {
						try {
						InputStreamReader inputReader = new InputStreamReader(
								in);
						BufferedReader reader = new BufferedReader(inputReader);
						String str;
						// Holds three lines for each device entry that odin can store.
						String[] strcount = new String[odin.length * 3];
						int linecount = 0;
						StringBuilder buf = new StringBuilder();

						Arrays.fill(strcount, 0, strcount.length, "");
						// Reads at most 150 lines, three per device for the 50 slots of odin;
						// unfilled slots stay empty strings.
						while (linecount < strcount.length && (str = reader.readLine()) != null) {
							strcount[linecount] = str;
							linecount++;
							buf.append(str + "\n");

						}
						// Each device takes three lines: name, address and password
						for (int j = 0; j < linecount; j++) {
							// Each pass consumes three lines: name into Odindevice and the
							// spinner, address into odin, password parsed as a short. Lines "Unit
							// A", its address, "1234" become device 0 with password 1234.
							Odindevice[device_count] = strcount[j++];
							spinnerAdapter.add(strcount[j - 1]);
							odin[device_count] = strcount[j++];
							// A password line that is not a number, or a trailing entry with fewer
							// than three lines (padded with ""), throws here; the catch below ends
							// loading, and entries already read stay counted.
							password_arr[device_count] = Short
									.parseShort(strcount[j]);
							device_count++;
						}

						} finally {
						in.close();
						}

					}
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();

			} catch (Throwable t) {
				// Any failure while reading is logged and the screen continues with the devices
				// loaded so far.
				t.printStackTrace();

			}
		}

		// Rebuilt on every onCreate from the static tables, so a new instance shows the same
		// devices without reading the file again.
		if (!spinnerAdapter.isEmpty())
			spinnerAdapter.clear();
		spinnerAdapter.add(getString(R.string.Select_Your_Choice));
		spinnerAdapter.add(getString(R.string.Search_New_Devices___));
		for (int i = 0; i < device_count; i++) {
			spinnerAdapter.add(Odindevice[i]);
			spinnerBdAddr.setAdapter(spinnerAdapter);
			spinner_edit.setText(Macros.Spinnerestore);
		}
		spinnerBdAddr.setAdapter(spinnerAdapter);
		// On application start the spinner dropdown opens by itself so the user can pick a unit at
		// once.
		if (Performclick) {
			spinnerBdAddr.performClick();
			Performclick = false;
		}
		
		

		// Kept as the localised search text so the listener can tell the search row from device
		// rows by text.
		actstring = getString(R.string.Search_New_Devices___);
		
	 	// Handles three cases: the search row starts discovery, row 0 starts a pending connection,
	 	// and a device row arms that connection and then returns the spinner to row 0.
	 	spinnerListener = new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent,
							View selectedItemView, int pos, long id) {

						String teststring = parent.getItemAtPosition(pos)
								.toString();
						// Only device rows update the edit text, the restored spinner text and
						// device_scan.
						if (pos > 1) {

							spinner_edit.setText(teststring);
							Macros.Spinnerestore = teststring;
							device_scan = pos - 2;

						}

						// Marks the selected row green and restarts the display counter.
						selectedItemView.setBackgroundColor(Color.GREEN);
						dispcount = 0;

						// Drops the queued live-data read before a pick of Search or of a unit
						// changes the connection; row 0, which a new screen's first layout
						// reports, keeps it.
						if (Macros.deviceconnected && pos > 0)
							main.getmHandler().removeCallbacks(BtRead);

						if (teststring.equals(actstring)) {
							Log.v("MainActivity.onCreate",
									"Search New devices.");

							// Searching stops the live loop and clears any pending connection
							// before discovery begins.
							doRun = false;
							Macros.stopconnect = false;
							spinner_edit.setText("");
							String actname = "MainActivity";
							main.getDeviceDiscovery().deviceDisc.setDeviceInit(
									maininit);
							main.getDeviceDiscovery().searchDevice(pos,
									mainContext, actname);
								Log.v("MainActivity.onCreate",
										"Search New devices___");
								BluetoothAdapter btAdapter = BluetoothAdapter
										.getDefaultAdapter();
								// Without an adapter nothing is searched, but the selection still
								// returns to row 0.
								if (btAdapter == null) {
									// Device does not support Bluetooth
									Log.v("MainActivity.onCreate",
											"Bluetooth NOT available on this device, nothing to do...");
								} else {
									// Bluetooth is available, make sure it is
									// enabled
									if (!btAdapter.isEnabled()) {
										Intent enableBtIntent = new Intent(
												BluetoothAdapter.ACTION_REQUEST_ENABLE);
										// REQUEST_ENABLE_BT is handled in onActivityResult, which
										// starts discovery once the user has enabled Bluetooth.
										startActivityForResult(enableBtIntent,
												REQUEST_ENABLE_BT);
									} else {
										Log.v("MainActivity.onCreate",
												"Bluetooth search started");

										progressDialog
												.setProgressStyle(ProgressDialog.STYLE_SPINNER);
										progressDialog
												.setMessage(getString(R.string.Searching_new_devices___));
										progressDialog.setCancelable(false);
										progressDialog.show();

										main.getDeviceDiscovery()
												.StartDiscovery(btAdapter,
														mainContext);
									}
								}

								// Returning to the header row fires the listener again with
								// position 0; stopconnect is false here, so that call does not
								// connect.
								spinnerBdAddr.setSelection(0);
						} else if (pos == 0) {
							Log.v("MainActivity.onCreate",
									"Dismiss the dropdown of spinner");
							// stopconnect is set only by a device pick, so this connects once per
							// pick and then clears the flag; a row-0 callback without a pick does
							// nothing.
							if (Macros.stopconnect) {

								main.getDeviceConnect().connectDevice(
										mainContext, "MainActivity", BtRead,
										true);

								Macros.stopconnect = false;
							}
						} else if (!teststring
								.startsWith(getString(R.string.Search_New_Devices___))) {
							BluetoothAdapter btAdapter = BluetoothAdapter
									.getDefaultAdapter();
							if (btAdapter == null)
								return;
							// Enables Bluetooth and returns to the header without connecting, so
							// the user must pick the device again once the adapter is on.
							if (!btAdapter.isEnabled()) {
								btAdapter.enable();
								spinnerBdAddr.setSelection(0);
								return;
							}
							// Set before setSelection(0) below, so the row-0 callback that follows
							// connects to the device chosen here.
							Macros.stopconnect = true;

							// Counts repeated picks of the same row; picking another row resets
							// the count to 0.
							if (main.getPos1() == pos)
								main.setCount(main.getCount()+1);
							else
								main.setCount(0);

							main.getDeviceConnect().deviceConnect
									.setGlobalSpinnerPos(pos);
							main.getDeviceConnect().deviceConnect
									.setDeviceInit(maininit);
							main.getDeviceConnect().deviceConnect
									.setProgressFlag(progressflag);
							// Triggers the row-0 callback that calls connectDevice with the
							// settings just stored on deviceConnect.
							spinnerBdAddr.setSelection(0);
							main.setPos1(pos);

						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
						Log.i("MainActivity.onCreate", "Same Item Selected");
					}

				}; 
				
				
		spinnerBdAddr.setOnItemSelectedListener(spinnerListener);

		// With password protection active and a device connected, requests the power settings at
		// once and parses them only when the reply is exactly 164 bytes long.
		if (PasswordProtectionActivity.passwordProtection && Macros.deviceconnected) {
			Log.v("MainActivity.onCreate", "PasswordProtection.passwordprotection");
			

			byte[] response = main.getBt().sendPowerSettingsReqMsg(odin[device_scan]);
			 short dataLength = main.getBt().receivedLength();
			 Log.v("sendPowerSettingsReqMsg",Integer.toString(dataLength));
			if (dataLength == 164) {
				doRun = true;
				main.getOhcop().parseData(response, dataLength);
			}

		}

		// Each live action starts its screen with request code 1, so a cancelled result from it
		// ends this screen too.
		final ActionItem scope = new ActionItem();
		scope.setTitle(getString(R.string.Scope));
		scope.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						ScopeActivity.class);
				startActivityForResult(intent, 1);

			}
		});

		final ActionItem meter = new ActionItem();
		meter.setTitle(getString(R.string.Meter));
		meter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						MeterActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		final ActionItem phasor = new ActionItem();
		phasor.setTitle(getString(R.string.Phasor));
		phasor.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						PhasorActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		final ActionItem harmonics = new ActionItem();
		harmonics.setTitle(getString(R.string.Harmonics));
		harmonics.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						HarmonicsActivity.class);
				startActivityForResult(intent, 1);

			}
		});

		final ActionItem trend = new ActionItem();
		trend.setTitle(getString(R.string.Trend));
		trend.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						TrendActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		final ActionItem home = new ActionItem();
		home.setTitle(getString(R.string.Home));
		home.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						MainActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		// Builds a new popup on each tap, anchored to the tapped view; onPause dismisses the last
		// one.
		TextView btn1 = (TextView) findViewById(R.id.slideHandle_LiveButton);
		btn1.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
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

		// The tools dialog is created on each tap and stored in toolsdialog, which the memory and
		// shutdown handlers dismiss.
		final ActionItem tools = new ActionItem();
		tools.setTitle(getString(R.string.Tools));
		tools.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainActivity.this);

				
				View view = LayoutInflater.from(mainContext).inflate(R.layout.custom_tools, null);
		
				toolsdialog = builder.create();
				toolsdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				WindowManager.LayoutParams WMLP = toolsdialog.getWindow().getAttributes();
				WMLP.x = 100;                                               // x position
				WMLP.y = 300;                                               // y position


				// Cancel dismisses the dialog through both references, which point to the same
				// dialog.
				toolsdialog.setButton(Html.fromHtml("<b>" + getString(R.string.Cancel) + "</b>"),
						new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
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
		setup.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						SetupActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		// Exit asks for confirmation; Yes runs exit, which stops live data and finishes this
		// screen.
		final ActionItem exit = new ActionItem();
		exit.setTitle(getString(R.string.Exit));
		exit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final AlertDialog.Builder alertbox = new AlertDialog.Builder(
						MainActivity.this);
				alertbox.setTitle("PowerView");
				alertbox.setIcon(R.drawable.harald);
				alertbox.setMessage(Html
						.fromHtml("<b>" + getString(R.string.Are_you_sure_to_exit_Power_View) + "</b>"));

				alertbox.setPositiveButton(Html.fromHtml("<b>" + getString(R.string.Yes) + "</b>"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								exit();
							}
						});

				alertbox.setNegativeButton(Html.fromHtml("<b>" + getString(R.string.No) + "</b>"),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
				AlertDialog alertDialog = alertbox.create();
				alertDialog.show();
				alertDialog.getWindow().setLayout(500, 300);
			}

			
		});
		TextView btn2 = (TextView) findViewById(R.id.slideHandle_MenuButton);
		btn2.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				// Like the live popup, the menu popup is rebuilt on every tap and stored in
				// qa_menu for later dismissal.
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
	 * Clears doRun before exit so a queued BtRead returns without reading.
	 */
	public void closeActivity(View v) {
		doRun = false;
		exit();
	}

	/**
	 * Static so other classes can reach the progress dialog and header views; onStart rebinds them
	 * to this instance after a pause.
	 */
	public static ProgressDialog progressDialog;
	ProgressDialog snapshotprogress;
	private AlertDialog toolsdialog;
	public static EditText spinner_edit;
	/**
	 * Set in onPause so that the following onStart rebinds the static views and the progress
	 * dialog.
	 */
	private boolean startNew = false;
	public static NoDefaultSpinner spinnerBdAddr;
	public static ArrayAdapter<CharSequence> spinnerAdapter;
	public static boolean progressflag = false;
	private Bundle killState;
	 AdapterView.OnItemSelectedListener spinnerListener; 
	 private DrawView drawView;
	 private MeterView meterview;
	 private ScopeView scopeview;
	 protected int mPos;
	protected String mSelection;
	public  ArrayAdapter<CharSequence> adapter;
	
	
	/**
	 * Live read loop on the main handler: each run reads one packet, parses it, refreshes the
	 * screen on a complete update and reposts itself.
	 */
	private Runnable BtRead = new Runnable() {
		public void run() {

			// When doRun is false the run returns without reposting, which ends the loop until
			// onResume posts it again.
			if (doRun) {
				try {
					byte[] response = main.getBt().livebtRead();
					short dataLength = main.getBt().receivedLength();

					// A length of -1 means the read failed: the connect progress is closed and a
					// reconnect is posted, and the loop is not reposted here.
					if (dataLength == -1) {

						if (progressflag) {
							if (main.getDeviceConnect().connectprogressDialog
									.isShowing())
								main.getDeviceConnect().connectprogressDialog
										.dismiss();
							progressflag = false;
						}

						// Queued BtRead runs are removed before reconnecting; connectDevice
						// receives BtRead so the loop can be started again once connected.
						main.getmHandler().post(new Runnable() {
							public void run() {
								main.getmHandler().removeCallbacks(BtRead);
								main.getDeviceConnect().connectDevice(
										mainContext, "MainActivity", BtRead,
										false);
							}
						});
					} else {
						if (dataLength > 0) {
							String test = Integer.toString(dataLength);
							Log.i("BtRead", test);
							main.getOhcop().parseData(response, dataLength);
						}

						// Only a 132-byte read marks the device connected and redraws; other
						// positive lengths are parsed without a redraw.
						if (dataLength == 132) {

							main.getmHandler().post(new Runnable() {
								public void run() {
									// While the search progress dialog shows, the panels stay
									// unclickable; once it closes they become clickable and
									// progressflag is cleared, so this check runs only until then.
									Macros.deviceconnected = true;
									if (progressflag) {
										if (main.getDeviceConnect().connectprogressDialog
												.isShowing())
											main.getDeviceConnect().connectprogressDialog
													.dismiss();
										// Keep the views unclickable while the
										// progressDialog is showing
										if (progressDialog.isShowing()) {
											Log.i("MainActivity.BtRead","in progress tracker while loop");
											ScopeContainer.setClickable(false);
											parentContainer.setClickable(false);
											MeterContainer.setClickable(false);
											
										} else {

										Log.i("MainActivity.BtRead","out of while loop");
										progressflag = false;
										
										ScopeContainer.setClickable(true);
										parentContainer.setClickable(true);
										MeterContainer.setClickable(true);
										}
									}
									spinner_edit.setText(Macros.Spinnerestore);
									scopeview.invalidate();
									meterview.invalidate();
									drawView.invalidate();
									scaleview.invalidate();
							
									// When the parsed power type differs from the previous one,
									// the phase selection is reinitialised and saved so the draw
									// code reloads the new set.
									if(Macros.prev_power_type!=Macros.power_type){
											PhaseSelectionList.phase_initialisation();	
										    savePreferences();						
											    Log.i("MainActivity.BtRead","Before SplashScreen.updateUIFromPreferences");
									}	   
									
									
								}
							});
						}
						// Reposts 10 ms later after each read that did not fail; an exception
						// skips this line, which stops the loop.
						main.getmHandler().postDelayed(this, 10);
					}
				}

				catch (Exception e) {
					e.printStackTrace();

				}
			}

		}
	};

	/**
	 * Also receives the Bluetooth enable prompt result; a refusal there leaves the search not
	 * started.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		System.out.println("On ActivityResult");

		// REQUEST_ENABLE_BT is the Bluetooth enable prompt; code 1 is every sub-activity started from
		// this screen.
		if (requestCode == REQUEST_ENABLE_BT) {
			/*
			 * If the Request Enable Bluetooth Activity returns We call the
			 * Bluetooth API's again to start the discover devices
			 */
			if (resultCode == Activity.RESULT_OK) {

				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog
						.setMessage(getString(R.string.Searching_new_devices___));
				progressDialog.setCancelable(false);
				progressDialog.show();

				BluetoothAdapter btAdapter = BluetoothAdapter
						.getDefaultAdapter();
				main.getDeviceDiscovery()
						.StartDiscovery(btAdapter, mainContext);

			}

		} else if (requestCode == 1) {
			// A cancelled sub-activity closes the link, resets the parser counters and sets
			// Application_start, so the next onCreate reloads the device list from the file, then
			// this screen finishes.
			if (resultCode == Activity.RESULT_CANCELED) {

				if (Macros.deviceconnected) {

					doRun = false;
					main.getBt().closesoc();
					OhcoParser.m_bMsgCancelReceived = false;
					OhcoParser.m_BytesRemaining = 0;
					OhcoParser.m_BytesExtracted = 0;
					OhcoParser.m_Datasize = 0;
					OhcoParser.tempDataSize = 0;
					OhcoParser.m_bResetParser = true;

					Log.i("MainActivity.onActivityResult", "Cancel message received");
					Macros.deviceconnected = false;
					Macros.clocktimezone = true;
					Macros.Application_start = true;

				}
				Log.i("MainActivity.onActivityResult", "finish");
				finish();
			}
		}
	}

	/**
	 * Draws the 340 px frame, three rings of radius 100, 70 and 40 around (170, 170), and the two
	 * axes spanning the outer ring.
	 */
	private void plotPhasor(Canvas canvas,Paint paint) {

		// Fresh Dpoint objects replace the shared Pointdat entries on every redraw.
		OHCO_obj = new OhcoCommonHeader();

		for (int clr = 0; clr < 8; clr++) {
			testdata = OHCO_obj.new Dpoint();
			Pointdat[clr] = testdata;
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(2);	
		canvas.drawRect(1, 1, 339, 340, paint);
		
		paint.setStrokeWidth(1.5f);
		paint.setAntiAlias(true); 
		// Draw Three concentric circles.
		canvas.drawCircle(170, 170, 100, paint);
		canvas.drawCircle(170, 170, 70, paint);
		canvas.drawCircle(170, 170, 40, paint);
		paint.setStyle(Paint.Style.FILL);
		
		
		canvas.drawLine(170, 70, 170, 270, paint);
		canvas.drawLine(70, 170, 270, 170, paint);
	}

	/**
	 * Draws an arrow for each selected phase among the first three, with length scaled so a
	 * voltage at full scale reaches the outer ring.
	 */
	private void plotVoltagePhasorData(Canvas canvas,Paint paint) {

		boolean bFill;
		float Arrow_theta, Arrow_radius;
		String pPhaseName;
		// Full scale is the nominal voltage plus the user's voltage range offset.
		float m_Phasor_Volt_FullScale = OhcoParser.m_NomVoltage + Macros.VRangeScale;
		int i;
		// If device is disconnected then avoid updating phasor
		if (!Macros.deviceconnected)
			return;

		paint.setTextSize(25);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true); 
		// updatePhasor must run first, since it turns the raw fundamentals into the magnitude and
		// angle read below.
		updatePhasor();
		for (i = 0; i <= 2; i++) {
			bFill = true;

			switch (i) {
			case 0:
				paint.setColor(Color.BLACK);
				break;
			case 1:
				paint.setColor(Color.RED);
				break;
			case 2:
				paint.setColor(Color.BLUE);
				break;
			}
			updateUIFromPreferences();
			if (Macros.Phase_selection[i]) {
				Arrow_theta = main.getOhcop().m_pHomeVoltData[i].Angle;
				// Example: 120 V against a 120 V full scale gives radius 100, the outer ring; 84 V
				// gives 70, the middle ring.
				Arrow_radius = ((main.getOhcop().m_pHomeVoltData[i].RMSValue * 100) / m_Phasor_Volt_FullScale);
				pPhaseName = OhcoParser.m_PhaseDetails[i].PhaseName;
				GraphCtrl.arrowDraw(canvas, pPhaseName, Arrow_theta,
						Arrow_radius, 170, 170, 24, 10.0f, paint, bFill);
			}
		}

	}
	/**
	 * Converts each phase fundamental from re/im form to magnitude, scaled by that phase's voltage
	 * scale, and to an angle relative to phase A in the range 0 to 2π.
	 */
	public void updatePhasor() {
		float Angle, AnglePhaseA;
		float temp;

		temp = main.getOhcop().m_FundMagPhase[0].re * main.getOhcop().m_FundMagPhase[0].re;
		temp += main.getOhcop().m_FundMagPhase[0].im * main.getOhcop().m_FundMagPhase[0].im;
		main.getOhcop().m_pHomeVoltData[0].RMSValue = (float) Math.sqrt(temp);
		main.getOhcop().m_pHomeVoltData[0].RMSValue *= OhcoParser.m_VoltScale[0].PhaseScaleValue;

		main.getOhcop().m_pHomeVoltData[0].Angle = (float) Math.atan2(
				main.getOhcop().m_FundMagPhase[0].im, main.getOhcop().m_FundMagPhase[0].re);
		AnglePhaseA = main.getOhcop().m_pHomeVoltData[0].Angle;
		// Subtracting its own angle makes phase A exactly 0, the reference for the other phases.
		main.getOhcop().m_pHomeVoltData[0].Angle -= AnglePhaseA;

		if (main.getOhcop().m_pHomeVoltData[0].Angle < 0.0)
			main.getOhcop().m_pHomeVoltData[0].Angle += TwoPI;

		/* Check if phase B angle needs to be derived */
		if (main.getOhcop().m_PowerType == 10) {
			// For power type 10, phase B is not taken from the device but set so the three
			// fundamentals sum to zero.
			main.getOhcop().m_FundMagPhase[1].re = -(main.getOhcop().m_FundMagPhase[0].re + main.getOhcop().m_FundMagPhase[2].re);
			main.getOhcop().m_FundMagPhase[1].im = -(main.getOhcop().m_FundMagPhase[0].im + main.getOhcop().m_FundMagPhase[2].im);
		}

		temp = main.getOhcop().m_FundMagPhase[1].re * main.getOhcop().m_FundMagPhase[1].re;
		temp += main.getOhcop().m_FundMagPhase[1].im * main.getOhcop().m_FundMagPhase[1].im;
		main.getOhcop().m_pHomeVoltData[1].RMSValue = (float) Math.sqrt(temp);
		main.getOhcop().m_pHomeVoltData[1].RMSValue *= OhcoParser.m_VoltScale[1].PhaseScaleValue;

		Angle = (float) Math.atan2(
				main.getOhcop().m_FundMagPhase[1].im, main.getOhcop().m_FundMagPhase[1].re);

		// Angle is now relative to Phase A voltage angle
		main.getOhcop().m_pHomeVoltData[1].Angle = Angle - AnglePhaseA;

		// Example: phase A at 0.524 rad and phase B at -1.571 rad give -2.094, wrapped to 4.189
		// rad.
		if (main.getOhcop().m_pHomeVoltData[1].Angle < 0.0)
			main.getOhcop().m_pHomeVoltData[1].Angle += TwoPI;

		/* Extract Phase C polar data */
		/* root( sub(c.re)^2 + sub(c.im)^2) */
		temp = main.getOhcop().m_FundMagPhase[2].re * main.getOhcop().m_FundMagPhase[2].re;
		temp += main.getOhcop().m_FundMagPhase[2].im * main.getOhcop().m_FundMagPhase[2].im;
		main.getOhcop().m_pHomeVoltData[2].RMSValue = (float) Math.sqrt(temp);
		main.getOhcop().m_pHomeVoltData[2].RMSValue *= OhcoParser.m_VoltScale[2].PhaseScaleValue;

		// Same conversion as phase B; phase C is never derived.
		Angle = (float) Math.atan2(main.getOhcop().m_FundMagPhase[2].im,
				main.getOhcop().m_FundMagPhase[2].re);
		// Angle is now relative to Phase A voltage angle
		main.getOhcop().m_pHomeVoltData[2].Angle = Angle - AnglePhaseA;
		if (main.getOhcop().m_pHomeVoltData[2].Angle < 0.0)
			main.getOhcop().m_pHomeVoltData[2].Angle += TwoPI;

	}
	
	

	/**
	 * Closes popups and stops reconnects; then, depending on state, exits for a battery shutdown,
	 * stops live data on a connected device, or resets the parser and marks the device
	 * disconnected.
	 */
	public void onPause() {
		super.onPause();

		if (qa_live!= null) {
			qa_live.dismiss();
		}
		
		if (qa_menu!= null) {
			qa_menu.dismiss();
		}

		Log.v("MainActivity.onPause", "pause");

		/* Stop the lingering progress dialog */
		progressDialog.dismiss();

		/* Prevent any reconnect operations */
		main.getDeviceConnect().retry = 0;
		// Makes the next onStart rebind the static views and create a new progress dialog.
		startNew = true;
		if (main.getDeviceDiscovery().deviceDisc.isRegisterFlag()) {
			main.getDeviceDiscovery().deviceDisc.setRegisterFlag(false);
		}

		// A low-battery shutdown request ends the whole screen through exit rather than only
		// stopping live data.
		if (BatteryLow.shutDownLive) {

			Log.v("MainActivity.onPause", "Close Socket Exit");

			BatteryLow.shutDownLive = false;
			exit();
		} else if (Macros.deviceconnected && !Macros.Shutdown_received) {

			// The live loop is stopped and its queued run removed before the stop message, so
			// BtRead does not read the replies meant for the wait loop.
			doRun = false;
			OhcoParser.m_bMsgCancelReceived = false;
			main.getmHandler().removeCallbacks(BtRead);
			if ((main.getDeviceConnect().connectprogressDialog != null)
					&& main.getDeviceConnect().connectprogressDialog.isShowing())
				main.getDeviceConnect().connectprogressDialog.dismiss();

			Log.v("Pause", "sendStopLiveDataMsg");
			byte[] response = main.getBt().sendStopLiveDataMsg(odin[device_scan]);

			short dataLength = main.getBt().receivedLength();
			if (dataLength == -1) {

				PopupMsgs.remote_device_not_responding(mainContext);
				spinner_edit.setText(Macros.Spinnerestore);
			}

			
			else {
				main.getOhcop().parseData(response, dataLength);

				// Reads up to 71 more replies, count2 going from 70 to 0, until the parser sets
				// m_bMsgCancelReceived; a failed read counts as the cancel.
				int count2 = 70;

				while (!OhcoParser.m_bMsgCancelReceived && (count2 >= 0)) {
					response = main.getBt().btRead();
					dataLength = main.getBt().receivedLength();
					count2--;

					Log.v("count2 on stop live data", Integer.toString(count2));

					if (dataLength == -1) {
						OhcoParser.m_bMsgCancelReceived = true;
					} else if (dataLength > 0) {
						main.getOhcop().parseData(response, dataLength);
					}
				}
					
				// After a cancel, the parser counters are cleared and a reset is requested so the
				// next session starts with an empty buffer.
				if (OhcoParser.m_bMsgCancelReceived) {
					OhcoParser.m_bMsgCancelReceived = false;
					OhcoParser.m_BytesRemaining = 0;
					OhcoParser.m_BytesExtracted = 0;
					OhcoParser.m_Datasize = 0;
					OhcoParser.tempDataSize = 0;
					OhcoParser.m_bResetParser = true;

					Log.i("MainActivity.onPause", "Cancel message received");
					Log.i("MainActivity.onPause", "onPause");
				}
			}
		}

		else {
			// Without an active connection, or after a shutdown was received, only the parser is
			// reset and the device is marked disconnected.
			OhcoParser.m_BytesRemaining = 0;
			OhcoParser.m_BytesExtracted = 0;
			OhcoParser.m_Datasize = 0;
			OhcoParser.tempDataSize = 0;
			OhcoParser.m_bResetParser = true;
			Macros.deviceconnected = false;

		}
	}

	/**
	 * The live loop starts here: a connected device is asked for live data, and BtRead is posted
	 * once the first reply arrives.
	 */
	protected void onResume() {

		super.onResume();
		Log.i("MainActivity.onResume", "onResume");
		if (Macros.deviceconnected) {
			spinner_edit.setText(Macros.Spinnerestore);

			short dataLength = 0;
			// Sets a read timeout of 2 on the link before sending the request.
			main.getBt().timeout(2);
			byte[] response = main.getBt().sendLiveDataReqMsg(odin[device_scan]);
			dataLength = main.getBt().receivedLength();
			Log.i("onResume dataLength", Integer.toString(dataLength));
			// A failed request leaves doRun unchanged and BtRead unposted, so the screen stays
			// idle with an empty spinner text.
			if (dataLength == -1) {
				spinner_edit.setText("");
				PopupMsgs.remote_device_not_responding(this);
			} else {
				// maininit is passed to the connect and discovery helpers on the next spinner
				// action.
				maininit = true;
				main.getOhcop().parseData(response, dataLength);
				doRun = true;
				main.getmHandler().postDelayed(BtRead, 0);

			}
		} else {
			spinner_edit.setText("");

		}
	}

	/**
	 * Stores the preferences:
	 * 1.Phase Selection:-Phase V1,V2,V3,Neutral and Ground(5)
	 * 				   Phase A1,A2,A3,Neutral and Ground(5)
	 * 2.Nominal Voltage
	 * 3.Frequency
	 * 4.Power Type
	 */
	public static void savePreferences() {
		// Maps Macros.Phase_selection indices 0 to 4 to V1, V2, V3, neutral and ground voltage and
		// 5 to 9 to the same current channels, then stores them with the nominal voltage,
		// frequency and power type.
		boolean Checked1 = false, Checked2 = false, Checked3 = false, Checked4 = false, Checked5 = false, Checked6 = false, Checked7 = false, Checked8 = false, Checked9 = false, Checked10 = false;

		if (Macros.Phase_selection[0])
			Checked1 = true;
		else
			Checked1 = false;

		if (Macros.Phase_selection[1])
			Checked2 = true;
		else
			Checked2 = false;

		if (Macros.Phase_selection[2])
			Checked3 = true;
		else
			Checked3 = false;

		if (Macros.Phase_selection[3])
			Checked4 = true;
		else
			Checked4 = false;

		if (Macros.Phase_selection[4])
			Checked5 = true;
		else
			Checked5 = false;

		if (Macros.Phase_selection[5])
			Checked6 = true;
		else
			Checked6 = false;

		if (Macros.Phase_selection[6])
			Checked7 = true;
		else
			Checked7 = false;

		if (Macros.Phase_selection[7])
			Checked8 = true;
		else
			Checked8 = false;

		if (Macros.Phase_selection[8])
			Checked9 = true;
		else
			Checked9 = false;

		if (Macros.Phase_selection[9])
			Checked10 = true;
		else
			Checked10 = false;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("PHASE_V1", Checked1);
		editor.putBoolean("PHASE_V2", Checked2);
		editor.putBoolean("PHASE_V3", Checked3);
		editor.putBoolean("NEUTRAL_V", Checked4);
		// The ground voltage key ends with a space in both this method and
		// updateUIFromPreferences; they must stay identical or the flag reads back as false.
		editor.putBoolean("GROUND_V ", Checked5);
		editor.putBoolean("PHASE_A1", Checked6);
		editor.putBoolean("PHASE_A2", Checked7);
		editor.putBoolean("PHASE_A3", Checked8);
		editor.putBoolean("NEUTRAL_A", Checked9);
		editor.putBoolean("GROUND_A", Checked10);
		editor.putFloat("NOMINAL_VOLT", nominal_volt);
		editor.putFloat("FREQUENCY", frequency);
		editor.putInt("POWERTYPE", power_type);
		// commit writes synchronously, so a following updateUIFromPreferences reads the new
		// values.
		editor.commit();

	}

	/**
	 * Reads the preferences:
	 * 1.Phase Selection:-Phase V1,V2,V3,Neutral and Ground(5)
	 * 				   Phase A1,A2,A3,Neutral and Ground(5)
	 * 2.Nominal Voltage
	 * 3.Frequency
	 * 4.Power Type
	 * 5.Language and phase selection
	 */
	public static void updateUIFromPreferences() {
		// Each missing key reads as false, so with no saved preferences no phase is selected and
		// nothing is plotted.
		boolean Checked1 = prefs.getBoolean("PHASE_V1", false);
		boolean Checked2 = prefs.getBoolean("PHASE_V2", false);
		boolean Checked3 = prefs.getBoolean("PHASE_V3", false);
		boolean Checked4 = prefs.getBoolean("NEUTRAL_V", false);
		boolean Checked5 = prefs.getBoolean("GROUND_V ", false);

		boolean Checked6 = prefs.getBoolean("PHASE_A1", false);
		boolean Checked7 = prefs.getBoolean("PHASE_A2", false);
		boolean Checked8 = prefs.getBoolean("PHASE_A3", false);
		boolean Checked9 = prefs.getBoolean("NEUTRAL_A", false);
		boolean Checked10 = prefs.getBoolean("GROUND_A", false);
		// Defaults when nothing is saved: 120 V nominal, 60 Hz and power type 1.
		nominal_volt = prefs.getFloat("NOMINAL_VOLT", 120.0f);
		frequency = prefs.getFloat("FREQUENCY", 60.0f);
		power_type = prefs.getInt("POWERTYPE", 1);
	

		if (Checked1)
			Macros.Phase_selection[0] = true;
		else
			Macros.Phase_selection[0] = false;

		if (Checked2)
			Macros.Phase_selection[1] = true;
		else
			Macros.Phase_selection[1] = false;

		if (Checked3)
			Macros.Phase_selection[2] = true;
		else
			Macros.Phase_selection[2] = false;

		if (Checked4)
			Macros.Phase_selection[3] = true;
		else
			Macros.Phase_selection[3] = false;

		if (Checked5)
			Macros.Phase_selection[4] = true;
		else
			Macros.Phase_selection[4] = false;

		if (Checked6)
			Macros.Phase_selection[5] = true;
		else
			Macros.Phase_selection[5] = false;

		if (Checked7)
			Macros.Phase_selection[6] = true;
		else
			Macros.Phase_selection[6] = false;

		if (Checked8)
			Macros.Phase_selection[7] = true;
		else
			Macros.Phase_selection[7] = false;

		if (Checked9)
			Macros.Phase_selection[8] = true;
		else
			Macros.Phase_selection[8] = false;
		
		if (Checked10)
			Macros.Phase_selection[9] = true;
		else
			Macros.Phase_selection[9] = false;
		// Values are cut to 16 bits by the short cast; the defaults -1 and 1 pass through
		// unchanged.
		Language_Selection1 = (short) prefs.getInt("Selected_Language", -1);
		Phase_Selection1 = (short) prefs.getInt("Selected_Phase", 1);
		SplashScreenActivity.Phase_Selection = Phase_Selection1;
		SplashScreenActivity.Language_Selection = Language_Selection1;

	}

	/**
	 * Finds the power topology text using the power type string
	 */
	public String checkPowerTopology() {

		// Maps the device's power type text to a localised label; the two-line split in MeterView
		// relies on a line break in that label.
		if ((main.getOhcop().m_PowerTypeStr.equals("1-ph with Neutral")))
			power_topology = getString(R.string.Single_ph_with_Neutral);
		else if ((main.getOhcop().m_PowerTypeStr.equals("1-ph IT No Neutral")))
			power_topology = getString(R.string.Single_ph_IT_No_Neutral);
		else if ((main.getOhcop().m_PowerTypeStr.equals("1-ph Split Phase")))
			power_topology = getString(R.string.Single_ph_Split_Phase);
		else if ((main.getOhcop().m_PowerTypeStr.equals("3-ph Wye")))
			power_topology = getString(R.string.Three_ph_Wye);
		else if ((main.getOhcop().m_PowerTypeStr.equals("3-ph Delta")))
			power_topology = getString(R.string.Three_ph_Delta);
		else if ((main.getOhcop().m_PowerTypeStr.equals("3-ph IT")))
			power_topology = getString(R.string.Three_ph_IT);
		else if ((main.getOhcop().m_PowerTypeStr.equals("3-ph High Leg")))
			power_topology = getString(R.string.Three_ph_High_Leg);
		else if ((main.getOhcop().m_PowerTypeStr.equals("3-ph Open Leg")))
			power_topology = getString(R.string.Three_ph_Open_Leg);
		else if ((main.getOhcop().m_PowerTypeStr.equals("2 Element Delta")))
			power_topology = getString(R.string.Two_Element_Delta);
		else if ((main.getOhcop().m_PowerTypeStr.equals("2 1/2 Element Wye")))
			power_topology = getString(R.string.Two_1_2_Element_Wye);

		// When no text matches, the static power_topology keeps its previous value, which is null
		// before the first match.
		return power_topology;
	}

	/**
	 * RESULT_OK makes a caller that started this screen with code 1 keep running instead of taking
	 * the cancel branch.
	 */
	public void onBackPressed() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	protected void onStart() {

		super.onStart();
		
		// After a pause the static header views and progress dialog may belong to another
		// instance, so they are looked up again in this one.
		if (startNew) {
			startNew = false;
			progressDialog = new ProgressDialog(this);
			headerLayout = findViewById(R.id.header);
			spinnerBdAddr = (NoDefaultSpinner) headerLayout
					.findViewById(R.id.spinner);
			spinner_edit = (EditText) headerLayout
					.findViewById(R.id.spinner_edit);
		}

		BatteryLow.BatteryChargeFlag = false;
		BatteryLow.BatteryExitFlag = false;
		BatteryLow.onetime_Btrywrng = true;
		// The same receiver is registered for battery changes and shutdown; the unregister in
		// onStop removes both.
		this.registerReceiver(BatteryLow.ShutdownReceiver,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		this.registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(
				Intent.ACTION_SHUTDOWN));
		}

	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);
		killState = savedInstanceState;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onPause ends the reconnect after its current attempt; one still running is cancelled
		// here so that it does not end on a screen that is gone.
		main.getDeviceConnect().reconnectTask.cancel(true);
	}

	protected void onStop() {

		super.onStop();
		unregisterReceiver(BatteryLow.ShutdownReceiver);
	}

	/**
	 * Stops live data like onPause, then closes the socket and sets Application_start, so the next
	 * onCreate reloads the devices, and finishes.
	 */
	public void exit() {
		int count2;
		if (Macros.deviceconnected) {

			OhcoParser.m_bMsgCancelReceived = false;
			doRun = false;
			// doRun is cleared before sending so a queued BtRead does not read the replies.
			byte[] response = main.getBt().sendStopLiveDataMsg(odin[device_scan]);

			short dataLength = main.getBt().receivedLength();
			if (dataLength != -1) {
				main.getOhcop().parseData(response, dataLength);
			}

			// Up to 71 reads wait for the parser's cancel flag; a failed read also ends the wait.
			count2 = 70;

			while (!OhcoParser.m_bMsgCancelReceived && (count2 >= 0)) {
				response = main.getBt().btRead();
				dataLength = main.getBt().receivedLength();
				count2--;

				Log.v("count2 on stop live data", Integer.toString(count2));

				if (dataLength == -1) {
					OhcoParser.m_bMsgCancelReceived = true;
				} else if (dataLength > 0) {
					main.getOhcop().parseData(response, dataLength);
				}
			}

			// The socket is closed whether or not the cancel arrived within the read budget.
			main.getBt().closesoc();
			OhcoParser.m_bMsgCancelReceived = false;
			OhcoParser.m_BytesRemaining = 0;
			OhcoParser.m_BytesExtracted = 0;
			OhcoParser.m_Datasize = 0;
			OhcoParser.tempDataSize = 0;
			OhcoParser.m_bResetParser = true;
			Log.i("MainActivity.exit", "Cancel message received");
			Macros.clocktimezone = true;

		}
		// Runs for connected and disconnected cases alike, so the app always restarts its device
		// list on the next start.
		Macros.deviceconnected = false;
		Macros.Application_start = true;
		finish();
	}
}
