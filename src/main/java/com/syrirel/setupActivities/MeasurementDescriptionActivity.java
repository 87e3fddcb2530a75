/*
 * Lets the user view and edit six measurement description labels, each with a value, and exchanges
 * them with a connected Bluetooth recorder as one tab-separated user-comments string. When a
 * device is connected, onCreate starts MeasureInitAsynctask, which locks the device, requests and
 * parses the comments, and unlocks it; its onPostExecute splits the string into temp (labels) and
 * strTextField (values) and rebuilds the spinner. Edits go into those two arrays through
 * addNewSpinnerItem and saveTextField, which set the dirty flag. OK starts MeasureAsynctask, which
 * joins the arrays back into the string and sends it under the same lock and unlock sequence, but
 * only when the dirty flag is set. While the check flag is set by the initial load, the Cancel, OK
 * and Apply handlers and closeActivity ignore presses.
 */
package com.syrirel.setupActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.syrirel.beans.setup.MeasurementDescription;
import com.syrirel.bluetooth.CHaraldDoc;
import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoCommonHeader;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.live_dataActivities.MainActivity;
import com.syrirel.live_dataActivities.R;
import com.syrirel.view_logic.BatteryLow;
import com.syrirel.view_logic.LockCommand;
import com.syrirel.view_logic.PopupMsgs;

import java.util.Arrays;

/**
 * Implements FPVConstants so that interface's constants can be used here without qualification.
 */
public class MeasurementDescriptionActivity extends Activity implements FPVConstants{
	/** The tasks started last, cancelled when this screen is destroyed. */
	private MeasureAsynctask measureTask;
	private MeasureInitAsynctask measureInitTask;
	private Spinner dynamicSpinner;// for setting up the items in the spinner.
	private EditText addItemText;// shows the selected spinner item for editing.
	private EditText measurement_edit;// value of the selected item
	private ArrayAdapter<CharSequence> adapterForSpinner;// adapter to manage data to the display spinner.
	public CHaraldDoc j_pDoc=null;
	/**
	 * Value text for each of the six items, indexed by spinner position; entries stay null until
	 * loaded or saved.
	 */
	private String[] strTextField=new String[6];
	/**
	 * Six label/value pairs, so the joined user-comments string carries twelve tab-separated
	 * fields.
	 */
	private final int USER_COMMENTS_MAX = 6;
	private OhcoCommonHeader.USERCOMMENTS[] m_TmpUserComments=null;
	/**
	 * Fields of the received string after splitting: even indexes hold labels, odd indexes hold
	 * the matching values.
	 */
	private String[] recieveData = null;
	/**
	 * Current label for each spinner position; addNewSpinnerItem also compares against it to
	 * decide whether a label really changed.
	 */
	private String[] temp = null;
	private final String TAG = "MeasurementDescriptionActivity";
	/**
	 * Kept so the background tasks can build dialogs and popups from the activity itself.
	 */
	private Context measurementDescriptionContext = null;
	public MeasurementDescriptionActivity testobj;
	/**
	 * Shared state for the screen and both tasks: the selected position (measureCount), the check,
	 * dirty, chk and notResponding flags, and the Bluetooth link and parser.
	 */
	private MeasurementDescription measurementDescription = null;
	private ProgressDialog measureProgressDialog;
	/**
	 * Written by whichever task runs in the background when the lock call returns 2, and read in
	 * its onPostExecute on the UI thread.
	 */
	private boolean deviceLock = false;
	//CREATE MEMORY OBJECT	
	public MeasurementDescriptionActivity(){
		j_pDoc = new CHaraldDoc();
		m_TmpUserComments = new OhcoCommonHeader.USERCOMMENTS[USER_COMMENTS_MAX];
		recieveData = new String[12];
		temp = new String[6];
		// The activity is itself a Context, so this reference can be captured before onCreate
		// runs.
		measurementDescriptionContext=this;
		measurementDescription = new MeasurementDescription();		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.measurement_description);	
        // One dialog is reused by both tasks; each task shows it in onPreExecute and dismisses it
        // when it finishes or reports no response.
        measureProgressDialog = new ProgressDialog(this);
        testobj=new MeasurementDescriptionActivity();
		Spinner meadisp = (Spinner) findViewById(R.id.spinner);

	     // Creating adapter for spinner
	     ArrayAdapter<CharSequence> dataAdapter = new ArrayAdapter<CharSequence>(this,R.layout.custom_spinner);

