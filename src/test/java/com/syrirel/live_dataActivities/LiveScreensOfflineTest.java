package com.syrirel.live_dataActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.syrirel.AppTestBase;

/** Scope, Harmonics and Trend opened from the home screen's Live menu with no analyser connected. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveScreensOfflineTest extends AppTestBase {

	/** Picks the Live menu row with this title on the given screen and returns the screen it starts. */
	static Activity fromLiveMenu(Activity screen, String title) {
		screen.findViewById(R.id.slideHandle_LiveButton).performClick();
		ViewGroup tracks = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.tracks);
		for (int i = 0; i < tracks.getChildCount(); i++)
			if (((TextView) tracks.getChildAt(i).findViewById(R.id.title)).getText().toString().equals(title))
				tracks.getChildAt(i).performClick();
		return launch(nextStarted(screen));
	}

	/** Writes what the screen shows to target/NAME.png, for a look at it. */
	static void screenshot(Activity activity, String name) throws Exception {
		View v = activity.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void scopeHarmonicsAndTrendOpenFromLiveMenu() throws Exception {
		Activity home = startApp(0);
		Activity scope = fromLiveMenu(home, "Scope");
		assertTrue(scope instanceof ScopeActivity);
		screenshot(scope, "scope-offline");
		Activity harmonics = fromLiveMenu(scope, "Harmonics");
		assertTrue(harmonics instanceof HarmonicsActivity);
		screenshot(harmonics, "harmonics-offline");
		Activity trend = fromLiveMenu(harmonics, "Trend");
		assertTrue(trend instanceof TrendActivity);
		assertEquals("V", ((TextView) trend.findViewById(R.id.VorA)).getText().toString());
		screenshot(trend, "trend-offline");
	}
}
