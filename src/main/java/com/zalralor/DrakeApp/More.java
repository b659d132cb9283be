/*
 * Shows the extra app sections as an icon grid over a background image. onCreate builds parallel
 * icons and captions lists, plus shown, which maps each grid cell to its index in the configured
 * more-sections array. onItemClick uses that map to choose and start the section's activity. The
 * background comes straight from Cache when a URL is configured. Otherwise getBandData requests
 * the band feed, and onDataReady loads more_img and posts imagesReady to display it.
 */
package com.zalralor.DrakeApp;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalralor.cache.Cache;
import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.BandDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.views.MediaPlayerLayout;

import java.util.ArrayList;

public class More extends MoroActivity implements AdapterView.OnItemClickListener
{
    public static final String TAG = More.class.getName();
    private ConfigurationManager confMan;
    private PreferenceManager prefMan;
	private GridView grid;
    private ArrayList<Drawable> icons = new ArrayList<Drawable>();
    private ArrayList<String> captions = new ArrayList<String>();
    private ArrayList<Integer> shown = new ArrayList<Integer>();
    private ImageView background;
    private BitmapDrawable backgroundBitmap;
    private MediaPlayerLayout mediaPlayer;
	private String deviceId;
	/**
	 * Created with the activity, so imagesReady runs on the UI thread.
	 */
	private Handler handler = new Handler();

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView. It enables the title-bar spinner that imagesReady turns
        // off.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.more);
        confMan = ConfigurationManager.getConfig(getApplicationContext());
        prefMan = new PreferenceManager(getApplicationContext());
        deviceId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		setTitle(confMan.getSectionsHash().get("More"));
		ImageView searchButton = (ImageView) findViewById(R.id.search);
		// Search is offered only for tiers above 0.
		if (confMan.getTier() > 0)
		{
			searchButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					onSearchRequested();
				}
			});
		}
		else
			searchButton.setVisibility(View.GONE);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// getOrientation reports the display rotation. A value of 1 (Surface.ROTATION_90) hides
		// search even for higher tiers.
		if (display.getOrientation() == 1)
			searchButton.setVisibility(View.GONE);
		background = (ImageView) findViewById(R.id.background);
		background.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String url = confMan.getMoreBackgroundUrl();
		// With a configured URL the image is taken from Cache here, and the band feed is never
		// requested.
		if (!Utils.isEmpty(url))
		{
	        Drawable d = new BitmapDrawable(Cache.getImage(url, getApplicationContext(), false));
	        background.setImageDrawable(d);
		}
		else
			getBandData();
		String[] moreSections = confMan.getMoreSections();
		String[] moreSectionNames = confMan.getMoreSectionNames();
		// A section whose icon lookup fails is dropped together with its caption, so icons and
		// captions stay the same length; shown keeps the section index of each grid cell.
		for(int i = 0; i < moreSections.length; i++)
		{
			try
			{
				// Any exception while resolving or loading the icon skips the whole section.
				icons.add(getResources().getDrawable(ConfigurationManager.activity_icons.get(confMan.getAndroidToIPhoneSectionMap().get(moreSections[i]))));
				captions.add(moreSectionNames[i]);
				// For example, with sections A, B and C where B's icon fails, icons and captions
				// hold A and C, and shown is [0, 2].
				shown.add(i);
			}
			catch (Exception e) { }
		}
		grid = (GridView) findViewById(R.id.grid);
		// The adapter holds these same lists, so its count is icons.size().
		grid.setAdapter(new MoreListAdapter(getApplicationContext(), icons, captions));
		grid.setOnItemClickListener(this);
		grid.setSelector(ThemeManager.getTransparentDrawable());
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer != null)
            mediaPlayer.reattach();
    }

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Converts the grid cell into the section index. With shown [0, 2], cell 1 becomes section
		// 2.
		position = shown.get(position);
		try
		{
			Class<?> c = null;
			// Every section whose name contains Categories_ opens Categories. Any other name
			// becomes a class in this package with spaces removed. An unknown class makes the tap
			// do nothing through the caught ClassNotFoundException.
			if (confMan.getMoreSections()[position].contains("Categories_"))
				c = Categories.class;
			else
				c = Class.forName(getPackageName() + "." + StringHelper.removeSpaces(confMan.getMoreSections()[position]));
			if (c != null)
			{
				Intent i = new Intent(getApplicationContext(), c);
				// The index continues after the main sections. With 4 main sections, section 0
				// gets 3 and section 2 gets 5.
				int index = confMan.getSections().length + position - 1;
				i.putExtra("com.zalralor.application.activityIndex", index);
				if (confMan.getMoreSections()[position].contains("Categories_"))
				{
					i.putExtra("com.zalralor.application.tabType", confMan.getMoreSections()[position]);
					// Categories sections start at parentId "0" and pass their full section name
					// as tabType.
					i.putExtra("com.zalralor.application.parentId", "0");
				}
				startActivity(i);
			}
		}
		catch (ClassNotFoundException e) { }
	}

    private void getBandData()
    {
		// Only used when no more-background URL is configured. The result arrives in onDataReady.
		String url = confMan.getBandUrl(deviceId);
    	Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Band", this);
    }

	@Override
	public void onDataReady(Object data)
	{
		// onDataError is left to MoroActivity's empty default, so a failed band fetch leaves the
		// background unset.
		BandDataModel dataModel = (BandDataModel) data;
		
		DataRow bandInfo = dataModel.getBandInfo();
		
		// The image is loaded inside the callback, and only the finished drawable is handed to the
		// handler to apply on the UI thread.
		backgroundBitmap = new BitmapDrawable(Cache.getImage(bandInfo.getValue("more_img"), getApplicationContext(), false));
        handler.post(imagesReady);
	}

    private Runnable imagesReady = new Runnable()
	{
		public void run()
		{
			background.setImageDrawable(backgroundBitmap);
			setProgressBarIndeterminateVisibility(false);
		}
	};
}
