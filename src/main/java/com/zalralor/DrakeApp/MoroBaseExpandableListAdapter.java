/*
 * Abstract expandable-list adapter whose constructor builds theme colors, row backgrounds, comment
 * bubbles, a buy-button background and a play bitmap from ConfigurationManager. It stores them in
 * public static fields that subclasses draw with.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.widget.BaseExpandableListAdapter;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;

public abstract class MoroBaseExpandableListAdapter extends BaseExpandableListAdapter
{
    /**
     * These fields are static, so every construction of any subclass rebuilds and overwrites them
     * for all instances. They always reflect the most recent construction.
     */
    public static ColorStateList listTextColor;
    public static ColorStateList listTextColorInfo;
    public static ColorStateList listGroupTextColor;
    public static ColorStateList buttonTextColor;
    public static GradientDrawable listGroupBackground;
    public static GradientDrawable listBackgroundEven;
    public static GradientDrawable listBackgroundOdd;
    /**
     * Built from bubble style index 1, while bubbleAddComment below comes from index 0. These are
     * the same indices the message bubble listeners pass to ThemeManager.getBubble.
     */
    public static ShapeDrawable bubbleNumComments;
    public static ShapeDrawable bubbleAddComment;
    public static GradientDrawable buyButton;
    public static Bitmap playButton;
	private ConfigurationManager confMan;
    
    public MoroBaseExpandableListAdapter(Context context)
    {
        confMan = ConfigurationManager.getConfig(context);
    	listGroupBackground = ThemeManager.getListGroupBackground(confMan, false);
    	listGroupTextColor = ThemeManager.getListGroupTextColor(confMan);
    	// The even and odd fields are built with indices 0 and 1 respectively.
    	listBackgroundEven = ThemeManager.getListBackground(0, confMan, false);
    	listBackgroundOdd = ThemeManager.getListBackground(1, confMan, false);
		bubbleNumComments = ThemeManager.getBubble(1, confMan, false);
		bubbleAddComment = ThemeManager.getBubble(0, confMan, false);
		buyButton = ThemeManager.getButtonBackground(confMan, false);
		// Decoded again from the drawable resource on every construction.
		playButton = BitmapFactory.decodeResource(context.getResources(), R.drawable.blackplaycircle);
		buttonTextColor = ThemeManager.getButtonTextColor(confMan);
		listTextColor = ThemeManager.getListTextColorBody(confMan);
		listTextColorInfo = ThemeManager.getListTextColorInfo(confMan);
    }
}
