package com.zalralor.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.DrakeApp.AppHost;
import com.zalralor.DrakeApp.ExtrasChildrenList;
import com.zalralor.DrakeApp.ItemsPreview;
import com.zalralor.DrakeApp.Links;
import com.zalralor.DrakeApp.PhotosGallery;
import com.zalralor.DrakeApp.R;
import com.zalralor.DrakeApp.Sessions;
import com.zalralor.DrakeApp.Speakers;
import com.zalralor.DrakeApp.Store;
import com.zalralor.DrakeApp.TourPhotos;
import com.zalralor.DrakeApp.TourPreview;
import com.zalralor.coverflow.CoverFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The screens of this part against the content server: each loads its feed and opens what a tap
 * on it should open.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private Context app;

	@Before
	public void device() {
		app = AppHost.device();
	}

	@Test
	public void linksRowOpensItsAddress() {
		Links links = Robolectric.buildActivity(Links.class).setup().get();
		ListView list = links.getListView();
		AppHost.idleUntil(() -> list.getCount() == 3);
		shadowOf(list).performItemClick(1);
		assertEquals("http://twitter.com/example", shadowOf(links).getNextStartedActivity().getDataString());
	}

	@Test
	public void extraListsItsChildrenByTitle() {
		Intent intent = new Intent(app, ExtrasChildrenList.class).putExtra("com.zalralor.application.extraId", "1");
		ListView list = Robolectric.buildActivity(ExtrasChildrenList.class, intent).setup().get().getListView();
		AppHost.idleUntil(() -> list.getCount() == 3);
		TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title);
		assertEquals("Sample pages", title.getText().toString());
	}

	@Test
	public void sessionsListUpcomingFirstAndOpenTheirPreview() {
		Sessions sessions = Robolectric.buildActivity(Sessions.class).setup().get();
		ListView list = sessions.getListView();
		AppHost.idleUntil(() -> list.getCount() == 4);
		shadowOf(list).performItemClick(0);
		Intent preview = shadowOf(sessions).getNextStartedActivity();
		assertEquals(TourPreview.class.getName(), preview.getComponent().getClassName());
		assertEquals("603", preview.getStringExtra("com.zalralor.application.guid"));
	}

	@Test
	public void storeShowsTheStorePage() {
		WebView page = (WebView) Robolectric.buildActivity(Store.class).setup().get().findViewById(R.id.webview);
		AppHost.idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
		assertEquals("http://www.example.com/store", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void tourPhotosShowThePhotosOfThatShow() {
		Intent intent = new Intent(app, TourPhotos.class).putExtra("com.zalralor.application.id", "601");
		TourPhotos photos = Robolectric.buildActivity(TourPhotos.class, intent).setup().get();
		GridView grid = (GridView) photos.findViewById(R.id.photos_grid);
		AppHost.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		shadowOf(grid).performItemClick(0);
		Intent gallery = shadowOf(photos).getNextStartedActivity();
		assertEquals(PhotosGallery.class.getName(), gallery.getComponent().getClassName());
		assertEquals("601", gallery.getStringExtra("com.zalralor.application.showId"));
	}

	@Test
	public void speakersListTheSpeakerItemsAndOpenThemAsSpeakers() {
		Activity speakers = Robolectric.buildActivity(Speakers.class).setup().get();
		CoverFlow coverFlow = (CoverFlow) speakers.findViewById(R.id.coverflow);
		AppHost.idleUntil(() -> coverFlow.getCount() == 1);
		coverFlow.performItemClick(null, 0, 0);
		Intent preview = shadowOf(speakers).getNextStartedActivity();
		assertEquals(ItemsPreview.class.getName(), preview.getComponent().getClassName());
		assertEquals("703", preview.getStringExtra("com.zalralor.application.guid"));
		assertEquals(5, preview.getIntExtra("com.zalralor.application.itemType", 0));
	}
}
