package com.syrirel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;
import com.syrirel.live_dataActivities.MainActivity;
import com.syrirel.live_dataActivities.R;
import com.syrirel.live_dataActivities.SplashScreenActivity;
import com.syrirel.stub.Analyser;
import com.syrirel.toolsActivities.InternalMemoryActivity;
import com.syrirel.view_logic.BatteryLow;

/**
 * Shared steps of the job tests: start the app from its launcher as the phone would, and follow the
 * screens it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** Starts SplashScreenActivity, with a saved language unless it is -1, and returns the screen it leads to. */
	public static Activity startApp(int language) {
		// Each test is a new start of the app: the flags that a new process starts with.
		Macros.Application_start = true;
		Macros.deviceconnected = false;
		Macros.one_time_error = true;
		Macros.prev_power_type = -1;
		Macros.Shutdown_received = false;
		BatteryLow.shutDownLive = false;
		MainActivity.device_count = 0;
		// Set by an Internal memory summary and cleared by that screen's next draw, which unlocks the unit.
		InternalMemoryActivity.internalunlock = false;
		new NativeL2Cap().closesoc();
		OhcoParser.m_bResetParser = true;
		OhcoParser.m_BytesRemaining = OhcoParser.m_BytesExtracted = OhcoParser.m_Datasize = OhcoParser.tempDataSize = 0;
		OhcoParser.m_State = 0;
		OhcoParser.m_bUnitNameReceived = false;
		if (language >= 0)
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putInt(SplashScreenActivity.Selected_Language, language).commit();
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		return launch(nextStarted(splash));
	}

	/** What the view shows now (the app's views draw only when asked to under Robolectric). */
	public static Bitmap render(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** Waits for the intent the activity starts next, running the main looper meanwhile. */
	public static Intent nextStarted(Activity activity) {
		long end = System.currentTimeMillis() + 5000;
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) == null) {
			idle();
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no activity started by " + activity);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return next;
	}

	/** Creates, starts and resumes the activity that the intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(cls, intent).setup().get();
			// The screens install a handler that ends the process on any uncaught exception.
			Thread.setDefaultUncaughtExceptionHandler(null);
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets 20 ms pass on the main looper's clock, running what falls due (layout, posted reads, results). */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Runs the main looper until the condition holds, as background tasks post their results. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The text of the screen's view. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The message of the alert dialog shown last. */
	public static String lastMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** Presses a button of the alert dialog shown last and lets its handler run. */
	public static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	/** Picks a row of the screen's header spinner as a user would. */
	public static void pick(Activity screen, int row) {
		((Spinner) screen.findViewById(R.id.spinner)).setSelection(row);
		idle();
	}

	/** The header spinner's "Search New Devices" row, with the phone's Bluetooth on: the stand-in's units answer. */
	public static List<String> search(Activity screen) {
		BluetoothAdapter.getDefaultAdapter().enable();
		pick(screen, 1);
		Dialog searching = ShadowDialog.getLatestDialog();
		Analyser.discover(screen);
		waitFor(() -> !searching.isShowing());
		Spinner spinner = (Spinner) screen.findViewById(R.id.spinner);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < spinner.getCount(); i++)
			rows.add(spinner.getItemAtPosition(i).toString());
		return rows;
	}

	/** Picks the row of the unit whose name the header spinner shows; the app then connects to it. */
	public static void pickUnit(Activity screen, String shownName) {
		Spinner spinner = (Spinner) screen.findViewById(R.id.spinner);
		for (int i = 2; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).toString().equals(shownName)) {
				pick(screen, i);
				return;
			}
		throw new AssertionError(shownName + " not listed");
	}

	/** From the app's start: search, connect to the named unit and wait for its live data. */
	public static Activity connectedHome(String shownName) {
		Activity home = startApp(0);
		search(home);
		pickUnit(home, shownName);
		waitFor(() -> Macros.deviceconnected);
		// A phone draws each update of the home screen before it can be touched; the first connected
		// draw loads GraphCtrl, whose parser clears the parser's shared data (the record's times too).
		render(home.getWindow().getDecorView());
		return home;
	}
}
