package com.zalralor.DrakeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.zalralor.map.LocationsBalloonOverlayView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class LocationsTest {

	/** Home's update check rebuilds the shared configuration; it ends before the next test. */
	@After
	public void tearDown() {
		AppHost.idleQuietly();
	}

	@Test
	public void searchReloadsNearTheAddressAndARowAndAPinOpenTheDetail() throws Exception {
		AppHost.device();
		Locations locations = (Locations) AppHost.more(AppHost.home(), "Locations");
		TabHost tabs = locations.getTabHost();
		AppHost.idleUntil(() -> tabs.getTabWidget().getTabCount() == 2);
		LocationsList list = (LocationsList) locations.getCurrentActivity();
		ListView rows = list.getListView();
		AppHost.idleUntil(() -> rows.getCount() == 3);

		long now = SystemClock.uptimeMillis();
		locations.findViewById(R.id.search_btn).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.location_text)).setText("1600 Glenarm Pl, Denver");
		search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idleUntil(() -> "39.7392".equals(locations.getLat()));
		AppHost.idleQuietly();
		ListView near = ((LocationsList) locations.getCurrentActivity()).getListView();
		TextView first = (TextView) near.getAdapter().getView(0, null, near).findViewById(R.id.location_title);
		assertEquals("Bluebird Box Office", first.getText().toString());

		near.performItemClick(null, 0, 0);
		LocationsPreview preview = (LocationsPreview) AppHost.follow(locations);
		AppHost.idleUntil(() -> preview.getCurrentActivity() instanceof LocationsInfo);
		LocationsInfo info = (LocationsInfo) preview.getCurrentActivity();
		assertEquals("303-555-0103", ((TextView) info.findViewById(R.id.phone)).getText().toString());
		assertEquals("Tickets and merchandise.", ((TextView) info.findViewById(R.id.description)).getText().toString());
		assertEquals(1, ((MapView) info.findViewById(R.id.mapview)).getOverlays().size());
		info.findViewById(R.id.directions_link).performClick();
		assertTrue(shadowOf(info).getNextStartedActivity().getDataString().startsWith("http://maps.google.com/maps?daddr=3317 E Colfax Ave"));
		info.findViewById(R.id.phone).performClick();
		Intent dial = shadowOf(info.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:303-555-0103", dial.getDataString());

		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		AppHost.idleQuietly();
		LocationsMap map = (LocationsMap) locations.getCurrentActivity();
		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		ItemizedOverlay<?> pins = (ItemizedOverlay<?>) mapView.getOverlays().get(0);
		assertEquals(3, pins.size());
		ReflectionHelpers.callInstanceMethod(ItemizedOverlay.class, pins, "onTap", ClassParameter.from(int.class, 0));
		LocationsBalloonOverlayView balloon = (LocationsBalloonOverlayView) mapView.getChildAt(0);
		assertEquals("Bluebird Box Office", ((TextView) balloon.findViewById(R.id.balloon_item_title)).getText().toString());
		balloon.getChildAt(0).performClick();
		Intent detail = shadowOf(map).getNextStartedActivity();
		assertEquals(LocationsPreview.class.getName(), detail.getComponent().getClassName());
		assertEquals("853", detail.getStringExtra("com.zalralor.application.id"));
	}
}
