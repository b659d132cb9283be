// Stand-in for com.google.android.maps.GeoPoint of the Google Maps API v1 add-on (maps.jar), which
// no registry has. Only what the app calls.
package com.google.android.maps;

/**
 * A point on the map in microdegrees.
 */
public class GeoPoint {

	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}
}
