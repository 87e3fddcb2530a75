/*
 * Stand-in for the phone's launcher: starts the app's launcher activity, SplashScreenActivity, under
 * Robolectric on the host, lets the splash end and reports the screen it reached, with a PNG of it in
 * target/start.png. Run with: mvn -q test -Dtest=StartApp [-Dlanguage=N]
 */
package com.syrirel.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import com.syrirel.AppTestBase;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws IOException {
		// -Dlanguage=N stands for a language saved by an earlier run; without it this is a first run.
		Activity screen = startApp(Integer.getInteger("language", -1));
		View root = screen.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started: " + screen.getClass().getSimpleName() + " (picture: target/start.png)");
	}
}
