/*
 * Shows a device's clock as digital fields and an analog dial, lets the user change the time, date
 * and time zone, and sends the result back through the link returned by clock.getBt(). When
 * connected, onCreate starts ClockInitAsynctask, which asks the device for its time off the UI
 * thread. On a reply length of 32, clockInitDialog treats that time as GMT and converts it into
 * the selected zone. A CountDownRunner thread posts a one-second tick to the UI thread, where
 * updatedTimeDisplay advances and normalises the 12-hour fields of the shared Clock bean and
 * DrawView redraws the hands from them. The time-zone dialog reconverts the fields from the
 * previous zone to the new one, and the Set button runs ClockAsynctask, which converts them back
 * to GMT, packs them into a 64-bit time value, locks the device, sends and unlocks. The Clock
 * bean, clkMeridiem and the static Macros fields are the state that all these paths read and
 * write.
 */
package com.syrirel.setupActivities;

import static java.lang.Math.asin;
import static java.lang.Math.atan;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.syrirel.beans.setup.Clock;
import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.HighTime;
import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoCommonHeader;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.live_dataActivities.MainActivity;
import com.syrirel.live_dataActivities.R;
import com.syrirel.view_logic.BatteryLow;
import com.syrirel.view_logic.LockCommand;
import com.syrirel.view_logic.PopupMsgs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * All time state lives in the Clock bean and clkMeridiem, which the UI thread, the ticking thread
 * (through runOnUiThread) and the two AsyncTasks read and write in turn.
 */
public class ClockActivity extends Activity implements FPVConstants {
	/** The tasks started last, cancelled when this screen is destroyed. */
	private ClockAsynctask clockTask;
	private ClockInitAsynctask clockInitTask;

	/**
	 * Every one of these boxes gets InputType.TYPE_NULL, so nothing can be typed into them; the
	 * hour, minute, second and meridiem boxes change only through upScaling and downScaling, and
	 * only the focused box changes.
	 */
	private EditText hourEdit,minEdit,secEdit,AM_PM,mDateDisplay,timeZoneEdit;

	private Button timezoneSpinner;

	private ProgressDialog clk_progressDialog;

	private DrawView drawView;

	private String[] timezoneArray;
	/**
	 * Kept apart from the Clock hour, which holds 1 to 12. It must be exactly "AM" or "PM",
	 * because it is appended to strings parsed with the "a" pattern in Locale.US.
	 */
	private String clkMeridiem = "AM";

	/**
	 * Written by ClockAsynctask on its background thread when lockDevice returns 2, and read in
	 * onPostExecute to decide whether to offer a forced disconnect.
	 */
	private boolean deviceLock = false;

	private final String TAG = "ClockActivity";

	/**
	 * Used by the tasks' callbacks to build dialogs and popups on this activity.
	 */
	private Context clockContext = this;

	/**
	 * Scratch triangle for drawArrow: the hand tip followed by the two base corners. It is
	 * refilled with new points on every call.
	 */
	private static OhcoCommonHeader.Lpoint aptPoly[] = new OhcoCommonHeader.Lpoint[3];

	/**
	 * Hours here are in 12-hour form (1 to 12) with the meridiem in clkMeridiem; months are
	 * 1-based.
	 */
	private Clock clock = new Clock();

	// offsets in minutes from GMT, one per entry of strTimeZone
	private int[] arrTimeZone = {-720, -660, -600, -540, -480, -420, -420, -360, -360,
			-360, -360, -300, -300, -300, -240, -240, -240, -210, -180, -180,
			-180, -120, -60, -60, 0, 0, 60, 60, 60, 60, 60,
			120, 120, 120, 120, 120, 120, 180, 180, 180, 180, 180,
			240, 240, 270, 240, 300, 330, 345, 360, 360, 360,
			360, 420, 420, 480, 480, 480, 480, 480, 540, 540, 540,
			570, 570, 600, 600, 600, 600, 600, 660, 720, 720,
			780};

	/**
	 * Parallel to arrTimeZone and timeZoneDefault and indexed the same way as
	 * Macros.TimeZone_index and the time_array resource, so all four must stay aligned entry for
	 * entry. The strings are used as custom GMT ids; for example "GMT+5:30" pairs with 330 minutes
	 * (5*60+30).
	 */
	private String[] strTimeZone = {"GMT-12", "GMT-11", "GMT-10", "GMT-9", "GMT-8", "GMT-7", "GMT-7", "GMT-6", "GMT-6",
			"GMT-6", "GMT-6", "GMT-5", "GMT-5", "GMT-5", "GMT-4", "GMT-4", "GMT-4", "GMT-3:30", "GMT-3", "GMT-3",
			"GMT-3", "GMT-2", "GMT-1", "GMT-1", "GMT+0", "GMT+0", "GMT+1", "GMT+1", "GMT+1", "GMT+1", "GMT+1",
			"GMT+2", "GMT+2", "GMT+2", "GMT+2", "GMT+2", "GMT+2", "GMT+3", "GMT+3", "GMT+3", "GMT+3", "GMT+3",
			"GMT+4", "GMT+4", "GMT+4:30", "GMT+4", "GMT+5", "GMT+5:30", "GMT+5:45", "GMT+6", "GMT+6", "GMT+6",
			"GMT+6", "GMT+7", "GMT+7", "GMT+8", "GMT+8", "GMT+8", "GMT+8", "GMT+8", "GMT+9", "GMT+9", "GMT+9",
			"GMT+9:30", "GMT+9:30", "GMT+10", "GMT+10", "GMT+10", "GMT+10", "GMT+10", "GMT+11", "GMT+12", "GMT+12",
			"GMT+13"};

	// city part of the system time zone id, one per entry of strTimeZone
	private String[] timeZoneDefault = {"", "Midway", "Honolulu", "Anchorage", "Los_Angeles", "Denver", "Phoenix",
			"Chicago", "Regina", "Costa_Rica", "Mexico_City", "New_York", "", "Bogota", "Barbados", "Caracas",
			"Santiago", "St_Johns", "Godthab", "Sao_Paulo", "Argentina", "South_Georgia", "Cape_Verde",
			"Cape_Verde", "London", "Casablanca", "Brazzaville", "Belgrade", "Sarajevo", "", "Amsterdam", "",
			"Cairo", "Helsinki", "Athens", "Jerusalem", "Harare", "Moscow", "Kuwait", "Baghdad", "Nairobi",
			"Tehran", "", "Baku", "Kabul", "Yekaterinburg", "Karachi", "Calcutta", "Katmandu", "Almaty", "", "",
			"Rangoon", "", "Krasnoyarsk", "Shanghai", "", "Taipei", "Perth", "Irkutsk", "Seoul", "Tokyo", "Yakutsk",
			"Darwin", "Adelaide", "Sydney", "Brisbane", "Hobart", "Vladivostok", "Guam", "Magadan", "Fiji",
			"Auckland", "Tongatapu"};

	/**
	 * Analog dial drawn around a fixed centre at (150,150) and added to the Analog_clk container
	 * in onCreate.
	 */
	class DrawView extends View {
		/**
		 * One Paint shared by the dial, drawClock and drawArrow; each of them changes its colour
		 * or style, so onDraw resets the style at the start of every pass.
		 */
		Paint paint;

