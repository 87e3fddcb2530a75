/*
 * Connects the app's screens to a Bluetooth device through a native L2CAP wrapper, then starts the
 * caller's live-data reader. connectDevice stores the caller's reader Runnable and screen name in
 * a DeviceConn bean. It then runs ConnectTask or ReconnectAsynctask, which both perform one
 * handshake on a background thread: socket, who-am-I, empty password, power settings, then a data
 * request chosen by screen name. Each reply goes to OhcoParser, whose static fields carry the
 * parsed results, and the password reply's status goes through onGetMessageFromProtocol. Outcomes
 * reach the screens only through static fields of MainActivity and the other activity classes,
 * written in the tasks' UI-thread callbacks.
 */
package com.syrirel.live_dataActivities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.syrirel.beans.live.DeviceConn;
import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;
import com.syrirel.setupActivities.PasswordProtectionActivity;
import com.syrirel.view_logic.PopupMsgs;

/**
 * Holds the connection state for one calling screen; because it is an Activity, Exit can end it
 * with finish().
 */
public class DeviceConnect extends Activity implements FPVConstants {
	
	private static final String TAG="DeviceConnect";
	/**
	 * Context of the calling screen, set by connectDevice; both tasks use it for dialogs, strings
	 * and popups, and onGetMessageFromProtocol casts it to Activity, so it must be an Activity and
	 * connectDevice must run before either task.
	 */
	Context ctx;
	/**
	 * Bean shared by both tasks: it carries the reader Runnable, screen name, init, progress and
	 * status flags, and supplies the Bluetooth wrapper, parser and handler the tasks use.
	 */
	public DeviceConn deviceConnect; 
	/**
	 * Static, and replaced on every connectDevice call, so both tasks show and dismiss the dialog
	 * of the most recent caller.
	 */
	public static ProgressDialog connectprogressDialog;
	/**
	 * Attempt counter for ReconnectAsynctask, reset to 20 at the start of each run; setting it to
	 * 0 ends that task's loop.
	 */
	public int retry;
	// The reconnect started last, so that a screen's onDestroy cancels the one that is running.
	public ReconnectAsynctask reconnectTask = new ReconnectAsynctask();
	
	/**
	 * Exit closes the socket through this instance and ReconnectAsynctask sets its timeout, while
	 * the handshake itself goes through deviceConnect.getBt().
	 */
	public NativeL2Cap bt = new NativeL2Cap();
	/**
	 * Set when ConnectTask publishes code 2; onPostExecute then leaves the device's name entry
	 * unchanged, clears the screen's spinner text and resets this flag.
	 */
	boolean remote_device_not_connected=false;
	
	
	/**
	 * The bean exists from construction, so its setters can be called before any task starts.
	 */
	public DeviceConnect(){
		deviceConnect = new DeviceConn();
		
	}
	
	/**
	 * Description : 
	 * Initial Comman function for all the activities to connect with device
	 * To differentiate different activities ActivityName is used
	 * 
	 * */
	public void connectDevice(Context context, String activityName, Runnable btRead, boolean connectFlag)
	{
		// The reader Runnable is only stored here; a task posts it to the bean's handler after a
		// data request gets a usable reply.
		Log.v(TAG+".connectDevice", "Connect started ..." );
		
		/*....Assign btread running thread handler pointer...*/
		deviceConnect.setBtRead(btRead);
		deviceConnect.setActivityName(activityName);
		ctx = context;
		// A new dialog bound to the caller's context; both tasks read it through the static field
		// when they run.
		connectprogressDialog = new ProgressDialog(ctx);
		
		
		// With connectFlag true the full ConnectTask runs, which first stops any stream still
		// running; with false the reconnect task runs with the screen name as its only parameter.
		// ConnectTask does not read the four integers passed to it.
		if(connectFlag)
		  new ConnectTask().execute( 1, 2, 3, 4);
		else{
			// An AsyncTask can be executed only once, so a new instance replaces the previous one
			// before execute.
			reconnectTask = new ReconnectAsynctask();
			reconnectTask.execute(activityName);
		}
	}
     
