/*
 * Lists tracks as rows, each with a play button, a lock status, a buy button and a title, and
 * sends taps to the shared media player or to a purchase page. Each row's lock state comes from
 * getTrackState, which prefers a locally saved lock model over the feed's "hidden" value. The
 * constructor loads that lock model once from a file, so the lock map is ready before any row is
 * drawn. Both touch listeners re-read the row's state when touched, so a lock change after drawing
 * still decides what a tap does.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.FileSystemAccessor;
import com.zalralor.framework.MoroBaseListAdapter2;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.MediaPlayerLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Custom list adapter used for displaying music in {@link Music}
 */
public class MusicListAdapter extends MoroBaseListAdapter2 {
	@SuppressWarnings("unused")
	public static final String TAG = MusicListAdapter.class.getName();
	
	/**
	 * Never null after construction: either the saved model or a new empty one, whose lookups
	 * return null and so fall back to the feed value.
	 */
	private MusicLockModel lockModel;
	/**
	 * True only when a saved model was read when the adapter was created.
	 */
	private boolean lockFileExistsOnStart = false;
	
	private PreferenceManager prefMan;
	private MediaPlayerLayout mediaPlayer;
	
	public MusicListAdapter(Context c, MediaPlayerLayout mediaPlayer){
		super(c);
		this.mediaPlayer = mediaPlayer;
		prefMan = new PreferenceManager(c);
		loadLockFile();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View rowView = mInflater.inflate(R.layout.music_item_row, parent, false);
		
		// Wiring up UI
		holder.mainImage = (ImageView) rowView.findViewById(R.id.music_list_main_image);
		holder.lockStatusMsg = (TextView) rowView.findViewById(R.id.lock_status_text);
		holder.lockStatusIcon = (ImageView) rowView.findViewById(R.id.lock_status_image);
		holder.lockStatusContainer = (RelativeLayout) rowView.findViewById(R.id.lock_status_container);
		holder.title = (TextView) rowView.findViewById(R.id.song_title);
		holder.buyBtn = (TextView) rowView.findViewById(R.id.music_list_buy_button);
		rowView.setTag(holder);
		
		DataRow row = items.get(position);
		
		int state = getTrackState(row, position);
		switch (state) {
		case 0:
			holder.mainImage.setImageBitmap(playButtonNormal);
			holder.lockStatusContainer.setVisibility(View.GONE);			
			break;
		case 1:
			holder.mainImage.setBackgroundResource(R.drawable.redqrcircle);
			holder.lockStatusContainer.setVisibility(View.VISIBLE);
			holder.lockStatusMsg.setText(context.getString(R.string.track_locked));
			holder.lockStatusMsg.setPadding(0, 0, 0, 0);
			break;
		case 2:
			holder.mainImage.setImageBitmap(playButtonNormal);
			holder.lockStatusContainer.setVisibility(View.VISIBLE);
			holder.lockStatusIcon.setBackgroundResource(R.drawable.qriconsmall);
			holder.lockStatusMsg.setText(context.getString(R.string.track_unlocked));
			holder.lockStatusMsg.setPadding(5,0,0,0);
			break;
		default:break;
		}
		// Applied after the switch, so the text colour holds for all states, including an unknown
		// state value that leaves the row in its inflated look.
		holder.lockStatusMsg.setTextColor(confMan.getListColorTextInfo());
		    	
    	// Listeners
    	holder.mainImage.setOnTouchListener(new PlayButtonTouchListener(position));
		
    	// Buy button
		String buyUrl = row.getValue("7digital_url");
		// The buy button only appears when a purchase URL is present and the track is not locked;
		// for example, a locked row with a URL still hides it.
		if (!Utils.isEmpty(buyUrl) && state != 1){
			holder.buyBtn.setVisibility(View.VISIBLE);
			holder.buyBtn.setBackgroundDrawable(buyButton);
			holder.buyBtn.setOnTouchListener(new BuySongListener(position));
			holder.buyBtn.setTextColor(buttonTextColor);
		} else {
			holder.buyBtn.setVisibility(View.GONE);
		}
		
		// Song title
		holder.title.setText(row.getValue("title"));
		holder.title.setTextColor(listTextColor);
		
		// Assumes the context is a Music activity; any other context makes this cast throw.
		boolean hasCustomBgImage = ((Music)context).hasCustomBackgroundImage();
		if (hasCustomBgImage){
			// With a custom background image the list colour states are built with the extra value
			// 170; otherwise the default overload is used.
			rowView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context, 170));
		} else {
			rowView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));
		}
		
		return rowView;
	}
	
	/** Check the local lock model for any updates first, if none fall back on web value */
	public int getTrackState(DataRow row, int position){
		int state = 0;
		String val = row.getValue("hidden");
		if (Utils.isEmpty(val) || val.equals("0")){			
			return state;
		}
		
		// check lock file
		Long trackId = Long.valueOf(items.get(position).getValue("guid"));
		if (trackId != null && lockModel.trackMap.get(trackId) != null){
			state = lockModel.trackMap.get(trackId);
		} else {
			state = Integer.valueOf(val);
		}
		return state;
	}
	
	/** Listener for play button */
	private class PlayButtonTouchListener implements View.OnTouchListener{
		private int position;
		public PlayButtonTouchListener(int position) {
			this.position = position;
		}		
		/**
		 * Returns true for every event so that the later MOVE, UP and CANCEL events of the gesture
		 * reach this listener; the pressed image is shown only for non-locked tracks.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			DataRow row = items.get(position);
			int state = getTrackState(row, position);
			
			ImageView image = (ImageView) v;
	    	if (event.getAction() == MotionEvent.ACTION_DOWN && state != 1){
	    		image.setImageBitmap(playButtonPressed);
	    	} else if (event.getAction() == MotionEvent.ACTION_MOVE && state != 1){
	    		image.setImageBitmap(playButtonPressed);
	    		
	    	// Action up
	    	} else if (event.getAction() == MotionEvent.ACTION_UP){ 		
	    		if (state != 1)
	    			image.setImageBitmap(playButtonNormal);
	    		
	    		// A tap on a locked track opens the QR launch screen instead of playing.
	    		if (state == 1){
	    			Intent intent = new Intent(context, QRLaunch.class);
	    			context.startActivity(intent);
	    		} else {
		    		// When the stored "is_player_open" preference is false, the player is first
		    		// switched to UI state 2, then the selection is handed to it.
		    		if (!prefMan.getBooleanPreference("is_player_open")){
			    		mediaPlayer.setPlayerUiState(2);		    		
		    		}
					startPlayingSelection(position);					
	    		}
	    	} else if (event.getAction() == MotionEvent.ACTION_CANCEL){ 	    		
	    		image.setImageBitmap(playButtonNormal);
	    	}
	    	return true;
		}		
	}
	
	/** Listener for buy button */
	private class BuySongListener implements View.OnTouchListener{
		private int currPos;
		public BuySongListener(int currPos){
			this.currPos = currPos;
		}
		/**
		 * Swaps between pressed and normal backgrounds and launches the purchase on ACTION_UP;
		 * CANCEL only restores the normal background.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			boolean isMoving = false;
	    	if (event.getAction() == MotionEvent.ACTION_DOWN){
	    		v.setBackgroundDrawable(buyButtonPressed);		    		
	    	} else if (event.getAction() == MotionEvent.ACTION_MOVE){
	    	} else if (event.getAction() == MotionEvent.ACTION_UP){ 
	    	    if (!isMoving) {
		    		v.setBackgroundDrawable(buyButton);	   
		    		launchBuySong();
	    	    }
	    	} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
	    		v.setBackgroundDrawable(buyButton);		    		
	    	}
	    	return true;
		}
		
		private void launchBuySong(){
			String url = items.get(currPos).getValue("7digital_url");
			// Picks between the store app and the browser by checking whether the URL contains
			// "amazon".
			boolean amazon = url.contains("amazon");
			
			// check if app is installed
			boolean amazonInstalled = Utils.isPackageInstalled(context, "com.amazon.mp3");
			
			if (amazon) {
				// Without the store app installed, dialog 0 of the Music activity is shown; this
				// also requires the context to be a Music activity.
				if (!amazonInstalled) {
					Music mActivity = (Music) context;
					mActivity.showDialog(0);
				} else {
					Intent intent = new Intent();
					// NEW_TASK is set because the adapter starts activities from a plain Context,
					// which may not be an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction("com.amazon.mp3.action.EXTERNAL_EVENT");
					intent.putExtra("com.amazon.mp3.extra.EXTERNAL_EVENT_TYPE",
							"com.amazon.mp3.type.SHOW_ALBUM_DETAIL");
					// Opens a fixed album by the ASIN in this line and passes an empty track ASIN.
					intent.putExtra("com.amazon.mp3.extra.ALBUM_ASIN", "B003K1ZF2O");
					intent.putExtra("com.amazon.mp3.extra.AUTO_PLAY_TRACK_ASIN", "");
					context.startActivity(intent);
				}
			} else {
				// Launch in browser
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}
	
	// Nested classes ------------------------------------------------------------------------
	/** List view item views */
	private class ViewHolder{
		ImageView mainImage;
		TextView title;
		TextView lockStatusMsg;
		ImageView lockStatusIcon;
		RelativeLayout lockStatusContainer;
		TextView buyBtn;
	}
	
	/** Simple object to store state of lock for each track */
	public static class MusicLockModel implements Serializable{
		private static final long serialVersionUID = 1L;
		
		// Key tracks by guid, Value states
		// State - 0=unlocked, 1=locked, 2=unlocked
		public Map<Long, Integer> trackMap;
		
		public MusicLockModel() {
			trackMap = new HashMap<Long, Integer>();
		}
	}
	
	// ---------------------------------------------------------------------------------------
	// Utility below
	// ---------------------------------------------------------------------------------------	
	/** Load lock file into memory */
	private void loadLockFile(){
		// The file name is the configured band id followed by a fixed suffix, so each band reads
		// its own lock file.
		StringBuffer sb = new StringBuffer(confMan.getBandId());
		sb.append("mlf237459283");	
		MusicLockModel model = (MusicLockModel) FileSystemAccessor.getInstance().getReadFileToObject(context.getApplicationContext(), sb.toString());
		// A null result, such as when no file has been saved yet, leaves an empty model in place.
		if (model != null) {
			lockModel = model;
			lockFileExistsOnStart = true;
		} else {
			lockModel = new MusicLockModel();	
		}
	}
	
	public MusicLockModel getLockModel() {
		return lockModel;
	}

	/** Whether the lock file existed when the adapter was created */
	public boolean lockFileExistsOnStart() {
		return lockFileExistsOnStart;
	}
	
	/**
	 * Copies into the existing list instead of replacing it, so the caller's list can change later
	 * without affecting the adapter; the views are then refreshed.
	 */
	public void setItems(ArrayList<DataRow> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	/** Send current position to the player to start streaming */
	private void startPlayingSelection(int position){
		try {
			if (mediaPlayer.getPlaylist().size() <= 0 || 
					!items.get(position).getValue("guid").equals(mediaPlayer.getCurrentPlayingItem().getValue("guid"))){
				mediaPlayer.startStreaming(items.get(position));
			}
		} catch (Exception e){}
	}
	
}// End of class
