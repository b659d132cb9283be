/*
 * Lowercase keys for outside content providers, plus a Twitter base URL and an app-store details
 * prefix that an id is appended to.
 */
package com.zalralor.constants;

public interface Providers {
	
	public static final String 	AMAZON = "amazon", DAILY_MOTION = "dailymotion",
								TWITTER = "twitter", TWITTER_URL = "http://www.twitter.com",
								YOU_TUBE = "youtube", VIMEO = "vimeo",
								MARKET_APP_URL = "market://details?id=";
}
