package com.zalralor.DrakeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalralor.brightcove.BcPlayer;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.VideosDataModel;
import com.zalralor.streaming.MediaStreamer3;
import com.zalralor.views.MediaPlayerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {

	@Test
	public void videosShowRecentAndPopularAThumbnailPlaysAndCountsAndTheBubbleOpensThePreview() throws Exception {
		Context app = MediaHost.newDevice();
		Videos videos = (Videos) AppHost.more(AppHost.home(), "Videos");
		ListView recent = list(videos);
		assertEquals("Night Drive (video)", title(recent.getAdapter(), 0));
		videos.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
		ListView popular = list(videos);
		assertEquals("Making of Riverside", title(popular.getAdapter(), 0));
		videos.getTabHost().getTabWidget().getChildTabViewAt(0).performClick();

		String youtube = "http://www.youtube.com/watch?v=example201";
		player(new Intent(Intent.ACTION_VIEW, Uri.parse(youtube)));
		recent.getAdapter().getView(0, null, recent).findViewById(R.id.comment_avatar).performClick();
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(youtube, play.getDataString());
		assertNull(play.getType());
		String feed = ConfigurationManager.getConfig(app).getVideosUrl("000000000000000", "0");
		AppHost.idleUntil(() -> plays(feed, app).equals("5401"));

		MediaHost.touch(recent.getAdapter().getView(0, null, recent).findViewById(R.id.comment_reply_bubble));
		VideosPreview preview = (VideosPreview) AppHost.follow(videos.getCurrentActivity());
		AppHost.idleUntil(() -> preview.getTabHost().getTabWidget().getTabCount() == 1 && preview.getCurrentActivity() instanceof Comments);
		assertEquals("Night Drive (video)", ((TextView) preview.findViewById(R.id.title)).getText());
		assertEquals(preview.getString(R.string.comments), preview.getTabHost().getCurrentTabTag());
		MediaHost.touch(preview.findViewById(R.id.video_buy_button));
		assertEquals("http://www.example.com/buy/201", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void aBrightcoveVideoPlaysInBcPlayerAnotherInTheVideoAppAndNeitherOverTheStartupMusic() throws Exception {
		MediaHost.newDevice();
		Activity home = AppHost.home();
		AppHost.idleUntil(() -> MediaPlayerLayout.mediaStreamer != null && MediaPlayerLayout.mediaStreamer.isPlaying());
		ListView recent = list((Videos) AppHost.more(home, "Videos"));
		Activity videosList = (Activity) recent.getContext();

		recent.getAdapter().getView(2, null, recent).findViewById(R.id.comment_avatar).performClick();
		Intent bc = shadowOf(videosList).peekNextStartedActivity();
		assertEquals(BcPlayer.class.getName(), bc.getComponent().getClassName());
		assertEquals(1000203L, bc.getLongExtra("com.zalralor.application.videoId", 0));
		assertEquals("token203", bc.getStringExtra("com.zalralor.application.APIToken"));
		assertEquals(MediaStreamer3.STATE_PAUSED, MediaPlayerLayout.mediaStreamer.getPlayerState());
		BcPlayer player = (BcPlayer) AppHost.follow(videosList);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());

		// No app plays the mp4 yet: the screen says so.
		String mp4 = ((DataRow) recent.getAdapter().getItem(1)).getValue("url");
		recent.getAdapter().getView(1, null, recent).findViewById(R.id.comment_avatar).performClick();
		assertEquals(videosList.getString(R.string.error_cannot_play_video), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(videosList).getNextStartedActivity());
		player(new Intent(Intent.ACTION_VIEW, Uri.parse(mp4)));
		recent.getAdapter().getView(1, null, recent).findViewById(R.id.comment_avatar).performClick();
		Intent view = shadowOf(videosList).getNextStartedActivity();
		assertEquals(mp4, view.getDataString());
		assertEquals("video/*", view.getType());
	}

	@Test
	public void aPlaylistGroupOpensItsVideosWhichPlayOnATap() throws Exception {
		MediaHost.newDevice();
		Playlist playlist = (Playlist) AppHost.more(AppHost.home(), "Playlists");
		ListView groups = playlist.getListView();
		AppHost.idleUntil(() -> groups.getCount() == 2);
		int live = 0;
		while (!"Live".equals(((DataRow) groups.getAdapter().getItem(live)).getValue("playlist_title")))
			live++;
		groups.performItemClick(null, live, live);
		VideosList group = (VideosList) AppHost.follow(playlist);
		ListView videos = group.getListView();
		AppHost.idleUntil(() -> videos.getCount() == 1);
		assertEquals("Live at the Roxy", title(videos.getAdapter(), 0));

		String mp4 = ((DataRow) videos.getAdapter().getItem(0)).getValue("url");
		player(new Intent(Intent.ACTION_VIEW, Uri.parse(mp4)));
		videos.performItemClick(null, 0, 0);
		assertEquals(mp4, shadowOf(group).getNextStartedActivity().getDataString());
	}

	/** The list of the current tab of videos, once it has its three videos. */
	private static ListView list(Videos videos) {
		TabHost tabs = videos.getTabHost();
		AppHost.idleUntil(() -> tabs.getCurrentView() != null && videos.getCurrentActivity() instanceof VideosList
				&& ((VideosList) videos.getCurrentActivity()).getListView().getCount() == 3);
		return ((VideosList) videos.getCurrentActivity()).getListView();
	}

	private static String title(ListAdapter adapter, int position) {
		return ((DataRow) adapter.getItem(position)).getValue("title");
	}

	private static String plays(String feed, Context app) {
		try {
			return new VideosDataModel(feed, app).getVideo("201").getValue("plays");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Installs an app that takes intent. */
	private static void player(Intent intent) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.player";
		info.activityInfo.name = "Player";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
	}
}
