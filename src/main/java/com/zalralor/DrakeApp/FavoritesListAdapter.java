/*
 * Renders each favorite as a rounded thumbnail with body text, reusing inflated rows through a
 * ViewHolder stored in the view tag. FavoritesList supplies the rows through setItems. The adapter
 * also asks FavoritesList, for each row, whether its background image is visible, and that decides
 * which row background is used.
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

public class FavoritesListAdapter extends MoroBaseListAdapter2 {
    public static final String TAG=FavoritesListAdapter.class.getName();

	public FavoritesListAdapter(Context context) {
		super(context);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;

        // reuse views
        if (rowView == null) {
            // Inflation and holder setup happen only when no recycled view is offered.
            rowView = mInflater.inflate(R.layout.favorites_item_row, parent, false);

            holder = new ViewHolder();
            holder.body=(TextView)rowView.findViewById(R.id.body);
            
            holder.thumb=(ThreadedImageView2)rowView.findViewById(R.id.thumb);
            holder.thumb.init(null, null, 72, 72);
            holder.thumb.setRoundedCorner(10.0F);
            rowView.setTag(holder);
        }
        else {
            holder = (ViewHolder) rowView.getTag();
        }

        // The image and text are set on every call, because a recycled row still holds the
        // previous row's content.
        holder.thumb.setImageUrl(items.get(position).getValue("imgurl"));
        
        holder.body.setText(items.get(position).getValue("body"));
        holder.body.setTextColor(listTextColor);

        //Change the row appearance depending on whether there is a custom background added to the list
        boolean hasCustomBgImage=((FavoritesList)context).hasCustomBackgroundImage();
        if (hasCustomBgImage) {
        	rowView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context, 170));	
        } else {
        	rowView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));
        }                

        return rowView;
	}
	
	/*
	 * Sets data items for adapter
	 */
	public void setItems(ArrayList<DataRow> items) {
		// The list is stored as given, so the adapter and the activity share one list, and
		// removals the activity makes appear after the next notify.
		this.items=items;
		notifyDataSetChanged();
	}
	
	private class ViewHolder {
		ThreadedImageView2 thumb;
		TextView body;
	}

}
