/*
 * Backs a list of video rows, turning each DataRow into a row view whose thumbnail, lock label and
 * buy button depend on a per-video state, and routing taps to QR unlocking, playback, a preview or
 * comments. The state comes from the row's "hidden" value, unless a lock model read from storage
 * when the adapter is built holds an entry for that video id. setItems replaces the rows and
 * refreshes the list, and setGroupId decides whether taps play videos and open comments or open a
 * preview instead. Starting playback also pauses startup music and reports the play to a server on
 * a background thread.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.brightcove.BcPlayer;
import com.zalralor.cache.FileSystemAccessor;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.ThreadedImageView2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VideosListAdapter extends MoroBaseListAdapter implements AdapterView.OnItemClickListener {
	
	public static final String TAG = NewsListAdapter.class.getName();
	
	/**
	 * Serializable holder for per-video state overrides, keyed by the numeric video id; a stored
	 * value replaces the row's own "hidden" value in getVideoState.
	 */
	public static class VideosLockModel implements Serializable {
        /**
         * A fixed serialVersionUID keeps a previously written lock file readable as long as the
         * class shape stays compatible.
         */
        private static final long serialVersionUID = 1L;
        public Map<Long, Integer> vidoesMap = new HashMap<Long, Integer>();
	}
	
	private VideosLockModel lockModel;
	private String groupId;
	private ArrayList<DataRow> videos = new ArrayList<DataRow>();
	/**
	 * True only when a stored lock model was found while the adapter was being constructed.
	 */
	private boolean lockFileExistsOnStart = false;
	
	private Context context;
	private ConfigurationManager confMan;
	private LayoutInflater mInflater;
	private VideosList videosList;
	private String deviceId;
	
	/**
	 * The context must be a VideosList activity, because it is cast to one here and later used to
	 * start the QR activity for a result. The lock file is read before any row is drawn, so
	 * getVideoState can rely on lockModel being non-null.
	 */
	public VideosListAdapter(Context context) {
		super(context);
		this.context = context;
		videosList = (VideosList) context;
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		confMan = ConfigurationManager.getConfig(context);
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Kept for logVideoPlay, which passes it to the configuration to build the click-report
		// URL.
		deviceId = tm.getDeviceId();
		loadLockFile();
	}
	
	/**
	 * A new row is inflated and its holder built on every call, so each branch below configures a
	 * row that starts from the layout defaults.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View rowView = mInflater.inflate(R.layout.videos_item_row, parent, false);
		holder.commentBodyTxt = (TextView) rowView.findViewById(R.id.comment_body);
		holder.avatar = (ThreadedImageView2) rowView.findViewById(R.id.comment_avatar);
		holder.replyBubble = (TextView) rowView.findViewById(R.id.comment_reply_bubble);
		holder.buyBtn = (TextView) rowView.findViewById(R.id.video_buy_button);
		holder.lockStatusContainer = (RelativeLayout) rowView.findViewById(R.id.lock_status_container);
		holder.buyBtnContainer = (RelativeLayout) rowView.findViewById(R.id.video_buy_button_container);
		holder.lockStatusMsg = (TextView) rowView.findViewById(R.id.lock_status_text);
		holder.lockStatusIcon = (ImageView) rowView.findViewById(R.id.lock_status_image);
		
		rowView.setTag(holder);
		
		
		DataRow row = videos.get(position);
		// The state picks one of the three thumbnail and label setups below and also controls
		// whether the buy button is shown.
		int state = getVideoState(row, position);
		
		//state - 0 means not hidden
		//state - 1 means hidden and locked
		//state - 2 means hidden and unlocked
		
		switch (state) {
			// Not hidden: a 100x84 thumbnail with a play overlay, and the lock label removed.
			case 0: 
				holder.avatar.init(null, null, 100, 84);
			    holder.avatar.setRoundedCorner(7f);
			    holder.avatar.setChildImage(R.drawable.blackplaycircle);
			    holder.avatar.setImageUrl(row.getValue("thumbnail"));
			    if (position==0) {
			    	holder.avatar.setImageUrl(row.getValue("thumbnail"));
			    }
			    
			    holder.lockStatusContainer.setVisibility(View.GONE);
				break;
			// Locked: a smaller 60x60 avatar showing a fixed drawable instead of the thumbnail,
			// with the progress indicator hidden and the locked label shown.
			case 1: 
				holder.avatar.init(null, null, 60, 60);
				holder.avatar.setRoundedCorner(7f);
			    holder.avatar.setProgressVisibility(View.GONE);
			    holder.avatar.setBackgroundResource(R.drawable.redqrcircle2x);
			    
			    holder.lockStatusContainer.setVisibility(View.VISIBLE);
			    holder.lockStatusMsg.setText(context.getString(R.string.video_locked));
			    holder.lockStatusMsg.setPadding(0, 0, 0, 0);
				break;
				
			// Unlocked: the same thumbnail as state 0, plus the label with a small icon, which is
			// why the text is padded 5 pixels away from it.
			case 2: 
				holder.avatar.init(null, null, 100, 84);
			    holder.avatar.setRoundedCorner(7f);
			    holder.avatar.setChildImage(R.drawable.blackplaycircle);
			    holder.avatar.setImageUrl(row.getValue("thumbnail"));
			    if (position==0) {
			    	holder.avatar.setImageUrl(row.getValue("thumbnail"));
			    }
			    
			    holder.lockStatusContainer.setVisibility(View.VISIBLE);
			    holder.lockStatusIcon.setBackgroundResource(R.drawable.qriconsmall);
			    holder.lockStatusMsg.setText(context.getString(R.string.video_unlocked));
			    holder.lockStatusMsg.setPadding(5, 0, 0, 0);
				break;
		}
		
		
		// attach behavior to thumb
		holder.avatar.setOnClickListener(new OnThumbClickListener(position));
		
		// set label color
		holder.lockStatusMsg.setTextColor(confMan.getListColorTextInfo());
		
		// set reply bubble and behavior
		holder.replyBubble.setTextColor(ThemeManager.getButtonTextColor(confMan));
		String val = row.getValue("total_comments");
		// A non-empty comment count shows the number with bubble type 1; otherwise a "+" bubble
		// with type 0 is shown, and the touch listener uses that type to pick the pressed and
		// normal drawables.
		if (!Utils.isEmpty(val)) {
			// Number of replies
			holder.replyBubble.setBackgroundDrawable(bubbleNumComments);
			holder.replyBubble.setText(val);
			holder.replyBubble.setOnTouchListener(new OnBubbleTouchListener(position, 1));
		
		}else{
			holder.replyBubble.setBackgroundDrawable(bubbleAddComment);
			holder.replyBubble.setText("+");
			holder.replyBubble.setOnTouchListener(new OnBubbleTouchListener(position, 0));
		}
		
		// set body text and color
		holder.commentBodyTxt.setTextColor(listTextColorTitle);
		holder.commentBodyTxt.setText(row.getValue("title"));
		
		// set buy video button
		String buyUrl = row.getValue("buy_url");
		// The buy button is hidden both when there is no buy URL and when the video is still
		// locked, so a locked video cannot be bought from its row.
		if (Utils.isEmpty(buyUrl) || state == 1) {
			holder.buyBtnContainer.setVisibility(View.GONE);
		} else {
			holder.buyBtn.setBackgroundDrawable(buyButton);
			holder.buyBtn.setOnTouchListener(new BuyVideoListener(position));
			holder.buyBtn.setTextColor(buttonTextColor);
		}
		
		// With a custom background image the list states are built with the extra value 170;
		// otherwise the two-argument variant is used.
		boolean hasCustomBgImage = ((VideosList) context).hasCustomBackgroundImage();
		if (hasCustomBgImage) {
			rowView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context, 170));
		} else {
			rowView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context)); 
		}

		
		return rowView;
	}

	/**
	 * Returns 0 when "hidden" is empty or "0". Otherwise a lock-model entry for the row's id wins
	 * over the parsed "hidden" value: with hidden "1" and id "42", the state is 1, but if the map
	 * holds 42 -> 2 it is 2.
	 */
	private int getVideoState(DataRow row, int position) {
		String val = row.getValue("hidden");
		int state = 0;
		if ((Utils.isEmpty(val)) || (val.equals("0"))) {
			state = 0;
			return state;
		} else {
			Long videoId = Long.valueOf(videos.get(position).getValue("id"));
			if (videoId!=null) {
				if (lockModel.vidoesMap.get(videoId)!=null) {
					state = lockModel.vidoesMap.get(videoId).intValue();
				} else {
					state=Integer.valueOf(val).intValue();
				}
			} else {
				state=Integer.valueOf(val).intValue();
			}
		}
		return state;
	}
	
	private class ViewHolder {
		TextView commentBodyTxt;
		TextView replyBubble;
		ThreadedImageView2 avatar;
		TextView buyBtn;
		RelativeLayout lockStatusContainer;
		RelativeLayout buyBtnContainer;
		ImageView lockStatusIcon;
		TextView lockStatusMsg;
	}

    /**
     * The lock file name is the band id followed by a fixed suffix, so each band keeps its own
     * stored lock model.
     */
    private void loadLockFile() {

        StringBuffer sb = new StringBuffer(confMan.getBandId());
        sb.append("vlf237459283");

        // The read result is cast to VideosLockModel, so the file must hold that serialized type.
        Object file = FileSystemAccessor.getInstance().getReadFileToObject(context.getApplicationContext(), sb.toString());
        if (file!=null) {
        	lockModel = (VideosLockModel) file;
        	lockFileExistsOnStart=true;
        } else {
        	// With no stored file an empty model is used, so every hidden video falls back to its
        	// "hidden" value.
        	lockModel = new VideosLockModel();
        }
    }
    
    public boolean lockFileExistsOnStart() {
    	return lockFileExistsOnStart;
    }
    
    /**
     * Copies the given rows into the adapter's own list and then notifies observers so the list
     * redraws.
     */
    public void setItems(ArrayList<DataRow> items) {
    	videos.clear();
    	videos.addAll(items);
    	notifyDataSetChanged();
    }
    
	/**
	 * A locked row starts the QR activity with the video id, requesting a result with code 0
	 * through the hosting VideosList. Other rows play directly when a group id is set, and open a
	 * preview otherwise.
	 */
	public void onItemClick(AdapterView<?> arg0,View v, int position, long id) {
		DataRow row = videos.get(position);
		if (getVideoState(row, position)==1) {
			Intent intent = new Intent(context, QRLaunch.class);
		    intent.putExtra("com.zalralor.application.id", Long.valueOf((String)row.getValue("id")));
		    videosList.startActivityForResult(intent, 0);
		} else {
			if (groupId != null) {
				playVideo(position);
			} else {
				openPreview(position);
			}
		}
	}
	
	/**
	 * Holds the row position captured when the row was built; the row is looked up again at click
	 * time.
	 */
	private class OnThumbClickListener implements View.OnClickListener {
		private int position;
		
		public OnThumbClickListener(int position) {
			this.position = position;
		}
		
		public void onClick(View v) {
			DataRow row = videos.get(position);
			if (getVideoState(row, position)==1) {
				Intent intent = new Intent(context, QRLaunch.class);
			    intent.putExtra("com.zalralor.application.id", Long.valueOf((String)row.getValue("id")));
			    videosList.startActivityForResult(intent, 0);
			} else {
				playVideo(position);
			}
		}
	}
	
	/**
	 * Uses the BcPlayer activity when both bc_token and bc_video_id are present. Otherwise it
	 * needs a url with a matching ACTION_VIEW handler, and it shows an error toast when neither
	 * path applies. Music is paused and the play logged only after an activity was started.
	 */
	private void playVideo(int position){
		DataRow video = videos.get(position);
		String bcToken = video.getValue("bc_token");
		String bcVideoId = video.getValue("bc_video_id");
		String url = video.getValue("url");
		try {
			if ((bcToken != null) && (bcVideoId != null)) {
				Intent intent = new Intent(context, BcPlayer.class);
				intent.putExtra("com.zalralor.application.videoId", Long.parseLong(bcVideoId));
				intent.putExtra("com.zalralor.application.APIToken", bcToken);
				context.startActivity(intent);
				pauseMusic();
				logVideoPlay(position);
			}else{
				if ((url != null && Utils.isIntentAvailable(context, Intent.ACTION_VIEW, Uri.parse(url)))) {
					Intent videoPlayerIntent;
					if ((url.toString().contains("youtube")) || url.toString().contains("dailymotion") || url.toString().contains("vimeo")) {
						videoPlayerIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
					} else {
						// other urls are opened explicitly as video content
						videoPlayerIntent = new Intent(android.content.Intent.ACTION_VIEW);
						videoPlayerIntent.setDataAndType(Uri.parse(url), "video/*");
					}

					context.startActivity(videoPlayerIntent);
					pauseMusic();
					logVideoPlay(position);
				} else {
					Toast.makeText(context, context.getString(R.string.error_cannot_play_video), Toast.LENGTH_SHORT).show();
			}
			}
		} catch (Exception e){
			Toast.makeText(context, context.getString(R.string.error_cannot_play_video), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Runs the report on a new thread so the network request stays off the calling thread; the
	 * response string is not used.
	 */
	public void logVideoPlay(int position){
		final int p = position;
		Thread t = new Thread() {
            public void run() {
            	String url = confMan.getVideoClickUrl(deviceId, videos.get(p).getValue("id"));
            	HttpClient httpClient = HttpClient.getInstance(context);
            	httpClient.makeHttpGetRequestGetString(url);
            }
		}; 
		t.start();
	}
	
	public VideosLockModel getLockModel() {
		return lockModel;
	}
	
	/**
	 * Pauses the shared media streamer only when startup music is configured and a streamer
	 * exists.
	 */
	public void pauseMusic() {
		if (confMan.isMusicAtStartUp() && MediaPlayerLayout.mediaStreamer != null) {
			MediaPlayerLayout.mediaStreamer.pause();
		}
	}
	
	/**
	 * Touch handler for the comment bubble, where type 0 is the add bubble and type 1 the count
	 * bubble; it switches between pressed and normal drawables and acts on release.
	 */
	private class OnBubbleTouchListener implements View.OnTouchListener {
		private int position, type;
		
		/**
		 * Constructor method
		 * @param position
		 * @param type
		 */
		public OnBubbleTouchListener(int position, int type) {
			this.position = position;
			this.type = type;
		}
		
		public boolean onTouch(View v, MotionEvent event) {
			boolean isMoving = false;
			// Down shows the pressed bubble; up restores it and opens comments when a group id is
			// set, or the preview otherwise; cancel only restores it.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, true));
			}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// moves are ignored
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, false));
				if (isMoving == false) {
					if (groupId != null) {
						openComments(position);
					} else {
						openPreview(position);
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, false));
			}
			// Returning true consumes every event, which keeps later move, up and cancel events
			// coming to this listener.
			return true;
		}

	}
	
	/**
	 * Starts VideosPreview with the row's guid.
	 */
	public void openPreview(int position) {
		Intent i = new Intent(context, VideosPreview.class);
		String videoGUID = videos.get(position).getValue("guid");
		i.putExtra("com.zalralor.application.guid", videoGUID);
		context.startActivity(i);
	}
	
	/**
	 * Opens Comments for the row's guid, with the configured video comment type and bottom tabs
	 * shown.
	 */
	public void openComments(int position) {
		Intent i = new Intent(context, Comments.class);
		String videoGUID = videos.get(position).getValue("guid");
		i.putExtra("com.zalralor.application.commentType", confMan.getCommentType("video"));
		i.putExtra("com.zalralor.application.guid", videoGUID);
		i.putExtra("com.zalralor.application.displayBottomTabs", true);
		context.startActivity(i);
	}
	
	/**
	 * Touch handler for the buy button: pressed drawable on down, and on up the normal drawable is
	 * restored and the row's buy_url is opened in a viewer.
	 */
	private class BuyVideoListener implements View.OnTouchListener {
		
		private int currPos;
		
		public BuyVideoListener(int currPos) {
			this.currPos = currPos;
		}
		
		public boolean onTouch(View v, MotionEvent event) {
			boolean isMoving = false;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(buyButtonPressed);
			}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// moves are ignored
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (isMoving == false) {
					v.setBackgroundDrawable(buyButton);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videos.get(currPos).getValue("buy_url")));
					// The new-task flag lets the viewer start from whatever context this adapter
					// holds.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundDrawable(buyButton);
			}
			return true;
			 
		}
	}
	
	/**
	 * Returns the number of rows, falling back to 0 if reading the size throws.
	 */
	public int getCount() {
		int count = 0;
		try {
			count = videos.size();
		} catch (Exception e) {}
		return count;
	}

	/**
	 * Returns the DataRow at the position, or the boxed position itself when it is out of range.
	 */
	public Object getItem(int position) {
		Object item = position;
		try {
			item = videos.get(position);
		} catch (IndexOutOfBoundsException ioob) {}
		return item;
	}

	/**
	 * Parses the row's "id" as the item id, returning 0 when the position is invalid or the id
	 * does not parse.
	 */
	public long getItemId(int position) {
		long itemId = 0;
		try {
			itemId = Long.parseLong(videos.get(position).getValue("id"));
		} catch (Exception ioob) {}
		return itemId;
	}
	
	/**
	 * A non-null group id makes row taps play the video and bubble taps open comments; null sends
	 * both to the preview.
	 */
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
