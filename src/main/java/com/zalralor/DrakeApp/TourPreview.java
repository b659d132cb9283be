/*
 * Shows one tour date. onCreate reads the tour guid from the launching intent, puts up a single
 * loading tab and asks Cache2 for the tour feed, with this activity as the listener. When
 * onDataReady delivers a TourDataModel, the matching row is looked up and detailsReady is posted
 * to the handler. detailsReady copies the row's values into fields, rebuilds the tabs through
 * createTabs, fills the header and attaches the comment, share, favorite and (for upcoming shows)
 * calendar bar. createTabs reads those fields, so it must run only after detailsReady has filled
 * them; a posted comment rebuilds the tabs again with the comments tab selected.
 */
package com.zalralor.DrakeApp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.TourDataModel;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.UserActionsTabs;
import com.zalralor.views.TabView;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;

public class TourPreview extends MoroTabActivity implements OnUserActionCommentPost {
	public static final String TAG = TourPreview.class.getName();
	/**
	 * Created with the activity, so Runnables posted from the data callbacks run on the activity's
	 * thread, where views may be touched.
	 */
	private Handler handler = new Handler();
	private String deviceId;
    private ConfigurationManager confMan;
    private TabHost mTabHost;
    private String guid;
  	/**
  	 * Values copied out of the tour row by detailsReady and read again by createTabs on every
  	 * rebuild, including the rebuild after a comment is posted.
  	 */
  	private String body, link, lon, lat, id, going_count, venue, date, city, state, image, initiator;
  	private ArrayList<String> keys, vals;
  	/**
  	 * 0 for a past show, 1 for an upcoming one; it picks the Went/Going tab label and decides
  	 * whether the calendar option is offered.
  	 */
  	private int type;
  	private DataRow item;
  	private ThreadedImageView2 imageView;
  	private ProgressBar progress;
  	private TourDataModel dataModel; 
  	private LinearLayout commentsBottomTabsContainer;
	private UserActionsTabs bottomTabs;
  	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tour_preview);	
        
        confMan = ConfigurationManager.getConfig(this.getApplicationContext());
	  	
	  	// Title
	  	setTitle(Utils.getTitle("TourBusViewController", this.getApplicationContext()));
	  	
	  	// Set the device ID
	  	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	  	// Sent along with the guid in the detail URL that getTourDetail builds.
	  	deviceId = tm.getDeviceId(); 
	  	
		// Tabs
        mTabHost = getTabHost();	        
        mTabHost.setOnTabChangedListener(new OnTabChangedListener(mTabHost, confMan));
        
    	// Loading tab
        TabView loadingTabView = new TabView(this);
        // This placeholder tab shows the progress view until createTabs clears all tabs and
        // replaces it with the real ones.
        loadingTabView.init(this.getString(R.string.loading), 0);
        mTabHost.addTab(mTabHost.newTabSpec(this.getString(R.string.loading))
        		.setIndicator(loadingTabView)
        		.setContent(R.id.progress));
        
        LinearLayout header = (LinearLayout) findViewById(R.id.header_container);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Only the 90-degree rotation hides the header; any other reported rotation keeps it and
        // applies the configured header color.
        if (display.getOrientation() == Surface.ROTATION_90) 
        	header.setVisibility(View.GONE);
        else
        	header.setBackgroundColor(confMan.getHeaderColor());
		
        imageView = (ThreadedImageView2) findViewById(R.id.image);
        imageView.init(3, Color.WHITE, 80, 80);
        
        progress =  (ProgressBar) findViewById(R.id.progress);
        
        RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
		
		Bundle extras = getIntent().getExtras(); 
		// The guid both builds the request URL and selects this tour out of the returned model in
		// onDataReady.
		guid = extras.getString("com.zalralor.application.guid");	
		initiator = extras.getString("com.zalralor.application.initiator");
		
        commentsBottomTabsContainer = (LinearLayout) findViewById(R.id.comments_bottom_tabs_container);
    	// Created here but only added to the layout by detailsReady, once the tour id it needs for
    	// configure is known.
    	bottomTabs = new UserActionsTabs(this);        
        
        getTourDetail(); 
    } 
    
    private void getTourDetail() {
    	progress.setVisibility(View.VISIBLE);
    	
    	String url = confMan.getToursDetailUrl(deviceId, guid);
    	// This activity receives the result through onDataReady or onDataError.
    	Cache2.getInstance().getFeed(url, this.getApplicationContext(), false, "Tour", this);
    }      
    
    @Override
    public void onDataReady(Object data) {
    	dataModel = (TourDataModel) data;
    	// The model may hold several tours; getTour picks the one whose guid launched this screen.
    	item = dataModel.getTour(guid);
    	
    	// Views are updated in detailsReady on the handler's thread instead of here in the
    	// callback.
    	handler.post(detailsReady);
    }

    @Override
    public void onDataError(Exception e) {
    	handler.post(error);
    }  
    
    private Runnable error = new Runnable() {
        public void run() {
        	// Only the spinner is hidden; the loading tab stays and no retry is started.
        	progress.setVisibility(View.GONE);
        }
    };     

    private Runnable detailsReady = new Runnable() {
        public void run() {  
        	body = item.getValue("body");
        	link = item.getValue("link");
        	lon = item.getValue("lon");
        	lat = item.getValue("lat"); 
        	id = item.getValue("id");        	
        	going_count = item.getValue("going");
        	venue = item.getValue("venue");
        	date = item.getValue("longdate");        	
        	city = item.getValue("city");
        	state = item.getValue("state");   
        	image = item.getValue("flyer_image");
        	
        	keys = item.getArrayListKeys();
        	vals = item.getArrayListValues();
        	
        	// type: 0 - past, 1 - coming
        	String past = item.getValue("past");
        	// Only the string "1" marks a past show; null, empty or any other value, such as "0",
        	// yields type 1 (upcoming).
        	if (!Utils.isEmpty(past) && past.equals("1")) type = 0;
        	else type = 1;
        	
        	// Must follow the field assignments above, since createTabs copies those fields into
        	// the tab intents.
        	createTabs(false);
        	
        	imageView.setImageUrl(image);
        	imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), ImagePreview.class);
					// The full-size image URL, not the flyer URL shown here, is handed to the
					// preview under the thumbnail key, with a blank id and title.
					intent.putExtra("com.zalralor.application.thumbnail", item.getValue("fullsize"));
					intent.putExtra("com.zalralor.application.id", "");
					intent.putExtra("com.zalralor.application.title","");
					startActivity(intent);					
				}
			});
        	
        	TextView locationTxt = (TextView) findViewById(R.id.title);
        	StringBuffer location = new StringBuffer(city);
        	// For example, city "Austin" and state "TX" give "Austin, TX"; an empty state leaves
        	// only the city.
        	if (!Utils.isEmpty(state))
        		location.append(", ").append(state);
        	
        	locationTxt.setText(location.toString());
        	
        	StringBuffer sb = new StringBuffer();
        	if (!Utils.isEmpty(venue))
        		sb.append(venue).append("\n");
        	// The subtitle is venue (when present), date and showtime, each on its own line; with
        	// no venue it starts with the date.
        	sb.append(date);
        	sb.append("\n").append(item.getValue("showtime"));
        	
        	TextView venueTxt = (TextView) findViewById(R.id.subtitle);
        	venueTxt.setText(sb.toString());
        	venueTxt.setTextColor(Color.GRAY);         
        	
        	// Create tabs comments      
    		bottomTabs.setSharingButton(true);
    		bottomTabs.setCommentButton(true);    		
			bottomTabs.setFavoriteButton(true);
        	bottomTabs.setCommentPostingListener(TourPreview.this);
        	
        	bottomTabs.setController("TourBusDetailViewController");
        	// The comment type for shows comes from configuration, and the tour id ties the bar's
        	// actions to this event.
        	bottomTabs.configure(confMan.getCommentType("show"), id, "0");
        	bottomTabs.setSharingParams(venue + " - "+ date,  venue + " - "+ date, "text/html", "Tour");
        	
        	// Calendar entries are offered only for upcoming shows and are built from the whole
        	// row.
        	if (type == 1) {
        		// Create event button
        		bottomTabs.setCalendarOption(true);   
        		bottomTabs.setCalendarItem(item);
        	}
        	
        	commentsBottomTabsContainer.addView(bottomTabs);        	
        	
        	progress.setVisibility(View.GONE);
        }    	
    }; 
    
    @Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog request is delegated to the bottom action bar.
		return bottomTabs.createDialog(id);
	}    
    
    private void createTabs(boolean isReloadComments) {
    	
    	// Removes the loading tab on the first call and the previous tabs on a rebuild, so the
    	// indices below start at 0 each time: info 0, comments 1, going 2, photos 3.
    	mTabHost.clearAllTabs();
    	
        // Info tab
    	Intent info = new Intent(getApplicationContext(), TourInfo.class);
    	info.putExtra("com.zalralor.application.body", body);
	  	info.putExtra("com.zalralor.application.link", link);
	  	info.putExtra("com.zalralor.application.lon", lon);
	  	info.putExtra("com.zalralor.application.lat", lat);
	  	
	  	TabView infoTabView = new TabView(this);
	  	infoTabView.init(this.getString(R.string.info), 0);
        mTabHost.addTab(mTabHost.newTabSpec(this.getString(R.string.info))
        		.setIndicator(infoTabView)
        		.setContent(info));
        
        // Comments tab
	  	Intent comments = new Intent(getApplicationContext(), Comments.class);
	  	
	  	// Only a rebuild triggered by a posted comment adds FLAG_ACTIVITY_CLEAR_TOP to the
	  	// comments intent.
	  	if (isReloadComments)
	  		comments.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  	
	  	comments.putExtra("com.zalralor.application.commentType", confMan.getCommentType("show"));
	  	// The tour's id goes under the guid key here, while the id key carries the band id from
	  	// configuration.
	  	comments.putExtra("com.zalralor.application.guid", id);
		comments.putExtra("com.zalralor.application.id", confMan.getBandId());
	  	        
	  	TabView commentsTabView = new TabView(this);
	  	commentsTabView.init(this.getString(R.string.comments), 1);
        mTabHost.addTab(mTabHost.newTabSpec(this.getString(R.string.comments))
        		.setIndicator(commentsTabView)
        		.setContent(comments)); 
    
        // Going tab
        
        Intent going = new Intent(getApplicationContext(), TourGoing.class);
        going.putExtra("com.zalralor.application.id", id);
        going.putExtra("com.zalralor.application.going", going_count);
        going.putExtra("com.zalralor.application.type", type);
        going.putStringArrayListExtra("com.zalralor.application.keys", keys);
    	going.putStringArrayListExtra("com.zalralor.application.vals", vals); 
	  	
        String tabName;
        // Past shows label the tab "went", upcoming ones "going"; the default branch treats any
        // other value the same as 1.
        switch (type) {
        	case 0:
        		tabName = this.getString(R.string.went);
        		break;
        	case 1:
        		tabName = this.getString(R.string.going);
        		break;
        	default:
        		tabName = this.getString(R.string.going);
        		break;
        }	  	
        
        TabView goingTabView = new TabView(this);
        goingTabView.init(tabName, 1);
        mTabHost.addTab(mTabHost.newTabSpec(tabName)
        		.setIndicator(goingTabView)
        		.setContent(going));
        
        // Photos tab
        Intent photos = new Intent(getApplicationContext(), TourPhotos.class);
        photos.putExtra("com.zalralor.application.id", id);
        
        TabView photosTabView = new TabView(this);
        photosTabView.init(this.getString(R.string.photos), 1);
        mTabHost.addTab(mTabHost.newTabSpec(this.getString(R.string.photos))
        		.setIndicator(photosTabView)
        		.setContent(photos));
        
        // Index 1 is the comments tab, so after a posted comment the user lands back on the
        // comment list.
        if (isReloadComments)
        	mTabHost.setCurrentTab(1);      
    } 
    
    /**
     * Listener on comment posted successfully
     */	
	public void onCommentPostedSuccessfully(String deviceId, String guid,
			String parentId, String commentType) {
		// Moves to the first tab before createTabs clears and re-adds all tabs; createTabs(true)
		// then selects the comments tab.
		mTabHost.setCurrentTab(0);
		createTabs(true);
	}    
}
