/*
 * Binds attendee DataRows to list rows, showing an avatar, a country flag, the full name and the
 * company. items, mInflater, confMan and context are not declared here, so they come from
 * MoroBaseListAdapter2. Attendees replaces the rows through setItems. Tapping a row or an avatar
 * goes through showPreview, which opens the attendee's Twitter page or URL.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.framework.MoroBaseListAdapter2;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;

public class AttendeesListAdapter extends MoroBaseListAdapter2 {
	
	public static final String TAG = AttendeesListAdapter.class.getName();
	
	public AttendeesListAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A fresh row is inflated on every call and convertView is not reused.
		View rowView = mInflater.inflate(R.layout.attendees_item_row, parent, false);
		
		ViewHolder holder = new ViewHolder();
		holder.avatar = (ThreadedImageView2)rowView.findViewById(R.id.avatar);
		holder.avatar.init(null, null, 50, 50);
		holder.avatar.setRoundedCorner(7.0f);
		holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
		holder.flag = (ThreadedImageView2)rowView.findViewById(R.id.flag);
		holder.flag.setScaleType(ImageView.ScaleType.FIT_CENTER);
		holder.flag.init(null, null, 16, 16);
		holder.name = (TextView)rowView.findViewById(R.id.name);
		holder.company = (TextView)rowView.findViewById(R.id.company);
		
		rowView.setTag(holder);
		
		try {
			// The avatar is shown and clickable only when the thumbnail value is non-empty. An
			// exception here leaves the layout's default visibility.
			if (items.get(position).getValue("thumbnail").length() > 0) {
				holder.avatar.setImageUrl(items.get(position).getValue("thumbnail"));
				holder.avatar.setVisibility(View.VISIBLE);
				holder.avatar.setOnClickListener(new OnAttendeeClickListener(position));
			}
			else {
				holder.avatar.setVisibility(View.GONE);
			}
			
		}
		catch(Exception e){}
		
		try {
			if (items.get(position).getValue("country").length() > 0) {
				holder.flag.setVisibility(View.VISIBLE);
				holder.flag.setImageUrl(confMan.getFlagUrl(items.get(position).getValue("country")));
			}
			else {
				// INVISIBLE rather than GONE keeps the flag's space, so names stay aligned across
				// rows with and without a flag.
				holder.flag.setVisibility(View.INVISIBLE);
			}
		}
		catch (Exception e) {}
		
		try {
			holder.name.setTextColor(ThemeManager.getListTextColorBody(confMan));
			String firstName = "";
			try {
				firstName = items.get(position).getValue("first_name");
			}
			catch (Exception e) {}
			String lastName = "";
			try {
				// The separating space is added only when the last name is read. "Ann" and "Lee"
				// give "Ann Lee", while a failed first-name read gives " Lee".
				lastName = " " + items.get(position).getValue("last_name");
			}
			catch (Exception e) {}
			holder.name.setText(firstName + lastName);
			
			String val = items.get(position).getValue("company");
			// The company line and vertical centering of the name apply only when the company is
			// non-empty.
			if (!Utils.isEmpty(val)) {
				holder.company.setTextColor(ThemeManager.getListTextColorBody(confMan));
				holder.company.setText(val);
				holder.company.setVisibility(View.VISIBLE);
				holder.name.setGravity(Gravity.CENTER_VERTICAL);
			}
			
			// The background drawable depends on the row position, so alternating styles follow
			// the index.
			rowView.setBackgroundDrawable(ThemeManager.getListColorStates(position, context));
		}
		catch(Exception e){}
		
		return rowView;
	}
	
	public void setItems(ArrayList<DataRow> items) {
		
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	    
		// arg2 is the clicked position within items.
		showPreview(arg2);
	}  
	
	private void showPreview(int position) {
		
		DataRow row = items.get(position);
		String twitter = row.getValue("twitter");
		String url = row.getValue("url");
		
		if (!Utils.isEmpty(twitter)) {
			StringBuffer sb = new StringBuffer("http://www.twitter.com");
			sb.append("/").append(twitter);
			url = sb.toString();
		}
		
		if (!Utils.isEmpty(url)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
		}
		else {
			// With neither a handle nor a URL, a short toast is shown instead of an intent.
			Toast.makeText(context, R.string.no_preview_available, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Captures the row position at bind time so an avatar tap opens the same preview as a row tap.
	 */
	private class OnAttendeeClickListener implements View.OnClickListener {
		
		private int position;
		
		public OnAttendeeClickListener(int position) {
			
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			
			showPreview(this.position);
		}
		
	}

	private class ViewHolder {
		
		public TextView name, company;
		public ThreadedImageView2 flag, avatar;
	}
}
