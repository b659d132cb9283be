package com.zalralor.models;

import android.content.Context;

import com.zalralor.framework.MoroBaseModel;
import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * The Store feed: the address of the band's store page, which the Store screen shows in a web
 * view.
 */
public class StoreDataModel extends MoroBaseModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = StoreDataModel.class.getName();

	public static final String URL = "url";

	private String url;

	public StoreDataModel(String source, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties props = reader.parse(source, context);

		url = (String) props.getProperty(URL);
	}

	public String getUrl() {
		return url;
	}
}
