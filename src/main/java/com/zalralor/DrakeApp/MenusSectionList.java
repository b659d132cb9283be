/*
 * Lists the items of one menu section, chosen by the integer extra com.zalralor.application.guid
 * that MenusSectionPreview sets. onCreate builds the views and adapter, then getSectionItems
 * requests that section's feed through Cache2 with this activity as the listener. onDataReady
 * stores the MenusItemDataModel and posts itemsReady, and onDataError posts error. Both go through
 * the handler, so the list and the progress indicators change on the handler's thread.
 */
package com.zalralor.DrakeApp;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.zalralor.cache.Cache;
import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.MenusItemDataModel;

public class MenusSectionList extends MoroListActivity {
	
	public static final String TAG = MenusSectionList.class.getName();
	
	private ConfigurationManager confMan;
	
	private Handler handler = new Handler();
	
	private MenusSectionListAdapter itemListAdapter;
	private MenusItemDataModel itemDataModel;
	
	private int sectionId;
	
	private ProgressBar progress;
	private ImageView background;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        
	    // Must come before setContentView, or Android throws.
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    
        setContentView(R.layout.list);
        setProgressBarIndeterminateVisibility(true);
        
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		
		setTitle(Utils.getTitle("MenusViewController", getApplicationContext()));
		
		Bundle extras = getIntent().getExtras();
		// getInt returns 0 when the key is absent, and then section "0" would be requested.
		sectionId = extras.getInt("com.zalralor.application.guid");
		
		progress = (ProgressBar) findViewById(R.id.progress);
		
		background = (ImageView) findViewById(R.id.background_image);
		String bgUrl = confMan.getMenusBackgroundUrl();
		if(!Utils.isEmpty(bgUrl)) {		
			background.setImageDrawable(new BitmapDrawable(Cache.getImage(bgUrl, getApplicationContext(), false)));
			background.setScaleType(ScaleType.CENTER_CROP);
			background.setVisibility(View.VISIBLE);
		}
		
		itemListAdapter = new MenusSectionListAdapter(this);
        setListAdapter(itemListAdapter);
        
        ListView lv = getListView();
	    lv.setOnItemClickListener(itemListAdapter);
	    lv.setSelector(ThemeManager.getTransparentDrawable());
	    lv.setDrawingCacheEnabled(true);
	    lv.setDividerHeight(0);
	    
		getSectionItems();
    }
	
    private void getSectionItems () {
    	progress.setVisibility(View.VISIBLE);
        setProgressBarIndeterminateVisibility(true);
        
    	// The id is turned into text for the URL; for example, sectionId 12 gives
    	// getMenusUrl("section", "12").
    	String sectionGuid = Integer.toString(sectionId);
		String url = confMan.getMenusUrl("section", sectionGuid);
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "MenusSectionList", this);
    }
    
	/**
	 * MenusSectionListAdapter casts its context to this class and calls this to decide whether its
	 * rows are translucent.
	 */
	public boolean hasCustomBackgroundImage () {
		return background.isShown();
	}
	
	private Runnable itemsReady = new Runnable() {
		public void run () {
			itemListAdapter.setItems(itemDataModel);
			
			progress.setVisibility(View.GONE);
		    // Both runnables hide the progress indicators. The error path shows no message and
		    // leaves the list empty.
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
		// Stored before posting because itemsReady reads the field.
		itemDataModel = (MenusItemDataModel) data;
		handler.post(itemsReady);
	}
	
}
