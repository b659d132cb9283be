/*
 * Shows an image fetched through Cache.getImage on a new background thread, with a progress bar
 * until a result arrives and an optional caption. Workers hand results back through a Handler, so
 * views are updated on the thread that created it. The two-argument setImageUrl shows the
 * thumbnail first and then loads the large image; the one-argument form loads the large image
 * directly.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.DrakeApp.R;
import com.zalralor.cache.Cache;
import com.zalralor.helpers.Utils;

public class GalleryImageView extends RelativeLayout {
	public static final String TAG = GalleryImageView.class.getName();
	/**
	 * Bound to the Looper of the thread constructing the view, usually the main thread, which is
	 * where posted runnables run.
	 */
	private Handler handler = new Handler();
	/**
	 * Read only in init, which every constructor calls; setScaleType afterwards stores the value
	 * without changing imageView.
	 */
	private ImageView.ScaleType scaleType;
	private ImageView imageView;
	private ProgressBar progress;
	private Bitmap bitmap;
	private Bitmap thumbBitmap;
	private Context context;
	private String thumbUrl;
	private String imageUrl;
	private String captionText;
	private TextView caption;
	
	public GalleryImageView(Context context, AttributeSet attrs) {
		super (context, attrs);
		this.context = context;
		init();
	}

	public GalleryImageView(Context context) {
		super (context);
		this.context = context;
		init();
	}
	
	public GalleryImageView(Context context, AttributeSet attrs, int defStyle) {
		super (context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	public GalleryImageView(Context context, ImageView.ScaleType scaleType) {
		super (context);
		this.context = context;
		this.scaleType = scaleType;
		init();
	}
	
	public void setImageUrl(String url, String thumbUrl) {		
		this.imageUrl = url;
		this.thumbUrl= thumbUrl;
		setThumb();
	}
	
	public void setImageUrl(String url) {	
		this.imageUrl = url;
		setLargeImage();
	}

	public void setScaleType(ImageView.ScaleType val) {
		this.scaleType = val;
	}
	
	public void setCaption(String val) {
		captionText = val;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}

	private void init() {
		LayoutInflater.from(context).inflate(R.layout.gallery_image_view_container, this);		
		imageView = (ImageView)findViewById(R.id.imageView);
		if (scaleType != null) {
			imageView.setScaleType(scaleType);
		} else {
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		progress = (ProgressBar)findViewById(R.id.progress);
		caption = (TextView)findViewById(R.id.image_caption);
	}
	
	private void setThumb() {
		Thread t = new Thread() {
			public void run() {
				thumbBitmap = null;
				thumbBitmap = Cache.getImage(thumbUrl, context, false);
				handler.post(thumbReady);
			}
		};
		t.start();
	}
	
	private void setLargeImage() {
		// Captured per request: if setImageUrl is called again before loading ends, the comparison
		// below drops the older result, so only the latest URL's bitmap is shown.
		final String url = imageUrl;
		Thread t = new Thread() {
			public void run() {
				if (bitmap != null) {
					bitmap = null;
				}
				final Bitmap loaded = Cache.getImage(url, context, false);
				handler.post(new Runnable() {
					public void run() {
						if (TextUtils.equals(url, imageUrl)) {
							bitmap = loaded;
							imageReady.run();
						}
					}
				});
			}
		};
		t.start();
	}
	
	private Runnable imageReady = new Runnable () {
		public void run() {
			// A null result leaves the current image in place, but the progress bar is hidden
			// either way.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				if (!Utils.isEmpty(captionText)) {
					caption.setText(captionText);
					caption.setVisibility(VISIBLE);
				} else {
					caption.setVisibility(GONE);
				}
			}
			progress.setVisibility(GONE);
		}
	};
	
	private Runnable thumbReady = new Runnable () {
		public void run() {
			imageView.setImageBitmap(thumbBitmap);
			// The thumbnail is displayed before the large load starts, and the spinner hides as
			// soon as the thumbnail is up.
			setLargeImage();
			progress.setVisibility(GONE);
		}
	};

}
