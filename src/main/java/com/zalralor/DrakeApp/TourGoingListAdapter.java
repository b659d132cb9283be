/*
 * Binds each attending user to a row showing their nickname and a rounded 42×42 avatar; tapping
 * the avatar opens OnAvatarClickListener with that user's id. TourGoing passes in the list through
 * setItems.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.framework.MoroBaseListAdapter2;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;

public class TourGoingListAdapter extends MoroBaseListAdapter2 {

	public static final String TAG = TourGoingListAdapter.class.getName();

	public TourGoingListAdapter(Context context) {
		super(context);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is ignored, so the holder is only
		// attached as a tag and never read back.
		final ViewHolder holder = new ViewHolder();
		final DataRow row = (DataRow) items.get(position);

		final View rowView = mInflater.inflate(R.layout.tour_going_item_row, parent, false);

		holder.nickname = (TextView) rowView.findViewById(R.id.nickname);
		holder.avatar = (ThreadedImageView2) rowView.findViewById(R.id.avatar);

		holder.avatar.init(null, null, 42, 42);
		holder.avatar.setRoundedCorner(5f);

		rowView.setTag(holder);

		holder.nickname.setText(row.getValue("nickname"));
		holder.nickname.setTextColor(listTextColorTitle);
		holder.avatar.setImageUrl(row.getValue("profile_image"));

		// String.valueOf turns a missing id into the text "null" rather than passing null on.
		holder.avatar.setOnClickListener(new OnAvatarClickListener(context, String.valueOf(row.getValue("id"))));

		rowView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));

		return rowView;
	}

	/**
	 * Stores the caller's list reference itself and redraws the list.
	 */
	public void setItems(ArrayList<DataRow> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView nickname;
		ThreadedImageView2 avatar;
	}

}
