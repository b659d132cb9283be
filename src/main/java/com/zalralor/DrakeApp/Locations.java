/*
 * Shows locations in two tabs, a list and a map, both given the same LocationsDataModel through
 * their launch intents. onCreate shows a loading tab and requests the locations feed. The search
 * button opens a dialog whose address is sent to the geo feed, and the returned lat and lon are
 * used for a new locations request. Each rebuild clears the tabs, recreates both and restores the
 * index that was selected. address, lat, lon and currentTab are shared by the callbacks, the
 * dialog and the public getters, and all view work is posted to the UI-thread Handler.
 */
package com.zalralor.DrakeApp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.GeoLocationsDataModel;
import com.zalralor.models.LocationsDataModel;
import com.zalralor.views.TabView;

/**
 * Controller - branch
 */
public class Locations extends MoroTabActivity 
{
    public static final String TAG = Locations.class.getName(); 	

	/**
	 * Id used with showDialog and removeDialog; onCreateDialog builds the search dialog only for
	 * this value.
	 */
	private static final int DIALOG_LOCATION_SEARCH = 0;
 
	private TabHost mTabHost;
	private ProgressBar progress;
	/**
	 * Tab index remembered across rebuilds: 0 is the list and 1 the map.
	 */
	private int currentTab = 0;
	private ImageView searchBtn;

	// Locations data and model
	private LocationsDataModel locationsDataModel;
	private GeoLocationsDataModel geoLocationsDataModel;
	// Data vars
	private String deviceId;
	private ConfigurationManager confMan;
	/**
	 * Last search text; it is prefilled into the dialog and sent to the geo feed.
	 */
	private String address;
	/**
	 * Coordinates from the geo feed; on the first request and after an empty search both are null.
	 */
	private String lon;
	private String lat;
	private Context context;
	private java.lang.String url;
	private DataRow geoData;
	EditText searchLocationTxt;

	private Handler handler = new Handler();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    // Must come before setContentView.
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    setContentView(R.layout.locations);
	    setProgressBarIndeterminateVisibility(true);

	    context = getApplicationContext();
        confMan = ConfigurationManager.getConfig(context);
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
        deviceId = tm.getDeviceId();

