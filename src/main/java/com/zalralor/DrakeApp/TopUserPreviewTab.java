/*
 * Hosts a single tab whose content is the TopUserPreview activity for one user. The starting
 * intent must carry the username and device id extras. The device id is passed on to the preview,
 * and the username only labels the tab.
 */
package com.zalralor.DrakeApp;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.views.TabView;

public class TopUserPreviewTab extends MoroTabActivity {
	public static final String TAG = TopUserPreviewTab.class.getName();
	private TabHost mTabHost;
	private ConfigurationManager confMan;

	
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The window feature must be requested before any setContentView call, or Android throws
    	// when the feature is requested.
    	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.topuser_preview_tab);
        setContentView(R.layout.top_users);
        setProgressBarIndeterminateVisibility(true);
    	confMan = ConfigurationManager.getConfig(getApplicationContext());	
    	setTitle(Utils.getTitle("TopUsersViewController",getApplicationContext()));
        RelativeLayout windowContainer = (RelativeLayout)findViewById(R.id.window_container);
        windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
        // getExtras returns null when the starting intent has no extras, so the caller must supply
        // both keys read below.
        Bundle extras = getIntent().getExtras();
        mTabHost = getTabHost();
        // Only the device id is forwarded, so TopUserPreview receives no username from this tab.
        Intent topUsers = new Intent(this, TopUserPreview.class);
        topUsers.putExtra("com.zalralor.application.deviceId", extras.getString("com.zalralor.application.deviceId"));
        TabView tabView = new TabView(this);
        // The user's name becomes the indicator text, and 0 is the tab index handed to TabView.
        tabView.init(extras.getString("com.zalralor.application.username"), 0);
        mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.top_users)).setIndicator(tabView).setContent(topUsers));
    }
    
}
