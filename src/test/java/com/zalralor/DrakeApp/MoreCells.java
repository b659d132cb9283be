package com.zalralor.DrakeApp;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.Robolectric;

/** Reaches a section that lives under More as a user does: the bar's More, then its cell. */
final class MoreCells {

	private MoreCells() {}

	/**
	 * Opens More as the tab bar of screen does (its More tab is inert in the current tab data, so
	 * with the same intent), taps the cell of caption and starts what it opened.
	 */
	static Activity open(Activity screen, String caption) throws ClassNotFoundException {
		Intent bar = new Intent(screen.getApplicationContext(), More.class).putExtra("com.zalralor.application.activityIndex", 4);
		More more = Robolectric.buildActivity(More.class, bar).setup().get();
		GridView grid = (GridView) more.findViewById(R.id.grid);
		for (int p = 0; p < grid.getAdapter().getCount(); p++) {
			TextView text = (TextView) grid.getAdapter().getView(p, null, grid).findViewById(R.id.text);
			if (caption.equals(text.getText().toString())) {
				grid.performItemClick(null, p, p);
				return AppHost.follow(more);
			}
		}
		throw new AssertionError("no cell " + caption);
	}
}
