package com.syrirel.annotationActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.syrirel.bluetooth.CHaraldDoc;
import com.syrirel.live_dataActivities.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** An empty note or file name is refused with the app's message; nothing is sent and the screen stays. */
@RunWith(RobolectricTestRunner.class)
public class EmptyAnnotationTest {

	private void assertRefused(Activity screen) {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.Strings_cannot_be_Empty),
				((TextView) d.findViewById(android.R.id.message)).getText().toString());
		assertEquals(0, CHaraldDoc.AnnotationType);
		assertFalse(screen.isFinishing());
	}

	@Test
	public void emptyText() {
		InsertTextActivity text = Robolectric.buildActivity(InsertTextActivity.class).setup().get();
		CHaraldDoc.AnnotationType = 0;
		text.insertText(null);
		assertRefused(text);
	}

	@Test
	public void emptyFileName() {
		InsertFileActivity file = Robolectric.buildActivity(InsertFileActivity.class).setup().get();
		CHaraldDoc.AnnotationType = 0;
		file.insertText(null);
		assertRefused(file);
	}
}
