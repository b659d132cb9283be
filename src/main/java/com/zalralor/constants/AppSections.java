/*
 * String keys naming the fanwall and locations sections of the app.
 */
package com.zalralor.constants;

public interface AppSections {

	public static final String  FANWALL = "fanwall", 
								LOCATIONS = "locations";
}
