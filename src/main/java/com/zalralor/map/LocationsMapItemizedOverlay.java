/*
 * Keeps map markers and their data rows in two parallel lists, so marker i and row i share an
 * index. The base overlay reads markers through createItem and size, and gets the rows through
 * setUserData to fill a balloon on tap.
 */
package com.zalralor.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

public class LocationsMapItemizedOverlay extends LocationsBalloonItemizedOverlay<OverlayItem> {
	public static final String TAG = LocationsMapItemizedOverlay.class.getName();
	
	private ArrayList<OverlayItem> m_overlays = new ArrayList<OverlayItem>();
	private ArrayList<DataRow> items = new ArrayList<DataRow>();
	
	public LocationsMapItemizedOverlay(Drawable defaultMarker, MapView mapView) {
	    // boundCenter sets the marker's bounds so that its centre sits on the item's geo point.
	    super(boundCenter(defaultMarker), mapView);
	  }

	public void addOverlay(OverlayItem overlay, DataRow item) {
	    m_overlays.add(overlay);
	    items.add(item);
	    // The same list object is handed over each time. populate runs last so the overlay
	    // re-reads size and createItem after both lists have grown.
	    super.setUserData(items);
	    populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return m_overlays.get(i);
	}

	@Override
	public int size() {
		return m_overlays.size();
	}
	  
	@Override
	protected boolean onBalloonTap(int index) {
	    return true;
	}
}
