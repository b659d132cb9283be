/*
 * Shows one track, named by the guid extra, with artwork, artist, a buy button,
 * comment/notes/lyrics tabs and user action buttons, and plays it in the embedded media player.
 * onCreate shows a placeholder loading tab, reads the guid and device id, finds the views and
 * requests the detail feed through Cache2 with this activity as the callback. onDataReady and
 * onDataError post to a Handler, so the view work in trackReady and error runs on the thread that
 * built the activity. trackReady fills the fields, builds the bottom action tabs, replaces the
 * loading tab with the real tabs and starts streaming. Later resumes, and each successful comment
 * post, start the stream again or rebuild the tabs.
 */
package com.zalralor.DrakeApp;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.MusicDataModel;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.UserActionsTabs;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.TabView;
import com.zalralor.views.ThreadedImageViewReflection;

/**
 * Shows music detail
 */
public class MusicPreview extends MoroTabActivity implements 
					TabHost.TabContentFactory, OnUserActionCommentPost {
	public static final String TAG = MusicPreview.class.getName();
    
    private String guid;
    /**
     * Passed unchanged as the parent id when configuring the bottom action tabs.
     */
    private String parentId = "0";
    /**
     * Sent with the guid to build the music detail URL.
     */
    private String deviceId;
    private	String thumbUrl;
    private	String fullsizeUrl;
    private	String title;
    private	String artist;
    private	String album;
    private	String lyrics;
    private	String likes;
    private	String notes;
    private String playCount;
    private String sevenDigitalUrl;
    private String headerText;

	private MusicDataModel dataModel;
    private DataRow item;
    private TabHost mTabHost;
    private TextView headerTxt;
    private TextView titleTxt;
    private TextView buyBtn;
    private LinearLayout buyBtnContainer;
    private LinearLayout headerContainer;
    private LinearLayout commentsBottomTabsContainer;
    private UserActionsTabs bottomTabs;
    private MediaPlayerLayout mediaPlayer;
    private ProgressBar progress;
    private ThreadedImageViewReflection thumbnailImg;
    private ConfigurationManager confMan;
    
	private Bundle extras;
	/**
	 * Makes onResume skip its first run, because streaming on start waits for the track data in
	 * trackReady.
	 */
	private boolean isStartup = true;
	
	private Handler handler = new Handler();
	/**
	 * Runs once per successful data delivery. The fields filled here must be set before
	 * populateView, createTabs and the tab factory read them.
	 */
	private Runnable trackReady = new Runnable() {		
		public void run() {
	    	//Get values
	    	title = item.getValue("title");
	    	notes = item.getValue("description");
	    	lyrics = item.getValue("lyrics");
	    	artist = item.getValue("artist");
	    	album = item.getValue("album");
	    	sevenDigitalUrl = item.getValue("7digital_url");
	    	thumbUrl = item.getValue("thumbnail");
	    	fullsizeUrl = item.getValue("fullsize");
	    	playCount = item.getValue("plays");
	    	likes = item.getValue("likes");
	    	
	    	// Only a null URL hides the buy button; an empty string still shows it.
	    	if ( sevenDigitalUrl == null){
				buyBtnContainer.setVisibility(View.GONE);
			} else {
				buyBtnContainer.setVisibility(View.VISIBLE);
		    	buyBtn.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
		    	buyBtn.setTextColor(ThemeManager.getButtonTextColor(confMan));
		    	buyBtn.setOnTouchListener(new OnBuyButtonTouchListener());
			}
	    	
			populateView();
	    	
			bottomTabs.setSharingButton(true);
			bottomTabs.setCommentButton(true);
			bottomTabs.setFavoriteButton(true);
			bottomTabs.setController((String) confMan.getAndroidToIPhoneSectionMap().get("Music"));
			bottomTabs.configure("Music", guid, parentId);
			bottomTabs.setSharingParams(album, title, "text/html","Music");
			bottomTabs.setCommentPostingListener(MusicPreview.this);
			// Adds the action tabs view to its container each time this runnable runs.
			commentsBottomTabsContainer.addView(bottomTabs);

	    	createTabs(false);
	    	
	    	// Start streaming
	    	startStreaming();
		}
	};
	
	/**
	 * Only hides the progress bar; the loading tab stays until a later successful load replaces
	 * it.
	 */
	private Runnable error = new Runnable() {
		public void run() {			
			progress.setVisibility(View.GONE);
		}
	};
	

    //----------------------------------------------------------------------------
    // Activity callbacks
    //----------------------------------------------------------------------------
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_preview);
		confMan = ConfigurationManager.getConfig(getApplicationContext());
        mTabHost = getTabHost();
        // The listener gets the host and configuration it needs to style tabs as they change.
        mTabHost.setOnTabChangedListener(new OnTabChangedListener(mTabHost, confMan));
        
		TabView tabView = new TabView(this);
		tabView.init(getString(R.string.loading), 0);
		// A placeholder tab backed by the progress view, so the host has content until createTabs
		// clears it and adds the real tabs.
		TabHost.TabSpec spec = mTabHost.newTabSpec(getString(R.string.loading)).setIndicator(tabView).setContent(R.id.progress);
		mTabHost.addTab(spec);
    	
		extras = getIntent().getExtras();
		// Assumes the launching intent carries extras; without them this line throws.
		guid = extras.getString("com.zalralor.application.guid");
		
		//Get device id
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();
        
        // Get views
        progress = (ProgressBar) findViewById(R.id.progress);
        headerContainer = (LinearLayout) findViewById(R.id.header_container);
        headerContainer.setBackgroundColor(Color.BLACK);
        thumbnailImg = (ThreadedImageViewReflection) findViewById(R.id.thumbnail);
    	buyBtn = (TextView) findViewById(R.id.buy_button);
    	buyBtnContainer = (LinearLayout) findViewById(R.id.buy_button_container);
    	Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    	headerTxt = (TextView) findViewById(R.id.header_text);
    	titleTxt = (TextView) findViewById(R.id.title_text);
    	// When the display reports rotation 1, the header is hidden; any other rotation shows it.
    	if (display.getOrientation() == 1){
    		headerContainer.setVisibility(View.GONE);
    	} else {
    		headerContainer.setVisibility(View.VISIBLE);
    	}
    	
    	// Comments and bottom buttons
    	commentsBottomTabsContainer = (LinearLayout) findViewById(R.id.comments_bottom_tabs_container);
    	bottomTabs = new UserActionsTabs(this);
    	
    	// Must run after the views are found, because it shows the progress bar and its callbacks
    	// use the other views.
    	getTrack();
    }
    
    private void getTrack() {
    	progress.setVisibility(View.VISIBLE);
    	
		String url = confMan.getMusicDetailUrl(deviceId, guid);
		// Passes this activity as the receiver of onDataReady or onDataError.
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Music", this);
    }
    
    public void onDataError(Exception e) {
		handler.post(error);
	}
    
	public void onDataReady(Object data) {
		dataModel = (MusicDataModel) data;
		// Picks this track out of the model by the guid from the intent.
		item = dataModel.getData(guid);
		handler.post(trackReady);
    }
    
	private void populateView() {
    	// Reflection settings: a gap of 2, a reflection length of 3, and a fade from
    	// semi-transparent white (alpha 0x55) to fully transparent.
    	thumbnailImg.setGap(2);
        thumbnailImg.setReflectionLenght(3);
        thumbnailImg.setColors(0x55FFFFFF, 0x00FFFFFF);
        thumbnailImg.setImageUrl(thumbUrl);
        thumbnailImg.setOnTouchListener(new OnImageTouchListener());
		
        // The header holds only the artist, or stays empty when there is none.
        headerText = "";
        if (artist != null){
        	headerText += artist;
        }
		// An empty title leaves both the window title and the title view unchanged.
		if (title != null && title.length() > 0){
	        setTitle(title);
	        titleTxt.setText(title);
	        titleTxt.setTextColor(Color.WHITE);
		}
        headerTxt.setText(headerText);
        headerTxt.setTextColor(Color.GRAY);
	}

	//----------------------------------------------------------------------------
    // Audio control methods
    //----------------------------------------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();
        // From the second resume on, streaming is checked again so that returning to the screen
        // resumes this track.
        if (!isStartup){
        	startStreaming();
        }
        isStartup = false;
    }
    
    /**
     * Looks up the player view and reattaches it each time, then starts the track only if the
     * current item's title differs. For example, if "A" is playing and this is "B", B starts; if
     * "B" is playing, it continues without a restart. Unlike the list adapter, this compares
     * titles, not guids.
     */
    private void startStreaming(){
    	mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
    	mediaPlayer.reattach();
    	
		try {
			// check if player is playing the same song
			if (!mediaPlayer.getCurrentPlayingItem().getValue("title").equals(item.getValue("title"))){
				// different - start streaming this track
				mediaPlayer.startStreaming(item);
			}
		} catch (Exception e){
			// If the comparison throws, this track is started directly, unless it has not loaded.
			if (item != null){
				mediaPlayer.startStreaming(item);
			}
		}
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
		// Dialog ids are handled only by the action tabs; any id they don't create yields null.
		Dialog dialog = bottomTabs.createDialog(id);
		if (dialog != null)
			return dialog;
		
		return null;
	}
  
	//----------------------------------------------------------------------------
    // Click listeners and adapter
    //----------------------------------------------------------------------------
	private class OnBuyButtonTouchListener implements View.OnTouchListener{	
		public boolean onTouch(View v, MotionEvent event) {
			boolean isMoving = false;
	    	// Shows the pressed background on ACTION_DOWN and restores it on UP or CANCEL. Only UP
	    	// opens the buy URL.
	    	if (event.getAction() == MotionEvent.ACTION_DOWN){
	    		v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, true));		    		
	    	} else if (event.getAction() == MotionEvent.ACTION_MOVE){	    		
	    	} else if (event.getAction() == MotionEvent.ACTION_UP){ 
	    	    if (!isMoving) {
		    		v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
		    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sevenDigitalUrl));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// A missing handler for the URL is caught and ignored, so the tap does
					// nothing.
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
	    	    }
	    	} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
	    		v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));	    		
	    	}	    	
	    	return true;
		}
	}
	
	private class OnImageTouchListener implements View.OnTouchListener{
		public boolean onTouch(View v, MotionEvent event) {
			// Opens the full-size image screen with the play count under the "count" key and empty
			// id and title. Returning false lets the view's own touch handling run as well.
			Intent imageDetail = new Intent(getApplicationContext(), ImagePreview.class);
			imageDetail.putExtra("com.zalralor.application.thumbnail", fullsizeUrl);
			imageDetail.putExtra("com.zalralor.application.id", "");
			imageDetail.putExtra("com.zalralor.application.title", "");
			imageDetail.putExtra("com.zalralor.application.count", playCount);
			startActivity(imageDetail);
			return false;
		}		
	}
	
	//----------------------------------------------------------------------------
    // Tabs and loading methods
    //----------------------------------------------------------------------------
	private void createTabs(boolean isReloadComments){
		// Removes every tab, the loading placeholder included, so the comments tab is always at
		// index 0.
		mTabHost.clearAllTabs();
		
        Intent intent;
        View tabView;
        TabHost.TabSpec tabSpec;
        
    	intent = new Intent(MusicPreview.this, Comments.class);						
		if (isReloadComments){
			// On a reload the comments activity intent asks to clear the top, so the embedded
			// comments screen is brought up again after a post.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		intent.putExtra("com.zalralor.application.commentType", "Music");
		intent.putExtra("com.zalralor.application.guid", guid);
		intent.putExtra("com.zalralor.application.initiator", "Music");
		intent.putExtra("com.zalralor.application.likes", likes);
		
		TabView tabView2 = new TabView(this);
		tabView2.init("comments", 0);
		tabSpec = mTabHost.newTabSpec("comments").setIndicator(tabView2).setContent(intent);
		mTabHost.addTab(tabSpec);
		
		// notes tab
		try {
			// The notes tab is added only for non-empty text; a null value throws here and is
			// caught, so the tab is skipped.
			if (notes.length() > 0){
				tabView = new TabView(this);
				((TabView) tabView).init("notes", 1);
				// Uses this activity as the content factory, so createTabContent builds the view
				// for the "notes" tag.
				tabSpec = mTabHost.newTabSpec("notes").setIndicator(tabView).setContent(MusicPreview.this);
				mTabHost.addTab(tabSpec);
			}
		} catch (NullPointerException e){}		

		// lyrics tab
		try {
			// The lyrics tab follows the same rules: added only for non-empty text, and skipped
			// when the value is null.
			if (lyrics.length() > 0){
				tabView = new TabView(MusicPreview.this);
				((TabView) tabView).init("lyrics", 1);
				tabSpec = mTabHost.newTabSpec("lyrics").setIndicator(tabView).setContent(MusicPreview.this);
				mTabHost.addTab(tabSpec);
			}
		} catch (NullPointerException e){}	
		
    	mTabHost.setCurrentTab(0);	
    	// The tabs replace the loading placeholder, so the progress bar is hidden here.
    	progress.setVisibility(View.GONE);
	}
	
	//----------------------------------------------------------------------------	
	// Tab factory methods
	//----------------------------------------------------------------------------
	public View createTabContent(String tag){
        ScrollView sv = new ScrollView(this); 
        sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));//width, height
        sv.setBackgroundDrawable(ThemeManager.getTabBackground(confMan, true, false));
        
        TextView tv = new TextView(this);
        tv.setTextColor(ThemeManager.getListTextColorBody(confMan));
        tv.setTextAppearance(this, R.style.list_text);
        tv.setPadding(20, 20, 20, 20);	
        tv.setLineSpacing(4, 1);
        tv.setBackgroundDrawable(ThemeManager.getTabBackground(confMan, true, false));
        if (tag.equals("lyrics")){
        	tv.setText(lyrics);
        } else if (tag.equals("notes")){
        	tv.setText(notes);
        }        
        sv.addView(tv);
    	return sv;
    }
		
	//----------------------------------------------------------------------------	
	// User Action callback methods
	//----------------------------------------------------------------------------
	public void onCommentPostedSuccessfully(String commentDeviceId,
			String commentGuid, String commentParentId, String commentType) {
		// Selects the first tab, then rebuilds all tabs with a reload so the comments tab shows
		// the new comment.
		mTabHost.setCurrentTab(0);		
		createTabs(true);
	}
	
}// End of class
