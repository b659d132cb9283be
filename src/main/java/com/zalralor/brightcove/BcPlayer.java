package com.zalralor.brightcove;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.brightcove.mobile.android.BCPlayerView;
import com.brightcove.mobile.mediaapi.ReadAPI;
import com.brightcove.mobile.mediaapi.model.Video;
import com.brightcove.mobile.mediaapi.model.enums.MediaDeliveryTypeEnum;
import com.zalralor.DrakeApp.R;

import java.util.logging.Logger;

/**
 * Full-screen, landscape-only player for a Brightcove video, given by id and API token extras.
 */
public class BcPlayer extends Activity {

    public static final String TAG = BcPlayer.class.getName();

    private BCPlayerView player;
	private long videoId;
	private String APIToken;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        setContentView(R.layout.player);
        
		final Bundle extras = getIntent().getExtras();
		// getLong yields 0 when the extra is absent.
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
        if(this.player != null) {
        	Logger log = Logger.getLogger("BCAndroidAPILogger");
        	ReadAPI readAPI = new ReadAPI(APIToken);
        	readAPI.setLogger(log);
        	readAPI.setMediaDeliveryType(MediaDeliveryTypeEnum.HTTP);
        	
	    	Video video;
			try {
				// A null result is only logged, and exceptions are only printed, so the screen
				// then stays without video.
				video = readAPI.findVideoById(videoId, null ,null);
				if(video != null) {
					player.load(video);
					player.start();
				} else {
					com.zalralor.helpers.Logger.logd(TAG, "Video is null");
				}
            } catch (Exception e) {
                    e.printStackTrace();
            }
        }
    }

}
