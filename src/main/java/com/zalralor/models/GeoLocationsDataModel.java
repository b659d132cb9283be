/*
 * Reads one coordinates dictionary from a URL plist and keeps its lat and lon strings in a single
 * DataRow that getItem returns.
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

public class GeoLocationsDataModel implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public static final String TAG = GeoLocationsDataModel.class.getName();
	
	public static final String LAT = "lat";
	public static final String LON = "lon";
	public static final String COORDINATES = "coordinates";
	
	private String[] KEYS = {LAT, LON};
	
	private DataRow data = new DataRow();

	public GeoLocationsDataModel(String url, Context c) throws PlistReaderException, 
	                                                            IOException, 
	                                                            SAXException,
	                                                            EmptyPlistException{
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties dict;
		PlistProperties props = reader.parse(url, c);
		dict = (PlistProperties)props.getProperty(COORDINATES);
		
		data.values = new String[KEYS.length];
		data.keys = new String[KEYS.length];
			
		// A slot is filled only when its value is non-null, so a missing coordinate leaves both
		// its key and value null at that index. A PlistReaderException skips just that coordinate.
		for(int m=0; m<KEYS.length; m++){
			try{
				if(dict.getProperty(KEYS[m])!=null){
					data.values[m] = (String) dict.getProperty(KEYS[m]);
				    data.keys[m] = KEYS[m];
				}
			}catch(PlistReaderException e){}
		}
	
	}
	/**
	 * Returns the same row object on every call.
	 */
	public DataRow getItem(){
		return data;
	}
}
