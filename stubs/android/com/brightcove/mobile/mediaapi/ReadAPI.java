// Stand-in for com.brightcove.mobile.mediaapi.ReadAPI of the Brightcove Media API for Android, which
// no registry has. Only what the app calls. It reaches no Brightcove service: a video is known by
// its id only.
package com.brightcove.mobile.mediaapi;

import com.brightcove.mobile.mediaapi.model.Video;
import com.brightcove.mobile.mediaapi.model.enums.MediaDeliveryTypeEnum;

import java.util.Set;
import java.util.logging.Logger;

/**
 * Reads videos of the account that the read token belongs to.
 */
public class ReadAPI {

	private final String token;
	private Logger logger;
	private MediaDeliveryTypeEnum mediaDeliveryType;

	public ReadAPI(String token) {
		this.token = token;
	}

	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	public void setMediaDeliveryType(MediaDeliveryTypeEnum mediaDeliveryType) {
		this.mediaDeliveryType = mediaDeliveryType;
	}

	/**
	 * The sets would name the fields to fetch; null fetches the default ones.
	 */
	public Video findVideoById(long videoId, Set<?> videoFields, Set<String> customFields) throws Exception {
		return new Video(videoId);
	}
}
