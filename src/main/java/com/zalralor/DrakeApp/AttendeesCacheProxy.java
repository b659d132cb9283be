/*
 * A pass-through screen: onCreate applies the themed background and posts cacheReady. That
 * runnable starts Attendees and finishes this activity, so it is not left in the back stack.
 * onDataReady posts the same runnable, and onDataError does nothing.
 */
package com.zalralor.DrakeApp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;

public class AttendeesCacheProxy extends MoroActivity {
	
	public static final String TAG = AttendeesCacheProxy.class.getName();
	
	private Handler handler = new Handler();
	private ConfigurationManager confMan;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.attendees_cache_proxy);
		
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		
		LinearLayout windowContainer = (LinearLayout)findViewById(R.id.window_container);
	    windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));

		// Posting rather than calling directly lets onCreate return, so the layout can be shown
		// before the switch to Attendees.
		handler.post(cacheReady);
		
	}
	
	private Runnable cacheReady = new Runnable() {
		
		@Override
		public void run() {
			
			Intent i = new Intent(getApplicationContext(), Attendees.class);
			startActivity(i);
			finish();
		}
	};

	@Override
	public void onDataError(Exception e) {
	}

	@Override
	public void onDataReady(Object data) {
		handler.post(cacheReady);
	}

}
