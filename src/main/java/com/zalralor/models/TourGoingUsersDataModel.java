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
 * The fans going to (or who went to) one show.
 */
public class TourGoingUsersDataModel extends MoroBaseModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = TourGoingUsersDataModel.class.getName();

	public static final String USERS = "users";

	public static final String ID = "id";
	public static final String NICKNAME = "nickname";
	public static final String PROFILE_IMAGE = "profile_image";

	private static final String[] keys = {ID, NICKNAME, PROFILE_IMAGE};

	private ArrayList<DataRow> items = new ArrayList<DataRow>();

	@SuppressWarnings("unchecked")
	public TourGoingUsersDataModel(String url, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties props = reader.parse(url, context);

		// An empty list is kept: nobody going yet is an ordinary answer, and the screen shows the
		// count either way.
		Vector<PlistProperties> dicts = (Vector<PlistProperties>) props.getProperty(USERS);

		for (int i = 0; i < dicts.size(); i++) {
			items.add(row(dicts.get(i), keys));
		}
	}

	public ArrayList<DataRow> getItems() {
		return items;
	}
}
