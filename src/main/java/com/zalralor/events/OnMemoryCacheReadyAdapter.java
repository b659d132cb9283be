/*
 * No-op memory-cache callbacks. Extend it and override only the ready or error method you need.
 */
package com.zalralor.events;

public class OnMemoryCacheReadyAdapter implements OnMemoryCacheReadyListener {
	
	public static final String TAG = OnMemoryCacheReadyAdapter.class.getName();
	
	@Override
	public void onDataReady(Object data, Integer hashKey) {
	}
	
	@Override
	public void onDataError(Exception e, Integer hashKey) {
	}
}
