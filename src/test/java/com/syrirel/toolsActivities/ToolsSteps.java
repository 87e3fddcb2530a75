package com.syrirel.toolsActivities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.syrirel.AppTestBase;
import com.syrirel.bluetooth.Macros;
import com.syrirel.live_dataActivities.R;

/** Steps a user takes on the Tools screens: the Menu quick action, the Tools dialog, dialog buttons. */
public abstract class ToolsSteps extends AppTestBase {

	/** A popup left open by an earlier test keeps the shared one-popup gate closed. */
	@Before
	public void openPopupGate() {
		Macros.one_time_error = true;
	}

	/** Menu > Tools on the given screen, then the Tools dialog's entry that calls the named onClick target. */
	static void tools(Activity screen, String onClick) {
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

	/** The message of the alert dialog shown last. */
	static String lastMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** Presses a button of the alert dialog shown last. */
	static void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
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
