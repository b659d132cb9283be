/*
 * Binds menu item rows for MenusSectionList. Each row shows a name, a formatted price, an optional
 * caption and an optional rounded thumbnail, and a tap opens MenusItemPreview with the item's
 * guid. setItems swaps in the model's items; getView inflates and styles a row once, keeps its
 * views in a ViewHolder tag, and rebinds text, colours and images on each call. The context must
 * be a MenusSectionList, because inflation asks it whether a custom background is showing.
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
import android.widget.TableLayout;
import android.widget.TextView;

import com.zalralor.framework.MoroBaseListAdapter2;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.MenusItemDataModel;
import com.zalralor.views.ThreadedImageView2;

public class MenusSectionListAdapter extends MoroBaseListAdapter2 {
    
    public static final String TAG = MenusSectionListAdapter.class.getName();
	
	public MenusSectionListAdapter(Context context) {
		super(context);
	}
	
	/**
	 * Replaces the entire item list and then redraws the list.
	 */
	public void setItems (MenusItemDataModel menusItemDataModel) {
		items = menusItemDataModel.getItems();
		notifyDataSetChanged();
	}
	
	private class ViewHolder {		
		LinearLayout textWrapper;
		TextView name;
		TextView caption;
		TextView price;
		TableLayout itemTable;
		ThreadedImageView2 image;
		LinearLayout thumbWrapper;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder;

		// The rounded background and its alpha are fixed at inflation, so recycled rows keep them.
		if (rowView == null) {			
			rowView = mInflater.inflate(R.layout.menus_section_row,
					parent, false);
			
			viewHolder = new ViewHolder();
			
			LayerDrawable rounded = ThemeManager.getRoundedBackgroundGlossy(confMan, confMan.getNavigationTabColor(), null, 5);
			boolean hasCustomBgImage = ((MenusSectionList)context).hasCustomBackgroundImage();
			if(hasCustomBgImage) {
				// An alpha of 100 out of 255 lets the section background image show through the
				// row.
				rounded.setAlpha(100);
			}
			
			viewHolder.textWrapper = (LinearLayout) rowView.findViewById(R.id.textWrapper);
			viewHolder.textWrapper.setVisibility(View.VISIBLE);
			viewHolder.textWrapper.setBackgroundDrawable(rounded);
			
			viewHolder.name = (TextView) rowView.findViewById(R.id.name);
			
			viewHolder.caption = (TextView) rowView.findViewById(R.id.caption);
			
			viewHolder.price = (TextView) rowView.findViewById(R.id.price);
			
			viewHolder.itemTable = (TableLayout) rowView.findViewById(R.id.itemTable);
	
			viewHolder.image = (ThreadedImageView2) rowView.findViewById(R.id.thumb);
			viewHolder.image.init(null, null, 48, 48);
			// The corner rounding is set once here and is kept when the row is reused for another
			// item.
			viewHolder.image.setRoundedCorner(7);
			
			viewHolder.thumbWrapper = (LinearLayout) rowView.findViewById(R.id.thumbWrapper);
			
			rowView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		DataRow dataRow = items.get(position);
		
		viewHolder.name.setText(dataRow.getValue("name"));
		viewHolder.name.setTextColor(listTextColorTitle);
		
		// The raw price value is passed through Utils.getCurrencyDisplay for display rather than
		// shown as it is.
		viewHolder.price.setText(Utils.getCurrencyDisplay(dataRow.getValue("price")));
		viewHolder.price.setTextColor(listTextColorTitle);
		
		String caption = dataRow.getValue("caption");
		// With a caption, the table padding is 10 top and 0 bottom; without one, 25 top and bottom
		// centres the name and price. Both branches run so that a recycled row drops the previous
		// item's state.
		if(!Utils.isEmpty(caption)) {
			viewHolder.caption.setText(caption);
			viewHolder.caption.setTextColor(listTextColor);
			viewHolder.caption.setVisibility(View.VISIBLE);
			viewHolder.itemTable.setPadding(12, 10, 10, 0);
		} else {
			viewHolder.caption.setVisibility(View.GONE);
			viewHolder.itemTable.setPadding(12, 25, 10, 25);
		}
		
		String imageUrl = dataRow.getValue("thumbnail");
		// The thumbnail wrapper must be hidden when there is no URL; otherwise a recycled row
		// would keep showing the previous item's image.
		if(!Utils.isEmpty(imageUrl)) {
			viewHolder.image.setImageUrl(imageUrl);	
			viewHolder.thumbWrapper.setVisibility(View.VISIBLE);
		} else {			
			viewHolder.thumbWrapper.setVisibility(View.GONE);
		}
		
		return rowView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		showPreview(position);
	}
	
	/**
	 * The guid is sent as the raw string value, so MenusItemPreview reads a String extra. The
	 * request code -1 means no result comes back.
	 */
	private void showPreview (int position) {
		if(items.get(position).getValue("guid") != null) {
	    	Intent i = new Intent(context, MenusItemPreview.class);
			i.putExtra("com.zalralor.application.guid", items.get(position).getValue("guid"));
			((Activity)context).startActivityForResult(i, -1);
	    }
	}

}
