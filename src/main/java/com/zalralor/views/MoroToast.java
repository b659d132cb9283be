/*
 * Builds a toast from a string resource id, applying the given duration and gravity with zero
 * offsets.
 */
package com.zalralor.views;

import android.content.Context;
import android.widget.Toast;

public class MoroToast extends Toast {

	public MoroToast(Context context) {
		super(context);

	}
	
	public static Toast makeText(Context context, int id, int duration, int gravity) {		
		Toast toast = Toast.makeText(context, context.getString(id), duration);
		toast.setDuration(duration);
		toast.setGravity(gravity, 0, 0);
		return toast;
	}

}
