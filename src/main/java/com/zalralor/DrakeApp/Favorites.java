package com.zalralor.DrakeApp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;
import com.zalralor.views.TabView;

/**
 * Single-tab host wrapping FavoritesList, with a navigation bar and a media player taken from the
 * layout.
 */
public class Favorites extends MoroTabActivity {

	public static final String 	TAG = Favorites.class.getName();
	
	private ConfigurationManager confMan;

	private MediaPlayerLayout	mediaPlayer;
	
	private TabHost 			mTabHost; 
	
	private boolean 			isFreshCopy;
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
    	setContentView(R.layout.favorites); 

        confMan = ConfigurationManager.getConfig(getApplicationContext());
 
		setTitle(getString(R.string.favorites)); 
		
        RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container); 
        windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));

        // Get bundle extras.
        Bundle bundle = getIntent().getExtras();
        // With no extras at all, getBoolean on a null bundle throws and isFreshCopy falls back to
        // true. If extras exist but lack the key, getBoolean returns false instead.
        try {
        	isFreshCopy = bundle.getBoolean("com.zalralor.application.isFreshCopy");
        } catch (Exception e) {
        	isFreshCopy = true; 
        }
 
		mTabHost = getTabHost();
		// Cleared before adding, so the host holds exactly the one favorites tab.
		mTabHost.clearAllTabs();
		
		// FAVORITES TAB
		Intent favorites = new Intent(getApplicationContext(), FavoritesList.class);
		// The flag is passed through unchanged so FavoritesList sees the same value.
		favorites.putExtra("com.zalralor.application.isFreshCopy", isFreshCopy);
		
		TabView tabView; 
		
		tabView = new TabView(this);
		tabView.init(getString(R.string.favorites), 0);
    	mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.favorites))
    			.setIndicator(tabView)
    			.setContent(favorites));
		
        // May be null if the layout lacks the view; onResume checks for that before reattaching.
        mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
        
		new NavigationBar(this, "Updates",
				(LinearLayout) findViewById(R.id.navigation_container));
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        if (mediaPlayer != null) {
        	mediaPlayer.reattach();
        }
    }
}
