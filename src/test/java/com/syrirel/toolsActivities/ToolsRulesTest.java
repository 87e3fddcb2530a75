/*
 * Checks the rules the Tools jobs enforce on the stub's Recorder 1: the save screen's file-name
 * checks, a card too small for the record, time-picker ranges outside and inside the record, and
 * another user's lock during a write. saveScreen puts two files on the card and keeps the Internal
 * memory screen in im for unitInUseWhileWriting. Stub settings a test changes are put back in
 * finally, because the stub's units are static.
 */
package com.syrirel.toolsActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.syrirel.bluetooth.OhcoCommonHeader;
import com.syrirel.bluetooth.OhcoCommonHeader.OHCO_TIMESTAMP;
import com.syrirel.live_dataActivities.R;
import com.syrirel.stub.Analyser;

/** The rules the Tools jobs rest on: file-name checks, a range outside the record, a unit in use. */
public class ToolsRulesTest extends ToolsSteps {

	static final String UNIT1 = "00:80:40:00:00:01";

	/** Write to SD from Internal memory on Recorder 1, whose card holds "old log.odn" and "Prodn.odn": the save screen. */
	static InternalMemoryActivity im;

	static SdMemoryActivity saveScreen() {
		OhcoCommonHeader h = new OhcoCommonHeader();
		OHCO_TIMESTAMP from = h.new OHCO_TIMESTAMP(), to = h.new OHCO_TIMESTAMP();
		// Timestamps are FILETIME ticks of 100 ns since 1601, and 11644473600000 ms separate that
		// epoch from the Unix one. The start lies 3600 × 10,000,000 ticks, one hour, before now.
		long now = (System.currentTimeMillis() + 11644473600000L) * 10000, start = now - 3600L * 10000000L;
		to.high = now >>> 32;
		to.low = now & 0xFFFFFFFFL;
		from.high = start >>> 32;
		from.low = start & 0xFFFFFFFFL;
		// Each file holds one hour of the record: at the stub's default one-minute interval, about
		// 60 samples of 1024 bytes.
		Analyser.sendDownloadData(UNIT1, from, to, "old log.odn");
		Analyser.sendDownloadData(UNIT1, from, to, "Prodn.odn");
		im = ToolsJobsTest.internalMemory("Recorder 1");
		clickTarget(im.getWindow().getDecorView(), "writeToSD");
		SdMemoryActivity save = next(im);
		waitFor(() -> save.findViewById(R.id.Save_filename).getVisibility() == View.VISIBLE);
		return save;
	}

	static void saveAs(SdMemoryActivity save, String name) {
		((EditText) save.findViewById(R.id.Save_filename)).setText(name);
		save.findViewById(R.id.Ok_btn).performClick();
		idle();
	}

