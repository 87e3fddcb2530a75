/*
 * Shows a table of the connected meter's component version numbers. onResume starts HelpAsynctask
 * only when a device is connected. The task requests the versions through NativeL2Cap and parses
 * the reply into OhcoParser's static fields. Its onPostExecute formats those fields into FIDInfo
 * through onInitHelpData and redraws HelpView, which paints the table. onStart and onStop register
 * and unregister the battery and shutdown receiver. onPause cancels the task and closes the socket
 * when a low-battery shutdown is flagged.
 */
package com.syrirel.setupActivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.syrirel.beans.setup.Help;
import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.live_dataActivities.MainActivity;
import com.syrirel.live_dataActivities.R;
import com.syrirel.view_logic.BatteryLow;
import com.syrirel.view_logic.PopupMsgs;

import java.util.Arrays;

public class HelpActivity extends Activity implements FPVConstants{
	private HelpView helpView = null;
	private String TAG = null;
	private String activityName = null;
	private Context helpContext = null;
	private Help help = null;
	/**
	 * Holds one display string per row. Index 0 is never set or drawn; indices 1 to 13 map to the
	 * thirteen table rows.
	 */
	private String FIDInfo[] = null;
	/**
	 * Written on the background thread and read in onPostExecute to decide whether to show the
	 * not-responding popup.
	 */
	private boolean notRespondingFlag = false;
	private HelpAsynctask helpTask = null;
	
