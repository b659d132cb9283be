/*
 * Binds DataRow entries to list rows with a view holder. A freshly inflated row has its child
 * views looked up and styled once, and a recycled row gets them back from its tag. Each bind fills
 * in nickname, points total, thumbnail URL and 1-based rank. It then picks the background from the
 * position, passing an extra 170 when the host TopUsersList shows a custom background image.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.framework.MoroBaseListAdapter2;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;

public class TopUsersListAdapter extends MoroBaseListAdapter2 {
	public static final String TAG = TopUsersListAdapter.class.getName();

	public TopUsersListAdapter(Context context) {
		super(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflates with attachToRoot false because the ListView attaches the returned row
			// itself.
			convertView = mInflater.inflate(R.layout.topusers_item_row, parent, false);
			holder = new ViewHolder();
			holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			holder.nickname.setTextColor(listTextColor);
			holder.position = (TextView) convertView.findViewById(R.id.position);
			holder.position.setTextColor(listTextColor);
			holder.total = (TextView) convertView.findViewById(R.id.total);
			holder.total.setTextColor(listTextColorInfo);
			// The typeface is loaded from assets again for every newly inflated row, but not for
			// recycled ones.
			holder.total.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(),"fonts/DroidSerif-Italic.ttf"));
			holder.thumb = (ThreadedImageView2) convertView.findViewById(R.id.thumb);
			holder.thumb.init(null,null,50,50);
			holder.thumb.setRoundedCorner(12.0F);
			convertView.setTag(holder);
		} else {
			// A recycled row keeps the holder stored by setTag above, so no view lookups repeat.
			holder = (ViewHolder) convertView.getTag();
		} 
		holder.nickname.setText(items.get(position).getValue("nickname"));
		// The total gets a space and the localized points word appended.
		holder.total.setText(items.get(position).getValue("total") + " " + context.getResources().getString(R.string.points));
		holder.thumb.setImageUrl(items.get(position).getValue("profile_image"));
		// Rank is position plus one, so the row at position 4 shows "5".
		Integer rank = position + 1;
		holder.position.setText(Integer.toString(rank.intValue()));
		// The cast requires the adapter's context to be a TopUsersList activity.
		boolean hasCustomBgImage = ((TopUsersList)context).hasCustomBackgroundImage();
		if (hasCustomBgImage) {
			convertView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context, 170));
		} else {
			convertView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));
		}
		return convertView;
	}

	/**
	 * Replaces the list reference and tells the ListView to rebind its visible rows.
	 */
	public void setItems (ArrayList<DataRow> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView nickname;
		TextView position;
		TextView total;
		ThreadedImageView2 thumb;
	}

}
