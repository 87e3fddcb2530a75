package com.syrirel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.syrirel.live_dataActivities.SplashScreenActivity;

/**
 * Shared steps of the job tests: start the app from its launcher as the phone would, and follow the
 * screens it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** Starts SplashScreenActivity, with a saved language unless it is -1, and returns the screen it leads to. */
	public static Activity startApp(int language) {
		if (language >= 0)
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putInt(SplashScreenActivity.Selected_Language, language).commit();
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		return launch(nextStarted(splash));
	}

	/** Waits for the intent the activity starts next, running the main looper meanwhile. */
	public static Intent nextStarted(Activity activity) {
		long end = SystemClock.uptimeMillis() + 5000;
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) == null) {
			idle();
			if (SystemClock.uptimeMillis() > end)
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

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
