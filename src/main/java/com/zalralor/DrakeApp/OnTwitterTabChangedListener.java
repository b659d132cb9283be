/*
 * Restyles Twitter tabs on each tab change, matching the selected tab the same way as
 * OnTabChangedListener. The selected caption gets the five-argument tab background and the title
 * colour; other captions get the window background and dimmed text. Every tab view's own
 * background is reset to the window background.
 */
package com.zalralor.DrakeApp;

import android.widget.TabHost;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.views.TwitterTabView;

public class OnTwitterTabChangedListener implements TabHost.OnTabChangeListener {

	/**
	 * Built from OnTabChangedListener's class name, so it equals that class's TAG.
	 */
	public static final String TAG = OnTabChangedListener.class.getName();
	
	private TabHost mTabHost;
	private ConfigurationManager confMan;
	
	public OnTwitterTabChangedListener(TabHost tabHost, ConfigurationManager manager) {
		this.mTabHost = tabHost;
		this.confMan = manager;
	}
	
	
	@Override
	public void onTabChanged(String tabId) {
		int tabsCount = mTabHost.getTabWidget().getChildCount();
		for (int i = 0; i < tabsCount; i++) {
			TwitterTabView tv = (TwitterTabView)mTabHost.getTabWidget().getChildTabViewAt(i);
			TextView caption = (TextView) tv.findViewById(R.id.caption);
			// The selected tab is the view whose id equals the absolute hash of tabId.
			int id = Math.abs(tabId.hashCode());
			try{
				if(tv.getId() == id){
					caption.setBackgroundDrawable(ThemeManager.getMainTabBackground(0, confMan, true, true, true));
					caption.setTextColor(ThemeManager.getListTextColorTitle(confMan));
				}else{
					caption.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
					caption.setTextColor(ThemeManager.getListTextColorDimmed(confMan));
				}
				// Runs for each tab after its caption is styled, but is skipped for a tab whose
				// styling threw.
				tv.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
			}catch(Exception e){
			}
		}
	}

}
