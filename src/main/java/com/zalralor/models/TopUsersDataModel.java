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
 * The fans with the most points, in rank order as the server sends them; a row's position is its
 * rank.
 */
public class TopUsersDataModel extends MoroBaseModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = TopUsersDataModel.class.getName();

	public static final String USERS = "users";

	public static final String NICKNAME = "nickname";
	public static final String DEVICE_ID = "device_id";
	public static final String TOTAL = "total";
	public static final String PROFILE_IMAGE = "profile_image";

	private static final String[] keys = {NICKNAME, DEVICE_ID, TOTAL, PROFILE_IMAGE};

	private ArrayList<DataRow> items = new ArrayList<DataRow>();

	@SuppressWarnings("unchecked")
	public TopUsersDataModel(String url, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties props = reader.parse(url, context);

		Vector<PlistProperties> dicts = (Vector<PlistProperties>) props.getProperty(USERS);

		if (dicts.size() <= 0) throw new EmptyPlistException();

		for (int i = 0; i < dicts.size(); i++) {
			items.add(row(dicts.get(i), keys));
		}
	}

	public ArrayList<DataRow> getItems() {
		return items;
	}
}
