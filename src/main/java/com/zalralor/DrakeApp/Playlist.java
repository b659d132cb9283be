/*
 * Shows a themed list of playlist groups fetched for this device. onCreate builds the list with a
 * PlaylistListAdapter and the progress bar as its empty view, then getPlaylist asks Cache2 for the
 * feed with this activity as the callback. The result arrives in onDataReady or onDataError, which
 * post one of two Runnables to the handler so that the adapter and the progress indicators are
 * updated on the handler's thread. The items field carries the data from onDataReady to the
 * playlistReady Runnable.
 */
package com.zalralor.DrakeApp;

import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.PlaylistDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;

import java.util.Hashtable;

public class Playlist extends MoroListActivity {
	
	public static final String TAG = Playlist.class.getName();
	
	private ConfigurationManager confMan;
	private ProgressBar progress;
	private String deviceId;
	private PlaylistListAdapter listAdapter;
	private Hashtable<String, DataRow> items;
	private MediaPlayerLayout mediaPlayer;
	
	/**
	 * Created along with the activity, so it is bound to the main looper, and the data callbacks
	 * use it to get their work onto the UI thread.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Hands the groups stored by onDataReady to the adapter, then hides both the in-layout
	 * progress bar and the title-bar spinner.
	 */
	private Runnable playlistReady = new Runnable() {
		public void run() {
			listAdapter.setItems(items);					
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
		}
	};
	
	/**
	 * On failure only the progress indicators are cleared, and no items are set.
	 */
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.playlist);
		setProgressBarIndeterminateVisibility(true);
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The device ID becomes part of the playlist URL built in getPlaylist.
		deviceId = tm.getDeviceId();
		
		RelativeLayout windowContainer = (RelativeLayout)findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
		
		progress = (ProgressBar) findViewById(R.id.progress);
		
		listAdapter = new PlaylistListAdapter(this);
        // The progress bar doubles as the empty view, so it shows whenever the adapter reports
        // zero items.
        getListView().setEmptyView(progress);
        // The adapter itself handles clicks and opens the clicked group's videos.
        getListView().setOnItemClickListener(listAdapter);
        getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
    	getListView().setDividerHeight(1);
    	setListAdapter(listAdapter);
    	getListView().setSelector(ThemeManager.getTransparentDrawable());
    	getListView().setDrawingCacheEnabled(true);
		getListView().setOnScrollListener(this);
		
		mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);
		new NavigationBar(this, "Playlist", (LinearLayout)findViewById(R.id.navigation_container));
		// The result comes back later through onDataReady or onDataError.
		getPlaylist();
	}
	
	
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// findViewById returns null when the layout lacks the player view, so the reattach call is
		// guarded.
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
	}


	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}


	@Override
	public void onDataReady(Object data) {
		// Assumes the callback delivers a PlaylistDataModel; any other type throws
		// ClassCastException here.
		PlaylistDataModel dataModel = (PlaylistDataModel) data;
		items = dataModel.getPlaylistGroups();
		handler.post(playlistReady);
	}
	
	
	private void getPlaylist() {
		progress.setVisibility(View.VISIBLE);
		setProgressBarIndeterminateVisibility(true);
		
		String url = confMan.getPlaylistUrl(deviceId);		
		// This activity is passed as the listener that receives onDataReady or onDataError.
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Playlist", this);
	}

}
