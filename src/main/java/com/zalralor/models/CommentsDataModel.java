package com.zalralor.models;

import android.content.Context;

import com.zalralor.framework.MoroBaseModel;
import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * One page of comments (or fan wall posts, or replies to a comment) plus the total count the
 * screens page through, 30 rows a page.
 */
public class CommentsDataModel extends MoroBaseModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = CommentsDataModel.class.getName();

	public static final String COMMENTS = "comments";
	public static final String TOTAL = "total";

	public static final String ID = "id";
	public static final String ITEM_ID = "item_id";
	public static final String PARENT_ID = "parent_id";
	public static final String USER_ID = "user_id";
	public static final String NICKNAME = "nickname";
	public static final String PROFILE_IMAGE = "profile_image";
	public static final String BODY = "body";
	public static final String CREATED = "created";
	public static final String TIMEAGO = "timeago";
	public static final String REPLIES = "replies";
	public static final String THUMBNAIL = "thumbnail";
	public static final String FULLSIZE = "fullsize";
	public static final String LAT = "lat";
	public static final String LON = "lon";

	private static final String[] keys = {ID, ITEM_ID, PARENT_ID, USER_ID, NICKNAME, PROFILE_IMAGE,
		BODY, CREATED, TIMEAGO, REPLIES, THUMBNAIL, FULLSIZE, LAT, LON};

	private ArrayList<DataRow> items = new ArrayList<DataRow>();
	private int total = 0;

	@SuppressWarnings("unchecked")
	public CommentsDataModel(String url, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties props = reader.parse(url, context);

		// A missing or non-numeric total leaves 0, which the screens read as a single page.
		try {
			total = Integer.parseInt((String) props.getProperty(TOTAL));
		} catch (Exception e) {
		}

		// An empty list is kept: the fan wall grid and map test the size themselves, and the
		// comments screen then offers its post button.
		Vector<PlistProperties> dicts = (Vector<PlistProperties>) props.getProperty(COMMENTS);

		for (int i = 0; i < dicts.size(); i++) {
			items.add(row(dicts.get(i), keys));
		}
	}

	public ArrayList<DataRow> getComments() {
		return items;
	}

	/**
	 * One comment per user, the first in feed order, so the map gets one marker per fan.
	 */
	public ArrayList<DataRow> getCommentsUnique() {
		ArrayList<DataRow> result = new ArrayList<DataRow>();
		ArrayList<String> users = new ArrayList<String>();
		for (DataRow item : items) {
			if (!users.contains(item.getValue(USER_ID))) {
				users.add(item.getValue(USER_ID));
				result.add(item);
			}
		}
		return result;
	}

	public int getTotal() {
		return total;
	}
}
