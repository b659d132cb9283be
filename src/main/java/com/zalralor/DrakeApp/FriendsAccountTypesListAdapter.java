/*
 * Lists account types, each row showing an icon and a name. Both come from resource ids that the
 * model stores as numeric strings. setItems loads the rows from FriendsDataModel. A tap starts
 * FriendsInvite, carrying the title and device id from the list's own intent plus the row's
 * account name value.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.framework.MoroBaseListAdapter2;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.FriendsDataModel;

/*
 * Account types adapter
 * Icon image represents account type
 */
public class FriendsAccountTypesListAdapter extends MoroBaseListAdapter2 {
    public static final String TAG=FriendsAccountTypesListAdapter.class.getName();

    private Intent listIntent;
    
	public FriendsAccountTypesListAdapter(Context context, Intent intent) {
		super(context);
		listIntent=intent;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.friends_account_type_row, parent, false);

            holder = new ViewHolder();
            holder.icon = (ImageView) rowView.findViewById(R.id.account_type_icon);
            holder.name= (TextView) rowView.findViewById(R.id.account_type_name);
            rowView.setTag(holder);
        }
        else {
            holder = (ViewHolder) rowView.getTag();
        }

        // The text colour is reapplied on every call, since a row may be recycled.
        holder.name.setTextColor(listTextColorTitle);
        
        DataRow dataRow=items.get(position);
        // account_name holds a string resource id as text; Integer.valueOf parses it, and a
        // non-numeric value throws NumberFormatException.
        holder.name.setText(context.getString(Integer.valueOf(dataRow.getValue("account_name"))));
        
        
        final String iconName=dataRow.getValue("account_icon");
        // account_icon is likewise a drawable resource id kept as a string.
        holder.icon.setImageResource(Integer.valueOf(iconName));
        
        rowView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));

        return rowView;
 	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long itemId) {
		showAccountDetail(position);
	}	
	
	public void setItems() {
		// Replaces any current rows with the model's static account type list.
		items=FriendsDataModel.getAccountTypes();
		notifyDataSetChanged();
	}

	public void showAccountDetail(int position) {
		Intent intent=new Intent(context, FriendsInvite.class);
		intent.putExtra("com.zalralor.application.title", listIntent.getExtras().getString("com.zalralor.application.title"));
		// This extra carries the raw account_name value, which is the resource id string and not
		// the resolved display name.
		intent.putExtra("com.zalralor.application.accountType", items.get(position).getValue("account_name"));
		intent.putExtra("com.zalralor.application.deviceId", listIntent.getExtras().getString("com.zalralor.application.deviceId"));
		context.startActivity(intent);
	}

	private class ViewHolder {
        ImageView icon;
        TextView name;
	}

}