		public DrawView(Context context) {//constructor
			super(context);
			paint = new Paint();
			paint.setColor(Color.BLACK);

		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			paint.setStyle(Style.STROKE);
			paint.setTextSize(25);
			// Puts the hour marks 110 px from the centre; the hands are shorter (82 and 60).
			int Radius = 110; //radius of the dial
			int i=1,x,y;
			
			Log.i("ClockActivity.onDraw","on draw Called");
			
			// When not connected the view shows only its white background, with no dial or hands.
			if(Macros.deviceconnected)
			{
			for(i=1; i<=12; i++)//numbers at 3, 6, 9 and 12, small squares for the other hours
			{
				// 0.017453292 is about pi/180, so Angle is (30*i - 450) degrees. For i=3 that is
				// -360 degrees, giving (260,150), the right side; for i=12 it is -90 degrees,
				// giving (150,40), the top, because screen y grows downward.
				double Angle=(5*((i*6-90)* 0.017453292));
				x=(int)(150+Radius*cos(Angle));
				y=(int)(150+Radius*sin(Angle));
				// Numbers appear only at 3, 6, 9 and 12; every other hour gets a 4x4 px square
				// centred on its point.
				if((i%3)==0) {
					String Text= Integer.toString(i);
					// Shifting left by half the measured width centres the label on its point;
					// y+12 lowers the baseline by roughly half the 25 px text size.
					int up=getCurTextLengthInPixels(paint, Text);
					canvas.drawText(Text, x-up/2, y+12, paint);
				}
				else{
					paint.setStyle(Style.FILL);
					canvas.drawRect(x-2, y-2, x+2, y+2, paint);
				}
			}
			// Order matters: the angles are computed from the current fields, drawClock paints
			// over the hands at the previous angles and then draws the new ones, and
			// previousValues stores the current angles for the next pass.
			calculateAngles();
			drawClock(canvas, paint);
			previousValues();

			}
			// This runs on every redraw, connected or not, and normalises the time fields. Only
			// the one-second tick posted by CountDownRunner advances them.
			updatedTimeDisplay(false);
		}
	}

