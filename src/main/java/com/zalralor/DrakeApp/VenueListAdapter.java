/*
 * Adapts a list of venue DataRows to rows that show the venue name and, when an image URL is
 * present, a remotely loaded icon. VenueList replaces the whole list through setVenues, and
 * getView reuses row views through a ViewHolder kept in each row's tag.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;

public class VenueListAdapter extends MoroBaseListAdapter {

	public static final String TAG = VenueListAdapter.class.getName();
	
	private ArrayList<DataRow> venues = new ArrayList<DataRow>();
	private LayoutInflater mInflater;
	private Context context;
	
	
    public VenueListAdapter(Context context) {
    	super(context);
    	this.context = context;
        this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	
	public int getCount() {
		return venues.size();
	}

	
	public Object getItem(int position) {
		// Returns null for positions past the end instead of throwing.
		return venues.size() > position ? venues.get(position) : null;
	}

	
	public long getItemId(int position) {
		return position;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		// Both wrappers are made visible only at inflation; each later bind switches the icon
		// parts on or off.
		if (convertView == null) {
            convertView = (RelativeLayout) mInflater.inflate(R.layout.venues_item_row, parent, false);
            
            holder = new ViewHolder();
            
        	holder.textWrapper = (LinearLayout) convertView.findViewById(R.id.textWrapper);
            holder.textWrapper.setVisibility(View.VISIBLE);
            
            holder.name = (TextView) convertView.findViewById(R.id.name);
            
            holder.iconWrapper = (LinearLayout) convertView.findViewById(R.id.iconWrapper);
            holder.iconWrapper.setVisibility(View.VISIBLE);
            
            holder.icon = (ThreadedImageView) convertView.findViewById(R.id.icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		
		DataRow dataRow = venues.get(position);
		holder.name.setText(dataRow.getValue("name"));
		holder.name.setTextColor(listTextColorTitle);
		// A null, empty or whitespace-only image hides both the icon and its wrapper; for example,
		// "  " trims to length 0.
		if (dataRow.getValue("image") != null && dataRow.getValue("image").trim().length()>0) {
			// a recycled row may have had its icon hidden
			holder.iconWrapper.setVisibility(View.VISIBLE);
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageUrl(dataRow.getValue("image"));
		} else {
			holder.icon.setVisibility(View.GONE);
			holder.iconWrapper.setVisibility(View.GONE);
		}

		convertView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));

		return convertView;
	}
	
	
	// call this method from the list when you want to update the listview's content
	public void setVenues(ArrayList<DataRow> items) {
		// Stores the caller's list by reference, so VenueList and this adapter read the same
		// object.
		venues = items;
		notifyDataSetChanged();
	}
	

	private class ViewHolder {
		TextView name;
		ThreadedImageView icon;
		public LinearLayout iconWrapper;
		public LinearLayout textWrapper;
	}
	
}
