/*
 * Handles uncaught exceptions by building a text report of the throwable's stack trace and its
 * direct cause, and logging it. It then starts RestartActivity from the stored context and ends
 * the process. The context must be an Activity, because it is cast to one.
 */
package com.syrirel.view_logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syrirel.live_dataActivities.RestartActivity;

public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {

	public Context context1 = null;

	public TopExceptionHandler(Context context) {
		context1 = context;
		Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {

		StackTraceElement[] arr = e.getStackTrace();

		String report = e.toString() + "\n\n";
		report += "--------- Stack trace ---------\n\n";
		for (int i = 0; i < arr.length; i++) {
			report += "    " + arr[i].toString() + "\n";
		}
		report += "-------------------------------\n\n";

		// Append the cause and its stack trace, if there is one
		report += "--------- Cause ---------\n\n";
		// Only one level of cause is reported; deeper causes in the chain are left out.
		Throwable cause = e.getCause();
		if (cause != null) {
			report += cause.toString() + "\n\n";
			arr = cause.getStackTrace();
			for (int i = 0; i < arr.length; i++) {
				report += "    " + arr[i].toString() + "\n";
			}
		}

		Log.e("Report ::", report);

		// After an uncaught exception, start RestartActivity and end this process
		Intent i = new Intent(context1, RestartActivity.class);
		// NEW_TASK allows the activity to start in a task of its own, apart from the failing one.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		((Activity) context1).startActivityForResult(i, 1);
		((Activity) context1).finish();
		// Ends the process right after the restart is requested, so no further code of the failing
		// thread runs.
		System.exit(0);
	}

}
