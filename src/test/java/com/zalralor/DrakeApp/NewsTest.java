package com.zalralor.DrakeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

	@Test
	public void newsRowOpensItsDetailWhoseCommentLinkOpensTheComments() throws Exception {
		AppHost.device();
		News news = (News) AppHost.tab(AppHost.home(), "News");
		AppHost.idleUntil(() -> news.getTabHost().getTabWidget().getTabCount() == 3);
		ListView official = ((NewsList) news.getCurrentActivity()).getListView();
		AppHost.idleUntil(() -> official.getCount() == 4);
		// Row 0 is the feed's featured image; row 1 the first official post.
		shadowOf(official).performItemClick(1);
		NewsPreview preview = (NewsPreview) AppHost.follow(news);
		WebView page = (WebView) preview.findViewById(R.id.webview);
		AppHost.idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("New single out Friday") && html.contains("<b>Riverside</b>") && html.contains("clickOnAndroid()"));
		// The share, comment and favorite buttons.
		ViewGroup bar = (ViewGroup) ((ViewGroup) preview.findViewById(R.id.comments_bottom_tabs_container)).getChildAt(0);
		assertEquals(3, bar.getChildCount());

		Object demo = shadowOf(page).getJavascriptInterface("demo");
		demo.getClass().getMethod("clickOnAndroid").invoke(demo);
		AppHost.idleQuietly();
		Intent comments = shadowOf(preview).getNextStartedActivity();
		assertEquals(Comments.class.getName(), comments.getComponent().getClassName());
		assertEquals("101", comments.getStringExtra("com.zalralor.application.guid"));
		assertEquals("official", comments.getStringExtra("com.zalralor.application.commentType"));
	}

	@Test
	public void tweetOpensItsPreviewWhoseCommentsButtonOpensTheCommentsAndAvatarTheAccount() throws Exception {
		AppHost.device();
		News news = (News) AppHost.tab(AppHost.home(), "News");
		AppHost.idleUntil(() -> news.getTabHost().getTabWidget().getTabCount() == 3);
		news.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
		AppHost.idleQuietly();
		Twitter twitter = (Twitter) news.getCurrentActivity();
		// All tweets, official and mentions.
		AppHost.idleUntil(() -> twitter.getTabHost().getTabWidget().getTabCount() == 3);
		ListView tweets = ((TwitterList) twitter.getCurrentActivity()).getListView();
		AppHost.idleUntil(() -> tweets.getCount() == 2);
		shadowOf(tweets).performItemClick(0);
		TwitterPreview preview = (TwitterPreview) AppHost.follow(news);
		TextView body = (TextView) preview.findViewById(R.id.body);
		AppHost.idleUntil(() -> body.getText().length() > 0);
		assertEquals("Soundcheck done. Doors at 8!", body.getText().toString());

		// A finger on the middle of the comments button, where the window shows it.
		View button = preview.findViewById(R.id.comments_button);
		int[] at = new int[2];
		button.getLocationInWindow(at);
		assertTrue(button.getHeight() > 0);
		float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		preview.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		preview.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		AppHost.idleQuietly();
		Intent comments = shadowOf(preview).getNextStartedActivity();
		assertEquals(Comments.class.getName(), comments.getComponent().getClassName());
		assertEquals("104", comments.getStringExtra("com.zalralor.application.guid"));
		assertEquals("twitter", comments.getStringExtra("com.zalralor.application.commentType"));

		preview.findViewById(R.id.thumbnail).performClick();
		// The listener starts it from the application context.
		Intent account = shadowOf(preview.getApplication()).getNextStartedActivity();
		TwitterProfile profile = Robolectric.buildActivity(TwitterProfile.class, account).setup().get();
		assertEquals(preview.getString(R.string.twitter_url) + "/band_official",
				shadowOf((WebView) profile.findViewById(R.id.browser)).getLastLoadedUrl());
	}
}
