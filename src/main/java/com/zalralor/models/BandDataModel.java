/*
 * Parses a plist from the given url and copies the "app" dictionary into a single DataRow holding
 * the eleven band fields listed in keys. getBandInfo hands that row to callers.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.framework.MoroBaseModel;
import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;

import org.xml.sax.SAXException;

public class BandDataModel extends MoroBaseModel {
	private static final long serialVersionUID = 1L;
	public static final String TAG = BandDataModel.class.getName();
	  
	/**
	 * The order of these keys decides the slot each field takes in the row's arrays.
	 */
	public static final String[] keys = {
		"title", "copyright", "guid", "applink","icon_img","bio_img","more_img","musicheader_img","wall_img","bio", "active_since"};
	
	public static final String TITLE = "title";
	public static final String COPYRIGHT = "copyright";
	public static final String GUID = "guid";
	public static final String APPLINK = "applink";
	public static final String ICON_IMG = "icon_img";
	public static final String BIO_IMG = "bio_img";
	public static final String MORE_IMG = "more_img";
	public static final String MUSICHEADER_IMG = "musicheader_img";
	public static final String WALL_IMG = "wall_img";
	public static final String BIO = "bio";
	public static final String ACTIVE_SINCE = "active_since";
	public static final String APP = "app";
	
	private DataRow data;
	
	public BandDataModel(String url, Context context) throws PlistReaderException, IOException, SAXException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties root = reader.parse(url, context);
		
		PlistProperties dict = (PlistProperties) root.getProperty(APP);
		
		data = new DataRow();
		data.values = new String[keys.length];
		data.keys = new String[keys.length];
		
		
		// The key is assigned only after its value is read. If a lookup throws, both keys[i] and
		// values[i] stay null. For example, a missing "bio" leaves slot 9 null in both arrays.
		// getIndex skips null keys, so getValue("bio") then returns null.
		for(int i=0; i < keys.length; i++) {
			try {
				data.values[i] = (String) dict.getProperty(keys[i]);
				data.keys[i] = keys[i];
			}
			catch (PlistReaderException e) {
				// field doesn't exist, so move along
				continue;
			}
		}
		
		

	}
	
	/**
	 * Returns the model's own row, so changes made through it are shared.
	 */
	public DataRow getBandInfo() {
		return data;
	}
}
