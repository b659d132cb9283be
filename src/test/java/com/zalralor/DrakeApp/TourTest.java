package com.zalralor.DrakeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TourTest {

	@Test
	public void upcomingDateShowsItsInfoTicketsMapFlyerAndCalendarOffer() throws Exception {
		TourPreview preview = date(0, 0);
		assertEquals("Denver, CO", ((TextView) preview.findViewById(R.id.title)).getText().toString());
		TourInfo info = (TourInfo) preview.getCurrentActivity();
		AppHost.idleUntil(() -> shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null);
		Intent tickets = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://www.example.com/tickets/603"));
		Intent map = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("geo:39.7402,-104.9530?z=18"));
		for (Intent handled : new Intent[] {tickets, map}) {
			shadowOf(preview.getPackageManager()).addResolveInfoForIntent(handled, new android.content.pm.ResolveInfo() {{
				activityInfo = new android.content.pm.ActivityInfo();
				activityInfo.packageName = "viewer";
				activityInfo.name = "Viewer";
			}});
		}
		tap(info.findViewById(R.id.buy_button_container));
		assertEquals("http://www.example.com/tickets/603", shadowOf(info).getNextStartedActivity().getDataString());
		tap(info.findViewById(R.id.map_button_container));
		assertEquals("geo:39.7402,-104.9530?z=18", shadowOf(info).getNextStartedActivity().getDataString());

		// Share offers twitter, e-mail and the calendar for a date still to come.
		ViewGroup bar = (ViewGroup) ((ViewGroup) preview.findViewById(R.id.comments_bottom_tabs_container)).getChildAt(0);
		bar.getChildAt(0).performClick();
		assertEquals(3, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());

		preview.findViewById(R.id.image).performClick();
		ImagePreview flyer = (ImagePreview) AppHost.follow(preview);
		assertTrue(flyer.getIntent().getStringExtra("com.zalralor.application.thumbnail").endsWith("/img/flyer3_320x480.png"));
		// No numeric id: no share/comment bar.
		assertEquals(0, ((ViewGroup) flyer.findViewById(R.id.comments_bottom_tabs_container)).getChildCount());
	}

	@Test
	public void goingIsPostedAndListsTheUserThenOffersTheCalendar() throws Exception {
		TourPreview preview = date(0, 1);
		preview.getTabHost().setCurrentTabByTag(preview.getString(R.string.going));
		TourGoing going = (TourGoing) preview.getCurrentActivity();
		ListView fans = going.getListView();
		AppHost.idleQuietly();
		int before = fans.getCount();

		tap(going.findViewById(R.id.going_button));
		AppHost.idleUntil(() -> fans.getCount() == before + 1);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(preview.getString(R.string.add_to_calendar_dialog_title), shadowOf(offer).getTitle().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idleQuietly();
		Intent event = shadowOf(going.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		assertEquals("Metro", event.getStringExtra("title"));

		fans.getAdapter().getView(0, null, fans).findViewById(R.id.avatar).performClick();
		assertEquals(UserProfile.class.getName(), shadowOf(going.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pastDateIsOneTheyWentToAndItsPhotosTabShowsItsPhotos() throws Exception {
		TourPreview preview = date(1, 0);
		assertEquals("Austin, TX", ((TextView) preview.findViewById(R.id.title)).getText().toString());
		preview.getTabHost().setCurrentTabByTag(preview.getString(R.string.went));
		assertEquals(TourGoing.class, preview.getCurrentActivity().getClass());

		preview.getTabHost().setCurrentTabByTag(preview.getString(R.string.photos));
		TourPhotos photos = (TourPhotos) preview.getCurrentActivity();
		GridView grid = (GridView) photos.findViewById(R.id.photos_grid);
		AppHost.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
	}

	@Test
	public void sessionOpensItsDetail() throws Exception {
		AppHost.device();
		Activity sessions = AppHost.more(AppHost.home(), "Sessions");
		ListView list = ((Sessions) sessions).getListView();
		AppHost.idleUntil(() -> list.getCount() == 4);
		shadowOf(list).performItemClick(1);
		TourPreview preview = (TourPreview) AppHost.follow(sessions);
		AppHost.idleUntil(() -> preview.getTabHost().getTabWidget().getTabCount() == 4);
		assertEquals("Chicago, IL", ((TextView) preview.findViewById(R.id.title)).getText().toString());
	}

	/** Tour from the tab bar, the tab (0 upcoming, 1 past) and its row, opened. */
	private static TourPreview date(int tab, int row) throws Exception {
		AppHost.device();
		Tour tour = (Tour) AppHost.tab(AppHost.home(), "Tour");
		AppHost.idleUntil(() -> tour.getTabHost().getTabWidget().getTabCount() == 2);
		tour.getTabHost().setCurrentTab(tab);
		ListView dates = ((TourList) tour.getCurrentActivity()).getListView();
		AppHost.idleUntil(() -> dates.getCount() == 2);
		shadowOf(dates).performItemClick(row);
		TourPreview preview = (TourPreview) AppHost.follow(tour);
		AppHost.idleUntil(() -> preview.getTabHost().getTabWidget().getTabCount() == 4);
		return preview;
	}

	private static void tap(View button) {
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
