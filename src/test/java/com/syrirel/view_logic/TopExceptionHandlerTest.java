package com.syrirel.view_logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;

import com.syrirel.AppTestBase;
import com.syrirel.annotationActivities.AnnotationActivity;
import com.syrirel.live_dataActivities.R;
import com.syrirel.live_dataActivities.RestartActivity;

import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TopExceptionHandlerTest extends AppTestBase {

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
		Activity home = startApp(0);
		home.findViewById(R.id.image_annotation).performClick();
		// Built here, not with launch(), so the handler the screen installs stays in place.
		Activity annot = Robolectric.buildActivity(AnnotationActivity.class, nextStarted(home)).setup().get();

		crash();
		assertEquals(0, exitStatus);
		assertTrue(annot.isFinishing());
		Intent restart = nextStarted(annot);
		assertEquals(RestartActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags());
		launch(restart);
	}
}
