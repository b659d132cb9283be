/*
 * Hosts a single "add" tab that runs FriendsInviteList for the Twitter account type, along with
 * the title and device id. Tab changes go to AddFriendsTabChangeListener. It runs the base
 * OnTabChangedListener handling first, then passes the tab id to every listener in the inherited
 * tabChangeListeners. The title and device id extras must be present, otherwise getExtras()
 * returns null and the dereference throws.
 */
package com.zalralor.DrakeApp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.views.TabView;

public class FriendsInvite extends MoroTabActivity {
	public static final String TAG=FriendsInvite.class.getName();

	private ConfigurationManager confMan;
	private TabHost mTabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_invite);

    	// Builds the same kind of combined title as FriendsAccountTypes, from the caller's title
    	// and the follow_more string.
    	StringBuffer sb=new StringBuffer(getIntent().getExtras().getString("com.zalralor.application.title"));
    	sb.append("  / ").append(getString(R.string.follow_more));
    	setTitle(sb.toString());
    	
    	confMan=ConfigurationManager.getConfig(this.getApplicationContext());

        mTabHost=getTabHost();
        mTabHost.setOnTabChangedListener(new AddFriendsTabChangeListener(mTabHost, confMan));
        
        RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
    	windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));

    	makeTabs();
    	mTabHost.setCurrentTab(0);
	}

	private void makeTabs() {
    	Intent intent=new Intent(getApplicationContext(), FriendsInviteList.class);
    	intent.putExtra("com.zalralor.application.deviceId", getIntent().getExtras().getString("com.zalralor.application.deviceId"));
    	// The account type is always the Twitter string, whatever the caller passed in.
    	intent.putExtra("com.zalralor.application.accountType", getString(R.string.twitter));
    	intent.putExtra("com.zalralor.application.title", getTitle());

        // The String is used too for the tab tag and as text for the tab.
		TabView view=new TabView(this);
		view.init(getString(R.string.add), 1);
		// One resource string serves as both the tab tag and the indicator text.
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.add)).setIndicator(view).setContent(intent));
	}
    
    
    private class AddFriendsTabChangeListener extends OnTabChangedListener {
    	
    	public AddFriendsTabChangeListener(TabHost mTabHost, ConfigurationManager confMan) {
    		super(mTabHost, confMan);
    	}

		@Override
		public void onTabChanged(String tabId) {
			super.onTabChanged(tabId);

			// Each listener in tabChangeListeners gets the same tab id, after the base handling
			// has run.
			for (TabHost.OnTabChangeListener listener : tabChangeListeners) {
				listener.onTabChanged(tabId);
			}
		}

    }
    
}
