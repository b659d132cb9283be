package com.zalralor.streaming;

/**
 * status is one of the MediaStreamer3.STATE_* values.
 */
public interface MediaStreamerOnStateChangedListener {

	public void handleStateChanged();
	public void handleStateChanged(int status);
}
