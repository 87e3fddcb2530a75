package com.syrirel.view_logic;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

/**
 * Default listener of a header spinner: it keeps the text of the row that was picked. The screens
 * replace it with their own connect listener.
 */
public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

	private final ArrayAdapter<CharSequence> adapter;
	private CharSequence selection;

	public MyOnItemSelectedListener(Context context, ArrayAdapter<CharSequence> adapter) {
		this.adapter = adapter;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		selection = adapter.getItem(pos);
	}

	public void onNothingSelected(AdapterView<?> parent) {
		selection = null;
	}
}
