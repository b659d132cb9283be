/*
 * Shows one comment, passed in through intent extras, as a header above a paged list of its
 * replies, and lets the user post a reply, flag a reply or open a reply's own thread. onCreate
 * builds the header and list, then getReplies fetches a page on a background thread and hands the
 * result to the UI thread through handler. On the UI thread, repliesReady or error update the
 * adapter and the paging counters. onScroll asks for the next page when the end of the list is
 * visible, and a successful post from the bottom tabs reloads from page one. The fields replies,
 * currPage and isFetching are shared between these paths.
 */
package com.zalralor.DrakeApp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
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
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;

/**
 * Displays a comment together with the list of its replies, and lets
 * the user flag, open or reply to them.
 */
public class CommentsReplies extends MoroListActivity
							implements OnItemClickListener, OnUserActionCommentPost
{
	public static final String TAG = CommentsReplies.class.getName();
	/**
	 * Each constant is both the menu item id and its order in the context menu, and
	 * onContextItemSelected switches on it.
	 */
	private static final int MENU_FLAG = 0, MENU_VIEW = 1;
	private Handler handler = new Handler();
	private CommentsDataModel repliesModel;
	private CommentsRepliesAdapter repliesAdapter;
	/**
	 * Replies loaded so far, in page order; the background fetch replaces the whole list rather
	 * than changing it in place.
	 */
	private ArrayList<DataRow> replies = new ArrayList<DataRow>();
	/**
	 * rowsCount is the server total from the last successful load, pageCount is derived from it in
	 * repliesReady, and currPage is the 1-based page that the current or next fetch requests.
	 */
	private int rowsCount = 0, pageCount = 0, currPage = 1;
	/**
	 * isFetching is set only by onScroll and blocks further page requests until repliesReady or
	 * error clears it; initialized becomes true after the first load finishes, so the post-reply
	 * toast is shown at most once.
	 */
	private boolean isFetching = false, initialized = false;
	private Context context;
	private String deviceId;
	private ImageView background;
	private ProgressBar progress;
	private ConfigurationManager confMan;
	private TextView postReply;
	private UserActionsTabs bottomTabs;
	private LinearLayout commentsBottomTabsContainer;
	private String itemId, thisId, commentType, userId, nickname, createdAt, profileImage;
	private ThreadedImageView2 avatarImageView;
	private MediaPlayerLayout mediaPlayer;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.comment_replies);
		setProgressBarIndeterminateVisibility(true);
		// Get device id which we'll need for the api calls
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Sent with every replies request as part of the URL built in getReplies.
		deviceId = tm.getDeviceId();
		// Load the configuration
		context = getApplicationContext();
		confMan = ConfigurationManager.getConfig(context);
		// Themeization
		RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
		// Grab the extras
		Bundle extras = this.getIntent().getExtras();
		itemId = extras.getString("com.zalralor.application.itemId");
		thisId = extras.getString("com.zalralor.application.thisId");
		commentType = extras.getString("com.zalralor.application.commentType");
		userId = extras.getString("com.zalralor.application.userId");
		nickname = extras.getString("com.zalralor.application.nickname");
		createdAt = extras.getString("com.zalralor.application.created");
		profileImage = extras.getString("com.zalralor.application.profileImage");
		// Header of original post
		LinearLayout headerWrapper = (LinearLayout) findViewById(R.id.header);
		headerWrapper.setBackgroundColor(confMan.getTabBackground());
		avatarImageView = (ThreadedImageView2) findViewById(R.id.thumbnail);
		avatarImageView.init(null, null, 50, 50);
		avatarImageView.setRoundedCorner(7.0f);
		avatarImageView.setImageUrl(profileImage);
		avatarImageView.setOnClickListener(new OnAvatarClickListener(CommentsReplies.this, userId));
		TextView body = (TextView) findViewById(R.id.comment_body); 
		body.setText(extras.getString("com.zalralor.application.body"));
		body.setTextColor(confMan.getListColorTextInfo());
		TextView nicknameTxt = (TextView) findViewById(R.id.comment_posted_nickname);
		nicknameTxt.setText(nickname);
		nicknameTxt.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DroidSerif-Italic.ttf"));
		nicknameTxt.setTextColor(confMan.getListColorTextInfo());
		TextView createdAtTxt = (TextView) findViewById(R.id.comment_created_at);
		createdAtTxt.setText(createdAt);
		createdAtTxt.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DroidSerif-Italic.ttf"));
		createdAtTxt.setTextColor(confMan.getListColorTextInfo());
		// Big ol post reply button
		TextView postedBy = (TextView) findViewById(R.id.comment_posted_by);
		postedBy.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DroidSerif-Italic.ttf"));
		postedBy.setTextColor(confMan.getListColorTextInfo());
		postReply = (TextView) findViewById(R.id.post_reply_btn);
		postReply.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
		postReply.setTextColor(ThemeManager.getButtonTextColor(confMan));
		// Touches are forwarded to the bottom tabs, which are assigned later in this method,
		// before any touch can arrive; returning false leaves the event unconsumed.
		postReply.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				bottomTabs.startPostingComment(event);
				return false;
			}
		});
		progress = (ProgressBar) findViewById(R.id.progress);
		// Optional Background
		background = (ImageView) findViewById(R.id.background_image);
		String commentsBgUrl = confMan.getCommentsBackgroundUrl();
		// The background is shown only when the configuration gives a non-empty URL; otherwise its
		// visibility stays as the layout sets it, and hasCustomBackgroundImage reports that to the
		// adapter.
		if(!Utils.isEmpty(commentsBgUrl)){
			background.setImageDrawable(new BitmapDrawable(Cache.getImage(commentsBgUrl, context, false)));
			background.setScaleType(ScaleType.CENTER_CROP);
			background.setVisibility(View.VISIBLE);
		}
		repliesAdapter = new CommentsRepliesAdapter(this, commentType);
		this.setListAdapter(repliesAdapter);
		// While the adapter is empty, the list shows the progress bar in its place.
		getListView().setEmptyView(progress);
		getListView().setOnItemClickListener(this);
		getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
		getListView().setDividerHeight(1);
		getListView().setSelector(ThemeManager.getTransparentDrawable());
		getListView().setDrawingCacheEnabled(true);
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		this.registerForContextMenu(getListView());
		// Media player
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		// Loads page 1, since currPage starts at 1.
		getReplies();
		// Add the bottom tabs
		commentsBottomTabsContainer = (LinearLayout) findViewById(R.id.comments_bottom_tabs_container);
		bottomTabs = new UserActionsTabs(this);
		bottomTabs.setCommentButton(true);
		bottomTabs.setCommentDialogTitle(getString(R.string.post_reply));
		// Uses the same three identifiers that the replies URL is built from.
		bottomTabs.configure(commentType, itemId, thisId);
		// A successful post calls back onCommentPostedSuccessfully, which reloads the list.
		bottomTabs.setCommentPostingListener(this);
		commentsBottomTabsContainer.addView(bottomTabs);
	}
	
	/**
	 * Helper function to avoid having to traverse the window to find our
	 * optional background image (using <code>View.isShown()</code>)
	 * @return	boolean for whether or not there is a custom background image
	 */
	public boolean hasCustomBackgroundImage() {
		// CommentsRepliesAdapter calls this for each row to choose between translucent and opaque
		// row backgrounds; isShown is true only while the view and all its ancestors are visible.
		return this.background.isShown();
	}
	
	/**
	 * Handles constructing the comment thread dialog
	 */
	protected Dialog onCreateDialog(int id) {
		return bottomTabs.createDialog(id);
	}
	
	private void getReplies() {
		progress.setVisibility(View.VISIBLE);
		Thread repliesThread = new Thread() {
			@Override
			public void run() {
				// commentType must be non-null here; the current page number and the device id are
				// part of the request.
				String url = confMan.getCommentsUrl(commentType.toLowerCase(), itemId, thisId, currPage, deviceId);
				try {
					repliesModel = new CommentsDataModel(url, CommentsReplies.this);
					ArrayList<DataRow> fetched = repliesModel.getComments();
					// For later pages the older rows are put in front. Example: 30 rows already
					// shown plus 15 fetched for page 2 give a 45-row list with page 1 first.
					if (currPage > 1) {
						fetched.addAll(0, replies);
					}
					// Assigned on the worker thread and read in repliesReady after handler.post
					// moves control to the UI thread.
					replies = fetched;
					handler.post(repliesReady);
				}
				catch (Exception e) {
					// Any exception from building or reading the model goes to the error runnable
					// on the UI thread.
					handler.post(error);
				}
			}
		};
		repliesThread.start();
	}
	/**
	 * If the media player exists, we need to reattach it to ensure the
	 * playback controls are showing up as expected.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) mediaPlayer.reattach();
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
		// Loads the next page when the last row is visible, fewer rows are listed than the server
		// total, pages remain, no load is running and currPage is not -1.
		if ( firstVisibleItem + visibleItemCount >= totalItemCount &&
				totalItemCount <= rowsCount &&
				currPage < pageCount &&
				isFetching == false &&
				currPage != -1 ) {
			// Set before the thread starts, so later scroll events on the UI thread cannot request
			// the same page again until a callback clears it.
			isFetching = true;
			currPage++;
			getReplies();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showComments(position);
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(getString(R.string.actions));
	    menu.add(0, MENU_FLAG, MENU_FLAG, getString(R.string.flag_button_text));
	    menu.add(0, MENU_VIEW, MENU_VIEW, getString(R.string.view));
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
			case MENU_FLAG:
				flagComment(info.position);
				break;
			case MENU_VIEW:
				showComments(info.position);
		}
		// Returning false lets the framework continue its normal handling of the selection.
		return false;
	}
	private Runnable repliesReady = new Runnable() {
		@Override
		public void run() {
			isFetching = false;
			repliesAdapter.setItems(replies);
			setProgressBarIndeterminateVisibility(false);
			progress.setVisibility(View.GONE);
			rowsCount = repliesModel.getTotal();
			// rowsCount / 30 is integer division before 0.5 is added: 45 rows give 1 + 0.5, which
			// rounds to 2 pages; 10 rows give 0.5, which rounds to 1.
			pageCount = (int) Math.round((rowsCount / 30) + 0.5);
			// Runs before initialized is set, so the first load can show the toast.
			checkForReply();
			initialized = true;
		}
	};
	private Runnable error = new Runnable() {
		@Override
		public void run() {
			// Only a page load started from onScroll sets isFetching, so only that case steps
			// currPage back and lets the same page be requested on the next scroll.
			if (isFetching) {
				currPage--;
				isFetching = false;
			}
			setProgressBarIndeterminateVisibility(false);
			progress.setVisibility(View.GONE);
			// rowsCount keeps its previous value, so after a failed first load it is 0 and the
			// reply button is shown.
			checkForReply();
			initialized = true;
		}
	};

	/*
	 * Custom Methods
	 */
	private void showComments(int position) {
		try {
			Intent intent = new Intent(context, CommentsReplies.class);
			intent.putExtra("com.zalralor.application.commentType", commentType);
			intent.putExtra("com.zalralor.application.body", replies.get(position).getValue("body"));
			intent.putExtra("com.zalralor.application.nickname", replies.get(position).getValue("nickname"));
			intent.putExtra("com.zalralor.application.profileImage", replies.get(position).getValue("profile_image"));
			intent.putExtra("com.zalralor.application.thisId", replies.get(position).getValue("id"));
			intent.putExtra("com.zalralor.application.created", replies.get(position).getValue("timeago"));
			intent.putExtra("com.zalralor.application.itemId", replies.get(position).getValue("item_id"));
			// Activity.RESULT_OK is -1, and with a negative request code startActivityForResult
			// delivers no result back to this activity.
			startActivityForResult(intent, Activity.RESULT_OK);
		}
		catch(IndexOutOfBoundsException e) {}
	}
	private void flagComment(final int index) {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					// Reads replies on the worker thread; an index beyond the list or a failed
					// request is caught, and the flagged toast is posted either way.
					String url = confMan.getFlagCommentUrl(replies.get(index).getValue("id"));
					HttpClient httpClient = HttpClient.getInstance(context);
					httpClient.makeHttpGetRequestGetString(url);
				}
				catch (Exception e) {}
				handler.post(commentFlagged);
			}
		};
		t.start();
	}
	private Runnable commentFlagged = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(context, getString(R.string.comment_flagged), Toast.LENGTH_SHORT).show();
		}
	};
	private void checkForReply() {
		// With at least one reply, the big button is hidden and the first completed load shows the
		// post_reply text as a toast instead; with none, the button stays visible.
		if (rowsCount > 0) {
			postReply.setVisibility(View.GONE);
			if (!initialized) {
				Toast.makeText(context, getString(R.string.post_reply), Toast.LENGTH_SHORT).show();
			}
		}
		else {
			postReply.setVisibility(View.VISIBLE);
		}	
	}
	private Runnable replyPosted = new Runnable() {
		@Override
		public void run() {
			// Resetting to page 1 makes getReplies replace the list rather than prepend the old
			// rows to it.
			currPage = 1;
			getReplies();
		}
	};
	@Override
	public void onCommentPostedSuccessfully(String postedDeviceId, String guid,
			String parentId, String postedCommentType) {
		// Waits one second before reloading; the details of the posted comment are not used.
		handler.postDelayed(replyPosted, 1000);
	}
}
