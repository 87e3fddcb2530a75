package com.syrirel.setupActivities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.syrirel.live_dataActivities.R;

public class VoltsCurrentRatioTest extends SetupPath {

	@Test
	public void offlineOkTellsNoUnitIsConnected() {
		VoltsCurrentRatioActivity screen = launch(tapSetupButton(openSetup(startApp(0)), R.id.volts_current_ratio_button));
		screen.findViewById(R.id.Ok_btn).performClick();
		assertEquals(screen.getString(R.string.Remote_device_not_connected), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
