package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.BandDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class About extends MoroActivity {
	
	public static final String TAG = About.class.getName();
	
	private String aboutText, activeSince, url, template, deviceId;
	/**
	 * Created while the activity is constructed, so posted runnables run on the UI thread and may
	 * touch views even when the data callbacks arrive on another thread.
	 */
	private Handler handler = new Handler();
	private MediaPlayerLayout mediaPlayer;
	private WebView about;
	private DataRow items;
	private ConfigurationManager confMan;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    
		super.onCreate(savedInstanceState);
	    // Window features must be requested before setContentView, so this order has to stay.
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    setProgressBarIndeterminateVisibility(true);
	    setContentView(R.layout.about);
	    
	    confMan = ConfigurationManager.getConfig(getApplicationContext());
	    
	    TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
	    deviceId = tm.getDeviceId();
	    
	    this.setTitle(Utils.getTitle("AboutViewController", getApplicationContext()));
	    
	    // The band feed URL is derived from the device ID read just above, so that lookup must
	    // come first.
	    url = confMan.getBandUrl(deviceId);
	    
	    ImageView poweredBy = (ImageView)findViewById(R.id.powered_by);
	    
	    // Tapping the powered-by image opens the configured base URL in whatever app handles
	    // ACTION_VIEW, as a new task.
	    poweredBy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(confMan.getBaseUrl()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
	    
	    about = (WebView)findViewById(R.id.about_text);
	    
	    mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);
	    
	    LinearLayout navContainer = (LinearLayout)findViewById(R.id.navigation_container);
	    new NavigationBar(this, "About", navContainer);

	}
	
	/**
	 * Rebuilds the page from scratch each time it runs: it re-reads the asset template and merges
	 * in the current field values.
	 */
	private Runnable copyrightReady = new Runnable() {
		
		@Override
		public void run() {
			
			AssetManager am = getApplicationContext().getResources().getAssets(); 
		    StringBuilder sb = new StringBuilder();
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(am.open("htmltemplates/about.html")));
				String line;
				while ((line = br.readLine()) != null) {
					// readLine drops line terminators and none are added back, so "<p>\n</p>" is
					// stored as "<p></p>".
					sb.append(line);
				}
			} catch (Exception e) {}
			
			template = sb.toString();
			
			String result = StringHelper.constructAboutPage(template, aboutText, activeSince, getApplicationContext());
			
			// The asset base URL lets relative references inside the template resolve against the
			// app's assets folder.
			about.loadDataWithBaseURL("file:///android_asset/", result, "text/html", "UTF-8", null);
			
			setProgressBarIndeterminateVisibility(false);
		}
	};
	
	private void getCopyright() {
		
		setProgressBarIndeterminateVisibility(true);
		
		// This activity is handed over as the callback target, and the outcome is handled in
		// onDataReady or onDataError below.
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Band", this);
	}
	
	private Runnable error = new Runnable() {
		
		@Override
		public void run() {
			setProgressBarIndeterminateVisibility(false);
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
	}
	
	@Override
	protected void onPostResume() {
		
		super.onPostResume();
		// Requested here rather than in onCreate, so the page is fetched again every time the
		// activity returns to the foreground.
		getCopyright();
	}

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
		aboutText = items.getValue("copyright");
		activeSince = items.getValue("active_since");
		handler.post(copyrightReady);
	}
}
