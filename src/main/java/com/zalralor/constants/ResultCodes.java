/*
 * Text forms of boolean results, as words and as 1/0 bits, and HTTP status codes: 200 for success
 * and the 3xx redirects.
 */
package com.zalralor.constants;

public interface ResultCodes {

	public static final String 	TRUE = "true", TRUE_BIT = "1",
								FALSE = "false", FALSE_BIT = "0",
								EMPTY = Values.EMPTY;
	public static final int 	URL_NO_REDIRECT = 200,
								URL_MULTIPLE_CHOICES = 300,
								URL_MOVED_PERMANENTLY = 301,
								URL_NON_SPECIFIED_REDIRECT = 302,
								URL_REDIRECT_SEE_OTHER = 303,
								URL_TEMPORARY_REDIRECT = 307;	
}
