package com.syrirel.view_logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.syrirel.annotationActivities.AnnotationActivity;
import com.syrirel.live_dataActivities.MainActivity;
import com.syrirel.live_dataActivities.R;
import com.syrirel.live_dataActivities.RestartActivity;

import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TopExceptionHandlerTest {

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/** Exit status the handler asked for; the exit itself is refused so the test JVM lives on. */
	private static int exitStatus = -1;

	/**
	 * Runs the app's default handler as the JVM would for an uncaught exception. Java 17 still lets a
	 * test set a SecurityManager at run time; it refuses only exit, for this call only.
	 */
	@SuppressWarnings("removal")
	private void crash() {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission perm) { }
			@Override public void checkExit(int status) { exitStatus = status; throw new SecurityException("exit"); }
		});
		try {
			handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
			fail("the handler returned without exiting");
		} catch (SecurityException e) {
			assertEquals("exit", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
	}

	@Test
	public void crashOpensRestartScreen() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.image_annotation).performClick();
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		main.pause().stop();
		Activity annot = Robolectric.buildActivity(AnnotationActivity.class, next).setup().get();

		crash();
		assertEquals(0, exitStatus);
		assertTrue(annot.isFinishing());
		Intent restart = shadowOf(annot).getNextStartedActivity();
		assertEquals(RestartActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags());
		Robolectric.buildActivity(RestartActivity.class, restart).setup();
	}
}
