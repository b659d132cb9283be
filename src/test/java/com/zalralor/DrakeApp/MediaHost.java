package com.zalralor.DrakeApp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;

import com.zalralor.models.DataRow;


import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The device side of the media tests: a new app process, a MediaPlayer that plays what it is given, taps. */
final class MediaHost {

	/** How long every track plays on this host's MediaPlayer. */
	static final int TRACK_MS = 5000;

	private MediaHost() {}

	/**
	 * A new device (AppHost.device) with a MediaPlayer that prepares and plays any source for
	 * TRACK_MS, as a device's does (Robolectric's plays only sources it was told about).
	 */
	static Context newDevice() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
		Context app = AppHost.device();
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		return app;
	}

	/** A finger down and up on v. */
	static void touch(View v) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The position of the row titled title in a list of DataRows. */
	static int position(Adapter adapter, String title) {
		for (int p = 0; p < adapter.getCount(); p++)
			if (title.equals(((DataRow) adapter.getItem(p)).getValue("title")))
				return p;
		throw new AssertionError("no row " + title);
	}
}
