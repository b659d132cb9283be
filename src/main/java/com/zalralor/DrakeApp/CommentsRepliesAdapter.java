/*
 * Binds each reply row for CommentsReplies: nickname, time, body, avatar and a bubble that shows
 * the reply count or a plus sign. Rows are reused through a ViewHolder stored as the view's tag,
 * and the list shown is the one the activity passes to setItems. Touching a bubble opens a new
 * CommentsReplies for that row, and clicking the avatar goes through OnAvatarClickListener.
 * Colors, fonts and bubble drawables come from fields inherited from the base adapter.
 */
package com.zalralor.DrakeApp;

import android.app.Activity;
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

public class CommentsRepliesAdapter extends MoroBaseListAdapter2 {
	public static final String TAG = CommentsRepliesAdapter.class.getName();
	/**
	 * Passed on to every CommentsReplies screen opened from a bubble.
	 */
	private String commentType;
	
	public CommentsRepliesAdapter(Context context, String commentType) {
		super(context);
		this.commentType = commentType;
	}
	public void setItems(ArrayList<DataRow> replies) {
		// Keeps a reference to the caller's list and redraws the rows.
		this.items = replies;
		this.notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		
		// Only a freshly inflated row gets its views looked up and its avatar set up at 50 by 50;
		// recycled rows reuse the holder in their tag.
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.comment_item_row, parent, false);
			holder.body = (TextView) view.findViewById(R.id.comment_body); 
			holder.postedBy = (TextView) view.findViewById(R.id.comment_posted_by);
			holder.posterName = (TextView) view.findViewById(R.id.comment_posted_nickname);
			holder.created_at = (TextView) view.findViewById(R.id.comment_created_at);
			holder.replyBubble = (TextView) view.findViewById(R.id.comment_reply_bubble);
			holder.avatar = (ThreadedImageView2) view.findViewById(R.id.comment_avatar);
			holder.avatar.init(null, null, 50, 50);
			view.setTag(holder);
		}
		holder = (ViewHolder) view.getTag();				
		final DataRow row = items.get(position);
		holder.avatar.setRoundedCorner(7.0f);
		// Bound again on every call, because a recycled row may now show a different user.
		holder.avatar.setOnClickListener(new OnAvatarClickListener(context, String.valueOf(row.getValue("user_id"))));
		holder.postedBy.setTextColor(listTextColorInfo);
		holder.postedBy.setTypeface(usernameTypeface);
		holder.posterName.setText(row.getValue("nickname"));
		holder.posterName.setTypeface(usernameTypeface);
		holder.posterName.setTextColor(listTextColor);
		holder.created_at.setText(row.getValue("timeago"));
		holder.created_at.setTextColor(listTextColorInfo);
		holder.created_at.setTypeface(usernameTypeface);
		holder.body.setText(row.getValue("body"));
		holder.body.setTextColor(listTextColor);
		holder.replyBubble.setTextColor(ThemeManager.getButtonTextColor(confMan));
		// The replies value must be an integer string, or Integer.parseInt throws. A count above
		// zero shows the number and uses touch type 1; zero or less shows a plus and uses type 0.
		if (Integer.parseInt(row.getValue("replies")) > 0) {
			holder.replyBubble.setBackgroundDrawable(bubbleNumComments);
			holder.replyBubble.setText(row.getValue("replies"));
			holder.replyBubble.setOnTouchListener(new CommentBubbleTouchListener(position, 1));
		}
		else {
			holder.replyBubble.setBackgroundDrawable(bubbleAddComment);
			holder.replyBubble.setText("+");
			holder.replyBubble.setOnTouchListener(new CommentBubbleTouchListener(position, 0));
		}		
		// Themeization: set the list color states (all defaults)
		boolean hasCustomBgImage = ((CommentsReplies) context).hasCustomBackgroundImage();
		if (hasCustomBgImage) {
			//a transparent background
			view.setBackgroundDrawable(ThemeManager.getListColorStates(position, context, 170));
		}
		else {
			//opaque background
			view.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));
		}
		holder.avatar.setImageUrl(row.getValue("profile_image"));
		if (position == 0) {
			holder.avatar.setImageUrl(row.getValue("profile_image"));
		}		
		return view;
	}
	private class ViewHolder{
		TextView body;
		TextView postedBy;
		TextView posterName;
		TextView created_at;
		TextView replyBubble;
		ThreadedImageView2 avatar;
	}
	/**
	 * Puts the same extras as CommentsReplies.showComments; the context must also be a
	 * ListActivity, and a position out of range is ignored.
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
			((ListActivity) context).startActivityForResult(intent, Activity.RESULT_OK);
		}
		catch(IndexOutOfBoundsException e) {}
	}
	/**
	 * type picks the bubble drawable from ThemeManager.getBubble and matches the count or plus
	 * style chosen in getView.
	 */
	private class CommentBubbleTouchListener implements OnTouchListener {
		private int position, type;
		
		public CommentBubbleTouchListener(int position, int type) {
			this.position = position;
			this.type = type;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isMoving = false;
			// Down shows the pressed bubble; up or cancel restores the normal one, and only up
			// opens the replies.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, true));
			}
			else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// moving keeps the pressed state
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, false));
				if (!isMoving) {
					showComments(position);
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, false));
			}
			// Returning true for ACTION_DOWN is what makes the view receive the later MOVE and UP
			// events of the same gesture.
			return true;
		}
	}
}
