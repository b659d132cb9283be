/*
 * Shows one level of a category tree as a list, with a fading header that cycles through that
 * level's featured items. onCreate reads the tab type and parent id from the intent, derives the
 * feed URL through ConfigurationManager and asks Cache2 for the feed with this activity as
 * listener. onDataReady keeps the rows for parentId and posts categoriesReady to the main thread
 * through handler. The header is driven by background threads that share the drawable, counter and
 * currSwitcherCat fields and post switcherImageReady, which keeps rescheduling itself while there
 * is more than one featured item.
 */
package com.zalralor.DrakeApp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zalralor.cache.Cache;
import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.CategoriesDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;

import java.util.ArrayList;
import java.util.List;

/** Will display the Categories */
public class Categories extends MoroListActivity implements AdapterView.OnItemClickListener, ViewSwitcher.ViewFactory, View.OnClickListener {
	public static final String TAG = Categories.class.getName();
	
	private ImageView background;
	
	// info
	private ConfigurationManager confMan;
	/**
	 * Underscore-separated key from the intent; its part 1 becomes activity, and the whole key is
	 * passed unchanged to child screens and the navigation bar.
	 */
	private String tabType;
	private String url;
	private String controller;
	private String activity;
	/**
	 * Id whose child and featured rows are picked from the feed; a tapped row with children passes
	 * its own id on as the next parentId.
	 */
	private String parentId;
	private List<String> thumbLinks = new ArrayList<String>();
	private ArrayList<DataRow> categories = new ArrayList<DataRow>();
	private ArrayList<DataRow> featured = new ArrayList<DataRow>();

	// views
	private CategoriesListAdapter listAdapter;

	private MediaPlayerLayout mediaPlayer;
	private ProgressBar progressBar;
	
	private ImageSwitcher mSwitcher;
	/**
	 * Index of the next featured item to load; shared by the loader threads and reset to 0 when it
	 * reaches featured.size().
	 */
	private int counter = 0;
	private Thread imageSwitcherThread;
	/**
	 * Created during field initialisation on the main thread, so runnables that loader threads
	 * post here run where views may be touched.
	 */
	private Handler handler = new Handler();
	private LinearLayout galleryWrapper;
		
	private int activityIndex;

	/**
	 * Runs on the main thread after onDataReady has stored new lists: fills the list, then starts
	 * the header with the first featured image or hides the header when there are none.
	 */
	private Runnable categoriesReady = new Runnable() {
		public void run() {
			listAdapter.setItems(categories);
			if (featured.size() > 0) {
				getFirstFeatured();
			} else {
				galleryWrapper.setVisibility(View.GONE);
			}
			progressBar.setVisibility(View.GONE);
		}
	};
	
