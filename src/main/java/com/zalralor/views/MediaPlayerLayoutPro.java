/*
 * Builds a compound view with two flipped panels: a music player driven by the shared static
 * mediaStreamer, and a ticker of recent updates. init inflates the layout, wires the buttons,
 * decides from a preference and the configuration whether music is shown, and starts a background
 * fetch of updates. The fetch posts back to the handler, which starts the updates flipper 5000 ms
 * later; from then on, each push-up out animation pulls the next update body into the visible
 * text. attach binds this view to the streamer as its error, progress and state listener, and the
 * state callbacks switch between the play, pause and loading controls.
 */
package com.zalralor.views;

import static com.zalralor.views.MediaPlayerLayout.mediaStreamer;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalralor.DrakeApp.MusicPreview;
import com.zalralor.DrakeApp.R;
import com.zalralor.DrakeApp.Updates;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.UpdatesDataModel;
import com.zalralor.streaming.MediaStreamer3;
import com.zalralor.streaming.MediaStreamerOnErrorListener;
import com.zalralor.streaming.MediaStreamerOnProgressChangedListener;
import com.zalralor.streaming.MediaStreamerOnStateChangedListener;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.SAXException;

public class MediaPlayerLayoutPro extends RelativeLayout implements Animation.AnimationListener, MediaStreamerOnErrorListener, MediaStreamerOnProgressChangedListener, MediaStreamerOnStateChangedListener {
	
	public static final String TAG = MediaPlayerLayoutPro.class.getName();
	/**
	 * Flip interval of the updates ticker in milliseconds, so each update body stays up for 6000
	 * ms, or 6 s, before the next push-up transition.
	 */
	public static final int UPDATES_FLIPPER_SPEED = 6000;
	private Context context;
	private ConfigurationManager confMan;
	private PreferenceManager prefMan;
	private ViewFlipper playerFlipper;
	private ViewFlipper recentFlipper;
	/**
	 * True when the startup-music preference is off or the configuration has no music section; the
	 * player panel is then hidden and the updates panel is shown instead.
	 */
	private boolean noMusic;
	private Animation aPushUpIn;
	private Animation aPushUpOut;
	private Animation aLeftIn;
	private Animation aLeftOut;
	private Animation aRightIn;
	private Animation aRightOut;
	private TextView songTitle;
	private ImageButton playButton;
	private ImageButton nextButton;
	private LinearLayout loadingContainer;
	private AnimationDrawable eqAnimation;
	private ImageView equalizer;
	private Handler handler = new Handler();
	private ImageView recentActivityIcon;
	private ArrayList<DataRow> updates = new ArrayList<DataRow>();
	/**
	 * updatesCount comes from the fetched total and updates holds the fetched rows; counter is the
	 * next index to show, and currentItemIndex is the one on screen, which a tap on the recent
	 * panel opens.
	 */
	private int updatesCount;
	private int counter;
	private int currentItemIndex;
	private LinearLayout recentLoading;
	private String source;
	private String deviceId;
	private Object data;
	/**
	 * This class only stores and returns this flag for callers; nothing here reads it.
	 */
	private boolean wasPlaying;
	private String configType;

	/**
	 * Posted to the handler by the fetch thread, so the delayed start below is scheduled on the
	 * handler's thread whether the fetch succeeded or failed.
	 */
	private Runnable updatesReady = new Runnable() {
		@Override
		public void run() {
			handler.postDelayed(startUpdateFlipper, 5000);	
		}
	};
	
	/**
	 * Hides the loading row and starts the ticker; when there is no music, the player panel is
	 * flipped away first so the ticker is visible.
	 */
	private Runnable startUpdateFlipper = new Runnable() {
		@Override
		public void run() {
			recentLoading.setVisibility(GONE);
			if (noMusic) {
				showRecent();
			}
			recentFlipper.startFlipping();
		}
	};
	
	private Runnable onItemDataReady = new Runnable() {
		@Override
		public void run() {
			
		}
	};
	
	public void setWasPlaying(boolean wasPlaying) {
		this.wasPlaying = wasPlaying;
	}
	
	public boolean wasPlaying() {
		return wasPlaying;
	}
		
