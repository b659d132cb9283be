/*
 * Grid adapter that builds a new MoreButton for each cell from parallel icon and caption lists,
 * indexed by cell position.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.zalralor.helpers.ThemeManager;
import com.zalralor.views.MoreButton;

import java.util.ArrayList;

public class MoreListAdapter extends MoroBaseListAdapter
{
    public static final String TAG = MoreListAdapter.class.getName();
	private Context context;
	private ArrayList<Drawable> icons;
	private ArrayList<String> captions;

	public MoreListAdapter(Context context, ArrayList<Drawable> icons, ArrayList<String> captions)
	{
		super(context);
        this.context = context;
        // Held by reference and not copied. captions must be at least as long as icons, because
        // getCount counts icons alone.
        this.icons = icons;
        this.captions = captions;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A fresh button is made on every call, and convertView is never reused.
		MoreButton moreButton = new MoreButton(context);
		moreButton.init(icons.get(position), captions.get(position));
		moreButton.setBackgroundDrawable(ThemeManager.getNavigationColorStates(context, 175));
		return moreButton;
	}

	public final int getCount()
	{
		return icons.size();
	}

	public final Object getItem(int position)
	{
		return icons.get(position);
	}

	public final long getItemId(int position)
	{
		return position;
	}
}
