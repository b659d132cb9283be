/*
 * Empty implementations of both disk-cache callbacks, letting a subclass override just the success
 * or just the error handling.
 */
package com.zalralor.events;

public class OnDiskCacheReadyAdapter implements OnDiskCacheReadyListener {
	
	public static final String TAG = OnDiskCacheReadyAdapter.class.getName();
	
	@Override
	public void onCacheReady(Object data, String url, String type, Integer hashKey) {
	}
	
	@Override
	public void onCacheError(Exception e, String url, String type, Integer hashKey) {
	}
}
