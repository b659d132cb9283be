/*
 * Wraps android.util.Log so that debug and error messages, and stack traces written one frame per
 * line, are output only while the static isDebugOn flag is true. The flag starts false.
 */
package com.zalralor.helpers;

import android.util.Log;

public class Logger {

	public static boolean isDebugOn = false;

	public static void logd(String TAG, String message){
		// A null message is skipped, never passed to Log.
		if(isDebugOn && message != null){
			Log.d(TAG, message);
		}
	}
	public static void loge(String TAG, String message){
		if(isDebugOn && message != null){
			Log.e(TAG, message);
		}
	}
	/**
	 * Writes each frame at error level; a null trace writes nothing.
	 */
	public static void logse(String TAG, StackTraceElement[] trace){
		if(isDebugOn && trace != null){
			for (int i=0; i< trace.length;i++) {
				Log.e(TAG, trace[i].toString());
			}
		}
	}
	public static void logsd(String TAG, StackTraceElement[] trace){
		if(isDebugOn && trace != null){
			for (int i=0; i< trace.length;i++) {
				Log.d(TAG, trace[i].toString());
			}
		}
	}
	/**
	 * Set the Debug Option
	 * @param debugOn
	 */
	public static void setDebug(boolean debugOn){
		isDebugOn = debugOn;
	}
	/**
	 * Get the Debug Option
	 * @return
	 */
	public static boolean isDebugOn(){
		return isDebugOn;
	}

}
