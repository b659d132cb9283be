/*
 * Parses a plist read from the given stream into a list of badge rows, a list of score rows, and
 * two plain strings, message and error. The constructor parses once, then reads each of the four
 * parts in its own try block, so a part that throws is skipped and the others are still read.
 * setBadges and setScores turn each dictionary into a DataRow whose keys array holds the fixed key
 * list and whose values array matches it index by index. The getters hand back the model's own
 * lists and strings.
 */
package com.zalralor.models;

import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import org.xml.sax.SAXException;

public class FoursquareCheckinDataModel implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public static final String TAG = FoursquareCheckinDataModel.class.getName();
	
	/**
	 * Badge rows always carry these four keys in this order, so values[0] is the id, values[1] the
	 * name, and so on.
	 */
	private String[] badgeKeys = {ID, NAME, DESCRIPTION, ICON};
	private String[] scoreKeys = {POINTS, MESSAGE, ICON};
	
	/**
	 * Both lists start empty and are filled only by the constructor; a section that fails to load
	 * stays an empty list rather than null.
	 */
	private ArrayList<DataRow> scores = new ArrayList<DataRow>();
	private ArrayList<DataRow> badges = new ArrayList<DataRow>();
	
	public static final String SCORES = "scores";
	public static final String BADGES = "badges";
	
	public static final String POINTS = "points";
	public static final String MESSAGE = "message";
	
	public static final String DESCRIPTION = "description";
	public static final String NAME = "name";
	public static final String ICON = "icon";
	public static final String ID = "id";
	public static final String ERROR = "error";
	
	private String message;
	private String error;

	@SuppressWarnings("unchecked")
	public FoursquareCheckinDataModel(InputStream is) throws PlistReaderException, 
	                                                         IOException, 
	                                                         SAXException, 
	                                                         EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		Vector<PlistProperties> badgeDicts;
		Vector<PlistProperties> scoreDicts;
		
		PlistProperties props = reader.parse(is);
		
		// Any exception while locating or casting the badges vector is swallowed here, which
		// leaves badges empty but still lets scores, message and error load.
		try {
			badgeDicts = (Vector<PlistProperties>) props.getPropertyRecursive(BADGES);
			setBadges(badgeDicts);
		} catch (Exception e) {}
		
		try {
			scoreDicts = (Vector<PlistProperties>) props.getPropertyRecursive(SCORES);
			setScores(scoreDicts);
		} catch (Exception e) {}
		
		// Message and error are read in separate tries, so a failure reading one leaves the other intact.
		try {
			// message stays null when the read or the String cast throws.
			message = (String) props.getProperty(MESSAGE);
		} catch (Exception e) {}
		
		try {
			error = (String) props.getProperty(ERROR);
		} catch (Exception e) {}

	}

	/**
	 * Every row gets all three score keys, because the key is stored before the value is read. A
	 * value is null wherever the lookup yields nothing or throws. For example, a dictionary
	 * holding only points "5" gives keys [points, message, icon] and values ["5", null, null].
	 */
	private void setScores(Vector<PlistProperties> scoreDicts) {
		for(int i = 0; i < scoreDicts.size(); i++){
			DataRow data = new DataRow();
			data.values = new String[scoreKeys.length];
			data.keys = new String[scoreKeys.length];
				
			for (int k = 0; k < scoreKeys.length; k++) {
				data.keys[k] = scoreKeys[k];
				try {
					data.values[k] = (String) scoreDicts.get(i).getProperty(scoreKeys[k]);
				} catch (Exception e) {
					data.values[k] = null;
				}
			}
			scores.add(data);
		}
	}

	/**
	 * Builds badge rows the same way as setScores, but with the four badge keys; one bad value
	 * becomes null without dropping the row.
	 */
	private void setBadges(Vector<PlistProperties> badgeDicts) {
		for(int i = 0; i < badgeDicts.size(); i++){
			DataRow data = new DataRow();
			data.values = new String[badgeKeys.length];
			data.keys = new String[badgeKeys.length];
				
			for (int k = 0; k < badgeKeys.length; k++) {
				data.keys[k] = badgeKeys[k];
				try {
					data.values[k] = (String) badgeDicts.get(i).getProperty(badgeKeys[k]);
				} catch (Exception e) {
					data.values[k] = null;
				}
			}
			badges.add(data);
		}
	}
	
	/**
	 * Returns the internal list itself, so changes made by a caller show up in this model.
	 */
	public ArrayList<DataRow> getScores() {
		return scores;
	}
	
	public ArrayList<DataRow> getBadges() {
		return badges;
	}
	
	public String getMessage() {
		return message;
	}
	
	public String getError() {
		return error;
	}

}