	/**
	 * Binds the views, installs the handlers, then either starts ClockInitAsynctask (connected) or
	 * seeds the fields from the phone's own clock, and finally starts the ticking thread.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock);
		
		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		
		Log.i("ClockActivity.OnCreate","Clock OnCreate Called");

		clk_progressDialog = new ProgressDialog(ClockActivity.this);

		mDateDisplay = (EditText) findViewById(R.id.dateDisplay);

		// Lets updatedTimeDisplay write to the text boxes. ClockAsynctask turns this off before it
		// overwrites the fields with GMT values, so those values never reach the boxes.
		clock.setStopDisplay(false);
		
		ArrayAdapter<CharSequence> adapterForSpinner = new ArrayAdapter<CharSequence>(this, R.layout.custom_spinner);
		adapterForSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		final EditText spinner_edit = (EditText)findViewById(R.id.spinner_edit);
		spinner_edit.setEnabled(false);
		if(Macros.deviceconnected)
		{
			// Sets the link timeout value to 6 before ClockInitAsynctask sends its request.
			spinner_edit.setText(Macros.Spinnerestore);
			clock.getBt().timeout(6);
		}
		else{
			spinner_edit.setText("");
		}

		spinner_edit.setInputType(InputType.TYPE_NULL);
		
		spinner.setEnabled(false);
		// One builder is shared by the Ok and Set handlers, and each of them sets its icon, title,
		// message and button again before creating a dialog.
		final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

		hourEdit = (EditText) findViewById(R.id.hour);
		hourEdit.setInputType(InputType.TYPE_NULL);
		// The highlight marks which box upScaling and downScaling will change, since focus is the
		// only selector they check.
		hourEdit.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					hourEdit.setBackgroundColor(getResources().getColor(R.color.Title_blue));
				}
				else{
					hourEdit.setBackgroundColor(Color.WHITE);
				}
			}
		});

		minEdit=(EditText)findViewById(R.id.min);
		minEdit.setInputType(InputType.TYPE_NULL);
		minEdit.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					minEdit.setBackgroundColor(getResources().getColor(R.color.Title_blue));
				}
				else{
					minEdit.setBackgroundColor(Color.WHITE);
				}
			}
		});

		secEdit=(EditText)findViewById(R.id.sec);
		secEdit.setInputType(InputType.TYPE_NULL);
		secEdit.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					secEdit.setBackgroundColor(getResources().getColor(R.color.Title_blue));
				}
				else{
					secEdit.setBackgroundColor(Color.WHITE);
				}
			}
		});

		AM_PM=(EditText)findViewById(R.id.meridiem);
		AM_PM.setInputType(InputType.TYPE_NULL);
		AM_PM.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					AM_PM.setBackgroundColor(getResources().getColor(R.color.Title_blue));
				}
				else{
					AM_PM.setBackgroundColor(Color.WHITE);
				}
			}
		});

		//edit text
		EditText dateDisplay = (EditText) findViewById(R.id.dateDisplay);
		dateDisplay.setInputType(InputType.TYPE_NULL);

		// The boxes take no typed input, so the soft keyboard is kept hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The thread is created here but started only after the disconnected branch has seeded the
		// fields.
		Runnable runnable = new CountDownRunner(); //Creating the runnable thread 
		Thread myThread = new Thread(runnable);  //Creating the thread    

		timezoneSpinner =(Button)findViewById(R.id.time_zone_spinner);
		timezoneArray = getResources().getStringArray(R.array.time_array);
		timeZoneEdit=(EditText)findViewById(R.id.time_zone_edit);
		timeZoneEdit.setInputType(InputType.TYPE_NULL);
		timeZoneEdit.setText("");
	
		// Opens a single-choice list preselected at Macros.TimeZone_index; picking an entry
		// converts the shown time at once, before OK is pressed.
		timezoneSpinner.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				AlertDialog.Builder builder2 = new AlertDialog.Builder(ClockActivity.this);
				builder2.setTitle(getString(R.string.time_zone_prompt));
				builder2.setSingleChoiceItems(timezoneArray, Macros.TimeZone_index, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int selectedItemPosition) {
						
						Log.i("ClockActivity.OnCreate","Time Zone Spinner Called");
						
						clock.setTimezoneText(timezoneArray[selectedItemPosition]);
						clock.setIndex(selectedItemPosition);

						// Builds an unpadded string such as "3/5/yyyy 2:7:9 PM"; when parsing,
						// SimpleDateFormat ignores the letter count of numeric fields, so the
						// single digits still match "MM/dd/yyyy hh:mm:ss a".
						String Hour1 = Integer.toString(clock.getClkHour());
						String Min1 = Integer.toString(clock.getClkMinute());
						String Sec1 = Integer.toString(clock.getClkSecond());
						String Month1 = Integer.toString(clock.getClkMonth());
						String Day1 = Integer.toString(clock.getClkDay());
						String Year1 = Integer.toString(clock.getClkYear());
						clock.setM_Dirty(true);
						try{
							String Str = Month1+"/"+Day1+"/"+Year1+" "+Hour1+":"+Min1+":"+Sec1+" "+clkMeridiem;
							
							SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a",Locale.US); //Date format
							// This first parse uses the default zone and its result is discarded;
							// it only throws ParseException on a malformed string before the real
							// conversion below.
							formatter.parse(Str);
							
							String GMTinfo = strTimeZone[clock.getIndex()];
							String PrevGMTinfo = strTimeZone[clock.getPrevIndex()];
							// The fields are read as wall time in the previously chosen zone. For
							// example prev = 330 minutes gives a raw offset of 19,800,000 ms, so
							// 02:10:00 PM there is 08:40:00 AM GMT.
							int prev = arrTimeZone[clock.getPrevIndex()];
							Calendar cal = Calendar.getInstance(new SimpleTimeZone(((prev*60*1000)), PrevGMTinfo));
							formatter.setCalendar(cal);
							Date date1 = formatter.parse(Str);
							
							// Formats the same instant in the new zone. The result is "MM/dd/yyyy
							// hh:mm:ss a " (trailing space); splitting on "/" leaves "yyyy
							// hh:mm:ss AM " as the third piece.
							String updatedTime = timeOut(GMTinfo, "MM/dd/yyyy hh:mm:ss a ", date1);
	
							String delimiter = "\\:";
							String delimiter1 = "/";
							String[] update_date = updatedTime.split(delimiter1);
							String time = update_date[2];
							// Characters 5 to 15 of the third piece are "hh:mm:ss AM". Splitting
							// on ":" gives ["hh","mm","ss AM"]; of the last part, chars 0-1 are
							// the seconds and 3-4 the meridiem. This relies on the zero padding, a
							// four-digit year and Locale.US markers.
							String timeText = (String) time.subSequence(5, 16);
							String[] update_time= timeText.split(delimiter);
							
							clock.setClkHour(Integer.parseInt(update_time[0]));
							clock.setClkMinute(Integer.parseInt(update_time[1]));
							clock.setClkMonth(Integer.parseInt(update_date[0]));
							clock.setClkDay(Integer.parseInt(update_date[1]));
							clock.setClkYear(Integer.parseInt((String) update_date[2].subSequence(0, 4)));
							String sec = (String) update_time[2].subSequence(0, 2);
							clkMeridiem = (String) update_time[2].subSequence(3, 5);
							clock.setClkSecond(Integer.parseInt(sec));

							// The flip here is paired with one in the next updatedTimeDisplay
							// pass. For hour 12 with "PM" it becomes "AM" with ClkChkFlag set, and
							// that pass sees hour >= 12 with the flag set and flips it back to
							// "PM". The 11-after-12 case is undone there by the same prevHour
							// test.
							if(clock.getClkHour() == 12 || (clock.getClkHour()==11 && clock.getPrevHour()==12))
							{
								if(clkMeridiem.equals("AM"))
									clkMeridiem = "PM";
								else
									clkMeridiem = "AM";
								clock.setClkChkFlag(true);
	
							}
							dateDisplay();
						}catch (ParseException e)
						{e.printStackTrace();}

						// Reached whether or not the parse failed. The global index keeps the
						// choice for the next opening, and Cancel puts back the value saved in
						// PrevTimezone.
						Macros.TimeZone_index = clock.getIndex();

						clock.setM_Dirty(true);
						// Makes the new zone the source zone for the next conversion, so two picks
						// in a row convert 1 to 2 and then 2 to 3.
						clock.setPrevIndex(clock.getIndex());

						Log.i("ClockActivity.OnCreate","Time Zone Spinner Completed");
					}
				});

				builder2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface arg0, int arg1) {

						// OK only copies the name into the box; the fields were already converted
						// when the item was picked, so closing the dialog another way keeps the
						// conversion but leaves the old name shown.
						timeZoneEdit.setText(clock.getTimezoneText());
					}
				});
				AlertDialog dialog = builder2.create();
				dialog.show();
			}
		});

		//analog clock view
		drawView = new DrawView(ClockActivity.this);
		drawView.setBackgroundColor(Color.WHITE);
		RelativeLayout parentContainer = (RelativeLayout) this.findViewById(R.id.Analog_clk);
		parentContainer.addView(drawView);

		Button cancelButton=(Button)findViewById(R.id.Cancel_btn);
		cancelButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// ClickFlag is true while ClockInitAsynctask waits for the device, and presses are
				// ignored until it clears.
				if(clock.isClickFlag() == false)
				{
					Log.i("ClockActivity.OnCreate","Clock Cancel Button Called");	
					Macros.TimeZone_index = clock.getPrevTimezone();
					finish();
				}
			}
		});


		Button okButton = (Button)findViewById(R.id.Ok_btn);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				if(clock.isClickFlag() == false)
				{
					Log.i("ClockActivity.OnCreate","Clock Ok Button Called");
					//Ok prompt
					clock.setStopTimer(true); //stopping the time display
					// Ok stops the ticking but sends nothing; only the Set button transmits the
					// edited time.
					if(Macros.deviceconnected)
						finish();
					else
					{
						alertbox.setIcon(R.drawable.harald);
						alertbox.setTitle("PowerView");
						alertbox.setMessage(getString(R.string.Remote_device_not_connected));
						alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface arg0, int arg1) {
								spinner_edit.setText("");
								finish();
							}
						});
						final AlertDialog alertDialog = alertbox.create();
						alertDialog.show();
						alertDialog.getWindow().setLayout(500, 300);
					}
				}
			}
		});

		// The fields are filled later on the UI thread by clockInitDialog, and only if the reply
		// length is 32.
		if(Macros.deviceconnected)
			new ClockInitAsynctask().execute(1,2,3,4);
		else
		{
			//Initial Time
			Calendar c = Calendar.getInstance(); 
			// HOUR_OF_DAY is 0 to 23; timeDisplay converts it to the 12-hour field and meridiem.
			clock.setmHour(c.get(Calendar.HOUR_OF_DAY));
			clock.setmMinute(c.get(Calendar.MINUTE));
			//Initial Sec
			Date dt = new Date();
			clock.setClkSecond(dt.getSeconds());
			timeDisplay();

			//Default date
			Calendar d = Calendar.getInstance();
			clock.setClkYear(d.get(Calendar.YEAR));
			// The starting date is the current year with month 2 and day 5; months are 1-based
			// here, and onCreateDialog subtracts 1.
			clock.setClkMonth(2);
			clock.setClkDay(5);

			dateDisplay(); 
		}

		// In the connected case this can run before the init task finishes, so the first ticks act
		// on fields that have not been filled yet.
		myThread.start();  //Starting the thread


		Button setButton = (Button)findViewById(R.id.button1);
		setButton.setOnClickListener(new OnClickListener() {

			
			public void onClick(View v) {
				
				Log.i("ClockActivity.OnCreate","Clock 1750 Set Button Called");

				// Because M_Dirty is set just before the test, only Macros.deviceconnected decides
				// the branch.
				clock.setM_Dirty(true);
				clock.setStopTimer(true); //stopping the thread for displaying clock
				if(Macros.deviceconnected && clock.isM_Dirty())
				{
				// params[0] is the lock value and params[1] the force flag. A force flag of "0"
				// marks a first attempt, which converts the fields to GMT; the forced retry passes
				// {"1","1"}.
				String arg[] = new String[] {"1","0"};
				new ClockAsynctask().execute(arg);

				Log.i("ClockActivity.OnCreate","Clock 1750 Set Button Completed");

				}
				else
				{
					alertbox.setIcon(R.drawable.harald);
					alertbox.setTitle("PowerView");
					alertbox.setMessage(getString(R.string.Remote_device_not_connected));
					alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface arg0, int arg1) {
							spinner_edit.setText("");
							finish();
						}
					});
					final AlertDialog alertDialog = alertbox.create();
					alertDialog.show();
					alertDialog.getWindow().setLayout(500, 300);
				}

			}
		});

		mDateDisplay=(EditText) findViewById(R.id.dateDisplay);

		Button mPickDate = (Button) findViewById(R.id.pickDate); //Calendar pick up button
		mPickDate.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {

				// Removing the cached dialog makes showDialog call onCreateDialog again, so the
				// picker opens on the current Clock date instead of the date it showed last time.
				removeDialog(1);
				showDialog(1);
			}
		});
	}

	/**
	 * Only id 1 is handled; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {

		case 1:

			System.out.println("########"+ clock.getClkYear() + " " +clock.getClkMonth()+ " " +clock.getClkDay());
			// DatePickerDialog takes a 0-based month like Calendar, so the 1-based Clock month is
			// lowered by one here and raised by one again in onDateSet.
			DatePickerDialog dialog =new DatePickerDialog(this, mDateSetListener,
					clock.getClkYear(),
					clock.getClkMonth()-1, 
					clock.getClkDay());
			return dialog;

		}

		return null;
	}


	/**
	 * Stores the picked date back as a 1-based month and marks the clock as changed.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			clock.setClkYear(year);
			clock.setClkMonth(monthOfYear + 1);
			clock.setClkDay(dayOfMonth);
			clock.setM_Dirty(true);
			//displaying the date in the text box
			dateDisplay();
		}
	};

	/*
	 *Function for displaying time in Analog clock
	 */