	private Runnable error = new Runnable() {
		public void run() {
			progressBar.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Drawable handed from a loader thread to switcherImageReady; currSwitcherCat is the featured
	 * index of that same image and is read by onClick.
	 */
	private Drawable drawable;
	private int currSwitcherCat;
	/**
	 * Shows the loaded image and, with two or more featured items, starts the next timed load, so
	 * this runnable and startSwitching keep calling each other in a cycle.
	 */
	private Runnable switcherImageReady = new Runnable() {
		public void run() {
			mSwitcher.setImageDrawable(drawable);
			if (featured.size() > 1) {
				startSwitching();
			}
		}
	};
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categories);
        
        confMan = ConfigurationManager.getConfig(getApplicationContext());
        
        Bundle extras = getIntent().getExtras();
        // Extras must be present, since getExtras returns null for an intent without any.
        tabType = extras.getString("com.zalralor.application.tabType");
        parentId = extras.getString("com.zalralor.application.parentId");
        activityIndex = extras.getInt("com.zalralor.application.activityIndex");
        
		Logger.logd(TAG, "Tab type "+tabType + " parent id "+ parentId + " " + activityIndex);
		       
		// Part 1 of tabType split on "_", without its spaces, is later used as a class name inside
		// this package, so it must match an activity class.
		activity = StringHelper.getSplitStringPart(tabType, "_", 1);
		// Maps activity to a controller key, which selects both the categories feed URL and the
		// screen title.
		controller = (String) confMan.getAndroidToIPhoneSectionMap().get(activity);
		url = confMan.getCategoriesUrl(controller);
        
        // page background
        RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
        windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
        
        // background image
        background = (ImageView) findViewById(R.id.background_image);
        final String categoriesBgUrl = confMan.getCategoriesBackgroundUrl();
        if (!Utils.isEmpty(categoriesBgUrl)) {
        	// The bitmap is fetched on a worker thread and set through handler, but the view is
        	// made visible straight away, so hasCustomBackgroundImage can report true before the
        	// image arrives.
        	new Thread() {
        		@Override
        		public void run() {
        			try {
        				final Drawable bg = new BitmapDrawable(Cache.getImage(categoriesBgUrl, getApplicationContext(), false));
        				handler.post(new Runnable() {
        					public void run() {
        						background.setImageDrawable(bg);
        					}
        				});
        			} catch (Exception e) {}
        		}
        	}.start();
        	background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        	background.setVisibility(View.VISIBLE);
        }
        
        setTitle(Utils.getTitle(controller, getApplicationContext()));
        
        TextView browseByLabel = (TextView) findViewById(R.id.browse_by_text);
        browseByLabel.setTextColor(confMan.getListColorTextInfo());
        
        // headers
        galleryWrapper = (LinearLayout) findViewById(R.id.gallery_wrapper);
        galleryWrapper.setBackgroundDrawable(ThemeManager.getTabBackground(confMan, true, false));
        
        mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
        // setFactory makes the switcher build its child views through makeView, which reads
        // confMan, so confMan must already be set here.
        mSwitcher.setFactory(this);
        mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
        mSwitcher.setOnClickListener(this);
        
        progressBar = (ProgressBar) findViewById(R.id.progress);
        
        // set adapter
        listAdapter = new CategoriesListAdapter(this);
        setListAdapter(listAdapter);
        getListView().setOnItemClickListener(this);  
        getListView().setPadding(1, 1, 1, 1);
        getListView().setDivider(ThemeManager.getTransparentDrawable());
        getListView().setDividerHeight(1);
		getListView().setSelector(ThemeManager.getTransparentDrawable());
		getListView().setDrawingCacheEnabled(true);
		getListView().setBackgroundDrawable(ThemeManager.getBackgroundColorDrawableWithRoundCorners(Color.TRANSPARENT, Color.TRANSPARENT, 7f, 0x99444444, 2));
              
        mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);  
        
        new NavigationBar(this, tabType, (LinearLayout)findViewById(R.id.navigation_container));
        
