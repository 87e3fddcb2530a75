/*
 * Checks rules the live screens rest on: a delta unit's labels from the first update, the limits
 * of the phasor scales, and the state left when a unit stops answering while a screen closes.
 */
package com.syrirel.live_dataActivities;

import static com.syrirel.live_dataActivities.LiveSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;

import org.junit.Test;

import com.syrirel.AppTestBase;
import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.view_logic.GraphCtrl;
import com.syrirel.stub.Analyser;

/** Rules the live screens rest on: wiring in the readings, scale bounds, a unit that stops answering. */
public class LiveRulesTest extends AppTestBase {

	@Test
	public void deltaUnitReadsLineToLineFromTheFirstUpdate() {
		MainActivity home = connect("Recorder 2");
		Drawn meter = draw(home, R.id.Meter_rect);
		// Drawn with no run: connect's first update already carries line-to-line readings, because
		// fresh reset the previous wiring.
		assertTrue(meter.texts.toString(), meter.texts.contains("480.1 V"));
		assertTrue(meter.texts.contains("L1L2"));
		assertTrue(meter.texts.contains(home.getString(R.string.Three_ph_Delta)));
	}

	@Test
	public void phasorZoomStopsAtItsBounds() {
		PhasorActivity phasor = open(connect("Recorder 1"), R.id.Phasor_rect);
		run(1500);
		draw(phasor, R.id.rect2);
		for (int i = 0; i < 12; i++) {
			phasor.findViewById(R.id.vup).performClick();
			phasor.findViewById(R.id.Aup).performClick();
		}
		// Twelve voltage raises reach the voltage bound, which sits at -0.9 times the nominal
		// voltage.
		assertEquals(-0.9f * OhcoParser.m_NomVoltage, Macros.VRangeScale, 0.01f);
		float probeMax = GraphCtrl.getProbeMax(), most = Macros.ARangeScale;
		for (int i = 0; i < 30; i++)
			phasor.findViewById(R.id.Aup).performClick();
		// Thirty more current raises bring ARangeScale below its value after twelve, yet it must
		// stay above minus the probe maximum. One more raise leaves it unchanged, so it is at its
		// bound.
		assertTrue(probeMax + Macros.ARangeScale > 0);
		assertTrue(Macros.ARangeScale < most);
		float bound = Macros.ARangeScale;
		phasor.findViewById(R.id.Aup).performClick();
		assertEquals(bound, Macros.ARangeScale, 0f);
	}

	@Test
	public void leavingALiveScreenWhenTheUnitNoLongerAnswers() {
		MainActivity home = connect("Recorder 1");
		MeterActivity meter = open(home, R.id.Meter_rect);
		run(1500);
		Analyser.dropLink(LiveJobsTest.WYE);
		try {
			meter.onBackPressed();
			new Instrumentation().callActivityOnPause(meter);
			// Leaving while the link is down shows the not-responding message and marks the unit
			// disconnected; home then does not restart live data.
			assertEquals(meter.getString(R.string.Remote_Device_Not_Responding), lastMessage());
			assertFalse(Macros.deviceconnected);
			new Instrumentation().callActivityOnResume(home);
			run(1500);
			assertFalse(MainActivity.doRun && Macros.deviceconnected);
		} finally {
			Analyser.restoreLink(LiveJobsTest.WYE);
		}
	}
}
