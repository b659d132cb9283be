/*
 * Loads a locations list from a URL plist into one DataRow per location, using seventeen fixed
 * keys. A value that fails to read becomes null without dropping its row, while an empty list
 * aborts construction with EmptyPlistException. Rows can then be looked up by id, either as the
 * row itself or as its index in the list.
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

public class LocationsDataModel implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public static final String TAG = LocationsDataModel.class.getName();

	public static final String ID = "id";
	public static final String ENTITY_ID = "entity_id";
	public static final String NAME = "name";
	public static final String ADDRESS = "address";
	public static final String CITY = "city";
	public static final String STATE = "state";
	public static final String COUNTRY = "country";
	public static final String POSTAL_CODE = "postal_code";
	public static final String PHONE = "phone";
	public static final String URL = "url";
	public static final String IMGURL = "imgurl";
	public static final String ICON_IMGURL = "icon_imgurl";
	public static final String LAT = "lat";
	public static final String LON = "lon";
	public static final String CREATED = "created";
	public static final String DESCRIPTION = "description";
	public static final String STORE_HOURS = "store_hours";
	public static final String LOCATIONS = "locations";

	/**
	 * Order defines value positions in each row, for example values[12] and values[13] hold lat
	 * and lon.
	 */
	private String[] keys = {ID, ENTITY_ID, NAME, ADDRESS, CITY, 
			STATE, COUNTRY, POSTAL_CODE, PHONE, URL, IMGURL, 
			ICON_IMGURL, LAT, LON, CREATED, DESCRIPTION, STORE_HOURS};
	
	private ArrayList<DataRow> items = new ArrayList<DataRow>();

	@SuppressWarnings("unchecked")
	public LocationsDataModel(String url, Context c) throws PlistReaderException, 
	                                                        IOException, 
	                                                        SAXException,
	                                                        EmptyPlistException{
		AbstractReader reader = PlistFactory.createReader();
		Vector<PlistProperties> dicts;
		PlistProperties props = reader.parse(url, c);
		// This lookup and cast are unguarded, so their exceptions leave the constructor, unlike
		// the per-key reads below.
		dicts = (Vector<PlistProperties>) props.getPropertyRecursive(LOCATIONS);
		if (dicts.size() <= 0) throw new EmptyPlistException();
		for(int i = 0; i < dicts.size(); i++){
			DataRow data = new DataRow();
			data.values = new String[keys.length];
			data.keys = new String[keys.length];
		
			for (int k = 0; k < keys.length; k++) {
				// The key is stored before the value is read, so every row carries all seventeen
				// keys even when some values are null.
				data.keys[k] = keys[k];
				try {
					data.values[k] = (String) dicts.get(i).getProperty(keys[k]);
				} catch (Exception e) {
					data.values[k] = null;
				}
			}
			items.add(data);
		}
	}
	public ArrayList<DataRow> getLocations() {
		return items;
	}
	/**
	 * Linear scan that returns the first row whose id equals the argument, or null.
	 */
	public DataRow getLocation(String id){
		DataRow value = null;
		for(DataRow item: items){
			if(item.getValue(ID).equals(id)){
				value = item;
				break;
			}
		}
		return value;
	}
	/**
	 * Row count, with 0 if size throws a NullPointerException.
	 */
	public int getCount(){
		int value = 0;
		try{
			value = items.size();
		}catch(NullPointerException e){}
		return value;
	}
	/**
	 * Returns the index of the first row with the given id, or -1 when none matches. It matches
	 * the same row getLocation returns, so getLocations().get(getPosition(id)) is that row when
	 * found.
	 */
	public int getPosition(String id){
		int position = -1;
		for(int i = 0; i < items.size(); i++){
			if(items.get(i).getValue(ID).equals(id)){
				position = i;
				break;
			}
		}
		return position;
	}
}
