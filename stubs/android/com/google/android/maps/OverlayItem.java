// Stand-in for com.google.android.maps.OverlayItem of the Google Maps API v1 add-on (maps.jar),
// which no registry has. Only what the app calls.
package com.google.android.maps;

/**
 * One marker of an ItemizedOverlay: a point with a title and a snippet.
 */
public class OverlayItem {

	private final GeoPoint point;
	private final String title;
	private final String snippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
