/*
 * Hosts a single "find friends" tab that runs FriendsAccountTypesList, passing along a combined
 * title and the caller's device id. The launching intent has to carry extras: getExtras() returns
 * null without them, and the dereference then throws. The window background comes from the theme
 * configuration, and a navigation bar is built into its container.
 */
package com.zalralor.DrakeApp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.views.NavigationBar;
import com.zalralor.views.TabView;

public class FriendsAccountTypes extends MoroTabActivity {
	public static final String TAG=FriendsAccountTypes.class.getName();

	private TabHost mTabHost;
	private ConfigurationManager confMan;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_account_types);

        confMan=ConfigurationManager.getConfig(this.getApplicationContext());

        // The caller's title is followed by " / " and the follow_more string; a missing title
        // extra makes the StringBuffer constructor throw.
        StringBuffer sb=new StringBuffer(getIntent().getExtras().getString("com.zalralor.application.title"));
    	sb.append(" / ").append(getString(R.string.follow_more));
    	setTitle(sb.toString());
    	
        RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
    	windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));

    	mTabHost=getTabHost();

		Intent intent=new Intent(getApplicationContext(), FriendsAccountTypesList.class);
		// getTitle now returns the combined title, so the child list passes it on unchanged.
		intent.putExtra("com.zalralor.application.title", getTitle());
		intent.putExtra("com.zalralor.application.deviceId", getIntent().getExtras().getString("com.zalralor.application.deviceId"));

		// The String is used too for the tab tag and as text for the tab.
		TabView tabView=new TabView(this);
		tabView.init(getString(R.string.find_friends), 0);

		// One resource string serves as both the tab tag and the indicator text.
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.find_friends)).setIndicator(tabView).setContent(intent));
		
		new NavigationBar(this, "Updates", (LinearLayout)findViewById(R.id.navigation_container));
	}

}
