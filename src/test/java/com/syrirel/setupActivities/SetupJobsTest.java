package com.syrirel.setupActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.syrirel.bluetooth.Macros;
import com.syrirel.live_dataActivities.R;
import com.syrirel.stub.Analyser;

/** Each setup job against a connected stand-in unit: what a screen writes, the unit keeps, and the screen shows it when opened again. */
public class SetupJobsTest extends SetupPath {

	static final String UNIT_1 = "00:80:40:00:00:01";

	@Test
	public void setupConnectsThroughItsOwnHeaderSpinner() {
		SetupActivity setup = openSetup(startApp(0));
		assertEquals("[" + setup.getString(R.string.Select_Your_Choice) + ", " + setup.getString(R.string.Search_New_Devices___)
				+ ", Recorder 1, Recorder 2, *Recorder 3]", search(setup).toString());
		pickUnit(setup, "Recorder 2");
		waitFor(() -> Macros.deviceconnected);
		assertEquals("Recorder 2", text(setup, R.id.spinner_edit));
		setup.findViewById(R.id.clock_button).performClick();
		// Only the intent the clock button starts is checked; the clock screen is not launched
		// here.
		assertEquals(ClockActivity.class.getName(), nextStarted(setup).getComponent().getClassName());
	}

	@Test
	public void clockWritesDateTimeAndZone() {
		SetupActivity setup = connectedSetup("Recorder 1");
		try {
			ClockActivity clock = openConnected(setup, R.id.clock_button);
			clock.findViewById(R.id.time_zone_spinner).performClick();
			AlertDialog zones = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			// The zone list has 74 entries; entry 24 is picked and must come back as entry 24 of
			// time_array.
			assertEquals(74, zones.getListView().getCount());
			shadowOf(zones).clickOnItem(24);
			press(zones, AlertDialog.BUTTON_POSITIVE);
			clock.findViewById(R.id.pickDate).performClick();
			DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
			// DatePickerDialog counts months from zero, so the date display shows the month one
			// higher.
			picker.updateDate(2025, 2, 4);
			press(picker, AlertDialog.BUTTON_POSITIVE);
			clock.findViewById(R.id.hour).requestFocus();
			clock.upScaling(null);
			long written = clockTime(clock);
			clock.findViewById(R.id.button1).performClick();
			waitFor(clock::isFinishing);
			ClockActivity again = openConnected(setup, R.id.clock_button);
			assertEquals(clock.getResources().getStringArray(R.array.time_array)[24], text(again, R.id.time_zone_edit));
			assertTrue(text(again, R.id.dateDisplay).startsWith("3   /   4   /   2025"));
			// The clock keeps running between the write and the reread, so the two times may be up
			// to 5000 ms apart.
			assertTrue(Math.abs(clockTime(again) - written) < 5000);
		} finally {
			restoreUnit(UNIT_1, "clockOffset", 0L);
		}
	}

	@Test
	public void ipAddressWritesManualValuesThenAuto() {
		SetupActivity setup = connectedSetup("Recorder 1");
		IpAddressActivity ip = openConnected(setup, R.id.ip_address_button);
		ip.findViewById(R.id.manual_radio_button).performClick();
		// Only the last part of each address is changed, enough to recognise the written values
		// when they are read back.
		setText(ip, R.id.ip_edit4, "77");
		setText(ip, R.id.subnet4, "128");
		setText(ip, R.id.gate3, "5");
		ip.findViewById(R.id.Ok_btn).performClick();
		waitFor(ip::isFinishing);
		IpAddressActivity again = openConnected(setup, R.id.ip_address_button);
		assertTrue(((RadioButton) again.findViewById(R.id.manual_radio_button)).isChecked());
		assertEquals("77", text(again, R.id.ip_edit4));
		assertEquals("128", text(again, R.id.subnet4));
		assertEquals("5", text(again, R.id.gate3));
		again.findViewById(R.id.auto_radio_button).performClick();
		// Switching to auto refills the address fields; waiting until the fourth part is no longer
		// "77" makes sure that refill happened before OK.
		waitFor(() -> !text(again, R.id.ip_edit4).equals("77"));
		again.findViewById(R.id.Ok_btn).performClick();
		waitFor(again::isFinishing);
		IpAddressActivity third = openConnected(setup, R.id.ip_address_button);
		assertTrue(((RadioButton) third.findViewById(R.id.auto_radio_button)).isChecked());
		// In auto mode the address fields are disabled.
		assertFalse(third.findViewById(R.id.ip_edit4).isEnabled());
	}

