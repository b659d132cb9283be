/*
 * Top-level leaderboard screen: it applies the themed window background, hosts TopUsersList in one
 * tab, and attaches the navigation bar and media player from the layout. The tab label is the
 * top_users string with each "@" replaced by "25". onResume reattaches the media player whenever
 * the screen returns to the foreground.
 */
package com.zalralor.DrakeApp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;
import com.zalralor.views.TabView;

public class TopUsers extends MoroTabActivity {
	public static final String TAG = TopUsers.class.getName();
	private MediaPlayerLayout mediaPlayer;
	private TabHost mTabHost;
	private ConfigurationManager confMan;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_users);
    	confMan = ConfigurationManager.getConfig(getApplicationContext());
    	setTitle(Utils.getTitle("TopUsersViewController",getApplicationContext()));
        RelativeLayout windowContainer = (RelativeLayout)findViewById(R.id.window_container);
        windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
        // The tab host comes from the top_users layout set above, so setContentView must run
        // first.
        mTabHost = getTabHost();
        Intent topUsers = new Intent(this, TopUsersList.class);
        TabView tabView = new TabView(this);
        String txt = getString(R.string.top_users);
        // A label written with an "@" placeholder shows "25" in that spot on the tab.
        txt = StringHelper.replaceValues(txt,"@", "25");
        tabView.init(txt, 0);
        // The tab spec tag uses the raw top_users string, and only the visible indicator carries
        // the substituted text.
        mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.top_users)).setIndicator(tabView).setContent(topUsers));
        
        mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
        // "TopUsers" is passed to NavigationBar together with the container it fills.
        new NavigationBar(this,"TopUsers",(LinearLayout)findViewById(R.id.navigation_container));
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// findViewById returns null when the layout lacks a media_player view, so the guard skips
    	// reattaching in that case.
    	if (mediaPlayer != null) {
    		mediaPlayer.reattach();
    	}
    }
}
