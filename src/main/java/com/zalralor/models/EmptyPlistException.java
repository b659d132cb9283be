package com.zalralor.models;

/**
 * Thrown by the models when the list a plist should carry is empty.
 */
public class EmptyPlistException extends Exception {

	private static final long serialVersionUID = 1L;

	public EmptyPlistException() {
		super();
	}
}