	public HelpActivity()
	{
		TAG = "HelpActivity" ;
		help = new Help();
		// Fourteen slots, so the row indices 1 to 13 can be used directly.
		FIDInfo = new String[14];
		
		helpContext = this;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 1 matches every startActivityForResult in closeActivity, so a cancelled
		// result from the reopened screen closes this one as well.
		if (requestCode == 1)
		{
			if (resultCode == RESULT_CANCELED)
	         { 
				this.finish();
	         } 
			
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		 super.onCreate(savedInstanceState);
         setContentView(R.layout.help);
         Log.i(TAG+".onCreate", "OnCreate Called");
         getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
         
         Bundle extras = getIntent().getExtras();
   		 // The launching intent must carry this extra, because closeActivity calls equals on it
   		 // and a null value would throw there.
   		 activityName = extras.getString("HelpActivity");
   		 
   		 // Filled with empty strings, so a draw before any data arrives prints nothing instead of
   		 // "null".
   		 Arrays.fill(FIDInfo, 0, 14, "");
   		 
   		 helpView = new HelpView(this);
   		 helpView.setBackgroundColor(Color.WHITE);
   		 
   		 RelativeLayout parentContainer = (RelativeLayout)findViewById(R.id.rect1);
   		 parentContainer.addView(helpView);
   		 
   		 Button okButton = (Button)findViewById(R.id.Okbtn);
   		okButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
	}	
	
	/**
	 * Turns the raw values in OhcoParser into row text. Rows 1, 2, 3, 6 and 10 use the else branch
	 * and show the high 16 bits and the low 16 bits as "major.minor". For example, 131077
	 * (0x00020005) becomes "2.05". Row 4 gets the same format plus the Bluetooth extra-info bytes,
	 * and the later branch skips it because of the id != 4 test. Row 9 is the serial number bytes.
	 * All other rows are the plain decimal value.
	 */
	void onInitHelpData()
	{
		for(int id=1;id<14;id++)
		{
			
			if(id== 4)
			{
				long SBC_version=OhcoParser.m_FVersions[id];
				//shifted to display shortint of SBC version
				FIDInfo[id]  = String.format("%d.%02d",(short)(SBC_version >> 16),(short)SBC_version);
				if (help.getOhcop().m_pBtExtraInfo!= null)
				{
					// The bytes are decoded with the platform default charset.
					String extraChar = new String (help.getOhcop().m_pBtExtraInfo);
					FIDInfo[id]  += extraChar;
				}
				
				
			}
			if( id==12 || id == 13)
			{
				// Rows 12 and 13 are set again to the same value by the branch below.
				FIDInfo[id]=String.valueOf(OhcoParser.m_FVersions[id]);				
			}			
			
			if (id!= 6 && id !=2 && id !=1 && id !=3 && id!=10)
			{
				if (id==9)
				{
					 if (id==9)
						 FIDInfo[id]=new String(OhcoParser.m_pSerialNo);
				}
				else if (id!=4)
				{
					FIDInfo[id]=String.valueOf(OhcoParser.m_FVersions[id]);
				}
			}
			else
			{
				long SBC_version=OhcoParser.m_FVersions[id];
				//shifted to display shortint of SBC version
				FIDInfo[id]  = String.format("%d.%02d",(short)(SBC_version >> 16),(short)SBC_version);
			}			
		}
	}
	
	public void closeActivity()
	{
		Log.i("close Help Activity", "close Help Activity");
		// Relaunches the screen whose name was passed in, with request code 1. A name that matches
		// no branch does nothing, so the help screen stays open.
		if (activityName.equals("MainActivity")) 
		{
		      Intent intent = new Intent(this , com.syrirel.live_dataActivities.MainActivity.class);
		      
		      startActivityForResult(intent, 1); 
	    }
		else if (activityName.equals("CurrentActivity"))
		{
			 Intent intent = new Intent(this , com.syrirel.live_dataActivities.CurrentActivity.class);
		      
		      startActivityForResult(intent, 1); 
		}
		else if (activityName.equals("ScopeActivity"))
		{
			 Intent intent = new Intent(this , com.syrirel.live_dataActivities.ScopeActivity.class);
		      
		      startActivityForResult(intent, 1); 
		}
		else if (activityName.equals("MeterActivity"))
		{
			 Intent intent = new Intent(this , com.syrirel.live_dataActivities.MeterActivity.class);
		      
		      startActivityForResult(intent, 1); 
		}
		else if (activityName.equals("PhasorActivity"))
		{
			 Intent intent = new Intent(this , com.syrirel.live_dataActivities.PhasorActivity.class);
		      
		      startActivityForResult(intent, 1); 
		}
		else if (activityName.equals("HarmonicsActivity"))
		{
			 Intent intent = new Intent(this , com.syrirel.live_dataActivities.HarmonicsActivity.class);
		      
		      startActivityForResult(intent, 1); 
		}
		else if (activityName.equals("TrendActivity"))
		{
			 Intent intent = new Intent(this , com.syrirel.live_dataActivities.TrendActivity.class);
		      
		      startActivityForResult(intent, 1); 
		}
		else if (activityName.equals("SetupActivity"))
		{
			 Intent intent = new Intent(this , com.syrirel.setupActivities.SetupActivity.class);
		      
		      startActivityForResult(intent, 1); 
		}
		else if (activityName.equals("AnnotateActivity"))
		{
			 Intent intent = new Intent(this , com.syrirel.annotationActivities.AnnotationActivity.class);
		      
		      startActivityForResult(intent, 1); 
		}
		else if (activityName.equals("InternalMemoryActivity"))
		{
			 Intent intent = new Intent(this , com.syrirel.toolsActivities.InternalMemoryActivity.class);
		      
		      startActivityForResult(intent, 1); 
		}
		else if (activityName.equals("EraseMemoryActivity"))
		{
			 Intent intent = new Intent(this , com.syrirel.toolsActivities.EraseMemoryActivity.class);
		      
		      startActivityForResult(intent, 1); 
		}
		
           
		
	}
	public void onBackPressed()
	{
	     
		// Back returns RESULT_OK and finishes, unlike the OK button, which starts the calling
		// screen again.
		setResult(RESULT_OK);
		finish();
				
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		Log.i(TAG+".onResume", "Resume");
		
		// When no device is connected, no request is sent, and onDraw also draws nothing, so the
		// view stays blank.
		if(Macros.deviceconnected)
		{
			helpView.setEnabled(true);
			helpTask = new HelpAsynctask();
			helpTask.execute("help");
		}
			
	}
	
	protected void onStart()
	{
		super.onStart();
		
		// The battery flags are reset before the receiver is registered, so any earlier warning
		// state does not carry over.
		BatteryLow.BatteryChargeFlag =false;
		BatteryLow.BatteryExitFlag =false;
		BatteryLow.onetime_Btrywrng=true;
		
		// Register for battery receiver
		this.registerReceiver(BatteryLow.ShutdownReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			
		// The same receiver is registered for a second filter. The single unregisterReceiver call
		// in onStop removes both registrations.
		this.registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(
				Intent.ACTION_SHUTDOWN));
	}
	
	protected void onStop()
	{
		super.onStop();
		
		unregisterReceiver(BatteryLow.ShutdownReceiver);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		if (helpTask != null)
			helpTask.cancel(true);
		helpView.setEnabled(false);
		// The socket is closed only when a low-battery shutdown is flagged. Otherwise the
		// connection stays open for the next screen.
		if(BatteryLow.shutDownLive)
		{
			Log.v(TAG+".onPause","Close Socket Exit.................");
			help.getBt().closesoc();	
			Macros.deviceconnected = false;
		}
	}
	
	class HelpView extends View
	{
		Paint paint = new Paint();
		public HelpView(Context context) 
		{
			super(context);
			paint.setColor(Color.BLACK);
		}
		
		public void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);
			// Base y offset. The header text sits at y 50, and each later row adds 50, so CPU is
			// at 100, DSP at 150, and so on down to BSP at 700.
			int temp = 20;
			Log.i(TAG+".onDraw", "onDraw Called");
			
			if(Macros.deviceconnected)
			{
				paint.setStrokeWidth(3);
				// These lines draw an outer box from x 50 to 550 and y 20 to 750, a rule under the
				// header at y 70, and a divider at x 300 in the header only.
				canvas.drawLine(50, 20, 550, 20, paint);
				canvas.drawLine(50, 20, 50, 750, paint);
				canvas.drawLine(550, 20, 550, 750, paint);
				canvas.drawLine(50, 750, 550, 750, paint);
				canvas.drawLine(50, 70, 550, 70, paint);
				canvas.drawLine(300, 20, 300, 70, paint);
				
				paint.setAntiAlias(true);
				paint.setStrokeWidth(2);
				paint.setTextSize(25);
				canvas.drawText(""+getString(R.string.Component), 60, temp+30, paint);
				canvas.drawText(""+getString(R.string.Version_No_), 310, temp+30, paint);
				paint.setStrokeWidth(1);
				paint.setTextSize(25);
				canvas.drawText(""+getString(R.string.CPU), 60, temp+80, paint);
				String subStr;
				canvas.drawText(""+FIDInfo[1], 310, temp+80, paint);
				temp +=50;
			
				canvas.drawText(""+getString(R.string.DSP), 60, temp+80, paint);
				canvas.drawText(""+FIDInfo[2], 310, temp+80, paint);
				temp +=50;
				canvas.drawText(""+getString(R.string.FPGA), 60, temp+80, paint);
				canvas.drawText(""+FIDInfo[3], 310, temp+80, paint);
				temp +=50;
				canvas.drawText(""+getString(R.string.BT), 60, temp+80, paint);
				
				if(FIDInfo[4] != null)
				{
					// Row 4 can carry appended extra text, so it is cut to its first 18 characters
					// and followed by "...".
					if(FIDInfo[4].length() > 18)
					{
						subStr =  (FIDInfo[4].substring(0,18));
						subStr += "...";
						canvas.drawText(""+subStr, 310, temp+80, paint);
					}
					else canvas.drawText(""+FIDInfo[4], 310, temp+80, paint);
				}
				
				temp +=50;
				canvas.drawText(""+getString(R.string.SMON), 60, temp+80, paint);
				canvas.drawText(""+FIDInfo[5], 310, temp+80, paint);
				temp +=50;
				canvas.drawText(""+getString(R.string.OHCO), 60, temp+80, paint);
				canvas.drawText(""+FIDInfo[6], 310, temp+80, paint);
				temp +=50;
				canvas.drawText(""+getString(R.string.SRAM_CPU), 60, temp+80, paint);
				canvas.drawText(""+FIDInfo[7], 310, temp+80, paint);
				temp +=50;
				canvas.drawText(""+getString(R.string.SRAM_DSP), 60, temp+80, paint);
				canvas.drawText(""+FIDInfo[8], 310, temp+80, paint);
				temp +=50;
				canvas.drawText(""+getString(R.string.SERIAL_NO), 60, temp+80, paint);
				canvas.drawText(""+FIDInfo[9], 310, temp+80, paint);
				canvas.drawText(""+FIDInfo[9], 310, temp+80, paint);
				temp +=50;
				canvas.drawText(""+getString(R.string.SDCORE), 60, temp+80, paint);
				canvas.drawText(""+FIDInfo[10], 310, temp+80, paint);
				temp +=50;
				canvas.drawText(""+getString(R.string.PARAM_ROM), 60, temp+80, paint);
				canvas.drawText(""+FIDInfo[11], 310, temp+80, paint);
				temp +=50;
				canvas.drawText(""+getString(R.string.BOOT_ROM), 60, temp+80, paint);
				canvas.drawText(""+FIDInfo[12], 310, temp+80, paint);
				temp +=50;
				canvas.drawText(""+getString(R.string.BSP), 60, temp+80, paint);
				canvas.drawText(""+FIDInfo[13], 310, temp+80, paint);
			
			}
			
		}
		
	}
	public class HelpAsynctask extends AsyncTask<String, String, Long >
	{
		/**
		 * Async task to request the version information from the meter
		 */
		@Override
		protected void onPreExecute() 
		{
			
		}

		@Override
		protected Long doInBackground(String... params) 
		{
			Log.i(TAG+".helpRepeat", "helpRepeat async task");
 			
			
			byte[] ReceivedByte = null;
			short datalength =0;
			// The flag is cleared each run, so a failure from an earlier run does not trigger a
			// popup.
			notRespondingFlag = false;
			
			// The timeout is set before the request so that the blocking native send is bounded.
			help.getBt().timeout(2);
			
			ReceivedByte = help.getBt().sendHelpMessageVersions(MainActivity.odin[MainActivity.device_scan]);
			datalength = help.getBt().receivedLength();
			// -1 means the device did not answer. The flag raises the popup in onPostExecute, and
			// the old OhcoParser values stay as they are.
			if(datalength == -1)
			{
				notRespondingFlag = true;
			}
			else if((datalength == 32) || (datalength == 336))
			{
				if(datalength == 336)
					OhcoParser.m_Status = 1;
				help.getOhcop().parseData(ReceivedByte,datalength);
				if(datalength != 336)
				{
					ReceivedByte = help.getBt().btRead();
					datalength = help.getBt().receivedLength();
					Log.i("datalength!=336", Integer.toString(datalength));
					
					if(datalength > 0)
						help.getOhcop().parseData(ReceivedByte,datalength);
				}
			}
	
			// The result is not used; onPostExecute works only from shared fields.
			return null;
		}
		@Override
		protected void onProgressUpdate(String... text) 
		{
			
		}	
			
		@Override
	    protected void onPostExecute(Long temp) 
	    {
			if(notRespondingFlag == true)
			{
				PopupMsgs.remote_device_not_responding(helpContext);
				
			}
			// This runs even when the device did not respond, so the table shows whatever
			// OhcoParser currently holds.
			onInitHelpData();
			// Invalidating makes onDraw run on the UI thread with the new FIDInfo strings.
			helpView.invalidate();
	    }
		
	}
}
