package com.zalralor.DrakeApp;

import android.app.SearchManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.FavoritesDataModel;

import java.util.ArrayList;

/**
 * Results of the search started by onSearchRequested in Home, HomePro and More. The search feed
 * holds rows in the favorites format, so the "Favorites" feed type parses it and a row opens the
 * detail screen of its controller.
 */
public class SearchResults extends MoroListActivity {
	public static final String TAG = SearchResults.class.getName();

	private SearchResultsAdapter listAdapter;
	private ArrayList<DataRow> items;
	private ProgressBar progress;
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.search_results);
		setProgressBarIndeterminateVisibility(true);

		ConfigurationManager confMan = ConfigurationManager.getConfig(getApplicationContext());
		String query = getIntent().getStringExtra(SearchManager.QUERY);
		setTitle(query);
		progress = (ProgressBar) findViewById(R.id.progress);

		listAdapter = new SearchResultsAdapter(this);
		setListAdapter(listAdapter);
		getListView().setOnItemClickListener(listAdapter);
		getListView().setEmptyView(progress);
		getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
		getListView().setDividerHeight(1);
		getListView().setSelector(ThemeManager.getTransparentDrawable());

		// A null item searches all content.
		Cache2.getInstance().getFeed(confMan.getSearchUrl(query, null), getApplicationContext(), true, "Favorites", this);
	}

	public void onDataReady(Object data) {
		items = ((FavoritesDataModel) data).getItems();
		handler.post(dataReady);
	}

	/** An empty answer arrives here as EmptyPlistException, and the list then says so. */
	public void onDataError(Exception e) {
		handler.post(dataReady);
	}

	private Runnable dataReady = new Runnable() {
		public void run() {
			listAdapter.setItems(items);
			setProgressBarIndeterminateVisibility(false);
			progress.setVisibility(View.GONE);
			if (items == null)
				getListView().setEmptyView(findViewById(R.id.empty));
		}
	};
}
