package com.zalralor.DrakeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Test
	public void newsOpensWithTheTabsOfItsCountsAndEachTabShowsItsList() throws Exception {
		AppHost.device();
		News news = (News) AppHost.tab(AppHost.home(), "News");
		TabHost tabs = news.getTabHost();
		AppHost.idleUntil(() -> tabs.getTabWidget().getTabCount() == 3);
		assertEquals(NewsList.class, news.getCurrentActivity().getClass());
		ListView official = ((NewsList) news.getCurrentActivity()).getListView();
		AppHost.idleUntil(() -> official.getCount() > 0);
		assertTrue(official.isShown());

		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		AppHost.idleQuietly();
		assertEquals("twitter", tabs.getCurrentTabTag());
		Activity twitter = news.getCurrentActivity();
		assertEquals(Twitter.class, twitter.getClass());
		assertTrue(twitter.getWindow().getDecorView().isShown());
		assertTrue(!official.isShown());
	}
}
