// Stand-in for com.brightcove.mobile.mediaapi.model.Video of the Brightcove Media API for Android,
// which no registry has. The app only passes it from ReadAPI to BCPlayerView.
package com.brightcove.mobile.mediaapi.model;

/**
 * A video of the account, known here by its id only.
 */
public class Video {

	private final long id;

	public Video(long id) {
		this.id = id;
	}
}
