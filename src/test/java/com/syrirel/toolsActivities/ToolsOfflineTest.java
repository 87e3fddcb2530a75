/*
 * Drives the app from its start with no analyser connected into the Tools entries, using the Menu
 * and Tools dialog steps of ToolsSteps, and checks that each job needing the unit stops at the
 * Remote_device_not_connected prompt. Internal memory and Erase open their screens first and the
 * prompt comes from a button there. SD memory shows the prompt before its screen, and Shut down
 * shows it straight from the Tools dialog.
 */
package com.syrirel.toolsActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.syrirel.live_dataActivities.R;
import com.syrirel.view_logic.DrawAnnotation;
import com.syrirel.view_logic.TouchFlag;

/** The Tools screens opened from the app's start with no analyser connected. */
public class ToolsOfflineTest extends ToolsSteps {

	@Test
	public void internalMemoryShowsPlotAndAsksForAConnection() {
		Activity home = startApp(0);
		tools(home, "showInternalMemory");
		InternalMemoryActivity im = launch(nextStarted(home));
		// The plot area is built even without data: its first child is the touch flag view, and
		// the arrow strip holds the annotation drawing.
		assertTrue(((ViewGroup) im.findViewById(R.id.rect1)).getChildAt(0) instanceof TouchFlag);
		assertTrue(((ViewGroup) im.findViewById(R.id.rect_arrow)).getChildAt(0) instanceof DrawAnnotation);
		assertEquals(im.getString(R.string.Remote_device_not_connected), lastMessage());
		// Write to SD says the same, again after Back closed its popup.
		clickTarget(im.getWindow().getDecorView(), "writeToSD");
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(im.getString(R.string.Remote_device_not_connected), lastMessage());
		// Cancelling stands for Back, and idle lets the dismissal run before the second click.
		// assertNotSame then shows that the second click built a new popup.
		first.cancel();
		idle();
		clickTarget(im.getWindow().getDecorView(), "writeToSD");
		assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void sdMemoryOpensAfterTheNoticeAndDeleteAsksForAConnection() {
		Activity home = startApp(0);
		tools(home, "showSdMemory");
		assertEquals(home.getString(R.string.Remote_device_not_connected), lastMessage());
		press(DialogInterface.BUTTON_NEUTRAL);
		// The SD memory screen is looked for only after the notice's neutral button has been
		// pressed.
		SdMemoryActivity sd = launch(nextStarted(home));
		clickTarget(sd.getWindow().getDecorView(), "deleteFile");
		assertEquals(sd.getString(R.string.Remote_device_not_connected), lastMessage());
	}

	@Test
	public void eraseAllAsksForAConnection() {
		Activity home = startApp(0);
		tools(home, "showEraseMemory");
		EraseMemoryActivity erase = launch(nextStarted(home));
		clickTarget(erase.getWindow().getDecorView(), "eraseInternalMemory");
		assertEquals(erase.getString(R.string.Remote_device_not_connected), lastMessage());
	}

	@Test
	public void shutDownAsksForAConnection() {
		Activity home = startApp(0);
		tools(home, "showShutDown");
		assertEquals(home.getString(R.string.Remote_device_not_connected), lastMessage());
	}
}
