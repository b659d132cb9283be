/*
 * Clears the livestream cache when a low-storage broadcast arrives, and ignores any exception the
 * clearing throws.
 */
package com.zalralor.DrakeApp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalralor.cache.Cache;

public class LowStorageSpaceBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Cache.clearLivestreamCache(context);
		} catch (Exception e) {
		}
	}

}
