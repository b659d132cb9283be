/*
 * Shows one news item in detail. onCreate styles the layout and reads the guid from the Intent,
 * then getNews asks Cache2 for the detail feed, passing this activity as the callback. onDataReady
 * picks the matching row from the NewsDataModel and posts newsReady, which fills in the text,
 * thumbnail and reply count and attaches a UserActionsTabs bar. onDataError posts a runnable that
 * only hides the spinner. Both the comments button and a successful comment post open Comments for
 * the same guid and type.
 */
package com.zalralor.DrakeApp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.NewsDataModel;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.UserActionsTabs;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.ThreadedImageView2;

public class TwitterPreview extends MoroActivity implements OnUserActionCommentPost{
	public final static String TAG = TwitterPreview.class.getName();
	
	private ConfigurationManager confMan;	
	private LinearLayout commentsBottomTabsContainer;
	private MediaPlayerLayout mediaPlayer;
	private ProgressBar progress;	
	private ThreadedImageView2 thumb;
	private TextView bodyTxt;
	private TextView bubble;
	private TextView commentsText;
	private TextView timeAgoTxt;
	private TextView titleTxt;
	private String deviceId;
	private String guid;
	private String newsType;

	/**
	 * Set by onDataReady and read by newsReady. newsReady calls item.getValue directly, so a model
	 * without this guid would throw there.
	 */
	private DataRow item;
	private NewsDataModel dataModel;
	/**
	 * Created while the activity is being constructed, so posted runnables run on that thread. The
	 * views are then touched there, not on whatever thread delivers the data.
	 */
	private Handler handler = new Handler();
	private UserActionsTabs bottomTabs;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_preview);
		
		confMan = ConfigurationManager.getConfig(getApplicationContext());	
		
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// The device id becomes part of the detail URL built in getNews.
		deviceId = tm.getDeviceId(); 
		
		progress = (ProgressBar) findViewById(R.id.progress);

		//Get the stuff that's being passed to us	    
		Bundle extras = getIntent().getExtras();
		// This is only a starting value; newsReady replaces it with the fetched item's "type".
		newsType = extras.getString("com.zalralor.application.newsType");
		guid = extras.getString("com.zalralor.application.guid");
	    
		//Configure Backgrounds
	    RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
	    windowContainer.setBackgroundColor(confMan.getListColorEven());
	    
		LinearLayout commentsButton = (LinearLayout) findViewById(R.id.comments_button);
		commentsButton.setBackgroundDrawable(ThemeManager.getMainTabBackground(1, confMan, false, true));
		commentsButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showComments();
			}
		});
		
	    bubble = (TextView) findViewById(R.id.comment_reply_bubble);	
		bubble.setBackgroundDrawable(ThemeManager.getBubble(1, confMan, false));
		bubble.setTextColor(ThemeManager.getButtonTextColor(confMan));
		commentsText = (TextView) findViewById(R.id.comments_text);
		commentsText.setTextColor(confMan.getListColorTextBody());
	    titleTxt = (TextView) findViewById(R.id.title);
	    titleTxt.setTextColor(ThemeManager.getListTextColorBody(confMan));
	    bodyTxt = (TextView) findViewById(R.id.body);
	    bodyTxt.setTextColor(ThemeManager.getListTextColorBody(confMan));
	    timeAgoTxt = (TextView) findViewById(R.id.timeago);
	    timeAgoTxt.setTextColor(ThemeManager.getListTextColorInfo(confMan)); 	    
	    timeAgoTxt.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DroidSerif-Italic.ttf"));	    
	    
	    thumb = (ThreadedImageView2) findViewById(R.id.thumbnail);
	    thumb.init(null, null, 72, 72);	
	    commentsBottomTabsContainer = (LinearLayout) findViewById(R.id.comments_bottom_tabs_container);
	    // The bar is created here but added to the layout only once data arrives. onCreateDialog
	    // delegates to it, so dialog ids belong to the bar.
	    bottomTabs = new UserActionsTabs(this);
	    getNews();
	}

	private void getNews(){
		progress.setVisibility(View.VISIBLE);
		// The URL combines the device id and guid. The result comes back through onDataReady or
		// onDataError.
		String url = confMan.getNewsDetailUrl(deviceId, guid);			
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "News", this);		
	}
	
	public void onDataError(Exception e){
		handler.post(error);
	}
	
	public void onDataReady(Object data){
		dataModel = (NewsDataModel)data;
		item = dataModel.getData(guid);		
		handler.post(newsReady);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return bottomTabs.createDialog(id);
	}

	private Runnable newsReady = new Runnable(){
		public void run(){	
			newsType = item.getValue("type");
			
			// If the item has no type, the window title falls back to "News".
			if (!Utils.isEmpty(newsType))
				setTitle(StringHelper.capitalize(newsType));			
			else
				setTitle(StringHelper.capitalize("News"));

			String title = item.getValue("title");
			String fullPost = item.getValue("fullpost");			
			String replyCount = item.getValue("total_comments");
			String timeAgo = item.getValue("timeago");
			String thumbnail = item.getValue("thumbnail");		
			
			bubble.setText(replyCount);
			titleTxt.setText(title);
			bodyTxt.setText(fullPost);
			timeAgoTxt.setText(timeAgo);
			thumb.setImageUrl(thumbnail);
			thumb.setOnClickListener(new OnAvatarClickListener(getApplicationContext(), null, title));
			
			//Comment Bottom Tabs
			bottomTabs.setSharingButton(true);
			bottomTabs.setCommentButton(true);
			bottomTabs.setFavoriteButton(true);	
			
			// The controller comes from the "News" entry of the section map. configure gets the
			// fetched type and guid, so sharing, comments and favorites apply to this item.
			bottomTabs.setController((String)confMan.getAndroidToIPhoneSectionMap().get("News"));
			bottomTabs.configure(newsType, guid, "0");
			bottomTabs.setSharingParams(fullPost, title, "text/html", "comments");	
			bottomTabs.setCommentPostingListener(TwitterPreview.this);
			// The bar is attached only once the item is known, and the spinner is hidden last.
			commentsBottomTabsContainer.addView(bottomTabs);
			
			progress.setVisibility(View.GONE);
		}
	};
	
	private Runnable error = new Runnable(){
		public void run(){
			// On failure only the spinner is hidden; the text views keep their layout defaults.
			progress.setVisibility(View.GONE);
		}
	};	
	
    @Override
    protected void onResume() {
    	super.onResume();   
    	if (mediaPlayer != null)
    		mediaPlayer.reattach();
    }	

	private void showComments(){
		Intent commentsIntent = new Intent(getApplicationContext(), Comments.class);
		// If Comments is already in the task, the activities above it are closed and it gets this
		// Intent instead of a second copy being stacked.
		commentsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
		commentsIntent.putExtra("com.zalralor.application.commentType", newsType);
		commentsIntent.putExtra("com.zalralor.application.guid", guid);
		startActivity(commentsIntent);			
	}
	
	@Override
	public void onCommentPostedSuccessfully(String deviceId_, String guid_, String parentId, String commentType) {
		// The callback's arguments are ignored; comments reopen with this activity's own guid and
		// type.
		showComments();
	}
	
}
