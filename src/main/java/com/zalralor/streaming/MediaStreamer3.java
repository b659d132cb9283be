package com.zalralor.streaming;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import com.zalralor.DrakeApp.Music;
import com.zalralor.DrakeApp.R;
import com.zalralor.cache.Cache;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Logger;
import com.zalralor.models.DataRow;
import com.zalralor.models.MusicDataModel;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Handles two kinds of items. MP3 items are prepared straight from their URL. Live streams are fed
 * from DownloadThread's file descriptor and reloaded each time the buffered part finishes.
 */
public class MediaStreamer3 implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener {

	public static final String TAG = MediaStreamer3.class.getName();

	/**
	 * The player is static, so it is shared by every instance. ms3 holds the single instance
	 * returned by getInstance.
	 */
	private static MediaPlayer mediaPlayer;
	private Context context;
	private NotificationManager noteMan;
	private MediaStreamerOnErrorListener errorListener;
	private MediaStreamerOnStateChangedListener stateChangedListener;
	private MediaStreamerOnProgressChangedListener progressChangedListener;

	private DownloadThread downloadThread;

	private ArrayList<DataRow> playlist = new ArrayList<DataRow>();

	private ConfigurationManager confMan;
	private Handler handler;
	private String source;
	private int currPlayingIndex = 0;
	private int currPlayerPosition;
	private int progress;
	private String elapsedTime = "00:00";
	private int streamFormat;
	private static MediaStreamer3 ms3;
	public static final int CALLBACK_DELAY = 1000;

	public static final int STREAM_FORMAT_MP3 = 0;
	public static final int STREAM_FORMAT_LIVE = 1;

	public static final String STREAM_FORMAT_MP3_STRING = "audio/mpeg";
	public static final String STREAM_FORMAT_LIVE_STRING = "streaming";

	public static final int STATE_PLAYING = 1;
	public static final int STATE_PAUSED = 2;
	public static final int STATE_COMPLETED = 3;
	public static final int STATE_LOADING = 4;
	public static final int STATE_IDLE = 5;
	public static final int STATE_DESTROYED = 6;
	private int playerState = STATE_LOADING;


	/**
	 * Music Streamer Constructor
	 * */
	public MediaStreamer3(String source, Context context) {
		this.context = context;
		this.confMan = ConfigurationManager.getConfig(context);
		this.source = source;
		this.currPlayingIndex = 0;
		this.elapsedTime = "00:00";

		/** Make a new handler */
		handler = new Handler();

		/** Make a Notification Manager */
		noteMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		/** Populate the playlist using a thread */
		getPlaylist();
	}

	/**
	 * Instance of Music Streamer 
	 * @param source
	 * @param context
	 * @return MediaStreamer3
	 */
	public static MediaStreamer3 getInstance(String source, Context context) {
		// Only the first call's source and context are used. Later arguments are ignored until
		// destroy(true) clears ms3.
		if(ms3 == null)
			ms3 = new MediaStreamer3(source, context);
		return ms3;
	}

	/**
	 * Set this listener to handle an error in the MediaStreamer
	 * @param handler MediaStreamerOnErrorListener
	 */
	public void setOnErrorListener(MediaStreamerOnErrorListener handler) {
		this.errorListener = handler;
	}

	/**
	 * Set this listener to handle change in state of the MediaStreamer
	 * @param handler MediaStreamerOnStateChangedListener
	 */
	public void setOnStateChangedListener(MediaStreamerOnStateChangedListener handler) {
		stateChangedListener = handler;
	}

