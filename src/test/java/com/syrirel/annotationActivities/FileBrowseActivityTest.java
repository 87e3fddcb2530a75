package com.syrirel.annotationActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileBrowseActivityTest {

	private static void clickRow(FileBrowseActivity browser, String name) {
		ListView list = browser.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (((File) list.getItemAtPosition(i)).getName().equals(name)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** Browse from the file insert screen into a folder, pick a file: its name comes back to the insert screen. */
	@Test
	public void pickedFileNameGoesToInsertFile() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "notes");
		assertTrue(folder.mkdirs());
		assertTrue(new File(folder, "site.txt").createNewFile());

		InsertFileActivity insert = Robolectric.buildActivity(InsertFileActivity.class).setup().get();
		insert.showBrowser(null);
		Intent browse = shadowOf(insert).getNextStartedActivity();
		FileBrowseActivity browser = Robolectric.buildActivity(FileBrowseActivity.class, browse).setup().get();

		clickRow(browser, "notes");
		clickRow(browser, "site.txt");

		Intent back = shadowOf(browser).getNextStartedActivity();
		assertEquals(InsertFileActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("site.txt", back.getStringExtra("Filename"));
		assertTrue(browser.isFinishing());
		InsertFileActivity shown = Robolectric.buildActivity(InsertFileActivity.class, back).setup().get();
		assertEquals("site.txt", ((android.widget.EditText) shown.findViewById(com.syrirel.live_dataActivities.R.id.insert_file_name)).getText().toString());
	}
}
