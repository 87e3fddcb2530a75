package com.syrirel.annotationActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.syrirel.beans.annotation.InsertFile;
import com.syrirel.bluetooth.CHaraldDoc;
import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.Macros;
import com.syrirel.live_dataActivities.MainActivity;
import com.syrirel.live_dataActivities.R;
import com.syrirel.view_logic.BatteryLow;
import com.syrirel.view_logic.LockCommand;
import com.syrirel.view_logic.PopupMsgs;

/**
 * This class take care the annotation of the file in the device .
 *
 */
public class InsertFileActivity extends Activity implements FPVConstants
{
	/**
	 * Screen that sends the entered file name to the device as an annotation. The device is locked
	 * before the send and unlocked after it.
	 */
	private CHaraldDoc j_pDoc = new CHaraldDoc();						// variable to insert or get information from doc
    private final String TAG = "InsertFileActivity";				// Tag for logging
    private InsertFile insertFile = new InsertFile();                // Object of bean
	private Context insertFileContext = this;	          	                // Context for activity
	private ProgressDialog progressDialog;							//Progress bar for activity
	private boolean deviceLock = false;
	private InsertFileActivity fileobj = null;						// instance passed to sendAnnotationData
	private InsertFileAsynctask insertTask = null;					// task currently sending the annotation
	/**
	 * This is static, so the name outlives this instance and each send overwrites it. The
	 * background task reads the name from here, not from the bean.
	 */
	public static String fileText = "";								// File name  
	
	/**
	 *   <p>Function for creating the Activity</p>
	 *   @param {Object} bundle- contain the saved state of the activity ont the onsaveInstaceState.
	 *   
	 *   @return {void}- procedure
	 **/
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView (R.layout.file_insert);
		Log.i("InsertFileActivity.onCreate", "File_Insert onCreate Called");
		fileobj = new InsertFileActivity(); 							// Object of class
		progressDialog = new ProgressDialog(this);
		Intent it = getIntent();
		// Extras are optional. With no bundle the bean keeps its own default text.
		Bundle b = it.getExtras();                                  // Get the value of bundle from intent

