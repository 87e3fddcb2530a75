package com.syrirel.setupActivities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.syrirel.bluetooth.CHaraldDoc;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.live_dataActivities.MeterActivity;
import com.syrirel.live_dataActivities.R;

public class NominalPowerTest extends ConnectedSetupPath {

	/**
	 * Power type names in the dialog's row order: row n shows NAMES[n], which the tests compare
	 * with the screen's text.
	 */
	private static final int[] NAMES = { R.string.Single_ph_with_Neutral, R.string.Single_ph_IT_No_Neutral, R.string.Single_ph_Split_Phase,
			R.string.Three_ph_Wye, R.string.Three_ph_Delta, R.string.Three_ph_IT, R.string.Three_ph_High_Leg,
			R.string.Three_ph_Open_Leg, R.string.Two_Element_Delta, R.string.Two_1_2_Element_Wye };

	private static void pickRow(Activity screen, int button, int row) {
		screen.findViewById(button).performClick();
		AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(choice).clickOnItem(row);
		choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String shown(Activity screen) {
		return ((TextView) screen.findViewById(R.id.textTextPower)).getText() + " / " + ((TextView) screen.findViewById(R.id.textFrequency)).getText()
				+ " / " + ((EditText) screen.findViewById(R.id.editTextVoltage)).getText();
	}

	/** Types the voltage, presses OK and returns the app's message, or null when the screen closed after writing. */
	private static String ok(NominalPowerActivity screen, String volts) {
		((EditText) screen.findViewById(R.id.editTextVoltage)).setText(volts);
		return pressOk(screen);
	}

	/** Writes back the settings the unit started with (3 ph Delta, 60 Hz, 480 V) through the screen. */
	private static void restore(SetupActivity setup) {
		NominalPowerActivity screen = launch(tapSetupButton(setup, R.id.nominal_power_button));
		// Row 4 is Three_ph_Delta in NAMES, and frequency row 1 shows 60 Hz, as the offline test
		// reads after picking it.
		pickRow(screen, R.id.buttonPower, 4);
		pickRow(screen, R.id.buttonFrequency, 1);
		assertEquals(null, ok(screen, "480"));
	}

	@Test
	public void offlineScreenShowsDefaultsAndEachTypesOwnDiagram() {
		NominalPowerActivity screen = launch(tapSetupButton(openSetup(startApp(0)), R.id.nominal_power_button));
		assertEquals(screen.getString(R.string.Single_ph_with_Neutral) + " / 50 Hz / 100", shown(screen));
		int[] diagrams = { R.drawable.single_phasewithneutral, R.drawable.single_phase_it_noneutral, R.drawable.single_split_phase,
				R.drawable.three_phase_wye, R.drawable.three_phase_delta, R.drawable.three_phase_it, R.drawable.three_phase_high_leg,
				R.drawable.three_phase_openleg, R.drawable.two_element_delta, R.drawable.two_elementwye };
		ImageView diagram = (ImageView) screen.findViewById(R.id.power1);
		// Walks from the last row to the first so the loop ends on row 0, leaving the type at
		// Single_ph_with_Neutral for the check after it.
		for (int row = 9; row >= 0; row--) {
			pickRow(screen, R.id.buttonPower, row);
			assertEquals(screen.getString(NAMES[row]), ((TextView) screen.findViewById(R.id.textTextPower)).getText().toString());
			// Shows the diagram for the current type; a click on the diagram hides it again, so
			// the next row starts with it hidden.
			screen.showPowerDialogActivity(null);
			assertEquals(View.VISIBLE, diagram.getVisibility());
			assertEquals(diagrams[row], shadowOf(diagram.getDrawable()).getCreatedFromResId());
			diagram.performClick();
			assertEquals(View.INVISIBLE, diagram.getVisibility());
		}
		pickRow(screen, R.id.buttonFrequency, 1);
		pickRow(screen, R.id.buttonVoltage, 6);
		assertEquals(screen.getString(R.string.Single_ph_with_Neutral) + " / 60 Hz / 230", shown(screen));
		// With no unit connected, OK gives the not-connected message instead of writing.
		assertEquals(screen.getString(R.string.Remote_device_not_connected), pressOk(screen));
	}

	@Test
	public void writtenSettingsAreShownAgainAndFollowedByLiveScreens() {
		SetupActivity setup = setupConnectedTo("Recorder 2");
		NominalPowerActivity screen = launch(tapSetupButton(setup, R.id.nominal_power_button));
		assertEquals(screen.getString(R.string.Three_ph_Delta) + " / 60 Hz / 480", shown(screen));
		pickRow(screen, R.id.buttonPower, 3);
		// Frequency row 0 is 50 Hz, as the reopened screen shows.
		pickRow(screen, R.id.buttonFrequency, 0);
		assertEquals(null, ok(screen, "230"));
		screen = launch(tapSetupButton(setup, R.id.nominal_power_button));
		assertEquals(screen.getString(R.string.Three_ph_Wye) + " / 50 Hz / 230", shown(screen));
		screen.finish();
		setup.findViewById(R.id.slideHandle_LiveButton).performClick();
		pickAction(setup.getString(R.string.Meter));
		MeterActivity meter = launch(nextStarted(setup));
		// Waits until the first meter entry's RMS voltage is within 1 V of the written 230 V.
		waitFor(() -> Math.abs(OhcoParser.m_MeterData[0].RMSVolt - 230) < 1);
		// onPause is protected in Activity, so it is called through reflection to pause the Meter
		// before restore writes to the unit.
		ReflectionHelpers.callInstanceMethod(meter, "onPause");
		meter.finish();
		restore(setup);
	}

	@Test
	public void voltageOutsideFortyToOneMillionGetsTheMessage() {
		SetupActivity setup = setupConnectedTo("Recorder 2");
		NominalPowerActivity screen = launch(tapSetupButton(setup, R.id.nominal_power_button));
		String message = screen.getString(R.string.Please_enter_a_number_between_40_and_1000000_);
		// 39.9 and 1000000.5 lie just outside the range, while 40 and 1000000 are its inclusive
		// ends; an accepted value closes the screen, so the last check opens it again.
		assertEquals(message, ok(screen, "39.9"));
		assertEquals(message, ok(screen, "1000000.5"));
		assertEquals(null, ok(screen, "40"));
		assertEquals(null, ok(launch(tapSetupButton(setup, R.id.nominal_power_button)), "1000000"));
		// The upper limit written through the screen ends up in CHaraldDoc.m_NomVoltage.
		assertEquals(1000000, CHaraldDoc.m_NomVoltage, 0);
		restore(setup);
	}

	@Test
	public void everyPowerTypeIsWrittenAsItsDeviceCodeAndShownBack() {
		SetupActivity setup = setupConnectedTo("Recorder 2");
		// Device code for each row in NAMES order; the codes do not follow the row order, for
		// example row 1, Single_ph_IT_No_Neutral, is written as 4 and row 3, Three_ph_Wye, as 1,
		// and 8 does not occur.
		int[] codes = { 0, 4, 3, 1, 2, 5, 6, 7, 9, 10 };
		for (int row = 0; row < codes.length; row++) {
			NominalPowerActivity screen = launch(tapSetupButton(setup, R.id.nominal_power_button));
			pickRow(screen, R.id.buttonPower, row);
			assertEquals(null, ok(screen, "480"));
			assertEquals(codes[row], CHaraldDoc.m_PowerType);
			screen = launch(tapSetupButton(setup, R.id.nominal_power_button));
			assertEquals(screen.getString(NAMES[row]), ((TextView) screen.findViewById(R.id.textTextPower)).getText().toString());
			screen.finish();
		}
		restore(setup);
	}
}
