/*
 * Shows the detail screen for one video. onCreate builds the header, a placeholder loading tab and
 * the comment, share and favorite bar, then asks the cache for the feed for the guid passed in the
 * intent. The cache answers through onDataReady or onDataError, and each of these posts a Runnable
 * to the handler. detailsReady fills the title, thumbnail and buy button from the video's row and
 * replaces the placeholder with a Comments tab. Tapping the thumbnail plays the video, pauses app
 * music and logs the play on a background thread.
 */
package com.zalralor.DrakeApp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.brightcove.BcPlayer;
import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.VideosDataModel;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.UserActionsTabs;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.TabView;
import com.zalralor.views.ThreadedImageView2;

public class VideosPreview extends MoroTabActivity implements OnUserActionCommentPost {
	public static final String TAG = VideosPreview.class.getName();

	private ConfigurationManager confMan;
	private UserActionsTabs bottomTabs;
	/**
	 * Created with the activity, so its posts run on the UI thread that owns the views.
	 */
	private Handler handler = new Handler();
	private LinearLayout headerContainer;
	private LinearLayout commentsBottomTabsContainer;
	private ProgressBar progress;
	/**
	 * Stays null until onDataReady; a thumbnail tap before then makes playVideo throw, and its
	 * catch shows the cannot-play toast.
	 */
	private DataRow item;
	private VideosDataModel dataModel;

	private String id;
	private String deviceId;
	private String guid;
	private String buyUrl;
	private String videoTitle;
	private String thumnailUrl;
	/**
	 * Sent as the parent when configuring the bottom comment bar.
	 */
	private String parentId = "0"; //comment parent id
	
