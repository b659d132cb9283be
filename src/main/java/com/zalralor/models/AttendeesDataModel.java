/*
 * Parses a plist from the given url and builds one DataRow for each dictionary in the "attendees"
 * list. Every row carries the eight keys below in the same order.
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

public class AttendeesDataModel  implements Serializable {private static final long serialVersionUID = 1L;
	public static final String TAG = AttendeesDataModel.class.getName();

	/**
	 * This order is also the order of each row's keys and values arrays.
	 */
	private static final String[] keys = {"id","first_name","last_name", "country","company","twitter", "thumbnail","url"};

	public static final String ATTENDEES = "attendees";

	public static final String ID = "id";

	public static final String FIRST_NAME = "first_name";

	public static final String LAST_NAME = "last_name";
	
	public static final String COUNTRY = "country";

	public static final String COMPANY = "company";

	public static final String TWITTER = "twitter";

	public static final String THUMBNAIL = "thumbnail";

	public static final String URL = "url";

	private ArrayList<DataRow> attendees = new ArrayList<DataRow>();


	public AttendeesDataModel(String url, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties root = reader.parse(url, context);
		
		// The unchecked cast throws ClassCastException out of the constructor if the property is
		// not a Vector.
		@SuppressWarnings("unchecked")
		Vector<PlistProperties> dicts = (Vector<PlistProperties>) root.getPropertyRecursive(ATTENDEES);
		
		for (int i=0; i<dicts.size(); i++) {
			DataRow data = new DataRow();
			// The key is written before the lookup, so every row has all eight keys even when the
			// plist lacks some of them.
			data.keys = new String[keys.length];
			data.values = new String[keys.length];
			for(int k=0; k < keys.length; k++) {
				data.keys[k] = keys[k];
				try {
					data.values[k] = (String) dicts.get(i).getProperty(keys[k]);
				} catch (PlistReaderException e) {
					// A missing field is stored as an empty string rather than null, so getValue
					// returns "" for it here.
					data.values[k] = "";
				}
			}
			attendees.add(data);
		}
		
	}
	
	
	/**
	 * This is the model's own list, not a copy, so changes made by callers affect the model.
	 */
	public ArrayList<DataRow> getAttendees() {
		return attendees;
	}
	
	

}
