/*
 * Shows the restart screen. Its button handler clears the shared static parse state in OhcoParser,
 * marks the app as freshly started and disconnected, then closes the native socket and finishes.
 */
package com.syrirel.live_dataActivities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;

public class RestartActivity extends Activity 
{
	private final String TAG = "Restart";
	public 	NativeL2Cap bt = new NativeL2Cap();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		 super.onCreate(savedInstanceState);
         setContentView(R.layout.restart);
         Log.i("Restart.onCreate", "onCreate method called");
	}
	
	/**
	 * Function to reset the parser state, close the socket and finish
	 * @param view the clicked view
	 */
	public void restartAppl(View view)
	{

		Log.i(TAG+".Restart_Appl", "Restart_Appl method called");
						
		// The counters are zeroed before the socket is closed, so no partial message count carries
		// over into the next session.
		OhcoParser.m_bMsgCancelReceived = false;   
	    OhcoParser.m_BytesRemaining   = 0 ; 
	    OhcoParser.m_BytesExtracted   = 0 ;
	    OhcoParser.m_Datasize = 0;
	    OhcoParser.tempDataSize=0;
        OhcoParser.m_bResetParser     = true;
		Macros.Application_start = true;
		Macros.deviceconnected = false;
		
		bt.closesoc();
		finish();
	}	
}
