package com.zalralor.xml;

public class PlistFactory {

	public static final String TAG = PlistFactory.class.getName();

	/**
	 * Returns a new reader for one plist. AbstractReader already does all the work, so the reader
	 * is a plain subclass of it.
	 */
	public static AbstractReader createReader() {
		return new AbstractReader() {};
	}
}
