/*
 * Binds DataRow items to list rows that show a title, description, relative time, thumbnail and
 * reply bubble. getView recycles row views through a ViewHolder stored as the view's tag, reads
 * each row's string values by key, and styles them with colors and drawables from the base
 * adapter. A row tap (onItemClick) and a release on the bubble both go through showPreview, which
 * copies the row's values into Intent extras for TwitterPreview.
 */
package com.zalralor.DrakeApp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalralor.framework.MoroBaseListAdapter2;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;

public class TwitterListAdapter extends MoroBaseListAdapter2 {
	public final static String TAG = TwitterListAdapter.class.getName();
	
	public TwitterListAdapter(Context context){
		super(context);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A new row view is inflated and its children looked up once; recycled views reuse the
		// holder kept in their tag, so findViewById and avatar init run only for new views.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.twitter_item_row, parent, false);
			holder = new ViewHolder();
			holder.commentBodyTxt = (TextView) convertView.findViewById(R.id.comment_body);
			holder.commentTitle = (TextView) convertView.findViewById(R.id.comment_title);
			holder.avatar = (ThreadedImageView2) convertView.findViewById(R.id.comment_avatar);
			holder.avatar.init(null, null, 72, 72);
			holder.replyBubble = (TextView) convertView.findViewById(R.id.replybubble);
			holder.timeago = (TextView) convertView.findViewById(R.id.timeago);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		DataRow row = items.get(position);		
		
		//configure reply button
		holder.replyBubble.setTextColor(buttonTextColor);		
		
		// A count such as "3" picks the numbered drawable, shows "3" and uses listener type 1. An
		// empty value or "0" shows "+" with type 0. A non-empty value that is not an integer makes
		// Integer.valueOf throw.
		String val = row.getValue("total_comments");
		
		// bubble type 1 shows existing comments, 0 offers to add one
		if (!Utils.isEmpty(val) && Integer.valueOf(val) > 0){
			holder.replyBubble.setBackgroundDrawable(bubbleNumComments);
			holder.replyBubble.setText(row.getValue("total_comments"));
			// A fresh listener is set on every bind; otherwise a recycled bubble would keep the
			// position of the row it showed before.
			holder.replyBubble.setOnTouchListener(new CommentBubbleTouchListener(position, 1));					
		}
		else{			
			holder.replyBubble.setBackgroundDrawable(bubbleAddComment);
			holder.replyBubble.setText("+");
			holder.replyBubble.setOnTouchListener(new CommentBubbleTouchListener(position, 0));
		}

		holder.commentBodyTxt.setText(row.getValue("description"));
		holder.commentBodyTxt.setTextColor(listTextColorInfo);
		holder.commentTitle.setText(row.getValue("title"));
		holder.commentTitle.setTextColor(listTextColorTitle);
		holder.timeago.setText(row.getValue("timeago"));
		holder.timeago.setTextColor(listTextColorInfo);
		holder.timeago.setTypeface(usernameTypeface);
		holder.avatar.setImageUrl(row.getValue("thumbnail"));
		
		if (position == 0)
			holder.avatar.setImageUrl(row.getValue("thumbnail"));
		
		// The adapter's context must be a TwitterList, or this cast throws. The three-argument
		// ThemeManager call with 170 is used only when that activity reports a custom background
		// image.
		boolean hasCustomBgImage = ((TwitterList)context).hasCustomBackgroundImage();
		
		if (hasCustomBgImage)
			convertView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context, 170));
		else
			convertView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));
				
		return convertView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showPreview(position);
	}	
	
	/**
	 * Appends to the current list rather than replacing it, so passing the same rows twice lists
	 * them twice.
	 */
	public void setItems(ArrayList<DataRow> items){
		for (DataRow item : items)
			this.items.add(item);
		
		notifyDataSetChanged();	
	}
	
	/**
	 * The row's values go out as strings under the com.zalralor.application.* keys; body carries
	 * "fullpost", not the "description" shown in the row. The context must be an Activity, and a
	 * negative request code makes startActivityForResult act like startActivity, with no result
	 * delivered.
	 */
	private void showPreview(int position){
		DataRow row = items.get(position);
		Intent i = new Intent(context, TwitterPreview.class);
		
		i.putExtra("com.zalralor.application.replyCount", row.getValue("total_comments"));
		i.putExtra("com.zalralor.application.guid", row.getValue("guid"));
		i.putExtra("com.zalralor.application.type", row.getValue("type"));
		i.putExtra("com.zalralor.application.title", row.getValue("title"));
		i.putExtra("com.zalralor.application.body", row.getValue("fullpost"));
		i.putExtra("com.zalralor.application.timeAgo", row.getValue("timeago"));		
		i.putExtra("com.zalralor.application.thumbnail", row.getValue("thumbnail"));
		
		((Activity)context).startActivityForResult(i, -1);
	}
	
	private class ViewHolder {
		public ThreadedImageView2 avatar;
		public TextView commentBodyTxt;
		public TextView commentTitle;
		public TextView replyBubble;
		public TextView timeago;
	}	
	
	/**
	 * Position and bubble type are fixed at bind time. Type only selects which bubble drawable
	 * ThemeManager returns; both types open the same preview.
	 */
	private class CommentBubbleTouchListener implements View.OnTouchListener{
		private int position;		
		private int type;
		
		public CommentBubbleTouchListener(int position, int type){
			this.position = position;		
			this.type = type;
		}
		
		public boolean onTouch(View v, MotionEvent event){
			boolean isMoving = false;
			
			// Down shows the pressed bubble. Up restores the normal one and opens the preview.
			// Cancel only restores it, so a gesture the list takes over opens nothing.
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				v.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, true));
			}					
			else if (event.getAction() == MotionEvent.ACTION_MOVE){
				// moves are ignored
			}			
	        else if (event.getAction() == MotionEvent.ACTION_UP){   	
	        	v.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, false));
	        	
	        	if (!isMoving)		        	
	        		showPreview(position);
	        	
	        }else if (event.getAction() == MotionEvent.ACTION_CANCEL){
	        	v.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, false));	        	
	        }	
	         	
	        // Returning true consumes every event, so touches on the bubble never reach the row's
	        // onItemClick.
	        return true;
		}		
	}	
}
