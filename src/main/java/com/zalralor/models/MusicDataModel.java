/*
 * Parses a plist playlist into track rows and serves filtered views of them: tracks to start
 * automatically, the distinct album names, and the tracks of one album. The constructor first
 * reads the localized all-tracks label, then an optional header string, then the "tracks" list. It
 * builds one DataRow per track over the twenty fields in keys. The album methods share that label:
 * getAlbums puts it at the head of the list, and getItemsByAlbum treats it as a request for every
 * track.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.DrakeApp.R;
import com.zalralor.helpers.Logger;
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
 * Maps the music playlist
 */
public class MusicDataModel implements Serializable {
	
	public static final int TRACK_NORMAL = 0;
	public static final int TRACK_LOCKED = 1;
	public static final int TRACK_UNLOCKED = 2;

	private static final long serialVersionUID = 1L;
	public static final String TAG = MusicDataModel.class.getName();
	public static final String HEADER = "header";
	public static final String TRACKS = "tracks";
	public final static String GUID = "guid";
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	public static final String AUTOPLAY = "autoplay";
	public static final String LYRICS = "lyrics";
	public static final String LIKES = "likes";
	public static final String LINK = "link";
	public static final String LABEL = "label";
	public static final String ALBUM = "album";
	public static final String DURATION = "duration";
	public static final String ARTIST = "artist";
	public static final String PLAYS = "plays";
	public static final String NAME = "name";
	public static final String URL = "url";
	public static final String FULL_SIZE = "fullsize";
	public static final String THUMBNAIL = "thumbnail";
	public static final String AMAZON_URL = "amazon_url";
	public static final String SEVEN_DIGITAL_URL = "7digital_url";
	public static final String STREAMFORMAT = "streamformat";
	public static final String KEY_HIDDEN = "hidden";
	public static final String KEY_LOCAL_LOCK_STATUS = "local_lock_status";
	
	/**
	 * Localized label from R.string.all_tracks, set in the constructor; it stands for the
	 * pseudo-album that selects the whole playlist.
	 */
	private String ALL_ALBUMS;
		
	/**
	 * KEY_LOCAL_LOCK_STATUS is not among these keys, so parsing never copies it into a row.
	 */
	private String[] keys = { TITLE, NAME, DESCRIPTION, AUTOPLAY, LYRICS, LIKES, LINK,
		LABEL, ALBUM, DURATION, ARTIST, PLAYS, GUID, URL, FULL_SIZE, THUMBNAIL, AMAZON_URL, 
		SEVEN_DIGITAL_URL, STREAMFORMAT, KEY_HIDDEN };
	private ArrayList<DataRow> items = new ArrayList<DataRow>();
	
	private String header;
	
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
	public MusicDataModel(String source, Context context) 
				throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		
		ALL_ALBUMS = context.getString( R.string.all_tracks );
		
		AbstractReader reader = PlistFactory.createReader();		
		PlistProperties properties = reader.parse(source, context);	
		// A missing or unreadable header is ignored, and header stays null.
		try {
			header = (String) properties.getProperty( HEADER );
		} catch ( Exception e ) { }
		
		
		Vector<PlistProperties> v =  (Vector<PlistProperties>) properties.getProperty(TRACKS);
		int dataSize = v.size();
		if(dataSize <= 0 )
			throw new EmptyPlistException();
		
		items = new ArrayList<DataRow>();
		
		for( int i = 0; i  < dataSize; i++ ){		
			DataRow row = new DataRow();
			
			row.values = new String[keys.length];
			row.keys = new String[keys.length];
			
			for( int j = 0; j < keys.length; j++ ) {
				// Key name and value are set only after the lookup succeeds. When getProperty
				// throws PlistReaderException, both slots at index j stay null, so such a row has
				// null entries in its keys array as well.
				try {
					row.values[j] = (String) v.get(i).getProperty(keys[j]);
					row.keys[j] = keys[j];
				} catch (PlistReaderException e) {}
			}
			items.add(row);
		}
	    
	}
	
	public ArrayList<DataRow> getData(){
		return items;
	}
	
	public DataRow getData( String id ){
		
		for( DataRow row : items ) {
			if( row.getValue( GUID ).equals( id ) ) 
				return row;
		}
		
		return null;
	}
	
    
    public int getPosition( String id ){
    	
    	for( int i = 0; i < items.size(); i++ ){
    		// Logs each guid as it is compared, before testing it against id.
    		Logger.logd( TAG, items.get(i).getValue( GUID ) );
    		if( items.get( i ).getValue( GUID ).equals( id ) )
	   			return i;
    	}
    	
    	return -1; 
    }
    
    /**
     * @return all the songs to play at startup
     */
    public ArrayList<DataRow> getStartUpMusic(){

    	ArrayList<DataRow> rows = new ArrayList<DataRow>();
		for( DataRow row : items )
			try{
				// Keeps only rows whose autoplay value parses to 1; a value of 0 or 2, or any
				// non-numeric text, leaves the track out.
				if ( Integer.parseInt(row.getValue(AUTOPLAY)) == 1 )   
	   				rows.add( row );
	   		}catch( NumberFormatException e ){
	   				//do nothing
	   		}
		
		
		return rows;
    }
    
    /**
     * 
     * @return the albums avaliable with the music
     */
    public ArrayList<String> getAlbums(){
    		    	
		ArrayList<String> rows = new ArrayList<String>();
		
		// Collects distinct, non-blank album names in first-seen order. The all-tracks label is
		// added once, just before the first real album. So tracks with albums "A", "", "B", "A"
		// give [label, "A", "B"], while a playlist with no albums gives an empty list.
		for( DataRow row : items )
			if ( row.getValue(ALBUM) != null
					&& row.getValue(ALBUM).trim().length() > 0
						&& !rows.contains(row.getValue(ALBUM))){
				
				if( !rows.contains( ALL_ALBUMS ) ) rows.add( ALL_ALBUMS );
				
				rows.add( row.getValue(ALBUM) );
			}
		
		return rows;
    }
    
    /**
     * 
     * @return the items of an album
     */
    public ArrayList<DataRow> getItemsByAlbum( String album ){
    	   	
    	// The all-tracks label returns the internal list itself, so changes to the result change
    	// the model. Any other name gets a new list of rows whose album matches exactly,
    	// case-sensitively.
    	if ( album.equals( ALL_ALBUMS )) return items;
    	
    	ArrayList<DataRow> itemsByAlbum = new ArrayList<DataRow>();
		
		for( DataRow row : items )
			if( row.getValue(ALBUM) != null && row.getValue( ALBUM ).equals( album ))
				itemsByAlbum.add(row);
		
    	return itemsByAlbum;
    }
    
    public String getHeader(){
    	return header;
    }
}
