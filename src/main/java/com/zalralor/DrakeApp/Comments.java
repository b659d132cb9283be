/*
 * Shows the comments for one item, identified by the type and guid passed in the launching intent,
 * as a paged list that grows as the user scrolls. onCreate reads the extras, sets up the like bar,
 * the bottom tabs and the list, then calls getComments. getComments fetches one page on a worker
 * thread and posts commentsReady or error back to the main thread through the shared handler. The
 * comments list, currPage, rowsCount, pageCount and isFetching are shared between those threads
 * and onScroll, which raises currPage and fetches again near the bottom. Liking, flagging and
 * posting follow the same pattern: network work in a thread, then a Runnable posted to the handler
 * to update the screen.
 */
package com.zalralor.DrakeApp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.Cache;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.CommentsDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.UserActionsTabs;

import java.util.ArrayList;

public class Comments extends MoroListActivity implements OnItemClickListener, OnUserActionCommentPost {

	public static final String TAG = Comments.class.getName();
	
	private final static int MENU_FLAG	= Menu.NONE + 0;
	private final static int MENU_VIEW	= Menu.NONE + 1;
	
	/**
	 * Created on the main thread, so every Runnable posted to it from the worker threads runs
	 * there and may touch views.
	 */
	private Handler handler = new Handler();

	private String deviceId;
	private String commentType;
	private String guid;
	private String url;
	private ProgressBar progressBar;
	private String initiator;
	
	private ArrayList<DataRow> comments = new ArrayList<DataRow>();
	
	/**
	 * rowsCount is the server's total and pageCount is derived from it in commentsReady; currPage
	 * is the 1-based page the next fetch asks for. All three gate onScroll.
	 */
	private int rowsCount = 0;
	private int pageCount = 0;
	private int currPage = 1; 
	
	/**
	 * True from the moment onScroll asks for the next page until commentsReady or error handles
	 * the answer, so a second page request cannot start meanwhile.
	 */
	private boolean isFetching = false;
	
	private CommentsListAdapter commentsListAdapter;
	private ConfigurationManager confMan;
	
	private CommentsDataModel commentsModel;
	
	private UserActionsTabs bottomTabs;
	private LinearLayout commentsBottomTabsContainer;
	private boolean autoStartCommentPosting;
	private boolean displayBottomTabs;
	
	private TextView postCommentButton;
	private LinearLayout postCommentButtonContainer;
	
	private LinearLayout likesContainer;
	private TextView likesTxt;
	private TextView likeBtn;
	/**
	 * Written by the like thread and read by likePosted after it is posted.
	 */
	private String likesServerResponse;
	private int likesCount;
	
	private ImageView background;
	
	/**
	 * Scheduled by onCommentPostedSuccessfully; starting again at page 1 makes getComments clear
	 * and reload the list so the new comment shows.
	 */
	private Runnable commentPosted = new Runnable() {
		public void run() {
			currPage = 1;
			getComments();
		}
	};
	
	private Runnable likePosted = new Runnable() {
		public void run() {
			String msg = "";
			// Any answer other than "1" is taken as an earlier vote by this device, and the count
			// is left unchanged.
			if (likesServerResponse.equals("1")) {
				/* The vote has been been posted successfully */
				Toast.makeText(getApplicationContext(), getString(R.string.vote_submitted_successfully), Toast.LENGTH_SHORT).show();
				// Counts locally rather than refetching, e.g. 4 likes becomes 5 followed by the
				// plural string.
				likesCount++;
				if (likesCount == 1) {
					msg = getString(R.string.likes_count);	
				} else {
					msg = getString(R.string.likes_count_plural);
				}
				likesTxt.setText(likesCount + " " + msg);
			} else {
				/* Already voted by this user */
				Toast.makeText(getApplicationContext(), getString(R.string.vote_already_submitted), Toast.LENGTH_SHORT).show();
			}
			// The button stays disabled whatever the answer, so one like can be sent per opening
			// of this screen.
			likeBtn.setEnabled(false);
			setProgressBarIndeterminateVisibility(false);
		}
	};

