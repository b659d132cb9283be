package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Photo gallery that moves one photo per fling, the way a photo viewer pages, instead of
 * sliding past several photos.
 */
public class MoroGallery extends Gallery {

	public static final String TAG = MoroGallery.class.getName();

	public MoroGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A fling to the left shows the next photo, a fling to the right the previous one.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int keyCode = velocityX < 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
		onKeyDown(keyCode, null);
		return true;
	}
}
