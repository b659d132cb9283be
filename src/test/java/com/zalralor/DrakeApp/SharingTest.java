package com.zalralor.DrakeApp;

import static com.zalralor.DrakeApp.SocialHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.userActions.UserActionsTabs;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {

	@Test
	public void aNewsItemIsSharedOnTwitterThroughTheServerAfterSigningInAndByEmailWithTheAppsLink() throws Exception {
		AppHost.device();
		NewsPreview preview = newsItem();
		choose(preview, 0);
		signIn("nightowl");
		AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(preview.getString(R.string.twitter_share_posted), ShadowToast.getTextOfLatestToast());

		choose(preview, 1);
		AppHost.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		String app = ConfigurationManager.getConfig(preview).getAppName();
		assertEquals("I found this in the " + app + " Android App", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertShows(ConfigurationManager.getConfig(preview).getRoadieLink(), mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void anUpcomingShowGoesToTheCalendarAndALocationToTheContacts() throws Exception {
		AppHost.device();
		Tour tour = (Tour) AppHost.tab(AppHost.home(), "Tour");
		AppHost.idleUntil(() -> tour.getCurrentActivity() instanceof TourList);
		TourList shows = (TourList) tour.getCurrentActivity();
		AppHost.idleUntil(() -> shows.getListView().getCount() > 0);
		shows.getListView().performItemClick(null, 0, 0);
		TourPreview show = (TourPreview) AppHost.follow(shows);
		AppHost.idleUntil(() -> bar(show) != null);
		choose(show, 2);
		Intent event = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		assertEquals("vnd.android.cursor.item/event", event.getType());
		assertEquals("Bluebird Theater", event.getStringExtra("title"));
		assertEquals(event.getLongExtra("beginTime", 0) + 2 * 3600000, event.getLongExtra("endTime", 0));

		Locations locations = (Locations) AppHost.more(AppHost.home(), "Locations");
		AppHost.idleUntil(() -> locations.getCurrentActivity() instanceof LocationsList);
		LocationsList places = (LocationsList) locations.getCurrentActivity();
		AppHost.idleUntil(() -> places.getListView().getCount() > 0);
		places.getListView().performItemClick(null, 0, 0);
		LocationsPreview place = (LocationsPreview) AppHost.follow(places);
		AppHost.idleUntil(() -> bar(place) != null);
		choose(place, 2);
		Intent contact = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, contact.getAction());
		assertEquals("vnd.android.cursor.item/person", contact.getType());
		assertEquals("Harbor Records Shop", contact.getStringExtra("name"));
		assertEquals("512-555-0101", contact.getStringExtra("phone"));
	}

	/** Native graphics: the host's legacy BitmapFactory decodes even an empty file. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aFanWallPhotoIsSavedToTheCardOrSharedByEmailWithTheImageAttached() throws Exception {
		device("358000000000041");
		FanWall wall = (FanWall) AppHost.more(AppHost.home(), "Fan Wall");
		FanWallTabs tabs = (FanWallTabs) wall.getCurrentActivity();
		AppHost.idleUntil(() -> tabs.getCurrentActivity() instanceof FanWallList);
		ListView recent = ((FanWallList) tabs.getCurrentActivity()).getListView();
		AppHost.idleUntil(() -> recent.getCount() > 0);
		recent.getAdapter().getView(row(recent, "Austin"), null, recent).findViewById(R.id.thumbnail).performClick();
		// The photo's cache file as the screen finds it while its own image view is still writing it: empty.
		String url = shadowOf(tabs.getCurrentActivity()).peekNextStartedActivity().getStringExtra("com.zalralor.application.thumbnail");
		new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), String.valueOf(url.hashCode()))).close();
		ImagePreview photo = (ImagePreview) AppHost.follow(tabs.getCurrentActivity());
		AppHost.idleQuietly();
		String band = ConfigurationManager.getConfig(photo).getBandName();
		File card = new File(Environment.getExternalStorageDirectory(), band);

		choose(photo, 0);
		AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(String.format(photo.getString(R.string.image_saved_on_sd), band), ShadowToast.getTextOfLatestToast());
		File[] saved = card.listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 0);

		// Share: the image is saved for the mail, then the sharing options follow.
		choose(photo, 1);
		ListView options = ((AlertDialog) dialog()).getListView();
		options.performItemClick(options.getChildAt(1), 1, 1);
		AppHost.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(saved[0]), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** Taps the share button of screen's action bar and the option at index of the dialog it opens. */
	static void choose(Activity screen, int index) {
		tapBar(screen, UserActionsTabs.BUTTON_SHARE);
		ListView options = ((AlertDialog) dialog()).getListView();
		options.performItemClick(options.getChildAt(index), index, index);
		AppHost.idleQuietly();
	}
}
