package com.syrirel.annotationActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.syrirel.AppTestBase;
import com.syrirel.bluetooth.CHaraldDoc;
import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoCommonHeader.FlagLink;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.live_dataActivities.MainActivity;
import com.syrirel.live_dataActivities.R;
import com.syrirel.stub.Analyser;
import com.syrirel.toolsActivities.InternalMemoryActivity;
import com.syrirel.toolsActivities.ToolsSteps;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AnnotationJobsTest extends AppTestBase {

	private static final String UNIT_2 = "00:80:40:00:00:02";

	/** From the app's start: search on the home screen, footer Annotate, then the annotation screen's own connect. */
	static AnnotationActivity connectedAnnotation(String unit) {
		Activity home = startApp(0);
		search(home);
		// The home spinner may still list the units of an earlier test while this search runs.
		waitFor(() -> MainActivity.device_count > 0);
		home.findViewById(R.id.image_annotation).performClick();
		AnnotationActivity annot = launch(nextStarted(home));
		pickUnit(annot, unit);
		waitFor(() -> Macros.deviceconnected && !AnnotationActivity.AnprogressDialog.isShowing());
		assertEquals(unit, ((EditText) annot.findViewById(R.id.spinner_edit)).getText().toString());
		return annot;
	}

	/** Messages of the alert dialogs showing now (progress dialogs and the spinner's list aside). */
	static List<String> popups() {
		List<String> out = new ArrayList<String>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)
					&& shadowOf((AlertDialog) d).getMessage() != null && shadowOf((AlertDialog) d).getMessage().length() > 0)
				out.add(shadowOf((AlertDialog) d).getMessage().toString());
		return out;
	}

	/** Menu > Tools > Internal memory on the annotation screen; its spinner pick connects and reads the summary. */
	static String flagsInInternalMemory(AnnotationActivity annot, String unit) {
		ToolsSteps.tools(annot, "showInternalMemory");
		InternalMemoryActivity im = launch(nextStarted(annot));
		pickUnit(im, unit);
		waitFor(() -> !InternalMemoryActivity.im_progressDialog.isShowing());
		StringBuilder types = new StringBuilder();
		for (FlagLink f = OhcoParser.AnnotPtr; f != null; f = f.link)
			types.append(f.AnnotationType).append(' ');
		return types.toString().trim();
	}

	private static void mark(AnnotationActivity annot, int view, int type) {
		annot.findViewById(view).performClick();
		idle();
		waitFor(() -> !AnnotationActivity.AnprogressDialog.isShowing());
		assertEquals(type, CHaraldDoc.AnnotationType);
	}

	/** Start and stop marks go to the unit; Internal memory's summary then lists them as its last flags. */
	@Test
	public void startAndStopMarks() {
		AnnotationActivity annot = connectedAnnotation("Recorder 1");
		mark(annot, R.id.starttext, FPVConstants.OHCO_TTYP_ANN_START);
		mark(annot, R.id.stoptext, FPVConstants.OHCO_TTYP_ANN_STOP);
		assertEquals("[]", popups().toString());
		assertFalse(annot.isFinishing());
		assertTrue(flagsInInternalMemory(annot, "Recorder 1").endsWith("31 32"));
	}

	/** Another user holds the unit: the app names them and asks; Yes takes the unit over and writes the mark. */
	@Test
	public void stopMarkOnAUnitInUse() {
		AnnotationActivity annot = connectedAnnotation("Recorder 2");
		Analyser.setInUse(UNIT_2, "Alice");
		annot.findViewById(R.id.stoptext).performClick();
		waitFor(() -> !popups().isEmpty());
		assertTrue(popups().toString(), popups().get(0).startsWith(annot.getString(R.string.The_Recorder_is_being_used_by) + " Alice"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		waitFor(() -> !AnnotationActivity.AnprogressDialog.isShowing());
		assertEquals("[]", popups().toString());
		assertTrue(flagsInInternalMemory(annot, "Recorder 2").endsWith("32"));
	}

	/** A typed note goes to the unit as a text annotation (33) and the insert screen closes. */
	@Test
	public void textNote() {
		AnnotationActivity annot = connectedAnnotation("Recorder 2");
		annot.findViewById(R.id.inserttext).performClick();
		InsertTextActivity text = launch(nextStarted(annot));
		((EditText) text.findViewById(R.id.insert_data)).setText("breaker tripped");
		text.insertText(null);
		waitFor(text::isFinishing);
		assertEquals(FPVConstants.OHCO_TTYP_ANN_TEXT, CHaraldDoc.AnnotationType);
		assertEquals("breaker tripped", InsertTextActivity.text);
		assertEquals("[]", popups().toString());
		assertTrue(flagsInInternalMemory(annot, "Recorder 2").endsWith("33"));
	}

	/** Taps the browser's row of the named file or folder. */
	static void clickRow(FileBrowseActivity browser, String name) {
		ListView list = browser.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (((File) list.getItemAtPosition(i)).getName().equals(name)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** Browse, pick a file: its name comes back to the insert screen and goes to the unit as a file annotation (34). */
	@Test
	public void fileNote() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "site");
		folder.mkdirs();
		new File(folder, "feeder.jpg").createNewFile();
		AnnotationActivity annot = connectedAnnotation("Recorder 1");
		annot.findViewById(R.id.filetext).performClick();
		InsertFileActivity insert = launch(nextStarted(annot));
		insert.showBrowser(null);
		FileBrowseActivity browser = launch(nextStarted(insert));
		clickRow(browser, "site");
		clickRow(browser, "feeder.jpg");
		InsertFileActivity back = launch(nextStarted(browser));
		assertEquals("feeder.jpg", ((EditText) back.findViewById(R.id.insert_file_name)).getText().toString());
		back.insertText(null);
		waitFor(back::isFinishing);
		assertEquals(FPVConstants.OHCO_TTYP_ANN_FILE, CHaraldDoc.AnnotationType);
		assertEquals("feeder.jpg", InsertFileActivity.fileText);
		assertEquals("[]", popups().toString());
		assertTrue(flagsInInternalMemory(annot, "Recorder 1").endsWith("34"));
	}

	/** OK with the note or the file name empty: the app's message, nothing is sent and the screen stays. */
	@Test
	public void emptyNoteAndFileNameAreRefused() {
		AnnotationActivity annot = connectedAnnotation("Recorder 1");
		CHaraldDoc.AnnotationType = 0;
		annot.findViewById(R.id.inserttext).performClick();
		InsertTextActivity text = launch(nextStarted(annot));
		text.insertText(null);
		assertRefused(text);
		text.finish();
		annot.findViewById(R.id.filetext).performClick();
		InsertFileActivity file = launch(nextStarted(annot));
		file.insertText(null);
		assertRefused(file);
	}

	private static void assertRefused(Activity screen) {
		idle();
		assertEquals("[" + screen.getString(R.string.Strings_cannot_be_Empty) + "]", popups().toString());
		assertEquals(0, CHaraldDoc.AnnotationType);
		assertFalse(screen.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	/**
	 * The unit stops answering at OK: the app's message shows on the insert screen, which stays open
	 * until OK; that OK reopens the one-message gate, so the next message (here, not connected) shows.
	 */
	private static void noAnswer(AnnotationActivity annot, Activity insert, Runnable ok) {
		Analyser.dropLink(UNIT_2);
		try {
			ok.run();
			waitFor(() -> insert.isFinishing() || !popups().isEmpty());
		} finally {
			Analyser.restoreLink(UNIT_2);
		}
		assertEquals("[" + insert.getString(R.string.Remote_Device_Not_Responding) + "]", popups().toString());
		assertFalse(insert.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		insert.finish();
		annot.findViewById(R.id.inserttext).performClick();
		idle();
		assertEquals("[" + insert.getString(R.string.Remote_device_not_connected) + "]", popups().toString());
	}

	@Test
	public void textNoteToAUnitThatDoesNotAnswer() {
		AnnotationActivity annot = connectedAnnotation("Recorder 2");
		annot.findViewById(R.id.inserttext).performClick();
		InsertTextActivity text = launch(nextStarted(annot));
		((EditText) text.findViewById(R.id.insert_data)).setText("no answer");
		noAnswer(annot, text, () -> text.insertText(null));
	}

	@Test
	public void fileNoteToAUnitThatDoesNotAnswer() {
		AnnotationActivity annot = connectedAnnotation("Recorder 2");
		annot.findViewById(R.id.filetext).performClick();
		InsertFileActivity file = launch(nextStarted(annot));
		((EditText) file.findViewById(R.id.insert_file_name)).setText("photo.jpg");
		noAnswer(annot, file, () -> file.insertText(null));
	}
}
