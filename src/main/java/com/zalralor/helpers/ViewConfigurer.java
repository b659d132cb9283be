/*
 * Sets up TextViews as tappable buttons. Themed buttons take their background and text colour from
 * ThemeManager and swap to a pressed background while touched, while negative buttons use fixed
 * colours with no pressed state. Both attach a touch listener that runs the given action when the
 * finger lifts, either inline on the UI thread or on a new thread when fork is true, and return
 * the same view for chaining.
 */
package com.zalralor.helpers;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * ViewConfigurer is a class for setting common properties on a View.
 * It makes configuring Views a less redundant task.
 */
public class ViewConfigurer {
	
	public static TextView configureThemedButton(TextView v, final ConfigurationManager confMan, String txt, final Runnable action, final boolean fork) {
		v.setBackgroundDrawable( ThemeManager.getButtonBackground(confMan, false) );
		v.setTextColor(ThemeManager.getButtonTextColor(confMan));
		
		if (txt != null) {
			v.setText(txt);
		}
		
		// Returning true for every event consumes the whole gesture, so the view's own click
		// handling never runs. The action fires on ACTION_UP wherever the finger is lifted, with
		// no check that it is still over the view.
		v.setOnTouchListener( new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundDrawable( ThemeManager.getButtonBackground(confMan, true) );
				} 
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable( ThemeManager.getButtonBackground(confMan, false) );
					if (action != null) {
						if(fork) {
							// A forked action runs on a fresh thread, so it must not touch views
							// directly.
							new Thread(action).start();
						}
						else {
							action.run();
						}
					}
				} 
				else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
					// A cancelled gesture only restores the normal background and runs no action.
					v.setBackgroundDrawable( ThemeManager.getButtonBackground(confMan, false) );
				}
				return true;
			}
		});
		
		return v;
	}
	
	/**
	 * Same as the five-argument form with fork false, so the action runs on the UI thread.
	 */
	public static TextView configureThemedButton(TextView v, final ConfigurationManager confMan, String txt, final Runnable action) {
		return configureThemedButton(v, confMan, txt, action, false);
	}
	
	public static TextView configureNegativeButton(TextView v, String txt, final Runnable action, final boolean fork) {
		GradientDrawable background = ThemeManager.getBackgroundColorDrawableWithRoundCorners(Color.parseColor( "#CCCC0000" ), Color.parseColor( "#CC990000" ), 5f, Color.parseColor("#CCCC0000"), 1);
		v.setBackgroundDrawable( background );
		v.setTextColor( Color.parseColor("#ffffffff") );
		
		if (txt != null) {
			v.setText(txt);
		}
		
		v.setOnTouchListener( new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (action != null) {
						if(fork) {
							new Thread(action).start();
						}
						else {
							action.run();
						}
					}
				}
				return true;
			}
		});
		
		return v;
	}
	
	public static TextView configureNegativeButton(TextView v, String txt, final Runnable action) {
		return configureNegativeButton(v, txt, action, false);
	}
}
