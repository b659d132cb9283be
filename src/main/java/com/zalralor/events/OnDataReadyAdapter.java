/*
 * Implements every OnDataReadyListener callback as a no-op, so subclasses override only the ones
 * they need.
 */
package com.zalralor.events;

public class OnDataReadyAdapter implements OnDataReadyListener {

	public static final String TAG = OnDataReadyAdapter.class.getName();
	
	@Override
	public void onDataReady(Object data) {
	}

	@Override
	public void onDataError(Exception e) {
	}

	@Override
	public void onDataError(Exception e, String type) {
	}
}
