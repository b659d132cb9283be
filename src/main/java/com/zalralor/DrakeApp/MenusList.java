/*
 * Shows the top-level list of menu sections. onCreate builds the layout, the optional background
 * image, the header image and the list adapter, then getSections asks Cache2 for the index feed
 * with this activity as the listener. onDataReady and onDataError store the result and post a
 * runnable to the handler, so the adapter, header image and progress indicators are changed on the
 * handler's thread. When sections arrive, a pending autostartDetailSectionId opens that section's
 * preview once and is then cleared.
 */
package com.zalralor.DrakeApp;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zalralor.cache.Cache;
import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.MenusSectionDataModel;
import com.zalralor.views.ThreadedImageView2;

public class MenusList extends MoroListActivity {
    
    public static final String TAG = MenusList.class.getName();
    
	private ConfigurationManager confMan;
	
	private Handler handler = new Handler();
	
	private MenusListAdapter menusListAdapter;
	private MenusSectionDataModel sectionDataModel;
	
	private ProgressBar progress;
	private ImageView background;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        
	    // Window features must be requested before setContentView; Android throws if a feature is
	    // requested after content has been set.
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    
        setContentView(R.layout.list);
        setProgressBarIndeterminateVisibility(true);
		
        confMan = ConfigurationManager.getConfig(getApplicationContext());
        
        progress = (ProgressBar) findViewById(R.id.progress);
		
		background = (ImageView) findViewById(R.id.background_image);
		String bgUrl = confMan.getMenusBackgroundUrl();
		// The background is made visible only when a background URL is configured;
		// hasCustomBackgroundImage reads that visibility, so adapter rows turn translucent only in
		// this case.
		if(!Utils.isEmpty(bgUrl)) {		
			background.setImageDrawable(new BitmapDrawable(Cache.getImage(bgUrl, getApplicationContext(), false)));
			background.setScaleType(ScaleType.CENTER_CROP);
			background.setVisibility(View.VISIBLE);
		}
		
		ThreadedImageView2 image = (ThreadedImageView2) findViewById(R.id.image);
		image.init(null, null, null, 150);
		
        menusListAdapter = new MenusListAdapter(this);
        setListAdapter(menusListAdapter);
        
		ListView lv = getListView();
	    lv.setOnItemClickListener(menusListAdapter);
	    lv.setDividerHeight(0);
	    lv.setSelector(ThemeManager.getTransparentDrawable());
	    lv.setDrawingCacheEnabled(true);
        
        // The feed is requested last because the callback runnables use the adapter, progress bar
        // and image views set up above.
        getSections();
	}
	
    private void getSections () {
    	progress.setVisibility(View.VISIBLE);
        setProgressBarIndeterminateVisibility(true);
		
		String url = confMan.getMenusUrl("index", null);
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Menus", this);
    }
    
	/**
	 * Uses isShown, which also requires every ancestor to be visible. MenusListAdapter calls this
	 * when it inflates a row to decide the row's transparency.
	 */
	public boolean hasCustomBackgroundImage () {
		return background.isShown();
	}
	
    private Runnable sectionsReady = new Runnable() {
    	public void run () {
			menusListAdapter.setItems(sectionDataModel);
			
			// This cast assumes the activity is embedded in a Menus parent; the header image is
			// placed through that parent.
			Menus menus = (Menus) getParent();
			menus.setImage(
					sectionDataModel.getMenuHeader(), 
					(ThreadedImageView2)findViewById(R.id.image), 
					(LinearLayout)findViewById(R.id.image_container));
			
			// Open the requested section directly, once
			if (autostartDetailSectionId != null) {
        		// getPosition yields -1 when the id is not among the loaded sections, and then
        		// nothing is opened.
        		int position = sectionDataModel.getPosition(autostartDetailSectionId);
        		
        		if(position != -1)
        			menusListAdapter.showPreview(position);
        		
        		// Cleared so that a later delivery of data does not open the same preview again.
        		autostartDetailSectionId = null;	
        	}
			
			progress.setVisibility(View.GONE);
            setProgressBarIndeterminateVisibility(false);
		}
    };
    
    private Runnable error = new Runnable() {
    	public void run () {
    		progress.setVisibility(View.GONE);
            setProgressBarIndeterminateVisibility(false);
        }
    };
    
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		// Stored in the field before posting, because the runnable reads the model from there
		// rather than from a parameter.
		sectionDataModel = (MenusSectionDataModel) data;
		handler.post(sectionsReady);
	}
	
}
