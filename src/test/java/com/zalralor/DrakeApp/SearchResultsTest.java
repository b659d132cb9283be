package com.zalralor.DrakeApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsTest {

	@Test
	public void queryListsWhatMatchesAndARowOpensItsDetail() {
		SearchResults results = search("bluebird theater");
		ListView list = results.getListView();
		AppHost.idleUntil(() -> list.getCount() > 0);
		assertEquals(1, list.getCount());
		assertEquals("Bluebird Theater", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.body)).getText().toString());

		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(results).getNextStartedActivity();
		assertEquals(TourPreview.class.getName(), detail.getComponent().getClassName());
		assertEquals("603", detail.getStringExtra("com.zalralor.application.guid"));
	}

	@Test
	public void queryMatchingNothingSaysSo() {
		SearchResults results = search("no such thing");
		View none = results.findViewById(R.id.empty);
		AppHost.idleUntil(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(0, results.getListView().getCount());
	}

	private static SearchResults search(String query) {
		AppHost.device();
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
		return Robolectric.buildActivity(SearchResults.class, search).setup().get();
	}
}
