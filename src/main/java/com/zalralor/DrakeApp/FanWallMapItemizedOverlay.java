/*
 * Holds the map markers for FanWallMap together with the DataRow each came from, kept in two lists
 * at the same index. addOverlay appends to both lists, hands the whole row list to the balloon
 * base class and calls populate, which reads size and createItem to rebuild the marker set.
 */
package com.zalralor.DrakeApp;

import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.zalralor.map.BalloonItemizedOverlay;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

public class FanWallMapItemizedOverlay extends BalloonItemizedOverlay<OverlayItem>{

	public static final String TAG = FanWallMapItemizedOverlay.class.getName();
	
	private ArrayList<OverlayItem> m_overlays = new ArrayList<OverlayItem>();
	private ArrayList<DataRow> items = new ArrayList<DataRow>();
	
	public FanWallMapItemizedOverlay(Drawable defaultMarker, MapView mapView) {
	  	// boundCenter sets the marker's bounds so the drawable is centred on its point.
	  	super(boundCenter(defaultMarker), mapView);			
	}
	
	public void addOverlay(OverlayItem overlay, DataRow row) {
	    m_overlays.add(overlay);
	    this.items.add(row);
	    super.setUserData(items);
	    populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return m_overlays.get(i);
	}
	
	public int size() {
        return m_overlays.size();
    }

	@Override
	protected boolean onBalloonTap(int i)
	{
	    return true;
	}

	
}