	     // Drop down layout style - list view with radio button
	     dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

	        // Read-only field that shows Macros.Spinnerestore while a device is connected, and is
	        // blank otherwise.
	        final EditText spinner_edit = (EditText) findViewById(R.id.spinner_edit);
	        if(Macros.deviceconnected){
	        	spinner_edit.setText(Macros.Spinnerestore);
	        	
	        }else{
	        	spinner_edit.setText("");
	        }
	        // Disabling the field and setting input type 0 keeps it from being edited or raising a
	        // keyboard.
	        spinner_edit.setEnabled(false);
	        spinner_edit.setInputType(0);
	        meadisp.setEnabled(false);
	      
	      /*
	         * fill the recieved array with empty strings because when the array is reused at the later time this will make sure that it will not have
	         * any garbage or old values in it 
	         */
	        Arrays.fill(recieveData,0,12,"");
	        Log.i(TAG+".onCreate","Measurement Description onCreate called");
	        dynamicSpinner = (Spinner) findViewById(R.id.spinner1);
		    addItemText=(EditText)findViewById(R.id.edit);
		    addItemText.setSelection(0, 0);
		    Button addButton = (Button) findViewById(R.id.Apply_button);
		    // One builder serves the not-connected alert in the OK handler, so the alert is
		    // rebuilt from it on each press.
		    final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		    //Initialize with the categories
		    adapterForSpinner = new ArrayAdapter<CharSequence>(this,R.layout.custom_spinner);
		    adapterForSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    
		    
		    // Default labels, used as the baseline for change detection when no device data
		    // replaces them.
		    temp[0] = getString(R.string.Company);
		    temp[1] = getString(R.string.Department);
		    temp[2] = getString(R.string.Line);
		    temp[3] = getString(R.string.Transformer);
		    temp[4] = getString(R.string.Reference);
		    temp[5] = getString(R.string.Measurement_Code);
		    // Online, the spinner stays empty until the init task's onPostExecute restores it. The
		    // first value is parsed as ct and the second as the force flag, which is 0 on this
		    // first attempt.
		    if(Macros.deviceconnected)
			{
		       	String strList[] = {"1", "0"};			
				new MeasureInitAsynctask().execute(strList);
			}else{
				// Offline, the adapter gets the defaults in the same order as temp, so position i
				// matches temp[i] and strTextField[i].
				adapterForSpinner.clear();
				adapterForSpinner.add(getString(R.string.Company));
				adapterForSpinner.add(getString(R.string.Department));
				adapterForSpinner.add(getString(R.string.Line));
				adapterForSpinner.add(getString(R.string.Transformer));
				adapterForSpinner.add(getString(R.string.Reference));
				adapterForSpinner.add(getString(R.string.Measurement_Code));
				dynamicSpinner.setAdapter(adapterForSpinner);
			}
		    