	/**
	 * Description : 
	 * OnGetMessageFromProtocol function for all the activities
	 * 
	 * */
	public void onGetMessageFromProtocol(int wParam, int lParam) 
	{
		// lParam is the status parsed from the password reply; wParam is passed by both callers
		// but not read here.
		Log.v(TAG+".onGetMessageFromProtocol","OnGetMessageFromProtocol");
		// Status 0 records that the password check passed, 2 sets the maximum-connection flag, 1
		// opens the password screen, and any other value sets the invalid-status flag, which
		// ConnectTask then turns into a popup.
		switch(lParam)
		{
			case 0:
				Log.i("onGetMessageFromProtocol", "OHCO_STATUS_OK");	
				PasswordProtectionActivity.passwordProtection=true;
				break;
			case 2:
				Log.i("onGetMessageFromProtocol", "OHCO_STATUS_IN_USE");	
				deviceConnect.setMaximumConnection(true);
				break;
			case 1:
				// passwordact true makes both tasks skip power settings and the data request; in
				// ReconnectAsynctask it also ends the retry loop and suppresses the failure popup.
				MainActivity.passwordact = true;//diable main refresh for spinner list 
				Macros.deviceconnected=false;
				MainActivity.doRun = false;
				if(connectprogressDialog.isShowing())
				{
					connectprogressDialog.dismiss();
					
				}
				// The screen name travels as an extra so the password screen can tell which caller
				// opened it; the result with request code 1 returns to the Activity held in ctx.
				Intent intent = new Intent(ctx, PasswordProtectionActivity.class);
				intent.putExtra("calltoPassword", deviceConnect.getActivityName()); //to distinguish different activties 
				Log.i(TAG+".onGetMessageFromProtocol", "Password Protection called");
				((Activity) ctx).startActivityForResult(intent,1);
				break;
			default:
				Log.i("onGetMessageFromProtocol", "default");
				// Any status other than 0, 1 or 2 lands here, for example 5 sets the
				// invalid-status flag.
				deviceConnect.setInavlidStatus(true);
				break;
		}
		
	}
     
	
	
	
	/**
	 * Description : 
	 * SendDatarequest to get live data
	 * 
	 * */
	private boolean sendDataRequest()
	{		
		// doRun is set before the request and stays true even when the reply length is wrong and
		// false is returned.
		MainActivity.doRun = true;
		
		// Timeout 1 for this first connect; the reconnect task uses 2.
		deviceConnect.getBt().timeout(1);
				
		// Each screen name selects its own request message. Exactly 32 received bytes count as
		// success: parse the reply, mark the device initialised and post the reader at once. Any
		// other length returns false, for example 20 bytes makes ConnectTask publish code 1 and
		// show the not-responding popup.
		if(deviceConnect.getActivityName().equals("MainActivity")){
			byte[] liveDataArr = deviceConnect.getBt().sendLiveDataReqMsg(MainActivity.odin[MainActivity.device_scan]);
				
				short dataLength = deviceConnect.getBt().receivedLength();
				
				Log.i("SendLiveDataReqMsg dataLength", Integer.toString(dataLength));
				
				if(dataLength == 32) 
				{
					deviceConnect.getOhcop().parseData(liveDataArr, dataLength);
					deviceConnect.setDeviceInit(true);
					deviceConnect.getConnectHandler().postDelayed(deviceConnect.getBtRead(), 0);
					
				}
				else
				{                             
					return false;
				}
		}
		else if(deviceConnect.getActivityName().equals("CurrentActivity")){
			byte[] liveDataArr = deviceConnect.getBt().sendLiveDataReqMsg(MainActivity.odin[MainActivity.device_scan]);
				
				short dataLength = deviceConnect.getBt().receivedLength();
				
				Log.i("SendLiveDataReqMsg dataLength", Integer.toString(dataLength));
				
				if(dataLength == 32) 
				{
					deviceConnect.getOhcop().parseData(liveDataArr, dataLength);
					deviceConnect.setDeviceInit(true);
					deviceConnect.getConnectHandler().postDelayed(deviceConnect.getBtRead(), 0);
					
				}
				else
				{                             
					return false;
				}
						}
		else if(deviceConnect.getActivityName().equals("ScopeActivity")){
		
				// The scope screen sends a waveform request rather than a live-data request, but
				// applies the same 32-byte rule.
				byte[] liveDataArr = deviceConnect.getBt().sendWaveformReqMsg(MainActivity.odin[MainActivity.device_scan]);
				
				short dataLength = deviceConnect.getBt().receivedLength();
				
				Log.i("SendLiveDataReqMsg dataLength", Integer.toString(dataLength));
				
				if(dataLength == 32) 
				{
					deviceConnect.getOhcop().parseData(liveDataArr, dataLength);
					deviceConnect.setDeviceInit(true);
					deviceConnect.getConnectHandler().postDelayed(deviceConnect.getBtRead(), 0);
				}
				else
				{                             
					return false;
				}
		}
		else if(deviceConnect.getActivityName().equals("MeterActivity")){
		
				// The meter screen uses its own request message with the same 32-byte check.
				byte[] liveDataArr = deviceConnect.getBt().sendMeterDataReq(MainActivity.odin[MainActivity.device_scan]);
				
				short dataLength = deviceConnect.getBt().receivedLength();
				
				Log.i("SendLiveDataReqMsg dataLength", Integer.toString(dataLength));
				
				if(dataLength == 32) 
				{
					deviceConnect.getOhcop().parseData(liveDataArr, dataLength);
					deviceConnect.setDeviceInit(true);
					deviceConnect.getConnectHandler().postDelayed(deviceConnect.getBtRead(), 0);
				}
				else
				{                             
					return false;
				}
		}
		else if(deviceConnect.getActivityName().equals("PhasorActivity")){
		
			byte[] liveDataArr = deviceConnect.getBt().sendPhasorDataReqMsg(MainActivity.odin[MainActivity.device_scan],(byte) 2);
			
			short dataLength = deviceConnect.getBt().receivedLength();
			
			Log.i("SendLiveDataReqMsg dataLength", Integer.toString(dataLength));
			
			if(dataLength == 32) 
			{
				deviceConnect.getOhcop().parseData(liveDataArr, dataLength);
				deviceConnect.setDeviceInit(true);
				deviceConnect.getConnectHandler().postDelayed(deviceConnect.getBtRead(), 0);
			}
			else
			{                             
				return false;
			}
		}
		else if(deviceConnect.getActivityName().equals("HarmonicsActivity")){
				
				
			byte[] liveDataArr = deviceConnect.getBt().sendHarmonicsReqMsg(MainActivity.odin[MainActivity.device_scan], (byte) 0x33);
			
			short dataLength = deviceConnect.getBt().receivedLength();
			
			Log.i("SendLiveDataReqMsg dataLength", Integer.toString(dataLength));
			
			if(dataLength == 32) 
			{
				deviceConnect.getOhcop().parseData(liveDataArr, dataLength);
				deviceConnect.setDeviceInit(true);
				deviceConnect.getConnectHandler().postDelayed(deviceConnect.getBtRead(), 0);
			}
			else
			{                             
				return false;
			}
		}
		else if(deviceConnect.getActivityName().equals("TrendActivity")){
             
			// The trend screen is the last one matched; any other name falls through to return
			// true without sending anything.
			byte[] liveDataArr = deviceConnect.getBt().sendTrendReq(MainActivity.odin[MainActivity.device_scan]);
			
			short dataLength = deviceConnect.getBt().receivedLength();
			
			Log.i("SendLiveDataReqMsg dataLength", Integer.toString(dataLength));
			
			if(dataLength == 32) 
			{
				deviceConnect.getOhcop().parseData(liveDataArr, dataLength);
				deviceConnect.setDeviceInit(true);
				deviceConnect.getConnectHandler().postDelayed(deviceConnect.getBtRead(), 0);
			}
			else
			{                             
				return false;
			}
		}
	
		// Reached after a successful 32-byte reply, or when the screen name matched none of the
		// branches.
		return true;
		
	}

