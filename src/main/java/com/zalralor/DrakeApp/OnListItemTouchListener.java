/*
 * Gives list rows pressed feedback: ACTION_DOWN sets the background for style index 0, and move,
 * up and cancel restore the background for the row's own position.
 */
package com.zalralor.DrakeApp;

import android.view.MotionEvent;
import android.view.View;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;

public class OnListItemTouchListener implements View.OnTouchListener {

	private int position;
	private ConfigurationManager confMan;
	
	public OnListItemTouchListener(int pos, ConfigurationManager manager) {
		position = pos;
		confMan = manager;
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			// Passes 0 rather than position, so every pressed row gets the same background.
			v.setBackgroundDrawable(ThemeManager.getListBackground(0, confMan, false));
		}else if(event.getAction() == MotionEvent.ACTION_MOVE){
			v.setBackgroundDrawable(ThemeManager.getListBackground(position, confMan, false));
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			v.setBackgroundDrawable(ThemeManager.getListBackground(position, confMan, false));
		}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
			v.setBackgroundDrawable(ThemeManager.getListBackground(position, confMan, false));
		}
		// Returning false leaves the event unconsumed, so click handling on the row still runs.
		return false;
	}

}
