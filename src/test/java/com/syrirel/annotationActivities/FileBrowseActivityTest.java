package com.syrirel.annotationActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.syrirel.AppTestBase;
import com.syrirel.live_dataActivities.R;

public class FileBrowseActivityTest extends AppTestBase {

	/** Taps the browser's row of the named file or folder. */
	static void clickRow(FileBrowseActivity browser, String name) {
		ListView list = browser.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (((File) list.getItemAtPosition(i)).getName().equals(name)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** Browse from the file insert screen into a folder and pick a file: its name is back in the insert screen. */
	@Test
	public void pickedFileNameGoesToInsertFile() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "notes");
		assertTrue(folder.mkdirs());
		assertTrue(new File(folder, "site.txt").createNewFile());

		InsertFileActivity insert = launch(new Intent(RuntimeEnvironment.getApplication(), InsertFileActivity.class));
		insert.showBrowser(null);
		FileBrowseActivity browser = launch(nextStarted(insert));
		clickRow(browser, "notes");
		clickRow(browser, "site.txt");

		assertTrue(browser.isFinishing());
		Intent back = nextStarted(browser);
		assertEquals("site.txt", back.getStringExtra("Filename"));
		InsertFileActivity shown = launch(back);
		assertEquals("site.txt", ((EditText) shown.findViewById(R.id.insert_file_name)).getText().toString());
	}
}