        // data
        getItems();
    }
	
	/**
	 * CategoriesListAdapter calls this to choose translucent row backgrounds; isShown is true only
	 * when the image view and all its ancestors are visible.
	 */
	public boolean hasCustomBackgroundImage() {
		return background.isShown();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null){
		  mediaPlayer.reattach();
		}
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Interrupting wakes the switcher thread from its sleep, and its InterruptedException
			// catch returns without posting, which ends the cycle; before startSwitching has run,
			// the field is null and the exception is swallowed.
			imageSwitcherThread.interrupt();	
		} catch (Exception e) {
			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			imageSwitcherThread.interrupt();	
		} catch (Exception e) {
			
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try {
			imageSwitcherThread.interrupt();	
		} catch (Exception e) {
			
		}
	}

	/** Creates view */
	public View makeView() {
	    ImageView i = new ImageView(this);
	    i.setBackgroundDrawable(ThemeManager.getTabBackground(confMan, true, false));
	    i.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
	    return i;
	}
	
	/** Called when clicked on categories list item */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
		Intent i = null;
		
		// A row with children reopens this screen one level down, keeping tabType and
		// activityIndex; children must be a numeric string or parseInt throws. Example: children
		// "3" and id "12" start Categories with parentId "12".
		if (Integer.parseInt(categories.get(position).getValue("children")) > 0) {
			i = new Intent(getApplicationContext(), Categories.class);
			i.putExtra("com.zalralor.application.activityIndex", activityIndex);
			i.putExtra("com.zalralor.application.tabType", tabType);
			i.putExtra("com.zalralor.application.parentId", categories.get(position).getValue("id"));
		} else {
			try {
				// Leaf rows open the class named by activity with its spaces removed, looked up
				// inside the app package; if the lookup fails, i stays null.
				Class<?> c = Class.forName(getPackageName() + "." + StringHelper.removeSpaces(activity));
				i = new Intent(getApplicationContext(), c);
				i.putExtra("com.zalralor.application.activityIndex", activityIndex);
				i.putExtra("com.zalralor.application.categoryId", categories.get(position).getValue("id"));
			} catch (Exception e) {
			}
		}
		
		// Exceptions from the launch are discarded, as are those from the lookup above.
		try {
			startActivity(i);
		} catch (Exception e) {
		}
	}
	
	/** Called when clicked on switcher item */
	public void onClick(View v) {
		Intent i = null;
		try {
			Class<?> c = Class.forName(getPackageName() + "." + StringHelper.removeSpaces(activity));
			i = new Intent(getApplicationContext(), c);
			// The featured row opened is the one whose image was loaded most recently; only the
			// categoryId extra is added here.
			i.putExtra("com.zalralor.application.categoryId", featured.get(currSwitcherCat).getValue("id"));
		} catch (Exception e) {
		}
		
		try {
			startActivity(i);
		} catch (Exception e) {}
    }
	
	/** Refreshes source */
	private void getItems() {
		progressBar.setVisibility(View.VISIBLE);
		// The result comes back through onDataReady or onDataError on this activity.
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Categories", this);
	}
	
	
	/** Will start the thread that switches images */
	private synchronized void startSwitching() {
		imageSwitcherThread = new Thread() {  
		    @Override
			public void run() {
		    	try {
		    		// The index wraps before use. With 3 featured items, getFirstFeatured loads 0,
		    		// this thread then loads 1 and 2, and when counter reaches 3 it resets to 0.
		    		if (counter == featured.size()) {
		    			counter = 0;
		        	}
		    		drawable = Cache.getDrawable(featured.get(counter).getValue("featured_image"), getApplicationContext(), false);
		    		currSwitcherCat = counter;
		            counter++;
		            // The sleep follows the load, so each new image is shown about five seconds
		            // plus load time after the previous one.
		            sleep(5000);
		            handler.post(switcherImageReady);
	            } catch (InterruptedException e) { 
	            } catch(Exception e){}
		    }
		};
		imageSwitcherThread.start();
	}
	
	/**
	 * Loads the first header image with no delay; switcherImageReady then starts the timed cycle.
	 */
	private void getFirstFeatured() {
		Thread t = new Thread() {  
		    @Override
			public void run() {
		    	try {
		    		if (counter == featured.size()) {
		    			counter = 0;
		        	}
		    		drawable = Cache.getDrawable(featured.get(counter).getValue("featured_image"), getApplicationContext(), false);
		    		currSwitcherCat = counter;
		            counter++;
		            handler.post(switcherImageReady);
	            } catch(Exception e){}
		    }
		};
		t.start();
	}
	
	public void onDataError(Exception e) {
		// Posted through handler so the progress bar is changed on the main thread, whichever
		// thread calls this.
		handler.post(error);
	}

	/**
	 * data must be a CategoriesDataModel; both lists are replaced with the rows for parentId
	 * before categoriesReady is posted to show them.
	 */
	public void onDataReady(Object data) {
		CategoriesDataModel dataModel = (CategoriesDataModel)data;
		categories = dataModel.getCategories(parentId);
		featured = dataModel.getFeatured(parentId);
		for (DataRow item : featured) {
			thumbLinks.add(item.getValue("featured_image"));
		}
		handler.post(categoriesReady);
	}
}
