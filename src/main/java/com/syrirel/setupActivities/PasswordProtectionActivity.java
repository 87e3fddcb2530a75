/*
 * Asks for a password, sends it through the native L2CAP link to the device selected in
 * MainActivity, and opens the screen named by the intent extra "calltoPassword" if the device
 * accepts it. showOk starts passwordAsyncTask. Its onPreExecute shows a blocking progress dialog,
 * and doInBackground sends the password and parses a 32-byte reply into OhcoParser's static
 * fields. onPostExecute then either shows a no-response alert or passes the parsed status to
 * onGetMessageFromProtocol1. State is shared through the onetimeReq field and static flags in
 * MainActivity and Macros.
 */
package com.syrirel.setupActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;
import com.syrirel.live_dataActivities.MainActivity;
import com.syrirel.live_dataActivities.R;
import com.syrirel.view_logic.PopupMsgs;
import com.syrirel.view_logic.TopExceptionHandler;

/**
 * 
 * @description 
 *	The class send the password 
 *	verifies device is protected by password 
 */
public class PasswordProtectionActivity extends Activity implements FPVConstants {

	/**
	 * Static flag, so other screens can read it; it is set true only when the device reports
	 * status 0, and nothing in this class sets it back to false.
	 */
	public static boolean passwordProtection = false;
	private NativeL2Cap bt = new NativeL2Cap();
	private OhcoParser ohcop =  new OhcoParser();
	private Context passwordProtectionContext = PasswordProtectionActivity.this; 
	private final String TAG = "PasswordProtectionActivity"; 
	private AlertDialog.Builder alertbox;
	private ProgressDialog passwordprogressDialog;
	private String activityName = null;
	/**
	 * True means a full reply was received and parsed. It is reset to true at the start of each
	 * task, cleared in the background when the reply length is not 32, and read in onPostExecute
	 * to choose between the alert and the status handler.
	 */
	private boolean onetimeReq = true; 

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_protection);
		//Exception handler for pass password page
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(passwordProtectionContext)); 
		Log.i("PasswordProtectionActivity.onCreate", "On create called");

		//Array for Spinner
		Spinner spinner=(Spinner)findViewById(R.id.spinner);
		ArrayAdapter<String> adapter= new ArrayAdapter<String>(PasswordProtectionActivity.this,R.layout.custom_spinner);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		alertbox = new AlertDialog.Builder(this) ;
		//Screen On
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);             					
		//Spinner
		EditText spinner_edit=(EditText)findViewById(R.id.spinner_edit);
		// The field shows the device name kept in Macros.Spinnerestore, and both it and the
		// spinner are disabled so the target device cannot be changed here; back and close clear
		// this value.
		spinner_edit.setText(Macros.Spinnerestore);
		spinner_edit.setEnabled(false);
		spinner_edit.setInputType(InputType.TYPE_NULL);
		spinner.setEnabled(false);
		passwordprogressDialog = new ProgressDialog(this);
		Log.i("PasswordProtectionActivity.onCreate", "On bundle called");

		//Get the name of the activity to open after the password is accepted
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The value stays null when the extra is missing; on status 0 it picks which activity
			// is started.
			activityName = bundle.getString("calltoPassword");
		}
		Log.i("PasswordProtectionActivity.onCreate", "On create completed");
	}

	/**
	 * 
	 * @param v
	 * description. click on Ok button on password page, call passwordAsyncTask and send password.
	 */
	public void showOk(View v) {
		Log.i("PasswordProtectionActivity.showOk", "On Showok called");
		// The four integers are passed but never read by doInBackground; the progress dialog is
		// not cancelable, so it blocks the screen until the reply is handled.
		new passwordAsyncTask().execute(1,2,3,4);		
	}

	/**
	 * 
	 * @param v
	 * description. click on cancel button on password page 
	 */
	public void showCancel(View v) {
		Log.i("PasswordProtectionActivity.showCancel", "On Showcancel called");
		EditText password_edit1=(EditText)findViewById(R.id.password_edit);
		// Cancel only clears the typed password; the connection stays open.
		password_edit1.setText("");
	}

	/**
	 * 
	 * async task for sending the password 
	 */
	public class passwordAsyncTask extends AsyncTask<Integer, String, Long> {

		protected Long doInBackground(Integer... steps) {
			// Cleared before each attempt and set true again only when the device reports a
			// password mismatch (status 1).
			MainActivity.passwordact=false;
			EditText password_edit1=(EditText)findViewById(R.id.password_edit);
			String password=password_edit1.getText().toString();
			onetimeReq = true; 
			//send the password to device 
			byte[] response = bt.sendPassword(MainActivity.odin[MainActivity.device_scan], password);
			// Only a reply of exactly 32 bytes counts as a response; for example a length of 0
			// leaves onetimeReq false and leads to the "not responding" alert.
			short datalength = bt.receivedLength();
			//validate the response
			if(datalength==32)
			{
				// Parsing fills the static OhcoParser.m_OhcoVersion and m_Status that
				// onPostExecute hands to the status handler.
				ohcop.parseData(response, datalength);
			}else{
				onetimeReq = false; 
			}
			return null;
		}

		protected void onPostExecute(Long result) 
		{
			passwordprogressDialog.dismiss();
			//check the response status
			if(!onetimeReq){
				alertbox.setTitle("PowerView");
				alertbox.setIcon(R.drawable.harald);
				alertbox.setMessage(getString(R.string.Remote_Device_Not_Responding));
				alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
					// click listener on the alert box
					public void onClick(DialogInterface arg0, int arg1) 
					{
						// the button was clicked
						arg0.dismiss();
					}
				});
				AlertDialog alertDialog=alertbox.create();
				alertDialog.show();  
				// The 500 by 300 pixel size is applied after show(), once the dialog window
				// exists.
				alertDialog.getWindow().setLayout(500, 300);
			}else{
				// Runs on the UI thread, so the handler can open dialogs and start activities; the
				// version argument is not used by the handler.
				onGetMessageFromProtocol1(OhcoParser.m_OhcoVersion, OhcoParser.m_Status);
			}

		}

		protected void onPreExecute()
		{
			passwordprogressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			passwordprogressDialog.setMessage(getString(R.string.Please_Wait));
			passwordprogressDialog.setCancelable(false);
			passwordprogressDialog.show();				
		}

	}

	/**
	 * 
	 * @param version int value
	 * @param status int value
	 * description. on response from the device 
	 */
	public void onGetMessageFromProtocol1(int version, int status) 
	{
		Log.v("PasswordProtectionActivity.onGetMessageFromProtocol1","OnGetMessageFromProtocol1");
		// Status codes: 0 accepted, 1 wrong password, 2 too many connections, anything else is
		// treated as invalid.
		switch(status)
		{
		case 0:
			//password accepted, open the requested activity
			Log.i("PasswordProtectionActivity","passwordProtection =true");
			passwordProtection = true;
			Macros.deviceconnected=true;
			//to close the key board 
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
			// If the name matches none of the branches, no activity is started but the screen
			// still finishes below.
			if(activityName.equals("MainActivity")){
				Intent intent = new Intent(this, com.syrirel.live_dataActivities.MainActivity.class);
				startActivityForResult(intent, 1);
			}else if(activityName.equals("CurrentActivity")){
				Intent intent = new Intent(this, com.syrirel.live_dataActivities.CurrentActivity.class);
				startActivityForResult(intent, 1);
			}else if(activityName.equals("ScopeActivity")){
				Intent intent = new Intent(this, com.syrirel.live_dataActivities.ScopeActivity.class);
				startActivityForResult(intent, 1);
			}else if(activityName.equals("MeterActivity")){
				Intent intent = new Intent(this, com.syrirel.live_dataActivities.MeterActivity.class);
				startActivityForResult(intent, 1);
			}else if(activityName.equals("PhasorActivity")){
				Intent intent = new Intent(this, com.syrirel.live_dataActivities.PhasorActivity.class);
				startActivityForResult(intent, 1);
			}else if(activityName.equals("HarmonicsActivity")){
				Intent intent = new Intent(this, com.syrirel.live_dataActivities.HarmonicsActivity.class);
				startActivityForResult(intent, 1);
			}else if(activityName.equals("TrendActivity")){
				Intent intent = new Intent(this, com.syrirel.live_dataActivities.TrendActivity.class);
				startActivityForResult(intent, 1);
			}else if(activityName.equals("SetupActivity")){
				Intent intent = new Intent(this, com.syrirel.setupActivities.SetupActivity.class);
				startActivityForResult(intent, 1);	
			}else if(activityName.equals("AnnotateActivity")){
				Intent intent = new Intent(this, com.syrirel.annotationActivities.AnnotationActivity.class);
				startActivityForResult(intent, 1);
			}
			else if(activityName.equals("InternalMemoryActivity"))
			{
				Intent intent = new Intent(this, com.syrirel.toolsActivities.InternalMemoryActivity.class);
				startActivityForResult(intent, 1);
			}
			else if(activityName.equals("EraseMemoryActivity"))
			{
				Intent intent = new Intent(this, com.syrirel.toolsActivities.EraseMemoryActivity.class);
				startActivityForResult(intent, 1);
			}
			// Finishing right after starting the target keeps this password screen off the back
			// stack.
			finish();
			break;
		// On a mismatch the screen stays open so the user can type the password again; passwordact
		// marks that state for MainActivity.
		case 1:

			//the password does not match, alert to re-enter
			MainActivity.passwordact=true;
			alertbox.setTitle("PowerView");
			alertbox.setIcon(R.drawable.harald);
			alertbox.setMessage(getString(R.string.Password_do_not_match_Enter_again));
			alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

				// click listener on the alert box
				public void onClick(DialogInterface arg0, int arg1) {
					// the button was clicked
					arg0.dismiss();
				}
			});
			AlertDialog alertDialog=alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500, 300);
			break;

		case 2:

			//Maximum number of connection reached alert box.
			String Max_connection=getString(R.string.Max_Connection_reached);
			String Ok=getString(R.string.OK);
			// Unlike back or close, this leaves the socket open and the screen in place.
			PopupMsgs.warnning_msg(passwordProtectionContext,Max_connection,Ok);
			break;

		default:

			//Invalid Status:
			String Invalid_status=getString(R.string.Invalid_Status);
			String ok=getString(R.string.OK);
			PopupMsgs.warnning_msg(passwordProtectionContext,Invalid_status,ok);
			break;

		}
	}

	/**
	 * 
	 * Click back button on password protection page. 
	 */
	public void onBackPressed()
	{
		// Back drops the link and clears the connection state before returning RESULT_OK to the
		// caller.
		bt.closesoc();
		Macros.deviceconnected=false;
		Macros.Spinnerestore = "";
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * 
	 * @param v
	 * close the password protection page and return to the main page
	 */
	public void closeActivity(View v)
	{
		bt.closesoc();
		Macros.deviceconnected=false;
		Macros.Spinnerestore = "";
		Intent intent = new Intent(this, com.syrirel.live_dataActivities.MainActivity.class);
		// CLEAR_TOP brings an existing MainActivity to the front and removes the activities above
		// it, instead of stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closes this screen as well when a started activity comes back cancelled.
		if (resultCode == RESULT_CANCELED)
			finish();
	}
}
