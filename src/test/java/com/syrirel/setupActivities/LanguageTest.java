/*
 * Drives the language screen from first run and from setup. A language and a phase naming are
 * picked and confirmed, and the app restarts through the splash screen into home, whose labels and
 * probe input names must then follow the choice. The last test checks that each saved language
 * index loads its own Cancel string.
 */
package com.syrirel.setupActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.syrirel.live_dataActivities.MainActivity;
import com.syrirel.live_dataActivities.R;
import com.syrirel.live_dataActivities.SplashScreenActivity;

public class LanguageTest extends ConnectedSetupPath {

	/** Picks a language and a phase naming, confirms the restart, and returns the home screen the app restarts into. */
	private static Activity choose(Activity language, int languageButton, int phaseButton) {
		language.findViewById(languageButton).performClick();
		language.findViewById(phaseButton).performClick();
		language.findViewById(R.id.Ok_btn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity splash = launch(nextStarted(language));
		assertTrue(splash instanceof SplashScreenActivity);
		// A touch-down on the splash screen moves on to home; the event's other fields are zero.
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Activity home = launch(nextStarted(splash));
		assertTrue(home instanceof MainActivity);
		return home;
	}

	private static String probeLabels(Activity home) {
		// Reads the naming from the probe screen's first and third input labels, so "L1 L3" and "A
		// C" tell the two namings apart.
		ProbeDetectActivity probes = launch(tapSetupButton(openSetup(home), R.id.probe_detect_button));
		return ((TextView) probes.findViewById(R.id.IA_txt)).getText() + " " + ((TextView) probes.findViewById(R.id.IC_txt)).getText();
	}

	@Test
	public void firstRunChoiceRestartsInThatLanguageAndNaming() {
		Activity home = choose(startApp(-1), R.id.Deutsch_radio_button, R.id.phase_radio_button2);
		assertEquals("Bitte wählen", ((TextView) home.findViewById(R.id.spinner_edit)).getHint().toString());
		assertEquals("L1 L3", probeLabels(home));
	}

	@Test
	public void choiceFromSetupRestartsInThatLanguageAndNaming() {
		Activity language = launch(tapSetupButton(openSetup(startApp(0)), R.id.language_button));
		Activity home = choose(language, R.id.Pyccknn_radio_button, R.id.phase_radio_button1);
		assertEquals("Меню", ((TextView) home.findViewById(R.id.slideHandle_MenuButton)).getText().toString());
		assertEquals("A C", probeLabels(home));
	}

	@Test
	public void eachSavedLanguageLoadsItsStrings() {
		// Indexed by the saved language passed to startApp: indexes 0 and 1 both give "Cancel",
		// and each index up to 7 has an entry.
		String[] cancel = { "Cancel", "Cancel", "Abbrechen", "Annuler", "Cancelar", "取消", "Annulla", "Отмена" };
		for (int language = 0; language < cancel.length; language++)
			assertEquals(cancel[language], startApp(language).getString(R.string.Cancel));
	}
}
