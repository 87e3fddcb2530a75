package com.syrirel.live_dataActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;

import com.syrirel.AppTestBase;
import com.syrirel.bluetooth.Macros;

public class ConnectionTest extends AppTestBase {

	@Test
	public void searchListsTheUnitsWithProtectedOnesMarked() {
		Activity home = startApp(0);
		List<String> rows = search(home);
		assertTrue(rows.toString(), rows.contains("Recorder 1"));
		assertTrue(rows.toString(), rows.contains("Recorder 2"));
		assertTrue(rows.toString(), rows.contains("*Recorder 3"));
	}

	@Test
	public void connectShowsTheUnitInTheHeader() {
		Activity home = connectedHome("Recorder 1");
		waitFor(() -> !MainActivity.progressDialog.isShowing());
		assertEquals("Recorder 1", ((EditText) home.findViewById(R.id.spinner_edit)).getText().toString());
	}
}
