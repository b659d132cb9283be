// Stand-in for com.google.android.maps.MapActivity of the Google Maps API v1 add-on (maps.jar),
// which no registry has. Only what the app calls or overrides.
package com.google.android.maps;

import android.app.Activity;

/**
 * Base class of the screens that hold a MapView.
 */
public abstract class MapActivity extends Activity {

	/**
	 * Whether the screen shows a route; the map service used it for its terms of use.
	 */
	protected abstract boolean isRouteDisplayed();
}
