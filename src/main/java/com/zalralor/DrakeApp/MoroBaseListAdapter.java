/*
 * Base for the app's list and gallery adapters: each construction reads the shared configuration
 * and rebuilds a set of public static theme resources. These are row backgrounds, comment bubbles,
 * button backgrounds and text colours, a play icon bitmap and a typeface loaded from the app's
 * assets. Subclasses read these statics while building rows, so every adapter sees the values
 * built by the most recently constructed one.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.widget.BaseAdapter;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;

public abstract class MoroBaseListAdapter extends BaseAdapter {
	
	public static Typeface usernameTypeface;
	
	public static ColorStateList listTextColorTitle;
	public static ColorStateList listTextColor;
	public static ColorStateList listTextColorDimmed;
	public static ColorStateList listTextColorInfo;
	
	public static ColorStateList buttonTextColor;
	
	public static GradientDrawable buyButton;
	public static GradientDrawable buyButtonPressed;
	
	public static GradientDrawable listBackgroundEven; 	//no borders
	public static GradientDrawable listBackgroundOdd; 
	
	public static GradientDrawable listBackgroundEvenStroke;  //borders
	public static GradientDrawable listBackgroundOddStroke;  
	
	public static Bitmap playButton;
	
	public static ShapeDrawable bubbleNumComments;
	public static ShapeDrawable bubbleAddComment;
	
	private ConfigurationManager confMan;
	
	/**
	 * Must run before a subclass builds any view, because the statics stay null until the first
	 * adapter is constructed; every later construction replaces all of them, including decoding
	 * the bitmap again.
	 */
	public MoroBaseListAdapter(Context c){
		confMan = ConfigurationManager.getConfig(c);
		
		// The first argument 0 gives the even-row variant and 1 the odd-row one, while the last
		// flag picks the bordered version.
		listBackgroundEven = ThemeManager.getListBackground(0, confMan, false);
		listBackgroundOdd = ThemeManager.getListBackground(1, confMan, false);
		listBackgroundEvenStroke = ThemeManager.getListBackground(0, confMan, true);
		listBackgroundOddStroke = ThemeManager.getListBackground(1, confMan, true);
		
		bubbleNumComments = ThemeManager.getBubble(1, confMan, false);
		bubbleAddComment = ThemeManager.getBubble(0, confMan, false);
	
		buyButton = ThemeManager.getButtonBackground(confMan, false);
		buyButtonPressed = ThemeManager.getButtonBackground(confMan, true);
		
		playButton = BitmapFactory.decodeResource(c.getResources(), R.drawable.blackplaycircle);
	
		buttonTextColor = ThemeManager.getButtonTextColor(confMan);
		
		listTextColorTitle = ThemeManager.getListTextColorTitle(confMan);
		listTextColor = ThemeManager.getListTextColorBody(confMan);
		listTextColorDimmed = ThemeManager.getListTextColorDimmed(confMan);
		listTextColorInfo = ThemeManager.getListTextColorInfo(confMan);
		
		usernameTypeface = Typeface.createFromAsset(c.getAssets(), "fonts/DroidSerif-Italic.ttf");
	}

}
