/*
 * Plays a Brightcove video full-screen in landscape. onCreate reads the numeric video id and the
 * API token from the intent extras. playVideo then looks the video up on a background thread and,
 * if it is found, posts a load-and-start call for the layout's player view to the UI thread. A
 * null result is only logged and exceptions are only printed, so in those cases the player never
 * starts.
 */
package com.zalralor.brightcove;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.brightcove.mobile.android.BCPlayerView;
import com.brightcove.mobile.mediaapi.ReadAPI;
import com.brightcove.mobile.mediaapi.model.Video;
import com.brightcove.mobile.mediaapi.model.enums.MediaDeliveryTypeEnum;
import com.zalralor.DrakeApp.R;

import java.util.logging.Logger;

public class BcPlayer extends Activity {

    public static final String TAG = BcPlayer.class.getName();

    private BCPlayerView player;
	private long videoId;
	private String APIToken;
	private Handler handler = new Handler();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        setContentView(R.layout.player);
        
		final Bundle extras = getIntent().getExtras();
		// If the extra is missing, getLong returns 0, and that id is passed to the lookup as is.
		this.videoId = extras.getLong("com.zalralor.application.videoId");
		this.APIToken = extras.getString("com.zalralor.application.APIToken");
        
        this.player = (BCPlayerView) findViewById(R.id.player);
        playVideo();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	// Called by the system when the device configuration changes while your activity is running.
        super.onConfigurationChanged(newConfig);           
    }

    private void playVideo() {
        // With no player view in the layout, no lookup is made at all.
        if(this.player != null) {
        	Logger log = Logger.getLogger("BCAndroidAPILogger");
        	final ReadAPI readAPI = new ReadAPI(APIToken);
        	readAPI.setLogger(log);
        	readAPI.setMediaDeliveryType(MediaDeliveryTypeEnum.HTTP);
        	
        	// The lookup is a network request, so it runs off the UI thread, and the player is
        	// loaded and started back on it.
        	new Thread() {
        		public void run() {
					try {
						final Video video = readAPI.findVideoById(videoId, null ,null);
						if(video != null) {
							// The handler was created on the UI thread, so load and start run on
							// the thread that owns the player view.
							handler.post(new Runnable() {
								public void run() {
									player.load(video);
									player.start();
								}
							});
						} else {
							com.zalralor.helpers.Logger.logd(TAG, "Video is null");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
        		}
        	}.start();
        }
    }

}
