/*
 * Tests of the volts/current ratio screen, opened through tapSetupButton from a Setup connected
 * with setupConnectedTo. shown reads each label and its field into one string for comparison. ok
 * types one field and presses OK. Tests that write to Recorder 2 finish by calling restore, which
 * sets every ratio back to 1 for later tests.
 */
package com.syrirel.setupActivities;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.live_dataActivities.R;

public class VoltsCurrentRatioTest extends ConnectedSetupPath {

	/**
	 * LABELS and FIELDS are parallel: label i names field i, and shown pairs them by index, so the
	 * two orders must match.
	 */
	private static final int[] LABELS = { R.id.VA_txt, R.id.VB_txt, R.id.VC_txt, R.id.VN_txt, R.id.IA_txt, R.id.IB_txt, R.id.IC_txt, R.id.IN_txt, R.id.IG_txt };
	private static final int[] FIELDS = { R.id.edit_AN, R.id.edit_BN, R.id.edit_CN, R.id.edit_NG, R.id.editA, R.id.editB, R.id.editC, R.id.editN, R.id.editG };

	private static String shown(VoltsCurrentRatioActivity screen) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < FIELDS.length; i++)
			s.append(((TextView) screen.findViewById(LABELS[i])).getText()).append('=').append(((EditText) screen.findViewById(FIELDS[i])).getText()).append(' ');
		// trim drops the space appended after the last pair.
		return s.toString().trim();
	}

	/** Types a value in one field, presses OK and returns the app's message, or null when the screen closed after writing. */
	private static String ok(VoltsCurrentRatioActivity screen, int field, String value) {
		((EditText) screen.findViewById(field)).setText(value);
		return pressOk(screen);
	}

	/** Writes every ratio back to 1, as the unit had them at the start. */
	private static void restore(SetupActivity setup) {
		VoltsCurrentRatioActivity screen = launch(tapSetupButton(setup, R.id.volts_current_ratio_button));
		for (int field : FIELDS)
			((EditText) screen.findViewById(field)).setText("1");
		// Every field is set to 1 before OK; null means the screen wrote the values and closed.
		assertEquals(null, ok(screen, R.id.edit_AN, "1"));
	}

	@Test
	public void offlineOkTellsNoUnitIsConnected() {
		VoltsCurrentRatioActivity screen = launch(tapSetupButton(openSetup(startApp(0)), R.id.volts_current_ratio_button));
		// Without a unit, OK reports that none is connected.
		assertEquals(screen.getString(R.string.Remote_device_not_connected), pressOk(screen));
	}

	@Test
	public void writtenRatiosAreShownAgain() {
		SetupActivity setup = setupConnectedTo("Recorder 2");
		VoltsCurrentRatioActivity screen = launch(tapSetupButton(setup, R.id.volts_current_ratio_button));
		// Recorder 2 starts with every ratio at 1, shown with one decimal.
		assertEquals("L1L2=1.0 L2L3=1.0 L3L1=1.0 NG=1.0 L1=1.0 L2=1.0 L3=1.0 N=1.0 G=1.0", shown(screen));
		((EditText) screen.findViewById(R.id.edit_AN)).setText("2.5");
		// Two fields change in one write: L1L2 to 2.5 and G to 600.
		assertEquals(null, ok(screen, R.id.editG, "600"));
		screen = launch(tapSetupButton(setup, R.id.volts_current_ratio_button));
		assertEquals("L1L2=2.5 L2L3=1.0 L3L1=1.0 NG=1.0 L1=1.0 L2=1.0 L3=1.0 N=1.0 G=600.0", shown(screen));
		// The ground voltage ratio follows the first voltage ratio.
		assertEquals(2.5, OhcoParser.m_Vscale[4], 0);
		// The reopened screen is closed first, because restore opens a fresh one.
		screen.finish();
		restore(setup);
	}

	@Test
	public void ratioOutsideOneToOneHundredThousandGetsTheMessage() {
		SetupActivity setup = setupConnectedTo("Recorder 2");
		VoltsCurrentRatioActivity screen = launch(tapSetupButton(setup, R.id.volts_current_ratio_button));
		String message = screen.getString(R.string.Please_enter_a_number_between_1_and_100000);
		// 0.99, just under 1, and 100000.5, just over 100000, get the range message, while an
		// empty field gets a different one.
		assertEquals(message, ok(screen, R.id.edit_NG, "0.99"));
		assertEquals(message, ok(screen, R.id.editN, "100000.5"));
		assertEquals(screen.getString(R.string.Enter_a_number), ok(screen, R.id.editN, ""));
		((EditText) screen.findViewById(R.id.edit_NG)).setText("1");
		// 100000 itself is accepted, so the upper bound is inclusive; edit_NG was reset to 1
		// first, as the 0.99 still in it would fail again.
		assertEquals(null, ok(screen, R.id.editN, "100000"));
		restore(setup);
	}
}
