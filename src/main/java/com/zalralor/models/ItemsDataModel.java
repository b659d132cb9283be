/*
 * Parses the items array from a URL plist into one DataRow per item. Each item's nested extras
 * list is diverted into a separate table keyed by the item's id. The remaining methods work on row
 * order: finding a row by guid, its index, and grouping arithmetic. That arithmetic lists the
 * distinct grouping values in first-seen order, the first row of a group, and the group index of a
 * row.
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
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.SAXException;

public class ItemsDataModel implements Serializable {
	
	public static final String TAG = ItemsDataModel.class.getName();

	private static final long serialVersionUID = 1L;

	public static final String ITEMS = "items";

	public static final String EXTRAS = "extras";
	//this is for the items inside extras
	public static final String EXTR_ID = "id";
	public static final String EXTR_TITLE = "title";
	
	public static final String ID = "id";
	public static final String TYPE_ID = "type_id";
	public static final String ENTITY_ID = "entity_id";
	public static final String TITLE = "title";
	public static final String SORTORDER = "sortorder";
	public static final String GUID = "guid";
	public static final String LIKES = "likes";
	public static final String IMG = "img";
	public static final String SUBTEXT = "subtext";
	public static final String DESCRIPTION = "description";
	public static final String URL = "url";
	public static final String CREATED = "created";
	public static final String MODIFIED = "modified";
	public static final String GROUPING = "grouping";

	/**
	 * EXTRAS is listed with the plain keys but is handled by its own branch below; its slot in a
	 * row stays empty.
	 */
	private static final String[] keys = {ID, ENTITY_ID, TYPE_ID, TITLE, 
		DESCRIPTION, IMG, CREATED, MODIFIED, SUBTEXT, URL, SORTORDER, 
		GUID, LIKES, EXTRAS, GROUPING};
	
	private static final String[] extraKeys = {EXTR_ID, EXTR_TITLE};

	private ArrayList<DataRow> items = new ArrayList<DataRow>();
	
	/**
	 * Maps an item id to that item's extras, each extra being a table of its id and title.
	 */
	private Hashtable<String, ArrayList<Hashtable<String, String>>> extras =
		         new Hashtable<String, ArrayList<Hashtable<String, String>>>(); 

	@SuppressWarnings("unchecked")
	public ItemsDataModel(String url, Context c) throws PlistReaderException, 
	                                                    IOException, 
	                                                    SAXException,
	                                                    EmptyPlistException{
		
		AbstractReader reader = PlistFactory.createReader();
		Vector<PlistProperties> dicts;
		PlistProperties props = reader.parse(url, c);
		// The items vector is read with getProperty from the top-level dictionary, and an empty
		// vector aborts construction.
		dicts = (Vector<PlistProperties>) props.getProperty(ITEMS);
		
		if (dicts.size() <= 0) throw new EmptyPlistException();
		
		for(int i = 0; i < dicts.size(); i++){
			DataRow data = new DataRow();
			data.values = new String[keys.length];
			data.keys = new String[keys.length];
			
			for(int k = 0; k < keys.length; k++){
				
				// A PlistReaderException on one key skips only that key; the row is still added.
				try{
				// Any vector-valued property leaves both the key and the value slot null in the
				// row, and only the extras vector is kept, in the extras table.
				if(dicts.get(i).getProperty(keys[k]) instanceof Vector<?>){
					if(keys[k].equals(EXTRAS)){
						Vector<PlistProperties> extr = (Vector<PlistProperties>) dicts.get(i).getProperty(keys[k]);
						// The item's own id becomes the table key, so a later item with the same
						// id replaces the earlier item's extras list.
						String id = (String)dicts.get(i).getProperty(ID);
						ArrayList<Hashtable<String, String>> items = 
							new ArrayList<Hashtable<String,String>>();
						for(int n = 0; n < extr.size(); n++){
							Hashtable<String, String> h =
								new Hashtable<String, String>();	
							// Each extra is reduced to its id and title entries only.
							for(String key: extraKeys){
								PlistProperties pp = extr.get(n);
								h.put(key,(String) pp.getProperty(key));
							}
							items.add(h);
						}
						extras.put(id, items);
					}
				}else{
					data.values[k] = (String) dicts.get(i).getProperty(keys[k]);
					data.keys[k] = keys[k];
				}
				}catch(PlistReaderException e){}
			}
			
			this.items.add(data);
		}

	}
	public ArrayList<DataRow> getItems() {
		return items;
	}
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
	/**
	 * Skips null groupings and duplicates. For example, rows grouped A, A, null, B, A give [A, B].
	 */
	public ArrayList<String> getGroups(){
		ArrayList<String> ret = new ArrayList<String>();
		for(DataRow item: items){
			if(item.getValue(GROUPING) != null
					&& !ret.contains(item.getValue(GROUPING))){
				ret.add(item.getValue(GROUPING));
			}
		}
		return ret;
	}
	/**
	 * Returns the index of the first row in the group. With the rows above, B gives 3, and a group
	 * that matches no row gives the row count, 5.
	 */
	public int getFirstItemPositionForGroup(String group){
		int counter = 0;
		for(DataRow item: items){
			if(item.getValue(GROUPING) != null
					&& item.getValue(GROUPING).equals(group)){
				break;
			}
			counter++;
		}
		return counter;
	}
	/**
	 * Recomputes getGroups on every call and returns the index of the row's group in it. With the
	 * rows above, row 4 (A) gives 0, and row 2, which has no grouping, gives the group count, 2.
	 */
	public int getGroupPositionForItem(int itemPosition){
		String group = items.get(itemPosition).getValue(GROUPING);
		ArrayList<String> groups = getGroups();
		int counter = 0;
		for(String item: groups){
			if(item.equals(group)){
				break;
			}
			counter++;
		}
		return counter;
	}
	public Hashtable<String, ArrayList<Hashtable<String, String>>> getExtras(){
		return extras;
	}
	/**
	 * Uses the same guid comparison as getItem, so both find the same first match; -1 means no row
	 * matched.
	 */
	public int getPosition(String guid){
		int id = -1;
		for (int i = 0; i < items.size(); i++) {
			if(items.get(i).getValue(GUID).equals(guid)){
				id = i;
				break;
			}
		}
		return id;
	}

}