	private Runnable commentsReady = new Runnable() {
		public void run() {
			// Hides the standalone post button once there is at least one comment; error shows it
			// again only when the list is empty.
			if (comments.size() > 0) {
				postCommentButtonContainer.setVisibility(View.GONE);
			}
			isFetching = false;
			commentsListAdapter.setItems(comments, commentType);
			rowsCount = commentsModel.getTotal();
			// Integer division happens first, so adding 0.5 and rounding always yields rowsCount /
			// 30 + 1: 65 rows gives 2 + 0.5, rounded to 3 pages, and 0 rows still gives 1 page.
			pageCount = (int)Math.round(rowsCount / 30 + 0.5);
			setProgressBarIndeterminateVisibility(false);
			progressBar.setVisibility(View.GONE);
		}
	};
	
	private Runnable error = new Runnable() {
		public void run() {
			if (comments.size() <= 0) {
				postCommentButtonContainer.setVisibility(View.VISIBLE);
			}
			// A failed next-page fetch steps currPage back so the same page is asked for again on
			// the next scroll; a failed first load leaves it at 1.
			if (isFetching) {
				currPage--;
				isFetching = false;
			}
			// The adapter still gets the list, so pages already shown stay visible after a
			// failure.
			commentsListAdapter.setItems(comments, commentType);
			setProgressBarIndeterminateVisibility(false);
			progressBar.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Posted after the flag request whether or not it succeeded.
	 */
	private Runnable commentFlagged = new Runnable() {
		public void run() {
			Toast.makeText(getApplicationContext(), getString(R.string.comment_flagged), Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Must come before setContentView, since window features can only be requested before
	    // content is set.
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    setContentView(R.layout.comments);
	    setTitle(getString(R.string.comments));
	    setProgressBarIndeterminateVisibility(true);
	    
	    TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	    // The device id goes into the comments and like URLs built later.
	    deviceId = tm.getDeviceId();
	    confMan = ConfigurationManager.getConfig(getApplicationContext());
	    
	    RelativeLayout windowContainer = (RelativeLayout)findViewById(R.id.window_container);
	    windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
	    
	    Bundle extras = getIntent().getExtras();
	    
	    // A missing or non-numeric likes extra falls back to 0 instead of failing.
	    try {
	    	likesCount = Integer.parseInt(extras.getString("com.zalralor.application.likes"));
	    } catch (Exception e) {
	    	likesCount = 0;
	    }
	    initiator = extras.getString("com.zalralor.application.initiator");
	    commentType = extras.getString("com.zalralor.application.commentType");
	    guid = extras.getString("com.zalralor.application.guid");
	    progressBar = (ProgressBar)findViewById(R.id.progress);
	    autoStartCommentPosting = extras.getBoolean("com.zalralor.application.autostartCommentPosting");
	    displayBottomTabs = extras.getBoolean("com.zalralor.application.displayBottomTabs");
	    
	    // The tabs carry the comment button and report successful posts back through
	    // onCommentPostedSuccessfully.
	    bottomTabs = new UserActionsTabs(this);
	    bottomTabs.setCommentButton(true);
	    bottomTabs.configure(commentType, guid, "0");
	    bottomTabs.setCommentPostingListener(this);
	    
	    commentsBottomTabsContainer = (LinearLayout)findViewById(R.id.comments_bottom_tabs_container);
	    
	    if (displayBottomTabs) {
	    	commentsBottomTabsContainer.setVisibility(View.VISIBLE);
	    	commentsBottomTabsContainer.addView(bottomTabs);
	    } else {
	    	commentsBottomTabsContainer.setVisibility(View.GONE);
	    }
	    
	    // Opens comment posting straight away when the caller asked for it, even if the tabs are
	    // hidden.
	    if (autoStartCommentPosting) {
			bottomTabs.autoStartPostComment();
		}

	    
	    postCommentButton = (TextView)findViewById(R.id.post_comment);
	    postCommentButton.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
	    // The event is handed to the tabs, which decide from it when posting starts; returning
	    // false leaves it unconsumed.
	    postCommentButton.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				bottomTabs.startPostingComment(event);
				return false;
			}
	    });
	    postCommentButton.setTextColor(ThemeManager.getButtonTextColor(confMan));
	    
	    postCommentButtonContainer = (LinearLayout)findViewById(R.id.post_comment_button_container);
	    
	    likesContainer = (LinearLayout)findViewById(R.id.likes_container);
	    likesContainer.setBackgroundDrawable(ThemeManager.getListBackground(0, confMan, false));
	    likesTxt = (TextView)findViewById(R.id.likes_count);
	    likesTxt.setTextColor(ThemeManager.getListTextColorBody(confMan));
	    likeBtn = (TextView)findViewById(R.id.likes_button);
	    likeBtn.setTextColor(Color.parseColor("#FFFFFFFF"));
	    likeBtn.setBackgroundDrawable(ThemeManager.getLikeButton(false));
	    likeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setProgressBarIndeterminateVisibility(true);
                likeBtn.setBackgroundDrawable(ThemeManager.getLikeButton(true));
                likeBtn.setEnabled(false);
                // The like request runs off the main thread; likePosted then updates the count on
                // the main thread through the handler.
                Thread t = new Thread() {
        			public void run() {
        				HttpClient httpClient = HttpClient.getInstance(getApplicationContext());
        				String likesUrl = confMan.getMusicLikeUrl(deviceId, guid);
        				// The music like URL is the default; only an initiator of exactly "Items"
        				// switches to the item like URL.
        				if (!Utils.isEmpty(initiator)) {
        					if (initiator.equals("Items")) {
        						likesUrl = confMan.getItemLikeUrl(deviceId, guid);
        					}
        				}
        				likesServerResponse = httpClient.makeHttpGetRequestGetString(likesUrl);
        				handler.post(likePosted);
        			}
        		};
        		
        		t.start();
			}
	    });
	    
	    // The likes bar appears only when an initiator was passed; the count text is set only if a
	    // likes extra came too, otherwise it keeps its layout text.
	    if (initiator != null) {
	    	if (extras.getString("com.zalralor.application.likes") != null) {
	    		String msg = "";
	    		if (likesCount == 1) {
	    			msg = getString(R.string.likes_count);	
	    		} else {
	    			msg = getString(R.string.likes_count_plural);
	    		}
	    		likesTxt.setText(likesCount + " " + msg);
	    	}
	    } else {
	    	likesContainer.setVisibility(View.GONE);
	    }
	    
	    background = (ImageView)findViewById(R.id.background_image);
	    String commentsBgUrl = confMan.getCommentsBackgroundUrl();
	    // The image is read through Cache before the list is set up; its visibility is what
	    // hasCustomBackgroundImage reports to the adapter.
	    if (!Utils.isEmpty(commentsBgUrl)) {
	    	background.setImageDrawable(new BitmapDrawable(Cache.getImage(commentsBgUrl, getApplicationContext(), false)));
	    	background.setScaleType(ScaleType.CENTER_CROP);
	    	background.setVisibility(View.VISIBLE);
	    }
	    
	    commentsListAdapter = new CommentsListAdapter(this);
	    setListAdapter(commentsListAdapter);
	    // The progress bar doubles as the list's empty view, so it shows until the first page
	    // arrives.
	    getListView().setEmptyView(progressBar);
	    getListView().setOnItemClickListener(this);
	    // The activity is the scroll listener; its onScroll below drives paging.
	    getListView().setOnScrollListener(this);
	    getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
	    getListView().setDividerHeight(1);
	    getListView().setSelector(ThemeManager.getTransparentDrawable());
	    getListView().setDrawingCacheEnabled(true);
	    
	    // Long-pressing a row opens the flag and view menu built in onCreateContextMenu.
	    registerForContextMenu(getListView());
	    
	    getComments();
	}
	
	/**
	 * Read by CommentsListAdapter for every row to choose a translucent row background over the
	 * image.
	 */
	public boolean hasCustomBackgroundImage() {
		return background.isShown();
	}
	
	/**
	 * A new intent reloads from page 1 with the guid and type already held; the new intent's
	 * extras are not read.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		currPage = 1;
		getComments();
	}

	/**
	 * Fetches one page per call; currPage must be set before calling, to 1 for a reload or to the
	 * next page for paging.
	 */
	private void getComments() {
		progressBar.setVisibility(View.VISIBLE);
		setProgressBarIndeterminateVisibility(true);
		Thread commentsThread = new Thread() {
			public void run () {
				// The request is built on the worker thread from the current commentType, guid,
				// page and deviceId.
				url = confMan.getCommentsUrl(commentType.toLowerCase(), guid, "0", currPage, deviceId);
				try {
					commentsModel = new CommentsDataModel(url, Comments.this);
					ArrayList<DataRow> fetched = commentsModel.getComments();
					// For later pages the rows already shown are placed in front of the new page,
					// e.g. 30 shown plus page 2 gives 60 rows in order; page 1 drops the old rows.
					if (currPage > 1) {
						fetched.addAll(0, comments);
					} else {
						comments.clear();
					}
			    	// The field is replaced by the model's list (after the pages already shown), and
			    	// commentsReady then hands that same list to the adapter.
			    	comments = fetched;
			    	handler.post(commentsReady);
				} catch (Exception e) {
					handler.post(error);
				}
			}
		};
		commentsThread.start();
	}
	
	/**
	 * Dialog ids are handled by the bottom tabs, which build the dialogs this activity shows.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return bottomTabs.createDialog(id);
    }
	
	/**
	 * Scrolling list
	 * Fetching additional pages and adding them to the list 
	 */
	public void onScroll (
			AbsListView view, 
			int firstVisibleItem, 
			int visibleItemCount, 
			int totalItemCount)
	{
		// Fetches the next page only when the last row is visible, fewer rows than the total are
		// loaded, pages remain and no fetch is running; with pageCount 3 this stops after page 3.
		if (((firstVisibleItem + visibleItemCount) >= totalItemCount) && 
			 totalItemCount <= rowsCount &&
			 currPage < pageCount &&
			 !isFetching &&
			 currPage != -1) {
			// Set before currPage moves so repeated scroll callbacks during the fetch do nothing.
			isFetching = true;
			currPage++;
			getComments();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(getString(R.string.actions));
        // Item ids MENU_FLAG and MENU_VIEW are matched in onContextItemSelected.
        menu.add(0, MENU_FLAG, 0, getString(R.string.flag_button_text));
        menu.add(0, MENU_VIEW, 1, getString(R.string.view));
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// position is the row that was long-pressed.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo)item.getMenuInfo();
		switch (item.getItemId()) {
			case MENU_FLAG:
				flagComment(info.position);
				break;
			
			case MENU_VIEW:
				showComments(info.position);
				break;
			
			default:
				break;
		}
		return false;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showComments(position);
	}
	
	/**
	 * Opens the replies screen for a row, passing its fields as extras; an out-of-range position
	 * does nothing.
	 */
	private void showComments(int position) {
		try {
			Intent intent = new Intent(getApplicationContext(), CommentsReplies.class);
			DataRow comment = comments.get(position);
			intent.putExtra("com.zalralor.application.commentType", commentType);
			intent.putExtra("com.zalralor.application.body", comment.getValue("body"));
			intent.putExtra("com.zalralor.application.nickname", comment.getValue("nickname"));
			intent.putExtra("com.zalralor.application.profileImage", comment.getValue("profile_image"));
			intent.putExtra("com.zalralor.application.thisId", comment.getValue("id"));
			intent.putExtra("com.zalralor.application.created", comment.getValue("timeago"));
			intent.putExtra("com.zalralor.application.itemId", comment.getValue("item_id"));
			intent.putExtra("com.zalralor.application.userId", comment.getValue("user_id"));
			// A negative request code makes this act like startActivity, so no result is delivered
			// back.
			startActivityForResult(intent, -1);
		} catch (IndexOutOfBoundsException e) {
			return;
		}
	}
	
	/**
	 * This method flags an inappropriate comment.
	 * @param position position of the comment in the list
	 */
	private void flagComment(int position) {
		// The comment id is looked up on the worker thread, from whatever list comments holds at
		// that moment.
		final int commentPosition = position;
		Thread t = new Thread() {
			public void run() {
				// Lookup and network errors are swallowed, so the confirmation toast is posted
				// either way.
				try {
					String flagUrl = confMan.getFlagCommentUrl(comments.get(commentPosition).getValue("id"));
					HttpClient client = HttpClient.getInstance(getApplicationContext());
					client.makeHttpGetRequestGetString(flagUrl);
				} catch (Exception e) {
				}
				handler.post(commentFlagged);
			}
		};
		
		t.start();
	}

	public void onCommentPostedSuccessfully(
			String deviceId, 
			String guid,
			String parentId, 
			String commentType)
	{
		// Waits one second on the main thread before commentPosted reloads page 1.
		handler.postDelayed(commentPosted, 1000);
	}
}
