/*
 * Keeps the device's latitude and longitude in two fields. The constructor takes the first enabled
 * location provider, subscribes to its updates (at most every 10 seconds and after 10 km of
 * movement) and seeds the fields from that provider's last known fix. Each later fix from the
 * listener overwrites both fields. With no enabled provider it shows a toast and never subscribes,
 * so both getters keep returning 0.0. stopLocationUpdates ends the subscription.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import com.zalralor.DrakeApp.R;

import java.util.List;

public class LocationHelper {
	public static final String TAG = LocationHelper.class.getName();
	
	private LocationManager myLocationManager;
	private double lat, lon;

	public LocationHelper(Context c) {
		myLocationManager = (LocationManager)c.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = myLocationManager.getProviders(true);
        if (providers.isEmpty()) {
        	Toast.makeText(c, c.getString(R.string.error_gps_disabled), Toast.LENGTH_LONG).show();
        } else {
	        //Listen for location changes using the first enabled provider
	        myLocationManager
	        	.requestLocationUpdates(providers.get(0), 10000L, 10000.0f, onLocationChange);	
	        
	    	// getLastKnownLocation can return null; updateForecast then throws, and the catch
	    	// leaves lat and lon at 0.0.
	    	try {
		        //Use the last known location right away
		        updateForecast(myLocationManager.getLastKnownLocation(providers.get(0)));
	    	} catch (NullPointerException npe) { }
        }
	}
	
	public double getLon() {
		return lon;
	}
	
	public double getLat() {
		return lat;
	}
	
	/**
	 * Removes the same listener instance that the constructor registered.
	 */
	public void stopLocationUpdates() {
        myLocationManager.removeUpdates(onLocationChange);
	}
	
	private LocationListener onLocationChange=new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			updateForecast(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
		
	/**
	 * Overwrites both coordinates together from a single fix.
	 */
	private void updateForecast(Location loc) {
		lon = loc.getLongitude();
		lat = loc.getLatitude();
	}
}