	private void timeDisplay() {	

		try{
			Log.i("ClockActivity.timeDisplay","Time Display Called");
			
			// Only ever sets "PM" and never "AM"; morning hours keep the field's current value,
			// which starts as "AM". For example 15 becomes 3 PM, 12 stays 12 PM, and 0 stays 0
			// until updatedTimeDisplay turns hours below 1 into 12.
			if(clock.getmHour()>= 12 ) // 12 hr format and taking am_pm value	
				clkMeridiem = "PM";							
			if(clock.getmHour() > 12)  // 24 hr format to 12 hr format	
			{ 
				clock.setClkHour(clock.getmHour()-12);
			}
			else
			{
				clock.setClkHour(clock.getmHour());
			}												

			hourEdit.setText(pad(clock.getClkHour()));  //Displaying the hour in the text box					
			minEdit.setText(pad(clock.getClkMinute())); //Displaying the minute in the text box	
			secEdit.setText(pad(clock.getClkSecond())); //Displaying the second in the text box	
			AM_PM.setText(clkMeridiem); 

			// The minute is copied into the Clock only after the boxes have been written.
			clock.setClkMinute(clock.getmMinute());

			Log.i("ClockActivity.timeDisplay","Time Display Completed");
		}catch(Exception e)
		{e.printStackTrace();}
	}

	/*
	 *Function for displaying time in Analog clock
	 */

	private void updatedTimeDisplay(boolean secondDue) {	

		// Called with secondDue true from the one-second tick and false from every redraw. It
		// carries seconds and minutes over one step and keeps the hour in 1 to 12 while toggling
		// the meridiem.
		try{
			Log.i("ClockActivity.updatedTimeDisplay","updated_TimeDisplay Called ");

			Log.v("clk_Hour",Integer.toString(clock.getClkHour()));
			Log.v("clk_Minute",Integer.toString(clock.getClkMinute()));
			Log.v("clk_MSecond",Integer.toString(clock.getClkSecond()));

			// For example 11:59:59 with a tick becomes second 60, which the carries below turn
			// into 12:00:00.
			if(clock.isStopFlag() == false && Macros.deviceconnected && secondDue)
				clock.setClkSecond(clock.getClkSecond()+1);

			// Carries or borrows only once, which covers the changes of one unit made by ticks and
			// by upScaling/downScaling; for example second -1 becomes 59 with the minute lowered
			// by one.
			if(clock.getClkSecond() > 59)
			{
				clock.setClkSecond(clock.getClkSecond()-60);
				clock.setClkMinute(clock.getClkMinute()+1);
			}
			else
				if(clock.getClkSecond() < 0 )
				{
					clock.setClkSecond(clock.getClkSecond()+60);
					clock.setClkMinute(clock.getClkMinute()-1);
				}

			if(clock.getClkMinute() > 59)
			{
				clock.setClkMinute(clock.getClkMinute()-60);
				clock.setClkHour(clock.getClkHour()+1);
			}
			else
				if(clock.getClkMinute() < 0)
				{
					clock.setClkMinute(clock.getClkMinute()+60);
					clock.setClkHour(clock.getClkHour()-1);
				}
			
			// ClkChkFlag is set when the hour wraps 12 to 1 or steps 12 to 11, and cleared when it
			// flips here or wraps 1 to 12. So the meridiem changes as the hour moves between 11
			// and 12 in either direction, never between 12 and 1: for example 11:59:59 PM with the
			// flag set ticks to 12:00:00 AM.
			if(clock.getClkHour() >= 12 && clock.isClkChkFlag())
			{
				if(clkMeridiem.equals("AM"))
					clkMeridiem = "PM";
				else
					clkMeridiem = "AM";
				clock.setClkChkFlag(false);

			}

			// 13 wraps to 1 without flipping, and the flag is set so the next arrival at 12 flips.
			if(clock.getClkHour() > 12)
			{
				clock.setClkHour(clock.getClkHour()-12);
				clock.setClkChkFlag(true);
			}

			// Going backward from 12 to 11 flips the meridiem; for example 12:00 AM stepped down
			// becomes 11 PM.
			if(clock.getClkHour()==11 && clock.getPrevHour()==12)
			{
				if(clkMeridiem.equals("AM"))
					clkMeridiem = "PM";
				else
					clkMeridiem = "AM";
				clock.setClkChkFlag(true);

			}

			// Hour 0 (from stepping down from 1, or a 0 hour from timeDisplay) becomes 12 with no
			// flip.
			if(clock.getClkHour() < 1)
			{
				clock.setClkHour(clock.getClkHour()+12);
				clock.setClkChkFlag(false);
			}

			Log.v("ClockActivity.updatedTimeDisplay","Update Time ");		
			// Saved after normalising, for the 11-after-12 test on the next pass and in the
			// time-zone handler.
			clock.setPrevHour(clock.getClkHour());

			if(clock.isStopDisplay() == false)
			{
				hourEdit.setText(pad(clock.getClkHour()));//Displaying the hour in the text box							
				minEdit.setText(pad(clock.getClkMinute())); //Displaying the minute in the text box	
				secEdit.setText(pad(clock.getClkSecond())); //Displaying the second in the text box
				AM_PM.setText(clkMeridiem);
			}

			// up/downScaling set stopFlag so that, if the next pass is a one-second tick, that tick
			// skips its second; a redraw never ticks. It lasts one pass only.
			if(clock.isStopFlag())
				clock.setStopFlag(false);

			Log.i("ClockActivity.updatedTimeDisplay","updated_TimeDisplay Completed ");
		}catch (Exception e) {
			Log.e("ClockActivity.updatedTimeDisplay",e.getMessage());}

	
	}

	/*
	 *	Displays the date in the date edit box, month first for the US locale and day first otherwise
	 */

	public void dateDisplay()
	{
		Log.i("ClockActivity.dateDisplay","dateDisplay called ");
		// Only an exact en_US default locale gets month first; the output looks like "3   /   5
		// /   yyyy " with unpadded numbers.
		if(Locale.getDefault().equals(Locale.US))
			mDateDisplay.setText(clock.getClkMonth()+"   "+"/"+"   "+clock.getClkDay()+"   "+"/"+"   "+((clock.getClkYear()))+" ");
		else
			mDateDisplay.setText(clock.getClkDay()+"   "+"/"+"   "+clock.getClkMonth()+"   "+"/"+"   "+((clock.getClkYear()))+" ");
		Log.i("ClockActivity.dateDisplay","dateDisplay Completed ");
	}

	/**
	 * Meant for values from 0 up: 7 gives "07" and 12 gives "12".
	 */
	private String pad(int c) {
		Log.i("ClockActivity.pad","padding is Called");
		if (c >= 10)
			return String.valueOf(c);//digit to string
		else
			return "0" + String.valueOf(c); 
	}

	/**
	 * Returns the width of the text's bounding box in pixels, used to centre the hour labels.
	 */
	private int getCurTextLengthInPixels(Paint thisPaint, String thisText) {
		Rect rect = new Rect();
		thisPaint.getTextBounds(thisText, 0, thisText.length(), rect); //calculating bounds value for the text selected
		int width = rect.width();
		return width;

	}

