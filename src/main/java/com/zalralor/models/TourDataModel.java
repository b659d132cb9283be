package com.zalralor.models;

import android.content.Context;

import com.zalralor.framework.MoroBaseModel;
import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * The shows, past and upcoming in one list. Only a past value of exactly "1" marks a past show;
 * every other row is upcoming.
 */
public class TourDataModel extends MoroBaseModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = TourDataModel.class.getName();

	/** tour types, as the Tour tabs pass them */
	public static final int PAST = 0;
	public static final int UPCOMING = 1;

	public static final String TOURS = "tours";

	public static final String GUID = "guid";
	public static final String ID = "id";
	public static final String WHEN = "when";
	public static final String LONGDATE = "longdate";
	public static final String SHOWTIME = "showtime";
	public static final String TIMESTAMP = "timestamp";
	public static final String CITY = "city";
	public static final String STATE = "state";
	public static final String VENUE = "venue";
	public static final String ADDRESS = "address";
	public static final String BODY = "body";
	public static final String LINK = "link";
	public static final String LAT = "lat";
	public static final String LON = "lon";
	public static final String GOING = "going";
	public static final String FLYER_IMAGE = "flyer_image";
	public static final String FULLSIZE = "fullsize";
	public static final String PAST_FLAG = "past";

	private static final String[] keys = {GUID, ID, WHEN, LONGDATE, SHOWTIME, TIMESTAMP, CITY, STATE,
		VENUE, ADDRESS, BODY, LINK, LAT, LON, GOING, FLYER_IMAGE, FULLSIZE, PAST_FLAG};

	private ArrayList<DataRow> items = new ArrayList<DataRow>();

	@SuppressWarnings("unchecked")
	public TourDataModel(String url, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties props = reader.parse(url, context);

		Vector<PlistProperties> dicts = (Vector<PlistProperties>) props.getProperty(TOURS);

		if (dicts.size() <= 0) throw new EmptyPlistException();

		for (int i = 0; i < dicts.size(); i++) {
			items.add(row(dicts.get(i), keys));
		}
	}

	private static boolean isPast(DataRow row) {
		return "1".equals(row.getValue(PAST_FLAG));
	}

	public boolean isPastShows() {
		return getPastOrUpcomingTours(PAST).size() > 0;
	}

	public boolean isFutureShows() {
		return getPastOrUpcomingTours(UPCOMING).size() > 0;
	}

	/**
	 * type PAST (0) gives the past shows, any other type the upcoming ones, in feed order.
	 */
	public ArrayList<DataRow> getPastOrUpcomingTours(int type) {
		ArrayList<DataRow> result = new ArrayList<DataRow>();
		for (DataRow item : items) {
			if (isPast(item) == (type == PAST)) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * The first show with that guid, or null.
	 */
	public DataRow getTour(String guid) {
		for (DataRow item : items) {
			if (guid.equals(item.getValue(GUID))) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Index of the show with that guid in the given list (one of the tab lists), or -1.
	 */
	public int getPosition(String guid, ArrayList<DataRow> list) {
		for (int i = 0; i < list.size(); i++) {
			if (guid.equals(list.get(i).getValue(GUID))) {
				return i;
			}
		}
		return -1;
	}
}
