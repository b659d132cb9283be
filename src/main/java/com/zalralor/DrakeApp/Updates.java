/*
 * Sets up the updates screen. It themes the window, clears the notification with this class's id,
 * adds a navigation bar, and fills the tab host. The one remaining tab runs UpdatesList as an
 * embedded activity. onResume reattaches the media player when the layout contains one.
 */
package com.zalralor.DrakeApp;

import android.app.NotificationManager;
import android.content.Context;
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

/*
 * Shows a placeholder loading tab, then replaces it with a single "Recent" tab
 * that hosts the UpdatesList activity.
 */
public class Updates extends MoroTabActivity {
	public final static String TAG = Updates.class.getName();
	
	private ConfigurationManager confMan;
	
	private NotificationManager noteMan;
	
	private MediaPlayerLayout mediaPlayer;
	private TabHost mTabHost;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.updates);

		confMan = ConfigurationManager.getConfig(getApplicationContext());
		setTitle(getString(R.string.updates));
		
		//Configure Overall Background Drawable & overall theme
	    RelativeLayout container = (RelativeLayout) findViewById(R.id.window_container);
	    container.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
		
	    noteMan = (NotificationManager) getSystemService (Context.NOTIFICATION_SERVICE);
		// The id is the hash of this class's name, so only a notification posted under that same
		// id is removed.
		noteMan.cancel(TAG.hashCode());
	    
	    mTabHost = getTabHost();
	    mTabHost.setOnTabChangedListener(new OnTabChangedListener(mTabHost, confMan));
				     
        TabView loadingTabView = new TabView(this);
        loadingTabView.init(getString(R.string.loading), 0);
	    mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.loading))
	            .setIndicator(loadingTabView)
	            .setContent(R.id.progress));  
	    
	    mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);
        new NavigationBar(this, "Updates", (LinearLayout) findViewById(R.id.navigation_container));

	    // Adding and clearing both happen in the same onCreate pass, so the loading tab and its
	    // progress content are gone before anything is drawn.
	    mTabHost.clearAllTabs();
        
		Intent intent;
		intent = new Intent(this, UpdatesList.class);
         
        TabView tabView = new TabView(this);
        tabView.init(getString(R.string.recent), 0);
        
	    // Giving setContent an Intent makes the tab host start UpdatesList inside this tab rather
	    // than as a separate screen.
	    mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.recent))
	            .setIndicator(tabView)
	            .setContent(intent));        

	}
	
    @Override
    protected void onResume() {
    	super.onResume();   
    	// The player is looked up in onCreate; reattach is skipped when the layout has none.
    	if (mediaPlayer != null)
    		mediaPlayer.reattach();
    }
}
