/*
 * Binds fan wall comment rows to the list shown by FanWallList and opens the replies screen for a
 * row. getView inflates a row once, keeps its child views in a CommentsViewHolder stored as the
 * view tag, and on every bind fills the text, reply bubble, avatar and optional thumbnail from the
 * DataRow at that position. Row taps, and taps released inside a reply bubble, both go through
 * showComments, which starts CommentsReplies with the row's fields as extras. The constructor's
 * context is cast to FanWallList in getView and to ListActivity in showComments, so it must be
 * both.
 */
package com.zalralor.DrakeApp;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalralor.framework.MoroBaseListAdapter2;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;

public class FanWallListAdapter extends MoroBaseListAdapter2 implements AdapterView.OnItemClickListener{

	public static final String TAG = FanWallListAdapter.class.getName();

	
	public FanWallListAdapter(Context context) {
		super(context);	
	}
	
	/**
	 * Caches a row's child views so recycled rows skip the findViewById lookups.
	 */
	private class CommentsViewHolder{
		TextView posterName;
		TextView created_at;
		TextView replyBubble;
		TextView body;
		ThreadedImageView2 avatar;
		ThreadedImageView2 thumbnail;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		CommentsViewHolder holder;
		View v=convertView;
		if (v==null){
			holder=new CommentsViewHolder();
			// Not attached to the parent here, because the list attaches the returned row itself.
			v = mInflater.inflate(R.layout.fanwall_item_row, parent,false);
		
			holder.body = (TextView)v.findViewById(R.id.comment_body);
			holder.body.setTextColor(Color.BLACK);
			
			holder.posterName = (TextView)v.findViewById(R.id.nickname);
			holder.posterName.setTextColor(Color.BLACK);
			holder.posterName.setTypeface(usernameTypeface);
			
			holder.created_at = (TextView)v.findViewById(R.id.comment_created_at);
			holder.created_at.setTextColor(Color.BLACK);
			holder.created_at.setTypeface(usernameTypeface);
			
			holder.replyBubble = (TextView)v.findViewById(R.id.replybubble);
			holder.replyBubble.setTextColor(buttonTextColor);

			holder.avatar = (ThreadedImageView2)v.findViewById(R.id.comment_avatar);	//avatar
			holder.avatar.init(null, null, 50, 50);
			
			holder.thumbnail = (ThreadedImageView2)v.findViewById(R.id.thumbnail);	//thumbnail
			holder.thumbnail.init(30, null , 100, 100);
			
			// Stored as the tag so a recycled row hands back the same holder in the else branch.
			v.setTag(holder);

		}else{
			holder=(CommentsViewHolder)v.getTag();
		}

		holder.posterName.setText(items.get(position).getValue("nickname")); 
		holder.created_at.setText(items.get(position).getValue("timeago"));
		holder.body.setText(items.get(position).getValue("body"));
		
		try{
			// A reply count above zero shows the count on a type 1 bubble; zero, a negative
			// number, or a value parseInt rejects, including a missing one, all fall back to the
			// "+" bubble of type 0.
			if(Integer.parseInt(items.get(position).getValue("replies")) > 0){
				holder.replyBubble.setBackgroundDrawable(bubbleNumComments);
				holder.replyBubble.setText(items.get(position).getValue("replies"));
				// A fresh listener on each bind captures this row's position and replaces the one
				// left from the row's previous use.
				holder.replyBubble.setOnTouchListener(new CommentBubbleTouchListener(position, 1));
			}else{
				holder.replyBubble.setBackgroundDrawable(bubbleAddComment);
				holder.replyBubble.setText("+");
				holder.replyBubble.setOnTouchListener(new CommentBubbleTouchListener(position, 0));
			}
		}catch(java.lang.NumberFormatException e){
			holder.replyBubble.setBackgroundDrawable(bubbleAddComment);
			holder.replyBubble.setText("+");
			holder.replyBubble.setOnTouchListener(new CommentBubbleTouchListener(position, 0));
		}
				
		
		
		holder.avatar.setRoundedCorner(7);
		// Tapping the avatar passes the row's user_id to the profile click listener.
		holder.avatar.setOnClickListener(new OnAvatarClickListener(context,items.get(position).getValue("user_id")));	//show Userprofile
		holder.avatar.setImageUrl(items.get(position).getValue("profile_image"));
		
		String val =items.get(position).getValue("thumbnail");
		// Both branches set visibility and padding, because a recycled row may still carry the
		// other state.
		if(val!=null){
			holder.thumbnail.setVisibility(View.VISIBLE);
			holder.thumbnail.setImageUrl(val);
			holder.thumbnail.setRoundedCorner(10);
			holder.thumbnail.setOnClickListener(new OnThumbnailClickListener(position));
			holder.body.setPadding(0, 7, 0, 0);						//before thumb, top padding
		}else{
			holder.thumbnail.setVisibility(View.GONE);
			holder.body.setPadding(0, 15, 0, 15);					//no thumb, top and bottom padding
		}
		
