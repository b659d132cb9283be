package com.zalralor.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.zalralor.cache.Cache2;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.server.ContentServer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each feed the screens load, fetched from the content server the way its screen does, and read
 * back with the keys the screen reads. The server's data is stubs/server/data.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedModelsTest {

	private static final String DEVICE = "000000000000000";

	private Context context;
	private ConfigurationManager conf;

	@Before
	public void setUp() {
		ContentServer.start();
		context = RuntimeEnvironment.getApplication();
		conf = ConfigurationManager.getConfig(context, true);
	}

	/** The model Cache2 hands the screen's listener; the error it reports instead is thrown. */
	private Object feed(String url, String type) throws Exception {
		final Object[] result = new Object[1];
		final CountDownLatch done = new CountDownLatch(1);
		Cache2.getInstance().getFeed(url, context, false, type, new OnDataReadyAdapter() {
			@Override
			public void onDataReady(Object data) {
				result[0] = data;
				done.countDown();
			}

			@Override
			public void onDataError(Exception e) {
				result[0] = e;
				done.countDown();
			}
		});
		assertTrue("no answer for " + url, done.await(20, TimeUnit.SECONDS));
		if (result[0] instanceof Exception) {
			throw (Exception) result[0];
		}
		return result[0];
	}

	private static DataRow find(ArrayList<DataRow> rows, String key, String value) {
		for (DataRow row : rows) {
			if (value.equals(row.getValue(key))) {
				return row;
			}
		}
		throw new AssertionError("no row with " + key + " " + value);
	}

	@Test
	public void fanWallCommentsCarryPosterPhotoAndPlace() throws Exception {
		CommentsDataModel model = (CommentsDataModel) feed(conf.getCommentsUrl(conf.getCommentType("fanwall"),
				conf.getBandId(), "0", 1, DEVICE), "Fan Wall");
		DataRow austin = find(model.getComments(), "body", "Best show of the year in Austin.");
		assertEquals("marco.r", austin.getValue("nickname"));
		assertEquals("35800000000002", austin.getValue("user_id"));
		assertTrue(austin.getValue("fullsize").endsWith("wall1_640x480.png"));
		assertEquals("30.2669", austin.getValue("lat"));
		assertEquals("1", find(model.getComments(), "body", "Anyone driving up to Denver?").getValue("replies"));
	}

	@Test
	public void leafExtraIsAPage() throws Exception {
		ExtrasDataModel page = (ExtrasDataModel) feed(conf.getExtrasUrl(DEVICE, "3"), "Extras");
		assertTrue(page.getChildren().isEmpty());
		assertEquals("Liner notes", page.getExtra().get(0).get("title"));
		assertTrue(page.getExtra().get(0).get("body").contains("last night"));
	}

	@Test
	public void homePhotosHaveImageAndLink() throws Exception {
		HomePhotosDataModel model = (HomePhotosDataModel) feed(conf.getHomePicturesUrl(DEVICE), "Home");
		assertTrue(model.getPhotos().get(0).getValue("img").endsWith("home1_320x200.png"));
		assertEquals("moro://NewsDetailViewController?id=101", model.getPhotos().get(0).getValue("url"));
	}

	@Test
	public void playlistGroupsAndTheirVideos() throws Exception {
		PlaylistDataModel model = (PlaylistDataModel) feed(conf.getPlaylistUrl(DEVICE), "Playlist");
		assertEquals("Music videos", model.getPlaylistGroups().get("1").getValue("playlist_title"));
		DataRow video = model.getPlaylist("2").get(0);
		assertEquals("Live at the Roxy", video.getValue("title"));
		assertEquals("202", video.getValue("id"));
	}

	@Test
	public void pushCheckGivesTimestampAndMessage() throws Exception {
		PushServiceDataModel model = new PushServiceDataModel(conf.getPushServiceUrl(DEVICE), context);
		assertEquals("1300000000", model.getTimestamp());
		assertTrue(model.getMessage().startsWith("Tickets"));
	}

	@Test
	public void showsSplitIntoPastAndUpcoming() throws Exception {
		TourDataModel model = (TourDataModel) feed(conf.getToursUrl(DEVICE, null), "Tour");
		assertTrue(model.isPastShows() && model.isFutureShows());
		ArrayList<DataRow> upcoming = model.getPastOrUpcomingTours(1);
		assertEquals("603", upcoming.get(0).getValue("guid"));
		assertEquals(1, model.getPosition("604", upcoming));
		assertEquals("602", model.getPastOrUpcomingTours(0).get(1).getValue("guid"));
		DataRow denver = model.getTour("603");
		assertEquals("Denver", denver.getValue("city"));
		assertTrue(denver.getValue("timestamp").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void fansGoingToAShow() throws Exception {
		TourGoingUsersDataModel model = (TourGoingUsersDataModel) feed(conf.getToursGoingUsers("601"), "TourGoingUsers");
		assertEquals("lena_k", find(model.getItems(), "id", "35800000000001").getValue("nickname"));
	}

	@Test
	public void profileOfAnotherFanWithFollowLists() throws Exception {
		UserProfileDataModel model = (UserProfileDataModel) feed(conf.getUserProfileUrl(DEVICE, "35800000000001"), "UserProfile");
		DataRow user = model.getItem();
		assertEquals("lena_k", user.getValue("nickname"));
		assertEquals("35800000000001", user.getValue("guid"));
		assertEquals("1001", user.getValue("twitter_id"));
		assertEquals("0", user.getValue("is_blocked"));
		assertEquals("2", user.getValue("following"));
		assertEquals(2, model.getsFollowing().size());
		assertEquals("marco.r", find(model.getsFollowers(), "device_id", "35800000000002").getValue("nickname"));
	}

	@Test
	public void ustreamShowsGroupedLiveAndArchive() throws Exception {
		UstreamDataModel model = (UstreamDataModel) feed(conf.getUstreamUrl(), "Ustream");
		ArrayList<String> groups = model.getGroups();
		assertEquals("[Live, Archive]", groups.toString());
		Hashtable<String, ArrayList<DataRow>> items = model.getGroupedItems(groups);
		assertEquals(2, items.get("Archive").size());
		assertEquals("5501", items.get("Live").get(0).getValue("ustream_id"));
	}

	@Test
	public void noVenuesWhenNotSignedIn() throws Exception {
		String url = conf.getCheckinLocationsUrl(DEVICE, "foursquare", "100");
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("lat", "39.74"));
		params.add(new BasicNameValuePair("lon", "-104.95"));
		params.add(new BasicNameValuePair("service_type", "foursquare"));
		try {
			new VenuesDataModel(HttpClient.getInstance(context).postRequestGetInputStream(url, params));
			fail();
		} catch (EmptyPlistException e) {
		}
	}
}
