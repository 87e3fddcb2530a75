/*
 * Tests of the setup screens with no unit connected. Each test starts the app from scratch, opens
 * Setup through the Menu quick action and taps a setup button. tapSetupButton acknowledges the
 * not-connected notice before the test checks the started intent or launches that screen. The
 * first test walks all ten buttons. The others launch one screen and check what it shows without a
 * unit.
 */
package com.syrirel.setupActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;

import com.syrirel.live_dataActivities.R;

/** With no unit connected, Setup's buttons still open their screens after the app's notice. */
public class SetupOfflineTest extends SetupPath {

	@Test
	public void everySetupButtonOpensItsScreenAfterTheNotice() {
		SetupActivity setup = openSetup(startApp(0));
		// buttons and screens are parallel arrays: button i must open screens[i], so a new button
		// needs its screen at the same index.
		int[] buttons = { R.id.clock_button, R.id.probe_detect_button, R.id.ip_address_button, R.id.description_button,
				R.id.nominal_power_button, R.id.phase_swap_button, R.id.volts_current_ratio_button, R.id.password_button,
				R.id.snapshot_button, R.id.language_button };
		Class<?>[] screens = { ClockActivity.class, ProbeDetectActivity.class, IpAddressActivity.class,
				MeasurementDescriptionActivity.class, NominalPowerActivity.class, PhaseSwapActivity.class,
				VoltsCurrentRatioActivity.class, NamePasswordActivity.class, SnapshotIntervalActivity.class,
				LanguageActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			// The same Setup serves every tap, and tapSetupButton asserts the notice text each
			// time because newProcess leaves Macros.deviceconnected false.
			Intent next = tapSetupButton(setup, buttons[i]);
			// Only the target class name of the intent is compared, so no screen is launched in
			// this loop.
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void clockOpensOfflineWithPhoneTime() {
		ClockActivity clock = launch(tapSetupButton(openSetup(startApp(0)), R.id.clock_button));
		// Checks only that the date holds a slash and the hour two characters, so the test passes
		// at any phone time.
		assertTrue(((EditText) clock.findViewById(R.id.dateDisplay)).getText().toString().contains("/"));
		assertEquals(2, ((EditText) clock.findViewById(R.id.hour)).getText().length());
	}

	@Test
	public void ipAddressOpensOfflineOnAuto() {
		IpAddressActivity ip = launch(tapSetupButton(openSetup(startApp(0)), R.id.ip_address_button));
		assertTrue(((RadioButton) ip.findViewById(R.id.auto_radio_button)).isChecked());
		// The expected text keeps its leading space: " 0", not "0".
		assertEquals(" 0", ((EditText) ip.findViewById(R.id.gate4)).getText().toString());
	}

	@Test
	public void descriptionOpensOfflineWithDefaultLabels() {
		MeasurementDescriptionActivity d = launch(tapSetupButton(openSetup(startApp(0)), R.id.description_button));
		Spinner labels = (Spinner) d.findViewById(R.id.spinner1);
		// Six labels are expected, the Measurement_Code string last at index 5.
		assertEquals(6, labels.getCount());
		assertEquals(d.getString(R.string.Measurement_Code), labels.getItemAtPosition(5));
	}

	@Test
	public void snapshotIntervalOpensOfflineOnNone() {
		SnapshotIntervalActivity s = launch(tapSetupButton(openSetup(startApp(0)), R.id.snapshot_button));
		assertTrue(((RadioButton) s.findViewById(R.id.none_radio_button)).isChecked());
	}
}
