package com.zalralor.xml;

/**
 * Thrown when a plist dictionary is asked for a key it does not hold.
 */
public class PlistReaderException extends Exception {

	private static final long serialVersionUID = 1L;

	public PlistReaderException(String message) {
		super(message);
	}
}
