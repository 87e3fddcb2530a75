package com.syrirel.annotationActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.syrirel.AppTestBase;
import com.syrirel.bluetooth.CHaraldDoc;
import com.syrirel.live_dataActivities.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** An empty note or file name is refused with the app's message; nothing is sent and the screen stays. */
public class EmptyAnnotationTest extends AppTestBase {

	private static void assertRefused(Activity screen) {
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.Strings_cannot_be_Empty),
				((TextView) d.findViewById(android.R.id.message)).getText().toString());
		assertEquals(0, CHaraldDoc.AnnotationType);
		assertFalse(screen.isFinishing());
	}

	@Test
	public void emptyText() {
		InsertTextActivity text = launch(new Intent(RuntimeEnvironment.getApplication(), InsertTextActivity.class));
		CHaraldDoc.AnnotationType = 0;
		text.insertText(null);
		assertRefused(text);
	}

	@Test
	public void emptyFileName() {
		InsertFileActivity file = launch(new Intent(RuntimeEnvironment.getApplication(), InsertFileActivity.class));
		CHaraldDoc.AnnotationType = 0;
		file.insertText(null);
		assertRefused(file);
	}
}
