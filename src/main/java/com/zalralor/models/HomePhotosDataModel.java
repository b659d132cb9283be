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
 * The home screen gallery: each row is an image and the link it opens, an http URL or a
 * moro://<DetailController>?id=<id> target.
 */
public class HomePhotosDataModel extends MoroBaseModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = HomePhotosDataModel.class.getName();

	public static final String PHOTOS = "photos";

	public static final String IMG = "img";
	public static final String URL = "url";

	private static final String[] keys = {IMG, URL};

	private ArrayList<DataRow> items = new ArrayList<DataRow>();

	@SuppressWarnings("unchecked")
	public HomePhotosDataModel(String url, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties props = reader.parse(url, context);

		Vector<PlistProperties> dicts = (Vector<PlistProperties>) props.getProperty(PHOTOS);

		if (dicts.size() <= 0) throw new EmptyPlistException();

		for (int i = 0; i < dicts.size(); i++) {
			items.add(row(dicts.get(i), keys));
		}
	}

	public ArrayList<DataRow> getPhotos() {
		return items;
	}
}
