package com.zalralor.DrakeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The sections a user reaches through More: photos, bio, about, links and attendees. */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

	@Test
	public void photoOpensTheGalleryWhoseSaveWritesItUnderTheBandsFolder() throws Exception {
		AppHost.device();
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		Activity photos = AppHost.more(AppHost.home(), "Photos");
		GridView grid = (GridView) photos.findViewById(R.id.photos_grid);
		AppHost.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
		shadowOf(grid).performItemClick(1);
		PhotosGallery gallery = (PhotosGallery) AppHost.follow(photos);
		ViewGroup bar = (ViewGroup) gallery.findViewById(R.id.comments_bottom_tabs_container);
		AppHost.idleUntil(() -> bar.getChildCount() == 1);
		// Share (save or share), comment and favorite.
		assertEquals(3, ((ViewGroup) bar.getChildAt(0)).getChildCount());

		((ViewGroup) bar.getChildAt(0)).getChildAt(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		File folder = new File(Environment.getExternalStorageDirectory(), ConfigurationManager.getConfig(gallery).getBandName());
		AppHost.idleUntil(() -> folder.list() != null && folder.list().length == 1);
		assertTrue(folder.list()[0].endsWith(".png"));
	}

	@Test
	public void bioShowsTheBandsTextAndImage() throws Exception {
		AppHost.device();
		Activity bio = AppHost.more(AppHost.home(), "Bio");
		TextView text = (TextView) bio.findViewById(R.id.bio_text);
		AppHost.idleUntil(() -> text.getText().length() > 0);
		assertTrue(text.getText().toString().startsWith("Drake writes and records"));
	}

	@Test
	public void aboutShowsNameCopyrightAndSinceAndItsLogoOpensTheSite() throws Exception {
		AppHost.device();
		Activity about = AppHost.more(AppHost.home(), "About");
		WebView page = (WebView) about.findViewById(R.id.about_text);
		AppHost.idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<h2>" + ConfigurationManager.getConfig(about).getAppName() + "</h2>")
				&& html.contains("2011 Drake. All rights reserved.") && html.contains("2006"));
		about.findViewById(R.id.powered_by).performClick();
		assertEquals(about.getString(R.string.base_url), shadowOf(about).getNextStartedActivity().getDataString());
	}

	@Test
	public void linksFromMoreListTheProfilesAndOpenOne() throws Exception {
		AppHost.device();
		Links links = (Links) AppHost.more(AppHost.home(), "Links");
		ListView list = links.getListView();
		AppHost.idleUntil(() -> list.getCount() == 3);
		assertEquals("Official site", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());
		shadowOf(list).performItemClick(0);
		assertEquals("http://www.example.com/", shadowOf(links).getNextStartedActivity().getDataString());
	}

	@Test
	public void attendeesFilterByTextAndSayWhenNothingMatches() throws Exception {
		AppHost.device();
		Activity proxy = AppHost.more(AppHost.home(), "Attendees");
		AppHost.idleQuietly();
		Attendees attendees = (Attendees) AppHost.follow(proxy);
		assertTrue(proxy.isFinishing());
		ListView list = attendees.getListView();
		AppHost.idleUntil(() -> list.getCount() == 3);
		EditText search = (EditText) attendees.findViewById(R.id.search_text);

		search.setText("studio");
		AppHost.idleUntil(() -> list.getCount() == 1);
		assertEquals("Jules Martin", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText().toString());

		search.setText("nobody");
		AppHost.idleUntil(() -> list.getCount() == 0 && ShadowToast.getLatestToast() != null);
		assertEquals(attendees.getString(R.string.error_no_search_results), ShadowToast.getTextOfLatestToast());
	}
}
