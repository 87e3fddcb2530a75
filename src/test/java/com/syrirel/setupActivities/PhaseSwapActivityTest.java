package com.syrirel.setupActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.syrirel.bluetooth.Macros;
import com.syrirel.live_dataActivities.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PhaseSwapActivityTest {

	@After
	public void disconnect() {
		Macros.deviceconnected = false;
	}

	/** Setup opens the screen offline: it shows the unswapped defaults, and OK only says "not connected". */
	@Test
	public void opensOfflineAndOkReportsNotConnected() {
		PhaseSwapActivity a = Robolectric.buildActivity(PhaseSwapActivity.class).setup().get();
		assertEquals("B", ((TextView) a.findViewById(R.id.spnr7)).getText().toString());
		assertEquals(1, ((Spinner) a.findViewById(R.id.spinner7)).getSelectedItemPosition());
		a.findViewById(R.id.Ok_btn).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.Remote_device_not_connected), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	/** Two voltage inputs on the same phase are refused before anything is sent. */
	@Test
	public void samePhaseTwiceIsRejected() {
		PhaseSwapActivity a = Robolectric.buildActivity(PhaseSwapActivity.class).setup().get();
		Macros.deviceconnected = true;
		((Spinner) a.findViewById(R.id.spinner2)).setSelection(0);
		a.findViewById(R.id.Ok_btn).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.Invalid_Phase_Mapping), shadowOf(d).getMessage().toString());
		assertFalse(a.isFinishing());
	}
}
