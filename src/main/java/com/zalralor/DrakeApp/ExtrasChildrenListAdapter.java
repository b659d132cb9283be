package com.zalralor.DrakeApp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.helpers.ThemeManager;

import java.util.Hashtable;

/**
 * The children of one extra, one title per row. Items, count and setItems come from
 * ItemsInfoListAdapter; ExtrasChildrenList handles the taps itself.
 */
public class ExtrasChildrenListAdapter extends ItemsInfoListAdapter {

	public static final String TAG = ExtrasChildrenListAdapter.class.getName();

	private Context context;
	private LayoutInflater mInflater;

	public ExtrasChildrenListAdapter(Context context) {
		super(context);
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.extras_children_item_row, parent, false);
		}
		Hashtable<String, String> child = (Hashtable<String, String>) getItem(position);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(child.get("title"));
		title.setTextColor(listTextColor);
		convertView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));
		return convertView;
	}
}
