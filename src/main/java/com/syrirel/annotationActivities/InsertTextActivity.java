package com.syrirel.annotationActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.syrirel.beans.annotation.InsertText;
import com.syrirel.bluetooth.CHaraldDoc;
import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.Macros;
import com.syrirel.live_dataActivities.MainActivity;
import com.syrirel.live_dataActivities.R;
import com.syrirel.view_logic.BatteryLow;
import com.syrirel.view_logic.LockCommand;
import com.syrirel.view_logic.PopupMsgs;

/**
 * This class take care the annotation of the text in the device .
 *
 */
public class InsertTextActivity extends Activity implements FPVConstants
{
	/**
	 * Screen that sends free text to the device as an annotation, using the same lock, send and
	 * unlock order as the file screen.
	 */
	private CHaraldDoc j_pDoc = new CHaraldDoc();					// variable to insert or get information from doc
    private final String TAG = "InsertTextActivity";			// Tag for logging
	private InsertText insertText = new InsertText();            		// Object of bean
	private Context insertTextContext = this;                  		// Context for activity
	private InsertTextActivity textobj = null;				   		// instance passed to sendAnnotationData
	private ProgressDialog progressDialog;						  	 //Progress bar for activity
	private InsertTextAsynctask insertTask = null;					// Send task currently running
	private boolean deviceLock = false;								//Flag
	/**
	 * This is static, so it is shared by all instances and overwritten by every send. The
	 * background task reads the text from here.
	 */
	public static String text = "";								// Annotation text
	
	/**
	 *   <p>Function for creating the Activity</p>
	 *   @param {Object} bundle
	 *   
	 *   @return {void}- procedure
	 **/
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView (R.layout.insert_text);
		textobj = new InsertTextActivity(); 							// Object of class

