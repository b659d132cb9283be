/*
 * Backs a list of numbered help lines. setItems replaces the adapter's own list with a copy of the
 * given rows. getView shows each row's KEY_HELP_TEXT value next to its 1-based position and reuses
 * inflated rows through a ViewHolder.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

public class QRHelpListAdapter extends MoroBaseListAdapter {
	
	public static final String TAG = QRHelpListAdapter.class.getName();
	/**
	 * Key under which each DataRow stores its help text; QRHelpList builds its rows with it.
	 */
	public static final String KEY_HELP_TEXT = "key_help_text";
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Created empty in the constructor and afterwards only cleared and refilled, never replaced.
	 */
	private ArrayList<DataRow> items;
	
	
	public QRHelpListAdapter(Context context) {
		super(context);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = new ArrayList<DataRow>();
	}
	


	public int getCount() {
		int i = 0;
		try {
			i = items.size();
		} catch (Exception e) {}
		return i;
	}

	
	public Object getItem(int position) {
		Object o = null;
		try {
			// Out-of-range positions give null rather than an exception.
			o = items.get(position);
		} catch (Exception e) {}
		return o;
	}

	
	public long getItemId(int position) {
		// The position doubles as the ID, since the rows carry no ID of their own.
		return position;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {			
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.help_list_generic_row, parent, false);
			holder.lineNum = (TextView)convertView.findViewById(R.id.help_line_number);
			holder.lineNum.setTextColor(listTextColorTitle);
			holder.helpText = (TextView)convertView.findViewById(R.id.help_line_text);
			holder.helpText.setTextColor(listTextColor); 
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Numbers are 1-based, so position 0 shows "1".
		holder.lineNum.setText(String.valueOf(position + 1));
		holder.helpText.setText(items.get(position).getValue(QRHelpListAdapter.KEY_HELP_TEXT));
		convertView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));
		
		return convertView;
	}
	
	
	private class ViewHolder {
		TextView lineNum;
		TextView helpText;
	}
	
	
	/**
	 * Copies the rows, so later changes to the caller's list do not reach the adapter; this method
	 * does not notify the list view of the change.
	 */
	public void setItems(ArrayList<DataRow> items) {
		this.items.clear();
		this.items.addAll(items);
	}

}
