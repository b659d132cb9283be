/*
 * Parses a plist source into message rows, each holding the ten fields listed in keys, in that
 * order. The caller picks which top-level list to read through rootTag, and null falls back to
 * "messages". The constructor builds one DataRow per list entry and rejects an empty list.
 * getMessages exposes the row list and getMessage finds a row by its id field.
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

/**
 * Maps the messages
 */
public class MessagesDataModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TAG = MessagesDataModel.class.getName();
	public static final String MESSAGES = "messages";
	public static final String REPLIES = "replies";
	public static final String MESSAGE_ID = "id";
	public static final String PARENT_ID = "parent_id";
	public static final String SENDER_DEVICE_ID = "from_device_id";
	public static final String APP_ID = "app_id";
	public static final String SENDER_DEVICE_NICKNAME = "nickname";
	public static final String SENDER_DEVICE_IMAGE = "profile_image";
	public static final String BODY = "body";
	public static final String CREATED = "created";
	public static final String TIMEAGO = "timeago";
	public static final String REPLY_COUNT = "reply_count"; // No. of replies to this message.
	/**
	 * Holds the same key string as SENDER_DEVICE_ID, so both constants name the same property.
	 */
	public static final String DEVICE_ID = "from_device_id";
	
	private String[] keys = { MESSAGE_ID, PARENT_ID, SENDER_DEVICE_ID, APP_ID, SENDER_DEVICE_NICKNAME, 
							SENDER_DEVICE_IMAGE, BODY, CREATED, TIMEAGO, REPLY_COUNT };
	private ArrayList<DataRow> items = new ArrayList<DataRow>();
	private ArrayList<DataRow> replies  = new ArrayList<DataRow>();
	
	/**
	 * Default constructor
	 * 
	 * @param source xml/serialized file path 
	 * @param context
	 * 
	 * @throws PlistReaderException
	 * @throws IOException
	 * @throws SAXException
	 * @throws EmptyPlistException	 
	 */
	public MessagesDataModel(String source, Context context, String rootTag) 
				throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		// Null rootTag selects the default "messages" list; any other value is used as given, so
		// passing REPLIES reads the "replies" list instead.
		if (rootTag == null)
			rootTag = MESSAGES;
		
		AbstractReader reader = PlistFactory.createReader();		
		PlistProperties properties = reader.parse(source, context);
		
		Vector<PlistProperties> v = (Vector<PlistProperties>) properties.getPropertyRecursive(rootTag);		
		
		int dataSize = v.size();
		// An empty list aborts construction, so a model that was built holds at least one row.
		if(dataSize <= 0 )
			throw new EmptyPlistException();
					
		for( int i = 0; i  < dataSize; i++ ){		
			DataRow row = new DataRow();
			row.values = new String[keys.length];
			row.keys = new String[keys.length];
			
			for( int j = 0; j < keys.length; j++ ) {
				row.keys[j] = keys[j];
				// A failed read or cast of one field stores null for that column only; the row is
				// still added, with its key name set.
				try {
					row.values[j] = (String) v.get(i).getProperty(keys[j]);
				} catch (Exception e) {
					row.values[j] = null;
				}
			}
			items.add(row);
		}
	}	

	/**
	 * @return the data items
	 */
	public ArrayList<DataRow> getMessages(){ 
		return items;
	}
	
	/**
	 * @return the message with the passed id, or null
	 */
	public DataRow getMessage(String itemId){
		for(DataRow row : items){
			// Matches on the id field and returns the first hit, or null when no message has that
			// id.
			if (row.getValue(MESSAGE_ID).equals(itemId))
				return row;
		}
		return null;
	}
	
	/**
	 * @return the collection row count 
	 */
	public int getCount(){ 
		int count = 0;
		// Returns the number of parsed rows; a NullPointerException from the size call is
		// swallowed and reported as 0.
		try {
			count = items.size();
		} catch (NullPointerException e) {}
		return count; 
	}	
}