	/**
	 * Set this listener to handle progress changed in the MediaStreamer
	 * @param handler MediaStreamerOnProgressChangedListener
	 */
	public void setOnProgressChangedListener(MediaStreamerOnProgressChangedListener handler) {
		progressChangedListener = handler;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		/** MediaPlayerComplete */
		try {
			if(streamFormat == STREAM_FORMAT_MP3) {
				currPlayingIndex++;
				playerState = STATE_COMPLETED;
				// Listeners may never have been set, so every callback is wrapped and its failures
				// are ignored.
				try { stateChangedListener.handleStateChanged(playerState); } catch(Exception e) { }
				// playlistReady only starts the next track when music-at-startup is on and nothing
				// is playing. Otherwise the state becomes IDLE.
				handler.post(playlistReady);
			} else if(playerState != STATE_PAUSED) {
				playerState = STATE_COMPLETED;
				try { stateChangedListener.handleStateChanged(playerState); } catch(Exception e) { }
				// Saves the position for onPrepared. This is skipped while paused, because pause()
				// has already torn down the live player.
				currPlayerPosition = mp.getCurrentPosition();
				handler.post(bufferPlayComplete);
			}
		} catch(Exception e) {
		} finally {
			// Runs on every exit path, so the ongoing notification is removed even if the listener
			// or player throws.
			noteMan.cancel(TAG.hashCode());
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		/** Media is ready */
		if(streamFormat == STREAM_FORMAT_MP3) {
			playerState = STATE_LOADING;
			try { stateChangedListener.handleStateChanged(playerState); } catch(Exception e) { }
		} else {
			// Skips 100 ms past the position saved at completion, so the reloaded live buffer
			// continues instead of replaying. For MP3 items setNextItem resets the position to 0.
			mp.seekTo(currPlayerPosition + 100);
		}
		start();
		showNotification();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		/** error in MediaStreamer */
		try {
			playerState = STATE_COMPLETED;
			try { stateChangedListener.handleStateChanged(playerState); } catch(Exception e) { }
			progress = 0;
			errorListener.handleError("Media player says there was an error " + what + " " + extra);
			destroy(false);
		} catch(Exception e) { }
		// Returning false makes MediaPlayer also call onCompletion after this error handler.
		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	/**
	 * Start streaming the default playlist
	 * */
	public void startStreaming() {
		this.destroy(false);
		// The state is set after destroy(), so a listener sees DESTROYED first and then LOADING.
		playerState = STATE_LOADING;
		try { stateChangedListener.handleStateChanged(playerState); } catch(Exception e) { }
		makePlayer();
	}

	/**
	 * Start streaming a particular song
	 * */
	public void startStreaming(DataRow item) {
		this.destroy(false);
		playerState = STATE_LOADING;
		try { stateChangedListener.handleStateChanged(playerState); } catch(Exception e) { }
		// An item whose guid is already in the playlist reuses that index; otherwise it is
		// appended.
		currPlayingIndex = addNewItem(item);
		makePlayer();
	}

	/**
	 * Start streaming a playlist defined by user
	 * */
	public void startStreaming(ArrayList<DataRow> list) {
		this.destroy(false);
		// Replaces the playlist by reference, and unlike the other overloads sends no LOADING
		// notification first.
		this.playlist = list;
		this.currPlayingIndex = 0;
		makePlayer();
	}

	/**
	 * Start playing the current played item
	 * */
	public void start() {
		try {
			//**Blast off!*/
			mediaPlayer.start();
			progress = 0;
			startProgressCalculator();
			playerState = STATE_PLAYING;
			stateChangedListener.handleStateChanged(playerState);
		} catch(Exception e) { }
	}

	/**
	 * Pause player
	 * */
	public void pause() {
		hideNotification();
		try {
			playerState = STATE_PAUSED;
			try { stateChangedListener.handleStateChanged(playerState); } catch(Exception e) { }

			if(streamFormat == STREAM_FORMAT_MP3)
				mediaPlayer.pause();
			else {
				// A paused live stream stops its download and clears the cache. resume() then
				// builds a new player for the current item.
				destroyNoStateChange();
				downloadThread.done();
				Cache.clearLivestreamCache(context);
			}
		} catch(Exception e) { }
	}

	/**
	 * Resume player
	 * */
	public void resume() {
		try {
			if(streamFormat == STREAM_FORMAT_MP3) {
				mediaPlayer.start();
				startProgressCalculator();
				playerState = STATE_PLAYING;
				try { stateChangedListener.handleStateChanged(playerState); } catch(Exception e) { }
			} else {
				makePlayer();
			}
			showNotification();
		} catch(Exception e) {
			try { errorListener.handleError("Error in resume()"); } catch(Exception ex) { }
		}
	}

	/**
	 * Play the next song in the playlist
	 */
	public void playNextItem() {
		this.destroy(false);
		currPlayingIndex++;
		makePlayer();
	}

	/**
	 * Destroy the media player
	 * @boolean die - do we destroy the instance too?
	 * */
	public void destroy(boolean die) {
		noteMan.cancel(TAG.hashCode());	
		if(mediaPlayer != null) {
			try {
				// Stop, release and done() happen when the player is playing or looping, or when the
				// instance dies. Otherwise a paused or still-preparing player is left as it is.
				if(die || mediaPlayer.isPlaying() || mediaPlayer.isLooping()) {
					try{ mediaPlayer.stop(); } catch(Exception e) { }
					try{ mediaPlayer.release(); } catch(Exception e) { } 
					try{ downloadThread.done(); } catch(Exception e ) { }
				} 
			} catch (IllegalStateException e) {
				Logger.loge(TAG, " Illegal Sate Exception on destroy");
			}
			playerState = STATE_DESTROYED;
			try { stateChangedListener.handleStateChanged(playerState); } catch(Exception e) { }
			// Clearing both statics makes the next getInstance build a fresh instance. This only
			// happens when a player exists.
			if(die) {
				mediaPlayer = null;
				ms3 = null;
			}
		} 
	}

	/**
	 * Destroy without state change update
	 * */
	private void destroyNoStateChange() {
		// Called only from pause() inside its try block, so exceptions here are swallowed there.
		if(mediaPlayer.isPlaying() || mediaPlayer.isLooping()) {
			try{ mediaPlayer.stop(); } catch(Exception e) { }
			try{ mediaPlayer.release(); } catch(Exception e) { } 
			try{ downloadThread.done(); } catch(Exception e ) { }
		} 
	}

	/**
	 * get the current playing object within the data model
	 * @return DataRow
	 */
	public DataRow getCurrentPlayingItem() {
		DataRow row = null;
		try {
			// An index outside the playlist yields null instead of throwing.
			row = playlist.get(currPlayingIndex);
		} catch(Exception e) { }
		return row;
	}

	/**
	 * get the current player's state
	 * @return STATE_DESTROYED || STATE_IDLE || STATE_PLAYING || STATE_PAUSED || STATE_LOADING || STATE_COMPLETED
	 */
	public int getPlayerState() {
		return this.playerState;
	}

	/**
	 * Get the progress / duration of the media player
	 * @return int
	 */
	public int getProgress() {
		return this.progress;
	}

	/** 
	 * Get the elapsed time in mm:ss (hh:mm:ss for live streams)
	 * @return String
	 */
	public String getElapsedTime() {
		return this.elapsedTime;
	}

	/**
	 * check if the player is currently streaming
	 * @return isPlaying()
	 */
	public boolean isPlaying() {
		boolean isPlaying = false;
		try {
			isPlaying = mediaPlayer.isPlaying();
		} catch(Exception e) { }
		return isPlaying;
	}

	/**
	 * Get an array list of all the currently playing playlist
	 * @return ArrayList<DataRow>
	 */
	public ArrayList<DataRow> getCurrentPlaylist() {
		return playlist;
	}

	private Runnable playlistReady = new Runnable() {
		@Override public void run() {
			if(confMan.isMusicAtStartUp() && playerState != STATE_PLAYING) {
				makePlayer();
			} else {
				playerState = STATE_IDLE;
			}
			try { stateChangedListener.handleStateChanged(playerState); } catch(Exception e) { }
		}
	};

	private Runnable bufferPlayComplete = new Runnable() {
		@Override public void run() {
			playerState = STATE_LOADING;
			try { stateChangedListener.handleStateChanged(playerState); } catch(Exception e) { }
			try {
				// Reloads the downloaded file with a blocking prepare(), and onPrepared then seeks
				// to the saved position. Any failure rebuilds the player from scratch.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(downloadThread.getFd());
				mediaPlayer.prepare();
			} catch(Exception e) {
				makePlayer(); /** restart anew */
			}
		}
	};

	private void startProgressCalculator() {
		try {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						if(mediaPlayer.isPlaying()) {
							if(streamFormat == STREAM_FORMAT_MP3)
								progress = (int)((((float)mediaPlayer.getCurrentPosition()) / mediaPlayer.getDuration()) * 100F);
							makeTime();
							// Reschedules only while playing. The listener still gets one last
							// update once playback stops.
							startProgressCalculator();
						}
						progressChangedListener.handleProgressChanged(progress, elapsedTime);
					} catch(Exception e) { }
				}
			};
			handler.postDelayed(runnable, 1000); // update again in a second
		} catch(Exception e) { }
	}

	private void makeTime() {
		int totalSeconds = mediaPlayer.getCurrentPosition();
		// Builds the pattern "%02d".
		String format = String.format("%%0%dd", 2);  
		// For example, 3725000 ms is 3725 s, which shows as "01:02:05" for live streams and
		// "02:05" for MP3, where hours are dropped.
		totalSeconds = totalSeconds / 1000;
		String seconds = String.format(format, totalSeconds % 60);	  
		String minutes = String.format(format, (totalSeconds % 3600) / 60);	  
		String hours = String.format(format, totalSeconds / 3600);
		if(streamFormat == STREAM_FORMAT_LIVE) {
			this.elapsedTime = hours + ":" + minutes + ":" + seconds;
		} else {
			this.elapsedTime = minutes + ":" + seconds;
		}
	}

	private void getPlaylist() {
		// Loads on a background thread and posts the result to the handler made in the
		// constructor, so it runs on the constructing thread's looper.
		Thread t = new Thread() {
			public void run() {
				try {
					MusicDataModel music = new MusicDataModel(source, context);
					final ArrayList<DataRow> loaded;
					if(confMan.isMusicAtStartUp()) {
						loaded = music.getStartUpMusic();
					} else {
						loaded = music.getData();
					}
					handler.post(new Runnable() {
						@Override public void run() {
							// A list or an item the user started while this loaded is kept.
							if(playlist.isEmpty()) {
								playlist = loaded;
								playlistReady.run();
							}
						}
					});
				} catch(Exception e) {
					handler.post(new Runnable() {
						@Override public void run() {
							if(playlist.isEmpty()) {
								playerState = STATE_IDLE;
								try { stateChangedListener.handleStateChanged(playerState); } catch(Exception ex) { }
								try { errorListener.handleError("Error loading playlist"); } catch(Exception ex) { }
							}
						}
					});
				}
			}
		};
		t.start();
	}

	/** Make a new media player */
	private void makePlayer() {
		//**New Media Player*/
		playerState = STATE_LOADING;
		if(mediaPlayer != null) {
			try{ mediaPlayer.release(); } catch(Exception e) { }
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		setNextItem();
	}

	/**
	 * Set the item in the playlist to come next
	 * */
	private void setNextItem() {
		//Control Media Player flow*/
		try {
			currPlayerPosition = 0;
			// Wraps past the end, for example index 3 with 3 items becomes 0. An empty playlist
			// throws on get(0) and is reported as an unknown exception.
			if(currPlayingIndex > playlist.size() - 1)
				currPlayingIndex = 0; //* used for main streaming */

			/** Which Stream format are we dealing with? */
			if(playlist.get(currPlayingIndex).getValue("streamformat").equals(STREAM_FORMAT_MP3_STRING))
				streamFormat = STREAM_FORMAT_MP3;
			else
				streamFormat = STREAM_FORMAT_LIVE;

			switch(streamFormat) {
			case STREAM_FORMAT_MP3:
				//**Get the next track in the play list and assign the value to player*/
				mediaPlayer.setDataSource(playlist.get(currPlayingIndex).getValue("url"));
				// onPrepared starts playback once buffering finishes.
				mediaPlayer.prepareAsync();  //**Buffering takes time and forces media player to run on a seperate thread so use prepaare Async*/
				break;
			case STREAM_FORMAT_LIVE:
				beginLiveStreamingThread();
				break;
			}
		} catch(IllegalArgumentException i) {
			try { errorListener.handleError("IllegalArgumentException in setNextItem()"); } catch(Exception e) { }
		} catch(IllegalStateException ie) {
			try { errorListener.handleError("IllegalStateException in setNextItem()"); } catch(Exception e) { }
		} catch(IOException io) {
			try { errorListener.handleError("IOException in setNextItem()"); } catch(Exception e) { }
		} catch(Exception e) {
			try { errorListener.handleError("Uknown Exception in setNextItem() " + e.getMessage()); } catch(Exception ex) { }
		}
	}

	/**
	 * Add a new item to the playlist at the end.
	 * This is only for side loaded items. It allows you to stream items that are not in the user's defined playlist
	 * @param item
	 * @return int
	 */
	private int addNewItem(DataRow item) {
		/** Look for the item in the current playlist first */
		int playListIndex = -1;
		for(int i = 0; i < playlist.size(); i++) {
			if(playlist.get(i).getValue("guid").equals(item.getValue("guid"))) {
				return i;
			}
		} 

		/** else add the item to the playlist */	
		playlist.add(item);
		playListIndex = playlist.size() - 1;
		return playListIndex;
	}


	/**
	 * Thread used to buffer live streams 
	 * Live streams are buffered by a download thread and fed to the media player
	 * */
	private void beginLiveStreamingThread() {

		Runnable callback = new Runnable() {
			@Override
			public void run() {
				try {
					if(playerState != STATE_PLAYING) { /** don't restart the player if it is already playing */
						mediaPlayer.setDataSource(downloadThread.getFd());
						mediaPlayer.prepareAsync();
					}
				} catch(Exception e) { }
			}
		};
		// A new DownloadThread is made per live item. pause() and destroy() stop whichever one is
		// current.
		downloadThread = new DownloadThread(context, playlist.get(currPlayingIndex), callback);
		downloadThread.start();
	}


	/**
	 * Show ongoing notification when playing
	 * */
	@SuppressWarnings("deprecation")
	private void showNotification() {
		try {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
			
			int icon = R.drawable.icon;
			// With no current item this throws, and the failure is only logged.
			CharSequence tickerText = context.getResources().getString(R.string.now_playing) + " " + getCurrentPlayingItem().getValue("title"); 
			long when = System.currentTimeMillis();

			Notification notification = new Notification(icon, tickerText, when);

			Context context = this.context;
			CharSequence contentTitle = tickerText;
			CharSequence contentText = "";
			Intent notificationIntent = new Intent(this.context, Music.class);
			PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, notificationIntent, 0);

			// The user cannot swipe it away. It is removed through cancel with the same id.
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
			// The same id is cancelled in destroy(), onCompletion() and hideNotification(), so
			// those calls must keep using TAG.hashCode().
			final int HELLO_ID = TAG.hashCode();
			mNotificationManager.notify(HELLO_ID, notification);
		} catch(Exception e) {  Logger.loge(TAG, " Error in showNotification "); }
	}

	/**
	 * Hide custom notification
	 * */
	private void hideNotification(){
		NotificationManager nf = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nf.cancel(TAG.hashCode());
	}

}
