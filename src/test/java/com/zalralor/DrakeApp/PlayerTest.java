package com.zalralor.DrakeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.MusicDataModel;
import com.zalralor.streaming.MediaStreamer3;
import com.zalralor.views.MediaPlayerLayout;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	@Test
	public void startupMusicPlaysFromHomeAndEveryScreensBarFollowsTheOneStream() throws Exception {
		Context app = MediaHost.newDevice();
		Activity home = AppHost.home();
		AppHost.idleUntil(PlayerTest::playing);
		MediaPlayerLayout homeBar = (MediaPlayerLayout) home.findViewById(R.id.media_player);
		assertEquals("Night Drive", title(homeBar));
		Notification playing = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(MediaStreamer3.TAG.hashCode());
		assertEquals(Music.class.getName(), shadowOf(playing.contentIntent).getSavedIntent().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals("00:02", ((TextView) homeBar.findViewById(R.id.elapsed_time)).getText());

		// A call pauses the stream and its end resumes it.
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(MediaStreamer3.STATE_PAUSED, MediaPlayerLayout.mediaStreamer.getPlayerState());
		assertFalse(playing());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(playing());

		// The Music screen's bar shows the same stream; a row's play button, next, pause and the end
		// of a track move it along the playlist.
		Music music = (Music) AppHost.tab(home, "Music");
		MediaPlayerLayout bar = (MediaPlayerLayout) music.findViewById(R.id.media_player);
		assertEquals("Night Drive", title(bar));
		ListView list = music.getListView();
		AppHost.idleUntil(() -> list.getCount() == 5);
		MediaHost.touch(list.getAdapter().getView(MediaHost.position(list.getAdapter(), "Old Roads"), null, list).findViewById(R.id.music_list_main_image));
		assertTrue(bar.isPlayerOpen);
		assertEquals(View.VISIBLE, bar.findViewById(R.id.loading).getVisibility());
		AppHost.idleUntil(PlayerTest::playing);
		assertEquals("Old Roads", title(bar));

		bar.findViewById(R.id.button_next).performClick();
		AppHost.idleUntil(PlayerTest::playing);
		assertEquals("Night Drive", title(bar));
		bar.findViewById(R.id.button_play).performClick();
		assertFalse(playing());
		assertEquals(View.VISIBLE, bar.findViewById(R.id.button_play).getVisibility());
		bar.findViewById(R.id.button_play).performClick();
		assertTrue(playing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MediaHost.TRACK_MS));
		AppHost.idleUntil(PlayerTest::playing);
		assertEquals("Old Roads", title(bar));
	}

	@Test
	public void aLiveStreamPlaysFromTheLiveStreamCacheWhichPausingEmpties() throws Exception {
		Context app = MediaHost.newDevice();
		Music music = (Music) AppHost.tab(AppHost.home(), "Music");
		ListView list = music.getListView();
		AppHost.idleUntil(() -> list.getCount() == 5);
		MediaPlayerLayout bar = (MediaPlayerLayout) music.findViewById(R.id.media_player);
		MediaHost.touch(list.getAdapter().getView(MediaHost.position(list.getAdapter(), "Tour Radio"), null, list).findViewById(R.id.music_list_main_image));
		AppHost.idleUntil(() -> playing() && "Tour Radio".equals(title(bar)));
		File cache = new File(app.getCacheDir(), "livestream");
		assertEquals(1, cache.list().length);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals("00:00:01", ((TextView) bar.findViewById(R.id.elapsed_time)).getText());

		bar.findViewById(R.id.button_play).performClick();
		assertEquals(MediaStreamer3.STATE_PAUSED, MediaPlayerLayout.mediaStreamer.getPlayerState());
		assertFalse(cache.exists());
		bar.findViewById(R.id.button_play).performClick();
		AppHost.idleUntil(PlayerTest::playing);
		assertEquals("Tour Radio", title(bar));
	}

	@Test
	public void theProBarPlaysTheStartupMusicAndOpensTheTrackPlaying() throws Exception {
		AppHost.proTabs(MediaHost.newDevice());
		HomePro home;
		System.setProperty("contentserver.tier", "pro");
		try {
			home = (HomePro) AppHost.home();
			AppHost.idleUntil(PlayerTest::playing);
		} finally {
			System.clearProperty("contentserver.tier");
		}
		View bar = home.findViewById(R.id.media_player);
		assertEquals("Night Drive", ((TextView) bar.findViewById(R.id.song_title)).getText());
		bar.findViewById(R.id.button_play).performClick();
		assertFalse(playing());
		bar.findViewById(R.id.button_play).performClick();
		assertTrue(playing());

		bar.findViewById(R.id.mediaplayer_container).performClick();
		android.content.Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(MusicPreview.class.getName(), open.getComponent().getClassName());
		assertEquals("301", open.getStringExtra("com.zalralor.application.guid"));
	}

	/** A track started while the startup playlist still loads stays the one playing once it has loaded. */
	@Test
	public void aTrackStartedBeforeThePlaylistHasLoadedKeepsPlaying() throws Exception {
		Context app = MediaHost.newDevice();
		String source = ConfigurationManager.getConfig(app).getMusicUrl("000000000000000");
		DataRow track = null;
		for (DataRow row : new MusicDataModel(source, app).getData())
			if ("Old Roads".equals(row.getValue("title")))
				track = row;
		MediaStreamer3 streamer = MediaStreamer3.getInstance(source, app);
		streamer.startStreaming(track);
		AppHost.idleQuietly();
		assertTrue(streamer.isPlaying());
		assertEquals("Old Roads", streamer.getCurrentPlayingItem().getValue("title"));
	}

	private static boolean playing() {
		return MediaPlayerLayout.mediaStreamer != null && MediaPlayerLayout.mediaStreamer.isPlaying();
	}

	private static String title(View bar) {
		return ((TextView) bar.findViewById(R.id.song_title)).getText().toString();
	}
}
