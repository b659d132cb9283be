package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalralor.framework.MoroBaseListAdapter2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;

/**
 * Row adapter for SearchResults. A tap opens the activity mapped from the row's controller with
 * the row's content_guid.
 */
public class SearchResultsAdapter extends MoroBaseListAdapter2 {
	public static final String TAG = SearchResultsAdapter.class.getName();

	public SearchResultsAdapter(Context context) {
		super(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;

		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.search_results_item_row, parent, false);
			holder = new ViewHolder();
			holder.body = (TextView) rowView.findViewById(R.id.body);
			holder.thumb = (ThreadedImageView2) rowView.findViewById(R.id.thumb);
			holder.thumb.init(null, null, 72, 72);
			holder.thumb.setRoundedCorner(10.0F);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		holder.thumb.setImageUrl(items.get(position).getValue("imgurl"));
		holder.body.setText(items.get(position).getValue("body"));
		holder.body.setTextColor(listTextColor);
		rowView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));

		return rowView;
	}

	public void setItems(ArrayList<DataRow> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// An unmapped controller names no class, and the tap does nothing.
		try {
			String activityName = ConfigurationManager.detailControllersToAndroidMap.get(items.get(position).getValue("controller"));
			Intent intent = new Intent(context, Class.forName(context.getPackageName() + "." + activityName));
			intent.putExtra("com.zalralor.application.guid", items.get(position).getValue("content_guid"));
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.logd(TAG, "Error starting activity from search: " + e.toString());
		}
	}

	private class ViewHolder {
		ThreadedImageView2 thumb;
		TextView body;
	}
}
