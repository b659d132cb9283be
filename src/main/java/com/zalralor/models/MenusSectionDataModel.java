/*
 * Parses a plist source into a list of menu-section rows plus a header image value. The
 * constructor gets a reader from PlistFactory and pulls the "menusections" list. It turns each
 * entry into a DataRow holding guid, title and subtitle, in the order of keys, and the lookup
 * methods then scan that list linearly. An empty section list makes construction fail with
 * EmptyPlistException before the header image is read.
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
 * Maps the menu sections
 */
public class MenusSectionDataModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TAG = MenusSectionDataModel.class.getName();
	public static final String GUID = "guid";
	public static final String TITLE = "title";
	public static final String SUBTITLE = "subtitle";
	public static final String HEADER_IMAGE = "header_image";	
	public static final String SECTIONS = "menusections";
	
	private String headerImage;

	/**
	 * Fixed column order for every row: row.keys[j] and row.values[j] line up with this array, so
	 * adding a key here adds a column to every section.
	 */
	private String[] keys = { GUID, TITLE, SUBTITLE };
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
	public MenusSectionDataModel(String source, Context context) 
				throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();		
		PlistProperties properties = reader.parse(source, context);
		
		// Sections are read with getPropertyRecursive, while the header image below is read with
		// getProperty on the same top-level properties.
		Vector<PlistProperties> v =  (Vector<PlistProperties>) properties.getPropertyRecursive(SECTIONS);		
		
		int dataSize = v.size();
		if(dataSize <= 0 )
			throw new EmptyPlistException();
				
		headerImage= (String) properties.getProperty(HEADER_IMAGE);
				
		for( int i = 0; i  < dataSize; i++ ){		
			DataRow row = new DataRow();
			row.values = new String[keys.length];
			row.keys = new String[keys.length];
			
			for( int j = 0; j < keys.length; j++ ) {
				row.keys[j] = keys[j];
				// Any failure reading or casting one key leaves that column null but still adds
				// the row, so a section with no subtitle keeps its guid and title.
				try {
					row.values[j] = (String) v.get(i).getProperty(keys[j]);
				} catch (Exception e) {
					row.values[j] = null;
				}
			}
			items.add(row);
		}
	}	
	
	public String getMenuHeader(){
		return headerImage;
	}
	
	/**
	 * @return the data items
	 */
	public ArrayList<DataRow> getSections(){ 		
		return items;
	}
	
	/**
	 * @param itemId
	 * @return the section the passed id belongs to 
	 */
	public DataRow getSection(String itemId){
		// Returns the first row whose guid equals itemId, so with duplicate guids only the
		// earliest section is found; no match gives null.
		for(DataRow row : items){
			if (row.getValue(GUID).equals(itemId))
				return row;
		}
		return null;
	}
	
	/**
	 * @return the collection row count 
	 */
	public int getCount(){ 
		return ( items == null  ) ? 0 : items.size(); 
	}	
	
	public int getPosition(String id){	   
	   // Gives the list index of the first section whose guid equals id, for example 1 when the
	   // second section matches, or -1 when none does.
	   for( int i = 0; i < items.size(); i++ ){
			if (items.get(i).getValue(GUID).equals(id))				
				return i;
	   }
	   return -1; 
    }
}
