/*
 * List adapter for the invite rows: each row shows a checkbox, a rounded profile picture when the
 * row has a "pic" value, and the nickname. Checkbox changes add or remove the row in adds, the
 * selection that FriendsInviteList reads in submit and clears after success. setSelectAllMode and
 * setItems replace the selection and the rows.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalralor.framework.MoroBaseListAdapter2;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;
import java.util.List;

public class FriendsInviteListAdapter extends MoroBaseListAdapter2 {
	
	public final static String TAG = FriendsInviteListAdapter.class.getName();
	
	/**
	 * Only stored and reported by isSelectAllMode; setting it true fills adds.
	 */
	private boolean selectAllMode = false;
	private List<DataRow> adds = new ArrayList<DataRow>();
	private Intent listIntent;
	
	public FriendsInviteListAdapter(Context context, Intent listIntent) {
		super(context);
		this.listIntent = listIntent;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Inflates a new row view on every call and tags a fresh ViewHolder on it.
		View v = mInflater.inflate(R.layout.friends_list_row, parent, false);
		ViewHolder holder = new ViewHolder();
		
		holder.nickname = (TextView)v.findViewById(R.id.nickname);
		holder.select = (CheckBox)v.findViewById(R.id.friend_checkbox);
		holder.profileIcon = (ThreadedImageView2)v.findViewById(R.id.profile_icon);
		holder.profileIcon.init(null, null, 48, 48);
		
		v.setTag(holder);
		
		final DataRow row = items.get(position);
		
		// The checked state comes from adds, so select-all and clears show on the next redraw.
		holder.select.setChecked(adds.contains(row));
		holder.select.setVisibility(View.VISIBLE);
		holder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The contains checks keep adds free of duplicates when the listener fires for a
				// state already recorded.
				if (isChecked && !adds.contains(row)) {
					adds.add(row);
				} else if (!isChecked && adds.contains(row)) {
					adds.remove(row);
				}
			}
		});
		
		String val = row.getValue("pic");
		if (!Utils.isEmpty(val)) {
			holder.profileIcon.setRoundedCorner(7.0f);
			holder.profileIcon.setImageUrl(val);
		} else {
			holder.profileIcon.setVisibility(View.GONE);
		}
		
		val = row.getValue("nickname");
		if (Utils.isEmpty(val)) {
			val = row.getValue("nickname");
		}
		
		holder.nickname.setText(val);
		holder.nickname.setTextColor(listTextColorTitle);
		
		v.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));
		
		return v;
	}

	/**
	 * Tapping a row opens FriendsInvite, passing on the title extra from the intent this list was
	 * started with.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(context, FriendsInvite.class);
		intent.putExtra("com.zalralor.application.title", listIntent.getExtras().getString("com.zalralor.application.title"));
		context.startActivity(intent);
	}

	private class ViewHolder {
		TextView nickname;
		CheckBox select;
		ThreadedImageView2 profileIcon;
	}

	public boolean isSelectAllMode() {
		return selectAllMode;
	}

	/**
	 * Fills adds from the items currently held, so it must run while items holds the rows to
	 * select.
	 */
	public void setSelectAllMode(boolean selectAllMode) {
		this.selectAllMode = selectAllMode;
		if (selectAllMode) {
			adds.clear();
			adds.addAll(items);
		}
	}

	public List<DataRow> getAdds() {
		return adds;
	}

	/**
	 * Copies the rows into the adapter's own list instead of keeping the caller's list, then
	 * redraws.
	 */
	public void setItems(ArrayList<DataRow> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	
}
