/*
 * Binds a list of message rows into ListView items and makes each row's reply bubble a touch
 * target. setItems replaces the backing list and notifies the view. getView then reads each row's
 * nickname, created, body, profile_image, reply_count, parent_id and id values. On ACTION_UP a
 * bubble touch ends in showMessages, which opens MessageReplies, or in postMessages, which opens
 * DirectMessaging. Both cast the constructor's Context to Activity, so the adapter must be built
 * with an Activity.
 */
package com.zalralor.DrakeApp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.MessagesDataModel;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;

public class MessageListAdapter extends MoroBaseListAdapter implements AdapterView.OnItemClickListener
{
	public static final String TAG = MessageListAdapter.class.getName();
	/**
	 * Starts empty so getCount is 0 before setItems is called. This class only ever replaces the
	 * list as a whole and never edits it in place.
	 */
	private ArrayList<DataRow> messages = new ArrayList<DataRow>();
	private Context context;
	private ConfigurationManager confMan;
	private LayoutInflater mInflater;
	/**
	 * Read once from TelephonyManager. It is sent in every Intent the bubbles start and is used to
	 * build the replies URL.
	 */
	private String deviceId;

	public MessageListAdapter(Context context)
	{
		super(context);
		this.context = context;
		confMan = ConfigurationManager.getConfig(context);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
	}

	@Override
	public int getCount()
	{
		// If setItems stored a null list, the NullPointerException is swallowed and the count
		// stays 0, so the ListView shows no rows instead of crashing.
		int size = 0;
		try
		{
			size = messages.size();
		}
		catch (Exception e) { }
		return size;
	}

	@Override
	public Object getItem(int position)
	{
		// An out-of-range position or a null list yields null rather than an exception.
		Object message = null;
		try
		{
			message = messages.get(position);
		}
		catch (Exception e) { }
		return message;
	}

