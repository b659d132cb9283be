/*
 * Binds category rows to a row layout with a name and an optional 48x48 rounded thumbnail, reusing
 * inflated rows through a ViewHolder. Row backgrounds come from the configured odd and even list
 * colours. The first row gets rounded top corners, the last row gets rounded bottom corners, and
 * the rest get ThemeManager's per-position colour states. An alpha-170 variant is used when the
 * hosting Categories shows a custom background. setItems swaps in the list that the activity
 * builds and triggers a redraw.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.framework.MoroBaseListAdapter2;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;

public class CategoriesListAdapter extends MoroBaseListAdapter2 {
	public static final String TAG = CategoriesListAdapter.class.getName();

	public CategoriesListAdapter(Context context) {
		super(context);
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		if (rowView == null) {
			holder = new ViewHolder();
			// Setup happens only for freshly inflated rows; the image's init and rounded corners
			// carry over to every later reuse of the row.
			rowView = mInflater.inflate(R.layout.categories_item_row, parent, false);
			holder.name = (TextView) rowView.findViewById(R.id.name);
			holder.image = (ThreadedImageView2) rowView.findViewById(R.id.comment_avatar);
			holder.image.init(null, null, 48, 48); 
			holder.image.setRoundedCorner(7f); 
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		holder.name.setText(items.get(position).getValue("name"));
		holder.name.setTextColor(listTextColor);
		
		// Visibility is set in both branches because a reused row may still have its image hidden
		// or shown from its previous item.
		if (items.get(position).getValue("row_image") != null && items.get(position).getValue("row_image").length() > 0) {
			holder.image.setVisibility(View.VISIBLE);
			holder.image.setImageUrl(items.get(position).getValue("row_image"));
		} else {
			holder.image.setVisibility(View.GONE);
		}

		int odd = confMan.getListColorOdd();
		int even = confMan.getListColorEven();
		
		// This cast requires the adapter's context to be a Categories activity.
		boolean hasCustomBgImage = ((Categories)context).hasCustomBackgroundImage();
		
		if (hasCustomBgImage) {
			// Alpha 170 lets the custom background show through. The radii arrays differ only in
			// which half is 7f: the leading four here and the trailing four for the last row,
			// which in GradientDrawable corner order are the top and bottom corners.
			GradientDrawable firstRowBgAlpha = ThemeManager.getBackgroundColorDrawableWithRoundCorners(odd, odd, new float[]{7f, 7f, 7f, 7f, 0f, 0f, 0f, 0f}, even, 1, 170);
			GradientDrawable lastRowBgAlpha = ThemeManager.getBackgroundColorDrawableWithRoundCorners(odd, odd, new float[]{0f, 0f, 0f, 0f, 7f, 7f, 7f, 7f}, even, 1, 170);
			// In a one-row list, position 0 is matched first, so the only row gets just the
			// rounded top corners.
			if (position == 0) {
				rowView.setBackgroundDrawable(firstRowBgAlpha);
			} else if (position == getCount()-1) {
				rowView.setBackgroundDrawable(lastRowBgAlpha);
			} else {
				rowView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context, 170));
			}
		} else {
			GradientDrawable firstRowBgAlpha = ThemeManager.getBackgroundColorDrawableWithRoundCorners(odd, odd, new float[]{7f, 7f, 7f, 7f, 0f, 0f, 0f, 0f}, even, 1);
			GradientDrawable lastRowBgAlpha = ThemeManager.getBackgroundColorDrawableWithRoundCorners(odd, odd, new float[]{0f, 0f, 0f, 0f, 7f, 7f, 7f, 7f}, even, 1);
			if (position == 0) {
				rowView.setBackgroundDrawable(firstRowBgAlpha);
			} else if (position == getCount()-1) {
				rowView.setBackgroundDrawable(lastRowBgAlpha);
			} else {
				rowView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));
			}
		}
		
		return rowView;
	}
	/** ViewHolder for the list */
	private class ViewHolder {
		TextView name;
		ThreadedImageView2 image;
	}
	
	/**
	 * Keeps a reference to the given list and tells the ListView to rebind its rows.
	 */
	public void setItems(ArrayList<DataRow> items) {
		this.items = items;
		notifyDataSetChanged();
	}
}
