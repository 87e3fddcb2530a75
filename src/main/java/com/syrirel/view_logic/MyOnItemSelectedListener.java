package com.syrirel.view_logic;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

/**
 * Default listener of a header spinner, which does nothing with a pick. The screens set it and
 * then replace it at once with their own connect listener.
 */
public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

	public MyOnItemSelectedListener(Context context, ArrayAdapter<CharSequence> adapter) {
	}

	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
}
