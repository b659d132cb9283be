/*
 * Lists videos for one tab or playlist. onCreate reads the sort order and optional group id from
 * the intent, sets up the list and an optional background image, then getVideos asks Cache2 for a
 * feed with this activity as the callback. onDataReady picks the rows from whichever model arrives
 * and posts videosReady, which fills the adapter on the UI thread and may open one item's preview
 * automatically. onDataError posts error to stop the progress indicators, and onPause saves or
 * removes the adapter's lock model on disk.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zalralor.cache.Cache;
import com.zalralor.cache.Cache2;
import com.zalralor.cache.FileSystemAccessor;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.PlaylistDataModel;
import com.zalralor.models.VideosDataModel;

import java.util.ArrayList;

public class VideosList extends MoroListActivity {

	public static final String TAG = VideosList.class.getName();

	private ArrayList<DataRow> videos = new ArrayList<DataRow>();
	private Handler handler = new Handler();
	private VideosListAdapter videosListAdapter;
	private String deviceId;
	private String url;
	private String groupId;
	private ProgressBar progress;
	private int sorting;
	public static final int REQUEST_UNLOCK = 0;
	private ImageView background;

	private ConfigurationManager confMan;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.list);
		setProgressBarIndeterminateVisibility(true);
		confMan = ConfigurationManager.getConfig(getApplicationContext());

		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is put into whichever feed URL getVideos builds.
		deviceId = tm.getDeviceId();

		Bundle extras = getIntent().getExtras();
		// getInt returns 0 when the sorting extra is absent; Videos passes 1 or 2.
		sorting = extras.getInt("com.zalralor.application.sorting");
		groupId = extras.getString("com.zalralor.application.groupId");

		progress = (ProgressBar) findViewById(R.id.progress);

		background = (ImageView) findViewById(R.id.background_image);

		String videosBgUrl = confMan.getVideosBackgroundUrl();
		// The background is shown only for a non-empty URL, and hasCustomBackgroundImage reports
		// exactly this.
		if (!Utils.isEmpty(videosBgUrl)) {
			background.setImageBitmap(Cache.getImage(videosBgUrl,
					this.getApplicationContext(), false));
			background.setScaleType(ScaleType.CENTER_CROP);
			background.setVisibility(View.VISIBLE);
		}

		videosListAdapter = new VideosListAdapter(this);
		setListAdapter(videosListAdapter);

		ListView lv = this.getListView();
		lv.setOnItemClickListener(videosListAdapter);
		lv.setDivider(ThemeManager.getListDivider(confMan
				.getListSeparatorColor()));
		lv.setDividerHeight(1);

		lv.setSelector(ThemeManager.getTransparentDrawable());
		lv.setDrawingCacheEnabled(true);
		getVideos();
	}

	private void getVideos() {

		progress.setVisibility(View.VISIBLE);
		setProgressBarIndeterminateVisibility(true);
		// A group id selects the playlist feed, which onDataReady later filters by groupId.
		// Without a group id the category's videos feed is loaded. Videos never puts a group id
		// into its tab intents, so its tabs take the videos branch.
		if (groupId != null) {
			url = confMan.getPlaylistUrl(deviceId);
			Cache2.getInstance().getFeed(url, getApplicationContext(), false,
					"Playlist", this);
		} else {
			url = confMan.getVideosUrl(deviceId, categoryId);
			Cache2.getInstance().getFeed(url, getApplicationContext(), false,
					"Videos", this);
		}

	}

	public boolean hasCustomBackgroundImage() {
		// isShown is true only when this view and all its ancestors are visible, so it stays false
		// when no background URL was configured.
		return background.isShown();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();

		VideosListAdapter.VideosLockModel model = videosListAdapter
				.getLockModel();

		StringBuffer sb = new StringBuffer(confMan.getBandId());
		sb.append("vlf237459283");

		// When the model has entries, it is written to a file named with the band id plus a fixed
		// suffix. When it is empty and the file existed as the adapter started, the file is
		// deleted; otherwise nothing on disk changes.
		if (model.vidoesMap.size() > 0) {
			FileSystemAccessor.getInstance().putObjectToFile(
					getApplicationContext(), sb.toString(),
					videosListAdapter.getLockModel());
		} else if (videosListAdapter.lockFileExistsOnStart()) {
			getApplicationContext().deleteFile(sb.toString());
		}

	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataReady(Object data) {
		// Any other data type leaves videos unchanged, and videosReady is still posted.
		if (data instanceof PlaylistDataModel) {
			PlaylistDataModel playlistDataModel = (PlaylistDataModel) data;
			videos = playlistDataModel.getPlaylist(groupId);
		} else if (data instanceof VideosDataModel) {
			// Kept in a field because videosReady uses it to find the autostart position.
			videosDataModel = (VideosDataModel) data;
			videos = videosDataModel.getVideos(sorting);
		}
		// Posting moves the adapter update onto the UI thread, whatever thread Cache2 calls back
		// on.
		handler.post(videosReady);
	}

	private VideosDataModel videosDataModel;

	private Runnable videosReady = new Runnable() {
		@Override
		public void run() {

			videosListAdapter.setGroupId(groupId);
			videosListAdapter.setItems(videos);
			setProgressBarIndeterminateVisibility(false);
			progress.setVisibility(View.GONE);

			// The autostart id is cleared after one attempt, so a later reload does not reopen the
			// preview. A getPosition result of -1 means no match, and then nothing opens.
			if (autostartDetailSectionId != null) {
				int index = videosDataModel.getPosition(autostartDetailSectionId, videos);
				if (index != -1) {
					videosListAdapter.openPreview(index);
				}
				autostartDetailSectionId = null;
			}

		}
	};

	/**
	 * Only stops both progress indicators; the list keeps whatever items it already had.
	 */
	private Runnable error = new Runnable() {

		public void run() {
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
		}
	};
}
