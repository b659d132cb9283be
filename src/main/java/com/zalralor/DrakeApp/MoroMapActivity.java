/*
 * Map activity base that gives empty default implementations of the data-ready and data-error
 * callbacks for subclasses to override.
 */
package com.zalralor.DrakeApp;

import com.google.android.maps.MapActivity;
import com.zalralor.events.OnDataReadyListener;

public abstract class MoroMapActivity extends MapActivity implements OnDataReadyListener {

	public void onDataReady(Object data) {}
	public void onDataError(Exception e) {}
	public void onDataError(Exception e, String type) {}

}
