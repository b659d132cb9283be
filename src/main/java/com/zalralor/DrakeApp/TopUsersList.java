/*
 * Shows the ranked user list. onCreate builds the list, footer and optional background image, then
 * getTopUsers asks Cache2 for this device's feed and passes this activity as the callback.
 * onDataReady stores the rows and onDataError does nothing but post. Each posts a runnable to the
 * handler, so views change on the thread that created it. Tapping a row opens TopUserPreview with
 * that user's nickname, device id and 1-based rank, and tapping the footer shows an explanatory
 * dialog.
 */
package com.zalralor.DrakeApp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalralor.cache.Cache;
import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.TopUsersDataModel;

import java.util.ArrayList;

public class TopUsersList extends MoroListActivity implements OnItemClickListener {
	public static final String TAG = TopUsersList.class.getName();
	private ConfigurationManager confMan;
	/**
	 * The dialog id shared by showDialog, dismissDialog and onCreateDialog.
	 */
	private static final int DIALOG_TOP_USER_EXPLAIN = 0;
	private String deviceId;
	private TopUsersListAdapter listAdapter;
	private FooterView footerView;
	/**
	 * Set by onDataReady and read by the success runnable and onItemClick, so it stays null until
	 * the first feed arrives.
	 */
	private ArrayList<DataRow> items;
	private ProgressBar progress;
	private ImageView background;
	/**
	 * The handler is created while the activity is constructed, which binds it to the main
	 * thread's looper that runs the posted runnables.
	 */
	private Handler handler = new Handler();
	/**
	 * Runs on the main thread after a feed arrives. The footer gets items.size() as its list
	 * position, which is the index just after the last row, so 25 rows colour it as position 25.
	 */
	private Runnable success = new Runnable() {
		public void run() {
			listAdapter.setItems(items);
			footerView.setBackgroundDrawable(ThemeManager.getListColorStates(items.size(), getApplicationContext()));
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
		}
	};
	
	/**
	 * Only hides the spinners and leaves the list with whatever rows it already had.
	 */
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
		}
	};
	
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Must come before setContentView, or Android rejects the feature request.
    	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    	setContentView(R.layout.list);
    	setProgressBarIndeterminateVisibility(true);
    	confMan = ConfigurationManager.getConfig(getApplicationContext());
    	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	// This device id goes into the top-users feed URL built in getTopUsers.
    	deviceId = tm.getDeviceId();
    	progress = (ProgressBar)findViewById(R.id.progress);
    	background = (ImageView)findViewById(R.id.background_image);
    	String topUsersBgUrl = confMan.getTopuserBackgroundUrl();
    	// The background view is shown only for a non-empty URL, and its visibility is what
    	// hasCustomBackgroundImage reports to the adapter.
    	if (!Utils.isEmpty(topUsersBgUrl)) {
    		background.setImageDrawable(new BitmapDrawable(Cache.getImage(topUsersBgUrl, getApplicationContext(), false)));
    		background.setScaleType(ScaleType.CENTER_CROP);
    		background.setVisibility(View.VISIBLE);
		}
    	listAdapter = new TopUsersListAdapter(this);
    	getListView().setOnItemClickListener(this);
    	getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
    	getListView().setDividerHeight(1);
		// The footer is added before setListAdapter because older Android versions reject footers
		// added after an adapter is set.
		footerView = new FooterView(getApplicationContext());
		getListView().addFooterView(footerView);
		footerView.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				showDialog(DIALOG_TOP_USER_EXPLAIN);
			}
		});
    	setListAdapter(listAdapter);
    	getListView().setSelector(ThemeManager.getTransparentDrawable());
    	getListView().setDrawingCacheEnabled(true);
    	// Starts the fetch last, after progress, confMan and deviceId are all assigned.
    	getTopUsers();
    }
    
    /**
     * isShown is true only when the view and all its ancestors are visible, and the adapter calls
     * it for every row it binds.
     */
    public boolean hasCustomBackgroundImage() {
    	return background.isShown();
    }

    /**
     * Turns both spinners on and then starts the feed request. The result comes back later through
     * onDataReady or onDataError.
     */
    public void getTopUsers() {
		progress.setVisibility(View.VISIBLE);
		setProgressBarIndeterminateVisibility(true);
		String url = confMan.getTopUsersUrl(deviceId);
		Cache2.getInstance().getFeed(url, getApplicationContext(), false,"TopUsers", this);
    }
	
    /**
     * The list position indexes items directly. Position 0 opens the top user with rank "1".
     */
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		Intent i = new Intent(getApplicationContext(), TopUserPreview.class);
		i.putExtra("com.zalralor.application.username"	,  items.get(position).getValue("nickname"));
		i.putExtra("com.zalralor.application.deviceId"	,  items.get(position).getValue("device_id"));
		i.putExtra("com.zalralor.application.rank"		,  Integer.toString(position +1));
		startActivity(i);
	}
	
	public void onDataError(Exception e) {
		handler.post(error);
	}

	/**
	 * The cast expects Cache2 to deliver a TopUsersDataModel for the "TopUsers" request.
	 */
	public void onDataReady(Object data) {
		TopUsersDataModel dataModel = (TopUsersDataModel)data;
		items = dataModel.getItems();
		handler.post(success);
	}
	
	private class FooterView extends TextView {
		public FooterView(Context context) {
			super(context);
			setBackgroundDrawable(ThemeManager.getListColorStates(0, context));
			setTextColor(ThemeManager.getListTextColorBody(confMan));
			// The padding values are in pixels, not density-independent units.
			setPadding(35, 35, 35, 35);
			setText(getString(R.string.top_user_list_footer_text));
		}
	}
	
	/**
	 * showDialog caches what this returns, so the dialog is built once per id. Unknown ids return
	 * null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		LayoutInflater factory = LayoutInflater.from(getApplicationContext());
		switch(id) {
		case DIALOG_TOP_USER_EXPLAIN:
			final View explain = factory.inflate(R.layout.top_users_dialog, null);
			Button okBtn = (Button)explain.findViewById(R.id.ok_btn);
			okBtn.setOnClickListener(new OnClickListener() { 
				public void onClick(View view) { 
					// dismissDialog hides the dialog but keeps the cached instance, so the next
					// showDialog reuses it.
					dismissDialog(DIALOG_TOP_USER_EXPLAIN); 
				}
			});
			builder = new AlertDialog.Builder(this);
			dialog = builder.setView(explain).setIcon(R.drawable.icon)
				.setTitle(R.string.info).create();
			break;
		}
		return dialog;
	}
}
