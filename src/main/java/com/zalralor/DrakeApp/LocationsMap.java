/*
 * Plots every location from a LocationsDataModel as a marker on a map with built-in zoom controls.
 * On each resume the model is fetched, from the parent Locations activity or from a serializable
 * intent extra, and a Runnable posted to the main thread rebuilds the overlay from scratch. Each
 * row with usable coordinates becomes one OverlayItem whose snippet is a short address and phone
 * block. The map then pans to the first plotted point.
 */
package com.zalralor.DrakeApp;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Utils;
import com.zalralor.map.LocationsMapItemizedOverlay;
import com.zalralor.models.DataRow;
import com.zalralor.models.LocationsDataModel;

import java.util.ArrayList;
import java.util.List;

public class LocationsMap extends MoroMapActivity {
	public static final String TAG = LocationsMap.class.getName();
	
	private List<Overlay> mapOverlays;
	private LocationsMapItemizedOverlay itemizedOverlay;
	private Drawable drawable;
	private ArrayList<DataRow> locations = new ArrayList<DataRow>();
	
    private MapView mapView;
    private MapController mapController;
    
    private LocationsDataModel dataModel;
    private ConfigurationManager confMan;
    /**
     * Created on the main thread, so locationsReady runs on the UI thread, after onResume returns.
     */
    private Handler handler = new Handler();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locations_map);
        confMan	= ConfigurationManager.getConfig(getApplicationContext());
        
        mapView = (MapView) findViewById(R.id.mapview);
        mapView.setBuiltInZoomControls(true);
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reloads the model and rebuilds all markers.
		getLocations();
	}

	private Runnable locationsReady = new Runnable() {
		public void run() {
	    	drawable = LocationsMap.this.getResources().getDrawable(R.drawable.marker);
	    	// Child views and earlier overlays are cleared first, so repeated resumes replace
	    	// markers instead of stacking them.
	    	mapView.removeAllViews();
			itemizedOverlay = new LocationsMapItemizedOverlay(drawable, mapView);
			mapView.getOverlays().clear();
			GeoPoint firstPoint = null;
			
	        for (DataRow item : locations) { 
	        	try {
		    		String str_address			= item.getValue("address");
		    		String str_city				= item.getValue("city");
		    		String str_state			= item.getValue("state");
		    		String str_zip				= item.getValue("postal_code");
		    		String str_phone			= item.getValue("phone");
		        	
		        	// Example: "1 Elm St", "Ames", "IA", "50010" and phone "555-0100" give "1 Elm
		        	// St\nAmes, IA  50010\n555-0100".
		        	StringBuffer location_body = new StringBuffer(str_address.trim()).append("\n");
		        	location_body.append(str_city);
		        	if (!Utils.isEmpty(str_state)) {
			    		location_body.append(", ").append(str_state).append("  ");
			    	}
	        		location_body.append(str_zip);
		        	if (!Utils.isEmpty(str_phone)) {
		        		location_body.append("\n").append(str_phone);
		        	}
		        	
		        	// GeoPoint takes coordinates in microdegrees
		        	int lon = (int)(Double.parseDouble(item.getValue("lon")) * 1000000);
		        	int lat = (int)(Double.parseDouble(item.getValue("lat")) * 1000000); 
		        	
		        	// A row whose coordinates both round to 0 is treated as having no location and
		        	// gets no marker.
		        	if (lon != 0 || lat != 0) {
						GeoPoint point = new GeoPoint(lat, lon);
						
						if (firstPoint == null) {
							firstPoint = point;
						}
						
						OverlayItem overlayitem = new OverlayItem(point, item.getValue("name"), location_body.toString());
						// The DataRow is passed along with its item, so the overlay has the full
						// row for the marker.
						itemizedOverlay.addOverlay(overlayitem, item);
						
						mapOverlays = mapView.getOverlays();
						// The same overlay instance is added to the map only once, however many
						// rows are plotted.
						if(!mapOverlays.contains(itemizedOverlay))
							mapOverlays.add(itemizedOverlay);
		        	}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	        
	        mapController = mapView.getController();
	        // With no plotted rows, the map keeps its current position.
	        if (firstPoint != null) {
	        	mapController.animateTo(firstPoint);
	        }
		}
	}; 
	
	private void getLocations() {
		Locations parent = (Locations)getParent();
		if (parent != null) {
			dataModel = parent.getLocationsDataModel();
		} else {
			dataModel = (LocationsDataModel) getIntent().getExtras().getSerializable("com.zalralor.application.object\t"); 
		}
		
		if (dataModel != null) {
			locations = dataModel.getLocations(); 
			handler.post(locationsReady);
		}
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