	@Override
	public long getItemId(int position)
	{
		// The row position doubles as the id, so an id names a different message after setItems
		// changes the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh;
		MessageBubbleTouchListener listener;
		PostMessageBubbleTouchListener listener2;
		// Only a new row is inflated and has its child views looked up. A recycled row gets its
		// ViewHolder back from the view tag.
		if (convertView == null)
		{
			convertView = (RelativeLayout) mInflater.inflate(R.layout.messages_item_row, parent, false);
			vh = new ViewHolder();
             vh.body = (TextView)convertView.findViewById(R.id.body);
             vh.nickname = (TextView)convertView.findViewById(R.id.nickname);
             vh.created = (TextView)convertView.findViewById(R.id.created);
             vh.senderIcon = (ThreadedImageView2) convertView.findViewById(R.id.icon);
   			 vh.senderIcon.init(null, null, 48, 48);
   			 vh.iconWrapper = (LinearLayout) convertView.findViewById(R.id.iconWrapper);
   			 vh.iconWrapper.setVisibility(View.VISIBLE);
   			 vh.textWrapper = (LinearLayout) convertView.findViewById(R.id.textWrapper);
   			 vh.textWrapper.setVisibility(View.VISIBLE);
   			 vh.postedBy = (TextView)convertView.findViewById(R.id.posted_by);
   			 vh.replyBubble = (TextView) convertView.findViewById(R.id.message_reply_bubble);
			convertView.setTag(vh);
		}
		else
			vh = (ViewHolder) convertView.getTag();

		// Unlike getItem, this indexes the list directly, so the list must be non-null and hold
		// the position.
		DataRow message = messages.get(position);
		// Colors and typefaces are reapplied on every bind because a recycled view may come from
		// any earlier row.
		vh.postedBy.setTextColor(ThemeManager.getListTextColorInfo(confMan));
		vh.postedBy.setTypeface(usernameTypeface);
		vh.nickname.setTextColor(ThemeManager.getListTextColorInfo(confMan));
		vh.nickname.setTypeface(usernameTypeface);
		vh.nickname.setText(message.getValue("nickname"));
		vh.created.setText(message.getValue("created"));
		vh.created.setTextColor(listTextColor);
		vh.created.setTypeface(usernameTypeface);
		vh.body.setText(message.getValue("body"));
		vh.body.setTextColor(listTextColor);
		// A missing or blank profile_image collapses both the icon and its wrapper with GONE. Both
		// are set back to VISIBLE otherwise, because the view may be recycled from a row that had
		// no image.
		if (!(message.getValue("profile_image") == null) && message.getValue("profile_image").trim().length() > 0)
		{
			vh.senderIcon.setVisibility(View.VISIBLE);
			vh.iconWrapper.setVisibility(View.VISIBLE);
			vh.senderIcon.setImageUrl(message.getValue("profile_image"));
			vh.senderIcon.setRoundedCorner(7.0f);
		}
		else
		{
			vh.senderIcon.setVisibility(View.GONE);
   			vh.iconWrapper.setVisibility(View.GONE);
		}
        String parentId = message.getValue("parent_id");
		// The numeric bubble appears only for a top-level row (parent_id "0" and id not "0") with
		// a positive reply_count. For example, reply_count "3", parent_id "0" and id "42" show
		// "3", and a touch opens the replies. The same row with reply_count "0" falls to the "+"
		// branch. A non-numeric reply_count makes parseInt throw.
		if (!(message.getValue("reply_count") == null) && Integer.parseInt(message.getValue("reply_count")) > 0 && message.getValue("parent_id").equals("0") && !message.getValue("parent_id").equals(message.getValue("id")))
		{
			vh.replyBubble.setBackgroundDrawable(bubbleNumComments);
			vh.replyBubble.setText(message.getValue("reply_count"));
			// Type 1 selects the reply-count bubble style that the listener swaps between its
			// pressed and normal drawables.
			listener = new MessageBubbleTouchListener(position, 1);
			vh.replyBubble.setOnTouchListener(listener);
		}
		else
		{
			vh.replyBubble.setTextColor(ThemeManager.getButtonTextColor(confMan));
			vh.replyBubble.setBackgroundDrawable(bubbleAddComment);
			vh.replyBubble.setText("+");
			// Cleared first so a recycled view does not keep a listener bound to the row it showed
			// before. Reply rows, whose parent_id is not "0", end up with no listener, so their
			// "+" does nothing.
			vh.replyBubble.setOnTouchListener(null);
			if (message.getValue("parent_id").equals("0") && !message.getValue("parent_id").equals(message.getValue("id")))
			{
    			// For a top-level row this resolves to the row's own id, which DirectMessaging
    			// receives as parentId: "42" in the example above.
    			String messageId = "";
    			messageId = message.getValue("id");
    			if (!message.getValue("parent_id").equals("0") || message.getValue("parent_id").equals(message.getValue("id")))
    			{
        			messageId = message.getValue("parent_id");
    			}
				listener2 = new PostMessageBubbleTouchListener(position, 0, messageId);
				vh.replyBubble.setOnTouchListener(listener2);
			}
		}
		// ThemeManager picks the row background from the position, and it is set on every bind.
		convertView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));
		return convertView;
	}

	/**
	 * MessageReplies registers this as the ListView's item click listener, but row taps have no
	 * effect. All actions come from the bubble touch listeners.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}

	/**
	 * Keeps a reference to the model's list and notifies the ListView so that visible rows are
	 * rebound from it.
	 */
	public void setItems(MessagesDataModel data)
	{
		messages = data.getMessages();
		notifyDataSetChanged();
	}

	private class ViewHolder
	{
		ThreadedImageView2 senderIcon;
        TextView body;
        TextView nickname;
        TextView created;
        public LinearLayout iconWrapper;
        public LinearLayout textWrapper;
        TextView postedBy;
        TextView replyBubble;
	}
	
	/**
	 * Opens the replies for the row at position, and rows without an id are ignored. The feed URL
	 * is built by ConfigurationManager from this device id and the message id. It is started with
	 * request code -1, which Android treats like startActivity, so no result comes back.
	 */
	private void showMessages(int position)
	{
		if (!(messages.get(position).getValue("id") == null))
		{
			Intent messageIntent = new Intent(context, MessageReplies.class);
		    String url = confMan.getMessagesGetUrl(deviceId, messages.get(position).getValue("id"));
		    messageIntent.putExtra("com.zalralor.application.deviceId", deviceId);
		    messageIntent.putExtra("com.zalralor.application.url", url);
		    messageIntent.putExtra("com.zalralor.application.title", "Replies");
		    ((Activity) context).startActivityForResult(messageIntent, -1);
		}
	}
	
	/**
	 * Opens DirectMessaging for the sender in the row's from_device_id and passes messageId as
	 * parentId.
	 */
	private void postMessages(int position, String messageId)
	{
		String userId = messages.get(position).getValue("from_device_id");
		String nickname = messages.get(position).getValue("nickname");
		Intent messageIntent = new Intent(context, DirectMessaging.class);
	    messageIntent.putExtra("com.zalralor.application.deviceId", deviceId);
	    messageIntent.putExtra("com.zalralor.application.userId", userId);
	    messageIntent.putExtra("com.zalralor.application.parentId", messageId);
	    
	    Activity a = (Activity) context;
	    a.startActivity(messageIntent);
	}

	/**
	 * Handles touches on the reply-count bubble. ACTION_DOWN shows the pressed bubble, ACTION_UP
	 * restores it and opens the row's replies, and ACTION_CANCEL only restores it. Returning true
	 * consumes every event, so the row underneath never receives the touch.
	 */
	private class MessageBubbleTouchListener implements View.OnTouchListener
	{
		/**
		 * Captured at bind time. A new listener is created on each bind, so it follows the row the
		 * view currently shows.
		 */
		private int position;
		/**
		 * Style index passed to ThemeManager.getBubble for the pressed and normal drawables;
		 * getView passes 1 here.
		 */
		private int type;
		public MessageBubbleTouchListener(int position, int type)
		{
			this.position = position;
			this.type = type;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			boolean moved = false;
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				view.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, true));
			else if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				// moves keep the pressed look
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				view.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, false));
				if(!moved)
					showMessages(position);
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL)
				view.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, false));
			return true;
		}
	}

	/**
	 * Uses the same press handling as MessageBubbleTouchListener, but ACTION_UP calls postMessages
	 * with the messageId fixed at bind time. getView creates it with type 0, the add-comment
	 * bubble style.
	 */
	private class PostMessageBubbleTouchListener implements View.OnTouchListener
	{
		private int position;
		private int type;
		private String messageId;
		public PostMessageBubbleTouchListener(int position, int type, String messageId)
		{
			this.position = position;
			this.type = type;
			this.messageId = messageId;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			boolean moved = false;
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				view.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, true));
			else if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				// moves keep the pressed look
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				view.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, false));
				if(!moved)
					postMessages(position, messageId);
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL)
				view.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, false));
			return true;
		}
	}
}