		Log.i("InsertTextActivity.onCreate", "Insert_text Oncreate Called");
		insertText.setTextFlag(false); 							  //set flag false
		progressDialog = new ProgressDialog(this);			   //create the progress dialog
		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.custom_spinner);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		EditText spr = (EditText)findViewById(R.id.spinner_edit);				// Get the spinner.

		// Set the text of the spinner acc. to device connect
		if(Macros.deviceconnected) 
		{
			// The stored device name is shown only while connected. Otherwise the read-only field
			// is left blank.
			spr.setText(Macros.Spinnerestore); 
		}
		else
		{
			spr.setText("");
		}

		spr.setEnabled(false);
		spr.setInputType(InputType.TYPE_NULL);
		spinner.setEnabled(false);
		Log.i("InsertTextActivity.onCreate", "In Insert Text Annotation Activity");
	}
	/**
	 *   <p>Function for inserting text on the view</p>
	 *   @param {View} view
	 *   
	 *   @return {void}- procedure
	 **/
	public void insertText(View v)
	{
		EditText insert_data=(EditText)findViewById(R.id.insert_data);  // Edit Text field  for insert data
		insertText.setStrInsertText(insert_data.getText().toString());
		// Only an exactly empty string is refused. Whitespace passes through and is sent.
		if(insertText.getStrInsertText().equals(""))
		{
			Log.i("InsertTextActivity.insertText", "String Empty PopUp called");

			AlertDialog.Builder alertbox = new AlertDialog.Builder(InsertTextActivity.this);
			alertbox.setIcon(R.drawable.harald);
			alertbox.setTitle("PowerView");
			alertbox.setMessage(getString(R.string.Strings_cannot_be_Empty));
			alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener()
			{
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
			Log.i("InsertTextActivity.insertText", "Sending Text Annotation ");
			j_pDoc.DateTimeStamp = System.currentTimeMillis()/1000;//seconds since the epoch
			// The file screen uses 34 here, so this value must stay different for text
			// annotations.
			j_pDoc.AnnotationType = 33;
			text = insertText.getStrInsertText();
			// Not forced on the first try. The "1","1" retry only comes from the Yes button after
			// a busy reply.
			String[] lock = { "1", "0" };    //  lockcommand = "1", forciblelock = "0"

			insertTask = new InsertTextAsynctask();
			insertTask.execute(lock);
		}
	}
	/**
	 *   <p>Function for cancel text on the view</p>
	 *   @param {View} view
	 *   
	 *   @return {void}- procedure
	 **/
	public void cancelText(View v)
	{
		insertText.setStrInsertText("");
		finish(); 				//Finish Activity	
	}
	/**
	 *   <p>Function for close on the view</p>
	 *   @param {View} view
	 *   
	 *   @return {void}- procedure
	 **/
	public void closeActivity(View v)
	{
		finish(); 				//Finish Activity	
	}

	/**
	 *   <p>Function for destroying the activity</p>
	 *   @param {void}
	 *   
	 *   @return {void}- procedure
	 **/
	@Override
	public void onDestroy()
	{
		if(insertTask != null)
		{
			insertTask.cancel(true);
		}
		progressDialog.dismiss();
		super.onDestroy();
	}
	/**
	 *   <p>Function for onBackPressed the activity</p>
	 *   
	 *   @param {void}
	 *   @return {void}- procedure
	 **/
	@Override
	public void onBackPressed()
	{
		setResult(RESULT_OK); 	//set result ok for onbackpressed activity
		finish(); 				//Finish Activity
	}
	/**
	 *   <p>Function for start the activity</p>
	 *   @param {void}
	 *   
	 *   @return {void}- procedure
	 **/
	@Override
	protected void onStart()
	{
		super.onStart(); 
		BatteryLow.BatteryChargeFlag = false;
		BatteryLow.BatteryExitFlag = false;
		BatteryLow.onetime_Btrywrng = true;
		// BATTERY_CHANGED is sticky, so the current battery state is delivered as soon as this
		// registers.
		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter("android.intent.action.ACTION_SHUTDOWN"));
	}
	/**
	 *   <p>Function for stop the activity</p>
	 *   @param {void}
	 *   
	 *   @return {void}- procedure
	 **/
	@Override
	protected void onStop()
	{
		super.onStop();  
		// This single call drops both registrations from onStart, so every onStart needs this
		// matching onStop.
		unregisterReceiver(BatteryLow.ShutdownReceiver);
	}
	/**
	 *   <p>Function for pausing the activity</p>
	 *   @param {void}
	 *   
	 *   @return {void}- procedure
	 **/
	@Override
	protected void onPause()
	{
		super.onPause();  
		
		// A live shutdown closes the socket and clears the connected flag for the rest of the app.
		if(BatteryLow.shutDownLive == true)
		{
			Log.v("InsertTextActivity.onPause", "Close Socket Exit.................");
			insertText.getBt().closesoc();
			Macros.deviceconnected = false;
		}
	}

	public class InsertTextAsynctask extends AsyncTask<String, String, Long>
	{
		@Override
		protected Long doInBackground(String... params) 
		{
			byte[] inData;
			short lockcommand = (short) Integer.parseInt(params[0]);
			short forciblelock = (short) Integer.parseInt(params[1]);
			// Reset so a forced retry does not start from the previous busy result.
			deviceLock = false;
			int result = LockCommand.lockDevice(lockcommand, forciblelock);
			// Result codes: -1 means no answer, 2 means held by another user, and 0 means locked.
			// Other values skip the send and unlock, and the screen closes.
			if(result == -1)
			{
				insertText.setNotResponding(true);
			}
			else if(result == 2)// busied
			{
				deviceLock = true;			  
			}

			else if(result == 0)
			{
				inData =  insertText.getBt().sendAnnotationData(MainActivity.odin[MainActivity.device_scan], text, textobj);
				short datalength = insertText.getBt().receivedLength(); 
				Log.i("insertText. sendAnnotationData datalength",Integer.toString(datalength));

				// Any reply length other than 32 bytes is handled as a missing answer and is not
				// parsed.
				if(!(datalength == 32))
				{
					lockcommand = 0 ; //lockcommand = "0", forciblelock = "0"
					forciblelock = 0; 
					// The lock is released even though the reply was rejected.
					LockCommand.unLockDevice(lockcommand, forciblelock);
					insertText.setNotResponding(true);
				}
				else
				{
					insertText.getOhcop().parseData(inData , datalength);
					lockcommand = 0 ; //lockcommand = "0", forciblelock = "0"
					forciblelock = 0; 
					// A good reply followed by a failed unlock still counts as not responding.
					boolean unLockResult = LockCommand.unLockDevice(lockcommand, forciblelock);
					if(!unLockResult)
					{
						insertText.setNotResponding(true);
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Long result)
		{
			progressDialog.dismiss(); 
			// The flag is cleared before the popup so a later run starts clean.
			boolean notResponding = insertText.isNotResponding();
			if(notResponding)
			{
				insertText.setNotResponding(false);	
				PopupMsgs.remote_device_not_responding(insertTextContext);
			}
			// The screen stays open in this case, and while the popup above waits for its OK. Yes
			// retries with forcible lock, and No finishes.
			if(deviceLock)
			{
				AlertDialog.Builder alertbox = new AlertDialog.Builder(insertTextContext);
				alertbox.setIcon(R.drawable.harald);
				alertbox.setTitle("PowerView");
				String message = insertTextContext.getString(R.string.The_Recorder_is_being_used_by);
				// The name comes from errorDeviceName on the parser object as it stands at this
				// point.
				message += " "+insertText.getOhcop().errorDeviceName ;
				message += "."+insertTextContext.getString(R.string.Do_you_want_to_disconnect_this_user); 									 					
				alertbox.setMessage(message);					
				alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface arg0, int arg1)
					{
						System.out.println("popup true");
						String[] lock = { "1", "1" };
						insertTask = new InsertTextAsynctask();
						insertTask.execute(lock);
						arg0.dismiss();
					}			
				});
				alertbox.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface arg0, int arg1)
					{
						arg0.dismiss();
						finish();
					}});

				AlertDialog alertDialog = alertbox.create();
			    alertDialog.show();
			    alertDialog.getWindow().setLayout(500, 300);							
			}

			try
			{
				if(!deviceLock && !notResponding)
				finish();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute()
		{
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.Please_Wait));
			// The user cannot cancel the wait dialog. onPostExecute dismisses it first thing.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
}
