/*
 * Lists streams grouped by category in an expandable list and opens the chosen one in an external
 * player app through a custom URI. getVideos asks Cache2 for the feed. onDataReady stores the
 * group names and grouped items in fields and posts videosReady, which passes them to the adapter
 * and expands every group. The progress bar is the list's empty view, so it shows until items
 * arrive. A child click checks whether the player package is installed: if it is missing, a dialog
 * offers the market page; otherwise the stream opens and the in-app streamer pauses.
 */
package com.zalralor.DrakeApp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.UstreamDataModel;
import com.zalralor.views.MediaPlayerLayout;

import java.util.ArrayList;
import java.util.Hashtable;

public class UstreamList extends MoroExpandableListActivity implements ExpandableListView.OnChildClickListener {
	
	public static final String TAG = UstreamList.class.getName();
	/**
	 * This is the id used with showDialog and dismissDialog. onCreateDialog ignores the id it
	 * receives and always builds the download prompt.
	 */
	public static final int PROMPT_USTREAM_DOWNLOAD = 0;
	
	private UstreamListAdapter ustreamListAdapter;
	private ArrayList<String> groups;
	/**
	 * Keys are the names in groups. onChildClick looks up a group name by position and then finds
	 * its rows under that name.
	 */
	private Hashtable<String, ArrayList<DataRow>> items;
	private ConfigurationManager confMan;
	private ProgressBar progress;
	private Handler handler = new Handler();
	
	
	// ****************************************
    // *              Lifecycle               *
    // ****************************************
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.expandable_list);
        setProgressBarIndeterminateVisibility(true);
        confMan = ConfigurationManager.getConfig(getApplicationContext());
        progress = (ProgressBar)findViewById(R.id.progress);
        ustreamListAdapter = new UstreamListAdapter(this);
        this.setListAdapter(ustreamListAdapter);
    	// While the adapter is empty, the list shows the spinner in its place.
    	getExpandableListView().setEmptyView(progress);
        getExpandableListView().setOnChildClickListener(this);
        getExpandableListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
        getExpandableListView().setDividerHeight(1);
        getExpandableListView().setSelector(ThemeManager.getTransparentDrawable());
        getExpandableListView().setDrawingCacheEnabled(true);
        getVideos();
	}
	
	// ****************************************
    // *                Dialog                *
    // ****************************************

    @Override
    protected Dialog onCreateDialog(int id) {
    	// prompt to download the Ustream app
    	return new AlertDialog.Builder(this).setIcon(R.drawable.icon)
    		   .setTitle(R.string.ustream)
    		   .setMessage(getString(R.string.missing_ustream_app))
    		   .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // open the Ustream app page in the market
                    Intent intent = new Intent(Intent.ACTION_VIEW);
               		StringBuffer buf = new StringBuffer();
        			// The market URI uses the same package name that onChildClick checks with
        			// isPackageInstalled.
        			buf.append("market://details?id=").append("tv.ustream.player");
        			Uri u = Uri.parse(buf.toString());
        			intent.setData(u);
        			startActivity(intent);
                }
    		   })
            .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	dismissDialog(PROMPT_USTREAM_DOWNLOAD);
                }
            }).create();
    }
	
	// ****************************************
    // *               Feed Set-Up            *
    // ****************************************
	
	/*
	 * Get the videos from the data source.
	 */
	private void getVideos() { 
		progress.setVisibility(View.VISIBLE);
		setProgressBarIndeterminateVisibility(true);
		String url = confMan.getUstreamUrl();
		// The feed type "Ustream" and this activity as listener route the result to onDataReady or
		// onDataError.
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Ustream", this);
	}

	// ****************************************
    // *             Click Events             *
    // ****************************************
	
	/*
	 * Click listener for videos within our group lists.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		boolean ustreamInstalled = Utils.isPackageInstalled(getApplicationContext(), "tv.ustream.player");
		if(!ustreamInstalled){
			showDialog(PROMPT_USTREAM_DOWNLOAD);
		} else {
			Intent i = new Intent(Intent.ACTION_VIEW);
			Uri u = Uri.parse("ustream://tv.ustream.player/" + (groups.get(groupPosition).equals("Archive") ? "recorded" : "live") + "/" + items.get(groups.get(groupPosition)).get(childPosition).getValue("ustream_id"));
			i.setData(u);
			startActivity(i);
			// The shared in-app streamer is paused, if one exists, so it stops while the external
			// player runs.
			if(MediaPlayerLayout.mediaStreamer != null){
				MediaPlayerLayout.mediaStreamer.pause();
			}
		}
		// Returning true marks the click as handled on both branches.
		return true;
	}
	
	// ****************************************
    // *           Callback Handlers          *
    // ****************************************
	
	/*
	 * Callback handler from Cache2 object retrieved data
	 */
	@Override
	public void onDataReady(Object data){
		UstreamDataModel dataModel = (UstreamDataModel)data;
		groups = dataModel.getGroups();
		// The items are built from the same groups list, so every group name has a matching key.
		items = dataModel.getGroupedItems(groups);
		handler.post(videosReady);
	}
	
	/*
	 * Handle errors from Cache2
	 */
	@Override
	public void onDataError(Exception e){
		handler.post(error);
	}
	
	/*
	 * What to do when the videos have been retrieved.
	 */
	private Runnable videosReady = new Runnable() {
		@Override
		public void run() {
			ustreamListAdapter.setItems(groups, items);
			// Every group is expanded, so all streams are visible without tapping a header.
			for(int i = 0; i < groups.size(); i++){
				getExpandableListView().expandGroup(i);
			}
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
		}
	};
	private Runnable error = new Runnable() {
		@Override
		public void run() {
			// On error the spinner is hidden and no message is shown, so the list simply stays
			// empty.
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
		}
	};
}
