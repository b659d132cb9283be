// Stand-in for com.google.android.maps.Overlay of the Google Maps API v1 add-on (maps.jar), which
// no registry has. The app only keeps overlays in MapView's list; nothing is drawn.
package com.google.android.maps;

/**
 * Something laid over the map.
 */
public abstract class Overlay {
}
