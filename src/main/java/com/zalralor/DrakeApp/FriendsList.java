/*
 * Shows a list of friends, followers or blocked accounts loaded from a feed URL passed in the
 * intent, and lets the user select entries and delete them on the server. onCreate themes the
 * views, builds the adapter and calls getFriends, which asks Cache2 for the feed with this
 * activity as the callback; onDataReady or onDataError then post friendsReady or error to the
 * handler. Edit mode is state shared by the Edit/Done button text, the bottom container's
 * visibility and the adapter's edit flag and deletes list, and resetEdit returns all of them to
 * normal. Deleting runs from promptDelete through a confirm dialog to deleteFriends on a worker
 * thread, whose result deleteResultReady reads back on the handler, reloading the list on success.
 */
package com.zalralor.DrakeApp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.ViewConfigurer;
import com.zalralor.models.DataRow;
import com.zalralor.models.FriendsDataModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FriendsList extends MoroListActivity {
	
	public static final String TAG = FriendsList.class.getName();
	/**
	 * Dialog ids passed to showDialog and resolved in onCreateDialog; they must stay distinct.
	 */
	public static final int DELETING_FRIENDS_PROGRESS = 0;
	public static final int DELETING_FRIENDS_CONFIRM = 1;
	
	/**
	 * Created along with the activity, so posted runnables run on the main thread; the feed
	 * callbacks and the delete worker use it to reach the views.
	 */
	private Handler handler = new Handler();

	private ConfigurationManager confMan;
	private PreferenceManager prefMgr;
	
	private RelativeLayout contentWrapper;
	private RelativeLayout topContainer;
	private RelativeLayout emptyView;
	private RelativeLayout bottomContainer;
	
	private TextView 			followMore;
	private TextView 			editFriends;
	private ProgressBar			progress;
	
	private FriendsListAdapter friendsListAdapter;
	private FriendsDataModel friendsDataModel;
    
    /**
     * Written by deleteFriends on its worker thread and read by deleteResultReady after the post;
     * only the exact text "true" counts as success.
     */
    private String deleteFriendsResult;
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.friends_list);
		setProgressBarIndeterminateVisibility(true);
		
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		
		Bundle extras = getIntent().getExtras();
        // The intent must carry extras. The title extra also selects the mode, since followers and
        // blocked are detected below by comparing it with string resources.
        setTitle(extras.getString("com.zalralor.application.title"));
        // Only the exact text "false" hides the top bar; null or any other value leaves editing
        // available.
        String editPermission = extras.getString("com.zalralor.application.edit");
        
        progress 		= (ProgressBar) findViewById(R.id.progress);
        contentWrapper 	= (RelativeLayout) findViewById(R.id.content);
        contentWrapper.setBackgroundColor(confMan.getWindowBackground());
        
        topContainer	= (RelativeLayout)findViewById(R.id.top_container);
		final boolean followers = getTitle().equals(getString(R.string.friends_followers));
		final boolean blocked = getTitle().equals(getString(R.string.friends_blocked));
		
		if(followers || (editPermission != null && editPermission.equals("false"))){
			// Followers are not editable, nor is the list when editing is not permitted.
			topContainer.setVisibility(View.GONE);
		} else {
			topContainer.setBackgroundDrawable(ThemeManager.getNavigationBackground(confMan, false));
		}
		
		editFriends = (TextView)findViewById(R.id.edit_friends_button);
		// configureThemedButton returns the view to keep, and the edit runnable is passed as the
		// button's action.
		editFriends = ViewConfigurer.configureThemedButton(editFriends, confMan, getString(R.string.edit), edit);
		
		followMore = (TextView)findViewById(R.id.add_friends_button);
		followMore = ViewConfigurer.configureThemedButton(followMore, confMan, null, showAccounts); 
		followMore.setText(R.string.follow_more);
		// Prefixes the localized label, so a label of Follow more shows as + Follow more.
		followMore.setText("+ " + followMore.getText());
		
        
        bottomContainer = (RelativeLayout) findViewById(R.id.bottom_container);
        bottomContainer.setBackgroundDrawable(ThemeManager.getNavigationBackground(confMan, false));

        TextView selectAllButton = (TextView)findViewById(R.id.select_all_button);
		ViewConfigurer.configureThemedButton(selectAllButton, confMan, getString(R.string.select_all), selectAll);
       
		TextView deleteSelected	= (TextView)findViewById(R.id.delete_selected_button);
        ViewConfigurer.configureNegativeButton(deleteSelected, getString(R.string.delete_selected), promptDelete);
		
        friendsListAdapter = new FriendsListAdapter(this);
		setListAdapter(friendsListAdapter);
		final ListView lv = getListView();
		
		lv.setOnItemClickListener(friendsListAdapter);
		
		// The progress bar serves as the list's empty view, so it shows while no rows are loaded;
		// the separate emptyView container is made visible only by the error runnable.
		lv.setEmptyView(findViewById(R.id.progress));
		lv.setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
		lv.setDividerHeight(1);
		lv.setSelector(ThemeManager.getTransparentDrawable());
		lv.setDrawingCacheEnabled(true);
		
		emptyView = (RelativeLayout)findViewById(R.id.container);
		emptyView.setVisibility(View.GONE);
		emptyView.setBackgroundDrawable(ThemeManager.getListColorStates(0, this.getApplicationContext(), 255));
		TextView title = ((TextView)findViewById(R.id.title));
		TextView body = ((TextView)findViewById(R.id.body));
		// Empty-state texts follow the same title checks; followers get a title but no body.
		if(blocked){
			title.setText(getString(R.string.blocked_none));
			body.setText(getString(R.string.blocked_none_body));
		} else if (followers) {
			title.setText(getString(R.string.followers_none));
			body.setVisibility(View.GONE);
		} else {
			title.setText(getString(R.string.followings_none));
			body.setText(getString(R.string.followings_none_body));
		}
		title.setTextColor(ThemeManager.getListTextColorBody(confMan));
		((TextView)findViewById(R.id.post_photo)).setVisibility(View.GONE);
		((ImageView)findViewById(R.id.icon)).setImageResource(R.drawable.accounts);
		
		// Starts the first load; Edit and Follow more stay disabled until a callback arrives.
		getFriends();
	}
	
	/**
	 * Rebuilds the title from the original title extra rather than the current title, so repeated
	 * calls do not pile up count or edit suffixes.
	 */
	private void updateTitle(){
		StringBuffer sb = new StringBuffer(getIntent().getExtras().getString("com.zalralor.application.title"));
		sb.append("  ").append("(");
		
		final int cnt = friendsListAdapter.getCount();
		// The count picks the wording: 1 uses one_friend, 0 to 49 format the count into
		// friends_count, and 50 or more format it into top_x. For example, 12 rows give the title,
		// two spaces, then friends_count with 12 in parentheses.
		if(cnt == 1) {
			sb.append(getString(R.string.one_friend));
		} else if (cnt < 50){
			sb.append(String.format(getString(R.string.friends_count), friendsListAdapter.getCount()));
		} else {
			sb.append(String.format(getString(R.string.top_x), friendsListAdapter.getCount()));
		}
		sb.append(")");
		setTitle(sb.toString());
	}
	
	
	/**
	 * Dialogs are built on the first showDialog for each id. The confirm dialog is discarded with
	 * removeDialog so it is rebuilt each time, while the progress dialog cannot be cancelled and
	 * stays up until deleteResultReady dismisses it.
	 */
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    switch(id) {
	    case DELETING_FRIENDS_PROGRESS:
	        ProgressDialog prog = new ProgressDialog(this);
	        prog.setMessage(getString(R.string.deleting_followees));
	        prog.setIndeterminate(true);
	        prog.setCancelable(false);
	        dialog = prog;
	        break;
	    case DELETING_FRIENDS_CONFIRM:
	    	AlertDialog conf = new AlertDialog.Builder(this)
			.setTitle(R.string.delete_friends_confirm)
			.setIcon(android.R.drawable.ic_delete)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick (DialogInterface dialog, int whichButton) {
					// The progress dialog is shown on the main thread before the network post
					// starts on a new thread.
					showDialog(DELETING_FRIENDS_PROGRESS);
					new Thread(deleteFriends).start();
				}
			})
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick (DialogInterface dialog, int whichButton) {
					removeDialog(DELETING_FRIENDS_CONFIRM);
				}
			})
			.create();
	    	dialog = conf;
	    	break;
	    default:
	        dialog = null;
	    }
	    return dialog;
	}
	
	/**
	 * Runs on the main thread after onDataReady has stored the model. It enables Edit, and enables
	 * Follow more only when the isLoggedInTwitter preference is set.
	 */
	private Runnable friendsReady = new Runnable(){
	    public void run(){
			friendsListAdapter.setItems(friendsDataModel);
			setEditDoneEnabled(true);
			setFollowMoreEnabled(isLoggedInTwitter());
			
			emptyView.setVisibility(View.GONE);
			updateTitle();
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
	    }
	};
	
	/**
	 * Shows the empty-state container and keeps Edit disabled, but still refreshes the title from
	 * whatever rows the adapter already holds.
	 */
	private Runnable error = new Runnable(){
	    public void run(){
	    	emptyView.setVisibility(View.VISIBLE);
	    	
			setEditDoneEnabled(false);
			setFollowMoreEnabled(isLoggedInTwitter());
			
			updateTitle();
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
	    }
	};
	
	/**
	 * Toggles edit mode by the button's current text. Done leaves through resetEdit; otherwise an
	 * empty list only shows a toast, and a non-empty one turns on the checkboxes, shows the bottom
	 * bar and disables Follow more.
	 */
	private Runnable edit = new Runnable(){
	    public void run(){
	    	String t = editFriends.getText().toString();
	    	if(t.equalsIgnoreCase(getString(R.string.done))){
	    		resetEdit();
	    	} else {
	    		if(friendsListAdapter.getCount() == 0){
	    			Toast.makeText(getApplicationContext(), R.string.friends_no_edit, Toast.LENGTH_SHORT).show();
	    		} else {
	    			friendsListAdapter.setEditMode(true);
			    	friendsListAdapter.notifyDataSetChanged();
		    		editFriends.setText(getString(R.string.done));
		    		setFollowMoreEnabled(false);
		    		bottomContainer.setVisibility(View.VISIBLE);
		    		
		    		// Appends to the counted title set by updateTitle, so it reads as that title
		    		// followed by " / " and the edit label; resetEdit calls updateTitle to drop
		    		// the suffix.
		    		StringBuffer sb = new StringBuffer(getTitle());
		    		sb.append("  / ").append(getString(R.string.edit));
		    		setTitle(sb.toString());
	    		}
	    	}
	    }
	};
	
	private Runnable selectAll = new Runnable(){
	    public void run(){
	    	TextView selectAll 	= (TextView)findViewById(R.id.select_all_button);
	    	// The button text serves as the mode flag: if it still matches select_all, nothing has
	    	// been selected through it yet.
	    	boolean modeSelectAll = selectAll.getText().equals(getString(R.string.select_all));
	    	if(modeSelectAll){
	    		// setSelectAllMode copies every row into deletes, and setItems redraws so every
	    		// checkbox shows as checked.
	    		friendsListAdapter.setSelectAllMode(true);
	    		friendsListAdapter.setItems(friendsDataModel);
	    		selectAll.setText(getString(R.string.deselect_all));
	    	} else {
	    		friendsListAdapter.setSelectNone();
	    		selectAll.setText(getString(R.string.select_all));
	    	}
	    }
	};
	
	/**
	 * Opens FriendsInvite, forwarding the current title, which can include the count suffix, along
	 * with the deviceId extra.
	 */
	private Runnable showAccounts = new Runnable(){
	    public void run(){
	    	Intent i = new Intent(getApplicationContext(), FriendsInvite.class);
			i.putExtra("com.zalralor.application.title", getTitle());
			i.putExtra("com.zalralor.application.deviceId", getIntent().getExtras().getString("com.zalralor.application.deviceId"));
	        startActivity(i);
	    }
	};
	
	
	/**
	 * Shows progress and locks both buttons, then requests the feed at the url extra; Cache2
	 * reports back through onDataReady or onDataError. It is also called after a successful delete
	 * to reload the list.
	 */
	private void getFriends(){
		progress.setVisibility(View.VISIBLE);
		setProgressBarIndeterminateVisibility(true);
		
		setEditDoneEnabled(false);
		setFollowMoreEnabled(false);
		
		String url = getIntent().getExtras().getString("com.zalralor.application.url");
		Cache2.getInstance().getFeed(url, this.getApplicationContext(), true, "Friends", this);
	}
	
	
	/**
	 * Gate for the delete flow: the confirm dialog, and so deleteFriends, is reached only with at
	 * least one selected row.
	 */
	private Runnable promptDelete = new Runnable(){
		public void run(){
			if(friendsListAdapter.getDeletes().isEmpty()){
				Toast.makeText(getApplicationContext(), R.string.no_friends_selected, Toast.LENGTH_SHORT).show();
			} else {
	    	showDialog(DELETING_FRIENDS_CONFIRM);
			}
		}
	};
	
	
	private Runnable deleteFriends = new Runnable() {
		public void run() {
			
			removeDialog(DELETING_FRIENDS_CONFIRM);
			
			HttpClient httpClient = HttpClient.getInstance(getApplicationContext());
			// The delete endpoint is built from the deviceId extra.
			String url = confMan.getFriendsDeleteUrl(getIntent().getExtras().getString("com.zalralor.application.deviceId"));
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			StringBuffer sb = new StringBuffer();

			//For each user to be deleted
			for (DataRow row : friendsListAdapter.getDeletes()) {
				sb.append(row.getValue("device_id")).append(",");
			}
			
			// Drops the last character, turning a,b,c, into a,b,c; this relies on at least one
			// row, which promptDelete ensures.
			sb = sb.delete(sb.toString().length()-1, sb.toString().length());
			
			params.add(new BasicNameValuePair("delete_ids", sb.toString()));

	        // A blocking post on the worker thread; the result reaches the main thread through the
	        // field and the handler.
	        deleteFriendsResult = httpClient.postRequest(url, params);
	        handler.post(deleteResultReady);
		}
	};
	
	
	private Runnable deleteResultReady = new Runnable() {
		public void run() {
			// On success the selections are cleared and the list reloads while edit mode stays on.
			// On failure the selections are kept and only the dialog is dismissed.
			if( deleteFriendsResult != null && deleteFriendsResult.equals("true")) {
				dismissDialog(DELETING_FRIENDS_PROGRESS);
				Toast.makeText(getApplicationContext(), R.string.delete_friends_success, Toast.LENGTH_LONG).show();
				
				friendsListAdapter.getDeletes().clear();
				getFriends();
			} else {
				Toast.makeText(getApplicationContext(), R.string.error_delete_friends_failure, Toast.LENGTH_LONG).show();
				dismissDialog(DELETING_FRIENDS_PROGRESS);
			}
			
		}
	};
	
	
	//Feed callbacks
	public void onDataError(Exception e) {
		// Posts to the handler so the view changes run on the main thread.
		handler.post(error);
	}
	
	public void onDataReady(Object data) {
		// Stored before posting so that friendsReady, and later selectAll, read the loaded model.
		this.friendsDataModel = (FriendsDataModel)data;
		handler.post(friendsReady);
	}
	
	
	@Override
	public void onBackPressed() {
		// The bottom bar's visibility serves as the edit-mode flag, so Back first leaves edit mode
		// and only a second press closes the activity.
		if(bottomContainer.getVisibility() == View.VISIBLE){
			// edit mode
			resetEdit();
		} else {
			// non-edit mode
			super.onBackPressed();
		}
	}
	
	/**
	 * Returns every piece of edit state to normal: title without suffix, adapter flags and
	 * selections cleared, bottom bar hidden, button back to Edit. It also runs from onStop, so the
	 * activity always comes back in normal mode.
	 */
	private void resetEdit(){
		updateTitle();
		friendsListAdapter.setEditMode(false);
		friendsListAdapter.setSelectAllMode(false);
		friendsListAdapter.getDeletes().clear();
		friendsListAdapter.notifyDataSetChanged();
		bottomContainer.setVisibility(View.GONE);
		editFriends.setText(getString(R.string.edit));
		setFollowMoreEnabled(isLoggedInTwitter());
	}
	
	
	/**
	 * A disabled button gets its current default text colour lightened with factor 0.3, while an
	 * enabled one gets the theme's button colour.
	 */
	private void setFollowMoreEnabled(boolean enabled){
		followMore.setEnabled(enabled);
		
		if(enabled){
			followMore.setTextColor(ThemeManager.getButtonTextColor(confMan));
		} else {
			followMore.setTextColor(GraphicsHelper.changeLightness(followMore.getTextColors().getDefaultColor(), 0.3f));
		}
	}
	
	
	private void setEditDoneEnabled(boolean enabled){
		editFriends.setEnabled(enabled);
		
		if(enabled){
			editFriends.setTextColor(ThemeManager.getButtonTextColor(confMan));
		} else {
			editFriends.setTextColor(GraphicsHelper.changeLightness(editFriends.getTextColors().getDefaultColor(), 0.3f));
		}
	}
	
	
	/**
	 * Creates the PreferenceManager on first use and then reads the isLoggedInTwitter flag.
	 */
	private boolean isLoggedInTwitter(){
		if(prefMgr == null){
			prefMgr = new PreferenceManager(getApplicationContext());
		}
		return prefMgr.getBooleanPreference("isLoggedInTwitter");
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		resetEdit();
	}
	
}
