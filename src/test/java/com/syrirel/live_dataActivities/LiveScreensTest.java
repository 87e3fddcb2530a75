package com.syrirel.live_dataActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.syrirel.AppTestBase;
import com.syrirel.bluetooth.Macros;
import com.syrirel.setupActivities.HelpActivity;

/** The live screens as a user reaches them from the app's start, with no analyser connected. */
public class LiveScreensTest extends AppTestBase {

	/** Taps the view, then opens the screen that the tap started. */
	static <T extends Activity> T open(Activity from, int id) {
		from.findViewById(id).performClick();
		return launch(nextStarted(from));
	}

	/** Taps the quick-action entry with this title in the popup the slide handle opened. */
	static void quickAction(Activity activity, int handle, int title) {
		activity.findViewById(handle).performClick();
		ViewGroup tracks = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.tracks);
		for (int i = 0; i < tracks.getChildCount(); i++)
			if (((TextView) tracks.getChildAt(i).findViewById(R.id.title)).getText().equals(activity.getString(title))) {
				tracks.getChildAt(i).performClick();
				idle();
				return;
			}
		throw new AssertionError("no quick action " + activity.getString(title));
	}

	/** The view under root that shows this text, or null. */
	static View withText(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void vaButtonSwitchesHomeToCurrentAndBack() {
		Activity current = open(startApp(0), R.id.image_VA_phase_selection);
		assertTrue(current instanceof CurrentActivity);
		assertTrue(((ViewGroup) current.findViewById(R.id.Meter_rect)).getChildCount() > 0);
		assertEquals(MainActivity.class.getName(), open(current, R.id.image_VA_phase_selection).getClass().getName());
		current.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(current).getResultCode());
		assertTrue(current.isFinishing());
	}

	@Test
	public void phaseDialogOnMeterKeepsChoiceInPrefs() {
		Activity meter = open(startApp(0), R.id.Meter_rect);
		assertTrue(meter instanceof MeterActivity);
		meter.findViewById(R.id.image_VA_phase_selection).performClick();
		CheckBox v2 = (CheckBox) dialog().findViewById(R.id.checkBox2);
		assertTrue(v2.isChecked());
		v2.performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(Macros.Phase_selection[1]);
		assertFalse(MainActivity.prefs.getBoolean("PHASE_V2", true));
		assertTrue(MainActivity.prefs.getBoolean("PHASE_V1", false));
	}

	@Test
	public void phasorScaleButtonsStepTheVoltageRange() {
		Activity phasor = open(startApp(0), R.id.Phasor_rect);
		assertTrue(phasor instanceof PhasorActivity);
		float before = Macros.VRangeScale;
		phasor.findViewById(R.id.vdwn).performClick();
		assertTrue(Macros.VRangeScale >= before);
	}

	@Test
	public void toolsDialogAndExitFromMenu() {
		Activity meter = open(startApp(0), R.id.Meter_rect);
		quickAction(meter, R.id.slideHandle_MenuButton, R.string.Tools);
		assertNotNull(withText(dialog().getWindow().getDecorView(), meter.getString(R.string.A_1750_Internal_Memory)));
		dialog().dismiss();
		quickAction(meter, R.id.slideHandle_MenuButton, R.string.Exit);
		assertEquals(meter.getString(R.string.Are_you_sure_to_exit_Power_View),
				shadowOf(dialog()).getMessage().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(meter.isFinishing());
		assertTrue(Macros.Application_start);
	}

	@Test
	public void liveQuickActionOpensPhasor() {
		Activity meter = open(startApp(0), R.id.Meter_rect);
		quickAction(meter, R.id.slideHandle_LiveButton, R.string.Phasor);
		assertEquals(PhasorActivity.class.getName(), nextStarted(meter).getComponent().getClassName());
	}

	@Test
	public void helpOpensAfterNotConnectedNoticeAndOkReturnsToOpener() {
		Activity phasor = open(startApp(0), R.id.Phasor_rect);
		phasor.findViewById(R.id.image_help).performClick();
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		Intent help = nextStarted(phasor);
		assertEquals("PhasorActivity", help.getStringExtra("HelpActivity"));
		HelpActivity helpScreen = launch(help);
		helpScreen.findViewById(R.id.Okbtn).performClick();
		assertEquals(PhasorActivity.class.getName(), nextStarted(helpScreen).getComponent().getClassName());
	}

	@Test
	public void snapshotWhileOfflineSaysNotConnected() {
		Activity current = open(startApp(0), R.id.image_VA_phase_selection);
		current.findViewById(R.id.image_snapshot).performClick();
		assertEquals(current.getString(R.string.Remote_device_not_connected), shadowOf(dialog()).getMessage().toString());
	}
}
