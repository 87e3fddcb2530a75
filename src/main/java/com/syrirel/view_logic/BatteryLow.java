/*
 * Warns through the static ShutdownReceiver when the battery runs low while not charging. At 5% or
 * below it shows a dialog whose OK sets shutDownLive and finishes the activity; at 10% or below it
 * only warns. Static flags limit each warning to one showing, and onetime_Btrywrng blocks a second
 * dialog while one is open. Both finishing paths cast the receiver's context to Activity.
 */
package com.syrirel.view_logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.live_dataActivities.R;

public class BatteryLow extends Activity implements FPVConstants
{
	public static boolean BatteryExitFlag = false; 
	public static boolean BatteryChargeFlag = false;
	static public boolean shutDownLive = false ;
	public static boolean onetime_Btrywrng = true;
	public static boolean isCharging = true;

	/**
	 * The empty body makes the Back key do nothing on this screen.
	 */
	@Override
	public void onBackPressed()
	{

	}

	public static BroadcastReceiver ShutdownReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			String msg_for_daemon;
			BatteryLow.shutDownLive = false;

			IntentFilter ifilter =
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			// Passing a null receiver returns the current sticky battery intent without
			// registering anything; a status of -1 when absent counts as not charging.
			Intent batteryStatus = context.registerReceiver(null, ifilter);

			int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
					status == BatteryManager.BATTERY_STATUS_FULL;
			
			if (Intent.ACTION_BATTERY_CHANGED.equals(action))
			{
				int batteryLevel = intent.getIntExtra("level", 0);

				// Testing 5% first keeps a level such as 3 out of the low-battery branch; a
				// missing level reads as 0.
				if (batteryLevel <= 5 && !isCharging)
				{
					msg_for_daemon = context.getString(R.string.Device_Battery_exit);
					
					// BatteryExitFlag is only set when no dialog is open, so an exit warning that
					// was blocked is retried on the next broadcast.
					if(!BatteryExitFlag && onetime_Btrywrng)
					{
						BatteryExitFlag = true;
						alertDialog(context,msg_for_daemon,true);
					}
				}
				else if (batteryLevel <= 10 && !isCharging)
				{
					msg_for_daemon = context.getString(R.string.Device_Battery_low);
					
					if(!BatteryChargeFlag)
					{
						BatteryChargeFlag = true;
						alertDialog(context,msg_for_daemon,false);
					}
				}
			}
			else if (Intent.ACTION_SHUTDOWN.equals(action))
			{
				System.out.println("SHUTDOWN called");
				BatteryLow.shutDownLive = true;
				((Activity)context).finish();
			}
		}
	};

	static void alertDialog(final Context context, String msg_for_daemon,
			final Boolean closeFlag)
	{
		if (onetime_Btrywrng)
		{
			onetime_Btrywrng = false;

			AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
			alertbox.setTitle("PowerView");
			alertbox.setMessage(msg_for_daemon);

			alertbox.setIcon(R.drawable.harald);

			alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{
					arg0.dismiss();
					onetime_Btrywrng = true;
					// isCharging is read at click time, so plugging in before pressing OK keeps
					// the activity open.
					if (closeFlag && !isCharging)
					{
						BatteryLow.shutDownLive = true;
						((Activity)context).finish();
					}
				}
			});
			AlertDialog alertDialog=alertbox.create();
			alertDialog.show();
			alertDialog.getWindow().setLayout(500,300);
		}
	}

}
