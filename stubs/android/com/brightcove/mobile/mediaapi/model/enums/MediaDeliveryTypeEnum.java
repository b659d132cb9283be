// Stand-in for com.brightcove.mobile.mediaapi.model.enums.MediaDeliveryTypeEnum of the Brightcove
// Media API for Android, which no registry has. Only the constant the app uses.
package com.brightcove.mobile.mediaapi.model.enums;

/**
 * How the video's media is delivered.
 */
public enum MediaDeliveryTypeEnum {
	HTTP
}
