package com.syrirel.live_dataActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Scope, Harmonics and Trend opened from the app's start with no analyser connected. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveScreensOfflineTest {

	private Activity start(Activity from, Class<? extends Activity> expected) throws Exception {
		Intent next = null;
		for (int i = 0; i < 40 && next == null; i++) {
			next = shadowOf(from).getNextStartedActivity();
			if (next == null) Thread.sleep(100);
		}
		assertNotNull(next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	private Activity openFromLiveMenu(String title, Class<? extends Activity> screen) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt(SplashScreenActivity.Selected_Language, 0).commit();
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Activity main = start(splash, MainActivity.class);
		main.findViewById(R.id.slideHandle_LiveButton).performClick();
		ViewGroup tracks = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.tracks);
		for (int i = 0; i < tracks.getChildCount(); i++) {
			View item = tracks.getChildAt(i);
			if (((TextView) item.findViewById(R.id.title)).getText().toString().equals(title)) item.performClick();
		}
		Activity activity = start(main, screen);
		ShadowLooper.idleMainLooper();
		View v = activity.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("target/" + screen.getSimpleName() + "-offline.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return activity;
	}

	@Test
	public void scopeOpensFromLiveMenu() throws Exception {
		openFromLiveMenu("Scope", ScopeActivity.class);
	}

	@Test
	public void harmonicsOpensFromLiveMenu() throws Exception {
		openFromLiveMenu("Harmonics", HarmonicsActivity.class);
	}

	@Test
	public void trendOpensFromLiveMenu() throws Exception {
		Activity trend = openFromLiveMenu("Trend", TrendActivity.class);
		assertEquals("V", ((TextView) trend.findViewById(R.id.VorA)).getText().toString());
	}
}
