/*
 * Empty string, http prefix, User-Agent header name and zero digit.
 */
package com.zalralor.constants;

public interface Values {
	
	public static final String  EMPTY = "",
								HTTP_PREFIX = "http://",
								USER_AGENT = "User-Agent",
								ZERO = "0";

}
