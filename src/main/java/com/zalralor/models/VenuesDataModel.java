package com.zalralor.models;

import com.zalralor.framework.MoroBaseModel;
import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * Check-in venues near the device, read from the answer to the venues post.
 */
public class VenuesDataModel extends MoroBaseModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = VenuesDataModel.class.getName();

	public static final String VENUES = "venues";

	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String IMAGE = "image";
	public static final String GEOLAT = "geolat";
	public static final String GEOLONG = "geolong";

	private static final String[] keys = {ID, NAME, IMAGE, GEOLAT, GEOLONG};

	private ArrayList<DataRow> items = new ArrayList<DataRow>();

	@SuppressWarnings("unchecked")
	public VenuesDataModel(InputStream is) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties props = reader.parse(is);

		Vector<PlistProperties> dicts = (Vector<PlistProperties>) props.getPropertyRecursive(VENUES);

		// No venues (or not signed in) is reported as an error to the list.
		if (dicts.size() <= 0) throw new EmptyPlistException();

		for (int i = 0; i < dicts.size(); i++) {
			items.add(row(dicts.get(i), keys));
		}
	}

	public ArrayList<DataRow> getVenues() {
		return items;
	}
}
