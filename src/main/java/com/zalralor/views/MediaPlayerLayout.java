package com.zalralor.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.DrakeApp.R;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.streaming.MediaStreamer3;
import com.zalralor.streaming.MediaStreamerOnErrorListener;
import com.zalralor.streaming.MediaStreamerOnProgressChangedListener;
import com.zalralor.streaming.MediaStreamerOnStateChangedListener;

import java.util.ArrayList;

/**
 * Player bar of the tier 0/1 layouts: a handle at the bottom edge that slides the player open
 * (setPlayerUiState 2) and a close button that folds it back to the handle (1). The open state is
 * kept in the "is_player_open" preference, so every screen's bar opens the way the last one was
 * left.
 */
public class MediaPlayerLayout extends RelativeLayout implements MediaStreamerOnErrorListener, MediaStreamerOnProgressChangedListener, MediaStreamerOnStateChangedListener {

	public static final String TAG = MediaPlayerLayout.class.getName();
	/**
	 * The app's one stream, shared by every bar and by MediaPlayerLayoutPro. reattach() rebinds
	 * its listeners, so only the most recently attached view receives state callbacks.
	 */
	public static MediaStreamer3 mediaStreamer = null;
	public boolean isPlayerOpen;
	private Context context;
	private ConfigurationManager confMan;
	private PreferenceManager prefMan;
	private String source;
	private boolean isPlayerInclude;
	private boolean wasPlaying;
	private LinearLayout handleWrapper;
	private LinearLayout playerContainer;
	private ImageButton playButton;
	private StateListDrawable playIcon;
	private ProgressBar loading;
	private TextView songTitle;
	private TextView elapsedTime;
	private ProgressBar progress;

