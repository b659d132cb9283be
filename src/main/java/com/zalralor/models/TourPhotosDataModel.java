package com.zalralor.models;

import android.content.Context;

import com.zalralor.xml.PlistReaderException;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * The photos of one show. The feed has the shape of the photos feed; the type of its own lets the
 * photo screens tell show photos from the general ones.
 */
public class TourPhotosDataModel extends PhotosDataModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = TourPhotosDataModel.class.getName();

	public TourPhotosDataModel(String source, Context context)
				throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		super(source, context);
	}
}
