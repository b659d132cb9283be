/*
 * Lists locations in a themed ListView, with an optional cached background image. The data model
 * comes either from a parent Locations activity or from a serializable intent extra. On every
 * resume the model is fetched again and handed to LocationsListAdapter through a Runnable posted
 * to the main thread. A section id waiting to be auto-opened is turned into a row position, and
 * that row's preview is opened once.
 */
package com.zalralor.DrakeApp;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.zalralor.cache.Cache;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.LocationsDataModel;

public class LocationsList extends MoroListActivity {
	public final static String TAG = LocationsList.class.getName();
	
	private LocationsListAdapter locationsListAdapter;
	private LocationsDataModel locationsDataModel;
	private ConfigurationManager confMan;
	/**
	 * Created when the activity is constructed on the main thread, so the Runnables it posts run
	 * on the UI thread.
	 */
	private Handler handler = new Handler();
	private ImageView background;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locations_list);
		confMan	= ConfigurationManager.getConfig(getApplicationContext());
		setTitle(Utils.getTitle("LocationsViewController", this.getApplicationContext()));
		background = (ImageView)findViewById(R.id.background_image);
		final String locationsBgUrl = confMan.getLocationsBackgroundUrl();
		if (!Utils.isEmpty(locationsBgUrl)) {
			// Cache.getImage is called synchronously here, inside onCreate, and the bitmap it
			// returns is wrapped as the background.
			Drawable img_background= new BitmapDrawable(Cache.getImage(locationsBgUrl, getApplicationContext(), false));
			background.setImageDrawable(img_background);
			background.setScaleType(ImageView.ScaleType.CENTER_CROP);
			background.setVisibility(View.VISIBLE);
		}
        locationsListAdapter = new LocationsListAdapter(this);
        setListAdapter(locationsListAdapter);
        getListView().setOnItemClickListener(locationsListAdapter);
        // The progress view stands in for the list while the adapter reports zero rows, which is
        // the case until locationsReady supplies items.
        getListView().setEmptyView(findViewById(R.id.progress));
        getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
        getListView().setDividerHeight(1);
        getListView().setSelector(ThemeManager.getTransparentDrawable());
		getListView().setDrawingCacheEnabled(true);
		getListView().setVerticalScrollBarEnabled(true);
		getListView().setVerticalFadingEdgeEnabled(false);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// The model is fetched again on each resume rather than only in onCreate, so returning to
		// the screen picks up the parent's current data.
		getLocations();
	}

	private Runnable locationsReady = new Runnable() {
		public void run() {
			locationsListAdapter.setItems(locationsDataModel);
			// The preview opens only when getPosition finds the id (anything but -1). The id is
			// then cleared, so later resumes do not reopen it.
			if (autostartDetailSectionId != null) {
				int index = locationsDataModel.getPosition(autostartDetailSectionId);
				if (index != -1)
					locationsListAdapter.showPreview(index);
				autostartDetailSectionId = null;
			}
		}
	};
	
	private void getLocations() {
		// When this activity runs inside a Locations parent, the parent's model is used. Otherwise
		// the model is read from the intent extras. A null model posts nothing, and the progress
		// view stays up.
		Locations parent = (Locations)getParent();
		if (parent != null)
			locationsDataModel = parent.getLocationsDataModel();
		else
			locationsDataModel = (LocationsDataModel) getIntent().getExtras().getSerializable("com.zalralor.application.object\t"); 
		
		if (locationsDataModel != null) {
			handler.post(locationsReady);
		}
	}
	
	/**
	 * True only when the background image is visible. onCreate makes it visible only when a
	 * background URL is configured. The adapter uses this to pick the row background variant.
	 */
	public boolean hasCustomBackgroundImage() {
		return background.isShown(); 
	}
}
