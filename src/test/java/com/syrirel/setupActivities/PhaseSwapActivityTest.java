package com.syrirel.setupActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.syrirel.AppTestBase;
import com.syrirel.bluetooth.Macros;
import com.syrirel.live_dataActivities.R;

public class PhaseSwapActivityTest extends AppTestBase {

	/** As Setup starts it offline, with no extras (SetupActivity:1254). */
	private static PhaseSwapActivity open() {
		Macros.deviceconnected = false;
		return launch(new Intent(RuntimeEnvironment.getApplication(), PhaseSwapActivity.class));
	}

	@After
	public void disconnect() {
		Macros.deviceconnected = false;
	}

	/** Opened offline it shows the unswapped defaults, and OK only says "not connected" and closes. */
	@Test
	public void opensOfflineAndOkReportsNotConnected() {
		PhaseSwapActivity swap = open();
		// Each input on its own phase: row 7 (second current input) shows the second phase.
		Spinner second = (Spinner) swap.findViewById(R.id.spinner7);
		assertEquals(1, second.getSelectedItemPosition());
		assertEquals(((TextView) swap.findViewById(R.id.spnr7)).getText().toString(), second.getSelectedItem());
		swap.findViewById(R.id.Ok_btn).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(swap.getString(R.string.Remote_device_not_connected), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(swap.isFinishing());
	}

	/** Two voltage inputs on the same phase are refused before anything is sent. */
	@Test
	public void samePhaseTwiceIsRejected() {
		PhaseSwapActivity swap = open();
		Macros.deviceconnected = true;
		((Spinner) swap.findViewById(R.id.spinner2)).setSelection(0);
		swap.findViewById(R.id.Ok_btn).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(swap.getString(R.string.Invalid_Phase_Mapping), shadowOf(d).getMessage().toString());
		assertFalse(swap.isFinishing());
	}
}
