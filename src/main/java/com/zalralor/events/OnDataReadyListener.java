/*
 * Receives loaded data, or a failure with an optional type string.
 */
package com.zalralor.events;

public interface OnDataReadyListener {

	public void onDataReady(Object data);
	public void onDataError(Exception e);
	public void onDataError(Exception e, String type);
}
