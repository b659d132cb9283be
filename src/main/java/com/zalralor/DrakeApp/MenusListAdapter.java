/*
 * Binds menu section rows, each a title plus an optional subtitle, for MenusList, and opens a
 * MenusSectionPreview when a row is tapped. setItems replaces the inherited items list with the
 * model's sections and refreshes the list. getView inflates and styles a row only once, caches its
 * views in a ViewHolder tag, and rebinds the text on every call. Row transparency comes from
 * MenusList.hasCustomBackgroundImage, so the adapter's context must be a MenusList.
 */
package com.zalralor.DrakeApp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.framework.MoroBaseListAdapter2;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.MenusSectionDataModel;

import java.util.ArrayList;

public class MenusListAdapter extends MoroBaseListAdapter2 {
    
    public static final String TAG = MenusListAdapter.class.getName();
	
	public MenusListAdapter(Context context) {
		super(context);
	}
	
	/**
	 * Replaces the whole list rather than appending; notifyDataSetChanged makes the ListView
	 * redraw with the new rows.
	 */
	public void setItems (MenusSectionDataModel menusSectionDataModel) {
		items = menusSectionDataModel.getSections();
		notifyDataSetChanged();
	}

	private class ViewHolder {
		LinearLayout textWrapper;
		TextView title;
		TextView subtitle;
	}
	
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder;

		// Styling happens only when a row is inflated; recycled rows keep the background chosen at
		// that time.
		if (rowView == null) {			
			rowView = mInflater.inflate(R.layout.menus_list_row,
					parent, false);
			
			viewHolder = new ViewHolder();
			
			LayerDrawable rounded = ThemeManager.getRoundedBackgroundGlossy(confMan, confMan.getNavigationTabColor(), null, 5);
			boolean hasCustomBgImage = ((MenusList)context).hasCustomBackgroundImage();
			if(hasCustomBgImage) {
				// An alpha of 100 out of 255 makes the row about 39% opaque, so the custom
				// background image shows through.
				rounded.setAlpha(100);
			}
			
			viewHolder.textWrapper = (LinearLayout) rowView.findViewById(R.id.textWrapper);
			viewHolder.textWrapper.setBackgroundDrawable(rounded);		
			
			viewHolder.title = (TextView) rowView.findViewById(R.id.title);
			viewHolder.title.setTextColor(listTextColorTitle);
			
			viewHolder.subtitle = (TextView) rowView.findViewById(R.id.subtitle);
			viewHolder.subtitle.setTextColor(listTextColor);	
			
			rowView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
		
		DataRow dataRow = items.get(position);	
		
		viewHolder.title.setText(dataRow.getValue("title"));		
		
		String subtitle = dataRow.getValue("subtitle");
		// Both branches set visibility and padding because a recycled row may still hold the other
		// state. With a subtitle, the title gets padding 10 top and 0 bottom; without one, 25 top
		// and bottom keeps the lone title centred.
		if(!Utils.isEmpty(subtitle)) {
			viewHolder.subtitle.setText(subtitle);		
			viewHolder.subtitle.setVisibility(View.VISIBLE);
			viewHolder.title.setPadding(15, 10, 10, 0);
		} else {
			viewHolder.subtitle.setVisibility(View.GONE);
			viewHolder.title.setPadding(15, 25, 10, 25);
		}
		
		return rowView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		showPreview(position);
	}
	
	/**
	 * Public because MenusList also calls it to open an autostart section.
	 */
	public void showPreview (int position) {
		
		DataRow dataRow = items.get(position);
		// Rows without a guid cannot be opened, so a tap on them does nothing.
		String guid = dataRow.getValue("guid");
		
		if (guid != null) {
	    	Intent i = new Intent(context, MenusSectionPreview.class);
			// The whole row is sent as parallel key and value lists, and MenusSectionPreview
			// rebuilds a DataRow from them, so the extra names must match there. The negative
			// request code makes startActivityForResult behave like startActivity, with no result
			// delivered.
			ArrayList<String> keys = dataRow.getArrayListKeys();
			ArrayList<String> vals = dataRow.getArrayListValues();
			i.putExtra("com.zalralor.application.keys", keys);
			i.putExtra("com.zalralor.application.vals", vals);
			((Activity) context).startActivityForResult(i, -1);
	    }
	}
	
}
