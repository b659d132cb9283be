/*
 * Turns a list of DataRow update records into list rows and opens a detail screen when a row is
 * tapped. getView chooses a layout mode from each row's "type" value: "comments" and "fanwall"
 * rows show the comment block with a 36x36 avatar, and every other type shows the plain body with
 * an 84x84 avatar. setItems swaps the backing list and asks the list view to redraw. onItemClick
 * passes the position to goToActivity, which maps the row's "controller" value to an activity
 * class in the app package and starts it.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;

public class UpdatesListAdapter extends MoroBaseListAdapter implements AdapterView.OnItemClickListener {
	
	/**
	 * Holds a row's child views so a recycled row can be rebound without calling findViewById
	 * again; each holder is stored as its row's tag.
	 */
	private class ViewHolder {
		ThreadedImageView2 avatar;
		TextView body;
		TextView posted_by;
		TextView nickname;
		TextView comment;
		LinearLayout commentWrapper;
		TextView timeago;
		ImageView updateTypeIcon;
	}
	
	public static final String TAG = UpdatesListAdapter.class.getName();
	private Context context = null;
	private LayoutInflater mInflater = null;
	/**
	 * Starts empty, so getCount returns 0 and getView is never asked for a row before setItems is
	 * called.
	 */
	private ArrayList<DataRow> items = new ArrayList<DataRow>();	
	
	public UpdatesListAdapter (Context context) {
		super(context);
		this.context = context;
		this.mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// Any exception, such as a null list passed to setItems, is swallowed and the count stays
		// 0.
		int result = 0;
		try {
			result = items.size();
		} catch (Exception e) {
			
		}
		return result;
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position yields null instead of an exception.
		Object  result = null;
		try {
			result = items.get(position);
		} catch (Exception e) {
			
		}
		return result;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable after setItems replaces the list.
		return position;
	}

	
	
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		View rowView = convertView;
		
	    // These reads sit outside the try block, but a missing "type" only fails later, at
	    // type.equals inside the try, which leaves the row partly bound.
	    String type = items.get(position).getValue("type");
	    String comment_type = items.get(position).getValue("comment_type");
	    
		// A layout is inflated only when there is no view to recycle; a recycled view already has
		// its holder in its tag.
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.updates_item_row, parent, false);
			holder = new ViewHolder();
			rowView.setTag(holder);
			
			holder.body = (TextView) rowView.findViewById(R.id.update_body);
			holder.comment = (TextView) rowView.findViewById(R.id.comment_body);
			holder.commentWrapper = (LinearLayout) rowView.findViewById(R.id.comment_wrapper);
			holder.nickname = (TextView) rowView.findViewById(R.id.comment_posted_nickname); 
			holder.timeago = (TextView) rowView.findViewById(R.id.comment_created_at);
			holder.posted_by = (TextView) rowView.findViewById(R.id.posted_by);
			holder.avatar = (ThreadedImageView2) rowView.findViewById(R.id.thumbnail);
			holder.avatar.init(null, null, 36, 36);
			holder.updateTypeIcon = (ImageView) rowView.findViewById(R.id.update_type_icon);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		try {
			
			// A recycled row may still show the previous row's image at the other size, so the
			// avatar is cleared and re-initialised for every bind.
			holder.avatar.removeAllViews();			
			if (type.equals("comments") || type.equals("fanwall")) {
				holder.avatar.init(null, null, 36, 36);
			} else {
				holder.avatar.init(null, null, 84, 84);
			}
						
			
			if (type.equals("comments") || type.equals("fanwall")) {
				holder.commentWrapper.setVisibility(View.VISIBLE);
				holder.body.setVisibility(View.GONE);
			} else {
				holder.commentWrapper.setVisibility(View.GONE);
				holder.body.setVisibility(View.VISIBLE);
			}
			
			holder.avatar.setRoundedCorner(7.0f);
			
			// The body text goes into both views, and the visibility set above decides which one
			// appears.
			holder.comment.setText(items.get(position).getValue("body"));
			holder.comment.setTextColor(listTextColor);
			
			holder.body.setText(items.get(position).getValue("body"));
			holder.body.setTextColor(listTextColor);
			
			// Starts as the fanwall icon, which therefore also covers "comments" and any type not
			// matched below.
			int resId = R.drawable.u_fanwall;
			if (type.equals("music")) {
				resId = R.drawable.u_music;
			} else if (type.equals("news")) {
				resId = R.drawable.u_news;
			} else if (type.equals("photos")) {
				resId = R.drawable.u_photos;
			} else if (type.equals("showphotos")) {
				resId = R.drawable.u_showphotos;
			} else if (type.equals("shows")) {
				resId = R.drawable.u_shows;
			} else if (type.equals("videos")) {
				resId = R.drawable.u_videos;
			}
			holder.updateTypeIcon.setImageResource(resId);
			
			String imgUrl;
			// The row's own image URL wins, and the poster's profile image is the fallback.
			if (items.get(position).getValue("imgurl") != null) {
				imgUrl = items.get(position).getValue("imgurl");
			} else {
				imgUrl = items.get(position).getValue("profile_image");
			}
			holder.avatar.setImageUrl(imgUrl);
						
			// Nickname, date and posted-by styling is applied only to comment-type rows.
			if (type.equals("comments") || type.equals("fanwall")) {
				holder.nickname.setText(items.get(position).getValue("nickname"));
				holder.nickname.setTextColor(listTextColorInfo);
				holder.nickname.setTypeface(usernameTypeface);
				
				holder.timeago.setText(items.get(position).getValue("u_date"));
				holder.timeago.setTextColor(listTextColor);
				holder.timeago.setTypeface(usernameTypeface);
				
				holder.posted_by.setTextColor(listTextColor);
				holder.posted_by.setTypeface(usernameTypeface);
			}
		} catch (Exception e) {
			
		}
		
		// Set outside the try so every row gets its position-based background, even if binding
		// failed.
		rowView.setBackgroundDrawable(ThemeManager.getListColorStates(position, this.context));

		return rowView;
    
	}
	
	/**
	 * Keeps a reference to the caller's list rather than a copy, so later changes to it affect
	 * this adapter.
	 */
	public void setItems(ArrayList<DataRow> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}
	
	/**
	 * For example, controller "FanWallViewController" with comment_type "comments" gives
	 * activityName "Comments", and the class loaded is the package name plus ".Comments". Other
	 * controllers are looked up in detailControllersToAndroidMap, and an empty or unmapped
	 * controller does nothing.
	 */
	private void goToActivity(int position) {

		String type = items.get(position).getValue("type");
		
		String id = items.get(position).getValue("comment_id");
		
		String guid = items.get(position).getValue("guid");
		String commentType = items.get(position).getValue("comment_type");
		
		String controller = items.get(position).getValue("controller");
		
		String activityName = null;
		
		if (!Utils.isEmpty(controller)) {
			if (controller.equals("FanWallViewController") && !Utils.isEmpty(commentType)) {
				if (commentType.equals("fanwall")) {
					activityName = "FanWall";
				} else if (commentType.equals("comments")) {
					activityName = "Comments";
				}
			} else if (ConfigurationManager.detailControllersToAndroidMap.containsKey(controller)){  
				activityName = ConfigurationManager.detailControllersToAndroidMap.get(controller);
			}
			
			if (!Utils.isEmpty(activityName)) {
				try {
					// A missing class or a failed launch is caught below and only logged.
					String className = context.getPackageName() + "." + activityName;
					Class<?> cls = Class.forName(className);
					Intent intent = new Intent(context, cls);
			
					// Extras are added only when a guid exists, and commentType is added only for
					// the Comments screen.
					if (!Utils.isEmpty(guid)) {
						intent.putExtra("com.zalralor.application.guid", guid);
						intent.putExtra("com.zalralor.application.initiator", "Favorites");
						if (activityName.equals("Comments")) {
							intent.putExtra("com.zalralor.application.commentType", commentType);
						}
						
					}
					
					context.startActivity(intent);
			
				} catch (Exception e) {
					Logger.logd(TAG, "Error starting activity from Favorites: " + e.getMessage() + " " + e.toString());
				}
			}
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		goToActivity(position);
	}

}
