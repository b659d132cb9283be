/*
 * Shows the band biography text and a header image. onCreate builds the feed URL from the device
 * ID and calls getBiography, which requests the band feed through Cache2. onDataReady stores the
 * row and bio text, then posts bioReady. bioReady sets the text and starts a background thread
 * that loads the bio_img image; imageReady then shows it and hides both spinners. The spinners
 * therefore stay visible until the image step ends, and the error runnable hides them if the feed
 * fails.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.Cache;
import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.BandDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;

public class Biography extends MoroActivity {
	
	public static final String TAG = Biography.class.getName();
	
	private String bioText, url, deviceId;
	private Handler handler = new Handler();
	private MediaPlayerLayout mediaPlayer;
	/**
	 * Must be set before getHeaderImage runs, since its thread reads bio_img from it. bioReady is
	 * posted only after onDataReady assigns it.
	 */
	private DataRow items;
	private Bitmap headerImageBitmap;
	private ProgressBar progress;
	private ConfigurationManager confMan;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    
		super.onCreate(savedInstanceState);
	    // Requested before setContentView, as window features require.
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    setContentView(R.layout.biography);
	    setProgressBarIndeterminateVisibility(true);
	    
	    TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
	    deviceId = tm.getDeviceId();
	    
	    confMan = ConfigurationManager.getConfig(getApplicationContext());
	    // The URL depends on deviceId, so the telephony lookup above must come first.
	    url = confMan.getBandUrl(deviceId);

		this.setTitle(Utils.getTitle("BioViewController", getApplicationContext()));
	    
	    RelativeLayout content = (RelativeLayout)findViewById(R.id.window_container);
	    content.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
	    
	    LinearLayout navContainer = (LinearLayout)findViewById(R.id.navigation_container);
	    new NavigationBar(this, "Biography", navContainer);
	    
	    mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);
	    progress = (ProgressBar) findViewById(R.id.progress);
	    
	    // Fetched once per creation, unlike About, which refetches on every resume.
	    getBiography();
	}
	
	private Runnable bioReady = new Runnable() {
		
		@Override
		public void run() {
			
			TextView text = (TextView)findViewById(R.id.bio_text);
			text.setText(bioText);
			text.setTextColor(ThemeManager.getListTextColorBody(confMan));
			getHeaderImage();
		}
	};
	
	private Runnable imageReady = new Runnable() {
		
		@Override
		public void run() {
			
			ImageView logo = (ImageView)findViewById(R.id.bio_logo);
			logo.setImageBitmap(headerImageBitmap);
			setProgressBarIndeterminateVisibility(false);
			progress.setVisibility(View.GONE);
		}
	};
	
	private void getHeaderImage() {
		
		Thread t = new Thread() {
			
			public void run() {
				// The image loads off the UI thread and is handed over through headerImageBitmap.
				// That is safe to read in imageReady because the post happens after the
				// assignment.
				headerImageBitmap = Cache.getImage(items.getValue("bio_img"), getApplicationContext(), false);
				handler.post(imageReady);
			}
		};
		t.start();
	}
	
	private void getBiography() {
		
		setProgressBarIndeterminateVisibility(true);
		progress.setVisibility(View.VISIBLE);
		// This activity is passed as the callback target for the band feed.
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Band", this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
	}
	
	private Runnable error = new Runnable() {
		
		@Override
		public void run() {
			setProgressBarIndeterminateVisibility(false);
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		
		// The cast assumes the band feed yields a BandDataModel; any other type throws
		// ClassCastException.
		BandDataModel dataModel = (BandDataModel) data;
		items = dataModel.getBandInfo();
		bioText = items.getValue("bio");
		handler.post(bioReady);		
	}
}