		    measurement_edit = (EditText) findViewById(R.id.measurement_edit);
		    //the activity close when cancel button is clicked
		    Button cancelButton = (Button) findViewById(R.id.Cancel_btn);
		    cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					// Ignored while the initial load holds the check flag, so the screen cannot
					// close mid-exchange.
					if(! measurementDescription.isCheckFlag())
					{
						Log.i(TAG+".onCreate","Measurement Description Cancel_btn called");
		        		finish();//close the activity
					}
				}
			});
            // send the measurement description text field data to the odin.
		    Button okButton = (Button) findViewById(R.id.Ok_btn);
		    okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) 
				{
					if(! measurementDescription.isCheckFlag())
					{
						Log.i(TAG+".onCreate","Measurement Description Ok_btn called");
						 // Connected: send the edits in the background. Otherwise an alert
						 // explains the device is absent and its OK button clears the status field
						 // and closes the screen.
						 if (Macros.deviceconnected)
						 {
						   String strList[] = {"1", "0"};
						   new MeasureAsynctask().execute(strList);
						}
			            else
			            {
			            	alertbox.setIcon(R.drawable.harald);
							alertbox.setTitle("PowerView");
							alertbox.setMessage(getString(R.string.Remote_device_not_connected));
							alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() 
							{
					             public void onClick(DialogInterface arg0, int arg1) 
					             {
					            	
					               arg0.dismiss();
					               spinner_edit.setText("");
					               finish();
					             }
					             });
					             AlertDialog alertDialog = alertbox.create();
					             alertDialog.show();
					             alertDialog.getWindow().setLayout(500, 300);
			            }
						Log.i(TAG+".onCreate","Measurement Description Ok_btn completed");
					}
				}
		    	});        
		  
		  dynamicSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		  	{
		  public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition,long arg3) 
		  	{
			  // The stored position is the index every other handler uses into temp, strTextField
			  // and the adapter.
			  measurementDescription.setMeasureCount(selectedItemPosition);
			  //added the selected item to the text field
			  addItemText.setText(((TextView) itemSelected).getText());
			  addItemText.requestFocus();
			  // The whole label is selected so typing replaces it; the value field then shows the
			  // text saved for this position.
			  addItemText.setSelection(0, addItemText.getText().length());
			  measurement_edit.setText(strTextField[measurementDescription.getMeasureCount()]);
			   }
			 // called when no selection is made on spinner
		    public void onNothingSelected(AdapterView<?> arg0) { }
		    });
		  // called when apply button is clicked
		  addButton.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) 
		   {
			   if(! measurementDescription.isCheckFlag())
			   {
				   addNewSpinnerItem();// update the spinner item when apply button is pressed
			   }
		   }
		  });   //end addbutton.setOnclick
		  }  //end onCreate
	/**
	 * Replaces the label at the selected position with the edit text. For example, with "Line" at
	 * position 2 and "Line A" typed, "Line" is removed and "Line A" is inserted at 2. It differs
	 * from temp[2], so the dirty flag is set and temp[2] becomes "Line A". Applying unchanged text
	 * leaves the dirty flag as it was.
	 */
	public void addNewSpinnerItem() 
	 {
	  System.out.println("SIZE********____"+addItemText.getText().toString().length());
		Log.i(TAG+".addNewSpinnerItem","addNewSpinnerItems called");
		CharSequence oldItem =adapterForSpinner.getItem(measurementDescription.getMeasureCount());// get the old item
		CharSequence sequence = ""+addItemText.getText();// get the new item
		CharSequence newItem =sequence;
		if(!adapterForSpinner.isEmpty())
		{
			adapterForSpinner.remove(oldItem);// remove the old item
		}
		adapterForSpinner.insert(newItem, measurementDescription.getMeasureCount());// insert the new item
		CharSequence chkUpdate=newItem;
		if(!(chkUpdate.equals(temp[measurementDescription.getMeasureCount()])))
			measurementDescription.setDirtyFlag(true);
		// newItem was built by string concatenation, so the cast to String holds.
		temp[measurementDescription.getMeasureCount()] = (String) newItem;//holding the modified spinner data for later use
		Log.i(TAG+".addNewSpinnerItem","Measurement Description addNewSpinnerItems completed");
	 }
	// called when save button is clicked
	public void saveTextField(View v){
		Log.i(TAG+".saveTextField","Save the text fileld");
		System.out.println("SIZE********____"+measurement_edit.getText().toString().length()+"###"+measurement_edit.getText().toString());
		Editable s = measurement_edit.getText();
		//the text field content will be saved to temp buffer from where it will be displayed in spinner if it is selected.
		strTextField[measurementDescription.getMeasureCount()] = s.toString();
		measurementDescription.setDirtyFlag(true);
		Log.i(TAG+".saveTextField","Measurement Description Save the text fileld completed");
	 }
	//called when cancel button is clicked
	public void clearTextField(View v){
		Log.i(TAG+".clearTextField","Cancel mofified text fileld");
		measurement_edit.setText(strTextField[measurementDescription.getMeasureCount()]);
		Log.i(TAG+".clearTextField","Measurement Description Cancel mofified text fileld completed");
	 }
	/*
	    * Fill the spinner and edit field with the received measurement description
	    */ 
	private void measurementDescriptionReStoreDataFromDoc(boolean IsOdinOnLine)
	{
	   Log.i(TAG+".measurementDescriptionReStoreDataFromDoc","Set the spinner with incoming data");
		
		for(int i=0; i < USER_COMMENTS_MAX; i++)
		{			
			m_TmpUserComments[i] = measurementDescription.getOHCOObject().new USERCOMMENTS();			
		}
		// Character 9 is the tab that separates the fields.
		char TAB     = (char) 9; 
		int len = 0;
		if(measurementDescription.getDescMeasurement()!=null)
		{
		 len = measurementDescription.getDescMeasurement().length();
		}
		Log.i(TAG+".measurementDescriptionReStoreDataFromDoc",Integer.toString(len));
		if(len > 2)
		{
			measurementDescription.setDescMeasurement(measurementDescription.getDescMeasurement()+TAB);
			String Measurement_data = measurementDescription.getDescMeasurement();
			String delimiter = ("\\t");//spllited with the tab
			Log.i(TAG+".measurementDescriptionReStoreDataFromDoc"," BeforeMeasurement_data != null");
			if(Measurement_data!=null)
			this.recieveData = Measurement_data.split(delimiter, -1);
			String str_null=("null");
			// A null value is joined into the string as the text "null", so this turns it back
			// into an empty field.
			for(int j=0;j<12;j++)
			{
				if(recieveData[j].equals(str_null))
					recieveData[j]="";
			}
			Log.i(TAG+".measurementDescriptionReStoreDataFromDoc"," Split the string in recieveData");
			// ct1 walks the even fields and ct2 the odd ones: idx 0 reads fields 0 and 1, and idx
			// 5 reads fields 10 and 11.
			int ct1=0,ct2=1;
			for(int idx=0;idx<USER_COMMENTS_MAX;idx++)
			{
				//the spinner data will be stored in temp and edit text data will be stored in strTextField.
				temp [idx] = recieveData[ct1];
				strTextField[idx] = recieveData[ct2];	
				ct2+=2;
				ct1+=2;
		
			}
		}
	else
	{
		 temp[0] = getString(R.string.Company);
		    temp[1] = getString(R.string.Department);
		    temp[2] = getString(R.string.Line);
		    temp[3] = getString(R.string.Transformer);
		    temp[4] = getString(R.string.Reference);
		    temp[5] = getString(R.string.Measurement_Code);
	}
		// Cleared and refilled in temp order so that adapter positions keep matching the array
		// indexes.
		adapterForSpinner.clear();
		adapterForSpinner.add(temp[0]);
		adapterForSpinner.add(temp[1]);
		adapterForSpinner.add(temp[2]);
		adapterForSpinner.add(temp[3]);
		adapterForSpinner.add(temp[4]);
		adapterForSpinner.add(temp[5]);
    	dynamicSpinner.setAdapter(adapterForSpinner);
		Log.i(TAG+".measurementDescriptionReStoreDataFromDoc","measurementDescription_ReStoreDataFromDoc completed");

		
		
	}
	/* * joins the spinner items and their text field values, tab separated, into the user comments string.*/
	private void measurementDescriptionStoreDataIntoDoc()
	{
		Log.i(TAG+".measurementDescriptionStoreDataIntoDoc","measurementDescription_StoreDataIntoDoc called");
				
		String temp0 = temp[0];
		String strTextField0= strTextField[0];
		String temp1 = temp[1];
		String strTextField1= strTextField[1];
		String temp2 = temp[2];
		String strTextField2= strTextField[2];
		String temp3 = temp[3];
		String strTextField3= strTextField[3];
		String temp4 = temp[4];
		String strTextField4= strTextField[4];
		String temp5 = temp[5];
		String strTextField5= strTextField[5];
		measurementDescription.getOhcop().m_UserCommentsStr = temp0+"\t"+strTextField0+"\t"+temp1+"\t"+strTextField1+"\t"+temp2+"\t"+strTextField2+"\t"+temp3+"\t"+strTextField3+"\t"+
																temp4+"\t"+strTextField4+"\t"+temp5+"\t"+strTextField5+"\t";
		Log.i(TAG+".measurementDescriptionStoreDataIntoDoc","measurementDescriptionStoreDataIntoDoc completed");

	}
	
	//close activity when cancel button is clicked
	public void closeActivity(View v){
		// Same guard as the Cancel button: nothing happens while the initial load holds the check
		// flag.
		if(! measurementDescription.isCheckFlag())
		{
		finish();
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	
		// When BatteryLow.shutDownLive is set, the socket is closed and the device is marked
		// disconnected so other screens see no connection.
		if(BatteryLow.shutDownLive)
		{
		Log.v(TAG+".onPause","Close Socket Exit.................");
		measurementDescription.getBt().closesoc();
		Macros.deviceconnected=false;
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A task still running would otherwise show its outcome on a screen that is gone.
		if (measureTask != null)
			measureTask.cancel(true);
		if (measureInitTask != null)
			measureInitTask.cancel(true);
	}
	@Override
	public void onBackPressed()
	{
		// Back returns RESULT_OK and closes the screen without the check-flag guard the buttons
		// use.
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Sends the edited description. params[0] is parsed as ct and params[1] as the force flag; the
	 * lock-denied prompt starts a new task with the force flag set to 1.
	 */
	class MeasureAsynctask extends AsyncTask<String, String, Long>
	{
		@Override
		protected Long doInBackground(String... params) 
		{
		
			/*
			 * Store the data entered in the text fields and spinner into the user comments string
			 * (measurementDescription.getOhcop().m_UserCommentsStr)
			 */
			
			measurementDescriptionStoreDataIntoDoc();
		
			// When nothing was edited, the device is not contacted at all.
			if(measurementDescription.isDirtyFlag()) // proceed only if this is a new entry and not old data
			{
				// The joined string is also copied into the static CHaraldDoc.User_Comments field.
				CHaraldDoc.User_Comments = measurementDescription.getOhcop().m_UserCommentsStr;
				short ct=0,forceflag = 0;
				ct =  (short)Integer.parseInt(params[0]);
				forceflag=(short)Integer.parseInt(params[1]);
				deviceLock = false;
				// -1 takes the not-responding path, and 2 means another user holds the recorder,
				// which leads to the disconnect prompt; only 0 continues. Any other value does
				// nothing.
				int lockresult = LockCommand.lockDevice(ct,forceflag);
				if(lockresult ==-1){
					measurementDescription.setNotResponding(true);
					// The hold value 0 is published as "0", which onProgressUpdate treats as
					// "remote device not responding".
					measurementDescription.setMeasureHold(0);//setting the progress dialog
					measurementDescription.setMeasureProg(Integer.toString(measurementDescription.getMeasureHold()));
				       publishProgress(measurementDescription.getMeasureProg());
				}else if(lockresult==2){
				       deviceLock = true;
				}else if(lockresult==0){
					byte[] response =  measurementDescription.getBt().sendUserCommentsData(MainActivity.odin[MainActivity.device_scan],
								measurementDescription.getOhcop().m_UserCommentsStr);
					short datalength = measurementDescription.getBt().receivedLength();
					Log.i("MeasurementDescriptionActivity. sendUserCommentsData datalength",Integer.toString(datalength));	
					// Only a 32-byte reply is accepted. Any other length releases the lock and
					// takes the not-responding path.
					if(datalength == 32)
					{
						measurementDescription.setUsercommentStrFlag(true);
						measurementDescription.getOhcop().parseData(response,datalength);//parse the received data
						// A nonzero body length in the parsed reply triggers a second read for the
						// body.
						if(OhcoParser.m_BodyLen != 0)//for checking the odin response
						{
						response =  measurementDescription.getBt().setupbtRead();	
						datalength = measurementDescription.getBt().receivedLength();
							if(datalength > 0)
							{
								measurementDescription.getOhcop().parseData(response,datalength);
							}
						}
						short Unlockct =0, Unlockforceflag = 0;
						// A failed unlock is reported the same way as no response.
						boolean unlockresult =  LockCommand.unLockDevice(Unlockct,Unlockforceflag);
						 if(!unlockresult) 
						 { // check to verify that unlock is successful or not
							 measurementDescription.setNotResponding(true);
							 measurementDescription.setMeasureHold(0);//setting the progress dialog					
							 measurementDescription.setMeasureProg(Integer.toString(measurementDescription.getMeasureHold()));
						     publishProgress(measurementDescription.getMeasureProg());
						 }
					}else{
						short denyct =0, denyforceflag = 0;
							 LockCommand.unLockDevice(denyct,denyforceflag);
						 measurementDescription.setNotResponding(true);
						 measurementDescription.setMeasureHold(0);//setting the progress dialog
						 measurementDescription.setMeasureProg(Integer.toString(measurementDescription.getMeasureHold()));				      
					     publishProgress(measurementDescription.getMeasureProg());
					}
				  }
	            }
				return null;
			}
		protected void onProgressUpdate(String... values) 
			{
				// Only the value 0 is handled; other values are ignored.
				int progValues=Integer.valueOf(values[0]); 
				switch(progValues)
				{
				case 0://remote device is not responding
				    measureProgressDialog.dismiss();
				    // Clearing notResponding here makes onPostExecute skip its own popup. Setting
				    // chkFlag with finishoff false then keeps the screen open afterwards.
				    measurementDescription.setNotResponding(false);
				    measurementDescription.setChkFlag(true);
				    Macros.finishoff=false;
				    PopupMsgs.remote_device_not_responding(measurementDescriptionContext);
				   
					break;
				}
			}

		@Override
		protected void onPostExecute(Long time)
		{
			measureProgressDialog.dismiss();
			if(measurementDescription.isNotResponding())
			{
				measurementDescription.setNotResponding(false);
				measurementDescription.setChkFlag(true);
				Macros.finishoff=false;
				PopupMsgs.remote_device_not_responding(measurementDescriptionContext);
			}
			// Yes retries the send with the force flag set to 1; No closes the screen.
			if(deviceLock)
				{
				AlertDialog.Builder alertbox =
						     new AlertDialog.Builder(measurementDescriptionContext);
						          alertbox.setIcon(R.drawable.harald);
								alertbox.setTitle("PowerView");
								String message = measurementDescriptionContext.getString(R.string.The_Recorder_is_being_used_by)+" "+measurementDescription.getOhcop().errorDeviceName;
								message +=  "."+ measurementDescriptionContext.getString(R.string.Do_you_want_to_disconnect_this_user);
								alertbox.setMessage(message);
								alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener()
								{
						             public void onClick(DialogInterface arg0, int arg1) 
						             {
						            	   String strList[] = {"1", "1"};
											new MeasureAsynctask().execute(strList);
						               arg0.dismiss();
						             }
						             });
								alertbox.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener()
								{
						             public void onClick(DialogInterface arg0, int arg1) 
						             {			            	
						            	 finish(); 
						            	 arg0.dismiss();
						             }
						             });
						          AlertDialog alertDialog = alertbox.create();
						         alertDialog.show();
						         alertDialog.getWindow().setLayout(500, 300);
				}else
				{  if(measurementDescription.isChkFlag())
                     {
                       while(Macros.finishoff)
                       {
                       Macros.finishoff=false;
                       measurementDescription.setChkFlag(false);
                       finish();
                       }
                     }else{
			finish();
		         }
				}
		}
		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before the background work starts, recording the task so
			// onDestroy can cancel it.
			measureTask = this;
			measureProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			measureProgressDialog.setMessage(getString(R.string.Please_Wait));
			// Not cancelable, so the wait cannot be dismissed while the device exchange runs.
			measureProgressDialog.setCancelable(false);
			measureProgressDialog.show();
		}
}	
	@Override
	protected void onStart() {
		super.onStart();
		// Resets the battery warning flags each time the screen becomes visible.
		BatteryLow.BatteryChargeFlag=false;
		BatteryLow.BatteryExitFlag =false;
		BatteryLow.onetime_Btrywrng=true;
		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Removes the shared receiver, including both filters registered in onStart.
		unregisterReceiver(BatteryLow.ShutdownReceiver);
	}
	/* Handling initial connection stuff on asynctask*/
	class MeasureInitAsynctask extends AsyncTask<String, String, Long>
	{
		@Override
		protected Long doInBackground(String... params) 
		{
			// Set before any device contact so the buttons are ignored during loading. It is
			// cleared only after a successful unlock, or in onPostExecute after a not-responding
			// report.
			measurementDescription.setCheckFlag(true);
			short ct=0,forceflag = 0;
			ct =  (short)Integer.parseInt(params[0]);
			forceflag=(short)Integer.parseInt(params[1]);
			deviceLock = false;
			int lockresult = LockCommand.lockDevice(ct,forceflag);
			if(lockresult ==-1){
				measurementDescription.setNotResponding(true);
				measurementDescription.setMeasureHold(0);//setting the progress dialog
				measurementDescription.setMeasureProg(Integer.toString(measurementDescription.getMeasureHold()));
			       publishProgress(measurementDescription.getMeasureProg());
			}else if(lockresult==2){
			       deviceLock = true;
			}else if(lockresult==0){
		     byte[] dataArr =  measurementDescription.getBt().sendUserCommentsDataReq(MainActivity.odin[MainActivity.device_scan]);//request the user comments from the OHBD
			
			short datalength = measurementDescription.getBt().receivedLength();
			Log.i("MeasurementDescriptionActivity. sendUserCommentsDataReq datalength",Integer.toString(datalength));	
			// Unlike the send task, a second read always follows an accepted 32-byte reply, and it
			// is parsed only when it returned data.
			if(datalength == 32)
			{
				measurementDescription.getOhcop().parseData(dataArr,datalength);										
																		
				dataArr =  measurementDescription.getBt().setupbtRead();//reading from the OHBD 
				datalength = measurementDescription.getBt().receivedLength();
				if(datalength > 0)
				{
					measurementDescription.getOhcop().parseData(dataArr,datalength);									
				}
				// Stores the received string in the bean, where
				// measurementDescriptionReStoreDataFromDoc reads it.
				MeasurementDescription.setDescMeasurement(measurementDescription.getOhcop().m_UserCommentsStr);		
				short Unlockct =0, Unlockforceflag = 0;
				boolean unlockresult = LockCommand.unLockDevice(Unlockct,Unlockforceflag);
				 if(!unlockresult) { // check to verify that unlock is successful or not													
						 measurementDescription.setNotResponding(true);
						 measurementDescription.setMeasureHold(0);//setting the progress dialog
						 measurementDescription.setMeasureProg(Integer.toString(measurementDescription.getMeasureHold()));
					     publishProgress(measurementDescription.getMeasureProg());
						 }else{
				measurementDescription.setCheckFlag(false);
						 }
			}else{
				short denyct =0, denyforceflag = 0;
					 LockCommand.unLockDevice(denyct,denyforceflag);
				 measurementDescription.setNotResponding(true);
				 measurementDescription.setMeasureHold(0);//setting the progress dialog
				 measurementDescription.setMeasureProg(Integer.toString(measurementDescription.getMeasureHold()));					     
			     publishProgress(measurementDescription.getMeasureProg());
			}	    			     
            		}	
			return null;
		}
		protected void onProgressUpdate(String... values) 
		{
			int progValues=Integer.valueOf(values[0]); 
			switch(progValues)
			{
			case 0://remote device is not responding
			    // notResponding stays set here, so onPostExecute clears the flags and then
			    // restores the data.
			    measureProgressDialog.dismiss();
			    PopupMsgs.remote_device_not_responding(measurementDescriptionContext);
				break;
			}
		}
		@Override
		protected void onPostExecute(Long time)
		{
			measureProgressDialog.dismiss();
			// Both branches restore the spinner, from the received string or from the defaults.
			// After no response, the check flag is also cleared so the screen stays usable.
			if(measurementDescription.isNotResponding())
			{
				measurementDescription.setNotResponding(false);
				measurementDescription.setCheckFlag(false);
				measurementDescriptionReStoreDataFromDoc(Macros.deviceconnected);
			}else{
			measurementDescriptionReStoreDataFromDoc(Macros.deviceconnected);
			}
			// Yes restarts the load with the force flag set to 1; No closes the screen.
			if(deviceLock)
			{
			AlertDialog.Builder alertbox =
					     new AlertDialog.Builder(measurementDescriptionContext);
					          alertbox.setIcon(R.drawable.harald);
							alertbox.setTitle("PowerView");
							String message = measurementDescriptionContext.getString(R.string.The_Recorder_is_being_used_by)+" "+measurementDescription.getOhcop().errorDeviceName;
							message +=  "."+ measurementDescriptionContext.getString(R.string.Do_you_want_to_disconnect_this_user);
							alertbox.setMessage(message);
							alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener()
							{
					             public void onClick(DialogInterface arg0, int arg1) 
					             {
					            	   String strList[] = {"1", "1"};
										new MeasureInitAsynctask().execute(strList);
					               arg0.dismiss();
					             }
					             });
							alertbox.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener()
							{
					             public void onClick(DialogInterface arg0, int arg1) 
					             {			            	
					            	 finish(); 
					            	 arg0.dismiss();
					             }
					             });
					          AlertDialog alertDialog = alertbox.create();
					         alertDialog.show();
					         alertDialog.getWindow().setLayout(500, 300);
			}
		}
		@Override
		protected void onPreExecute()
		{
			// Recorded so onDestroy can cancel a load that is still running.
			measureInitTask = this;
			measureProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			measureProgressDialog.setMessage(getString(R.string.Please_Wait));
			measureProgressDialog.setCancelable(false);
			measureProgressDialog.show();
		}
	}
		
}
