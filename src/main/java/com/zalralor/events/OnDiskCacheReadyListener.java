/*
 * Disk-cache result callbacks, each carrying the source URL, type and hash key.
 */
package com.zalralor.events;

public interface OnDiskCacheReadyListener {
	
	public void onCacheReady(Object data, String url, String type, Integer hashKey);
	public void onCacheError(Exception e, String url, String type, Integer hashKey);
}
