/*
 * Drives connecting to a unit from the app's start: the search and discovery lists, a unit that
 * does not answer, a password-protected unit, leaving the password screen, reconnecting after a
 * dropped link, and the header once connected. Analyser's dropLink and restoreLink switch a unit's
 * link off and on. The shared Macros.deviceconnected and MainActivity.doRun flags show the
 * outcome. Both helpers look only at the newest dialog.
 */
package com.syrirel.live_dataActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import com.syrirel.AppTestBase;
import com.syrirel.bluetooth.Macros;
import com.syrirel.setupActivities.PasswordProtectionActivity;
import com.syrirel.setupActivities.SetupPath;
import com.syrirel.stub.Analyser;

public class ConnectionTest extends AppTestBase {

	/**
	 * Addresses that Analyser keys links on; the tests pair UNIT_1 with the row Recorder 1 and
	 * UNIT_2 with Recorder 2.
	 */
	static final String UNIT_1 = "00:80:40:00:00:01", UNIT_2 = "00:80:40:00:00:02";

	/**
	 * True only while the newest alert dialog is showing and its message equals text exactly; with
	 * no alert dialog it is false.
	 */
	static boolean shownMessage(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() && text.equals(shadowOf(dialog).getMessage().toString());
	}

	/**
	 * True while the newest dialog is a showing ProgressDialog, which these tests take as a
	 * connect attempt in progress.
	 */
	static boolean connectDialogShowing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof ProgressDialog && dialog.isShowing();
	}

	@Test
	public void searchListsTheUnitsWithProtectedOnesMarked() {
		Activity home = startApp(0);
		List<String> rows = search(home);
		assertTrue(rows.toString(), rows.contains("Recorder 1"));
		assertTrue(rows.toString(), rows.contains("Recorder 2"));
		// The leading asterisk in the row text marks the protected unit.
		assertTrue(rows.toString(), rows.contains("*Recorder 3"));
	}

	@Test
	public void discoveryListsEachAnsweringUnitOnce() {
		Activity home = startApp(0);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.enable();
		pick(home, 1);
		Dialog searching = ShadowDialog.getLatestDialog();
		// Five found events: UNIT_1 twice, two other addresses, then UNIT_2. The expected 4 rows
		// are the two at positions 0 and 1 plus one each for Recorder 1 and Recorder 2, so the
		// repeat and the other two addresses add no row.
		for (String addr : new String[] { UNIT_1, UNIT_1, "00:80:40:00:09:99", "00:11:22:33:44:55", UNIT_2 })
			home.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
					.putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(addr)));
		home.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		waitFor(() -> !searching.isShowing());
		Spinner spinner = (Spinner) home.findViewById(R.id.spinner);
		assertEquals(4, spinner.getCount());
		assertEquals("Recorder 1", spinner.getItemAtPosition(2));
		assertEquals("Recorder 2", spinner.getItemAtPosition(3));
	}

	@Test
	public void unitThatDoesNotAnswerGivesNotConnected() {
		Activity home = startApp(0);
		search(home);
		Analyser.dropLink(UNIT_2);
		try {
			pickUnit(home, "Recorder 2");
			waitFor(() -> shownMessage(home.getString(R.string.Remote_device_not_connected)));
			assertFalse(Macros.deviceconnected);
		} finally {
			// Restored in finally, so a failed assertion still leaves the link up for later picks.
			Analyser.restoreLink(UNIT_2);
		}
	}

	@Test
	public void protectedUnitAsksForItsPassword() {
		Activity home = startApp(0);
		search(home);
		pickUnit(home, "*Recorder 3");
		Activity password = launch(nextStarted(home));
		assertTrue(password instanceof PasswordProtectionActivity);
		((EditText) password.findViewById(R.id.password_edit)).setText("4321");
		password.findViewById(R.id.ok_button).performClick();
		// A wrong password keeps this screen and shows the mismatch message, which is dismissed
		// before the second try.
		waitFor(() -> shownMessage(password.getString(R.string.Password_do_not_match_Enter_again)));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		((EditText) password.findViewById(R.id.password_edit)).setText("1234");
		password.findViewById(R.id.ok_button).performClick();
		Activity back = launch(nextStarted(password));
		assertTrue(back instanceof MainActivity);
		waitFor(() -> Macros.deviceconnected);
		LiveSteps.run(1500);
		// 230 V at 50 Hz, with the stand-in's few percent of harmonics in the RMS.
		List<String> meter = LiveSteps.draw(back, R.id.Meter_rect).texts;
		assertTrue(meter.toString(), meter.contains("230.1 V") && meter.contains("50.0"));
	}

	@Test
	public void backFromThePasswordScreenThenAnotherUnitConnects() {
		Activity home = startApp(0);
		search(home);
		pickUnit(home, "*Recorder 3");
		// Back on the password screen must not block the next pick: Recorder 1 still connects and
		// its connect dialog closes.
		launch(nextStarted(home)).onBackPressed();
		pickUnit(home, "Recorder 1");
		waitFor(() -> Macros.deviceconnected && !connectDialogShowing());
	}

	@Test
	public void reconnectsAfterTheLinkDrops() {
		Activity home = connectedHome("Recorder 1");
		Analyser.dropLink(UNIT_1);
		waitFor(ConnectionTest::connectDialogShowing);
		Analyser.restoreLink(UNIT_1);
		waitFor(() -> !connectDialogShowing() && Macros.deviceconnected);
		// The link drops again and the screen is left, then closed, before the unit is back: nothing polls for it afterwards.
		Analyser.dropLink(UNIT_1);
		waitFor(ConnectionTest::connectDialogShowing);
		// Holding Analyser's class lock while the link returns and the screen is paused, stopped
		// and destroyed means any code synchronized on that class resumes only after all three
		// calls are done.
		synchronized (Analyser.class) {
			Analyser.restoreLink(UNIT_1);
			Instrumentation app = ShadowInstrumentation.getInstrumentation();
			app.callActivityOnPause(home);
			app.callActivityOnStop(home);
			app.callActivityOnDestroy(home);
		}
		SetupPath.settle();
		// doRun must end false even though the unit answered again during teardown.
		assertFalse(MainActivity.doRun);
	}

	@Test
	public void connectShowsTheUnitInTheHeader() {
		Activity home = connectedHome("Recorder 1");
		waitFor(() -> !MainActivity.progressDialog.isShowing());
		assertEquals("Recorder 1", ((EditText) home.findViewById(R.id.spinner_edit)).getText().toString());
	}
}
