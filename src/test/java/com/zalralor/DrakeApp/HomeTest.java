package com.zalralor.DrakeApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private Home home;

	@Before
	public void setUp() {
		AppHost.device();
		home = Robolectric.buildActivity(Home.class).setup().get();
	}

	/** Home's update check rebuilds the shared configuration; it ends before the next test. */
	@After
	public void tearDown() {
		AppHost.idleQuietly();
	}

	@Test
	public void galleryItemOpensTheDetailItsMoroLinkNames() {
		Gallery gallery = (Gallery) home.findViewById(R.id.gallery);
		AppHost.idleUntil(() -> gallery.getCount() > 0);
		gallery.performItemClick(null, 0, 0);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(NewsPreview.class.getName(), detail.getComponent().getClassName());
		assertEquals("101", detail.getStringExtra("com.zalralor.application.guid"));
	}

	@Test
	public void badgeCountsTheUpdatesAndOpensThem() {
		View badge = home.findViewById(R.id.updates_icon);
		AppHost.idleUntil(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("3", ((TextView) badge.findViewById(R.id.update_count)).getText().toString());
		badge.performClick();
		assertEquals(Updates.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