	@Test
	public void descriptionWritesLabelAndValue() {
		SetupActivity setup = connectedSetup("Recorder 1");
		MeasurementDescriptionActivity d = openConnected(setup, R.id.description_button);
		// The description spinner has six labels; the test renames row 2.
		assertEquals(6, ((Spinner) d.findViewById(R.id.spinner1)).getCount());
		select(d, 2);
		setText(d, R.id.edit, "Building");
		// Apply renames the selected row, as the reread row 2 shows; saveTextField is called
		// directly with a null view to keep the typed value before OK writes.
		d.findViewById(R.id.Apply_button).performClick();
		setText(d, R.id.measurement_edit, "Hall 7");
		d.saveTextField(null);
		d.findViewById(R.id.Ok_btn).performClick();
		waitFor(d::isFinishing);
		MeasurementDescriptionActivity again = openConnected(setup, R.id.description_button);
		select(again, 2);
		assertEquals("Building", ((Spinner) again.findViewById(R.id.spinner1)).getItemAtPosition(2));
		assertEquals("Building", text(again, R.id.edit));
		assertEquals("Hall 7", text(again, R.id.measurement_edit));
	}

	@Test
	public void nameAndPasswordWrittenAndShownInHeader() {
		SetupActivity setup = connectedSetup("Recorder 1");
		try {
			NamePasswordActivity n = openConnected(setup, R.id.password_button);
			assertEquals("Recorder 1", text(n, R.id.recorder_name));
			setText(n, R.id.recorder_name, "Site A");
			((CheckBox) n.findViewById(R.id.checkBox1)).setChecked(true);
			setText(n, R.id.password, "abc");
			setText(n, R.id.reenter_password, "abc");
			n.findViewById(R.id.Ok_btn).performClick();
			waitFor(n::isFinishing);
			// With the password box checked, the name gets a leading star both in the header and
			// in the spinner row.
			assertEquals("*Site A", backTo(setup));
			assertEquals("*Site A", ((Spinner) setup.findViewById(R.id.spinner)).getItemAtPosition(2));
			NamePasswordActivity again = openConnected(setup, R.id.password_button);
			assertEquals("Site A", text(again, R.id.recorder_name));
			assertTrue(((CheckBox) again.findViewById(R.id.checkBox1)).isChecked());
			// This write changes only the password; name and box stay as read back.
			setText(again, R.id.password, "xyz");
			setText(again, R.id.reenter_password, "xyz");
			again.findViewById(R.id.Ok_btn).performClick();
			waitFor(again::isFinishing);
			NamePasswordActivity third = openConnected(setup, R.id.password_button);
			setText(third, R.id.recorder_name, "Recorder 1");
			((CheckBox) third.findViewById(R.id.checkBox1)).setChecked(false);
			third.findViewById(R.id.Ok_btn).performClick();
			waitFor(third::isFinishing);
			assertEquals("Recorder 1", backTo(setup));
			// Clearing the box takes the star off the header name and leaves the box unchecked
			// when reread.
			assertFalse(((CheckBox) openConnected(setup, R.id.password_button).findViewById(R.id.checkBox1)).isChecked());
			// The unit is slow and then out of reach, and the screen is gone before it answers: no outcome shows on it.
			Analyser.dropLink(UNIT_1);
			synchronized (Analyser.class) {
				setup.findViewById(R.id.password_button).performClick();
				Robolectric.buildActivity(NamePasswordActivity.class, nextStarted(setup)).create().destroy();
			}
			// After the late answer has had its turn, the last message must not be the
			// not-responding one.
			settle();
			assertNotEquals(setup.getString(R.string.Remote_Device_Not_Responding), lastMessage());
		} finally {
			// Reopens the link and puts the name and the empty password back, so later tests find
			// unit 1 as it started.
			Analyser.restoreLink(UNIT_1);
			restoreUnit(UNIT_1, "name", "Recorder 1");
			restoreUnit(UNIT_1, "password", "");
		}
	}

	@Test
	public void snapshotIntervalWrittenAndReadBack() {
		SetupActivity setup = connectedSetup("Recorder 1");
		// Writes 30 minutes, then none, so the unit ends on none; each choice must show as checked
		// on the reopened screen.
		for (int choice : new int[] { R.id.thirty_min_radio_button, R.id.none_radio_button }) {
			SnapshotIntervalActivity s = openConnected(setup, R.id.snapshot_button);
			s.findViewById(choice).performClick();
			s.findViewById(R.id.Ok_btn).performClick();
			waitFor(s::isFinishing);
			assertTrue(((RadioButton) openConnected(setup, R.id.snapshot_button).findViewById(choice)).isChecked());
		}
	}
}
