package com.zalralor.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.zalralor.DrakeApp.CommentsReplies;
import com.zalralor.DrakeApp.FanWallMapItemizedOverlay;
import com.zalralor.DrakeApp.R;
import com.zalralor.models.DataRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BalloonItemizedOverlayTest {

	private static DataRow comment(String id, String nickname) {
		return new DataRow(new ArrayList<String>(Arrays.asList("id", "nickname")),
				new ArrayList<String>(Arrays.asList(id, nickname)));
	}

	@Test
	public void tappedMarkerShowsItsCommentInTheOneBalloonThatOpensItsReplies() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MapView mapView = new MapView(activity, null);
		FanWallMapItemizedOverlay overlay = new FanWallMapItemizedOverlay(new ColorDrawable(), mapView);
		overlay.addOverlay(new OverlayItem(new GeoPoint(1, 1), "ann", "first"), comment("11", "ann"));
		overlay.addOverlay(new OverlayItem(new GeoPoint(2, 2), "bob", "second"), comment("22", "bob"));
		mapView.getOverlays().add(overlay);

		overlay.onTap(0);
		assertTrue(overlay.onTap(1));

		assertEquals(1, mapView.getChildCount());
		ViewGroup balloon = (ViewGroup) mapView.getChildAt(0);
		assertEquals("bob", ((TextView) balloon.findViewById(R.id.balloon_item_title)).getText().toString());
		balloon.getChildAt(0).performClick();
		Intent replies = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommentsReplies.class.getName(), replies.getComponent().getClassName());
		assertEquals("22", replies.getStringExtra("com.zalralor.application.thisId"));
	}
}
