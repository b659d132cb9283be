package com.zalralor.models;

import android.content.Context;

import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * Parses a plist whose "videos" entry is a list of dictionaries into one DataRow per entry. Each
 * row keeps the order of the keys array.
 */
public class VideosDataModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TAG = VideosDataModel.class.getName();

	/** SORT TYPE */
	public static final int SORT_RECENT	= 1;
	public static final int SORT_POPULAR 	= 2;

	/** LOCK STATUS */
	public static final int VIDEO_NORMAL 	= 0;
	public static final int VIDEO_LOCKED	= 1;
	public static final int VIDEO_UNLOCKED	= 2;

	/** XML TAGS */
	public static final String KEY_VIDEOS 				= "videos";
	public static final String KEY_BAND_ID 				= "band_id";
	public static final String KEY_GUID 				= "guid";
	public static final String KEY_ID 					= "id";
	public static final String KEY_CREATED 				= "created";
	public static final String KEY_TITLE 				= "title";
	public static final String KEY_URL 					= "url";
	public static final String KEY_ARCHIVE 				= "archive";
	public static final String KEY_CATEGORY_ID 			= "category_id";
	public static final String KEY_PLAYS 				= "plays";
	public static final String KEY_TYPE 				= "type";
	public static final String KEY_TOTAL_COMMENTS 		= "total_comments";
	public static final String KEY_THUMBNAIL 			= "thumbnail";
	public static final String KEY_BC_VIDEO_ID 			= "bc_video_id";
	public static final String KEY_BC_TOKEN 			= "bc_token";
	public static final String KEY_BUY_URL 				= "buy_url";
	public static final String KEY_HIDDEN 				= "hidden";
	public static final String KEY_LOCAL_LOCK_STATUS 	= "local_lock_status";

	/**
	 * Position in this array is the index of each value in every DataRow. KEY_LOCAL_LOCK_STATUS is
	 * not listed, so parsing never fills it. KEY_VIDEOS is listed, so slot 0 of each row is read
	 * from the entry's own "videos" key.
	 */
	private static final String[] keys = {KEY_VIDEOS, 
		KEY_BAND_ID, KEY_GUID, KEY_ID, KEY_CREATED, KEY_TITLE, KEY_URL, KEY_ARCHIVE, 
		KEY_CATEGORY_ID, KEY_PLAYS, KEY_TYPE, KEY_TOTAL_COMMENTS, KEY_THUMBNAIL, KEY_BC_VIDEO_ID, KEY_BC_TOKEN, KEY_BUY_URL, KEY_HIDDEN};

	private ArrayList<DataRow> items;

	public VideosDataModel(String sourceUrl, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties props = reader.parse(sourceUrl, context);
		Vector<PlistProperties> plistvideos = (Vector<PlistProperties>) props.getProperty(KEY_VIDEOS);

		// An empty list is rejected, so a constructed model always holds at least one row.
		if(plistvideos.size() <= 0) throw new EmptyPlistException();

		items = new ArrayList<DataRow>();
		/** iterate through all the plist entries */
		for(int i=0; i < plistvideos.size(); i++) {
			DataRow data = new DataRow();
			data.values = new String[keys.length];
			data.keys = new String[keys.length];
			/** look through all the keys for values */
			for(int m=0; m < keys.length; m++) {
				data.keys[m]=keys[m];
				try {
					// A key whose lookup throws PlistReaderException leaves null in that slot
					// rather than failing the whole row.
					data.values[m] = (String) plistvideos.get(i).getProperty(keys[m]);
				} catch(PlistReaderException e) { data.values[m]=null; }
			}
			items.add(data);
		}

	}

	/** 
	 * get an entire resultset of videos
	 * @return ArrayList<DataRow>
	 */
	public ArrayList<DataRow> getVideos(int sort_by) {
		return sortVideos(sort_by);
	}

	/**
	 * get a particular video object by the guid
	 * @param guid
	 * @return DataRow, or null if no video has that guid
	 */
	public DataRow getVideo(String guid) {
		DataRow data = null;
		Iterator<DataRow> itr = items.iterator();
		while(itr.hasNext()) {
			data = itr.next();
			String videoid = data.getValue(KEY_GUID);
			if(videoid.equals(guid)) {
				return data;
			}
		}
		data = null;
		return data;
	} 

	/**
	 * Find the video with the given guid in the list and return its position
	 * @param guid
	 * @return int
	 */
	public int getPosition(String guid, ArrayList<DataRow> sortedList) {
		/** Iterate through the videos to look for the guid */
		for(int i=0; i < sortedList.size();i++) {
			String videoid = sortedList.get(i).getValue(KEY_GUID);
			if(videoid.equals(guid)) return i;
		}
		// The index refers to the list the caller passes in, such as a sorted copy, not to the
		// model's own order.
		return -1;
	}

	private ArrayList<DataRow> sortVideos(int sort_by) {
		// SORT_RECENT returns the internal list itself, in plist order, so changes by the caller
		// change the model. Every other value, unknown ones included, gets the play-count sort.
		if(sort_by == SORT_RECENT) return items;
		/** else sort by popular*/
		DataObjectSorter sorter = new DataObjectSorter();
		Iterator<DataRow> itr = items.iterator();
		while(itr.hasNext()) {
			DataObject obj = new DataObject(itr.next());	
			sorter.addDataObject(obj);
		}
		// The popular sort builds a new list on each call and leaves items in its original order.
		return sorter.getDataSortedByPlaysDesc();
	}

	private class DataObjectSorter {

		private ArrayList<DataObject> objects = new ArrayList<VideosDataModel.DataObject>();

		public void addDataObject(DataObject obj) {
			objects.add(obj);
		}

		/**
		 * Get the objects sorted by plays in descending order
		 * @return ArrayList<DataRow>
		 */
		public ArrayList<DataRow> getDataSortedByPlaysDesc() {
			ArrayList<DataRow> sorted = new ArrayList<DataRow>();
			// Collections.sort is stable, so rows with equal plays keep plist order. After the
			// reverse, ties therefore come out in reverse plist order.
			Collections.sort(objects); /** When a list is sorted with Collection.sort() it sorts in ascending order so I need to reverse the array to get the rows in descending order */
			Iterator<DataObject> itr = objects.iterator();
			while(itr.hasNext()) {
				DataObject nobj = itr.next();
				DataRow row = nobj.getData();
				sorted.add(row);
			}
			Collections.reverse(sorted);
			return sorted;
		}	
	}

	private class DataObject implements Comparable<DataObject> {

		private DataRow row = new DataRow();

		public DataObject(DataRow row) {
			this.row = row;
		}

		/**
		 * Get number of times a video has been played
		 * @return int
		 */
		public int getPlays() {
			int numPlays = 0;
			try {
				// A missing or non-numeric play count, such as null or "abc", counts as 0, so
				// those rows sort last.
				numPlays = Integer.parseInt(row.getValue(KEY_PLAYS));
			} catch(Exception e) { /** not a number, count as zero */ }
			return numPlays;
		}

		/**
		 * Get the data row held with this object
		 * @return DataRow
		 */
		public DataRow getData() {
			return row;
		}

		@Override
		public int compareTo(DataObject obj) {
			int obj1 = this.getPlays();
			int obj2 = obj.getPlays();
			// Sign follows the play difference. For example, 5 plays against 12 gives -7.
			return obj1 == obj2 ? 0 : obj1 - obj2;
		}

	}

}