	public MediaPlayerLayoutPro(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public MediaPlayerLayoutPro(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public MediaPlayerLayoutPro(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.media_player_pro, this);
		
		// The device id feeds the configuration when it builds both the music URL and the updates
		// URL.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
		deviceId = tm.getDeviceId();
		
		confMan = ConfigurationManager.getConfig(context);
		prefMan = new PreferenceManager(context);
		
		source = confMan.getMusicUrl(deviceId);
		
		playerFlipper = (ViewFlipper) findViewById(R.id.flipper);
		// With interval 0 and no call to startFlipping, this flipper only moves when showRecent or
		// showPlayer calls showNext.
		playerFlipper.setFlipInterval(0);
		
		recentFlipper = (ViewFlipper) findViewById(R.id.flipper_recent);
		recentFlipper.setFlipInterval(UPDATES_FLIPPER_SPEED);
		
		// animations for player
		AnticipateOvershootInterpolator interpol = new AnticipateOvershootInterpolator(1.0f, 1.5f);
		aLeftIn = (Animation) AnimationUtils.loadAnimation(context, R.anim.push_left_in);
		aLeftIn.setInterpolator(interpol);
		aLeftOut = (Animation) AnimationUtils.loadAnimation(context, R.anim.push_left_out);
		aLeftOut.setInterpolator(interpol);
		aRightIn = (Animation) AnimationUtils.loadAnimation(context, R.anim.push_right_in);
		aRightIn.setInterpolator(interpol);
		aRightOut = (Animation) AnimationUtils.loadAnimation(context, R.anim.push_right_out);
		aRightOut.setInterpolator(interpol);
		// All side and push-up animations report to this view, but only the push-up out animation
		// has work to do in onAnimationStart.
		aLeftIn.setAnimationListener(this);
		aLeftOut.setAnimationListener(this);
		aRightIn.setAnimationListener(this);
		aRightOut.setAnimationListener(this);		
		
		aPushUpIn = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
		aPushUpOut = AnimationUtils.loadAnimation(context, R.anim.push_up_out);
		aPushUpIn.setAnimationListener(this);
		aPushUpOut.setAnimationListener(this);
		
		// The ticker's out animation is aPushUpOut, and its start is what loads the next update
		// text.
		recentFlipper.setInAnimation(aPushUpIn);
		recentFlipper.setOutAnimation(aPushUpOut);
		
		ImageButton recentPlayer = (ImageButton) findViewById(R.id.recent_player);
		recentPlayer.setBackgroundDrawable(ThemeManager.getProMediaPlayerButtonBackgroundPlain(confMan));
		recentPlayer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showRecent();
			}
		});
		
		// Example: preference true but no music section gives noMusic true; preference true with a
		// music section gives false.
		noMusic = !prefMan.getBooleanPreference("is_music_at_startup") || !confMan.isMusicSection();
		
		equalizer = (ImageView) findViewById(R.id.equalizer);
		equalizer.setBackgroundResource(R.anim.equalizer2);
		// The animation drawable is kept so the playing state can start it.
		eqAnimation = (AnimationDrawable) equalizer.getBackground();
			
		LinearLayout eqWrapper = (LinearLayout) findViewById(R.id.eq_wrapper);
		if(!confMan.isMusicSection()) {
			eqWrapper.setVisibility(GONE);
		}
		else {
			eqWrapper.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showPlayer();
				}
			});
			eqWrapper.setBackgroundDrawable(ThemeManager.getProMediaPlayerButtonBackgroundPlain(confMan));
		}
					
							
		playButton = (ImageButton) findViewById(R.id.button_play);
		playButton.setBackgroundDrawable(ThemeManager.getProMediaPlayerButtonBackground(confMan));
		playButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
										
				// Chooses by the streamer's state: state 2 resumes, state 5 starts streaming
				// again, and a playing streamer pauses; any other state does nothing.
				if(mediaStreamer != null && !mediaStreamer.isPlaying() && mediaStreamer.getPlayerState() == 2) {
					mediaStreamer.resume();
				}
				else if(!mediaStreamer.isPlaying() && mediaStreamer.getPlayerState() == 5) {
					mediaStreamer.startStreaming();
				}
				else if (mediaStreamer.isPlaying()) {
					mediaStreamer.pause();
				}
					
			}
		});
		
		nextButton = (ImageButton) findViewById(R.id.button_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shows the loading spinner at once; the streamer's later state callbacks bring
				// back the play button.
				makeControlsForLoadingState();
				mediaStreamer.playNextItem();
			}
		});
		
		loadingContainer = (LinearLayout) findViewById(R.id.loading_container);
		loadingContainer.setBackgroundDrawable(ThemeManager.getProMediaPlayerButtonBackground(confMan));
		
		LinearLayout controlsContainer = (LinearLayout) findViewById(R.id.contorls_container);		

		// The footer colour from the launcher data is parsed as an integer and shifted by -0.025
		// through getHsvChange, giving the control strip a shade close to the footer's.
		controlsContainer.setBackgroundColor(ThemeManager.getHsvChange(Integer.parseInt(confMan.getLauncherData().getValue("footer_rgba")), -0.025f));
		
		RelativeLayout playerContainer = (RelativeLayout) findViewById(R.id.mediaplayer_container);
				
		if(!noMusic) {
			playerContainer.setBackgroundDrawable(ThemeManager.getProMediaPlayerTexturedBackground(context));
			// Tapping the player opens MusicPreview for the item now playing, keyed by its guid;
			// nothing happens when there is no current item.
			playerContainer.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DataRow currItem = mediaStreamer.getCurrentPlayingItem();
					if(currItem != null) {
						Intent intent = new Intent(context, MusicPreview.class);
						intent.putExtra("com.zalralor.application.commentType", "Music");
						intent.putExtra("com.zalralor.application.guid", currItem.getValue("guid"));
						context.startActivity(intent);
					}		
				}	
			});	
		}
		
		RelativeLayout recentContainer = (RelativeLayout) findViewById(R.id.recent_activity_container);
		recentContainer.setBackgroundDrawable(ThemeManager.getProMediaPlayerTexturedBackground(context));
		recentContainer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignores taps before any update has been shown, or when currentItemIndex falls
				// outside the list, because that index is used to read from updates.
				if(updatesCount > 0 && currentItemIndex < updates.size()) {
					goToDetailActivity();
				}				
			}
		});
		
		recentActivityIcon = (ImageView) findViewById(R.id.recent_activity_icon);	

		recentActivityIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, Updates.class);
				context.startActivity(intent);
			}
		});
		
		songTitle = (TextView) findViewById(R.id.song_title);
		
		recentLoading = (LinearLayout) findViewById(R.id.recent_loading_container);
		recentLoading.setVisibility(INVISIBLE);		
				
		// With no music, any existing streamer is destroyed, the player panel is removed, and the
		// loading row stays visible until startUpdateFlipper hides it.
		if(noMusic) {
			stopStreaming();
			playerContainer.setVisibility(GONE);
			setBackgroundDrawable(ThemeManager.getProMediaPlayerTexturedBackground(context));
			recentLoading.setVisibility(VISIBLE);
		}
		
		// Called last, so recentLoading and recentFlipper are already assigned when the posted
		// runnables use them.
		checkUpdates();
	}
	
	/**
	 * showRecent and showPlayer both call showNext and differ only in slide direction and
	 * background, so each one advances the player flipper to its next child rather than choosing a
	 * fixed panel.
	 */
	private void showRecent() {
		
		playerFlipper.setInAnimation(aLeftIn);
		playerFlipper.setOutAnimation(aLeftOut);
		playerFlipper.showNext();	
		setBackgroundDrawable(ThemeManager.getProMediaPlayerTexturedBackground(context));
	}
	
	private void showPlayer() {
		playerFlipper.setInAnimation(aRightIn);
		playerFlipper.setOutAnimation(aRightOut);
		playerFlipper.showNext();
		setBackgroundDrawable(ThemeManager.getProMediaPlayerButtonBackground(confMan));
	}

	@Override
	public void onAnimationEnd(Animation animation) {


	}

	@Override
	public void onAnimationRepeat(Animation animation)  {


	}

	@Override
	public void onAnimationStart(Animation animation) {


		try {
			// Only the ticker's out animation loads text; the current view is cast to TextView,
			// and a failed cast or fetch is logged rather than thrown.
			if(animation == aPushUpOut) {
				TextView textView = (TextView)recentFlipper.getCurrentView();
				textView.setText(getNextUpdateItem());
			}					
		}
		catch (Exception e) {
			Logger.logd(TAG, e.getMessage());
		}
	}
	
	/**
	 * mediaStreamer is the static field shared with MediaPlayerLayout, so destroying it here
	 * affects every user of that field.
	 */
	public void stopStreaming() {
		if(mediaStreamer != null) {
			mediaStreamer.destroy(true); 
		}
	}
	
	/**
	 * The play and next handlers dereference mediaStreamer, so they rely on this having bound it
	 * first; without a music section, nothing is bound.
	 */
	public void attach() {
		if(confMan.isMusicSection()) {
			mediaStreamer = MediaStreamer3.getInstance(source, context);
			mediaStreamer.setOnErrorListener(this);
			mediaStreamer.setOnProgressChangedListener(this);
			mediaStreamer.setOnStateChangedListener(this);		
			manageState();
		}	
	}
	
	public void startStreaming() {
		mediaStreamer.startStreaming();	
	}
	
	/**
	 * With workAround true the title is cleared; otherwise it shows the current item's title, and
	 * any exception, such as there being no current item, leaves the old text in place.
	 */
	private void updateSongTitle(boolean workAround) {
		try {
			if (!workAround) {
				songTitle.setText(mediaStreamer.getCurrentPlayingItem().getValue("title"));
			} else {
				songTitle.setText("");
			}
		} catch (Exception e) {
		}
	}
	
	private void makeControlsForLoadingState() {
		playButton.setVisibility(INVISIBLE);
		loadingContainer.setVisibility(VISIBLE);
	}
	
	private void makeControlsForPausedState() {
		loadingContainer.setVisibility(INVISIBLE);
		playButton.setVisibility(VISIBLE);
		playButton.setImageResource(R.drawable.mp_playicon2);
		equalizer.setBackgroundResource(R.drawable.mp_eq1_2);
	}
	
	private void makeControlsForPlayingState() {
		loadingContainer.setVisibility(INVISIBLE);
		playButton.setVisibility(VISIBLE);
		playButton.setImageResource(R.drawable.mp_pauseicon2);

		// The paused state replaces the equalizer background with a static image, so the animation
		// is reloaded here; starting the old reference would animate a drawable that is no longer
		// shown.
		equalizer.setBackgroundResource(R.anim.equalizer2);
		eqAnimation = (AnimationDrawable) equalizer.getBackground();
		eqAnimation.start();
	}

	/**
	 * Syncs the controls when attaching: a playing streamer gets the playing controls, and state 2
	 * gets the paused controls with the title; otherwise, when music should start at startup, it
	 * shows loading and starts streaming, and if not, it shows the paused controls.
	 */
	private void manageState() {
		
		if(mediaStreamer.isPlaying()) {
			updateSongTitle(false);
			makeControlsForPlayingState();
		}
		
		else if(mediaStreamer.getPlayerState() == 2) {
			updateSongTitle(false);
			makeControlsForPausedState();
		}
		
		else {
			if(confMan.isMusicAtStartUp()) {
				
				makeControlsForLoadingState();
				
				if(mediaStreamer.getPlayerState() != 2) {
					startStreaming();
				}
				
				else {
					updateSongTitle(false);
					makeControlsForPausedState();
				}
			}
			else {				
				makeControlsForPausedState();				
			}		
		}
	}
	

	/**
	 * Error and progress callbacks leave the view unchanged; only handleStateChanged(int) acts.
	 */
	@Override
	public void handleError() {
		
	}

	@Override
	public void handleError(String errMsg) {
		
	}

	@Override
	public void handleProgressChanged() {
		
	}

	@Override
	public void handleProgressChanged(int percent) {
		
	}

	@Override
	public void handleStateChanged() {
		
	}

	@Override
	public void handleStateChanged(int status) {
		// Example: status 4 clears the title and shows the spinner, status 5 shows the play button
		// without touching the title, and unknown codes are ignored.
		switch (status) {
		case 1:
			updateSongTitle(false);
			makeControlsForPlayingState();
			break;
		case 2:
			updateSongTitle(false);
			makeControlsForPausedState();
			break;
		case 3:
			updateSongTitle(true);
			break;
		case 4:
			updateSongTitle(true);
			makeControlsForLoadingState();
			break;
		case 5:
			makeControlsForPausedState();
			break;
		case 6:
			updateSongTitle(true);
			break;
		default:
			break;
		}

	}

	@Override
	public void handleProgressChanged(int percent, String elapsedTime) {
		
		
	}
	
	private void checkUpdates() {
		
		// The fetch runs off the UI thread; its results are written into the fields and then
		// announced through the handler.
		Thread t = new Thread() {
			
			@Override
			public void run() {
				try {
					String url = confMan.getUpdatesUrl(deviceId);
					UpdatesDataModel dataModel = new UpdatesDataModel(url, context);
					updates = dataModel.getUpdates(null);
					updatesCount = dataModel.getTotal();
				} catch (PlistReaderException ex) {
					Logger.logd(TAG, ex.getMessage());
				} catch (IOException ex) {
					Logger.logd(TAG, ex.getMessage());
				} catch (SAXException ex) {
					Logger.logd(TAG, ex.getMessage());
				} catch (Exception ex) {
					Logger.logd(TAG, ex.getMessage());
				}
				// Posted even after an exception, so the ticker still starts and the loading row
				// is still hidden, using whatever updates holds at that point.
				handler.post(updatesReady);
			}
		};
		t.start();	
	}
	
	/**
	 * Returns the next body in a cycle. With updatesCount 3 the indices run 0, 1, 2, 0 and so on.
	 * updatesCount comes from getTotal, not from the list size, so the index also wraps at the list
	 * size. An empty list is logged and yields "".
	 */
	private String getNextUpdateItem() {
				
		String title = "";
		
		if(counter >= updatesCount || counter >= updates.size()) {
			counter = 0;
		}
		
		try {		
			title = (String)updates.get(counter).getValue("body");
			// Recording the index shown here lets a tap on the recent panel open that same item.
			currentItemIndex = counter;				
			counter++;			
		}
		catch (Exception e) {
			Logger.logd(TAG, e.getMessage());
		}
		
		return title;
	}
	
	/**
	 * Maps the current update to an activity: FanWallViewController chooses FanWall or Comments by
	 * comment_type, any other controller is looked up in detailControllersToAndroidMap, and an
	 * empty controller or no match does nothing.
	 */
	private void goToDetailActivity() {
		
		Intent detailIntent;		
		updates.get(currentItemIndex).getValue("type");
		String contentGUID = (String)updates.get(currentItemIndex).getValue("guid");
		String controller = (String)updates.get(currentItemIndex).getValue("controller");
		String commentType = (String)updates.get(currentItemIndex).getValue("comment_type");
		String activityName = null;
		
		if(!Utils.isEmpty(controller)) {		
			
			if(controller.equals("FanWallViewController") && !Utils.isEmpty(commentType)) {
				if(commentType.equals("fanwall")) {
					activityName = "FanWall";
				}
				else if(commentType.equals("comments")) {
					activityName = "Comments";
				}			
			}		
			else {
				if(ConfigurationManager.detailControllersToAndroidMap.containsKey(controller)) {
					activityName = ConfigurationManager.detailControllersToAndroidMap.get(controller);			
				}
			}
			
			if(!Utils.isEmpty(activityName)) {
				
				try {
					// The activity class is resolved by name under the app's package name, so
					// package a.b with FanWall gives a.b.FanWall; a class that can't be found ends
					// up in the catch and is logged.
					String className = context.getPackageName() + "." + activityName;
					Class<?> activityClass = Class.forName(className);
					
					detailIntent = new Intent(context, activityClass);
					
					// The guid and initiator extras are added only when the update has a guid, and
					// commentType is added only for Comments.
					if (!Utils.isEmpty(contentGUID)) {
						detailIntent.putExtra("com.zalralor.application.guid", contentGUID);
						detailIntent.putExtra("com.zalralor.application.initiator", "Favorites");								
						
						if(activityName.equals("Comments")) {
							detailIntent.putExtra("com.zalralor.application.commentType", commentType);
						}
					}
					context.startActivity(detailIntent);	
				}
				catch (Exception e) {	
					Logger.logd(TAG, "Error starting activity from Favorites: " +  e.getMessage() + " " + e.toString());
				}
			}
		}	

	}
	
}
