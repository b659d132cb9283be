/*
 * Shows a launcher icon loaded from a URL through the cache. A cached bitmap is used directly.
 * Otherwise the controller's default icon from ConfigurationManager.activity_icons is shown, and a
 * worker thread fetches the image and hands it to the UI through a Handler bound to the thread
 * that built the view.
 */
package com.zalralor.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalralor.cache.Cache;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Logger;

public class LauncherImageView extends ImageView {
	public static final String TAG = LauncherImageView.class.getName();
	
	private Context context;
	private Handler handler = new Handler();
	private Runnable imageReady = new Runnable() {
		public void run() {
			setImageBitmap(bitmap);
		}
	};
	
	private Bitmap bitmap;
	private String url;
	private String controller;
	
	public LauncherImageView(Context context) {
		super(context);
		this.context = context;
	}
	
	public LauncherImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setImageUrl(String url, String controller) {
		this.url = url;
		this.controller = controller;
		
		try {
			if (Cache.exists(url, context)) {
				// A cached image is read on the calling thread, yet it is still applied through a
				// post rather than at once.
				bitmap = Cache.getImage(url, context, false);
				if (bitmap != null) {
					handler.post(imageReady);
				}
				else {
					retrieveFresh();
				}
			}
			else {
				retrieveFresh();
			}
		}
		catch (Exception e) {
			Logger.logd(TAG, " Home Nav Icon Failed to Load: "+e.getMessage());
		}
	}
	
	private void retrieveFresh() {
		// Show the default icon while the image is downloaded
		try {
			setImageResource(ConfigurationManager.activity_icons.get(controller).intValue());
		}
		catch (Exception e) {
			Logger.logd(TAG, " Default home nav icon not found: "+e.getMessage());
		}
		Thread t = new Thread() {
			public void run() {
				// If the fetch returns null the default icon stays, and no retry is made.
				bitmap = Cache.getImage(url, context, false);
				if (bitmap != null) {
					handler.post(imageReady);
				}
			}
		};
		t.start();
	}
}
