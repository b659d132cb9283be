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
 * Maps the Photos 
 */
public class PhotosDataModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TAG = PhotosDataModel.class.getName();
	public static final String PHOTOS = "photos";
	
	public static final String GUID = "guid"; 	
	public static final String CAPTION = "caption"; 
	public static final String COMMENTS = "comments"; 
	public static final String TYPE = "type";
	public static final String ALLOW_SAVE = "allowSave";
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	public static final String THUMBNAIL = "thumbnail";
	public static final String FULLSIZE = "fullsize";	
	
	private String[] keys = { GUID, CAPTION, COMMENTS, TYPE, ALLOW_SAVE, 
					WIDTH,  HEIGHT, THUMBNAIL, FULLSIZE	};
	
	private ArrayList<DataRow> items = new ArrayList<DataRow>();
	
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
	public PhotosDataModel(String source, Context context) 
				throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();		
		PlistProperties properties = reader.parse(source, context);
		
		Vector<PlistProperties> v =  (Vector<PlistProperties>) properties.getProperty( PHOTOS );
		
		int dataSize = v.size();
		// An empty list throws, so a model that is built always has at least one photo.
		if(dataSize <= 0 )
			throw new EmptyPlistException();
		
		items = new ArrayList<DataRow>();
		
		for( int i = 0; i  < dataSize; i++ ){		
			DataRow row = new DataRow();
			
			row.values = new String[keys.length];
			row.keys = new String[keys.length];
			
			for( int j = 0; j < keys.length; j++ ) {
				try {
					row.values[j] = (String) v.get(i).getProperty(keys[j]);
					// The key is set only after a successful lookup, so a missing key leaves both
					// the key and the value null at that index.
					row.keys[j] = keys[j];
				} catch (PlistReaderException e) {
					// the item does not have this key
				}
			}
			items.add(row);
		}
	    
	}
	

	/**
	 * @return the photo items
	 */
	public ArrayList<DataRow> getData(){ 
		return items; 
	}
	
	/**
	 * 
	 * @param guid
	 * @return the photoitem with guid equals to param
	 */
	public DataRow getItem( String guid ){
		// Returns the first row whose guid matches, or null.
		for( DataRow row : items )
			if( row.getValue( GUID ).equals( guid ) )
				return row;
		return null;
	}
	
	/**
	 * 
	 * @param guid the photo's globally unique ID
	 * @return the photo's index in the internal list
	 */
	public Integer getItemIndex( String guid ) {
		// Returns null, not -1, when nothing matches. Unboxing that result into an int throws
		// NullPointerException.
		Integer idx = 0;
		for ( DataRow row : items ) {
			if( row.getValue( GUID ).equals( guid ) )
				return idx;
			idx++;
		}
		return null;
	}
	
	/**
	 * @return the index of the item with the given guid, or the item count if none matches
	 */
    public int getPosition( String guid ){
    	// Unlike getItemIndex, a miss returns the list size. With 3 photos and an unknown guid the
    	// result is 3, which is out of range for getData().
    	int index = 0;
    	for( DataRow row : items ) {
	   		if ( row.getValue( GUID ).equals( guid ) )
	   			break;
	   		index++;
    	}
	    		
    	return index; 
    }
}
