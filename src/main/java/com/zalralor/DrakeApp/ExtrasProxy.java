/*
 * Loads one extra by id and forwards at once to the screen that fits it, showing no content of its
 * own. onCreate requests the extras feed; onDataReady stores the extra's rows and the children
 * table and posts extraReady. That Runnable starts ExtrasChildrenList when there are children,
 * otherwise ExtrasPreview with the extra's fields, and then finishes.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.RelativeLayout;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.ExtrasDataModel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class ExtrasProxy extends MoroActivity {

	public static final String TAG = ExtrasProxy.class.getName();

	private ConfigurationManager confMan;
	private String url;
	private String deviceId;
	private String extraId;
	private Hashtable<String, ArrayList<Hashtable<String, String>>> extraChildren;
	private ArrayList<Hashtable<String, String>> extra;

	private Handler handler = new Handler();
	private Runnable extraReady = new Runnable() {
		@Override
		public void run() {
			
			Intent intent = null;
			
			// Children take precedence: a non-empty table sends the same extraId to the list even
			// if the extra also has fields.
			if ( extraChildren != null && !extraChildren.isEmpty() ) {
				intent = new Intent(getApplicationContext(), ExtrasChildrenList.class);
				intent.putExtra("com.zalralor.application.extraId", extraId);
				
			} else if ( extra != null && !extra.isEmpty() ) {
				intent = new Intent(getApplicationContext(), ExtrasPreview.class);
				
				// Each field becomes an extra named "com.zalralor.application." plus the field
				// name, e.g. title, body and header_img for ExtrasPreview; when several rows
				// repeat a key, the last row's value wins.
				for (Hashtable<String, String> item : extra) {
					
					Set<String> keys = item.keySet();
					
					Iterator<String> itr = keys.iterator();
					
					while (itr.hasNext()) {
						String key = itr.next();
						
						String bundlePrefix = "com.zalralor.application.";
						String bundleKey = bundlePrefix + key;
						
						intent.putExtra(bundleKey, item.get(key));
					}
				}
			}
			
			if ( intent != null ) {
				startActivity(intent);
			}

			// Finishing even when no intent was built keeps the proxy off the back stack once data
			// has arrived.
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.extras_proxy);

		confMan = ConfigurationManager.getConfig(getApplicationContext());

		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();

		final RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
		
		final Bundle extras = getIntent().getExtras();
		extraId = extras.getString("com.zalralor.application.extraId");

		url = confMan.getExtrasUrl(deviceId, extraId);

		getExtra();
	}

	private void getExtra() {
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Extras", this);
	}

	// load errors are ignored
	@Override
	public void onDataError(Exception e) {}

	@Override
	public void onDataReady(Object data) {
		ExtrasDataModel dataModel = (ExtrasDataModel) data;

		extra = dataModel.getExtra();
		
		extraChildren = dataModel.getChildren();

		handler.post(extraReady);
	}
}
