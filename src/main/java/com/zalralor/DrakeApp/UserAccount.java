/*
 * Shows the device user's own profile screen. onCreate looks up and colours every widget once.
 * Each onResume, login or logout callback, or RESULT_OK return from a child activity calls
 * getUserProfile, which fetches this device's profile feed through Cache2. onDataReady stores the
 * fetched DataRow in item and posts dataReady to the UI thread; dataReady chooses between a full
 * signed-in layout and a sign-in prompt and wires click listeners that open the message, friend,
 * settings and account screens. A status update goes the other way: postStatus sends statusText
 * from a worker thread and posts statusPosted back through the same handler, and each request's
 * progress indicators are switched off by dataReady, onError or statusPosted.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.UserProfileDataModel;
import com.zalralor.userActions.OnUserActionLogin;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements OnUserActionLogin, so this activity is both the receiver passed to Cache2 in
 * getUserProfile and the login listener set on userAcct.
 */
public class UserAccount extends MoroActivity implements OnUserActionLogin {

	public static final String TAG = UserAccount.class.getName();
	
	private ConfigurationManager confMan;
	private PreferenceManager prefMan;
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper. Every runnable posted to it runs there, which is what lets callbacks from other
	 * threads update views.
	 */
	private Handler handler = new Handler();//UI thread Handler
	/**
	 * Read once in onCreate and used as the key in every server URL and intent extra this screen
	 * builds. TelephonyManager.getDeviceId needs the phone-state permission and can return null on
	 * devices without telephony.
	 */
	private String deviceId;
	
	private LinearLayout headerWrapper;
	private LinearLayout middleBarWrapper;
	private LinearLayout contentWrapper;
	private LinearLayout statusUpdateWrapper;
	private LinearLayout friendButtonContainer;
	private RelativeLayout bottomContainer;
	
	private TableLayout accountAddTable;
	private TableRow accountRow;
	private TextView accountLoginTitle;
	private TextView accountLoginInfo;
	private TextView youLabel;
	private TextView nickname;
	private ThreadedImageView2 thumb;
	private TextView activeText;
	private EditText statusEdit;
	private TextView status;
	private Button statusSubmit;
	
	private TextView msgLabel;
	private TextView msg;
	private TableLayout msgTable;

	private TableRow msgRow;

	private TextView sentLabel;
	private TextView sent;
	private TableRow sentRow;
	
	/**
	 * Trimmed text from statusEdit, set on the UI thread by the submit listener. It is then read
	 * by postStatus's worker thread and by statusPosted, which copies it into the status view.
	 */
	private String statusText;

	private TextView friendsLabel;
	private TableLayout friendsTable;

	private TextView followingLabel;
	private TextView following;
	
	private TableRow followingRow;
		
	private TextView followersLabel;
	private TextView followers;
	private TableRow followersRow;

	private TextView blockedLabel;
	private TextView blocked;
	private TableRow blockedRow;

	private TextView socialLabel;
	private TableLayout socialTable;

	private TableRow twitterRow;
	private TextView twitterLabel;
	private ImageView twitterIcon;

	private TableRow foursquareRow;
	private TextView foursquareLabel;
	private ImageView foursquareIcon;
	
	private TableRow facebookRow;
	

	private TextView statsLabel;
	private TableLayout statsTable;
	
	private TableRow commentsRow;
	private TextView commentsLabel;
	private TextView comments;
	
	private TableRow fanwallRow;
	private TextView fanwallLabel;
	private TextView fanwall;
		
	private TextView sharesLabel;
	private TextView shares;

	private TextView likesLabel;
	private TextView likes;
	
	private TextView pointsLabel;
	private TextView points;
	
	private ProgressBar progress;
	
	private TextView editButton;
	private TextView blockButton;

	/**
	 * Latest profile row, written by onDataReady just before dataReady is posted and read by
	 * dataReady on the UI thread. It is null until a fetch delivers data, and a null value sends
	 * dataReady to the sign-in layout.
	 */
	private DataRow item;
	
	private String serverResponse;
	
	/**
	 * Registered with this activity as its login listener. Its runtime class is also the target of
	 * the Twitter and Foursquare row intents.
	 */
	UserAccounts userAcct;
	
