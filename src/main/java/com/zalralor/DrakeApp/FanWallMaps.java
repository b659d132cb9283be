/*
 * Hosts the fan wall map in two tabs that each run FanWallMap, one asking for the date sort and
 * one for the location sort. onCreate applies the themed window background and shows a single
 * loading tab backed by the progress view. resetTabs then clears it, adds the Recent and Near me
 * tabs with their sortingType extras, and hides the progress view.
 */
package com.zalralor.DrakeApp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.views.TwitterTabView;

public class FanWallMaps extends MoroTabActivity  {
	
	
	public static final String TAG = FanWallMaps.class.getName();
	/**
	 * Sent as the sortingType extra; FanWallMap compares its value against SORTING_BY_LOCATION.
	 */
	public static final int SORTING_BY_DATE=1;
	public static final int SORTING_BY_LOCATION=-1;

    private ConfigurationManager confMan;
	private ProgressBar progress;
	private TabHost mTabHost;

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.twitter);

        confMan = ConfigurationManager.getConfig(getApplicationContext());

        RelativeLayout windowContainer=(RelativeLayout) findViewById(R.id.window_container);

		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
        
        progress = (ProgressBar) this.findViewById(R.id.twitter_progress);

        mTabHost = getTabHost();
        mTabHost.setOnTabChangedListener(new OnTwitterTabChangedListener(mTabHost, confMan));
        
        TwitterTabView loadingTabView = new TwitterTabView(this);
        loadingTabView.init(this.getString(R.string.loading), false);
        mTabHost.addTab(mTabHost.newTabSpec(this.getString(R.string.loading))
        		.setIndicator(loadingTabView)
        		.setContent(R.id.twitter_progress));
        
        resetTabs();    
        
    }
    
    private void resetTabs()
    {
    	// Clearing removes the loading tab, so only the two map tabs remain; each tab's FanWallMap
    	// runs as a child of this activity, which its getParent cast relies on.
    	mTabHost.clearAllTabs();

        Intent byDateIntent = new Intent(this, FanWallMap.class);
        byDateIntent.putExtra("com.zalralor.application.sortingType", SORTING_BY_DATE);
        
        TwitterTabView recentTabView = new TwitterTabView(this);
        recentTabView.init(this.getString(R.string.recent), true);
        
        mTabHost.addTab(mTabHost.newTabSpec(this.getString(R.string.recent))
            .setIndicator(recentTabView)
            .setContent(byDateIntent));

        Intent nearMeIntent = new Intent(this, FanWallMap.class);
        nearMeIntent.putExtra("com.zalralor.application.sortingType", SORTING_BY_LOCATION);
        
        TwitterTabView nearMeTabView = new TwitterTabView(this);
        nearMeTabView.init(this.getString(R.string.near_me), false);
        
        mTabHost.addTab(mTabHost.newTabSpec(this.getString(R.string.near_me))
            .setIndicator(nearMeTabView)
            .setContent(nearMeIntent));
        
    	progress.setVisibility(View.GONE);
    }
}
