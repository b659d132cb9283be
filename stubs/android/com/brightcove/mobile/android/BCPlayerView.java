// Stand-in for com.brightcove.mobile.android.BCPlayerView of the Brightcove Android player SDK,
// which no registry has. Only what the app calls. There is no Brightcove stream to play, so the
// view stays blank.
package com.brightcove.mobile.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brightcove.mobile.mediaapi.model.Video;

/**
 * The player view of BcPlayer's layout.
 */
public class BCPlayerView extends View {

	private Video video;

	public BCPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void load(Video video) {
		this.video = video;
	}

	/**
	 * Would start playing the loaded video; the stand-in has nothing to play.
	 */
	public void start() {
	}
}
