/*
 * Renders grouped DataRow items in an expandable list. setItems supplies an ordered list of group
 * keys and a table mapping each key to its rows, and every view callback finds a row by group key
 * and then by child index. Each child row shows a thumbnail, a title and a comment bubble.
 * Touching the bubble switches it between its pressed and normal drawables, and a release that
 * stayed inside the bubble opens UstreamPreview with the row's keys and values as extras. setItems
 * must run before child views are requested, because getChildView reads both collections
 * unguarded, while the count and group accessors swallow failures and fall back to zero or null.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;
import java.util.Hashtable;

public class UstreamListAdapter extends MoroBaseExpandableListAdapter {

	public static final String TAG = UstreamListAdapter.class.getName();
	
    /**
     * Group keys in display order; each key indexes items, whose list holds that group's children
     * in child-position order. Both stay null until setItems is called.
     */
    private ArrayList<String> groups;
    private Hashtable<String, ArrayList<DataRow>> items;

    private Context context;
    private LayoutInflater mInflater;
    private ConfigurationManager confMan;

    
    public UstreamListAdapter(Context context) {
    	super(context);
    	this.context = context;
		this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.confMan = ConfigurationManager.getConfig(context);
    }
    
    
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    	
    	View rowView = convertView;
	    
    	ViewHolder holder;

	    // Only a newly inflated row creates its holder and sets the avatar's child image. A
	    // recycled row reuses the holder stored in its tag and hides that child image again.
	    if (rowView == null) {
	    	rowView = mInflater.inflate(R.layout.ustream_item_row, parent, false);
	        
	        holder = new ViewHolder();
	        
	        holder.commentBodyTxt = (TextView) rowView.findViewById(R.id.comment_body);
	        holder.avatar = (ThreadedImageView2) rowView.findViewById(R.id.comment_avatar);
			holder.avatar.init(null, null, 100, 84);
			holder.avatar.setChildImage(R.drawable.blackplaycircle);
			holder.replyBubble = (TextView) rowView.findViewById(R.id.comment_reply_bubble);
	        
	        rowView.setTag(holder);
	        
	    } else {
	        holder = (ViewHolder) rowView.getTag();
	        holder.avatar.setChildImageVisible(View.INVISIBLE);
	   }
	    
	    
	    // This lookup is unguarded, unlike getChildrenCount: it needs setItems to have run, the
	    // group key to be present in items, and both positions to be in range.
	    DataRow row = items.get(groups.get(groupPosition)).get(childPosition);
	    
	    holder.avatar.setRoundedCorner(7.0F);
	    holder.avatar.setImageUrl(row.getValue("thumbnail"));
	    if(childPosition == 0){
	    	holder.avatar.setImageUrl(row.getValue("thumbnail"));
	    }
	    holder.replyBubble.setTextColor(ThemeManager.getButtonTextColor(confMan));
	    // A non-empty total_comments puts the count on the comment bubble with touch type 1;
	    // otherwise the bubble shows "+" with type 0. Rows are recycled, so both branches reset
	    // the background, the text and the listener.
	    String val = row.getValue("total_comments");
	    if (!Utils.isEmpty(val)) {	    
	    	holder.replyBubble.setBackgroundDrawable(bubbleNumComments);
	    	holder.replyBubble.setText(row.getValue("total_comments"));
	    	holder.replyBubble.setOnTouchListener(new OnBubbleTouchListener(groupPosition, childPosition, 1));
	    } else {
	    	holder.replyBubble.setBackgroundDrawable(bubbleAddComment);
	    	holder.replyBubble.setText("+");
	    	holder.replyBubble.setOnTouchListener(new OnBubbleTouchListener(groupPosition, childPosition, 0));
	    }
	    holder.commentBodyTxt.setTextColor(listTextColor);
	    holder.commentBodyTxt.setText(row.getValue("title"));
	    
	    // The background state list is derived from childPosition by ThemeManager, so a row's look
	    // follows its position and not its content.
	    rowView.setBackgroundDrawable(ThemeManager.getListColorStates(childPosition, context));
	    
        return rowView;
    }
	
	
	/* *************************************************************
	 * ExpandableListAdapter implemented methods 
	 ***************************************************************/
	
	public Object getChild(int groupPosition, int childPosition) {
		Object o = null;
		try {
			o = items.get(groups.get(groupPosition));
		} catch (Exception e) {}
		return o;
	}

	
	/**
	 * A child id is its position within its group, so two children in different groups can share
	 * an id.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	
	/**
	 * Returns 0 when the collections are unset, the key is missing or the position is out of
	 * range, because every exception is swallowed.
	 */
	public int getChildrenCount(int groupPosition) {
		int i = 0;
		try {
			i = items.get(groups.get(groupPosition)).size();
		} catch (Exception e) {}
		return i;
	}

	
	public Object getGroup(int groupPosition) {
		Object o = null;
		try {
			o = groups.get(groupPosition);
		} catch (Exception e) {}
		return o;
	}

	
	/**
	 * Returns 0 before setItems has supplied a group list.
	 */
	public int getGroupCount() {
		int i = 0;
		try {
			i = groups.size();
		} catch (Exception e) {}
		return i;
	}


	public long getGroupId(int groupPosition) {
		return groupPosition;
	}


	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
	    
		View rowView = convertView;
	    
	    // The group background is set only when a row is inflated; recycled group rows keep it.
	    if (rowView == null) {
	        rowView = mInflater.inflate(R.layout.expandable_list_group_item_row, parent, false);
	        rowView.setBackgroundDrawable(listGroupBackground);
	    }
	    
	    TextView title = (TextView) rowView.findViewById(R.id.title);
	    title.setTextColor(listGroupTextColor);
		title.setText(groups.get(groupPosition));
		// This call runs after the first colour call and overrides it, so group titles show the
		// configured body text colour.
		title.setTextColor(ThemeManager.getListTextColorBody(confMan));
	    
	    return rowView;
	}


	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	
	public boolean hasStableIds() {
		return true;
	}


	/* *************************************************************
	 * Custom methods and classes
	 ***************************************************************/
	
    public void setItems(ArrayList<String> groups, Hashtable<String, ArrayList<DataRow>> items) {
    	// Keeps both collections by reference without copying them and then redraws, so the
    	// caller's objects are the adapter's data from here on.
    	this.items = items;
	    this.groups = groups;
	    notifyDataSetChanged();
	}
	
	
    /**
     * Keeps the row position captured when the row was bound, and the bubble type that
     * ThemeManager.getBubble uses to pick the pressed and normal drawables.
     */
    private class OnBubbleTouchListener implements View.OnTouchListener {
		
		private int groupPosition;
		private int childPosition;
		private int type;
		private boolean isMoving = false;
		
		public OnBubbleTouchListener(int groupPosition, int childPosition, int type) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
			this.type = type;
		}

		public boolean onTouch(View v, MotionEvent event) {
			// DOWN clears the moved flag and shows the pressed drawable. UP and CANCEL restore the
			// normal drawable, and only an UP with no earlier exit from the bounds opens the
			// preview. Returning true consumes the gesture, so the later events of the same touch
			// come to this listener.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isMoving = false;
				v.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, true));
			} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
				// Only a finger that leaves the bubble cancels the tap.
				isMoving = isMoving || event.getX() < 0 || event.getY() < 0 || event.getX() > v.getWidth() || event.getY() > v.getHeight();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {            	
				v.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, false));

			    if(!isMoving){
			    	// Any failure while opening the preview, such as a position that no longer
			    	// exists after setItems, is ignored and no feedback is shown.
			    	try {
			    		openPreview(false);
					} catch (Exception e) {}
			    }
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundDrawable(ThemeManager.getBubble(type, confMan, false));
			}
			return true;
		}

		
		/**
		 * The only caller passes false, so the preview never starts comment posting automatically.
		 * Keys and values travel as two parallel lists that UstreamPreview turns back into a
		 * DataRow.
		 */
		public void openPreview(boolean startCommentPosting) {
			
			DataRow row = items.get(groups.get(groupPosition)).get(childPosition);

			Intent i = new Intent(context, UstreamPreview.class);
			i.putExtra("com.zalralor.application.commentType", "Ustream");
			i.putExtra("com.zalralor.application.guid", row.getValue("guid"));
			i.putExtra("com.zalralor.application.id", row.getValue("ustream_id"));
            i.putExtra("com.zalralor.application.autostartCommentPosting", startCommentPosting);
			i.putStringArrayListExtra("com.zalralor.application.itemKeys", row.getArrayListKeys());
			i.putStringArrayListExtra("com.zalralor.application.itemValues", row.getArrayListValues());
			context.startActivity(i);
		}
		
	}
    
    
    /**
     * Cached subviews of one child row, stored as that row's tag so that findViewById runs only
     * once per inflated row.
     */
    private class ViewHolder {
        public ThreadedImageView2 avatar;
        public TextView replyBubble;
        public TextView commentBodyTxt;
    }
	
}
