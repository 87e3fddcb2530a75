package com.syrirel.setupActivities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.syrirel.AppTestBase;
import com.syrirel.bluetooth.Macros;
import com.syrirel.live_dataActivities.R;

/** The way a user reaches the setup screens: Menu quick action, Setup, then a setup button. */
public abstract class SetupPath extends AppTestBase {

	/** Taps the quick-action entry with this title in the popup the last tap opened. */
	public static void pickAction(String title) {
		ViewGroup tracks = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tracks);
		for (int i = 0; i < tracks.getChildCount(); i++) {
			View item = tracks.getChildAt(i);
			if (((TextView) item.findViewById(R.id.title)).getText().toString().equals(title)) {
				item.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no quick action " + title);
	}

	/** From a screen with the footer, opens Setup through the Menu quick action. */
	public static SetupActivity openSetup(Activity from) {
		from.findViewById(R.id.slideHandle_MenuButton).performClick();
		pickAction(from.getString(R.string.A_1750_Setup));
		return launch(nextStarted(from));
	}

	/** Taps a setup button and, when no unit is connected, acknowledges the app's notice; returns the started intent. */
	public static Intent tapSetupButton(SetupActivity setup, int button) {
		setup.findViewById(button).performClick();
		idle();
		if (!Macros.deviceconnected) {
			AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals(setup.getString(R.string.Remote_device_not_connected), shadowOf(notice).getMessage());
			notice.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			idle();
		}
		return nextStarted(setup);
	}
}
