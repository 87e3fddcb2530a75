/*
 * Checks live screens reached from a fresh start with no unit connected: the phase dialog and its
 * stored choice, help opening after the not-connected notice, and a snapshot refused offline.
 */
package com.syrirel.live_dataActivities;

import static com.syrirel.live_dataActivities.LiveSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;

import com.syrirel.AppTestBase;
import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.Macros;
import com.syrirel.setupActivities.HelpActivity;

/** The live screens as a user reaches them from the app's start, with no analyser connected. */
public class LiveScreensTest extends AppTestBase {

	@Test
	public void phaseDialogOfflineNamesPhasesAsTheScreensDoAndKeepsTheChoice() {
		Activity meter = open(home(), R.id.Meter_rect);
		meter.findViewById(R.id.image_VA_phase_selection).performClick();
		// Offline, the dialog names the first phase L1N, as the screens label it.
		assertEquals("L1N", ((TextView) dialog().findViewById(R.id.text1)).getText().toString());
		CheckBox v2 = (CheckBox) dialog().findViewById(R.id.checkBox2);
		assertTrue(v2.isChecked() && v2.isEnabled());
		v2.performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(Macros.Phase_selection[1]);
		// The stored V2 is false against a default of true, and V1 is true against a default of
		// false, so both were written rather than defaulted.
		assertFalse(MainActivity.prefs.getBoolean(FPVConstants.PREF_CHK_V2, true));
		assertTrue(MainActivity.prefs.getBoolean(FPVConstants.PREF_CHK_V1, false));
	}

	@Test
	public void helpOpensAfterTheNotConnectedNoticeAndOkReturnsToTheOpener() {
		Activity phasor = open(home(), R.id.Phasor_rect);
		phasor.findViewById(R.id.image_help).performClick();
		// Offline, help first shows the not-connected notice; only its neutral button starts help,
		// with the opener's name as an extra.
		assertEquals(phasor.getString(R.string.Remote_device_not_connected), lastMessage());
		press(DialogInterface.BUTTON_NEUTRAL);
		Intent help = nextStarted(phasor);
		assertEquals("PhasorActivity", help.getStringExtra("HelpActivity"));
		HelpActivity helpScreen = launch(help);
		helpScreen.findViewById(R.id.Okbtn).performClick();
		assertEquals(PhasorActivity.class.getName(), nextStarted(helpScreen).getComponent().getClassName());
	}

	@Test
	public void snapshotWhileOfflineSaysNotConnected() {
		// The VA button on home opens CurrentActivity, which is checked before the snapshot tap.
		Activity current = open(home(), R.id.image_VA_phase_selection);
		assertTrue(current instanceof CurrentActivity);
		current.findViewById(R.id.image_snapshot).performClick();
		assertEquals(current.getString(R.string.Remote_device_not_connected), lastMessage());
	}
}