	/**
	 * Description : 
	 * Connectionhandler for any activity
	 * 
	 * */
	class ConnectTask extends AsyncTask<Integer, String, Long> {
		
		/**
		 * Left empty; the dialog is shown instead when doInBackground publishes code 0.
		 */
		@Override
		protected void onPreExecute() {
			
		}
		@Override
		protected Long doInBackground(Integer... params) {
			// retryConnect allows five socket attempts; cont bounds the wait for the cancel reply
			// when an old stream is stopped.
			int retryConnect = 5,cont = 70;
			int btCreate=0;
			boolean result=false;
			Log.v(TAG+".ConnectTask", "Async started ..." );
			// The spinner's first two entries are the fixed Select and Search items added in
			// onPostExecute, so subtracting 2 gives the device index, for example spinner position
			// 2 maps to odin[0].
			Macros.devicename = MainActivity.odin[deviceConnect.getGlobalSpinnerPos() - 2];
			MainActivity.device_scan = deviceConnect.getGlobalSpinnerPos() - 2;
			// The password requirement stored for this device seeds the parser's flag before the
			// who-am-I reply is parsed.
			OhcoParser.m_Password_required = MainActivity.password_arr[MainActivity.device_scan];
			
			// Progress codes: 0 shows the wait dialog, 1 shows the not-responding popup, 2 shows
			// the not-connected popup.
			String prog = Integer.toString(0);
			this.publishProgress(prog);
			
			// Parser counters are cleared so that leftover bytes from an earlier session are not
			// joined to the new replies.
			OhcoParser.m_BytesRemaining = 0;
			OhcoParser.m_Datasize=0; 
			OhcoParser.tempDataSize=0;
			OhcoParser.m_bResetParser = true;
			OhcoParser.m_Index=0;
					
			Log.v(TAG+".ConnectTask", "Inside async ...");
			
			/* Stop live data command */
			if(deviceConnect.isDeviceInit() && Macros.deviceconnected 
					&& !Macros.Shutdown_received) {
				  MainActivity.doRun=false; 
				  OhcoParser.m_bMsgCancelReceived = false;
				  byte[] liveDataArr = deviceConnect.getBt().sendStopLiveDataMsg(MainActivity.odin[MainActivity.device_scan]);
				  short dataLength = deviceConnect.getBt().receivedLength();
				  Log.v("dataLength on stop live data", Integer.toString(dataLength));
				  // -1 from receivedLength marks a missing reply; in that branch the old socket is
				  // left as it is and only the popup code is published.
				  if(dataLength==-1)
				  {
						prog = Integer.toString(1);
						this.publishProgress(prog);
				  }
				  else {
					  
					  			deviceConnect.getOhcop().parseData(liveDataArr, dataLength);
					  			
								// At most 71 reads, with cont going from 70 down to 0, are made
								// while waiting for the cancel reply. A -1 read shows the
								// not-responding popup and ends the loop.
								while (!OhcoParser.m_bMsgCancelReceived && cont>= 0) {
									
									liveDataArr = deviceConnect.getBt().btRead();
									dataLength = deviceConnect.getBt().receivedLength();
									cont--;
									Log.v("count2 on stop live data", Integer.toString(cont));
									
									if(dataLength==-1) 
									{
										prog = Integer.toString(1);
										this.publishProgress(prog);
										break;
									}
									else if(dataLength>0) {
										deviceConnect.getOhcop().parseData(liveDataArr, dataLength);
									}
								} 
								
								// After the cancel reply the parser is reset again, so the
								// handshake below starts from an empty buffer.
								if (OhcoParser.m_bMsgCancelReceived) {
									OhcoParser.m_bMsgCancelReceived = false;
									OhcoParser.m_BytesRemaining = 0;
									OhcoParser.m_BytesExtracted = 0;
									OhcoParser.m_Datasize = 0; 
									OhcoParser.tempDataSize=0;
									OhcoParser.m_bResetParser = true;
									System.out.println("---------Cancel message received");
									
								}
				
					// The old socket is closed before a new one is created for the handshake.
					deviceConnect.getBt().closesoc();
				
				}
		  
			}else {	
					deviceConnect.setDeviceInit(false);
					Macros.Shutdown_received=false;
			}

						
			
			// On socket success retryConnect is set to 0, so a later continue after a -1 reply
			// leaves the loop instead of retrying. For example, a created socket whose who-am-I
			// reply is -1 publishes code 1 once and ends, while five failed socket creations reach
			// the code 2 check below.
			while(retryConnect>=1) {
				retryConnect--;
				/* Create socket */
				btCreate = deviceConnect.getBt().btCreateSoc(MainActivity.odin[MainActivity.device_scan]);
						
				if(btCreate!=-1) {
					retryConnect=0;
					
					deviceConnect.getBt().timeout(1);
					Log.i("After socket create", MainActivity.odin[MainActivity.device_scan]);
				
				
				/* Send who am i message */
				byte[] liveDataArr = deviceConnect.getBt().sendWhoAMIMsg(MainActivity.odin[MainActivity.device_scan]);
				short dataLength = deviceConnect.getBt().receivedLength();
				Log.i(" Error dataLength", Integer.toString(dataLength));
			
				if(dataLength==-1)
				{
					Log.i("dataLength", Integer.toString(dataLength));
					prog = Integer.toString(1);
					this.publishProgress(prog);
					continue;
				}
				else {  
					Log.i("dataLength", Integer.toString(dataLength));
											
					deviceConnect.getOhcop().parseData(liveDataArr, dataLength );
					
							
					// The name shown in the spinner is the first half of the parsed device name,
					// rounded up: a 7-character name gives (7+1)/2 = 4 characters, prefixed with
					// "*" when a password is required.
					if(OhcoParser.m_Password_required > 0){
						OhcoParser.IsDevicePasswordProtected = true;
						
						int len = OhcoParser.odinname.length();
						int veri = (len + 1) / 2;
						Macros.Spinnerestore = OhcoParser.odinname.substring(0, veri);
						Macros.Spinnerestore = "*" + Macros.Spinnerestore;
						// The per-device flag is stored so that the next connect to this device
						// seeds OhcoParser.m_Password_required with it.
						MainActivity.password_arr[MainActivity.device_scan] = 1;
					}
					else{
						OhcoParser.IsDevicePasswordProtected = false;
						int len = OhcoParser.odinname.length();
						int veri = (len + 1) / 2;
						Macros.Spinnerestore = OhcoParser.odinname.substring(0, veri);
						MainActivity.password_arr[MainActivity.device_scan] = 0; 
					}
										
				}

				Log.i(" Error dataLength sendPassword", Integer.toString(dataLength));
				
				//Send an empty password by default; only its reply may ask for the password again
				MainActivity.passwordact = false;
				// passwordact is cleared first, so only status 1 from this reply can stop the rest
				// of the handshake.
				liveDataArr = deviceConnect.getBt().sendPassword(MainActivity.odin[MainActivity.device_scan], "");
				dataLength = deviceConnect.getBt().receivedLength();
				Log.i("dataLength", Integer.toString(dataLength));
				
				if(dataLength==-1)
				{
					prog = Integer.toString(1);
					this.publishProgress(prog);
					continue;
				}
					
				// Only a 32-byte reply is parsed and dispatched. Publishing again then lets
				// onProgressUpdate show the maximum-connection or invalid-status popup, since
				// those flags take precedence over the code that is published.
				if(dataLength == 32) {   
					deviceConnect.getOhcop().parseData(liveDataArr, dataLength);
					onGetMessageFromProtocol(OhcoParser.m_OhcoVersion, OhcoParser.m_Status);
					if(deviceConnect.isMaximumConnection() || deviceConnect.isInavlidStatus())
						this.publishProgress(prog);
				}
				/*
				 * Ohco protection condition is true means it goes to callback otherwise it will
				 *  continue the process.
				 * */
				if(!MainActivity.passwordact) 
				{
					/* Send power settings command */
					liveDataArr = deviceConnect.getBt().sendPowerSettingsReqMsg(MainActivity.odin[MainActivity.device_scan]);
					dataLength = deviceConnect.getBt().receivedLength();
					Log.i("SendPowerSettingsReqMsg dataLength", Integer.toString(dataLength));
					
					if(dataLength==-1)
					{
						Log.i("dataLength", Integer.toString(dataLength));
						prog = Integer.toString(1);
						this.publishProgress(prog);
						continue;
					}
					
					// A 164-byte power-settings reply is parsed; any other length except -1 is
					// skipped, and the handshake still goes on to the data request.
					if (dataLength == 164){
						Log.i("dataLength", Integer.toString(dataLength));
						deviceConnect.getOhcop().parseData(liveDataArr, dataLength);
					}
	
		
					// A false result, meaning a reply length other than 32, publishes code 1,
					// which clears init and shows the not-responding popup.
					result = sendDataRequest();
					if(!result)
					{
						Log.v("result=","false");
						prog = Integer.toString(1);
						this.publishProgress(prog);
					}
				}
			}
				
			} 
			
			// retryConnect is 0 either after a successful socket or after all five attempts, so
			// btCreate == -1 singles out the case where the last socket creation failed.
			if(retryConnect==0 && btCreate == -1)
			{
				prog = Integer.toString(2);
				this.publishProgress(prog);
			}
				
			// onPostExecute does not read the returned value.
			return null;
	
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			Log.i("DeviceConnect.ConnectTask", "Before  Maximum_connection");
			
			// The maximum-connection and invalid-status flags are set by onGetMessageFromProtocol
			// on the background thread. They take precedence over the published code; the task
			// publishes as soon as the password reply sets one of them.
			if(deviceConnect.isMaximumConnection())
			{
				// The flag is cleared here so the popup appears once and the next connect starts
				// clean.
				connectprogressDialog.dismiss();
				deviceConnect.setMaximumConnection(false);
				String Max_connection = ctx.getResources().getString(R.string.Max_Connection_reached);
				String Ok = ctx.getResources().getString(R.string.OK);
				PopupMsgs.warnning_msg(ctx, Max_connection, Ok);
			}
			else if(deviceConnect.isInavlidStatus()) {
				connectprogressDialog.dismiss();
				deviceConnect.setInavlidStatus(false);
				String Invalid_status = ctx.getResources().getString(R.string.Invalid_Status);
				String Ok = ctx.getResources().getString(R.string.OK);
				PopupMsgs.warnning_msg(ctx, Invalid_status, Ok);
			}
			else if(Integer.valueOf(values[0]) == 0)
			{
				// The progress flag is recorded in the bean; onPostExecute copies it to the
				// calling screen's field.
				deviceConnect.setProgressFlag(true);
				connectprogressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				connectprogressDialog.setMessage(ctx.getString(R.string.Please_Wait));             
				connectprogressDialog.setCancelable(false);
				connectprogressDialog.show();
				
			}
			else if(Integer.valueOf(values[0]) == 1) 
			{
				if(connectprogressDialog.isShowing())
					connectprogressDialog.dismiss();
				
				// Clearing init means the next ConnectTask will not try to stop a stream that
				// never started.
				deviceConnect.setDeviceInit(false);
				PopupMsgs.remote_device_not_responding(ctx);
			}
			else if(Integer.valueOf(values[0]) == 2) 
			{
				if(connectprogressDialog.isShowing())
					connectprogressDialog.dismiss();
				remote_device_not_connected=true;
				PopupMsgs.remote_device_not_connected(ctx);
			}
				
		}
		

