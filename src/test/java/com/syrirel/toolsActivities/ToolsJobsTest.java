package com.syrirel.toolsActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.live_dataActivities.R;

/** The Tools jobs from the app's start, against the stand-in's units. */
public class ToolsJobsTest extends ToolsSteps {

	static float size(Activity im) {
		return Float.parseFloat(text(im, R.id.memory_size_edit));
	}

	/** Summary, plot, then a range chosen with the start and stop flags: each time the unit sends the range's size. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void internalMemory() {
		Activity home = connectedHome("Recorder 1");
		tools(home, "showInternalMemory");
		InternalMemoryActivity im = next(home);
		waitFor(() -> !InternalMemoryActivity.im_progressDialog.isShowing() && !text(im, R.id.memory_size_edit).isEmpty());
		String from = text(im, R.id.from_date) + text(im, R.id.from_hour) + text(im, R.id.from_min);
		String to = text(im, R.id.To_date) + text(im, R.id.To_hour) + text(im, R.id.To_min);

		assertNotEquals(from, to);
		float whole = size(im);
		assertEquals(OhcoParser.m_InuseSize / 1000f, whole, 0.01f);
		View plot = ((ViewGroup) im.findViewById(R.id.rect_arrow)).getChildAt(0);
		Bitmap b = Bitmap.createBitmap(plot.getWidth(), plot.getHeight(), Bitmap.Config.ARGB_8888);
		plot.draw(new Canvas(b));
		int red = 0;
		for (int y = 0; y < 500; y++)
			if (Color.red(b.getPixel(300, y)) > 200 && Color.green(b.getPixel(300, y)) < 150)
				red++;
		assertTrue("phase 2 RMS drawn", red > 0);

		View flags = ((ViewGroup) im.findViewById(R.id.rect1)).getChildAt(0);
		drag(flags, 20, 300, 490);
		waitFor(() -> size(im) < whole);

		assertNotEquals(from, text(im, R.id.from_date) + text(im, R.id.from_hour) + text(im, R.id.from_min));
		assertEquals(whole / 2, size(im), whole / 20);
		float half = size(im);
		drag(flags, 570, 450, 40);
		waitFor(() -> size(im) < half);

		assertNotEquals(to, text(im, R.id.To_date) + text(im, R.id.To_hour) + text(im, R.id.To_min));
	}
}
