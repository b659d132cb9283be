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
 * The push check: the server's timestamp, sent back as the last check next time, and the message
 * to notify, empty when there is nothing new.
 */
public class PushServiceDataModel extends MoroBaseModel {

	private static final long serialVersionUID = 1L;
	public static final String TAG = PushServiceDataModel.class.getName();

	public static final String TIMESTAMP = "timestamp";
	public static final String MESSAGE = "message";

	private String timestamp;
	private String message;

	public PushServiceDataModel(String url, Context context) throws PlistReaderException, IOException, SAXException, EmptyPlistException {
		AbstractReader reader = PlistFactory.createReader();
		PlistProperties props = reader.parse(url, context);

		timestamp = (String) props.getProperty(TIMESTAMP);
		// A missing message leaves null, which the service treats as nothing to show.
		try {
			message = (String) props.getProperty(MESSAGE);
		} catch (PlistReaderException e) {
		}
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getMessage() {
		return message;
	}
}
