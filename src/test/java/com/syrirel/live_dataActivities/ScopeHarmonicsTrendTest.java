package com.syrirel.live_dataActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.syrirel.AppTestBase;
import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;

/**
 * Scope, Harmonics and Trend against the analyser stand-in: each is opened from the Live menu, then
 * connected from its own header spinner to unit 1 (3-phase wye, 120 V, 60 Hz, 100 A probes at 40 A).
 */
public class ScopeHarmonicsTrendTest extends AppTestBase {

	/** Opens the screen from the Live menu; the screen left is paused, as the phone does. */
	static Activity fromLiveMenu(Activity from, int title) {
		LiveSteps.quickAction(from, R.id.slideHandle_LiveButton, title);
		Intent next = nextStarted(from);
		new Instrumentation().callActivityOnPause(from);
		Activity screen = launch(next);
		// The phone draws a screen as it opens; that first draw loads GraphCtrl, whose parser clears
		// the parser's shared live data, so it must come before the data does.
		render(screen.getWindow().getDecorView());
		return screen;
	}

	/** Runs the main looper for this much time on its clock. */
	static void run(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void screenshot(Activity screen, String name) throws Exception {
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			render(screen.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** As in a new app process (the power type seen last) with the stand-in's link closed. */
	@Before
	public void newProcess() {
		new NativeL2Cap().closesoc();
		LiveSteps.fresh();
	}

	/**
	 * From the app's start, with unit 1 saved by an earlier search (notes.txt): the screen from the
	 * Live menu, then unit 1 from the screen's own header spinner.
	 */
	static Activity connectedFromStart(int title) throws Exception {
		try (FileOutputStream notes = RuntimeEnvironment.getApplication().openFileOutput(FPVConstants.NOTES, Context.MODE_PRIVATE)) {
			notes.write("Recorder 1\r\n00:80:40:00:00:01\r\n0\r\n".getBytes());
		}
		BluetoothAdapter.getDefaultAdapter().enable();
		Activity screen = fromLiveMenu(startApp(0), title);
		pickUnit(screen, "Recorder 1");
		waitFor(() -> Macros.deviceconnected);
		run(2500);
		return screen;
	}

	/** Leaving the screen (pause) stops the analyser's live data; then the app is left through Exit. */
	static void assertLeavingStopsLiveData(Activity screen) {
		new Instrumentation().callActivityOnPause(screen);
		run(2500);
		NativeL2Cap link = new NativeL2Cap();
		link.livebtRead();
		assertEquals(0, link.receivedLength());
		assertTrue(Macros.deviceconnected);
		LiveSteps.quickAction(screen, R.id.slideHandle_MenuButton, R.string.Exit);
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(Macros.deviceconnected);
	}

	@Test
	public void scopeShowsWaveformsAndScales() throws Exception {
		Activity scope = connectedFromStart(R.string.Scope);
		double v1 = 0, i1 = 0;
		for (int i = 0; i < 425; i++) {
			v1 = Math.max(v1, OhcoParser.m_PointV1[i].y);
			i1 = Math.max(i1, OhcoParser.m_PointI1[i].y);
		}
		assertEquals(120 * Math.sqrt(2), v1, 10);
		assertTrue(i1 > 40 * Math.sqrt(2) && i1 < 1.2 * 40 * Math.sqrt(2));
		View plot = ((ViewGroup) scope.findViewById(R.id.rect2)).getChildAt(0);
		assertTrue(reds(render(plot)) > 500);
		// Axes: 1.5 x nominal voltage, 0.8 x probe range.
		assertTrue(LiveSteps.draw(scope, R.id.rect2).texts.containsAll(Arrays.asList("180V", "-180V", "80A", "-80A")));
		screenshot(scope, "scope");
		scope.findViewById(R.id.vup).performClick();
		scope.findViewById(R.id.Adwn).performClick();
		run(1500);
		assertTrue(LiveSteps.draw(scope, R.id.rect2).texts.containsAll(Arrays.asList("168V", "90A")));
		// Steps of 12 V (10 % of nominal) stop at the last one that keeps the axis above 0.
		for (int i = 0; i < 20; i++)
			scope.findViewById(R.id.vup).performClick();
		assertTrue(LiveSteps.draw(scope, R.id.rect2).texts.contains("12V"));
		// Phase choice without L2 (voltage and current): no red trace is left.
		scope.findViewById(R.id.image_VA_phase_selection).performClick();
		LiveSteps.dialog().findViewById(R.id.checkBox2).performClick();
		LiveSteps.dialog().findViewById(R.id.checkBox7).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, reds(render(plot)));
		float at60Hz = tenMs(scope);
		assertLeavingStopsLiveData(scope);
		// Recorder 3 (230 V, 50 Hz) through its password: the time axis spreads with the shorter 60 Hz cycle.
		Activity home = startApp(0);
		search(home);
		pickUnit(home, "*Recorder 3");
		Activity password = launch(nextStarted(home));
		((EditText) password.findViewById(R.id.password_edit)).setText("1234");
		password.findViewById(R.id.ok_button).performClick();
		Activity home50Hz = launch(nextStarted(password));
		waitFor(() -> Macros.deviceconnected);
		Activity scope50Hz = fromLiveMenu(home50Hz, R.string.Scope);
		run(2500);
		assertEquals(60f / 50, at60Hz / tenMs(scope50Hz), 0.01);
	}

	/** Pixels between the scope's 10 ms and 20 ms time labels. */
	static float tenMs(Activity scope) {
		LiveSteps.Drawn axis = LiveSteps.draw(scope, R.id.rect3);
		return axis.at("20ms")[0] - axis.at("10ms")[0];
	}

	/** Pixels drawn mostly in red: the L2 voltage and current traces. */
	static int reds(Bitmap b) {
		int n = 0;
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				if (Color.red(b.getPixel(x, y)) > 160 && Color.green(b.getPixel(x, y)) < 100)
					n++;
		return n;
	}

	/** Height in pixels of the tallest bar over the chart's baseline (y 619). */
	static int tallestBar(Activity harmonics) {
		Bitmap chart = render(((ViewGroup) harmonics.findViewById(R.id.rect1)).getChildAt(0));
		int top = 619;
		for (int x = 40; x < 556; x++)
			for (int y = 616; y > 0 && chart.getPixel(x, y) != Color.WHITE; y--)
				top = Math.min(top, y);
		return 619 - top;
	}

	@Test
	public void harmonicsShowPercentOfFundamental() throws Exception {
		Activity harmonics = connectedFromStart(R.string.Harmonics);
		// 10 % full scale over 620 px: the 5th current harmonic, 6 %, is the tallest bar.
		assertEquals(372, tallestBar(harmonics), 3);
		screenshot(harmonics, "harmonics");
		// Trend, opened from here and left again, plots on a frame of its own; the bars here keep their scale.
		Activity trend = fromLiveMenu(harmonics, R.string.Trend);
		trend.onBackPressed();
		new Instrumentation().callActivityOnPause(trend);
		new Instrumentation().callActivityOnResume(harmonics);
		// Off the whole second on which each update of the unit begins.
		run(2300);
		assertEquals(372, tallestBar(harmonics), 3);
		// From the 6th on, the 7th current harmonic, 3 %, is the tallest.
		((SeekBar) harmonics.findViewById(R.id.seek)).setProgress(4);
		run(1500);
		assertEquals(186, tallestBar(harmonics), 3);
		List<String> texts = LiveSteps.draw(harmonics, R.id.rect1).texts;
		assertTrue(texts.contains("6") && !texts.contains("5"));
		// Amps down: the current axis goes to 20 %.
		harmonics.findViewById(R.id.Adwn).performClick();
		assertEquals(93, tallestBar(harmonics), 3);
		assertTrue(LiveSteps.draw(harmonics, R.id.rect1).texts.containsAll(Arrays.asList("10%", "20%")));
		// Without the first voltage, each number still stands under its own harmonic, one channel (5 px) nearer the next.
		LiveSteps.Drawn all = LiveSteps.draw(harmonics, R.id.rect1);
		harmonics.findViewById(R.id.image_VA_phase_selection).performClick();
		LiveSteps.dialog().findViewById(R.id.checkBox1).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		LiveSteps.Drawn fewer = LiveSteps.draw(harmonics, R.id.rect1);
		assertEquals(all.at("7")[0] - all.at("6")[0] - 5, fewer.at("7")[0] - fewer.at("6")[0], 0.5);
		assertLeavingStopsLiveData(harmonics);
	}

	@Test
	public void trendFollowsRmsWithVoltAmpSwitchAndScale() throws Exception {
		Activity trend = connectedFromStart(R.string.Trend);
		View plot = ((ViewGroup) trend.findViewById(R.id.rect2)).getChildAt(0);
		render(plot);
		TextView vOrA = (TextView) trend.findViewById(R.id.VorA);
		assertEquals("V", vOrA.getText().toString());
		assertEquals(120, OhcoParser.pt[4].y, 1);
		trend.findViewById(R.id.vup).performClick();
		render(plot);
		assertEquals(108, OhcoParser.pt[4].y, 1);
		screenshot(trend, "trend");
		trend.findViewById(R.id.image_VA_phase_selection).performClick();
		assertEquals("A", vOrA.getText().toString());
		run(1500);
		render(plot);
		assertEquals(-1, OhcoParser.pt[4].x, 0);
		assertEquals(40, OhcoParser.pt[9].y, 1);
		trend.findViewById(R.id.vup).performClick();
		render(plot);
		assertEquals(30, OhcoParser.pt[9].y, 1);
		// Back to volts: the voltage offset set before is kept apart from the current one.
		trend.findViewById(R.id.image_VA_phase_selection).performClick();
		render(plot);
		assertEquals("V", vOrA.getText().toString());
		assertEquals(108, OhcoParser.pt[4].y, 1);
		assertEquals(-1, OhcoParser.pt[9].x, 0);
		assertLeavingStopsLiveData(trend);
	}
}
