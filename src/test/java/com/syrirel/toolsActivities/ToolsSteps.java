package com.syrirel.toolsActivities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowInstrumentation;

import com.syrirel.AppTestBase;
import com.syrirel.live_dataActivities.R;

/** Steps a user takes on the Tools screens: the Menu quick action, the Tools dialog, dialog buttons. */
public abstract class ToolsSteps extends AppTestBase {

	private static final Map<View, Long> lastFrame = new WeakHashMap<View, Long>();

	/**
	 * Robolectric lays screens out but never draws them, and the memory plots do their work in onDraw.
	 * Each screen is drawn in its traversals as on a phone, at most ten times a second of real time
	 * (a later frame is put off, not dropped), since the plots ask for a new frame on every draw.
	 */
	@Before
	public void drawFrames() {
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle saved) {
				final View decor = a.getWindow().getDecorView();
				decor.getViewTreeObserver().addOnPreDrawListener(() -> {
					Long last = lastFrame.get(decor);
					if (last != null && System.nanoTime() - last < 100_000_000L) {
						// Marked drawn, so that the invalidation that puts the frame off is not dropped.
						drawn(decor);
						decor.postInvalidateDelayed(16);
					} else
						frame(decor);
					return true;
				});
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityResumed(Activity a) {
			}

			public void onActivityPaused(Activity a) {
			}

			public void onActivityStopped(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle out) {
			}

			public void onActivityDestroyed(Activity a) {
			}
		});
	}

	/** Draws the window's view now, as the next frame after a touch comes at once on a phone. */
	private static void frame(View decor) {
		if (decor.getWidth() == 0)
			return;
		lastFrame.put(decor, System.nanoTime());
		render(decor);
		drawn(decor);
	}

	/** Marks the window's view drawn, as ViewRootImpl does after a software draw, so later invalidations reach it. */
	private static void drawn(View decor) {
		try {
			Field flags = View.class.getDeclaredField("mPrivateFlags");
			flags.setAccessible(true);
			flags.setInt(decor, flags.getInt(decor) | 0x20);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Runs the main looper until the condition holds, drawing the screen meanwhile: the memory plots
	 * ask for their next frame on every draw, so a phone keeps drawing them.
	 */
	static void waitDrawn(Activity screen, BooleanSupplier condition) {
		View decor = screen.getWindow().getDecorView();
		waitFor(() -> {
			Long last = lastFrame.get(decor);
			if (last == null || System.nanoTime() - last >= 100_000_000L)
				frame(decor);
			return condition.getAsBoolean();
		});
	}

	/** Waits for the prompt saying that the named user holds the unit. */
	static void waitForInUseBy(Activity screen, String user) {
		waitFor(() -> String.valueOf(lastMessage()).startsWith(screen.getString(R.string.The_Recorder_is_being_used_by) + " " + user));
	}

	/** The screen the given one starts next, with the given one paused first as Android does. */
	static <T extends Activity> T next(Activity from) {
		Intent intent = nextStarted(from);
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(from);
		return launch(intent);
	}

	/** A finger put down at (x0, y), moved to x1 and lifted, on the view. */
	static void drag(View v, float x0, float x1, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x0, y);
		touch(v, MotionEvent.ACTION_MOVE, x0, y);
		touch(v, MotionEvent.ACTION_MOVE, x1, y);
		touch(v, MotionEvent.ACTION_UP, x1, y);
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		frame(v.getRootView());
		idle();
	}

	/** Menu > Tools on the given screen, then the Tools dialog's entry that calls the named onClick target. */
	public static void tools(Activity screen, String onClick) {
		screen.findViewById(R.id.slideHandle_MenuButton).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		clickText(menu, screen.getString(R.string.Tools));
		idle();
		clickTarget(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), onClick);
		idle();
	}

	/** Clicks the view of the tree whose android:onClick names the method. */
	static void clickTarget(View root, String method) {
		View v = find(root, method, true);
		if (v == null)
			throw new AssertionError("no view calls " + method);
		v.performClick();
		idle();
	}

	/** Clicks the clickable view holding the text. */
	static void clickText(View root, String text) {
		View v = find(root, text, false);
		while (v != null && !v.hasOnClickListeners())
			v = (View) v.getParent();
		if (v == null)
			throw new AssertionError("nothing to click for " + text);
		v.performClick();
		idle();
	}

	private static View find(View v, String key, boolean byOnClick) {
		if (byOnClick ? key.equals(onClickName(v)) : v instanceof TextView && key.contentEquals(((TextView) v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), key, byOnClick);
				if (f != null)
					return f;
			}
		return null;
	}

	/** The method name an android:onClick attribute gave the view, or null. */
	private static String onClickName(View v) {
		try {
			Method info = View.class.getDeclaredMethod("getListenerInfo");
			info.setAccessible(true);
			Object li = info.invoke(v);
			Field f = li.getClass().getDeclaredField("mOnClickListener");
			f.setAccessible(true);
			Object l = f.get(li);
			if (l == null || !l.getClass().getName().endsWith("DeclaredOnClickListener"))
				return null;
			Field name = l.getClass().getDeclaredField("mMethodName");
			name.setAccessible(true);
			return (String) name.get(l);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