	/** Empty, characters outside letters, digits and space, a name the card already holds: each stops with its prompt. */
	@Test
	public void fileNameChecks() {
		SdMemoryActivity save = saveScreen();
		saveAs(save, "");
		assertEquals(save.getString(R.string.File_Name_is_Empty_Do_you_want_to_Retry), lastMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		// An underscore lies outside letters, digits and space, so this name is refused as
		// invalid.
		saveAs(save, "log_2");
		assertEquals(save.getString(R.string.Invalid_File_Name), lastMessage());
		press(DialogInterface.BUTTON_NEUTRAL);
		// The card holds "old log.odn": the name typed without its extension is still matched, and
		// the prompt puts the name before the question.
		saveAs(save, "old log");
		assertEquals("old log " + save.getString(R.string.s_already_exists_Do_you_want_to_replace_it), lastMessage());
		press(DialogInterface.BUTTON_NEGATIVE);
		saveAs(save, "Prodn");
		assertEquals("Prodn " + save.getString(R.string.s_already_exists_Do_you_want_to_replace_it), lastMessage());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(save.isFinishing());
		assertNull(shadowOf(save).getNextStartedActivity());
	}

	@Test
	public void rangeLargerThanTheFreeSpaceIsNotOfferedForSaving() {
		Analyser.setSdCapacity(UNIT1, 1 << 20);   // 1 MB, under the day's 1.47 MB record
		try {
			// The stub starts the record 86400 s before the host time, so it spans 1440 one-minute
			// samples of 1024 bytes, 1,474,560 bytes, while 1 << 20 is 1,048,576.
			im = ToolsJobsTest.internalMemory("Recorder 1");
			clickTarget(im.getWindow().getDecorView(), "writeToSD");
			SdMemoryActivity save = next(im);
			TextView note = (TextView) save.findViewById(R.id.file_type);
			waitFor(() -> save.getString(R.string.Insufficient_space).equals(note.getText().toString()));
			assertFalse(save.findViewById(R.id.Save_filename).getVisibility() == View.VISIBLE);
		} finally {
			Analyser.setSdCapacity(UNIT1, 512 << 20);
		}
	}

	/** The time pickers: a time outside the record changes nothing; one inside moves the flag and the unit sends the new size. */
	@Test
	public void rangeByTimePickers() {
		InternalMemoryActivity im = ToolsJobsTest.internalMemory("Recorder 1");
		String from = text(im, R.id.from_hour) + text(im, R.id.from_min), to = text(im, R.id.To_hour) + text(im, R.id.To_min);
		float whole = ToolsJobsTest.size(im);
		// A time an hour before the start, or an hour after the end when the start is at hour 0,
		// lies outside the record. The shown times and the size must then stay as they were.
		boolean early = InternalMemoryActivity.from_Hour > 0;
		pick(im, early ? "pickfromtime_scaling" : "pickTotime_scaling",
				early ? InternalMemoryActivity.from_Hour - 1 : InternalMemoryActivity.To_Hour + 1);
		assertEquals(from, text(im, R.id.from_hour) + text(im, R.id.from_min));
		assertEquals(to, text(im, R.id.To_hour) + text(im, R.id.To_min));
		assertEquals(whole, ToolsJobsTest.size(im), 0);
		// Moving one end 6 hours inward takes a quarter off the 24-hour record. The end moves if
		// it is at hour 6 or later, else the start does, so the size should fall to 3/4 of the
		// whole, within 5% of the whole.
		boolean late = InternalMemoryActivity.To_Hour >= 6;
		pick(im, late ? "pickTotime_scaling" : "pickfromtime_scaling",
				late ? InternalMemoryActivity.To_Hour - 6 : InternalMemoryActivity.from_Hour + 6);
		// The size is worked out in the plot's onDraw, so the screen must keep being drawn while
		// waiting.
		waitDrawn(im, () -> ToolsJobsTest.size(im) < whole);
		assertEquals(whole * 3 / 4, ToolsJobsTest.size(im), whole / 20);
		assertFalse((late ? to : from).equals(late ? text(im, R.id.To_hour) + text(im, R.id.To_min)
				: text(im, R.id.from_hour) + text(im, R.id.from_min)));
	}

	private static void pick(InternalMemoryActivity im, String onClick, int hour) {
		clickTarget(im.getWindow().getDecorView(), onClick);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Only the hour changes, and the minute of the end being moved is kept.
		// "pickTotime_scaling" holds no lowercase "from", so it takes To_Minute.
		picker.updateTime(hour, onClick.contains("from") ? InternalMemoryActivity.from_Minute : InternalMemoryActivity.To_Minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Another user holds the unit when the range is written: the app names them and asks; Yes takes it over and writes the file. */
	@Test
	public void unitInUseWhileWriting() {
		SdMemoryActivity save = saveScreen();
		// With this set, the stub's unforced lock request answers status 2 with an error table
		// naming Bob.
		Analyser.setInUse(UNIT1, "Bob");
		try {
			saveAs(save, "taken over");
			SDWriteDialogActivity write = next(save);
			waitFor(() -> lastMessage().startsWith(write.getString(R.string.The_Recorder_is_being_used_by)));
			assertTrue(lastMessage().startsWith(write.getString(R.string.The_Recorder_is_being_used_by) + " Bob"));
			assertTrue(lastMessage().endsWith(write.getString(R.string.Do_you_want_to_disconnect_this_user)));
			press(DialogInterface.BUTTON_POSITIVE);
			waitFor(() -> write.getString(R.string.Download_Complete).equals(lastMessage()));
			press(DialogInterface.BUTTON_NEUTRAL);
		} finally {
			Analyser.setInUse(UNIT1, null);
		}
		tools(im, "showSdMemory");
		SdMemoryActivity list = next(im);
		waitFor(() -> ToolsJobsTest.rowOf(list, "taken over.odn") >= 0);
	}
}
