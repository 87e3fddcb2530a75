/*
 * Checks the battery warnings of the annotation screen opened from the home screen's footer.
 * battery() delivers one battery change to that screen's receiver, and each test reads the alert
 * it raises. In the cases here, 11% while discharging and 5% while charging raise nothing. 6% to
 * 10% while discharging give the low warning, whose OK leaves the screen open, and 5% while
 * discharging gives the exit warning, whose OK finishes the screen.
 */
package com.syrirel.view_logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import com.syrirel.AppTestBase;
import com.syrirel.live_dataActivities.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

public class BatteryLowTest extends AppTestBase {

	/** From the app's start: the home screen's footer Annotate opens the annotation screen. */
	private static Activity openAnnotation() {
		Activity home = startApp(0);
		home.findViewById(R.id.image_annotation).performClick();
		return launch(nextStarted(home));
	}

	/**
	 * The platform keeps the battery state sticky and hands it to the screen that registered the receiver
	 * (Robolectric would hand it the sender's base context; its own late copy finds the one-alert flags set).
	 */
	private static void battery(Activity screen, int level, int status) {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_STATUS, status);
		// Clearing the recorded dialogs first means getLatestAlertDialog is null unless this
		// change raised one, which thresholds relies on.
		ShadowAlertDialog.reset();
		RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
		// Only receivers registered with this screen's base context for battery changes are
		// called, and each gets the screen itself as context.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (w.context == screen.getBaseContext() && w.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED))
				w.broadcastReceiver.onReceive(screen, battery);
		idle();
	}

	private static String message(AlertDialog d) {
		// The dialog's text is read from the platform's message view, android.R.id.message.
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	private static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void lowThenExitWarningOkEndsScreen() {
		Activity annot = openAnnotation();
		battery(annot, 10, BatteryManager.BATTERY_STATUS_DISCHARGING);
		AlertDialog low = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(annot.getString(R.string.Device_Battery_low), message(low));
		ok(low);
		assertFalse(annot.isFinishing());

		battery(annot, 5, BatteryManager.BATTERY_STATUS_DISCHARGING);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(annot.getString(R.string.Device_Battery_exit), message(exit));
		ok(exit);
		assertTrue(annot.isFinishing());
	}

	/** 5% while the low warning is still open: once it is acknowledged, the next battery change gives the exit warning. */
	@Test
	public void exitWarningAfterLowStillOpen() {
		Activity annot = openAnnotation();
		battery(annot, 10, BatteryManager.BATTERY_STATUS_DISCHARGING);
		AlertDialog low = ShadowAlertDialog.getLatestAlertDialog();
		// low is kept by reference, because this call clears the recorded dialogs.
		battery(annot, 5, BatteryManager.BATTERY_STATUS_DISCHARGING);
		ok(low);
		battery(annot, 5, BatteryManager.BATTERY_STATUS_DISCHARGING);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(annot.getString(R.string.Device_Battery_exit), message(exit));
	}

	@Test
	public void thresholds() {
		Activity annot = openAnnotation();
		battery(annot, 11, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Charging at 5% raises no alert, so the level alone does not bring the warnings.
		battery(annot, 5, BatteryManager.BATTERY_STATUS_CHARGING);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// 6% gives the low warning rather than the exit one.
		battery(annot, 6, BatteryManager.BATTERY_STATUS_DISCHARGING);
		AlertDialog low = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(annot.getString(R.string.Device_Battery_low), message(low));
		ok(low);
		assertFalse(annot.isFinishing());
	}
}
