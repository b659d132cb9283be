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
 * The band's profiles elsewhere (site, social pages) for the Links screen: a title and a URL per
 * row.
 */
public class ProfilesDataModel extends MoroBaseModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = ProfilesDataModel.class.getName();

	public static final String PROFILES = "profiles";

	public static final String TITLE = "title";
	public static final String URL = "url";

	private static final String[] keys = {TITLE, URL};

	private ArrayList<DataRow> items = new ArrayList<DataRow>();

	@SuppressWarnings("unchecked")
	public ProfilesDataModel(String url, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties props = reader.parse(url, context);

		Vector<PlistProperties> dicts = (Vector<PlistProperties>) props.getProperty(PROFILES);

		if (dicts.size() <= 0) throw new EmptyPlistException();

		for (int i = 0; i < dicts.size(); i++) {
			items.add(row(dicts.get(i), keys));
		}
	}

	public ArrayList<DataRow> getProfiles() {
		return items;
	}
}
