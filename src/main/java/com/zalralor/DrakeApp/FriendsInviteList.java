/*
 * Shows the user's Twitter friends who can be invited, lets the user select rows and posts the
 * selection back. onCreate themes the views, builds the adapter and calls getExternalFriends. That
 * method posts the stored credentials on a background thread, parses the reply into a
 * FriendsExternalDataModel and reports through onDataReady or onDataError, which post Runnables to
 * the handler so views are touched on the UI thread. The select-all and add-selected buttons run
 * Runnables that mark every row or call submit, which sends the chosen twitter_id values and posts
 * submitResultReady. The adapter's adds list is the selection shared between this activity and
 * FriendsInviteListAdapter.
 */
package com.zalralor.DrakeApp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.ViewConfigurer;
import com.zalralor.models.DataRow;
import com.zalralor.models.FriendsExternalDataModel;
import com.zalralor.views.MoroToast;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FriendsInviteList extends MoroListActivity {

	public static final String TAG = FriendsInviteList.class.getName();
	
	/**
	 * Dialog id passed to showDialog and removeDialog and matched in onCreateDialog.
	 */
	public static final int SUBMITTING_PROGRESS = 0;
	
	/**
	 * Created during field initialisation on the UI thread, so Runnables posted from worker
	 * threads run there.
	 */
	private Handler handler = new Handler();
	private FriendsExternalDataModel friendsExternalDataModel;
	private TextView selectAllBtn;
	private TextView addSelectedBtn;
	
	private ConfigurationManager confMan;
	private FriendsInviteListAdapter friendsInviteListAdapter;
	private TabHost.OnTabChangeListener tabChangeListener;
	private ProgressBar progress;
	/**
	 * Written by the submit worker thread and read by submitResultReady after the post; null or
	 * any text other than "true" (ignoring case) counts as failure.
	 */
	private String submitResult;
	private RelativeLayout emptyView;
	
	/**
	 * Static, so it is shared by every instance; it is set after the first load ends either way,
	 * so the Twitter explanation toast appears only for the first result while the class stays
	 * loaded.
	 */
	private static boolean initialized = false;
	
	/**
	 * Runs on the UI thread after a non-empty load: fills the adapter from the model, hides the
	 * spinner and makes the progress bar the list's empty view again.
	 */
	private Runnable accountDetailsReady = new Runnable() {
        public void run() {
        	emptyView.setVisibility(View.GONE);
        	
        	friendsInviteListAdapter.setItems(friendsExternalDataModel.getExternalFriendsFiltered(isAdd(), false));
        	setBottomButtonsEnabled(true);
        	
        	progress.setVisibility(View.GONE);
        	setProgressBarIndeterminateVisibility(false);
        	getListView().setEmptyView(progress);
        	
        	int resId = R.string.friends_to_invite;
        	TextView desc = (TextView)FriendsInviteList.this.findViewById(R.id.tab_desc_text);
        	
        	// The count picks the singular string only for exactly one friend; for example, 3 rows
        	// give friends_to_invite formatted with 3.
        	int cnt = friendsInviteListAdapter.getCount();
        	if (cnt == 1) {
        		resId = R.string.friend_to_invite;
        	}
        	
        	desc.setText(String.format(getString(resId), cnt));
        	
        	if (!initialized) {
        		MoroToast.makeText(getApplicationContext(), R.string.twitter_explanation, Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL).show();
        	}
        	initialized = true;
        }
    };
    
    /**
     * setSelectAllMode copies the adapter's current items into adds, then setItems reloads the
     * same filtered rows so each redrawn checkbox shows as checked.
     */
    private Runnable selectAll = new Runnable() {
        public void run() {
        	friendsInviteListAdapter.setSelectAllMode(true);
        	friendsInviteListAdapter.setItems(friendsExternalDataModel.getExternalFriendsFiltered(isAdd(), false));
        }
    };
    
    private Runnable submitResultReady = new Runnable() {
    	public void run() {
    		removeDialog(SUBMITTING_PROGRESS);    		
    		
    		String msg = null;
    		boolean failed = false;
        	// Only a reply equal to "true", ignoring case and the whitespace trimmed in submit,
        	// counts as success.
        	if (submitResult != null && submitResult.equalsIgnoreCase("true")) {
        		if (isAdd()) {
        			msg = getString(R.string.additions_save_success);
        		} else {
        			msg = getString(R.string.additions_invite_success);
        		}
        	} else {
        		if (isAdd()) {
        			msg = getString(R.string.error_follow_friends_failure);
        		} else {
        			msg = getString(R.string.error_invite_friends_failure);
        		}
        		failed = true;
        		// On failure the spinner and buttons are restored here; on success
        		// getExternalFriends shows the spinner again and accountDetailsReady re-enables
        		// the buttons.
        		progress.setVisibility(View.GONE);
        		setProgressBarIndeterminateVisibility(false);
        		setBottomButtonsEnabled(true);
        	}
        	
        	Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        	
        	// The selection is cleared before the reload so rows already sent are not sent again.
        	if (!failed) {
        		friendsInviteListAdapter.setSelectAllMode(false);
        		friendsInviteListAdapter.getAdds().clear();
        		getExternalFriends();
        	}
    	}
    };
    
    private Runnable addSelected = new Runnable() {
    	public void run() {
    		// This guard also keeps submit from running with an empty selection, where trimming
    		// the trailing comma would have no character to remove.
    		if (friendsInviteListAdapter.getAdds().isEmpty()) {
    			Toast.makeText(getApplicationContext(), R.string.no_friends_selected, Toast.LENGTH_SHORT).show();
    		} else {
    			showDialog(SUBMITTING_PROGRESS);
    			FriendsInviteList.this.submit();
    		}
    	}
    };
    
    /**
     * Runs on the UI thread when the load fails or returns no rows: shows the themed empty-state
     * panel and disables the bottom buttons, since there is nothing to select.
     */
    private Runnable error = new Runnable() {
        public void run() {
        	emptyView.setVisibility(View.VISIBLE);
        	
        	TextView title = (TextView)findViewById(R.id.title);
			title.setTextColor(ThemeManager.getListTextColorBody(confMan));
			TextView body = (TextView)findViewById(R.id.body);
    		body.setTextColor(ThemeManager.getListTextColorBody(confMan));
        	if (isAdd()) {
        		title.setText(getString(R.string.no_results_found_title_add));
        		body.setText(getString(R.string.no_results_found_body_add));
        	} else {
        		title.setText(getString(R.string.no_results_found_title_invite));
        		body.setText(getString(R.string.no_results_found_body_invite));
        	}
        	
        	((ImageView)findViewById(R.id.icon)).setImageResource(R.drawable.twittericon);
        	
        	((TextView)findViewById(R.id.post_photo)).setVisibility(View.GONE);
        	
        	progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
			
        	setBottomButtonsEnabled(false);
        	
        	if (!initialized) {
        		MoroToast.makeText(getApplicationContext(), R.string.twitter_explanation, Toast.LENGTH_SHORT, Gravity.CENTER_VERTICAL).show();
        	}
        	initialized = true;
        }
    };
    
	@Override
	public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.friends_invite_list);
        setProgressBarIndeterminateVisibility(true);
        
        confMan = ConfigurationManager.getConfig(getApplicationContext());
        
    	RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
    	windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
        
        progress = (ProgressBar)findViewById(R.id.progress);
        
        TextView desc = (TextView)FriendsInviteList.this.findViewById(R.id.tab_desc_text);
    	desc.setText(String.format(getString(R.string.friends_to_invite), 0));
    	
    	// The cast assumes this activity is hosted as a tab inside FriendsInvite; the listener
    	// relabels the submit button when the tab switches between add and invite.
    	FriendsInvite parentActivity = (FriendsInvite) getParent();
    	tabChangeListener = new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				TextView button = (TextView)findViewById(R.id.add_selected_button);
				if (tabId.equalsIgnoreCase(getString(R.string.add))) {
					button.setText(R.string.add_selected);
				} else if (tabId.equalsIgnoreCase(getString(R.string.invite))){
					button.setText(R.string.invite_selected);
				}
			}
		};
		parentActivity.addTabChangeListener(tabChangeListener);
		
        RelativeLayout topContainer = (RelativeLayout) findViewById(R.id.top_container);
        topContainer.setBackgroundDrawable(ThemeManager.getNavigationBackground(confMan, false));
        
        findViewById(R.id.bottom_container).setBackgroundDrawable(ThemeManager.getNavigationBackground(confMan, false));
        
        selectAllBtn = ViewConfigurer.configureThemedButton((TextView)findViewById(R.id.select_all_button), confMan, getString(R.string.select_all), selectAll);
        
        addSelectedBtn = ViewConfigurer.configureThemedButton((TextView)findViewById(R.id.add_selected_button), confMan, getString(R.string.add_selected), addSelected);

        // configure friends list
        friendsInviteListAdapter = new FriendsInviteListAdapter(this, getIntent());
        // The adapter doubles as the item click listener, and the progress bar stands in as the
        // empty view while no rows are loaded.
        setListAdapter(friendsInviteListAdapter);
        ListView lv = getListView();
        lv.setEmptyView(progress);
        lv.setOnItemClickListener(friendsInviteListAdapter);
        lv.setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
        lv.setDividerHeight(1);
        lv.setSelector(ThemeManager.getTransparentDrawable());
        lv.setDrawingCacheEnabled(true);
        
        // The empty-state panel starts hidden; only the error Runnable shows it.
        emptyView = (RelativeLayout)findViewById(R.id.container);
        emptyView.setVisibility(View.GONE);
        emptyView.setBackgroundDrawable(ThemeManager.getListColorStates(0, getApplicationContext(), 150));
        
        getExternalFriends();
	}
	
	/**
	 * Always false here, so every filter call and message picks the invite variant.
	 */
	private boolean isAdd() {
		return false;
    }
	
	/** A sign-in value as stored (URL-encoded) made plain for the form; null when not signed in. */
	private static String decoded(String stored) {
		return stored == null ? null : URLDecoder.decode(stored);
	}
	
	/**
	 * Shows the spinner, builds the find request from the device id extra and the stored
	 * credentials, then runs the network call and the parse on a new thread; results come back
	 * only through onDataReady or onDataError.
	 */
	private void getExternalFriends() {
		progress.setVisibility(View.VISIBLE);
		setProgressBarIndeterminateVisibility(true);
		getListView().setEmptyView(progress);
		
		final Bundle extras = getIntent().getExtras();
		final PreferenceManager prefMan = new PreferenceManager(getApplicationContext());
		String accountType = getString(R.string.twitter).toLowerCase();
		// Relies on the launching intent carrying extras with the device id.
		final String url = confMan.getFriendsFindUrl(extras.getString("com.zalralor.application.deviceId"), accountType);
		final HttpClient httpClient = HttpClient.getInstance(getApplicationContext());
		
		final List <NameValuePair> params = new ArrayList <NameValuePair>();
    	params.add(new BasicNameValuePair("username", decoded(prefMan.getStringPreference("twitter_username"))));
    	params.add(new BasicNameValuePair("password", decoded(prefMan.getStringPreference("twitter_pass"))));
    	params.add(new BasicNameValuePair("service_type", accountType));
		
		new Thread(new Runnable() {
			public void run() {
				InputStream is = httpClient.postRequestGetInputStream(url, params);
				try {
					// The field is assigned on the worker thread and read by the UI Runnables
					// after the post.
					FriendsInviteList.this.friendsExternalDataModel = new FriendsExternalDataModel(is);
					// An empty filtered list is treated like a failure, so the empty-state panel
					// appears instead of a blank list.
					if (!friendsExternalDataModel.getExternalFriendsFiltered(isAdd(), false).isEmpty()) {
						onDataReady(null);
					} else {
						onDataError(null);
					}
				} catch (Exception e) {
					// Any stream or parse exception ends in the same error path.
					onDataError(null);
				}
				
			}
		}).start();
	}
	
	/**
	 * Disabled buttons keep their current text color with 0.4 passed to
	 * GraphicsHelper.changeLightness; enabled buttons get the theme's button color back.
	 */
	private void setBottomButtonsEnabled(boolean enabled) {
		selectAllBtn.setEnabled(enabled);
		addSelectedBtn.setEnabled(enabled);

		if (enabled) {
			selectAllBtn.setTextColor(ThemeManager.getButtonTextColor(confMan));
			addSelectedBtn.setTextColor(ThemeManager.getButtonTextColor(confMan));
		} else {
			selectAllBtn.setTextColor(GraphicsHelper.changeLightness(selectAllBtn.getTextColors().getDefaultColor(), 0.4f));
			addSelectedBtn.setTextColor(GraphicsHelper.changeLightness(addSelectedBtn.getTextColors().getDefaultColor(), 0.4f));
		}
	}
	
	/**
	 * Shows the spinner, disables the buttons, builds the invite request from the credentials and
	 * selected rows, then sends it on a new thread and posts submitResultReady.
	 */
	private void submit() {
		progress.setVisibility(View.VISIBLE);
		setProgressBarIndeterminateVisibility(true);

		setBottomButtonsEnabled(false);
		
		final Bundle extras = getIntent().getExtras();
		final PreferenceManager prefMan = new PreferenceManager(getApplicationContext());
		String accountType = getString(R.string.twitter).toLowerCase();
		final String url = confMan.getFriendsInviteUrl(extras.getString("com.zalralor.application.deviceId"), accountType);
		final HttpClient httpClient = HttpClient.getInstance(getApplicationContext());
		
		final List <NameValuePair> params = new ArrayList <NameValuePair>();
    	params.add(new BasicNameValuePair("username", decoded(prefMan.getStringPreference("twitter_username"))));
    	params.add(new BasicNameValuePair("password", decoded(prefMan.getStringPreference("twitter_pass"))));
    	
    	StringBuffer sb = new StringBuffer();
    	// For example, rows with twitter_id 11 and 22 build "11,22," and the delete below trims
    	// this to "11,22".
    	for (DataRow row : friendsInviteListAdapter.getAdds()) {
    		sb.append(row.getValue("twitter_id")).append(",");
    	}
    	
    	// Removes the trailing comma; at least one selected row is needed, which addSelected
    	// checks first.
    	sb = sb.delete(sb.toString().length() - 1, sb.toString().length());
		
    	params.add(new BasicNameValuePair("friend_list", sb.toString()));
    	
		new Thread(new Runnable() {
			public void run() {
				// Reset first so a failed request or read leaves null, which submitResultReady
				// treats as failure.
				FriendsInviteList.this.submitResult = null;
				InputStream is = httpClient.postRequestGetInputStream(url, params);
				try {
					// Reads at most 100 bytes in a single read; unfilled bytes become NUL
					// characters, which trim removes along with whitespace.
					byte[] buffer = new byte[100];
					is.read(buffer);
					FriendsInviteList.this.submitResult = new String(buffer).trim();
					
				} catch (Exception e) {} 
				
				// Posted even after an exception, so the progress dialog is still removed.
				handler.post(submitResultReady);
			}
		}).start();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		 ProgressDialog dialog = null; 
		 switch(id) {
		 case SUBMITTING_PROGRESS:
			 dialog = new ProgressDialog(this);
			 dialog.setMessage(getString(R.string.saving_additions));
			 dialog.setIndeterminate(true);
			 dialog.setCancelable(false);
			 break;
		 default:
			 break;
		 }
		 
		 return dialog;
	}

	/**
	 * Called from the worker thread; posting to the handler moves the view updates onto the UI
	 * thread.
	 */
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		handler.post(accountDetailsReady);
	}
}
