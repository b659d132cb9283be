/*
 * Lists past or upcoming tour dates, chosen by the tourType extra, taken from the data model of
 * the parent Tour activity. An optional events background image can sit behind the list. A row
 * tap, or a pending autostartDetailSectionId, opens TourPreview for that row's guid.
 */
package com.zalralor.DrakeApp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.zalralor.cache.Cache;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.TourDataModel;

import java.util.ArrayList;

/**
 * Tour tab list
 */
public class TourList extends MoroListActivity implements AdapterView.OnItemClickListener {
	public static final String TAG = TourList.class.getName();

	private TourListAdapter tourAdapter;
	private Handler handler = new Handler();
	/**
	 * The extra always overwrites this default, and getInt returns 0 when the extra is missing.
	 */
	private int type = 1;
	private ArrayList<DataRow> tours = new ArrayList<DataRow>();
	private ConfigurationManager confMan;
	private ImageView background;
	private TourDataModel dataModel;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);

		confMan = ConfigurationManager.getConfig(getApplicationContext());
		setTitle(Utils.getTitle("TourBusViewController", getApplicationContext()));

		Bundle extras = getIntent().getExtras();

		type = extras.getInt("com.zalralor.application.tourType");
		categoryId = extras.getString("com.zalralor.application.category_id");

		background = (ImageView) findViewById(R.id.background_image);

		// The background image becomes VISIBLE only when a URL is configured;
		// hasCustomBackgroundImage depends on this.
		String eventsBgUrl = confMan.getEventsBackgroundUrl();
		if (!Utils.isEmpty(eventsBgUrl)) {
			background.setImageBitmap(Cache.getImage(eventsBgUrl, getApplicationContext(), false));
			background.setScaleType(ImageView.ScaleType.CENTER_CROP);
			background.setVisibility(View.VISIBLE);
		}

		getListView().setEmptyView(findViewById(R.id.progress));
		tourAdapter = new TourListAdapter(this);
		setListAdapter(tourAdapter);
		getListView().setOnItemClickListener(this);
		getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
		getListView().setDividerHeight(1);
		getListView().setSelector(ThemeManager.getTransparentDrawable());
		getListView().setDrawingCacheEnabled(true);

		getTours();
	}

	/**
	 * TourListAdapter calls this to choose row backgrounds that suit the image. isShown is true
	 * only while the view and all its ancestors are visible.
	 */
	public boolean hasCustomBackgroundImage() {
		return background.isShown();
	}

	/**
	 * Get tours from the parent's tour data model
	 */
	private void getTours() {

		// The cast requires this activity to be hosted inside Tour, such as in a tab; under any
		// other parent it throws ClassCastException.
		Tour parent = (Tour) getParent();
		dataModel = parent.getTourDataModel();
		tours = dataModel.getPastOrUpcomingTours(type);
		// Posting delays the adapter update until the looper runs it, after onCreate has returned.
		handler.post(toursReady);
	}

	/**
	 * Runs when the tours are ready to be shown
	 */
	private Runnable toursReady = new Runnable() {
		@Override
		public void run() {
			tourAdapter.setTours(tours);

			// A pending detail id is looked up in the current list. If it is found (position not
			// -1), that tour opens. The id is cleared either way, so it is tried only once.
			final String detailId = autostartDetailSectionId;
			if (detailId != null) {
				final int position = dataModel.getPosition(autostartDetailSectionId, tours);
				if (position != -1) {
					showTourDetail(position);
				}
				autostartDetailSectionId = null;
			}
		}
	};

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		showTourDetail(position);
	}

	/**
	 * position indexes tours, the same list given to the adapter, so rows and data line up.
	 */
	private void showTourDetail(int position) {

		final Intent i = new Intent(getApplicationContext(), TourPreview.class);

		DataRow row = (DataRow) tours.get(position);

		i.putExtra("com.zalralor.application.guid", row.getValue("guid"));

		startActivity(i);

	}

}
