/*
 * Tour screen that starts with a Loading tab and requests the tour feed from Cache2, with this
 * activity as the callback. onDataReady records whether past and future shows exist and posts
 * showsReady. showsReady clears all tabs, then adds an upcoming tab and a past tab, each only when
 * its flag is set, and each hosting TourList with tour type 1 or 0. When neither flag is set, no
 * tabs remain after the clear. onDataError only hides the progress indicators.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.TourDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;
import com.zalralor.views.TabView;

public class Tour extends MoroTabActivity {
	public static final String TAG = Tour.class.getName();
	/**
	 * Null until onDataReady runs, and getTourDataModel returns it as it is.
	 */
	private TourDataModel dataModel;
	private MediaPlayerLayout mediaPlayer;
	private TabHost mTabHost;
	private Handler handler = new Handler();
	private ConfigurationManager confMan;
	/**
	 * Both flags are written in onDataReady before showsReady is posted, so the runnable reads the
	 * values from the latest feed.
	 */
	private boolean isPastShows;
	private boolean isFutureShows;
	private ProgressBar progress;
	private String deviceId;
	private String url;
	
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
		}
	};
	
	private Runnable showsReady = new Runnable(){
		public void run() {
			// Removes the Loading placeholder, and on a repeated feed also the tabs added last
			// time.
			mTabHost.clearAllTabs();
			if (isFutureShows){
				Intent futureShows = new Intent(getApplicationContext(), TourList.class);
				// Tour type 1 marks upcoming shows, and the past tab below sends 0.
				futureShows.putExtra("com.zalralor.application.tourType", 1);
				futureShows.putExtra("com.zalralor.application.category_id",categoryId);
				try{
					futureShows.putExtra("com.zalralor.autostartDetailSectionId",autostartDetailSectionId);
				} catch(Exception e){}
				TabView tabView = new TabView(getApplicationContext());
				tabView.init(getString(R.string.upcoming_shows), 0);
				mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.upcoming_shows)).setIndicator(tabView).setContent(futureShows));
			}
			if (isPastShows){
				Intent pastShows = new Intent(getApplicationContext(), TourList.class);
				pastShows.putExtra("com.zalralor.application.tourType", 0);
				pastShows.putExtra("com.zalralor.application.category_id",categoryId);
				try{
					pastShows.putExtra("com.zalralor.autostartDetailSectionId",autostartDetailSectionId);
				} catch(Exception e){}
				TabView tabView = new TabView(getApplicationContext());
				// The past tab passes index 1 to TabView and the upcoming tab passes 0, whichever
				// tabs end up present.
				tabView.init(getString(R.string.past_shows), 1);
				mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.past_shows)).setIndicator(tabView).setContent(pastShows));
			}
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);

		}
	};
	
    @SuppressWarnings("boxing")
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.tour);
        setProgressBarIndeterminateVisibility(true);
    	confMan = ConfigurationManager.getConfig(getApplicationContext());
    	setTitle(Utils.getTitle("TourBusViewController",getApplicationContext()));
    	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	deviceId = tm.getDeviceId();
        RelativeLayout windowContainer = (RelativeLayout)findViewById(R.id.window_container);
        windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
        mTabHost = getTabHost();
        mTabHost.setOnTabChangedListener(new OnTabChangedListener(mTabHost, confMan)); 
    	TabView loadingTabView = new TabView(this);
        loadingTabView.init(getString(R.string.loading), 0);
        // The placeholder tab shows the layout's progress view as its content until showsReady
        // clears it.
        mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.loading)).setIndicator(loadingTabView).setContent(R.id.progress));
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		progress = (ProgressBar)findViewById(R.id.progress);
        new NavigationBar(this,"Tour",(LinearLayout)findViewById(R.id.navigation_container));
    	// Called last, after progress and deviceId are assigned, because getTours reads both.
    	getTours();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	if (mediaPlayer != null) {
    		mediaPlayer.reattach();
    	}
    }
    
	private void getTours() {
		progress.setVisibility(View.VISIBLE);
		setProgressBarIndeterminateVisibility(true);
		// The feed URL is kept in a field and built from the device id.
		url = confMan.getToursUrl(deviceId,categoryId);
		Cache2.getInstance().getFeed(url, getApplicationContext(), false,"Tour", this);
	}
    
	public void onDataError(Exception e) {
		handler.post(error);
	}
	
	public TourDataModel getTourDataModel(){
		return this.dataModel;
	}
	
	/**
	 * The cast expects Cache2 to deliver a TourDataModel for the "Tour" request. The tabs
	 * themselves change only in showsReady on the handler's thread.
	 */
	public void onDataReady(Object data) {
		dataModel = (TourDataModel)data;
		isPastShows = dataModel.isPastShows();
		isFutureShows = dataModel.isFutureShows();
		handler.post(showsReady);
	}
}