        RelativeLayout windowContainer = (RelativeLayout) findViewById (R.id.window_container);
        windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));

        mTabHost = getTabHost();
        mTabHost.setOnTabChangedListener(new OnLocationTabChangeListener());

        progress = (ProgressBar) findViewById(R.id.progress);
      
		// Placeholder tab showing the progress view until the first locations arrive and
		// locationsReady clears it.
		TabView loadingTabView = new TabView(this);
		loadingTabView.init(getString(R.string.loading), 0);	
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.loading))
			.setIndicator(loadingTabView)
			.setContent(R.id.progress));
        
        searchBtn = (ImageView)findViewById(R.id.search_btn);
        LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
        searchBtn.setBackgroundDrawable(ThemeManager.getNavigationBackground(confMan, false));
        searchBtn.setLayoutParams(buttonLayout);
        // A touch listener rather than a click listener; it opens the dialog when the finger is
        // lifted.
        searchBtn.setOnTouchListener(new OnSearchLocationListener()); 

        // First request: lat and lon are still null at this point.
        getLocations();
		
	}

	
	
	private void createTabs(boolean list)
	{
        Intent loc = new Intent(getApplicationContext(), LocationsList.class);
        // Each rebuild creates new intents holding the latest model; CLEAR_TOP and NO_HISTORY are
        // set on both the list and the map intent.
        loc.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        loc.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);	        
        loc.putExtra("com.zalralor.application.object\t", locationsDataModel);
        TabView listTabView = new TabView (getApplicationContext());
        listTabView.init(getString(R.string.locations), 0);
        
        TabHost.TabSpec listTabSpec = mTabHost.newTabSpec(getString(R.string.locations));
        listTabSpec.setIndicator(listTabView);
        listTabSpec.setContent(loc);
        // The list is added first, so it is index 0; the map follows at index 1.
        mTabHost.addTab(listTabSpec);
        
        
        Intent map = new Intent(getApplicationContext(), LocationsMap.class); 	        
        map.putExtra("com.zalralor.application.object\t", locationsDataModel);
        map.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        map.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);	 
        TabView mapTabView = new TabView (getApplicationContext());
        mapTabView.init(getString(R.string.map), 1);
        
        TabHost.TabSpec mapTabSpec = mTabHost.newTabSpec(getString(R.string.map));
        mapTabSpec.setIndicator(mapTabView);
        mapTabSpec.setContent(map);
        mTabHost.addTab(mapTabSpec);
        
        // Example: if the map was showing when new data arrived, currentTab is 1 and the map is
        // selected again after the rebuild.
        mTabHost.setCurrentTab(currentTab);
	}

	private void getLocations()
	{
		progress.setVisibility(View.VISIBLE);
        setProgressBarIndeterminateVisibility(true);
		
	    url = confMan.getLocationsUrl(deviceId, lat, lon);
	    // Passes true to getFeed, where the item and links screens pass false.
	    Cache2.getInstance().getFeed(url, getApplicationContext(), true, "Locations", this);
	}

	
	private void getGeoLocations()
	{
		progress.setVisibility(View.VISIBLE);
		setProgressBarIndeterminateVisibility(true);
			
		// Overwrites url, so the field holds whichever request was made last.
		url = confMan.getLocationsGeoUrl(deviceId, address);
		Cache2.getInstance().getFeed(url, getApplicationContext(), true, "GeoLocations", this);
	}
	
	
	@Override
	public void onDataReady(Object data)
	{
	    // Locations answers rebuild the tabs; geo answers only supply coordinates, which then
	    // trigger a locations request.
	    if( data instanceof LocationsDataModel )
	    {
	    	locationsDataModel = (LocationsDataModel)data;	    	
	        handler.post(locationsReady);
	    }
	    else if( data instanceof GeoLocationsDataModel )
	    {
	    	geoLocationsDataModel = (GeoLocationsDataModel)data;
	    	// The row is read here, so geoLocationsReady only copies lat and lon on the UI thread.
	    	geoData = geoLocationsDataModel.getItem();
	    	handler.post(geoLocationsReady);
	    }
	}
	
	/**
	 * Both error overloads behave the same: they hide the indicators and leave the current tabs as
	 * they are.
	 */
	@Override
    public void onDataError(Exception e, String type)
    {
        handler.post(error);
    }

	@Override
    public void onDataError(Exception e)
    {
        handler.post(error);
    }
	
	
	private Runnable locationsReady = new Runnable()
	{      
        @Override
        public void run()
        {
        	// On the very first load the current tab is the loading placeholder at index 0, so the
        	// list tab ends up selected.
        	currentTab = mTabHost.getCurrentTab();
        	// switch to the first tab before clearing
        	mTabHost.setCurrentTab(0);
        	// clearing all the tabs
        	mTabHost.clearAllTabs();
            createTabs(true);        
            progress.setVisibility(View.GONE);
            setProgressBarIndeterminateVisibility(false);        }
    };
    
    
    private Runnable geoLocationsReady = new Runnable()
	{   
        @Override
        public void run()
        {
        	// Example: a geo row with lat and lon replaces the stored coordinates, and
        	// getLocations then requests locations for that point.
        	lon = geoData.getValue("lon");
        	lat = geoData.getValue("lat");
        	getLocations();
        	
            progress.setVisibility(View.GONE);
            setProgressBarIndeterminateVisibility(false);        
        }
    };
    
    
	private Runnable error = new Runnable(){
		public void run() {
			progress.setVisibility(View.GONE);
		    setProgressBarIndeterminateVisibility(false);	
		}
	};
    
	
	
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        LayoutInflater factory = LayoutInflater.from(this);
        
        switch (id) 
        {
        
            case DIALOG_LOCATION_SEARCH:          	
            	// Built fresh each time because every button path calls removeDialog; otherwise
            	// the activity would reuse the old dialog and skip the prefill below.
            	final View searchLocationtView = factory.inflate(R.layout.search_location, null);
                searchLocationTxt = (EditText)searchLocationtView.findViewById(R.id.location_text);
                if( address != null )
                {
                	searchLocationTxt.setText(address);	
                }
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setPositiveButton(R.string.search, 
                	new DialogInterface.OnClickListener() {
                    	public void onClick(DialogInterface dialog, int id) {                    		
                    		// Trimmed, so input made only of spaces counts as empty.
                    		address = searchLocationTxt.getText().toString().trim();
                    		if( address.length() > 0 )
                    		{
                    			searchLocationTxt.setText("");
                    			getGeoLocations();
                    		}
                    		else
                    		{
                                // An empty search clears the coordinates, so the reload asks for
                                // locations without a position.
                                lat = null;
                                lon = null;
                    			getLocations();
                    		}
                    		
                    		removeDialog(DIALOG_LOCATION_SEARCH);          		
                    	}
                })

                .setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                    	public void onClick(DialogInterface dialog, int id) {
                    		// Cancel keeps the previous address, lat and lon; only the field text
                    		// is cleared.
                    		searchLocationTxt.setText("");
                    		removeDialog(DIALOG_LOCATION_SEARCH);
                    	}
                    });
                dialog = dialogBuilder.create();
                ((AlertDialog)dialog).setTitle(R.string.search_location);
                ((AlertDialog)dialog).setIcon(R.drawable.search);
                ((AlertDialog)dialog).setView(searchLocationtView);

                break;
            default:
                // Any other id yields no dialog.
                dialog = null;
                break;
        }
        return dialog;
    }
    
    
    
    private class OnSearchLocationListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event) 
        {
            // Returning true for every event, including ACTION_DOWN, keeps the rest of the gesture
            // coming to this listener, so the ACTION_UP that opens the dialog is received.
            if(event.getAction() == MotionEvent.ACTION_UP)
            {
            	showDialog(DIALOG_LOCATION_SEARCH);
            }
            return true;
        }
    };
    
    
    private class OnLocationTabChangeListener implements TabHost.OnTabChangeListener
    {
        @Override
        public void onTabChanged(String tabId)
        {
            
        }
    }

    
	/**
	 * Public accessors for the latest model, search text and coordinates; each may be null before
	 * the matching data has arrived.
	 */
	public LocationsDataModel getLocationsDataModel()
	{
		return locationsDataModel;
	}


	public String getAddress()
	{
		return address;
	}


	public String getLat()
	{
		return lat;
	}


	public String getLon()
	{
		return lon;
	}
	
	
	
}
