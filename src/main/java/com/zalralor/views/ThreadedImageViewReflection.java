/*
 * Displays images as a reflected composite built by GraphicsHelper from gap, length and two
 * colors. setImageUrl first shows the reflected default photo, then loads the real bitmap from
 * Cache on a background thread. The result is posted back through a Handler, so only the latest
 * request is rendered by imageReady, which then notifies the listeners. Every constructor runs
 * init, which creates the handler and the helper and decodes the default bitmap.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalralor.DrakeApp.R;
import com.zalralor.cache.Cache;
import com.zalralor.events.IThreadedImageListener;
import com.zalralor.events.ThreadedImageEvent;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Logger;

import java.util.ArrayList;
import java.util.List;

public class ThreadedImageViewReflection extends ImageView {

	public final static String TAG = ThreadedImageViewReflection.class.getName();

	private Handler handler;
	private Context context;
	private GraphicsHelper gh;
	private Bitmap bitmap;
	private Bitmap defaultBitmap;
	private String url;
	private int gap = 4;
	private int length = 2;
	private int startColor = 0x35ffffff;
	private int endColor = 0x00ffffff;

	private List<IThreadedImageListener> listeners = new ArrayList<IThreadedImageListener>();

	private Runnable imageReady = new Runnable() {
		public void run() {
			try {
				// Listeners are notified only when the reflection is built and set; an
				// OutOfMemoryError is logged and any other exception ends the run, in both cases
				// without notifying.
				setImageBitmap(gh.makeRefelctedImageView(bitmap, gap, length, startColor, endColor));
				notifyListeners();
			} catch (OutOfMemoryError m) {
				Logger.loge(TAG, "- OutOfMemory - " + m.getMessage());
			} catch (Exception e) {
			}
		}
	};


	public ThreadedImageViewReflection(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ThreadedImageViewReflection(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ThreadedImageViewReflection(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	
	public void addListener(IThreadedImageListener iThreadedImageListener) {
		listeners.add(iThreadedImageListener);
	}

	private void notifyListeners() {
		ThreadedImageEvent evt = new ThreadedImageEvent();
		// Each notification uses a new event with state 0, delivered in the order the listeners
		// were added.
		evt.state = 0;
		for(IThreadedImageListener l : listeners) {
			l.imageReady(evt);
		}
	}


	public void setImageUrl(String url) {
		setImageBitmap(gh.makeRefelctedImageView(defaultBitmap, gap, length, startColor, endColor));
		this.url = url;
		final String requestUrl = url;
		Thread t = new Thread() {
			public void run() {
				final Bitmap loaded = Cache.getImage(requestUrl, context, false);
				handler.post(new Runnable() {
					public void run() {
						// Compared by reference, so any later setImageUrl call, even one with an
						// equal string, makes this result stale.
						if (requestUrl == ThreadedImageViewReflection.this.url) {
							bitmap = loaded;
							imageReady.run();
						}
					}
				});
			}
		};
		t.start();
	}


	public Bitmap getBitmap() {
		return this.bitmap;
	}


	private void init() {
		handler = new Handler();
		gh = new GraphicsHelper(context);
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_photo);
	}


	/**
	 * gap, length and the colors are read on each render, so a change applies from the next image
	 * on.
	 */
	public void setGap(int gap) {
		this.gap = gap;
	}


	public void setReflectionLenght(int length) {
		this.length = length;
	}


	public void setColors(int startColor, int endColor) {
		this.startColor = startColor;
		this.endColor = endColor;
	}
}
