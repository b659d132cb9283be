/*
 * Parses a plist from the given url and turns each dictionary in its "albums" list into a DataRow
 * with the fifteen keys below, in that order. getData returns all rows. getItem and getPosition
 * find a row by matching its guid value against the id argument.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import org.xml.sax.SAXException;

public class DiscographyDataModel implements Serializable {private static final long serialVersionUID = 1L;
	public static final String TAG = DiscographyDataModel.class.getName();

	private static final String[] keys = {"band_id", "guid", "id", "description", "record_label", "release_year", "created", "title", "url", "url_linkshare", "thumbnail", "fullsize", "amazon_url", "7digital_url", "cfimage"};
	
	public static final String KEY_BAND_ID = "band_id";
	public static final String KEY_GUID = "guid";
	public static final String KEY_ID = "id";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_RECORD_LABEL = "record_label";
	public static final String KEY_RELEASE_YEAR = "release_year";
	public static final String KEY_CREATED = "created";
	public static final String KEY_TITLE = "title";
	public static final String KEY_URL = "url";
	public static final String KEY_URL_LINKSARE = "url_linkshare";
	public static final String KEY_THUMBNAIL = "thumbnail";
	public static final String KEY_FULLSIZE = "fullsize";
	public static final String KEY_AMAZON_URL = "amazon_url";
	public static final String KEY_SEVEN_DIGITAL_URL = "7digital_url";
	public static final String KEY_CFIMAGE = "cfimage";
	public static final String KEY_ALBUMS = "albums";
	
	private ArrayList<DataRow> items;
	
	public DiscographyDataModel(String url, Context context) throws PlistReaderException, EmptyPlistException, IOException, SAXException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties root = reader.parse(url, context);
		
		// The cast is unchecked. A value that is not a Vector throws ClassCastException out of the
		// constructor.
		Vector<PlistProperties> dicts = (Vector<PlistProperties>) root.getProperty(KEY_ALBUMS);
		// An empty album list throws EmptyPlistException before items is created, so a built model
		// always has at least one row.
		if(dicts.size() <= 0) throw new EmptyPlistException();
		items = new ArrayList<DataRow>();
		for (int i=0; i<dicts.size(); i++) {
			DataRow data = new DataRow();
			data.values = new String[keys.length];
			data.keys = new String[keys.length];
			for(int j=0; j < keys.length; j++) {
				try {
					data.values[j] = (String) dicts.get(i).getProperty(keys[j]);
					// The key is set only after a successful read. A missing field leaves both
					// slots null, and getValue returns null for it.
					data.keys[j] = keys[j];
				} catch (PlistReaderException e) {
					// field doesn't exist, so move along
					continue;
				}
			}
			items.add(data);
		}
	}
	
	public ArrayList<DataRow> getData() {
		return items;
	}
	
	public DataRow getItem(String id) {
		DataRow d = null;
		for(DataRow dr : items) {
			// This is a linear scan that stops at the first guid match and returns null when
			// nothing matches. If a row has no guid, getValue gives null and the equals call
			// throws NullPointerException.
			if(dr.getValue(DiscographyDataModel.KEY_GUID).equals(id)) {
				d = dr;
				break;
			}
		}
		return d;
	}
	
	/**
	 * The returned position is the row's index in the getData list, or -1 when no guid equals id.
	 */
	public int getPosition(String id) {
		int position = -1;
		for(int i = 0; i < items.size(); i++) {
			if(items.get(i).getValue(DiscographyDataModel.KEY_GUID).equals(id)) {
				position = i;
				break;
			}
		}
		return position;
	}
	

}
