/*
 * Exercises the live-data screens against a connected unit: connect starts the app afresh and
 * connects, and open taps a view and launches the screen it started. run advances the looper so
 * readings arrive, and draw records the texts and bitmaps a panel draws. Assertions compare those
 * drawn texts, the started intents, dialog messages and the shared Macros and MainActivity flags.
 * NativeL2Cap's livebtRead and receivedLength tell whether the link still carries data: 0 bytes
 * read means live data stopped, and -1 means the link is closed.
 */
package com.syrirel.live_dataActivities;

import static com.syrirel.live_dataActivities.LiveSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;

import com.syrirel.AppTestBase;
import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.Macros;
import com.syrirel.jni.l2cap.NativeL2Cap;
import com.syrirel.setupActivities.HelpActivity;
import com.syrirel.setupActivities.SetupActivity;
import com.syrirel.stub.Analyser;

/** The live-data jobs, from the app's start, connected to a stand-in analyser. */
public class LiveJobsTest extends AppTestBase {

	/**
	 * Address of the unit listed as Recorder 1, whose meter shows wye wiring; Analyser.setInUse
	 * marks it as held by another user.
	 */
	static final String WYE = "00:80:40:00:00:01";

	@Test
	public void homeShowsLiveVoltagesFrequencyAndWiring() {
		MainActivity home = connect("Recorder 1");
		assertEquals("Recorder 1", ((EditText) home.findViewById(R.id.spinner_edit)).getText().toString());
		run(1500);
		Drawn meter = draw(home, R.id.Meter_rect);
		assertTrue(meter.texts.toString(), meter.texts.contains("120.0 V"));
		assertTrue(meter.texts.contains("L1N"));
		assertTrue(meter.texts.contains("60.0"));
		assertTrue(meter.texts.contains(home.getString(R.string.Three_ph_Wye)));
		assertTrue(draw(home, R.id.Phasor_rect).texts.contains("L2N"));
	}

	@Test
	public void vaButtonShowsCurrentsThenVoltagesAgain() {
		// The same button id toggles: from home it opens CurrentActivity, and from there it opens
		// MainActivity again.
		CurrentActivity current = open(connect("Recorder 1"), R.id.image_VA_phase_selection);
		run(1500);
		Drawn meter = draw(current, R.id.Meter_rect);
		assertTrue(meter.texts.toString(), meter.texts.contains("40.1 A"));
		assertTrue(meter.texts.contains("L1"));
		assertTrue(draw(current, R.id.Phasor_rect).texts.contains("L3"));
		MainActivity home = open(current, R.id.image_VA_phase_selection);
		run(1500);
		List<String> again = draw(home, R.id.Meter_rect).texts;
		assertTrue(again.toString(), again.contains("120.0 V") && again.contains("60.0"));
	}

