package com.zalralor.DrakeApp;

import static com.zalralor.DrakeApp.SocialHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.zalralor.userActions.UserActionsTabs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FanWallTest {

	@Test
	public void theWallListsRecentAndNearPostsWithRepliesPhotosMapBalloonsAndLogsTheLocation() throws Exception {
		locatedIn("358000000000021", 32.78, -96.80);
		FanWall wall = (FanWall) AppHost.more(AppHost.home(), "Fan Wall");
		AppHost.idleUntil(() -> wall.getCurrentActivity() instanceof FanWallTabs);
		FanWallTabs tabs = (FanWallTabs) wall.getCurrentActivity();
		AppHost.idleUntil(() -> tabs.getCurrentActivity() instanceof FanWallList);
		ListView recent = ((FanWallList) tabs.getCurrentActivity()).getListView();
		AppHost.idleUntil(() -> recent.getCount() > 0);
		int denver = row(recent, "Anyone driving up to Denver?"), austin = row(recent, "Best show of the year in Austin.");
		assertTrue(denver < austin);

		recent.performItemClick(null, denver, 0);
		CommentsReplies replies = (CommentsReplies) AppHost.follow(tabs.getCurrentActivity());
		AppHost.idleUntil(() -> replies.getListView().getCount() == 1);
		assertShows("We have two seats left in the van.", texts(replies.getListView()));

		// the Austin post has a photo
		recent.getAdapter().getView(austin, null, recent).findViewById(R.id.thumbnail).performClick();
		Intent photo = shadowOf(tabs.getCurrentActivity()).getNextStartedActivity();
		assertEquals(ImagePreview.class.getName(), photo.getComponent().getClassName());
		assertShows("/img/wall1_640x480.png", photo.getStringExtra("com.zalralor.application.thumbnail"));

		// Near me: the located posts, the nearest to the logged location (Dallas) first
		tabs.getTabHost().setCurrentTab(1);
		ListView near = ((FanWallList) tabs.getCurrentActivity()).getListView();
		AppHost.idleUntil(() -> near.getCount() > 0);
		assertTrue(texts(near).startsWith("Best show of the year in Austin."));

		wall.getTabHost().setCurrentTab(1);
		FanWallMaps maps = (FanWallMaps) wall.getCurrentActivity();
		AppHost.idleUntil(() -> maps.getCurrentActivity() instanceof FanWallMap);
		MapView map = (MapView) maps.getCurrentActivity().findViewById(R.id.mapview);
		AppHost.idleUntil(() -> !map.getOverlays().isEmpty());
		ItemizedOverlay<?> balloons = (ItemizedOverlay<?>) map.getOverlays().get(0);
		// one balloon a fan, the latest post first: the Austin post is the first seeded one that has a place
		tap(balloons, balloons.size() - 2);
		ViewGroup balloon = (ViewGroup) ((ViewGroup) map.getChildAt(0)).getChildAt(0);
		assertShows("Best show of the year in Austin.", texts(balloon));
		balloon.performClick();
		assertEquals("35800000000002", shadowOf(maps.getCurrentActivity()).getNextStartedActivity().getStringExtra("com.zalralor.application.userId"));
		balloon.findViewById(R.id.avatar).performClick();
		Intent profile = shadowOf(maps.getCurrentActivity()).getNextStartedActivity();
		assertEquals(TwitterProfile.class.getName(), profile.getComponent().getClassName());
		assertEquals("marco.r", profile.getStringExtra("com.zalralor.application.userName"));

		wall.getTabHost().setCurrentTab(2);
		FanWallPhotos photos = (FanWallPhotos) wall.getCurrentActivity();
		AppHost.idleUntil(() -> photos.getCurrentActivity() instanceof FanWallPhotoGrid);
		GridView grid = (GridView) photos.getCurrentActivity().findViewById(R.id.photos_grid);
		AppHost.idleUntil(() -> grid.getCount() > 0);
		// the oldest photo, the seeded one, is the last
		grid.performItemClick(null, grid.getCount() - 1, 0);
		assertEquals("marco.r", shadowOf(photos.getCurrentActivity()).getNextStartedActivity().getStringExtra("com.zalralor.application.postedBy"));
	}

	@Test
	public void aWallPostWithAPickedPhotoIsUploadedAndShowsOnTheWallAndInItsPhotos() throws Exception {
		device("358000000000022");
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_0001.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Media.picked = picked;
		FanWall wall = (FanWall) AppHost.more(AppHost.home(), "Fan Wall");
		FanWallTabs tabs = (FanWallTabs) wall.getCurrentActivity();
		AppHost.idleUntil(() -> tabs.getCurrentActivity() instanceof FanWallList);
		ListView recent = ((FanWallList) tabs.getCurrentActivity()).getListView();
		AppHost.idleUntil(() -> recent.getCount() > 0);

		tapBar(wall, UserActionsTabs.BUTTON_NEW_POST);
		touch(dialog().findViewById(R.id.twitter_button));
		signIn("nightowl");
		dialog().findViewById(R.id.photo).performClick();
		Intent pick = shadowOf((Activity) wall).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		shadowOf((Activity) wall).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		post("Front row tonight");
		afterReload();
		AppHost.idleUntil(() -> texts(recent).startsWith("Front row tonight"));

		wall.getTabHost().setCurrentTab(2);
		FanWallPhotos photos = (FanWallPhotos) wall.getCurrentActivity();
		AppHost.idleUntil(() -> photos.getCurrentActivity() instanceof FanWallPhotoGrid);
		GridView grid = (GridView) photos.getCurrentActivity().findViewById(R.id.photos_grid);
		AppHost.idleUntil(() -> grid.getCount() > 0);
		grid.performItemClick(null, 0, 0);
		Intent preview = shadowOf(photos.getCurrentActivity()).getNextStartedActivity();
		assertEquals("Front row tonight", preview.getStringExtra("com.zalralor.application.title"));
		assertShows("/uploads/", preview.getStringExtra("com.zalralor.application.thumbnail"));
	}

	/** A new device whose last known place, as the host's LocationManager gives it, is lat, lon. */
	private static void locatedIn(String device, double lat, double lon) {
		Context app = device(device);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lon);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** A tap on marker index of the map's overlay (the stand-in map draws no markers to touch). */
	private static void tap(ItemizedOverlay<?> overlay, int index) throws Exception {
		Method onTap = ItemizedOverlay.class.getDeclaredMethod("onTap", int.class);
		onTap.setAccessible(true);
		onTap.invoke(overlay, index);
	}
}
