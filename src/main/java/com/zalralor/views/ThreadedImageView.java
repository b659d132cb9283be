/*
 * Shows a spinning placeholder, loads a bitmap from Cache on a background thread, and hands it
 * back through a Handler to imageReady. imageReady stops the spin and shows the bitmap, optionally
 * with rounded corners, or else a default drawable. The Handler is made in the constructor, so
 * results run on the thread that built the view. The overloads of setImageUrl share imageUrl,
 * bitmap, defaultImageResource and callback, and most of them set one of these before or after
 * calling the plain setImageUrl.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zalralor.DrakeApp.R;
import com.zalralor.cache.Cache;
import com.zalralor.helpers.GraphicsHelper;

public class ThreadedImageView extends ImageView {

	public final static String TAG = ThreadedImageView.class.getName();
	private Handler handler;
	private Bitmap bitmap;
	private String imageUrl;
	private Context context;
    private Runnable callback;
    private boolean roundedCorners = false;
    
    
    private int defaultImageResource;
	public static final int TYPE_COMMENT = 0;
    
    /**
     * Runs on the handler's thread. clearAnimation stops the rotation started by animate_2, and a
     * defaultImageResource of 0 counts as unset and falls back to default_photo. The callback is
     * posted rather than run, so it executes after this message finishes.
     */
    private Runnable imageReady = new Runnable() {
        public void run() {
        	clearAnimation();
            if(bitmap != null) {
            	if(roundedCorners) {
            		setImageBitmap(GraphicsHelper.getRoundedCornerBitmap(bitmap));
            	} else {
            		setImageBitmap(bitmap);
            	}
            	
            } else {
            	if (defaultImageResource != 0) {
            		setImageResource(defaultImageResource);
            	} else {
            		setImageResource(R.drawable.default_photo);
            	}            	
            }
            if (callback != null){
            	handler.post(callback);
            }
        }        
    };
    
    
    public ThreadedImageView(Context context) {
        super(context);
        handler = new Handler();
        this.context = context;
    }
    public ThreadedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
        this.context = context;
    }
    public ThreadedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handler = new Handler();
        this.context = context;
    }
    
    
    
    public void setImageUrl(String url) {
      // Asking again for the current url does nothing, so the image is not reloaded and the
      // spinner does not restart.
      if(this.imageUrl == null || !this.imageUrl.equals(url)) {
    	  animate_2();
        this.imageUrl = url;
        final String requestUrl = url;
        
        Thread t = new Thread() {
            public void run() {              
            	// This fetches the url given to this call, and its result is applied only while that
            	// url is still the current one.
            	final Bitmap result = Cache.getImage(requestUrl, context, false);
                handler.post(new Runnable() {
                    public void run() {
                        if (TextUtils.equals(requestUrl, imageUrl)) {
                            bitmap = result;
                            imageReady.run();
                        }
                    }
                });                
            }
        };
        t.start();
      }
    }
    
    public void setImageUrl(String url, int defaultResource) {
    	// Set before the load so imageReady falls back to it when the bitmap is null; it stays in
    	// place for later loads.
    	this.defaultImageResource = defaultResource;
    	setImageUrl(url);
    }
    
    public void setImageUrl(String url, Runnable callback) {
    	// Clearing imageUrl makes the equality check pass even for the same url, forcing a reload.
    	// The callback is stored only after the load starts, but the result reaches imageReady
    	// through a handler post, so when this is called on the handler's thread the callback is
    	// already set. It is never cleared, so it also runs after later loads.
    	this.imageUrl = "";
    	setImageUrl(url);
    	this.callback =  callback;
    }

    public void setImageUrl(String url, boolean isLoading) {
    	// true takes the spinner path; false shows no spinner, reads imageUrl when the thread runs
    	// and posts imageReady without checking which url is current.
    	if(isLoading) {
    		setImageUrl(url);
    	} else {
    	      if(this.imageUrl == null || !this.imageUrl.equals(url)) {
    	    	        this.imageUrl = url;   	    	      
    	    	      	Thread t = new Thread() {
    	    	      		public void run() {        
    	    	      			bitmap = Cache.getImage(imageUrl, context, false);
    	    	      			handler.post(imageReady);                
    	    	      		}
    	    	      	};
    	    	      	t.start();
    	      }
    	}
    }
    
    public void setImageUrl(String url, int[] resize) {
    	  if(this.imageUrl == null || !this.imageUrl.equals(url)) {
    		  animate_2();
    		  this.imageUrl = url;   
    		  // resize must hold at least two values: the maximum width first, then the maximum
    		  // height.
    		  final int maxWidth = resize[0];
    		  final int maxHeight = resize[1];
    		  
    		  Thread t = new Thread() {
    	    	  public void run() {    
    	    	      try {        
    	    	    	  Bitmap orig = Cache.getImage(imageUrl, context, false);    	    	     
    	    	
    	    	              int origWidth = orig.getWidth();
    	    	              int origHeight = orig.getHeight();
    	    	              float scale; 
    	    	              // The longer side picks the limit: 1200x800 with limits 400x300
    	    	              // gives scale 400/1200 = 0.333 and a 400x267 result. Equal sides use
    	    	              // maxHeight, and smaller images are enlarged: 200x100 with width
    	    	              // limit 400 gives scale 2.
    	    	              if(origWidth > origHeight) {
    	    	                  scale = ((float) maxWidth) / origWidth; // example (400/1200 = .333..)
    	    	              } else {
    	    	                  scale = ((float) maxHeight) / origHeight; // example (400/1200 = .333..)
    	    	              }
    	
    	    	              // Scale the image so its longer side fits the maximum size.
    	    	              Matrix matrix = new Matrix();
    	    	              matrix.postScale(scale, scale);
    			    	     
    	    	              bitmap = Bitmap.createBitmap(orig, //source
    	    	                      0, 0, //x,y start points
    	    	                      origWidth, origHeight, 
    	    	                      matrix, 
    	    	                      true);	    	            	 
    	    	        } catch (Exception e) {
    	    	        }
    	    	      // An exception, including a null bitmap from Cache, leaves bitmap unchanged,
    	    	      // but imageReady is still posted, so the spinner stops either way.
    	    	      handler.post(imageReady);                
    	    	  }
    		  };
    		  t.start();
    	}
    }
    
    
    public String getUrl() {
        return this.imageUrl;
    }
    
    public Bitmap getBitmap() {
        return this.bitmap;
    }
    
    public void setRoundedCoreners(boolean roundedCorners) {
    	this.roundedCorners = roundedCorners;
    }
    
    
    ////////////////////////////////////////////////////
    //                   Animation                    //
    ////////////////////////////////////////////////////
    

	private void animate_2() {
		// imageReady clears this rotation when the load ends.
		setImageResource(R.drawable.spinner);
		Animation rotation = AnimationUtils.loadAnimation(context, R.anim.rotation);
		startAnimation(rotation);
	}

	
}
