package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.TwitterTabView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Tab host for the recent and near-me FanWallList tabs. It also posts the device's location to the
 * logger URL on every resume.
 */
public class FanWallTabs extends MoroTabActivity {
  
	public static final String 	TAG = FanWallTabs.class.getName();

	private ConfigurationManager confMan; 
	
	private LocationHelper 		locationHelper;
	
	private String 				deviceId; 
	
	private Handler 			handler = new Handler(); 
	
	private TabHost 			mTabHost; 
	
	private MediaPlayerLayout	mediaPlayer;

	@Override
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    
	    setContentView(R.layout.twitter); 
        confMan = ConfigurationManager.getConfig(getApplicationContext()); 

        RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container); 
        windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));

    	TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
    	// Read once and sent as device_id with each location post.
    	deviceId = tm.getDeviceId();  

		mTabHost = getTabHost();
		mTabHost.setOnTabChangedListener(new OnTwitterTabChangedListener(mTabHost, confMan)); 
		
		TwitterTabView tabView = new TwitterTabView(this);
		tabView.init(getString(R.string.loading), false); 		
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.loading))
				.setIndicator(tabView)
	            .setContent(R.id.twitter_progress));
	    
		resetTabs();
	}
	
	private void logLocation() {
		// A new helper is created on each resume. It is stopped only after that resume's post has
		// finished.
		locationHelper = new LocationHelper(getApplicationContext()); 
		
	   	// The blocking HTTP post runs off the UI thread. Stopping updates is then posted back
	   	// through handler.
	   	Thread locationThread = new Thread() {
			@Override
			public void run() {
				String url = confMan.getLocationLoggerUrl(); 

				ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("device_id", deviceId));
				// Coordinates are whatever the helper holds when the thread runs, not a fresh fix
				// awaited here.
				nvps.add(new BasicNameValuePair("latitude", Double.toString(locationHelper.getLat())));
				nvps.add(new BasicNameValuePair("longitude", Double.toString(locationHelper.getLon())));
				
		        HttpClient httpClient = HttpClient.getInstance(getApplicationContext()); 
		        httpClient.postRequest(url, nvps);
		        
		        handler.post(locationLogged); 
			}
		}; 
		locationThread.start();
	}

	private Runnable locationLogged = new Runnable() {@Override
		public void run() {
			locationHelper.stopLocationUpdates(); 
		}
	}; 
	
	
	@Override
	protected void onResume() {
	    super.onResume();

	    logLocation(); 
	    
	    if (mediaPlayer != null) {
	    	mediaPlayer.reattach();
	    }
	}     
	
	private void resetTabs() {
		mTabHost.clearAllTabs(); 
		
		TwitterTabView tabView; 
		
		// RECENT TAB
		Intent fanWallByDate = new Intent(this, FanWallList.class);
		// Only the recent tab clears activities above its target. The near-me intent has no flags.
		fanWallByDate.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FanWallList takes 1 for recent and -1 for near me. These differ from the -3 and -2 that
		// FanWallPhotoGrid expects.
		fanWallByDate.putExtra("com.zalralor.application.sortingType", 1); 
		
		tabView = new TwitterTabView(this); 
		tabView.init(getString(R.string.recent), true); 
    	mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.recent))
    			.setIndicator(tabView)
    			.setContent(fanWallByDate));

		
		// NEAR ME TAB
		Intent fanWallNearMe = new Intent(this, FanWallList.class); 
		fanWallNearMe.putExtra("com.zalralor.application.sortingType", -1); 
		
		tabView = new TwitterTabView(this); 
		tabView.init(getString(R.string.near_me), false); 
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.near_me))
				.setIndicator(tabView)
				.setContent(fanWallNearMe));
	}
}
