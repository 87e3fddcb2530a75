package com.syrirel.setupActivities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.syrirel.AppTestBase;
import com.syrirel.bluetooth.Macros;
import com.syrirel.live_dataActivities.MainActivity;
import com.syrirel.live_dataActivities.R;
import com.syrirel.stub.Analyser;
import com.syrirel.view_logic.BatteryLow;

/** The way a user reaches the setup screens: Menu quick action, Setup, then a setup button. */
public abstract class SetupPath extends AppTestBase {

	/** Each test starts the app as a new process would: no unit listed or connected, no notice pending. */
	@Before
	public void newProcess() {
		Macros.deviceconnected = false;
		Macros.one_time_error = true;
		Macros.Shutdown_received = false;
		BatteryLow.shutDownLive = false;
		MainActivity.device_count = 0;
	}

	/** Puts a field of a stand-in unit back, whatever a test left there, so later tests find the unit as configured. */
	public static void restoreUnit(String address, String field, Object value) {
		Object unit = ((Map<?, ?>) ReflectionHelpers.getStaticField(Analyser.class, "UNITS")).get(address);
		ReflectionHelpers.setField(unit, field, value);
	}

	/** Taps the quick-action entry with this title in the popup the last tap opened. */
	public static void pickAction(String title) {
		ViewGroup tracks = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tracks);
		for (int i = 0; i < tracks.getChildCount(); i++) {
			View item = tracks.getChildAt(i);
			if (((TextView) item.findViewById(R.id.title)).getText().toString().equals(title)) {
				item.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no quick action " + title);
	}

	/** From a screen with the footer, opens Setup through the Menu quick action. */
	public static SetupActivity openSetup(Activity from) {
		from.findViewById(R.id.slideHandle_MenuButton).performClick();
		pickAction(from.getString(R.string.A_1750_Setup));
		return launch(nextStarted(from));
	}

	/** Taps a setup button and, when no unit is connected, acknowledges the app's notice; returns the started intent. */
	public static Intent tapSetupButton(SetupActivity setup, int button) {
		setup.findViewById(button).performClick();
		idle();
		if (!Macros.deviceconnected) {
			AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals(setup.getString(R.string.Remote_device_not_connected), shadowOf(notice).getMessage());
			press(notice, AlertDialog.BUTTON_NEUTRAL);
		}
		return nextStarted(setup);
	}

	/** Opens Setup from the app's start, searches with Setup's own header spinner and connects the named unit. */
	public static SetupActivity connectedSetup(String shownName) {
		SetupActivity setup = openSetup(startApp(0));
		search(setup);
		pickUnit(setup, shownName);
		if (!shownName.startsWith("*"))
			waitFor(() -> Macros.deviceconnected);
		return setup;
	}

	/** Taps a setup button of a connected Setup and waits until the screen has read the unit. */
	public static <T extends Activity> T openConnected(SetupActivity setup, int button) {
		setup.findViewById(button).performClick();
		T screen = launch(nextStarted(setup));
		settle();
		return screen;
	}

	/** Waits for the screen's message (an alert, not the progress dialog) and gives its text. */
	public static String message() {
		waitFor(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog) && ShadowAlertDialog.getLatestDialog().isShowing());
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
	}

	/** Returns to Setup as a closed screen does, and gives its header text. */
	public static String backTo(SetupActivity setup) {
		ReflectionHelpers.callInstanceMethod(setup, "onPause");
		ReflectionHelpers.callInstanceMethod(setup, "onResume");
		return text(setup, R.id.spinner_edit);
	}

	/** Presses a dialog button; the dialog hands the press to its listener through the main looper. */
	public static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** Runs the main looper until the app's background tasks are done. */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int quiet = 0;
		for (long end = System.currentTimeMillis() + 5000; quiet < 3 && System.currentTimeMillis() < end; pause())
			quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
	}

	private static void pause() {
		idle();
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** The time the clock screen shows, read in GMT (the zone the tests pick), after the dial's redraw. */
	public static long clockTime(ClockActivity clock) {
		((ViewGroup) clock.findViewById(R.id.Analog_clk)).getChildAt(0)
				.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		SimpleDateFormat f = new SimpleDateFormat("M / d / yyyy hh:mm:ss a", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			return f.parse(text(clock, R.id.dateDisplay).replaceAll("\\s+", " ").trim() + " " + text(clock, R.id.hour) + ":"
					+ text(clock, R.id.min) + ":" + text(clock, R.id.sec) + " " + text(clock, R.id.meridiem)).getTime();
		} catch (java.text.ParseException e) {
			throw new AssertionError(e);
		}
	}

	public static void setText(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
		idle();
	}

	/** Picks row i of the measurement description's label spinner. */
	public static void select(Activity a, int i) {
		((Spinner) a.findViewById(R.id.spinner1)).setSelection(i);
		idle();
	}
}
