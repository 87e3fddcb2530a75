package com.syrirel.toolsActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.syrirel.setupActivities.SetupPath.settle;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoCommonHeader;
import com.syrirel.bluetooth.OhcoCommonHeader.OHCO_TIMESTAMP;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.live_dataActivities.R;
import com.syrirel.stub.Analyser;
import com.syrirel.view_logic.VerticalSeekBar;

import java.util.Locale;

/** The Tools jobs from the app's start, against the stand-in's units. */
public class ToolsJobsTest extends ToolsSteps {

	static float size(Activity im) {
		return Float.parseFloat(text(im, R.id.memory_size_edit));
	}

	/** From the app's start, connected to the unit: Menu > Tools > Internal memory, once its summary is shown. */
	static InternalMemoryActivity internalMemory(String unit) {
		Activity home = connectedHome(unit);
		tools(home, "showInternalMemory");
		InternalMemoryActivity im = next(home);
		// The summary's record times reach the date fields in the first frame drawn after it.
		waitDrawn(im, () -> !InternalMemoryActivity.im_progressDialog.isShowing()
				&& !text(im, R.id.memory_size_edit).isEmpty() && !text(im, R.id.from_date).startsWith("00"));
		return im;
	}

	/** Summary, plot, then a range chosen with the start and stop flags: each time the unit sends the range's size. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void internalMemory() {
		InternalMemoryActivity im = internalMemory("Recorder 1");
		String from = text(im, R.id.from_date) + text(im, R.id.from_hour) + text(im, R.id.from_min);
		String to = text(im, R.id.To_date) + text(im, R.id.To_hour) + text(im, R.id.To_min);
		assertNotEquals(from, to);
		float whole = size(im);
		assertEquals(OhcoParser.m_InuseSize / 1000f, whole, 0.01f);
		View plot = ((ViewGroup) im.findViewById(R.id.rect_arrow)).getChildAt(0);
		Bitmap b = Bitmap.createBitmap(plot.getWidth(), plot.getHeight(), Bitmap.Config.ARGB_8888);
		plot.draw(new Canvas(b));
		int red = 0;
		for (int y = 0; y < 500; y++)
			if (Color.red(b.getPixel(300, y)) > 200 && Color.green(b.getPixel(300, y)) < 150)
				red++;
		assertTrue("phase 2 RMS drawn", red > 0);

		View flags = ((ViewGroup) im.findViewById(R.id.rect1)).getChildAt(0);
		drag(flags, 20, 300, 490);
		waitDrawn(im, () -> size(im) < whole);
		assertNotEquals(from, text(im, R.id.from_date) + text(im, R.id.from_hour) + text(im, R.id.from_min));
		assertEquals(whole / 2, size(im), whole / 20);
		float half = size(im);
		drag(flags, 570, 450, 40);
		waitDrawn(im, () -> size(im) < half);
		assertNotEquals(to, text(im, R.id.To_date) + text(im, R.id.To_hour) + text(im, R.id.To_min)+"|"+text(im, R.id.from_meridiem)+"|"+text(im, R.id.To_meridiem)+"|"+text(im, R.id.from_sec));
		// The unit is picked again, is slow and then out of reach, and the screen is gone before it answers: no outcome shows on it.
		Analyser.dropLink(UNIT1);
		try {
			synchronized (Analyser.class) {
				pickUnit(im, "Recorder 1");
				ShadowInstrumentation.getInstrumentation().callActivityOnPause(im);
				ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(im);
			}
			settle();
			assertNotEquals("Remote Device Not Responding", lastMessage());
		} finally {
			Analyser.restoreLink(UNIT1);
		}
	}

	/** The start flag halves the range; Write to SD under a new name; the unit's card then lists the file at the range's size. */
	@Test
	public void writeRangeToSd() {
		InternalMemoryActivity im = internalMemory("Recorder 1");
		float whole = size(im);
		drag(((ViewGroup) im.findViewById(R.id.rect1)).getChildAt(0), 20, 300, 490);
		waitDrawn(im, () -> size(im) < whole);
		long minutes = minute(InternalMemoryActivity.getTime(false)) - minute(InternalMemoryActivity.getTime(true));
		clickTarget(im.getWindow().getDecorView(), "writeToSD");
		SdMemoryActivity save = next(im);
		waitFor(() -> save.findViewById(R.id.Save_filename).getVisibility() == View.VISIBLE);
		assertEquals(save.getString(R.string.Save_As_), text(save, R.id.file_type));
		// Recorder 1 keeps a 1.024 kB sample a minute; the unit gives the size in kB, shown in MB.
		float megabytes = Float.parseFloat(text(save, R.id.textSize));
		assertEquals(minutes * 1.024f / 1000, megabytes, 0.002f);
		((EditText) save.findViewById(R.id.Save_filename)).setText("feeder one");
		save.findViewById(R.id.Ok_btn).performClick();
		SDWriteDialogActivity write = next(save);
		waitFor(() -> write.getString(R.string.Download_Complete).equals(lastMessage()));
		press(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(write.isFinishing());
		tools(im, "showSdMemory");
		SdMemoryActivity list = next(im);
		waitFor(() -> text(list, R.id.file1).length() > 0);
		int row = rowOf(list, "feeder one.odn");
		// The list gives a file under 1 MB in kB.
		assertEquals(megabytes * 1000, Float.parseFloat(text(list, SIZES[row])), 1.5f);
		assertFalse(text(list, DATES[row]).isEmpty());
		// A write screen destroyed (turned) while it downloads shows no outcome on the screen that is gone.
		Robolectric.buildActivity(SDWriteDialogActivity.class).create().destroy();
		settle();
		assertNotEquals(im.getString(R.string.Download_Complete), lastMessage());
	}

	/** The minute of a From or To time, as the screen's own getTime reads it from its boxes. */
	static long minute(OhcoCommonHeader.CTime t) {
		return java.time.LocalDate.of(t.nYear, t.nMonth, t.nDay).toEpochDay() * 1440 + t.nHour * 60 + t.nMin;
	}

	/** Eight files on Recorder 2's card, as the unit itself writes them. */
	static void eightFiles() {
		OhcoCommonHeader h = new OhcoCommonHeader();
		OHCO_TIMESTAMP from = h.new OHCO_TIMESTAMP(), to = h.new OHCO_TIMESTAMP();
		long now = (System.currentTimeMillis() + 11644473600000L) * 10000;
		to.high = now >>> 32;
		to.low = now & 0xFFFFFFFFL;
		for (int i = 1; i <= 8; i++) {
			long start = now - i * 3600L * 10000000L;
			from.high = start >>> 32;
			from.low = start & 0xFFFFFFFFL;
			Analyser.sendDownloadData(UNIT2, from, to, "site " + i + ".odn");
		}
	}

	/** Files with dates and sizes and the free space; the seek bar scrolls; a deleted file leaves the list, opened again from its top, also when another user held the unit; no card, the app says so. */
	@Test
	public void sdMemory() {
		eightFiles();
		Activity home = connectedHome("Recorder 2");
		tools(home, "showSdMemory");
		SdMemoryActivity sd = next(home);
		waitFor(() -> text(sd, R.id.file1).length() > 0);
		assertEquals("site 1.odn", text(sd, R.id.file1));
		assertEquals("site 7.odn", text(sd, R.id.file7));
		assertFalse(text(sd, R.id.size1).isEmpty());
		assertFalse(text(sd, R.id.date1).isEmpty());
		assertEquals(String.format(Locale.US, "%4.2f", OhcoParser.m_Free / 1000f), text(sd, R.id.sd_freespace));
		VerticalSeekBar bar = (VerticalSeekBar) sd.findViewById(R.id.SeekBar01);
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, bar.getHeight() - bar.getPaddingBottom() - (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom()) * 39 / 40f, 0));
		assertEquals("site 2.odn", text(sd, R.id.file1));
		assertEquals("site 8.odn", text(sd, R.id.file7));
		clickTarget(sd.findViewById(R.id.file3), "thirdFileName");
		clickTarget(sd.getWindow().getDecorView(), "deleteFile");
		waitFor(() -> !text(sd, R.id.file3).equals("site 4.odn"));
		assertEquals(-1, rowOf(sd, "site 4.odn"));
		assertEquals("site 5.odn", text(sd, R.id.file3));
		sd.findViewById(R.id.Cancel_btn).performClick();
		tools(home, "showSdMemory");
		SdMemoryActivity again = next(home);
		waitFor(() -> text(again, R.id.file1).length() > 0);
		assertEquals("site 1.odn", text(again, R.id.file1));
		// Held by another user: the app names them, and Yes takes the unit over and deletes the file.
		Analyser.setInUse(UNIT2, "Bob");
		try {
			clickTarget(again.findViewById(R.id.file1), "firstFileName");
			clickTarget(again.getWindow().getDecorView(), "deleteFile");
			waitForInUseBy(again, "Bob");
			press(DialogInterface.BUTTON_POSITIVE);
		} finally {
			Analyser.setInUse(UNIT2, null);
		}
		again.findViewById(R.id.Cancel_btn).performClick();
		tools(home, "showSdMemory");
		SdMemoryActivity after = next(home);
		waitFor(() -> text(after, R.id.file1).length() > 0);
		assertEquals("site 2.odn", text(after, R.id.file1));
		after.findViewById(R.id.Cancel_btn).performClick();
		Analyser.setSdCard(UNIT2, false);
		try {
			tools(home, "showSdMemory");
			SdMemoryActivity none = next(home);
			waitFor(() -> none.getString(R.string.No_SD_card_Inserted).equals(lastMessage()));
		} finally {
			Analyser.setSdCard(UNIT2, true);
		}
	}

	/** Menu > Tools > Erase memory on the screen, once its summary is shown. */
	static EraseMemoryActivity eraseMemory(Activity screen) {
		tools(screen, "showEraseMemory");
		EraseMemoryActivity erase = next(screen);
		waitDrawn(erase, () -> !EraseMemoryActivity.er_progressDialog.isShowing() && !text(erase, R.id.memory_size_edit).isEmpty());
		return erase;
	}

	/** The summary shows the record; "erase all" on a unit another user holds, not taken over, leaves it; "erase all", confirmed, empties it; opened again, the summary shows it empty. */
	@Test
	public void eraseMemory() {
		Activity home = connectedHome("Recorder 2");
		EraseMemoryActivity erase = eraseMemory(home);
		assertTrue(Float.parseFloat(text(erase, R.id.memory_size_edit)) > 0);
		// Held by another user and not taken over: nothing is erased, the size stays.
		String size = text(erase, R.id.memory_size_edit);
		Analyser.setInUse(UNIT2, "Bob");
		try {
			clickTarget(erase.getWindow().getDecorView(), "eraseInternalMemory");
			press(DialogInterface.BUTTON_POSITIVE);
			waitForInUseBy(erase, "Bob");
			press(DialogInterface.BUTTON_NEGATIVE);
		} finally {
			Analyser.setInUse(UNIT2, null);
		}
		assertEquals(size, text(erase, R.id.memory_size_edit));
		clickTarget(erase.getWindow().getDecorView(), "eraseInternalMemory");
		assertEquals(erase.getString(R.string.Are_you_sure), lastMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> !EraseMemoryActivity.erasealldialog.isShowing());
		erase.closeActivity(null);
		EraseMemoryActivity again = eraseMemory(erase);
		assertEquals(0, Float.parseFloat(text(again, R.id.memory_size_edit)), 0.001f);
	}

	/** Opened while another user holds the unit: the screen asks once, however often it is drawn; Yes takes the unit over and ends with the summary shown. */
	@Test
	public void eraseScreenOnAUnitInUse() {
		Activity home = connectedHome("Recorder 2");
		Analyser.setInUse(UNIT2, "Bob");
		try {
			tools(home, "showEraseMemory");
			EraseMemoryActivity erase = next(home);
			waitForInUseBy(erase, "Bob");
			int shown = ShadowDialog.getShownDialogs().size();
			render(erase.getWindow().getDecorView());
			render(erase.getWindow().getDecorView());
			assertEquals(shown, ShadowDialog.getShownDialogs().size());
			press(DialogInterface.BUTTON_POSITIVE);
			waitDrawn(erase, () -> !EraseMemoryActivity.er_progressDialog.isShowing() && !text(erase, R.id.memory_size_edit).isEmpty());
		} finally {
			Analyser.setInUse(UNIT2, null);
		}
	}

	/** Held by another user, the app names them and asks; free and confirmed, the unit locks and shuts down; the app shows it disconnected, and it answers no search until started again. */
	@Test
	public void shutDown() {
		Activity home = connectedHome("Recorder 2");
		try {
			// Held by another user: the app names them and asks whether to take the unit over.
			Analyser.setInUse(UNIT2, "Bob");
			tools(home, "showShutDown");
			press(DialogInterface.BUTTON_POSITIVE);
			waitForInUseBy(home, "Bob");
			press(DialogInterface.BUTTON_NEGATIVE);
			Analyser.setInUse(UNIT2, null);
			tools(home, "showShutDown");
			assertEquals(Html.fromHtml(home.getString(R.string.Are_you_sure_you_want_to_shut_down_this_1750)).toString(), lastMessage());
			press(DialogInterface.BUTTON_POSITIVE);
			waitFor(() -> !Macros.deviceconnected);
			assertTrue(Macros.Shutdown_received);
			assertEquals("", text(home, R.id.spinner_edit));
			pickUnit(home, "Recorder 2");
			long until = System.currentTimeMillis() + 2000;
			waitFor(() -> System.currentTimeMillis() > until);
			assertFalse(Macros.deviceconnected);
		} finally {
			Analyser.setInUse(UNIT2, null);
			Analyser.startAgain(UNIT2);
		}
		pickUnit(home, "Recorder 2");
		waitFor(() -> Macros.deviceconnected);
	}

	/** Recorder 2: its card holds the browsing files, its record is the one erased. */
	static final String UNIT1 = "00:80:40:00:00:01", UNIT2 = "00:80:40:00:00:02";

	static final int[] FILES = { R.id.file1, R.id.file2, R.id.file3, R.id.file4, R.id.file5, R.id.file6, R.id.file7 };
	static final int[] DATES = { R.id.date1, R.id.date2, R.id.date3, R.id.date4, R.id.date5, R.id.date6, R.id.date7 };
	static final int[] SIZES = { R.id.size1, R.id.size2, R.id.size3, R.id.size4, R.id.size5, R.id.size6, R.id.size7 };

	/** The row of the SD list showing the file, or -1. */
	static int rowOf(Activity list, String name) {
		for (int i = 0; i < FILES.length; i++)
			if (text(list, FILES[i]).equals(name))
				return i;
		return -1;
	}
}
