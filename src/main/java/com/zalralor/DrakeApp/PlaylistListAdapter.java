/*
 * Adapts a Hashtable of playlist groups to list rows, each showing a title and a rounded
 * thumbnail. setItems copies the table's keys into an array so that list positions map to keys.
 * getView, getItem and onItemClick all index that array. A row click starts VideosList and passes
 * the clicked key as the group ID.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalralor.framework.MoroBaseListAdapter2;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView2;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class PlaylistListAdapter extends MoroBaseListAdapter2 implements AdapterView.OnItemClickListener {
	
	public static final String TAG = PlaylistListAdapter.class.getName();
	
	private Hashtable<String, DataRow> playlist;	
	/**
	 * Index from position to key, in the Hashtable's iteration order, which is not sorted; it is
	 * rebuilt on each setItems call.
	 */
	private String[] keys;
	
	
	public PlaylistListAdapter(Context context) {
		super(context);
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Rows are inflated and styled once and then reused through the ViewHolder tag; only the
		// title and image are rebound on each call.
		if (convertView == null) {			
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.playlist_item_row, parent, false);							
			holder.title = (TextView)convertView.findViewById(R.id.title);
			holder.title.setTextColor(listTextColorTitle);
			holder.avatar = (ThreadedImageView2) convertView.findViewById(R.id.avatar);
			holder.avatar.setRoundedCorner(7f);
			holder.avatar.init(null, null, 112, 84);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(playlist.get(keys[position]).getValue("playlist_title"));
		holder.avatar.setImageUrl(playlist.get(keys[position]).getValue("thumbnail"));;
		if (position == 0) {
			holder.avatar.setImageUrl(playlist.get(keys[position]).getValue("thumbnail"));
		}
		convertView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));

		return convertView;
	}



	public Object getItem(int position) {
		Object o = null;
		// Returns null instead of throwing when no items are set or the position is out of range.
		try {
			o = playlist.get(keys[position]);
		} catch (Exception e) {}
		return o;
	}


	@Override
	public int getCount() {
		int i = 0;
		// Returns 0 before setItems has run, because playlist is still null and the exception is
		// swallowed.
		try {
			i = playlist.size();
		} catch (Exception e) {}
		return i;
	}


	public void setItems(Hashtable<String, DataRow> items) {
		try {
			playlist = items;
			// Sized to the table, then filled in keySet order; for example, a table with two
			// groups yields a two-element array in whatever order the iterator gives.
			keys = new String[items.size()];
			Set<String> keySet = items.keySet();
			Iterator<String> itr = keySet.iterator();
			String k;
			int counter = 0;
			while (itr.hasNext()) {
				k = itr.next();
				keys[counter] = k;
				counter++;
			}
			// Makes the list re-query getCount and getView with the new data.
			notifyDataSetChanged();
		} catch (Exception e) {}
	}
	
	
	private class ViewHolder {
		public TextView title;
		public ThreadedImageView2 avatar;		
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(context, VideosList.class);
		// Passes the group key at the clicked position to VideosList under this extra name.
		intent.putExtra("com.zalralor.application.groupId", keys[position]);
		context.startActivity(intent);	
	}
	
}
