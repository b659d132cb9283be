// Stand-in for com.google.android.maps.MapController of the Google Maps API v1 add-on (maps.jar),
// which no registry has. Only what the app calls; it remembers the centre and the zoom level.
package com.google.android.maps;

/**
 * Moves its MapView's centre and zoom level.
 */
public class MapController {

	private GeoPoint center;
	private int zoom = 1;

	MapController() {
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}

	/**
	 * Returns the new zoom level, kept within the levels 1 to 21 of the map.
	 */
	public int setZoom(int zoomLevel) {
		zoom = Math.max(1, Math.min(21, zoomLevel));
		return zoom;
	}
}
