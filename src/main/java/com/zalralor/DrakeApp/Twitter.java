/*
 * Loads the first page of news for the configured category and, once it arrives, builds tabs of
 * TwitterList children over that data. onCreate shows a loading tab and asks Cache2 for page 1,
 * with this activity as the listener. onDataReady stores the NewsDataModel and posts newsReady,
 * which calls resetTabs. Children read the stored model through getNewsDataModel for their first
 * page instead of fetching it again, so it must be set before the tabs that create them are added.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.NewsDataModel;
import com.zalralor.views.TwitterTabView;

public class Twitter extends MoroTabActivity {
	public static final String TAG = Twitter.class.getName();
	private TabHost mTabHost;
	private NewsDataModel newsDataModel;
    private String url; 
    private ConfigurationManager confMan;
    private String deviceId;	

    /**
     * Lets onDataReady hand work to the activity's thread through newsReady, where the tab host
     * can be changed.
     */
    private Handler handler = new Handler();
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.twitter);
        
        confMan = ConfigurationManager.getConfig(this.getApplicationContext());
        RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
  		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
  		         
  		// Set the device ID
	  	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	  	deviceId = tm.getDeviceId(); 
	  	
        mTabHost = getTabHost();   
        mTabHost.setOnTabChangedListener(new OnTwitterTabChangedListener(mTabHost, confMan));
        
        // Loading tab
        TwitterTabView loadingTabView = new TwitterTabView(this);
        loadingTabView.init(this.getString(R.string.loading), false);
        // Placeholder tab that shows twitter_progress until resetTabs clears it.
        mTabHost.addTab(mTabHost.newTabSpec(this.getString(R.string.loading))
        		.setIndicator(loadingTabView)
        		.setContent(R.id.twitter_progress));
        
        // Page 1 only; TwitterList requests later pages itself as the user scrolls.
        url = confMan.getNewsUrl(deviceId, 1, categoryId);
        
    	getNews();	    	    
    } 
    
    private void getNews() {    	
		Cache2.getInstance().getFeed(url, this.getApplicationContext(), false, "News", this);
    }  
    
    /**
     * Returns null until onDataReady has run; TwitterList calls it to get its first page.
     */
    public NewsDataModel getNewsDataModel() {
    	return newsDataModel;
    }   
    
    private void resetTabs(String selectedTab) {
    	// Drops the loading tab, or the tabs from an earlier delivery, before the new set is
    	// added.
    	mTabHost.clearAllTabs();

    	int twitterReplyCount = newsDataModel.getTwitterReplyCount();
    	
        Intent allTweetsIntent = new Intent(this, TwitterList.class);
        allTweetsIntent.putExtra("com.zalralor.application.newsType", "twitter");
        allTweetsIntent.putExtra("com.zalralor.application.categoryId", categoryId);
        
        // All Tweets
        TwitterTabView allTweetsTabView = new TwitterTabView(this);
        allTweetsTabView.init(this.getString(R.string.all_tweets), true);
        mTabHost.addTab(mTabHost.newTabSpec(this.getString(R.string.all_tweets))
        		.setIndicator(allTweetsTabView)
        		.setContent(allTweetsIntent));

        // The Official tab needs both official tweets and replies. For example, 5 official and 0
        // replies give only All; 5 and 3 give All, Official and Mentions; 0 and 3 give All and
        // Mentions.
        if (newsDataModel.getTwitterOfficialCount() > 0 && twitterReplyCount > 0){
	        // Tweets from the official account
	        Intent officialNewsIntent = new Intent(this, TwitterList.class);
	        officialNewsIntent.putExtra("com.zalralor.application.newsType", "twitter");
	        officialNewsIntent.putExtra("com.zalralor.application.newsSubType", "official");
	        officialNewsIntent.putExtra("com.zalralor.application.categoryId", categoryId);
	        
	        TwitterTabView officTabView = new TwitterTabView(this);
	        officTabView.init(this.getString(R.string.official), false);
	        mTabHost.addTab(mTabHost.newTabSpec(this.getString(R.string.official))
	        		.setIndicator(officTabView)
	        		.setContent(officialNewsIntent));
        }
        
        // The Mentions tab appears whenever there is at least one reply.
        if (twitterReplyCount > 0) {
	        // Tweet replies
	        Intent repliesNewsIntent = new Intent(this, TwitterList.class);
	        repliesNewsIntent.putExtra("com.zalralor.application.newsType", "twitter");
	        repliesNewsIntent.putExtra("com.zalralor.application.newsSubType", "reply");
	        repliesNewsIntent.putExtra("com.zalralor.application.categoryId", categoryId);
	        
	        TwitterTabView twitTabView = new TwitterTabView(this);
	        twitTabView.init(this.getString(R.string.mentions), false);
	    	mTabHost.addTab(mTabHost.newTabSpec(this.getString(R.string.mentions))
	    			.setIndicator(twitTabView)
        		.setContent(repliesNewsIntent));
        }
        
        // Tabs are selected by tag, and the tags here are the localized tab titles.
        mTabHost.setCurrentTabByTag(selectedTab);
    } 
    
    @Override
    public void onDataReady(Object data) {
    	newsDataModel = (NewsDataModel) data;
    	handler.post(newsReady); 	
    }
    
    private Runnable newsReady = new Runnable() {
        public void run() {	        	
        	// Runs each time data arrives, rebuilding the tabs from the latest model.
        	resetTabs("twitter");
        }
    };    
}
