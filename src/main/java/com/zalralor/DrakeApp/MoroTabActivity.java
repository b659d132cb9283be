/*
 * Base tab activity that applies the tier display rules and, on creation, reads the category id
 * and the auto-open section id from the intent, in the same way as the list activity base. Tier 2
 * runs fullscreen with sensor rotation and other tiers are held in portrait. It also keeps a
 * protected list of tab-change listeners that addTabChangeListener appends to in registration
 * order, with duplicates kept.
 */
package com.zalralor.DrakeApp;

import android.app.TabActivity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TabHost;

import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.ConfigurationManager;

import java.util.ArrayList;
import java.util.List;

public abstract class MoroTabActivity extends TabActivity implements OnDataReadyListener{
	
	protected List<TabHost.OnTabChangeListener> tabChangeListeners;
	
	private ConfigurationManager confMan;
	protected static String categoryId;
	protected static String autostartDetailSectionId;
	
	public MoroTabActivity(){
		super();
		// Built at construction, so addTabChangeListener works even before onCreate runs.
		tabChangeListeners = new ArrayList<TabHost.OnTabChangeListener>();
	}
	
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
		 
		 // autostartDetailSectionId stays null when the key is absent or there are no extras;
		 // unlike categoryId, it gets no default.
		 try{
			 autostartDetailSectionId = extras.getString("com.zalralor.autostartDetailSectionId");
			 
		 }
		 catch(Exception e){
			 autostartDetailSectionId = null;
		 }
     }
	
	public void addTabChangeListener(TabHost.OnTabChangeListener tabChangeListener){
		tabChangeListeners.add(tabChangeListener);
	}
	
	/**
	 * Only tiers below 2 are re-locked to portrait here; tier 2 keeps the sensor orientation set
	 * in onCreate.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	  if(confMan.getTier() < 2)
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void onDataReady(Object data) {}
	public void onDataError(Exception e, String type) {}
	public void onDataError(Exception e) {}
	
}
