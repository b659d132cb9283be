/*
 * Loads a friends list from a URL through the plist reader and turns each friend dictionary into a
 * DataRow with nine fixed keys. Reading any single key can fail and only leaves that value null.
 * An empty friends list instead aborts construction with EmptyPlistException. getFriend searches
 * the rows by device id, and the static getAccountTypes builds two fixed rows from Android
 * resource ids.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.DrakeApp.R;
import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import org.xml.sax.SAXException;

public class FriendsDataModel implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public static final String TAG = FriendsDataModel.class.getName();
	
	public static final String ACCOUNT_NAME = "account_name";
    public static final String ACCOUNT_ICON = "account_icon";
    
	public static final String DEVICE_ID = "device_id";

	public static final String NICKNAME = "nickname";
	public static final String NAME = "name";
	
	public static final String TWITTER_ID = "twitter_id";
	public static final String FACEBOOK_ID = "facebook_id";
	public static final String GOWALLA_ID = "gowalla_id";
	public static final String FOURSQUARE_ID = "foursquare_id";
	
	public static final String PROFILE_IMAGE = "profile_image";
	public static final String FOLLOWING_SINCE = "since";
	
	public static final String FRIENDS = "friends";

	/**
	 * The order here fixes the index of each value in every friend row, for example values[0] is
	 * always the device id.
	 */
	private String[] keys = {DEVICE_ID, NICKNAME, NAME, TWITTER_ID, 
			FACEBOOK_ID, FOURSQUARE_ID, GOWALLA_ID, 
			PROFILE_IMAGE, FOLLOWING_SINCE};
	
	private ArrayList<DataRow> items = new ArrayList<DataRow>();

	@SuppressWarnings("unchecked")
	public FriendsDataModel(String url, Context c) throws PlistReaderException, 
	                                                      IOException, 
	                                                      SAXException, EmptyPlistException{
		AbstractReader reader = PlistFactory.createReader();
		Vector<PlistProperties> dicts;
		
		PlistProperties props = reader.parse(url, c);
		// Unlike the per-key reads below, this lookup and cast are not guarded, so an exception
		// from them propagates out of the constructor.
		dicts = (Vector<PlistProperties>) props.getPropertyRecursive(FRIENDS);
		
		// Rejecting an empty list means any model that finishes construction holds at least one
		// friend row.
		if (dicts.size() <= 0) throw new EmptyPlistException();
		
		for(int i = 0; i < dicts.size(); i++){
			DataRow data = new DataRow();
			data.values = new String[keys.length];
			data.keys = new String[keys.length];
		
			for (int k = 0; k < keys.length; k++) {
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
	public ArrayList<DataRow> getFriends() {
		return items;
	}
	/**
	 * Builds two rows, Twitter first and then Foursquare, each with the keys account_name and
	 * account_icon. The values are the integer string and drawable resource ids turned into
	 * decimal strings, so a caller reads them back as text.
	 */
	public static ArrayList<DataRow> getAccountTypes() {
		ArrayList<DataRow> accountTypes = new ArrayList<DataRow>();
		DataRow row = new DataRow();
		row.keys = new String[]{FriendsDataModel.ACCOUNT_NAME, FriendsDataModel.ACCOUNT_ICON};
		row.values = new String[]{String.valueOf(R.string.twitter),
				String.valueOf(R.drawable.twittericon)};
		accountTypes.add(row);
		row = new DataRow();
		row.keys = new String[]{FriendsDataModel.ACCOUNT_NAME, FriendsDataModel.ACCOUNT_ICON};
		row.values = new String[]{String.valueOf(R.string.foursquare),
				String.valueOf(R.drawable.foursquareicon)};
		accountTypes.add(row);
		return accountTypes;
	}
	/**
	 * Does a linear scan and returns the first row whose device id equals the argument, or null
	 * when none matches.
	 */
	public DataRow getFriend(String deviceID){
		DataRow value = null;
		for(DataRow item: items){
			if(item.getValue(DEVICE_ID).equals(deviceID)){
				value = item;
				break;
			}
		}
		return value;
	}
	/**
	 * Returns the number of friend rows, falling back to 0 if the size call throws a
	 * NullPointerException.
	 */
	public int getCount(){
		int value = 0;
		try{
			value = items.size();
		}catch(NullPointerException e){}
		return value;
	}
}
