package com.syrirel.annotationActivities;

import android.app.ListActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrirel.live_dataActivities.R;
import com.syrirel.view_logic.BatteryLow;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class lets the user pick a file on the phone whose name is annotated in the device.
 *
 */
public class FileBrowseActivity extends ListActivity
{
	private final String TAG = "FileBrowseActivity";				// Tag for logging
	private ArrayList<File> fileList = new ArrayList<File>();		// Rows of the folder shown
	private ArrayAdapter<File> adapter = null;
	/**
	 * True when row 0 is the parent folder.
	 */
	private boolean hasParent = false;

	/**
	 *   <p>Function for creating the Activity</p>
	 *   @param {Object} bundle- contain the saved state of the activity ont the onsaveInstaceState.
	 *   
	 *   @return {void}- procedure
	 **/
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i(TAG + ".onCreate", "File browser onCreate Called");
		adapter = new ArrayAdapter<File>(this, 0, fileList)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				TextView row = (convertView == null) ? new TextView(getContext()) : (TextView) convertView;
				File file = getItem(position);
				int icon = R.drawable.file_icon;
				if (position == 0 && hasParent)
				{
					icon = R.drawable.directory_up;
					row.setText("..");
				}
				else
				{
					if (file.isDirectory())
					{
						icon = R.drawable.directory_icon;
					}
					row.setText(file.getName());
				}
				row.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
				row.setCompoundDrawablePadding(10);
				row.setPadding(10, 10, 10, 10);
				return row;
			}
		};
		setListAdapter(adapter);
		browseTo(Environment.getExternalStorageDirectory());
	}

	/**
	 *   <p>Function for listing a folder: its parent first, then its folders and files by name</p>
	 *   @param {File} dir- folder to show
	 *   
	 *   @return {void}- procedure
	 **/
	private void browseTo(File dir)
	{
		fileList.clear();
		hasParent = dir.getParentFile() != null;
		if (hasParent)
		{
			fileList.add(dir.getParentFile());
		}
		// listFiles gives null for a folder that cannot be read, which is shown empty.
		File[] files = dir.listFiles();
		if (files != null)
		{
			Arrays.sort(files);
			fileList.addAll(Arrays.asList(files));
		}
		setTitle(dir.getAbsolutePath());
		adapter.notifyDataSetChanged();
	}

	/**
	 *   <p>Function for a row click: a folder is opened, a file is handed to InsertFileActivity</p>
	 *   
	 *   @return {void}- procedure
	 **/
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		File file = fileList.get(position);
		if (file.isDirectory())
		{
			browseTo(file);
		}
		else
		{
			Intent i = new Intent(FileBrowseActivity.this, InsertFileActivity.class);
			i.putExtra("Filename", file.getName());
			startActivity(i);
			finish();
		}
	}

	/**
	 *   <p>Function for start the activity</p>
	 *   @param {void}
	 *   
	 *   @return {void}- procedure
	 **/
	@Override
	protected void onStart()
	{
		super.onStart();
		BatteryLow.BatteryChargeFlag = false;
		BatteryLow.BatteryExitFlag = false;
		BatteryLow.onetime_Btrywrng = true;
		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));
	}

	/**
	 *   <p>Function for stop the activity</p>
	 *   @param {void}
	 *   
	 *   @return {void}- procedure
	 **/
	@Override
	protected void onStop()
	{
		super.onStop();
		unregisterReceiver(BatteryLow.ShutdownReceiver);
	}
}
