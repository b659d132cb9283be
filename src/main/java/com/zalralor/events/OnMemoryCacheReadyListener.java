/*
 * Memory-cache outcome callbacks, each identified by its integer hash key.
 */
package com.zalralor.events;

public interface OnMemoryCacheReadyListener {

	public void onDataReady(Object data, Integer hashKey);
	public void onDataError(Exception e, Integer hashKey);
}
