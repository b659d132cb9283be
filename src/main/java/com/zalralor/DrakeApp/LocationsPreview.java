/*
 * Shows the details of one location. onCreate sets up a tab host with a single loading tab, reads
 * the location id from the launching intent and asks Cache2 for the feed, with this activity as
 * the listener. When onDataReady gets the model, it looks up the row for that id and posts
 * locationReady through the handler. That runnable fills the image header, builds the address text
 * used for sharing, sets up the bottom action bar, and replaces the loading tab with Info and
 * Comments tabs. After a comment is posted, the tabs are rebuilt with Comments selected.
 */
package com.zalralor.DrakeApp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.LocationsDataModel;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.UserActionsTabs;
import com.zalralor.views.TabView;
import com.zalralor.views.ThreadedImageView2;

public class LocationsPreview extends MoroTabActivity implements OnUserActionCommentPost{

	public static final String TAG = LocationsPreview.class.getName();
	
	private TabHost mTabHost;	
	private LinearLayout header;
	private LinearLayout commentsBottomTabsContainer;
	private ProgressBar progress;
	private String id;
	private DataRow item;
	private ThreadedImageView2 imageView;
	private UserActionsTabs bottomTabs;

	private String deviceId;

	/**
	 * Created when the activity is built, so it is bound to that thread's looper. Both feed
	 * callbacks post their runnables through it, so views are only changed on that thread.
	 */
	private Handler handler = new Handler();
	private ConfigurationManager confMan;
	private LocationsDataModel dataModel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locations_preview);
        
        confMan = ConfigurationManager.getConfig(getApplicationContext());
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();

		String title = Utils.getTitle("LocationsViewController", getApplicationContext());
		setTitle(title);
    	
		mTabHost = getTabHost();
    	mTabHost.setOnTabChangedListener(new OnTabChangedListener(mTabHost, confMan));
    	TabView loadingTabView = new TabView(this);
    	loadingTabView.init(getString(R.string.loading), 0);
		// This placeholder tab shows the progress bar until createTabs clears every tab and adds
		// the real ones.
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.loading))
				.setIndicator(loadingTabView)
                .setContent(R.id.progress));
		progress = (ProgressBar) findViewById(R.id.progress);

		header = (LinearLayout) findViewById(R.id.header_container);
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Only ROTATION_90 hides the header. ROTATION_270 and the other rotations keep it and give
		// it the window background colour.
		if(display.getOrientation() == Surface.ROTATION_90){
	        header.setVisibility(View.GONE);
		}else{
	        header.setBackgroundColor(confMan.getWindowBackground());
		}

		imageView = (ThreadedImageView2) findViewById(R.id.location_image);
		RelativeLayout windowContainer = (RelativeLayout)findViewById(R.id.window_container);
		Drawable bg = ThemeManager.getWindowBackground(confMan);
		windowContainer.setBackgroundDrawable(bg);

		Bundle extras = getIntent().getExtras();
		// This id picks the detail URL and the row taken from the returned model. It is also the
		// guid passed to comments.
		id = extras.getString("com.zalralor.application.id");

		commentsBottomTabsContainer = (LinearLayout)findViewById(R.id.comments_bottom_tabs_container);
		bottomTabs = new UserActionsTabs(this);
		
		getLocation();
	}

	private void getLocation() {
		progress.setVisibility(View.VISIBLE);
		String url = confMan.getLocationsDetailUrl(deviceId, id);
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Locations", this);
	}

	@Override
	public void onDataError(final Exception e) {
		// Only the spinner is hidden. The loading tab stays and no retry is made.
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		dataModel = (LocationsDataModel) data;
		// item must be set before the post, because locationReady reads it.
		item = dataModel.getLocation(id);
		handler.post(locationReady);
	}

	private Runnable locationReady = new Runnable() {
		public void run() {
			String image = item.getValue("imgurl");
			// An image value of "0" counts as no image, just like an empty one. In both cases the
			// header and the image view are hidden.
			if(!Utils.isEmpty(image) && !image.equals("0")){
				imageView.init(null, null, 300, 140);
				imageView.setRoundedCorner(7f);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setImageUrl(image);
		    	imageView.setBackgroundDrawable(
		    			ThemeManager.getRoundedBackgroundWithColorAndBorder(confMan, confMan.getWindowBackground(), confMan.getNavigationTabColor(), 3f, -.1f));
			}else{
				header.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
			}
			String name = item.getValue("name");
			
			String address = item.getValue("address");
			String city = item.getValue("city");
			String state = item.getValue("state");
			String country = item.getValue("country");
			String postal_code = item.getValue("postal_code");
			// Only the address is trimmed. For example, " 1 Main St ", "Springfield", "IL",
			// "62701" and "USA" give "1 Main St\nSpringfield, IL  62701\nUSA". With no state the
			// line becomes "Springfield62701".
			StringBuffer locationBody = new StringBuffer(address.trim()).append("\n");
			locationBody.append(city);
			if(!Utils.isEmpty(state)){
				locationBody.append(", ").append(state).append("  ");
			}				
			locationBody.append(postal_code);
			if(!Utils.isEmpty(country)){
				locationBody.append("\n").append(country);
			}
			bottomTabs.setSharingButton(true);
			bottomTabs.setCommentButton(true);
			bottomTabs.setFavoriteButton(true);
			bottomTabs.configure(confMan.getCommentType("locations"), 
					id, "0");
			// The share text is "name - address block", for example "Depot - 1 Main St\n...".
			StringBuffer body = new StringBuffer(name).append(" - ").append(locationBody);
            bottomTabs.setCommentPostingListener(LocationsPreview.this);
			bottomTabs.setSharingParams(
					name, body.toString(), "text/html", "Locations");
			bottomTabs.setController("LocationsViewController");
			bottomTabs.setContactOption(true);	
			bottomTabs.setContactItem(item);
			// Each time this runnable runs, the bar is added to the container again.
			commentsBottomTabsContainer.addView(bottomTabs);

			// Passing false leaves the Info tab selected and starts Comments without the clear-top
			// flag.
			createTabs(false);
			progress.setVisibility(View.GONE);
		}
	};

	private Runnable error = new Runnable() {		
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};

	private void createTabs(boolean isReloadComments) {
		// This removes the loading tab on the first build, or the old Info and Comments tabs on a
		// reload.
		mTabHost.clearAllTabs();
		
		Intent info = new Intent(getApplicationContext(), LocationsInfo.class);
		info.putExtra("com.zalralor.application.keys", item.getArrayListKeys());
		info.putExtra("com.zalralor.application.vals", item.getArrayListValues());

		TabView infoTabView = new TabView(this);
		infoTabView.init(getString(R.string.info), 0);
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.info))
                .setIndicator(infoTabView)
                .setContent(info));
		
		Intent comments = new Intent(getApplicationContext(), Comments.class);
		if(isReloadComments){
			// With this flag, the tab host's activity manager restarts a running Comments activity
			// instead of reusing it, so the new comment is loaded.
			comments.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		comments.putExtra("com.zalralor.application.commentType", confMan.getCommentType("locations"));
		comments.putExtra("com.zalralor.application.guid", id);

		TabView commentsTabView = new TabView(this);
		commentsTabView.init(getString(R.string.comments), 1);
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.comments))
				.setIndicator(commentsTabView)
				.setContent(comments));
		
		// Index 1 is the Comments tab because it is added second.
		if(isReloadComments) {
			mTabHost.setCurrentTab(1);
		} else {
			mTabHost.setCurrentTab(0);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    // Dialog ids are passed through to the bottom action bar, which builds the dialogs it
	    // asked for.
	    return bottomTabs.createDialog(id);
	}

	@Override
	public void onCommentPostedSuccessfully(String deviceId, String guid, String parentId, String commentType) {
		mTabHost.setCurrentTab(0);
		// Tab 0 is selected before the rebuild. After the rebuild, tab 1 is selected both inside
		// createTabs(true) and again on the next line.
		createTabs(true);
		mTabHost.setCurrentTab(1);
	}
	

}