		@Override
		protected void onPostExecute(Long time) {
			// Runs on the UI thread after every outcome; the scale values shared with the screens
			// are reset to zero and Phasor_current is set true each time.
			Log.i("DeviceConnect.ConnectTask", Macros.Spinnerestore);
			System.out.println(Macros.Spinnerestore);
			OhcoParser.m_Index = 0;
			ScopeActivity.gVRangeScale = 0;
			ScopeActivity.gARangeScale = 0;
			Macros.ARangeScale = 0.0f;
			Macros.VRangeScale = 0.0f;
			Macros.Phasor_current = true;
			Macros.TrendScaleA = 0.0f;
			Macros.TrendScaleV = 0.0f;
			HarmonicsActivity.g_Ascale = 0;
			HarmonicsActivity.g_Vscale = 0;
			
				
				// The shortened name, with a "*" prefix when password protected, replaces this
				// device's entry in the shared name list when the socket was created.
				if(!remote_device_not_connected)
					MainActivity.Odindevice[MainActivity.device_scan] = Macros.Spinnerestore;//to set device name in spinner list
				
				// Each branch rebuilds the named screen's spinner with the two fixed items
				// followed by device_count names, then copies the bean's init and progress flags
				// into that screen's static fields.
				if(deviceConnect.getActivityName().equals("MainActivity"))
				{
					if (!MainActivity.spinnerAdapter.isEmpty())
						MainActivity.spinnerAdapter.clear();
					MainActivity.spinnerAdapter.add(ctx.getResources().getString(R.string.Select_Your_Choice));
					MainActivity.spinnerAdapter.add(ctx.getResources().getString(R.string.Search_New_Devices___));
					for (int i = 0; i < MainActivity.device_count; i++)
						MainActivity.spinnerAdapter.add(MainActivity.Odindevice[i]);
							
					// maininit follows whether the data request reached the device, which the main
					// screen reads after this returns.
					MainActivity.maininit = deviceConnect.isDeviceInit();
					MainActivity.progressflag = deviceConnect.isProgressFlag();
					// After a failed socket creation the typed spinner text is cleared and the
					// flag is reset for the next connect.
					if(remote_device_not_connected)
					{
						MainActivity.spinner_edit.setText("");
						remote_device_not_connected = false;
					}
				}
				else if(deviceConnect.getActivityName().equals("CurrentActivity"))
				{
					if (!CurrentActivity.adapterForSpinner.isEmpty())
						CurrentActivity.adapterForSpinner.clear();
					CurrentActivity.adapterForSpinner.add(ctx.getResources().getString(R.string.Select_Your_Choice));
					CurrentActivity.adapterForSpinner.add(ctx.getResources().getString(R.string.Search_New_Devices___));
					for (int i = 0; i < MainActivity.device_count; i++)
						CurrentActivity.adapterForSpinner.add(MainActivity.Odindevice[i]);
							
					// CurrentActivity gets the same rebuild and flag copy as the main screen,
					// under its own field names.
					CurrentActivity.cinit = deviceConnect.isDeviceInit();
					CurrentActivity.c_progressflag = deviceConnect.isProgressFlag();
					if(remote_device_not_connected)
					{
						CurrentActivity.spinner_edit.setText("");
						remote_device_not_connected = false;
					}
				}
				else if(deviceConnect.getActivityName().equals("ScopeActivity"))
				{
					if (!ScopeActivity.adapterForSpinner.isEmpty())
						ScopeActivity.adapterForSpinner.clear();
					ScopeActivity.adapterForSpinner.add(ctx.getResources().getString(R.string.Select_Your_Choice));
					ScopeActivity.adapterForSpinner.add(ctx.getResources().getString(R.string.Search_New_Devices___));
					for (int i = 0; i < MainActivity.device_count; i++)
						ScopeActivity.adapterForSpinner.add(MainActivity.Odindevice[i]);
							
					// The scope screen uses spinnerEditText rather than spinner_edit.
					ScopeActivity.scopeInit = deviceConnect.isDeviceInit();
					ScopeActivity.scopeProgressFlag = deviceConnect.isProgressFlag();
					if(remote_device_not_connected)
					{
						ScopeActivity.spinnerEditText.setText("");
						remote_device_not_connected = false;
					}
				}
				else if(deviceConnect.getActivityName().equals("MeterActivity"))
				{
					if (!MeterActivity.adapterForSpinner.isEmpty())
						MeterActivity.adapterForSpinner.clear();
					MeterActivity.adapterForSpinner.add(ctx.getResources().getString(R.string.Select_Your_Choice));
					MeterActivity.adapterForSpinner.add(ctx.getResources().getString(R.string.Search_New_Devices___));
					for (int i = 0; i < MainActivity.device_count; i++)
						MeterActivity.adapterForSpinner.add(MainActivity.Odindevice[i]);
							
					MeterActivity.minit = deviceConnect.isDeviceInit();
					MeterActivity.mprogressflag=deviceConnect.isProgressFlag();
					if(remote_device_not_connected)
					{
						MeterActivity.spinner_edit.setText("");
						remote_device_not_connected = false;
					}
				}
				else if(deviceConnect.getActivityName().equals("PhasorActivity"))
				{
					if (!PhasorActivity.adapterForSpinner.isEmpty())
						PhasorActivity.adapterForSpinner.clear();
					PhasorActivity.adapterForSpinner.add(ctx.getResources().getString(R.string.Select_Your_Choice));
					PhasorActivity.adapterForSpinner.add(ctx.getResources().getString(R.string.Search_New_Devices___));
					for (int i = 0; i < MainActivity.device_count; i++)
						PhasorActivity.adapterForSpinner.add(MainActivity.Odindevice[i]);
							
					PhasorActivity.pinit = deviceConnect.isDeviceInit();
					PhasorActivity.ph_progressflag = deviceConnect.isProgressFlag();
					if(remote_device_not_connected)
					{
						PhasorActivity.spinner_edit.setText("");
						remote_device_not_connected = false;
					}
				}
				else if(deviceConnect.getActivityName().equals("HarmonicsActivity"))
				{
					if (!HarmonicsActivity.adapterForSpinner.isEmpty())
						HarmonicsActivity.adapterForSpinner.clear();
					HarmonicsActivity.adapterForSpinner.add(ctx.getResources().getString(R.string.Select_Your_Choice));
					HarmonicsActivity.adapterForSpinner.add(ctx.getResources().getString(R.string.Search_New_Devices___));
					for (int i = 0; i < MainActivity.device_count; i++)
						HarmonicsActivity.adapterForSpinner.add(MainActivity.Odindevice[i]);
							
					HarmonicsActivity.hinit = deviceConnect.isDeviceInit();
					HarmonicsActivity.hprogressflag=deviceConnect.isProgressFlag();
					if(remote_device_not_connected)
					{
						HarmonicsActivity.spinner_edit.setText("");
						remote_device_not_connected = false;
					}
				}
				else if(deviceConnect.getActivityName().equals("TrendActivity"))
				{
					if (!TrendActivity.adapterForSpinner.isEmpty())
						TrendActivity.adapterForSpinner.clear();
					TrendActivity.adapterForSpinner.add(ctx.getResources().getString(R.string.Select_Your_Choice));
					TrendActivity.adapterForSpinner.add(ctx.getResources().getString(R.string.Search_New_Devices___));
					for (int i = 0; i < MainActivity.device_count; i++)
						TrendActivity.adapterForSpinner.add(MainActivity.Odindevice[i]);
							
					TrendActivity.trendInit = deviceConnect.isDeviceInit();
					TrendActivity.trendProgressFlag=deviceConnect.isProgressFlag();
					if(remote_device_not_connected)
					{
						TrendActivity.spinner_edit.setText("");
						remote_device_not_connected = false;
					}
				}
			
		}

		
    }
	
