package com.syrirel.setupActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.syrirel.bluetooth.Macros;
import com.syrirel.live_dataActivities.R;
import com.syrirel.stub.Analyser;

/** The rules the setup jobs rest on: the screens' input checks, the password of a protected unit, a unit held by another user. */
public class SetupRulesTest extends SetupPath {

	/** Taps OK on the name/password screen and gives the message it shows. */
	static String okMessage(NamePasswordActivity n) {
		// Clearing the recorded dialogs makes message() wait for the alert this press shows rather
		// than return an earlier one.
		ShadowAlertDialog.reset();
		n.findViewById(R.id.Ok_btn).performClick();
		return message();
	}

	@Test
	public void ipOctetOutOfRangeGivesMessage() {
		IpAddressActivity ip = openConnected(connectedSetup("Recorder 1"), R.id.ip_address_button);
		ip.findViewById(R.id.manual_radio_button).performClick();
		// No OK press is needed: typing 300, above the 255 limit, raises the message, which starts
		// with the typed value.
		setText(ip, R.id.subnet2, "300");
		assertEquals("300 " + ip.getString(R.string.is_not_a_valid_entry_Please_specify_a_value_between_0_and_255_for_this_field_),
				message());
	}

	@Test
	public void namePasswordChecksGiveTheirMessagesAndWriteNothing() {
		SetupActivity setup = connectedSetup("Recorder 1");
		NamePasswordActivity n = openConnected(setup, R.id.password_button);
		// The current name is kept to prove at the end that none of the failed checks wrote it.
		String name = text(n, R.id.recorder_name);
		// 29 characters, one over the limit; the field is cut back to 28.
		setText(n, R.id.recorder_name, "12345678901234567890123456789");
		assertEquals(n.getString(R.string.Recorder_Name_should_not_exceed_28_characters_), message());
		assertEquals(28, text(n, R.id.recorder_name).length());
		((CheckBox) n.findViewById(R.id.checkBox1)).setChecked(true);
		// 11 characters, one over; the field is cut back to 10.
		setText(n, R.id.password, "12345678901");
		assertEquals(n.getString(R.string.Password_should_not_exceed_10_characters), message());
		assertEquals(10, text(n, R.id.password).length());
		// The re-enter field is still empty here, and OK answers with the empty-password message.
		assertEquals(n.getString(R.string.Password_canot_be_Empty), okMessage(n));
		setText(n, R.id.reenter_password, "123");
		assertEquals(n.getString(R.string.Password_do_not_match_Enter_again), okMessage(n));
		// Copying the password into the re-enter field makes them match, so only the emptied name
		// is left to fail.
		setText(n, R.id.reenter_password, text(n, R.id.password));
		setText(n, R.id.recorder_name, "");
		assertEquals(n.getString(R.string.Strings_cannot_be_Empty), okMessage(n));
		assertFalse(n.isFinishing());
		n.findViewById(R.id.Cancel_btn).performClick();
		// Reopened after Cancel, the old name and an unchecked protection box show that nothing
		// was written.
		NamePasswordActivity again = openConnected(setup, R.id.password_button);
		assertEquals(name, text(again, R.id.recorder_name));
		assertFalse(((CheckBox) again.findViewById(R.id.checkBox1)).isChecked());
	}

	@Test
	public void protectedUnitConnectsAfterItsPasswordAndKeepsOneStar() {
		SetupActivity setup = connectedSetup("*Recorder 3");
		// The starred name opens the password screen instead of connecting.
		PasswordProtectionActivity p = launch(nextStarted(setup));
		setText(p, R.id.password_edit, "999");
		p.findViewById(R.id.ok_button).performClick();
		assertEquals(p.getString(R.string.Password_do_not_match_Enter_again), message());
		assertFalse(Macros.deviceconnected);
		setText(p, R.id.password_edit, "1234");
		p.findViewById(R.id.ok_button).performClick();
		// The right password starts Setup again, now connected.
		SetupActivity connected = launch(nextStarted(p));
		assertTrue(Macros.deviceconnected);
		assertEquals("*Recorder 3", text(connected, R.id.spinner_edit));
		NamePasswordActivity n = openConnected(connected, R.id.password_button);
		assertTrue(((CheckBox) n.findViewById(R.id.checkBox1)).isChecked());
		setText(n, R.id.password, "abc");
		assertEquals(n.getString(R.string.Password_canot_be_Empty), okMessage(n));
		n.findViewById(R.id.Cancel_btn).performClick();
		// backTo runs onPause and onResume; the header must still hold exactly one star, not a
		// second one added on resume.
		assertEquals("*Recorder 3", backTo(connected));
	}

	@Test
	public void leavingThePasswordScreenDoesNotBlockTheNextConnect() {
		SetupActivity setup = connectedSetup("*Recorder 3");
		// Backing out of the password screen without a password must not stop Recorder 1 from
		// connecting next.
		launch(nextStarted(setup)).onBackPressed();
		pickUnit(setup, "Recorder 1");
		waitFor(() -> Macros.deviceconnected);
		assertEquals("Recorder 1", text(setup, R.id.spinner_edit));
	}

	@Test
	public void writeRefusedWhileAnotherUserHoldsTheUnit() {
		SetupActivity setup = connectedSetup("Recorder 1");
		SnapshotIntervalActivity s = openConnected(setup, R.id.snapshot_button);
		int before = checkedInterval(s);
		// Picks an interval other than the current one so a write can be seen: hour, or ten
		// minutes when hour is already checked.
		int choice = before == R.id.hour_radio_button ? R.id.ten_min_radio_button : R.id.hour_radio_button;
		Analyser.setInUse(SetupJobsTest.UNIT_1, "Other PC");
		try {
			s.findViewById(choice).performClick();
			s.findViewById(R.id.Ok_btn).performClick();
			assertTrue(message().startsWith(s.getString(R.string.The_Recorder_is_being_used_by) + " Other PC"));
			// The negative button declines taking the unit over, so the screen closes and
			// reopening shows the old interval.
			press((AlertDialog) ShadowAlertDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
			waitFor(s::isFinishing);
			SnapshotIntervalActivity again = openConnected(setup, R.id.snapshot_button);
			assertEquals(before, checkedInterval(again));
			again.findViewById(choice).performClick();
			again.findViewById(R.id.Ok_btn).performClick();
			message();
			// The positive button takes the unit over, and the write goes through.
			press((AlertDialog) ShadowAlertDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
			waitFor(again::isFinishing);
			assertEquals(choice, checkedInterval(openConnected(setup, R.id.snapshot_button)));
		} finally {
			// Runs even when an assertion fails, so the unit is free again for later tests.
			Analyser.setInUse(SetupJobsTest.UNIT_1, null);
		}
	}

	/**
	 * Returns the id of the first checked button in the order none, ten, thirty, hour, or 0 if
	 * none is checked.
	 */
	static int checkedInterval(Activity s) {
		for (int id : new int[] { R.id.none_radio_button, R.id.ten_min_radio_button, R.id.thirty_min_radio_button, R.id.hour_radio_button })
			if (((RadioButton) s.findViewById(id)).isChecked())
				return id;
		return 0;
	}
}
