package com.zalralor.xml;

import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

/**
 * One plist dictionary. Values are String for every scalar, PlistProperties for a dict and
 * Vector for an array. Keys keep the order of the document.
 */
public class PlistProperties {

	public static final String TAG = PlistProperties.class.getName();

	private LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();

	public PlistProperties() {
	}

	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	/**
	 * Returns the value of key in this dictionary.
	 * @throws PlistReaderException when the dictionary has no such key
	 */
	public Object getProperty(String key) throws PlistReaderException {
		if (!properties.containsKey(key)) {
			throw new PlistReaderException("No property " + key);
		}
		return properties.get(key);
	}

	/**
	 * Returns the value of key in this dictionary, or defaultValue when it has no such key.
	 */
	public Object getProperty(String key, Object defaultValue) {
		if (!properties.containsKey(key)) {
			return defaultValue;
		}
		return properties.get(key);
	}

	/**
	 * Returns the value of key in this dictionary, else the first one found depth-first in the
	 * dictionaries below it, arrays included. Returns null when no dictionary has the key.
	 */
	public Object getPropertyRecursive(String key) throws PlistReaderException {
		if (properties.containsKey(key)) {
			return properties.get(key);
		}
		for (Object value : properties.values()) {
			Object found = findIn(value, key);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Object findIn(Object value, String key) throws PlistReaderException {
		if (value instanceof PlistProperties) {
			return ((PlistProperties) value).getPropertyRecursive(key);
		}
		if (value instanceof Vector<?>) {
			for (Object item : (Vector<?>) value) {
				Object found = findIn(item, key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public Set<String> getKeys() {
		return properties.keySet();
	}
}