	/*
	 *	Function for Drawing Analog Clock
	 *	Input : "canvas" refers to the basic drawing tool
	 *				"paint" refers to an options structure for the "canvas"
	 */

	
	private void drawClock(Canvas canvas, Paint paint) {
		try
		{
			Log.i("ClockActivity.drawClock","drawClock Called");
		int x, y, Hypo;

		int lineRadius = 0;
		int arrowHalfWidth = 0;
		// The hand at its previous angle is painted over in white only when the angle changed; the
		// new hand is then drawn in black. The minute hand is 82 px long.
		if(clock.getM_PrevMinuteAngle() != clock.getM_MinuteAngle()){ //erasing the previous minute hand
			arrowHalfWidth = 5;
			lineRadius = 85;
			Hypo =  82; //length of the hand
			x = (int) (Hypo*cos(clock.getM_PrevMinuteAngle())) + 150; //end point of the hand
			y = (int) (Hypo*sin(clock.getM_PrevMinuteAngle())) + 150; //150 is the center value
			paint.setColor(Color.WHITE);
			drawArrow(canvas, paint, 150, 150, x, y, Hypo, arrowHalfWidth, clock.getM_PrevMinuteAngle(),lineRadius); //function for Draw Arrow after calculating angle
		}

		paint.setColor(Color.BLACK);

		arrowHalfWidth = 5;
		lineRadius = 85;
		Hypo =  82;
		// For example minute 15 gives an angle of 360 degrees, so the tip is at (232,150),
		// pointing to 3.
		x = (int) (Hypo*cos(clock.getM_MinuteAngle())) + 150;
		y = (int) (Hypo*sin(clock.getM_MinuteAngle())) + 150;
		drawArrow(canvas, paint, 150, 150, x, y, Hypo, arrowHalfWidth, clock.getM_MinuteAngle(),lineRadius); 

		// The hour hand is 60 px long and is handled the same way as the minute hand.
		if(clock.getM_PrevHourAngle() != clock.getM_HourAngle())
		{
			paint.setColor(Color.WHITE);

			Hypo = 60;
			lineRadius = 60;
			arrowHalfWidth = 5;
			x = (int) (Hypo*cos(clock.getM_PrevHourAngle())) + 150;
			y = (int) (Hypo*sin(clock.getM_PrevHourAngle())) + 150;
			drawArrow(canvas, paint, 150, 150, x, y, Hypo, arrowHalfWidth, clock.getM_PrevHourAngle(),lineRadius);
		}
		// The colour is reset to black before each new hand, because the paint is shared and the
		// erase step leaves it white.
		paint.setColor(Color.BLACK);

		Hypo = 60;
		lineRadius = 60;
		arrowHalfWidth = 5;
		x = (int) (Hypo*cos(clock.getM_HourAngle())) + 150;
		y = (int) (Hypo*sin(clock.getM_HourAngle())) + 150;
		drawArrow(canvas, paint, 150, 150, x, y, Hypo, arrowHalfWidth, clock.getM_HourAngle(),lineRadius);
		
		Log.i("ClockActivity.drawClock","drawClock Completed");
		}catch (Exception e) {
		e.printStackTrace();}
	}
	/*
	 *	Function for Drawing Arrow Points
	 *	Input: "canvas" refers to the basic drawing tool
	 *				"paint" refers to an options structure for the "canvas"
	 *				"centerX, centerY"	refers to the center of the oval
	 *				"x1, y1" indicates the end points of the arrow
	 *				"arrowHyp" represents the hypotenuse of the triangle (length of the arrow)
	 *				"arrowHalfWidth" represents half the width of the arrow head
	 *				"lineAngle" represents  the angle with respect to axis
	 *				"lineRadius" indicates the length of the hand
	 */

	private void drawArrow(Canvas canvas, Paint paint, int centerX, int centerY, int x1, int y1, int arrowHyp, float arrowHalfWidth, double lineAngle,
			float lineRadius) 
	{ 
		// The triangle runs from the tip to two base corners near the centre, so the filled shape
		// is the whole hand. With 82/5/85 the base distance is sqrt(82²-5²)≈81.85, leaving 3.15,
		// so the corners sit ≈5.9 px from the centre at ±57.8 degrees. With 60/5/60 they sit ≈5.0
		// px away at about ±87.6 degrees.
		try{
			Log.i("ClockActivity.drawArrow","drawArrow Completed");
			float DistOfArrowBaseFromEndPt = (float) (arrowHyp *  cos(asin((arrowHalfWidth / arrowHyp))));
			float RadiusArrowBase = (float)  sqrt((lineRadius - DistOfArrowBaseFromEndPt) * (lineRadius - DistOfArrowBaseFromEndPt) + (arrowHalfWidth) * (arrowHalfWidth));
			float LineToArrowBaseAngle = (float) atan(arrowHalfWidth / (lineRadius - DistOfArrowBaseFromEndPt));
			float AnglePt1 = (float) (lineAngle - LineToArrowBaseAngle);
			float AnglePt2 = (float) (LineToArrowBaseAngle + lineAngle);



			/* Initialize the structure */
			OhcoCommonHeader OHCO_obj = new OhcoCommonHeader();

			// Lpoint is an inner class, so each point needs the OhcoCommonHeader instance as its
			// outer object.
			for(int clr =0;clr<3;clr++)
				aptPoly[clr] = OHCO_obj.new Lpoint();

			aptPoly[0].x = x1;
			aptPoly[0].y = y1;
			aptPoly[1].x = (long) (centerX + RadiusArrowBase * cos(AnglePt1));
			aptPoly[1].y = (long) (centerY + RadiusArrowBase * sin(AnglePt1));
			aptPoly[2].x = (long) (centerX + RadiusArrowBase * cos(AnglePt2));
			aptPoly[2].y = (long) (centerY + RadiusArrowBase * sin(AnglePt2));


			// The line is stroked first; the style is then switched to FILL for the triangle and
			// stays FILL on the shared paint afterwards.
			canvas.drawLine(centerX, centerY, aptPoly[0].x, aptPoly[0].y, paint);

			Path ARROW_PATH = new Path();
			paint.setStyle(Style.FILL);
			// On an empty path setLastPoint acts as a moveTo, starting the outline at the tip.
			ARROW_PATH.setLastPoint(aptPoly[0].x, aptPoly[0].y);  
			ARROW_PATH.lineTo(aptPoly[1].x, aptPoly[1].y);  
			ARROW_PATH.lineTo(aptPoly[2].x, aptPoly[2].y);  
			ARROW_PATH.close(); 

			canvas.drawPath(ARROW_PATH, paint);
			Log.i("ClockActivity.drawArrow","drawArrow Completed");
		}catch (Exception e) {
			e.printStackTrace();}

	}
	/*
	 *	Function for calculating angles
	 */
	

	private void calculateAngles() {

		Log.i("ClockActivity.calculateAngles","calculateAngles Completed");
		// Degrees times about pi/180; the added 270 degrees points 0 at the top because screen y
		// grows downward. For example minute 0 gives 270 degrees, whose tip is at (150,68).
		clock.setM_MinuteAngle(((((clock.getClkMinute()*6)+270)*0.017453292)));
		// The hour hand moves half a degree per minute, using integer division: 3:31 gives
		// 90+15+270 = 375 degrees, that is 15 degrees past 3. Hour 12 gives 630, the same as the
		// top.
		clock.setM_HourAngle((((double)((clock.getClkHour()*30)+(clock.getClkMinute()/2)+270))*0.017453292));
	}

	/*
	 *	Function for storing the previous minute angle and previous hour angle
	 */	

	private void previousValues() {

		Log.i("ClockActivity.previousValues","previousValues Completed");
		// Saved after drawing, so the next drawClock can paint over the hands at these angles.
		clock.setM_PrevMinuteAngle(clock.getM_MinuteAngle());  
		clock.setM_PrevHourAngle(clock.getM_HourAngle());
	}

	/*
	 *Function for increasing the value of hours/mins/secs
	 */	


	public void upScaling(View v)
	{

		// Changes only the focused box by one. Out-of-range results such as minute 60 are
		// normalised by updatedTimeDisplay during the redraw that invalidate triggers, giving
		// minute 0 with the hour raised by one.
		Log.i("ClockActivity.upScaling","up_scaling Completed");
		clock.setStopFlag(true); //setting stopflag to true
		clock.setM_Dirty(true);

		if(hourEdit.hasFocus())
		{
			clock.setClkHour(clock.getClkHour()+1);
			drawView.invalidate();
		}
		else if(minEdit.hasFocus())
		{
			clock.setClkMinute(clock.getClkMinute()+1);
			drawView.invalidate();
		}
		else if (secEdit.hasFocus())
		{
			clock.setClkSecond(clock.getClkSecond()+1);
			drawView.invalidate();
		}

		else if (AM_PM.hasFocus())
		{
			// The meridiem toggles at once with no redraw, since it has no effect on the hands.
			if(clkMeridiem.equals("AM"))
				clkMeridiem = "PM";
			else
				clkMeridiem = "AM";
			AM_PM.setText(clkMeridiem);
		}
		Log.i("ClockActivity.upScaling","up_scaling completed");

	}
	/*
	 *Function for decreasing the value of hours/mins/secs
	 */

