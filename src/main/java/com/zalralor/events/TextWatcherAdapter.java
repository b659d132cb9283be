package com.zalralor.events;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Empty implementation, so subclasses override only the callbacks they need.
 */
public abstract class TextWatcherAdapter implements TextWatcher {

	public static final String TAG = TextWatcherAdapter.class.getName();

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
