/*
 * Loads menu items from a URL plist into DataRows with eight fixed keys. It accepts either a
 * single item whose fields sit in the top-level dictionary or a list of item dictionaries. In both
 * cases a value that fails to read becomes null while its key is kept. An empty list, or a failure
 * while building the single row, raises EmptyPlistException.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.helpers.Utils;
import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import org.xml.sax.SAXException;

public class MenusItemDataModel implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public static final String TAG = MenusItemDataModel.class.getName();
	
	public static final String GUID = "guid";
	public static final String NAME = "name";
	public static final String CAPTION = "caption";
	public static final String PRICE = "price";
	public static final String PRICE_DETAIL = "price_detail";
	public static final String FULLSIZE = "fullsize";
	public static final String THUMBNAIL = "thumbnail";

	public static final String ITEMS = "items";

	public static final String CURRENCY = "currency";
	
	/**
	 * Key order fixes each value's index, for example values[3] is the price and values[7] the
	 * currency.
	 */
	private String[] keys = {GUID, NAME, CAPTION, PRICE, PRICE_DETAIL,
			FULLSIZE, THUMBNAIL, CURRENCY};
	
	private ArrayList<DataRow> items = new ArrayList<DataRow>();

	@SuppressWarnings("unchecked")
	public MenusItemDataModel(String url, Context c) throws PlistReaderException, 
	                                                          IOException, 
	                                                          SAXException, 
	                                                          EmptyPlistException{
		AbstractReader reader = PlistFactory.createReader();
		Vector<PlistProperties> dicts;
		PlistProperties props = reader.parse(url, c);
		// a single item carries its guid at the top level, otherwise a list of items follows
		if(!Utils.isEmpty((String)props.getProperty(GUID))){
		    // Per-key failures are caught inside, so only a failure outside the key loop reaches
		    // this handler and becomes EmptyPlistException.
		    try{
		    	DataRow data = new DataRow();
				data.values = new String[keys.length];
				data.keys = new String[keys.length];
				for (int k = 0; k < keys.length; k++) {
					data.keys[k] = keys[k];
					try {
						data.values[k] = (String) props.getProperty(keys[k]);
					} catch (Exception e) {
						data.values[k] = null;
					}
				}
				items.add(data);
		    }catch(Exception e){
		    	throw new EmptyPlistException();
		    }
		}else{
		    // List case: the items vector is looked up and cast without a guard, and an empty one
		    // aborts construction.
		    dicts = (Vector<PlistProperties>) props.getPropertyRecursive(ITEMS);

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

	}
	public ArrayList<DataRow> getItems() {
		return items;
	}
	/**
	 * Returns the first row whose guid equals the argument, or null when none matches.
	 */
	public DataRow getItem(String guid){
		DataRow value = null;
		for(DataRow item: items){
			if(item.getValue(GUID).equals(guid)){
				value = item;
				break;
			}
		}
		return value;
	}
	public int getCount(){
		// Returns 0 in place of a null list, otherwise the number of rows.
		return items == null ? 0 : items.size();
	}

}
