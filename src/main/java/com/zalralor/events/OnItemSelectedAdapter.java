package com.zalralor.events;

import android.view.View;
import android.widget.AdapterView;

/**
 * Empty implementation, so subclasses override only the callbacks they need.
 */
public abstract class OnItemSelectedAdapter implements AdapterView.OnItemSelectedListener {

	public static final String TAG = OnItemSelectedAdapter.class.getName();

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