	/**
	 * Builds the screen once: requests the title-bar spinner, inflates user_profile, reads the
	 * device id, then looks up each widget and colours it from ConfigurationManager. No data is
	 * loaded here; the first fetch starts in onResume, which runs after onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added. It enables the title-bar spinner that is switched along with the
		// progress view.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		
		setContentView(R.layout.user_profile);
		this.setProgressBarIndeterminateVisibility(true);

		this.prefMan = new PreferenceManager(UserAccount.this);
		this.confMan = ConfigurationManager.getConfig(getApplicationContext());

		TelephonyManager tManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		this.deviceId = tManager.getDeviceId();
		userAcct=new  UserAccounts();
		// Registers this activity as the listener; onUserLoginSuccessfully and
		// onUserLogoutSuccessfully below each respond by refetching the profile.
		userAcct.setUserLoginListener(this);
		//Set background color to values in confMan
		RelativeLayout profileWindow = (RelativeLayout) findViewById(R.id.window);
		profileWindow.setBackgroundColor(this.confMan.getWindowBackground());
		
		//Setup all the widget color with the values from confMan
		GradientDrawable rowDrawable = ThemeManager
				.getBackgroundColorDrawableWithRoundCorners(this.confMan.getListColorOdd(),
						this.confMan.getListColorOdd(), 0, this.confMan.getListColorEven(), 1);
		// rowDrawable above uses corner value 0 in the odd list colour and is given to the
		// followers, comments and fan wall rows. This table drawable and the social, message and
		// friend table drawables use 7 in the even colour, with one instance built per table.
		GradientDrawable tableDrawable = ThemeManager
				.getBackgroundColorDrawableWithRoundCorners(this.confMan.getListColorEven(),
						this.confMan.getListColorEven(), 7, this.confMan.getListColorEven(), 1);
		GradientDrawable socialTableDrawable = ThemeManager
			.getBackgroundColorDrawableWithRoundCorners(
				this.confMan.getListColorEven(),
				this.confMan.getListColorEven(), 7,
				this.confMan.getListColorEven(), 1);
		GradientDrawable msgTableDrawable = ThemeManager
		.getBackgroundColorDrawableWithRoundCorners(
			this.confMan.getListColorEven(),
			this.confMan.getListColorEven(), 7,
			this.confMan.getListColorEven(), 1);
		GradientDrawable friendTableDrawable = ThemeManager
		.getBackgroundColorDrawableWithRoundCorners(
			this.confMan.getListColorEven(),
			this.confMan.getListColorEven(), 7,
			this.confMan.getListColorEven(), 1);
		// Eight radii: zero for the first four entries and 7 for the last four, so only part of
		// the outline is rounded. It is applied to the Foursquare row, and the sent row builds the
		// same shape inline.
		GradientDrawable socialRowDrawable = ThemeManager
		.getBackgroundColorDrawableWithRoundCorners(
			this.confMan.getListColorOdd(),
			this.confMan.getListColorOdd(),
			new float[] { 0, 0, 0, 0, 7, 7, 7, 7 }, this.confMan.getListColorEven(),
			1);
		// --------------------------------------------------
		// Account Info row
		// --------------------------------------------------
		this.thumb = (ThreadedImageView2)this.findViewById(R.id.thumb);
		this.thumb.init(null, null, 76, 76);
		this.thumb.setRoundedCorner(12);
		
		this.nickname = (TextView)this.findViewById(R.id.nickname);
		this.nickname.setTextColor(Color.GRAY);
		this.youLabel = (TextView)this.findViewById(R.id.you_label);
		this.youLabel.setTextColor(this.confMan.getListColorTextTitle());
		youLabel.setBackgroundDrawable(ThemeManager.getBackgroundColorDrawableWithRoundCorners(
				Color.GRAY,
				Color.GRAY,
				7, Color.GRAY, 1));
		youLabel.setVisibility(TextView.VISIBLE);
		
		this.activeText = (TextView)this.findViewById(R.id.active_text);
		this.activeText.setTextColor(this.confMan.getListColorTextInfo());
		// The same italic asset font is loaded again for the status text and, in dataReady, for
		// the login info text. Typeface.createFromAsset throws if the asset path does not exist.
		Typeface typeActiveInfo = Typeface.createFromAsset(this.getAssets(), "fonts/DroidSerif-Italic.ttf");
		this.activeText.setTypeface(typeActiveInfo);
		
		this.status = (TextView)this.findViewById(R.id.status);
		this.status.setTextColor(Color.GRAY);
		Typeface typeStatus = Typeface.createFromAsset(this.getAssets(), "fonts/DroidSerif-Italic.ttf");
		this.status.setTypeface(typeStatus);
		
		this.statusUpdateWrapper = (LinearLayout)this.findViewById(R.id.status_update_wrapper);
		this.statusEdit = (EditText)this.findViewById(R.id.status_edit);
		this.statusSubmit = (Button)this.findViewById(R.id.status_submit);
		
		// --------------------------------------------------
		// Account Login Title
		// --------------------------------------------------
		this.accountLoginTitle = (TextView)this.findViewById(R.id.account_login_title);
		this.accountLoginInfo = (TextView)this.findViewById(R.id.account_login_info);
		

		// --------------------------------------------------
		// Messages Table
		// --------------------------------------------------
		this.msgTable = (TableLayout)this.findViewById(R.id.msg_table);
		msgTable.setBackgroundDrawable(msgTableDrawable);
		
		this.msgLabel = (TextView)this.findViewById(R.id.msg_label);
		this.msgLabel.setTextColor(this.confMan.getListColorTextTitle());
		this.msg = (TextView)this.findViewById(R.id.msg);
		this.msg.setTextColor(this.confMan.getListColorTextBody());	
		
		this.msgRow = (TableRow)this.findViewById(R.id.msg_row);
		
		this.sentLabel = (TextView)this.findViewById(R.id.sent_label);
		this.sentLabel.setTextColor(this.confMan.getListColorTextTitle());
		this.sent = (TextView)this.findViewById(R.id.sent);
		this.sent.setTextColor(this.confMan.getListColorTextBody());		
		this.sentRow = (TableRow)this.findViewById(R.id.sent_row);
		this.sentRow.setBackgroundDrawable(ThemeManager
				.getBackgroundColorDrawableWithRoundCorners(
						this.confMan.getListColorOdd(),
						this.confMan.getListColorOdd(),
						new float[] { 0, 0, 0, 0, 7, 7, 7, 7 },
						this.confMan.getListColorEven(), 1));
		// --------------------------------------------------
		// Friends Table
		// --------------------------------------------------
		this.friendsLabel = (TextView)this.findViewById(R.id.friends_label);
		this.friendsLabel.setTextColor(this.confMan.getListColorTextInfo());
		
		this.friendsTable = (TableLayout)this.findViewById(R.id.friends_table);
		friendsTable.setBackgroundDrawable(friendTableDrawable);
		
		this.followingLabel = (TextView)this.findViewById(R.id.following_label);
		this.followingLabel.setTextColor(this.confMan.getListColorTextTitle());
		this.following = (TextView)this.findViewById(R.id.following);
		this.following.setTextColor(this.confMan.getListColorTextBody());

		this.followersLabel = (TextView)this.findViewById(R.id.followers_label);
		this.followersLabel.setTextColor(this.confMan.getListColorTextTitle());
		this.followers = (TextView)this.findViewById(R.id.followers);
		this.followers.setTextColor(this.confMan.getListColorTextBody());

		this.blockedLabel = (TextView)this.findViewById(R.id.blocked_label);
		this.blockedLabel.setTextColor(this.confMan.getListColorTextTitle());
		this.blocked = (TextView)this.findViewById(R.id.blocked);
		this.blocked.setTextColor(this.confMan.getListColorTextBody());

		this.followingRow = (TableRow)this.findViewById(R.id.following_row);
		this.followersRow = (TableRow)this.findViewById(R.id.followers_row);
		followersRow.setBackgroundDrawable(rowDrawable);
		this.blockedRow = (TableRow)this.findViewById(R.id.blocked_row);

		// --------------------------------------------------
		// Social Media Table
		// --------------------------------------------------
		this.socialTable = (TableLayout)this.findViewById(R.id.social_table);
		socialTable.setBackgroundDrawable(socialTableDrawable);
		
		this.twitterLabel = (TextView)this.findViewById(R.id.twitter_label);
		this.twitterLabel.setTextColor(this.confMan.getListColorTextBody());
		this.twitterIcon = (ImageView)this.findViewById(R.id.twitter_icon);

		this.foursquareLabel = (TextView)this.findViewById(R.id.foursquare_label);
		this.foursquareLabel.setTextColor(this.confMan.getListColorTextBody());
		this.foursquareIcon = (ImageView)this.findViewById(R.id.foursquare_icon);
		
		this.twitterRow = (TableRow)this.findViewById(R.id.twitter_row);
		
		this.foursquareRow = (TableRow)this.findViewById(R.id.foursquare_row);
		this.foursquareRow.setBackgroundDrawable(socialRowDrawable);
		
		// Looked up only to control visibility; dataReady hides it in both branches.
		this.facebookRow = (TableRow)this.findViewById(R.id.facebook_row);

		// --------------------------------------------------
		// Comments row
		// --------------------------------------------------
		this.commentsLabel = (TextView)this.findViewById(R.id.comments_label);
		this.commentsLabel.setTextColor(this.confMan.getListColorTextTitle());
		this.comments = (TextView)this.findViewById(R.id.comments);
		this.comments.setTextColor(this.confMan.getListColorTextBody());
		this.commentsRow = (TableRow)this.findViewById(R.id.comments_row);
		this.commentsRow.setBackgroundDrawable(rowDrawable);

		// --------------------------------------------------
		// Likes row
		// --------------------------------------------------
		this.likesLabel = (TextView)this.findViewById(R.id.likes_label);
		this.likesLabel.setTextColor(this.confMan.getListColorTextTitle());
		this.likes = (TextView)this.findViewById(R.id.likes);
		this.likes.setTextColor(this.confMan.getListColorTextBody());

		
		// --------------------------------------------------
		// Fan Wall row
		// --------------------------------------------------
		this.fanwallLabel = (TextView)this.findViewById(R.id.fanwall_label);
		this.fanwallLabel.setTextColor(this.confMan.getListColorTextTitle());
		this.fanwall = (TextView)this.findViewById(R.id.fanwall);
		this.fanwall.setTextColor(this.confMan.getListColorTextBody());
		this.fanwallRow = (TableRow)this.findViewById(R.id.fanwall_row);
		this.fanwallRow.setBackgroundDrawable(rowDrawable);

		// --------------------------------------------------
		// Shares row
		// --------------------------------------------------
		this.sharesLabel = (TextView)this.findViewById(R.id.shares_label);
		this.sharesLabel.setTextColor(this.confMan.getListColorTextTitle());
		this.shares = (TextView)this.findViewById(R.id.shares);
		this.shares.setTextColor(this.confMan.getListColorTextBody());

		// --------------------------------------------------
		// section labels
		// --------------------------------------------------
		this.socialLabel = (TextView)this.findViewById(R.id.social_label);
		this.socialLabel.setTextColor(this.confMan.getListColorTextInfo());
		this.statsLabel = (TextView)this.findViewById(R.id.stats_label);
		this.statsLabel.setTextColor(this.confMan.getListColorTextInfo());
		
		// --------------------------------------------------
		// Points row
		// --------------------------------------------------
		this.pointsLabel = (TextView)this.findViewById(R.id.points_label);
		this.pointsLabel.setTextColor(this.confMan.getListColorTextTitle());
		this.points = (TextView)this.findViewById(R.id.points);
		this.points.setTextColor(this.confMan.getListColorTextBody());

		// --------------------------------------------------
		// Stats table
		// --------------------------------------------------
		this.statsTable = (TableLayout)this.findViewById(R.id.stats_table);
		this.statsTable.setBackgroundDrawable(tableDrawable);
		
		// --------------------------------------------------
		// Edit button container for border and layout
		// --------------------------------------------------
		this.headerWrapper = (LinearLayout) findViewById(R.id.header_wrapper);
		this.headerWrapper.setBackgroundColor(Color.WHITE);
		this.middleBarWrapper = (LinearLayout) findViewById(R.id.middle_wrapper);
		this.middleBarWrapper.setBackgroundColor(Color.WHITE);
		this.contentWrapper = (LinearLayout) findViewById(R.id.content_wrapper);
		this.contentWrapper.setBackgroundColor(this.confMan.getWindowBackground());

		// --------------------------------------------------
		// Edit button
		// --------------------------------------------------
		GradientDrawable tmpDrawable = ThemeManager.getBackgroundColorDrawableWithRoundCorners(
				this.confMan.getListColorEven(),
				this.confMan.getListColorEven(),
				7, this.confMan.getListColorEven(), 1);
		// Styled like the tables. Its label is set to Settings and its listener is wired in
		// dataReady, so it does nothing until the first fetch completes.
		this.editButton = (TextView)this.findViewById(R.id.edit_button);
		this.editButton.setBackgroundDrawable(tmpDrawable);
		this.editButton.setTextColor(this.confMan.getListColorTextTitle());
		
		// --------------------------------------------------
		// Block button
		// --------------------------------------------------
		this.blockButton = (TextView)this.findViewById(R.id.block_button);
		
		// --------------------------------------------------
		// Misc
		// --------------------------------------------------
		this.bottomContainer =(RelativeLayout) this.findViewById(R.id.bottom_container);
		this.friendButtonContainer = (LinearLayout)this.findViewById(R.id.friend_buttons);
		this.progress = (ProgressBar)this.findViewById(R.id.progress);
	}
	
	/**
	 * Starts a profile fetch: shows both progress indicators, builds the account URL for deviceId,
	 * and asks Cache2 for the feed with this activity as receiver. The outcome comes back through
	 * onDataReady or onDataError, whose runnables hide the indicators again. Called from onResume,
	 * from both login-listener methods and from onActivityResult.
	 */
	private void getUserProfile(){
		
		this.progress.setVisibility(ProgressBar.VISIBLE);
		this.setProgressBarIndeterminateVisibility(true);
		String url = confMan.getUserAccountUrl(this.deviceId);
		Cache2.getInstance().getFeed(url, getApplicationContext(), true, "UserAccount", this);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refetching on every resume means that returning from MessageList, FriendsList,
		// UserSettings or an account screen shows current counts and login state.
		this.getUserProfile();
	}
	
