package com.syrirel.setupActivities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

import com.syrirel.live_dataActivities.R;

public class ProbeDetectTest extends SetupPath {

	private static String text(ProbeDetectActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void offlineScreenNamesTheFiveCurrentInputs() {
		ProbeDetectActivity screen = launch(tapSetupButton(openSetup(startApp(0)), R.id.probe_detect_button));
		assertEquals("L1 L2 L3 N G", text(screen, R.id.IA_txt) + " " + text(screen, R.id.IB_txt) + " " + text(screen, R.id.IC_txt)
				+ " " + text(screen, R.id.IN_txt) + " " + text(screen, R.id.IG_txt));
		assertEquals("", text(screen, R.id.editTextA));
	}
}
