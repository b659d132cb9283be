/*
 * Reads a cached feed on its own thread from the app's files directory, using the decimal key as
 * the file name, and rebuilds it as an object through FileSystemAccessor. A result goes to
 * onCacheReady. A missing file, a null object or a read exception goes to onCacheError.
 */
package com.zalralor.cache;

import android.content.Context;

import com.zalralor.events.OnDiskCacheReadyListener;

import java.io.File;

public class CacheThreadDisk extends Thread {
	public static final String TAG = CacheThreadDisk.class.getName();
	private Context context;
	private OnDiskCacheReadyListener listener;
	private String url;
	private String type;
	private Integer key;
	
	public CacheThreadDisk(String url, Context context, String type, OnDiskCacheReadyListener listener, Integer key) {
		this.context = context;
    	this.key = key;
		this.listener = listener;
		this.url = url;
		this.type = type;
    }
    
    @Override
    public void run() {
    	Object obj = null;
		// The key is the URL's hashCode from Cache2, so this matches the name isOnDisk checks.
		String filename = String.valueOf(key);
		String path = context.getFilesDir().toString();
		File feed = new File(path + '/' + filename);
		if(feed.exists()) {
			try {
				obj = FileSystemAccessor.getInstance().getReadFileToObject(context, filename);
				if(listener != null && obj != null) {
					listener.onCacheReady(obj, url, type, key);
				} else {
					listener.onCacheError(new Exception("Could not read cached feed"), url, type, key);
				}
			} catch(Exception e) {
				if(listener != null)
					listener.onCacheError(e, url, type, key);
			}
		} else {
			if(listener != null)
				listener.onCacheError(new Exception("Feed does not exist on disk"), url, type, key);
		}
    }
}