	private TextView buyBtn;
	private TabHost mTabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.videos_preview);
		
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		
		setTitle(Utils.getTitle("VideosViewController", getApplicationContext()));

		mTabHost = getTabHost();
		// The placeholder tab shows the progress view until createTab clears all tabs once details
		// arrive.
		mTabHost.setOnTabChangedListener(new OnTabChangedListener(mTabHost, confMan));
    	TabView loadingTabView = new TabView(this);
    	loadingTabView.init(getString(R.string.loading), 0);	    	
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.loading))
				.setIndicator(loadingTabView)
				.setContent(R.id.progress));
		
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Sent with both the detail feed URL and the play-log URL.
		this.deviceId = tm.getDeviceId();

		this.progress = (ProgressBar) findViewById(R.id.progress);

		// Set Windows Background
        RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
		
		final Bundle extras = getIntent().getExtras();
		this.guid = extras.getString("com.zalralor.application.guid");
		this.headerContainer = (LinearLayout) findViewById(R.id.header_container);
		
		final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		
		// Only ROTATION_90 hides the header; every other rotation value, including 270, keeps it
		// visible.
		if(display.getOrientation() == Surface.ROTATION_90) { 
			headerContainer.setVisibility(View.GONE);
		} else {
			headerContainer.setVisibility(View.VISIBLE);
		}
		
		final ThreadedImageView2 thumbnail = (ThreadedImageView2) findViewById(R.id.thumbnail);
		thumbnail.init(1, Color.DKGRAY, 114, 84);
		headerContainer.setBackgroundColor(Color.BLACK);
		thumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playVideo();
			}
		});
		
		this.buyBtn = (TextView) findViewById(R.id.video_buy_button);
		
	    final TextView title = (TextView) findViewById(R.id.title);
	    title.setTextColor(Color.WHITE);
	    this.commentsBottomTabsContainer = (LinearLayout) findViewById(R.id.comments_bottom_tabs_container);
		this.bottomTabs = new UserActionsTabs(this);
		this.bottomTabs.setCommentButton(true);
		this.bottomTabs.setSharingButton(true);
		this.bottomTabs.setFavoriteButton(true);
		// The comment bar is configured from the guid alone, so it is ready before the detail feed
		// loads.
		this.bottomTabs.configure(confMan.getCommentType("video"), guid, this.parentId);
		this.bottomTabs.setCommentPostingListener(this);
		this.bottomTabs.setController("VideoDetailViewController");
		this.commentsBottomTabsContainer.addView(bottomTabs);
		
	    this.getVideoDetail();		
	}
	
    private void getVideoDetail() {
		progress.setVisibility(View.VISIBLE);
    	String url = confMan.getVideosDetailUrl(deviceId, guid);
    	// The activity itself is the callback target for the result or the error.
    	Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Videos", this);
	}
    
    @Override
    public void onDataReady(Object data) {
    	dataModel = (VideosDataModel) data;
		// Picks this video's row out of the returned model by the same guid used to build the
		// request.
		item = dataModel.getVideo(guid);
		handler.post(detailsReady);
	}

	@Override
	public void onDataError(Exception e) {
		// Only the spinner is hidden on failure; the loading tab stays, and the buy button keeps
		// its layout visibility.
		handler.post(error);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids are handed to the bottom bar, which builds the dialogs it shows.
		return bottomTabs.createDialog(id);
	}
	
	private Runnable error = new Runnable() {  
		@Override  
		public void run() {
			progress.setVisibility(View.GONE);
		}  
	};  
	
	private Runnable detailsReady = new Runnable() {  
		@Override  
		public void run() {
			// Runs first, replacing the loading tab with the comments tab before the header is
			// filled.
			createTab();
			
			id = item.getValue("id");
			buyUrl = item.getValue("buy_url");
			videoTitle = item.getValue("title");
			thumnailUrl = item.getValue("thumbnail");
			
			ThreadedImageView2 thumbnail = (ThreadedImageView2) findViewById(R.id.thumbnail);
			if (thumbnail != null) {
				thumbnail.setImageUrl(thumnailUrl);
			}
			
			final TextView title = (TextView) findViewById(R.id.title);
			title.setText(videoTitle);

			// The buy button is styled and shown only when the row has a non-empty buy_url;
			// otherwise this code leaves it untouched.
			if (!Utils.isEmpty(buyUrl)) {
				buyBtn.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
				buyBtn.setTextColor(ThemeManager.getButtonTextColor(confMan));
				buyBtn.setOnTouchListener(new OnBuyButtonTouchListener());
				buyBtn.setVisibility(View.VISIBLE);
			}
			
			// The video title serves as both the share subject and the share text.
			bottomTabs.setSharingParams(videoTitle, videoTitle, "text/html", "Videos");
	    	progress.setVisibility(View.GONE);
		}  
	}; 
	
	/**
	 * Draws the pressed state by hand: pressed background on down, normal background on up or
	 * cancel, and the buy URL opens on up. onTouch returns true for every event so that the up
	 * event reaches it.
	 */
	private class OnBuyButtonTouchListener implements View.OnTouchListener {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isMoving = false;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, true));
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// moves are ignored
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (!isMoving) {
					v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buyUrl));
					// NEW_TASK makes the viewer start in its own task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
			}
			return true;
		}
		
	}
	
	private void createTab() {
		
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();
		
		final Intent i = new Intent(getApplicationContext(), Comments.class);
		i.putExtra("com.zalralor.application.commentType", confMan.getCommentType("video"));
		i.putExtra("com.zalralor.application.guid", guid);
		// Built fresh each time, so the rebuilt tab gets a new Comments intent for this guid.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		final TabView commentsTabView = new TabView(this);
    	commentsTabView.init(getString(R.string.comments), 0);	    	
		mTabHost.addTab(mTabHost
				.newTabSpec(getString(R.string.comments))
				.setIndicator(commentsTabView)
				.setContent(i));
	}
	
    private void playVideo () {
    	try {
			final String bcToken = item.getValue("bc_token");
			final String bcId = item.getValue("bc_video_id");
			final String url = item.getValue("url");
			
			// Brightcove is used when both token and id are present. Otherwise the url goes to a
			// view intent if one can handle it, and if none can, a toast is shown. With
			// bc_video_id "123", BcPlayer gets the long 123. A non-numeric id makes parseLong
			// throw, and the catch shows the toast.
			if (bcToken != null && bcId != null ) {
				final Intent intent = new Intent(getApplicationContext(), BcPlayer.class);
				intent.putExtra("com.zalralor.application.videoId", Long.parseLong(bcId));
				intent.putExtra("com.zalralor.application.APIToken", bcToken);
				startActivity(intent);
				pauseMusic();
				logVideoPlay();
			} else if (Utils.isIntentAvailable(getApplicationContext(), Intent.ACTION_VIEW, Uri.parse(url))){
				if (url != null && url.contains("youtube")) {
					Intent videoPlayerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(videoPlayerIntent);
				} else {
					Intent videoPlayerIntent = new Intent(Intent.ACTION_VIEW);
			        videoPlayerIntent.setDataAndType(Uri.parse(url), "video/*");  
			        startActivity(videoPlayerIntent);                            	
				}
				// Reached only if startActivity returned without throwing.
				pauseMusic();
		        logVideoPlay();
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.error_cannot_play_video), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getString(R.string.error_cannot_play_video), Toast.LENGTH_SHORT).show();
		}

    }
    
	@Override
	public void onCommentPostedSuccessfully(String deviceId, String guid, String parentId, String commentType) {
		// Rebuilding the tab starts a new Comments activity for this guid.
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();
		createTab();
	}

	/**
	 * Runs on its own thread because it is a network request; the response string is ignored.
	 */
	public void logVideoPlay() {
		Thread t = new Thread() {  
			@Override
			public void run() {
				final String url = confMan.getVideoClickUrl(deviceId,  item.getValue("id"));
				HttpClient httpClient = HttpClient.getInstance(getApplicationContext());
				httpClient.makeHttpGetRequestGetString(url);
			}
		};

		t.start();
	}
	
	public void pauseMusic() {
		// Music is paused only when startup music is configured and the shared static streamer
		// exists.
		if(confMan.isMusicAtStartUp() && MediaPlayerLayout.mediaStreamer != null) {
			MediaPlayerLayout.mediaStreamer.pause();
		}
	}
	
}
