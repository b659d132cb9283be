/*
 * Leaves both network-cache callbacks empty so a subclass can override just one. The error
 * callback also receives a type string.
 */
package com.zalralor.events;

public class OnNetworkCacheReadyAdapter implements OnNetworkCacheReadyListener {
	
	public static final String TAG = OnNetworkCacheReadyAdapter.class.getName();	
	
	@Override
	public void onCacheReady(Object data, Integer hashKey, String url) {
	}
	
	@Override
	public void onCacheError(Exception e, Integer hashKey, String url, String type) {
	}
}
