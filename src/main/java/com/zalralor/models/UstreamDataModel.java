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
 * The band's Ustream shows, grouped by video_type: "Archive" holds the recorded ones, any other
 * group is live.
 */
public class UstreamDataModel extends MoroBaseModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = UstreamDataModel.class.getName();

	public static final String VIDEOS = "videos";

	public static final String GUID = "guid";
	public static final String USTREAM_ID = "ustream_id";
	public static final String TITLE = "title";
	public static final String THUMBNAIL = "thumbnail";
	public static final String TOTAL_COMMENTS = "total_comments";
	public static final String VIDEO_TYPE = "video_type";

	private static final String[] keys = {GUID, USTREAM_ID, TITLE, THUMBNAIL, TOTAL_COMMENTS, VIDEO_TYPE};

	private ArrayList<DataRow> items = new ArrayList<DataRow>();

	@SuppressWarnings("unchecked")
	public UstreamDataModel(String url, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties props = reader.parse(url, context);

		Vector<PlistProperties> dicts = (Vector<PlistProperties>) props.getProperty(VIDEOS);

		if (dicts.size() <= 0) throw new EmptyPlistException();

		for (int i = 0; i < dicts.size(); i++) {
			items.add(row(dicts.get(i), keys));
		}
	}

	/**
	 * Distinct video types in order of first appearance; rows without one are left out.
	 */
	public ArrayList<String> getGroups() {
		ArrayList<String> ret = new ArrayList<String>();
		for (DataRow item : items) {
			if (item.getValue(VIDEO_TYPE) != null && !ret.contains(item.getValue(VIDEO_TYPE))) {
				ret.add(item.getValue(VIDEO_TYPE));
			}
		}
		return ret;
	}

	/**
	 * The rows of each of the given groups, in feed order, keyed by group name.
	 */
	public Hashtable<String, ArrayList<DataRow>> getGroupedItems(ArrayList<String> groups) {
		Hashtable<String, ArrayList<DataRow>> ret = new Hashtable<String, ArrayList<DataRow>>();
		for (String group : groups) {
			ArrayList<DataRow> rows = new ArrayList<DataRow>();
			for (DataRow item : items) {
				if (group.equals(item.getValue(VIDEO_TYPE))) {
					rows.add(item);
				}
			}
			ret.put(group, rows);
		}
		return ret;
	}
}
