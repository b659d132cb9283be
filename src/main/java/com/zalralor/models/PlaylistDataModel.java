package com.zalralor.models;

import android.content.Context;

import com.zalralor.framework.MoroBaseModel;
import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * Video playlists: each group has a title and thumbnail for the Playlist screen and its videos,
 * with the same keys as VideosDataModel rows, for VideosList.
 */
public class PlaylistDataModel extends MoroBaseModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = PlaylistDataModel.class.getName();

	public static final String PLAYLISTS = "playlists";
	public static final String VIDEOS = "videos";

	public static final String ID = "id";
	public static final String PLAYLIST_TITLE = "playlist_title";
	public static final String THUMBNAIL = "thumbnail";

	private static final String[] groupKeys = {ID, PLAYLIST_TITLE, THUMBNAIL};

	private static final String[] videoKeys = {VideosDataModel.KEY_BAND_ID, VideosDataModel.KEY_GUID,
		VideosDataModel.KEY_ID, VideosDataModel.KEY_CREATED, VideosDataModel.KEY_TITLE, VideosDataModel.KEY_URL,
		VideosDataModel.KEY_ARCHIVE, VideosDataModel.KEY_CATEGORY_ID, VideosDataModel.KEY_PLAYS,
		VideosDataModel.KEY_TYPE, VideosDataModel.KEY_TOTAL_COMMENTS, VideosDataModel.KEY_THUMBNAIL,
		VideosDataModel.KEY_BC_VIDEO_ID, VideosDataModel.KEY_BC_TOKEN, VideosDataModel.KEY_BUY_URL,
		VideosDataModel.KEY_HIDDEN};

	/** Both tables are keyed by the group id. */
	private Hashtable<String, DataRow> groups = new Hashtable<String, DataRow>();
	private Hashtable<String, ArrayList<DataRow>> playlists = new Hashtable<String, ArrayList<DataRow>>();

	@SuppressWarnings("unchecked")
	public PlaylistDataModel(String url, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties props = reader.parse(url, context);

		Vector<PlistProperties> dicts = (Vector<PlistProperties>) props.getProperty(PLAYLISTS);

		if (dicts.size() <= 0) throw new EmptyPlistException();

		for (int i = 0; i < dicts.size(); i++) {
			PlistProperties group = dicts.get(i);
			DataRow data = row(group, groupKeys);

			Vector<PlistProperties> videos = (Vector<PlistProperties>) group.getProperty(VIDEOS);
			ArrayList<DataRow> items = new ArrayList<DataRow>();
			for (int v = 0; v < videos.size(); v++) {
				items.add(row(videos.get(v), videoKeys));
			}

			String id = (String) group.getProperty(ID);
			groups.put(id, data);
			playlists.put(id, items);
		}
	}

	public Hashtable<String, DataRow> getPlaylistGroups() {
		return groups;
	}

	/**
	 * The videos of one group, or null for an unknown group id.
	 */
	public ArrayList<DataRow> getPlaylist(String groupId) {
		return playlists.get(groupId);
	}
}