	/**
	 * Description : 
	 * Closes the device socket if connected, resets the parser and finishes the activity
	 * 
	 * */
	public void Exit()
	{
		// Only a connected device has its reader stopped, its socket closed and the parser reset;
		// the clock timezone flag is also set on this path.
		if(Macros.deviceconnected)
		{
			MainActivity.doRun=false;
			bt.closesoc();
			
			OhcoParser.m_bMsgCancelReceived =false;
			OhcoParser.m_BytesRemaining = 0;
			OhcoParser.m_BytesExtracted = 0;
			OhcoParser.m_Datasize=0; 
			OhcoParser.tempDataSize=0;
			OhcoParser.m_bResetParser = true;
			Log.i("DeviceConnect.onActivityResult", "Cancel message received");
			Macros.clocktimezone = true; 
			
		}
		
		// These flags and finish() apply whether or not a device was connected.
		Macros.deviceconnected=false;			
		Macros.Application_start = true;
		
		finish();
		
		
	}
	
	/**
	 * Repeats the handshake for the screen named in params[0] when connectDevice runs with
	 * connectFlag false; it never sends the stop message and shows only the not-responding popup.
	 */
	public  class ReconnectAsynctask extends AsyncTask<String, String,String>{
		
		

		@Override
		protected void onPreExecute() {
			// The dialog is shown on the UI thread before the background work starts, so
			// connectDevice must already have created it.
			connectprogressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			connectprogressDialog.setMessage(ctx.getString(R.string.Please_Wait));             
			connectprogressDialog.setCancelable(false);
			connectprogressDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			Log.v(TAG, "ReconnectAsynctask.doInBackground");
			
			
			 retry = 20;
			
			// The current socket is closed and doRun and passwordact are cleared first, because
			// the check after the loop reads both to decide whether the reconnect failed.
			deviceConnect.getBt().closesoc();
			MainActivity.doRun = false;
			MainActivity.passwordact = false;
			
			OhcoParser.m_bMsgCancelReceived =false;
			OhcoParser.m_BytesRemaining = 0;
			OhcoParser.m_Datasize=0; 
			OhcoParser.tempDataSize=0;
			OhcoParser.m_bResetParser = true;
			OhcoParser.m_Index=0;
			
			int btCreate=0;
			// remote_device starts true and is cleared only when the attempts end without live
			// data or a password prompt. onPostExecute shows the popup only then.
			Macros.remote_device = true;
			
			// Unlike ConnectTask, socket success does not clear the counter here. Every continue
			// after a failed step uses up one of the 20 attempts. Only a data request with a reply
			// other than -1, or a password prompt, sets retry to 0 and ends the loop.
			while (retry > 0) {
				
				retry--;
			    
				/* Create socket */
		        btCreate = deviceConnect.getBt().socRetry(MainActivity.odin[MainActivity.device_scan]);
		        		
		        // The reconnect path opens its socket with socRetry and uses timeout 2 rather than
		        // 1.
		        if(btCreate!=-1){
		        		
		        		deviceConnect.getBt().timeout(2);
		        		
		            	Log.i("After socket create", MainActivity.odin[MainActivity.device_scan]);
		            	
		    		/* Send who am i message */
		        	byte[] liveDataArr = deviceConnect.getBt().sendWhoAMIMsg(MainActivity.odin[MainActivity.device_scan]);
		        	short dataLength = deviceConnect.getBt().receivedLength();
		        	Log.i(" Error dataLength", Integer.toString(dataLength));
		     			 			        	
		        	// A -1 reply skips to the next pass and uses up one of the 20 attempts.
		        	if(dataLength!=-1) {
		        		deviceConnect.getOhcop().parseData(liveDataArr, dataLength );
		        		if(OhcoParser.m_Password_required > 0){
							OhcoParser.IsDevicePasswordProtected = true;
							int len = OhcoParser.odinname.length();
							int veri = (len + 1) / 2;
							Macros.Spinnerestore = OhcoParser.odinname.substring(0, veri);
							Macros.Spinnerestore = "*" + Macros.Spinnerestore;
							MainActivity.password_arr[MainActivity.device_scan] = 1;
						}
						else{
							OhcoParser.IsDevicePasswordProtected = false;
							int len = OhcoParser.odinname.length();
							int veri = (len + 1) / 2;
							Macros.Spinnerestore = OhcoParser.odinname.substring(0, veri);
							MainActivity.password_arr[MainActivity.device_scan] = 0; 
						}
		        		
		        	}
		        	else
		        	{
		        		continue;
		        	}
		        	
		        	Log.i(" Error dataLength sendPassword", Integer.toString(dataLength));

		        	//Send an empty password by default
		        	
		         	liveDataArr = deviceConnect.getBt().sendPassword(MainActivity.odin[MainActivity.device_scan], "");
		        	dataLength = deviceConnect.getBt().receivedLength();
		        	Log.i("dataLength", Integer.toString(dataLength));
		        	
		        	if(dataLength==-1)
		       		{
						continue;
					}
					
		        	// A 32-byte reply is dispatched; status 1 opens the password screen and sets
		        	// retry to 0, which ends the loop without a popup.
		        	if(dataLength == 32) {
		        		deviceConnect.getOhcop().parseData(liveDataArr, dataLength);
		        		onGetMessageFromProtocol(OhcoParser.m_OhcoVersion, OhcoParser.m_Status);
		        		if(MainActivity.passwordact)
		        			retry = 0;
		        	}
		        	
		        	if(!MainActivity.passwordact) 
					{
						/* Send power settings command */
						liveDataArr = deviceConnect.getBt().sendPowerSettingsReqMsg(MainActivity.odin[MainActivity.device_scan]);
						dataLength = deviceConnect.getBt().receivedLength();
						Log.i("SendPowerSettingsReqMsg dataLength", Integer.toString(dataLength));
						
						// A missing power-settings reply uses up an attempt, while a 164-byte
						// reply is parsed and any other length is ignored.
						if(dataLength==-1)
						{
							continue;
						}
						if (dataLength == 164)
							deviceConnect.getOhcop().parseData(liveDataArr, dataLength);
						
						// The timeout is set through the activity's own wrapper before the data
						// request.
						bt.timeout(2);
						
						 // Screen names are compared ignoring case here. Unlike sendDataRequest,
						 // any length other than -1 counts as success, for example a reply of 10
						 // bytes still starts the reader.
						 if(params[0].equalsIgnoreCase("MainActivity")) {
			              	 liveDataArr = deviceConnect.getBt().sendLiveDataReqMsg(MainActivity.odin[MainActivity.device_scan]);
			              	 dataLength = deviceConnect.getBt().receivedLength();
			              	 Log.i("ReconnectAsynctask MainActivity  dataLength", Integer.toString(dataLength));
				              // Any reply other than -1 counts as success: the screen's init flag
				              // is set, the dialog closes, the reader is posted and retry is set
				              // to 0 to end the loop. A task cancelled because its screen is gone
				              // posts no reader.
				              if(dataLength!=-1 && !isCancelled()) 
			     			  {
			            	  
				            	  MainActivity.doRun=true;
				            	 MainActivity.maininit = true;
			     				 connectprogressDialog.dismiss();
			     				deviceConnect.getOhcop().parseData(liveDataArr, dataLength);
			     				deviceConnect.getConnectHandler().postDelayed(deviceConnect.getBtRead(), 0);
			     				retry = 0;
			     			  }
				      
			              }
			              else if(params[0].equalsIgnoreCase("CurrentActivity")) {	 
					              // CurrentActivity sends the same live-data request as the main
					              // screen and sets its own init flag.
					              liveDataArr = deviceConnect.getBt().sendLiveDataReqMsg(MainActivity.odin[MainActivity.device_scan]);
					              dataLength = deviceConnect.getBt().receivedLength();
					              Log.i("ReconnectAsynctask CurrentActivity dataLength", Integer.toString(dataLength));
					              
					              if(dataLength!=-1 && !isCancelled()) 
					     		  {
				            	  
					            	  MainActivity.doRun=true;
			     				
					            	  CurrentActivity.cinit = true;
					              	  connectprogressDialog.dismiss();
					              	  deviceConnect.getOhcop().parseData(liveDataArr, dataLength);
					              	  deviceConnect.getConnectHandler().postDelayed(deviceConnect.getBtRead(), 0);
					              	  retry = 0;
					     		  }
				              
			              	}
			              else if(params[0].equalsIgnoreCase("MeterActivity")) {
		              		  liveDataArr = deviceConnect.getBt().sendMeterDataReq(MainActivity.odin[MainActivity.device_scan]);
		              		  dataLength = deviceConnect.getBt().receivedLength();
		              		  Log.i("ReconnectAsynctask MeterActivity dataLength", Integer.toString(dataLength));
		              		  
		              		  if(dataLength!=-1 && !isCancelled()) 
		              		  {
		       					
		              			  MainActivity.doRun=true;
		       					
		              			MeterActivity.minit = true;
		              			connectprogressDialog.dismiss();
		              			deviceConnect.getOhcop().parseData(liveDataArr, dataLength);
	              				deviceConnect.getConnectHandler().postDelayed(deviceConnect.getBtRead(), 0);
	              				retry = 0;
		              		  }
		              	}
			              else if(params[0].equalsIgnoreCase("PhasorActivity")) {
		              		// The phasor request takes the same extra byte argument as in
		              		// sendDataRequest.
		              		liveDataArr = deviceConnect.getBt().sendPhasorDataReqMsg(MainActivity.odin[MainActivity.device_scan],(byte) 2);
			              	
		              		dataLength = deviceConnect.getBt().receivedLength();
		              		Log.i("ReconnectAsynctask MeterActivity dataLength", Integer.toString(dataLength));
			              	
		              		if(dataLength!=-1 && !isCancelled()) 
		              		{
		              			
		              			MainActivity.doRun=true;
		       					
		              			PhasorActivity.pinit = true;
		              			connectprogressDialog.dismiss();
		              			deviceConnect.getOhcop().parseData(liveDataArr, dataLength);
	              				deviceConnect.getConnectHandler().postDelayed(deviceConnect.getBtRead(), 0);
	              				retry = 0;
		              		} 
		              	}
			              else if(params[0].equalsIgnoreCase("HarmonicsActivity")) {
		              		// The harmonics screen, and the scope and trend screens below, follow
		              		// the same pattern with their own request messages.
		              		liveDataArr = deviceConnect.getBt().sendHarmonicsReqMsg(MainActivity.odin[MainActivity.device_scan], (byte) 0x33);
			              	dataLength = deviceConnect.getBt().receivedLength();
			              	if(dataLength!=-1 && !isCancelled()) 
			              	{
			              	    
			              		MainActivity.doRun=true;
				              	HarmonicsActivity.hinit = true;
				              	connectprogressDialog.dismiss();
				              	deviceConnect.getOhcop().parseData(liveDataArr, dataLength);
	              				deviceConnect.getConnectHandler().postDelayed(deviceConnect.getBtRead(), 0);
	              				retry = 0;
		              		} 
		              	}
			              else if(params[0].equalsIgnoreCase("ScopeActivity")) {
		    	        		  liveDataArr = deviceConnect.getBt().sendWaveformReqMsg(MainActivity.odin[MainActivity.device_scan]);
				              	  dataLength = deviceConnect.getBt().receivedLength();
				              	  if(dataLength!=-1 && !isCancelled()) 
				              	  {
				           					
				              		  MainActivity.doRun=true;
				           					
				              		  ScopeActivity.scopeInit = true;
				              		  connectprogressDialog.dismiss();
				              		  deviceConnect.getOhcop().parseData(liveDataArr, dataLength);
	              				deviceConnect.getConnectHandler().postDelayed(deviceConnect.getBtRead(), 0);
	              				retry = 0;
		              	  	  } 
		              		}
			              else if(params[0].equalsIgnoreCase("TrendActivity")) {
		              		liveDataArr = deviceConnect.getBt().sendTrendReq(MainActivity.odin[MainActivity.device_scan]);
			              	  dataLength = deviceConnect.getBt().receivedLength();
			              	if(dataLength!=-1 && !isCancelled()) 
			              	{
			              			MainActivity.doRun=true;
			              			TrendActivity.trendInit = true;
			              			connectprogressDialog.dismiss();					              	
			              			deviceConnect.getOhcop().parseData(liveDataArr, dataLength);
	              				deviceConnect.getConnectHandler().postDelayed(deviceConnect.getBtRead(), 0);
	              				retry = 0;
		              		}
			              }
						}//passwordact     
	        		}
			}
			// This runs only when the attempts ended without live data or a password prompt.
			if(retry == 0 && !MainActivity.doRun && !MainActivity.passwordact)
			{
				// For example, twenty passes whose socket creation fails leave retry at 0 and
				// doRun false, so the device is marked disconnected and the dialog closes.
				Macros.deviceconnected=false;
				connectprogressDialog.dismiss();
				Macros.remote_device = false;
				
				
			}
			
			
			// The screen name is returned so that onPostExecute can choose which screen to reset.
			return params[0];
		}

		
		@Override
		protected void onProgressUpdate(String... values) {
	
		}

