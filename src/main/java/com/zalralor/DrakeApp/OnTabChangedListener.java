/*
 * Restyles every tab of the TabHost on each tab change. The tab whose view id equals the absolute
 * hash of the selected tab id gets style 0, a background plus body text colour; every other tab
 * gets style 1 with dimmed text. Matching depends on the tab views having been given ids computed
 * the same way.
 */
package com.zalralor.DrakeApp;

import android.graphics.drawable.GradientDrawable;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.views.TabView;

public class OnTabChangedListener implements TabHost.OnTabChangeListener {

	public static final String TAG = OnTabChangedListener.class.getName();
	
	private TabHost mTabHost;
	private ConfigurationManager confMan;
	
	public OnTabChangedListener(TabHost tabHost, ConfigurationManager manager) {
		this.mTabHost = tabHost;
		this.confMan = manager;
	}
	
	
	@Override
	public void onTabChanged(String tabId) {
		// With no TabHost nothing is restyled.
		if(mTabHost != null){
			int tabsCount = mTabHost.getTabWidget().getChildCount();
			for (int i = 0; i < tabsCount; i++) {
				TabView tv = (TabView)mTabHost.getTabWidget().getChildTabViewAt(i);
				TextView caption = (TextView) tv.findViewById(R.id.caption);
				// For a tab id whose hash is -42, the id to match is 42; tab view ids must be
				// assigned with the same formula.
				int id = Math.abs(tabId.hashCode());
				try{
					if(tv.getId() == id){
						// style 0: selected tab
						GradientDrawable gd = ThemeManager.getMainTabBackground(0, confMan, false, false);
						tv.setBackgroundDrawable(gd);
						// The caption gets the same drawable as its tab, so the two look like one
						// surface.
						caption.setBackgroundDrawable(gd);
						caption.setTextColor(ThemeManager.getListTextColorBody(confMan));
						// Records the applied style on the TabView.
						tv.setCurrentStyle(0);
					}else{
						// style 1: unselected tab
						GradientDrawable gd = ThemeManager.getMainTabBackground(1, confMan, false, false);
						tv.setBackgroundDrawable(gd);
						caption.setBackgroundDrawable(gd);
						caption.setTextColor(ThemeManager.getListTextColorDimmed(confMan));
						tv.setCurrentStyle(1);
					}
				}catch(Exception e){
				}
			}
		}
	}

}