	@Test
	public void meterTableShowsReadingsAndInductiveMarksThenBackRestartsHome() {
		MainActivity home = connect("Recorder 1");
		MeterActivity meter = open(home, R.id.Meter_rect);
		run(1500);
		Drawn table = draw(meter, R.id.rect1);
		for (String s : new String[] { "L1N", "120.0", "176.5", "1.5", "40.1", "4.3", "0.9" })
			assertTrue(s + " in " + table.texts, table.texts.contains(s));
		// Three bitmaps, in draw order: the power-factor mark and the red and blue inductive
		// marks.
		assertEquals(3, table.images.size());
		assertEquals(R.drawable.pf_induct, shadowOf(table.images.get(0)).getCreatedFromResId());
		assertEquals(R.drawable.induct_red, shadowOf(table.images.get(1)).getCreatedFromResId());
		assertEquals(R.drawable.induct_blue, shadowOf(table.images.get(2)).getCreatedFromResId());
		meter.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(meter).getResultCode());
		// Pausing the meter after Back, then 1.1 s, should leave the link open but quiet: a read
		// returns 0 bytes rather than -1.
		new Instrumentation().callActivityOnPause(meter);
		run(1100);
		NativeL2Cap bt = new NativeL2Cap();
		bt.livebtRead();
		assertEquals("live data stopped", 0, bt.receivedLength());
		// Resuming home restarts live data, so its readings are drawn again.
		new Instrumentation().callActivityOnResume(home);
		run(1500);
		assertTrue(Macros.deviceconnected && MainActivity.doRun);
		assertTrue(draw(home, R.id.Meter_rect).texts.contains("120.0 V"));
	}

	/**
	 * Distance from (300, 300), the point the test takes as the phasor centre, to where label was
	 * first drawn; for a label at (300, 200) it is 100. The label must have been drawn, or at()
	 * indexes -1 and throws.
	 */
	static float radius(Drawn phasors, String label) {
		float[] at = phasors.at(label);
		return (float) Math.hypot(at[0] - 300, at[1] - 300);
	}

	@Test
	public void phasorsListReadingsAndScaleButtonsResizeArrows() {
		PhasorActivity phasor = open(connect("Recorder 1"), R.id.Phasor_rect);
		run(1500);
		Drawn before = draw(phasor, R.id.rect2);
		Drawn list = draw(phasor, R.id.rect3);
		for (String s : new String[] { "L1N", "120.0", "0.0", "240.0", "L1", "40.0", "334.2" })
			assertTrue(s + " in " + list.texts, list.texts.contains(s));
		phasor.findViewById(R.id.vup).performClick();
		phasor.findViewById(R.id.Aup).performClick();
		Drawn zoomed = draw(phasor, R.id.rect2);
		// Raising both scales lengthens both arrows; lowering them again restores each length
		// within half a pixel.
		assertTrue(radius(zoomed, "L1N") > radius(before, "L1N"));
		assertTrue(radius(zoomed, "L1") > radius(before, "L1"));
		phasor.findViewById(R.id.vdwn).performClick();
		phasor.findViewById(R.id.Adwn).performClick();
		Drawn back = draw(phasor, R.id.rect2);
		assertEquals(radius(before, "L1N"), radius(back, "L1N"), 0.5);
		assertEquals(radius(before, "L1"), radius(back, "L1"), 0.5);
	}

	@Test
	public void phaseDialogNamesDeltaPhasesAndTheChoiceIsWhatTheMeterDraws() {
		MeterActivity meter = open(connect("Recorder 2"), R.id.Meter_rect);
		run(1500);
		// Recorder 2 is delta-wired, so the meter labels its second voltage L2L3 and the dialog
		// names it the same.
		assertTrue(draw(meter, R.id.rect1).texts.contains("L2L3"));
		meter.findViewById(R.id.image_VA_phase_selection).performClick();
		assertEquals("L2L3", ((TextView) dialog().findViewById(R.id.text2)).getText().toString());
		CheckBox l2l3 = (CheckBox) dialog().findViewById(R.id.checkBox2);
		assertTrue(l2l3.isChecked());
		l2l3.performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		Drawn table = draw(meter, R.id.rect1);
		assertFalse(table.texts.contains("L2L3"));
		assertTrue(table.texts.contains("L3L1"));
		// With a default of true, false can only come from the stored preference: unchecking L2L3
		// and pressing OK both hides it and saves the choice.
		assertFalse(MainActivity.prefs.getBoolean(FPVConstants.PREF_CHK_V2, true));
	}

	@Test
	public void quickActionsOpenScreensAndToolsAndExitClosesTheLink() {
		MeterActivity meter = open(connect("Recorder 1"), R.id.Meter_rect);
		run(1500);
		// Each quick action is found by its title in the popup the handle opens; Scope and Setup
		// only start intents here.
		quickAction(meter, R.id.slideHandle_LiveButton, R.string.Scope);
		assertEquals(ScopeActivity.class.getName(), nextStarted(meter).getComponent().getClassName());
		quickAction(meter, R.id.slideHandle_MenuButton, R.string.A_1750_Setup);
		assertEquals(SetupActivity.class.getName(), nextStarted(meter).getComponent().getClassName());
		quickAction(meter, R.id.slideHandle_MenuButton, R.string.Tools);
		// Tools opens a dialog rather than a screen, and it must offer the shutdown entry.
		assertNotNull(withText(dialog().getWindow().getDecorView(), meter.getString(R.string.A_1750_Shut_Down___)));
		dialog().dismiss();
		quickAction(meter, R.id.slideHandle_MenuButton, R.string.Exit);
		assertEquals(meter.getString(R.string.Are_you_sure_to_exit_Power_View), lastMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(meter.isFinishing());
		// Confirming Exit finishes the screen and returns to the start state with no unit
		// connected. It also closes the link, so the read gives -1.
		assertTrue(Macros.Application_start && !Macros.deviceconnected);
		NativeL2Cap bt = new NativeL2Cap();
		bt.livebtRead();
		assertEquals("link closed", -1, bt.receivedLength());
	}

	@Test
	public void snapshotRestartsLiveDataAndAUnitInUseAsksFirst() {
		MeterActivity meter = open(connect("Recorder 1"), R.id.Meter_rect);
		run(1500);
		meter.findViewById(R.id.image_snapshot).performClick();
		assertEquals(meter.getString(R.string.Snapshot_Acquired), lastMessage());
		press(DialogInterface.BUTTON_NEUTRAL);
		run(1500);
		assertFalse(dialog().isShowing());
		assertTrue(MainActivity.doRun && Macros.deviceconnected);
		Analyser.setInUse(WYE, "Alice");
		try {
			meter.findViewById(R.id.image_snapshot).performClick();
			// With the unit held by another user, the snapshot's neutral press leads to the in-use
			// question naming that user; Yes takes the unit over and live data resumes.
			press(DialogInterface.BUTTON_NEUTRAL);
			run(1500);
			assertTrue(lastMessage(), lastMessage().startsWith(meter.getString(R.string.The_Recorder_is_being_used_by) + " Alice"));
			press(DialogInterface.BUTTON_POSITIVE);
			run(1500);
			assertTrue(MainActivity.doRun && Macros.deviceconnected);
		} finally {
			Analyser.setInUse(WYE, null);
		}
	}

	@Test
	public void helpShowsFirmwareVersionsAndSerialThenOkReturnsToTheOpener() {
		MeterActivity meter = open(connect("Recorder 1"), R.id.Meter_rect);
		HelpActivity help = open(meter, R.id.image_help);
		// The extra names the opener, and OK on the help screen returns there.
		assertEquals("MeterActivity", help.getIntent().getStringExtra("HelpActivity"));
		run(1000);
		Drawn table = draw(help, R.id.rect1);
		assertTrue(table.texts.toString(), table.texts.contains("3.02"));
		assertTrue(table.texts.toString().contains("SN-000001"));
		help.findViewById(R.id.Okbtn).performClick();
		assertEquals(MeterActivity.class.getName(), nextStarted(help).getComponent().getClassName());
	}
}
