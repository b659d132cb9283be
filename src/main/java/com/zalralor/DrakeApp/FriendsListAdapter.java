/*
 * Supplies the rows of the friends list from a FriendsDataModel and tracks which rows are marked
 * for deletion. getView builds each row from a DataRow's nickname, profile_image and device_id
 * values, and shows a checkbox only in edit mode; checkbox changes add or remove the row in the
 * deletes list that FriendsList reads and clears. Tapping a row opens UserProfile only for rows
 * that have a device_id.
 */
package com.zalralor.DrakeApp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.framework.MoroBaseListAdapter2;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.FriendsDataModel;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;
import java.util.List;

public class FriendsListAdapter extends MoroBaseListAdapter2 {

	public static final String TAG = FriendsListAdapter.class.getName();

	private boolean editMode = false;
	private boolean selectAllMode = false;
	/**
	 * Rows picked for deletion, handed out by reference through getDeletes; the checkbox listener
	 * adds a row only when it is not already contained.
	 */
	private List<DataRow> deletes = new ArrayList<DataRow>();

	public FriendsListAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row, so no listener or checked state carries over from an
		// earlier position.
		final View v = mInflater.inflate(R.layout.friends_list_row, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.nickname = (TextView) v.findViewById(R.id.nickname);
		holder.select = (CheckBox) v.findViewById(R.id.friend_checkbox);
		holder.profileIcon = (ThreadedImageView2) v.findViewById(R.id.profile_icon);
		holder.profileIcon.init(null, null, 48, 48);
		v.setTag(holder);
		
		final DataRow row = items.get(position);
		String val = row.getValue("nickname");
		holder.nickname.setText(val);
		holder.nickname.setTextColor(listTextColorTitle);
		
		//initialize from the pending deletions every time
		holder.select.setChecked(deletes.contains(row));
		
		// deal with editmode now
		if(editMode) {
			holder.select.setVisibility(View.VISIBLE);
		} else {
			holder.select.setVisibility(View.GONE);
		}
		
		// Attached after the checked state is set, so setting the initial state does not fire it;
		// from then on it keeps deletes in step with the user's clicks.
		final CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked && !deletes.contains(row))
					deletes.add(row);
				else if (!isChecked && deletes.contains(row))
					deletes.remove(row);
			}
		};
		
		holder.select.setOnCheckedChangeListener(listener);

		val = row.getValue("profile_image");
		// Rows without an image hide the icon entirely.
		if (!Utils.isEmpty(val)) {
			holder.profileIcon.setRoundedCorner(7f);
			holder.profileIcon.setImageUrl(val);
		} else {
			holder.profileIcon.setVisibility(View.GONE);
		}

		//If this user has a device ID, show the little right arrow
        if (row.getValue("device_id") != null) {
            ImageView profileArrow = (ImageView) v.findViewById(R.id.link_arrow);
            profileArrow.setVisibility(View.VISIBLE);
        }
        
        v.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));
        return v;
	}
	
	public boolean isEditMode() {
		return editMode;
	}
	
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}
	
	public boolean isSelectAllMode() {
		return selectAllMode;
	}
	
	/**
	 * Turning select-all on replaces deletes with every current item; turning it off leaves
	 * deletes unchanged, and the caller must redraw.
	 */
	public void setSelectAllMode(boolean selectAll) {
		this.selectAllMode = selectAll;
		if(selectAll){
			deletes.clear();
			deletes.addAll(items);
		}
	}
	
	/**
	 * Clears all selections and redraws so every checkbox shows as unchecked.
	 */
	public void setSelectNone() {
		this.selectAllMode = false;
		deletes.clear();
		notifyDataSetChanged();
	}
	
	private class ViewHolder{
		TextView nickname;
		CheckBox select;
		ThreadedImageView2 profileIcon;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long itemId) {
		showPreview(position);
	}
	
	public void setItems(FriendsDataModel data){
		items = data.getFriends();
		this.notifyDataSetChanged();
	}
	
	public List<DataRow> getDeletes(){
		return deletes;
	}
	
	/**
	 * Opens UserProfile only for a row with a device_id, passing all of the row's keys and values
	 * as parallel lists plus device_id as userId. The context must be an Activity, because it is
	 * cast to one to call startActivity.
	 */
	private void showPreview(int position) {
		
		// get the information for this DataRow object
        DataRow item = items.get(position);
        
        //If this user has a device ID, open their profile
        if (item.getValue("device_id") != null) {
        	Intent intent = new Intent(context, UserProfile.class);
            
            ArrayList<String> keys = item.getArrayListKeys();
            ArrayList<String> vals = item.getArrayListValues();
            
            intent.putExtra("com.zalralor.application.keys", keys);
            intent.putExtra("com.zalralor.application.vals", vals);
            intent.putExtra("com.zalralor.application.userId", item.getValue("device_id"));
            Activity activity = (Activity) context;
            activity.startActivity(intent);
        }
        
    }
	
}
