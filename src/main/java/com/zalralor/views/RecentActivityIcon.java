/*
 * Inflates the recent_activity_icon layout into itself from every constructor and offers a setter
 * that writes an update count into its text view.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.DrakeApp.R;

public class RecentActivityIcon extends RelativeLayout {
	
	public static final String TAG = RecentActivityIcon.class.getName();
	private Context context;
	private LayoutInflater inflater;
	// TextView to display number of updates
	private TextView updateCount;

	public RecentActivityIcon(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public RecentActivityIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public RecentActivityIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	private void init() {
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.recent_activity_icon, this);
		updateCount = (TextView) findViewById(R.id.update_count);		
	}
	
	public void setUpdateCount(int value) {
		try {
			// The count is shown as decimal text, so 12 gives "12"; if setting the text throws,
			// "0" is written instead.
			updateCount.setText(new Integer(value).toString());	
		}
		catch (Exception e) {
			updateCount.setText("0");
		}	
	}

}
