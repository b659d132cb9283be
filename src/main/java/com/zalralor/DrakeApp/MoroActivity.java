/*
 * Base activity that applies window and orientation rules by configuration tier and reads category
 * and autostart ids from the Intent into static fields. It implements the data listener with empty
 * methods, so a subclass that does not override a callback ignores it.
 */
package com.zalralor.DrakeApp;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.ConfigurationManager;

public abstract class MoroActivity extends Activity implements OnDataReadyListener
{
	/**
	 * Static, so every MoroActivity shares them. Each onCreate overwrites them with the newest
	 * Intent's values.
	 */
	protected static String autostartDetailSectionId;
	protected static String categoryId;
	private ConfigurationManager confMan;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		// Tier 2 runs fullscreen and follows the sensor. Other tiers get the title-bar spinner
		// feature and a fixed portrait orientation. Both happen here, before subclasses call
		// setContentView.
		if (confMan.getTier() == 2)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		else
		{
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		Bundle extras = getIntent().getExtras();
		// With no extras, getString on null throws, and the catch falls back to "0", the same
		// default as a missing key.
		try
		{
			categoryId = extras.getString("com.zalralor.application.categoryId");
			if (categoryId == null)
				categoryId = "0";
		}
		catch (Exception e)
		{
			categoryId = "0";
		}
		try
		{
			autostartDetailSectionId = extras.getString("com.zalralor.autostartDetailSectionId");
		}
		catch (Exception e)
		{
			autostartDetailSectionId = null;
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Tiers below 2 are locked back to portrait after every configuration change delivered to
		// the activity.
		if (confMan.getTier() < 2)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onDataReady(Object data)
	{
	}

	@Override
	public void onDataError(Exception e)
	{
	}

	@Override
	public void onDataError(Exception e, String type)
	{
	}
}