	public void downScaling(View v)
	{

		Log.i("ClockActivity.downScaling","up_scaling called");
		// Mirrors upScaling; for example second 0 stepped down becomes -1, which the redraw turns
		// into 59 with the minute lowered by one.
		clock.setStopFlag(true); //setting stopflag to true
		clock.setM_Dirty(true);

		if(hourEdit.hasFocus())
		{
			clock.setClkHour(clock.getClkHour()-1);
			drawView.invalidate();
		}
		else if(minEdit.hasFocus())
		{
			clock.setClkMinute(clock.getClkMinute()-1);
			drawView.invalidate();
		}
		else if (secEdit.hasFocus())
		{
			clock.setClkSecond(clock.getClkSecond()-1);
			drawView.invalidate();
		}

		else if (AM_PM.hasFocus())
		{
			if(clkMeridiem.equals("AM"))
				clkMeridiem = "PM";
			else
				clkMeridiem = "AM";
			AM_PM.setText(clkMeridiem);//swapping am and pm
		}
		Log.i("ClockActivity.downScaling","downScaling completed");

	}

	/*
	 *Function for displaying the clock
	 */	

	public void runclock() 
	{

		// Called from the ticking thread, which may not touch views, so both the second advance
		// and the redraw are posted to the UI thread.
		runOnUiThread(new Runnable() {
			
			public void run() {
				
				try {
					//advance the time by one second, then redraw the clock
					updatedTimeDisplay(true);
					drawView.invalidate();

				} catch (Exception e) {
					Log.e("log_tag", "Error msg is "+e.toString());
				}
			}
		});
	}
	/*
	 *	OnInitDialog for clock
	 *	Input: none
	 *	Output:  Displays the clock with all the elements(hour, minutes, seconds, AM/PM and date )
	 */

	private void clockInitDialog() 
	{

		// Runs on the UI thread from ClockInitAsynctask.onPostExecute after a reply length of 32.
		// It chooses the zone index, converts the device time (held as GMT) into that zone and
		// shows it.
		try{
			Log.i("ClockActivity.clockInitDialog","clock_OnInitDialog called");
            // The system zone id is cut at "/" and the second part kept, for example "Asia/Tokyo"
            // gives "Tokyo"; an id with no "/" is kept whole.
            String[] splitString = {"","","","",""};
			TimeZone tz2 = TimeZone.getDefault();

			tz2.getRawOffset();

			String timezone_id = tz2.getID();

			if(timezone_id != null)
				splitString = timezone_id.split("/");

			String timezone_updatedid = splitString.length > 1 ? splitString[1] : timezone_id;

			Log.i("Archos Time zone", timezone_updatedid);

			// Only the first opening matches the system zone; clearing the flag lets later
			// openings keep the user's choice in Macros.TimeZone_index.
			if(Macros.clocktimezone)
			{
				Log.i("Macros.clocktimezone", "true");
				Macros.clocktimezone = false;

				if(timezone_updatedid != null)
				{
					// On a match the loop stores k and stops; every non-matching entry resets the
					// index to 4, so with no match the index ends as 4 ("GMT-8").
					for(int k =0; k < timeZoneDefault.length ; k++)
					{
						if(timezone_updatedid.equalsIgnoreCase(timeZoneDefault[k]))
						{
							// get the index no for the current data 
							Macros.TimeZone_index = k;
							break;
						}
						Macros.TimeZone_index = 4;
					}

				}
			}
			Log.i("Archos Time zone index", Integer.toString(Macros.TimeZone_index));

			// get the default time zone of the harald 
			clock.setTimezoneText(timezoneArray[Macros.TimeZone_index]);

			timeZoneEdit.setText(clock.getTimezoneText());

			// PrevIndex is the source zone for the next conversion in the zone dialog;
			// PrevTimezone is what Cancel restores.
			clock.setPrevIndex(Macros.TimeZone_index);
			clock.setPrevTimezone(Macros.TimeZone_index);

			String strmeridiem;
			// The hour is read in 24-hour form, and the meridiem is taken before the value is
			// reduced.
			if(OhcoParser.m_MeterTime.nHour >= 12)
			{
				strmeridiem ="PM";
				clkMeridiem = "PM";
			}
			else
			{
				strmeridiem ="AM";
				clkMeridiem = "AM";
			}
			if(OhcoParser.m_MeterTime.nHour > 12)
			{ 
				// Rewrites the shared parser struct's hour into 12-hour form in place.
				OhcoParser.m_MeterTime.nHour = OhcoParser.m_MeterTime.nHour-12;

			}

			String Hour = Integer.toString(OhcoParser.m_MeterTime.nHour);
			String Min = Integer.toString(OhcoParser.m_MeterTime.nMinute);
			String Sec = Integer.toString(OhcoParser.m_MeterTime.nSecond);
			String Month = Integer.toString(OhcoParser.m_MeterTime.nMonth);
			String Day = Integer.toString(OhcoParser.m_MeterTime.nDay);
			String Year = Integer.toString(OhcoParser.m_MeterTime.nYear);

			try{
				String Str = Month+"/"+Day+"/"+Year+" "+Hour+":"+Min+":"+Sec+" "+strmeridiem;
				SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a",Locale.US);
				formatter.parse(Str);

				String GMTinfo = strTimeZone[Macros.TimeZone_index];

				// Reads the device fields as GMT (offset 0) wall time.
				Calendar cal = Calendar.getInstance(new SimpleTimeZone((0),"GMT+0"));  
				formatter.setCalendar(cal);
				Date date1 = formatter.parse(Str);
				
				// Same fixed-position extraction as in the zone dialog; without the trailing space
				// the third piece is exactly 16 characters, "yyyy hh:mm:ss AM", so the substring
				// (5,16) still fits.
				String updated_time = timeOut(GMTinfo, "MM/dd/yyyy hh:mm:ss a", date1);

				String delimiter = "\\:";
				String delimiter1 = "/";
				String[] update_date = updated_time.split(delimiter1);
				String yearAndTime = update_date[2];
				String timeText = (String) yearAndTime.subSequence(5, 16);
				String[] update_time= timeText.split(delimiter);

				clock.setHrsend(Integer.parseInt(update_time[0]));

				clock.setClkHour(Integer.parseInt(update_time[0]));
				clock.setClkMinute(Integer.parseInt(update_time[1]));
				clock.setClkDay(Integer.parseInt(update_date[1]));
				clock.setClkMonth(Integer.parseInt(update_date[0]));
				clock.setClkYear(Integer.parseInt((String) update_date[2].subSequence(0, 4)));
				String sec = (String) update_time[2].subSequence(0, 2);
				strmeridiem = (String) update_time[2].subSequence(3, 5);
				clock.setClkSecond(Integer.parseInt(sec));


				// As in the zone dialog, the flip at hour 12 is undone by updatedTimeDisplay just
				// below, which sees hour 12 with ClkChkFlag set; any other hour takes the
				// formatter's meridiem directly.
				if(clock.getHrsend() == 12)
				{

					if(strmeridiem.equals("AM"))
						clkMeridiem = "PM";
					else
						clkMeridiem = "AM";
					clock.setClkChkFlag(true);

				}
				else
					clkMeridiem = strmeridiem;



			}catch (ParseException e)
			{e.printStackTrace();}
			Log.i("TAG","Initial Time");

			// Called with false so no second is added; this pass normalises the new fields and
			// writes them to the boxes.
			updatedTimeDisplay(false);

			dateDisplay(); 

			// Only clears the flag; the ticking thread was already started in onCreate.
			clock.setStopTimer(false);  //clearing the stop flag of the timer


			Log.i("ClockActivity.clockInitDialog","clock_OnInitDialog completed");            

		}catch(Exception e)
		{e.printStackTrace();
		Log.e("ClockActivity.clockInitDialog","Error is "+e.toString());}





	}

