/*
 * Hosts a single tab whose content is the UstreamList activity, set inside a themed window with a
 * navigation bar and a media player view. onCreate sets the title from a Utils lookup key, applies
 * the window background, and registers an OnTabChangedListener before adding the tab. onResume
 * calls reattach on the media player each time the activity returns to the foreground.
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
import com.zalralor.helpers.Utils;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;
import com.zalralor.views.TabView;

/**
 * This class is the container for our Ustream tab(s)
 *
 */
public class Ustream extends MoroTabActivity {
	
	public static final String TAG = Ustream.class.getName();
	
	private MediaPlayerLayout mediaPlayer;
	private ConfigurationManager confMan;
	private TabHost mTabHost;
	
	// ****************************************
    // *              Lifecycle               *
    // ****************************************
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request comes before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.videos);
        setProgressBarIndeterminateVisibility(true);
        confMan = ConfigurationManager.getConfig(getApplicationContext());
        setTitle(Utils.getTitle("UstreamViewController", getApplicationContext()));
        RelativeLayout rootWindow = (RelativeLayout)findViewById(R.id.window_container);
        rootWindow.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
        
        mTabHost = getTabHost();
        // The listener is given the TabHost and the configuration, so tab changes can be styled
        // with the same theme colours.
        OnTabChangedListener listener = new OnTabChangedListener(mTabHost, confMan);
        mTabHost.setOnTabChangedListener(listener);
        Intent intent;
 
        // Create an Intent to launch an Activity for the tab
        intent = new Intent(this, UstreamList.class);
 
        // Initialize a TabSpec for the tab and add it to the TabHost
        TabView tv = new TabView(this);
		tv.init(getString(R.string.ustream), 0);
        // The same string serves as both the tab's tag and the label of the custom TabView
        // indicator.
        mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.ustream)).setIndicator(tv).setContent(intent));
        
        mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);
        new NavigationBar(this, "Ustream", (LinearLayout)findViewById(R.id.navigation_container));
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// The null check skips reattaching when the layout has no media_player view.
		if(mediaPlayer != null){
			mediaPlayer.reattach();
		}
	}
}
