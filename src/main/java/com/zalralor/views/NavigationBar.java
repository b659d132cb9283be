package com.zalralor.views;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Puts the tab bar (BottomNavigation) for the given section into a screen's navigation container.
 * The section is the name BottomNavigation matches the configured sections against, e.g. "Fan
 * Wall" or "Home".
 */
public class NavigationBar {

	public static final String TAG = NavigationBar.class.getName();

	public NavigationBar(Activity activity, String section, LinearLayout container) {
		BottomNavigation navigation = new BottomNavigation(activity);
		navigation.init(section);
		container.addView(navigation);
	}
}
