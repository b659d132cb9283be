package com.zalralor.DrakeApp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.views.TwitterTabView;

/**
 * Tab host holding two FanWallPhotoGrid tabs. It must stay the grid's direct parent, because the
 * grid casts getParent() to this class.
 */
public class FanWallPhotos extends MoroTabActivity {
	
	public static final String TAG = FanWallPhotos.class.getName(); 
	
	private ConfigurationManager confMan; 
	
	private TabHost mTabHost; 

	@Override
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    
	    setContentView(R.layout.twitter); 
	    
	    confMan = ConfigurationManager.getConfig(getApplicationContext());
	    
	    RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container); 
	    windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));	    
	    
		mTabHost = getTabHost();
		mTabHost.setOnTabChangedListener(new OnTwitterTabChangedListener(mTabHost, confMan)); 
		
		// Placeholder tab showing the progress view. createTabs removes it with clearAllTabs
		// straight after.
		TwitterTabView twitterTabView = new TwitterTabView(this); 
		twitterTabView.init(getString(R.string.loading), false); 
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.loading))
				.setIndicator(twitterTabView)
				.setContent(R.id.twitter_progress));
	    
		createTabs();
	}
		
	private void createTabs() {
		
		mTabHost.clearAllTabs(); 

		// RECENT TAB
		Intent fanWallPhotosByDate = new Intent(getApplicationContext(), FanWallPhotoGrid.class); 
		// The grid reads this extra into its page slot. Here -3 selects date order and -2 (below)
		// selects location order.
		fanWallPhotosByDate.putExtra("com.zalralor.application.sortingType", FanWallPhotoGrid.SORTING_BY_DATE); 

		TwitterTabView twitterTabView = new TwitterTabView(getApplicationContext()); 
		twitterTabView.init(getString(R.string.recent), true); 
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.recent))
				.setIndicator(twitterTabView)
				.setContent(fanWallPhotosByDate));

		// NEAR ME TAB
		Intent fanWallPhotosNearMe = new Intent(getApplicationContext(), FanWallPhotoGrid.class); 
		fanWallPhotosNearMe.putExtra("com.zalralor.application.sortingType", FanWallPhotoGrid.SORTING_BY_LOCATION); 
	    
		twitterTabView = new TwitterTabView(getApplicationContext()); 
		twitterTabView.init(getString(R.string.near_me), false); 
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.near_me))
				.setIndicator(twitterTabView)
				.setContent(fanWallPhotosNearMe));
	}
}