		// Rows get 170 passed to the bubble colour states when the wall has a background image,
		// and 255 otherwise.
		boolean hasCustomBgImage=((FanWallList)context).hasCustomBackgroundImage();
		if(hasCustomBgImage){
			v.setBackgroundDrawable(ThemeManager.getListBubbleColorStates(context,170));
		}else{
			v.setBackgroundDrawable(ThemeManager.getListBubbleColorStates(context,255));
		}
				
				
		return v;
	}
	

	/**
	 * The loaded rows take the place of the rows shown: every load (the first, and the reload after
	 * a post) reads the whole wall.
	 */
	@SuppressWarnings("unchecked")
	public void setComments(ArrayList<DataRow> i){

		// Clearing first means rows from earlier loads never remain; the list is told once when
		// empty and again when refilled.
		items.clear();
		notifyDataSetChanged();
													//append data to blank list
		for (DataRow item:i) {						//put new items on top
			items.add(item);
		}

		notifyDataSetChanged();						//update the list
	}
	
	
	private void showComments(int position)
	{
		// A request code of -1 makes startActivityForResult act like startActivity on Android, so
		// no result comes back.
		Intent i = new Intent(context,CommentsReplies.class);	
		i.putExtra("com.zalralor.application.commentType", StringHelper.removeSpaces("Fan Wall"));				//wall reference
		i.putExtra("com.zalralor.application.body", items.get(position).getValue("body"));					//wall body
		i.putExtra("com.zalralor.application.nickname", items.get(position).getValue("nickname"));			//user name above wall
		i.putExtra("com.zalralor.application.profileImage", items.get(position).getValue("profile_image"));	//profile image above wall
		i.putExtra("com.zalralor.application.thisId", items.get(position).getValue("id"));					//wall id for posting comments replies
		i.putExtra("com.zalralor.application.created", items.get(position).getValue("timeago"));			//wall timestamp
		i.putExtra("com.zalralor.application.itemId", items.get(position).getValue("item_id"));	    		//wall item id
		((ListActivity)context).startActivityForResult(i,-1);
	}


	//intent to load full size image when thumbnail is clicked 
	private class OnThumbnailClickListener implements android.view.View.OnClickListener{
		private int position;
		
		public OnThumbnailClickListener(int i){
			this.position=i;				//assign values to internal variables
		}
		
		public void onClick(View view) {
			Intent i=new Intent(context, ImagePreview.class);
			// The preview gets the row's full size image URL, not the thumbnail URL shown in the
			// list.
			i.putExtra("com.zalralor.application.thumbnail", items.get(position).getValue("fullsize"));
			i.putExtra("com.zalralor.application.id", items.get(position).getValue("id"));
			i.putExtra("com.zalralor.application.title", items.get(position).getValue("body"));
			context.startActivity(i);		

		}	
	}

	
	/**
	 * Shows the pressed bubble on touch down and opens the replies screen on release only if the
	 * finger never left the bubble; type selects which bubble ThemeManager draws.
	 */
	private class CommentBubbleTouchListener implements View.OnTouchListener{
		
		private int position;
		private int type;
		/**
		 * Reset on each ACTION_DOWN and only ever set during that gesture's moves.
		 */
		private boolean IsMoving = false;
		
		public CommentBubbleTouchListener(int i, int j){
			position = i;
			type = j;
		}

		public boolean onTouch(View view, MotionEvent event) {
			
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				view.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, true));
				IsMoving = false;
			} else if(event.getAction() == MotionEvent.ACTION_MOVE){
				// Only a finger that leaves the bubble cancels the tap.
				IsMoving = IsMoving || event.getX() < 0 || event.getY() < 0 || event.getX() > view.getWidth() || event.getY() > view.getHeight();
			}
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				view.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, false));
				// Example: a finger that drifts to x = -3 sets IsMoving, so lifting it restores
				// the bubble without opening replies.
				if(IsMoving==false){
					showComments(position);
				}
			} else if(event.getAction() == MotionEvent.ACTION_CANCEL){
				// A cancelled gesture only restores the unpressed bubble.
				view.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, false));
			}
			
			// Consuming every event, ACTION_DOWN included, is what keeps the following MOVE and UP
			// events coming to this listener.
			return true;
		}
		
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap anywhere on the row opens the same replies screen as the bubble.
		showComments(position);
	}


}