	/*
	 *	Close the activity 
	 */


	public void closeActivity(View v)
	{
		// Ignored while the init task is waiting for the device.
		if(clock.isClickFlag() == false){
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Unlike Cancel, Back finishes even while ClickFlag is set and leaves
		// Macros.TimeZone_index as it is.
		setResult(RESULT_OK);
		finish();
	}


	/**
	 * Formats the instant as wall time in the given zone; TimeZone.getTimeZone falls back to GMT
	 * for an id it cannot parse. timeIn and timeOut have the same body: ClockAsynctask uses timeIn
	 * with "GMT+0" for outgoing times, and the other paths use timeOut with the selected zone.
	 */
	public static String timeIn(String targetTimeZone, String format, Date date) {


		TimeZone tz = TimeZone.getTimeZone(targetTimeZone); 
		SimpleDateFormat date_format_gmt = new SimpleDateFormat(format,Locale.US); 
		date_format_gmt.setTimeZone(tz); 
		return date_format_gmt.format(date);
	}

	public static String timeOut(String targetTimeZone, String format, Date date) {

		TimeZone tz = TimeZone.getTimeZone(targetTimeZone); 
		SimpleDateFormat date_format_gmt = new SimpleDateFormat(format,Locale.US); 
		date_format_gmt.setTimeZone(tz); 

		//Harald is in GMT Time.Converting from GMT to local time zone.
		return date_format_gmt.format(date);
	}



	/**
	 * Sends the date and time request off the UI thread; success or failure is carried to
	 * onPostExecute through Clock.NotResponding.
	 */
	class ClockInitAsynctask extends AsyncTask<Integer, String, Long> {



		@Override
		protected Long doInBackground(Integer... params) {

			// Blocks Cancel, Ok and closeActivity until a reply of length 32 arrives, or until
			// onPostExecute clears the flag after a failure.
			clock.setClickFlag(true);
			//Send get the date& Time request and receive it

			byte[] response = clock.getBt().sendMsgDateTimeReq(MainActivity.odin[MainActivity.device_scan]);
			// 32 is the only reply length accepted as a full answer; clockInitDialog then reads
			// OhcoParser.m_MeterTime.
			short datalength = clock.getBt().receivedLength();
			/*If the device not responding pop up window should appear otherwise Go for analog clock screen*/

			if(datalength != 32)
			{
				clock.setNotResponding(true);
				clock.setClkHold(0);

				// Progress is published as the string "0", which onProgressUpdate turns back into
				// a number to pick the popup.
				clock.setClkProg(Integer.toString(clock.getClkHold()));
				publishProgress(clock.getClkProg());

			}
			else
				if(datalength == 32)
				{
					clock.setClickFlag(false);
					clock.getOhcop().parseData(response,datalength);
				}

			return null;
		}


		protected void onProgressUpdate(String... values) {

			if(Integer.valueOf(values[0])==0)
			{
				PopupMsgs.remote_device_not_responding(clockContext);  
			}

		}

		/**
		 * After a failure only the flags are reset and the fields stay as they were; on success
		 * the clock is initialised on the UI thread.
		 */
		protected void onPostExecute(Long time) {

			if(clock.isNotResponding()){
				clock.setNotResponding(false);
				clock.setClickFlag(false);
			}
			else
			{
				clockInitDialog();	//To initialize the clock 
			}
		}

		protected void onPreExecute() {
			clockInitTask = this;


		}

	}// closing the clock INITASYNC Class

	/**
	 * Runs once per Set press (params {"1","0"}) and once more if the user agrees to force off
	 * another user (params {"1","1"}).
	 */
	class ClockAsynctask extends AsyncTask <String,String, Long>{



		@Override
		protected Long doInBackground(String... params) {

			int TZstat = 0;
			switch (TZstat) {
			default:

				//stop updating the time fields
				clock.setStopDisplay(true);
				//Sending date and time to harald
				String Hour1 = Integer.toString(clock.getClkHour());
				// These are still local-zone 12-hour values; on a first attempt the block below
				// replaces them with GMT values.
				String Min1 = Integer.toString(clock.getClkMinute());
				String Sec1 = Integer.toString(clock.getClkSecond());
				String Month1 = Integer.toString(clock.getClkMonth());
				String Day1 = Integer.toString(clock.getClkDay());
				String Year1 = Integer.toString(clock.getClkYear());

				// A forced retry reuses the fields already converted to GMT by the first attempt.
				if(Integer.parseInt(params[1]) == 0)
				try{
					String Str = Month1+"/"+Day1+"/"+Year1+" "+Hour1+":"+Min1+":"+Sec1+" "+clkMeridiem;
					SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a",Locale.US); //Date format
					formatter.parse(Str);

					String GMTinfo = strTimeZone[Macros.TimeZone_index];
					// The fields are read as wall time in the selected zone and formatted in
					// GMT+0; for example 02:00:00 PM at 330 minutes becomes 08:30:00 AM.
					int curr = arrTimeZone[Macros.TimeZone_index];
				
					Calendar cal = Calendar.getInstance(new SimpleTimeZone(((curr*60*1000)), GMTinfo));
					formatter.setCalendar(cal);
					Date date1 = formatter.parse(Str);
					
					String updatedTime = timeIn("GMT+0", "MM/dd/yyyy hh:mm:ss a", date1);

					Log.i("Outgoing date & Time", updatedTime);
					String delimiter = "\\:";
					String delimiter1 = "/";
					String[] temp1 = updatedTime.split(delimiter1);
					String update_date = temp1[2];
					String update_date1 = (String) update_date.subSequence(5, 16);
					String[] update_time= update_date1.split(delimiter);

					// Hrsend holds the 24-hour hour the device needs, while ClkHour keeps the
					// 12-hour form.
					clock.setHrsend(Integer.parseInt(update_time[0]));

					clock.setClkHour(Integer.parseInt(update_time[0]));
					clock.setClkMinute(Integer.parseInt(update_time[1]));
					clock.setClkDay(Integer.parseInt(temp1[1]));
					clock.setClkMonth(Integer.parseInt(temp1[0]));
					clock.setClkYear(Integer.parseInt((String) (temp1[2].subSequence(0, 4))));

					String sec = (String) update_time[2].subSequence(0, 2);
					String str_meridiem = (String) update_time[2].subSequence(3, 5);
					clkMeridiem =str_meridiem;
					clock.setClkSecond((Integer.parseInt(sec)));
					// PM adds 12 except at 12, and 12 AM becomes 0: 08 PM gives 20, 12 PM gives
					// 12, 12 AM gives 0.
					if(str_meridiem.equals("PM") && clock.getHrsend()!= 12)
					{
						clock.setHrsend(clock.getHrsend() + 12);
					}
					if(str_meridiem.equals("AM") && clock.getHrsend() == 12)
					{
						clock.setHrsend(0);
					}
				}catch (ParseException e)
				{
					e.printStackTrace();}


				OhcoCommonHeader.HighTimeFormat datasend;
				OhcoCommonHeader.LARGE_INTEGER liDestTime;

				// requireNonNull throws NullPointerException here, on the background thread, if
				// there is no common header.
				datasend = Objects.requireNonNull(Clock.getpCommonHdr()).new HighTimeFormat();
				liDestTime = Clock.getpCommonHdr().new LARGE_INTEGER();


				//Initial the values 
				datasend.nYear = clock.getClkYear();
				datasend.nMonth = clock.getClkMonth();
				datasend.nDay = clock.getClkDay();
				datasend.nHour = clock.getHrsend();
				datasend.nMinute = clock.getClkMinute();
				datasend.nSecond = clock.getClkSecond();

				// The date is packed into one 64-bit quantity; if it comes back as 0, the high and
				// low halves keep their earlier values.
				clock.setTimetolong(HighTime.convertTimeToLongLong(datasend, liDestTime));

				if(clock.getTimetolong().QuadPart != 0)
				{

					// high is the upper 32 bits and low is the rest; for example a QuadPart of
					// 2^32 + 5 gives high 1 and low 5.
					clock.getHighTime().high = clock.getTimetolong().QuadPart >> 32;
					clock.getHighTime().low  = clock.getTimetolong().QuadPart - (clock.getHighTime().high << 32) ;

				}

				short  lock =  (short)Integer.parseInt(params[0]);
				short forceflag =(short)Integer.parseInt(params[1]);

				// Cleared before each attempt, so a retry does not carry over the previous answer.
				deviceLock =false;

				// -1 is treated as no response and 2 as held by another user; only 0 goes on to
				// send. Any other result sends nothing and reports nothing.
				int lockresult = LockCommand.lockDevice(lock,forceflag);

				if(lockresult == -1)
				{
					clock.setNotResponding(true);
					clock.setClkHold(0);

					clock.setClkProg(Integer.toString(clock.getClkHold()));
					publishProgress(clock.getClkProg());
				}
				else if(lockresult == 2)
				{
					//Device Already Locked, ask for force disconnection
					deviceLock=true;
				}
				else if(lockresult == 0)
				{
					byte[] response;
					short datalength;
					short lock1;
					short forceflag1;
					// The device gets the high/low halves; a reply length of 32 counts as
					// accepted.
					response = clock.getBt().sendDateTimeMsg(MainActivity.odin[MainActivity.device_scan],clock.getHighTime());
					datalength = clock.getBt().receivedLength();

					Log.i("ClockActivity. sendDateTimeMsg datalength", Integer.toString(datalength));

					if((datalength == 32))
					{
						clock.getOhcop().parseData(response,datalength);

						lock1 = 0;
						forceflag1 = 0;
						// The device is unlocked with (0,0) after a successful send; if unlocking
						// fails, it is reported like a missing reply.
						if(!LockCommand.unLockDevice(lock1,forceflag1))
						{
							clock.setDevicenotConnected(true);
							clock.setNotResponding(true);
							clock.setClkHold(0);
							clock.setClkProg(Integer.toString(clock.getClkHold()));
							publishProgress(clock.getClkProg());
						}
					}
					else
					{
						// On a short or missing reply the device is still unlocked before the
						// failure is reported.
						clock.setDevicenotConnected(true);

						lock1 = 0;
						forceflag1 = 0;
						LockCommand.unLockDevice(lock1,forceflag1);

						clock.setNotResponding(true);
						clock.setClkHold(0);

						clock.setClkProg(Integer.toString(clock.getClkHold()));
						publishProgress(clock.getClkProg());
					}
				}
			}
			return null;
		}


		protected void onProgressUpdate(String... values) {


			// Shows the popup after dismissing the spinner. It also clears finishoff and sets
			// ChkFlag, which keeps the screen open in onPostExecute.
			if(Integer.valueOf(values[0])==0)
			{
				clk_progressDialog.dismiss();
				clock.setDevicenotConnected(false);
				Macros.finishoff = false;
				clock.setChkFlag(true);
				PopupMsgs.remote_device_not_responding(clockContext);  
			}

		}

		protected void onPostExecute(Long time) {

			// Afterwards, deviceLock offers a forced retry; otherwise ChkFlag decides whether the
			// screen stays open after a reported failure.
			clk_progressDialog.dismiss();
			if(clock.isDevicenotConnected())
			{
				Log.v("Clock", "devicenotconnected");
				clock.setChkFlag(true);
				clock.setDevicenotConnected(false);
				Macros.finishoff = false;

				// To display the device not responding alert message
				PopupMsgs.remote_device_not_responding(clockContext);
			}

			if(deviceLock){

				AlertDialog.Builder alertbox = new AlertDialog.Builder(clockContext);
				alertbox.setIcon(R.drawable.harald);
				alertbox.setTitle("PowerView");
				String message = clockContext.getString(R.string.The_Recorder_is_being_used_by)+" "+clock.getOhcop().errorDeviceName;
				message = message+"."+clockContext.getString(R.string.Do_you_want_to_disconnect_this_user);
				alertbox.setMessage(message);
				// Yes starts a new task with force flag 1, which skips the GMT conversion because
				// the fields already hold GMT values.
				alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						System.out.println("popup true");
						String[] lock = {"1", "1"};
						new ClockAsynctask().execute(lock);
						arg0.dismiss();

					}
				});
				alertbox.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {

						arg0.dismiss();            

						finish();
					}
				});

				final AlertDialog alertDialog = alertbox.create();
				alertDialog.show();
				alertDialog.getWindow().setLayout(500, 300);

			}
			else{
				if(clock.isChkFlag())
				{
					// Runs at most once, since it clears finishoff; the failure paths have already
					// cleared finishoff, so after a reported failure the screen stays open.
					while(Macros.finishoff)
					{
						Macros.finishoff = false;
						clock.setChkFlag(false);
						finish();
					}		

				}
				else
				{
					// A send with no reported failure closes the screen.
					clock.setChkFlag(false);
					finish();
				}
			}

		}

		protected void onPreExecute() {
			clockTask = this;


			// A DevicenotConnected value left true from an earlier run suppresses the spinner once
			// and is then cleared.
			if(!clock.isDevicenotConnected()){

				clk_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				clk_progressDialog.setMessage(getString(R.string.Please_Wait));
				clk_progressDialog.setCancelable(false);         
				clk_progressDialog.show();
			}
			else
				clock.setDevicenotConnected(false);

		}


	}
	/*
	 *	Redraws the analog clock once a second until the timer is stopped
	 */	
	class CountDownRunner implements Runnable{

		/**
		 * Sleeps about one second between posts, so the clock advances by one tick per loop.
		 */
		public void run() {
			// This runs off the UI thread and posts the one-second tick and redraw through
			// runclock. It exits once the Ok or Set button, or onDestroy, sets the stop timer.
			while(!Thread.currentThread().isInterrupted() && !clock.isStopTimer())
			{
				try
				{
					// Catching InterruptedException clears the thread's interrupt status, so an
					// interrupt alone does not end the loop; only the stop timer does.
					runclock(); //redraw the clock on the UI thread
					Thread.sleep(1000);  // Pause of 1 Second
				}
				catch (InterruptedException e) {
				}catch (Exception e) {
					Log.e("log_tag", "Error is "+e.toString());
				}
			}
		}

	}// Closing the Countdown timer
	@Override
	public void onPause() {

		super.onPause();

		// When BatteryLow has flagged a shutdown, the link is closed and the app marked
		// disconnected as soon as this screen pauses.
		if(BatteryLow.shutDownLive)
		{
			Log.v("ClockActivity.onPause", "Close Socket Exit.................");
			clock.getBt().closesoc();
			Macros.deviceconnected = false;    
		}
	}

	/*
	 *	Register the receiver when the activity starts
	 * */
	@Override
	protected void onStart() {
		super.onStart();
		// Resets the battery flags before the receiver is registered. ACTION_BATTERY_CHANGED is a
		// sticky broadcast, so the receiver gets the current battery state right after
		// registering.
		BatteryLow.BatteryChargeFlag = false;
		BatteryLow.BatteryExitFlag = false; 
		BatteryLow.onetime_Btrywrng = true;
		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));
	}
	/*
	 *	UnRegister the receiver when the activity stops. 
	 * */
	@Override
	protected void onStop() {

		// One unregister call removes the receiver from both filters registered in onStart.
		super.onStop();
		//Un-Register the Receiver 
		unregisterReceiver(BatteryLow.ShutdownReceiver);
	}

	@Override
	protected void onDestroy() {
		// cancel(true) interrupts the tasks' background threads, and the stop timer ends the
		// ticking loop after its current sleep.
		super.onDestroy();
		if (clockTask != null)
			clockTask.cancel(true);
		if (clockInitTask != null)
			clockInitTask.cancel(true);
		clock.setStopTimer(true);
	}


}
