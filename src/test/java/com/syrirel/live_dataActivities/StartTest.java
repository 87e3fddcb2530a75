/*
 * Checks where the app goes on start: with no saved language (-1) the first screen is the language
 * choice, and with language 0 saved it is the home screen, whose device spinner starts with a
 * prompt row and then a search row.
 */
package com.syrirel.live_dataActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;

import org.junit.Test;

import com.syrirel.AppTestBase;
import com.syrirel.setupActivities.LanguageActivity;

public class StartTest extends AppTestBase {

	@Test
	public void firstRunLeadsToLanguageScreen() {
		Activity next = startApp(-1);
		assertTrue(next instanceof LanguageActivity);
	}

	@Test
	public void savedLanguageLeadsToHomeWithSpinnerRows() {
		Activity home = startApp(0);
		assertTrue(home instanceof MainActivity);
		Spinner spinner = (Spinner) home.findViewById(R.id.spinner);
		assertEquals(home.getString(R.string.Select_Your_Choice), spinner.getAdapter().getItem(0));
		assertEquals(home.getString(R.string.Search_New_Devices___), spinner.getAdapter().getItem(1));
	}
}
