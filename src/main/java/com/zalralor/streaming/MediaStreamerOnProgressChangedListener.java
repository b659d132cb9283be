package com.zalralor.streaming;

public interface MediaStreamerOnProgressChangedListener {

	public void handleProgressChanged();
	public void handleProgressChanged(int percent);
	public void handleProgressChanged(int percent, String elapsedTime);
}
