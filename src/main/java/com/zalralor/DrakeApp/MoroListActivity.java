/*
 * Base list activity with the same tier rules as the other activity bases: tier 2 runs fullscreen
 * with sensor rotation, other tiers are held in portrait, and tiers below 2 are forced back to
 * portrait after each configuration change. On creation it also copies the category id, and an
 * optional section id to open automatically, from the intent extras. The listener and scroll
 * callbacks are empty defaults.
 */
package com.zalralor.DrakeApp;

import android.app.ListActivity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.AbsListView;

import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.ConfigurationManager;

public abstract class MoroListActivity extends ListActivity implements OnDataReadyListener, AbsListView.OnScrollListener{

	private ConfigurationManager confMan;
	protected static String categoryId;
	protected static String autostartDetailSectionId;
	
	@Override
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
		 // With no extras bundle the call throws and the catch sets "0"; with the key absent,
		 // getString gives null, which is also replaced by "0", so categoryId is never null after
		 // onCreate.
		 try{
	         categoryId = extras.getString("com.zalralor.application.categoryId");
	         if(null==categoryId)
	        	 categoryId = "0";
		 }
		 catch(Exception e){
			 categoryId = "0";
		 }
		 
		 try{
			 autostartDetailSectionId = extras.getString("com.zalralor.autostartDetailSectionId");
			 
		 }
		 catch(Exception e){
			 autostartDetailSectionId = null;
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

	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

}
