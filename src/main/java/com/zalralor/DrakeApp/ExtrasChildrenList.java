/*
 * Lists the child entries of one extras section. onCreate picks the extras id, builds its feed URL
 * and asks Cache2 for it; onDataReady keeps the model's children table, keyed by extra id, and
 * posts extrasReady, which hides the spinner and gives the adapter the list for extraId. A tapped
 * row either opens its url outside the app or, when the row has no url, opens ExtrasProxy for that
 * row's id.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.ExtrasDataModel;

import java.util.ArrayList;
import java.util.Hashtable;

public class ExtrasChildrenList extends MoroListActivity implements
		AdapterView.OnItemClickListener {

	public static final String TAG = ExtrasChildrenList.class.getName();

	private ConfigurationManager confMan;
	private String url;
	private String deviceId;
	private ProgressBar progress;
	private ExtrasChildrenListAdapter listAdapter;
	private String extraId;
	/**
	 * Child rows per extra id, each row a map of field name to value; null until the feed arrives.
	 */
	private Hashtable<String, ArrayList<Hashtable<String, String>>> extraChildren;

	private Handler handler = new Handler();
	private Runnable extrasReady = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
			// The adapter shows the same list that onItemClick indexes by position, so row
			// positions match.
			listAdapter.setItems((ArrayList<Hashtable<String, String>>) extraChildren.get(extraId));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);

		confMan = ConfigurationManager.getConfig(getApplicationContext());

		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();

		final RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));

		final Bundle extras = getIntent().getExtras();

		// The section itself opens the configured extras id (unless that is the string "false");
		// an extra opened from a row (ExtrasProxy) lists its own children.
		if (!confMan.getExtrasId().equals("false") && !getIntent().hasExtra("com.zalralor.application.extraId")) {
			extraId = confMan.getExtrasId();
		} else {
			extraId = extras.getString("com.zalralor.application.extraId");
		}

		// Built only after extraId is chosen, since the URL depends on it.
		url = confMan.getExtrasUrl(deviceId, extraId);

		progress = (ProgressBar) findViewById(R.id.progress);

		listAdapter = new ExtrasChildrenListAdapter(this);

		setListAdapter(listAdapter);

		getListView().setOnItemClickListener(this);

		getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
		getListView().setDividerHeight(1);
		// A transparent selector, with 1 px dividers in the configured separator color.
		getListView().setSelector(ThemeManager.getTransparentDrawable());

		getListView().setDrawingCacheEnabled(true);

		getExtra();
	}

	private void getExtra() {
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Extras", this);
	}

	/**
	 * A url of only spaces counts as empty after trimming, so that row goes to ExtrasProxy.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		String path = extraChildren.get(extraId).get(position).get("url");
		if (path != null) {
			path = path.trim();
		}

		if (path != null && path.length() > 0) {
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
			// NEW_TASK opens the link in a task separate from this list.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

			String fileExt = StringHelper.getFileExtension(path); 
			// Shown after the viewer starts, only when the extension equals "pdf" exactly, e.g.
			// for docs/tour.pdf.
			if (fileExt.equals("pdf")) {
				Toast.makeText(getApplicationContext(), getString(R.string.pdf_download_notice), Toast.LENGTH_LONG).show();
			}
		} else {
			final Intent intent = new Intent(getApplicationContext(), ExtrasProxy.class);
			// The row's id becomes the next extraId, and ExtrasProxy decides whether it is a list
			// or a single page.
			intent.putExtra("com.zalralor.application.extraId", extraChildren.get(extraId).get(position).get("id")); 
			startActivity(intent);
		}
	}

	@Override
	public void onDataReady(Object data) {
		ExtrasDataModel dataModel = (ExtrasDataModel) data;

		// Stored before posting, so extrasReady and later clicks read the table from this field.
		extraChildren = dataModel.getChildren();

		handler.post(extrasReady);
	}
}
