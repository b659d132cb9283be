/*
 * Network-cache callbacks with hash key and URL. Errors also pass a type.
 */
package com.zalralor.events;

public interface OnNetworkCacheReadyListener {
	
	public void onCacheReady(Object data, Integer hashKey, String url);
	public void onCacheError(Exception e, Integer hashKey, String url, String type);
}
