package com.zalralor.DrakeApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {

	/** The list of the Updates screen's one tab (Robolectric's TabActivity starts no tab content). */
	@Test
	public void recentListShowsTheUpdatesAndARowOpensItsDetailOrTheFanWall() {
		AppHost.device();
		UpdatesList recent = Robolectric.buildActivity(UpdatesList.class).setup().get();
		ListView list = recent.getListView();
		AppHost.idleUntil(() -> list.getCount() == 3);
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(recent).getNextStartedActivity();
		assertEquals(NewsPreview.class.getName(), detail.getComponent().getClassName());
		assertEquals("101", detail.getStringExtra("com.zalralor.application.guid"));
		// The fan wall update opens the wall.
		list.performItemClick(null, 1, 1);
		assertEquals(FanWall.class.getName(), shadowOf(recent).getNextStartedActivity().getComponent().getClassName());
	}
}
