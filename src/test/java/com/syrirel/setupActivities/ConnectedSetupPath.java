package com.syrirel.setupActivities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.syrirel.bluetooth.Macros;
import com.syrirel.live_dataActivities.R;
import com.syrirel.view_logic.BatteryLow;

/** Setup connected to a unit through its own header spinner, for the screens that read and write the unit. */
public abstract class ConnectedSetupPath extends SetupPath {

	/** The app's statics outlive a test: no battery shutdown left pending (it closes the link whenever a screen pauses). */
	@Before
	public void batteryFine() {
		BatteryLow.shutDownLive = false;
	}

	/** True once no background task runs, the main looper is idle and no progress dialog shows. */
	private static boolean quiet() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		Dialog dialog = ShadowDialog.getLatestDialog();
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()
				&& !(dialog instanceof ProgressDialog && dialog.isShowing());
	}

	/** Presses the screen's OK; returns the message the app shows, or null once the screen has written and closed. */
	public static String pressOk(Activity screen) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		screen.findViewById(R.id.Ok_btn).performClick();
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		if (message != before && !(message instanceof ProgressDialog))
			return shadowOf(message).getMessage().toString();
		waitFor(() -> screen.isFinishing());
		return null;
	}

	/** Opens Setup from the app's start and connects the unit with this name through Setup's header spinner. */
	public static SetupActivity setupConnectedTo(String unit) {
		SetupActivity setup = openSetup(startApp(0));
		search(setup);
		pickUnit(setup, unit);
		waitFor(() -> quiet() && Macros.deviceconnected);
		return setup;
	}
}
