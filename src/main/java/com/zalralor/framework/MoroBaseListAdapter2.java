/*
 * Abstract list adapter base that builds its themed row pieces once, when it is constructed, from
 * the configuration: backgrounds, comment bubbles, button backgrounds, play-button bitmaps, text
 * colors and a typeface. Subclasses then reuse these for every row instead of rebuilding them for
 * each view. Rows live in the items list, which getCount and getItem read, and getItemId hands
 * back the position itself. Subclasses supply getView, and they may override the empty click
 * handler that the class gets by implementing OnItemClickListener.
 */
package com.zalralor.framework;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;

import com.zalralor.DrakeApp.R;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/*
 * Base list adapter holding the themed drawables, colors and typeface
 * shared by the list rows.
 */
public abstract class MoroBaseListAdapter2 extends BaseAdapter implements OnItemClickListener {
	protected Context context;
	/**
	 * Configuration that every ThemeManager lookup in the constructor reads.
	 */
	protected ConfigurationManager confMan;
	protected LayoutInflater mInflater;
	/**
	 * Starts as an empty list, not null, so the count is 0 until a subclass adds rows.
	 */
	protected List<DataRow> items = new ArrayList<DataRow>();
	/**
	 * The backgrounds come in pairs: index 0 is stored as the even-row variant and index 1 as the
	 * odd-row one, and each has a stroke variant built with the last argument true.
	 */
	protected GradientDrawable listBackgroundEven;
	protected GradientDrawable listBackgroundOdd;
	protected GradientDrawable listBackgroundEvenStroke;
	protected GradientDrawable listBackgroundOddStroke;
	protected ShapeDrawable bubbleNumComments;
	protected ShapeDrawable bubbleAddComment;
	protected GradientDrawable buyButton;
	protected GradientDrawable buyButtonPressed;
	protected Bitmap playButtonNormal;
	protected Bitmap playButtonPressed;
	protected ColorStateList buttonTextColor;
	protected ColorStateList listTextColorTitle;
	protected ColorStateList listTextColorBody;
	protected ColorStateList listTextColor;
	protected ColorStateList listTextColorDimmed;
	protected ColorStateList listTextColorInfo;
	protected Typeface usernameTypeface;	
	
	/**
	 * confMan has to be assigned first, because every theme call below takes it.
	 */
	public MoroBaseListAdapter2(Context context) {
		this.confMan = ConfigurationManager.getConfig(context);
		this.context = context;
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listBackgroundEven = ThemeManager.getListBackground(0, confMan, false);
		listBackgroundOdd = ThemeManager.getListBackground(1, confMan, false);
		listBackgroundEvenStroke = ThemeManager.getListBackground(0, confMan, true);
		listBackgroundOddStroke = ThemeManager.getListBackground(1, confMan, true);
		// Index 1 gives the bubble for the comment count and index 0 the bubble for adding a
		// comment.
		bubbleNumComments = ThemeManager.getBubble(1, confMan, false);
		bubbleAddComment = ThemeManager.getBubble(0, confMan, false);
		buyButton = ThemeManager.getButtonBackground(confMan, false);
		buyButtonPressed = ThemeManager.getButtonBackground(confMan, true);
		// Both bitmaps are decoded once per adapter instead of once per row.
		playButtonNormal = BitmapFactory.decodeResource(context.getResources(), R.drawable.blackplaycircle);            
		playButtonPressed = BitmapFactory.decodeResource(context.getResources(), R.drawable.blackplaycircle);
		buttonTextColor = ThemeManager.getButtonTextColor(confMan);
		    listTextColorTitle = ThemeManager.getListTextColorTitle(confMan);  		
		    listTextColorBody = ThemeManager.getListTextColorBody(confMan);  
		    listTextColor = ThemeManager.getListTextColorBody(confMan);
		    listTextColorDimmed = ThemeManager.getListTextColorDimmed(confMan);
		    listTextColorInfo = ThemeManager.getListTextColorInfo(confMan);		    
		usernameTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSerif-Italic.ttf");
	}	

	@Override
	public int getCount() {
		// If reading the size fails, the count falls back to 0.
		int s = 0;
		try {
			s = items.size();
		} catch (Exception e) {}
		return s;
	}

	@Override
	public Object getItem(int position) {
		// A position outside the list gives null instead of throwing, because the exception from
		// get is swallowed. For example, position 5 with 3 rows returns null.
		Object o = null;
		try {
			o = items.get(position);
		} catch (Exception e) {}
		return o;
	}

	/**
	 * The id is the position, so it shifts when rows are inserted or removed.
	 */
	@Override
	public long getItemId(int pos) {
		return pos;
	}	

    /**
     * Does nothing here, so clicks have no effect unless a subclass overrides this.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
    }
}
