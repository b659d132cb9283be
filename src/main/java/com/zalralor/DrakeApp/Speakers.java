package com.zalralor.DrakeApp;

import com.zalralor.helpers.ConfigurationManager;

/**
 * The speakers section: the Items screen for items of type 5, whose rows open ItemsPreview.
 */
public class Speakers extends Items {

	public static final String TAG = Speakers.class.getName();

	public Speakers() {
		super(ConfigurationManager.ITEM_TYPE_SPEAKERS, ConfigurationManager.SPEAKERS, ConfigurationManager.CTRL_SPEAKERS);
	}
}
