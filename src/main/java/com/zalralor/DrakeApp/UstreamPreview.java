/*
 * Shows one streamed item passed in as parallel key and value lists. The screen has a black header
 * with a thumbnail and title, a single tab that hosts the Comments activity, and a bottom bar of
 * user actions limited to commenting. Tapping the thumbnail hands the stream to an external player
 * through a custom URI, or shows a download prompt when that package is missing. The bottom bar
 * builds every dialog, and after a comment is posted the comments tab is removed and added again.
 */
package com.zalralor.DrakeApp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.UserActionsTabs;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.TabView;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;

public class UstreamPreview extends MoroTabActivity implements OnUserActionCommentPost {

	public static final String TAG = UstreamPreview.class.getName();
	
	public static final int PROMPT_USTREAM_DOWNLOAD = 0;
    
    private String commentType;
    private String guid;
    private String itemId;
    /**
     * Passed unchanged to the action bar as the parent id for new comments; nothing in this class
     * changes it.
     */
    private String parentId = "0";
    private DataRow item;

	private ConfigurationManager confMan;
    private TabHost mTabHost;
	private LinearLayout headerContainer;
    private LinearLayout commentsBottomTabsContainer;
    private boolean autoStartCommentPosting;

    private UserActionsTabs bottomTabs;

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ustream_preview);
			
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		setTitle(Utils.getTitle("UstreamViewController", getApplicationContext()));
		
		RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
		
		mTabHost = getTabHost();
		mTabHost.setOnTabChangedListener(new OnTabChangedListener(mTabHost, confMan));

		// get items
		Bundle extras = getIntent().getExtras();
		// Expects the launching intent to carry extras; UstreamListAdapter.openPreview supplies
		// every key read here.
		commentType = extras.getString("com.zalralor.application.commentType");
		guid = extras.getString("com.zalralor.application.guid");
		itemId = extras.getString("com.zalralor.application.id");
		autoStartCommentPosting = extras.getBoolean("com.zalralor.application.autostartCommentPosting");
        ArrayList<String> values = extras.getStringArrayList("com.zalralor.application.itemValues");
        ArrayList<String> keys = extras.getStringArrayList("com.zalralor.application.itemKeys");
		// Rebuilds the row from two lists that must be in matching order, as produced by
		// getArrayListKeys and getArrayListValues on the sending side.
		item = new DataRow();
		item.makeDataRow(keys, values);
		
		ThreadedImageView2 thumbnail = (ThreadedImageView2) findViewById(R.id.thumbnail);
		thumbnail.init(null, null, 114, 84);
		thumbnail.setImageUrl(item.getValue("thumbnail"));
        thumbnail.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				playVideo();
			}
        	
        });
		
		headerContainer = (LinearLayout) findViewById(R.id.header_container);
		headerContainer.setBackgroundColor(Color.BLACK);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Only ROTATION_90 hides the header; rotations 0, 180 and 270 all show it.
		if(display.getOrientation() == Surface.ROTATION_90) {
			headerContainer.setVisibility(View.GONE);
		}else{
			headerContainer.setVisibility(View.VISIBLE);
		}

	    TextView title = (TextView) findViewById(R.id.title);
		title.setText(item.getValue("title"));
		title.setTextColor(Color.WHITE);
	    
		// createTab reads mTabHost and the intent fields set above, so it has to run after both
		// are set.
		createTab();
		
        commentsBottomTabsContainer = (LinearLayout) findViewById(R.id.comments_bottom_tabs_container);
        // The bar is limited to commenting and registers this activity as its posting listener, so
        // a successful post calls onCommentPostedSuccessfully. autoStartPostComment runs only
        // after the bar is fully configured and attached.
        bottomTabs = new UserActionsTabs(this);
        bottomTabs.setCommentButton(true);
        bottomTabs.setSharingButton(false);
        bottomTabs.setFavoriteButton(false);
        bottomTabs.configure(confMan.getCommentType("ustream"), guid, parentId);
        bottomTabs.setCommentPostingListener(this);
        bottomTabs.setController("CTRL_USTREAM");
        bottomTabs.setSharingParams(item.getValue("title"), item.getValue("title"), "text/html", "Ustream");
        commentsBottomTabsContainer.addView(bottomTabs);
        if (autoStartCommentPosting) bottomTabs.autoStartPostComment();
        
    }
	

    /**
     * Every dialog id, including PROMPT_USTREAM_DOWNLOAD raised by playVideo, is passed to the
     * bottom bar's dialog factory.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
		return bottomTabs.createDialog(id);
	}
	
	
	private void createTab() {
	    // The comment type, guid and id tell the embedded Comments activity which comments to
	    // load.
	    Intent ismIntent = new Intent(getApplicationContext(), Comments.class);
	    ismIntent.putExtra("com.zalralor.application.commentType", commentType);
	    ismIntent.putExtra("com.zalralor.application.guid", guid);
	    ismIntent.putExtra("com.zalralor.application.id", itemId);
	    ismIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    
	    TabView commentsTabView =  new TabView(this);
	    commentsTabView.init(getString(R.string.comments), 0);
	    mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.comments))
	            	.setIndicator(commentsTabView)
	            	.setContent(ismIntent));
	}
	
	
    private void playVideo() {

    	try {
    		
    		// A missing player package raises the download prompt dialog instead of launching
    		// anything.
    		boolean ustreamInstalled =  Utils.isPackageInstalled(getApplicationContext(), "tv.ustream.player");
    		if (!ustreamInstalled) {
    			// prompt to download app
    			showDialog(PROMPT_USTREAM_DOWNLOAD);
    		} else {
    			Intent i = new Intent(Intent.ACTION_VIEW);
    	        Uri uri = Uri.parse("ustream://tv.ustream.player/" + (item.getValue("video_type").equals("Archive") ? "recorded":"live") + "/" + item.getValue("ustream_id"));
    	        i.setData(uri);
    	        startActivity(i);

    	        // Pauses the shared in-app streamer, if one exists, only after the external player
    	        // has been launched.
    	        if(MediaPlayerLayout.mediaStreamer != null) MediaPlayerLayout.mediaStreamer.pause();
    		}
			
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getString(R.string.error_cannot_play_video), Toast.LENGTH_SHORT).show();
		}  

    }
    

	/**
	 * Switches to tab 0, clears all tabs and adds the comments tab again, which starts a new
	 * Comments activity with the same extras.
	 */
	public void onCommentPostedSuccessfully(String deviceId, String guid, String parentId, String commentType) {
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();
		createTab();
	}
	
	
	/**
	 * Pauses the shared streamer only when the configuration enables music at startup and a
	 * streamer exists.
	 */
	public void pauseMusic() {
		if (confMan.isMusicAtStartUp()){
        	if(MediaPlayerLayout.mediaStreamer != null) MediaPlayerLayout.mediaStreamer.pause();
        }
	}
	
	
}