		@Override
		protected void onPostExecute(String params)
		{
			
			// The spinner text is cleared and the popup is shown only after the reconnect
			// attempts ended without a connection.
			if(!Macros.remote_device)
		      { 
		    	  // Each branch clears the named screen's spinner text and init flag and shows the
		    	  // not-responding popup; an unmatched name changes nothing.
		    	  if(params.equalsIgnoreCase("MainActivity")) {
		    		  MainActivity.maininit=false;
		    		  MainActivity.spinner_edit.setText("");
		    		  PopupMsgs.remote_device_not_responding(ctx);
		    	  }
		    	  else if(params.equalsIgnoreCase("CurrentActivity")){
		    		  CurrentActivity.spinner_edit.setText("");
		    		  CurrentActivity.cinit = false;
		    		  PopupMsgs.remote_device_not_responding(ctx);
		    	  }
		    	  else if(params.equalsIgnoreCase("MeterActivity")){
		    		  MeterActivity.spinner_edit.setText("");  
		    		  MeterActivity.minit = false;
		    		  PopupMsgs.remote_device_not_responding(ctx);
		    	  }
		    	  else if(params.equalsIgnoreCase("PhasorActivity")){
		    		  PhasorActivity.spinner_edit.setText("");
		    		  PhasorActivity.pinit = false;
		    		  PopupMsgs.remote_device_not_responding(ctx);
		    	  }
		    	  else if(params.equalsIgnoreCase("HarmonicsActivity")){
		    		  HarmonicsActivity.spinner_edit.setText("");  
		    		  HarmonicsActivity.hinit = false;
		    		  PopupMsgs.remote_device_not_responding(ctx);
		    	  }
		    	  else if(params.equalsIgnoreCase("ScopeActivity")){
		    		  ScopeActivity.spinnerEditText.setText("");    
		    		  ScopeActivity.scopeInit = false;
		    		  PopupMsgs.remote_device_not_responding(ctx);
		    	  }
		    	  else if(params.equalsIgnoreCase("TrendActivity")){
		    		  TrendActivity.spinner_edit.setText("");  
		    		  TrendActivity.trendInit = false;
		    		  PopupMsgs.remote_device_not_responding(ctx);
		    	  }
		      }
		}
		
	}
	
}