	public MediaPlayerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.media_player2, this);

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		confMan = ConfigurationManager.getConfig(context);
		prefMan = new PreferenceManager(context);
		source = confMan.getMusicUrl(tm.getDeviceId());
		// Main sets this when the configuration has a music section; without one the bar stays
		// hidden and reattach does nothing.
		isPlayerInclude = prefMan.getBooleanPreference("is_player_include");

		handleWrapper = (LinearLayout) findViewById(R.id.media_player_handle_wrapper);
		ImageButton handle = (ImageButton) findViewById(R.id.media_player_handle);
		handle.setBackgroundDrawable(ThemeManager.getMediaPlayerHandleBackground(confMan));
		handle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPlayerUiState(2);
			}
		});

		playerContainer = (LinearLayout) findViewById(R.id.media_player_container);
		findViewById(R.id.contorls_container).setBackgroundColor(confMan.getPlayerControlsContainerColor());
		findViewById(R.id.feedbacks_container).setBackgroundColor(confMan.getPlayerFeedbackContainerColor());

		playIcon = new StateListDrawable();
		playIcon.addState(new int[] {android.R.attr.state_pressed}, new BitmapDrawable(ThemeManager.getPlayButtonBitmap(confMan, true)));
		playIcon.addState(new int[] {}, new BitmapDrawable(ThemeManager.getPlayButtonBitmap(confMan, false)));

		playButton = (ImageButton) findViewById(R.id.button_play);
		playButton.setBackgroundDrawable(ThemeManager.getMediaPlayerButtonBackground(confMan));
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pauses a playing stream and resumes a paused one. Any other state except loading
				// starts the playlist again.
				if (mediaStreamer.isPlaying()) {
					mediaStreamer.pause();
				} else if (mediaStreamer.getPlayerState() == MediaStreamer3.STATE_PAUSED) {
					mediaStreamer.resume();
				} else if (mediaStreamer.getPlayerState() != MediaStreamer3.STATE_LOADING) {
					mediaStreamer.startStreaming();
				}
			}
		});

		findViewById(R.id.button_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				makeControlsForLoadingState();
				mediaStreamer.playNextItem();
			}
		});

		findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPlayerUiState(1);
			}
		});

		loading = (ProgressBar) findViewById(R.id.loading);
		songTitle = (TextView) findViewById(R.id.song_title);
		songTitle.setTextColor(ThemeManager.getListTextColorTitle(confMan));
		elapsedTime = (TextView) findViewById(R.id.elapsed_time);
		elapsedTime.setTextColor(ThemeManager.getListTextColorBody(confMan));
		progress = (ProgressBar) findViewById(R.id.mediacontroller_progress);

		if (!isPlayerInclude) {
			setVisibility(GONE);
		}
	}

	/**
	 * Binds the shared streamer to this bar, creating it on first use (a new streamer loads the
	 * playlist and starts the startup music by itself), and shows its current state.
	 */
	public void reattach() {
		if (isPlayerInclude) {
			mediaStreamer = MediaStreamer3.getInstance(source, context);
			mediaStreamer.setOnErrorListener(this);
			mediaStreamer.setOnProgressChangedListener(this);
			mediaStreamer.setOnStateChangedListener(this);
			setPlayerUiState(prefMan.getBooleanPreference("is_player_open") ? 2 : 1);
			manageState();
		}
	}

	/**
	 * 2 opens the player, any other state closes it to the handle.
	 */
	public void setPlayerUiState(int state) {
		isPlayerOpen = state == 2;
		prefMan.setBooleanPreference("is_player_open", isPlayerOpen);
		playerContainer.setVisibility(isPlayerOpen ? VISIBLE : GONE);
		handleWrapper.setVisibility(isPlayerOpen ? GONE : VISIBLE);
	}

	public void startStreaming(DataRow item) {
		mediaStreamer.startStreaming(item);
	}

	public void stopStreaming() {
		if (mediaStreamer != null) {
			mediaStreamer.destroy(true);
		}
	}

	public DataRow getCurrentPlayingItem() {
		return mediaStreamer.getCurrentPlayingItem();
	}

	public ArrayList<DataRow> getPlaylist() {
		return mediaStreamer.getCurrentPlaylist();
	}

	public void setWasPlaying(boolean wasPlaying) {
		this.wasPlaying = wasPlaying;
	}

	public boolean wasPlaying() {
		return wasPlaying;
	}

	private void manageState() {
		if (mediaStreamer.isPlaying()) {
			updateSongTitle(false);
			makeControlsForPlayingState();
		} else if (mediaStreamer.getPlayerState() == MediaStreamer3.STATE_LOADING) {
			makeControlsForLoadingState();
		} else {
			updateSongTitle(mediaStreamer.getPlayerState() != MediaStreamer3.STATE_PAUSED);
			makeControlsForPausedState();
		}
	}

	/**
	 * With clear true the title is emptied; otherwise it shows the current item, and the old text
	 * stays when there is none.
	 */
	private void updateSongTitle(boolean clear) {
		try {
			songTitle.setText(clear ? "" : mediaStreamer.getCurrentPlayingItem().getValue("title"));
		} catch (Exception e) {
		}
	}

	private void makeControlsForLoadingState() {
		playButton.setVisibility(INVISIBLE);
		loading.setVisibility(VISIBLE);
	}

	private void makeControlsForPausedState() {
		loading.setVisibility(INVISIBLE);
		playButton.setVisibility(VISIBLE);
		playButton.setImageDrawable(playIcon);
	}

	private void makeControlsForPlayingState() {
		loading.setVisibility(INVISIBLE);
		playButton.setVisibility(VISIBLE);
		playButton.setImageResource(android.R.drawable.ic_media_pause);
	}

	@Override
	public void handleError() {
	}

	/**
	 * The stream has stopped, so the play button comes back.
	 */
	@Override
	public void handleError(String errMsg) {
		Logger.logd(TAG, errMsg);
		makeControlsForPausedState();
	}

	@Override
	public void handleProgressChanged() {
	}

	@Override
	public void handleProgressChanged(int percent) {
	}

	@Override
	public void handleProgressChanged(int percent, String elapsed) {
		progress.setProgress(percent);
		elapsedTime.setText(elapsed);
	}

	@Override
	public void handleStateChanged() {
	}

	/**
	 * The same codes as MediaPlayerLayoutPro reads: 1 playing, 2 paused, 3 completed, 4 loading,
	 * 5 idle, 6 destroyed.
	 */
	@Override
	public void handleStateChanged(int status) {
		switch (status) {
		case MediaStreamer3.STATE_PLAYING:
			updateSongTitle(false);
			makeControlsForPlayingState();
			break;
		case MediaStreamer3.STATE_PAUSED:
			updateSongTitle(false);
			makeControlsForPausedState();
			break;
		case MediaStreamer3.STATE_LOADING:
			updateSongTitle(true);
			makeControlsForLoadingState();
			break;
		case MediaStreamer3.STATE_IDLE:
			makeControlsForPausedState();
			break;
		default:
			updateSongTitle(true);
			break;
		}
	}
}
