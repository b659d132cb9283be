/*
 * Builds each comment row from a DataRow: nickname, time, body, avatar and a bubble showing the
 * reply count or a plus sign. Rows are recycled through a ViewHolder kept in the view's tag.
 * Tapping the bubble opens the replies screen with the row's fields, while the avatar goes through
 * OnAvatarClickListener. setItems swaps in the list the Comments activity owns and redraws, and
 * getView calls back into that activity to pick the row background.
 */
package com.zalralor.DrakeApp;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.framework.MoroBaseListAdapter2;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;

public class CommentsListAdapter extends MoroBaseListAdapter2 {

	public static final String TAG = CommentsListAdapter.class.getName();
	
	private String commentType;
	
	public CommentsListAdapter(Context context) {
		super(context);
	}
	
	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		TextView body;
		TextView created_at;
		ThreadedImageView2 avatar;
		TextView postedBy;
		TextView posterName;
		TextView replyBubble;
	}
	
	/**
	 * Inflates a row only when no recycled view is given; every text, listener and background is
	 * then set again, since a recycled row still holds the previous row's values.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
      
        View rowView = convertView;
        
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = mInflater.inflate(R.layout.comment_item_row, parent, false);
            holder.body = (TextView)rowView.findViewById(R.id.comment_body);
            holder.postedBy = (TextView)rowView.findViewById(R.id.comment_posted_by);
            holder.posterName = (TextView)rowView.findViewById(R.id.comment_posted_nickname);
            holder.created_at = (TextView)rowView.findViewById(R.id.comment_created_at);
            holder.replyBubble = (TextView)rowView.findViewById(R.id.comment_reply_bubble);
            holder.avatar = (ThreadedImageView2)rowView.findViewById(R.id.comment_avatar);
            // The avatar is set up once per inflated row, at 50 by 50.
            holder.avatar.init(null, null, 50, 50);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder)rowView.getTag();
        }
        final DataRow row = items.get(position);
        
        holder.avatar.setRoundedCorner(7f);
        holder.avatar.setOnClickListener(
        		new OnAvatarClickListener(
        				context,
        				String.valueOf(row.getValue("user_id"))
        				)
        			);
        
        // comment body
        holder.postedBy.setTextColor(listTextColor);
        holder.postedBy.setTypeface(usernameTypeface);
        holder.posterName.setText(row.getValue("nickname"));
        holder.posterName.setTypeface(usernameTypeface);
        holder.posterName.setTextColor(listTextColorInfo);
        holder.created_at.setText(row.getValue("timeago"));
        holder.created_at.setTextColor(listTextColor);
        holder.created_at.setTypeface(usernameTypeface);
        holder.body.setText(row.getValue("body"));
        holder.body.setTextColor(listTextColor);
        
        holder.replyBubble.setTextColor(ThemeManager.getButtonTextColor(confMan));        
        // A missing or zero reply count shows a plus bubble of type 0; a count such as "3" shows
        // that number on the type 1 bubble, and the type picks the drawables used in the touch
        // listener.
        if (row.getValue("replies") != null && Integer.parseInt(row.getValue("replies")) > 0) {
        	holder.replyBubble.setBackgroundDrawable(bubbleNumComments);
        	holder.replyBubble.setText(row.getValue("replies"));
        	holder.replyBubble.setOnTouchListener(new CommentBubbleTouchListener(position, 1));
        } else {
        	holder.replyBubble.setBackgroundDrawable(bubbleAddComment);
        	holder.replyBubble.setText("+");
        	holder.replyBubble.setOnTouchListener(new CommentBubbleTouchListener(position, 0));
        }
        
        holder.avatar.setImageUrl(row.getValue("profile_image"));
        if (position == 0) {
        	holder.avatar.setImageUrl(row.getValue("profile_image"));
        }
        

        // The context must be the Comments activity; with a custom background image the row color
        // states get 170 as an extra argument, otherwise the default call is used.
        boolean hasCustomBgImage = ((Comments)context).hasCustomBackgroundImage();
        if (hasCustomBgImage) {
        	rowView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context, 170));
        } else {
	        // background color of the whole list row
	        rowView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));
        }
        
        return rowView;
	}
	
	/**
	 * Gives the bubble its own press feedback and tap detection instead of a click listener; it
	 * consumes every event.
	 */
	private class CommentBubbleTouchListener implements OnTouchListener {

		private int position;
		private int type;
		/**
		 * Set once the finger leaves the view's bounds during a gesture, and cleared on each new
		 * press.
		 */
		private boolean isMoving = false;
		
		public CommentBubbleTouchListener(int position, int type) {
			this.position = position;
			this.type = type;
		}
		
		public boolean onTouch(View v, MotionEvent event) {
	        if (event.getAction() == MotionEvent.ACTION_DOWN) {
	        	isMoving = false;
	        	v.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, true));
	        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
	        	// Only a finger that leaves the bubble cancels the tap.
	        	isMoving = isMoving || event.getX() < 0 || event.getY() < 0 || event.getX() > v.getWidth() || event.getY() > v.getHeight();
	        } else if (event.getAction() == MotionEvent.ACTION_UP) {
	        	v.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, false));
	        	// Opens replies only if the finger stayed within the bubble; a cancel just
	        	// restores the drawable.
	        	if (!isMoving) showComments(position);
	        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
	        	v.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, false));
	        }
	        return true;
		}
	}
	
	/**
	 * Keeps a reference to the caller's list rather than a copy, so the activity's later changes
	 * to that list show on the next redraw.
	 */
	public void setItems(ArrayList<DataRow> items, String commentType) {
		this.items = items;
		this.commentType = commentType;
		notifyDataSetChanged();
	}
	
	/**
	 * Sends the same extras as the activity's own showComments; the context must be a
	 * ListActivity, and an out-of-range position is ignored.
	 */
	private void showComments(int position) {
		try {
			DataRow row = items.get(position);
			Intent intent = new Intent(context, CommentsReplies.class);
			intent.putExtra("com.zalralor.application.commentType", commentType);
			intent.putExtra("com.zalralor.application.body", row.getValue("body"));
			intent.putExtra("com.zalralor.application.nickname", row.getValue("nickname"));
			intent.putExtra("com.zalralor.application.profileImage", row.getValue("profile_image"));
			intent.putExtra("com.zalralor.application.thisId", row.getValue("id"));
			intent.putExtra("com.zalralor.application.created", row.getValue("timeago"));
			intent.putExtra("com.zalralor.application.itemId", row.getValue("item_id"));
			intent.putExtra("com.zalralor.application.userId", row.getValue("user_id"));
			((ListActivity)context).startActivityForResult(intent, -1);
		} catch (IndexOutOfBoundsException e) {
			return;
		}
	}
}
