/*
 * Builds a data model for one feed type on its own thread and saves it under the decimal key in
 * the files directory, where CacheThreadDisk reads it. It reports the model to the callback when
 * submitCallback is set. A few kinds of failure are retried by calling run again on the same
 * thread, and attempts and reattempting track the retry loop across those nested calls.
 */
package com.zalralor.cache;

import android.content.Context;

import com.zalralor.events.OnNetworkCacheReadyListener;
import com.zalralor.models.AttendeesDataModel;
import com.zalralor.models.BandDataModel;
import com.zalralor.models.CategoriesDataModel;
import com.zalralor.models.CommentsDataModel;
import com.zalralor.models.DiscographyDataModel;
import com.zalralor.models.EmptyPlistException;
import com.zalralor.models.ExtrasDataModel;
import com.zalralor.models.FavoritesDataModel;
import com.zalralor.models.FriendsDataModel;
import com.zalralor.models.GeoLocationsDataModel;
import com.zalralor.models.HomePhotosDataModel;
import com.zalralor.models.ItemsDataModel;
import com.zalralor.models.LocationsDataModel;
import com.zalralor.models.MenusItemDataModel;
import com.zalralor.models.MenusSectionDataModel;
import com.zalralor.models.MessagesDataModel;
import com.zalralor.models.MusicDataModel;
import com.zalralor.models.NewsDataModel;
import com.zalralor.models.PhotosDataModel;
import com.zalralor.models.PlaylistDataModel;
import com.zalralor.models.ProfilesDataModel;
import com.zalralor.models.StoreDataModel;
import com.zalralor.models.TopUserPreviewDataModel;
import com.zalralor.models.TopUsersDataModel;
import com.zalralor.models.TourDataModel;
import com.zalralor.models.TourGoingUsersDataModel;
import com.zalralor.models.TourPhotosDataModel;
import com.zalralor.models.UserProfileDataModel;
import com.zalralor.models.UstreamDataModel;
import com.zalralor.models.VideosDataModel;

import java.net.SocketException;

public class CacheThreadNetwork extends Thread {
	public static final String TAG = CacheThreadNetwork.class.getName();
	/**
	 * True only while retry is running, so a failure inside a retried run reports an error instead
	 * of starting a nested retry loop.
	 */
	private boolean reattempting = false;
	
	private Context context;
	private OnNetworkCacheReadyListener callback;
	private String url;
	private String type;
	private Integer key;
	/**
	 * True for a first fetch from Cache2 and false for the refresh after a disk read. Only the
	 * success callback depends on it, since errors are reported either way.
	 */
	private boolean submitCallback;
	/**
	 * Counts runs since the last success or finished retry loop. run raises it first, and both
	 * success and retry set it back to 0.
	 */
	private int attempts = 0;
	
	private final int maxAttempts = 2;
	
	/**
	 * Per instance, so each thread keeps its own model.
	 */
	private Object dataModel;

	public CacheThreadNetwork(String url, Context context, String type, OnNetworkCacheReadyListener callback, Integer key, boolean submitCallback) {
		this.url = url;
		this.context = context;
		this.type = type;
		this.callback = callback;
		this.key = key;
		this.submitCallback = submitCallback;
	}
	
