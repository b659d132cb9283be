package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalralor.framework.MoroBaseListAdapter2;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

/**
 * Rows of the Links feed. Tapping a row opens its url in another app.
 */
public class LinksListAdapter extends MoroBaseListAdapter2 {

	public static final String TAG = LinksListAdapter.class.getName();

	public LinksListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.links_item_row, parent, false);
		}
		TextView title = (TextView) rowView.findViewById(R.id.title);
		title.setText(items.get(position).getValue("title"));
		title.setTextColor(listTextColorTitle);
		// Links always lays its rows over the band's background image, so the rows are translucent.
		rowView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context, 170));
		return rowView;
	}

	public void setItems(ArrayList<DataRow> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String url = items.get(position).getValue("url");
		if (!Utils.isEmpty(url)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
		}
	}
}
