package com.zalralor.streaming;

public interface MediaStreamerOnErrorListener {

	public void handleError();
	public void handleError(String errMsg);
}
