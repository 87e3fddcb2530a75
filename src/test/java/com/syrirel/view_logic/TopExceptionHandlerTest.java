/*
 * Checks what the app's uncaught-exception handler does once the annotation screen has installed
 * it. The crash finishes the screen, starts RestartActivity as a new task that clears the stack,
 * and exits with status 0, and the restart screen's button resets the Bluetooth link and the
 * parser state. crash() calls the handler directly under a SecurityManager that turns the exit
 * into an exception, and dropHandler removes the default handler after each test.
 */
package com.syrirel.view_logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.syrirel.AppTestBase;
import com.syrirel.annotationActivities.AnnotationActivity;
import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;
import com.syrirel.live_dataActivities.R;
import com.syrirel.live_dataActivities.RestartActivity;

import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TopExceptionHandlerTest extends AppTestBase {

	/**
	 * Stays -1 until checkExit records the status the handler passed to System.exit.
	 */
	private static int exitStatus = -1;

	@After
	public void dropHandler() {
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/**
	 * Runs the app's default handler as the JVM does for an uncaught exception. The handler ends with
	 * System.exit; Java 17 still lets a test set a SecurityManager at run time, which here refuses
	 * that exit only, so the test JVM lives on.
	 */
	@SuppressWarnings("removal")
	private static void crash() {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		System.setSecurityManager(new SecurityManager() {
			// Every other permission is allowed, so only the exit is refused.
			@Override public void checkPermission(Permission perm) { }
			@Override public void checkExit(int status) { exitStatus = status; throw new SecurityException("exit"); }
		});
		try {
			handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
			fail("the handler returned without exiting");
		} catch (SecurityException e) {
			assertEquals("exit", e.getMessage());
		} finally {
			// The manager is removed even if the handler fails, so later code can exit normally.
			System.setSecurityManager(null);
		}
	}

	@Test
	public void crashOpensRestartScreenWhoseButtonResetsTheLink() {
		Activity home = connectedHome("Recorder 1");
		home.findViewById(R.id.image_annotation).performClick();
		// Built here, not with launch(), so the handler the screen installs stays in place.
		Activity annot = Robolectric.buildActivity(AnnotationActivity.class, nextStarted(home)).setup().get();

		crash();
		assertEquals(0, exitStatus);
		assertTrue(annot.isFinishing());
		Intent restart = nextStarted(annot);
		assertEquals(RestartActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags());
		RestartActivity screen = launch(restart);
		// The parser and start flags are first set away from their reset values, so that the
		// button's effect can be seen.
		OhcoParser.m_BytesRemaining = 7;
		OhcoParser.m_bResetParser = false;
		Macros.Application_start = false;
		button(screen.getWindow().getDecorView()).performClick();
		assertTrue(screen.isFinishing());
		assertFalse(Macros.deviceconnected);
		assertTrue(Macros.Application_start);
		assertEquals(0, OhcoParser.m_BytesRemaining);
		assertTrue(OhcoParser.m_bResetParser);
		NativeL2Cap bt = new NativeL2Cap();
		bt.livebtRead();
		// -1 is what the stub's livebtRead reports when no answering unit link is open, so the
		// button closed the link.
		assertEquals(-1, bt.receivedLength());
	}

	/** The screen's one button, Restart. */
	private static Button button(View v) {
		// A depth-first search that returns the first Button it meets, or null when the tree holds
		// none.
		if (v instanceof Button)
			return (Button) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = button(((ViewGroup) v).getChildAt(i));
			if (b != null)
				return b;
		}
		return null;
	}
}
