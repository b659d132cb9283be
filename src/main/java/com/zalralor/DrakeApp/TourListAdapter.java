/*
 * Renders the tour date rows for TourList: a date, the city with an optional state, the long date
 * with the show time, and an optional venue. Rows are recycled through convertView, and a
 * ViewHolder caches their views. The row background depends on whether TourList shows a custom
 * background image, so the context must be a TourList.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.framework.MoroBaseListAdapter2;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

/**
 * TourListAdapter.java A list adapter for tour dates.
 */

public class TourListAdapter extends MoroBaseListAdapter2 {

	public static final String TAG = TourListAdapter.class.getName();

	public TourListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		if (rowView == null) {
			rowView = mInflater.inflate(R.layout.tour_item_row, parent, false);
			holder = new ViewHolder();

			holder.date = (TextView) rowView.findViewById(R.id.date);
			holder.longDate = (TextView) rowView.findViewById(R.id.long_date);
			holder.location = (TextView) rowView.findViewById(R.id.location);
			holder.venue = (TextView) rowView.findViewById(R.id.venue);

			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		DataRow row = (DataRow) items.get(position);

		holder.date.setText(row.getValue("when"));

		holder.date.setTextColor(listTextColorTitle);

		// Example: city "Austin" with state "TX" gives "Austin, TX"; an empty state leaves just
		// "Austin".
		StringBuffer location = new StringBuffer(row.getValue("city"));
		String state = row.getValue("state");
		if (!Utils.isEmpty(state)) {
			location.append(", ").append(row.getValue("state"));
		}
		holder.location.setText(location.toString());
		holder.location.setTextColor(listTextColorTitle);

		// The long date and show time are joined with two spaces, for example "Friday" and "8 PM"
		// give "Friday  8 PM".
		StringBuffer longDateTime = new StringBuffer(row.getValue("longdate"));
		longDateTime.append("  ").append(row.getValue("showtime"));
		holder.longDate.setText(longDateTime.toString());
		holder.longDate.setTextColor(listTextColor);

		String venue = row.getValue("venue");
		// The venue is set back to VISIBLE explicitly because a recycled row may have been hidden
		// for an earlier item without a venue.
		if (!Utils.isEmpty(venue)) {
			holder.venue.setText(venue);
			holder.venue.setTextColor(listTextColor);
			holder.venue.setVisibility(View.VISIBLE);
		} else {
			holder.venue.setVisibility(View.GONE);
		}

		// The cast throws ClassCastException if this adapter is used by any activity other than
		// TourList.
		boolean hasCustomBgImage = ((TourList) context).hasCustomBackgroundImage();

		if (hasCustomBgImage) {
			// With a custom background image, the three-argument theme call with 170 is used
			// instead of the plain one.
			rowView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context, 170));
		} else {
			rowView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));
		}

		return rowView;
	}

	private class ViewHolder {
		TextView date;
		TextView location;
		TextView longDate;
		TextView venue;
	}

	/**
	 * Keeps the caller's list reference rather than copying it, then redraws the list.
	 */
	public void setTours(ArrayList<DataRow> items) {
		this.items = items;
		notifyDataSetChanged();
	}
}
