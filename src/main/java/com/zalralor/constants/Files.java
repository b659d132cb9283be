/*
 * The PNG file extension and two fixed file names for lock-status data.
 */
package com.zalralor.constants;

public interface Files {
	
	public static final String  PNG = ".png",
								TRACK_LOCK_STATUS = "mlf237459283",
								VIDEOS_LOCK_STATUS = "vlf237459283";

}
