/*
 * Shows the details of one location whose fields arrive in the launching intent as two parallel
 * string lists, one of keys and one of values, which are paired into a DataRow. onCreate reads the
 * fields, builds a multi-line address block, colours each section from ConfigurationManager and
 * hides the phone, hours, website and description sections whose value is empty. Phone and website
 * become tap targets that hand off to other apps. When both coordinates are present, the address
 * and a directions link open a directions query. overlayLocation runs last and puts a single
 * marker on the map.
 */
package com.zalralor.DrakeApp;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.map.LocationsInfoMapItemizedOverlay;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class LocationsInfo extends MoroMapActivity {
	public final static String TAG = LocationsInfo.class.getName();
	
	private List<Overlay> mapOverlays;
	private LocationsInfoMapItemizedOverlay itemizedOverlay;
	private Drawable drawable;
	
	private DataRow item;
	
	private ArrayList<String> keys, vals;
	
	private TextView address, phone, hours, website, description,
		address_label, phone_label, hours_label, website_label, description_label;
	private String str_address, str_name, str_phone, str_website, 
		str_hours, str_description;
	/**
	 * lon and lat stay null unless the row holds a non-empty value. A null in either one hides the
	 * directions buttons and makes overlayLocation add no marker.
	 */
	private Double lon;
	private Double lat;
    private MapView mapView;
    private MapController mapController;
    /**
     * Built once in onCreate and read later by OnDirectionsClickListener, which sends its text as
     * the destination.
     */
    StringBuffer locationBody;
    private LinearLayout buttonContainer; 
    private ConfigurationManager confMan;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.locations_info);
        confMan	= ConfigurationManager.getConfig(getApplicationContext());
        
        // getExtras() is dereferenced directly, so the launching intent must carry both lists.
        // DataRow pairs each key with the value at the same index.
        Bundle extras 			= getIntent().getExtras();
        keys 					= extras.getStringArrayList("com.zalralor.application.keys");
		vals 					= extras.getStringArrayList("com.zalralor.application.vals");
		item 					= new DataRow(keys, vals);
    	
		
		// Parsing runs only for non-empty values. A string that is not a number would throw
		// NumberFormatException out of onCreate.
		if (!Utils.isEmpty(item.getValue("lon"))) {
			lon = Double.parseDouble(item.getValue("lon"));
		}
		
		if (!Utils.isEmpty(item.getValue("lat"))) {
			lat = Double.parseDouble(item.getValue("lat"));
		}
		
		str_name				= item.getValue("name");
		str_address				= item.getValue("address");
		String str_city			= item.getValue("city");
		String str_state		= item.getValue("state");
		String str_country		= item.getValue("country");
		String str_postal_code	= item.getValue("postal_code");
		str_website				= item.getValue("url");
    	str_phone				= item.getValue("phone");
    	str_hours				= item.getValue("store_hours");
    	str_description			= item.getValue("description");
    	
    	// Example: address " 1 Elm St ", name "Store", city "Ames", state "IA", postal code
    	// "50010" and country "USA" give "1 Elm St\nStore\nAmes, IA  50010\nUSA". The name follows
    	// the address line.
    	locationBody = new StringBuffer(str_address.trim()).append("\n");
    	locationBody.append(str_name);
    	
    	if (!Utils.isEmpty(str_city)) {
    		locationBody.append("\n").append(str_city);
    	}
    	if (!Utils.isEmpty(str_state)) {
    		locationBody.append(", ").append(str_state).append("  ");
    	}
    	// The postal code has no separator of its own. With a state it follows the two trailing
    	// spaces; with no city or state it runs straight on after the name.
    	locationBody.append(str_postal_code);
    	if (!Utils.isEmpty(str_country)) {
    		locationBody.append("\n").append(str_country);
    	}
    	LinearLayout contentWrapper = (LinearLayout) findViewById(R.id.content_wrapper);
    	contentWrapper.setBackgroundColor(confMan.getWindowBackground());
    	
    	address = (TextView) findViewById(R.id.address);
    	address.setTextColor(confMan.getListColorTextBody());
    	// The same rounded background, built from the odd-row list colour, is given to each value
    	// box that stays visible below.
    	address.setBackgroundDrawable(ThemeManager.getBackgroundColorDrawableWithRoundCorners(confMan.getListColorOdd(), confMan.getListColorOdd(), 7f, confMan.getListColorOdd(), 1));
    	address.setText(locationBody);
    	
    	
    	address_label = (TextView) findViewById(R.id.address_label);
    	address_label.setTextColor(confMan.getListColorTextTitle());
    	address_label.setText(getString(R.string.address).toUpperCase());
    	address_label.setTextColor(confMan.getListColorTextInfo());
    	
    	
    	phone = (TextView) findViewById(R.id.phone);
    	phone_label = (TextView) findViewById(R.id.phone_label);
    	phone_label.setText(getString(R.string.phone).toUpperCase());
    	phone_label.setTextColor(confMan.getListColorTextInfo());
    	
    	hours = (TextView) findViewById(R.id.hours);
    	hours_label = (TextView) findViewById(R.id.hours_label);
    	hours_label.setText(getString(R.string.hours).toUpperCase());
    	hours_label.setTextColor(confMan.getListColorTextInfo());
    	
    	website = (TextView) findViewById(R.id.website);
    	website_label = (TextView) findViewById(R.id.website_label);
    	website_label.setText(getString(R.string.website).toUpperCase());
    	website_label.setTextColor(confMan.getListColorTextInfo());
    	
    	description = (TextView) findViewById(R.id.description);
    	description_label = (TextView) findViewById(R.id.description_label);
    	description_label.setText(getString(R.string.description).toUpperCase());
    	description_label.setTextColor(confMan.getListColorTextInfo());
    	
    	// Each optional section follows the same rule: a non-empty value is styled and shown,
    	// while an empty one hides both the value and its label, so no bare heading is left
    	// behind.
    	if (!Utils.isEmpty(str_phone)) {
    		phone.setBackgroundDrawable(ThemeManager.getBackgroundColorDrawableWithRoundCorners(confMan.getListColorOdd(), confMan.getListColorOdd(), 7f, confMan.getListColorOdd(), 1));
    		phone.setText(str_phone);
    		phone.setTextColor(confMan.getListColorTextTitle());
    		phone.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + str_phone));
					// The intent is started from the application context rather than from the
					// activity, and Android requires FLAG_ACTIVITY_NEW_TASK when a non-activity
					// context starts an activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					getApplicationContext().startActivity(intent);
				}
    		});
    		
    	} else {
    		phone.setVisibility(View.GONE);
    		phone_label.setVisibility(View.GONE);
    	}
    	
    	if (!Utils.isEmpty(str_hours)) {
    		hours.setTextColor(confMan.getListColorTextBody());
    		hours.setBackgroundDrawable(ThemeManager.getBackgroundColorDrawableWithRoundCorners(confMan.getListColorOdd(), confMan.getListColorOdd(), 7f, confMan.getListColorOdd(), 1));
    		hours.setText(str_hours);
    		
    	} else {
    		hours.setVisibility(View.GONE);
    		hours_label.setVisibility(View.GONE);
    	}
    	
    	if (!Utils.isEmpty(str_website)) {
    		
    		website.setBackgroundDrawable(ThemeManager.getBackgroundColorDrawableWithRoundCorners(confMan.getListColorOdd(), confMan.getListColorOdd(), 7f, confMan.getListColorOdd(), 1));
    		website.setText(str_website);
    		website.setTextColor(confMan.getListColorTextTitle());
    		website.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str_website));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					getApplicationContext().startActivity(intent);
				}
    		});
    		
    	} else {
    		website.setVisibility(View.GONE);
    		website_label.setVisibility(View.GONE);
    	}
    	
    	if (!Utils.isEmpty(str_description)) {
    		description.setTextColor(confMan.getListColorTextBody());
    		description.setBackgroundDrawable(ThemeManager.getBackgroundColorDrawableWithRoundCorners(confMan.getListColorOdd(), confMan.getListColorOdd(), 7f, confMan.getListColorOdd(), 1));
    		description.setText(str_description);
    		
    	} else {
    		description.setVisibility(View.GONE);
    		description_label.setVisibility(View.GONE);
    	}
    	
    	buttonContainer = (LinearLayout) findViewById(R.id.button_container);
    	// Directions need coordinates, so without both values the whole button container is hidden
    	// and the address stays a plain, non-clickable text.
    	if (lon == null || lat == null) {
    		buttonContainer.setVisibility(View.GONE);
    		
    	} else {
    		address.setOnClickListener(new OnDirectionsClickListener());
        	
        	TextView directionsLink = (TextView)findViewById(R.id.directions_link);
        	directionsLink.setBackgroundDrawable(ThemeManager.getBackgroundColorDrawableWithRoundCorners(confMan.getListColorOdd(), confMan.getListColorOdd(), 7f, confMan.getListColorOdd(), 1));
        	directionsLink.setTextColor(confMan.getListColorTextTitle());
        	directionsLink.setOnClickListener(new OnDirectionsClickListener());
    	}
    	
        // overlayLocation reads lat, lon, str_name and str_address, so it must run after they are
        // set above.
        overlayLocation();
    }
    
    /**
     * Shared by the address text and the directions link, so a tap on either one opens the same
     * query.
     */
    private class OnDirectionsClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // locationBody is encoded and sent as the destination, including the location
            // name and line breaks.
            String uri = "http://maps.google.com/maps?daddr=" + Uri.encode(locationBody.toString(), " ");
            startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
        }
    }
    
	/**
	 * MapActivity subclasses must report whether route information is on screen. This map shows
	 * only a marker, so the answer is false.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Builds a one-item overlay for the location and centres the map on it.
	 */
	private void overlayLocation() {
    	drawable = this.getResources().getDrawable(R.drawable.marker);
		mapView = (MapView) findViewById(R.id.mapview);
		itemizedOverlay = new LocationsInfoMapItemizedOverlay(drawable);
		
		// If lat or lon is null, unboxing throws a NullPointerException. The catch prints it, and
		// the map is left with no marker, pan or zoom.
		try {
			// GeoPoint takes coordinates in microdegrees
			GeoPoint point = new GeoPoint(
	        		(int) (lat* 1E6),
	        		(int) (lon * 1E6));
	        OverlayItem overlayitem = new OverlayItem(point, str_name, str_address);
			itemizedOverlay.addOverlay(overlayitem);
			mapOverlays = mapView.getOverlays();
			mapOverlays.add(itemizedOverlay);
	        mapController = mapView.getController();
	        mapController.animateTo(point);
			// Zoom level 17 frames the single marker closely; this screen sets no other zoom.
			mapController.setZoom(17);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    }
}
