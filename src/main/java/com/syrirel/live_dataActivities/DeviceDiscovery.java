/*
 * Finds nearby Bluetooth units, probes each one over its socket, and fills the device spinner of
 * whichever screen started the search. searchDevice resets the shared static arrays and, if a unit
 * is still streaming, stops it, so it has to run before StartDiscovery or it would wipe the
 * addresses the scan collects. StartDiscovery starts the adapter scan and registers
 * broadcastReceiver, which gathers matching addresses into tempOdin. When the scan finishes,
 * MyAsyncTask removes duplicates, queries every address and packs the units that answered into
 * MainActivity's parallel arrays. onPostExecute then refills the chosen spinner, unregisters the
 * receiver and saves the list to a file.
 */
package com.syrirel.live_dataActivities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;

import com.syrirel.annotationActivities.AnnotationActivity;
import com.syrirel.beans.live.DeviceDisc;
import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.setupActivities.SetupActivity;
import com.syrirel.toolsActivities.EraseMemoryActivity;
import com.syrirel.toolsActivities.InternalMemoryActivity;
import com.syrirel.view_logic.PopupMsgs;

import java.io.FileNotFoundException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeviceDiscovery extends Activity implements FPVConstants {

	private static final String TAG = "DeviceDiscovery";
	/**
	 * Set only by searchDevice; onPostExecute reads string resources through it and
	 * storePrevDeviceInfoinFile opens the output file through it.
	 */
	private Context context;
	public DeviceDisc deviceDisc = null;
	BluetoothAdapter 		discAdapter;
	/**
	 * Becomes true when the receiver sees an address that is already in tempOdin during the
	 * current scan.
	 */
	boolean discCancelled=false;
	/**
	 * Addresses kept by the receiver, in arrival order and possibly repeated; searchDevice fills
	 * all 50 slots with "" so that the first unfilled slot marks the end of the list.
	 */
	public static String[] tempOdin = new String[50];
	/**
	 * Set by StartDiscovery and used later to unregister the receiver, so registration and
	 * unregistration go through the same context even when it differs from the one in context.
	 */
	Context ctx;

	public DeviceDiscovery() {
		// deviceDisc holds the Bluetooth link, the parser, the flags and the progress values that
		// every other method here reads or updates.
		deviceDisc = new DeviceDisc();
	}

	//Bluetooth Discoverable START
	public void StartDiscovery(BluetoothAdapter btAdapter,Context context) {
		try {
			Log.v("DeviceDiscovery.StartDiscovery", "Bluetooth discovery start1 ...");
			discAdapter = btAdapter;
			ctx=context;
			// Starting the scan only when none is running means a repeated call does not restart a
			// scan that is already in progress.
			if(discAdapter.isDiscovering()==false) {
				discAdapter.startDiscovery();
				Log.v("DeviceDiscovery.StartDiscovery", "Bluetooth discovery  start2...");
			}


			Log.v("DeviceDiscovery.StartDiscovery", "Bluetooth discovery started ...");
			IntentFilter bondingfilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			// The same receiver is registered three times with three filters, so a single
			// unregisterReceiver call in onPostExecute removes all of them.
			context.registerReceiver(broadcastReceiver, bondingfilter);
			Log.v("DeviceDiscovery.StartDiscovery", "Bluetooth discovery 1 ...");

			IntentFilter filter=new IntentFilter(BluetoothDevice.ACTION_FOUND);
			context.registerReceiver(broadcastReceiver,filter);		
			Log.v("DeviceDiscovery.StartDiscovery", "Bluetooth discovery 2 ...");
			deviceDisc.setRegisterFlag(true);

			IntentFilter devicefilter=new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			context.registerReceiver(broadcastReceiver,devicefilter);
			Log.v("DeviceDiscovery.StartDiscovery", "Bluetooth discovery 3 ...");
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			try {
				Log.i("Device name + Discovery", "broadcastReceiver");
				String action = intent.getAction();
				// The device extra is only dereferenced in the ACTION_FOUND branch; the
				// discovery-finished intent does not need it.
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					System.out.println("FLAG-------==="+discCancelled);
					// Every found address is recorded here, including addresses that the prefix
					// test below rejects.
					deviceDisc.setOdin1(device.getAddress());
					// Only addresses that begin with one of these two prefixes go into tempOdin
					// and count toward the progress number.
					if(device.getAddress().startsWith("00:80:40")||device.getAddress().startsWith("00:C0:17")){
						// Compares the new address against every filled slot; a match raises
						// discCancelled, but the address is still appended below, and MyAsyncTask
						// removes the repeat later.
						for (int m = 0; tempOdin[m] != ""; m++) {
							if (tempOdin[m].equals(device.getAddress())) {
								Log.i("Discovery", "Discovery Cancelled");
								discCancelled = true;
							}
						}
						// device_count is the next free slot and is then advanced; a 51st kept
						// address would index past the array, and the catch below drops it.
						tempOdin[MainActivity.device_count++] = new String(deviceDisc.getOdin1());
						// The shown progress is the running count of kept addresses, so the third
						// match displays "3".
						deviceDisc.setProgressDisp(Integer.toString(MainActivity.device_count));
						Log.i("Device name + Discovery", deviceDisc.getOdin1());
					}
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
					discAdapter.cancelDiscovery();
					Log.i("Device name + Discovery", "ACTION_DISCOVERY_FINISHED");
					System.out.println("cancelled-------==="+discCancelled);

					deviceDisc.setProgressDisp(Integer.toString(MainActivity.device_count));

					// Copies all 50 slots, so both arrays need a length of at least 50.
					System.arraycopy(MainActivity.odin, 0,MainActivity.odinclone,  0, 50);

					deviceDisc.setProgressIndicator(true);
					// The socket probing runs off the UI thread; the screen update happens
					// afterwards in onPostExecute.
					MyAsyncTask aSyncTask = new MyAsyncTask();	
					aSyncTask.execute(1, 2, 3, 4);



				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	//Bluetooth Discoverable END


	public void searchDevice(int pos, Context contextMain, String actname) {
		// Resets the search state and, when the unit is initialised, still connected and no
		// shutdown has been received, sends stop-live-data to MainActivity.odin[pos] and waits for
		// the cancel reply before closing the socket. pos must still be valid in odin here,
		// because odin is cleared at the end of this method.
		int count2;
		byte[] byteData;
		short len = (short) 0;
		context = contextMain;
		// onPostExecute chooses the screen to refresh by an exact match on this name; a name with
		// no matching branch refreshes no spinner, but the receiver is still unregistered and the
		// file is still written.
		deviceDisc.setActivityName(actname);
		Log.i("DeviceDiscovery.searchDevice", "Search_New_Devices___");
		Macros.passwordspinnername = false;
		deviceDisc.setDeviceReplyCount(0);
		MainActivity.device_count = 0;
		Macros.Spinnerestore = "";
		deviceDisc.setDetectCount(0);
		// Resetting every slot to "" gives the receiver's duplicate scan its end marker and starts
		// the new list empty.
		Arrays.fill(tempOdin, 0, 50, "");

		OhcoParser.m_Index = 0;
		if (deviceDisc.isDeviceInit()&&Macros.deviceconnected&&!Macros.Shutdown_received) {
			Log.i("DeviceDiscovery.searchDevice", "Search_New_Devices");
			// doRun is cleared before the stop message is sent.
			MainActivity.doRun = false;
			byteData = deviceDisc.getBt().sendStopLiveDataMsg(MainActivity.odin[pos]);
			len = deviceDisc.getBt().receivedLength();
			// A length of -1 means the send failed; this path shows the popup and leaves the
			// device-init flag and the socket untouched.
			if (len == -1) {
				PopupMsgs.remote_device_not_connected(context);
			} else {
				// The reply to the stop request may already contain the cancel acknowledgement,
				// which the loop below checks before it reads more.
				deviceDisc.getOhcop().parseData(byteData, len);
				count2 = 70;
				// The loop waits for the cancel acknowledgement for at most 71 reads, with count2
				// running from 70 down to 0. A failed read shows the popup and ends the loop.
				while ((!OhcoParser.m_bMsgCancelReceived) && (count2 >= 0)) {
					byteData = deviceDisc.getBt().btRead();
					len = deviceDisc.getBt().receivedLength();
					count2--;
					Log.v("count2 on stop live data", Integer.toString(count2));
					if (len == -1) {
						PopupMsgs.remote_device_not_responding(context);
						break;
					} else if (len > 0) {
						deviceDisc.getOhcop().parseData(byteData, len);
					}
				}

				if (OhcoParser.m_bMsgCancelReceived) {
					// Resets the parser's counters and asks it to reset, so that the next reply,
					// such as the version reply in MyAsyncTask, is parsed from a clean state.
					OhcoParser.m_bMsgCancelReceived = false;
					OhcoParser.m_BytesRemaining = 0;
					OhcoParser.m_BytesExtracted = 0;
					OhcoParser.m_Datasize = 0;
					OhcoParser.tempDataSize = 0;
					OhcoParser.m_bResetParser = true;
					System.out.println("Cancel message received");
				}

				// Clearing init keeps later calls from repeating the stop exchange on a socket
				// that is now closed.
				deviceDisc.setDeviceInit(false);
				deviceDisc.getBt().closesoc();
				MainActivity.initialvar = 0;
			}
		}

		// Both address arrays are cleared here, after odin[pos] has been used above.
		Arrays.fill(MainActivity.odinclone, 0, 50, "");
		Arrays.fill(MainActivity.odin, 0, 50, "");
		// Clearing this flag lets the next search send the stop request again if a unit is
		// connected.
		Macros.Shutdown_received=false;

	}
	/**
	 * Background half of discovery: it builds MainActivity.odin from tempOdin, then sends a
	 * version request and an identity request to each address. It keeps the address, the shortened
	 * name and the password flag of every unit that gave a valid reply, packed from index 0.
	 */
	class MyAsyncTask extends AsyncTask<Integer, String, Long> {

		@Override

		protected void onPreExecute() {
		}

		@Override
		protected Long doInBackground(Integer... params) {
			byte[] tempData;
			int i = 0;
			int n = 0;
			short dataLength = 0;

			Log.i("DeviceDiscovery.MyAsyncTask", "MyAsyncTask called");
			// Clears the output arrays before they are refilled; password_arr is cleared over 100
			// slots, the name and clone arrays over 50.
			Arrays.fill(MainActivity.Odindevice, 0, 50, "");
			Arrays.fill(MainActivity.password_arr, 0, 100, (short) 0);
			Arrays.fill(MainActivity.odinclone, 0, 50, "");
			MainActivity.device_count = 0;

			// Remove duplicate addresses
			List<String> list = Arrays.asList(tempOdin); 

			// The set keeps one copy of each address plus at most one "", in hash order, so the
			// resulting odin order can differ from the order of discovery.
			Set<String> set = new HashSet<String>(list); 

			// The set fits in the 50-slot array, so toArray copies it to the front and writes null
			// just after the last element; for example [A, B, A, "", ""...] becomes three entries
			// that are A, B and "" in some order, followed by null.
			set.toArray(tempOdin);

			// The loop stops at that null and skips the single "", so odin receives only the
			// unique addresses and device_count holds their number.
			for ( i = 0; tempOdin[i] != null; i++){
				if (tempOdin[i].equals("")) {
					continue;
				}
				MainActivity.odin[MainActivity.device_count]=tempOdin[i];
				MainActivity.device_count++;
			}

			Log.i("DeviceDiscovery.MyAsyncTask before create socket function", Integer.toString(MainActivity.device_count));
			for (i = 0; i < MainActivity.device_count; i++) {
				// Because the block at the end of each pass always leaves the close flag set,
				// every address after the first also passes this test.
				if (OhcoParser.m_bUnitNameReceived || (i==0) || deviceDisc.isCloseFlag()) {
					OhcoParser.m_bUnitNameReceived = false;
					Log.i("Socket create", MainActivity.odin[i]);
					tempData = deviceDisc.getBt().sendMessageVersions(MainActivity.odin[i]);

					dataLength = deviceDisc.getBt().receivedLength();
					Log.i("dataLength of sendMessageVersions", Integer.toString(dataLength));


					// The link marks a refused connection with -1 at index 500, so the reply
					// buffer must be longer than 500 bytes; the marker is cleared so the next
					// reply does not inherit it.
					if (tempData[500] == -1) { // indicating that socket conn is refused
						tempData[500] = 0;
						deviceDisc.setCloseFlag(true);
					} else if (dataLength == 32 || dataLength == 336) {
						MainActivity.dispcount++;
						deviceDisc.setCloseFlag(false);

						if (dataLength == 336) {
							OhcoParser m_ojj = deviceDisc.getOhcop();
							// A 336-byte reply sets the parser status to 1 before it is parsed.
							m_ojj.m_Status = 1;
						}
					
						deviceDisc.getOhcop().parseData(tempData, dataLength);

						// After a 32-byte reply, one more read is made and parsed when it returns
						// any bytes.
						if (dataLength != 336) {
							tempData = deviceDisc.getBt().btRead();
							dataLength = deviceDisc.getBt().receivedLength();
							Log.i("dataLength!=336", Integer.toString(dataLength));
							if (dataLength > 0) {
								deviceDisc.getOhcop().parseData(tempData, dataLength);
							}
						}


						Log.i("DeviceDiscovery.MyAsyncTask", "sendWhoAMIMsg");
						tempData = deviceDisc.getBt().sendWhoAMIMsg(MainActivity.odin[i]);

						dataLength = deviceDisc.getBt().receivedLength();
						Log.i("dataLength2", Integer.toString(dataLength));
						if (dataLength > 0) {
							deviceDisc.getOhcop().parseData(tempData, dataLength);
						}
						// The password flag and the name come from static parser fields that were
						// filled while the replies above were parsed.
						MainActivity.password_arr[n] = OhcoParser.m_Password_required;
						int len = OhcoParser.odinname.length();
						// k is half the name length, rounded up; a 9-character name keeps its
						// first 5 characters, and an empty name stays empty.
						int k = (len + 1) / 2;
						MainActivity.Odindevice[n] = OhcoParser.odinname.substring(0, k);


						// n advances only for units that answered, so odinclone, Odindevice and
						// password_arr share index n, and the reply count ends equal to n.
						MainActivity.odinclone[n++] = MainActivity.odin[i];
						deviceDisc.setDeviceReplyCount(deviceDisc.getDeviceReplyCount()+1);

					}
				}
				// Closes the socket opened for a unit that answered and sets the flag that lets
				// the next address be probed.
				if(!deviceDisc.isCloseFlag()){
					deviceDisc.getBt().closesoc();
					deviceDisc.setCloseFlag(true);
				}

			}

			// Copying the packed list back makes odin[j] match Odindevice[j]; addresses that did
			// not answer are dropped, and the slots past n hold "".
			for (i = 0; i < 50; i++) {
				MainActivity.odin[i] = MainActivity.odinclone[i];

			}
			return null;

		}

		@Override
		protected void onProgressUpdate(String... values) {

		}

		@Override
		protected void onPostExecute(Long time) {
			// With this flag cleared, the next searchDevice call skips the stop-live-data
			// exchange.
			Macros.deviceconnected=false;
			Log.i("deviceDisc", " onPostexecute Asynctask");
			// Each branch below refreshes one screen's static spinner in the same steps: clear it,
			// add the prompt and MainActivity.actstring, mark the names that need a password, add
			// each name that is new and not empty, dismiss that screen's progress dialog and open
			// the spinner.
			if (deviceDisc.getActivityName().equals("MainActivity")) {
				if (!MainActivity.spinnerAdapter.isEmpty()) {
					MainActivity.spinnerAdapter.clear();
				}
				MainActivity.spinnerAdapter.add(context.getResources().getString(R.string.Select_Your_Choice));
				MainActivity.spinnerBdAddr.setSelection(-1);
				MainActivity.spinnerAdapter.add(MainActivity.actstring);

				// device_count becomes the number of units that answered, so this loop and the
				// later file write cover only the packed entries.
				MainActivity.device_count=(short) deviceDisc.getDeviceReplyCount();	
				for(int j=0;j<MainActivity.device_count;j++){
					if(MainActivity.password_arr[j]>0){
						// The "*" is written into Odindevice itself, so a name "ABC" with a
						// positive flag is shown, and also saved to the file, as "*ABC".
						MainActivity.Odindevice[j]="*"+MainActivity.Odindevice[j];
					}
					// getPosition returns -1 when the name is not yet listed, so two units that
					// report the same shortened name appear only once.
					if((MainActivity.spinnerAdapter.getPosition(MainActivity.Odindevice[j])==-1)&&(MainActivity.Odindevice[j]!="")){
						MainActivity.spinnerAdapter.add(MainActivity.Odindevice[j]);
					}

				}
				// Passes the device-init flag back to the calling screen; the Setup, Annotation,
				// InternalMemory and EraseMemory branches do not store it.
				MainActivity.maininit = deviceDisc.isDeviceInit();
				MainActivity.progressDialog.dismiss();	
				if(!DeviceDiscovery.this.isFinishing()){

					// performClick opens the dropdown so the user can pick a unit at once.
					MainActivity.spinnerBdAddr.performClick();
				}
			}else if(deviceDisc.getActivityName().equals("CurrentActivity")){
				if (!CurrentActivity.adapterForSpinner.isEmpty()) {
					CurrentActivity.adapterForSpinner.clear();
				}
				CurrentActivity.adapterForSpinner.add(context.getResources().getString(R.string.Select_Your_Choice));
				CurrentActivity.spinner.setSelection(-1);
				CurrentActivity.adapterForSpinner.add(MainActivity.actstring);

				MainActivity.device_count=(short) deviceDisc.getDeviceReplyCount();	
				for(int j=0;j<MainActivity.device_count;j++){
					if(MainActivity.password_arr[j]>0){
						MainActivity.Odindevice[j]="*"+MainActivity.Odindevice[j];
					}
					if((CurrentActivity.adapterForSpinner.getPosition(MainActivity.Odindevice[j])==-1)&&(MainActivity.Odindevice[j]!="")){
						CurrentActivity.adapterForSpinner.add(MainActivity.Odindevice[j]);
					}

				}
				CurrentActivity.cinit =deviceDisc.isDeviceInit();
				CurrentActivity.c_progressDialog.dismiss();	
				CurrentActivity.spinner.performClick();

			}
			/**
			 * ScopeActivity
			 */
			else if(deviceDisc.getActivityName().equals("ScopeActivity")){
				if (!ScopeActivity.adapterForSpinner.isEmpty()) {
					ScopeActivity.adapterForSpinner.clear();
				}
				ScopeActivity.adapterForSpinner.add(context.getResources().getString(R.string.Select_Your_Choice));
				ScopeActivity.spinner.setSelection(-1);
				ScopeActivity.adapterForSpinner.add(MainActivity.actstring);

				MainActivity.device_count=(short) deviceDisc.getDeviceReplyCount();	

				for(int j=0;j<MainActivity.device_count;j++){
					if(MainActivity.password_arr[j]>0){
						MainActivity.Odindevice[j]="*"+MainActivity.Odindevice[j];
					}
					if((ScopeActivity.adapterForSpinner.getPosition(MainActivity.Odindevice[j])==-1)&&(MainActivity.Odindevice[j]!="")){
						ScopeActivity.adapterForSpinner.add(MainActivity.Odindevice[j]);
					}

				}
				ScopeActivity.scopeInit = deviceDisc.isDeviceInit();
				ScopeActivity.scopeProgressDialog.dismiss();	
				ScopeActivity.spinner.performClick();

			}


			/**
			 * MeterActivity
			 */
			else if(deviceDisc.getActivityName().equals("MeterActivity")){
				if (!MeterActivity.adapterForSpinner.isEmpty()) {
					MeterActivity.adapterForSpinner.clear();
				}
				MeterActivity.adapterForSpinner.add(context.getResources().getString(R.string.Select_Your_Choice));
				MeterActivity.spinner.setSelection(-1);
				MeterActivity.adapterForSpinner.add(MainActivity.actstring);

				MainActivity.device_count=(short) deviceDisc.getDeviceReplyCount();	
				for(int j=0;j<MainActivity.device_count;j++){
					if(MainActivity.password_arr[j]>0){
						MainActivity.Odindevice[j]="*"+MainActivity.Odindevice[j];
					}
					if((MeterActivity.adapterForSpinner.getPosition(MainActivity.Odindevice[j])==-1)&&(MainActivity.Odindevice[j]!="")){
						MeterActivity.adapterForSpinner.add(MainActivity.Odindevice[j]);
					}

				}
				MeterActivity.minit =deviceDisc.isDeviceInit();
				MeterActivity.mprogressDialog.dismiss();	
				MeterActivity.spinner.performClick();



			}	else if(deviceDisc.getActivityName().equals("PhasorActivity")){
				if (!PhasorActivity.adapterForSpinner.isEmpty()) {
					PhasorActivity.adapterForSpinner.clear();
				}
				PhasorActivity.adapterForSpinner.add(context.getResources().getString(R.string.Select_Your_Choice));
				PhasorActivity.spinner.setSelection(-1);
				PhasorActivity.adapterForSpinner.add(MainActivity.actstring);

				MainActivity.device_count=(short) deviceDisc.getDeviceReplyCount();	

				for(int j=0;j<MainActivity.device_count;j++){
					if(MainActivity.password_arr[j]>0){
						MainActivity.Odindevice[j]="*"+MainActivity.Odindevice[j];
					}
					if((PhasorActivity.adapterForSpinner.getPosition(MainActivity.Odindevice[j])==-1)&&(MainActivity.Odindevice[j]!="")){
						PhasorActivity.adapterForSpinner.add(MainActivity.Odindevice[j]);
					}

				}
				PhasorActivity.pinit =deviceDisc.isDeviceInit();
				PhasorActivity.ph_progressDialog.dismiss();	
				PhasorActivity.spinner.performClick();

			}else if(deviceDisc.getActivityName().equals("HarmonicsActivity")){
				if (!HarmonicsActivity.adapterForSpinner.isEmpty()) {
					HarmonicsActivity.adapterForSpinner.clear();
				}
				HarmonicsActivity.adapterForSpinner.add(context.getResources().getString(R.string.Select_Your_Choice));
				HarmonicsActivity.spinner.setSelection(-1);
				HarmonicsActivity.adapterForSpinner.add(MainActivity.actstring);

				MainActivity.device_count=(short) deviceDisc.getDeviceReplyCount();	

				for(int j=0;j<MainActivity.device_count;j++){
					if(MainActivity.password_arr[j]>0){
						MainActivity.Odindevice[j]="*"+MainActivity.Odindevice[j];
					}
					if((HarmonicsActivity.adapterForSpinner.getPosition(MainActivity.Odindevice[j])==-1)&&(MainActivity.Odindevice[j]!="")){
						HarmonicsActivity.adapterForSpinner.add(MainActivity.Odindevice[j]);
					}

				}
				HarmonicsActivity.hinit =deviceDisc.isDeviceInit();
				HarmonicsActivity.hprogressDialog.dismiss();	
				HarmonicsActivity.spinner.performClick();

			}else if(deviceDisc.getActivityName().equals("TrendActivity")){
				if (!TrendActivity.adapterForSpinner.isEmpty()) {
					TrendActivity.adapterForSpinner.clear();
				}
				TrendActivity.adapterForSpinner.add(context.getResources().getString(R.string.Select_Your_Choice));
				TrendActivity.spinner.setSelection(-1);
				TrendActivity.adapterForSpinner.add(MainActivity.actstring);

				MainActivity.device_count=(short) deviceDisc.getDeviceReplyCount();	

				for(int j=0;j<MainActivity.device_count;j++){
					if(MainActivity.password_arr[j]>0){
						MainActivity.Odindevice[j]="*"+MainActivity.Odindevice[j];
					}
					if((TrendActivity.adapterForSpinner.getPosition(MainActivity.Odindevice[j])==-1)&&(MainActivity.Odindevice[j]!="")){
						TrendActivity.adapterForSpinner.add(MainActivity.Odindevice[j]);
					}

				}
				TrendActivity.trendInit =deviceDisc.isDeviceInit();
				TrendActivity.trendProgressDialog.dismiss();	
				TrendActivity.spinner.performClick();

			}

			/**
			 * SetupActivity
			 */
			else if(deviceDisc.getActivityName().equals("SetupActivity")){
				if (!SetupActivity.adapterForSpinner.isEmpty()) {
					SetupActivity.adapterForSpinner.clear();
				}
				SetupActivity.adapterForSpinner.add(context.getResources().getString(R.string.Select_Your_Choice));
				SetupActivity.spinner.setSelection(-1);
				SetupActivity.adapterForSpinner.add(MainActivity.actstring);

				MainActivity.device_count=(short) deviceDisc.getDeviceReplyCount();	
				for(int j=0;j<MainActivity.device_count;j++){
					if(MainActivity.password_arr[j]>0){
						MainActivity.Odindevice[j]="*"+MainActivity.Odindevice[j];
					}
					if((SetupActivity.adapterForSpinner.getPosition(MainActivity.Odindevice[j])==-1)&&(MainActivity.Odindevice[j]!="")){
						SetupActivity.adapterForSpinner.add(MainActivity.Odindevice[j]);
					}

				}
				SetupActivity.stProgressDialog.dismiss();	
				SetupActivity.spinner.performClick();

			}

			/**
			 * AnnotationActivity
			 */
			else if(deviceDisc.getActivityName().equals("AnnotationActivity")){
				if (!AnnotationActivity.adapterForSpinner.isEmpty()) {
					AnnotationActivity.adapterForSpinner.clear();
				}
				AnnotationActivity.adapterForSpinner.add(context.getResources().getString(R.string.Select_Your_Choice));
				AnnotationActivity.spinner.setSelection(-1);
				AnnotationActivity.adapterForSpinner.add(MainActivity.actstring);

				MainActivity.device_count=(short) deviceDisc.getDeviceReplyCount();	
				for(int j=0;j<MainActivity.device_count;j++){
					if(MainActivity.password_arr[j]>0){
						MainActivity.Odindevice[j]="*"+MainActivity.Odindevice[j];
					}
					if((AnnotationActivity.adapterForSpinner.getPosition(MainActivity.Odindevice[j])==-1)&&(MainActivity.Odindevice[j]!="")){
						AnnotationActivity.adapterForSpinner.add(MainActivity.Odindevice[j]);
					}

				}
				Log.i("deviceDisc", " onPostexecute AnprogressDialog");
				AnnotationActivity.AnprogressDialog.dismiss();	
				AnnotationActivity.spinner.performClick();


			}else if(deviceDisc.getActivityName().equals("InternalMemoryActivity")){
				if (!InternalMemoryActivity.adapterForSpinner.isEmpty()) {
					InternalMemoryActivity.adapterForSpinner.clear();
				}
				InternalMemoryActivity.adapterForSpinner.add(context.getResources().getString(R.string.Select_Your_Choice));
				InternalMemoryActivity.spinner.setSelection(-1);
				InternalMemoryActivity.adapterForSpinner.add(MainActivity.actstring);

				MainActivity.device_count=(short) deviceDisc.getDeviceReplyCount();	
				for(int j=0;j<MainActivity.device_count;j++){
					if(MainActivity.password_arr[j]>0){
						MainActivity.Odindevice[j]="*"+MainActivity.Odindevice[j];
					}
					if((InternalMemoryActivity.adapterForSpinner.getPosition(MainActivity.Odindevice[j])==-1)&&(MainActivity.Odindevice[j]!="")){
						InternalMemoryActivity.adapterForSpinner.add(MainActivity.Odindevice[j]);
					}

				}
				Log.i("deviceDisc", " onPostexecute im_progressDialog");
				InternalMemoryActivity.im_progressDialog.dismiss();	
				InternalMemoryActivity.spinner.performClick();

			}
			else if(deviceDisc.getActivityName().equals("EraseMemoryActivity")){
				if (!EraseMemoryActivity.adapterForSpinner.isEmpty()) {
					EraseMemoryActivity.adapterForSpinner.clear();
				}

				EraseMemoryActivity.adapterForSpinner.add(context.getResources().getString(R.string.Select_Your_Choice));
				EraseMemoryActivity.spinner.setSelection(-1);
				EraseMemoryActivity.adapterForSpinner.add(MainActivity.actstring);

				MainActivity.device_count=(short) deviceDisc.getDeviceReplyCount();	

				for(int j=0;j<MainActivity.device_count;j++){
					if(MainActivity.password_arr[j]>0){
						MainActivity.Odindevice[j]="*"+MainActivity.Odindevice[j];
					}
					if((EraseMemoryActivity.adapterForSpinner.getPosition(MainActivity.Odindevice[j])==-1)&&(MainActivity.Odindevice[j]!="")){
						EraseMemoryActivity.adapterForSpinner.add(MainActivity.Odindevice[j]);
					}

				}
				EraseMemoryActivity.er_progressDialog.dismiss();	
				EraseMemoryActivity.spinner.performClick();

			}




			try
			{if(broadcastReceiver!=null) {
				// Unregisters through ctx, the context used for registration; if this throws, the
				// exception is printed and the file is still written below.
				ctx.unregisterReceiver(broadcastReceiver);
			}
			}catch(Exception e)
			{
				e.printStackTrace();
			}

			// The file is written from the packed arrays after the "*" prefixes have been added.
			storePrevDeviceInfoinFile();
		}

	}
	/**
	 * This method overwrites notes.txt in private storage. Each listed device takes three
	 * CRLF-terminated lines: the shown name, the address and the password flag. Any failure is
	 * swallowed, so the file may be missing or partial; an opened file is always closed.
	 */
	public void storePrevDeviceInfoinFile(){
		OutputStreamWriter out;
		try {
			out = new OutputStreamWriter(context.openFileOutput(NOTES, Context.MODE_PRIVATE));
			try {
			for (int i = 0; i < MainActivity.device_count; i++) {
				// Entries whose name is "" are skipped, so each entry that is written has all
				// three lines, for example "*ABC", the address and "1".
				if (MainActivity.Odindevice[i] != "") {
					out.write(MainActivity.Odindevice[i]);
					Log.v(TAG + ".storePrevDeviceInfoinFile", MainActivity.Odindevice[i]);
					out.write("\r\n");
					out.write(MainActivity.odin[i]);
					Log.v(TAG + ".storePrevDeviceInfoinFile", MainActivity.odin[i]);
					out.write("\r\n");
					// The flag is written as the decimal text of the short, so 0 means no password
					// is needed.
					String password_value = String.valueOf(MainActivity.password_arr[i]);
					out.write(password_value);
					Log.v(TAG + ".storePrevDeviceInfoinFile", password_value);
					out.write("\r\n");

				}
			}

			} finally {
			out.close();
			}
		} catch (FileNotFoundException e) {
			Log.e("storePrevDeviceInfoinFile", "FileNotFoundException");

		}
		catch (NullPointerException e) {
			// context is set only in searchDevice; if that method never ran, the open above
			// reaches a null context and this catch logs it.
			Log.e("storePrevDeviceInfoinFile", "NullPointerException");

		}
		catch (Throwable t) {
		}
	}
}
