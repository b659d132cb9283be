package com.zalralor.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * The marker of one location on LocationsInfo's map. It has no balloon: a tap does nothing.
 */
public class LocationsInfoMapItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	public static final String TAG = LocationsInfoMapItemizedOverlay.class.getName();
	
	private ArrayList<OverlayItem> m_overlays = new ArrayList<OverlayItem>();
	
	public LocationsInfoMapItemizedOverlay(Drawable defaultMarker) {
	    // boundCenter centres the marker drawable on its point.
	    super(boundCenter(defaultMarker));
	}

	public void addOverlay(OverlayItem overlay) {
	    m_overlays.add(overlay);
	    // populate makes ItemizedOverlay re-read size and items.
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
}
