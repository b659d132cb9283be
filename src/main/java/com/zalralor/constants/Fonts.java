/*
 * Relative path to the DroidSerif italic TrueType font file.
 */
package com.zalralor.constants;

public interface Fonts {

	public static final String DROID_SERIF_ITALIC = "fonts/DroidSerif-Italic.ttf";
	
}
