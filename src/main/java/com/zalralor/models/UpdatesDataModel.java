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
 * What is new for this device: one row per update (news, shows, photos, music, videos, fan wall
 * posts and comments) plus the server's count of them, which the home screen shows as a badge.
 */
public class UpdatesDataModel extends MoroBaseModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = UpdatesDataModel.class.getName();

	public static final String UPDATES = "updates";
	public static final String TOTAL = "total";

	public static final String TYPE = "type";
	public static final String COMMENT_TYPE = "comment_type";
	public static final String BODY = "body";
	public static final String IMGURL = "imgurl";
	public static final String PROFILE_IMAGE = "profile_image";
	public static final String NICKNAME = "nickname";
	public static final String U_DATE = "u_date";
	public static final String COMMENT_ID = "comment_id";
	public static final String GUID = "guid";
	public static final String CONTROLLER = "controller";

	private static final String[] keys = {TYPE, COMMENT_TYPE, BODY, IMGURL, PROFILE_IMAGE, NICKNAME,
		U_DATE, COMMENT_ID, GUID, CONTROLLER};

	private ArrayList<DataRow> items = new ArrayList<DataRow>();
	private int total = 0;

	@SuppressWarnings("unchecked")
	public UpdatesDataModel(String url, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties props = reader.parse(url, context);

		// A missing or non-numeric total leaves 0, so no badge is shown.
		try {
			total = Integer.parseInt((String) props.getProperty(TOTAL));
		} catch (Exception e) {
		}

		Vector<PlistProperties> dicts = (Vector<PlistProperties>) props.getProperty(UPDATES);

		if (dicts.size() <= 0) throw new EmptyPlistException();

		for (int i = 0; i < dicts.size(); i++) {
			// A missing field leaves null, so a row without imgurl falls back to its poster's
			// profile image in the list.
			items.add(row(dicts.get(i), keys));
		}
	}

	/**
	 * The updates of one type, or all of them for null.
	 */
	public ArrayList<DataRow> getUpdates(String type) {
		if (type == null) {
			return items;
		}
		ArrayList<DataRow> result = new ArrayList<DataRow>();
		for (DataRow item : items) {
			if (type.equals(item.getValue(TYPE))) {
				result.add(item);
			}
		}
		return result;
	}

	public int getTotal() {
		return total;
	}
}
