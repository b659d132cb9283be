/*
 * Parses a plist news feed into rows and splits them by their type field into official, twitter
 * and buzz lists on demand. The constructor reads four header counts, an optional featured image
 * and the "news" list, then counts twitter rows whose twitter_type is official.
 * getNewsTypeFromData fills each per-type list on first use and reuses it afterwards.
 * getTwitterNewsSubtype reads the cached twitter list, so it depends on that list being filled
 * first. getCount maps a type name to the header counts, not to the sizes of the parsed lists.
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
 * Maps the news
 */
public class NewsDataModel implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String TAG = NewsDataModel.class.getName();
	public static final String KEY_NEWS = "news";
	public static final String KEY_TITLE = "title";
	public static final String KEY_PUB_DATE = "pub_date";
	public static final String KEY_TYPE = "type";	
	public static final String KEY_ENTITY_ID = "entity_id";
	public static final String KEY_FULLPOST = "fullpost";
	public static final String KEY_GUID = "guid";
	public static final String KEY_ID = "id";
	public static final String KEY_TWITTER_TYPE = "twitter_type";
	/**
	 * Same string as TYPE_OFFICIAL; the twitter-official count in the constructor compares
	 * twitter_type against TYPE_OFFICIAL.
	 */
	public static final String TYPE_TWITTER_OFFICIAL = "official";
	public static final String KEY_THUMBNAIL = "thumbnail";
	public static final String KEY_FULLSIZE = "fullsize";
	public static final String KEY_TOTAL_COMMENTS = "total_comments";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_TIMEAGO = "timeago";
	
	public static final String KEY_O_CNT = "o_cnt";
	public static final String KEY_T_CNT = "t_cnt";
	public static final String KEY_R_CNT = "r_cnt";
	public static final String KEY_B_CNT = "b_cnt";
	
	public static final String TYPE_OFFICIAL = "official";
	public static final String TYPE_TWITTER = "twitter";
	public static final String TYPE_REPLY = "mentions";
	public static final String TYPE_BUZZ = "buzz";
	
	public static final String FEATURED_IMAGE = "featured_image";

	/**
	 * TYPE_REPLY is a type name used by getCount, while this is the twitter_type value that
	 * getTwitterReplyCount counts.
	 */
	public static final String TYPE_REPLY_VALUE = "reply";
	
	private String[] keys = { KEY_ID, KEY_GUID, KEY_PUB_DATE, KEY_TITLE, KEY_TYPE, KEY_TWITTER_TYPE, KEY_ENTITY_ID,
							KEY_THUMBNAIL, KEY_FULLSIZE, KEY_TOTAL_COMMENTS, KEY_FULLPOST, KEY_DESCRIPTION, KEY_TIMEAGO };
	private ArrayList<DataRow> items = new ArrayList<DataRow>();
	/**
	 * Per-type caches filled lazily by getNewsTypeFromData; an empty cache counts as not yet
	 * built.
	 */
	private ArrayList<DataRow> officialNews;
	private ArrayList<DataRow> twitterNews;
	private ArrayList<DataRow> buzzNews;
	
	private String featuredImageUrl = null;
	
	private int officialCount = 0;
	private int twitterCount = 0;
	private int twitterOfficialCount = 0;
	private int replyCount = 0;
	private int bCount = 0;
	
	/**
	 * Default constructor
	 * 
	 * @param source xml file path 
	 * @param context
	 * 
	 * @throws PlistReaderException
	 * @throws IOException
	 * @throws SAXException
	 * @throws EmptyPlistException
	 */
	  public NewsDataModel(String source, Context context) 
				throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		  officialNews = new ArrayList<DataRow>();
		  twitterNews = new ArrayList<DataRow>();
		  buzzNews = new ArrayList<DataRow>();
		  
		  AbstractReader reader = PlistFactory.createReader();		
		  PlistProperties properties = reader.parse(source, context);
		  
		  // All four counts share one try block, so the first missing or non-numeric count stops
		  // the rest. If o_cnt is "5" and t_cnt is absent, officialCount becomes 5, and
		  // twitterCount, replyCount and bCount stay 0.
		  try{
			  officialCount = Integer.parseInt( (String) properties.getProperty( KEY_O_CNT ) );
		      twitterCount = Integer.parseInt( (String) properties.getProperty( KEY_T_CNT ) );
		      replyCount = Integer.parseInt( (String) properties.getProperty( KEY_R_CNT ) );
		      bCount = Integer.parseInt( (String) properties.getProperty( KEY_B_CNT ) );
		  }catch( Exception e ){
		      /* do nothing */			  
		  }
		  
		  try{
			 featuredImageUrl = (String) properties.getProperty( FEATURED_IMAGE );
		  }catch( Exception e ){
			 //do nothing 
		  }
		  
		  // Unlike the other models, there is no empty-list check here, so an empty news list
		  // gives a model with no rows.
		  Vector<PlistProperties> v =  (Vector<PlistProperties>) properties.getProperty(KEY_NEWS);
					
		  items = new ArrayList<DataRow>();
		  for( int i = 0; i  < v.size(); i++ ){		
			  DataRow row = new DataRow();
			  
			  row.values = new String[keys.length];
			  row.keys = new String[keys.length];
				
			  for( int j = 0; j < keys.length; j++ ) {
				  // When getProperty throws for a missing key, both keys[j] and values[j] stay
				  // null for that row.
				  try {
						row.values[j] = (String) v.get(i).getProperty(keys[j]);
						row.keys[j] = keys[j];
					} catch (PlistReaderException e) {
						//throws exception if the item does not have the key.
				  }
			  }
			  items.add(row);
		  }
		
		  //setup twitter official count
		  for(DataRow row : items){
			  try{
				  // Counts rows of type twitter whose twitter_type is official; rows lacking
				  // either field are skipped.
				  if( row.getValue( KEY_TYPE ) != null && row.getValue( KEY_TWITTER_TYPE ) != null ){
					  if ( row.getValue( KEY_TYPE ).equals( TYPE_TWITTER ) 
						&& row.getValue( KEY_TWITTER_TYPE ).equals( TYPE_OFFICIAL ) )
						twitterOfficialCount++;
				  }
			  }catch( Exception e ){ }
		  }
	 }	

	/**
	 * @return the news items
	 */
	public ArrayList<DataRow> getData(){ 
		return items; 
	}
	
	public DataRow getData( String id ){
		for( DataRow row : items )
			if( row.getValue( KEY_GUID ).equals( id ) )
				return row;			
		
		return null; 
	}
	
	public int getOfficialCount(){ return officialCount; }
	
	public int getTwitterCount(){ return twitterCount; }
	
	public int getReplyCount(){ return replyCount; }
	
	public int getBuzzCount(){ return bCount; }
	public int getTwitterOfficialCount(){ return twitterOfficialCount; }
	
	public ArrayList<DataRow> getNewsType( String newsType ){
		return getNewsTypeFromData( newsType, items );
	}
	
	public ArrayList<DataRow> getNewsTypeFromData ( String newsType, ArrayList<DataRow> data ) {
			
		ArrayList<DataRow> temp = null;
		
		// Each known type is filtered from data only while its cache is empty. After the first
		// non-empty result, later calls return the cached list even when given other data. A type
		// with no matching rows is filtered again on every call, and an unrecognized type returns
		// null.
		if( newsType.equals( TYPE_TWITTER) ){
			if( twitterNews.size() == 0 )
				twitterNews = parseData( newsType, data );
			temp = twitterNews;
		}
		else if( newsType.equals( TYPE_OFFICIAL ) ) {
			if( officialNews.size() == 0 )
				officialNews = parseData( newsType, data );
			temp = officialNews;
		}
		else if( newsType.equals( TYPE_BUZZ ) ){
			if( buzzNews.size() == 0 )
				buzzNews = parseData( newsType, data );
			temp = buzzNews;
		}
	
		return temp;
	}
	
	public ArrayList<DataRow> getTwitterNewsSubtype( String newsSubtype ){

		ArrayList<DataRow> temp = new ArrayList<DataRow>();
		
		// Reads the twitter cache directly, so it returns an empty list until
		// getNewsType(TYPE_TWITTER) or getTwitterReplyCount has filled that cache.
		for( DataRow row : twitterNews )
			if( newsSubtype.equals( row.getValue( KEY_TWITTER_TYPE ) ))
				temp.add( row );
		
		return temp;
	}
	
	public int getTwitterReplyCount(){
		// The inner getNewsType call fills the twitter cache from all items. When that cache is
		// non-empty, the outer call finds it already built and leaves it unchanged. The result is
		// the number of twitter rows whose twitter_type is reply.
		getNewsTypeFromData( TYPE_TWITTER, getNewsType( TYPE_TWITTER ) );		
		return getTwitterNewsSubtype( TYPE_REPLY_VALUE ).size();
	}
	
	public int getCount( String type ){	
		
		// Official, buzz, mentions and twitter map to their header counts. Any other type gets the
		// official count.
		return ( type.equals( TYPE_OFFICIAL) ) ? getOfficialCount() 
				: ( type.equals( TYPE_BUZZ ) ) ? getBuzzCount()
					: ( type.equals( TYPE_REPLY)) ? getReplyCount()
						: ( type.equals( TYPE_TWITTER) ) ? getTwitterCount()
							: getOfficialCount();
	}	
	
	public String getFeaturedImageUrl(){
		return featuredImageUrl;
	}
	
    /**
     * Matches on the id field, not guid, within the list passed in, such as one returned by
     * getNewsType; returns -1 when no row matches.
     */
    public int getPosition( String id, ArrayList<DataRow> data ){
    	   	
    	for( int i = 0; i < data.size(); i++ ){
	   		if ( data.get(i).getValue( KEY_ID ).equals( id ) )
	   			return i;
    	}
    	return -1; 
    }
    
    private ArrayList<DataRow> parseData( String filterType, ArrayList<DataRow> data ){

    	ArrayList<DataRow> filteredData = new ArrayList<DataRow>();
    	
    	// Keeps rows whose type exactly equals filterType, in their original order.
    	for( DataRow row : data )
    			if( row.getValue( KEY_TYPE ) != null && row.getValue( KEY_TYPE ).equals( filterType ) )
    					filteredData.add( row );
    		
    	return filteredData;
   	
    }
}
