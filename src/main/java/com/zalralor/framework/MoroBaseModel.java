package com.zalralor.framework;

import com.zalralor.models.DataRow;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.Serializable;

/**
 * Common base for serializable models, giving a single point of
 * maintenance for serialVersionUID.
 */
public abstract class MoroBaseModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * One row of a feed: the values of keys in dict, in the same order. A missing field leaves
	 * null in its slot.
	 */
	protected static DataRow row(PlistProperties dict, String[] keys) {
		DataRow data = new DataRow();
		data.values = new String[keys.length];
		data.keys = new String[keys.length];
		for (int k = 0; k < keys.length; k++) {
			data.keys[k] = keys[k];
			try {
				data.values[k] = (String) dict.getProperty(keys[k]);
			} catch (PlistReaderException e) {
				data.values[k] = null;
			}
		}
		return data;
	}
}
