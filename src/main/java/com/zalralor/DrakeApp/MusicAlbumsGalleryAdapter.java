/*
 * Adapter for the album gallery that holds a list of album names and the index of the selected
 * one, both set together by setItems, and builds a padded text label for each name. The selected
 * label uses the list text colour on a tab-style background; the others use the button text colour
 * on the window background.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;

import java.util.ArrayList;

public class MusicAlbumsGalleryAdapter extends MoroBaseListAdapter {
	
	public static final String TAG = MusicAlbumsGalleryAdapter.class.getName();
	private ArrayList<String> items;
	private ConfigurationManager confMan;
	private Context context;
	
	private int currSelection;
	
	public MusicAlbumsGalleryAdapter(Context c) {
		super(c);
		context = c;
		confMan = ConfigurationManager.getConfig(c);
	}
		
	/**
	 * Before the first setItems the list is null, so the exception is caught and the count is 0,
	 * which makes the gallery show nothing.
	 */
	public int getCount() {
		int ret = 0;
		try {			
			ret = items.size();
		}
		catch (Exception ex) {
		}
		return ret;
	}
	
	public Object getItem(int position) {
		Object ret = null;
		try {
			ret = items.get(position);
		}
		catch (Exception ex) {
		}
		return ret;
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused; a new container and label are built on every call.
		LinearLayout container = new LinearLayout(context);
		container.setPadding(0, 10, 0, 10);
		TextView v = new TextView(context);
		v.setText(items.get(position));
		v.setTextColor(buttonTextColor);
		v.setPadding(10, 5, 10, 5);

		parent.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
		
		if(currSelection == position){
			v.setTextColor(listTextColor);
			v.setBackgroundDrawable(ThemeManager.getMainTabBackground(0, confMan, true, true, true));
		}
		else{
			v.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
		}
		
		container.addView(v);
		return container;
	}
	
	public void setItems(ArrayList<String> items, int currSelection) {
		this.items = items;
		notifyDataSetChanged();
		this.currSelection = currSelection;
	}
}
