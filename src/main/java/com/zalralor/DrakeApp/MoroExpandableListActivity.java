/*
 * Base activity for expandable lists that applies the display-tier rules on creation and reads the
 * category id passed in the launching intent. Tier 2 gets fullscreen and sensor-driven rotation,
 * and every other tier is locked to portrait; that lock is reapplied on configuration changes for
 * tiers below 2. The data-listener callbacks are empty, so subclasses override only the ones they
 * need.
 */
package com.zalralor.DrakeApp;

import android.app.ExpandableListActivity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.ConfigurationManager;

public abstract class MoroExpandableListActivity extends ExpandableListActivity  implements OnDataReadyListener {

	private ConfigurationManager confMan;
	/**
	 * Static, so one value is shared by every instance of this class and its subclasses, and each
	 * onCreate overwrites it.
	 */
	protected static String categoryId;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        confMan = ConfigurationManager.getConfig(getApplicationContext());
   	 	if(confMan.getTier() == 2){
   	 		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
   	 		WindowManager.LayoutParams.FLAG_FULLSCREEN);
   	 		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
   	 	}else{
   	 		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
   	 	}    
   	 	
   	 	 Bundle extras = getIntent().getExtras();
		 try{
	         categoryId = extras.getString("com.zalralor.application.categoryId");
	         if(null==categoryId)
	        	 categoryId = "0";
		 }
		 catch(Exception e){
			 categoryId = "0";
		 }
     }
	
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	  if(confMan.getTier() < 2)
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	public void onDataReady(Object data) {}
	public void onDataError(Exception e) {}
	public void onDataError(Exception e, String type) {}

}
