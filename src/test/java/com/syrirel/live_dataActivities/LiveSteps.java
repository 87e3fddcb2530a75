package com.syrirel.live_dataActivities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.syrirel.AppTestBase;

/** Steps of the live-data tests: taps, menus, dialogs, and what a panel draws. */
class LiveSteps {

	/** From a new start of the app, connected to the named unit of the stand-in, after its first update. */
	static MainActivity connect(String name) {
		new com.syrirel.jni.l2cap.NativeL2Cap().closesoc();
		fresh();
		return (MainActivity) AppTestBase.connectedHome(name);
	}

	/** The home screen of a new start of the app, with no unit connected. */
	static MainActivity home() {
		fresh();
		return (MainActivity) AppTestBase.startApp(0);
	}

	/** The wiring a new process has not seen yet (startApp resets the other flags), so the first update sets the phases. */
	static void fresh() {
		com.syrirel.bluetooth.Macros.prev_power_type = -1;
	}

	/** Runs the main looper for this long, as the app's clock goes on. */
	static void run(long ms) {
		for (long t = 0; t < ms; t += 20) {
			AppTestBase.idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Taps the view, then opens the screen that the tap started, pausing this one first as Android does. */
	static <T extends Activity> T open(Activity from, int id) {
		from.findViewById(id).performClick();
		android.content.Intent next = AppTestBase.nextStarted(from);
		new android.app.Instrumentation().callActivityOnPause(from);
		return AppTestBase.launch(next);
	}

	/** Taps the quick-action entry with this title in the popup the slide handle opened. */
	static void quickAction(Activity activity, int handle, int title) {
		activity.findViewById(handle).performClick();
		ViewGroup tracks = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.tracks);
		for (int i = 0; i < tracks.getChildCount(); i++)
			if (((TextView) tracks.getChildAt(i).findViewById(R.id.title)).getText().equals(activity.getString(title))) {
				tracks.getChildAt(i).performClick();
				AppTestBase.idle();
				return;
			}
		throw new AssertionError("no quick action " + activity.getString(title));
	}

	/** The view under root that shows this text, or null. */
	static View withText(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The texts and images a panel's view draws, with where each text went. */
	static class Drawn extends Canvas {
		final List<String> texts = new ArrayList<>();
		final List<float[]> where = new ArrayList<>();
		final List<Bitmap> images = new ArrayList<>();

		Drawn() {
			super(Bitmap.createBitmap(1024, 800, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
			where.add(new float[] { x, y });
		}

		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			images.add(bitmap);
		}

		float[] at(String text) {
			return where.get(texts.indexOf(text));
		}
	}

	/** Draws the view the screen put into the panel with this id. */
	static Drawn draw(Activity activity, int panel) {
		Drawn canvas = new Drawn();
		((ViewGroup) activity.findViewById(panel)).getChildAt(0).draw(canvas);
		return canvas;
	}
}