	@Override
	public void run() {
		// Counted before the work, so a failing first run leaves 1, which retry's loop condition
		// accepts.
		attempts++;
		try {
			// Types are matched exactly and case-sensitively. Fan Wall and comments share one
			// model, as do Play List and Music, and UserProfile and UserAccount.
			if(type.equals("News"))
				dataModel = new NewsDataModel(url, context);
			else if(type.equals("Fan Wall") || type.equals("comments"))
				dataModel = new CommentsDataModel(url, context);
			else if(type.equals("Videos"))
				dataModel = new VideosDataModel(url, context);
			else if(type.equals("Discography"))
				dataModel = new DiscographyDataModel(url, context);
			else if(type.equals("Photos"))
				dataModel = new PhotosDataModel(url, context);
			else if(type.equals("Tour"))
				dataModel = new TourDataModel(url, context);
			else if(type.equals("Show Photos"))
				dataModel = new TourPhotosDataModel(url, context);
			else if(type.equals("Play List") || type.equals("Music"))
				dataModel = new MusicDataModel(url, context);
			else if(type.equals("Home"))
				dataModel = new HomePhotosDataModel(url, context);
			else if(type.equals("Band"))
				dataModel = new BandDataModel(url, context);
			else if(type.equals("Store"))
				dataModel = new StoreDataModel(url, context);
			else if(type.equals("AttendeesCacheProxy"))
				dataModel = new AttendeesDataModel(url, context);
			else if(type.equals("Items"))
				dataModel = new ItemsDataModel(url, context);
			else if(type.equals("Extras"))
				dataModel = new ExtrasDataModel(url, context);
			else if(type.equals("Links"))
				dataModel = new ProfilesDataModel(url, context);
			else if(type.equals("Ustream"))
				dataModel = new UstreamDataModel(url, context);
			else if(type.equals("Categories"))
				dataModel = new CategoriesDataModel(url, context);
			else if(type.equals("TopUsers"))
				dataModel = new TopUsersDataModel(url, context);
			else if(type.equals("TopUserPreview"))
				dataModel = new TopUserPreviewDataModel(url, context);
			else if(type.equals("Playlist"))
				dataModel = new PlaylistDataModel(url, context);
			else if(type.equals("TourGoingUsers"))
				dataModel = new TourGoingUsersDataModel(url, context);
			else if(type.equals("Favorites"))
				dataModel = new FavoritesDataModel(url, context);
			else if(type.equals("Locations"))
				dataModel = new LocationsDataModel(url, context);
			else if(type.equals("GeoLocations"))
				dataModel = new GeoLocationsDataModel(url, context);
			else if(type.equals("Menus"))
				dataModel = new MenusSectionDataModel(url, context);
			else if(type.equals("MenusSectionList"))
				dataModel = new MenusItemDataModel(url, context);
			else if(type.equals("UserProfile"))
				dataModel = new UserProfileDataModel(url, context);
			else if(type.equals("UserAccount"))
				dataModel = new UserProfileDataModel(url, context);
			else if(type.equals("Friends"))
				dataModel = new FriendsDataModel(url, context);
			else if(type.equals("Messages"))
				dataModel = new MessagesDataModel(url, context, null);
			else if(type.equals("Venues")) { }
			else if(type.equals("TipCalculator")) { }
			// Venues, TipCalculator and any unmatched type leave dataModel null, and that null
			// still goes to the save and the callback.
			String filename = String.valueOf(key);
			// The model is saved before the callback, so a listener told of new data can already
			// read it from disk.
			FileSystemAccessor.getInstance().putObjectToFile(context, filename, dataModel);
			// Clearing both gives a later run on this object a fresh retry budget.
			attempts = 0;
			reattempting = false;
			if(callback != null && submitCallback == true)// false when started after a disk cache read
				callback.onCacheReady(dataModel, key, url);//note: the Cache2object will call the proper listener based on the supplied key.
		} catch (ClassCastException e) {
			processException(e);
		} catch (Exception e) {
			processException(e);
		}
	}
	
	private void processException(Exception e) {
		// Only these four exception kinds are retried or reported. Any other failure,
		// ClassCastException included, ends the run with no callback.
		if(e instanceof EmptyPlistException || e instanceof InterruptedException || e instanceof SocketException || e instanceof IllegalStateException) {
			// The null check applies to both conditions, so a missing callback is never called.
			// Trace with maxAttempts 2: run 1 fails and enters retry. Run 2 fails and reports the
			// error. Run 3 still executes, and its failure reports nothing.
			if(!reattempting)
				retry();
			else if(callback != null && (!reattempting || attempts == maxAttempts))
				callback.onCacheError(e, key, url, type);
		}
	}

	/**
	 * Runs synchronously on the current thread with no delay between attempts, and each nested run
	 * goes back through processException on failure.
	 */
	private void retry() {
		// a successful run resets attempts to 0 and ends the loop
		while (attempts > 0 && attempts <= maxAttempts) {
			reattempting = true;
			run();
		}
		//If this executed it is because the maxAttempts has been reached...
		attempts = 0;
		// Both are reset after the loop, whether it ended by success or by passing maxAttempts, so
		// the next failure starts a new retry cycle.
		reattempting = false;
	}
	
}
