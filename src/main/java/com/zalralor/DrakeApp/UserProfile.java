/*
 * Shows one user's profile screen: a header, a stats table, three linked-account rows, following
 * and followers lists, and follow, block and message buttons. Each onResume asks the Cache2
 * singleton for the profile url built from the device id and the userId intent extra. onDataReady
 * stores the model and its item, then posts dataReady, which fills the views from the item's
 * string keys. The follow, unfollow, block and unblock buttons each start a worker thread that
 * makes one HTTP GET, stores the reply in its own result field and posts a runnable. That runnable
 * shows a toast and, when the reply is "true", reloads the profile with isFresh set. View changes
 * are posted to the handler so they run on the thread that built the activity.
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
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.UserProfileDataModel;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;

public class UserProfile extends MoroActivity {

	public static final String TAG = UserProfile.class.getName();
	
    private PreferenceManager prefMan;
	private ConfigurationManager confMan;
	/**
	 * Set by onDataReady together with item. dataReady, populateFriends and the friend result
	 * runnables all read these two fields, so they always see whichever load finished last.
	 */
	UserProfileDataModel dataModel;
	private DataRow item;
    /**
     * The profile being shown, taken from the launching intent. It goes into the profile url and
     * every friend-action url, and is passed on to the screens opened from here.
     */
    private String userId;
    /**
     * Read from TelephonyManager in onCreate and sent with every request. It is also compared with
     * the guid of the profile and of each listed friend to mark the viewer's own entries.
     */
    private String deviceId;
    /**
     * Guid of the shown profile, set at the start of dataReady and null until the first load
     * lands. The view-all listeners read it at click time to build the friends-list urls.
     */
    private String userGuid;
    
	private LinearLayout headerWrapper, middleBarWrapper, contentWrapper;
	private RelativeLayout bottomContainer;
	private LinearLayout friendButtonContainer;
	private TableLayout friendsTable, followingTable, followersTable, msgTable, statsTable, socialTable;
	
	private ThreadedImageView2 thumb;
	private TextView nickname, status, activeText, pointsLabel, commentsLabel, likesLabel, fanwallLabel, sharesLabel, statsLabel, socialLabel, youLabel, twitterLabel, foursquareLabel, facebookLabel, followingLabel, followersLabel;
	private TextView points, comments, likes, fanwall, shares;
	private TextView editButton, blockButton, addButton, msgButton;
	private ImageView twitterIcon, foursquareIcon, facebookIcon;
	private ProgressBar progress;
	
	private TableRow twitterRow, foursquareRow, facebookRow, commentsRow, fanwallRow;

	private LinearLayout statusUpdateWrapper;
	
	/**
	 * Created while the activity is being constructed, so it is bound to that thread's looper.
	 * Worker threads and data callbacks post here, which moves every view update onto that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Raw replies from the worker threads, one field per action so overlapping actions do not
	 * overwrite each other. Each field is written just before its runnable is posted, and only
	 * that runnable reads it; a null reply takes the error branch.
	 */
	private String addFriendResult;
	private String deleteFriendResult;
	private String blockFriendResult;
	private String unblockFriendResult;

    @Override
	public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
        // The platform only accepts window feature requests before content is set, so this call
        // has to come before setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    	setContentView(R.layout.user_profile);
        setProgressBarIndeterminateVisibility(true);
    	
    	// MANAGERS
		prefMan = new PreferenceManager(this);
		confMan = ConfigurationManager.getConfig(getApplicationContext());
    	TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    	deviceId = tm.getDeviceId();
    	
    	// Get user id
    	userId = getIntent().getExtras().getString("com.zalralor.application.userId");
    	
    	// WINDOW
    	RelativeLayout profileWindow = (RelativeLayout)this.findViewById(R.id.window);
    	profileWindow.setBackgroundColor(confMan.getWindowBackground());
    	
    	// Two shared drawables built from the list colors: darkRowBg with corner radius 0 for
    	// single stats rows, and tableBg with radius 7 for whole tables. The comments and fan-wall
    	// rows both get darkRowBg, which stripes the stats table with the other rows.
    	GradientDrawable darkRowBg = ThemeManager.getBackgroundColorDrawableWithRoundCorners(confMan.getListColorOdd(), confMan.getListColorOdd(), 0f, confMan.getListColorEven(), 1);
    	GradientDrawable tableBg = ThemeManager.getBackgroundColorDrawableWithRoundCorners(confMan.getListColorEven(), confMan.getListColorEven(), 7f, confMan.getListColorEven(), 1);

    	// TOP
        thumb = ((ThreadedImageView2)this.findViewById(R.id.thumb));
        thumb.init(null, null, 76, 76);
        thumb.setRoundedCorner(12);
        nickname = (TextView)this.findViewById(R.id.nickname);
        nickname.setTextColor(Color.GRAY);
        youLabel = (TextView)this.findViewById(R.id.you_label);
        youLabel.setTextColor(Color.WHITE);
        youLabel.setBackgroundDrawable(ThemeManager.getBackgroundColorDrawableWithRoundCorners(Color.GRAY, Color.GRAY, 7f, Color.GRAY, 1));
        status = (TextView)this.findViewById(R.id.status);
        status.setTextColor(Color.GRAY);
        // The status line and the active-since line both load the same serif italic asset, with a
        // separate createFromAsset call for each view.
        status.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DroidSerif-Italic.ttf"));
        activeText = (TextView)this.findViewById(R.id.active_text);
        activeText.setTextColor(confMan.getListColorTextInfo());
        activeText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DroidSerif-Italic.ttf"));
        
        // TABLES
        msgTable = (TableLayout) this.findViewById(R.id.msg_table);
        friendsTable = (TableLayout) this.findViewById(R.id.friends_table);
        
        followingTable = (TableLayout) this.findViewById(R.id.following_table);
        // Seven is set on the first four of the eight corner values and zero on the rest. The
        // view-all row that populateFriends builds under each list gets the reverse pattern.
        followingTable.setBackgroundDrawable(ThemeManager.getBackgroundColorDrawableWithRoundCorners(confMan.getListColorEven(), confMan.getListColorEven(), new float[]{7f,7f,7f,7f,0f,0f,0f,0f}, confMan.getListColorEven(), 1));
        followingLabel = (TextView) this.findViewById(R.id.following_table_label);
        followingLabel.setTextColor(confMan.getListColorTextInfo());
        followingLabel.setText(getString(R.string.friends_following).toUpperCase());
       
        followersTable = (TableLayout) this.findViewById(R.id.followers_table);
        followersTable.setBackgroundDrawable(ThemeManager.getBackgroundColorDrawableWithRoundCorners(confMan.getListColorEven(), confMan.getListColorEven(), new float[]{7f,7f,7f,7f,0f,0f,0f,0f}, confMan.getListColorEven(), 1));
        followersLabel = (TextView) this.findViewById(R.id.followers_table_label);
        followersLabel.setTextColor(confMan.getListColorTextInfo());
        followersLabel.setText(getString(R.string.friends_followers).toUpperCase());
        
        // STATS
        socialTable = (TableLayout) this.findViewById(R.id.social_table);
        socialTable.setBackgroundDrawable(tableBg);
        twitterLabel = (TextView)this.findViewById(R.id.twitter_label);
        twitterLabel.setTextColor(confMan.getListColorTextBody());
        twitterIcon = (ImageView) this.findViewById(R.id.twitter_icon);
        foursquareLabel = (TextView)this.findViewById(R.id.foursquare_label);
        foursquareLabel.setTextColor(confMan.getListColorTextBody());
        foursquareIcon = (ImageView) this.findViewById(R.id.foursquare_icon);
        facebookLabel = (TextView)this.findViewById(R.id.facebook_label);
        facebookLabel.setTextColor(confMan.getListColorTextBody());
        facebookIcon = (ImageView) this.findViewById(R.id.facebook_icon);

        twitterRow = (TableRow) this.findViewById(R.id.twitter_row);
        foursquareRow = (TableRow) this.findViewById(R.id.foursquare_row);
        facebookRow = (TableRow) this.findViewById(R.id.facebook_row);
        // This row gets its own odd-colored drawable rather than darkRowBg, so it does not share
        // drawable state with the stats rows.
        facebookRow.setBackgroundDrawable(ThemeManager.getBackgroundColorDrawableWithRoundCorners(confMan.getListColorOdd(), confMan.getListColorOdd(), 0f, confMan.getListColorEven(), 1));

        commentsLabel = (TextView)this.findViewById(R.id.comments_label);
        commentsLabel.setTextColor(confMan.getListColorTextTitle());
        comments = (TextView)this.findViewById(R.id.comments);
        comments.setTextColor(confMan.getListColorTextBody());
        commentsRow = (TableRow) this.findViewById(R.id.comments_row);
        commentsRow.setBackgroundDrawable(darkRowBg);

        likesLabel = (TextView)this.findViewById(R.id.likes_label);
        likesLabel.setTextColor(confMan.getListColorTextTitle());
        likes = (TextView)this.findViewById(R.id.likes);
        likes.setTextColor(confMan.getListColorTextBody());

        fanwallLabel = (TextView)this.findViewById(R.id.fanwall_label);
        fanwallLabel.setTextColor(confMan.getListColorTextTitle());
        fanwall = (TextView)this.findViewById(R.id.fanwall);
        fanwall.setTextColor(confMan.getListColorTextBody());
        fanwallRow = (TableRow) this.findViewById(R.id.fanwall_row);
        fanwallRow.setBackgroundDrawable(darkRowBg);

        sharesLabel = (TextView)this.findViewById(R.id.shares_label);
        sharesLabel.setTextColor(confMan.getListColorTextTitle());
        shares = (TextView)this.findViewById(R.id.shares);
        shares.setTextColor(confMan.getListColorTextBody());

        statsLabel = (TextView)this.findViewById(R.id.stats_label);
        statsLabel.setTextColor(confMan.getListColorTextInfo());
        socialLabel = (TextView)this.findViewById(R.id.social_label);
        socialLabel.setTextColor(confMan.getListColorTextInfo());
        pointsLabel = (TextView)this.findViewById(R.id.points_label);
        pointsLabel.setTextColor(confMan.getListColorTextTitle());
        points = (TextView)this.findViewById(R.id.points);
        points.setTextColor(confMan.getListColorTextBody());
        
        statsTable = (TableLayout) this.findViewById(R.id.stats_table);
        statsTable.setBackgroundDrawable(tableBg);
        
        // WRAPPERS
        headerWrapper = (LinearLayout)this.findViewById(R.id.header_wrapper);
        // The header and middle bar are white, while the content area uses the configured window
        // background. dataReady later decides which of these wrappers are visible.
        headerWrapper.setBackgroundColor(Color.WHITE);
        contentWrapper = (LinearLayout)this.findViewById(R.id.content_wrapper);
        contentWrapper.setBackgroundColor(confMan.getWindowBackground());
        middleBarWrapper = (LinearLayout)this.findViewById(R.id.middle_wrapper);
        middleBarWrapper.setBackgroundColor(Color.WHITE);
        
        // STATUS
        statusUpdateWrapper = (LinearLayout)this.findViewById(R.id.status_update_wrapper);

        // BUTTON WRAPPERS
        editButton = (TextView)this.findViewById(R.id.edit_button);
        editButton.setTextColor(confMan.getListColorTextTitle());
        // dataReady hides friendButtonContainer and bottomContainer together when the profile is
        // the viewer's own, and shows both otherwise.
        friendButtonContainer = (LinearLayout)this.findViewById(R.id.friend_buttons);
        addButton = (TextView)this.findViewById(R.id.add_button);
        addButton.setTextColor(confMan.getListColorTextTitle());
        msgButton = (TextView)this.findViewById(R.id.msg_button);
        msgButton.setTextColor(confMan.getListColorTextTitle());
        blockButton = (TextView)this.findViewById(R.id.block_button);        
        bottomContainer = (RelativeLayout)this.findViewById(R.id.bottom_container);

        // PROGRESS
        progress = (ProgressBar)this.findViewById(R.id.progress);

    }
    
    @Override
	protected void onResume() {
    	super.onResume();
        getUserProfile(false);
    }

	/**
	 * Shows both progress indicators, builds the url from deviceId and userId, and hands it to the
	 * Cache2 singleton with this activity and the "UserProfile" tag. The outcome comes back
	 * through onDataReady or onDataError. isFresh is false on resume and true after a friend
	 * action succeeds.
	 */
	private void getUserProfile(boolean isFresh){
        progress.setVisibility(View.VISIBLE);
		setProgressBarIndeterminateVisibility(true);
		String url = confMan.getUserProfileUrl(deviceId, userId);
		Cache2 cache = Cache2.getInstance(); 
		cache.getFeed(url, getApplicationContext(), isFresh, "UserProfile", this);
    }

    /**
     * The follow request runs on a new thread so the blocking GET stays off the UI thread.
     * addFriendResult is assigned before friendAdded is posted, so the runnable reads this reply.
     * deleteFriend, blockFriend and unblockFriend follow the same steps, each with its own url,
     * field and runnable.
     */
    private void addFriend(){
		progress.setVisibility(View.VISIBLE);
        setProgressBarIndeterminateVisibility(true);
    	Thread t = new Thread(){
    		public void run(){
    			String url = confMan.getFriendsAddUrl(deviceId, userId);
    			HttpClient httpClient = HttpClient.getInstance(getApplicationContext());
    			addFriendResult = httpClient.makeHttpGetRequestGetString(url);
    			handler.post(friendAdded);
    		}
    	};
    	t.start();
    }

    private void deleteFriend(){
		progress.setVisibility(View.VISIBLE);
        setProgressBarIndeterminateVisibility(true);
    	Thread t = new Thread(){
    		public void run(){
    			String url = confMan.getFriendsDeleteUrl(deviceId, userId);
    			HttpClient httpClient = HttpClient.getInstance(getApplicationContext());
    			deleteFriendResult = httpClient.makeHttpGetRequestGetString(url);
    			handler.post(friendDeleted);
    		}
    	};
    	t.start();
    }

    private void blockFriend(){
		progress.setVisibility(View.VISIBLE);
        setProgressBarIndeterminateVisibility(true);
    	Thread t = new Thread(){
    		public void run(){
    			String url = confMan.getFriendsBlockUrl(deviceId, userId);
    			HttpClient httpClient = HttpClient.getInstance(getApplicationContext());
    			blockFriendResult = httpClient.makeHttpGetRequestGetString(url);
    			handler.post(friendBlocked);
    		}
    	};
    	t.start();
    }

    private void unblockFriend(){
		progress.setVisibility(View.VISIBLE);
        setProgressBarIndeterminateVisibility(true);
    	Thread t = new Thread(){
    		public void run(){
    			String url = confMan.getFriendsUnblockUrl(deviceId, userId);
    			HttpClient httpClient = HttpClient.getInstance(getApplicationContext());
    			unblockFriendResult = httpClient.makeHttpGetRequestGetString(url);
    			handler.post(friendUnblocked);
    		}
    	};
    	t.start();
    }
    
    /**
     * Fills the screen from item on the handler's thread, after every load, including reloads
     * after a friend action. It expects item to hold the is_blocked, is_friend and
     * direct_messaging keys, because equals is called on their values directly. It ends by showing
     * the content and stopping both spinners.
     */
    private Runnable dataReady= new Runnable(){
		public void run(){

        	// Read first because the own-profile check below and the view-all listeners built in
        	// populateFriends both depend on it.
        	userGuid = item.getValue("guid");

            nickname.setText(item.getValue("nickname"));
            thumb.setImageUrl(item.getValue("profile_image"));
            // active_since is a format string. The raw created value is put into its placeholder
            // as-is, with no date formatting here.
            activeText.setText(String.format(getString(R.string.active_since), item.getValue("created")));
            status.setText(item.getValue("status"));
            points.setText(item.getValue("total_points"));
            comments.setText(item.getValue("total_comments"));
            likes.setText(item.getValue("total_likes"));
            fanwall.setText(item.getValue("total_fanwall"));
            shares.setText(item.getValue("total_shared"));
            
            twitterLabel.setText(R.string.twitter);
            foursquareLabel.setText(R.string.foursquare);
            facebookLabel.setText(R.string.facebook);
            
            // A missing id counts as 0, meaning no linked account. A non-numeric value, or one
            // outside long range, makes parseLong throw out of this runnable.
            Long twitterId = item.getValue("twitter_id") == null ? 0 : Long.parseLong(item.getValue("twitter_id"));
            Long foursquareId = item.getValue("foursquare_id") == null ? 0 : Long.parseLong(item.getValue("foursquare_id"));
            Long facebookId = item.getValue("facebook_id") == null ? 0 : Long.parseLong(item.getValue("facebook_id"));
            
            // An id of 1 or more makes the row open TwitterProfile for this userId and then finish
            // this screen. An id of 0, which is what a missing key gives, greys the label and
            // decodes the disabled icon instead.
            if (twitterId != null && twitterId >= 1) {
                twitterRow.setOnClickListener(new OnClickListener(){
        			public void onClick(View view){
        				Intent intent = new Intent(getApplicationContext(), TwitterProfile.class);
        				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        				intent.putExtra("com.zalralor.application.userId", userId);
        				startActivity(intent);
        				finish();
        			}
        		});
        	} else {
                twitterLabel.setTextColor(Color.LTGRAY);
                twitterIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.twittericon_disabled));
        	}
            
            // The facebook and foursquare rows open the same TwitterProfile screen, but add a type
            // extra that names the account. The twitter row leaves that extra out.
            if (facebookId != null && facebookId >= 1) {
                facebookRow.setOnClickListener(new OnClickListener(){
        			public void onClick(View view){
        				Intent intent = new Intent(getApplicationContext(), TwitterProfile.class);
        				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        				intent.putExtra("com.zalralor.application.userId", userId);
        				intent.putExtra("com.zalralor.application.type", "facebook");
        				startActivity(intent);
        				finish();
        			}
        		});
        	} else {
                facebookLabel.setTextColor(Color.LTGRAY);
                facebookIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.facebookicon_disabled));
            }
            
            if (foursquareId != null && foursquareId >= 1) {
                foursquareRow.setOnClickListener(new OnClickListener(){
        			public void onClick(View view){
        				Intent intent = new Intent(getApplicationContext(), TwitterProfile.class);
        				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        				intent.putExtra("com.zalralor.application.userId", userId);
        				intent.putExtra("com.zalralor.application.type", "foursquare");
        				startActivity(intent);
        				finish();
        			}
        		});
        	} else {
                foursquareLabel.setTextColor(Color.LTGRAY);
                foursquareIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.foursquareicon_disabled));
            }

            statsLabel.setText(getString(R.string.stats).toUpperCase());
            socialLabel.setText(getString(R.string.accounts).toUpperCase());
            socialLabel.setVisibility(View.VISIBLE);

            pointsLabel.setText(R.string.points);
            commentsLabel.setText(R.string.comments);
            likesLabel.setText(R.string.likes);
            fanwallLabel.setText(R.string.fan_wall_posts);
            sharesLabel.setText(R.string.shares);

            // These sections are hidden on every load whatever the data says, while the middle bar
            // is always shown.
            friendsTable.setVisibility(View.GONE);
            msgTable.setVisibility(View.GONE); // direct messaging
            middleBarWrapper.setVisibility(View.VISIBLE);
            statusUpdateWrapper.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            
            //if the current user is the selected user, hide the friend buttons and show the "you" label
            if(userGuid != null && userGuid.equals(deviceId)) {
                friendButtonContainer.setVisibility(View.GONE);
                bottomContainer.setVisibility(View.GONE);
                youLabel.setVisibility(View.VISIBLE);
            } else {
                friendButtonContainer.setVisibility(View.VISIBLE);
                bottomContainer.setVisibility(View.VISIBLE);
            }
            
    		// The following list's view-all text is formatted with the nickname already set above;
    		// the followers text is a plain string. The last argument tells populateFriends which
    		// view-all wrapper to wire.
    		ArrayList<DataRow> followings = dataModel.getsFollowing();
       		populateFriends(followings, followingTable, followingLabel, String.format(getString(R.string.all_following), nickname.getText()), false);
            ArrayList<DataRow> followers = dataModel.getsFollowers();
       		populateFriends(followers, followersTable, followersLabel, getString(R.string.all_followers), true);

    		// A single drawable instance shared by the follow button and the message button.
    		GradientDrawable btnBg = ThemeManager.getBackgroundColorDrawableWithRoundCorners(confMan.getListColorEven(), confMan.getListColorEven(), 7f, confMan.getListColorEven(), 1);

            // BUTTONS
    		if(item.getValue("is_blocked").equals("1")){
                blockButton.setText(getString(R.string.unblock).toUpperCase());
            	GradientDrawable btnUnblockBg = ThemeManager.getBackgroundColorDrawableWithRoundCorners(Color.parseColor("#CCCC0000"), Color.parseColor("#CC990000"), 7f, Color.parseColor("#CCCC0000"), 1);
                blockButton.setBackgroundDrawable(btnUnblockBg);
                blockButton.setOnClickListener(new OnClickListener(){
					public void onClick(View v){
						unblockFriend();
					}
				});
            }else{
                blockButton.setText(getString(R.string.block).toUpperCase());
            	GradientDrawable btnBlockBg = ThemeManager.getBackgroundColorDrawableWithRoundCorners(Color.parseColor("#CCCC0000"), Color.parseColor("#CC990000"), 7f, Color.parseColor("#CCCC0000"), 1);
                blockButton.setBackgroundDrawable(btnBlockBg);
                blockButton.setOnClickListener(new OnClickListener(){
					public void onClick(View v){
						blockFriend();
					}
				});
            }
            // The block, follow and message controls all depend on the isLoggedInTwitter
            // preference. When it is false, all three end up hidden.
            if(prefMan.getBooleanPreference("isLoggedInTwitter")){
                blockButton.setVisibility(View.VISIBLE);
            }else{
                blockButton.setVisibility(View.GONE);
            }
            // At this point addButton's text is whatever the previous pass set, or the layout's
            // text on the first pass. A blocked user hides the button only if it last read follow.
            // For example, if the user is blocked and the button last read unfollow, it stays
            // visible and is set again from is_friend below.
            if((item.getValue("is_blocked").equals("1") && addButton.getText().equals(getString(R.string.follow))) || !prefMan.getBooleanPreference("isLoggedInTwitter")){
            	addButton.setVisibility(View.GONE);
            }else{
            	addButton.setVisibility(View.VISIBLE);
                addButton.setBackgroundDrawable(btnBg);
                if(item.getValue("is_friend").equals("1")){
                    addButton.setText(R.string.unfollow);
                    addButton.setOnClickListener(new OnClickListener(){
    					public void onClick(View v){
							deleteFriend();
    					}
    				});
                }else{
                    addButton.setText(R.string.follow);
                    addButton.setOnClickListener(new OnClickListener(){
    					public void onClick(View v){
                            addFriend();
    					}
    				});
                }
            }
            // Messaging needs three things: the profile allows it, is_blocked is exactly "0", and
            // the viewer is logged in. The message screen receives both ids and parentId "0".
            if(item.getValue("direct_messaging").equals("1") && item.getValue("is_blocked").equals("0") && prefMan.getBooleanPreference("isLoggedInTwitter")){
                msgButton.setVisibility(View.VISIBLE);
                msgButton.setBackgroundDrawable(btnBg);
                msgButton.setText(R.string.send_message);
                msgButton.setOnClickListener(new OnClickListener(){
                	public void onClick(View view){
                		Intent intent = new Intent(getApplicationContext(), DirectMessaging.class);
                		intent.putExtra("com.zalralor.application.deviceId", deviceId);
                		intent.putExtra("com.zalralor.application.userId", userId);
                		intent.putExtra("com.zalralor.application.parentId", "0");
	    				startActivity(intent);
                	}
                });
            }else{
                msgButton.setVisibility(View.GONE);
            }
            statusUpdateWrapper.setVisibility(View.GONE);

    		// getOrientation returns the display rotation, so only ROTATION_90 hides the header.
    		// At ROTATION_180 or ROTATION_270 the header stays visible.
    		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    		if(display.getOrientation() == Surface.ROTATION_90){
                headerWrapper.setVisibility(View.GONE);
    		}else{
                headerWrapper.setVisibility(View.VISIBLE);
    		}
            contentWrapper.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            setProgressBarIndeterminateVisibility(false);
		}
    	
    };
    
    /**
     * Only stops the two spinners. No message is shown, and the views keep whatever the previous
     * load put in them.
     */
    private Runnable onError= new Runnable(){
		public void run(){
            progress.setVisibility(View.GONE);
            setProgressBarIndeterminateVisibility(false);
		}
    };
    
    /**
     * Success needs the reply to be exactly the string "true"; any other text, or a null reply,
     * shows the error toast. On success it shows a toast with the nickname from the current item
     * and reloads with isFresh true, so the buttons reflect the new state.
     */
    private Runnable friendAdded= new Runnable(){
		public void run(){

			if(addFriendResult != null && addFriendResult.equals("true")){
				String addedMessage = getString(R.string.friend_added_successfully) + " " + item.getValue("nickname");
				Toast.makeText(getApplicationContext(), addedMessage, Toast.LENGTH_SHORT).show();
                getUserProfile(true);
			}else{
				Toast.makeText(getApplicationContext(), R.string.error_adding_friend, Toast.LENGTH_SHORT).show();
			}

		}
    	
    };
    
    private Runnable friendDeleted = new Runnable(){
		public void run(){

			if(deleteFriendResult != null && deleteFriendResult.equals("true")){
				// The message is built before the reload is started, so the nickname comes from
				// the item that was on screen when the user clicked.
				String deletedMessage = getString(R.string.friend_deleted_successfully) + " " + item.getValue("nickname");
                getUserProfile(true);
				Toast.makeText(getApplicationContext(), deletedMessage, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getApplicationContext(), R.string.error_deleting_friend, Toast.LENGTH_SHORT).show();
			}

		}
    	
    };
    
    private Runnable friendBlocked= new Runnable(){
		public void run(){

			// Same rule as friendAdded: only the exact reply "true" counts. The success toast uses
			// a fixed string here, with no nickname.
			if(blockFriendResult != null && blockFriendResult.equals("true")){
				Toast.makeText(getApplicationContext(), R.string.friend_blocked_successfully, Toast.LENGTH_SHORT).show();
                getUserProfile(true);
			}else{
				Toast.makeText(getApplicationContext(), R.string.error_blocking_friend, Toast.LENGTH_SHORT).show();
			}

		}
    	
    };
    
    private Runnable friendUnblocked = new Runnable(){
		public void run(){

			if(unblockFriendResult != null && unblockFriendResult.equals("true")){
				Toast.makeText(getApplicationContext(), R.string.friend_unblocked_successfully, Toast.LENGTH_SHORT).show();
                getUserProfile(true);
			}else{
				Toast.makeText(getApplicationContext(), R.string.error_unblocking_friend, Toast.LENGTH_SHORT).show();
			}

		}
    	
    };

    /**
     * Rebuilds one list table from scratch; removeAllViews comes first so a reload does not append
     * to the old rows. With an empty list the table is simply left empty, and none of the
     * visibility or view-all wiring below runs. The boolean only picks which view-all wrapper,
     * label and url are used; it does not change the rows.
     */
    private void populateFriends(ArrayList<DataRow> friends, TableLayout friendsTable, TextView freindsLabel, String viewAllFriends, boolean followers){

		GradientDrawable oddRowBg = ThemeManager.getBackgroundColorDrawableWithRoundCorners(confMan.getListColorOdd(), confMan.getListColorOdd(), 0f, confMan.getListColorEven(), 1);
		// The same list colors as oddRowBg, but with corner values zero on the first four and
		// seven on the last four. It is used for the view-all row.
		GradientDrawable roundedRowBg = ThemeManager.getBackgroundColorDrawableWithRoundCorners(confMan.getListColorOdd(), confMan.getListColorOdd(), new float[]{0f,0f,0f,0f,7f,7f,7f,7f}, confMan.getListColorEven(), 1);

		friendsTable.removeAllViews();
		
		if(friends.size() > 0){
			
			friendsTable.setVisibility(View.VISIBLE);
			freindsLabel.setVisibility(View.VISIBLE);
			
			int count = 0;
			
			for(DataRow friend : friends){
				
				try{
					
					// device_id is what a click on the row opens. The guid read below is used only
					// for the you badge.
					String friendDeviceId = friend.getValue("device_id");
					String nickname = friend.getValue("nickname");
					String icon = friend.getValue("profile_image");

					TableRow friendRow = new TableRow(getApplicationContext());
					friendRow.setMinimumHeight(45);
					// count is the position in the list, so for rows 0, 1 and 2 only row 1 gets
					// oddRowBg. count still rises when a row throws, which keeps the stripes
					// matched to list positions.
					if(count%2 == 1){
						friendRow.setBackgroundDrawable(oddRowBg);
					}
					
					TextView friendNickname = new TextView(getApplicationContext());
					friendNickname.setTextColor(confMan.getListColorTextTitle());
					friendNickname.setText(nickname);
					friendNickname.setPadding(5,5,5,5);
					
					// A local that shadows the youLabel field. Every row gets one, left empty
					// unless the friend's guid is non-empty and equals deviceId.
					TextView youLabel = new TextView(getApplicationContext());
					youLabel.setTextColor(confMan.getListColorTextTitle());
					youLabel.setPadding(7,5,7,5);
					youLabel.setTextSize(10);
					
					//only the current user's row gets the "you" label
					if(Utils.isEmpty(friend.getValue("guid")) || !friend.getValue("guid").equals(deviceId)) {
						youLabel.setText("");
					} else {
						youLabel.setText(getString(R.string.you).toUpperCase());
						youLabel.setBackgroundDrawable(ThemeManager.getBackgroundColorDrawableWithRoundCorners(confMan.getListColorTextInfo(), confMan.getListColorTextInfo(), 5f, confMan.getListColorTextInfo(), 1));
					}

					// A friend without profile_image gets no icon view, so the nickname becomes
					// that row's first cell.
					if(icon != null){
						ThreadedImageView2 friendIcon = new ThreadedImageView2(getApplicationContext());
						friendIcon.init(null, null, 40, 40);
						friendIcon.setImageUrl(icon);
						friendIcon.setRoundedCorner(12);
						friendIcon.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
						friendIcon.setPadding(5,0,5,0);
						friendRow.addView(friendIcon);
					}
					
					
					friendRow.setGravity(Gravity.CENTER_VERTICAL);
					friendRow.setPadding(5, 5, 5, 5);
					friendRow.addView(friendNickname);
					friendRow.addView(youLabel);

					friendRow.setOnClickListener(new OnFriendClickListener(friendDeviceId)); 
					friendsTable.addView(friendRow);
					
				} catch(Exception e){
					e.printStackTrace();
				}
				
				count++;
				
			}
			
			// For followers, the view-all row opens FriendsList with the followers url and a plain
			// title. The following branch does the same with the following url and a
			// nickname-formatted title. Both pass userId under the deviceId key and edit "false".
			if(followers){
				
				RelativeLayout viewFollowersRow = (RelativeLayout) findViewById(R.id.followers_table_wrapper);
				viewFollowersRow.setBackgroundDrawable(roundedRowBg);
				viewFollowersRow.setVisibility(View.VISIBLE);
				TextView viewFollowers = (TextView) findViewById(R.id.followers_table_all_label);
				viewFollowers.setTextColor(confMan.getListColorTextTitle());
				viewFollowers.setText(viewAllFriends);
			    viewFollowersRow.setOnClickListener(new OnClickListener() {
			    	public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), FriendsList.class);
						// The url is built at click time, so it uses the userGuid from the latest
						// load rather than the one at wiring time.
						String friendsFollowersUrl = confMan.getFriendsFollowersListUrl(userGuid);
    					intent.putExtra("com.zalralor.application.deviceId", userId);
						intent.putExtra("com.zalralor.application.url", friendsFollowersUrl);
						intent.putExtra("com.zalralor.application.title", getString(R.string.all_followers));
						intent.putExtra("com.zalralor.application.edit", "false");
						startActivity(intent);
			    	}
				});

			} else {
				
				RelativeLayout viewFollowingRow = (RelativeLayout) findViewById(R.id.following_table_wrapper);
				viewFollowingRow.setBackgroundDrawable(roundedRowBg);
				viewFollowingRow.setVisibility(View.VISIBLE);
				TextView viewFollowing = (TextView) findViewById(R.id.following_table_all_label);
				viewFollowing.setTextColor(confMan.getListColorTextTitle());
				viewFollowing.setText(viewAllFriends);
				viewFollowingRow.setOnClickListener(new OnClickListener() {
			    	public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), FriendsList.class);
						String friendsFollowingUrl = confMan.getFriendsFollowingListUrl(userGuid);
    					intent.putExtra("com.zalralor.application.deviceId", userId);
						intent.putExtra("com.zalralor.application.url", friendsFollowingUrl);
						intent.putExtra("com.zalralor.application.title", String.format(getString(R.string.all_following), nickname.getText()));
						intent.putExtra("com.zalralor.application.edit", "false");
						startActivity(intent);
			    	}
				});
			    
			}

		}
    }
    
    /**
     * Click handler for one friend row. It keeps that friend's device_id and opens a new
     * UserProfile with it as the userId extra, closing this screen.
     */
    private class OnFriendClickListener implements OnClickListener{
    	
    	private String friendId;
    	
    	public OnFriendClickListener(String friendId){
    		this.friendId = friendId;
    	}
    	
    	public void onClick(View v){
			Intent intent = new Intent(getApplicationContext(), UserProfile.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("com.zalralor.application.userId", friendId);
			// finish only marks this activity to close, so startActivity after it still launches
			// the next profile.
			finish();
			startActivity(intent);
    	}

    }

	@Override
	public void onDataError(Exception ex) {
		handler.post(onError);		
	}

	@Override
	public void onDataReady(Object data) {
		dataModel = (UserProfileDataModel)data;	
		item = dataModel.getItem();
		handler.post(dataReady);
	}
    
}
