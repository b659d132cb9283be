/*
 * Wraps an inflated layout holding an image, a progress bar and a child overlay image, and loads
 * the image from Cache on a background thread, applying it through a Handler made in the
 * constructor. One of the four init methods must run first, since setImageUrl, setInvisible and
 * setVisible use the views they find. scaleType and progressVisible are applied when init inflates
 * the layout. roundedCorner, defaultImageResource and defaultChildResource are read by imageReady
 * each time an image arrives, and for both resources -1 means unset.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalralor.DrakeApp.R;
import com.zalralor.cache.Cache;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Utils;

public class ThreadedImageView2 extends LinearLayout {

	public final static String TAG = ThreadedImageView2.class.getName();

	private Handler handler;
	private Context context;

	private String url;
	private Bitmap bitmap;

	private ImageView imageView;
	private LayoutInflater inflater;
	private ProgressBar progress;
	private Float roundedCorner;
	private int defaultImageResource;
	private int defaultChildResource;
	private ImageView childImageView;
	private int progressVisible;
	private ImageView.ScaleType scaleType;

	/**
	 * With a bitmap it applies the optional corner radius and shows the child overlay if one is
	 * set; with no bitmap it forces FIT_CENTER, overriding scaleType, and shows the default image.
	 * The progress bar is hidden in both cases.
	 */
	private Runnable imageReady = new Runnable() {
		public void run() {
			if (bitmap != null) {
				if (roundedCorner != null) {
					imageView.setImageBitmap(GraphicsHelper.getRoundedCornerBitmap(bitmap, roundedCorner.floatValue()));
				} else {
					imageView.setImageBitmap(bitmap);
				}
				if (defaultChildResource != -1) {
					childImageView.setImageResource(defaultChildResource);
					childImageView.setVisibility(View.VISIBLE);
				}
			} else {
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				if (defaultImageResource != -1) {
					imageView.setImageResource(defaultImageResource);
				} else {
					imageView.setImageResource(R.drawable.default_photo);
				}
			}
			progress.setVisibility(View.GONE);
		}
	};

	

	public ThreadedImageView2(Context context) {
		super(context);
		this.defaultImageResource = -1;
		this.defaultChildResource = -1;
		this.progressVisible = View.VISIBLE;
		this.scaleType = ImageView.ScaleType.FIT_CENTER;
		this.handler = new Handler();
		this.context = context;
	}

	public ThreadedImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.defaultImageResource = -1;
		this.defaultChildResource = -1;
		this.progressVisible = View.VISIBLE;
		this.scaleType = ImageView.ScaleType.FIT_CENTER;
		this.handler = new Handler();
		this.context = context;
	}
	

	public void setChildImageVisible(int visibleType) {
		// Before init the child view does not exist yet, and the call does nothing.
		if (childImageView != null) {
			childImageView.setVisibility(visibleType);
		}
	}
	
	
	/**
	 * width and height are scaled by screen density through GraphicsHelper, and null gives
	 * WRAP_CONTENT. Each call inflates and adds a new layout, and the fields then point at the
	 * newest one.
	 */
	public void init(Integer padding, Integer backgroundColor, Integer width, Integer height) {
		if (padding != null) {
			setPadding(padding, padding, padding, padding);
		}
		if (backgroundColor != null){
			setBackgroundColor(backgroundColor);
		}
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the layout params are set by hand below.
		RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.threaded_image_view, null, false);		
		int w = width != null? GraphicsHelper.getScaledSizeBasedOnDensity(width.intValue(), context) : LayoutParams.WRAP_CONTENT;
		int h = height != null? GraphicsHelper.getScaledSizeBasedOnDensity(height.intValue(), context) : LayoutParams.WRAP_CONTENT;
		rl.setLayoutParams(new LayoutParams(w, h));
		progress = (ProgressBar)rl.findViewById(R.id.threaded_image_progress);
		progress.setVisibility(progressVisible);
		imageView = (ImageView)rl.findViewById(R.id.image);
		imageView.setScaleType(this.scaleType);
		childImageView =  (ImageView)rl.findViewById(R.id.child_image);
		addView(rl);
	}
	
	public void initFill(Integer padding, Integer backgroundColor) {
		if (padding != null) {
			setPadding(padding, padding, padding, padding);
		}
		if (backgroundColor != null){
			setBackgroundColor(backgroundColor);
		}
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.threaded_image_view, null, false);		
		int w = LayoutParams.FILL_PARENT;
		int h = LayoutParams.FILL_PARENT;
		rl.setLayoutParams(new LayoutParams(w, h));
		progress = (ProgressBar)rl.findViewById(R.id.threaded_image_progress);
		progress.setVisibility(progressVisible);
		imageView = (ImageView)rl.findViewById(R.id.image);
		imageView.setScaleType(this.scaleType);
		childImageView =  (ImageView)rl.findViewById(R.id.child_image);
		addView(rl);
	}

	public void initFillHorizontal(Integer padding, Integer backgroundColor, int height) {
		if (padding != null) {
			setPadding(padding, padding, padding, padding);
		}
		if (backgroundColor != null){
			setBackgroundColor(backgroundColor);
		}
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.threaded_image_view, null, false);
		// height is used as given, with no density scaling, unlike init.
		int w = android.view.ViewGroup.LayoutParams.FILL_PARENT;
		int h = height;
		rl.setLayoutParams(new LayoutParams(w, h));
		progress = (ProgressBar)rl.findViewById(R.id.threaded_image_progress);
		progress.setVisibility(progressVisible);
		imageView = (ImageView)rl.findViewById(R.id.image);
		imageView.setScaleType(this.scaleType);
		childImageView =  (ImageView)rl.findViewById(R.id.child_image);
		addView(rl);
	}

	public void initFillVertical(Integer padding, Integer backgroundColor, int width) {
		if (padding != null) {
			setPadding(padding, padding, padding, padding);
		}
		if (backgroundColor != null){
			setBackgroundColor(backgroundColor);
		}
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.threaded_image_view, null, false);
		// width is used as given, with no density scaling, unlike init.
		int w = width;
		int h = LayoutParams.FILL_PARENT;
		rl.setLayoutParams(new LayoutParams(w, h));
		progress = (ProgressBar)rl.findViewById(R.id.threaded_image_progress);
		progress.setVisibility(progressVisible);
		imageView = (ImageView)rl.findViewById(R.id.image);
		imageView.setScaleType(this.scaleType);
		childImageView =  (ImageView)rl.findViewById(R.id.child_image);
		addView(rl);
	}
	

	/**
	 * Clears the image and shows progress whatever progressVisible says. An empty url skips the
	 * cache, so imageReady renders the default image.
	 */
	public void setImageUrl(String url) {
		if (imageView != null) {
			imageView.setImageBitmap(null);
		}
		progress.setVisibility(View.VISIBLE);
		this.url = url;
		final String requested = url;
		Thread t = new Thread() {
			public void run() {
				Bitmap loaded = null;
				if(!Utils.isEmpty(requested)){
					// Only the result of the latest call is shown; older results are dropped.
					loaded = Cache.getImage(requested, context, false);
				}
				final Bitmap result = loaded;
				handler.post(new Runnable() {
					public void run() {
						// Compared by reference: a later call with an equal but separate string
						// still makes this result stale, while a null url matches itself and ends
						// in the default image.
						if (requested == ThreadedImageView2.this.url) {
							bitmap = result;
							imageReady.run();
						}
					}
				});
			}
		};
		t.start();
	}

	public void setRoundedCorner(float roundedCorner) {
		this.roundedCorner = roundedCorner;
	}

	public void setChildImage(int drawable) {
		// The overlay appears only after a bitmap loads, not when the default image is shown.
		defaultChildResource = drawable;
	}

	/**
	 * Takes effect only through the next init; an image that is already inflated keeps its scale
	 * type.
	 */
	public void setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
	}


	public void setProgressVisibility(int visible) {
		// Stored for init and applied at once if the layout is already inflated; setImageUrl still
		// shows the bar, and imageReady hides it.
		this.progressVisible = visible;
		if (progress != null){
			progress.setVisibility(visible);
		}
	}

	public void setInvisible() {
		// Also hides the bar; setVisible shows the image again but leaves the bar as it is.
		imageView.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.GONE);
	}

	public void setVisible() {
		imageView.setVisibility(View.VISIBLE);
	}
	
	public void setDefaultImageResource(int res) {
		defaultImageResource = res;
	}
}