		if (b != null)
		{
			insertFile.setStrInsertText(b.getString("Filename"));
		}

		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.custom_spinner);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		EditText spr = (EditText)findViewById(R.id.spinner_edit);

		// The read-only selector shows the stored device name only while connected, and is blank
		// otherwise.
		if(Macros.deviceconnected)
		{
			spr.setText(Macros.Spinnerestore);
		}
		else
		{
			spr.setText("");
		}

		// Both the field and the spinner are disabled, so this screen can show the selection but
		// never change it.
		spr.setEnabled(false);
		spr.setInputType(InputType.TYPE_NULL);
		spinner.setEnabled(false);
		EditText insert_data=(EditText)findViewById(R.id.insert_file_name);
		insert_data.setText(insertFile.getStrInsertText());
	}
	/**
	 *   <p>Function for inserting text on the view</p>
	 *   @param {View} view- used to create a other user interface elements like button,textview,etc.
	 *   
	 *   @return {void}- procedure
	 **/
	public void insertText(View v)
	{
        EditText insert_data=(EditText)findViewById(R.id.insert_file_name);
		insertFile.setStrInsertText(insert_data.getText().toString());	

		String Empty_str="";
		// Only an exactly empty string is refused. Text made only of spaces is sent as it is.
		if(insertFile.getStrInsertText().equals(Empty_str))
		{
			AlertDialog.Builder alertbox = new AlertDialog.Builder(InsertFileActivity.this);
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
		    // The fixed pixel size is applied after show(), once the dialog window exists.
		    alertDialog.getWindow().setLayout(500, 300);
		} 
		else		
		{
			
			// The stamp is in seconds, not milliseconds: 1700000000123 ms becomes 1700000000.
			j_pDoc.DateTimeStamp = System.currentTimeMillis()/1000;
			j_pDoc.AnnotationType = 34;
			fileText=insertFile.getStrInsertText();
			Log.i("InsertFileActivity.insertText","Sending Annotation Request");
			// The first attempt asks for the lock without forcing. The forced attempt ("1","1")
			// only follows the user's Yes in onPostExecute.
			String[] lock = { "1", "0" };      //  lockcommand = "1", forciblelock = "0"
			
			try
			{
				insertTask = new InsertFileAsynctask();
				insertTask.execute(lock);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 *   <p>Function for canceling the text on the view</p>
	 *   @param {View} view- used to create a other user interface elements like button,textview,etc.
	 *   
	 *   @return {void}- procedure
	 **/
	public void cancelText(View v)
	{
		insertFile.setStrInsertText("");
		finish(); 				//Finish Activity	
	}
	/**
	 *   <p>Function for opening the file browser</p>
	 *   @param {View} view- used to create a other user interface elements like button,textview,etc.
	 *   
	 *   @return {void}- procedure
	 **/
	public void showBrowser(View v)
	{
		Intent i = new Intent(InsertFileActivity.this,FileBrowseActivity.class);
		startActivity(i);
		finish();
	}
	
	/**
	 *   <p>Function for closing the activity</p>
	 *   @param {View} view- used to create a other user interface elements like button,textview,etc.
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
		if (insertTask != null)
		{
			insertTask.cancel(true);
		}
		progressDialog.dismiss();
		super.onDestroy();		
	}
	/**
	 *   <p>Function for onBackPressed the activity</p>
	 *   @param {void}
	 *   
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
		// BATTERY_CHANGED is a sticky broadcast, so the receiver also gets the current battery
		// state straight away.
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
		// One unregister removes both registrations made in onStart, so onStart and onStop must
		// stay paired.
		unregisterReceiver(BatteryLow.ShutdownReceiver);
	}
	/**
	 *   <p>Function for pause the activity</p>
	 *   @param {void}
	 *   
	 *   @return {void}- procedure
	 **/
	@Override
	protected void onPause()
	{
		super.onPause();  
		// During a live shutdown the socket is closed here and the connected flag is cleared, so
		// later screens see the device as disconnected.
		if(BatteryLow.shutDownLive == true)
		{
			Log.v("InsertFileActivity.onPause", "Close Socket Exit.................");
			insertFile.getBt().closesoc();
			Macros.deviceconnected = false;
		}
	}
	/****************************************************************************************************************
     *  <p>Asynctask for sync the data or activity with the device</p>
     *  @param {void}
     *
     *  @return {void}- procedure
     ***************************************************************************************************************/

	public class InsertFileAsynctask extends AsyncTask<String, String, Long>
	{
		/**
		 *   <p>Function for do in the background activity</p>
		 *   @param {String} params- used to retrive the String
		 *   
		 *   @return {void}- procedure
		 **/
		@Override
		protected Long doInBackground(String... params) 
		{
			byte[] inData;
			// params[0] is the lock command and params[1] the forcible flag, both as "0" or "1".
			// Non-numeric input throws NumberFormatException.
			short lockcommand = (short) Integer.parseInt(params[0]);
			short forciblelock = (short) Integer.parseInt(params[1]);
			// Cleared first so a retry after a busy reply does not reuse the earlier result.
			deviceLock = false;
			int result = LockCommand.lockDevice(lockcommand, forciblelock);

			// -1 means no answer, 2 means the recorder is held by another user, and 0 means the
			// lock was taken. Any other value sends nothing and leaves both flags false, so the
			// screen just closes.
			if(result == -1)
			{
				insertFile.setNotResponding(true);
			}
			else if(result == 2)
			{
				deviceLock = true;			  
			}
			else if(result == 0)
			{
				inData =  insertFile.getBt().sendAnnotationData(MainActivity.odin[MainActivity.device_scan], fileText, fileobj);
				short datalength = insertFile.getBt().receivedLength(); 
				Log.i("insertText. sendAnnotationData datalength",Integer.toString(datalength));

				// Only a 32-byte reply is parsed. Any other length is handled as no answer.
				if(!(datalength == 32))
				{
					lockcommand = 0 ; //lockcommand = "0", forciblelock = "0"
					forciblelock = 0; 
					// The lock taken above is released on this path too, and the unlock result is
					// not checked here.
					LockCommand.unLockDevice(lockcommand, forciblelock);
					insertFile.setNotResponding(true);
				}
				else
				{
					insertFile.getOhcop().parseData(inData , datalength);
					lockcommand = 0 ; //lockcommand = "0", forciblelock = "0"
					forciblelock = 0; 
					// A failed unlock after a good reply is still reported as not responding.
					boolean unLockResult = LockCommand.unLockDevice(lockcommand, forciblelock);
					if(!unLockResult)
					{
						insertFile.setNotResponding(true);
					}
				}
			}

			return null;
		}
		/**
		 *   <p>Function for postexecute the activity</p>
		 *   @param {void}
		 *   
		 *   @return {void}- procedure
		 **/
		@Override
		protected void onPostExecute(Long result)
		{
			progressDialog.dismiss(); //dismiss the progress dialog
			// The flag is reset before the popup so the next run starts clear. The screen stays
			// open while the popup waits for its OK, or when a lock conflict was found.
			boolean notResponding = insertFile.isNotResponding();
			if(notResponding)
			{
				insertFile.setNotResponding(false);	
				PopupMsgs.remote_device_not_responding(insertFileContext);
			}

			// The screen stays open while this dialog waits. Yes repeats the request with the
			// forcible lock set, and No closes the screen.
			if(deviceLock)
			{
				AlertDialog.Builder alertbox = new AlertDialog.Builder(insertFileContext);
				alertbox.setIcon(R.drawable.harald);
				alertbox.setTitle("PowerView");
				String message = insertFileContext.getString(R.string.The_Recorder_is_being_used_by);
				// The name shown is whatever errorDeviceName holds on the parser object at this
				// moment.
				message += " "+insertFile.getOhcop().errorDeviceName ;
				message += "."+insertFileContext.getString(R.string.Do_you_want_to_disconnect_this_user); 									 					
				alertbox.setMessage(message);					
				alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface arg0, int arg1)
					{
						System.out.println("popup true");
						String[] lock = { "1", "1" };
						insertTask = new InsertFileAsynctask();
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
		/**
		 *   <p>Function for preexecute the activity</p>
		 *   @param {void}
		 *   
		 *   @return {void}- procedure
		 **/
		@Override
		protected void onPreExecute()
		{
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.Please_Wait));
			// The user cannot dismiss the wait dialog. Only onPostExecute closes it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
}
