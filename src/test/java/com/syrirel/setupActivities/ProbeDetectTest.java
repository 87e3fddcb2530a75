package com.syrirel.setupActivities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

import com.syrirel.live_dataActivities.R;

public class ProbeDetectTest extends ConnectedSetupPath {

	private static String shown(ProbeDetectActivity screen) {
		int[] labels = { R.id.IA_txt, R.id.IB_txt, R.id.IC_txt, R.id.IN_txt, R.id.IG_txt };
		int[] fields = { R.id.editTextA, R.id.editTextB, R.id.editTextC, R.id.editTextN, R.id.editTextG };
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < labels.length; i++)
			s.append(((TextView) screen.findViewById(labels[i])).getText()).append('=').append(((TextView) screen.findViewById(fields[i])).getText()).append(';');
		return s.toString();
	}

	@Test
	public void offlineScreenNamesTheFiveCurrentInputs() {
		ProbeDetectActivity screen = launch(tapSetupButton(openSetup(startApp(0)), R.id.probe_detect_button));
		assertEquals("L1=;L2=;L3=;N=;G=;", shown(screen));
	}

	@Test
	public void connectedScreenShowsEachInputsProbe() {
		ProbeDetectActivity screen = launch(tapSetupButton(setupConnectedTo("Recorder 2"), R.id.probe_detect_button));
		// Probe names arrive after the screen opens, so the test waits until the G field, the last
		// in the list, has text.
		waitFor(() -> ((TextView) screen.findViewById(R.id.editTextG)).getText().length() > 0);
		String split = screen.getString(R.string.Zero_5_100A_Split_Core_3585R);
		// L1 through N carry the split core probe; G has no identified probe and shows the 5 A
		// default text.
		assertEquals("L1=" + split + ";L2=" + split + ";L3=" + split + ";N=" + split + ";G=" + screen.getString(R.string.Unidentified_CT_Defaults_to_5A) + ";",
				shown(screen));
	}
}
