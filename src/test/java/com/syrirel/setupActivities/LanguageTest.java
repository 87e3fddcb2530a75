package com.syrirel.setupActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.syrirel.AppTestBase;
import com.syrirel.live_dataActivities.MainActivity;
import com.syrirel.live_dataActivities.R;
import com.syrirel.live_dataActivities.SplashScreenActivity;

public class LanguageTest extends AppTestBase {

	@Test
	public void firstRunChoiceRestartsInThatLanguage() {
		Activity language = startApp(-1);
		language.findViewById(R.id.Deutsch_radio_button).performClick();
		language.findViewById(R.id.phase_radio_button2).performClick();
		language.findViewById(R.id.Ok_btn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity splash = launch(nextStarted(language));
		assertTrue(splash instanceof SplashScreenActivity);
		splash.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		Activity home = launch(nextStarted(splash));
		assertTrue(home instanceof MainActivity);
		assertEquals("Bitte wählen", ((EditText) home.findViewById(R.id.spinner_edit)).getHint().toString());
		assertEquals("Bitte wählen", home.getString(R.string.Select_Your_Choice));
	}

	@Test
	public void savedLanguageLoadsItsStringsAtStart() {
		Activity home = startApp(2);
		assertEquals("Bitte wählen", home.getString(R.string.Select_Your_Choice));
	}
}
