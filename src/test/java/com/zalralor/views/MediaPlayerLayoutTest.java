package com.zalralor.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zalralor.DrakeApp.R;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.streaming.MediaStreamer3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerLayoutTest {

	private Activity activity;
	private PreferenceManager prefs;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		prefs = new PreferenceManager(activity);
		prefs.setBooleanPreference("is_player_include", true);
	}

	@Test
	public void playerOpenedOnOneScreenIsOpenOnTheNextUntilClosed() {
		new MediaPlayerLayout(activity, null).findViewById(R.id.media_player_handle).performClick();

		MediaPlayerLayout next = new MediaPlayerLayout(activity, null);
		next.reattach();
		assertTrue(next.isPlayerOpen);
		assertEquals(View.VISIBLE, next.findViewById(R.id.media_player_container).getVisibility());
		assertEquals(View.GONE, next.findViewById(R.id.media_player_handle_wrapper).getVisibility());

		next.findViewById(R.id.close_button).performClick();
		assertFalse(next.isPlayerOpen);
		assertEquals(View.GONE, next.findViewById(R.id.media_player_container).getVisibility());
		assertFalse(prefs.getBooleanPreference("is_player_open"));
	}

	@Test
	public void withoutMusicTheBarIsHiddenAndAttachesNoStream() {
		prefs.setBooleanPreference("is_player_include", false);
		MediaPlayerLayout.mediaStreamer = null;
		MediaPlayerLayout bar = new MediaPlayerLayout(activity, null);
		bar.reattach();
		assertEquals(View.GONE, bar.getVisibility());
		assertNull(MediaPlayerLayout.mediaStreamer);
	}

	@Test
	public void playButtonPausesResumesOrRestartsByStreamState() {
		MediaPlayerLayout bar = new MediaPlayerLayout(activity, null);
		FakeStreamer streamer = new FakeStreamer(activity);
		MediaPlayerLayout.mediaStreamer = streamer;
		View play = bar.findViewById(R.id.button_play);

		streamer.playing = true;
		play.performClick();
		streamer.playing = false;
		streamer.state = MediaStreamer3.STATE_PAUSED;
		play.performClick();
		streamer.state = MediaStreamer3.STATE_LOADING;
		play.performClick();
		streamer.state = MediaStreamer3.STATE_IDLE;
		play.performClick();
		assertEquals("pause resume start ", streamer.calls);

		bar.handleStateChanged(MediaStreamer3.STATE_LOADING);
		assertEquals(View.INVISIBLE, play.getVisibility());
		bar.handleError("no stream");
		assertEquals(View.VISIBLE, play.getVisibility());
		assertEquals(View.INVISIBLE, bar.findViewById(R.id.loading).getVisibility());
	}

	private static class FakeStreamer extends MediaStreamer3 {
		int state;
		boolean playing;
		String calls = "";

		FakeStreamer(Context context) {
			super("", context);
		}

		@Override
		public int getPlayerState() {
			return state;
		}

		@Override
		public boolean isPlaying() {
			return playing;
		}

		@Override
		public void pause() {
			calls += "pause ";
		}

		@Override
		public void resume() {
			calls += "resume ";
		}

		@Override
		public void startStreaming() {
			calls += "start ";
		}
	}
}
