/*
 * Fetches a plist from a URL through reader.parse(url, ctx), takes its user dictionary and copies
 * the thirteen fields in KEYS into a single DataRow returned by getItem.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.io.Serializable;

import org.xml.sax.SAXException;

public class TopUserPreviewDataModel implements Serializable {

    private static final long serialVersionUID = 1L;
    
	public static final String TAG = TopUserPreviewDataModel.class.getName();

    public static final String USER = "user";
    public static final String NICKNAME = "nickname";
    public static final String STATUS = "status";
    public static final String PROFILE_IMAGE = "profile_image";
    public static final String ID = "id";
    public static final String GUID = "guid";
    public static final String TOTAL = "total";
    public static final String CREATED = "created";
    public static final String TOTAL_COMMENTS = "total_comments";
    public static final String TOTAL_LIKES = "total_likes";
	public static final String TOTAL_SHARED = "total_shared";
	public static final String TOTAL_FANWALL = "total_fanwall";
	public static final String TOTAL_LAUNCHES = "total_launches";
	
    public static final String RANK = "rank";
    
    /**
     * Index k here is also the slot in data.keys and data.values; USER itself is not copied.
     */
    private static final String[] KEYS = new String[]{NICKNAME, PROFILE_IMAGE, ID, GUID, 
    	TOTAL, CREATED, TOTAL_COMMENTS, TOTAL_LIKES, TOTAL_SHARED, TOTAL_FANWALL, TOTAL_LAUNCHES, RANK, STATUS};

    private DataRow data = new DataRow();
    
    public TopUserPreviewDataModel(String url, Context ctx) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
    	
    	AbstractReader reader = PlistFactory.createReader();
		
    	PlistProperties props = reader.parse(url, ctx);
    	
    	// A user entry that is not a dictionary fails this cast and the constructor throws.
    	PlistProperties dicts = (PlistProperties) props.getPropertyRecursive(USER);
    	
    	data.values = new String[KEYS.length];
		data.keys = new String[KEYS.length];
        for (int k = 0; k < KEYS.length; k++) {
            try {
            	// Only PlistReaderException is skipped, leaving both slots null; a value that is
            	// not a string throws ClassCastException out of the constructor.
            	data.values[k] = (String) dicts.getProperty(KEYS[k]);
            	data.keys[k] = KEYS[k];
            } 
            catch (PlistReaderException e) {
            	continue;
            }
        }
    }

    public DataRow getItem() {
    	return data;
    }
}
