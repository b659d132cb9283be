/*
 * Hosts one menu section in a tab activity with a single tab. It rebuilds the section's DataRow
 * from the parallel keys and vals string lists sent by MenusListAdapter.showPreview, takes the
 * guid and title, and embeds MenusSectionList as the tab content with the guid as an integer
 * extra. It also adds a navigation bar and reattaches the media player each time the activity
 * resumes.
 */
package com.zalralor.DrakeApp;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;
import com.zalralor.views.TabView;

import java.util.ArrayList;

public class MenusSectionPreview extends MoroTabActivity {
   
	public static final String TAG = MenusSectionPreview.class.getName();
    
    private ConfigurationManager confMan;
    
    private TabHost mTabHost;
	private DataRow item;
	
    private ArrayList<String> keys;
	private ArrayList<String> vals;
	
    private MediaPlayerLayout mediaPlayer;
    


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        setContentView(R.layout.menus);
        setProgressBarIndeterminateVisibility(true);
                
		confMan = ConfigurationManager.getConfig(getApplicationContext());
        
		RelativeLayout window_container = (RelativeLayout) findViewById(R.id.window_container);
		window_container.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));

		Bundle extras = getIntent().getExtras();
		keys = extras.getStringArrayList("com.zalralor.application.keys");
		vals = extras.getStringArrayList("com.zalralor.application.vals");
		// keys and vals are paired by index, so the two lists must be the same length and in the
		// same order.
		item = new DataRow(keys, vals);
	
		// parseInt throws NumberFormatException for a non-numeric or missing guid; for example,
		// "12" gives 12. The id is turned into a number because MenusSectionList reads it with
		// getInt.
		Integer sectionId = Integer.parseInt(item.getValue("guid"));
		
		String title = item.getValue("title");
		setTitle(title);
		          
        mTabHost = getTabHost();      
              
        Intent menus = new Intent(getApplicationContext(), MenusSectionList.class);
        // Stored as an Integer object, which MenusSectionList reads back with getInt.
        menus.putExtra("com.zalralor.application.guid", sectionId);
         	
        TabView sectionsTab = new TabView(this);
        sectionsTab.init(title, 0);  
        
        // The section title is used as both the tab tag and the label.
        mTabHost.addTab(mTabHost.newTabSpec(title)
                		.setIndicator(sectionsTab)
                		.setContent(menus));

        mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
        
		new NavigationBar(this, "Updates", (LinearLayout) findViewById(R.id.navigation_container));
        
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// Guarded because findViewById returns null when the layout has no media_player view.
		if (mediaPlayer != null) {
		    mediaPlayer.reattach();
		}
	}
	
}
