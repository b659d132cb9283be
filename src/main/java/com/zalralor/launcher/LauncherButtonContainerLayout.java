/*
 * Container that shows a downloaded image as its background, with the theme's navigation
 * background as a placeholder while the image is fetched. A cache hit is applied at once. A miss
 * starts a worker thread that loads the drawable and hands it back through a Handler, which posts
 * to the thread that built this view. A failed load is retried once per URL.
 */
package com.zalralor.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalralor.cache.Cache;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;

public class LauncherButtonContainerLayout extends RelativeLayout {
	public static final String TAG = LauncherButtonContainerLayout.class.getName();
	
	private Context context;
	private Handler handler = new Handler();
	private Drawable drawable;
	private String url;
	private boolean retried;
	
	public LauncherButtonContainerLayout(Context context) {
		super(context);
		this.context = context;
	}

	public void setBackgroundUrl(String url) {
		try {
			// The retry flag is reset only for a new URL, so repeating the same URL after a failed
			// retry does not earn another attempt.
			if (url == null || !url.equals(this.url)) {
				retried = false;
			}
			this.url = url;
			
			if (Cache.exists(url, context)) {
				setBackgroundDrawable( Cache.getDrawable(url, context, false) );
			}
			else {
				setBackgroundDrawable(ThemeManager.getNavigationBackground(ConfigurationManager.getConfig(context), false));
				Thread t = new Thread() {
					public void run() {
						 // Reads the url field when the thread runs, so a later call with a
						 // different URL changes which image this thread loads.
						 drawable = Cache.getLauncherDrawable(LauncherButtonContainerLayout.this.url, context);
						 if (drawable == null) {
							 handler.post(imageNotReady);
						 }
						 else {
							 handler.post(imageReady);
						 }
					}
				};
				t.start();
			}
		}
		catch (Exception e) {
		}
	}
	
	public void setOverlay(int color) {
		LinearLayout ll = new LinearLayout(context);
		RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		ll.setLayoutParams(overlayParams);
		ll.setBackgroundColor(color);
		addView(ll);
	}
	
	private Runnable imageReady = new Runnable() {
		public void run() {
			setBackgroundDrawable(drawable);
		}
	};
	
	// Retries loading the background once when the download failed
	private Runnable imageNotReady = new Runnable() {
		public void run() {
			if (!retried) {
				retried = true;
				setBackgroundUrl(url);
			}
		}
	};
}
