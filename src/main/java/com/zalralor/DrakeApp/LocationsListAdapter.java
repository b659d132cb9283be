/*
 * Adapts a list of location DataRows to ListView rows and opens a preview screen when a row is
 * tapped. setItems swaps in the model's list and refreshes the view. getView builds each row from
 * the name, a compact address block and an optional icon, and picks the row background according
 * to whether the hosting LocationsList shows a custom background image. The context passed in must
 * be that LocationsList activity, as getView and showPreview cast it.
 */
package com.zalralor.DrakeApp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.LocationsDataModel;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;

public class LocationsListAdapter extends MoroBaseListAdapter implements AdapterView.OnItemClickListener {
	
	public final static String TAG = LocationsListAdapter.class.getName();
    private LayoutInflater mInflater;
    private Context context;
    private ArrayList<DataRow> locations	= new ArrayList<DataRow>();
    
    public LocationsListAdapter(Context context) {
    	super(context);
        this.context 	= context;
        mInflater		= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * If setItems stored a null list, size() throws and the caught exception leaves the count at
     * 0.
     */
    public int getCount() {
        int size = 0;
    	try {
    		size = locations.size();
    	} catch ( Exception e ) {	}
    	return size;
    }

    /**
     * An out-of-range position, or a null list, returns null instead of throwing.
     */
    public Object getItem(int position) {
    	Object item = null;
    	try {
    		item = locations.get(position);
    	} catch ( Exception e ) {	}
        return item;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	
        ViewHolder holder = new ViewHolder();
        
    	// A fresh row is inflated on every call, so each row's views and holder are set up from
    	// scratch.
    	convertView = mInflater.inflate(R.layout.locations_item_row, parent, false);
    	holder.locationTitle 			= (TextView) convertView.findViewById(R.id.location_title);
    	holder.locationBody 			= (TextView) convertView.findViewById(R.id.location_body);
    	holder.locationIcon 			= (ThreadedImageView2) convertView.findViewById(R.id.location_icon);
    	holder.locationIcon.init			(null, null, 55, 55);
    	holder.locationIcon.setRoundedCorner(7f);
    	holder.textWrapper				= (LinearLayout) convertView.findViewById(R.id.textWrapper);
    	
    	holder.textWrapper.setVisibility(View.VISIBLE);
    	
    	convertView.setTag(holder);
    	
    	final DataRow dataRow = (DataRow)locations.get(position);

    	holder.locationTitle.setText(dataRow.getValue("name"));
    	holder.locationTitle.setTextColor(listTextColorTitle);
    	
    	// Example: address "1 Elm St ", city "Ames", state "IA" and postal code "50010" give "1
    	// Elm St\nAmes, IA  50010". With no state the postal code follows the city directly.
    	StringBuffer locationBody = new StringBuffer(dataRow.getValue("address").trim()).append("\n");
    	locationBody.append(dataRow.getValue("city"));
    	String state = dataRow.getValue("state");
    	
    	if (!Utils.isEmpty(state)) {
    		locationBody.append(", ").append(state).append("  ");
    	}
    	locationBody.append(dataRow.getValue("postal_code"));
    	
    	holder.locationBody.setText(locationBody.toString());
    	holder.locationBody.setTextColor(listTextColorInfo);

    	String val = dataRow.getValue("icon_imgurl");
    	// The icon's left padding appears only with an icon; without one the text sits flush left.
    	if (!Utils.isEmpty(val)) {
    		holder.locationIcon.setVisibility(View.VISIBLE);
        	holder.locationIcon.setImageUrl(dataRow.getValue("icon_imgurl"));
        	holder.textWrapper.setPadding(15, 0, 0, 0);
        	
    	} else {
    		holder.locationIcon.setVisibility(View.GONE);
        	holder.textWrapper.setPadding(0, 0, 0, 0);
    	}
    	  	
    	// Casts the adapter's context, so the adapter works only when created by a LocationsList.
    	final boolean hasCustomBgImage = ((LocationsList)context).hasCustomBackgroundImage();
    	if (hasCustomBgImage)
    		convertView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context, 170));
    	else
    		convertView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));
        return convertView;
    }

	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		showPreview(position);
	}


	public void setItems(LocationsDataModel locationsDataModel) {
		// The model's list is stored, not copied, and notifyDataSetChanged makes the ListView ask
		// for rows again.
		locations = locationsDataModel.getLocations();
		notifyDataSetChanged();
	}


	/**
	 * Rows without an id do nothing when tapped. A negative request code means no result comes
	 * back, so this behaves like a plain start of LocationsPreview.
	 */
	public void showPreview(int position) {
		String id = locations.get(position).getValue("id");
		if (!Utils.isEmpty(id)) {
			Intent i = new Intent(context, LocationsPreview.class);
			i.putExtra("com.zalralor.application.id", id);
			((Activity)context).startActivityForResult(i, -1);
		}
	}


    private class ViewHolder {
    	TextView locationBody;
    	ThreadedImageView2 locationIcon;
    	TextView locationTitle;
    	LinearLayout textWrapper;
    }

}
