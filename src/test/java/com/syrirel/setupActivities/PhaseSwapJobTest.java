/*
 * Writes a phase mapping and a current inversion through unit 1's phase swap screen, then reopens
 * the screen to read them back. shown encodes the ten spinner rows as digits and the five
 * inversion boxes as 'i' or '-', and set writes a mapping string the same way and expects the
 * screen to close.
 */
package com.syrirel.setupActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;

import com.syrirel.live_dataActivities.R;

public class PhaseSwapJobTest extends ConnectedSetupPath {

	private static final int[] ROWS = { R.id.spinner1, R.id.spinner2, R.id.spinner3, R.id.spinner4, R.id.spinner5,
			R.id.spinner6, R.id.spinner7, R.id.spinner8, R.id.spinner9, R.id.spinner10 };
	private static final int[] INVERT = { R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4, R.id.checkBox5 };

	/** The phase each input row shows, then the inverted current inputs. */
	private static String shown(PhaseSwapActivity screen) {
		StringBuilder s = new StringBuilder();
		for (int row : ROWS)
			s.append(((Spinner) screen.findViewById(row)).getSelectedItemPosition());
		s.append(' ');
		for (int box : INVERT)
			s.append(((CheckBox) screen.findViewById(box)).isChecked() ? 'i' : '-');
		return s.toString();
	}

	private static void set(PhaseSwapActivity screen, String mapping, boolean invertFirst) {
		for (int i = 0; i < ROWS.length; i++)
			((Spinner) screen.findViewById(ROWS[i])).setSelection(mapping.charAt(i) - '0');
		((CheckBox) screen.findViewById(INVERT[0])).setChecked(invertFirst);
		assertNull(pressOk(screen));
	}

	@Test
	public void writtenMappingAndPolarityAreShownAgain() {
		SetupActivity setup = setupConnectedTo("Recorder 1");
		PhaseSwapActivity screen = launch(tapSetupButton(setup, R.id.phase_swap_button));
		// Unit 1 starts with both groups of five rows mapped 0 to 4 and no current input inverted.
		assertEquals("0123401234 -----", shown(screen));
		// Two voltage inputs on one phase are refused before anything is sent.
		((Spinner) screen.findViewById(R.id.spinner2)).setSelection(0);
		assertEquals(screen.getString(R.string.Invalid_Phase_Mapping), pressOk(screen));
		assertFalse(screen.isFinishing());
		set(screen, "1023401234", true);
		screen = launch(tapSetupButton(setup, R.id.phase_swap_button));
		assertEquals("1023401234 i----", shown(screen));
		set(screen, "0123401234", false);
	}
}
