/*
 * Parses a plist from the given url and builds one DataRow for each dictionary in the "favorites"
 * list. Each row carries the seven fields named in KEYS. getItems returns the rows collected.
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

public class FavoritesDataModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TAG = FavoritesDataModel.class.getName();
	
	public static final String TYPE_SHOW_PHOTOS = "showphotos";
	public static final String TYPE_COMMENTS = "comments";
	public static final String TYPE_MUSIC = "music";
	public static final String TYPE_VIDEOS = "videos";
	public static final String TYPE_PHOTOS = "photos";
	public static final String TYPE_SHOWS = "shows";
	public static final String TYPE_NEWS = "news";
	public static final String TYPE_FANWALL = "fanwall";
	public static final String TYPE_DISC = "albums";
	public static final String TYPE_ITEMS = "items";
	
	public static final String FAVORITES = "favorites";
	public static final String CONTENT_GUID = "content_guid";
	public static final String ID = "id";
	public static final String CREATED = "created";
	public static final String CONTROLLER = "controller";
	public static final String TYPE = "type";
	public static final String IMGURL = "imgurl";
	public static final String BODY = "body";

	/**
	 * This array order is the slot order in every favourite row.
	 */
	public static final String[] KEYS = {CONTENT_GUID,ID, CREATED,CONTROLLER,TYPE,IMGURL,BODY};
	
	private ArrayList<DataRow> items = new ArrayList<DataRow>();
	
	public FavoritesDataModel(String url, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
			
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties root = reader.parse(url, context);
		
		// The catch covers ClassCastException only. If "favorites" is not a Vector, or a field is
		// not a String, parsing stops there and items keeps the rows already added, possibly none.
		try {	
			Vector<PlistProperties> dicts = (Vector<PlistProperties>) root.getPropertyRecursive(FAVORITES);
			
			// An empty list throws EmptyPlistException, which the ClassCastException catch below
			// does not stop, so the constructor fails.
			if(dicts.size() <= 0) throw new EmptyPlistException();
			
			for (int i=0; i<dicts.size(); i++) {
				DataRow data = new DataRow();
				data.values = new String[KEYS.length];
				data.keys = new String[KEYS.length];
				for(int j=0; j < KEYS.length; j++) {
					try {
						data.values[j] = (String) dicts.get(i).getProperty(KEYS[j]);
						// The key is written only after the value is read, so a missing field
						// leaves both slots null.
						data.keys[j] = KEYS[j];
					} catch (PlistReaderException e) {
						// field doesn't exist, so move along
						continue;
					}
				}
				
				items.add(data);
			}
		}catch (ClassCastException e) {}

	}
	
	/**
	 * Returns the live list, which can be empty when parsing stopped at a ClassCastException.
	 */
	public ArrayList<DataRow> getItems() {
		return items;
	}

}
