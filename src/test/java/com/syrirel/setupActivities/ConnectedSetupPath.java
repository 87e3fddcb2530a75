package com.syrirel.setupActivities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import org.robolectric.shadows.ShadowAlertDialog;

import com.syrirel.live_dataActivities.R;

/** Setup connected to a unit, for the screens that read and write the unit's power settings. */
public abstract class ConnectedSetupPath extends SetupPath {

	/** Setup from the app's start, connected to the named unit, once the connect has finished. */
	public static SetupActivity setupConnectedTo(String unit) {
		SetupActivity setup = connectedSetup(unit);
		settle();
		return setup;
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
}