	/**
	 * this is a runnable that will be passed into the handler 
	 * for success when after successful returned data from the server
	 */
	private Runnable dataReady = new Runnable(){
		public void run(){
			
			// Shows the full profile only when a row arrived, it carries a non-empty twitter_id,
			// and the stored isLoggedInTwitter preference is true. For example, a row with a
			// twitter_id but the preference false still goes to the sign-in layout. Because this
			// runnable reruns after each fetch and views keep the state of the last run, a view
			// switched in one branch has to be switched back in the other.
			if(item!=null&& item.getValue("twitter_id")!=null&& !Utils.isEmpty(item.getValue("twitter_id"))&&prefMan.getBooleanPreference("isLoggedInTwitter")==true){
			nickname.setText(item.getValue("nickname"));
			
			thumb.setImageUrl(item.getValue("profile_image"));
			// active_since is a format string whose placeholder receives the raw created value
			// from the row.
			activeText.setText(String.format(getString(R.string.active_since),item.getValue("created")));
			status.setText(item.getValue("status"));
			following.setText(item.getValue("following"));
			followers.setText(item.getValue("followers"));
			blocked.setText(item.getValue("blocked"));
			points.setText(item.getValue("total_points"));
			comments.setText(item.getValue("total_comments"));
			likes.setText(item.getValue("total_likes"));
			fanwall.setText(item.getValue("total_fanwall"));
			shares.setText(item.getValue("total_shared"));
			msgLabel.setText(R.string.messages);
			msg.setText(item.getValue("total_messages"));
			// setOnClickListener replaces any earlier listener, so rerunning this block does not
			// stack handlers. The inbox intent passes an empty second argument to build its URL
			// and carries the device id, URL and title as extras.
			msgRow.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent passIntent = new Intent(getApplicationContext(),
							MessageList.class);
					String url = confMan.getMessagesGetUrl(deviceId,"");
					passIntent.putExtra("com.zalralor.application.deviceId",deviceId);
					passIntent.putExtra("com.zalralor.application.url",url);
					passIntent.putExtra("com.zalralor.application.title", getString(R.string.messages));
					startActivity(passIntent);
				}
			});
			sentLabel.setText(R.string.sent);
			sent.setText(item.getValue("total_sent"));
			// Same extras as the inbox row, but the URL comes from getMessagesSentUrl and the
			// title is the sent string.
			sentRow.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent passIntent = new Intent(getApplicationContext(),
							MessageList.class);
					String url = confMan.getMessagesSentUrl(deviceId,"");
					passIntent.putExtra("com.zalralor.application.deviceId",deviceId);
					passIntent.putExtra("com.zalralor.application.url",url);
					passIntent.putExtra("com.zalralor.application.title", getString(R.string.sent));
					startActivity(passIntent);
				}
			});

			friendsLabel.setText(getString(R.string.my_friends).toUpperCase());

			followingLabel.setText(getString(R.string.friends_following));
			
			followersLabel.setText(getString(R.string.friends_followers));
			
			blockedLabel.setText(getString(R.string.friends_blocked));

			socialLabel.setText(getString(R.string.accounts).toUpperCase());

			statsLabel.setText(getString(R.string.my_stats).toUpperCase());
			
			pointsLabel.setText(R.string.points);

			commentsLabel.setText(R.string.comments);
			
			likesLabel.setText(R.string.likes);

			fanwallLabel.setText(R.string.fan_wall_posts);
			
			sharesLabel.setText(R.string.shares);
			
			
			// The prompt text doubles as a placeholder: tapping the field clears it, and the
			// submit listener later checks for it.
			statusEdit.setText(R.string.enter_status);
			
			statusEdit.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0){
					statusEdit.setText("");
				}
			});
			
			// Unlike the followers and blocked rows, this intent carries no edit extra.
			followingRow.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent activityIntent = new Intent(getApplicationContext(), FriendsList.class);
					String url = confMan.getFriendsFollowingListUrl(deviceId);
					activityIntent.putExtra("com.zalralor.application.deviceId",deviceId);
					activityIntent.putExtra("com.zalralor.application.url",url);
					activityIntent.putExtra("com.zalralor.application.title", getString(R.string.friends_following));
					startActivity(activityIntent);
					
					
				}
				
			});
			followersRow.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent activityIntent = new Intent(getApplicationContext(), FriendsList.class);
					String url = confMan.getFriendsFollowersListUrl(deviceId);
					activityIntent.putExtra("com.zalralor.application.deviceId",deviceId);
					activityIntent.putExtra("com.zalralor.application.url",url);
					activityIntent.putExtra("com.zalralor.application.edit","false");
					activityIntent.putExtra("com.zalralor.application.title", getString(R.string.friends_followers));
					startActivity(activityIntent);
					
					
				}
				
			});
			
			blockedRow.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent activityIntent = new Intent(getApplicationContext(), FriendsList.class);
					String url = confMan.getFriendsBlockedListUrl(deviceId);
					activityIntent.putExtra("com.zalralor.application.deviceId",deviceId);
					activityIntent.putExtra("com.zalralor.application.url",url);
					activityIntent.putExtra("com.zalralor.application.edit","false");
					activityIntent.putExtra("com.zalralor.application.title", getString(R.string.friends_blocked));
					startActivity(activityIntent);
					
					
				}
				
			});
			
			statusSubmit.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0){
					statusText = statusEdit.getText().toString().trim();
					// Posts only when the trimmed text does not contain the prompt anywhere. An
					// untouched field finds the prompt at index 0 and is skipped, as is any text
					// that still includes it. A field cleared by tapping gives -1 and is posted,
					// even if nothing was typed.
					if(statusText.indexOf(UserAccount.this.getString(R.string.enter_status)) < 0){
						postStatus();
					}
				}
			});
			
			// The edit button becomes a Settings button whose listener, set below, opens
			// UserSettings.
			editButton.setText(getString(R.string.settings).toUpperCase());
			friendButtonContainer.setVisibility(LinearLayout.GONE);
			blockButton.setVisibility(TextView.GONE);

			accountLoginTitle.setVisibility(TextView.GONE);
			accountLoginInfo.setVisibility(TextView.GONE);
			msgTable.setVisibility(TableLayout.VISIBLE);
			msgLabel.setVisibility(TextView.VISIBLE);
			friendsTable.setVisibility(TableLayout.VISIBLE);
			friendsLabel.setVisibility(TextView.VISIBLE);
			
			foursquareRow.setVisibility(TableRow.VISIBLE);
			facebookRow.setVisibility(TableRow.GONE);
			statsLabel.setVisibility(TextView.VISIBLE);
			socialLabel.setVisibility(TextView.VISIBLE);
			statsTable.setVisibility(TableLayout.VISIBLE);
			middleBarWrapper.setVisibility(LinearLayout.VISIBLE);
			statusUpdateWrapper.setVisibility(LinearLayout.VISIBLE);
			nickname.setVisibility(TextView.VISIBLE);
			activeText.setVisibility(TextView.VISIBLE);
			bottomContainer.setVisibility(RelativeLayout.VISIBLE);
			editButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0){
					Intent activityIntent = new Intent(getApplicationContext(), UserSettings.class);
					startActivity(activityIntent);
				}
			});
			
			// Only ROTATION_90 hides the header; ROTATION_0, ROTATION_180 and ROTATION_270 all
			// keep it visible. Display.getOrientation returns the same Surface rotation constants
			// as getRotation.
			Display display = ((WindowManager) UserAccount.this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int orientation = display.getOrientation();
			
			if(orientation == Surface.ROTATION_90){
				headerWrapper.setVisibility(LinearLayout.GONE);
			} else {
				headerWrapper.setVisibility(LinearLayout.VISIBLE);
			}
			
			} else {
				// Sign-in layout: hides the header, the stats, message and friend sections, the
				// middle bar and the bottom container. It shows the login title, the info text and
				// the social table, so the user can tap a Twitter or Foursquare row to sign in.
				headerWrapper.setVisibility(RelativeLayout.GONE);
				statsLabel.setVisibility(TextView.GONE);
				msgTable.setVisibility(TableLayout.GONE);
				msgLabel.setVisibility(TextView.GONE);
				statsTable.setVisibility(TableLayout.GONE);
				friendsTable.setVisibility(TableLayout.GONE);
				friendsLabel.setVisibility(TextView.GONE);
				socialLabel.setVisibility(TextView.GONE);
				activeText.setVisibility(TextView.GONE);
				middleBarWrapper.setVisibility(LinearLayout.GONE);
				foursquareRow.setVisibility(RelativeLayout.GONE);
				facebookRow.setVisibility(RelativeLayout.GONE);
				bottomContainer.setVisibility(RelativeLayout.GONE);
				

				accountLoginTitle.setTextColor(confMan.getListColorTextInfo());
				accountLoginTitle.setText(R.string.sign_into_account);
				accountLoginTitle.setVisibility(TextView.VISIBLE);

				accountLoginInfo.setTextColor(confMan.getListColorTextInfo());
				Typeface typeAccountLogin = Typeface.createFromAsset(UserAccount.this.getAssets(), "fonts/DroidSerif-Italic.ttf");
				accountLoginInfo.setTypeface(typeAccountLogin);
				accountLoginInfo.setText(R.string.sign_into_account_info);
				accountLoginInfo.setVisibility(TextView.VISIBLE);
				
				
				socialTable.setVisibility(TableLayout.VISIBLE);
			}

			
			// Runs after either branch: the content becomes visible and both progress indicators
			// are cleared, ending the fetch started by getUserProfile.
			contentWrapper.setVisibility(RelativeLayout.VISIBLE);
			progress.setVisibility(ProgressBar.GONE);
			setProgressBarIndeterminateVisibility(false);
			
			twitterLabel.setText(R.string.twitter);
			foursquareLabel.setText(R.string.foursquare);
			// Each social row's look and action depend only on the stored preference, not on the
			// fetched row. When the preference is false, the label is greyed, the disabled icon is
			// used, and the account screen opens with action login; when true, normal colours are
			// used and the action is view.
			if(prefMan.getBooleanPreference("isLoggedInTwitter")==false)
			{
				twitterLabel.setTextColor(Color.LTGRAY);
				twitterIcon.setImageBitmap(BitmapFactory.decodeResource(UserAccount.this.getResources(), R.drawable.twittericon_disabled));
				twitterRow.setOnClickListener(new android.view.View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// The target class is taken from the userAcct instance. All four social
						// rows use request code 0, and onActivityResult does not check it.
						Intent activityIntent = new Intent(getApplicationContext(),userAcct.getClass());
						activityIntent.putExtra("com.zalralor.application.deviceId", deviceId);
						activityIntent.putExtra("com.zalralor.application.accountType", "twitter");
						activityIntent.putExtra("com.zalralor.application.accountAction","login");
						startActivityForResult(activityIntent,0);
						
					}
					
				});
				
			} else {
				twitterLabel.setTextColor(UserAccount.this.confMan.getListColorTextBody());
				twitterIcon.setImageBitmap(BitmapFactory.decodeResource(UserAccount.this.getResources(), R.drawable.twittericon));
				twitterRow.setOnClickListener(new android.view.View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent activityIntent = new Intent(getApplicationContext(),userAcct.getClass());
						activityIntent.putExtra("com.zalralor.application.deviceId", deviceId);
						activityIntent.putExtra("com.zalralor.application.accountType", "twitter");
						activityIntent.putExtra("com.zalralor.application.accountAction","view");
						startActivityForResult(activityIntent,0);
						
					}
					
				});	
			}
			// Same pattern as the Twitter row, keyed on isLoggedInFoursquare and with accountType
			// foursquare.
			if(prefMan.getBooleanPreference("isLoggedInFoursquare")==false)
			{
				foursquareLabel.setTextColor(Color.LTGRAY);
				foursquareIcon.setImageBitmap(BitmapFactory.decodeResource(UserAccount.this.getResources(), R.drawable.foursquareicon_disabled));
				foursquareRow.setOnClickListener(new android.view.View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent activityIntent = new Intent(getApplicationContext(),userAcct.getClass());
						activityIntent.putExtra("com.zalralor.application.deviceId", deviceId);
						activityIntent.putExtra("com.zalralor.application.accountType", "foursquare");
						activityIntent.putExtra("com.zalralor.application.accountAction","login");
						startActivityForResult(activityIntent,0);
						
					}
					
				});	
			} else {
				foursquareLabel.setTextColor(UserAccount.this.confMan.getListColorTextBody());
				foursquareIcon.setImageBitmap(BitmapFactory.decodeResource(UserAccount.this.getResources(), R.drawable.foursquareicon));
				foursquareRow.setOnClickListener(new android.view.View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent activityIntent = new Intent(getApplicationContext(),userAcct.getClass());
						activityIntent.putExtra("com.zalralor.application.deviceId", deviceId);
						activityIntent.putExtra("com.zalralor.application.accountType", "foursquare");
						activityIntent.putExtra("com.zalralor.application.accountAction","view");
						startActivityForResult(activityIntent,0);
						
					}
					
				});	
			}
		}
		
	};
	
	/**
	 * this is a runnable that will be passed into the handler 
	 * for failure when after an error has occurred.
	 */
	private Runnable onError = new Runnable(){
		// Only stops the progress indicators. The views keep whatever the previous dataReady run
		// put there, or the layout's initial state if none has run.
		public void run(){
			progress.setVisibility(ProgressBar.GONE);
			setProgressBarIndeterminateVisibility(false);
		}
	};
	
	 
	 private Runnable statusPosted = new Runnable(){
		 public void run(){
			 // Shows the sent text as the current status and restores the prompt, so the next
			 // submit is skipped until the field is cleared again. Runs once postRequest returns,
			 // without reading a server response.
			 status.setText(statusText);
			 progress.setVisibility(ProgressBar.GONE);
			 setProgressBarIndeterminateVisibility(false);
			 statusEdit.setText(R.string.enter_status);
		 }
	 };
	
	@Override
	public void onDataError(Exception e) {
		// The exception is not used; the handler moves the indicator reset onto the UI thread.
		handler.post(onError);
	}

	@Override
	public void onDataReady(Object data) {
		// The cast expects the feed for this URL to yield a UserProfileDataModel; any other type
		// throws ClassCastException here. item is assigned before posting, so dataReady reads this
		// fetch's row.
		UserProfileDataModel dataModel = (UserProfileDataModel)data;
		item = dataModel.getItem();
		handler.post(dataReady);
	}
	
	/**
	 * Shows the progress indicators, runs the POST on a new thread to keep the network call off
	 * the UI thread, and hands control back through the handler with statusPosted.
	 */
	private void postStatus(){
		
		this.progress.setVisibility(ProgressBar.VISIBLE);
		this.setProgressBarIndeterminateVisibility(true);
		
		Thread t = new Thread(){
			public void run(){
				
				//Set up the url and parameters for the status post
				String url = UserAccount.this.confMan.getStatusPostUrl(deviceId);
				ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>(); 
				// A single form field named status carrying statusText as it stands when the
				// thread runs.
				parameters.add(new BasicNameValuePair("status", statusText));
				
				//Use our internal HttpClient singleton to make calls to the server
				HttpClient client = HttpClient.getInstance(getApplicationContext());
				client.postRequest(url, parameters);
				
				handler.post(statusPosted);
				
			}
		};
		t.start();
		
		
	}

	@Override
	public void onUserLoginSuccessfully(String deviceId) {
		// Both login and logout refetch, because dataReady picks the layout from the fetched
		// twitter_id and the stored preferences.
		this.getUserProfile();
	}

	@Override
	public void onUserLogoutSuccessfully(String deviceId) {
		this.getUserProfile();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is ignored, so any child activity started for a result that returns
		// RESULT_OK triggers a refetch. Android calls onActivityResult before onResume, which also
		// refetches, so an OK result starts two fetches in a row.
		if(resultCode == RESULT_OK){
			this.getUserProfile();
		}
		
	}
}
