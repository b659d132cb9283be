/*
 * Lists nearby venues for check-in. onCreate reads the service type from the intent and shows a
 * progress bar as the list's empty view. getVenues then posts the device location, the stored
 * credentials and the service type to the configured URL on a background thread. The parsed
 * VenuesDataModel comes back through onDataReady or onDataError, and each hands over to the main
 * thread by posting venuesReady or error to the Handler. Tapping a row opens VenuePreview with
 * that venue's keys and values.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.VenuesDataModel;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VenueList extends MoroListActivity implements AdapterView.OnItemClickListener {
	
	public static final String TAG = VenueList.class.getName();
	
	private ProgressBar progress;
	private Handler handler = new Handler();
	private ConfigurationManager confMan;
	private VenueListAdapter venueAdapter; 
	private VenuesDataModel dataModel;
	private LocationHelper locationHelper;
	private String deviceId;
	private ArrayList<DataRow> venues = new ArrayList<DataRow>();
	private String url;
	/**
	 * The default is always replaced in onCreate by the intent's type extra.
	 */
	private String serviceType = "foursquare";
	

	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    setContentView(R.layout.list);
	    setProgressBarIndeterminateVisibility(true);
	    
	    confMan = ConfigurationManager.getConfig(getApplicationContext());

	    setTitle(getString(R.string.check_in));
	    
	    RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
		
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is used both in the request URL and as an extra for VenuePreview.
		deviceId = tm.getDeviceId();
		
		serviceType =  getIntent().getExtras().getString("com.zalralor.application.type"); 
		
		progress = (ProgressBar) findViewById(R.id.progress);
	    // With no rows the list shows the progress bar as its empty view; venuesReady hides it
	    // once data arrives.
	    getListView().setEmptyView(findViewById(R.id.progress));
	    
	    venueAdapter = new VenueListAdapter(this);
	    setListAdapter(venueAdapter);
	    getListView().setOnItemClickListener(this);

	    getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
	    getListView().setDividerHeight(1);
	    getListView().setSelector(ThemeManager.getTransparentDrawable());
	    getListView().setDrawingCacheEnabled(true);
	    
	    getVenues();
	}

	
	private void getVenues() {
		
		locationHelper = new LocationHelper(getApplicationContext());
		Double lat = locationHelper.getLat();
		Double lon = locationHelper.getLon();
		
		progress.setVisibility(View.VISIBLE);
		
		url = confMan.getCheckinLocationsUrl(deviceId, serviceType, "100");
		
		final HttpClient httpClient = HttpClient.getInstance(getApplicationContext());
		final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		PreferenceManager prefMan = new PreferenceManager(getApplicationContext());
		// The stored values are URL-decoded before being sent as form fields.
		params.add(new BasicNameValuePair("username", URLDecoder.decode(prefMan.getStringPreference("foursquare_username"))));
		params.add(new BasicNameValuePair("password", URLDecoder.decode(prefMan.getStringPreference("foursquare_pass"))));
		params.add(new BasicNameValuePair("lat", Double.toString(lat)));
		params.add(new BasicNameValuePair("lon", Double.toString(lon)));
		params.add(new BasicNameValuePair("service_type", serviceType));
		// The request and parsing run off the main thread; only the Runnables posted through
		// handler touch views.
		new Thread(new Runnable() {
			public void run() {
				InputStream is = httpClient.postRequestGetInputStream(url, params);
				try {
					// An exception thrown while parsing the stream or delivering the result is
					// routed to onDataError.
					VenuesDataModel venuesDataModel = new VenuesDataModel(is);
					onDataReady(venuesDataModel);
				} catch (Exception e) {
					onDataError(e);
				}
			}
		}).start();
	}
	
	
    
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showVenueDetail(position);
	}

	
	public void onDataError(Exception e) {
		handler.post(error);
	}

	
	/**
	 * Runs on the worker thread: venues is reassigned here and read later by venuesReady on the
	 * main thread, after the post.
	 */
	public void onDataReady(Object data) {
		dataModel = (VenuesDataModel) data;
		venues = dataModel.getVenues();
		handler.post(venuesReady);
	}
	
	
	/* *************************************************************
	 * Runnables
	 ***************************************************************/

	private Runnable venuesReady = new Runnable() {
        public void run() {
        	venueAdapter.setVenues(venues);
            setProgressBarIndeterminateVisibility(false);
            progress.setVisibility(View.GONE);
        }
    };

    
    private Runnable error = new Runnable() {
		// Shows a toast and hides the inline progress bar; the list stays empty.
		public void run() {
			Toast.makeText(getApplicationContext(), R.string.error_getting_venues, Toast.LENGTH_SHORT).show();
			progress.setVisibility(View.GONE);
		}

	};

	
	/* *************************************************************
	 * Custom methods
	 ***************************************************************/
	
	private void showVenueDetail (int position) {
		Intent i = new Intent(getApplicationContext(), VenuePreview.class);
		
		// position indexes venues, which matches the adapter rows because venuesReady handed the
		// adapter this same list.
		ArrayList<String> keys = venues.get(position).getArrayListKeys();
		ArrayList<String> vals = venues.get(position).getArrayListValues();
		i.putExtra("com.zalralor.application.deviceId", deviceId);
		i.putExtra("com.zalralor.application.keys", keys);
		i.putExtra("com.zalralor.application.vals", vals);
		startActivity(i);
	}
	
}
